package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Each group carries the device, user and timestamp keys that nextCrash needs.
 */
internal suspend fun AppticsDB.crashGroups(): List<ExceptionGroups> = crashDao.getCrashGroups()
