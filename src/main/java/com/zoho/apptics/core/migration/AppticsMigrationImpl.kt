/*
 * Recovers data left by an earlier SDK in a SQLite database named crazy_db: the latest uuid and
 * device id pair, and the current user's ids with a tracking state. The database is opened
 * read-only, once, on first use, and every query runs on Dispatchers.IO. The tracking state comes
 * from three stored flags, or from the JProxyHandsetId preferences when there is no current user.
 * delete closes the shared handle that both getters use, so all reads must come before it.
 */
package com.zoho.apptics.core.migration

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Internal implementation of data migration from Crazy SDK
 */
internal class AppticsMigrationImpl(private val context: Context) : AppticsMigration {

    /**
     * Any failure while opening, such as a missing file, yields null. A null handle makes delete
     * do nothing and makes both getters return null.
     */
    private val db: SQLiteDatabase? by lazy {
        try {
            val file = context.getDatabasePath("crazy_db")
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Deletion happens only if the database could be opened, so a missing file is left untouched.
     * The connection is closed before its file is deleted.
     */
    override suspend fun delete() {
        db?.let {
            withContext(Dispatchers.IO) {
                it.close()
                context.deleteDatabase("crazy_db")
            }
        }
    }

    @SuppressLint("Range")
    override suspend fun getCurrentUuidVsDeviceIdPair(): Pair<String, String>? {
        return withContext(Dispatchers.IO) {
            var cursor: Cursor? = null
            return@withContext try {
                // Only the row with the highest _id is read. For example, if rows 3 and 7 exist,
                // row 7 is used.
                cursor = db?.rawQuery("select * from dinfo order by _id desc limit 1", null)
                    ?: return@withContext null

                if (!cursor.moveToFirst()) return@withContext null

                val uuid = cursor.getString(cursor.getColumnIndexOrThrow("udid"))
                val deviceId = cursor.getString(cursor.getColumnIndexOrThrow("jp_id"))

                // An empty string counts as missing here. Errors such as a column that does not
                // exist are caught below and also give null.
                if (uuid.isNullOrEmpty() || deviceId.isNullOrEmpty()) return@withContext null

                uuid to deviceId
            } catch (e: Exception) {
                null
            } finally {
                cursor?.close()
            }
        }
    }

    /**
     * The first matching branch decides the state. If dontTrackUsage is true and crashTracking is
     * false, the result is DO_NOT_TRACK whatever isAnonymous is. If dontTrackUsage, crashTracking
     * and isAnonymous are all true, the result is CRASH_TRACKING_WITHOUT_PII.
     */
    private fun computeTrackingState(
        dontTrackUsage: Boolean, crashTracking: Boolean, isAnonymous: Boolean
    ): Int {
        return when {
            dontTrackUsage && !crashTracking -> AppticsDeviceTrackingStateImpl.DO_NOT_TRACK
            dontTrackUsage -> if (isAnonymous) AppticsDeviceTrackingStateImpl.CRASH_TRACKING_WITHOUT_PII else AppticsDeviceTrackingStateImpl.CRASH_TRACKING_WITH_PII
            !crashTracking -> if (isAnonymous) AppticsDeviceTrackingStateImpl.USAGE_TRACKING_WITHOUT_PII else AppticsDeviceTrackingStateImpl.USAGE_TRACKING_WITH_PII
            else -> if (isAnonymous) AppticsDeviceTrackingStateImpl.ALL_TRACKING_WITHOUT_PII else AppticsDeviceTrackingStateImpl.ALL_TRACKING_WITH_PII
        }
    }

    /**
     * If crazy_db is unavailable, returns null.
     * If crazy_db has a current user, returns its user id, apptics id and tracking state, or null when either id is missing.
     * Else the tracking state is taken from JProxyHandsetId prefs as an anonymous user, defaulting to tracking enabled with send crash alone enabled.
     */
    @SuppressLint("Range")
    override suspend fun getUserIdAndTrackingState(): Triple<String?, String?, Int>? =
        withContext(Dispatchers.IO) {
            db?.let { db ->
                db.rawQuery("select * from uinfo where iscurrent = 1 limit 1", null)?.use {
                    val isCurrentUser = it.moveToFirst()
                    if (isCurrentUser) {
                        val userId = it.getString(it.getColumnIndexOrThrow("emailid"))
                        val appticsUserId = it.getString(it.getColumnIndexOrThrow("jp_id"))

                        // The separate null check on appticsUserId is needed before isEmpty can be
                        // called on it.
                        if (appticsUserId == null || userId.isNullOrEmpty() || appticsUserId.isEmpty()) return@withContext null

                        // Only the text "true", in any letter case, becomes true. A null value or
                        // text such as "1" becomes false.
                        val isAnonymous = it.getString(it.getColumnIndexOrThrow("anonymous")).toBoolean()
                        val dontTrackUsage = it.getString(it.getColumnIndexOrThrow("donttrack")).toBoolean()
                        val crashTracking = it.getString(it.getColumnIndexOrThrow("should_send_crash")).toBoolean()

                        return@withContext Triple(
                            userId,
                            appticsUserId,
                            computeTrackingState(dontTrackUsage = dontTrackUsage, crashTracking = crashTracking, isAnonymous = isAnonymous)
                        )
                    }
                }
                // This is reached when the query returns no current-user row. With both preference
                // keys absent, the defaults give dontTrackUsage false and crashTracking true, so
                // the state is ALL_TRACKING_WITHOUT_PII.
                val oldPrefs = context.getSharedPreferences("JProxyHandsetId", Context.MODE_PRIVATE)
                return@withContext Triple(
                    null,
                    null,
                    computeTrackingState(
                        dontTrackUsage = !oldPrefs.getBoolean(
                            "is_enabled",
                            true
                        ),
                        crashTracking = oldPrefs.getBoolean(
                            "default_send_crash_alone",
                            true
                        ), isAnonymous = true
                    )
                )
            } ?: return@withContext null
        }
}
