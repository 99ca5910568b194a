package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB
import kotlin.jvm.internal.Ref

/**
 * Returns null without querying when no current ANR is held; otherwise looks up the next row for
 * the same device and user, keyed on the current row id and first attempt timestamp.
 */
suspend fun AppticsDB.getNextANR(nextANR: Ref.ObjectRef<ANRStats?>, anrGroup: ANRGroups): ANRStats? {
    return nextANR.element?.let {
        anrDao.getANR(anrGroup.deviceRowId, anrGroup.userRowId, it.rowId, it.firstAttemptTimestamp)
    }
}
