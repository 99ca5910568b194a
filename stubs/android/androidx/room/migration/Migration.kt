// Stand-in for androidx.room:room-runtime migrations (androidx.room.migration).
package androidx.room.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Moves a database from [startVersion] to [endVersion]; run inside the open transaction. */
abstract class Migration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {
    abstract fun migrate(database: SupportSQLiteDatabase)
}

/** Marker for the specs of automatic migrations (none are declared here). */
interface AutoMigrationSpec
