package com.zoho.apptics.common

import com.example.host.ExampleApplication
import com.example.host.HostDC
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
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
        Thread.sleep(1_000)
        assertNull(userRow("ann", "org-1", us.baseUrl()))
        assertNull(AppticsCoreGraph.corePreference.getString("dc_name", null))

        AppticsUser.setUser("bob", HostDC.EU)
        assertTrue(TestBackend.awaitOnMain(20_000) { eu.users().values.any { it.mam == "bob" } })
        assertEquals(eu.baseUrl(), context.getBaseUrl())
        assertEquals(true, userRow("bob", "", eu.baseUrl())?.isCurrent)

        // Already on "eu": the user with an org id is registered there too.
        AppticsUser.setUserWithOrgId("ann", "org-1", HostDC.EU)
        assertTrue(TestBackend.awaitOnMain(20_000) { eu.users().values.any { it.mam == "ann" && it.orgId == "org-1" } })
        assertTrue(us.users().isEmpty())

        // Logout: the current user is removed and the SDK goes back to the default data centre.
        val usUpdates = us.received("getupdates").size
        AppticsUser.removeCurrentUser()
        assertTrue(TestBackend.awaitOnMain(20_000) { AppticsCoreGraph.corePreference.getString("dc_name", null) == null })
        assertEquals(us.baseUrl(), context.getBaseUrl())
        assertTrue(TestBackend.awaitOnMain(20_000) { us.received("getupdates").size > usUpdates })
    }
}
