package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Passing row id 0 starts the scan from the group's first crash.
 */
internal suspend fun AppticsDB.nextCrash(crashGroup: ExceptionGroups): CrashStats? =
    crashDao.getCrash(
        crashGroup.deviceRowId,
        crashGroup.userRowId,
        0,
        crashGroup.firstAttemptTimestamp
    )
