/*
 * Fetches per-module update payloads from the updates endpoint, caches them in SharedPreferences
 * and publishes each module's JSON to a shared flow or a LiveData. fetchAndDispatchUpdates decides
 * which module ids to request and whether the stored flag time can be kept or must be reset to 0.
 * It sends the request through the auth protocol and passes the result to publishResult, which
 * merges it into the cached copy and emits a value per module. fetchUpdatesForModule is a separate
 * single-module request with flag time 0 that returns the JSON without caching or publishing it. A
 * user change triggers a forced dispatch fetch.
 */
package com.zoho.apptics.core.moduleupdates

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getAppVersionName
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getDeviceLocale
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.dc.AppticsDCSwitcher
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.quartz.ScreenRecordingEventBus
import com.zoho.apptics.core.quartz.ZAQData
import com.zoho.apptics.core.user.AppticsUserChangeListener
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registers itself as the user manager's change listener at construction. workerDispatcher is a
 * var, so the dispatcher used by fetchAndDispatchUpdates can be swapped after creation.
 */
internal class AppticsModuleUpdatesImpl(
    val context: Context,
    private val preferences: SharedPreferences,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    internal val appticsUserManager: AppticsUserManager,
    private val screenRecordingEventBus: ScreenRecordingEventBus,
    var workerDispatcher: CoroutineDispatcher = Dispatchers.IO

) : AppticsModuleUpdates, AppticsUserChangeListener {

    /**
     * Both fetch methods take this lock around their network work, so flagTime,
     * lastFetchedTimeStamp and the cached preferences are updated by one request at a time.
     */
    private val updatesMutex = Mutex()

    // set once a result has been published; until then a failed fetch publishes null for every module
    private val properValuesSetStatus = AtomicBoolean(false)

    /**
     * replay = 1 lets a collector that subscribes after publishResult has run still receive the
     * latest rating payload, or the null emitted when none exists.
     */
    override val rateUsResponse = MutableSharedFlow<JSONObject?>(replay = 1)
    /**
     * Written with postValue from the worker thread, so observers are notified on the main thread
     * and only the last value posted before that dispatch is delivered.
     */
    override val appUpdatesResponse = MutableLiveData<JSONObject?>()
    override val remoteConfigResponse = MutableLiveData<JSONObject?>()
    override val crossPromoResponse = MutableLiveData<JSONObject?>()

    /**
     * Kept in memory only, so each new instance starts at 0 and its first dispatch fetch skips the
     * 15 second throttle.
     */
    private var lastFetchedTimeStamp: Long = 0

    // timestamp of the last successful fetch, stored in preferences; reset to 0 when cached updates are stale
    private var flagTime: Long
        get() = preferences.getLong("getUpdatesFlagTime", 0)
        set(value) = preferences.edit().putLong("getUpdatesFlagTime", value).apply()

    init {
        appticsUserManager.setUserChangeListener(this)
    }

    /**
     * Returns null when offline, when there is no current device info, when the request fails,
     * when the module is neither IN_APP_UPDATE nor REMOTE_CONFIG, or when the expected key is
     * missing from the response.
     */
    override suspend fun fetchUpdatesForModule(module: AppticsModule.Modules): JSONObject? {
        if (!context.isConnected()) return null
        return withContext(Dispatchers.IO) {
            updatesMutex.withLock {
                val currentDeviceInfo = appticsDeviceManager.getCurrentDeviceInfo() ?: return@withLock null
                // The lambda builds the request from the network, token and device info supplied
                // by the auth protocol, and its response becomes resp.
                val resp = appticsAuthProtocol.makeNetworkRequestWithAuth(currentDeviceInfo.rowId) { network, token, deviceInfo, _ ->
                    fetchUpdatesForModuleResponse(network, token, deviceInfo, module)
                }
                return@withLock if (resp.isSuccess) {
                    if (module == AppticsModule.Modules.IN_APP_UPDATE) {
                        if (resp.dataJson.has("appupdate")) {
                            resp.dataJson.getJSONObject("appupdate")
                        } else null
                    } else if (module == AppticsModule.Modules.REMOTE_CONFIG) {
                        if (resp.dataJson.has("remoteconfig")) {
                            resp.dataJson.getJSONObject("remoteconfig")
                        } else null
                    } else null
                } else null
            }
        }
    }

    /**
     * The only path that updates the cache and the published values from the network; it is
     * throttled unless isForced is true.
     */
    override suspend fun fetchAndDispatchUpdates(isForced: Boolean) {
        if (!context.isConnected()) {
            // While offline, a failure is published only until the first publish of any kind, so
            // values already delivered stay in place after that.
            if (properValuesSetStatus.get().not()) {
                //intial response failed because no internet
                publishResult(
                    AppticsResponse.apiFailureResponse(),
                    emptyList(),
                    "",
                    0,
                    appticsUserManager.getCurrentUser()
                )
            }

            return
        }

        withContext(workerDispatcher) {
            updatesMutex.withLock {
                //if not forced, then check if 15 sec has passed atleast since last fetch.
                if (isForced || lastFetchedTimeStamp == 0L || getCurrentTime() - lastFetchedTimeStamp >= 15 * 1000) {
                    // The list always contains 4 and adds each other id only when getModuleId
                    // returns non-null for it. For example, with only remote config subscribed,
                    // the list is 4 followed by the remote config id.
                    val fetchModulesList = arrayListOf<Int>().apply {
                        if (isForced) {
                            // A forced fetch sends flagtime 0, the same value
                            // fetchUpdatesForModule always sends.
                            flagTime = 0
                        }
                        // 4 is requested whatever the subscriptions are.
                        add(4)

                        //IN_APP_RATING module must be subscribed to fetch updates for it
                        AppticsModule.getModuleId(AppticsModule.Modules.IN_APP_RATING)?.let { add(it) }

                        //REMOTE_CONFIG module must be subscribed to fetch updates for it
                        AppticsModule.getModuleId(AppticsModule.Modules.REMOTE_CONFIG)?.let { add(it) }

                        //IN_APP_UPDATE module must be subscribed to fetch updates for it
                        AppticsModule.getModuleId(AppticsModule.Modules.IN_APP_UPDATE)?.let { add(it) }

                        //CROSS_PROMOTION module must be subscribed to fetch updates for it
                        AppticsModule.getModuleId(AppticsModule.Modules.CROSS_PROMOTION)?.let { add(it) }
                    }
                    // On first use the stored value is "", which splits to a single empty entry,
                    // so no id matches and flagTime is reset.
                    val modulesFetchedUpdatesAlready = (preferences.getString("updatesFetchedFor", "") ?: "").split(",")
                    fetchModulesList.forEach {
                        // Each id is matched whole against the comma-joined ids stored in
                        // "updatesFetchedFor", so 1 does not match a stored 12.
                        if (!modulesFetchedUpdatesAlready.contains(it.toString())) flagTime = 0
                    }

                    //check if recently fetched version is differnt from versio on device
                    if (preferences.getString("updatesFetchedVersion", "") != context.getAppVersionName()) {
                        // A changed app version since the last successful fetch also sends flag
                        // time 0.
                        flagTime = 0
                    }

                    //check if language has changed after fetching updates (by usiung AppticsModule.getLocale())
                    val locale = AppticsModule.locale?.toString() ?: context.getDeviceLocale()
                    val previouslyFetchedLanguage = preferences.getString("updatesLang", "") ?: ""
                    if (previouslyFetchedLanguage != locale) {
                        flagTime = 0
                    }

                    val currentUser = appticsUserManager.getCurrentUser()

                    // Missing device info ends the call without a request, after publishing a
                    // failure if nothing has been published yet.
                    val currentDeviceInfo = appticsDeviceManager.getCurrentDeviceInfo()
                    if (currentDeviceInfo == null) {
                        if (properValuesSetStatus.get().not()) {
                            publishResult(
                                AppticsResponse.apiFailureResponse(),
                                emptyList(),
                                "",
                                0,
                                currentUser
                            )
                        }
                        return@withLock
                    }

                    // Taken before the request and stored as the new flagTime only when the
                    // request succeeds.
                    val callTimeStamp = getCurrentTime()
                    val resp = appticsAuthProtocol.makeNetworkRequestWithAuth(currentDeviceInfo.rowId) { network, token, deviceInfo, _ ->
                        fetchAndDispatchUpdatesResponse(network, token, deviceInfo, currentUser, locale, fetchModulesList)
                    }
                    // Only success sets the throttle stamp, so failed fetches can be retried at
                    // once. For example, after a success at 100000 ms, an unforced call at 110000
                    // is skipped (10000 < 15000) and one at 115000 proceeds.
                    if (resp.isSuccess) {
                        lastFetchedTimeStamp = getCurrentTime()
                    }
                    // Called for failures too, so the first failure still publishes null for every
                    // module.
                    publishResult(resp, fetchModulesList, locale, callTimeStamp, currentUser)
                }
            }
        }
    }

    /**
     * Builds the single-module request; unlike the dispatch path, it reads the locale and user
     * itself instead of taking them as arguments.
     */
    private suspend fun fetchUpdatesForModuleResponse(
        service: AppticsNetwork,
        authToken: String,
        dispatchDeviceInfo: AppticsDeviceInfo,
        module: AppticsModule.Modules
    ): AppticsResponse {
        val requiredModuleId = module.moduleId

        val body = JSONObject().apply {
            put("appversionid", dispatchDeviceInfo.appticsAppVersionId)
            put("osversionid", dispatchDeviceInfo.osVersionId)
            // Always 0 here, and the stored flagTime is neither read nor changed by this path.
            put("flagtime", 0L)
            put("apilevel", Build.VERSION.SDK_INT)
            put(
                "languagecode",
                AppticsModule.locale?.toString() ?: context.getDeviceLocale()
            )
            // Only the requested module's id is sent.
            put("moduleids", JSONArray(listOf(requiredModuleId)))
        }

        val call = AppticsHttpService.getUpdates(
            "Bearer $authToken",
            dispatchDeviceInfo.appticsMapId,
            dispatchDeviceInfo.appticsApid,
            dispatchDeviceInfo.deviceId,
            context.getJwtEncodedPayloadString(body.toString(), dispatchDeviceInfo.dc),
            getZsoId(dispatchDeviceInfo.dc),
            getProjectId(dispatchDeviceInfo.dc),
            dispatchDeviceInfo.appticsFrameworkId,
            dispatchDeviceInfo.appticsAppVersionId,
            appticsUserManager.getCurrentUser()?.appticsOrgId,
            // The data center is sent only when it differs from the default base URL.
            dispatchDeviceInfo.dc.takeIf {
                it.isNotEmpty() && it != context.getBaseUrl()
            }
        )
        return service.callWith(request = call)
    }

    private suspend fun fetchAndDispatchUpdatesResponse(
        service: AppticsNetwork,
        authToken: String,
        dispatchDeviceInfo: AppticsDeviceInfo,
        user: AppticsUserInfo?,
        requestedLocale: String,
        modulesToFetch: List<Int>
    ): AppticsResponse {
        // flagTime is read when the request is built, after any resets made in
        // fetchAndDispatchUpdates.
        val body = JSONObject().apply {
            put("appversionid", dispatchDeviceInfo.appticsAppVersionId)
            put("osversionid", dispatchDeviceInfo.osVersionId)
            // Holds the previous call time, or 0 when forcing, a module list change, a version
            // change or a locale change reset it.
            put("flagtime", flagTime)
            put("apilevel", Build.VERSION.SDK_INT)
            put("languagecode", requestedLocale)
            put("moduleids", JSONArray(modulesToFetch))
        }

        val call = AppticsHttpService.getUpdates(
            "Bearer $authToken",
            dispatchDeviceInfo.appticsMapId,
            dispatchDeviceInfo.appticsApid,
            dispatchDeviceInfo.deviceId,
            context.getJwtEncodedPayloadString(body.toString(), dispatchDeviceInfo.dc),
            getZsoId(dispatchDeviceInfo.dc),
            getProjectId(dispatchDeviceInfo.dc),
            dispatchDeviceInfo.appticsFrameworkId,
            dispatchDeviceInfo.appticsAppVersionId,
            user?.appticsOrgId,
            // The data center is sent only when it differs from the default base URL.
            dispatchDeviceInfo.dc.takeIf {
                it.isNotEmpty() && it != context.getBaseUrl()
            }
        )
        return service.callWith(request = call)
    }

    /**
     * Replaces the module's entry in the cached JSON in place; the caller writes the merged object
     * back to preferences.
     */
    private fun updatePrevResponse(prevResponse: JSONObject, module: AppticsModule.Modules, resp: JSONObject) {
        prevResponse.remove(module.key)
        prevResponse.put(module.key, resp)
    }

    /**
     * Every call ends by setting properValuesSetStatus, so after the first publish a failure no
     * longer clears the published values.
     */
    private fun publishResult(response: AppticsResponse, fetchedModules: List<Int>, currentLocale: String, callTimeStamp: Long, currentUser: AppticsUserInfo?) {
        DebugLogger.debug("AppticsModuleUpdate: publishing results")
        if (response.isSuccess) {
            DebugLogger.debug("AppticsModuleUpdate: publishing success response from network")
            // The first successful response is cached whole. Later ones update only the four
            // module entries in the cached object, so other top-level keys keep their values from
            // that first cache.
            val prevResponseString = preferences.getString("updatesInfo", null)
            val prevResponse = if (prevResponseString != null) {
                JSONObject(prevResponseString)
            } else null

            //cache the response
            if (prevResponse == null) {
                preferences.edit().putString("updatesInfo", response.dataJson.toString()).apply()
            }

            //need to save flagtime after a response has been received
            flagTime = callTimeStamp

            //store information about which modules were fetched, locale, and app version
            preferences.edit().apply {
                // For example, ids 4 and 7 are stored as "4,7", which fetchAndDispatchUpdates
                // splits again to check which modules were covered.
                putString("updatesFetchedFor", fetchedModules.joinToString(","))
                putString("updatesLang", currentLocale)
                putString("updatesFetchedVersion", context.getAppVersionName())
            }.apply()

            // Each global below is set only when its key is present, so an absent key leaves the
            // previous value unchanged.
            if (response.dataJson.has("timezone")) {
                val timezoneString = response.dataJson.getString("timezone")
                AppticsModule.timeZoneString = timezoneString
            }

            if (response.dataJson.has("versionarchivestatus")) {
                AppticsModule.isCurrentVersionArchived = response.dataJson.getBoolean("versionarchivestatus")
            }

            if (response.dataJson.has("errortracking")) {
                AppticsModule.errorTrackingStatus = response.dataJson.getBoolean("errortracking")
            }

            if (response.dataJson.has("customergrouptracking")) {
                val isCustomerTrackingEnabled = response.dataJson.getBoolean("customergrouptracking")
                // Launched in a new scope and not awaited, so publishResult returns before the org
                // tracking status is stored.
                CoroutineScope(Dispatchers.IO).launch {
                    appticsUserManager.addOrgTrackingStatus(isCustomerTrackingEnabled, currentUser)
                }
            }

            if (response.dataJson.has("engagementtracking")) {
                AppticsModule.engagementTrackingStatus = response.dataJson.getBoolean("engagementtracking")
            }

            // screen recording data
            if (response.dataJson.has("quartzenabled") && response.dataJson.getBoolean("quartzenabled")) {
                // If a quartz field is missing, getString throws and runCatching swallows it.
                // Nothing is then saved or posted, and any previously stored zaqData stays in
                // preferences.
                runCatching {
                    val zaqData = ZAQData(
                        response.dataJson.getString("quartzworkspace"),
                        response.dataJson.getString("quartzdepartment"),
                        response.dataJson.getString("quartzdomain")
                    )
                    // The recording state comes from AppticsModule, not from the response.
                    zaqData.singleAppRecordingState = AppticsModule.singleAppRecordingState
                    preferences.edit().putString("zaqData", zaqData.toJsonString()).apply()
                    screenRecordingEventBus.postInitEvent(zaqData)
                }
            } else {
                // Recording data is cleared when quartz is disabled or the flag is absent, so a
                // later failed first fetch has nothing to replay.
                preferences.edit().remove("zaqData").apply()
            }

            //publish results for rate us module
            if (response.dataJson.has(AppticsModule.Modules.IN_APP_RATING.key)) {
                DebugLogger.debug("AppticsModuleUpdate: rateus key available in response")
                val resp = response.dataJson.getJSONObject(AppticsModule.Modules.IN_APP_RATING.key)
                DebugLogger.debug("AppticsModuleUpdate: $resp")

                // The boolean result is only logged; a false result is not retried.
                val result = rateUsResponse.tryEmit(resp)
                DebugLogger.debug("AppticsModuleUpdate: Tried emitting rateus json with result, $result")

                if (prevResponse != null) {
                    updatePrevResponse(prevResponse, AppticsModule.Modules.IN_APP_RATING, resp)
                }
            } else {
                DebugLogger.debug("AppticsModuleUpdate: rateus key not found in response")
                // The module is missing from this response, so the copy cached from an earlier
                // response is re-emitted.
                if (prevResponse?.has(AppticsModule.Modules.IN_APP_RATING.key) == true) {
                    DebugLogger.debug("AppticsModuleUpdate: rateus key is available in cached response")
                    val result = rateUsResponse.tryEmit(prevResponse.getJSONObject(AppticsModule.Modules.IN_APP_RATING.key))
                    DebugLogger.debug("AppticsModuleUpdate: Tried emitting rateus json with result, $result")
                } else {
                    DebugLogger.debug("AppticsModuleUpdate: Emitting null")
                    val result = rateUsResponse.tryEmit(null)
                    DebugLogger.debug("AppticsModuleUpdate: Tried emitting rateus json with result, $result")
                }
            }

            //publish results for in app update module
            if (response.dataJson.has(AppticsModule.Modules.IN_APP_UPDATE.key)) {
                val resp = response.dataJson.getJSONObject(AppticsModule.Modules.IN_APP_UPDATE.key)
                // The fresh value is posted before being merged into the cache.
                appUpdatesResponse.postValue(resp)

                if (prevResponse != null) {
                    updatePrevResponse(prevResponse, AppticsModule.Modules.IN_APP_UPDATE, resp)
                }
            } else {
                if (prevResponse?.has(AppticsModule.Modules.IN_APP_UPDATE.key) == true) {
                    // Falls back to the cached copy, leaving the cache unchanged for this module.
                    appUpdatesResponse.postValue(prevResponse.getJSONObject(AppticsModule.Modules.IN_APP_UPDATE.key))
                } else {
                    appUpdatesResponse.postValue(null)
                }
            }

            //publish results for remote config module
            if (response.dataJson.has(AppticsModule.Modules.REMOTE_CONFIG.key)) {
                val resp = response.dataJson.getJSONObject(AppticsModule.Modules.REMOTE_CONFIG.key)
                // Same fresh, cached, null order as the modules above.
                remoteConfigResponse.postValue(resp)

                if (prevResponse != null) {
                    updatePrevResponse(prevResponse, AppticsModule.Modules.REMOTE_CONFIG, resp)
                }
            } else {
                if (prevResponse?.has(AppticsModule.Modules.REMOTE_CONFIG.key) == true) {
                    remoteConfigResponse.postValue(prevResponse.getJSONObject(AppticsModule.Modules.REMOTE_CONFIG.key))
                } else {
                    remoteConfigResponse.postValue(null)
                }
            }

            //publish results for cross promo module
            if (response.dataJson.has(AppticsModule.Modules.CROSS_PROMOTION.key)) {
                val resp = response.dataJson.getJSONObject(AppticsModule.Modules.CROSS_PROMOTION.key)
                // Cross promotion follows the same order, but its cached entry is looked up under
                // the literal "crosspromo" key.
                crossPromoResponse.postValue(resp)

                if (prevResponse != null) {
                    updatePrevResponse(prevResponse, AppticsModule.Modules.CROSS_PROMOTION, resp)
                }
            } else {
                if (prevResponse?.has("crosspromo") == true) {
                    crossPromoResponse.postValue(prevResponse.getJSONObject("crosspromo"))
                } else {
                    crossPromoResponse.postValue(null)
                }
            }

            //cache the merged response
            if (prevResponse != null) {
                // Written only when a cache existed before this call, because the first response
                // was already stored whole above.
                preferences.edit().putString("updatesInfo", prevResponse.toString()).apply()
            }

        } else {
            // Before any publish has happened, a failure emits null to every module and replays
            // recording data saved by an earlier session, so consumers are not left waiting.
            if (!properValuesSetStatus.get()) {     //intially if response fails, then publish null for all modules
                DebugLogger.debug("AppticsModuleUpdate: Emitting null")
                rateUsResponse.tryEmit(null)
                appUpdatesResponse.postValue(null)
                remoteConfigResponse.postValue(null)
                crossPromoResponse.postValue(null)
                runCatching {
                    val zaqStringLocal = preferences.getString("zaqData", null)
                    if (zaqStringLocal != null) {
                        // A stored string that fromJson cannot parse gives null and is skipped;
                        // any exception is swallowed by runCatching.
                        ZAQData.fromJson(zaqStringLocal)?.let {
                            it.singleAppRecordingState = AppticsModule.singleAppRecordingState
                            screenRecordingEventBus.postInitEvent(it)
                        }
                    }
                }
            }
        }
        // Set after success and failure alike.
        properValuesSetStatus.set(true)
    }

    /**
     * Row-id changes trigger no fetch.
     */
    override suspend fun onUserChange(userRowId: Int) {
    }

    /**
     * Any user change, removal or not, runs a forced fetch, which skips the 15 second throttle and
     * sends flag time 0.
     */
    override suspend fun onUserChange(isRemoval: Boolean) {
        if (isRemoval) {
            //fetch updates using default DC
            AppticsDCSwitcher.swapToDefaultDCForLogout()
        }
        fetchAndDispatchUpdates(true)
    }
}
