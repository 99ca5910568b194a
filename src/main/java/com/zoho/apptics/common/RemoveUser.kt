/*
 * Passes userId and a possibly null orgId straight to the user manager's removeUser.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun removeUser(userId: String, orgId: String?) {
    AppticsCoreGraph.appticsUserManager.removeUser(userId, orgId)
}
