/*
 * Checks that the device manager registers the current device with the fake backend once, stores
 * the server's ids and two tokens, and then sends later changes as updates. The single test calls
 * syncDeviceWithRetry three times. Between calls it sets one dirty flag in the device table, and
 * after each call it reads the fake server's per-device counters. The registration, update and
 * anonymous-update counters together show which endpoint each sync used.
 */
package com.zoho.apptics.core.device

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
class AppticsDeviceManagerImplTest {

    companion object {
        /**
         * Touching TestBackend.server before any test starts the fake backend ahead of the
         * application, so the SDK's start-up requests already reach it.
         */
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    @Test
    fun registersDeviceThenSendsUpdateAndAnonymousUpdate() = runBlocking {
        val manager = AppticsCoreGraph.appticsDeviceManager
        val db = AppticsCoreGraph.appticsDB.getInstance()
        // The device row is created asynchronously after start and currentDeviceRowId stays -1
        // until then, so the test polls on the main looper for up to 60 s.
        assertTrue(TestBackend.awaitOnMain(60_000) { manager.currentDeviceRowId != -1 })

        assertTrue(manager.syncDeviceWithRetry().isSuccess)
        val device = manager.getCurrentDeviceInfo()!!
        val remote = server.device(device.deviceId)!!
        // A count of 1 shows that the first sync registered the device rather than sending an
        // update.
        assertEquals(1, remote.registrations)
        assertEquals(remote.anonymousId, device.anonymousId)
        assertEquals(
            listOf(remote.modelId, remote.osVersionId, remote.timezoneId, remote.deviceTypeId),
            listOf(device.modelId, device.osVersionId, device.timeZoneId, device.deviceTypeId)
        )
        // A successful sync must clear both flags, or the later syncs would resend the device and
        // the update counters below would drift.
        assertFalse(device.isDirty || device.isAnonDirty)
        val deviceJwt = db.getJwtDao().getJwtInfo(device.deviceId)!!
        val anonJwt = db.getJwtDao().getJwtInfo(device.anonymousId)!!
        // Each stored token must match exactly one token issued by the server, and its kind must
        // be right; single throws if none or several match.
        assertEquals("device", server.tokens().single { it.token == deviceJwt.authToken }.kind)
        assertEquals("anon", server.tokens().single { it.token == anonJwt.authToken }.kind)
        assertTrue(anonJwt.isAnonymous)
        // The anonymous token keeps the registered device id, which is the id the test expects to
        // be used when that token is refreshed.
        assertEquals(device.deviceId, anonJwt.mappedIdForRefresh)

        // A changed device is sent as an update of the registered id, not a new registration.
        db.getDeviceDao().update(device.apply { isDirty = true })
        assertTrue(manager.syncDeviceWithRetry().isSuccess)
        // The counters are registrations, updates and anonymous updates; only the middle one may
        // rise.
        assertEquals(listOf(1, 1, 0), listOf(remote.registrations, remote.updates, remote.anonUpdates))
        assertFalse(manager.getCurrentDeviceInfo()!!.isDirty)

        // An anonymous-only change goes to anondevice/update.
        db.getDeviceDao().update(manager.getCurrentDeviceInfo()!!.apply { isAnonDirty = true })
        assertTrue(manager.syncDeviceWithRetry().isSuccess)
        assertEquals(listOf(1, 1, 1), listOf(remote.registrations, remote.updates, remote.anonUpdates))
        assertFalse(manager.getCurrentDeviceInfo()!!.isAnonDirty)
    }
}
