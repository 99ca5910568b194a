/*
 * Tests that AppticsUser calls register users with the test backend, switch which stored user row
 * is current, and answer reads and removals from the local database. A user is set, then the test
 * waits until its row is current and holds the id the server gave it. It then checks both the
 * local rows and what the server recorded: user fields, sent properties and the users mapped to
 * the device token. The row lookups use the current base URL as a key, so they find the rows for
 * the active data centre.
 */
package com.zoho.apptics.common

import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.user.AppticsUserInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * ExampleApplication is the application for every test here, so the host app's own setup runs
 * before each test body.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsUserTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server

    /**
     * Rows are keyed by user id, org id and base URL together; the default org "" matches users
     * set without an org. Returns null when no such row exists.
     */
    private fun row(userId: String, orgId: String = ""): AppticsUserInfo? = runBlocking {
        AppticsCoreGraph.appticsDB.getInstance().getUserDao()
            .getUserWithId(userId, orgId, AppticsCoreGraph.appContext.getBaseUrl())
    }

    /** Waits until the user's row is current and carries the id the server gave it. */
    private fun awaitSynced(userId: String, orgId: String = ""): AppticsUserInfo {
        // Polls on the main looper for up to 60 s. On failure the message shows the row as it
        // stands and every request the server saw.
        assertTrue(
            "$userId not synced: ${row(userId, orgId)} ${server.requests()}",
            TestBackend.awaitOnMain(60_000) { row(userId, orgId)?.let { it.isCurrent && it.appticsUserId.isNotEmpty() } == true }
        )
        // The wait has just seen the row, so it is read again and taken as non-null.
        return row(userId, orgId)!!
    }

    private fun deviceJwt() = runBlocking {
        // Both !! fail the test if the device has no row yet or no token is stored for its device
        // id.
        val deviceId = AppticsCoreGraph.appticsDeviceManager.getCurrentDeviceInfo()!!.deviceId
        AppticsCoreGraph.appticsDB.getInstance().getJwtDao().getJwtInfo(deviceId)!!
    }

    @Test
    fun setUserVariantsRegisterUsersAndSwitchTheCurrentOne() {
        AppticsUser.setUser("ann@example.com")
        val ann = awaitSynced("ann@example.com")
        val remoteAnn = server.users()[ann.appticsUserId]!!
        assertEquals("ann@example.com", remoteAnn.mam)
        // The device token row lists the server ids of the users mapped to it.
        assertTrue(ann.appticsUserId in deviceJwt().mappedUserIds)

        // "not-an-address" is not a valid email, so the server is expected to reject only that
        // field.
        val props = AppticsUser.AppticsUserPropertyBuilder()
            .setFirstName("Bob")
            .setEmailAddress("not-an-address")
            .build()
        AppticsUser.setUser("bob@example.com", props)
        val bob = awaitSynced("bob@example.com")
        assertFalse(row("ann@example.com")!!.isCurrent)
        val sent = server.users()[bob.appticsUserId]!!.properties
        // Only the accepted property reaches "data"; the rejected key comes back under "message"
        // with code 103.
        assertEquals(mapOf("first_name" to "Bob"), sent["data"])
        // normalized() turns the parsed JSON numbers into Int, so 103 compares equal whether it
        // arrived as Long or Double.
        assertEquals(listOf(mapOf("code" to 103, "keys" to listOf("email_address"))), sent["message"].normalized())
        assertTrue(bob.appticsUserId in deviceJwt().mappedUserIds)

        // The org id is part of the row key and is also stored as the row's appticsOrgId.
        AppticsUser.setUserWithOrgId("cat@example.com", "org-7")
        val cat = awaitSynced("cat@example.com", "org-7")
        assertEquals("org-7", server.users()[cat.appticsUserId]!!.orgId)
        assertEquals("org-7", cat.appticsOrgId)
        assertFalse(row("bob@example.com")!!.isCurrent)
        // The stored device token carries the user privilege of every user of this device.
        val token = server.tokens().single { it.token == deviceJwt().authToken }
        assertTrue(token.userIds.containsAll(listOf(ann.appticsUserId, bob.appticsUserId, cat.appticsUserId)))
    }

    @Test
    fun readsAndRemovalAnswerFromStoredRows() {
        AppticsUser.setUserWithOrgId("dan@example.com", "org-1")
        awaitSynced("dan@example.com", "org-1")
        AppticsUser.setUser("eve@example.com")
        awaitSynced("eve@example.com")

        assertEquals("eve@example.com", AppticsUser.getCurrentUser())
        // With no org, getCurrentUserWithOrgId gives "" for the org while getCurrentUserInfo below
        // gives a null orgId.
        assertEquals("eve@example.com" to "", AppticsUser.getCurrentUserWithOrgId())
        assertNull(AppticsUser.getCurrentUserInfo()!!.orgId)
        assertTrue(AppticsUser.isUserPresent("dan@example.com", "org-1"))
        // Presence matches the org exactly: dan is stored under "org-1", so a null org does not
        // find him.
        assertFalse(AppticsUser.isUserPresent("dan@example.com", null))

        // Removing a user that is not current leaves the current one.
        AppticsUser.removeUser("dan@example.com", "org-1")
        // The row is still there after removal; only its current flag is cleared, so the !! holds.
        assertTrue(TestBackend.awaitOnMain(30_000) { row("dan@example.com", "org-1")!!.isCurrent.not() })
        assertEquals("eve@example.com", AppticsUser.getCurrentUser())

        AppticsUser.removeCurrentUser()
        assertTrue(TestBackend.awaitOnMain(30_000) { AppticsUser.getCurrentUser() == null })
        // A current row id of -1 means no user is current.
        assertEquals(-1, AppticsCoreGraph.appticsUserManager.currentUserRowId.get())
        assertNull(AppticsUser.getCurrentUserWithOrgId())
        assertNull(AppticsUser.getCurrentUserInfo())
        // With no current user, the org tracking status still reads true.
        assertTrue(AppticsUser.getCurrentUserOrgTrackingStatus())
        // Removing the current user keeps eve's row stored.
        assertTrue(AppticsUser.isUserPresent("eve@example.com", null))

        // Making dan current again answers with his org and its tracking flag.
        AppticsUser.setUserWithOrgId("dan@example.com", "org-1")
        assertTrue(TestBackend.awaitOnMain(30_000) { AppticsUser.getCurrentUser() == "dan@example.com" })
        assertEquals("dan@example.com" to "org-1", AppticsUser.getCurrentUserWithOrgId())
        assertEquals("org-1", AppticsUser.getCurrentUserInfo()!!.orgId)
        // dan's org row is current again, so the tracking flag is read from it and is true.
        assertTrue(AppticsUser.getCurrentUserOrgTrackingStatus())
    }

    /** JSON numbers from the server's parser may come back as Long or Double. */
    private fun Any?.normalized(): Any? = when (this) {
        is Number -> toInt()
        is Map<*, *> -> entries.associate { it.key to it.value.normalized() }
        is List<*> -> map { it.normalized() }
        else -> this
    }
}
