/*
 * Registers a user, with an optional org id, through the core user manager.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun addUserWithOrgId(userId: String, orgId: String?) {
    AppticsCoreGraph.appticsUserManager.addUser(userId, orgId)
}
