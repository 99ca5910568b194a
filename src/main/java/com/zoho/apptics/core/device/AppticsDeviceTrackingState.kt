/*
 * Declares the device tracking-consent contract: a stored state code, derived tracking flags, a
 * dirty flag and a suspend server sync.
 */
package com.zoho.apptics.core.device

internal interface AppticsDeviceTrackingState {
    fun setStateChangeListener(listener: AppticsTrackingStateChangeListener)
    var isDirty: Boolean
    var currentTrackingState: Int
    val isUsageTrackingEnabled: Boolean
    val isCrashTrackingEnabled: Boolean
    val isAnonymousEnabled: Boolean
    val isCompleteTrackingDisabled : Boolean
    suspend fun syncDeviceTrackingState()
}
