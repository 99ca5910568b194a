// Stand-in for androidx.room:room-runtime SharedSQLiteStatement, EntityInsertionAdapter and
// EntityDeletionOrUpdateAdapter: compiled statements reused by generated DAO code.
package androidx.room

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.atomic.AtomicBoolean

/** One cached statement handed to one user at a time; concurrent users get a fresh one. */
abstract class SharedSQLiteStatement(private val database: RoomDatabase) {
    private val inUse = AtomicBoolean(false)
    private val cached: SupportSQLiteStatement by lazy { database.compileStatement(createQuery()) }

    protected abstract fun createQuery(): String

    open fun acquire(): SupportSQLiteStatement {
        database.assertNotMainThread()
        return if (inUse.compareAndSet(false, true)) cached else database.compileStatement(createQuery())
    }

    open fun release(statement: SupportSQLiteStatement) {
        // Room's release only frees the cached statement and never closes the fresh one, but this
        // stub closes it.
        if (statement === cached) inUse.set(false) else statement.close()
    }
}

/** Binds an entity into the INSERT statement and runs it. */
abstract class EntityInsertionAdapter<T>(database: RoomDatabase) : SharedSQLiteStatement(database) {
    protected abstract fun bind(statement: SupportSQLiteStatement, entity: T)

    fun insert(entity: T) {
        insertAndReturnId(entity)
    }

    fun insert(entities: Iterable<T>) {
        for (entity in entities) insertAndReturnId(entity)
    }

    /** Returns the row id of the inserted row. */
    fun insertAndReturnId(entity: T): Long {
        val statement = acquire()
        try {
            bind(statement, entity)
            return statement.executeInsert()
        } finally {
            release(statement)
        }
    }
}

/** Binds an entity into the UPDATE or DELETE statement and runs it. */
abstract class EntityDeletionOrUpdateAdapter<T>(database: RoomDatabase) : SharedSQLiteStatement(database) {
    protected abstract fun bind(statement: SupportSQLiteStatement, entity: T)

    /** Returns the number of rows changed. */
    fun handle(entity: T): Int {
        val statement = acquire()
        try {
            bind(statement, entity)
            return statement.executeUpdateDelete()
        } finally {
            release(statement)
        }
    }

    fun handleMultiple(entities: Iterable<T>): Int = entities.sumOf { handle(it) }
}
