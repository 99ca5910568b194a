/*
 * Checks what an uncaught exception on another thread does during a running session. It dispatches
 * ON_STOP to lifecycle listeners, writes the engagement still in memory to the database, and stops
 * the live tracking timer. The timer runs every 300 ms here. Before the crash, the flush guard is
 * set to now so that the timer cannot send the pending event first. After the crash, the guard is
 * cleared and the test checks that no further send happens.
 */
package com.zoho.apptics.core

import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.common.SyncInterval
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class CrashListenerTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server }
    }

    /**
     * Counts the engagement rows stored in the database.
     */
    private fun storedEngagements() = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getEngagementDao().count() }

    @Test
    fun crashInSessionStopsItAndStoresEngagements() {
        val events = mutableListOf<AppLifeCycleEvents>()
        AppticsModule.addAppLifecyleListener(object : AppLifeCycleListener {
            // The crash handler may call this on the crashing thread, so access to the list is
            // synchronized.
            override fun onLifeCycleEvent(event: AppLifeCycleEvents) { synchronized(events) { events += event } }
        })
        Apptics.setLiveTrackingInterval(SyncInterval(300.milliseconds))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the device is registered and no engagement rows are pending.
        assertTrue(TestBackend.awaitOnMain(20_000) { TestBackend.server.devices().isNotEmpty() && storedEngagements() == 0 })

        // Marks a flush as just done, so the 300 ms timer skips sending "last-tap" and it stays in
        // memory.
        AppticsCoreGraph.corePreference.edit().putLong("lastEngagementSyncedTime", System.currentTimeMillis()).commit()
        TestBackend.processEvent("last-tap")

        // The exception is uncaught on this thread, so it goes to the process's default handler.
        val crashing = Thread { throw IllegalStateException("boom") }
        crashing.start()
        crashing.join(10_000)

        assertEquals(AppLifeCycleEvents.ON_STOP, synchronized(events) { events.last() })
        // Exactly one row: the "last-tap" event written by the crash handling.
        assertEquals(1, storedEngagements())
        // The live timer is stopped: with the flush guard cleared, the stored row is not sent.
        AppticsCoreGraph.corePreference.edit().remove("lastEngagementSyncedTime").commit()
        val sent = TestBackend.server.engagements().size
        // Two seconds of 300 ms ticks with no new request show the timer has stopped.
        assertFalse(TestBackend.awaitOnMain(2_000) { TestBackend.server.engagements().size > sent })
    }
}
