/*
 * True when the user manager finds a user for userId and a possibly null orgId.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun isUserPresent(userId: String, orgId: String?): Boolean {
    return AppticsCoreGraph.appticsUserManager.getUserWithId(userId, orgId) != null
}
