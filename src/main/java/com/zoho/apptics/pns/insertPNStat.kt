/*
 * Stores one stat row through the DAO; Room generates rowId when it is left at 0.
 */
package com.zoho.apptics.pns

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.pnStatsDao

internal suspend fun AppticsDB.insertPNStat(pnStat: PNStats) {
    pnStatsDao.insert(pnStat)
}
