/*
 * Contract for types that expose a data-center name as a string.
 */
package com.zoho.apptics.core

interface DCType {
    val dc: String
}
