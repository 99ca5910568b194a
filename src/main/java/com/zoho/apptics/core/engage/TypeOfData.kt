/*
 * Pairs a property kind with an optional map giving each key's kind.
 */
package com.zoho.apptics.core.engage

data class TypeOfData(
    val eventPropertyTypes: EventPropertyTypes,
    val keys: Map<String, EventPropertyTypes>? = null,
)
