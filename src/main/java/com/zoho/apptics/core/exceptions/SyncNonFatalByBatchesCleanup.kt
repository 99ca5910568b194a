package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import java.util.Calendar

/**
 * Runs three deletions on the non-fatal table and returns the same DAO, so the caller can keep
 * querying what survives the cleanup.
 */
internal suspend fun AppticsDB.syncNonFatalByBatchesCleanup(exceptionManager: ExceptionManagerImpl, calendar: Calendar): NonFatalDao {
    return nonFatalDao.apply {
        deleteNonFatalsWithSyncFailedThresold(exceptionManager.syncFailedThreshold)
        deleteOlderNonFatals(calendar.timeInMillis)
        deleteAttemptsExceed()
        DebugLogger.debug("AppticsCrashTracker - Removed the old non fatal that are either greater than ${exceptionManager.syncFailedThreshold} or older than 7 days.")
    }
}
