/*
 * Declares the suspend contract through which callers read and write the per-device tokens held as
 * AppticsJwtInfo: a lookup by device id that may return null, a save-or-update that takes the
 * fetch time, and a bearer-token getter whose nullable result callers must check.
 */
package com.zoho.apptics.core.jwt

internal interface AppticsJwtManager {

    suspend fun getJWTforDeviceId(deviceId: String): AppticsJwtInfo?

    /**
     * An empty mappedIdForRefreshing or a zero anonymousIdTime leaves the stored value unchanged.
     */
    suspend fun addOrUpdateToken(
        mappedDeviceId: String,
        token: String,
        fetchedTime: Long,
        mappedIdForRefreshing: String = "",
        anonymousIdTime: Long = 0L
    )

    suspend fun updateUserPrivilege(appticsDeviceId: String, appticsUserId: String, token: String)

    suspend fun getBearerToken(
        deviceId: String,
        doRefresh: Boolean = false,
        dontFetchFromNetwork: Boolean = false,
        targetDc: String? = null
    ): String?
}
