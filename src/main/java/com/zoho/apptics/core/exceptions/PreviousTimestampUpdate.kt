package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

/**
 * Stamps lastAttemptTime on the given rows in the table that matches crashType.
 */
internal suspend fun AppticsDB.updatePreviousTimestampToDatabase(
    crashType: ExceptionManagerImpl.ExceptionType,
    rowIds: ArrayList<Int>,
    lastAttemptTime: Long
) {
    if (crashType == ExceptionManagerImpl.ExceptionType.CRASH) {
        crashDao.updatePreviousSyncTime(rowIds, lastAttemptTime)
    } else if (crashType == ExceptionManagerImpl.ExceptionType.NONFATAL) {
        nonFatalDao.updatePreviousSyncTime(rowIds, lastAttemptTime)
    } else return
    DebugLogger.debug("AppticsCrashTracker - Updated the last attempt time for rows: $rowIds")
}
