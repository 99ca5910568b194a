package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Processes all in memory engagements using
 * [com.zoho.apptics.core.engage.EngagementManager.processInMemEngagements]
 * */
internal suspend fun persistInMemData() {
    // Delegates entirely to the engagement manager; nothing else happens here.
    AppticsCoreGraph.appticsEngagementManager.processInMemEngagements()
}
