package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Writes back the whole list in one DAO call.
 */
internal suspend fun AppticsDB.updateCrashStatsAll(crashes: List<CrashStats>) {
    crashDao.updateAll(crashes)
}
