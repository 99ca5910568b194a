package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import java.util.Calendar

/**
 * Runs three deletes in order on crashDao, returning the dao; the log text claims a seven-day
 * cutoff, but cal decides it.
 */
internal suspend fun AppticsDB.removeOldCrashes(
    instance: ExceptionManagerImpl,
    cal: Calendar
) = crashDao.apply {
    deleteCrashesWithSyncFailedThresold(instance.syncFailedThreshold)
    deleteOlderCrash(cal.timeInMillis)
    deleteAttemptsExceed()
}.also {
    DebugLogger.debug(
        "AppticsCrashTracker - Removed the old crashes that are either greater than ${instance.syncFailedThreshold} " +
                "or older than 7 days."
    )
}
