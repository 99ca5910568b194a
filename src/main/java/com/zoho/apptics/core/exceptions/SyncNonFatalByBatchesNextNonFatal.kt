package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB
import kotlin.jvm.internal.Ref

/**
 * Returns null when the ref holds nothing; otherwise looks up the next row after the held row's id
 * and first-attempt timestamp.
 */
internal suspend fun AppticsDB.syncNonFatalByBatchesNextNonFatal(nextNonFatal: Ref.ObjectRef<NonFatalStats?>, nonFatalGroup: ExceptionGroups): NonFatalStats? {
    return nextNonFatal.element?.run {
        nonFatalDao.getNonFatal(nonFatalGroup.deviceRowId, nonFatalGroup.userRowId, rowId, firstAttemptTimestamp)
    }
}
