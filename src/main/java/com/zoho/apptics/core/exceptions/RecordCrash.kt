/*
 * Stores a crash through addCrash and, when delivery is requested, sends that one stored crash at
 * once, then hands the response and its row id to updateCrashWithResponse.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ExceptionManagerImpl.recordCrash(statJson: JSONObject, forceAnonymous : Boolean, attemptDelivery : Boolean, isTimedDelivery : Boolean) {
    // If addCrash returns null, nothing is sent.
    addCrash(statJson, forceAnonymous)?.let {
        // Without a delivery attempt, timed or not, the crash is only stored.
        if (!attemptDelivery)
            return

        DebugLogger.debug("AppticsCrashTracker - Enter Attempt Sync or Timed Sync")
        // This list holds only the new crash's row id, so the response only updates that record.
        val recordIdsToDelete = arrayListOf(it.rowId)
        val exceptionData = JSONArray().apply {
            put(JSONObject(it.crashJson))
        }
        val response =
            sendExceptions(ExceptionManagerImpl.ExceptionType.CRASH, recordIdsToDelete, it.deviceRowId, it.userRowId, exceptionData, isTimedDelivery)
        updateCrashWithResponse(response, recordIdsToDelete)
    }
}
