package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * Returns the number of engagement rows currently stored.
 */
internal suspend fun AppticsDB.countEngagementData(): Int = engagementDao.count()
