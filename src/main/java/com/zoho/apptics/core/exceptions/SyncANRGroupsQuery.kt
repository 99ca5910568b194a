package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal class SyncANRGroupsQuery: suspend (AppticsDB) -> List<ANRGroups> {
    override suspend fun invoke(db: AppticsDB): List<ANRGroups> {
        // Returns the ANR groups straight from the DAO, one query per call.
        return db.getANRDao().getANRGroups()
    }

}
