/*
 * Persists the passed user through the same DAO update that updateUser and markUserAsRemoved call.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.syncUserInfo(userInfoToUpdate: AppticsUserInfo) {
    getUserDao().update(userInfoToUpdate)
}
