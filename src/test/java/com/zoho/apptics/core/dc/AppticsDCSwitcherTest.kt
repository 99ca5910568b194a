/*
 * Tests Apptics.setDC. An unknown data centre name reports failure on the main thread and changes
 * nothing. A known one first sends the pending in-memory event to the old data centre. It then
 * stores the new name and switches the base URL. The session restarts, with ON_STOP, then ON_START
 * and a later start time, and onDCChanged is called on the main thread. After the switch, a device
 * row for the new data centre appears and the next sync registers it there, while the old data
 * centre's row stays stored with its id.
 */
package com.zoho.apptics.core.dc

import android.os.Looper
import com.example.host.ExampleApplication
import com.example.host.HostDC
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.DCChangeListener
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsDCSwitcherTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server; TestBackend.eu }
    }

    private val us get() = TestBackend.server
    private val eu get() = TestBackend.eu
    private val prefs get() = AppticsCoreGraph.corePreference
    /**
     * Filled by the listener; each entry records the callback, the name, and whether it ran on the
     * main looper.
     */
    private val results = mutableListOf<String>()

    private val listener = object : DCChangeListener {
        override fun onDCChanged(dcName: String) {
            results += "changed $dcName main=${Looper.myLooper() == Looper.getMainLooper()}"
        }

        override fun onDCChangeFailed(dcName: String, reason: String) {
            results += "failed $dcName main=${Looper.myLooper() == Looper.getMainLooper()}"
        }
    }

    @Test
    fun setDCFlushesToOldDcThenMovesEverythingToTheNewOne() {
        val events = mutableListOf<AppLifeCycleEvents>()
        AppticsModule.addAppLifecyleListener(object : AppLifeCycleListener {
            override fun onLifeCycleEvent(event: AppLifeCycleEvents) { events += event }
        })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestBackend.awaitOnMain(20_000) { us.devices().isNotEmpty() })
        val context = AppticsCoreGraph.appContext

        // An unknown data centre: failure reported, nothing changes.
        Apptics.setDC(object : DCType { override val dc = "in" }, listener)
        assertTrue(TestBackend.awaitOnMain { results.isNotEmpty() })
        assertEquals(listOf("failed in main=true"), results)
        // No dc_name is stored, so the base URL stays the default backend's.
        assertNull(prefs.getString("dc_name", null))
        assertEquals(us.baseUrl(), context.getBaseUrl())
        results.clear()

        // An event still in memory goes to the old data centre before the switch.
        prefs.edit().remove("lastEngagementSyncedTime").commit()
        TestBackend.processEvent("before-switch")
        val usSent = us.engagements().size
        // Kept so the test can show that the switch started a newer session.
        val sessionBefore = AppticsModule.sessionStartTime

        Apptics.setDC(HostDC.EU, listener)
        assertTrue(TestBackend.awaitOnMain(20_000) { results.isNotEmpty() })
        assertEquals(listOf("changed eu main=true"), results)
        // Exactly one more engagement reached the old data centre, and none reached the new one.
        assertEquals(usSent + 1, us.engagements().size)
        assertTrue(eu.engagements().isEmpty())
        assertEquals("eu", prefs.getString("dc_name", null))
        assertEquals(eu.baseUrl(), context.getBaseUrl())
        // Both lifecycle events fired during the switch.
        assertTrue(events.containsAll(listOf(AppLifeCycleEvents.ON_STOP, AppLifeCycleEvents.ON_START)))
        assertTrue(AppticsModule.sessionStartTime > sessionBefore)

        // A device row for the new data centre, registered there by the next sync; the old one stays stored.
        val deviceDao = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getDeviceDao() }
        // Waits for the new data centre's device row; the lookup can return null, hence orEmpty().
        assertTrue(TestBackend.awaitOnMain { runBlocking { deviceDao.getDeviceRowIdsForDC(eu.baseUrl()) }.orEmpty().isNotEmpty() })
        // The old data centre's single row keeps the device id it was registered with.
        assertTrue(runBlocking { deviceDao.getDeviceRowIdsForDC(us.baseUrl()) }!!.single().deviceId.isNotEmpty())
        assertTrue(runBlocking { AppticsCoreGraph.syncManager.doSync() })
        // The sync registered exactly one device with the new data centre.
        assertEquals(1, eu.devices().size)
    }
}
