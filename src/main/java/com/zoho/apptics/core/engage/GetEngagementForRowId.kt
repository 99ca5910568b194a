package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * Returns null when no row has this rowId.
 */
internal suspend fun AppticsDB.getEngagementForRowId(engagementRowId: Int): EngagementStats? {
    return engagementDao.getEngagement(engagementRowId)
}
