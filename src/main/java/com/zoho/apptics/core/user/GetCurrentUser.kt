package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

/**
 * Returns whatever row userDao treats as current.
 */
internal suspend fun AppticsDB.getCurrentUser() = userDao.getCurrentUser()
