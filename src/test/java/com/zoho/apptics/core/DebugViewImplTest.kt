/*
 * Tests when the debug view turns on and where its flushes go. The system property
 * debug.apptics.app naming the package is not enough while the app is not debuggable, and flushes
 * then use the normal paths. The test then ends the session by pausing and idling past the grace
 * and resume window. It marks the package debuggable and resumes, which starts a new session with
 * the debug view on. In that session the debug timer sends a pending event to the debug paths by
 * itself.
 */
package com.zoho.apptics.core

import android.content.pm.ApplicationInfo
import android.os.Looper
import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.di.AppticsCoreGraph
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class DebugViewImplTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server }
    }

    private val server get() = TestBackend.server

    /**
     * Clears the flush guard so the next flush is not skipped, then queues one event.
     */
    private fun pendingEvent() {
        AppticsCoreGraph.corePreference.edit().remove("lastEngagementSyncedTime").commit()
        TestBackend.processEvent("tap")
    }

    @Test
    fun debugTimerFlushesToDebugPathsOnlyForADebuggableApp() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's system property override, read when a session starts.
        ShadowSystemProperties.override("debug.apptics.app", app.packageName)

        // Property set but the app is not debuggable: no debug view, requests go to the normal paths.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(AppticsModule.isDebugViewEnabled)
        assertTrue(TestBackend.awaitOnMain(20_000) { server.devices().isNotEmpty() })
        pendingEvent()
        Apptics.flush()
        assertTrue(TestBackend.awaitOnMain { server.engagements().isNotEmpty() })
        // The last engagement request the server recorded went to a normal path.
        assertFalse(server.engagements().last().debug())

        // The session ends; the next one starts in a debuggable app.
        controller.pause()
        // 600 ms of main-looper time lets the pause reach the grace state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(TestBackend.awaitOnMain { AppticsCoreGraph.appticsLifeCycleDispatcher.isInGrace })
        // Idling 100 ms past the resume window ends the session; a start time of 0 means no
        // session is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Apptics.sessionResumeWindowMs + 100))
        assertTrue(TestBackend.awaitOnMain { AppticsModule.sessionStartTime == 0L })
        // Sets FLAG_DEBUGGABLE on the package info the shadow package manager hands out.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.flags =
            app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        controller.resume()
        // The new session checks the flag again and now turns the debug view on.
        assertTrue(AppticsModule.isDebugViewEnabled)

        // The debug timer (every 15 s) flushes on its own, to the debug paths.
        val sent = server.engagements().size
        pendingEvent()
        // A 25 s wait covers at least one 15 s tick of the debug timer.
        assertTrue(TestBackend.awaitOnMain(25_000) { server.engagements().size > sent })
        assertTrue(server.engagements().last().debug())
    }
}
