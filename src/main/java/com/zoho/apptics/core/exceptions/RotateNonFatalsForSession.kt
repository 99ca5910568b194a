package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Keeps the stored non-fatal exceptions of a session within [ExceptionManagerImpl.maxNonFatalPerSession]
 * by removing the oldest records once the limit is reached.
 */
internal suspend fun ExceptionManagerImpl.rotateNonFatalsForSession(appticsDb: AppticsDB, sessionId: Long) {
    // With a limit of 10 and 12 stored rows, the first 2 ids are deleted and 10 remain.
    val nonFatals = appticsDb.nonFatalDao.getNonFatalRowIdsForSessionId(sessionId)
    if (nonFatals.size >= maxNonFatalPerSession) {
        // When the count equals the limit this sublist is empty, so nothing is deleted.
        val list = nonFatals.subList(0, nonFatals.size - maxNonFatalPerSession)
        appticsDb.nonFatalDao.deleteOlderNonFatal(list)
    }
}
