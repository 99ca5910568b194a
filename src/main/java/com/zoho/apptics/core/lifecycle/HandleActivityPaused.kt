package com.zoho.apptics.core.lifecycle

import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun LifeCycleDispatcher.handleActivityPaused() {
    // The 500 ms wait lets a quick pause-resume, such as an activity switch, cancel this pause; it
    // returns if the app was resumed meanwhile.
    delay(500L)
    if (!isInPausedState) return

    // A pause without a prior start dispatch still sends ON_START first, so listeners never see a
    // pause without a start.
    if (!isOnStartDispatched) {
        dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_START)
        isSessionActive = true
    }

    if (!isSessionActive()) return


    debugViewImpl.cancelTimer()


    val engagementManager = appticsEngagementManager
    engagementManager.processInMemEngagements()
    AppticsModule.scheduleWork()

    // This is stored before the grace window starts, so the resume path can measure how long the
    // app was away.
    AppticsModule.setLastPauseTimestamp(System.currentTimeMillis())

    val resumeWindow = Apptics.getSessionResumeWindowMs()
    if (resumeWindow > 0) {
        // Session is kept in a grace window; it is finalized later unless the app resumes.
        isInGrace = true
        dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_BG_PAUSE)
        // Any earlier finalization job is cancelled so only one timer runs per pause.
        sessionFinalizationJob?.cancel()
        sessionFinalizationJob = CoroutineScope(getMainDispatcher()).launch {
            onSessionResumeWindowElapsed(resumeWindow, coroutineScope = this@handleActivityPaused)
        }
    } else {
        // No grace period configured, finalize right away.
        finalizeSession()
    }
}
