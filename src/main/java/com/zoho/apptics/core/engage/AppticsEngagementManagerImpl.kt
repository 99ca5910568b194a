/*
 * Batches engagement records in memory, stores them as JSON rows in the local database, and
 * uploads those rows with authenticated requests. processEngagement fills an in-memory list under
 * a mutex and moves it to the database when its running size reaches a threshold.
 * processInMemEngagements, flush and the user-change listener move it earlier. syncEngagements
 * then reads stored rows, sends each through sendEngagements and sendEngagementRequest, and
 * updates or deletes the row from the response. Retry counts, attempt timestamps, the last sync
 * time and a throttling flag are kept in the database and SharedPreferences so that later calls
 * can space out or reset their attempts.
 */
package com.zoho.apptics.core.engage

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.isUserDCConfigured
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.engagementDao
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl.Companion.ALL_TRACKING_WITHOUT_PII
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl.Companion.USAGE_TRACKING_WITHOUT_PII
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserChangeListener
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager

import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.math.abs

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

internal class AppticsEngagementManagerImpl(
    private val context: Context,
    private val appticsDb: AppticsDBWrapper,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticsDeviceTrackingState: AppticsDeviceTrackingState,
    private val preferences: SharedPreferences,
    var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : EngagementManager {

    /**
     * Limit on the summed engagement.size() of buffered records; reaching it makes
     * processEngagement write the buffer to the database.
     */
    private val engagementSizeThreshold = 10 * 1000
    /**
     * Buffer of pending engagements; it is read and changed only under lock, apart from the test
     * accessor.
     */
    private val engagements = ArrayList<AppticsEngagement>()
    /**
     * Running total of size() for everything in the buffer; it is reset together with the list in
     * cleanInMem.
     */
    private val inMemSize = AtomicInteger(0)
    /**
     * Passed to the dao's deleteWithSyncFailedThreshold during each sync cleanup.
     */
    private val maxEngagementFailureThreshold = 3
    /**
     * Caps how many stored rows one syncEngagements call may upload, so one sync sends at most
     * three requests.
     */
    private val maxEngagementCallsPerSync = 3
    /**
     * Accepts keys of 1 to 50 characters: a leading ASCII letter, then up to 49 letters, digits or
     * underscores. For example "user_id2" passes, while "2user" and "user-id" fail.
     */
    private val keyRegex = "^[a-zA-Z][a-zA-Z0-9_]{0,49}\$"
    /**
     * These four values are the error codes written into the "code" array of a rejected
     * custom-property result.
     */
    private val sizeExceed = 101
    private val more25Key = 102
    private val keyRegexFailure = 103
    private val valueRegexFailure = 104
    /**
     * Holds the lastAttemptTimestamp of the row now being sent, so resetAttempt can restore it
     * after an unknown-host or throttling failure.
     */
    private val previousSyncTimestamp: AtomicLong = AtomicLong(0)

    /**
     * Guards the engagements list and inMemSize, so adding, formatting and clearing never
     * interleave.
     */
    private val lock = Mutex()
    /**
     * Keeps uploads from overlapping; syncEngagements returns at once rather than waiting when it
     * is held.
     */
    private val syncMutex = Mutex()

    /**
     * On a user change, buffered engagements are saved under the row id supplied by the listener
     * rather than the manager's current user.
     */
    init {
        appticsUserManager.setOnUserChangeListener(object : AppticsUserChangeListener {
            override suspend fun onUserChange(userRowId: Int) {
                DebugLogger.debug("User change detected, processing in-memory engagements.")
                // When only user-DC syncing is allowed and no user DC is set up, the buffer is
                // kept in memory and nothing is written.
                if (Apptics.syncOnlyToUserDC && preferences.isUserDCConfigured().not()) return
                processInMemEngagementsWithoutSession(userRowId)
            }

            override suspend fun onUserChange(isRemoval: Boolean) {
                // not using
            }
        })
    }

    /**
     * A null result from safeDbCall is treated as no data, so a database error reads as false.
     */
    override suspend fun isEngagementDataAvailable(): Boolean {
        return safeDbCall(appticsDb) { countEngagementData() }?.let { it > 0 } ?: false
    }

    override fun processEngagement(engagement: AppticsEngagement) {
        // Tracking is checked when the call is made, so records offered while it is disabled are
        // never buffered.
        if (!appticsDeviceTrackingState.isUsageTrackingEnabled) {
            DebugLogger.debug("Usage tracking has been disabled, engagement will not be tracked.")
            return
        }

        // The add runs on the worker dispatcher, so the caller does not wait for the lock or for
        // any database write it triggers.
        CoroutineScope(workerDispatcher).launch {
            lock.withLock {
                engagements.add(engagement)
                // Example: with 9,800 already buffered, adding a record of size 400 gives 10,200,
                // which reaches the 10,000 threshold and triggers a write.
                val memSize = inMemSize.addAndGet(engagement.size())
                if (memSize >= engagementSizeThreshold) {
                    // When the version is archived or tracking status is off, the buffer is not
                    // cleared, so it keeps growing and this check repeats on each later add.
                    if (!AppticsModule.isCurrentVersionArchived && AppticsModule.engagementTrackingStatus) {
                        val json = formatAsJSON()
                        json?.let { insertInDb(it) }
                        // The buffer is cleared even if formatAsJSON gave null or insertInDb
                        // returned early, so those records are dropped and not retried.
                        cleanInMem()
                    } else {
                        DebugLogger.debug("Engagement not added due to archived version or disabled status.")
                    }
                }
            }
        }
    }

    /**
     * Writes whatever is buffered to the database, whatever its size, under the same lock as
     * processEngagement; when any of the three conditions fails, the buffer is left untouched.
     */
    override suspend fun processInMemEngagements() {
        if (appticsDeviceTrackingState.isUsageTrackingEnabled
            && !AppticsModule.isCurrentVersionArchived
            && AppticsModule.engagementTrackingStatus
        ) {
            lock.withLock {
                val json = formatAsJSON()
                json?.let { insertInDb(it) }
                cleanInMem()
            }
        }
    }

    /**
     * Same as processInMemEngagements, but the row is stored under the given user row id instead
     * of the one found through the user manager.
     */
    private suspend fun processInMemEngagementsWithoutSession(currentUserRowId: Int) {
        if (appticsDeviceTrackingState.isUsageTrackingEnabled
            && !AppticsModule.isCurrentVersionArchived
            && AppticsModule.engagementTrackingStatus
        ) {
            lock.withLock {
                val json = formatAsJSON()
                // Passing the user row id makes insertEngagementStatsInDb use it in place of the
                // current user, unless the tracking state is one without PII.
                json?.let { insertInDb(it, currentUserRowId) }
                cleanInMem()
            }
        }
    }


    /**
     * Pushes the buffer to the database first, and uploads only the most recent stored row when
     * the device is online.
     */
    override suspend fun flush() {
        DebugLogger.debug("Flush Engagement Data")
        // The absolute value also covers a stored time later than the clock. With no stored time
        // the default 0 gives a very large difference, so a first flush is never held back.
        val syncDiff =
            abs(preferences.getLong("lastEngagementSyncedTime", 0) - getCurrentTime())
        // Flushes within 15 s of the last recorded sync are skipped. While the throttling flag is
        // set, the wait is 60 s instead; for example, 30 s after a throttled sync nothing happens,
        // and 70 s after it the flush goes ahead.
        if (syncDiff in 1..15000) {
            DebugLogger.debug("Engagement data cannot be flushed within 15seconds interval.")
            return
        } else if (preferences.getBoolean("isEngagementSyncBlocked", false)
            && syncDiff < 60000
        ) {
            DebugLogger.debug("Engagement data cannot be flushed at this moment, Throttling Error.")
            return
        }

        // The buffer is saved before the connectivity check, so going offline does not lose it.
        processInMemEngagements()
        if (!context.isConnected()) return

        syncEngagements(true)
    }

    /**
     * Uploads stored rows one request at a time, at most maxEngagementCallsPerSync; with
     * onlyLastSession only the first fetched row is sent.
     */
    override suspend fun syncEngagements(onlyLastSession: Boolean) {
        withContext(workerDispatcher) {
            if (!AppticsModule.engagementTrackingStatus) {
                DebugLogger.debug("Engagement not added due to disabled status.")
                return@withContext
            }

            // This check followed by withLock is not atomic, so two callers arriving together may
            // both pass it; the second then waits on withLock instead of returning.
            if (syncMutex.isLocked) {
                DebugLogger.debug("Sync Engagement mutex has been locked.")
                return@withContext
            }

            syncMutex.withLock {
                // The cutoff is the current time minus seven days, and rows older than it are
                // deleted before any upload.
                val cal = Calendar.getInstance()
                cal.add(Calendar.DATE, -7)
                // Cleanup goes first so that expired rows and rows past the failure threshold are
                // never sent.
                safeDbCall(appticsDb) { cleanUpEngagements(this@AppticsEngagementManagerImpl, cal) }

                var callCounter = 0
                // The loop ends when the dao returns no row, when safeDbCall gives null on a
                // database error, or after three calls.
                var engagementStats = safeDbCall(appticsDb) { fetchEngagementStats() }
                while (engagementStats != null && callCounter < maxEngagementCallsPerSync) {
                    DebugLogger.debug("Engagement Stats:${engagementStats.statsJson}")

                    val rowId = engagementStats.rowId
                    val deviceRowId = engagementStats.deviceRowId
                    val userRowId = engagementStats.userRowId
                    val statsJson = engagementStats.statsJson
                    val response = sendEngagements(rowId, deviceRowId, userRowId, statsJson)

                    // An unknown-host failure leaves the last sync time as it was, so it does not
                    // start flush's 15 s wait.
                    if (response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                        preferences.edit()
                            .putLong("lastEngagementSyncedTime", getCurrentTime())
                            .apply()
                    }
                    // Throttling sets the flag that stretches flush's wait to 60 s and stops this
                    // sync; any other response, success or failure, clears the flag.
                    if (response.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        preferences.edit()
                            .putBoolean("isEngagementSyncBlocked", true)
                            .apply()
                        break
                    } else {
                        preferences.edit()
                            .putBoolean("isEngagementSyncBlocked", false)
                            .apply()
                    }

                    callCounter++
                    if (onlyLastSession) {
                        break
                    }
                    // The current row is handed to the dao's fetchEngagement by row id, and the
                    // loop goes on with whatever row that returns.
                    engagementStats =
                        safeDbCall(appticsDb) { fetchEngagementByRowId(engagementStats) }
                }
            }
        }
    }

    /**
     * JSON Format for the Custom Events
     * @param customProperties Custom properties set by the Apptics SDK Developer.
     * **/
    override fun segregateCustomEventProperty(customProperties: JSONObject): JSONObject {
        // Limits used below: serialized length of the whole object, number of keys, and length of
        // string values.
        val maxJSONLength = 7666
        val maxKeyCount = 25
        val maxStringLength = 250

        // Size is checked before key count, and either failure returns at once with a single code
        // and no per-key detail.
        if (customProperties.toString().length > maxJSONLength) {
            return JSONObject().apply {
                put("isvalid", false)
                put("message", JSONObject().apply {
                    put("code", JSONArray().apply {
                        put(sizeExceed)
                    })
                })
            }
        } else if (customProperties.length() > maxKeyCount) {
            // Code 102 is used when there are more than 25 keys, even if the size check passed.
            return JSONObject().apply {
                put("isvalid", false)
                put("message", JSONObject().apply {
                    put("code", JSONArray().apply {
                        put(more25Key)
                    })
                })
            }
        }
        val data = JSONObject()
        val datatype = JSONObject()
        val errorCode = ArrayList<Int>()
        val invalidValueKeysList = ArrayList<String>()
        val failureKeysList: ArrayList<String> = ArrayList<String>()

        // Every key is checked, so one result can report several bad keys and several codes at
        // once.
        for (propertyKey in customProperties.keys()) {
            val propertyValue = customProperties[propertyKey]
            // A key that fails the pattern is reported and its value is not stored, but its value
            // length is still checked so both problems are reported together.
            if (!checkKeyRegex(propertyKey)) {
                // Keys are cut to 50 characters before being reported. Keys that pass the pattern
                // never need this, since the pattern caps them at 50.
                failureKeysList.add(trimToLengthRestriction(propertyKey))

                // Only string values and values of other types, which are measured by toString(),
                // can be too long; numbers and booleans never fail here.
                val dataType = findDataType(propertyValue)
                if ((dataType == EventPropertyTypes.STRING || dataType == EventPropertyTypes.OTHER) && propertyValue.toString().length > maxStringLength) {
                    invalidValueKeysList.add(trimToLengthRestriction(propertyKey))
                    errorCode.add(valueRegexFailure)
                }
                errorCode.add(keyRegexFailure)
                continue
            }

            // findDataType checks Number first, so every numeric type, Int or Double, is stored
            // unchanged as NUMBER.
            when (findDataType(propertyValue)) {
                // Values of other types, such as nested JSON or JSONObject.NULL, are stored as
                // their toString() text and labelled STRING.
                EventPropertyTypes.OTHER -> {
                    if (propertyValue.toString().length > maxStringLength) {
                        invalidValueKeysList.add(propertyKey)
                        errorCode.add(valueRegexFailure)
                    } else {
                        data.put(propertyKey, propertyValue.toString())
                        datatype.put(propertyKey, EventPropertyTypes.STRING.dataType)
                    }
                }

                EventPropertyTypes.STRING -> {
                    if (propertyValue.toString().length > maxStringLength) {
                        errorCode.add(valueRegexFailure)
                        invalidValueKeysList.add(propertyKey)
                    } else {
                        data.put(propertyKey, propertyValue)
                        datatype.put(propertyKey, EventPropertyTypes.STRING.dataType)
                    }
                }

                EventPropertyTypes.NUMBER -> {
                    data.put(propertyKey, propertyValue)
                    datatype.put(propertyKey, EventPropertyTypes.NUMBER.dataType)
                }

                EventPropertyTypes.BOOLEAN -> {
                    data.put(propertyKey, propertyValue)
                    datatype.put(propertyKey, EventPropertyTypes.BOOLEAN.dataType)
                }
            }
        }
        // Any error discards the collected data. For example, a bad key plus a 300-character value
        // gives codes [103, 104], "keys" holding the bad key and "valuekeys" holding the other
        // key.
        if (errorCode.isNotEmpty()) {
            return JSONObject().apply {
                put("isvalid", false)
                put("message", JSONObject().apply {
                    // Codes are de-duplicated in first-seen order, so ten bad keys still give one
                    // 103.
                    put("code", getUnique(errorCode))
                    if (failureKeysList.isNotEmpty()) put("keys", makeJSONArray(failureKeysList))
                    if (invalidValueKeysList.isNotEmpty()) put(
                        "valuekeys",
                        makeJSONArray(invalidValueKeysList)
                    )
                })
            }
        } else return JSONObject().apply {
            // Only a clean pass returns the data, together with a matching map from each key to
            // its type label.
            put("data", data)
            put("datatype", datatype)
            put("isvalid", true)
        }
    }

    @VisibleForTesting
    fun getInMemEngagements(): ArrayList<AppticsEngagement> {
        return engagements
    }

    /**
     * The pattern is compiled again on every call.
     */
    private fun checkKeyRegex(keyString: String): Boolean {
        val regex = Regex(keyRegex)
        return keyString.matches(regex)
    }

    private fun makeJSONArray(arrayList: ArrayList<*>): JSONArray {
        val array = JSONArray()
        arrayList.forEach {
            array.put(it)
        }
        return array
    }

    /**
     * toSet keeps insertion order, so the array lists each code once, in the order it first
     * appeared.
     */
    private fun getUnique(codes: ArrayList<Int>): JSONArray {
        val jsonArray = JSONArray()
        codes.toSet().forEach { jsonArray.put(it) }
        return jsonArray
    }

    /**
     * Keeps the first 50 characters; shorter strings are returned unchanged.
     */
    private fun trimToLengthRestriction(value: String): String {
        return if (value.length > 50) value.substring(0, 50) else value
    }

    /**
     * The order matters only in that Number is tested first; anything not a number, boolean or
     * string becomes OTHER.
     */
    private fun findDataType(instance: Any): EventPropertyTypes {
        return when (instance) {
            is Number -> EventPropertyTypes.NUMBER
            is Boolean -> EventPropertyTypes.BOOLEAN
            is String -> EventPropertyTypes.STRING
            else -> EventPropertyTypes.OTHER
        }
    }

    /**
     * Written by updateAndGetEngagementData before each request and read by resetAttempt; one
     * value is shared by the whole instance.
     */
    private fun updatePreviousSyncTimestamp(timestamp: Long) {
        previousSyncTimestamp.set(timestamp)
    }

    private fun getPreviousSyncTimestamp(): Long {
        return previousSyncTimestamp.get()
    }

    /**
     * Sends one stored row and records the outcome in the database, except when the device is
     * offline.
     */
    private suspend fun sendEngagements(
        engagementRowId: Int, deviceRowId: Int, userRowId: Int, statsJson: String
    ): AppticsResponse {
        // When offline, the failure is returned before updateEngagementsWithResponse runs, so the
        // row's failure counter and attempt data stay unchanged.
        if (!context.isConnected()) {
            return AppticsResponse.apiFailureResponse()
        }
        // Any Throwable, including a stored string that is not valid JSON, becomes a failure
        // response and counts as a failed sync for the row.
        val response = try {
            val payload = JSONObject(statsJson)
            // The payload is changed before sending only; the stored statsJson keeps the removed
            // entries.
            removeOldRateUsFromPayload(payload)
            appticsAuthProtocol.makeNetworkRequestWithAuth(
                deviceRowId = deviceRowId,
                userRowId = userRowId,
                networkRequest = { network, token, deviceInfo, userInfo ->
                    sendEngagementRequest(payload, engagementRowId, network, token, deviceInfo, userInfo)
                }
            )
        } catch (e: Throwable) {
            null
        } ?: AppticsResponse.apiFailureResponse()
        // The row is deleted on success, or has its failure counter raised on failure, before the
        // response goes back to the sync loop.
        updateEngagementsWithResponse(response, engagementRowId)
        return response
    }

    /**
     * The whole rate-us array is removed when its first element has a "popupsource" field; later
     * elements are not looked at.
     */
    private fun removeOldRateUsFromPayload(inputJSONObject: JSONObject) {
        if (!inputJSONObject.has(AppticsEngagementType.RATE_US.value)) {
            return
        }
        val rateUsArray = inputJSONObject.getJSONArray(AppticsEngagementType.RATE_US.value)
        if (rateUsArray.length() > 0) {
            val rateUsObject = rateUsArray.getJSONObject(0)
            if (rateUsObject.has("popupsource")) {
                inputJSONObject.remove(AppticsEngagementType.RATE_US.value)
            }
        }
    }

    /**
     * A payload counts as legacy when the first "apis" element has a value readable as a long
     * under "apiid". A missing array, an empty array, or a missing or non-numeric id all give
     * false.
     */
    internal fun isLegacyApiTracking(inputJSONObject: JSONObject): Boolean {
        if (inputJSONObject.has("apis")) {
            val apisJSONArray = inputJSONObject.getJSONArray("apis")
            if (apisJSONArray.length() != 0) {
                try {
                    apisJSONArray.getJSONObject(0).getLong("apiid")
                    return true
                } catch (ex: Exception) {
                    // Do nothing
                }
            }
        }
        return false
    }

    /**
     * Wraps the AppticsDB extension of the same name so that its database errors are handled by
     * safeDbCall.
     */
    private suspend fun updateEngagementsWithResponse(
        appticsResponse: AppticsResponse,
        engagementRowId: Int
    ) {
        safeDbCall(appticsDb) {
            updateEngagementsWithResponse(
                appticsResponse = appticsResponse,
                engagementRowId = engagementRowId,
                engagementManager = this@AppticsEngagementManagerImpl
            )
        }
    }

    private suspend fun updatePreviousSyncEngagementStatsTimestampToDatabase(
        engagementRowId: Int,
        previousUpdateTime: Long
    ) {
        safeDbCall(appticsDb) {
            updatePreviousSyncEngagementStatsTimestamp(engagementRowId, previousUpdateTime)
        }
    }

    /**
     * Raises the stored retry count before a request and returns the updated row; its timestamps
     * are then sent as request metadata.
     */
    private suspend fun updateAndGetEngagementData(engagementRowId: Int): EngagementStats? {
        val engagement =
            safeDbCall(appticsDb) { getEngagementForRowId(engagementRowId) }

        return if (engagement != null) {
            // The row's last attempt time is saved first so a later resetAttempt can restore it.
            updatePreviousSyncTimestamp(engagement.lastAttemptTimestamp)
            // The first try sets the count to 1 and stamps firstAttemptTimestamp; later tries only
            // increment. For example, a row at count 2 goes to 3 and keeps its first timestamp.
            if (engagement.retryCount == 0) {
                engagement.retryCount = 1
                engagement.firstAttemptTimestamp = getCurrentTime()
            } else {
                engagement.retryCount += 1
            }
            safeDbCall(appticsDb) { updateEngagementStats(engagement) }
            DebugLogger.debug(
                "Engagement with rowId $engagementRowId updated with retry count ${engagement.retryCount} and timestamps. First Attempt: ${engagement.firstAttemptTimestamp}, Last Attempt: ${engagement.lastAttemptTimestamp}"
            )
            engagement
        } else {
            DebugLogger.debug("Engagement with rowId $engagementRowId not found.")
            null
        }
    }

    /**
     * Restores the row's attempt data through the dao, using the timestamp saved by the most
     * recent updateAndGetEngagementData.
     */
    private suspend fun resetAttempt(engagementRowId: Int) {
        DebugLogger.debug(
            "Resetting attempt for engagement with rowId $engagementRowId with previous sync timestamp ${
                getPreviousSyncTimestamp()
            }"
        )
        safeDbCall(appticsDb) {
            resetEngagementAttempt(engagementRowId, this@AppticsEngagementManagerImpl)
        }
    }

    /**
     * Stores one formatted batch; the optional user row id overrides the current user.
     */
    private suspend fun insertInDb(jsonObject: JSONObject, previousUserRowId: Int? = null) {

        // When the organisation's tracking status is off, the batch is not stored; the caller
        // still clears the buffer, so it is lost.
        if (!appticsUserManager.getOrgTrackingStatus()) {
            DebugLogger.debug(
                "Engagement tracking for the current customer ID is turned off in the Apptics Console."
            )
            return
        }

        val trackingState = appticsDeviceTrackingState.currentTrackingState

        // Tracking may have been turned off after the records were buffered, so this is checked
        // again at write time.
        if (!appticsDeviceTrackingState.isUsageTrackingEnabled) {
            // Tracking is disabled, so drop the in-memory list instead of pushing it to the DB.
            cleanInMem()
            return
        }

        // The row is written on the worker dispatcher even when the caller runs elsewhere.
        withContext(workerDispatcher) {
            insertEngagementStatsInDb(
                previousUserRowId = previousUserRowId,
                trackingState = trackingState,
                statsJson = jsonObject
            )
        }
    }

    /**
     * 
     * This method recollects the engagement information and forms Engagement object and
     * insert it into the Database for sending information to server
     * 
     */
    internal suspend fun insertEngagementStatsInDb(previousUserRowId: Int?, trackingState: Int, statsJson : JSONObject) {
        // -1 means no cached device row; the device info is then looked up, and with none found
        // nothing is inserted.
        var currentDeviceRowId = appticsDeviceManager.currentDeviceRowId
        if (currentDeviceRowId == -1) {
            currentDeviceRowId = appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return
        }
        // The user row stays -1 when none is known, so the stats are still stored without a user.
        var currentUserRowId = appticsUserManager.currentUserRowId.get()
        // A passed-in user row id, as from the user-change listener, takes precedence over the
        // current user.
        if (previousUserRowId != null) {
            currentUserRowId = previousUserRowId
        } else if (currentUserRowId == -1) {
            currentUserRowId = appticsUserManager.getCurrentUser()?.rowId ?: -1
        }
        // Tracking without PII stores the stats without a user
        if(trackingState == ALL_TRACKING_WITHOUT_PII || trackingState == USAGE_TRACKING_WITHOUT_PII) currentUserRowId = -1
        // Each call adds a new row; batches are not merged.
        val engagementStats =  EngagementStats(currentDeviceRowId, currentUserRowId)
        engagementStats.statsJson = statsJson.toString()
        // The row takes the module's session start time at insert time, not at the time the
        // records were buffered.
        engagementStats.sessionStartTime = AppticsModule.sessionStartTime
        DebugLogger.debug("Engagement Stats:${engagementStats.statsJson}")
        appticsDb.safeDbCall { engagementDao.insert(engagementStats) }
        DebugLogger.debug("Engagement Stats insert into Database")
    }

    /**
     * Builds and runs one upload request for an already-authenticated device and user; it is
     * called as the network callback from sendEngagements.
     */
    internal suspend fun sendEngagementRequest(
        payload: JSONObject, engagementRowId: Int,
        network: AppticsNetwork,
        token: String, deviceInfo: AppticsDeviceInfo,
        userInfo: AppticsUserInfo?
    ): AppticsResponse {

        // The device meta block is added to the payload before it is serialized and gzipped, so
        // the stored row never holds it.
        payload.put("meta", deviceInfo.asMetaJson()!!)
        val data = payload.toString()
        val body = context.gzippedString(data, deviceInfo.dc)
        // The retry count is raised before the request goes out, so the sent retryCount already
        // includes this attempt.
        val engagementData = updateAndGetEngagementData(engagementRowId)
        // This time is taken before the network call and saved to the row afterwards, whatever the
        // outcome.
        val previousSyncEngagementStatsTimestamp = getCurrentTime()
        // The two endpoints take the same arguments. A known user sends deviceId, otherwise only
        // anonDeviceId; a blank org id is sent as null; targetDc is set only when the device dc is
        // non-empty and differs from the base URL.
        val request = if (isLegacyApiTracking(payload)) {
            AppticsHttpService.sendLegacyApiEngagements(
                isDebugViewEnabled = AppticsModule.isDebugViewEnabled,
                authToken = "Bearer $token",
                mapid = deviceInfo.appticsMapId,
                apid = deviceInfo.appticsApid,
                deviceId = if (userInfo == null) null else deviceInfo.deviceId,
                anonDeviceId = if (userInfo == null) deviceInfo.anonymousId else null,
                orgId = if (userInfo == null || userInfo.appticsOrgId.isBlank()) {
                    null
                } else {
                    userInfo.appticsOrgId
                },
                userId = userInfo?.appticsUserId,
                requestBody = body,
                portalId = getZsoId(deviceInfo.dc),
                projectID = getProjectId(deviceInfo.dc),
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                retryCount = engagementData?.retryCount,
                firstAttemptTimestamp = engagementData?.firstAttemptTimestamp,
                lastAttemptTimestamp = engagementData?.lastAttemptTimestamp,
                targetDc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != context.getBaseUrl() }
            )
        } else {
            AppticsHttpService.sendEngagements(
                isDebugViewEnabled = AppticsModule.isDebugViewEnabled,
                authToken = "Bearer $token",
                mapid = deviceInfo.appticsMapId,
                apid = deviceInfo.appticsApid,
                deviceId = if (userInfo == null) null else deviceInfo.deviceId,
                anonDeviceId = if (userInfo == null) deviceInfo.anonymousId else null,
                orgId = if (userInfo == null || userInfo.appticsOrgId.isBlank()) {
                    null
                } else {
                    userInfo.appticsOrgId
                },
                userId = userInfo?.appticsUserId,
                requestBody = body,
                portalId = getZsoId(deviceInfo.dc),
                projectID = getProjectId(deviceInfo.dc),
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                retryCount = engagementData?.retryCount,
                firstAttemptTimestamp = engagementData?.firstAttemptTimestamp,
                lastAttemptTimestamp = engagementData?.lastAttemptTimestamp,
                targetDc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != context.getBaseUrl() }
            )
        }
        // apply runs for every response, so the previous-sync timestamp is saved even when the
        // call fails.
        return network.callWith(request = request)
            .apply {
                updatePreviousSyncEngagementStatsTimestampToDatabase(
                    engagementRowId,
                    previousSyncEngagementStatsTimestamp
                )
            }
    }

    /**
     * Row count of the engagement table.
     */
    internal suspend fun AppticsDB.countEngagementData(): Int = engagementDao.count()

    /**
     * Runs three deletions in order: rows older than the cutoff, rows at the failure threshold,
     * then rows picked by deleteAttemptsExceed.
     */
    internal suspend fun AppticsDB.cleanUpEngagements(
        manager: AppticsEngagementManagerImpl, cal: Calendar
    ) {
        engagementDao.deleteOlderData(cal.timeInMillis)
        engagementDao.deleteWithSyncFailedThreshold(
            manager.maxEngagementFailureThreshold
        )
        engagementDao.deleteAttemptsExceed(
        )
    }

    /**
     * Gets the first row to send; which row that is depends on the dao query.
     */
    internal suspend fun AppticsDB.fetchEngagementStats(): EngagementStats? =
        engagementDao.fetchEngagement()

    /**
     * A null row or null row id gives null without calling the database, which ends the sync loop.
     */
    internal suspend fun AppticsDB.fetchEngagementByRowId(
        engagementStats: EngagementStats?
    ): EngagementStats? = engagementStats?.rowId?.let { engagementDao.fetchEngagement(it) }

    /**
     * Plain lookup of one stored row by its id; null when the row does not exist.
     */
    internal suspend fun AppticsDB.getEngagementForRowId(engagementRowId: Int): EngagementStats? {
        return engagementDao.getEngagement(engagementRowId)
    }

    /**
     * Writes back the retry count and timestamps set in updateAndGetEngagementData.
     */
    internal suspend fun AppticsDB.updateEngagementStats(engagement: EngagementStats) {
        engagementDao.update(engagement)
    }

    /**
     * Saves the time taken just before the request as the row's previous sync time.
     */
    internal suspend fun AppticsDB.updatePreviousSyncEngagementStatsTimestamp(
        engagementRowId: Int,
        previousUpdateTime: Long,
    ) {
        engagementDao.updatePreviousSyncTime(engagementRowId, previousUpdateTime)
    }

    /**
     * 
     * Reset the attempt value of the given engagement row
     */
    suspend fun AppticsDB.resetEngagementAttempt(engagementRowId:Int, manager: AppticsEngagementManagerImpl) {
        // The manager is passed in because this is an extension on AppticsDB, and the previous
        // sync timestamp lives on the manager.
        engagementDao.resetAttempt(engagementRowId, manager.getPreviousSyncTimestamp())
    }

    /**
     * Success deletes the row. Every failure raises its failure counter, which the next cleanup
     * checks against the threshold.
     */
    internal suspend fun AppticsDB.updateEngagementsWithResponse(
        appticsResponse: AppticsResponse,
        engagementRowId: Int, engagementManager: AppticsEngagementManagerImpl
    ) {
        if (appticsResponse.isSuccess) {
            engagementDao.deleteEngagement(engagementRowId)
        } else {
            engagementDao.updateSyncFailedCounter(engagementRowId)
            // Only unknown-host and throttling failures also reset the attempt data, so these
            // attempts do not add to the row's retry history.
            if (appticsResponse.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST || appticsResponse.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                // Reset the engagement stats attempt for unknown host or throttling
                DebugLogger.debug("Engagement sync failed for rowId ${engagementRowId} with status code ${appticsResponse.statusCode}")
                engagementManager.resetAttempt(engagementRowId)
            }

        }
    }

    /**
     * Groups buffered records by type into one JSON object; only non-empty groups are added, and
     * an empty result gives null so nothing is stored.
     */
    private fun formatAsJSON(): JSONObject? {

        val sessionArray = JSONArray()
        val eventsArray = JSONArray()
        val screensArray = JSONArray()
        val apisArray = JSONArray()
        val updatePopupArray = JSONArray()
        val rateUsArray = JSONArray()
        val rcArray = JSONArray()
        val crossPromoArray = JSONArray()

        for (engagement in engagements) {
            val json = engagement.asJSON()
            // Records whose asJSON() is null are skipped, and types not listed below are ignored.
            json?.let {
                when (engagement.type()) {
                    AppticsEngagementType.SCREEN -> screensArray.put(json)
                    AppticsEngagementType.SESSION -> sessionArray.put(json)
                    AppticsEngagementType.API -> apisArray.put(json)
                    AppticsEngagementType.EVENT -> eventsArray.put(json)
                    AppticsEngagementType.APP_UPDATES_POPUP -> updatePopupArray.put(json)
                    AppticsEngagementType.RATE_US -> rateUsArray.put(json)
                    AppticsEngagementType.CROSS_PROMO -> crossPromoArray.put(json)
                    AppticsEngagementType.RC -> rcArray.put(json)
                    else -> {}
                }
            }
        }

        val jsonObject = JSONObject()

        if (sessionArray.length() > 0)
            jsonObject.put(AppticsEngagementType.SESSION.value, sessionArray)

        if (eventsArray.length() > 0)
            jsonObject.put(AppticsEngagementType.EVENT.value, eventsArray)

        if (screensArray.length() > 0)
            jsonObject.put(AppticsEngagementType.SCREEN.value, screensArray)

        if (apisArray.length() > 0) jsonObject.put(AppticsEngagementType.API.value, apisArray)

        // Update-popup records are nested one level down, under an "appupdates" object, rather
        // than stored at top level.
        if (updatePopupArray.length() > 0) {
            val updateAlert = JSONObject()
            updateAlert.put(AppticsEngagementType.APP_UPDATES_POPUP.value, updatePopupArray)
            jsonObject.put("appupdates", updateAlert)
        }

        if (rateUsArray.length() > 0)
            jsonObject.put(AppticsEngagementType.RATE_US.value, rateUsArray)

        if (crossPromoArray.length() > 0)
            jsonObject.put(AppticsEngagementType.CROSS_PROMO.value, crossPromoArray)

        if (rcArray.length() > 0)
            jsonObject.put(AppticsEngagementType.RC.value, rcArray)

        // Example: two screen records and one event give an object with only the screen and event
        // keys; an empty buffer gives null.
        return if (jsonObject.length() > 0) jsonObject else null
    }

    /**
     * The list and size counter are reset together so the threshold check matches the list
     * contents; callers hold lock when calling this.
     */
    private fun cleanInMem() {
        engagements.clear()
        inMemSize.set(0)
    }
}
