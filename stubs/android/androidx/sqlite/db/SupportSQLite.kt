// Stand-in for androidx.sqlite:sqlite (androidx.sqlite.db): the SQLite abstraction Room runs on.
package androidx.sqlite.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.os.CancellationSignal
import java.io.Closeable

/** An open database; transactions belong to the calling thread. */
interface SupportSQLiteDatabase : Closeable {
    val isOpen: Boolean
    fun execSQL(sql: String)
    /** Runs a query without arguments; the caller closes the cursor. */
    fun query(query: String): Cursor
    fun query(query: SupportSQLiteQuery): Cursor
    fun query(query: SupportSQLiteQuery, cancellationSignal: CancellationSignal?): Cursor
    fun compileStatement(sql: String): SupportSQLiteStatement
    fun beginTransaction()
    fun setTransactionSuccessful()
    fun endTransaction()
    fun inTransaction(): Boolean
}

/** Receives bind arguments; indexes are 1-based. */
interface SupportSQLiteProgram {
    fun bindNull(index: Int)
    fun bindLong(index: Int, value: Long)
    fun bindString(index: Int, value: String)
}

/** A compiled statement that can be bound and run repeatedly. */
interface SupportSQLiteStatement : SupportSQLiteProgram, Closeable {
    /** Returns the row id of the inserted row, or -1 when nothing was inserted. */
    fun executeInsert(): Long
    /** Returns the number of rows changed. */
    fun executeUpdateDelete(): Int
}

/** A query text plus the arguments it binds when it is run. */
interface SupportSQLiteQuery {
    val sql: String
    fun bindTo(statement: SupportSQLiteProgram)
}

/** Opens a database lazily and creates, migrates and opens it through a [Callback]. */
interface SupportSQLiteOpenHelper : Closeable {
    /** Opens (creating or migrating as needed) on first use, then returns the same database. */
    val writableDatabase: SupportSQLiteDatabase

    abstract class Callback(@JvmField val version: Int) {
        /** Hook before the version check, e.g. for connection settings. */
        open fun onConfigure(db: SupportSQLiteDatabase) {}
        abstract fun onCreate(db: SupportSQLiteDatabase)
        abstract fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int)
        open fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
            throw SQLiteException("Can't downgrade database from version $oldVersion to $newVersion")
        }
        /** Hook after the database is created or migrated. */
        open fun onOpen(db: SupportSQLiteDatabase) {}
    }

    /** [name] null means an in-memory database. */
    class Configuration(@JvmField val context: Context, @JvmField val name: String?, @JvmField val callback: Callback) {
        class Builder internal constructor(private val context: Context) {
            private var name: String? = null
            private var callback: Callback? = null
            fun name(name: String?): Builder = apply { this.name = name }
            fun callback(callback: Callback): Builder = apply { this.callback = callback }
            fun build(): Configuration =
                Configuration(context, name, requireNotNull(callback) { "Must set a callback to create the configuration." })
        }

        companion object {
            @JvmStatic
            fun builder(context: Context): Builder = Builder(context)
        }
    }

    fun interface Factory {
        fun create(configuration: Configuration): SupportSQLiteOpenHelper
    }
}
