/*
 * Runs the remote-log manager end to end: its on/off switch, two log lines appended to a file in
 * the cache folder "apptics-logs", and one sync that sends them and clears the folder. The switch
 * is read again with the tracking state changed and then put back, so the rest of the test runs
 * with the state openApp left. What was sent is read from the requests TestBackend's server
 * recorded.
 */
package com.zoho.apptics.core.remotelogging

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 6: remote logs appended to the log file, sent as one log/add batch, file removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class RemoteLogsTest {

    companion object {
        /**
         * Only reads TestBackend.server, so whatever its first access sets up is done before any
         * test of this class runs.
         */
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    @Test
    fun logsAreWrittenAndSentInOneBatch() = runBlocking {
        TestBackend.openApp()
        val logs = AppticsCoreGraph.remoteLogsManager
        val dir = File(AppticsCoreGraph.appContext.cacheDir, "apptics-logs")

        // The switch the settings screen and the logger module read: off by default, and off
        // whenever usage tracking is off.
        assertFalse(logs.isEnabled())
        logs.setEnabled(true)
        assertTrue(logs.isEnabled())
        val tracking = AppticsCoreGraph.appticsDeviceTrackingState
        val state = tracking.currentTrackingState
        // With tracking at -1, isEnabled must answer false although setEnabled(true) was just
        // called; the saved value goes back on the next line so the logs below are accepted.
        tracking.currentTrackingState = -1
        assertFalse(logs.isEnabled())
        tracking.currentTrackingState = state

        logs.addLog("""{"message":"first","level":"info"}""")
        logs.addLog("""{"message":"second","level":"error"}""")
        // Both addLog calls must go to one file ending "-current.txt"; a second such file fails
        // the count.
        assertEquals(1, dir.listFiles()!!.count { it.name.endsWith("-current.txt") })

        // Without the stored last-sync time, syncLogs sends at once instead of waiting out the
        // spacing between syncs.
        AppticsCoreGraph.corePreference.edit().remove("lastLogsSyncedTime").commit()
        logs.syncLogs()
        // single() fails unless exactly one log request reached the server, and the "logs" list
        // must keep the order the lines were added.
        val sent = server.logs().single().body()["logs"] as List<*>
        assertEquals(listOf("first", "second"), sent.map { (it as Map<*, *>)["message"] })
        // A sent batch removes every file in the folder, not only the current one.
        assertTrue(dir.listFiles()!!.isEmpty())
    }
}
