/*
 * Checks that one doSync call sends every kind of pending data: crashes, engagements and remote
 * logs. addPendingData queues one of each, tagged so the server records can be told apart, then
 * clears the three last-sync times so the managers send again at once. The test first syncs with
 * the server unreachable, expecting false and both database rows kept, then queues a second set
 * and syncs again, expecting true, empty tables and both rounds' crashes and engagements on the
 * server.
 */
package com.zoho.apptics.core.sync

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.AppticsEngagementManagerImpl
import com.zoho.apptics.core.engage.AppticsEngagementType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 9: one doSync sends crashes, engagements and logs; unreachable server keeps them and answers false. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class SyncManagerTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    /**
     * Runs the DAO block on Dispatchers.IO inside runBlocking, so test code can read the database
     * and get the value back directly.
     */
    private fun <T> db(block: suspend AppticsDB.() -> T): T =
        runBlocking { withContext(Dispatchers.IO) { AppticsCoreGraph.appticsDB.getInstance().block() } }

    private suspend fun addPendingData(tag: String) {
        AppticsCoreGraph.appticsExceptionManager.recordCrash(
            JSONObject().put("errortype", "native").put("message", "$tag-crash"), false, false, false
        )
        // The cast reaches processEngagement and the in-memory queue, which the next lines drive
        // by hand.
        val engagements = AppticsCoreGraph.appticsEngagementManager as AppticsEngagementManagerImpl
        engagements.processEngagement(object : AppticsEngagement {
            override fun asJSON() = JSONObject().put("name", "$tag-event")
            override fun size() = 10
            override fun type() = AppticsEngagementType.EVENT
        })
        // processEngagement fills the in-memory list asynchronously; flushing before it is filled
        // would leave no engagement row and pending() would read 0.
        assertTrue(TestBackend.awaitOnMain { engagements.getInMemEngagements().isNotEmpty() })
        engagements.processInMemEngagements()
        // Enabled each round, since remote logging starts off.
        AppticsCoreGraph.remoteLogsManager.setEnabled(true)
        AppticsCoreGraph.remoteLogsManager.addLog("""{"message":"$tag-log"}""")
        // The managers space their syncs 15 s apart; this sync stands for a later one.
        AppticsCoreGraph.corePreference.edit()
            .remove("lastExceptionsSyncedTime").remove("lastEngagementSyncedTime").remove("lastLogsSyncedTime").commit()
    }

    /**
     * Counts crash and engagement rows only; logs are kept in a file, not in these tables.
     */
    private fun pending() = listOf(db { getCrashDao().count() }, db { getEngagementDao().count() })

    @Test
    fun doSyncSendsEveryPendingKindOrKeepsThemWhenUnreachable() = runBlocking {
        TestBackend.openApp()
        val sync = AppticsCoreGraph.syncManager

        addPendingData("offline")
        server.setUnreachable(true)
        // An unreachable server makes doSync answer false; reachability is restored before the
        // counts so the second round can reach it.
        assertFalse(sync.doSync())
        server.setUnreachable(false)
        // [1, 1]: the offline crash and engagement are kept for a later sync, not dropped.
        assertEquals(listOf(1, 1), pending())

        addPendingData("online")
        assertTrue(sync.doSync())
        // [0, 0] after one sync means rows kept from the failed round were sent along with the new
        // ones, which the offline-crash and offline-event checks confirm.
        assertEquals(listOf(0, 0), pending())
        assertTrue(server.exceptions().any { it.body().toString().contains("offline-crash") })
        assertTrue(server.exceptions().any { it.body().toString().contains("online-crash") })
        assertTrue(server.engagements().any { it.body().toString().contains("offline-event") })
        assertTrue(server.engagements().any { it.body().toString().contains("online-event") })
        assertTrue(server.logs().any { it.body().toString().contains("online-log") })
    }
}
