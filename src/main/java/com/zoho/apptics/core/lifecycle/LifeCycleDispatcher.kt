/*
 * Turns Android activity resume and pause callbacks into session events (start, background pause,
 * background resume, stop), and forwards activity and fragment events to the listener lists held
 * by AppticsModule. init registers the callbacks. Every resume runs onLaunch, which either cancels
 * a pending grace job or opens a new session. Every pause sets isInPausedState and launches
 * handleActivityPaused, which waits before acting and then either starts a grace job or finalizes
 * at once. The flags and sessionFinalizationJob are shared by these paths, and each path rechecks
 * them after a suspension point.
 */
package com.zoho.apptics.core.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.DebugView
import com.zoho.apptics.core.getBatteryLevel
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.isDebugViewEnabled
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdates
import com.zoho.apptics.core.sync.SyncManager

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Tracks app, activity and fragment lifecycle events and manages the
 * session state, including the grace period after the app is paused.
 */
internal class LifeCycleDispatcher(
    private val context: Context,
    private val appticsEngagementManager: EngagementManager,
    private val appticsModuleUpdates: AppticsModuleUpdates,
    private val syncManager: SyncManager,
    private val debugViewImpl: DebugView,
    var workerDispatcher: CoroutineDispatcher = Dispatchers.IO,
    var mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Set on each resume and cleared on each pause; the weak reference keeps the activity itself
     * from being retained.
     */
    var currentActivity: WeakReference<Activity>? = null
    /**
     * True from the first resume that opens a session until finalizeSession runs.
     */
    var isSessionActive = false; private set
    var isInGrace = false; private set
    /**
     * Starts as true, is cleared by every resume, and is rechecked by the pause handler after each
     * suspension.
     */
    private var isInPausedState = true
    private var isOnStartDispatched = false
    /**
     * Holds the job that runs onSessionResumeWindowElapsed. While it is active, a grace window is
     * pending.
     */
    private var sessionFinalizationJob: Job? = null

    private fun onLaunch(activity: Activity) {
        currentActivity = WeakReference(activity)
        isInPausedState = false

        // This is read before cancel(), because cancelling makes isActive false and the in-window
        // resume would then look like a new session.
        val wasGracePending = sessionFinalizationJob?.isActive == true
        sessionFinalizationJob?.cancel()
        sessionFinalizationJob = null

        if (wasGracePending) {
            // Within-session resume — app returned to foreground before
            // the grace period ended.
            isInGrace = false

            CoroutineScope(workerDispatcher).launch {
                appticsModuleUpdates.fetchAndDispatchUpdates()
            }
            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_BG_RESUME)
            AppticsModule.lastPauseTimestamp = 0L
        } else {
            // This is false when an activity resumes while a session is open and no grace is
            // pending, for example when switching activities. Only the activity ON_START is
            // dispatched then.
            val fromBg = (!isSessionActive)
            isSessionActive = true
            if (fromBg) {
                // New session — sync module updates and flush buffers.
                CoroutineScope(workerDispatcher).launch {
                    appticsModuleUpdates.fetchAndDispatchUpdates()
                    syncManager.doSync()
                }
                AppticsModule.sessionStartTime = getCurrentTime()
                AppticsModule.batteryLevelIn = activity.getBatteryLevel()
                isOnStartDispatched = true
                AppticsModule.isDebugViewEnabled = activity.isDebugViewEnabled()
                dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_START)
                debugViewImpl.launchSyncTimer()
            }
        }
        // Activity ON_START is dispatched on every resume, whichever branch ran above.
        dispatchActivityLifeCycleEvent(ActivityLifeCycleEvents.ON_START, activity)
    }

    /**
     * Safe to call when no session is active: it only clears the grace flag and the job reference.
     */
    private suspend fun finalizeSession() {
        isInGrace = false

        if (isSessionActive) {
            // Session genuinely ends. Process the in-memory engagements.
            isSessionActive = false
            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_STOP)
            appticsEngagementManager.processInMemEngagements()
            AppticsModule.sessionStartTime = 0L
            AppticsModule.lastPauseTimestamp = 0L
        }
        // Clearing the job makes the next onLaunch see wasGracePending as false, so it opens a
        // fresh session.
        sessionFinalizationJob = null
    }

    private suspend fun onSessionResumeWindowElapsed(windowMs: Long, coroutineScope: CoroutineScope) {
        // delay is cancellable, so a cancel from onLaunch throws here and finalizeSession is
        // skipped. The isActive check covers a cancel that arrives just after the delay returns.
        delay(windowMs)
        // A resume within the window cancels the scope, and the session then stays open.
        if (coroutineScope.isActive) finalizeSession()
    }

    private suspend fun handleActivityPaused() {
        // If activity A pauses and activity B resumes within 500 ms, onLaunch has cleared
        // isInPausedState, so the switch is not treated as an app pause.
        delay(500L)
        if (!isInPausedState) return

        // When no ON_START was ever dispatched by onLaunch, the session is opened here so that the
        // stop events that follow are paired with a start.
        if (!isOnStartDispatched) {
            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_START)
            isSessionActive = true
        }

        if (!isSessionActive) return


        debugViewImpl.cancelTimer()


        appticsEngagementManager.processInMemEngagements()
        // Storing the engagements suspends; a resume handled meanwhile keeps the session open,
        // so no grace job is started for this pause and the debug-view timer runs again.
        if (!isInPausedState) {
            debugViewImpl.launchSyncTimer()
            return
        }
        AppticsModule.scheduleWork()

        // Cleared again by a resume within the window or by finalizeSession.
        AppticsModule.lastPauseTimestamp = System.currentTimeMillis()

        val resumeWindow = Apptics.sessionResumeWindowMs
        // Example with a window of 30000 ms: a resume 10 s after this point cancels the job and
        // dispatches ON_BG_RESUME. With no resume, ON_STOP fires 30 s after this point, which is
        // the 500 ms delay plus the storage time after the pause callback.
        if (resumeWindow > 0) {
            // Session is kept in a grace window; it is finalized later unless the app resumes.
            isInGrace = true
            dispatchAppLifeCycleEvent(AppLifeCycleEvents.ON_BG_PAUSE)
            // Any earlier job is cancelled so that only one finalization is pending at a time.
            sessionFinalizationJob?.cancel()
            sessionFinalizationJob = CoroutineScope(mainDispatcher).launch {
                onSessionResumeWindowElapsed(resumeWindow, coroutineScope = this)
            }
        } else {
            // No grace period configured, finalize right away.
            finalizeSession()
        }
    }

    fun init(activity: Activity? = null) {
        // Passing an activity that is already resumed opens the session for it, because the
        // callbacks registered below only see later resumes.
        activity?.let { onLaunch(it) }
        (context as Application).registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    registerFragmentCallBack(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityResumed(activity: Activity) {
                    onLaunch(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    // This is set synchronously, before the delayed handler runs, so a resume that
                    // arrives in between can reset it.
                    isInPausedState = true
                    CoroutineScope(mainDispatcher).launch {
                        // The session is finalized only after the resume window,
                        // unless onLaunch cancels the job on a return to foreground.
                        handleActivityPaused()
                    }
                    dispatchActivityLifeCycleEvent(ActivityLifeCycleEvents.ON_STOP, activity)
                    currentActivity = null
                }

                override fun onActivityStopped(activity: Activity) {}
            }
        )
    }

    private fun registerFragmentCallBack(activity: Activity) {
        // The cast throws for activities that are not an AppCompatActivity. The exception is
        // logged, and fragment events are not tracked for that activity. The true flag also
        // registers the callbacks for nested child fragments.
        try {
            (activity as AppCompatActivity).supportFragmentManager
                .registerFragmentLifecycleCallbacks(object :
                    FragmentManager.FragmentLifecycleCallbacks() {

                    override fun onFragmentResumed(fm: FragmentManager, fragment: Fragment) {
                        super.onFragmentResumed(fm, fragment)
                        dispatchFragmentLifeCycleEvent(FragmentLifeCycleEvents.ON_START, fragment)
                    }

                    override fun onFragmentPaused(fm: FragmentManager, fragment: Fragment) {
                        super.onFragmentPaused(fm, fragment)
                        dispatchFragmentLifeCycleEvent(FragmentLifeCycleEvents.ON_STOP, fragment)
                    }
                }, true)
        } catch (e: Exception) {
            DebugLogger.error("AppticsLifeCycleDispatcher", e)
        }
    }

    /**
     * Listeners are called in list order on the caller's thread. An exception thrown by a listener
     * is not caught here.
     */
    internal fun dispatchAppLifeCycleEvent(event: AppLifeCycleEvents) {
        AppticsModule.appLifecycleListeners.forEach { it.onLifeCycleEvent(event) }
    }

    internal fun dispatchActivityLifeCycleEvent(event: ActivityLifeCycleEvents, activity: Activity) {
        AppticsModule.activityLifecycleListeners.forEach { it.onLifeCycleEvent(event, activity) }
    }

    internal fun dispatchFragmentLifeCycleEvent(event: FragmentLifeCycleEvents, fragment: Fragment) {
        AppticsModule.fragmentLifeCycleListener.forEach { it.onLifeCycleEvent(event, fragment) }
    }
}
