// Stand-in for androidx.room:room-runtime helpers used by generated code (androidx.room.util).
package androidx.room.util

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery

object DBUtil {
    /** Runs [sqLiteQuery] and returns the live cursor, which the caller closes; it is never copied here. */
    @JvmStatic
    fun query(db: RoomDatabase, sqLiteQuery: SupportSQLiteQuery, maybeCopy: Boolean, signal: CancellationSignal?): Cursor =
        db.query(sqLiteQuery, signal)

    @JvmStatic
    fun createCancellationSignal(): CancellationSignal = CancellationSignal()

    /** Drops the triggers Room adds to keep FTS tables in sync, before a migration runs. */
    @JvmStatic
    fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
        val triggers = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { c ->
            buildList { while (c.moveToNext()) add(c.getString(0)) }
        }
        for (name in triggers) if (name.startsWith("room_fts_content_sync_")) db.execSQL("DROP TRIGGER IF EXISTS $name")
    }
}

object CursorUtil {
    /** Index of [name] (also found when the cursor names it in backticks); IllegalArgumentException if absent. */
    @JvmStatic
    fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
        c.getColumnIndex(name).let { if (it >= 0) return it }
        c.getColumnIndex("`$name`").let { if (it >= 0) return it }
        // Room also tries a suffix match on API 25 and below, but this stub does not.
        throw IllegalArgumentException("column '$name' does not exist. Available columns: ${c.columnNames.contentToString()}")
    }
}

object StringUtil {
    @JvmStatic
    fun newStringBuilder(): StringBuilder = StringBuilder()

    /** Appends [count] comma separated `?` (nothing for 0). */
    @JvmStatic
    fun appendPlaceholders(builder: StringBuilder, count: Int) {
        for (i in 0 until count) builder.append(if (i == 0) "?" else ",?")
    }
}
