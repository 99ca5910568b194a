package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.userDao

/**
 * Same DAO call as saveCurrentUser; both persist the user and adjust the isCurrent marking.
 */
internal suspend fun AppticsDB.updateUserAsCurrent(userInfo: AppticsUserInfo) {
    // Changing this call alone would make it differ from saveCurrentUser.
    userDao.updateUserAndUpdateIsCurrent(userInfo)
}
