/*
 * Tests the reset path. When the server answers INVALID_DATA to an authorised request, or
 * INVALID_ATTEMPT to a token refresh, the local ids are cleared. These are the device id, the
 * anonymous id, the user's server id and the device's JWT row. The randomId and the stored
 * tracking state are kept. After each reset, a device sync registers again, gets the same device
 * id back, and the server's registration count goes up by one.
 */
package com.zoho.apptics.core

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.common.AppticsUser
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ResetAppticsImplTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server
    /**
     * getInstance is suspending, so each read blocks on it.
     */
    private val db get() = runBlocking { AppticsCoreGraph.appticsDB.getInstance() }
    private val devices get() = AppticsCoreGraph.appticsDeviceManager

    /** Registers the device and one user, and returns the device id. */
    private fun registerDeviceAndUser(userId: String): String = runBlocking {
        // A current device row id of -1 means no device row exists yet.
        assertTrue(TestBackend.awaitOnMain(60_000) { devices.currentDeviceRowId != -1 })
        assertTrue(devices.syncDeviceWithRetry().isSuccess)
        AppticsUser.setUser(userId)
        // Waits until the current user row holds the id the server gave it.
        assertTrue(TestBackend.awaitOnMain(60_000) { runBlocking { db.getUserDao().getCurrentUser() }?.appticsUserId?.isNotEmpty() == true })
        devices.getCurrentDeviceInfo()!!.deviceId
    }

    /**
     * Expects both device ids and the user's server id to be "" and no JWT row for the old id,
     * while randomId and the tracking state are unchanged.
     */
    private fun assertResetKeeping(deviceId: String, randomId: String?, trackingState: Int) = runBlocking {
        val device = devices.getCurrentDeviceInfo()!!
        assertEquals(listOf("", ""), listOf(device.deviceId, device.anonymousId))
        assertEquals("", db.getUserDao().getCurrentUser()!!.appticsUserId)
        assertNull(db.getJwtDao().getJwtInfo(deviceId))
        assertEquals(randomId, AppticsCoreGraph.corePreference.getString("randomId", null))
        assertEquals(trackingState, AppticsCoreGraph.corePreference.getInt("deviceTrackingStatus", 0))
    }

    @Test
    fun invalidDataOrAttemptClearsIdsAndTheNextSyncRegistersAgain() = runBlocking {
        val deviceId = registerDeviceAndUser("reset@example.com")
        // Read before any reset, so the checks can prove it survives both resets.
        val randomId = AppticsCoreGraph.corePreference.getString("randomId", null)

        // An authorised request answered INVALID_DATA resets.
        server.failNext("device/updateconsent", "INVALID_DATA")
        AppticsSettings.setTrackingStatus(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII)
        AppticsCoreGraph.appticsDeviceTrackingState.syncDeviceTrackingState()
        // 2 is the tracking state stored by the setTrackingStatus call just above.
        assertResetKeeping(deviceId, randomId, 2)

        assertTrue(devices.syncDeviceWithRetry().isSuccess)
        assertEquals(deviceId, devices.getCurrentDeviceInfo()!!.deviceId)
        // A second registration under the same device id: 1 from setup, then 1 after the reset.
        assertEquals(2, server.device(deviceId)!!.registrations)

        // A token refresh answered INVALID_ATTEMPT resets too.
        server.failNext("app/bearertoken", "INVALID_ATTEMPT")
        // A refresh that ends in INVALID_ATTEMPT gives no token.
        assertNull(AppticsCoreGraph.jwtManager.getBearerToken(deviceId, doRefresh = true))
        assertResetKeeping(deviceId, randomId, 2)
        assertTrue(devices.syncDeviceWithRetry().isSuccess)
        // The third registration follows the second reset.
        assertEquals(3, server.device(deviceId)!!.registrations)
    }
}
