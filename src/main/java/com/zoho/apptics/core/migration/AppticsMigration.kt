package com.zoho.apptics.core.migration

/**
 * Public interface for data migration from Crazy SDK
 */
interface AppticsMigration {
    /**
     * Deletes migrate db
     */
    suspend fun delete()

    /**
     * Retrieves current valid uuid vs deviceId.
     * @return Pair<uuid, deviceId>
     */
    suspend fun getCurrentUuidVsDeviceIdPair(): Pair<String, String>?

    /**
     * Retrieves user id, apptics id and tracking state
     * @return Triple<userId, appticsUserId, trackingState>
     */
    suspend fun getUserIdAndTrackingState(): Triple<String?, String?, Int>?
}
