/*
 * Robolectric test that moves AppticsSettings through several tracking states and checks the
 * stored preference, the derived flags on the device tracking state, and the dirty flag that marks
 * a change not yet sent. Sending is done with syncDeviceTrackingState, and the shared backend's
 * recorded consents and device entries confirm what arrived.
 */
package com.zoho.apptics.common

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsSettingsTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    @Test
    fun trackingStatusIsStoredDirtyThenSentAndClean() = runBlocking {
        val state = AppticsCoreGraph.appticsDeviceTrackingState
        val devices = AppticsCoreGraph.appticsDeviceManager
        // Tracking changes are sent for a registered device, so the test waits for the device row
        // and syncs the device first.
        assertTrue(TestBackend.awaitOnMain(60_000) { devices.currentDeviceRowId != -1 })
        assertTrue(devices.syncDeviceWithRetry().isSuccess)
        val deviceId = devices.getCurrentDeviceInfo()!!.deviceId

        AppticsSettings.setTrackingStatus(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII)
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII, AppticsSettings.getTrackingStatus())
        // ONLY_USAGE_TRACKING_WITH_PII is stored as the integer 2 under deviceTrackingStatus.
        assertEquals(2, AppticsCoreGraph.corePreference.getInt("deviceTrackingStatus", 0))
        assertTrue(state.isDirty)
        assertTrue(state.isUsageTrackingEnabled && !state.isCrashTrackingEnabled && !state.isAnonymousEnabled)

        syncDeviceTrackingState()
        val consent = server.consents().last()
        // The last consent record must name this device, status 2 and the updateconsent path.
        assertEquals(listOf(deviceId, 2, "device/updateconsent"), listOf(consent.deviceId, consent.status, consent.via))
        assertFalse(state.isDirty)

        // The example app has no anonymity, so a without-PII choice is stored as its PII state.
        AppticsSettings.setTrackingStatus(AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII)
        assertEquals(AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII, AppticsSettings.getTrackingStatus())
        assertTrue(state.isCrashTrackingEnabled && !state.isUsageTrackingEnabled)

        AppticsSettings.setTrackingStatus(AppticsTrackingState.NO_TRACKING)
        assertEquals(AppticsTrackingState.NO_TRACKING, AppticsSettings.getTrackingStatus())
        assertTrue(state.isCompleteTrackingDisabled && !state.isCrashTrackingEnabled && !state.isUsageTrackingEnabled)
        syncDeviceTrackingState()
        // NO_TRACKING reaches the backend as status -1, and a successful send clears the dirty
        // flag.
        assertEquals(-1, server.device(deviceId)!!.trackingStatus)
        assertFalse(state.isDirty)
    }
}
