/*
 * Declares the contract for fetching module updates and publishing each module's JSON response,
 * three as LiveData and the rate-us response as a SharedFlow.
 */
package com.zoho.apptics.core.moduleupdates

import androidx.lifecycle.LiveData
import com.zoho.apptics.core.AppticsModule
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

internal interface AppticsModuleUpdates {
    val crossPromoResponse: LiveData<JSONObject?>
    val remoteConfigResponse: LiveData<JSONObject?>
    val appUpdatesResponse: LiveData<JSONObject?>
    val rateUsResponse: SharedFlow<JSONObject?>
    /**
     * Callers that omit isForced get the non-forced fetch, since it defaults to false.
     */
    suspend fun fetchAndDispatchUpdates(isForced: Boolean = false)
    suspend fun fetchUpdatesForModule(module: AppticsModule.Modules): JSONObject?

}
