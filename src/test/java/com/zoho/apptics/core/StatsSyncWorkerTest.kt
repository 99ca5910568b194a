/*
 * Tests the stats sync job in WorkManager. Pausing the activity schedules the unique work
 * "AppticsStatsSync" with a five-minute delay. When it runs, it sends the stored engagement rows,
 * deletes them and reports success. With the server unreachable, the work reports retry, keeps the
 * rows and stays scheduled. storeEngagement writes an in-memory event to the database right away,
 * so the job has a row to send.
 */
package com.zoho.apptics.core

import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class StatsSyncWorkerTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server }
    }

    private val server get() = TestBackend.server
    private val workManager get() = WorkManager.getInstance(AppticsCoreGraph.appContext)
    /**
     * Counts the engagement rows waiting in the database.
     */
    private fun storedEngagements() = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getEngagementDao().count() }

    private fun storeEngagement() {
        TestBackend.processEvent("tap")
        // Moves the queued in-memory event into the database now, instead of waiting for a flush.
        runBlocking { AppticsCoreGraph.appticsEngagementManager.processInMemEngagements() }
    }

    @Test
    fun pauseSchedulesSyncThatSendsPendingRowsAndRetriesOnFailure() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the device is registered and no rows are left from startup.
        assertTrue(TestBackend.awaitOnMain(20_000) { server.devices().isNotEmpty() && storedEngagements() == 0 })
        storeEngagement()
        assertEquals(1, storedEngagements())
        val sentBefore = server.engagements().size

        controller.pause()
        // 600 ms of main-looper time lets the pause be handled and the work be scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(TestBackend.awaitOnMain { workManager.getScheduledWork("AppticsStatsSync") != null })

        // Nothing runs before the five-minute delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertEquals(sentBefore, server.engagements().size)
        // One more minute reaches the five-minute delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(TestBackend.awaitOnMain { workManager.getRunningWork("AppticsStatsSync")?.isCompleted == true })
        assertEquals(ListenableWorker.Result.success(), runBlocking { workManager.getRunningWork("AppticsStatsSync")!!.await() })
        assertEquals(sentBefore + 1, server.engagements().size)
        // The sent row was deleted from the database.
        assertEquals(0, storedEngagements())

        // The server can't be reached: the rows stay and the work asks to be retried.
        storeEngagement()
        server.setUnreachable(true)
        try {
            // Schedules the work directly; no pause is needed this time.
            AppticsModule.scheduleWork()
            val run = workManager.runScheduledWork("AppticsStatsSync")
            assertNotNull(run)
            assertEquals(ListenableWorker.Result.retry(), runBlocking { run!!.await() })
            assertEquals(1, storedEngagements())
            // After a retry result the work stays scheduled.
            assertTrue(TestBackend.awaitOnMain { workManager.getScheduledWork("AppticsStatsSync") != null })
        } finally {
            // Restores the server even if an assert fails, so later tests can reach it.
            server.setUnreachable(false)
        }
    }
}
