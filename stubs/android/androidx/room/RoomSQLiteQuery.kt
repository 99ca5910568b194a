// Stand-in for androidx.room:room-runtime RoomSQLiteQuery: a pooled query with its bind arguments.
package androidx.room

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.TreeMap

/** Arguments are bound (1-based) on the caller's thread and applied when the query runs. */
class RoomSQLiteQuery private constructor(private val capacity: Int) : SupportSQLiteQuery {
    override var sql: String = ""
        private set
    private var argCount = 0
    private val args = arrayOfNulls<Any>(capacity + 1)

    /**
     * Only null, long and string bindings exist here, while Room also binds doubles and blobs.
     */
    fun bindNull(index: Int) { args[index] = null }
    fun bindLong(index: Int, value: Long) { args[index] = value }
    fun bindString(index: Int, value: String) { args[index] = value }

    override fun bindTo(statement: SupportSQLiteProgram) {
        for (i in 1..argCount) {
            when (val value = args[i]) {
                null -> statement.bindNull(i)
                is Long -> statement.bindLong(i, value)
                else -> statement.bindString(i, value as String)
            }
        }
    }

    /** Returns this query to the pool; it must not be used afterwards. */
    fun release() {
        args.fill(null)
        synchronized(pool) {
            pool[capacity] = this
            if (pool.size > POOL_LIMIT) repeat(pool.size - DESIRED_POOL_SIZE) { pool.pollFirstEntry() }
        }
    }

    companion object {
        private const val POOL_LIMIT = 15
        private const val DESIRED_POOL_SIZE = 10
        private val pool = TreeMap<Int, RoomSQLiteQuery>()

        /** Reuses a released query with room for [argumentCount] arguments, or makes a new one. */
        @JvmStatic
        fun acquire(query: String, argumentCount: Int): RoomSQLiteQuery {
            val reused = synchronized(pool) { pool.ceilingEntry(argumentCount)?.let { pool.remove(it.key) } }
            return (reused ?: RoomSQLiteQuery(argumentCount)).apply {
                sql = query
                argCount = argumentCount
            }
        }
    }
}
