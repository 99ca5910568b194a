/*
 * Settles sent stat rows by outcome: a successful response deletes them, and any other response
 * updates their failed-sync counter, leaving them stored.
 */
package com.zoho.apptics.pns

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.pnStatsDao
import com.zoho.apptics.core.network.AppticsResponse

internal suspend fun AppticsDB.updateStatsAfterSend(appticsResponse: AppticsResponse,
                                                    rowIds: List<Int> ) {
    if(appticsResponse.isSuccess){
        pnStatsDao.deleteStats(rowIds)
    }else{
        pnStatsDao.updateSyncFailedCounter(rowIds)
    }
}
