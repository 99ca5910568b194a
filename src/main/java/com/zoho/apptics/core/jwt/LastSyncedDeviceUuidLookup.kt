/*
 * Suspending lookup that reads the last synced device's UUID from the database, possibly null.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.deviceDao

internal val lastSyncedDeviceUuidLookup: suspend (AppticsDB) -> String? = { db ->
    db.deviceDao.getUuidForLastSyncedDevice()
}
