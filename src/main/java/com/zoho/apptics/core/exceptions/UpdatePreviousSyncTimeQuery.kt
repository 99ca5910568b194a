package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

import java.util.ArrayList

internal class UpdatePreviousSyncTimeQuery(private val rowIds: ArrayList<Int>,private val previousUpdateTime: Long): suspend (AppticsDB) -> Unit {
    override suspend fun invoke(db: AppticsDB) {
        // Stamps the same previous sync time on every listed row in one call.
        db.getANRDao().updatePreviousSyncTime(rowIds,previousUpdateTime)
    }

}
