package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB

/**
 * Stores one non-fatal stats row; nothing is returned, so callers cannot learn the new row id.
 */
internal suspend fun AppticsDB.insertNonFatalStats(nonFatal: NonFatalStats) {
    with(nonFatalDao) {
        insert(nonFatal)
        DebugLogger.debug("AppticsCrashTracker - The non fatal stats have been inserted into the database.")
    }
}
