/*
 * Buffers JSON log entries as files in the app cache and uploads them in batches. addLog appends
 * each entry to a per-device, optionally per-user, "current" file, which holds a JSON array left
 * open. When that file grows past a size threshold it is renamed with a timestamp and a fresh one
 * is started. syncLogs throttles itself through preferences, trims the directory to an offline
 * byte budget, then sends up to three oldest files, closing each array with "]". logMutex guards
 * every change to the files; syncLogsMutex keeps sync runs from overlapping and is taken before
 * logMutex.
 */
package com.zoho.apptics.core.remotelogging

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

internal class RemoteLogsManagerImpl(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val deviceManager: AppticsDeviceManager,
    private val userManager: AppticsUserManager,
    private val deviceTrackingState: AppticsDeviceTrackingState,
    private val authProtocol: AppticsAuthProtocol
) : RemoteLogsManager {

    companion object {
        /**
         * Size in bytes at which addLog rolls the current file over; the check runs before
         * appending, so a file can pass this by one entry.
         */
        private const val LOG_FILE_THRESHOLD = 200000L
        /**
         * Byte budget for all regular files in logsDir; deleteOlderLogs removes oldest files until
         * the total is below it.
         */
        private const val MAX_OFFLINE_ALLOCATION = 1000000L
        /**
         * Upper bound on files uploaded by one syncLogs call.
         */
        private const val MAX_LOGFILES_SYNC_PER_ATTEMPT = 3
    }

    /**
     * Held around appends, renames and trimming, so a file is never renamed or deleted while an
     * entry is being written to it.
     */
    private val logMutex = Mutex()
    private val syncLogsMutex = Mutex()

    private val logsDir = File(context.cacheDir, "apptics-logs")

    init {
        if (!logsDir.exists()) {
            logsDir.mkdirs()
        }
    }

    /**
     * True only when usage tracking is on and the stored flag is true; the flag defaults to false.
     */
    override fun isEnabled(): Boolean {
        return if (deviceTrackingState.isUsageTrackingEnabled) {
            preferences.getBoolean("isLogsTrackingEnabled", false)
        } else false
    }

    override fun setEnabled(value: Boolean) {
        preferences.edit().putBoolean("isLogsTrackingEnabled", value).apply()
    }

    /**
     * Drops the entry when org tracking is off or no device row id is known. Otherwise it appends
     * to "<device>-current.txt", or "<device>-<user>-current.txt" once a user row id is set;
     * device 5 and user 12 give "5-12-current.txt".
     */
    override suspend fun addLog(logJson: String) {
        val orgTrackingStatus = userManager.getOrgTrackingStatus()
        if (!orgTrackingStatus) {
            DebugLogger.debug("Remote Logger for the current customer ID is turned off in the Apptics Console.")
            return
        }

        // A cached id of -1 means not loaded yet, so the stored device info is asked for before
        // giving up.
        var deviceRowId = deviceManager.currentDeviceRowId
        if (deviceRowId == -1) {
            deviceRowId = deviceManager.getCurrentDeviceInfo()?.rowId ?: -1
        }

        if (deviceRowId == -1) {
            DebugLogger.debug("AppticsRemoteLogger - DeviceManager initialization pending.")
            return
        }
        val userRowId = userManager.currentUserRowId.get()
        val logFile = File(
            logsDir, if (userRowId < 0) {
                "$deviceRowId-current.txt"
            } else {
                "$deviceRowId-$userRowId-current.txt"
            }
        )
        // The first entry is written as "[A" and later ones add ",B", giving "[A,B" with no
        // closing bracket; sendLogs adds the "]".
        logMutex.withLock {
            if (logFile.exists()) {
                if (logFile.length() < LOG_FILE_THRESHOLD) {
                    tryAppendLog(logFile, ",$logJson")
                } else {
                    // deleteOlderLogs does not lock, so calling it here while logMutex is held
                    // does not deadlock.
                    deleteOlderLogs()
                    DebugLogger.debug("AppticsRemoteLogger - Log file threshold limits exceeds. Deleted old logs.")
                    // Rolls over by renaming, e.g. "5-12-current" to "5-12-<time>".
                    // nameWithoutExtension drops ".txt", so rolled files have no extension, and
                    // the freed path lets the next append start a new array.
                    val offlineFile = File(
                        logsDir, logFile.nameWithoutExtension.replace(
                            "current",
                            getCurrentTime().toString()
                        )
                    )
                    logFile.renameTo(offlineFile)
                    tryAppendLog(logFile, "[$logJson")
                }
            } else {
                // The cache directory can disappear while the app runs, so it is recreated before
                // the first write.
                if (!logsDir.exists()) {
                    logsDir.mkdirs()
                }
                tryAppendLog(logFile, "[$logJson")
            }
            DebugLogger.debug("AppticsRemoteLogger - Added log.")
        }
    }

    /**
     * Row ids come from the file name. An unparsable name or malformed JSON returns
     * dummySuccessResponse instead of throwing, so syncLogs goes on with its normal status
     * handling.
     */
    private suspend fun sendLogs(logsPayload: String, fileName: String): AppticsResponse {
        return withContext(Dispatchers.IO) {
            val (deviceRowId, userRowId) = parseDeviceAndUserIdFromFileName(fileName)
                ?: return@withContext AppticsResponse.dummySuccessResponse()
            val payload = try {
                JSONObject().apply {
                    // Closes the array that addLog left open, so "[A,B" parses as two entries.
                    put("logs", JSONArray("$logsPayload]"))
                }
            } catch (e: Throwable) {
                DebugLogger.error("AppticsRemoteLogger:\n${e.stackTraceToString()}")
                return@withContext AppticsResponse.dummySuccessResponse()
            }
            authProtocol.makeNetworkRequestWithAuth(
                deviceRowId = deviceRowId,
                userRowId = userRowId,
                networkRequest = sendLogsRequestBlock(payload, this@RemoteLogsManagerImpl)
            )
        }
    }

    /**
     * The log/add request for one batch. Like the engagement and exception bodies, the payload gets
     * the device meta and travels gzipped; the device and user ids follow the same rules.
     */
    private fun sendLogsRequestBlock(
        payload: JSONObject,
        manager: RemoteLogsManagerImpl
    ): suspend (AppticsNetwork, String, AppticsDeviceInfo, AppticsUserInfo?) -> AppticsResponse =
        { network, token, deviceInfo, userInfo ->
            payload.put("meta", deviceInfo.asMetaJson())
            val request = AppticsHttpService.sendBatchedLogs(
                isDebugViewEnabled = AppticsModule.isDebugViewEnabled,
                authToken = "Bearer $token",
                mapid = deviceInfo.appticsMapId,
                apid = deviceInfo.appticsApid,
                deviceId = if (userInfo == null) null else deviceInfo.deviceId,
                anonDeviceId = if (userInfo == null) deviceInfo.anonymousId else null,
                orgId = userInfo?.appticsOrgId?.takeIf { it.isNotBlank() },
                userId = userInfo?.appticsUserId,
                requestBody = manager.context.gzippedString(payload.toString(), deviceInfo.dc),
                portalId = getZsoId(deviceInfo.dc),
                projectID = getProjectId(deviceInfo.dc),
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                targetDc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != manager.context.getBaseUrl() }
            )
            network.callWith(request = request)
        }

    /**
     * Write errors are logged and swallowed, so the entry is lost rather than failing addLog.
     */
    private fun tryAppendLog(file: File, logs: String) {
        try {
            if (!logsDir.exists()) {
                logsDir.mkdirs()
            }
            file.appendText(logs)
        } catch (e: FileNotFoundException) {
            DebugLogger.error("AppticsRemoteLogger", e)
        } catch (e: IOException) {
            DebugLogger.error("AppticsRemoteLogger", e)
        }
    }

    /**
     * Splits on "-": "5-12-<time>" gives (5, 12), "5-<time>" gives (5, -1). Any other part count
     * gives null. A non-numeric id throws, which is caught and also gives null.
     */
    private fun parseDeviceAndUserIdFromFileName(fileName: String): Pair<Int, Int>? {
        return try {
            val fileNameSplit = fileName.split("-")
            when (fileNameSplit.size) {
                2 -> {
                    fileNameSplit[0].toInt() to -1
                }

                3 -> {
                    fileNameSplit[0].toInt() to fileNameSplit[1].toInt()
                }

                else -> {
                    null
                }
            }
        } catch (e: Throwable) {
            DebugLogger.error("AppticsRemoteLogger", e)
            null
        }
    }

    /**
     * Picks the regular file with the oldest modification time. If that is a live "current" file,
     * it is renamed to a timestamped name under logMutex, so later addLog calls start a new file
     * instead of writing into the one being uploaded.
     */
    suspend fun getFileToSync(): File? {
        return logMutex.withLock {
            val sortedByModifiedTime = logsDir.listFiles()?.sortedBy { it.lastModified() }
            if (sortedByModifiedTime == null) {
                DebugLogger.debug("AppticsRemoteLogger - Apptics Log files not found.")
                return@withLock null
            }
            val file = sortedByModifiedTime.firstOrNull { it.isFile }
            if (file == null) {
                DebugLogger.debug("AppticsRemoteLogger - Apptics Log files not found.")
                return@withLock null
            }
            if (file.nameWithoutExtension.endsWith("current")) {
                val destFile = File(
                    logsDir, file.nameWithoutExtension.replace(
                        "current",
                        getCurrentTime().toString()
                    )
                )
                file.renameTo(destFile)
                return@withLock destFile
            }
            file
        }
    }

    /**
     * Skips a run when the last recorded sync was 1 to 15000 ms ago; abs also covers a clock set
     * backwards. A difference of exactly 0 is not skipped.
     */
    override suspend fun syncLogs() {
        val syncDiff = abs(preferences.getLong("lastLogsSyncedTime", 0L) - getCurrentTime())
        if (syncDiff in 1..15000) {
            DebugLogger.debug("AppticsRemoteLogger - Logs cannot be flushed within 15seconds interval.")
            return
        }

        // After a throttling error from the server, do not make further requests for one minute.
        val isSyncBlocked = preferences.getBoolean("isLogsSyncBlocked", false)
        // The throttling block only applies within 60 s of the last recorded sync; after that a
        // run proceeds and the next response that is not a throttling error clears the flag.
        if (isSyncBlocked && syncDiff < 60000L) {
            DebugLogger.debug("AppticsRemoteLogger - Logs cannot be synced at this moment, Throttling Error")
            return
        }

        syncLogsMutex.withLock {
            // Trimming runs under logMutex because addLog may be appending at the same moment.
            logMutex.withLock {
                deleteOlderLogs()
            }

            // Each pass picks the oldest remaining file. Because sent files are deleted, the next
            // pass normally reaches the next one, and the loop ends early once none are left.
            for (i in 0 until MAX_LOGFILES_SYNC_PER_ATTEMPT) {
                val logs = getFileToSync() ?: return
                try {
                    val response =
                        sendLogs(logs.readText(), logs.nameWithoutExtension)
                    // An unknown-host response does not update the sync time, so being offline
                    // does not start the 15 s wait.
                    if (response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST) {
                        preferences.edit().putLong(
                            "lastLogsSyncedTime",
                            getCurrentTime()
                        ).apply()
                    }

                    if (response.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        // Block sync
                        preferences.edit().putBoolean("isLogsSyncBlocked", true).apply()
                        return
                    }

                    // Unblock logs sync for all other status codes
                    preferences.edit().putBoolean("isLogsSyncBlocked", false).apply()

                    // On an unknown-host response the file is kept for a later run; every other
                    // response that reaches this line deletes it.
                    if (response.statusCode != AppticsResponse.StatusCodes.UNKNOWN_HOST && response.statusCode != AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
                        logs.delete()
                    }
                } catch (e: FileNotFoundException) {
                    DebugLogger.error("AppticsRemoteLogger", e)
                }
            }
        }
    }

    /**
     * Callers hold logMutex. Subdirectories are removed first, so only regular files remain for
     * the budget check.
     */
    private fun deleteOlderLogs() {
        val files = logsDir.listFiles()
        if (files.isNullOrEmpty()) return

        files.filter { it.isDirectory }.forEach { it.deleteRecursively() }

        // Deletes the oldest file until the regular files in logsDir total under 1,000,000 bytes;
        // isWithinOfflineAllocation returns true while the total is below that limit.
        while (!isWithinOfflineAllocation()) {
            deleteOldestLogFile()
        }
    }

    /**
     * Only regular files count toward the total.
     */
    private fun isWithinOfflineAllocation(): Boolean {
        var size: Long = 0L
        logsDir.listFiles()?.forEach {
            if (it.isFile) {
                size += it.length()
            }
        }
        return size < MAX_OFFLINE_ALLOCATION
    }

    /**
     * Sorts every entry by modification time and deletes the first, which is the oldest.
     */
    private fun deleteOldestLogFile() {
        val files = logsDir.listFiles() ?: return
        files.sortBy { it.lastModified() }
        if (files.isNotEmpty()) {
            DebugLogger.debug("AppticsRemoteLogger - Deleted old files. ${files.first().name}")
            files.first().delete()
        }
    }

}
