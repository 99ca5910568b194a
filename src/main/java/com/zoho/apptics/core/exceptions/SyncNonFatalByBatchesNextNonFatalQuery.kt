package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Starts the batch walk for one group: row id zero means the lookup begins before any stored row.
 */
internal suspend fun AppticsDB.syncNonFatalByBatchesNextNonFatalQuery(nonFatalGroup: ExceptionGroups): NonFatalStats? {
    return nonFatalDao.getNonFatal(nonFatalGroup.deviceRowId, nonFatalGroup.userRowId, 0, nonFatalGroup.firstAttemptTimestamp)
}
