package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Inserts a migrated device state through the same DAO insert as a fresh device record.
 */
internal class MigratedDeviceInfoInsertCall(private val migratedDeviceState: AppticsDeviceInfo) {

    suspend operator fun invoke(db : AppticsDB): Long {
        return db.getDeviceDao().insert(migratedDeviceState)
    }

}
