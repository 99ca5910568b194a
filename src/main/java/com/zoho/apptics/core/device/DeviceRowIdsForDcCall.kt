package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Only the dc field of the held device info is read here.
 */
internal class DeviceRowIdsForDcCall(private val deviceInfoAtCurrentState: AppticsDeviceInfo) {

    suspend operator fun invoke(db : AppticsDB) : List<AppticsDeviceInfo> {
        // Despite the name, full device records are returned, not bare row ids.
        return db.getDeviceDao().getDeviceRowIdsForDC(deviceInfoAtCurrentState.dc)
    }

}
