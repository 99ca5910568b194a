package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

/**
 * Passes previousSyncCrashTimestamp along with the ids; returns the DAO for further calls by the
 * caller.
 */
internal suspend fun ExceptionManagerImpl.resetCrashAttempts(db: AppticsDB, rowIds: ArrayList<Int>): CrashDao {
    val crashDao = db.crashDao
    crashDao.resetAttempt(rowIds, previousSyncCrashTimestamp)
    DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rowIds")
    return crashDao
}
