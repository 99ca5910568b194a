package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Returns the inserted row id narrowed from Long to Int, so ids above Int.MAX_VALUE would wrap.
 */
internal suspend fun AppticsDB.insertCrashStats(crash: CrashStats) : Int {
    return with(crashDao) {
        insert(crash).toInt()
    }
}
