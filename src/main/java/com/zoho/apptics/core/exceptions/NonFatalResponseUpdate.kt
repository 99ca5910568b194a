package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.network.AppticsResponse

/**
 * Same flow as for crashes: success deletes the sent non-fatal rows, failure keeps them and bumps
 * their sync-failed counter.
 */
internal suspend fun AppticsDB.updateNonFatalWithResponse(response: AppticsResponse, processedRows: ArrayList<Int>, manager: ExceptionManagerImpl) {
    if (response.isSuccess()) {
        this.nonFatalDao.deleteNonFatals(processedRows)
        DebugLogger.debug("AppticsCrashTracker - Sent Non fatal have been cleared.")
    } else {
        this.nonFatalDao.updateSyncFailedCounter(processedRows)
        DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Non fatal process rows: $processedRows")
        // Only an unknown-host status resets the attempt state of these rows through the manager.
        if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) manager.resetAttemptsNonFatals(processedRows)
    }
}
