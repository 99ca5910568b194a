/*
 * Fetches a user by appticsId by delegating straight to userDao.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.userDao

internal suspend fun AppticsDB.getUserWithAppticsId(appticsId: String) =
    userDao.getUserWithAppticsId(appticsId)
