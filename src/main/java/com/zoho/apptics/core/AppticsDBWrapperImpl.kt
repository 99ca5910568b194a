/*
 * Opens the app's single Room database and, when local data encryption is on, first turns an
 * existing plain database file into an encrypted one. getInstance runs on the IO dispatcher under
 * a mutex and does three things in order: it converts the file with encryptDbIfNecessary, checks
 * that the key opens the result, and builds Room with every migration and, when encryption is on,
 * a SQLCipher open helper. The built database is stored in the companion's INSTANCE, and later
 * calls return that stored instance without repeating any step.
 */
package com.zoho.apptics.core

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.room.Room
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteNotADatabaseException
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

internal class AppticsDBWrapperImpl(
    private val dbKey: DBKey,
    private val context: Context
) : AppticsDBWrapper {

    companion object {
        /**
         * This is shared by every wrapper instance. getInstance assigns it once while holding the
         * mutex, and from then on it skips the conversion and the build.
         */
        internal var INSTANCE: AppticsDB? = null
    }

    /**
     * This mutex lets only one coroutine at a time convert, check or build the database, so a
     * second caller waits and then finds INSTANCE already set.
     */
    private val encryptionMutex = Mutex()

    /**
     * This returns early when encryption is off, when the file is missing, or when the file fails
     * to open without a key; that last case is logged and the file is left for the key check in
     * getInstance.
     */
    @WorkerThread
    private suspend fun encryptDbIfNecessary() = withContext(Dispatchers.IO) {
        if (AppticsModule.localDataEncryption) {
            // The native library is loaded here, before any SQLiteDatabase call below uses it.
            System.loadLibrary("sqlcipher")
            var dbBackup: java.io.File? = null
            try {
                val existingDBFile: java.io.File = context.getDatabasePath("apptics-core.db")
                if (existingDBFile.exists().not()) return@withContext
                val existingDB: SQLiteDatabase = try {
                    SQLiteDatabase.openDatabase(existingDBFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                } catch (e: Exception) {
                    DebugLogger.error("AppticsDBWrapper", e)
                    return@withContext
                }

                delay(800)

                // Export the plain database into an encrypted copy, then replace the original with it.
                dbBackup = java.io.File.createTempFile(
                    "temp",
                    ".db",
                    context.cacheDir
                )
                val dbKey = dbKey.key
                // The ATTACH with a key creates the temp file as an encrypted database, and
                // sqlcipher_export then copies the schema and data of main into it.
                existingDB.rawExecSQL("ATTACH DATABASE '${dbBackup.path}' AS encrypted KEY '$dbKey';")
                existingDB.rawExecSQL("SELECT sqlcipher_export('encrypted');")
                existingDB.rawExecSQL("DETACH DATABASE encrypted;")

                val db = SQLiteDatabase.openDatabase(dbBackup.path, dbKey, null, SQLiteDatabase.OPEN_READWRITE, null)
                // The user version is carried over so that Room reads the same schema version and
                // runs only the migrations that are still due.
                db.version = existingDB.version
                db.close()
                existingDB.close()

                // Both handles are closed before this point, so the delete and rename swap the
                // encrypted copy in under the original file name.
                existingDBFile.delete()
                dbBackup.renameTo(existingDBFile)
            } catch (e: Exception) {
                DebugLogger.error("AppticsDBWrapper", e)
                dbBackup?.delete()
                try {
                    context.getDatabasePath("apptics-core.db")?.delete()
                } catch (e: Exception) {
                    DebugLogger.error("AppticsDBWrapper", e)
                }
            }
        }
    }

    @WorkerThread
    override suspend fun getInstance(): AppticsDB = withContext(Dispatchers.IO) {
        encryptionMutex.withLock {
            if (INSTANCE == null) {
                encryptDbIfNecessary()

                // Make sure the key opens the existing database; a file that can't be read with it is deleted.
                if (AppticsModule.localDataEncryption) {
                    try {
                        val dbFile = context.getDatabasePath("apptics-core.db")
                        if (dbFile.exists()) {
                            val passphrase = dbKey.key
                            val db = SQLiteDatabase.openDatabase(
                                dbFile.path, 
                                passphrase,
                                null,
                                SQLiteDatabase.OPEN_READWRITE,
                                null
                            )
                            db.close()
                        }
                    } catch (e: SQLiteNotADatabaseException) {
                        try {
                            context.getDatabasePath("apptics-core.db")?.delete()
                        } catch (innerException: Exception) {
                        }
                    } catch (e: Exception) {
                        DebugLogger.error("AppticsDBWrapper", e)
                    }
                }

                // These migrations take a file at any version from 1 up to 11 one step at a time.
                val databaseBuilder = Room.databaseBuilder(
                    AppticsCoreGraph.appContext,
                    AppticsDB::class.java,
                    "apptics-core.db"
                ).addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)

                if (AppticsModule.localDataEncryption) {
                    val passphrase = AppticsCoreGraph.dbKey.key.toByteArray()
                    val factory = SupportOpenHelperFactory(
                        passphrase,
                    )
                    // With this factory Room opens the file through SQLCipher using the passphrase
                    // bytes.
                    databaseBuilder.openHelperFactory(factory)
                }
                INSTANCE = databaseBuilder.build()
            }
            // INSTANCE is non-null here because the block above either found it already set or
            // assigned it.
            INSTANCE!!
        }
    }
}
