package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Returns the row IDs of orphaned deviceInfo rows, queried relative to the current row ID.
 */
internal fun getOrphanedDeviceRowIds(currentRowId: Int): suspend (AppticsDB) -> List<Int> = { db ->
    db.getDeviceDao().getOrphanedDeviceRowIds(currentRowId)
}
