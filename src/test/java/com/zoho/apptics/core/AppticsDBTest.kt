/*
 * Tests the database wrapper in two cases: opening a fresh file and storing rows through the user
 * and device DAOs, and upgrading files left at versions 9 and 10 to version 11. Each test starts
 * with the cached wrapper instance cleared and the graph's context set to the Robolectric
 * application. The upgrade tests first write an old file. Its tables come from the generated
 * schema source with the `dc` columns taken out, and its user_version is set to the old number, so
 * the wrapper's open has to migrate it.
 */
package com.zoho.apptics.core

import android.database.sqlite.SQLiteDatabase
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.user.AppticsUserInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppticsDBTest {

    private val context get() = AppticsCoreGraph.appContext

    @Before
    fun setUp() {
        // Must come before any wrapper is built, because the context getter reads the graph.
        AppticsCoreGraph.appContext = RuntimeEnvironment.getApplication()
        // Clears the cached instance so that this test opens its own database and not one left by
        // an earlier test.
        AppticsDBWrapperImpl.INSTANCE = null
    }

    @After
    fun tearDown() {
        // Closes the open helper before the next test deletes or recreates the file.
        AppticsDBWrapperImpl.INSTANCE?.openHelper?.close()
        AppticsDBWrapperImpl.INSTANCE = null
    }

    /**
     * The key store is the shared preferences file "db-test", opened in mode 0 (private).
     */
    private fun wrapper() = AppticsDBWrapperImpl(DBKey(context.getSharedPreferences("db-test", 0)), context)

    @Test
    fun opensAndStoresRowsThroughTwoDaos() = runBlocking {
        val db = wrapper().getInstance()
        val user = AppticsUserInfo("user@example.com", "v1", true).apply { dc = "https://dc1" }
        val userRow: Long = db.getUserDao().insert(user)!!
        assertEquals("user@example.com", db.getUserDao().getCurrentUser()!!.userId)
        // insert returns a Long, while the lookup takes an Int row id.
        assertEquals("https://dc1", db.getUserDao().getUserWithRowId(userRow.toInt())!!.dc)

        val device = AppticsDeviceInfo(
            "uuid-1", "model", "phone", "1.0", "1", "carrier", "UTC", "2GB", "16GB", "15",
            "1080", "1920", "10", "11", "12", "13", "aaid", "apid", "map", "rsa", dc = "https://dc1"
        )
        val deviceRow = db.getDeviceDao().insert(device)
        val stored = db.getDeviceDao().getCurrentDeviceInfo()!!
        assertEquals(deviceRow.toInt(), stored.rowId)
        assertEquals("uuid-1", stored.uuid)
        // The DC lookup returns the stored device rows themselves, so the whole row is compared.
        assertEquals(listOf(stored), db.getDeviceDao().getDeviceRowIdsForDC("https://dc1"))
    }

    /** An old database file at [version] (9 and 10 share these tables) holding the given user rows. */
    private fun oldDatabase(version: Int, vararg users: String) {
        // The same file name the wrapper opens, so the wrapper picks up this old file.
        val file = context.getDatabasePath("apptics-core.db")
        file.parentFile!!.mkdirs()
        val old = SQLiteDatabase.openOrCreateDatabase(file.path, null)
        version10Schema().forEach { old.execSQL(it) }
        users.forEach {
            old.execSQL(
                "INSERT INTO AppticsUserInfo (userId, appVersionId, isCurrent, appticsUserId, orgId, appticsOrgId, fromOldSDK, isCustomerTracked) VALUES $it"
            )
        }
        // Sets SQLite's user_version, which Room reads to choose the migrations to run.
        old.version = version
        old.close()
    }

    @Test
    fun upgradesVersion9DatabaseKeepingEachUsersTracking() = runBlocking {
        // The values follow the column order of the INSERT, so the last value is
        // isCustomerTracked: 1 for "in", 0 for "out".
        oldDatabase(9, "('in@example.com', 'v1', 1, '77', 'org', '', 0, 1)", "('out@example.com', 'v1', 0, '78', 'org', '', 0, 0)")
        val users = wrapper().getInstance().getUserDao()
        // Migrated rows get "" as dc (checked below), so "" is the third key here.
        assertTrue(users.getUserWithId("in@example.com", "org", "")!!.isCustomerTracked)
        assertFalse(users.getUserWithId("out@example.com", "org", "")!!.isCustomerTracked)
    }

    @Test
    fun upgradesVersion10DatabaseKeepingUsers() = runBlocking {
        oldDatabase(10, "('old@example.com', 'v1', 1, '77', 'org', '', 0, 1)")

        val db = wrapper().getInstance()
        val user = db.getUserDao().getCurrentUser()!!
        assertEquals("old@example.com", user.userId)
        assertEquals("77", user.appticsUserId)
        assertEquals("", user.dc)
        assertEquals(user.rowId, db.getUserDao().getUserWithId("old@example.com", "org", "")!!.rowId)
        // After the upgrade the file's user_version must read 11.
        val cursor = db.openHelper.writableDatabase.query("PRAGMA user_version")
        assertTrue(cursor.moveToFirst())
        assertEquals(11, cursor.getInt(0))
        cursor.close()
    }

    /** The version-11 tables without the two `dc` columns, as version 10 left them. */
    private fun version10Schema(): List<String> {
        // The path is relative to the working directory, so the test must run from the module
        // directory.
        val source = java.io.File("src/main/java/com/zoho/apptics/core/AppticsDB_Impl.java").readText()
        // Keeps each CREATE statement up to the room_master_table one. It then removes the `dc`
        // column, whether it sits in the middle or at the end of a column list, and renames the
        // user index back to its two-column form.
        return Regex("db\\.execSQL\\(\"(CREATE [^\"]+)\"\\)").findAll(source).map { it.groupValues[1] }
            .takeWhile { !it.contains("room_master_table") }
            .map { it.replace(", `dc` TEXT NOT NULL", "").replace("`dc` TEXT NOT NULL, ", "") }
            .map { it.replace("index_AppticsUserInfo_userId_orgId_dc` ON `AppticsUserInfo` (`userId`, `orgId`, `dc`)", "index_AppticsUserInfo_userId_orgId` ON `AppticsUserInfo` (`userId`, `orgId`)") }
            .toList()
    }
}
