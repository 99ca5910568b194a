/*
 * Contract to record an ANR from JSON with a timestamp, then sync stored ANRs.
 */
package com.zoho.apptics.core.exceptions

import org.json.JSONObject

internal interface ANRManager {

    fun recordANR(anrStatsJSONObject: JSONObject, timestamp: Long)
    suspend fun syncANR()
}
