package com.zoho.apptics.core

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.engage.EngagementManager

/**
 * Function object that returns AppticsCoreGraph's engagement manager each time it is invoked.
 */
internal object EngagementManagerProvider: () -> EngagementManager {
    override fun invoke() = AppticsCoreGraph.appticsEngagementManager
}
