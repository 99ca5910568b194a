/*
 * Prunes stored notification stats, first rows older than the given calendar instant, then rows
 * selected by the manager's sync-failure threshold.
 */
package com.zoho.apptics.pns

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.pnStatsDao

import java.util.Calendar

internal suspend fun AppticsDB.deleteOldStats(
    cal: Calendar,
    manager: NotificationServiceManager
) {
    pnStatsDao.deleteOlderData(cal.timeInMillis)
    pnStatsDao.deleteWithSyncFailedThreshold(manager.maxStatsSyncFailureThreshold)
}
