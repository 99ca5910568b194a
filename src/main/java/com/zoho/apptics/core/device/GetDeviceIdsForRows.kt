package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Returns the deviceId strings for the given row IDs.
 */
internal fun getDeviceIdsForRows(orphanIds: List<Int>): suspend (AppticsDB) -> List<String> = { db ->
    db.getDeviceDao().getDeviceIdsForRowIds(orphanIds)
}
