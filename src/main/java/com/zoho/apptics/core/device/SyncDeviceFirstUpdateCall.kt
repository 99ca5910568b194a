package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Writes the held device info back through the DAO update.
 */
internal class SyncDeviceFirstUpdateCall(private val deviceInfo : AppticsDeviceInfo) {

    suspend operator fun invoke(db : AppticsDB) {
        db.getDeviceDao().update(deviceInfo)
    }

}
