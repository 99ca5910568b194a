package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Deferred lookup of one device row by its row ID, yielding null when no row has that ID.
 */
internal fun fetchDeviceInfoWithRowId(id: Int): suspend (AppticsDB) -> AppticsDeviceInfo? = { appticsDB ->
    appticsDB.getDeviceDao().getDeviceInfoWithRowId(id)
}
