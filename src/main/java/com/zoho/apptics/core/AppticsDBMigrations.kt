/*
 * Upgrades the on-device Room database one schema version at a time, from 1 up to 11, with one
 * Migration object per step. Room runs the chain of steps between the stored version and the
 * current one, so each step assumes the schema the step before it left behind. Most steps only add
 * columns with ALTER TABLE. Where columns are dropped, a constraint changes or a unique index is
 * reshaped, the step renames the table to a temp name, recreates it, refills it with INSERT ...
 * SELECT and then drops the temp table.
 */
package com.zoho.apptics.core

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * SQLite accepts ADD COLUMN with NOT NULL only when a non-null DEFAULT is given, so existing user
 * rows receive 0 here; the same rule accounts for the defaults in the later additive steps.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE AppticsUserInfo ADD COLUMN fromOldSDK INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rows already stored in these three tables get 0 rather than a recorded session start
        // time.
        database.execSQL("ALTER TABLE EngagementStats ADD COLUMN sessionStartTime INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE CrashStats ADD COLUMN sessionStartTime INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE NonFatalStats ADD COLUMN sessionStartTime INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Every existing user row starts with the empty-string default in both org columns.
        database.execSQL("ALTER TABLE AppticsUserInfo ADD COLUMN orgId TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE AppticsUserInfo ADD COLUMN appticsOrgId TEXT NOT NULL DEFAULT ''")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing crash and non-fatal rows get 0 for these flags; step 5 to 6 rebuilds both
        // tables without these two columns.
        database.execSQL("ALTER TABLE CrashStats ADD COLUMN isJsCrash INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE NonFatalStats ADD COLUMN isJsException INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Renaming first frees the table names, so the CREATE TABLE IF NOT EXISTS below actually
        // creates the new tables; if the old names were still taken it would quietly do nothing.
        database.execSQL("ALTER TABLE CrashStats RENAME TO temp_CrashStats")
        database.execSQL("ALTER TABLE NonFatalStats RENAME TO temp_NonFatalStats")

        // The rebuilt tables keep only the columns listed, so isJsCrash and isJsException from the
        // previous step are not carried over.
        database.execSQL("CREATE TABLE IF NOT EXISTS `CrashStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `crashJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `NonFatalStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nonFatalJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL)")

        // rowId is copied explicitly, so existing ids are kept and AUTOINCREMENT continues above
        // the largest copied id.
        database.execSQL("INSERT INTO `CrashStats` (`deviceRowId`, `userRowId`, `rowId`, `crashJson`, `syncFailedCounter`, `sessionStartTime`) SELECT `deviceRowId`, `userRowId`, `rowId`, `crashJson`, `syncFailedCounter`, `sessionStartTime` FROM temp_CrashStats")
        database.execSQL("INSERT INTO `NonFatalStats`(`deviceRowId`,`userRowId`,`sessionId`,`rowId`, `nonFatalJson`, `syncFailedCounter`, `sessionStartTime`) SELECT `deviceRowId`,`userRowId`,`sessionId`, `rowId`, `nonFatalJson`, `syncFailedCounter`,`sessionStartTime` FROM temp_NonFatalStats")

        // The temp tables are dropped only after both copies have run, because the INSERT ...
        // SELECT statements read from them.
        database.execSQL("DROP TABLE temp_CrashStats")
        database.execSQL("DROP TABLE temp_NonFatalStats")

        // ANRStats is new at this version and starts empty.
        database.execSQL("CREATE TABLE IF NOT EXISTS `ANRStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `anrJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL)")
    }
}

val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // PNStats is new at this version and starts empty.
        database.execSQL("CREATE TABLE IF NOT EXISTS `PNStats` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceRowId` INTEGER NOT NULL, `isAnon` INTEGER NOT NULL, `status` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `notificationId` INTEGER NOT NULL, `syncFailedCounter` INTEGER NOT NULL)")

        database.execSQL("ALTER TABLE AppticsUserInfo RENAME TO temp_AppticsUserInfo")
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `AppticsUserInfo` " +
                "(`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `appVersionId` TEXT NOT NULL, `isCurrent` INTEGER NOT NULL, `appticsUserId` TEXT NOT NULL, `orgId` TEXT NOT NULL, `appticsOrgId` TEXT NOT NULL, `fromOldSDK` INTEGER NOT NULL, `isCustomerTracked` INTEGER NOT NULL)"
        )
        // The unique index is built before the copy so that INSERT OR IGNORE below skips any row
        // whose (userId, orgId) pair is already present; for example, two old rows with userId u1
        // and orgId o1 end up as a single row.
        database.execSQL("CREATE UNIQUE INDEX index_AppticsUserInfo_userId_orgId ON `AppticsUserInfo` (`userId`, `orgId`)")

        // The constant 1 in the SELECT sets isCustomerTracked to 1 for every copied user, whatever
        // the old row held.
        database.execSQL(
            "INSERT OR IGNORE INTO `AppticsUserInfo` (`rowId`, `userId`, `appVersionId`, `isCurrent`, `appticsUserId`, `orgId`, `appticsOrgId`, `fromOldSDK`, `isCustomerTracked`) " +
                "SELECT `rowId`, `userId`, `appVersionId`, `isCurrent`, `appticsUserId`, `orgId`, `appticsOrgId`, `fromOldSDK`, 1 " +
                "FROM temp_AppticsUserInfo"
        )
        database.execSQL("DROP TABLE temp_AppticsUserInfo")
    }
}

val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column is nullable with no default, so existing rows get NULL and SQLite needs no
        // DEFAULT clause.
        database.execSQL("ALTER TABLE AppticsUserInfo ADD COLUMN userProperties TEXT")
    }
}

val MIGRATION_8_9 = object : Migration(8, 9) {
    // Adds twelve columns, three to each of four tables, all defaulting to 0, so every existing
    // row starts with retryCount 0 and both attempt timestamps 0.
    override fun migrate(database: SupportSQLiteDatabase) {
        // EngagementStats — add retry and attempt timestamp columns
        database.execSQL("ALTER TABLE EngagementStats ADD COLUMN retryCount INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE EngagementStats ADD COLUMN firstAttemptTimestamp INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE EngagementStats ADD COLUMN lastAttemptTimestamp INTEGER NOT NULL DEFAULT 0")

        // ANRStats — add retry and attempt timestamp columns
        database.execSQL("ALTER TABLE ANRStats ADD COLUMN retryCount INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE ANRStats ADD COLUMN firstAttemptTimestamp INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE ANRStats ADD COLUMN lastAttemptTimestamp INTEGER NOT NULL DEFAULT 0")

        // CrashStats — add retry and attempt timestamp columns
        database.execSQL("ALTER TABLE CrashStats ADD COLUMN retryCount INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE CrashStats ADD COLUMN firstAttemptTimestamp INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE CrashStats ADD COLUMN lastAttemptTimestamp INTEGER NOT NULL DEFAULT 0")

        // NonFatalStats — add retry and attempt timestamp columns
        database.execSQL("ALTER TABLE NonFatalStats ADD COLUMN retryCount INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE NonFatalStats ADD COLUMN firstAttemptTimestamp INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE NonFatalStats ADD COLUMN lastAttemptTimestamp INTEGER NOT NULL DEFAULT 0")
    }
}

/**
 * Rebuilds AppticsUserInfo with the same columns and index it had after step 7 to 8. Unlike step 6
 * to 7, it carries isCustomerTracked and userProperties through unchanged. Rows that collide on
 * (userId, orgId) are again skipped by INSERT OR IGNORE.
 */
val MIGRATION_9_10 = object : Migration(9, 10) {
    // The index is dropped first because in SQLite an index follows its table through RENAME and
    // keeps its name; without the drop, the CREATE UNIQUE INDEX below would fail on the existing
    // name.
    override fun migrate(database: SupportSQLiteDatabase) {
        // Drop the old unique index
        database.execSQL("DROP INDEX IF EXISTS index_AppticsUserInfo_userId_orgId")

        // Rename existing table
        database.execSQL("ALTER TABLE AppticsUserInfo RENAME TO temp_AppticsUserInfo")

        // Create new table with userProperties column
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `AppticsUserInfo` " +
                "(`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`userId` TEXT NOT NULL, `appVersionId` TEXT NOT NULL, " +
                "`isCurrent` INTEGER NOT NULL, `appticsUserId` TEXT NOT NULL, " +
                "`orgId` TEXT NOT NULL, `appticsOrgId` TEXT NOT NULL, " +
                "`fromOldSDK` INTEGER NOT NULL, `isCustomerTracked` INTEGER NOT NULL, " +
                "`userProperties` TEXT)"
        )

        // Recreate the unique index
        database.execSQL("CREATE UNIQUE INDEX index_AppticsUserInfo_userId_orgId ON `AppticsUserInfo` (`userId`, `orgId`)")

        // Copy existing data, keeping each user's customer tracking flag
        database.execSQL(
            "INSERT OR IGNORE INTO `AppticsUserInfo` " +
                "(`rowId`, `userId`, `appVersionId`, `isCurrent`, `appticsUserId`, `orgId`, `appticsOrgId`, `fromOldSDK`, `isCustomerTracked`, `userProperties`) " +
                "SELECT `rowId`, `userId`, `appVersionId`, `isCurrent`, `appticsUserId`, `orgId`, `appticsOrgId`, `fromOldSDK`, `isCustomerTracked`, `userProperties` " +
                "FROM temp_AppticsUserInfo"
        )

        // Drop temporary table
        database.execSQL("DROP TABLE temp_AppticsUserInfo")
    }
}

/**
 * Adds dc to devices and widens the user uniqueness key to (userId, orgId, dc). Every migrated
 * user row gets dc '', so a later row (u1, o1, 'x') can sit beside a migrated (u1, o1, '').
 */
val MIGRATION_10_11 = object : Migration(10, 11) {
    // The old two-column index is dropped before the rename for the same name-clash reason as in
    // step 9 to 10. The new index has a different name, so it cannot collide with the old one.
    override fun migrate(database: SupportSQLiteDatabase) {
        // 1. Add dc column to AppticsDeviceInfo with non-null default ''
        database.execSQL("ALTER TABLE AppticsDeviceInfo ADD COLUMN dc TEXT NOT NULL DEFAULT ''")

        // 2. Drop the old unique index
        database.execSQL("DROP INDEX IF EXISTS index_AppticsUserInfo_userId_orgId")

        // 3. Rename existing AppticsUserInfo to temp
        database.execSQL("ALTER TABLE AppticsUserInfo RENAME TO temp_AppticsUserInfo")

        // 4. Create new AppticsUserInfo with dc column
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `AppticsUserInfo` " +
                "(`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`userId` TEXT NOT NULL, `appVersionId` TEXT NOT NULL, " +
                "`isCurrent` INTEGER NOT NULL, `appticsUserId` TEXT NOT NULL, " +
                "`orgId` TEXT NOT NULL, `appticsOrgId` TEXT NOT NULL, " +
                "`fromOldSDK` INTEGER NOT NULL, `isCustomerTracked` INTEGER NOT NULL, " +
                "`userProperties` TEXT, `dc` TEXT NOT NULL DEFAULT '')"
        )

        // 5. Create new 3-column unique index
        database.execSQL("CREATE UNIQUE INDEX index_AppticsUserInfo_userId_orgId_dc ON `AppticsUserInfo` (`userId`, `orgId`, `dc`)")

        // 6. Copy existing data with empty-string dc
        database.execSQL(
            "INSERT OR IGNORE INTO `AppticsUserInfo` " +
                "(`rowId`, `userId`, `appVersionId`, `isCurrent`, `appticsUserId`, `orgId`, `appticsOrgId`, `fromOldSDK`, `isCustomerTracked`, `userProperties`, `dc`) " +
                "SELECT `rowId`, `userId`, `appVersionId`, `isCurrent`, `appticsUserId`, `orgId`, `appticsOrgId`, `fromOldSDK`, `isCustomerTracked`, `userProperties`, '' " +
                "FROM temp_AppticsUserInfo"
        )

        // 7. Drop temporary table
        database.execSQL("DROP TABLE temp_AppticsUserInfo")
    }
}
