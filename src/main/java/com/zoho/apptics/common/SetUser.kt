package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Sets the current user for the session.
 * The active DC is left unchanged — the user is registered under the DC currently in use.
 *
 * @param userId The unique identifier for the user.
 * @param userProperty Optional user-specific properties.
 */
internal suspend fun setUser(userId: String, userProperty: AppticsUser.AppticsUserProperty?) {
    // The null second argument leaves the DC untouched, so the user lands on whichever DC is
    // already active.
    AppticsCoreGraph.appticsUserManager.addUser(userId, null, userProperty)
}
