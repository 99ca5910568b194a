package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Builds a deferred operation that removes JWT rows whose device IDs match allIds; nothing is
 * deleted until the caller invokes it with a database.
 */
internal fun deleteJwtsForDevices(allIds: List<String>): suspend (AppticsDB) -> Unit = { db ->
    db.getJwtDao().deleteByDeviceIds(allIds)
}
