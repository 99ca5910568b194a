package com.zoho.apptics.core.dc

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Flushes any pending crash data to the current (old) DC servers.
 */
internal suspend fun flushCrashDataToOldDc() {
    DebugLogger.debug("Apptics - setDC: Flushing crash data to old DC.")
    // Crash and non-fatal syncs run in sequence inside one job, so this function returns only
    // after both have finished.
    val exceptionManager = AppticsCoreGraph.appticsExceptionManager
    exceptionManager.syncCrash()
    exceptionManager.syncNonFatal()
}
