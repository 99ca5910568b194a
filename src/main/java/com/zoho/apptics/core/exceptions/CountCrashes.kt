package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Returns how many crash rows are currently stored, as counted by crashDao.
 */
internal suspend fun AppticsDB.countCrashes(): Int {
    return with(crashDao) {
        count()
    }
}
