/*
 * Tests how the push token and per-notification stats travel from the module's notification-id
 * receiver to the test server and the pnStats table. PushModule is an inert AppticsModule that
 * only exposes that receiver. device() opens a host activity, waits for a device id, switches
 * tracking to with-PII and waits until the stored "nf_status" JSON is clean, so each test starts
 * with no registration pending. storeDirty makes one registration fail on purpose, leaving the
 * token stored with isDirty true; the tests then check which later calls send it and under which
 * device id. The last two tests check how addStat stores statuses and how syncStats filters,
 * splits and retries rows.
 */
package com.zoho.apptics.pns

import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener
import com.zoho.apptics.core.pnStatsDao
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The push module as it reaches the core: through AppticsModule's notification-id receiver. */
private object PushModule : AppticsModule() {
    /**
     * Null listeners and an empty onInit make the module do nothing; only the receiver getter
     * below is used.
     */
    override val moduleName = Modules.PUSH_NOTIFICATION
    override val moduleAppLifeCycle: AppLifeCycleListener? = null
    override val moduleActivityLifeCycle: ActivityLifeCycleListener? = null
    override val moduleFragmentLifeCycle: FragmentLifeCycleListener? = null
    override fun onInit() {}
    /**
     * Makes the module's notificationIdReceiver reachable from the tests.
     */
    val receiver get() = notificationIdReceiver
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class NotificationServiceManagerTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server
    private val prefs get() = AppticsCoreGraph.corePreference
    private val dao get() = runBlocking { AppticsCoreGraph.appticsDB.getInstance() }.pnStatsDao

    /**
     * Null while nothing is stored under "nf_status"; otherwise the stored text parsed as JSON.
     */
    private fun nfStatus() = prefs.getString("nf_status", null)?.let { JSONObject(it) }

    /**
     * Registration and stats work run asynchronously, so every check polls on the main thread for
     * up to 20 s.
     */
    private fun await(condition: () -> Boolean) = assertTrue(TestBackend.awaitOnMain(20_000, condition))

    /** Starts a session with the device registered and tracking with id, with no registration pending. */
    private fun device(): AppticsDeviceInfo {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var device: AppticsDeviceInfo? = null
        // The lambda assigns device on every poll, so the value returned below is the one whose
        // deviceId was non-empty.
        await { device = runBlocking { AppticsCoreGraph.appticsDeviceManager.getCurrentDeviceInfo() }; device?.deviceId?.isNotEmpty() == true }
        AppticsSettings.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII)
        // With no "nf_status" stored the wait ends at once; otherwise it waits for a clean WITH_ID
        // record.
        await { nfStatus()?.let { it.getString("type") == "WITH_ID" && !it.getBoolean("isDirty") } ?: true }
        return device!!
    }

    /**
     * Matching on the notificationid header keeps registrations of other tokens and earlier tests
     * out of the count.
     */
    private fun registrations(token: String) = server.pushRegistrations().filter { it.headers()["notificationid"] == token }

    /**
     * Counts recorded requests to pushnotification/device that carry the PUSH_DOWN label given to
     * failNext.
     */
    private fun failedRegistrations() = server.requests().count { it.startsWith("pushnotification/device -> PUSH_DOWN") }

    /** Registers [token] after a failed attempt left it stored dirty. */
    private fun storeDirty(token: String) {
        val failed = failedRegistrations()
        server.failNext("pushnotification/device", "PUSH_DOWN")
        PushModule.receiver.onNotificationId(token)
        // Waits for the failure count to grow instead of sleeping a fixed time.
        await { failedRegistrations() > failed }
        // Compares string forms, so the keys must be stored in this order as well as with these
        // values.
        assertEquals(JSONObject("""{"type":"WITH_ID","isDirty":true,"nfId":"$token"}""").toString(), nfStatus().toString())
    }

    @Test
    fun notificationIdIsStoredDirtyThenRegisteredForTheDevice() {
        val device = device()
        storeDirty("token-1")

        // The same token again: a stored dirty token is registered this time, under the device id
        // (status=register, deviceid set, no anondeviceid).
        PushModule.receiver.onNotificationId("token-1")
        await { registrations("token-1").isNotEmpty() && nfStatus()?.getBoolean("isDirty") == false }
        val registration = registrations("token-1").single()
        assertEquals("register", registration.query()["status"])
        assertEquals(device.deviceId, registration.query()["deviceid"])
        assertNull(registration.query()["anondeviceid"])
        assertEquals("WITH_ID", nfStatus()!!.getString("type"))
        assertEquals("token-1", nfStatus()!!.getString("nfId"))
    }

    @Test
    fun trackingChangeToAnonymousRegistersTheStoredTokenUnderTheAnonymousId() {
        val device = device()
        PushModule.receiver.onNotificationId("token-2")
        await { registrations("token-2").isNotEmpty() && nfStatus()?.getBoolean("isDirty") == false }

        // A host configured with anonymity (the example host has none).
        AppticsModule::class.java.getDeclaredField("anonymityType").apply { isAccessible = true }.setInt(null, 1)
        AppticsSettings.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII)
        await { registrations("token-2").size == 2 && nfStatus()?.getBoolean("isDirty") == false }
        val anonymous = registrations("token-2").last()
        // The anonymous registration carries the anonymous id the server holds for this device and
        // no deviceid.
        assertEquals(server.devices()[device.deviceId]!!.anonymousId, anonymous.query()["anondeviceid"])
        assertNull(anonymous.query()["deviceid"])
        assertEquals("ANON", nfStatus()!!.getString("type"))
    }

    @Test
    fun registerWithServerAndTokenFetchFailureRegisterOnlyAStoredToken() {
        device()
        // Removing "nf_status" leaves no stored token, so neither call below may send a
        // registration.
        prefs.edit().remove("nf_status").commit()
        val before = server.pushRegistrations().size
        PushModule.receiver.registerWithServer()
        PushModule.receiver.onTokenFetchFailed()
        // An absence cannot be awaited, so the test waits a fixed 500 ms before counting.
        Thread.sleep(500)
        assertEquals(before, server.pushRegistrations().size)
        assertNull(nfStatus())

        storeDirty("token-3")
        // registerWithServer sends a stored dirty token.
        PushModule.receiver.registerWithServer()
        await { registrations("token-3").isNotEmpty() && nfStatus()?.getBoolean("isDirty") == false }

        storeDirty("token-4")
        // onTokenFetchFailed also sends the stored dirty token.
        PushModule.receiver.onTokenFetchFailed()
        await { registrations("token-4").isNotEmpty() && nfStatus()?.getBoolean("isDirty") == false }
    }

    @Test
    fun addStatStoresReceivedOpenedAndConversionRows() {
        val device = device()
        val time = System.currentTimeMillis()
        // Ids 0 and -1 must not be stored; RECEIVED, OPENED and CONVERSION are stored as status 4,
        // 5 and 6, as asserted below.
        PushModule.receiver.addStat(0, time, PNStatus.RECEIVED)
        PushModule.receiver.addStat(-1, time, PNStatus.OPENED)
        PushModule.receiver.addStat(301, time, PNStatus.RECEIVED)
        PushModule.receiver.addStat(302, time, PNStatus.OPENED)
        PushModule.receiver.addStat(303, time, PNStatus.CONVERSION)

        var rows = emptyList<PNStats>()
        await { rows = runBlocking { dao.fetchStats(0) }; rows.count { it.notificationId in 301L..303L } == 3 }
        assertFalse(rows.any { it.notificationId <= 0 })
        rows = rows.filter { it.notificationId in 301L..303L }
        assertEquals(mapOf(301L to 4, 302L to 5, 303L to 6), rows.associate { it.notificationId to it.status })
        // Under with-PII tracking each row is tied to the device's rowId, is not anonymous and
        // keeps the time passed in.
        assertTrue(rows.all { it.deviceRowId == device.rowId && !it.isAnon && it.timeStamp == time })
    }

    @Test
    fun syncStatsDropsStaleRowsSendsTheRestByAnonymityAndCountsFailures() = runBlocking {
        val device = device()
        val now = System.currentTimeMillis()
        // Builds a row with status 5; failures presets syncFailedCounter.
        fun row(id: Long, anon: Boolean, time: Long = now, failures: Int = 0) =
            PNStats(deviceRowId = device.rowId, isAnon = anon, status = 5, timeStamp = time, notificationId = id)
                .apply { syncFailedCounter = failures }
        // 401 is 8 days old (8 × 24 × 60 × 60 × 1000 = 691,200,000 ms back) and 402 has 3 failed
        // syncs; neither may be sent. 403 must go under deviceid, 404 under anondeviceid.
        dao.insert(row(401, false, time = now - 8L * 24 * 60 * 60 * 1000))
        dao.insert(row(402, false, failures = 3))
        dao.insert(row(403, false))
        dao.insert(row(404, true))

        PushModule.receiver.syncStats()
        // Maps each sent notificationid to the query of the request that carried it, so the device
        // parameters can be checked per row.
        val sent = server.pushStats().flatMap { stat ->
            @Suppress("UNCHECKED_CAST")
            (stat.body()["pnstats"] as List<Map<String, Any>>).map { (it["notificationid"] as Number).toLong() to stat.query() }
        }.toMap()
        // Only ids 401–404 are compared, so rows from earlier tests don't matter.
        assertEquals(setOf(403L, 404L), sent.keys.filter { it in 401L..404L }.toSet())
        assertEquals(device.deviceId, sent[403L]!!["deviceid"])
        assertEquals(server.devices()[device.deviceId]!!.anonymousId, sent[404L]!!["anondeviceid"])
        assertNull(sent[404L]!!["deviceid"])
        // Sent rows and dropped rows are both deleted from the table.
        assertTrue(dao.fetchStats(0).none { it.notificationId in 401L..404L })

        dao.insert(row(405, false))
        // A failed channel/add keeps 405 and raises its syncFailedCounter from 0 to 1.
        server.failNext("channel/add", "STATS_DOWN")
        PushModule.receiver.syncStats()
        assertEquals(1, dao.fetchStats(0).single { it.notificationId == 405L }.syncFailedCounter)
    }
}
