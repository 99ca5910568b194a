package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * Returns null when no engagement row is found.
 */
internal suspend fun AppticsDB.fetchEngagementStats(): EngagementStats? =
    engagementDao.fetchEngagement()
