package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB
import java.util.Calendar

/**
 * Deletes rows older than the calendar time, rows past the manager's failure threshold, then rows
 * whose attempts exceed the limit.
 */
internal suspend fun AppticsDB.cleanUpEngagements(
    manager: AppticsEngagementManagerImpl, cal: Calendar
) {
    engagementDao.deleteOlderData(cal.timeInMillis)
    engagementDao.deleteWithSyncFailedThreshold(
        manager.maxEngagementFailureThreshold
    )
    engagementDao.deleteAttemptsExceed(
    )
}
