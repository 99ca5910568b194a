/*
 * Returns the current user's (userId, orgId) pair, or null when no current user is set.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun currentUserWithOrgId(): Pair<String, String>? {
    AppticsCoreGraph.appticsUserManager.getCurrentUser()?. let {
        return Pair(it.userId, it.orgId)
    }
    return null
}
