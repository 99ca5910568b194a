// Stand-in for androidx.room:room-runtime RoomOpenHelper: creates, migrates and checks the schema.
package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Open callback of a Room database. The identity hash in room_master_table (row 42) tells whether
 * the file was written for this schema; [legacyHash] is the hash older Room versions stored.
 */
open class RoomOpenHelper(
    private var configuration: DatabaseConfiguration?,
    private val delegate: Delegate,
    private val identityHash: String,
    private val legacyHash: String,
) : SupportSQLiteOpenHelper.Callback(delegate.version) {

    override fun onCreate(db: SupportSQLiteDatabase) {
        // Room also validates the schema here when the file already had tables, but this stub does
        // not.
        delegate.createAllTables(db)
        updateIdentity(db)
        delegate.onCreate(db)
    }

    /** Runs the builder's migrations in order, then checks the result against the entities. */
    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // This always throws when there is no path, while Room can drop and recreate the tables
        // when destructive fallback is allowed.
        val migrations = configuration?.migrationContainer?.findMigrationPath(oldVersion, newVersion)
            ?: throw IllegalStateException(
                "A migration from $oldVersion to $newVersion was required but not found. Please provide the " +
                    "necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...)."
            )
        delegate.onPreMigrate(db)
        for (migration in migrations) migration.migrate(db)
        val result = delegate.onValidateSchema(db)
        check(result.isValid) { "Migration didn't properly handle: ${result.expectedFoundMsg}" }
        delegate.onPostMigrate(db)
        updateIdentity(db)
    }

    override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
        onUpgrade(db, oldVersion, newVersion)

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        checkIdentity(db)
        delegate.onOpen(db)
        configuration = null
    }

    private fun checkIdentity(db: SupportSQLiteDatabase) {
        val hasMasterTable = db.query(
            "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = '$MASTER_TABLE'"
        ).use { it.moveToFirst() }
        if (hasMasterTable) {
            val found = db.query("SELECT identity_hash FROM $MASTER_TABLE WHERE id = 42 LIMIT 1")
                .use { if (it.moveToFirst()) it.getString(0) else null }
            check(found == identityHash || found == legacyHash) {
                "Room cannot verify the data integrity. Looks like you've changed schema but forgot to update " +
                    "the version number. Expected identity hash: $identityHash, found: $found"
            }
        } else {
            // A file written without Room: accepted only if its tables already match the entities.
            val result = delegate.onValidateSchema(db)
            check(result.isValid) { "Pre-packaged database has an invalid schema: ${result.expectedFoundMsg}" }
            delegate.onPostMigrate(db)
            updateIdentity(db)
        }
    }

    private fun updateIdentity(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $MASTER_TABLE (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.compileStatement("INSERT OR REPLACE INTO $MASTER_TABLE (id,identity_hash) VALUES(42, ?)").use {
            it.bindString(1, identityHash)
            it.executeInsert()
        }
    }

    /** The generated schema code. */
    abstract class Delegate(@JvmField val version: Int) {
        abstract fun createAllTables(db: SupportSQLiteDatabase)
        abstract fun dropAllTables(db: SupportSQLiteDatabase)
        abstract fun onCreate(db: SupportSQLiteDatabase)
        abstract fun onOpen(db: SupportSQLiteDatabase)
        abstract fun onPreMigrate(db: SupportSQLiteDatabase)
        abstract fun onPostMigrate(db: SupportSQLiteDatabase)
        abstract fun onValidateSchema(db: SupportSQLiteDatabase): ValidationResult
    }

    class ValidationResult(@JvmField val isValid: Boolean, @JvmField val expectedFoundMsg: String?)

    private companion object {
        const val MASTER_TABLE = "room_master_table"
    }
}
