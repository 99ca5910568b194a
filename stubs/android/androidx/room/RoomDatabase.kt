// Stand-in for androidx.room:room-runtime RoomDatabase (+ room-ktx withTransaction; this file's
// facade is androidx.room.RoomDatabaseKt, which generated Java code calls).
package androidx.room

import android.content.Context
import android.database.Cursor
import android.os.CancellationSignal
import android.os.Looper
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.concurrent.thread
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/** Base of the generated database class; the open helper opens the file lazily on first use. */
abstract class RoomDatabase {
    /** Set by the generated open callback once the database is open. */
    @JvmField @Volatile protected var mDatabase: SupportSQLiteDatabase? = null

    /** Callbacks told about create/open/destructive migration; none are registered by the builder here. */
    @JvmField protected var mCallbacks: List<Callback>? = null

    private lateinit var internalOpenHelper: SupportSQLiteOpenHelper
    open val openHelper: SupportSQLiteOpenHelper get() = internalOpenHelper

    lateinit var invalidationTracker: InvalidationTracker
        private set

    /** Set on threads running inside a suspending transaction (see [withTransaction]). */
    internal val suspendingTransactionId = ThreadLocal<Int>()

    /** Writes outside a suspending transaction run one at a time, as in Room. */
    internal val transactionDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    internal val isOpenInternal: Boolean get() = mDatabase?.isOpen == true

    open fun init(configuration: DatabaseConfiguration) {
        // Write-ahead logging is never turned on here, while Room's default journal mode enables
        // it on most devices.
        internalOpenHelper = createOpenHelper(configuration)
        invalidationTracker = createInvalidationTracker()
        // Converters marked as provided must be handed to the builder, which offers no way to do so.
        for ((dao, converters) in getRequiredTypeConverters()) {
            // A missing converter throws IllegalStateException here, while Room throws
            // IllegalArgumentException.
            check(converters.isEmpty()) {
                "A required type converter (${converters.first()}) for ${dao.canonicalName} is missing in the database configuration."
            }
        }
    }

    protected abstract fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper
    protected abstract fun createInvalidationTracker(): InvalidationTracker
    abstract fun clearAllTables()
    protected open fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = emptyMap()

    fun internalInitInvalidationTracker(db: SupportSQLiteDatabase) = invalidationTracker.internalInit(db)

    /** Throws IllegalStateException on the main looper's thread (the Robolectric test thread too). */
    open fun assertNotMainThread() {
        // There is no allowMainThreadQueries here, so this check is never skipped, unlike in Room.
        check(Looper.getMainLooper()?.thread !== Thread.currentThread()) {
            "Cannot access database on the main thread since it may potentially lock the UI for a long period of time."
        }
    }

    /** Blocking calls may not run on another thread of a coroutine that is inside [withTransaction]. */
    open fun assertNotSuspendingTransaction() {
        check(inTransaction() || suspendingTransactionId.get() == null) {
            "Cannot access database on a different coroutine context inherited from a suspending transaction."
        }
    }

    // Transactions belong to the calling thread (platform SQLiteSession), and they nest.
    open fun beginTransaction() {
        assertNotMainThread()
        // The transaction is always exclusive here, while Room starts a non-exclusive one when
        // write-ahead logging is on.
        openHelper.writableDatabase.beginTransaction()
    }

    open fun setTransactionSuccessful() = openHelper.writableDatabase.setTransactionSuccessful()
    open fun endTransaction() = openHelper.writableDatabase.endTransaction()
    open fun inTransaction(): Boolean = openHelper.writableDatabase.inTransaction()

    open fun compileStatement(sql: String): SupportSQLiteStatement {
        assertNotMainThread()
        assertNotSuspendingTransaction()
        return openHelper.writableDatabase.compileStatement(sql)
    }

    open fun query(query: SupportSQLiteQuery, signal: CancellationSignal?): Cursor {
        assertNotMainThread()
        assertNotSuspendingTransaction()
        return openHelper.writableDatabase.query(query, signal)
    }

    /** Hooks told about database events; the defaults do nothing. */
    open class Callback {
        open fun onCreate(db: SupportSQLiteDatabase) {}
        open fun onOpen(db: SupportSQLiteDatabase) {}
        open fun onDestructiveMigration(db: SupportSQLiteDatabase) {}
    }

    /** The migrations given to the builder; a later one with the same versions replaces an earlier one. */
    class MigrationContainer {
        private val migrations = LinkedHashMap<Pair<Int, Int>, Migration>()

        fun addMigrations(vararg migrations: Migration) {
            for (m in migrations) this.migrations[m.startVersion to m.endVersion] = m
        }

        /** Each step takes the migration that goes furthest towards [end]; null when there is no path. */
        fun findMigrationPath(start: Int, end: Int): List<Migration>? {
            val upgrade = end > start
            val path = ArrayList<Migration>()
            var current = start
            while (current != end) {
                val next = migrations.values
                    .filter { it.startVersion == current && if (upgrade) it.endVersion in current + 1..end else it.endVersion in end until current }
                    .maxByOrNull { if (upgrade) it.endVersion else -it.endVersion } ?: return null
                path += next
                current = next.endVersion
            }
            return path
        }
    }

    open class Builder<T : RoomDatabase> internal constructor(
        private val context: Context,
        private val klass: Class<T>,
        private val name: String?,
    ) {
        private val migrationContainer = MigrationContainer()
        private var factory: SupportSQLiteOpenHelper.Factory? = null

        open fun addMigrations(vararg migrations: Migration): Builder<T> = apply { migrationContainer.addMigrations(*migrations) }

        /** Replaces the default platform-backed factory. */
        open fun openHelperFactory(factory: SupportSQLiteOpenHelper.Factory?): Builder<T> = apply { this.factory = factory }

        /** Creates the generated `<Class>_Impl`; the file itself opens on first use. */
        open fun build(): T {
            // For a nested class this gives Outer$Db_Impl, while Room looks for Outer_Db_Impl,
            // joining the nesting with underscores.
            val implName = klass.name + "_Impl"
            @Suppress("UNCHECKED_CAST")
            val db = try {
                Class.forName(implName, true, klass.classLoader).getDeclaredConstructor().newInstance() as T
            } catch (e: ClassNotFoundException) {
                throw RuntimeException("Cannot find implementation for ${klass.canonicalName}. $implName does not exist", e)
            }
            db.init(DatabaseConfiguration(context, name, factory ?: FrameworkSQLiteOpenHelperFactory(), migrationContainer))
            return db
        }
    }
}

/** Marks a coroutine as running inside [withTransaction]; [dispatcher] is bound to the transaction's thread. */
internal class TransactionElement(val dispatcher: ContinuationInterceptor) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<TransactionElement>
}

/**
 * Runs [block] in one transaction: committed when it returns, rolled back when it throws. The block
 * runs on a thread reserved for this transaction, and DAO calls made inside it (through
 * CoroutinesRoom) come back to that thread, so they join the transaction instead of waiting for it.
 */
suspend fun <R> RoomDatabase.withTransaction(block: suspend () -> R): R {
    currentCoroutineContext()[TransactionElement]?.let { outer ->
        return withContext(outer.dispatcher) { runTransaction(block) }
    }
    val control = Job()
    val dispatcher = acquireTransactionThread(control)
    try {
        val context = dispatcher + TransactionElement(dispatcher) +
            suspendingTransactionId.asContextElement(System.identityHashCode(control))
        return withContext(context) { runTransaction(block) }
    } finally {
        control.cancel()
    }
}

private suspend fun <R> RoomDatabase.runTransaction(block: suspend () -> R): R {
    beginTransaction()
    try {
        val result = block()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}

// Starts a thread whose event loop serves only this transaction until [control] is cancelled.
private suspend fun acquireTransactionThread(control: Job): ContinuationInterceptor =
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { control.cancel() }
        // A new thread is started for each outermost transaction, while Room borrows one from its
        // transaction executor.
        thread(name = "room-transaction", isDaemon = true) {
            runBlocking {
                continuation.resume(coroutineContext[ContinuationInterceptor]!!)
                control.join()
            }
        }
    }
