package com.zoho.apptics.common

import com.example.host.ExampleApplication
import com.example.host.HostDC
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsUserDcTest {

    companion object {
        // Runs before the first test's application (and its Apptics.init) starts.
        @JvmStatic @BeforeClass fun startBackend() { TestBackend.server; TestBackend.eu }
    }

    private val us get() = TestBackend.server
    private val eu get() = TestBackend.eu
    private fun userRow(userId: String, orgId: String, dc: String) =
        runBlocking { AppticsCoreGraph.appticsDB.getInstance().getUserDao().getUserWithId(userId, orgId, dc) }

    @Test
    fun usersWithADataCentreAreRegisteredThereAndLogoutReturnsToTheDefault() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestBackend.awaitOnMain(20_000) { us.devices().isNotEmpty() })
        val context = AppticsCoreGraph.appContext

        // A failed switch adds no user.
        AppticsUser.setUserWithOrgId("ann", "org-1", object : DCType { override val dc = "in" })
        // There is no outcome to await, so a fixed wait gives a wrongly stored row time to appear.
        Thread.sleep(1_000)
        assertNull(userRow("ann", "org-1", us.baseUrl()))
        assertNull(AppticsCoreGraph.corePreference.getString("dc_name", null))

        AppticsUser.setUser("bob", HostDC.EU)
        assertTrue(TestBackend.awaitOnMain(20_000) { eu.users().values.any { it.mam == "bob" } })
        // Setting a user with a data centre also moves the SDK's base URL there.
        assertEquals(eu.baseUrl(), context.getBaseUrl())
        // Rows are keyed by user, org and base URL; a user set without an org id has an empty org.
        assertEquals(true, userRow("bob", "", eu.baseUrl())?.isCurrent)

        // Already on "eu": the user with an org id is registered there too.
        AppticsUser.setUserWithOrgId("ann", "org-1", HostDC.EU)
        assertTrue(TestBackend.awaitOnMain(20_000) { eu.users().values.any { it.mam == "ann" && it.orgId == "org-1" } })
        // None of these users may reach the default centre's server.
        assertTrue(us.users().isEmpty())

        // Logout: the current user is removed and the SDK goes back to the default data centre.
        val usUpdates = us.received("getupdates").size
        AppticsUser.removeCurrentUser()
        assertTrue(TestBackend.awaitOnMain(20_000) { AppticsCoreGraph.corePreference.getString("dc_name", null) == null })
        assertEquals(us.baseUrl(), context.getBaseUrl())
        assertTrue(TestBackend.awaitOnMain(20_000) { us.received("getupdates").size > usUpdates })
    }

    @Test
    fun eventKeptBeforeAnyUserDcIsSentToItsDeviceDcOnceTheUserDcIsSet() {
        // This is a global flag, reset in finally so later tests in the class sync normally.
        Apptics.syncOnlyToUserDC = true
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            assertTrue(TestBackend.awaitOnMain(20_000) { us.devices().isNotEmpty() })
            TestBackend.processEvent("before-user-dc")
            // Flushes the in-memory event to the database so the sync can find it.
            Apptics.persistInMemData()
            assertTrue(TestBackend.awaitOnMain { runBlocking { withContext(Dispatchers.IO) { AppticsCoreGraph.appticsDB.getInstance().getEngagementDao().fetchEngagement() } } != null })
            fun sentToUs() = us.engagements().any { it.body().toString().contains("before-user-dc") }

            // No user data centre yet: the sync sends nothing and keeps the event.
            assertTrue(runBlocking { AppticsCoreGraph.syncManager.doSync() })
            assertFalse(sentToUs())

            // The user's data centre is set: the event goes to the data centre of the device it was recorded on.
            AppticsUser.setUser("pia@sample.eu", HostDC.EU)
            assertTrue(TestBackend.awaitOnMain(20_000) { eu.users().values.any { it.mam == "pia@sample.eu" } })
            // The sync is retried until it returns true. On failure the message lists the default
            // server's requests.
            assertTrue(us.requests().toString(), TestBackend.awaitOnMain(20_000) { runBlocking { AppticsCoreGraph.syncManager.doSync() } })
            assertTrue(us.requests().toString() + eu.requests(), sentToUs())

            // The SDK keeps its state between the cases of this class: log out to return to the default data centre.
            AppticsUser.removeCurrentUser()
            assertTrue(TestBackend.awaitOnMain(20_000) { AppticsCoreGraph.corePreference.getString("dc_name", null) == null })
        } finally {
            Apptics.syncOnlyToUserDC = false
        }
    }
}
