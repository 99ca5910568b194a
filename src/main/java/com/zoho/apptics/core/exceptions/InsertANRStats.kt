package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Narrows the insert result to Int, so a row id above Int.MAX_VALUE wraps.
 */
suspend fun AppticsDB.insertANRStats(anrStats: ANRStats): Int {
    return anrDao.insert(anrStats).toInt()
}
