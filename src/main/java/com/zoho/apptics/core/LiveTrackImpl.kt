/*
 * Keeps a periodic flush of Apptics data running while the app is in the foreground. Lifecycle
 * events start or cancel a coroutine job on the IO dispatcher. That job collects a ticking flow
 * and calls performSyncIfActive on each tick. The single timerJob field is the only handle to the
 * running job, and reads and writes of it are guarded by timerJobLock.
 */
package com.zoho.apptics.core

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flow

internal class LiveTrackImpl : LiveTrack {

    // Emits once per SYNC_INTERVAL, starting after the first interval, while the collector is active.
    private val liveTrackFlow = flow {
        // The first emission waits a full interval, so with the default 20 seconds the first flush
        // comes about 20 s after start, not at once.
        delay(SYNC_INTERVAL)
        while (currentCoroutineContext().isActive) {
            emit(Unit)
            delay(SYNC_INTERVAL)
        }
    }

    private var timerJob: Job? = null
    private val timerJobLock = Any()

    /**
     * Both conditions must hold: live tracking must be enabled and debug view must be off. Either
     * flag alone stops the timer from starting.
     */
    private fun shouldStartTimer() = AppticsModule.isLiveTrackingEnabled && !AppticsModule.isDebugViewEnabled

    private fun isTimerActive() = synchronized(timerJobLock) {
        timerJob?.isActive == true
    }

    override fun launchLiveSyncTimer() {
        if (!shouldStartTimer()) {
            DebugLogger.debug("$TAG not enabled.")
            return
        }

        if (isTimerActive()) {
            DebugLogger.debug("$TAG already running")
            return
        }

        startTimerJob()
    }

    private fun startTimerJob() {
        synchronized(timerJobLock) {
            // A new scope is created for each start, so timerJob is the only way to reach the job
            // later, and cancelLiveTimer cancels it through this field.
            timerJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    DebugLogger.debug("$TAG enabled")
                    liveTrackFlow.collect {
                        performSyncIfActive()
                    }
                } catch (e: CancellationException) {
                    DebugLogger.debug("$TAG cancelled")
                    throw e
                } catch (e: Exception) {
                    DebugLogger.error("$TAG error", e)
                }
            }
        }
    }

    suspend fun performSyncIfActive() {
        if (currentCoroutineContext().isActive) {
            // When syncing is limited to the user DC and none is configured, this tick is skipped
            // without flushing, and the timer keeps running.
            if (Apptics.syncOnlyToUserDC && !AppticsCoreGraph.corePreference.isUserDCConfigured()) {
                DebugLogger.debug("$TAG Sync skipped - syncOnlyToUserDC enabled but no user DC configured.")
                return
            }
            DebugLogger.debug("$TAG Sync started")
            Apptics.flush()
        }
    }

    override fun cancelLiveTimer() {
        synchronized(timerJobLock) {
            timerJob?.let {
                if (it.isActive) {
                    DebugLogger.debug("$TAG Sync cancelled")
                    it.cancel()
                }
            }
            // Cleared even when the job had already finished, so no stale handle remains after
            // cancelling.
            timerJob = null
        }
    }

    override fun onLifeCycleEvent(event: AppLifeCycleEvents) {
        when (event) {
            AppLifeCycleEvents.ON_BG_RESUME, AppLifeCycleEvents.ON_START -> {
                launchLiveSyncTimer()
            }

            AppLifeCycleEvents.ON_BG_PAUSE, AppLifeCycleEvents.ON_STOP -> {
                cancelLiveTimer()
            }

            else -> {}
        }
    }

    companion object {
        private const val TAG = "AppticsLiveTrackImpl"
        /**
         * Mutable, and each delay reads it when it runs, so a new value applies from the next wait
         * of a running timer.
         */
        var SYNC_INTERVAL = 20.toDuration(DurationUnit.SECONDS)
    }

}
