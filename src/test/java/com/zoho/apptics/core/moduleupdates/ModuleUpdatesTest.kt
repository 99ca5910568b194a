/*
 * Checks that one forced getupdates call asks for every subscribed module, applies the returned
 * flags and publishes each module's result. Four stub modules are added to
 * AppticsModule.modulesRegistry. The fake server gets a config per module id and screen-recording
 * data, and three flags are set to the opposite of what the server returns. Responses arrive on
 * different flows: a replay cache, StateFlow-style values that are awaited, and the screen
 * recording event bus. A cold single-module fetch must ask only for that module's id.
 */
package com.zoho.apptics.core.moduleupdates

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsModule.Modules
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener
import com.zoho.apptics.core.quartz.ScreenRecordingEventBus
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 7: getupdates for the subscribed modules, flags stored, results published to their flows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ModuleUpdatesTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    /** A feature module as the rate-us / remote-config / app-update / cross-promo artifacts would register it. */
    private class Subscribed(override val moduleName: Modules) : AppticsModule() {
        override val moduleAppLifeCycle: AppLifeCycleListener? = null
        override val moduleActivityLifeCycle: ActivityLifeCycleListener? = null
        override val moduleFragmentLifeCycle: FragmentLifeCycleListener? = null
        override fun onInit() {}
    }

    private val server get() = TestBackend.server

    @Test
    fun fetchAndDispatchPublishesEveryModuleAndStoresFlags() = runBlocking {
        TestBackend.openApp()
        listOf(Modules.IN_APP_RATING, Modules.REMOTE_CONFIG, Modules.IN_APP_UPDATE, Modules.CROSS_PROMOTION)
            .forEach { AppticsModule.modulesRegistry.add(Subscribed(it)) }
        // The numbers are the module ids the server keys configs by; later assertions tie 2 to
        // REMOTE_CONFIG.
        server.setModuleConfig(1, """{"criteria":"launches"}""")
        server.setModuleConfig(2, """{"theme":"dark"}""")
        server.setModuleConfig(3, """{"version":"2.0"}""")
        server.setModuleConfig(7, """{"apps":[]}""")
        server.setQuartz("ws", "dept", "https://rec.example")
        // Each flag is set opposite to the value the response is expected to bring, so the
        // assertions show the response was applied.
        AppticsModule.errorTrackingStatus = false
        AppticsModule.engagementTrackingStatus = false
        AppticsModule.isCurrentVersionArchived = true
        // The backend is shared across tests, so only requests after this baseline are counted.
        val before = server.received("getupdates").size

        val updates = AppticsCoreGraph.appticsModuleUpdates
        updates.fetchAndDispatchUpdates(isForced = true)

        val sent = server.received("getupdates")
        assertEquals(before + 1, sent.size)
        // Id 4 is expected first, followed by the subscribed modules' ids in the order they were
        // added.
        assertEquals(listOf(4, 1, 2, 3, 7), JSONArray(sent.last().body()["moduleids"].toString()).let { a -> List(a.length()) { a.getInt(it) } })
        val device = server.devices().values.single()
        // The timezone the server holds for the single registered device must match the SDK's own
        // value.
        assertEquals(device.info["timezone"], AppticsModule.timeZoneString)
        assertTrue(AppticsModule.errorTrackingStatus)
        assertTrue(AppticsModule.engagementTrackingStatus)
        assertFalse(AppticsModule.isCurrentVersionArchived)

        // The rate-us result is read from the replay cache, while the other three are awaited
        // because they may be published later.
        assertEquals("launches", updates.rateUsResponse.replayCache.last()!!.getString("criteria"))
        assertTrue(TestBackend.awaitOnMain {
            updates.remoteConfigResponse.value?.optString("theme") == "dark" &&
                updates.appUpdatesResponse.value?.optString("version") == "2.0" &&
                updates.crossPromoResponse.value?.has("apps") == true
        })
        // The screen recording data is published as an InitScreenRecording event carrying the
        // workspace name.
        val init = AppticsCoreGraph.screenRecordingEventBus.eventBus.replayCache.last()
        assertTrue(init is ScreenRecordingEventBus.ZAQEvents.InitScreenRecording)
        assertEquals("ws", (init as ScreenRecordingEventBus.ZAQEvents.InitScreenRecording).zaqData.workspaceName)

        // One module, cold: only its id is asked for and its own object comes back.
        assertEquals("dark", updates.fetchUpdatesForModule(Modules.REMOTE_CONFIG)!!.getString("theme"))
        assertEquals("[2]", server.received("getupdates").last().body()["moduleids"].toString().replace(" ", ""))
    }
}
