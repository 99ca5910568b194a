package com.zoho.apptics.core.di

import com.zoho.apptics.core.CrashListener

/**
 * Combines engagement, lifecycle dispatcher, debug view and live tracking from the graph into one
 * crash listener.
 */
internal object CrashListenerFactory : () -> CrashListener {
    override fun invoke(): CrashListener = CrashListener(
        appticsEngagementManager = AppticsCoreGraph.appticsEngagementManager,
        appticsLifeCycleDispatcher = AppticsCoreGraph.appticsLifeCycleDispatcher,
        debugView = AppticsCoreGraph.debugView,
        liveTrackImpl = AppticsCoreGraph.liveTrackImpl
    )
}
