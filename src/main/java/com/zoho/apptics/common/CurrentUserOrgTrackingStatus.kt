/*
 * Returns the current user's isCustomerTracked flag, or true when no current user is set.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun currentUserOrgTrackingStatus(): Boolean {
    AppticsCoreGraph.appticsUserManager.getCurrentUser()?.let {
        return it.isCustomerTracked
    }
    return true
}
