package com.zoho.apptics.common

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.dc.AppticsDCSwitcher
import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Sets the current user for the session on the specified DC with user properties.
 * The DC switch must succeed before the user is registered.
 *
 * @param dc The [DCType] to switch to before registering the user.
 * @param userId The unique identifier for the user.
 * @param userProperty Optional user-specific properties.
 */
internal suspend fun setUserWithDcAndProperty(dc: DCType, userId: String, userProperty: AppticsUser.AppticsUserProperty?) {
    // The DC must be switched before adding, so the user and its properties are stored under the
    // target DC.
    val switchSuccess = AppticsDCSwitcher.performDCSwitch(dcName = dc.dc)
    if (switchSuccess) {
        AppticsCoreGraph.appticsUserManager.addUser(userId, null, userProperty)
    } else {
        // A failed switch drops both the user and userProperty; the caller is told only through
        // this log line.
        DebugLogger.error("Apptics - setUser: DC switch to ${dc.dc} failed, user not set.")
    }
}
