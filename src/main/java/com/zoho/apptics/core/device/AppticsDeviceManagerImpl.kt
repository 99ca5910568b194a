/*
 * Keeps one local database row that describes the current device, and syncs that row with the
 * server. init runs once in the background: it migrates older stored data when the preference flag
 * says to, builds a snapshot of the current device state, and then either reuses the stored row
 * when it matches or inserts a new dirty row, recording its id in currentDeviceRowId.
 * syncDeviceWithRetry loads a row and, through syncDevice, registers it, updates it or updates its
 * anonymous record, depending on which ids are empty and which dirty flags are set, and stores any
 * JWTs the server returns. updateDeviceForDC and cleanupOrphanedDevices also change rows under
 * deviceInitMutex, which is not reentrant, so code that already holds it reads rows through the
 * unlocked helper.
 */
package com.zoho.apptics.core.device

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.PrefConst
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getApId
import com.zoho.apptics.core.getAppReleaseVersionId
import com.zoho.apptics.core.getAppVersionCode
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getAppVersionName
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getDeviceModel
import com.zoho.apptics.core.getDeviceType
import com.zoho.apptics.core.getDisplayMetrics
import com.zoho.apptics.core.getFrameworkId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getMapId
import com.zoho.apptics.core.getOsVersion
import com.zoho.apptics.core.getPid
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getRsa
import com.zoho.apptics.core.getServiceProvider
import com.zoho.apptics.core.getTimeZone
import com.zoho.apptics.core.getTotalRAM
import com.zoho.apptics.core.getTotalROM
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.migration.AppticsMigration
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.rsaEncrypt
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.user.AppticsUserInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Default implementation of [AppticsDeviceManager].
 *
 * Concurrency model:
 * - [deviceInitMutex] serialises init / DC-update DB writes and device info reads.
 * - [deviceSyncMutex] serialises [syncDeviceWithRetry] calls.
 */
internal class AppticsDeviceManagerImpl(
    private val context: Context,
    private val appticsNetwork: AppticsNetwork,
    private val appticsDb: AppticsDBWrapper,
    private val appticsJwtManager: AppticsJwtManager,
    private val trackingState: AppticsDeviceTrackingState,
    private val migration: AppticsMigration,
    private val preferences: SharedPreferences,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : AppticsDeviceManager {

    /**
     * Row id of the current device, or -1 until init or updateDeviceForDC has inserted or matched
     * a row. It is set from the Long returned by the insert, truncated with toInt.
     */
    override var currentDeviceRowId: Int = -1

    /**
     * Held for the full duration of [syncDeviceWithRetry], including the registration API call.
     */
    private val deviceSyncMutex = Mutex()

    /** Guards device row creation/update in [init] and [updateDeviceForDC]. */
    private val deviceInitMutex = Mutex()

    /**
     * Used inside init, which already holds deviceInitMutex. Because a coroutine Mutex is not
     * reentrant, calling getCurrentDeviceInfo there would suspend forever waiting on itself.
     */
    private suspend fun getCurrentDeviceInfoWithoutLock(): AppticsDeviceInfo? {
        return safeDbCall(appticsDb) { getDeviceDao().getCurrentDeviceInfo() }
    }

    /**
     * Takes deviceInitMutex, so a read made while init is still running waits until the row has
     * been matched or inserted.
     */
    override suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo? {
        return withContext(dispatcher) {
            deviceInitMutex.withLock {
                safeDbCall(appticsDb) { getDeviceDao().getCurrentDeviceInfo() }
            }
        }
    }

    override suspend fun getDeviceInfoWithId(id: Int): AppticsDeviceInfo? {
        return withContext(dispatcher) {
            deviceInitMutex.withLock {
                safeDbCall(appticsDb) { getDeviceDao().getDeviceInfoWithRowId(id) }
            }
        }
    }

    /**
     * Returns the new row id, or null when the database call yields nothing. Callers then leave
     * currentDeviceRowId unchanged.
     */
    private suspend fun insertDInfo(deviceInfo: AppticsDeviceInfo): Long? {
        return withContext(dispatcher) {
            safeDbCall(appticsDb) { getDeviceDao().insert(deviceInfo) }
        }
    }

    /**
     * Syncs and registers the device, retrying once with a forced JWT refresh when the
     * response reports SESSION_TOKEN_EXPIRED.
     *
     * @param deviceRowId The DB row ID for this device. `0` resolves to the current device row.
     * @return [AppticsResponse] with status code, or [AppticsResponse.apiFailureResponse] when
     *   the device row is missing.
     */
    override suspend fun syncDeviceWithRetry(deviceRowId: Int): AppticsResponse {
        // deviceSyncMutex is taken first, and getCurrentDeviceInfo then takes deviceInitMutex
        // inside it. None of the code here takes the two locks in the opposite order.
        return withContext(dispatcher) {
            deviceSyncMutex.withLock {
                val effectiveRowId = if (deviceRowId == 0) {
                    getCurrentDeviceInfo()?.rowId
                        ?: return@withLock AppticsResponse.apiFailureResponse()
                } else {
                    deviceRowId
                }
                val response = syncDevice(effectiveRowId)
                // The second attempt's response is returned as it is, even if it reports the
                // expired code again, so there is never more than one retry.
                if (response.statusCode == AppticsResponse.StatusCodes.SESSION_TOKEN_EXPIRED) {
                    syncDevice(effectiveRowId, true)
                } else {
                    response
                }
            }
        }
    }

    /**
     * Deletes orphaned device rows other than the current device, together with the JWT
     * tokens stored for their device and anonymous ids.
     */
    override suspend fun cleanupOrphanedDevices() {
        // deviceInitMutex is held for the whole pass, so a concurrent init() or updateDeviceForDC()
        // cannot insert a new current row that this pass then treats as an orphan. -1 means no
        // current row has been set yet, and then nothing is deleted.
        deviceInitMutex.withLock {
            val protectedId = currentDeviceRowId
            if (protectedId == -1) return@withLock

            // Only the lookup decides what counts as an orphan, and it excludes protectedId. A
            // failed lookup yields null and ends the pass without deleting anything.
            val orphanRowIds = safeDbCall(appticsDb) { getDeviceDao().getOrphanedDeviceRowIds(protectedId) } ?: return@withLock
            if (orphanRowIds.isEmpty()) return@withLock

            // Both id lookups run before the rows are deleted, because after deleteByRowIds these
            // queries would find no rows. If a lookup fails, it gives an empty list, the rows are
            // still deleted, and their tokens stay in place.
            val tokenIds = safeDbCall(appticsDb) { getDeviceDao().getDeviceIdsForRowIds(orphanRowIds) } ?: emptyList()
            val anonIds = safeDbCall(appticsDb) { getDeviceDao().getAnonymousIdsForRowIds(orphanRowIds) } ?: emptyList()
            val idsToRemove = tokenIds + anonIds

            safeDbCall(appticsDb) { getDeviceDao().deleteByRowIds(orphanRowIds) }
            if (idsToRemove.isNotEmpty()) {
                safeDbCall(appticsDb) { getJwtDao().deleteByDeviceIds(idsToRemove) }
            }

            DebugLogger.debug("Apptics - Cleaned up ${orphanRowIds.size} orphaned device rows and their JWT tokens")
        }
    }

    /**
     * Always inserts a fresh row for the current state. It reuses the deviceId and anonymousId of
     * the first stored row with the same dc, and marks both dirty flags so the next sync pushes
     * the new row. For example, if the stored row has appVersionCode 10 and the app now reports
     * 11, the archived flag is reset before the insert.
     */
    override suspend fun updateDeviceForDC() {
        deviceInitMutex.withLock {
            val deviceInfo = prepareDeviceInfoWithCurrentState(context)
            val deviceRows = safeDbCall(appticsDb) { getDeviceDao().getDeviceRowIdsForDC(deviceInfo.dc) } ?: emptyList()
            deviceInfo.isAnonDirty = true
            deviceInfo.isDirty = true
            if (deviceRows.isNotEmpty()) {
                if (deviceRows.first().appVersionCode != deviceInfo.appVersionCode || deviceRows.first().appVersionName != deviceInfo.appVersionName) {
                    AppticsModule.isCurrentVersionArchived = false
                }
                deviceInfo.deviceId = deviceRows.first().deviceId
                deviceInfo.anonymousId = deviceRows.first().anonymousId
            }
            insertDInfo(deviceInfo)?.let {
                currentDeviceRowId = it.toInt()
            }
        }
    }

    /**
     * The pair holds the old uuid first and the old device id second. The device id becomes
     * deviceId of the migrated row and the key of its token entry, added with an empty token and
     * time 0.
     */
    private suspend fun migrateFromOldSDK() {
        withContext(Dispatchers.IO) {
            val oldDeviceInfo = migration.getCurrentUuidVsDeviceIdPair()
            if (oldDeviceInfo != null) {
                val newDeviceInfo = prepareDeviceInfoForMigration(context, oldDeviceInfo.first, oldDeviceInfo.second)
                newDeviceInfo.isAnonDirty = true
                newDeviceInfo.isDirty = true
                newDeviceInfo.isValid = true
                appticsJwtManager.addOrUpdateToken(oldDeviceInfo.second, "", 0)
                safeDbCall(appticsDb) { getDeviceDao().insert(newDeviceInfo) }

                // The triple gives the user id, the user id on the server and the tracking state.
                // A user row is written only when both ids are non-null, and the tracking state is
                // applied even when they are null.
                val oldUserInfo = migration.getUserIdAndTrackingState()
                if (oldUserInfo != null) {
                    trackingState.currentTrackingState = oldUserInfo.third.toInt()
                    if (oldUserInfo.first != null && oldUserInfo.second != null) {
                        val newUserInfo = AppticsUserInfo(
                            oldUserInfo.first!!,
                            context.getAppVersionId(),
                            true
                        )
                        newUserInfo.orgId = ""
                        newUserInfo.appticsUserId = oldUserInfo.second!!
                        newUserInfo.fromOldSDK = true
                        appticsJwtManager.updateUserPrivilege(oldDeviceInfo.second, oldUserInfo.second!!, "")
                        safeDbCall(appticsDb) { getUserDao().insert(newUserInfo) }
                    }
                }
            }
            // Runs whether or not old device data was found, so the old store is cleared after
            // every migration attempt.
            migration.delete()
        }
    }

    /**
     * Returns at once. The work runs on a new coroutine, so currentDeviceRowId stays at its
     * previous value until that coroutine finishes.
     */
    override fun init() {
        CoroutineScope(dispatcher).launch {
            deviceInitMutex.withLock {
                val migrated = preferences.getBoolean(PrefConst.MIGRATION_STATUS, false)
                if (!migrated) {
                    migrateFromOldSDK()
                    // The flag is written with commit only after migrateFromOldSDK returns. An
                    // exception during migration therefore leaves it false, and migration runs
                    // again on the next init.
                    preferences.edit().putBoolean(PrefConst.MIGRATION_STATUS, true).commit()
                }
                val currentDeviceInfo = prepareDeviceInfoWithCurrentState(context)
                val deviceRowFromDb = getCurrentDeviceInfoWithoutLock()

                // Comparison uses the equals of AppticsDeviceInfo. When it matches, the stored row
                // is reused and no new row is inserted.
                if (deviceRowFromDb != null && deviceRowFromDb == currentDeviceInfo) {
                    currentDeviceRowId = deviceRowFromDb.rowId
                } else {
                    currentDeviceInfo.isAnonDirty = true
                    currentDeviceInfo.isDirty = true

                    // A changed app version resets the archived flag, only when the device row exists in the database.
                    if (deviceRowFromDb != null && (deviceRowFromDb.appVersionCode != currentDeviceInfo.appVersionCode || deviceRowFromDb.appVersionName != currentDeviceInfo.appVersionName)) {
                        AppticsModule.isCurrentVersionArchived = false
                    }

                    // Ids are copied only when the stored row has the same dc. With a different
                    // dc, the new row does not inherit identifiers tied to another base URL.
                    if (deviceRowFromDb?.dc == currentDeviceInfo.dc) {
                        currentDeviceInfo.deviceId = deviceRowFromDb?.deviceId ?: ""
                        currentDeviceInfo.anonymousId = deviceRowFromDb?.anonymousId ?: ""
                    }
                    insertDInfo(currentDeviceInfo)?.let {
                        currentDeviceRowId = it.toInt()
                    }
                }
            }
        }
    }

    /**
     * Handles three cases in order. First, when either id is empty, the device is registered and
     * the method returns. Second, when isDirty is set, the device is updated. Third, when
     * isAnonDirty is still set, the anonymous record is updated. A missing row or a missing bearer
     * token gives apiFailureResponse, and a row with nothing dirty gives dummySuccessResponse.
     */
    private suspend fun syncDevice(rowId: Int, forceWithNewJwt: Boolean = false): AppticsResponse =
        withContext(dispatcher) {
            val deviceInfo = safeDbCall(appticsDb) { getDeviceDao().getDeviceInfoWithRowId(rowId) }
            if (deviceInfo == null) {
                return@withContext AppticsResponse.apiFailureResponse()
            } else if (deviceInfo.deviceId.isEmpty() || deviceInfo.anonymousId.isEmpty()) {
                // Only the registration path checks connectivity before calling; the update paths
                // do not.
                if (!context.isConnected()) {
                    return@withContext AppticsResponse.apiFailureResponse()
                }
                // Captured before the call, because registerOrUpdateDevice hands deviceInfo to
                // updateDeviceWithDeviceRegisterResponse, which may change its fields.
                val existingDeviceId = deviceInfo.deviceId
                val jwtToken = appticsJwtManager.getBearerToken(deviceInfo.deviceId, forceWithNewJwt, targetDc = deviceInfo.dc) ?: return@withContext AppticsResponse.apiFailureResponse()
                val timeStamp = getCurrentTime()
                // An empty deviceId means a first registration. A deviceId that is set while
                // anonymousId is empty is sent with isMigration, so the existing id goes with the
                // request.
                val response = if (deviceInfo.deviceId == ""){
                    registerOrUpdateDevice(deviceInfo, jwtToken)
                }else{
                    registerOrUpdateDevice(deviceInfo, jwtToken, isMigration = true)
                }
                if (!response.isSuccess){
                    return@withContext response
                }
                // optString returns an empty string and optLong returns 0 when a key is absent,
                // which is what the length and zero checks below test for.
                val deviceJwtToken = response.dataJson.optString("token")
                val anonymousTokenJwt = response.dataJson.optString("anon_token")
                val anonymousJwtTimeStamp = response.dataJson.optLong("time")
                val migratedDeviceId = response.dataJson.optString("deviceid")
                if (deviceJwtToken.length > 0) {
                    appticsJwtManager.addOrUpdateToken(
                        deviceInfo.deviceId, deviceJwtToken, timeStamp
                    )
                } else if (migratedDeviceId.length > 0 && existingDeviceId.length > 0) {
                    appticsJwtManager.getJWTforDeviceId(existingDeviceId)?.let {
                        appticsJwtManager.addOrUpdateToken(
                            deviceInfo.deviceId, it.authToken, timeStamp
                        )
                    }
                }
                // The anonymous token is stored under anonymousId and linked to deviceId only when
                // both the token and its time are present.
                if (anonymousTokenJwt.length > 0 && anonymousJwtTimeStamp != 0L) {
                    appticsJwtManager.addOrUpdateToken(
                        deviceInfo.anonymousId,
                        anonymousTokenJwt,
                        timeStamp,
                        deviceInfo.deviceId,
                        anonymousJwtTimeStamp
                    )
                }
                // Both flags are cleared and saved after registration, and the method returns
                // here, so the anonymous update does not run in this pass.
                deviceInfo.isDirty = false
                deviceInfo.isAnonDirty = false
                safeDbCall(appticsDb) { getDeviceDao().update(deviceInfo) }
                return@withContext response
            } else if (deviceInfo.isDirty) {
                val jwtToken = appticsJwtManager.getBearerToken(deviceInfo.deviceId, forceWithNewJwt, targetDc = deviceInfo.dc) ?: return@withContext AppticsResponse.apiFailureResponse()
                val deviceInfoUpdated = registerOrUpdateDevice(deviceInfo, jwtToken, isUpdate = true)
                if (!deviceInfoUpdated.isSuccess) {
                    return@withContext deviceInfoUpdated
                } else {
                    deviceInfo.isDirty = false
                    safeDbCall(appticsDb) { getDeviceDao().update(deviceInfo) }
                }
            }
            // Reached either after a successful dirty update or when isDirty was false.
            if (!deviceInfo.isAnonDirty) {
                return@withContext AppticsResponse.dummySuccessResponse()
            }
            // The anonymous record is authorised with a bearer token for anonymousId, not for
            // deviceId.
            val anonymousJwt = appticsJwtManager.getBearerToken(deviceInfo.anonymousId, forceWithNewJwt, targetDc = deviceInfo.dc) ?: return@withContext AppticsResponse.apiFailureResponse()
            val anonymousDeviceUpdate =
                updateAnonymousDevice(deviceInfo, anonymousJwt)
            if (anonymousDeviceUpdate.isSuccess) {
                deviceInfo.isAnonDirty = false
                safeDbCall(appticsDb) { getDeviceDao().update(deviceInfo) }
            }
            return@withContext anonymousDeviceUpdate
        }

    private suspend fun updateAnonymousDevice(
        deviceInfo: AppticsDeviceInfo, anonymousJwt: String
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            // Any exception while building or sending the request becomes apiFailureResponse. The
            // dirty flags are then left set, so a later sync tries again.
            kotlin.runCatching {
                val deviceBody = context.getJwtEncodedPayloadString(
                    deviceInfo.getDeviceRegistrationBodyJson().toString(), deviceInfo.dc
                )
                val request =
                    AppticsHttpService.updateAnonymousDevice(
                        "Bearer $anonymousJwt",
                        deviceInfo.appticsMapId,
                        deviceInfo.appticsApid,
                        deviceInfo.anonymousId,
                        deviceBody,
                        getZsoId(deviceInfo.dc),
                        getProjectId(deviceInfo.dc),
                        context.getFrameworkId(deviceInfo.dc),
                        context.getAppVersionId(deviceInfo.dc),
                        deviceInfo.dc.takeIf {
                            // dc is sent only when it is non-empty and differs from the current
                            // base URL, otherwise null. For example, a row whose dc equals
                            // getBaseUrl sends null.
                            it.isNotEmpty() && it != context.getBaseUrl()
                        }
                    )
                appticsNetwork.callWith(request = request)
            }.getOrNull()
                ?: AppticsResponse.apiFailureResponse()
        }
    }

    private suspend fun registerOrUpdateDevice(
        deviceInfo: AppticsDeviceInfo,
        deviceJwt: String,
        isUpdate: Boolean = false,
        isMigration: Boolean = false
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            val response = kotlin.runCatching {
                val deviceBody = context.getJwtEncodedPayloadString(
                    deviceInfo.getDeviceRegistrationBodyJson().toString(), deviceInfo.dc
                )
                // The flags set the request mode. A new registration sends true with no device id,
                // isMigration sends true with the device id, and isUpdate sends false with the
                // device id.
                val request = AppticsHttpService.registerOrUpdateDevice(
                    "Bearer $deviceJwt",
                    deviceInfo.appticsMapId,
                    deviceInfo.appticsApid,
                    context.rsaEncrypt(deviceInfo.uuid, deviceInfo.dc),
                    isMigration || !isUpdate,
                    trackingState.currentTrackingState.toString(),
                    deviceInfo.deviceId.takeIf { isUpdate || isMigration },
                    deviceBody,
                    getZsoId(deviceInfo.dc),
                    getProjectId(deviceInfo.dc),
                    context.getFrameworkId(deviceInfo.dc),
                    context.getAppVersionId(deviceInfo.dc),
                    deviceInfo.dc.takeIf {
                        it.isNotEmpty() && it != context.getBaseUrl()
                    }
                )
                appticsNetwork.callWith(request = request)
            }.getOrNull()

            // Only a successful response clears the tracking-state dirty flag and copies server
            // data into deviceInfo. The copy is in memory, and callers persist it with update.
            response?.let {
                if (it.isSuccess) {
                    trackingState.isDirty = false
                    deviceInfo.updateDeviceWithDeviceRegisterResponse(it.dataJson, !isUpdate)
                }
                return@withContext it
            } ?: return@withContext AppticsResponse.apiFailureResponse()
        }
    }

    /**
     * Creates the id on the first call and saves it with apply, which writes in the background.
     * Every later call returns the stored value, so the uuid stays the same across launches.
     */
    private fun getRandomUUID(): String {
        val randomPrefValue = preferences.getString(PrefConst.RANDOM_ID, null)
        return randomPrefValue ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(PrefConst.RANDOM_ID, it).apply()
        }
    }

    /**
     * Uses the uuid and device id from the old store instead of getRandomUUID. It passes no dc, so
     * the row takes the constructor's default for that parameter.
     */
    private fun prepareDeviceInfoForMigration(
        context: Context, uuid: String, appticsDeviceId: String
    ): AppticsDeviceInfo {
        val model = getDeviceModel()
        val deviceType = context.getDeviceType().value
        val appVersionCode = context.getAppVersionCode()
        val appVersionName = context.getAppVersionName()
        val networkSrcName = context.getServiceProvider()
        val tz = context.getTimeZone()
        val ram = context.getTotalRAM()
        val rom = getTotalROM()
        val screenHeight = context.getDisplayMetrics().heightPixels.toString()
        val screenWidth = context.getDisplayMetrics().widthPixels.toString()
        val appVersionId = context.getAppVersionId()
        val appReleaseVersionId = context.getAppReleaseVersionId()
        val aaId = context.getAaId()
        val apId = context.getApId()
        val mapId = context.getMapId()
        val rsa = context.getRsa()
        val platformId = context.getPid()
        val frameWorkId = context.getFrameworkId()
        val osVersion = getOsVersion()

        val deviceInfo = AppticsDeviceInfo(
            uuid,
            model,
            deviceType,
            appVersionName,
            appVersionCode,
            networkSrcName,
            tz!!,
            ram,
            rom,
            osVersion,
            screenWidth,
            screenHeight,
            appVersionId,
            appReleaseVersionId,
            platformId,
            frameWorkId,
            aaId,
            apId,
            mapId,
            rsa
        )
        deviceInfo.deviceId = appticsDeviceId
        return deviceInfo
    }

    /**
     * Each call reads the device, app and display properties afresh, and dc takes the current base
     * URL. init and updateDeviceForDC compare this snapshot with stored rows, or copy ids into it.
     */
    private fun prepareDeviceInfoWithCurrentState(context: Context): AppticsDeviceInfo {
        val randomId = getRandomUUID()
        val model = getDeviceModel()
        val deviceType = context.getDeviceType().value
        val appVersionCode = context.getAppVersionCode()
        val appVersionName = context.getAppVersionName()
        val networkSrcName = context.getServiceProvider()
        val tz = context.getTimeZone()
        val ram = context.getTotalRAM()
        val rom = getTotalROM()
        val screenHeight = context.getDisplayMetrics().heightPixels.toString()
        val screenWidth = context.getDisplayMetrics().widthPixels.toString()
        val appVersionId = context.getAppVersionId()
        val appReleaseVersionId = context.getAppReleaseVersionId()
        val aaId = context.getAaId()
        val apId = context.getApId()
        val mapId = context.getMapId()
        val rsa = context.getRsa()
        val platformId = context.getPid()
        val frameWorkId = context.getFrameworkId()
        val osVersion = getOsVersion()
        val dc = context.getBaseUrl()

        return AppticsDeviceInfo(
            randomId,
            model,
            deviceType,
            appVersionName,
            appVersionCode,
            networkSrcName,
            tz!!,
            ram,
            rom,
            osVersion,
            screenWidth,
            screenHeight,
            appVersionId,
            appReleaseVersionId,
            platformId,
            frameWorkId,
            aaId,
            apId,
            mapId,
            rsa,
            dc
        )
    }
}
