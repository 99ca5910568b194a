/*
 * Stores ANR reports in a local table and uploads them to the exceptions endpoint, either right
 * after recording one or in per-device/user batches during sync. recordANR inserts a row through
 * addANR and sends it alone; syncANR reads the stored groups, prunes old or failed rows, drains
 * each group into one JSON array and sends it. Both paths hold anrMutex, and every upload passes
 * through the auth protocol into AppticsNetwork.sendANR, which raises retry counters before the
 * request and stamps the sync time after it. The response is then written back: rows from a
 * successful upload are deleted, and rows from a failed one get their failure counter raised.
 */
package com.zoho.apptics.core.exceptions

import android.content.Context
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.anrDao
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl.Companion.ALL_TRACKING_WITHOUT_PII
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl.Companion.CRASH_TRACKING_WITHOUT_PII
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager
import java.util.Calendar
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class ANRManagerImpl(val context: Context, private val appticsDB: AppticsDBWrapper, private val appticsAuthProtocol: AppticsAuthProtocol, private val appticsDeviceManager: AppticsDeviceManager, private val appticsUserManager: AppticsUserManager, private val appticsDeviceTrackingState: AppticsDeviceTrackingState): ANRManager {

    /**
     * Held by recordANR and syncANR so one local batch is read, sent and updated at a time;
     * syncANR gives up instead of waiting when it is held.
     */
    private val anrMutex = Mutex()
    /**
     * Passed to deleteANRWithSyncFailedThreshold when syncANR prunes the table.
     */
    internal val syncFailedThreshold = 3
    /**
     * Set in updateAndGetANRStatsDataForSync to the first row's lastAttemptTimestamp from before
     * the retry update; resetAttemptsInDB later hands it to resetAttempt. It is read and written
     * from coroutines on Dispatchers.IO.
     */
    private val previousSyncANRStatsTimestamp: AtomicLong = AtomicLong(0)

    private fun updatePreviousSyncANRStatsTimestamp(time: Long) {
        previousSyncANRStatsTimestamp.set(time)
    }

    internal fun getPreviousSyncANRStatsTimestamp(): Long{
        return previousSyncANRStatsTimestamp.get()
    }



    /**
     * Returns at once and does the work on a new IO scope. If addANR yields null because tracking
     * is off, no device row exists or the insert failed, nothing is sent. When the upload fails,
     * background work is scheduled so a later syncANR can retry the stored row.
     */
    override fun recordANR(anrStatsJSONObject: JSONObject, timestamp: Long){
        CoroutineScope(Dispatchers.IO).launch {
            anrMutex.withLock {
                val anrStats = addANR(anrStatsJSONObject, timestamp) ?: return@launch
                val anrJSONArray = JSONArray().put(JSONObject(anrStats.anrJson))
                val response = sendANR(anrJSONArray, anrStats.deviceRowId, anrStats.userRowId, arrayListOf(anrStats.rowId))
                if (!response.isSuccess) {
                    AppticsModule.scheduleWork()
                    DebugLogger.debug("AppticsCrashTracker - ANR API has failed. Initialized scheduler.")
                }
                updateANRResponseWithDB(response, arrayListOf(anrStats.rowId))
            }
        }
    }

    override suspend fun syncANR() {
        // A running record or sync holds the lock, so this call does nothing rather than queueing
        // behind it.
        if(anrMutex.isLocked)
            return
        anrMutex.withLock {
            val anrGroups = appticsDB.safeDbCall {
                SyncANRGroupsQuery().invoke(this)
            }
            // Pruning runs only when groups exist, with a cutoff seven days before now. The group
            // list was read before pruning, so a group can turn up empty below, which the
            // empty-array branch handles.
            if (anrGroups?.isNotEmpty() == true) {
                val date = Calendar.getInstance().run {
                    add(Calendar.DATE, -7)
                    this
                }
                appticsDB.safeDbCall {
                    deleteANRStatsBefore(this@ANRManagerImpl, date)
                }
            }
            anrGroups?.forEach { ag ->
                val processRowIds = arrayListOf<Int>()
                val anrStatsArray = JSONArray()
                // The first row of a group is fetched with row id 0 and the group's
                // firstAttemptTimestamp as the starting key.
                var anrStat = appticsDB.safeDbCall {
                    SyncANRNextANRQuery(ag).invoke(this)
                }
                // Each getNextANR call returns the next row of the same group, so the loop
                // drains the group into one batch; a null from the DB call also ends it.
                while (anrStat != null) {
                    anrStatsArray.put(JSONObject(anrStat.anrJson))
                    processRowIds.add(anrStat.rowId)
                    anrStat = appticsDB.safeDbCall {
                        getNextANR(anrStat, ag)
                    }
                }

                // Each group is sent with its own device and user row ids, so the auth call
                // resolves the matching identity per batch.
                if (anrStatsArray.length() > 0) {
                    val anrApiResponse = sendANR(anrStatsArray, ag.deviceRowId, ag.userRowId, processRowIds)
                    // On throttling this batch's attempts are reset instead of raising its failure
                    // counter, and return@withLock ends the whole sync, leaving the remaining
                    // groups for a later run.
                    if (anrApiResponse.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        resetAttemptsANR(processRowIds)
                        return@withLock
                    } else {
                        updateANRResponseWithDB(anrApiResponse, processRowIds)
                    }
                } else {
                    DebugLogger.debug("AppticsCrashTracker - ANR Stats Array is Empty.")
                }
            }
        }
    }

    /**
     * Yields the inserted ANRStats with its new row id set, or null when the ANR is not stored.
     */
    private suspend fun addANR(anrStatsJSONObject: JSONObject, timestamp: Long) = withContext(Dispatchers.IO) {

        // Skip when crash tracking is disabled, the app version is archived or error tracking is off
        if(!appticsDeviceTrackingState.isCrashTrackingEnabled || AppticsModule.isCurrentVersionArchived || !AppticsModule.errorTrackingStatus) {
            DebugLogger.debug("AppticsCrashTracker - The ANR Tracker has been disabled or app version was archived.")
            DebugLogger.debug("AppticsCrashTracker - Apptics Crash Tracker: ${appticsDeviceTrackingState.isCrashTrackingEnabled}, Version Archived: ${AppticsModule.isCurrentVersionArchived}, Error Tracking Status: ${AppticsModule.errorTrackingStatus}")
            return@withContext null
        }
        var deviceRowId = appticsDeviceManager.currentDeviceRowId
        // A value of -1 means no cached device row; the device info is loaded, and without any
        // device row the ANR is dropped.
        if (deviceRowId == -1) {
            deviceRowId = appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return@withContext null
        }
        var userRowId = appticsUserManager.currentUserRowId.get()
        if (userRowId == -1) {
            // A missing user leaves -1; the ANR is still stored, just without a user row.
            userRowId = appticsUserManager.getCurrentUser()?.rowId ?: -1
        }
        // No user row is attached when all or crash tracking is without PII
        when (appticsDeviceTrackingState.currentTrackingState) {
            ALL_TRACKING_WITHOUT_PII, CRASH_TRACKING_WITHOUT_PII -> {
                userRowId = -1
            }
        }
        // The current session start time is attached so the record can be tied to its session.
        val anrStats = ANRStats(deviceRowId, userRowId, timestamp).apply {
            anrJson = anrStatsJSONObject.toString()
            sessionStartTime = AppticsModule.sessionStartTime
        }
        // A null from the guarded insert drops the ANR instead of sending a row that was never
        // stored.
        val anrStatsRowId = appticsDB.safeDbCall {
            insertANRStats(anrStats)
        } ?: return@withContext null

        DebugLogger.debug("AppticsCrashTracker - The ANR stats have been inserted into the database. Row ID: $anrStatsRowId")

        return@withContext anrStats.apply {
            rowId = anrStatsRowId
        }
    }

    /**
     * The auth protocol supplies the network, token, device info and optional user info for the
     * two row ids; the lambda forwards them to the AppticsNetwork.sendANR extension below.
     */
    private suspend fun sendANR(anrJSONArray: JSONArray, deviceRowId: Int, userRowId: Int, processedRows: ArrayList<Int>): AppticsResponse = withContext(Dispatchers.IO) {
        appticsAuthProtocol.makeNetworkRequestWithAuth(deviceRowId, userRowId, { network, token, deviceInfo, userInfo -> network.sendANR(token, deviceInfo, userInfo, this@ANRManagerImpl, processedRows, anrJSONArray) })
    }

    /**
     * Success deletes the rows and failure raises their failure counter; see
     * UpdateANRResponseWithDBQuery.
     */
    private suspend fun updateANRResponseWithDB(resp: AppticsResponse, processRows: ArrayList<Int>){
        appticsDB.safeDbCall {
            UpdateANRResponseWithDBQuery(resp, processRows, this@ANRManagerImpl).invoke(this)
        }
    }

    // region sync util
    internal suspend fun updateAndGetANRStatsDataForSync(rowIds: ArrayList<Int>): ANRStats?{
        // Loads the batch rows, raises their retry data and returns the first row, whose counters
        // become the request's retry values. Example: a row with retryCount 0 becomes 1 with
        // firstAttemptTimestamp set to now; a row at 2 becomes 3 and keeps its first timestamp.
        val anrStats = appticsDB.safeDbCall {
            ANRStatsByRowIdsQuery(rowIds).invoke(this)
        }
        if (anrStats.isNullOrEmpty()) {
            DebugLogger.debug("Non fatal with rowId $rowIds not found.")
            return null
        }
        val currTS = getCurrentTime()
        // Saved before the update so a later attempt reset can fall back to the timestamp held
        // before this try.
        updatePreviousSyncANRStatsTimestamp(anrStats.first().lastAttemptTimestamp)
        for (anrStat in anrStats) {
            if (anrStat.retryCount == 0) {
                anrStat.retryCount = 1
                anrStat.firstAttemptTimestamp = currTS
            } else {
                anrStat.retryCount += 1
            }
        }
        appticsDB.safeDbCall {
            UpdateAllANRStatsQuery(anrStats).invoke(this)
        }
        return anrStats.first()
    }

    /**
     * Used for throttling and unknown-host failures so those rows keep their attempt data from
     * before this try.
     */
    internal suspend fun resetAttemptsANR(ids: ArrayList<Int>){
        appticsDB.safeDbCall {
            resetAttemptsInDB(ids, this@ANRManagerImpl)
        }
    }

    /**
     * Called after every completed request, successful or not, to store the moment the upload
     * began.
     */
    internal suspend fun updatePreviousSyncANRStatsTimestampToDatabase(ids: ArrayList<Int>, latestTSToDB: Long){
        appticsDB.safeDbCall {
            UpdatePreviousSyncTimeQuery(ids, latestTSToDB).invoke(this)
        }
    }

    //endregion

    suspend fun AppticsNetwork.sendANR(
        token: String,
        deviceInfo: AppticsDeviceInfo,
        userInfo: AppticsUserInfo?,
        impl: ANRManagerImpl,
        processedRows: ArrayList<Int>,
        anrJSONArray: JSONArray
    ): AppticsResponse {
        // Retry counters are raised before the request; if the rows cannot be read the retry
        // values are sent as null.
        val anrStatsWithAttemptForSync = impl.updateAndGetANRStatsDataForSync(processedRows)

        // Taken before the call, so the stored sync time is when the request started, not when it
        // finished.
        val syncTime = getCurrentTime()

        // The device id is sent only with a user and the anonymous id only without one; orgId is
        // left out when blank, and targetDc is set only when the data centre is non-empty and
        // differs from the base URL.
        return callWith(
            request = AppticsHttpService.sendExceptions(
                AppticsModule.isDebugViewEnabled,
                ExceptionManagerImpl.ExceptionType.ANR.value,
                "Bearer $token",
                deviceInfo.appticsMapId,
                deviceInfo.appticsApid,
                identifier = impl.context.packageName,
                deviceId = deviceInfo.deviceId.takeIf { userInfo != null },
                anonDeviceId = deviceInfo.anonymousId.takeIf { userInfo == null },
                orgId = userInfo?.appticsOrgId?.takeIf { it.isNotBlank() },
                userId = userInfo?.appticsUserId,
                requestBody = impl.buildExceptionPayload(
                    anrJSONArray, deviceInfo
                ),
                portalId = getZsoId(deviceInfo.dc),
                projectID = getProjectId(deviceInfo.dc),
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                retryCount = anrStatsWithAttemptForSync?.retryCount,
                firstAttemptTimestamp = anrStatsWithAttemptForSync?.firstAttemptTimestamp,
                lastAttemptTimestamp = anrStatsWithAttemptForSync?.lastAttemptTimestamp,
                targetDc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != impl.context.getBaseUrl() }

            )
        ).also {
            // Runs for any response callWith returns, so failed uploads still record the attempt
            // time.
            impl.updatePreviousSyncANRStatsTimestampToDatabase(processedRows, syncTime)
        }
    }

    /**
     * Removes rows at or past the failure threshold, then rows older than the cutoff, then rows
     * matched by deleteAttemptsExceed.
     */
    suspend fun AppticsDB.deleteANRStatsBefore(impl: ANRManagerImpl, date: Calendar): ANRDao {
        return anrDao.apply {
            deleteANRWithSyncFailedThreshold(impl.syncFailedThreshold)
            deleteOldANR(date.timeInMillis)
            deleteAttemptsExceed()
        }
    }

    /**
     * Returns null without querying when no current ANR is given; otherwise looks up the next row for
     * the same device and user, keyed on the current row id and first attempt timestamp.
     */
    suspend fun AppticsDB.getNextANR(nextANR: ANRStats?, anrGroup: ANRGroups): ANRStats? {
        return nextANR?.let {
            anrDao.getANR(anrGroup.deviceRowId, anrGroup.userRowId, it.rowId, it.firstAttemptTimestamp)
        }
    }

    /**
     * The DAO returns the new row id as a Long; it is narrowed to Int to match the row ids used
     * elsewhere.
     */
    suspend fun AppticsDB.insertANRStats(anrStats: ANRStats): Int {
        return anrDao.insert(anrStats).toInt()
    }

    /**
     * Passes the timestamp saved by the last updateAndGetANRStatsDataForSync call along with the
     * rows to reset.
     */
    suspend fun AppticsDB.resetAttemptsInDB(rowIds: ArrayList<Int>, impl: ANRManagerImpl): ANRDao {
        val dao = anrDao.apply {
            resetAttempt(rowIds, impl.getPreviousSyncANRStatsTimestamp())
        }
        DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rowIds")
        return dao
    }

    /**
     * Each group carries a device row id, a user row id and a firstAttemptTimestamp that syncANR
     * uses to walk its rows.
     */
    internal class SyncANRGroupsQuery: suspend (AppticsDB) -> List<ANRGroups> {
        override suspend fun invoke(db: AppticsDB): List<ANRGroups> {
            return db.getANRDao().getANRGroups()
        }

    }

    /**
     * Uses row id 0 so the lookup starts before any stored row of the group.
     */
    internal class SyncANRNextANRQuery(private val anrGroup: ANRGroups): suspend (AppticsDB) -> ANRStats? {
        override suspend fun invoke(db: AppticsDB): ANRStats? {
            return db.getANRDao().getANR(anrGroup.deviceRowId,anrGroup.userRowId,0,anrGroup.firstAttemptTimestamp)
        }

    }

    /**
     * Returns the rows named in the batch; an empty list makes updateAndGetANRStatsDataForSync
     * return null.
     */
    internal class ANRStatsByRowIdsQuery(private val rowIds: ArrayList<Int>): suspend (AppticsDB) -> List<ANRStats> {
        override suspend fun invoke(db: AppticsDB): List<ANRStats> {
            return db.getANRDao().getANRs(rowIds)
        }

    }

    /**
     * Writes the upload outcome back to the table for the rows that were sent.
     */
    internal class UpdateANRResponseWithDBQuery(private val response: AppticsResponse, private val processedRows: ArrayList<Int>, private val manager: ANRManagerImpl): suspend (AppticsDB) -> Unit {
        override suspend fun invoke(db: AppticsDB) {
            if (response.isSuccess) {
                db.getANRDao().deleteANR(processedRows)
                DebugLogger.debug("AppticsCrashTracker - Sent ANRs have been cleared.")
            } else {
                db.getANRDao().updateSyncFailedCounter(processedRows)
                // An unknown-host failure also resets the attempt data, in addition to the raised
                // failure counter.
                if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                    manager.resetAttemptsANR(processedRows)
                }
                DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Crash process rows: $processedRows")
            }
        }

    }

    /**
     * Saves the raised retry counts and first-attempt timestamps in one DAO call.
     */
    internal class UpdateAllANRStatsQuery(private val anrStats: List<ANRStats>): suspend (AppticsDB) -> Unit {
        override suspend fun invoke(db: AppticsDB) {
            db.getANRDao().updateAll(anrStats)
        }

    }

    /**
     * Stores the given time on all sent rows.
     */
    internal class UpdatePreviousSyncTimeQuery(private val rowIds: ArrayList<Int>,private val previousUpdateTime: Long): suspend (AppticsDB) -> Unit {
        override suspend fun invoke(db: AppticsDB) {
            db.getANRDao().updatePreviousSyncTime(rowIds,previousUpdateTime)
        }

    }

    //region sync builder
    internal fun buildExceptionPayload(anrStatsArray: JSONArray, deviceInfo: AppticsDeviceInfo): String {
        // The body is one object with device metadata under "meta" and the ANR array under
        // "exceptiondetails", gzipped for the device's data centre.
        val anrJson = JSONObject()
        anrJson.put("meta", deviceInfo.asMetaJson())
        anrJson.put("exceptiondetails", anrStatsArray)
        return context.gzippedString(anrJson.toString(), deviceInfo.dc)
    }
    //endregion
}
