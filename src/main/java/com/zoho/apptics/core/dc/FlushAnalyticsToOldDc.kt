package com.zoho.apptics.core.dc

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Sends the stored engagements while the old DC is still configured.
 */
internal suspend fun flushAnalyticsToOldDc() {
    DebugLogger.debug("Apptics - setDC: Flushing analytics to old DC.")
    // Callers must run this before changing the DC, because the flush goes to whichever DC is
    // configured.
    AppticsCoreGraph.appticsEngagementManager.flush()
}
