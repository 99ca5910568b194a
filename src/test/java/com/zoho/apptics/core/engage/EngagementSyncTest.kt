/*
 * Checks the engagement pipeline end to end: items are buffered in memory, written to one stored
 * row, flushed to engagement/add and removed once sent. A failed send must keep the row with its
 * counters raised. Custom event properties are also checked against limits. The helpers must run
 * in order: bufferAndPersist waits for all four items in memory before persisting, and flush
 * clears the stored sync time first so that Apptics.flush is not skipped by the spacing rule.
 * Every wait polls the main looper, because processing and persisting run asynchronously.
 */
package com.zoho.apptics.core.engage

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.Apptics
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

/** Job 1: engagements buffered, persisted, flushed to engagement/add; a failed send keeps the row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class EngagementSyncTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    /**
     * Minimal engagement with a fixed size. Only the name goes into its JSON, so stored and sent
     * bodies can be searched for a per-test tag.
     */
    private class Engagement(val type: AppticsEngagementType, val name: String) : AppticsEngagement {
        override fun asJSON() = JSONObject().put("name", name)
        override fun size() = 20
        override fun type() = type
    }

    private val server get() = TestBackend.server
    /**
     * The cast to the implementation exposes getInMemEngagements and segregateCustomEventProperty,
     * which the interface does not offer.
     */
    private val manager get() = AppticsCoreGraph.appticsEngagementManager as AppticsEngagementManagerImpl

    /**
     * Reads the single stored engagement row on the IO dispatcher. A null result means no row is
     * left, which is how the tests detect a completed flush.
     */
    private fun rows() = runBlocking {
        withContext(Dispatchers.IO) { AppticsCoreGraph.appticsDB.getInstance().getEngagementDao().fetchEngagement() }
    }

    /**
     * The tag prefixes every name, so a test only matches its own rows, for example "ok-e1" or
     * "fail-s2".
     */
    private fun bufferAndPersist(tag: String) {
        listOf(
            Engagement(AppticsEngagementType.EVENT, "$tag-e1"), Engagement(AppticsEngagementType.EVENT, "$tag-e2"),
            Engagement(AppticsEngagementType.SCREEN, "$tag-s1"), Engagement(AppticsEngagementType.SCREEN, "$tag-s2")
        ).forEach { manager.processEngagement(it) }
        // processEngagement returns before the item is buffered, so the count of 4 is awaited
        // rather than asserted at once.
        assertTrue(TestBackend.awaitOnMain { manager.getInMemEngagements().size == 4 })
        Apptics.persistInMemData()
        assertTrue(TestBackend.awaitOnMain { rows()?.statsJson?.contains("$tag-e1") == true })
    }

    private fun flush() {
        // The 15 s spacing between syncs is the code's own rule; each flush here stands for a later one.
        AppticsCoreGraph.corePreference.edit().remove("lastEngagementSyncedTime").commit()
        Apptics.flush()
    }

    @Test
    fun persistedEngagementsAreFlushedToServer() {
        TestBackend.openApp()
        bufferAndPersist("ok")
        // The stored row splits items by type: the two EVENT items go to "events" and the two
        // SCREEN items go to "screens".
        val stored = JSONObject(rows()!!.statsJson)
        assertEquals(2, stored.getJSONArray("events").length())
        assertEquals(2, stored.getJSONArray("screens").length())

        flush()
        // ok-s2 is the last item added, so its arrival means the whole batch was sent. Only after
        // that is the row expected to be deleted.
        assertTrue(TestBackend.awaitOnMain { server.engagements().any { it.body().toString().contains("ok-s2") } })
        assertTrue(TestBackend.awaitOnMain { rows() == null })
    }

    @Test
    fun failedSendKeepsRowWithAttemptCounted() {
        TestBackend.openApp()
        bufferAndPersist("fail")
        // Only the next engagement/add request fails, with code INVALID_REQUEST, and the server
        // logs it as "injected".
        server.failNext("engagement/add", "INVALID_REQUEST")
        flush()
        assertTrue(TestBackend.awaitOnMain { server.requests().any { r -> r.startsWith("engagement/add -> INVALID_REQUEST: injected") } })
        // After one failed attempt the row stays, and both syncFailedCounter and retryCount are 1.
        assertTrue(TestBackend.awaitOnMain { rows()?.syncFailedCounter == 1 })
        assertEquals(1, rows()!!.retryCount)
    }

    @Test
    fun customEventPropertiesAreCheckedAgainstTheLimits() {
        // Three keys holding a string, an int and a boolean. The result is valid, "data" echoes
        // the values, and "datatype" has one entry per key.
        val valid = manager.segregateCustomEventProperty(JSONObject().put("plan", "pro").put("seats", 3).put("trial", false))
        assertEquals(true, valid.getBoolean("isvalid"))
        assertEquals("pro", valid.getJSONObject("data").getString("plan"))
        assertEquals(3, valid.getJSONObject("datatype").length())

        // 26 keys are expected to exceed the key-count limit, and only code 102 is reported.
        val tooMany = JSONObject().apply { (1..26).forEach { put("key$it", it) } }
        assertEquals("[102]", manager.segregateCustomEventProperty(tooMany).getJSONObject("message").getJSONArray("code").toString())

        // A 251-character value and a key starting with a digit. The test accepts codes 103 and
        // 104 in either order, and expects the offending value's key under "valuekeys" and the bad
        // key under "keys".
        val badValue = manager.segregateCustomEventProperty(JSONObject().put("note", "x".repeat(251)).put("1bad", 1))
        assertEquals(false, badValue.getBoolean("isvalid"))
        val message = badValue.getJSONObject("message")
        assertEquals(setOf(103, 104), List(message.getJSONArray("code").length()) { message.getJSONArray("code").getInt(it) }.toSet())
        assertEquals("[\"note\"]", message.getJSONArray("valuekeys").toString())
        assertEquals("[\"1bad\"]", message.getJSONArray("keys").toString())
    }
}
