/*
 * Checks the one-time migration from an old SDK database. createCrazyDb builds that database with
 * one device and one current user. The first devices.init is expected to copy the device's ids,
 * the user and its consent flags into the new tables, link the user to the device's token and
 * delete the old file. A second init with a fresh old database must leave it alone. This class has
 * no application config, so the test sets the context and calls init itself.
 */
package com.zoho.apptics.core.migration

import android.database.sqlite.SQLiteDatabase
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppticsMigrationImplTest {

    companion object {
        /**
         * The companion's init runs when the class loads, which starts the fake backend before any
         * test runs.
         */
        init {
            TestBackend.server
        }
    }

    /** The old SDK's database with the two tables the migration reads. */
    private fun createCrazyDb(deviceId: String, appticsUserId: String) =
        RuntimeEnvironment.getApplication().getDatabasePath("crazy_db").also { file ->
            file.parentFile!!.mkdirs()
            // use closes the database when the block ends, so the migration can open and delete
            // the file.
            SQLiteDatabase.openOrCreateDatabase(file, null).use {
                it.execSQL("CREATE TABLE dinfo (_id INTEGER PRIMARY KEY, udid TEXT, jp_id TEXT)")
                // udid is expected to become the device uuid, and jp_id the device id the
                // migration keeps.
                it.execSQL("INSERT INTO dinfo (udid, jp_id) VALUES (?, ?)", arrayOf("old-uuid", deviceId))
                it.execSQL("CREATE TABLE uinfo (_id INTEGER PRIMARY KEY, emailid TEXT, jp_id TEXT, iscurrent INTEGER, anonymous TEXT, donttrack TEXT, should_send_crash TEXT)")
                // The flags are stored as the text 'false', not as integers, and iscurrent = 1
                // marks the user row to migrate.
                it.execSQL(
                    "INSERT INTO uinfo (emailid, jp_id, iscurrent, anonymous, donttrack, should_send_crash) VALUES (?, ?, 1, 'false', 'false', 'false')",
                    arrayOf("old@example.com", appticsUserId)
                )
            }
        }

    @Test
    fun oldSdkDeviceAndUserAreMigratedOnce() = runBlocking {
        // No application is configured for this test, so the graph gets its context here before
        // anything reads it.
        AppticsCoreGraph.appContext = RuntimeEnvironment.getApplication()
        val crazyDb = createCrazyDb("900100", "700200")
        val devices = AppticsCoreGraph.appticsDeviceManager
        val db = AppticsCoreGraph.appticsDB.getInstance()

        // init migrates and then finishes device setup asynchronously, so the row id is polled.
        devices.init()
        assertTrue(TestBackend.awaitOnMain(60_000) { devices.currentDeviceRowId != -1 })
        assertEquals("old-uuid", db.getDeviceDao().getDeviceInfoWithAppticsDeviceId("900100")!!.uuid)
        val user = db.getUserDao().getUserWithAppticsId("700200")!!
        assertEquals("old@example.com", user.userId)
        assertTrue(user.fromOldSDK)
        // The migrated user id is linked to the migrated device's token.
        assertEquals(listOf("700200"), db.getJwtDao().getJwtInfo("900100")!!.mappedUserIds)
        // usage tracked, crashes not, with PII
        assertEquals(2, AppticsCoreGraph.appticsDeviceTrackingState.currentTrackingState)
        // After migrating, the old database file is deleted.
        assertFalse(crazyDb.exists())

        // A second start does not migrate again, whatever old database is present.
        createCrazyDb("900101", "700201")
        // Resetting to -1 makes the wait below detect the second init completing.
        devices.currentDeviceRowId = -1
        devices.init()
        assertTrue(TestBackend.awaitOnMain(60_000) { devices.currentDeviceRowId != -1 })
        // The file still existing shows the second init did not read or delete it.
        assertTrue(crazyDb.exists())
        assertNull(db.getUserDao().getUserWithAppticsId("700201"))
        assertNull(db.getDeviceDao().getDeviceInfoWithAppticsDeviceId("900101"))
    }
}
