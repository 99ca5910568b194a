package com.zoho.apptics.common

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsResetOnDCSwitchTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server }

        /**
         * retainUserPreferenceOnReset keeps the tracking state and randomId through the reset, as
         * checked below.
         */
        init {
            TestBackend.server
            // Set before the host app starts, as a host would before Apptics.init.
            Apptics.resetOnDCSwitch = true
            Apptics.retainUserPreferenceOnReset = true
        }
    }

    private val prefs get() = AppticsCoreGraph.corePreference
    private fun deviceRow() = runBlocking { AppticsCoreGraph.appticsDB.getInstance().getDeviceDao().getCurrentDeviceInfo() }

    @Test
    fun initAfterBaseUrlChangeClearsStoredDataBeforeModulesStart() {
        val app = RuntimeEnvironment.getApplication()
        val baseUrl = TestBackend.server.baseUrl()
        // The first init stored the base URL it ran with, then the modules set up the device.
        assertTrue(TestBackend.awaitOnMain { AppticsModule.sessionStartTime != 0L })
        assertEquals(baseUrl, prefs.getString("base_dc", null))
        assertTrue(TestBackend.awaitOnMain { deviceRow() != null })
        // The first init's getupdates answer writes error_tracking_status (server: errortracking=true);
        // wait for it so it can't overwrite the value set below.
        assertTrue(TestBackend.awaitOnMain { prefs.contains("error_tracking_status") })
        // This differs from the initial state of 1, so a kept value can be told apart from a reset
        // one.
        AppticsCoreGraph.appticsDeviceTrackingState.currentTrackingState = 3
        prefs.edit().putBoolean("error_tracking_status", false).commit()
        // Kept to check that the device identity survives the reset.
        val randomId = prefs.getString("randomId", null)

        // Same base URL: nothing is cleared.
        Apptics.init(app)
        // Nothing to await when nothing happens: give a wrongly posted reset a window to show.
        TestBackend.awaitOnMain(1_000) { false }
        assertNotNull(deviceRow())
        assertFalse(prefs.getBoolean("error_tracking_status", true))

        // The host's base URL changed since the last run: stored data is cleared, the tracking
        // state and the device identity are kept.
        System.setProperty("apptics.baseUrl", "http://127.0.0.1:9")
        try {
            Apptics.init(app)
            // Once the reset has run, the new base URL is stored and the device row is gone.
            assertTrue(TestBackend.awaitOnMain { prefs.getString("base_dc", null) == "http://127.0.0.1:9" && deviceRow() == null })
            // The false written above is gone. Either the key was removed or it was rewritten as
            // true.
            assertTrue(prefs.getBoolean("error_tracking_status", true))
            // With -2 as the default, a missing key fails the check.
            assertEquals(3, prefs.getInt("deviceTrackingStatus", -2))
            assertEquals(randomId, prefs.getString("randomId", null))
        } finally {
            // Restores the property so later tests in this JVM still reach the running server.
            System.setProperty("apptics.baseUrl", baseUrl)
        }
    }
}
