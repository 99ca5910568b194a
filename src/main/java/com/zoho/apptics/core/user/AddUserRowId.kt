/*
 * Inserts a user within one Room transaction, after updateIsCurrentToFalse, so both steps commit
 * or roll back together.
 */
package com.zoho.apptics.core.user

import androidx.room.withTransaction

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.userDao

internal suspend fun AppticsDB.addUserRowId(newUserInfo: AppticsUserInfo): Long? {
    return withTransaction {
        userDao.updateIsCurrentToFalse()
        userDao.insert(newUserInfo)
    }
}
