// Stand-in for androidx.sqlite:sqlite-framework: SupportSQLite* over android.database.sqlite.
package androidx.sqlite.db.framework

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteProgram
import android.database.sqlite.SQLiteStatement
import android.os.CancellationSignal
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement

/** Creates helpers backed by the platform SQLite; the file lives at context.getDatabasePath(name). */
class FrameworkSQLiteOpenHelperFactory : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelper(configuration.context, configuration.name, configuration.callback)
}

internal class FrameworkSQLiteOpenHelper(
    context: Context,
    name: String?,
    private val callback: SupportSQLiteOpenHelper.Callback,
) : SupportSQLiteOpenHelper {
    private var wrapped: FrameworkSQLiteDatabase? = null

    private val delegate = object : SQLiteOpenHelper(context, name, null, callback.version) {
        override fun onConfigure(db: SQLiteDatabase) = callback.onConfigure(wrap(db))
        override fun onCreate(db: SQLiteDatabase) = callback.onCreate(wrap(db))
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            callback.onUpgrade(wrap(db), oldVersion, newVersion)
        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            callback.onDowngrade(wrap(db), oldVersion, newVersion)
        override fun onOpen(db: SQLiteDatabase) = callback.onOpen(wrap(db))
    }

    // One wrapper per platform database, so callers see the same object on every call.
    @Synchronized
    private fun wrap(db: SQLiteDatabase): FrameworkSQLiteDatabase =
        wrapped?.takeIf { it.delegate === db } ?: FrameworkSQLiteDatabase(db).also { wrapped = it }

    override val writableDatabase: SupportSQLiteDatabase
        get() = wrap(delegate.writableDatabase)

    override fun close() = delegate.close()
}

internal class FrameworkSQLiteDatabase(val delegate: SQLiteDatabase) : SupportSQLiteDatabase {
    override val isOpen: Boolean get() = delegate.isOpen
    override fun execSQL(sql: String) = delegate.execSQL(sql)
    override fun query(query: String): Cursor = delegate.rawQuery(query, null)
    override fun query(query: SupportSQLiteQuery): Cursor = query(query, null)

    // The arguments are bound onto the platform query itself, so longs stay longs (no string args).
    override fun query(query: SupportSQLiteQuery, cancellationSignal: CancellationSignal?): Cursor =
        delegate.rawQueryWithFactory({ _, driver, editTable, program ->
            query.bindTo(FrameworkSQLiteProgram(program))
            SQLiteCursor(driver, editTable, program)
        }, query.sql, arrayOf(), "", cancellationSignal)

    override fun compileStatement(sql: String): SupportSQLiteStatement =
        FrameworkSQLiteStatement(delegate.compileStatement(sql))

    override fun beginTransaction() = delegate.beginTransaction()
    override fun setTransactionSuccessful() = delegate.setTransactionSuccessful()
    override fun endTransaction() = delegate.endTransaction()
    override fun inTransaction(): Boolean = delegate.inTransaction()
    override fun close() = delegate.close()
}

internal open class FrameworkSQLiteProgram(private val program: SQLiteProgram) : SupportSQLiteProgram {
    override fun bindNull(index: Int) = program.bindNull(index)
    override fun bindLong(index: Int, value: Long) = program.bindLong(index, value)
    override fun bindString(index: Int, value: String) = program.bindString(index, value)
}

internal class FrameworkSQLiteStatement(private val statement: SQLiteStatement) :
    FrameworkSQLiteProgram(statement), SupportSQLiteStatement {
    override fun executeInsert(): Long = statement.executeInsert()
    override fun executeUpdateDelete(): Int = statement.executeUpdateDelete()
    override fun close() = statement.close()
}
