/*
 * Delegates to userDao.getCurrentUser and returns whatever that query yields.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.userDao

internal suspend fun AppticsDB.getCurrentUser() = userDao.getCurrentUser()
