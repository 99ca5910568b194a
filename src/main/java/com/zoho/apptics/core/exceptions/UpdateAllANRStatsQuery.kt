package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

internal class UpdateAllANRStatsQuery(private val anrStates: List<ANRStats>): suspend (AppticsDB) -> Unit {
    override suspend fun invoke(db: AppticsDB) {
        // Writes every given ANR row back in one DAO call.
        db.getANRDao().updateAll(anrStates)
    }

}
