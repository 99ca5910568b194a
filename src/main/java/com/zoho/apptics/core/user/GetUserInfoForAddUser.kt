/*
 * Looks up a stored user that matches userId, orgId and currentDc through userDao.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.userDao

internal suspend fun AppticsDB.getUserInfoForAddUser(
    userId: String,
    orgId: String?,
    currentDc: String
): AppticsUserInfo? {
    // A null orgId is passed to the query as an empty string.
    val orgIdOrEmpty = orgId ?: ""
    return userDao.getUserWithId(userId, orgIdOrEmpty, currentDc)
}
