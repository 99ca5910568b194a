// Stand-in for androidx.room:room-runtime InvalidationTracker. Nothing observes tables in this
// project, so it only keeps the observable table names and sets up the connection for tracking.
package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase

open class InvalidationTracker(
    internal val database: RoomDatabase,
    internal val shadowTablesMap: Map<String, String>,
    internal val viewTables: Map<String, Set<String>>,
    vararg tableNames: String,
) {
    val tableNames: List<String> = tableNames.toList()

    @Volatile
    private var initialized = false

    /** Called once the database is open: prepares the temp table Room logs table changes into. */
    @Synchronized
    fun internalInit(db: SupportSQLiteDatabase) {
        if (initialized) return
        db.execSQL("PRAGMA temp_store = MEMORY;")
        db.execSQL("PRAGMA recursive_triggers='ON';")
        db.execSQL("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
        // Room also installs change triggers at this point, but this stub never does.
        initialized = true
    }
}
