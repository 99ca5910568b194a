package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.network.AppticsResponse
import org.json.JSONArray

/**
 * Picks how the crash batch is sent; both branches build the same body from processedRows and
 * crashStatsArray, so only the auth call differs.
 */
suspend fun ExceptionManagerImpl.sendExceptionsRequest(
    withTimeOut: Boolean,
    deviceRowId: Int,
    userRowId: Int,
    exceptionType: ExceptionManagerImpl.ExceptionType,
    processedRows: ArrayList<Int>,
    crashStatsArray: JSONArray
): AppticsResponse {
    // withTimeOut selects the call that reuses pre-fetched device and user values instead of the
    // plain authenticated network request.
    return if (withTimeOut) {
        DebugLogger.debug("AppticsCrashTracker - Called \"makeRequestWithAuthUsingPreFetchedValues\" method.")
        appticsAuthProtocol.makeRequestWithAuthUsingPreFetchedValues(
            deviceRowId,
            userRowId,
            requestBody(this, exceptionType, processedRows, crashStatsArray)
        )
    } else {
        DebugLogger.debug("AppticsCrashTracker - Called \"makeNetworkRequestWithAuth\" method.")
        appticsAuthProtocol.makeNetworkRequestWithAuth(
            deviceRowId,
            userRowId,
            requestBody(this, exceptionType, processedRows, crashStatsArray)
        )
    }

}
