/*
 * Contract for recording and syncing crash and non-fatal reports, plus state about the last crash
 * and whether it was tracked.
 */
package com.zoho.apptics.core.exceptions

import org.json.JSONObject

interface ExceptionManager {
    var isLastCrashTracked: Boolean
    var lastCrashInfo: String?
    suspend fun isExceptionDataAvailable(): Boolean
    fun addNonFatal(statJson: JSONObject)
    suspend fun recordCrash(statJson: JSONObject, forceAnonymous: Boolean, attemptDelivery: Boolean, isTimedDelivery: Boolean)
    suspend fun syncNonFatal()
    suspend fun syncCrash()
}
