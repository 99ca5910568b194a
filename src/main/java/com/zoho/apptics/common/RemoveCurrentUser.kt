/*
 * Removes the current user by its userId and orgId, and does nothing when none is set.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun removeCurrentUser() {
    AppticsCoreGraph.appticsUserManager.getCurrentUser()?. let {
        AppticsCoreGraph.appticsUserManager.removeUser(it.userId, it.orgId)
    }
}
