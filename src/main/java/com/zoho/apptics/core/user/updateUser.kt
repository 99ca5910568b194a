/*
 * Saves the given user record through the user DAO's update call, as syncUserInfo does.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.updateUser(userInfo: AppticsUserInfo) {
    this.getUserDao().update(userInfo)
}
