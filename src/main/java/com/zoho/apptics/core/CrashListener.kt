/*
 * Crash callback that runs the app's shutdown steps when a crash is reported, using the injected
 * lifecycle dispatcher, debug view, live track and engagement manager.
 */
package com.zoho.apptics.core

import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.AppticsCrashCallback
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents
import com.zoho.apptics.core.lifecycle.LifeCycleDispatcher

internal class CrashListener(
    private val engagementManager: EngagementManager,
    private val lifeCycleDispatcher: LifeCycleDispatcher,
    private val debugViewImpl: DebugView,
    private val liveTrackImpl: LiveTrack
) : AppticsCrashCallback {

    override suspend fun onAppCrash(thread: Thread, throwable: Throwable) {
        // ON_STOP is dispatched first, as on a normal stop. Then both sync timers are cancelled,
        // and finally the engagements still held in memory are processed.
        lifeCycleDispatcher.dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_STOP)
        debugViewImpl.cancelTimer()
        liveTrackImpl.cancelLiveTimer()
        engagementManager.processInMemEngagements()
    }
}
