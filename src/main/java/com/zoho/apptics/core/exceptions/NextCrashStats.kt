package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Returns null when there is no previous crash; otherwise queries the group's next crash after
 * nextCrash's row id.
 */
internal suspend fun AppticsDB.nextCrashStats(
    nextCrash: CrashStats?,
    crashGroup: ExceptionGroups
): CrashStats? {
    nextCrash ?: return null
    return crashDao.getCrash(
        crashGroup.deviceRowId,
        crashGroup.userRowId,
        nextCrash.rowId,
        nextCrash.firstAttemptTimestamp
    )
}
