/*
 * Declares an internal contract, mostly suspending, for looking up device info, syncing with retry
 * and cleanup, keyed by integer row ids.
 */
package com.zoho.apptics.core.device

import com.zoho.apptics.core.network.AppticsResponse

internal interface AppticsDeviceManager {
    var currentDeviceRowId: Int
    suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo?
    suspend fun getDeviceInfoWithId(id: Int): AppticsDeviceInfo?
    suspend fun syncDeviceWithRetry(deviceRowId: Int = 0): AppticsResponse
    suspend fun updateDeviceForDC()
    fun init()
    suspend fun cleanupOrphanedDevices()
}
