/*
 * Checks that lifecycle events reach the registered app, activity and fragment listeners, and that
 * a session survives a short background pause but ends after the resume window. Robolectric's
 * paused main looper serves as the clock: advance runs delayed tasks, and the test moves time past
 * Apptics.sessionResumeWindowMs. The three recorder lists keep event order, so the final assertion
 * checks the whole app sequence. When the session ends, the test expects engagements still held in
 * memory to be written to the database.
 */
package com.zoho.apptics.core.lifecycle

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.AppticsEngagementType
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An AppCompatActivity supplies the supportFragmentManager used below to dispatch fragment
 * callbacks.
 */
class HostCompatActivity : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class LifeCycleDispatcherTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server }
    }

    /**
     * These recorders fill in call order and start empty, since JUnit creates a new instance for
     * each test.
     */
    private val appEvents = mutableListOf<AppLifeCycleEvents>()
    private val activityEvents = mutableListOf<Pair<ActivityLifeCycleEvents, Activity>>()
    private val fragmentEvents = mutableListOf<Pair<FragmentLifeCycleEvents, Fragment>>()

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun storedEngagements() = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getEngagementDao().count() }

    @Test
    fun sessionStartsPausesWithinWindowAndEndsAfterIt() {
        AppticsModule.addAppLifecyleListener(object : AppLifeCycleListener {
            override fun onLifeCycleEvent(event: AppLifeCycleEvents) { appEvents += event }
        })
        AppticsModule.addActivityLifecycleListener(object : ActivityLifeCycleListener {
            override fun onLifeCycleEvent(event: ActivityLifeCycleEvents, activity: Activity) { activityEvents += event to activity }
        })
        AppticsModule.addFragmentLifeCycleListener(object : FragmentLifeCycleListener {
            override fun onLifeCycleEvent(event: FragmentLifeCycleEvents, fragment: Fragment) { fragmentEvents += event to fragment }
        })

        // setup takes the activity through create, start and resume, which must give exactly one
        // ON_START to both the app and activity listeners.
        val controller = Robolectric.buildActivity(HostCompatActivity::class.java).setup()
        val activity = controller.get()
        val sessionStart = AppticsModule.sessionStartTime
        assertNotEquals(0L, sessionStart)
        assertEquals(listOf(AppLifeCycleEvents.ON_START), appEvents)
        assertEquals(listOf<Pair<ActivityLifeCycleEvents, Activity>>(ActivityLifeCycleEvents.ON_START to activity), activityEvents)

        val fragment = Fragment()
        // The fragment resumed and paused callbacks are expected to arrive as ON_START and
        // ON_STOP.
        activity.supportFragmentManager.dispatchFragmentResumed(fragment)
        activity.supportFragmentManager.dispatchFragmentPaused(fragment)
        assertEquals(listOf(FragmentLifeCycleEvents.ON_START to fragment, FragmentLifeCycleEvents.ON_STOP to fragment), fragmentEvents)

        // Paused and back within the resume window: the same session goes on.
        controller.pause()
        // 600 ms of looper time is given before waiting for ON_BG_PAUSE.
        advance(600)
        assertTrue(TestBackend.awaitOnMain { appEvents.last() == AppLifeCycleEvents.ON_BG_PAUSE })
        // An activity pause reaches activity listeners as ON_STOP.
        assertEquals(ActivityLifeCycleEvents.ON_STOP to activity, activityEvents.last())
        controller.resume()
        // Resuming within the window raises ON_BG_RESUME at once and keeps sessionStartTime.
        assertEquals(AppLifeCycleEvents.ON_BG_RESUME, appEvents.last())
        assertEquals(sessionStart, AppticsModule.sessionStartTime)

        // Paused past the window: ON_STOP, the engagements still in memory are stored, no session.
        controller.pause()
        advance(600)
        assertTrue(TestBackend.awaitOnMain { appEvents.last() == AppLifeCycleEvents.ON_BG_PAUSE })
        val before = storedEngagements()
        // This engagement is added while in the background, so only the session end can store it.
        AppticsCoreGraph.appticsEngagementManager.processEngagement(ScreenView("Main"))
        Thread.sleep(200)
        // Moving 100 ms past the window closes the session. sessionStartTime then drops to 0 and
        // ON_STOP follows.
        advance(Apptics.sessionResumeWindowMs + 100)
        assertTrue(TestBackend.awaitOnMain { AppticsModule.sessionStartTime == 0L })
        assertEquals(AppLifeCycleEvents.ON_STOP, appEvents.last())
        // Exactly one more stored row is expected, holding the buffered engagement.
        assertEquals(before + 1, storedEngagements())
        assertEquals(listOf(AppLifeCycleEvents.ON_START, AppLifeCycleEvents.ON_BG_PAUSE, AppLifeCycleEvents.ON_BG_RESUME,
            AppLifeCycleEvents.ON_BG_PAUSE, AppLifeCycleEvents.ON_STOP), appEvents)
    }

    /**
     * A screen engagement with a fixed size, stamped with the current time.
     */
    private class ScreenView(val name: String) : AppticsEngagement {
        override fun asJSON() = JSONObject().put("screenname", name).put("starttime", System.currentTimeMillis())
        override fun size() = 40
        override fun type() = AppticsEngagementType.SCREEN
    }
}
