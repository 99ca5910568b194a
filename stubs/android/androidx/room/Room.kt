// Stand-in for androidx.room:room-runtime Room, DatabaseConfiguration and CoroutinesRoom.
package androidx.room

import android.content.Context
import android.os.CancellationSignal
import androidx.sqlite.db.SupportSQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable
import kotlin.coroutines.cancellation.CancellationException

object Room {
    /** [name] is the file name under the app's database directory. */
    @JvmStatic
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String?): RoomDatabase.Builder<T> {
        require(!name.isNullOrBlank()) { "Cannot build a database with null or empty name." }
        return RoomDatabase.Builder(context, klass, name)
    }
}

/** What the generated database needs to create its open helper. */
class DatabaseConfiguration(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val sqliteOpenHelperFactory: SupportSQLiteOpenHelper.Factory,
    @JvmField val migrationContainer: RoomDatabase.MigrationContainer,
)

/** Runs the blocking bodies of suspend DAO methods off the caller's thread. */
class CoroutinesRoom private constructor() {
    companion object {
        /**
         * Runs [callable] in place when this thread is already in a transaction, on the transaction's
         * thread inside [withTransaction], else on the IO pool (writes one at a time).
         */
        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R {
            if (db.isOpenInternal && db.inTransaction()) return callable.call()
            val context = currentCoroutineContext()[TransactionElement]?.dispatcher
                ?: if (inTransaction) db.transactionDispatcher else Dispatchers.IO
            return withContext(context) { callable.call() }
        }

        /** As above; a cancelled caller also cancels [cancellationSignal]. */
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            cancellationSignal: CancellationSignal?,
            callable: Callable<R>,
        ): R = try {
            execute(db, inTransaction, callable)
        } catch (e: CancellationException) {
            // This is reached only after the blocking call returns, while Room cancels the signal
            // at once, even while the query is still running.
            cancellationSignal?.cancel()
            throw e
        }
    }
}
