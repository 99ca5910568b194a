package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.network.AppticsResponse

import java.util.ArrayList

internal class UpdateANRResponseWithDBQuery(private val response: AppticsResponse, private val processedRows: ArrayList<Int>, private val manager: ANRManagerImpl): suspend (AppticsDB) -> Unit {
    override suspend fun invoke(db: AppticsDB) {
        // On success the sent rows are deleted, so they are never resent.
        if (response.isSuccess()) {
            db.getANRDao().deleteANR(processedRows)
            DebugLogger.debug("AppticsCrashTracker - Sent ANRs have been cleared.")
        } else {
            // On failure the rows stay stored and only their failure counter is raised.
            db.getANRDao().updateSyncFailedCounter(processedRows)
            // An unknown host error also resets the rows' attempt state through the manager.
            if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                manager.resetAttemptsANR(processedRows)
            }
            DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Crash process rows: $processedRows")
        }
    }

}
