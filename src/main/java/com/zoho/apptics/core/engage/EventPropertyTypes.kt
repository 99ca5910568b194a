/*
 * Lists event property kinds, each with a type name in dataType.
 */
package com.zoho.apptics.core.engage

enum class EventPropertyTypes(val dataType: String) {
    NUMBER("Number"),
    BOOLEAN("Boolean"),
    STRING("String"),
    OTHER("other")
}
