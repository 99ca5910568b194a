package com.zoho.apptics.common

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.dc.AppticsDCSwitcher
import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Sets the current user for the session on the specified DC.
 * The DC switch must succeed before the user is registered.
 *
 * @param dc The [DCType] to switch to before registering the user.
 * @param userId The unique identifier for the user.
 */
internal suspend fun setUserWithDc(dc: DCType, userId: String) {
    // The switch comes first so the user is registered under the new DC, not the previous one.
    val switchSuccess = AppticsDCSwitcher.performDCSwitch(dcName = dc.dc)
    if (switchSuccess) {
        AppticsCoreGraph.appticsUserManager.addUser(userId, null, null)
    } else {
        // On failure nothing is added, and the caller gets no error back; only this log records
        // it.
        DebugLogger.error("Apptics - setUser: DC switch to ${dc.dc} failed, user not set.")
    }
}
