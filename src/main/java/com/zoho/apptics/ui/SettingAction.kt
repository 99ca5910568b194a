/*
 * Declares what the consent screen reads and writes: anonymity type, remote-logger and consent
 * state, logger and crash-module presence, plus setters for consent and remote logging.
 */
package com.zoho.apptics.ui

import com.zoho.apptics.common.AppticsTrackingState

internal interface SettingAction {

    val anonymityType: Int
    val remoteLoggerState: Boolean
    val consentState: AppticsTrackingState

    fun getIsUsageTrackingEnabled(): Boolean
    fun checkLoggerIsPresent(): Boolean
    fun checkCrashModuleIsPresent(): Boolean
    fun setTrackingStatus(trackingState: AppticsTrackingState)
    fun setRemoteLoggerEnabled(state: Boolean)

}
