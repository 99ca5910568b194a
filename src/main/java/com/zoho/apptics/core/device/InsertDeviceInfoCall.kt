package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Wraps one device insert so it can be handed around and run later against a given database.
 */
internal class InsertDeviceInfoCall(private val deviceInfo : AppticsDeviceInfo){

    suspend operator fun invoke(db : AppticsDB) : Long {
        // Returns the DAO's insert result as a Long, passed straight back to the caller.
        return db.getDeviceDao().insert(deviceInfo)
    }

}
