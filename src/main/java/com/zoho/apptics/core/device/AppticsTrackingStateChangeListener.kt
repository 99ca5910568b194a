/*
 * Callback run after a write changes the stored tracking state.
 */
package com.zoho.apptics.core.device

internal interface AppticsTrackingStateChangeListener {
    fun onStateChange()
}
