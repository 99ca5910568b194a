package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.network.AppticsResponse

/**
 * On success the sent crash rows are deleted; on failure they stay stored and their sync-failed
 * counter goes up by one.
 */
internal suspend fun AppticsDB.updateCrashWithResponse(response: AppticsResponse, processedRows: ArrayList<Int>, manager: ExceptionManagerImpl) {
    if (response.isSuccess()) {
        this.crashDao.deleteCrashes(processedRows)
        DebugLogger.debug("AppticsCrashTracker - Sent crashes have been cleared.")
    } else {
        this.crashDao.updateSyncFailedCounter(processedRows)
        // An unknown-host failure also resets the attempt state of these rows through the manager,
        // on top of the counter bump.
        if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) manager.resetAttemptsCrashes(processedRows)
        DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Crash process rows: $processedRows")
    }
}
