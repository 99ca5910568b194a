/*
 * Checks how bearer tokens are reused, refreshed and retried. After registration, a recently
 * fetched stored token is returned without any request. An hour-old token is replaced through
 * app/bearertoken, and the new token's session token decrypts with the app's key to the value the
 * server issued. Finally, expired tokens make a consent sync fail once; the test expects one
 * refresh and one resend, and the dirty flag cleared afterwards.
 */
package com.zoho.apptics.core.jwt

import android.util.Base64
import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.rsaDecrypt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsJwtManagerImplTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    @Test
    fun reusesYoungTokenRefreshesOldOneAndRetriesExpiredSession() = runBlocking {
        val deviceManager = AppticsCoreGraph.appticsDeviceManager
        val jwtDao = AppticsCoreGraph.appticsDB.getInstance().getJwtDao()
        // Registration must finish first, so that a device token exists in the JWT table.
        assertTrue(TestBackend.awaitOnMain(60_000) { deviceManager.currentDeviceRowId != -1 })
        assertTrue(deviceManager.syncDeviceWithRetry().isSuccess)
        val deviceId = deviceManager.getCurrentDeviceInfo()!!.deviceId
        val jwtManager = AppticsCoreGraph.jwtManager
        val stored = jwtDao.getJwtInfo(deviceId)!!

        // An unchanged request count proves the token came from the store without a network call.
        val requests = server.requests().size
        assertEquals(stored.authToken, jwtManager.getBearerToken(deviceId))
        assertEquals(requests, server.requests().size)

        // An hour-old token is refreshed through app/bearertoken and the new one stored.
        jwtDao.update(stored.apply { fetchedTimeInMillis -= 3_600_000L })
        // Moving fetchedTimeInMillis back by 3,600,000 ms ages the token without waiting.
        val refreshed = jwtManager.getBearerToken(deviceId)!!
        assertNotEquals(stored.authToken, refreshed)
        assertEquals("app/bearertoken -> success", server.requests().last())
        assertEquals(deviceId, server.tokens().single { it.token == refreshed }.deviceId)
        assertEquals(refreshed, jwtDao.getJwtInfo(deviceId)!!.authToken)
        // Its session token opens with the app's public key, so the next refresh can send it back.
        val claims = JSONObject(String(Base64.decode(refreshed.split(".")[1], Base64.DEFAULT)))
        val session = AppticsCoreGraph.appContext.rsaDecrypt(claims.getString("sessionToken"))
        assertEquals(server.tokens().single { it.token == refreshed }.sessionToken, session)

        // A request answered SESSION_TOKEN_EXPIRED gets a refreshed token and is sent once more.
        server.expireTokens()
        // Changing the tracking state gives syncDeviceTrackingState something to send, namely
        // device/updateconsent, which the expired tokens make fail.
        AppticsSettings.setTrackingStatus(AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII)
        AppticsCoreGraph.appticsDeviceTrackingState.syncDeviceTrackingState()
        // The last three requests must be the failure, the refresh and the resend, in that order.
        val tail = server.requests().takeLast(3)
        assertEquals(
            listOf("device/updateconsent -> SESSION_TOKEN_EXPIRED: token expired", "app/bearertoken -> success", "device/updateconsent -> success"),
            tail
        )
        // The flag is cleared only once the resent request succeeds.
        assertFalse(AppticsCoreGraph.appticsDeviceTrackingState.isDirty)
    }
}
