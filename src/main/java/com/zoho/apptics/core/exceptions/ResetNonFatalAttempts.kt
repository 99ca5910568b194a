package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

/**
 * Non-suspending counterpart of resetCrashAttempts, passing previousSyncNonFatalStatsTimestamp;
 * returns the DAO for reuse.
 */
internal fun ExceptionManagerImpl.resetNonFatalAttempts(db: AppticsDB, rowIds: ArrayList<Int>): NonFatalDao {
    val nonFatalDao = db.nonFatalDao
    nonFatalDao.resetAttempt(rowIds, previousSyncNonFatalStatsTimestamp)
    DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rowIds")
    return nonFatalDao
}
