package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

import java.util.ArrayList

internal class ANRStatsByRowIdsQuery(private val rowIds: ArrayList<Int>): suspend (AppticsDB) -> List<ANRStats> {
    override suspend fun invoke(db: AppticsDB): List<ANRStats> {
        // Loads the stored ANR rows whose row ids are in the given list.
        return db.getANRDao().getANRs(rowIds)
    }

}
