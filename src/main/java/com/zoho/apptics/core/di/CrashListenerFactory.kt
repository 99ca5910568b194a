/*
 * Builds a new CrashListener on each call, wiring in the graph's engagement manager, lifecycle
 * dispatcher, debug view and live-track implementation.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.CrashListener

internal object CrashListenerFactory : () -> CrashListener {
    override fun invoke(): CrashListener = CrashListener(
        engagementManager = AppticsCoreGraph.appticsEngagementManager,
        lifeCycleDispatcher = AppticsCoreGraph.appticsLifeCycleDispatcher,
        debugViewImpl = AppticsCoreGraph.debugView,
        liveTrackImpl = AppticsCoreGraph.liveTrackImpl
    )
}
