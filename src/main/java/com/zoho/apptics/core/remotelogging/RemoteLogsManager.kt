package com.zoho.apptics.core.remotelogging

/**
 * Remote logging: logs are appended to files in the cache folder and synced in batches. Logging
 * is off until enabled, and counts as enabled only while usage tracking is on.
 */
interface RemoteLogsManager {
    fun isEnabled(): Boolean
    fun setEnabled(value: Boolean)
    /**
     * Appends one JSON log entry to the cached log files.
     */
    suspend fun addLog(logJson: String)
    suspend fun syncLogs()
}
