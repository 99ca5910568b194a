package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

internal class DeviceInfoByRowIdCall(private val deviceRowId : Int){

    /**
     * Return type is non-null, so the DAO is expected to yield a record for this row id.
     */
    suspend operator fun invoke(db : AppticsDB) : AppticsDeviceInfo {
        return db.getDeviceDao().getDeviceInfoWithRowId(deviceRowId)
    }
}
