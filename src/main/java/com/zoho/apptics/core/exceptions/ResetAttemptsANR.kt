package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

/**
 * Resets the retry attempt data for the given rows, passing the previous sync timestamp; returns
 * the same DAO so calls can be chained.
 */
suspend fun AppticsDB.resetAttemptsANR(rowIds: ArrayList<Int>, impl: ANRManagerImpl): ANRDao {
    val dao = anrDao.apply {
        resetAttempt(rowIds, impl.previousSyncANRStatsTimestamp)
    }
    DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rowIds")
    return dao
}
