/*
 * Logs a debug message, then has the remote logs manager sync its logs.
 */
package com.zoho.apptics.core.dc

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun flushLogsToOldDc() {
    DebugLogger.debug("Apptics - setDC: Flushing logs to old DC.")
    AppticsCoreGraph.remoteLogsManager.syncLogs()
}
