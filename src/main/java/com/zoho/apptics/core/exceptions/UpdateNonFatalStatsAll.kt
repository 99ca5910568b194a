package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Writes back the whole list of non-fatal rows in one DAO call.
 */
internal suspend fun AppticsDB.updateNonFatalStatsAll(nonFatals: List<NonFatalStats>) {
    nonFatalDao.updateAll(nonFatals)
}
