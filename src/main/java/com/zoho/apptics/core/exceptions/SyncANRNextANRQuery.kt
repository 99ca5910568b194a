package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal class SyncANRNextANRQuery(private val anrGroup: ANRGroups): suspend (AppticsDB) -> ANRStats? {
    override suspend fun invoke(db: AppticsDB): ANRStats? {
        // Looks up the ANR for this group's device and user, passing zero and the group's first
        // attempt timestamp as filters.
        return db.getANRDao().getANR(anrGroup.deviceRowId,anrGroup.userRowId,0,anrGroup.firstAttemptTimestamp)
    }

}
