package com.zoho.apptics.pns

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.pnStatsDao

/**
 * Reads one batch of stored stats, newest first; row ids start at 1, so 0 leaves none out.
 */
internal suspend fun AppticsDB.fetchPNStats() = pnStatsDao.fetchStats(0)
