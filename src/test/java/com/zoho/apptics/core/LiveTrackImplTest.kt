package com.zoho.apptics.core

import android.os.Looper
import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.common.SyncInterval
import com.zoho.apptics.core.di.AppticsCoreGraph
import java.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class LiveTrackImplTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server }
    }

    private val server get() = TestBackend.server

    private fun pendingEvent() {
        TestBackend.processEvent("tap")
    }

    // The 15 s guard between engagement flushes is cleared on each check, so only the timer decides.
    private fun sentWithin(ms: Long, before: Int) = TestBackend.awaitOnMain(ms) {
        // The guard is cleared on every poll, so a send can only be held back by the timer itself.
        AppticsCoreGraph.corePreference.edit().remove("lastEngagementSyncedTime").commit()
        server.engagements().size > before
    }

    @Test
    fun flushesEveryIntervalInFrontUntilDisabled() {
        Apptics.setLiveTrackingInterval(SyncInterval(300.milliseconds))
        // Checks that the setter writes through to the value the timer reads.
        assertEquals(300.milliseconds, LiveTrackImpl.SYNC_INTERVAL)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestBackend.awaitOnMain(20_000) { server.devices().isNotEmpty() })

        // Far sooner than the default 20 s: the timer flushes the pending event.
        var sent = server.engagements().size
        pendingEvent()
        // 5 s at a 300 ms interval is about sixteen ticks.
        assertTrue(sentWithin(5_000, sent))

        // syncOnlyToUserDC with no user data centre chosen: the ticks send nothing.
        Apptics.syncOnlyToUserDC = true
        sent = server.engagements().size
        pendingEvent()
        // 2 s is about six ticks with nothing sent.
        assertFalse(sentWithin(2_000, sent))
        Apptics.syncOnlyToUserDC = false
        // `sent` is not refreshed, so the same pending event must go out once the flag is off.
        assertTrue(sentWithin(5_000, sent))

        // Disabled: the timer stops with the pause and does not start again.
        Apptics.disableLiveTracking()
        // Disabling comes before the pause, so the resume must not start the timer again.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        controller.resume()
        sent = server.engagements().size
        pendingEvent()
        assertFalse(sentWithin(2_000, sent))
        runBlocking { AppticsCoreGraph.appticsEngagementManager.processInMemEngagements() }
    }
}
