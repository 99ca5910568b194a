package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Each returned group carries the device row id, user row id and first-attempt timestamp that
 * later lookups key on.
 */
internal suspend fun AppticsDB.syncNonFatalByBatchesGroups(): List<ExceptionGroups> {
    return nonFatalDao.getNonFatalGroups()
}
