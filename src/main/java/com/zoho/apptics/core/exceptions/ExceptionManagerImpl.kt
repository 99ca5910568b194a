/*
 * Stores crash and non-fatal exception reports in the local database and uploads them in
 * size-limited batches, one batch per device and user group. A crash is written by addCrash and
 * may be sent at once by recordCrash. A non-fatal is written from a background coroutine by
 * addNonFatal, which then trims that session's rows. syncCrash and syncNonFatal walk each group
 * with cursor lookups, convert legacy JSON shapes, and pass each batch through sendExceptions, the
 * auth protocol and a request block that bumps retry counters, sends a gzipped body and records
 * the attempt time; the response then deletes the rows, raises their failure counters or restores
 * their attempt times. Both sync paths read and write the same preference keys for the last sync
 * time and the throttling flag, so an upload on one path also holds back the other.
 */
package com.zoho.apptics.core.exceptions

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.crashDao
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.nonFatalDao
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

/**
 * Dependencies come in through the constructor. workerDispatcher is a var, so the dispatcher used
 * by syncCrash, syncNonFatal and addNonFatal can be swapped after construction, while several
 * other steps always switch to Dispatchers.IO.
 */
internal class ExceptionManagerImpl internal constructor(
    internal val context: Context, private val appticsDB: AppticsDBWrapper, internal val appticsAuthProtocol: AppticsAuthProtocol, private val appticsDeviceManager: AppticsDeviceManager, private val appticsUserManager: AppticsUserManager, private val appticsDeviceTrackingState: AppticsDeviceTrackingState, private val preferences : SharedPreferences, var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ExceptionManager {

    /**
     * Serializes the insert and the session trim of each addNonFatal coroutine, so a trim always
     * counts the rows of one finished insert and never runs in the middle of another insert.
     */
    private val nonFatalMutex = Mutex()
    /**
     * Character limit for one batch, measured on the JSON array text before gzip; crash and
     * non-fatal batching both use it.
     */
    private val maxCrashBodyLength = 500000
    /**
     * Passed to the DAO purge calls in removeOldCrashes and removeOldNonFatals, which delete rows
     * by comparing their sync-failed counter against this value.
     */
    internal val syncFailedThreshold = 3
    /**
     * Upper bound on stored non-fatals for one session start time, enforced by
     * rotateNonFatalsForSession after every insert.
     */
    internal val maxNonFatalPerSession = 3
    /**
     * Holds the lastAttemptTimestamp of the first row of the most recent crash batch, read before
     * the retry counters are bumped. resetCrashAttempts hands it back to the DAO to roll rows back
     * after a throttled or unknown-host upload. AtomicLong makes a value written on one IO thread
     * visible on another.
     */
    private val previousSyncCrashTimestampHolder = AtomicLong(0L)
    /**
     * Non-fatal counterpart of the crash holder above, written by updateAndGetNonFatalStatsData
     * and read by resetNonFatalAttempts.
     */
    private val previousSyncNonFatalStatsTimestampHolder = AtomicLong(0L)
    /**
     * Read-only view of the holder for other code; only updateAndGetCrashStatsData writes it
     * through the private setter.
     */
    internal var previousSyncCrashTimestamp: Long
        get() = previousSyncCrashTimestampHolder.get()
        private set(value) = previousSyncCrashTimestampHolder.set(value)
    internal var previousSyncNonFatalStatsTimestamp: Long
        get() = previousSyncNonFatalStatsTimestampHolder.get()
        private set(value) = previousSyncNonFatalStatsTimestampHolder.set(value)


    /**
     * Persisted flag telling whether the last captured crash passed the tracking checks. The
     * setter uses commit, which writes to disk before returning, unlike the apply calls elsewhere
     * in the class.
     */
    override var isLastCrashTracked: Boolean
        get() {
            return preferences.getBoolean("isLastCrashTracked", false)
        }
        set(value) {
            preferences.edit().putBoolean("isLastCrashTracked", value).commit()
        }


    /**
     * Raw JSON text of the most recent crash given to addCrash. It is written before the tracking
     * checks, whether or not the crash is stored in the database.
     */
    override var lastCrashInfo: String?
        get() {
            return preferences.getString("lastCrashInfo", null)
        }
        set(value) {
            DebugLogger.debug("AppticsCrashTracker - Last crash has been stored.")
            preferences.edit().putString("lastCrashInfo", value.toString()).commit()
        }

    private val nonFatalSyncMutex = Mutex()
    private val crashSyncMutex = Mutex()

    /**
     * Adds the stored crash and non-fatal row counts in one database call. If safeDbCall yields
     * null, the answer is false rather than an error.
     */
    override suspend fun isExceptionDataAvailable(): Boolean {
        val totalExceptionsCnt = safeDbCall<Int>(appticsDB) {
            countCrashes() + nonFatalDao.count()
        }

        return (totalExceptionsCnt != null && totalExceptionsCnt > 0)
    }


    override suspend fun recordCrash(
        statJson: JSONObject, forceAnonymous: Boolean, attemptDelivery: Boolean, isTimedDelivery: Boolean
    ) {

        // The organisation-level switch is checked before anything is written, so when it is off
        // neither lastCrashInfo nor a database row is produced.
        if(!appticsUserManager.getOrgTrackingStatus()){
            DebugLogger.debug("Crash tracking for the current customer ID is turned off in the Apptics Console.")
            return
        }
        withContext(Dispatchers.IO) {
            // addCrash returns null when tracking is off, the version is archived, no device row
            // can be resolved or the insert fails; each of these ends the call without sending.
            val crash = addCrash(statJson, forceAnonymous) ?: return@withContext
            // Immediate delivery sends a batch of exactly this one row, converted to the current
            // JSON shape, and takes the timed request path when isTimedDelivery is set. It runs
            // outside crashSyncMutex and the 15-second window, and does not update
            // lastExceptionsSyncedTime.
            if (attemptDelivery) {
                val rowIds = arrayListOf(crash.rowId)
                val response = sendExceptions(
                    ExceptionType.CRASH, rowIds, crash.deviceRowId, crash.userRowId,
                    JSONArray().put(JSONObject(crash.crashJson)).refactorLegacyCrashJSON(), isTimedDelivery
                )
                // On success the row is deleted. On failure its failure counter is raised, and for
                // an unknown host its attempt time is also restored.
                updateCrashWithResponse(response, rowIds)
            }
        }
    }

    /**
     * Uploads stored non-fatals one device and user group at a time, each group as one batch
     * capped at maxCrashBodyLength characters. Rows that do not fit stay in the database for a
     * later run.
     */
    private suspend fun syncNonFatalByBatches() {

        val currentTime = getCurrentTime()
        val lastExceptionsSyncedTime = preferences.getLong("lastExceptionsSyncedTime", 0L)

        // The absolute difference is used. A gap of 1 to 15000 ms after the last recorded sync
        // skips this run, while a gap of 0 is let through. Example: last sync at 100000 and now at
        // 110000 gives 10000, so the call returns. With the key unset the gap is the whole current
        // time, so the sync runs.
        val timeDiff = abs(lastExceptionsSyncedTime - currentTime)

        if (timeDiff in 1L..15000L) {
            return
        }

        val isExceptionSyncBlocked =
            preferences.getBoolean("isExceptionSyncBlocked", false)

        // After a throttling response the flag stays set, which holds syncs off for a full minute
        // instead of 15 seconds. Example: a 40000 ms gap returns here, while a 70000 ms gap goes
        // ahead, and the next response clears or sets the flag again. syncCrashesByBatches reads
        // the same key.
        if (isExceptionSyncBlocked && timeDiff < 60000L) {
            return
        }

        val exceptionGroups = safeDbCall<List<ExceptionGroups>>(appticsDB) {
            nonFatalGroups()
        }

        // The purge runs only when groups exist and uses a cutoff seven days before now. The group
        // list was read before the purge, so a group may now yield no rows and end in the
        // empty-array branch.
        if (!exceptionGroups.isNullOrEmpty()) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, -7)
            safeDbCall(appticsDB) {
                removeOldNonFatals(this@ExceptionManagerImpl, calendar)
            }
        }
        if (exceptionGroups != null) {
            for (exceptionGroup in exceptionGroups) {

                val nonFatalStatsJSONArray = JSONArray()

                var nonFatalStatsLength = 0

                val exceptionsRowIds = arrayListOf<Int>()

                // Cursor start for the group: the first row found from row id 0 and the group's
                // first-attempt timestamp.
                var nonFatals = safeDbCall<NonFatalStats?>(appticsDB) {
                    nextNonFatal(exceptionGroup)
                }

                while (nonFatals != null && nonFatalStatsLength < maxCrashBodyLength) {
                    // Convert the received json string to json object
                    nonFatals?.let {
                        // A row joins the batch only while the running length plus its text stays
                        // within the limit. The running length is then measured again from the
                        // whole array text, so brackets and commas count too. Example: a
                        // 300000-character row gives about 300002; a following 250000-character
                        // row would reach 550002, so it is left for later and the loop breaks. A
                        // single row longer than 500000 characters is never added and leaves the
                        // array empty.
                        if (nonFatalStatsLength + it.nonFatalJson.length <= maxCrashBodyLength) {
                            JSONObject(it.nonFatalJson).also { stats ->
                                nonFatalStatsJSONArray.put(stats)
                                exceptionsRowIds.add(it.rowId)
                                nonFatalStatsLength = nonFatalStatsJSONArray.toString().length
                            }
                        } else {
                            DebugLogger.debug("AppticsCrashTracker - The crash body length has exceeded ${nonFatalStatsLength + it.nonFatalJson.length}.")
                            // This null makes the whole let expression null, and the elvis break
                            // below ends the loop.
                            null
                        }
                    } ?: break

                    // Moves the cursor on from the row just read, using its row id and
                    // first-attempt timestamp.
                    nonFatals = safeDbCall<NonFatalStats?>(appticsDB) {
                        nextNonFatalStats(nonFatals, exceptionGroup)
                    }
                }
                if (nonFatalStatsJSONArray.length() > 0) {

                    val response = sendExceptions(
                        exceptionType = ExceptionType.NONFATAL,
                        processedRows = exceptionsRowIds,
                        deviceRowId = exceptionGroup.deviceRowId,
                        userRowId = exceptionGroup.userRowId,
                        crashStatsArray = nonFatalStatsJSONArray.refactorLegacyCrashJSON()
                    )
                    // An unknown-host failure leaves the last-sync time as it was, so offline
                    // attempts do not start the 15-second window. Every other outcome, success
                    // included, starts it again.
                    if (response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                        preferences.edit()
                            .putLong("lastExceptionsSyncedTime", getCurrentTime()).apply()
                    }
                    // Throttling sets the shared block flag and rolls these rows' attempt times
                    // back to the timestamp saved before sending. It also abandons the remaining
                    // groups for this run.
                    if (response.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        preferences.edit()
                            .putBoolean("isExceptionSyncBlocked", true)
                            .apply()
                        resetAttemptsNonFatals(exceptionsRowIds)
                        break
                    } else {
                        // Any non-throttled response clears the block flag. The rows are then
                        // deleted on success, or have their failure counter raised otherwise.
                        preferences.edit()
                            .putBoolean("isExceptionSyncBlocked", false)
                            .apply()
                        updateNonFatalWithResponse(response, exceptionsRowIds)
                    }
                } else {
                    DebugLogger.debug("AppticsCrashTracker - Non fatal Stats Array is Empty.")
                }
            }
        }
    }

    /**
     * Runs only while AppticsModule.errorTrackingStatus is true. A call that finds the mutex held
     * returns at once instead of waiting, so overlapping triggers lead to one sync rather than a
     * queue of them.
     */
    override suspend fun syncNonFatal() {
        withContext(workerDispatcher) {
            if (AppticsModule.errorTrackingStatus) {
                if (nonFatalSyncMutex.isLocked) {
                    DebugLogger.debug("AppticsCrashTracker - The non fatal sync mutex was locked.")
                    return@withContext
                }
                nonFatalSyncMutex.withLock {
                    syncNonFatalByBatches()
                }
            } else {
                DebugLogger.debug("AppticsCrashTracker - The pricing tag is: ${AppticsModule.errorTrackingStatus}.")
            }
        }
    }

    /**
     * Follows syncNonFatalByBatches for crash rows, except that the groups are read before the
     * time checks and each skip is logged. Both methods read and write lastExceptionsSyncedTime,
     * so a crash sync within 15 seconds of a non-fatal upload is skipped, and the other way round.
     */
    private suspend fun syncCrashesByBatches() {
        val crashGroups = safeDbCall<List<ExceptionGroups>>(appticsDB) {
            this.crashGroups()
        }
        val currentTime = getCurrentTime()
        val lastExceptionsSyncedTime = preferences.getLong("lastExceptionsSyncedTime", 0L)
        val timeDiff = abs(lastExceptionsSyncedTime - currentTime)
        if (timeDiff in 1L..15000L) {
            DebugLogger.debug("Crashes cannot be flushed within 15seconds interval.")
            return
        }
        if (preferences.getBoolean("isExceptionSyncBlocked", false) && timeDiff < 60000L) {
            DebugLogger.debug("Crashes cannot be synced at this moment, Throttling Error")
            return
        }
        // The same seven-day cutoff and failure-threshold purge as for non-fatals, run through
        // removeOldCrashes.
        if (!crashGroups.isNullOrEmpty()) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, -7)
            safeDbCall(appticsDB) {
                removeOldCrashes(this@ExceptionManagerImpl, calendar)
            }
        }
        if (crashGroups != null) {
            for (crashGroup in crashGroups) {
                val crashStatsArray = JSONArray()
                var crashStatsLength = 0
                val crashRowIds = ArrayList<Int>()
                // Cursor start: row id 0 and the group's first-attempt timestamp.
                var crashStats = safeDbCall<CrashStats?>(appticsDB) {
                    nextCrash(crashGroup)
                }
                while (crashStats != null && crashStatsLength < maxCrashBodyLength) {
                    // Convert the received json string to json object
                    crashStats?.let {
                        // The same length rule as the non-fatal loop. The row is added only if the
                        // running length plus its text is at most 500000; otherwise the loop
                        // breaks and the row waits for a later sync.
                        if (crashStatsLength + it.crashJson.length <= maxCrashBodyLength) {
                            JSONObject(it.crashJson).also { stats ->
                                crashStatsArray.put(stats)
                                crashRowIds.add(it.rowId)
                                crashStatsLength = crashStatsArray.toString().length
                            }
                        } else {
                            DebugLogger.debug("AppticsCrashTracker - The crash body length has exceeded ${crashStatsLength + it.crashJson.length}.")
                            null
                        }
                    } ?: break
                    crashStats = safeDbCall<CrashStats?>(appticsDB) {
                        nextCrashStats(crashStats, crashGroup)
                    }
                }
                if (crashStatsArray.length() > 0) {
                    val apiResponse = sendExceptions(
                        ExceptionType.CRASH, crashRowIds, crashGroup.deviceRowId,
                        crashGroup.userRowId, crashStatsArray.refactorLegacyCrashJSON()
                    )
                    // Only an unknown-host response leaves the shared last-sync time unchanged.
                    if (apiResponse.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                        preferences.edit()
                            .putLong("lastExceptionsSyncedTime", getCurrentTime()).apply()
                    }
                    // On throttling, these crash rows get their attempt times restored and the
                    // group loop stops, so later groups wait for the next run.
                    if (apiResponse.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        preferences.edit()
                            .putBoolean("isExceptionSyncBlocked", true).apply()
                        resetAttemptsCrashes(crashRowIds)
                        break
                    } else {
                        preferences.edit()
                            .putBoolean("isExceptionSyncBlocked", false).apply()
                        updateCrashWithResponse(apiResponse, crashRowIds)
                    }
                } else {
                    DebugLogger.debug("AppticsCrashTracker - Crash Stats Array is Empty.")
                }
            }
        }
    }

    /**
     * Same guard pattern as syncNonFatal but with its own mutex, so a crash sync and a non-fatal
     * sync can run at the same time.
     */
    override suspend fun syncCrash() {
        withContext(workerDispatcher) {
            if (AppticsModule.errorTrackingStatus) {
                if (crashSyncMutex.isLocked) {
                    DebugLogger.debug("AppticsCrashTracker - The crash sync mutex was locked.")
                    return@withContext
                }
                crashSyncMutex.withLock {
                    syncCrashesByBatches()
                }
            } else {
                DebugLogger.debug("AppticsCrashTracker - The pricing tag is: ${AppticsModule.errorTrackingStatus}.")
            }
        }
    }


    /**
     * Sends the given exception stats of one device and user to the Apptics server.
     */
    internal suspend fun sendExceptions(
        exceptionType: ExceptionType,
        processedRows: ArrayList<Int>,
        deviceRowId: Int,
        userRowId: Int,
        crashStatsArray: JSONArray,
        withTimeOut: Boolean = false,
    ): AppticsResponse {
        // withTimeOut defaults to false, so only recordCrash with isTimedDelivery reaches the
        // pre-fetched request path; the batch sync loops always use the plain one.
        return withContext(Dispatchers.IO) {
            // Retry counters are updated before every attempt and sent along with the payload.
            sendExceptionsRequest(withTimeOut, deviceRowId, userRowId, exceptionType, processedRows, crashStatsArray)
        }
    }

    /**
     * Shape of the body before compression: an object with meta, taken from
     * deviceInfo.asMetaJson(), and exceptiondetails, holding the batch array as given.
     */
    private fun buildPayload(statsArray: JSONArray, deviceInfo: AppticsDeviceInfo): String =
        JSONObject().apply {

            put("meta", deviceInfo.asMetaJson())
            put("exceptiondetails", statsArray)

        }.toString()

    /**
     * Compresses the payload text through context.gzippedString, passing deviceInfo.dc. The result
     * is sent as the stats parameter with the content type application/gzip.
     */
    internal fun buildExceptionPayloadString(
        statsArray: JSONArray,
        deviceInfo: AppticsDeviceInfo
    ): String =
        context.gzippedString(buildPayload(statsArray, deviceInfo), deviceInfo.dc)

    /**
     * Delegates to the AppticsDB extension of the same name inside safeDbCall. It passes this
     * manager so that an unknown-host failure can reset the rows' attempt times.
     */
    internal suspend fun updateCrashWithResponse(
        apiResponse: AppticsResponse, rowIds: ArrayList<Int>
    ) {
        safeDbCall(appticsDB) {
            updateCrashWithResponse(apiResponse, rowIds, this@ExceptionManagerImpl)
        }
    }

    /**
     * Bumps the retry counters of the batch rows and returns the first row's retry count and
     * attempt timestamps for the request. ANR gives a null RetryInfo, and a batch whose rows
     * cannot be read gives one holding only nulls, so in both cases the retry parameters are sent
     * as null.
     */
    internal suspend fun getRetryInfo(
        exceptionType: ExceptionType, processedRows: ArrayList<Int>
    ): RetryInfo? {
        return when (exceptionType) {
            ExceptionType.CRASH -> {
                updateAndGetCrashStatsData(processedRows).let {
                    RetryInfo(it?.retryCount, it?.firstAttemptTimestamp, it?.lastAttemptTimestamp)
                }
            }

            ExceptionType.NONFATAL -> {
                updateAndGetNonFatalStatsData(processedRows).let {
                    RetryInfo(it?.retryCount, it?.firstAttemptTimestamp, it?.lastAttemptTimestamp)
                }
            }

            else -> null
        }
    }

    /**
     * Stores lastAttemptTime on the given rows of the table chosen by crashType; ANR rows are not
     * touched.
     */
    internal suspend fun updatePreviousTimestampToDatabase(
        rowIds: ArrayList<Int>, lastAttemptTime: Long, crashType: ExceptionType
    ) {
        safeDbCall(appticsDB) {
            updatePreviousTimestampToDatabase(crashType, rowIds, lastAttemptTime)
        }
    }

    /**
     * Loads the batch rows and saves the first row's current lastAttemptTimestamp for a possible
     * reset. It then raises every row's retryCount and writes the rows back. A row at 0 becomes 1
     * and gets firstAttemptTimestamp set to now; a row at 2 becomes 3 and keeps its first-attempt
     * time. The returned first row carries the updated values.
     */
    private suspend fun updateAndGetCrashStatsData(rowIds: ArrayList<Int>): CrashStats? {
        val crashes: List<CrashStats>? = safeDbCall<List<CrashStats>>(appticsDB) {
            getCrashesByRowIds(rowIds)
        }

        if (crashes.isNullOrEmpty()) {
            DebugLogger.debug("Engagement with rowId $rowIds not found.")
            return null
        }
        val currentTime = getCurrentTime()
        // Captured before the request updates lastAttemptTimestamp, so a later reset restores the
        // value from before this attempt.
        previousSyncCrashTimestamp = crashes.first().lastAttemptTimestamp
        crashes.forEach {
            if (it.retryCount == 0) {
                it.retryCount = 1
                it.firstAttemptTimestamp = currentTime
            } else {
                it.retryCount = it.retryCount + 1
            }
        }
        safeDbCall(appticsDB) {
            updateCrashStatsAll(crashes)
        }

        return crashes.first()
    }


    /**
     * Runs resetCrashAttempts on the database inside safeDbCall. It is used after throttling and
     * after unknown-host failures.
     */
    internal suspend fun resetAttemptsCrashes(rowIds: ArrayList<Int>) {
        safeDbCall(appticsDB) {
            resetCrashAttempts(this, rowIds)
        }
    }

    /**
     * Non-fatal counterpart of updateAndGetCrashStatsData, with the same counter rules and the
     * same capture of the first row's timestamp into its own holder.
     */
    private suspend fun updateAndGetNonFatalStatsData(rowIds: ArrayList<Int>): NonFatalStats? {
        val nonFatalStats = safeDbCall<List<NonFatalStats>?>(appticsDB) {
            getNonFatalsByRowIds(rowIds)
        }

        if (nonFatalStats.isNullOrEmpty()) {
            DebugLogger.debug("Non fatal with rowId $rowIds not found.")
            return null
        }
        val currentTime = getCurrentTime()
        previousSyncNonFatalStatsTimestamp = nonFatalStats.first().lastAttemptTimestamp
        nonFatalStats.forEach {
            if (it.retryCount == 0) {
                it.retryCount = 1
                it.firstAttemptTimestamp = currentTime
            } else {
                it.retryCount = it.retryCount + 1
            }
        }
        safeDbCall(appticsDB) {
            updateNonFatalStatsAll(nonFatalStats)
        }

        return nonFatalStats.first()
    }

    /**
     * Rolls non-fatal rows back to the attempt time captured before their last send.
     */
    internal suspend fun resetAttemptsNonFatals(rowIds: ArrayList<Int>) {
        safeDbCall(appticsDB) {
            resetNonFatalAttempts(this, rowIds)
        }
    }

    /**
     * Deletes the rows on success and otherwise raises their failure counter, through the
     * AppticsDB extension of the same name.
     */
    private suspend fun updateNonFatalWithResponse(
        apiResponse: AppticsResponse, rowIds: ArrayList<Int>
    ) {
        safeDbCall(appticsDB) {
            updateNonFatalWithResponse(apiResponse, rowIds, this@ExceptionManagerImpl)
        }
    }


    /**
     * Stores one crash and returns it with its new row id, or returns null. Storage needs crash
     * tracking enabled or forceAnonymous, a version that is not archived, and error tracking on.
     * Otherwise isLastCrashTracked is cleared and nothing is inserted.
     */
    internal suspend fun addCrash(
        statJson: JSONObject,
        forceAnonymous: Boolean = false
    ): CrashStats? {
        return withContext(Dispatchers.IO) {
            lastCrashInfo = statJson.toString()
            if ((appticsDeviceTrackingState.isCrashTrackingEnabled || forceAnonymous) && !AppticsModule.isCurrentVersionArchived && AppticsModule.errorTrackingStatus) {
                // Insert crash into the database
                isLastCrashTracked = true
                // The device row falls back in this order: the cached current row id, then the
                // stored device info, then init() followed by a second read. If all three give
                // nothing, the crash is dropped with null.
                val deviceRowId = appticsDeviceManager.currentDeviceRowId.takeIf { it != -1 }
                    ?: (appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: appticsDeviceManager.init()
                        .let { appticsDeviceManager.getCurrentDeviceInfo()?.rowId }
                        ?: return@withContext null)
                // The user row falls back to the stored current user and finally to -1. The
                // tracking state and forceAnonymous below can then override it with -1.
                var userRowId = appticsUserManager.currentUserRowId.get().takeIf { it != -1 }
                    ?: appticsUserManager.getCurrentUser()?.rowId ?: -1
                // These tracking states must not link the crash to a user.
                userRowId = when (appticsDeviceTrackingState.currentTrackingState) {
                    ALL_TRACKING_WITHOUT_PII, CRASH_TRACKING_WITHOUT_PII -> -1
                    else -> userRowId
                }
                // forceAnonymous overrides any tracking state, so a forced anonymous crash is
                // never tied to a user row.
                userRowId = if(forceAnonymous) -1 else userRowId
                val stats = CrashStats(deviceRowId, userRowId).apply {
                    crashJson = statJson.toString()
                    // Ties the crash to the module's current session start time.
                    sessionStartTime = AppticsModule.sessionStartTime
                }
                DebugLogger.debug("AppticsCrashTracker - CrashStats: ${stats.crashJson}")
                // The new id is copied onto stats, so recordCrash can send, and later delete,
                // exactly this row.
                val inserted = safeDbCall<Int>(appticsDB) {
                    insertCrashStats(stats)
                }
                inserted?.let {
                    DebugLogger.debug("AppticsCrashTracker - The crash stats have been inserted into the database. Row ID: $it")
                    stats.rowId = it
                    return@withContext stats
                }
                return@withContext null
            } else {
                DebugLogger.debug("AppticsCrashTracker - The Crash Tracker has been disabled or app version was archived.")
                DebugLogger.debug("AppticsCrashTracker - Apptics Crash Tracker: ${appticsDeviceTrackingState.isCrashTrackingEnabled}, Version Archived: ${AppticsModule.isCurrentVersionArchived}, Error Tracking Status: ${AppticsModule.errorTrackingStatus}")
                // Uses apply, which writes in the background, unlike the isLastCrashTracked
                // setter, which uses commit.
                preferences.edit().putBoolean("isLastCrashTracked", false).apply()
                return@withContext null
            }
        }
    }

    /**
     * Returns at once. The insert runs in a new CoroutineScope on workerDispatcher, so the caller
     * sees neither a result nor a failure. A session start time of 0 rejects the record before any
     * coroutine starts. The tracking, archive and error-tracking checks run on the calling thread,
     * while the organisation switch is checked inside the coroutine.
     */
    override fun addNonFatal(statJson: JSONObject) {
        val sessionId = AppticsModule.sessionStartTime
        if (sessionId==0L){
            DebugLogger.debug("AppticsCrashTracker - Session start time is 0, cannot add non-fatal stats.")
            return
        }
        if (appticsDeviceTrackingState.isCrashTrackingEnabled && !AppticsModule.isCurrentVersionArchived && AppticsModule.errorTrackingStatus) {
            CoroutineScope(workerDispatcher).launch{
                if(!appticsUserManager.getOrgTrackingStatus()){
                    DebugLogger.debug("Nonfatal tracking for the current customer ID is turned off in the Apptics Console.")
                    return@launch
                }
                // The lock is held across the insert and the rotation, so the session count seen
                // by rotateNonFatalsForSession includes this insert and no other insert can land
                // in between.
                nonFatalMutex.withLock {
                    // Insert non-fatal into the database
                    val deviceRowId = appticsDeviceManager.currentDeviceRowId.takeIf { it != -1 }
                        ?: appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: run {
                            // Unlike addCrash, there is no init() fallback here; without a cached
                            // or stored device row the non-fatal is dropped.
                            DebugLogger.debug("AppticsCrashTracker - Device Info is null.")
                            return@launch
                        }
                    // Taken straight from the cached value, without the stored-user fallback that
                    // addCrash uses.
                    var userRowId = appticsUserManager.currentUserRowId.get()

                    // These tracking states must not link the non-fatal to a user.
                    userRowId = when (appticsDeviceTrackingState.currentTrackingState) {
                        ALL_TRACKING_WITHOUT_PII, CRASH_TRACKING_WITHOUT_PII -> -1
                        else -> userRowId
                    }
                    // The session start time is passed both to the constructor and to the
                    // property, and it is the key that rotateNonFatals trims by.
                    val stats = NonFatalStats(deviceRowId, userRowId,sessionId).apply {
                        nonFatalJson = statJson.toString()
                        sessionStartTime = sessionId
                    }
                    DebugLogger.debug("AppticsCrashTracker - Non Fatal Stats: ${stats.nonFatalJson}")
                    safeDbCall(appticsDB) {
                        insertNonFatalStats(stats)
                    }

                    // Runs after the insert, so the new row counts toward the session limit.
                    rotateNonFatals(sessionId)
                }
            }
        } else {
            DebugLogger.debug("AppticsCrashTracker - The Crash Tracker has been disabled, the app version has been archived, or the Crash Tracker module was not added.")
            DebugLogger.debug("AppticsCrashTracker - Apptics Crash Tracker: ${appticsDeviceTrackingState.isCrashTrackingEnabled}, Version Archived: ${AppticsModule.isCurrentVersionArchived}, Error Tracking Status: ${AppticsModule.errorTrackingStatus}")
        }
    }

    /**
     * Switches to Dispatchers.IO and runs rotateNonFatalsForSession with the database inside
     * safeDbCall.
     */
    private suspend fun rotateNonFatals(sessionId:Long) {
        DebugLogger.debug("AppticsCrashTracker - Rotate non fatals.")
        withContext(Dispatchers.IO){
            safeDbCall(appticsDB) {
                rotateNonFatalsForSession(this, sessionId)
            }
        }
    }

    /**
     * Builds a new array. Each object that already carries errortype is passed through unchanged,
     * and every other object is treated as legacy and rewritten in place. Because getJSONObject
     * returns the stored object, the source array's objects change as well.
     */
    private fun JSONArray.refactorLegacyCrashJSON(): JSONArray {
        val storeJSONArray = JSONArray()
        for (i in 0 until this.length()) {
            if (this.optJSONObject(i).has("errortype")) {
                storeJSONArray.put(this.optJSONObject(i))
            } else {
                val processJSONObject = this.getJSONObject(i)
                // React Native legacy records: reactnativemessage becomes message, errortype is
                // set to reactnative, and numberofoccurance is dropped.
                if (processJSONObject.has("reactnativemessage")) {
                    processJSONObject.replaceKey(
                        "reactnativemessage", "message"
                    )
                    processJSONObject.put("errortype", "reactnative")
                    processJSONObject.remove("numberofoccurance")
                } else {
                    // Native legacy records: whichever of crash or nonfatal is present becomes
                    // message, networkbandwidth is dropped, the occurrence time is copied into
                    // listofhappenedtime and batteryin becomes batterystatus. org.json get throws
                    // JSONException when happendat is absent.
                    processJSONObject.replaceKey("crash", "message")
                    processJSONObject.replaceKey("nonfatal", "message")
                    processJSONObject.remove("networkbandwidth")
                    processJSONObject.put("listofhappenedtime", processJSONObject.get("happendat"))
                    processJSONObject.put("errortype", "native")
                    processJSONObject.replaceKey("batteryin", "batterystatus")
                }
                // Both legacy shapes count as one occurrence, and happendat is renamed only after
                // the native branch has copied it. Example: {crash:x, happendat:t} becomes
                // {message:x, listofhappenedtime:t, errortype:native, happenedcount:1,
                // happenedat:t}.
                processJSONObject.put("happenedcount", 1)
                processJSONObject.replaceKey("happendat", "happenedat")
                storeJSONArray.put(processJSONObject)
            }
        }
        return storeJSONArray
    }

    /**
     * Does nothing when oldKey is absent, because opt then returns null. Otherwise the value moves
     * to newKey and replaces any value already stored there.
     */
    private fun JSONObject.replaceKey(oldKey: String, newKey: String) {
        opt(oldKey)?.let { value ->
            remove(oldKey)
            put(newKey, value)
        }
    }

    /**
     * Picks how the crash batch is sent; both branches build the same body from processedRows and
     * crashStatsArray, and the timed one also sends it with aggressive timeouts.
     */
    internal suspend fun sendExceptionsRequest(
        withTimeOut: Boolean,
        deviceRowId: Int,
        userRowId: Int,
        exceptionType: ExceptionManagerImpl.ExceptionType,
        processedRows: ArrayList<Int>,
        crashStatsArray: JSONArray
    ): AppticsResponse {
        // Both branches give the auth protocol the device and user row ids plus a block whose
        // parameters are the network, token, device info and user info it is called with.
        return if (withTimeOut) {
            DebugLogger.debug("AppticsCrashTracker - Called \"makeRequestWithAuthUsingPreFetchedValues\" method.")
            appticsAuthProtocol.makeRequestWithAuthUsingPreFetchedValues(
                deviceRowId,
                userRowId,
                exceptionsRequestBlock(this, exceptionType, processedRows, crashStatsArray, withTimeOut)
            )
        } else {
            DebugLogger.debug("AppticsCrashTracker - Called \"makeNetworkRequestWithAuth\" method.")
            appticsAuthProtocol.makeNetworkRequestWithAuth(
                deviceRowId,
                userRowId,
                exceptionsRequestBlock(this, exceptionType, processedRows, crashStatsArray)
            )
        }

    }

    /**
     * The request block for one exception batch: a timed delivery goes through the pre-fetched variant
     * (aggressive timeouts), any other through the plain authenticated request.
     */
    private fun exceptionsRequestBlock(
        manager: ExceptionManagerImpl,
        exceptionType: ExceptionType,
        processedRows: ArrayList<Int>,
        crashStatsArray: JSONArray,
        withTimeOut: Boolean = false
    ): suspend (AppticsNetwork, String, AppticsDeviceInfo, AppticsUserInfo?) -> AppticsResponse =
        { network, token, deviceInfo, user ->
            if (withTimeOut) {
                manager.makeRequestWithAuthUsingPreFetchedValues(network, token, deviceInfo, user, exceptionType, processedRows, crashStatsArray)
            } else {
                manager.makeNetworkRequestWithAuth(network, token, deviceInfo, user, exceptionType, processedRows, crashStatsArray)
            }
        }

    /**
     * Sends the captured exceptions in a single request and stores the attempt timestamp
     * for the reported rows.
     *
     * @param network Network interface used to send the request
     * @param token Authentication token, sent as a bearer token
     * @param appticsDeviceInfo Device and application metadata
     * @param user User information (null if anonymous)
     * @param exceptionType Type of the reported exceptions
     * @param crashRowIds Database IDs of the reported records, used for the retry information
     * @param crashStatsArray Exception records to be sent
     *
     * @return the response of the request
     */
    internal suspend fun makeNetworkRequestWithAuth(network : AppticsNetwork, token: String, appticsDeviceInfo: AppticsDeviceInfo, user: AppticsUserInfo?, exceptionType: ExceptionType, crashRowIds: ArrayList<Int>, crashStatsArray: JSONArray): AppticsResponse {
        // Retry counters are raised before the request is built, so the first send of a row
        // reports retryCount 1.
        val retryInfo = getRetryInfo(exceptionType, crashRowIds)
        // Taken before the network call and written as the rows' last attempt time afterwards,
        // whatever the response.
        val currentTime = getCurrentTime()
        val debugViewEnabled = AppticsModule.isDebugViewEnabled
        val reportTokenParam = "Bearer $token"
        val platformId = exceptionType.value
        val appticsMapId = appticsDeviceInfo.appticsMapId
        val apid = appticsDeviceInfo.appticsApid
        val packageName = context.packageName
        // The identity parameters depend on whether a user is present. With a user, deviceId,
        // userId and, when not blank, orgId are sent; without one, only anonymousId is sent.
        val deviceIdParam = if (user != null) appticsDeviceInfo.deviceId else null
        val orgIdParam = if (user != null && user.appticsOrgId.isNotBlank()) user.appticsOrgId else null
        val anonymousIdParam = if (user == null) appticsDeviceInfo.anonymousId else null
        val userIdParam = if (user != null) user.appticsUserId else null
        val statsQueryParam = buildExceptionPayloadString(crashStatsArray, appticsDeviceInfo)
        val zsoId = getZsoId(appticsDeviceInfo.dc)
        val projectId = getProjectId(appticsDeviceInfo.dc)
        val appticsFrameworkId = appticsDeviceInfo.appticsFrameworkId
        val appticsAppVersionId = appticsDeviceInfo.appticsAppVersionId
        val retryCount = retryInfo?.retryCount
        val firstAttemptTimestamp = retryInfo?.firstAttemptTimestamp
        val lastAttemptTimestamp = retryInfo?.lastAttemptTimestamp
        // dc is sent only when it is non-empty and differs from context.getBaseUrl(); otherwise it
        // is null.
        val dc = appticsDeviceInfo.dc.let {
            if (it.isNotEmpty() && it != context.getBaseUrl()) it else null
        }
        val request = AppticsHttpService.sendExceptions(
            debugViewEnabled,
            platformId,
            reportTokenParam,
            appticsMapId,
            apid,
            "application/gzip",
            packageName,
            deviceIdParam,
            anonymousIdParam,
            orgIdParam,
            userIdParam,
            statsQueryParam,
            zsoId,
            projectId,
            appticsFrameworkId,
            appticsAppVersionId,
            retryCount,
            firstAttemptTimestamp,
            lastAttemptTimestamp,
            dc
        )
        // This builder and makeRequestWithAuthUsingPreFetchedValues build the same request. They
        // differ only here: this one calls callWith with the request alone, while the other passes
        // true as the first argument.
        val response = network.callWith(request = request)
        // Runs whatever the response is. resetCrashAttempts or resetNonFatalAttempts can later
        // roll it back using the holder values.
        updatePreviousTimestampToDatabase(crashRowIds, currentTime, exceptionType)
        return response
    }

    /**
     * Builds the exception report request from the device, user and retry information,
     * sends it through [network] with `callWith(true, ...)` and then stores the attempt
     * timestamp for the reported rows.
     */
    internal suspend fun makeRequestWithAuthUsingPreFetchedValues(network : AppticsNetwork, token: String, appticsDeviceInfo: AppticsDeviceInfo, user: AppticsUserInfo?, exceptionType: ExceptionType, crashRowIds: ArrayList<Int>, crashStatsArray: JSONArray): AppticsResponse {
        // The same parameter rules as makeNetworkRequestWithAuth, including the retry bump before
        // the body is built.
        val retryInfo = getRetryInfo(exceptionType, crashRowIds)
        val currentTime = getCurrentTime()
        val debugViewEnabled = AppticsModule.isDebugViewEnabled
        val reportTokenParam = "Bearer $token"
        val platformId = exceptionType.value
        val appticsMapId = appticsDeviceInfo.appticsMapId
        val apid = appticsDeviceInfo.appticsApid
        val packageName = context.packageName
        val deviceIdParam = if (user != null) appticsDeviceInfo.deviceId else null
        val orgIdParam = if (user != null && user.appticsOrgId.isNotBlank()) user.appticsOrgId else null
        val anonymousIdParam = if (user == null) appticsDeviceInfo.anonymousId else null
        val userIdParam = if (user != null) user.appticsUserId else null
        val statsQueryParam = buildExceptionPayloadString(crashStatsArray, appticsDeviceInfo)
        val zsoId = getZsoId(appticsDeviceInfo.dc)
        val projectId = getProjectId(appticsDeviceInfo.dc)
        val appticsFrameworkId = appticsDeviceInfo.appticsFrameworkId
        val appticsAppVersionId = appticsDeviceInfo.appticsAppVersionId
        val retryCount = retryInfo?.retryCount
        val firstAttemptTimestamp = retryInfo?.firstAttemptTimestamp
        val lastAttemptTimestamp = retryInfo?.lastAttemptTimestamp
        val dc = appticsDeviceInfo.dc.let {
            if (it.isNotEmpty() && it != context.getBaseUrl()) it else null
        }
        val request = AppticsHttpService.sendExceptions(
            debugViewEnabled,
            platformId,
            reportTokenParam,
            appticsMapId,
            apid,
            "application/gzip",
            packageName,
            deviceIdParam,
            anonymousIdParam,
            orgIdParam,
            userIdParam,
            statsQueryParam,
            zsoId,
            projectId,
            appticsFrameworkId,
            appticsAppVersionId,
            retryCount,
            firstAttemptTimestamp,
            lastAttemptTimestamp,
            dc
        )
        val response = network.callWith(true, request)
        updatePreviousTimestampToDatabase(crashRowIds, currentTime, exceptionType)
        return response
    }

    /**
     * Calls the DAO resetAttempt with the crash holder's timestamp, the first row's
     * lastAttemptTimestamp from before the latest bump, and returns the DAO to the caller.
     */
    internal suspend fun resetCrashAttempts(db: AppticsDB, rowIds: ArrayList<Int>): CrashDao {
        val crashDao = db.crashDao
        crashDao.resetAttempt(rowIds, previousSyncCrashTimestamp)
        DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rowIds")
        return crashDao
    }

    /**
     * Non-fatal counterpart of resetCrashAttempts, using the non-fatal holder's timestamp.
     */
    internal fun resetNonFatalAttempts(db: AppticsDB, rowIds: ArrayList<Int>): NonFatalDao {
        val nonFatalDao = db.nonFatalDao
        nonFatalDao.resetAttempt(rowIds, previousSyncNonFatalStatsTimestamp)
        DebugLogger.debug("AppticsCrashTracker - Reset attempts for rows: $rowIds")
        return nonFatalDao
    }

    /**
     * Keeps the stored non-fatal exceptions of a session within [ExceptionManagerImpl.maxNonFatalPerSession]
     * by removing the oldest records once the limit is reached.
     */
    internal suspend fun rotateNonFatalsForSession(appticsDb: AppticsDB, sessionId: Long) {
        val nonFatals = appticsDb.nonFatalDao.getNonFatalRowIdsForSessionId(sessionId)
        // Deletes size minus maxNonFatalPerSession row ids from the front of the DAO's list.
        // Example: four rows give subList(0, 1), so one is deleted and three remain; at exactly
        // three the sublist is empty.
        if (nonFatals.size >= maxNonFatalPerSession) {
            val list = nonFatals.subList(0, nonFatals.size - maxNonFatalPerSession)
            appticsDb.nonFatalDao.deleteOlderNonFatal(list)
        }
    }

    /**
     * Count of stored crash rows; together with nonFatalDao.count() it drives
     * isExceptionDataAvailable.
     */
    internal suspend fun AppticsDB.countCrashes(): Int {
        return with(crashDao) {
            count()
        }
    }

    /**
     * Groups returned by getCrashGroups; the sync loop reads deviceRowId, userRowId and
     * firstAttemptTimestamp from each group.
     */
    internal suspend fun AppticsDB.crashGroups(): List<ExceptionGroups> = crashDao.getCrashGroups()

    /**
     * Cursor start for a crash group: row id 0 and the group's first-attempt timestamp.
     */
    internal suspend fun AppticsDB.nextCrash(crashGroup: ExceptionGroups): CrashStats? =
        crashDao.getCrash(
            crashGroup.deviceRowId,
            crashGroup.userRowId,
            0,
            crashGroup.firstAttemptTimestamp
        )

    /**
     * Returns null when no row is held. Otherwise it moves the group's cursor on from the held
     * row's id and first-attempt timestamp.
     */
    internal suspend fun AppticsDB.nextCrashStats(
        nextCrash: CrashStats?,
        crashGroup: ExceptionGroups
    ): CrashStats? {
        nextCrash ?: return null
        return crashDao.getCrash(
            crashGroup.deviceRowId,
            crashGroup.userRowId,
            nextCrash.rowId,
            nextCrash.firstAttemptTimestamp
        )
    }

    /**
     * The insert result is converted with toInt() and becomes CrashStats.rowId in addCrash.
     */
    internal suspend fun AppticsDB.insertCrashStats(crash: CrashStats) : Int {
        return with(crashDao) {
            insert(crash).toInt()
        }
    }

    /**
     * Unlike insertCrashStats, the new row id is not returned; addNonFatal does not use it.
     */
    internal suspend fun AppticsDB.insertNonFatalStats(nonFatal: NonFatalStats) {
        with(nonFatalDao) {
            insert(nonFatal)
            DebugLogger.debug("AppticsCrashTracker - The non fatal stats have been inserted into the database.")
        }
    }

    /**
     * Loads the non-fatal rows of a batch so their retry counters can be bumped.
     */
    internal suspend fun AppticsDB.getNonFatalsByRowIds(rowIds: ArrayList<Int>): List<NonFatalStats>?{
        return this.nonFatalDao.getNonFatals(rowIds)
    }

    /**
     * For ANR the early return skips both the DAO update and the log line.
     */
    internal suspend fun AppticsDB.updatePreviousTimestampToDatabase(
        crashType: ExceptionManagerImpl.ExceptionType,
        rowIds: ArrayList<Int>,
        lastAttemptTime: Long
    ) {
        if (crashType == ExceptionManagerImpl.ExceptionType.CRASH) {
            crashDao.updatePreviousSyncTime(rowIds, lastAttemptTime)
        } else if (crashType == ExceptionManagerImpl.ExceptionType.NONFATAL) {
            nonFatalDao.updatePreviousSyncTime(rowIds, lastAttemptTime)
        } else return
        DebugLogger.debug("AppticsCrashTracker - Updated the last attempt time for rows: $rowIds")
    }

    /**
     * Runs the three crash purges in order: rows whose failure counter is judged against the
     * threshold, rows older than the calendar cutoff in milliseconds, and then
     * deleteAttemptsExceed. It returns the DAO.
     */
    internal suspend fun AppticsDB.removeOldCrashes(
        instance: ExceptionManagerImpl,
        cal: Calendar
    ) = crashDao.apply {
        deleteCrashesWithSyncFailedThresold(instance.syncFailedThreshold)
        deleteOlderCrash(cal.timeInMillis)
        deleteAttemptsExceed()
    }.also {
        DebugLogger.debug(
            "AppticsCrashTracker - Removed the old crashes that are either greater than ${instance.syncFailedThreshold} " +
                    "or older than 7 days."
        )
    }

    /**
     * Same three purges for non-fatals, with the cutoff taken from calendar.timeInMillis.
     */
    internal suspend fun AppticsDB.removeOldNonFatals(exceptionManager: ExceptionManagerImpl, calendar: Calendar): NonFatalDao {
        return nonFatalDao.apply {
            deleteNonFatalsWithSyncFailedThresold(exceptionManager.syncFailedThreshold)
            deleteOlderNonFatals(calendar.timeInMillis)
            deleteAttemptsExceed()
            DebugLogger.debug("AppticsCrashTracker - Removed the old non fatal that are either greater than ${exceptionManager.syncFailedThreshold} or older than 7 days.")
        }
    }

    internal suspend fun AppticsDB.nonFatalGroups(): List<ExceptionGroups> {
        return nonFatalDao.getNonFatalGroups()
    }

    /**
     * Cursor start for a non-fatal group: row id 0 and the group's first-attempt timestamp.
     */
    internal suspend fun AppticsDB.nextNonFatal(nonFatalGroup: ExceptionGroups): NonFatalStats? {
        return nonFatalDao.getNonFatal(nonFatalGroup.deviceRowId, nonFatalGroup.userRowId, 0, nonFatalGroup.firstAttemptTimestamp)
    }

    /**
     * Writes back the bumped retry counters and first-attempt times of a crash batch.
     */
    internal suspend fun AppticsDB.updateCrashStatsAll(crashes: List<CrashStats>) {
        crashDao.updateAll(crashes)
    }

    internal suspend fun AppticsDB.getCrashesByRowIds(rowIds: ArrayList<Int>): List<CrashStats> {
        return crashDao.getCrashes(rowIds)
    }

    /**
     * Writes back the bumped retry counters and first-attempt times of a non-fatal batch.
     */
    internal suspend fun AppticsDB.updateNonFatalStatsAll(nonFatals: List<NonFatalStats>) {
        nonFatalDao.updateAll(nonFatals)
    }

    /**
     * Returns null when no row is held; otherwise looks up the next row after the held row's id
     * and first-attempt timestamp.
     */
    internal suspend fun AppticsDB.nextNonFatalStats(nextNonFatal: NonFatalStats?, nonFatalGroup: ExceptionGroups): NonFatalStats? {
        return nextNonFatal?.run {
            nonFatalDao.getNonFatal(nonFatalGroup.deviceRowId, nonFatalGroup.userRowId, rowId, firstAttemptTimestamp)
        }
    }

    /**
     * Success deletes the sent crash rows. Any failure raises their failure counter, and an
     * unknown host also restores their attempt times through the manager, so offline failures
     * still count toward syncFailedThreshold.
     */
    internal suspend fun AppticsDB.updateCrashWithResponse(response: AppticsResponse, processedRows: ArrayList<Int>, manager: ExceptionManagerImpl) {
        if (response.isSuccess) {
            this.crashDao.deleteCrashes(processedRows)
            DebugLogger.debug("AppticsCrashTracker - Sent crashes have been cleared.")
        } else {
            this.crashDao.updateSyncFailedCounter(processedRows)
            if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) manager.resetAttemptsCrashes(processedRows)
            DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Crash process rows: $processedRows")
        }
    }

    /**
     * Same rule as for crashes: success deletes, any failure raises the counter, and an unknown
     * host also resets the attempt times.
     */
    internal suspend fun AppticsDB.updateNonFatalWithResponse(response: AppticsResponse, processedRows: ArrayList<Int>, manager: ExceptionManagerImpl) {
        if (response.isSuccess) {
            this.nonFatalDao.deleteNonFatals(processedRows)
            DebugLogger.debug("AppticsCrashTracker - Sent Non fatal have been cleared.")
        } else {
            this.nonFatalDao.updateSyncFailedCounter(processedRows)
            DebugLogger.debug("AppticsCrashTracker - Sync failed counter called. Non fatal process rows: $processedRows")
            if (response.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST) manager.resetAttemptsNonFatals(processedRows)
        }
    }

    /**
     * value is what the request sends as the platform id. ANR has no table branch in this class,
     * so it gets no retry info and no attempt-time update.
     */
    enum class ExceptionType(val value: String) {
        CRASH("fatal"), NONFATAL("nonfatal"), ANR("anr"),
    }

}
