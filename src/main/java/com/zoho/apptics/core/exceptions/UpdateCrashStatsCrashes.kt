package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Loads the crash rows for the given row ids through the crash DAO.
 */
internal suspend fun AppticsDB.updateCrashStatsCrashes(rowIds: ArrayList<Int>): List<CrashStats> {
    return crashDao.getCrashes(rowIds)
}
