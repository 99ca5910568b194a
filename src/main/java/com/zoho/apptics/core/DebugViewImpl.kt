/*
 * When debug view is enabled, starts a background coroutine that calls Apptics.flush every 15
 * seconds until it is cancelled. launchSyncTimer keeps the job in timerJob, and cancelTimer
 * cancels it and clears the reference.
 */
package com.zoho.apptics.core

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class DebugViewImpl: DebugView {

    // Ticks every 15 seconds while the collecting coroutine is active
    private val timerFlow: Flow<Unit> = flow {
        // The first tick comes 15 seconds after collection starts, not at once.
        delay(15.toDuration(DurationUnit.SECONDS))
        while (true) {
            // The loop ends once the collecting coroutine is no longer active.
            if(currentCoroutineContext().isActive) emit(Unit)
            else break
            delay(15.toDuration(DurationUnit.SECONDS))
        }
    }
    private var timerJob: Job? = null

    override fun launchSyncTimer() {
        if(!AppticsModule.isDebugViewEnabled) {
            DebugLogger.debug("Apptics DebugView not enabled.")
            return
        }

        // Each call starts a new job and overwrites the stored reference, so cancelTimer stops
        // only the most recent job.
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            DebugLogger.debug("Apptics DebugView enabled")
            // collectLatest cancels a flush that is still running when the next tick arrives.
            timerFlow.collectLatest {
                DebugLogger.debug("Apptics DebugView Sync started")
                Apptics.flush()
            }
        }

    }

    override fun cancelTimer() {
        DebugLogger.debug("Apptics DebugView Sync cancelled")
        // A null job is skipped, so calling this before launch or twice has no effect.
        timerJob?.cancel()
        timerJob = null
    }
}
