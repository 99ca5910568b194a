// Stand-in for net.zetetic.database.sqlcipher (SQLCipher for Android), over framework SQLite: the native
// library can't load on the JVM, so nothing is encrypted here. Keys are accepted and ignored;
// "ATTACH ... KEY" and sqlcipher_export() are emulated so the plain-to-encrypted conversion works.
package net.zetetic.database.sqlcipher

import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import android.database.sqlite.SQLiteDatabase as FrameworkDatabase

/** Thrown when a file can't be read as a database with the given key. */
class SQLiteNotADatabaseException(message: String?) : SQLiteException(message)

interface SQLiteDatabaseHook {
    fun postKey(database: SQLiteDatabase)
}

class SQLiteDatabase private constructor(private val db: FrameworkDatabase) {
    interface CursorFactory

    var version: Int
        get() = db.version
        set(value) { db.version = value }

    fun close() = db.close()

    /** Executes [sql]; the SQLCipher-only forms used for export are translated to plain SQLite. */
    fun rawExecSQL(sql: String, vararg args: Any?) {
        val export = EXPORT.find(sql)
        if (export != null) export(export.groupValues[1]) else db.execSQL(ATTACH_KEY.replace(sql, "\$1"), args)
    }

    /** Copies the main schema and rows into the attached database [target], as sqlcipher_export does. */
    private fun export(target: String) {
        val entries = db.rawQuery(
            "SELECT type, name, sql FROM sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' " +
                "ORDER BY CASE type WHEN 'table' THEN 0 ELSE 1 END", null
        ).use { c -> generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getString(1), c.getString(2)) else null }.toList() }
        db.beginTransaction()
        try {
            for ((type, name, sql) in entries) {
                db.execSQL(CREATE.replace(sql, "\$1\"$target\"."))
                if (type == "table") db.execSQL("INSERT INTO \"$target\".\"$name\" SELECT * FROM main.\"$name\"")
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val OPEN_READWRITE = FrameworkDatabase.OPEN_READWRITE
        private val ATTACH_KEY = Regex("""(?is)^(\s*ATTACH\b.*?)\s+KEY\s+'(?:[^']|'')*'""")
        private val EXPORT = Regex("""(?i)^\s*SELECT\s+sqlcipher_export\(\s*'([^']+)'\s*\)""")
        private val CREATE = Regex("""(?i)^(\s*CREATE\s+(?:UNIQUE\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\s+(?:IF\s+NOT\s+EXISTS\s+)?)""")

        @JvmStatic
        fun openDatabase(path: String, factory: CursorFactory?, flags: Int): SQLiteDatabase =
            SQLiteDatabase(FrameworkDatabase.openDatabase(path, null, flags))

        /** Opens [path] and reads its schema, as SQLCipher does to check the key; an unreadable file throws SQLiteNotADatabaseException. */
        @JvmStatic
        fun openDatabase(path: String, password: String, factory: CursorFactory?, flags: Int, hook: SQLiteDatabaseHook?): SQLiteDatabase {
            val db = try {
                // The framework's default error handler would delete an unreadable file; it is left to the caller.
                FrameworkDatabase.openDatabase(path, null, flags) { }.also { d ->
                    d.rawQuery("SELECT count(*) FROM sqlite_master", null).use { it.moveToFirst() }
                }
            } catch (e: SQLiteDatabaseCorruptException) {
                throw SQLiteNotADatabaseException("file is not a database: $path")
            }
            return SQLiteDatabase(db).also { hook?.postKey(it) }
        }
    }
}

/** Opens Room's database through the framework helper; [passphrase] is kept but not applied (no encryption here). */
class SupportOpenHelperFactory(private val passphrase: ByteArray) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(configuration)
}
