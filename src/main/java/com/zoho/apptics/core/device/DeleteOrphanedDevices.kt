package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Returns a database operation rather than running it, so the caller decides when and under which
 * lock the deletion of these row IDs runs.
 */
internal fun deleteOrphanedDevices(orphanIds: List<Int>): suspend (AppticsDB) -> Unit = { db ->
    db.getDeviceDao().deleteByRowIds(orphanIds)
}
