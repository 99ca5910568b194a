package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * Writes the given stats back to their existing row.
 */
internal suspend fun AppticsDB.updateEngagementStats(engagement: EngagementStats) {
    engagementDao.update(engagement)
}
