package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * Returns null when the stats or their rowId is null, without querying the database.
 */
internal suspend fun AppticsDB.fetchEngagementByRowId(
    engagementStats: EngagementStats?
): EngagementStats? = engagementStats?.rowId?.let { engagementDao.fetchEngagement(it) }
