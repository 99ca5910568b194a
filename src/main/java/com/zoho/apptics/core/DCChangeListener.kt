/*
 * Callback contract for reporting whether a data-center change succeeded, or why it failed.
 */
package com.zoho.apptics.core

interface DCChangeListener {
    fun onDCChanged(dcName: String)
    fun onDCChangeFailed(dcName: String, reason: String)
}
