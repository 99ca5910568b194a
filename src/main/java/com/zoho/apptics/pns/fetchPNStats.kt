package com.zoho.apptics.pns

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.pnStatsDao

/**
 * Reads stored stats; the 0 argument is passed as it stands.
 */
internal suspend fun AppticsDB.fetchPNStats() = pnStatsDao.fetchStats(0)
