package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * Only lastAttemptTimestamp changes; retryCount is left as is.
 */
internal suspend fun AppticsDB.updatePreviousSyncEngagementStatsTimestamp(
    engagementRowId: Int,
    previousUpdateTime: Long,
) {
    engagementDao.updatePreviousSyncTime(engagementRowId, previousUpdateTime)
}
