/*
 * Switches the data center first and adds the user with its org id only after the switch succeeds.
 */
package com.zoho.apptics.common

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.dc.AppticsDCSwitcher

internal suspend fun setUserWithOrgIdAndDc(dc: DCType, userId: String, orgId: String) {
    val switchSuccess = AppticsDCSwitcher.performDCSwitch(dc.dc)
    // When the switch fails, the user is not added and only an error is logged.
    if (switchSuccess) {
        addUserWithOrgId(userId, orgId)
    } else {
        DebugLogger.error("Apptics - setUserWithOrgId: DC switch to ${dc.dc} failed, user not set.")
    }
}
