/*
 * Declares the operations on engagements: processing single and in-memory ones, checking for
 * stored data, syncing, flushing and splitting custom event properties.
 */
package com.zoho.apptics.core.engage

import org.json.JSONObject

internal interface EngagementManager {

    suspend fun isEngagementDataAvailable(): Boolean

    fun processEngagement(engagement: AppticsEngagement)

    suspend fun processInMemEngagements()

    suspend fun syncEngagements(onlyLastSession: Boolean = false)

    suspend fun flush()

    fun segregateCustomEventProperty(customProperties: JSONObject): JSONObject
}
