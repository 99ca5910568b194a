package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Deferred lookup mapping the given device row IDs to their anonymous ID strings; runs only when
 * invoked with a database.
 */
internal fun getAnonymousIdsForRows(orphanIds: List<Int>): suspend (AppticsDB) -> List<String> = { db ->
    db.getDeviceDao().getAnonymousIdsForRowIds(orphanIds)
}
