package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB
import java.util.Calendar

/**
 * The three purges run in this order: rows past the sync-failure threshold, rows older than the
 * given date, then rows over the attempt limit.
 */
suspend fun AppticsDB.syncANR(impl: ANRManagerImpl, date: Calendar): ANRDao {
    return anrDao.apply {
        deleteANRWithSyncFailedThreshold(impl.syncFailedThreshold)
        deleteOldANR(date.timeInMillis)
        deleteAttemptsExceed()
    }
}
