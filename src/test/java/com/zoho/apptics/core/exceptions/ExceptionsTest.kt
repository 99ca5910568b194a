/*
 * Checks each exception path from recording to sending. Crashes go through the uncaught-exception
 * handler, its callbacks and the previous handler, then are stored and sent to exception/fatal.
 * Non-fatals are kept per session and sent to exception/nonfatal. ANRs are sent at once, or stored
 * and scheduled as work when the backend is unreachable. Each test calls startApp first, so a
 * session exists and the stored sync time does not block syncCrash or syncNonFatal. Database reads
 * go through db, which blocks on the IO dispatcher so that assertions can use DAO results
 * directly.
 */
package com.zoho.apptics.core.exceptions

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 3-5: crash callbacks and crashes, non-fatals, ANRs, each stored and sent to its endpoint. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExceptionsTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server
    private val exceptions get() = AppticsCoreGraph.appticsExceptionManager

    /**
     * The block runs with the database as receiver on Dispatchers.IO, and the caller blocks until
     * it returns.
     */
    private fun <T> db(block: suspend AppticsDB.() -> T): T =
        runBlocking { withContext(Dispatchers.IO) { AppticsCoreGraph.appticsDB.getInstance().block() } }

    /**
     * The message doubles as a tag that sent lets tests find again in the sent exceptiondetails.
     */
    private fun error(message: String) = JSONObject().put("errortype", "native").put("message", message)

    /**
     * Returns the received requests of that kind whose exceptiondetails text contains the message.
     * An empty list means nothing matching was sent.
     */
    private fun sent(kind: String, message: String) =
        server.received(kind).filter { it.kind() == kind && it.body()["exceptiondetails"].toString().contains(message) }

    private fun startApp() {
        TestBackend.openApp()
        // Exception syncs are spaced 15 s apart by the code; each sync here stands for a later one.
        AppticsCoreGraph.corePreference.edit().remove("lastExceptionsSyncedTime").commit()
    }

    @Test
    fun crashReachesCallbacksThenIsRecordedAndSynced() = runBlocking {
        startApp()
        val order = mutableListOf<String>()
        val callback = object : AppticsCrashCallback {
            override suspend fun onAppCrash(thread: Thread, throwable: Throwable) {
                order.add("callback:${throwable.message}")
            }
        }
        AppticsCoreGraph.appticsUncaughtExceptionHandler.addCrashListener(callback)
        // Calling the handler directly runs the callbacks before it returns, which is why order
        // can be checked on the next line.
        AppticsCoreGraph.appticsUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertEquals(listOf("callback:boom"), order)
        // After the callbacks, one of them failing, the crash goes on to the handler that was installed before.
        val failing = object : AppticsCrashCallback {
            override suspend fun onAppCrash(thread: Thread, throwable: Throwable) = throw IllegalStateException("callback fails")
        }
        // The lambda acts as the previously installed handler. Because the failing callback is
        // added before the working one, the test shows that a throwing callback does not stop the
        // next callback or the previous handler.
        AppticsUncaughtExceptionHandler { _, e -> order.add("previous:${e.message}") }
            .apply { addCrashListener(failing); addCrashListener(callback) }
            .uncaughtException(Thread.currentThread(), IllegalStateException("again"))
        assertEquals(listOf("callback:boom", "callback:again", "previous:again"), order)
        // The graph's handler is set as the JVM default again, so uncaught exceptions later in the
        // run go through it.
        Thread.setDefaultUncaughtExceptionHandler(AppticsCoreGraph.appticsUncaughtExceptionHandler)

        // With delivery off, the crash is only stored, so the row can be inspected before
        // syncCrash sends it.
        exceptions.recordCrash(error("crash-1"), forceAnonymous = false, attemptDelivery = false, isTimedDelivery = false)
        // There must be exactly one crash group. Its device row, user row and first attempt time,
        // with 0 as the third argument, locate the stored row.
        val row = db { getCrashDao().getCrashGroups() }.single().let { g -> db { getCrashDao().getCrash(g.deviceRowId, g.userRowId, 0, g.firstAttemptTimestamp) } }!!
        assertTrue(row.crashJson.contains("crash-1"))
        // No user is set in this test, and the row keeps -1, the same unset value that
        // currentDeviceRowId uses.
        assertEquals(-1, row.userRowId)

        exceptions.syncCrash()
        assertEquals(1, sent("exception/fatal", "crash-1").size)
        // The crash was sent once and its row deleted, so the table is empty.
        assertEquals(0, db { getCrashDao().count() })
    }

    @Test
    fun nonFatalsKeepNewestThreePerSessionAndSync() = runBlocking {
        startApp()
        // Non-fatals are looked up by sessionStartTime; 0 would mean no session, as the lifecycle
        // test shows after a session ends.
        assertTrue(AppticsModule.sessionStartTime != 0L)
        (1..5).forEach {
            exceptions.addNonFatal(error("nf-$it"))
            // Each one is stored and the session rotated before the next is added.
            assertTrue(TestBackend.awaitOnMain {
                val rows = db { getNonFatalDao().run { getNonFatals(ArrayList(getNonFatalRowIdsForSessionId(AppticsModule.sessionStartTime))) } }.orEmpty()
                // After the k-th add the session holds min(k, 3) rows, including nf-k. For k = 5
                // that is nf-3, nf-4 and nf-5, with the older ones dropped.
                rows.size == minOf(it, 3) && rows.any { row -> row.nonFatalJson.contains("nf-$it") }
            })
        }
        exceptions.syncNonFatal()
        val sentBody = server.received("exception/nonfatal").last().body()["exceptiondetails"].toString()
        // The body is passed as the failure message, so a failing run shows what was sent.
        assertTrue(sentBody, listOf("nf-3", "nf-4", "nf-5").all { sentBody.contains(it) } && !sentBody.contains("nf-2"))
        assertEquals(0, db { getNonFatalDao().count() })
    }

    @Test
    fun anrIsSentAtOnceOrKeptAndScheduledOnFailure() {
        startApp()
        val anrs = AppticsCoreGraph.appticsANRManager
        // recordANR sends on its own, with no sync call from the test.
        anrs.recordANR(error("anr-ok"), System.currentTimeMillis())
        assertTrue(TestBackend.awaitOnMain { sent("exception/anr", "anr-ok").isNotEmpty() })
        assertTrue(TestBackend.awaitOnMain { db { getANRDao().getANRGroups() }.isEmpty() })

        // With the backend unreachable the send fails, the ANR stays stored, and a unit of work
        // named "AppticsStatsSync" is scheduled.
        server.setUnreachable(true)
        anrs.recordANR(error("anr-later"), System.currentTimeMillis())
        val workManager = androidx.work.WorkManager.getInstance(AppticsCoreGraph.appContext)
        assertTrue(TestBackend.awaitOnMain { workManager.getScheduledWork("AppticsStatsSync") != null })
        assertEquals(1, db { getANRDao().getANRGroups() }.size)

        server.setUnreachable(false)
        // A sync finding the failed send still holding the ANR lock returns at once; a later one sends.
        assertTrue(TestBackend.awaitOnMain { runBlocking { anrs.syncANR() }; sent("exception/anr", "anr-later").isNotEmpty() })
        // The poll above may call syncANR several times, yet the ANR must be sent exactly once.
        assertEquals(1, sent("exception/anr", "anr-later").size)
        assertTrue(db { getANRDao().getANRGroups() }.isEmpty())
    }
}
