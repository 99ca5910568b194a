/*
 * Registers the device's push notification id with the server and collects delivery stats for
 * upload. A new notification id, a failed token fetch, an explicit registration request and a
 * tracking-state change all lead to checkAndRegister. That method saves a dirty NFStatus in
 * SharedPreferences before the network call and marks it clean only on success, so an unconfirmed
 * registration is tried again on the next trigger. addStat stores PNStats rows in the database,
 * and syncStats uploads them in groups through sendStats, which writes each outcome back to the
 * database. Two mutexes keep registration and sync from overlapping with themselves.
 */
package com.zoho.apptics.pns

import android.content.Context
import android.content.SharedPreferences

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.device.AppticsTrackingStateChangeListener
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsResponse

import java.util.Calendar

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

internal class NotificationServiceManager(
    internal val context: Context,
    private val preferences: SharedPreferences,
    private val appticsDBWrapper: AppticsDBWrapper,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsDeviceTrackingState: AppticsDeviceTrackingState,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ZANotificationIdReceiver, AppticsTrackingStateChangeListener {

    /**
     * Saved registration record. isDirty true means a registration for this id and type was
     * started but the server has not confirmed it.
     */
    internal data class NFStatus(val nfId: String, val type: NFType, val isDirty: Boolean) {

        /**
         * The nfStatus setter stores exactly this JSON string and from parses it back, so the key
         * names here must match the ones read there.
         */
        override fun toString(): String {
            return JSONObject().apply {
                put("type", type.name)
                put("isDirty", isDirty)
                put("nfId", nfId)
            }.toString()
        }

        companion object {
            /**
             * Gives null for a null string or any parse failure, such as a missing key or a type
             * name not in NFType. Callers treat null as no saved registration.
             */
            fun from(jsonString: String?) = try {
                jsonString?.run {
                    val json = JSONObject(jsonString)
                    val nfId = json.getString("nfId")
                    val type = NFType.valueOf(json.getString("type"))
                    val isDirty = json.getBoolean("isDirty")
                    NFStatus(nfId, type, isDirty)
                }
            } catch (ex: Exception) {
                null
            }

        }

    }

    /**
     * Chosen from isAnonymousEnabled. A change in this value alone is enough to make
     * checkAndRegister register again.
     */
    internal enum class NFType {
        WITH_ID, ANON
    }

    private val notifRegMutex = Mutex()
    private val syncMutex = Mutex()
    internal val maxStatsSyncFailureThreshold = 3
    /**
     * Caps how many device/anonymity groups are uploaded in one sync. Groups past the cap stay in
     * the database for a later sync.
     */
    private val maxStatsSyncCallsPerSync = 3

    /**
     * Makes onStateChange fire when the tracking state changes, so registration follows the
     * anonymous setting.
     */
    init {
        appticsDeviceTrackingState.setStateChangeListener(this)
    }

    /**
     * Each read parses the "nf_status" preference again. Assigning null is ignored, so this
     * property cannot clear the saved status.
     */
    private var nfStatus: NFStatus?
        get() = NFStatus.from(preferences.getString("nf_status", null))
        set(value) {
            value?.run {
                preferences.edit().putString("nf_status", value.toString()).apply()
            }
        }

    /**
     * Uses the saved id. Nothing happens if no id was ever saved.
     */
    override fun registerWithServer() {
        nfStatus?.run {
            CoroutineScope(Dispatchers.IO).launch {
                checkAndRegister(nfId)
            }
        }
    }

    override fun onTokenFetchFailed() {
        nfStatus?.run {
            CoroutineScope(Dispatchers.IO).launch {
                checkAndRegister(nfId)
            }
        }
    }

    /**
     * Always attempts registration, since the incoming id may differ from the saved one.
     */
    override fun onNotificationId(notificationId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            checkAndRegister(notificationId)
        }
    }

    override fun onStateChange() {
        nfStatus?.run {
            CoroutineScope(Dispatchers.IO).launch {
                checkAndRegister(nfId)
            }
        }
    }

    override fun addStat(appticsNotifId: Long, timeStamp: Long, status: PNStatus) {
        // Ids -1 and 0 are ignored and no stat is stored for them.
        if (appticsNotifId == -1L || appticsNotifId == 0L) return
        CoroutineScope(workerDispatcher).launch {
            val isAnon = appticsDeviceTrackingState.isAnonymousEnabled
            // Falls back to the current device info when the cached row id is -1. If neither gives
            // a row id, the stat is dropped.
            val deviceRowId = appticsDeviceManager.currentDeviceRowId
                .takeIf { it != -1 }
                ?: appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return@launch
            val pnStat = PNStats(
                deviceRowId = deviceRowId,
                isAnon = isAnon,
                notificationId = appticsNotifId,
                timeStamp = timeStamp,
                status = status.status
            )
            appticsDBWrapper.safeDbCall { insertPNStat(pnStat) }
            DebugLogger.debug("Apptics Push: ${status.name} status added for notificaiton with id $appticsNotifId")
        }
    }

    override suspend fun syncStats() {
        withContext(workerDispatcher) {
            // A call made while a sync holds the lock returns at once instead of waiting its turn.
            if (syncMutex.isLocked) {
                DebugLogger.debug("Apptics Push: Push stats sync is running already")
            } else {
                syncMutex.withLock {
                    // The cutoff is seven days back at the same time of day, e.g. a run on the
                    // 10th removes stats older than the 3rd.
                    val sevenDaysDateTime = Calendar.getInstance().apply {
                        add(Calendar.DAY_OF_MONTH, -7)
                    }
                    appticsDBWrapper.safeDbCall {
                        deleteOldStats(sevenDaysDateTime, this@NotificationServiceManager)
                    }
                    val pnStats = appticsDBWrapper.safeDbCall {
                        fetchPNStats()
                    }
                    if (pnStats.isNullOrEmpty()) return@withLock
                    // Example: rows for device 5 non-anonymous, device 5 anonymous and device 8
                    // give three groups, and each group gets one request.
                    val groupedStats = pnStats.groupBy { Pair(it.deviceRowId, it.isAnon) }
                    // Only a limited number of network calls are made per sync.
                    var callsCounter = 0
                    groupedStats.forEach { entry ->
                        callsCounter++
                        if (callsCounter > maxStatsSyncCallsPerSync) return@withLock
                        val deviceRowId = entry.key.first
                        val isAnon = entry.key.second
                        val stats = JSONArray()
                        val rowIds = mutableListOf<Int>()
                        entry.value.forEach {
                            stats.put(toJSON(it))
                            rowIds.add(it.rowId)
                        }
                        if (stats.length() > 0) {
                            val statData = JSONObject().apply {
                                put("pnstats", stats)
                            }
                            sendStats(rowIds, deviceRowId, isAnon, statData)
                        }
                    }
                }
            }
        }
    }

    private suspend fun sendStats(
        rowIds: List<Int>,
        deviceRowId: Int,
        isAnon: Boolean,
        statsJson: JSONObject,
    ): AppticsResponse {
        // When offline, the method returns without calling updateStatsAfterSend, so the rows are
        // left as they were.
        if (!context.isConnected()) return AppticsResponse.apiFailureResponse()
        // Exceptions become a failure response, so updateStatsAfterSend still runs and records the
        // failure for these rows.
        val result = runCatching {
            appticsAuthProtocol.makeNetworkRequestWithAuth(
                deviceRowId,
                networkRequest = { network, token, deviceInfo, userInfo ->
                    network.sendStatsRequest(statsJson, this, token, deviceInfo, userInfo, isAnon)
                }
            )
        }.getOrElse {
            DebugLogger.error("Error while syncing push stats", it)
            AppticsResponse.apiFailureResponse()
        }
        appticsDBWrapper.safeDbCall {
            updateStatsAfterSend(result, rowIds)
        }
        return result
    }

    /**
     * deviceRowId and isAnon are left out because each request already covers a single group.
     */
    private fun toJSON(pnStat: PNStats): JSONObject {
        return JSONObject().apply {
            put("notificationid", pnStat.notificationId)
            put("timestamp", pnStat.timeStamp)
            put("status", pnStat.status)
        }
    }

    private suspend fun checkAndRegister(notificationId: String) {
        withContext(workerDispatcher) {
            notifRegMutex.withLock {
                val nfStatus = nfStatus
                val nfType =
                    if (appticsDeviceTrackingState.isAnonymousEnabled) NFType.ANON else NFType.WITH_ID
                // Skips only when a clean record matches both the id and the current type. A dirty
                // record or any mismatch leads to registering again.
                if (nfStatus != null && !nfStatus.isDirty && nfStatus.nfId == notificationId && nfStatus.type == nfType) {
                    return@withLock
                }

                // Marked dirty before any precondition check. If device info is missing or the
                // device is offline, the record stays dirty and the next trigger retries.
                this@NotificationServiceManager.nfStatus = NFStatus(notificationId, nfType, true)
                val deviceRowId = appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return@withLock
                if (!context.isConnected()) return@withLock
                val result = appticsAuthProtocol.makeNetworkRequestWithAuth(
                    deviceRowId,
                    networkRequest = { network, token, deviceInfo, userInfo ->
                        network.registerPushNotification(token, deviceInfo, userInfo, nfType, notificationId, this@NotificationServiceManager)
                    }
                )
                // On failure the record stays dirty, so the same id is registered again on the
                // next call.
                if (result.isSuccess) {
                    this@NotificationServiceManager.nfStatus =
                        NFStatus(notificationId, nfType, false)
                }
            }
        }

    }

}
