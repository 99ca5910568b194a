/*
 * Robolectric tests that start the ExampleApplication host against the shared test backend and
 * check what Apptics set up. The @BeforeClass touches TestBackend.server, so the backend is
 * started and its URL published before the host application runs, which the first base-URL
 * assertion relies on. One test checks the registered modules, device row, tracking state and
 * session start, then runs init again with a stored data-centre name. The other checks that the
 * first session's device row and token in the local database match what the backend recorded.
 */
package com.zoho.apptics.common

import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.analytics.AnalyticsModuleImpl
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsInitTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    @Test
    fun initRegistersModulesDeviceAndTrackingState() {

        val context = AppticsCoreGraph.appContext
        assertEquals(server.baseUrl(), context.getBaseUrl())
        assertTrue(AnalyticsModuleImpl in AppticsModule.modulesRegistry)
        // The device row is written asynchronously, so the main looper is run until it appears.
        assertTrue(TestBackend.awaitOnMain { runBlocking { AppticsCoreGraph.appticsDeviceManager.getCurrentDeviceInfo() } != null })
        assertEquals(1, AppticsCoreGraph.appticsDeviceTrackingState.currentTrackingState)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A non-zero session start time shows that creating the activity started a session.
        assertNotEquals(0L, AppticsModule.sessionStartTime)

        // A stored data-centre name wins over the registry's default on the next init.
        System.setProperty("apptics.baseUrl.eu", "http://127.0.0.1:9")
        AppticsCoreGraph.corePreference.edit().putString("dc_name", "eu").commit()
        Apptics.init(RuntimeEnvironment.getApplication())
        assertEquals("http://127.0.0.1:9", context.getBaseUrl())
    }

    @Test
    fun firstSessionRegistersDeviceAndStoresTokens() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestBackend.awaitOnMain { server.devices().isNotEmpty() && server.received("getupdates").isNotEmpty() })
        val registered = server.devices().values.single()
        // The locally stored device ids must equal the ones the backend assigned when it
        // registered the device.
        val device = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getDeviceDao().getCurrentDeviceInfo() }!!
        assertEquals(registered.deviceId, device.deviceId)
        assertEquals(registered.anonymousId, device.anonymousId)
        assertEquals(registered.modelId, device.modelId.toLong())
        val jwt = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getJwtDao().getJwtInfo(device.deviceId) }
        assertNotNull(jwt)
        // The stored token must be one the backend actually issued.
        assertTrue(server.tokens().any { it.token == jwt!!.authToken })
    }
}
