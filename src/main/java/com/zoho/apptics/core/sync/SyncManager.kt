package com.zoho.apptics.core.sync

/**
 * Sends everything that is still pending in one pass, for the session start and the background
 * worker.
 */
internal interface SyncManager {
    /**
     * Returns true when nothing that could be sent is left pending, false when something failed and
     * should be tried again later.
     */
    suspend fun doSync(): Boolean
}
