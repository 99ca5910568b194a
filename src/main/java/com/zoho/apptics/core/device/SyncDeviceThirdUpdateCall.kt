package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Same DAO update as the first and second sync calls, kept as its own step.
 */
internal class SyncDeviceThirdUpdateCall(private val deviceInfo : AppticsDeviceInfo) {

    suspend operator fun invoke(db : AppticsDB) {
        db.getDeviceDao().update(deviceInfo)
    }

}
