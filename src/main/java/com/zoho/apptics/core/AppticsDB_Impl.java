/*
 * Defines the SQLite schema behind AppticsDB on the Room library: ten tables, from
 * AppticsDeviceInfo through PNStats, plus Room's own room_master_table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks these tables, and Room calls its hooks as
 * the database file is created, opened, migrated or rebuilt. onOpen stores the opened connection
 * and starts invalidation tracking before any registered callback sees the database. Each DAO
 * getter builds one implementation the first time it is called, bound to this database object, and
 * reuses it afterwards. clearAllTables empties every table in one transaction, then checkpoints
 * and compacts the file.
 */
package com.zoho.apptics.core;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zoho.apptics.core.device.DeviceDao;
import com.zoho.apptics.core.device.DeviceDao_Impl;
import com.zoho.apptics.core.engage.EngagementDao;
import com.zoho.apptics.core.engage.EngagementDao_Impl;
import com.zoho.apptics.core.exceptions.ANRDao;
import com.zoho.apptics.core.exceptions.ANRDao_Impl;
import com.zoho.apptics.core.exceptions.CrashDao;
import com.zoho.apptics.core.exceptions.CrashDao_Impl;
import com.zoho.apptics.core.exceptions.NonFatalDao;
import com.zoho.apptics.core.exceptions.NonFatalDao_Impl;
import com.zoho.apptics.core.feedback.AttachmentDao;
import com.zoho.apptics.core.feedback.AttachmentDao_Impl;
import com.zoho.apptics.core.feedback.FeedbackDao;
import com.zoho.apptics.core.feedback.FeedbackDao_Impl;
import com.zoho.apptics.core.jwt.JwtDao;
import com.zoho.apptics.core.jwt.JwtDao_Impl;
import com.zoho.apptics.core.user.UserDao;
import com.zoho.apptics.core.user.UserDao_Impl;
import com.zoho.apptics.pns.PNStatsDao;
import com.zoho.apptics.pns.PNStatsDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppticsDB that supplies the table definitions, schema check, change tracking, converter
 * requirements and DAO instances Room needs at runtime. The class is final, so any schema change
 * means editing the CREATE statements, the expected TableInfo layouts and the hash strings
 * together; if they drift apart, validation fails on open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppticsDB_Impl extends AppticsDB {
  // Every DAO field starts null and is filled at most once by its getter. volatile is what lets
  // the getter's unlocked first read safely return an instance that another thread built and
  // published under the lock.
  private volatile DeviceDao _deviceDao;

  private volatile UserDao _userDao;

  private volatile JwtDao _jwtDao;

  private volatile EngagementDao _engagementDao;

  private volatile NonFatalDao _nonFatalDao;

  private volatile CrashDao _crashDao;

  private volatile FeedbackDao _feedbackDao;

  private volatile AttachmentDao _attachmentDao;

  private volatile ANRDao _aNRDao;

  private volatile PNStatsDao _pNStatsDao;

  // Called by RoomDatabase during initialisation with the builder's configuration. The delegate
  // carries schema version 11, and RoomOpenHelper uses the two hash strings at the end to decide
  // whether an existing file already matches this schema. It compares the identity hash stored in
  // room_master_table with the first string and falls back to the second. Depending on the result,
  // RoomOpenHelper accepts the file, runs migrations, or rebuilds the tables. The method returns
  // whatever helper the configured factory builds.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The version passed here is compared with the version stored in the file. A file at a lower
    // version goes through upgrade, which runs migrations or a destructive rebuild. The first hash
    // string passed after this delegate must be the same literal that createAllTables writes into
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
      // Runs when the database file is first created, and again after dropAllTables during a
      // destructive rebuild. IF NOT EXISTS turns each statement into a no-op for a table that is
      // already present, so running it on a partly built file does not raise an error.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column here is NOT NULL, so each insert must supply all 32 non-key values. rowId
        // uses AUTOINCREMENT, so SQLite never hands out a used id again, even after its row is
        // deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppticsDeviceInfo` (`uuid` TEXT NOT NULL, `model` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `appVersionName` TEXT NOT NULL, `appVersionCode` TEXT NOT NULL, `serviceProvider` TEXT NOT NULL, `timeZone` TEXT NOT NULL, `ram` TEXT NOT NULL, `rom` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `screenWidth` TEXT NOT NULL, `screenHeight` TEXT NOT NULL, `appticsAppVersionId` TEXT NOT NULL, `appticsAppReleaseVersionId` TEXT NOT NULL, `appticsPlatformId` TEXT NOT NULL, `appticsFrameworkId` TEXT NOT NULL, `appticsAaid` TEXT NOT NULL, `appticsApid` TEXT NOT NULL, `appticsMapId` TEXT NOT NULL, `appticsRsaKey` TEXT NOT NULL, `dc` TEXT NOT NULL, `isDirty` INTEGER NOT NULL, `isAnonDirty` INTEGER NOT NULL, `isValid` INTEGER NOT NULL, `deviceTypeId` INTEGER NOT NULL, `timeZoneId` INTEGER NOT NULL, `modelId` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `anonymousId` TEXT NOT NULL, `osVersionId` INTEGER NOT NULL, `flagTime` INTEGER NOT NULL, `os` TEXT NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // AppticsJwtInfo is keyed by the text column mappedDeviceId instead of an integer rowId. A
        // second row with an equal mappedDeviceId therefore violates the primary key rather than
        // adding a new row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppticsJwtInfo` (`mappedDeviceId` TEXT NOT NULL, `authToken` TEXT NOT NULL, `fetchedTimeInMillis` INTEGER NOT NULL, `isAnonymous` INTEGER NOT NULL, `anonymousIdTime` INTEGER NOT NULL, `mappedIdForRefresh` TEXT NOT NULL, `mappedUserIds` TEXT NOT NULL, PRIMARY KEY(`mappedDeviceId`))");
        // userProperties is the one column in the whole schema declared without NOT NULL, so it is
        // the only place a row can hold SQL NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppticsUserInfo` (`userId` TEXT NOT NULL, `appVersionId` TEXT NOT NULL, `isCurrent` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appticsUserId` TEXT NOT NULL, `orgId` TEXT NOT NULL, `appticsOrgId` TEXT NOT NULL, `fromOldSDK` INTEGER NOT NULL, `isCustomerTracked` INTEGER NOT NULL, `userProperties` TEXT, `dc` TEXT NOT NULL)");
        // A unique index over (userId, orgId, dc). Rows ("u1","o1","d1") and ("u1","o1","d2") can
        // coexist because dc differs. A second ("u1","o1","d1") violates the index, and SQLite
        // rejects it unless the insert names a conflict clause.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AppticsUserInfo_userId_orgId_dc` ON `AppticsUserInfo` (`userId`, `orgId`, `dc`)");
        // deviceRowId and userRowId are plain INTEGER columns with no FOREIGN KEY clause. SQLite
        // therefore enforces no link to any other table, and deleting rows elsewhere never
        // cascades into this one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EngagementStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionStartTime` INTEGER NOT NULL, `statsJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `firstAttemptTimestamp` INTEGER NOT NULL, `lastAttemptTimestamp` INTEGER NOT NULL)");
        // NonFatalStats has the same counter and timestamp columns as EngagementStats, plus
        // sessionId and nonFatalJson, for 10 columns in all.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NonFatalStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nonFatalJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `firstAttemptTimestamp` INTEGER NOT NULL, `lastAttemptTimestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CrashStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `crashJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `firstAttemptTimestamp` INTEGER NOT NULL, `lastAttemptTimestamp` INTEGER NOT NULL)");
        // FeedbackEntity keeps only syncFailedCounter and none of the retryCount or
        // attempt-timestamp columns found on the stats tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FeedbackEntity` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feedbackId` INTEGER NOT NULL, `feedInfoJson` TEXT NOT NULL, `guestMam` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL)");
        // feedbackRowId is another unconstrained INTEGER, so attachment rows stay in place
        // whatever happens to FeedbackEntity rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AttachmentEntity` (`feedbackRowId` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileUri` TEXT NOT NULL, `isLogFile` INTEGER NOT NULL, `isDiagnosticsFile` INTEGER NOT NULL, `isImageFile` INTEGER NOT NULL, `syncFailedCounter` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ANRStats` (`deviceRowId` INTEGER NOT NULL, `userRowId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `anrJson` TEXT NOT NULL, `syncFailedCounter` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `firstAttemptTimestamp` INTEGER NOT NULL, `lastAttemptTimestamp` INTEGER NOT NULL)");
        // Unlike the other stats tables, PNStats declares rowId as its first column. Because
        // validation compares columns by name rather than position, this ordering has no effect on
        // the schema check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PNStats` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceRowId` INTEGER NOT NULL, `isAnon` INTEGER NOT NULL, `status` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `notificationId` INTEGER NOT NULL, `syncFailedCounter` INTEGER NOT NULL)");
        // Room's bookkeeping table. RoomOpenHelper reads identity_hash from it on open and
        // compares it with the hash given to its constructor.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row for that key. When createAllTables
        // runs again after a destructive rebuild, the stored hash is overwritten rather than
        // duplicated.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '00a4ec811ae82ecde1904c97bbdc6b4a')");
      }

      // Used when Room rebuilds the database instead of migrating it, and createAllTables runs
      // right after. Drop order does not matter, since no table declares a foreign key.
      // room_master_table is not dropped here; its row is replaced by the following
      // createAllTables.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `AppticsDeviceInfo`");
        db.execSQL("DROP TABLE IF EXISTS `AppticsJwtInfo`");
        db.execSQL("DROP TABLE IF EXISTS `AppticsUserInfo`");
        db.execSQL("DROP TABLE IF EXISTS `EngagementStats`");
        db.execSQL("DROP TABLE IF EXISTS `NonFatalStats`");
        db.execSQL("DROP TABLE IF EXISTS `CrashStats`");
        db.execSQL("DROP TABLE IF EXISTS `FeedbackEntity`");
        db.execSQL("DROP TABLE IF EXISTS `AttachmentEntity`");
        db.execSQL("DROP TABLE IF EXISTS `ANRStats`");
        db.execSQL("DROP TABLE IF EXISTS `PNStats`");
        // mCallbacks is null when no RoomDatabase.Callback was registered on the builder. It is
        // read once into a local and null-checked, then each callback is told about the
        // destructive rebuild.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards to registered callbacks.
      // Any seeding a callback does therefore lands in tables that already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Order matters here. mDatabase is assigned and the invalidation tracker is set up on this
      // connection before any callback runs, so a callback's onOpen already has a working database
      // and change tracking.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        // Prepares change tracking on this connection for the ten tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any Migration. DBUtil.dropFtsSyncTriggers removes Room's FTS content-sync
      // triggers, if any exist, so migration statements do not fire them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Called by RoomOpenHelper, for example after migrations, to compare each table as read from
      // the file against the layout expected here. Tables are checked in creation order, and the
      // method returns at the first mismatch. A report therefore names only one table even when
      // several differ. A false result makes RoomOpenHelper throw IllegalStateException carrying
      // the Expected/Found text built below.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The initial capacity of 33 equals the number of columns put below; it only sizes the
        // map. Each Column takes (name, affinity, notNull, primaryKeyPosition, default, origin)
        // and must agree with the CREATE TABLE. For example, "uuid" is TEXT, notNull true, and
        // position 0 because it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsAppticsDeviceInfo = new HashMap<String, TableInfo.Column>(33);
        _columnsAppticsDeviceInfo.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appVersionName", new TableInfo.Column("appVersionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appVersionCode", new TableInfo.Column("appVersionCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("serviceProvider", new TableInfo.Column("serviceProvider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("timeZone", new TableInfo.Column("timeZone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("ram", new TableInfo.Column("ram", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("rom", new TableInfo.Column("rom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("osVersion", new TableInfo.Column("osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("screenWidth", new TableInfo.Column("screenWidth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("screenHeight", new TableInfo.Column("screenHeight", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsAppVersionId", new TableInfo.Column("appticsAppVersionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsAppReleaseVersionId", new TableInfo.Column("appticsAppReleaseVersionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsPlatformId", new TableInfo.Column("appticsPlatformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsFrameworkId", new TableInfo.Column("appticsFrameworkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsAaid", new TableInfo.Column("appticsAaid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsApid", new TableInfo.Column("appticsApid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsMapId", new TableInfo.Column("appticsMapId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("appticsRsaKey", new TableInfo.Column("appticsRsaKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("dc", new TableInfo.Column("dc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Columns declared INTEGER are expected with INTEGER affinity. Reading back a column whose
        // declared type gives a different affinity makes the Column comparison, and so the whole
        // table check, fail.
        _columnsAppticsDeviceInfo.put("isDirty", new TableInfo.Column("isDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("isAnonDirty", new TableInfo.Column("isAnonDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("isValid", new TableInfo.Column("isValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("deviceTypeId", new TableInfo.Column("deviceTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("timeZoneId", new TableInfo.Column("timeZoneId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("modelId", new TableInfo.Column("modelId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("anonymousId", new TableInfo.Column("anonymousId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("osVersionId", new TableInfo.Column("osVersionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("flagTime", new TableInfo.Column("flagTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsDeviceInfo.put("os", new TableInfo.Column("os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // rowId is the only key column, so its primaryKeyPosition is 1 while every other column
        // uses 0. A composite key would number its columns 1, 2 and so on, in key order.
        _columnsAppticsDeviceInfo.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that the table has no foreign keys and no indices. An index present in
        // the file but not listed here makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppticsDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppticsDeviceInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppticsDeviceInfo = new TableInfo("AppticsDeviceInfo", _columnsAppticsDeviceInfo, _foreignKeysAppticsDeviceInfo, _indicesAppticsDeviceInfo);
        final TableInfo _existingAppticsDeviceInfo = TableInfo.read(db, "AppticsDeviceInfo");
        if (!_infoAppticsDeviceInfo.equals(_existingAppticsDeviceInfo)) {
          // The message names the table and its entity class and prints both layouts, so a failed
          // open shows which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "AppticsDeviceInfo(com.zoho.apptics.core.device.AppticsDeviceInfo).\n"
                  + " Expected:\n" + _infoAppticsDeviceInfo + "\n"
                  + " Found:\n" + _existingAppticsDeviceInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppticsJwtInfo = new HashMap<String, TableInfo.Column>(7);
        // mappedDeviceId gets primaryKeyPosition 1, matching PRIMARY KEY(`mappedDeviceId`) in
        // createAllTables. No other column of this table is part of the key.
        _columnsAppticsJwtInfo.put("mappedDeviceId", new TableInfo.Column("mappedDeviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsJwtInfo.put("authToken", new TableInfo.Column("authToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsJwtInfo.put("fetchedTimeInMillis", new TableInfo.Column("fetchedTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsJwtInfo.put("isAnonymous", new TableInfo.Column("isAnonymous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsJwtInfo.put("anonymousIdTime", new TableInfo.Column("anonymousIdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsJwtInfo.put("mappedIdForRefresh", new TableInfo.Column("mappedIdForRefresh", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsJwtInfo.put("mappedUserIds", new TableInfo.Column("mappedUserIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppticsJwtInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppticsJwtInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppticsJwtInfo = new TableInfo("AppticsJwtInfo", _columnsAppticsJwtInfo, _foreignKeysAppticsJwtInfo, _indicesAppticsJwtInfo);
        final TableInfo _existingAppticsJwtInfo = TableInfo.read(db, "AppticsJwtInfo");
        if (!_infoAppticsJwtInfo.equals(_existingAppticsJwtInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AppticsJwtInfo(com.zoho.apptics.core.jwt.AppticsJwtInfo).\n"
                  + " Expected:\n" + _infoAppticsJwtInfo + "\n"
                  + " Found:\n" + _existingAppticsJwtInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppticsUserInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsAppticsUserInfo.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("appVersionId", new TableInfo.Column("appVersionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("isCurrent", new TableInfo.Column("isCurrent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("appticsUserId", new TableInfo.Column("appticsUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("appticsOrgId", new TableInfo.Column("appticsOrgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("fromOldSDK", new TableInfo.Column("fromOldSDK", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("isCustomerTracked", new TableInfo.Column("isCustomerTracked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here, matching the missing NOT NULL in the CREATE TABLE. Flipping it to
        // true without a migration would make validation of an existing file fail.
        _columnsAppticsUserInfo.put("userProperties", new TableInfo.Column("userProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppticsUserInfo.put("dc", new TableInfo.Column("dc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppticsUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1 because AppticsUserInfo is the only table with an index.
        final HashSet<TableInfo.Index> _indicesAppticsUserInfo = new HashSet<TableInfo.Index>(1);
        // The expected index must agree with the one createAllTables creates in name, uniqueness,
        // column order and sort orders. For instance, listing dc before orgId would no longer
        // equal the created index.
        _indicesAppticsUserInfo.add(new TableInfo.Index("index_AppticsUserInfo_userId_orgId_dc", true, Arrays.asList("userId", "orgId", "dc"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoAppticsUserInfo = new TableInfo("AppticsUserInfo", _columnsAppticsUserInfo, _foreignKeysAppticsUserInfo, _indicesAppticsUserInfo);
        final TableInfo _existingAppticsUserInfo = TableInfo.read(db, "AppticsUserInfo");
        if (!_infoAppticsUserInfo.equals(_existingAppticsUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AppticsUserInfo(com.zoho.apptics.core.user.AppticsUserInfo).\n"
                  + " Expected:\n" + _infoAppticsUserInfo + "\n"
                  + " Found:\n" + _existingAppticsUserInfo);
        }
        // EngagementStats, NonFatalStats, CrashStats and ANRStats all carry syncFailedCounter,
        // retryCount, firstAttemptTimestamp and lastAttemptTimestamp. Each table's set is checked
        // on its own, so changing one table's columns has to be reflected in that table's block
        // here.
        final HashMap<String, TableInfo.Column> _columnsEngagementStats = new HashMap<String, TableInfo.Column>(9);
        _columnsEngagementStats.put("deviceRowId", new TableInfo.Column("deviceRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("userRowId", new TableInfo.Column("userRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("sessionStartTime", new TableInfo.Column("sessionStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("statsJson", new TableInfo.Column("statsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("firstAttemptTimestamp", new TableInfo.Column("firstAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngagementStats.put("lastAttemptTimestamp", new TableInfo.Column("lastAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEngagementStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEngagementStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEngagementStats = new TableInfo("EngagementStats", _columnsEngagementStats, _foreignKeysEngagementStats, _indicesEngagementStats);
        final TableInfo _existingEngagementStats = TableInfo.read(db, "EngagementStats");
        if (!_infoEngagementStats.equals(_existingEngagementStats)) {
          return new RoomOpenHelper.ValidationResult(false, "EngagementStats(com.zoho.apptics.core.engage.EngagementStats).\n"
                  + " Expected:\n" + _infoEngagementStats + "\n"
                  + " Found:\n" + _existingEngagementStats);
        }
        // Capacity 10 matches NonFatalStats: the nine columns shared with CrashStats' layout plus
        // sessionId.
        final HashMap<String, TableInfo.Column> _columnsNonFatalStats = new HashMap<String, TableInfo.Column>(10);
        _columnsNonFatalStats.put("deviceRowId", new TableInfo.Column("deviceRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("userRowId", new TableInfo.Column("userRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("nonFatalJson", new TableInfo.Column("nonFatalJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("sessionStartTime", new TableInfo.Column("sessionStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("firstAttemptTimestamp", new TableInfo.Column("firstAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNonFatalStats.put("lastAttemptTimestamp", new TableInfo.Column("lastAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNonFatalStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNonFatalStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNonFatalStats = new TableInfo("NonFatalStats", _columnsNonFatalStats, _foreignKeysNonFatalStats, _indicesNonFatalStats);
        final TableInfo _existingNonFatalStats = TableInfo.read(db, "NonFatalStats");
        if (!_infoNonFatalStats.equals(_existingNonFatalStats)) {
          return new RoomOpenHelper.ValidationResult(false, "NonFatalStats(com.zoho.apptics.core.exceptions.NonFatalStats).\n"
                  + " Expected:\n" + _infoNonFatalStats + "\n"
                  + " Found:\n" + _existingNonFatalStats);
        }
        // CrashStats has 9 columns, with crashJson holding the record body as text.
        final HashMap<String, TableInfo.Column> _columnsCrashStats = new HashMap<String, TableInfo.Column>(9);
        _columnsCrashStats.put("deviceRowId", new TableInfo.Column("deviceRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("userRowId", new TableInfo.Column("userRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("crashJson", new TableInfo.Column("crashJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("sessionStartTime", new TableInfo.Column("sessionStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("firstAttemptTimestamp", new TableInfo.Column("firstAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashStats.put("lastAttemptTimestamp", new TableInfo.Column("lastAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrashStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrashStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCrashStats = new TableInfo("CrashStats", _columnsCrashStats, _foreignKeysCrashStats, _indicesCrashStats);
        final TableInfo _existingCrashStats = TableInfo.read(db, "CrashStats");
        if (!_infoCrashStats.equals(_existingCrashStats)) {
          return new RoomOpenHelper.ValidationResult(false, "CrashStats(com.zoho.apptics.core.exceptions.CrashStats).\n"
                  + " Expected:\n" + _infoCrashStats + "\n"
                  + " Found:\n" + _existingCrashStats);
        }
        // FeedbackEntity is checked with 7 columns, including feedbackId and guestMam, and has no
        // retry or timestamp columns.
        final HashMap<String, TableInfo.Column> _columnsFeedbackEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsFeedbackEntity.put("deviceRowId", new TableInfo.Column("deviceRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackEntity.put("userRowId", new TableInfo.Column("userRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackEntity.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackEntity.put("feedbackId", new TableInfo.Column("feedbackId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackEntity.put("feedInfoJson", new TableInfo.Column("feedInfoJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackEntity.put("guestMam", new TableInfo.Column("guestMam", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackEntity.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedbackEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedbackEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedbackEntity = new TableInfo("FeedbackEntity", _columnsFeedbackEntity, _foreignKeysFeedbackEntity, _indicesFeedbackEntity);
        final TableInfo _existingFeedbackEntity = TableInfo.read(db, "FeedbackEntity");
        if (!_infoFeedbackEntity.equals(_existingFeedbackEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FeedbackEntity(com.zoho.apptics.core.feedback.FeedbackEntity).\n"
                  + " Expected:\n" + _infoFeedbackEntity + "\n"
                  + " Found:\n" + _existingFeedbackEntity);
        }
        // AttachmentEntity has three separate NOT NULL INTEGER flag columns, so each row stores a
        // value for all of them.
        final HashMap<String, TableInfo.Column> _columnsAttachmentEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsAttachmentEntity.put("feedbackRowId", new TableInfo.Column("feedbackRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentEntity.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentEntity.put("fileUri", new TableInfo.Column("fileUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentEntity.put("isLogFile", new TableInfo.Column("isLogFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentEntity.put("isDiagnosticsFile", new TableInfo.Column("isDiagnosticsFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentEntity.put("isImageFile", new TableInfo.Column("isImageFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentEntity.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachmentEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachmentEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttachmentEntity = new TableInfo("AttachmentEntity", _columnsAttachmentEntity, _foreignKeysAttachmentEntity, _indicesAttachmentEntity);
        final TableInfo _existingAttachmentEntity = TableInfo.read(db, "AttachmentEntity");
        if (!_infoAttachmentEntity.equals(_existingAttachmentEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AttachmentEntity(com.zoho.apptics.core.feedback.AttachmentEntity).\n"
                  + " Expected:\n" + _infoAttachmentEntity + "\n"
                  + " Found:\n" + _existingAttachmentEntity);
        }
        // ANRStats has 10 columns: timeStamp and anrJson plus the shared counters and timestamps.
        final HashMap<String, TableInfo.Column> _columnsANRStats = new HashMap<String, TableInfo.Column>(10);
        _columnsANRStats.put("deviceRowId", new TableInfo.Column("deviceRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("userRowId", new TableInfo.Column("userRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("anrJson", new TableInfo.Column("anrJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("sessionStartTime", new TableInfo.Column("sessionStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("firstAttemptTimestamp", new TableInfo.Column("firstAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsANRStats.put("lastAttemptTimestamp", new TableInfo.Column("lastAttemptTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysANRStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesANRStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoANRStats = new TableInfo("ANRStats", _columnsANRStats, _foreignKeysANRStats, _indicesANRStats);
        final TableInfo _existingANRStats = TableInfo.read(db, "ANRStats");
        if (!_infoANRStats.equals(_existingANRStats)) {
          return new RoomOpenHelper.ValidationResult(false, "ANRStats(com.zoho.apptics.core.exceptions.ANRStats).\n"
                  + " Expected:\n" + _infoANRStats + "\n"
                  + " Found:\n" + _existingANRStats);
        }
        // PNStats lists rowId first, but the map is keyed by name, so this ordering does not
        // affect equals.
        final HashMap<String, TableInfo.Column> _columnsPNStats = new HashMap<String, TableInfo.Column>(7);
        _columnsPNStats.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPNStats.put("deviceRowId", new TableInfo.Column("deviceRowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPNStats.put("isAnon", new TableInfo.Column("isAnon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPNStats.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPNStats.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPNStats.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPNStats.put("syncFailedCounter", new TableInfo.Column("syncFailedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPNStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPNStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPNStats = new TableInfo("PNStats", _columnsPNStats, _foreignKeysPNStats, _indicesPNStats);
        final TableInfo _existingPNStats = TableInfo.read(db, "PNStats");
        if (!_infoPNStats.equals(_existingPNStats)) {
          return new RoomOpenHelper.ValidationResult(false, "PNStats(com.zoho.apptics.pns.PNStats).\n"
                  + " Expected:\n" + _infoPNStats + "\n"
                  + " Found:\n" + _existingPNStats);
        }
        // Reached only when all ten tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "00a4ec811ae82ecde1904c97bbdc6b4a", "7d3cb44872c4f5ded4a4e4779f7bc1e1");
    // config.name may be null, which SupportSQLiteOpenHelper treats as an in-memory database. The
    // callback is the RoomOpenHelper built above, so every create, upgrade and open passes through
    // the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder's configuration, so the concrete helper and its SQLite
    // access path are chosen there, not in this method.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the ten tables whose writes notify observers; an observer naming a table outside this
  // list is rejected. Both maps are empty because the schema declares no FTS shadow tables and no
  // views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppticsDeviceInfo","AppticsJwtInfo","AppticsUserInfo","EngagementStats","NonFatalStats","CrashStats","FeedbackEntity","AttachmentEntity","ANRStats","PNStats");
  }

  // Deletes every row from all ten tables in one transaction, then checkpoints the write-ahead log
  // and compacts the file. assertNotMainThread throws when called on the main thread unless the
  // builder allowed main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // No table has foreign keys, so the DELETE order does not matter. If any DELETE throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every delete already
      // made.
      super.beginTransaction();
      // DELETE FROM leaves the AUTOINCREMENT counters in sqlite_sequence untouched, so ids
      // continue after a clear. If the last AppticsDeviceInfo rowId was 57, the next insert gets
      // 58, not 1.
      _db.execSQL("DELETE FROM `AppticsDeviceInfo`");
      _db.execSQL("DELETE FROM `AppticsJwtInfo`");
      _db.execSQL("DELETE FROM `AppticsUserInfo`");
      _db.execSQL("DELETE FROM `EngagementStats`");
      _db.execSQL("DELETE FROM `NonFatalStats`");
      _db.execSQL("DELETE FROM `CrashStats`");
      _db.execSQL("DELETE FROM `FeedbackEntity`");
      _db.execSQL("DELETE FROM `AttachmentEntity`");
      _db.execSQL("DELETE FROM `ANRStats`");
      _db.execSQL("DELETE FROM `PNStats`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on both success and failure. endTransaction must come first so the
      // checkpoint and VACUUM run outside this method's transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller already held an outer
      // transaction, inTransaction is still true here, so VACUUM is skipped and the freed pages
      // are not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports. During
  // initialisation RoomDatabase checks that every listed converter was supplied to the builder,
  // and fails if one is missing.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(JwtDao.class, JwtDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EngagementDao.class, EngagementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NonFatalDao.class, NonFatalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CrashDao.class, CrashDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeedbackDao.class, FeedbackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AttachmentDao.class, AttachmentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ANRDao.class, ANRDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PNStatsDao.class, PNStatsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No AutoMigrationSpec classes are required, so a fresh empty set is returned. RoomDatabase then
  // expects no specs from the builder for this database.
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns a new empty list whatever specs are passed in. Upgrades to version 11 therefore rely
  // on Migration objects held by the DatabaseConfiguration, or on destructive rebuild if the
  // builder enabled it; without either, opening an older file throws.
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. Once the DAO exists, the unlocked read returns it without taking
  // the lock. Otherwise the null check is repeated under the lock on this database, so two racing
  // threads still build only one DeviceDao_Impl. The instance gets this database and lives as long
  // as it does.
  @Override
  public DeviceDao getDeviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      // The lock is this database object, shared by all ten getters. First-time creation of
      // different DAOs is therefore serialized, and so is any other code that synchronizes on the
      // database.
      synchronized(this) {
        // Without this second check, a thread that waited at the lock would build a second
        // instance and overwrite the one another thread already returned.
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  // Same double-checked pattern as getDeviceDao. It builds UserDao_Impl once and returns that
  // instance on every later call.
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Builds JwtDao_Impl at most once per database, using the same unlocked read, lock, then recheck
  // sequence.
  @Override
  public JwtDao getJwtDao() {
    if (_jwtDao != null) {
      return _jwtDao;
    } else {
      synchronized(this) {
        if(_jwtDao == null) {
          _jwtDao = new JwtDao_Impl(this);
        }
        return _jwtDao;
      }
    }
  }

  // Lazily builds EngagementDao_Impl under the shared lock. Concurrent first callers all receive
  // the same instance.
  @Override
  public EngagementDao getEngagementDao() {
    if (_engagementDao != null) {
      return _engagementDao;
    } else {
      synchronized(this) {
        if(_engagementDao == null) {
          _engagementDao = new EngagementDao_Impl(this);
        }
        return _engagementDao;
      }
    }
  }

  // Returns the single NonFatalDao_Impl for this database, creating it on the first call only.
  @Override
  public NonFatalDao getNonFatalDao() {
    if (_nonFatalDao != null) {
      return _nonFatalDao;
    } else {
      synchronized(this) {
        if(_nonFatalDao == null) {
          _nonFatalDao = new NonFatalDao_Impl(this);
        }
        return _nonFatalDao;
      }
    }
  }

  // Same lazy pattern for CrashDao_Impl. After the first call the volatile read alone serves every
  // later caller.
  @Override
  public CrashDao getCrashDao() {
    if (_crashDao != null) {
      return _crashDao;
    } else {
      synchronized(this) {
        if(_crashDao == null) {
          _crashDao = new CrashDao_Impl(this);
        }
        return _crashDao;
      }
    }
  }

  // Builds FeedbackDao_Impl once. The return inside the lock re-reads the field, so a waiting
  // thread gets the instance the winner stored.
  @Override
  public FeedbackDao getFeedbackDao() {
    if (_feedbackDao != null) {
      return _feedbackDao;
    } else {
      synchronized(this) {
        if(_feedbackDao == null) {
          _feedbackDao = new FeedbackDao_Impl(this);
        }
        return _feedbackDao;
      }
    }
  }

  // Lazily creates AttachmentDao_Impl, bound to this database, under the shared lock.
  @Override
  public AttachmentDao getAttachmentDao() {
    if (_attachmentDao != null) {
      return _attachmentDao;
    } else {
      synchronized(this) {
        if(_attachmentDao == null) {
          _attachmentDao = new AttachmentDao_Impl(this);
        }
        return _attachmentDao;
      }
    }
  }

  // Returns the single ANRDao_Impl, building it only when the field is still null under the lock.
  @Override
  public ANRDao getANRDao() {
    if (_aNRDao != null) {
      return _aNRDao;
    } else {
      synchronized(this) {
        if(_aNRDao == null) {
          _aNRDao = new ANRDao_Impl(this);
        }
        return _aNRDao;
      }
    }
  }

  // Last of the ten lazy getters. It creates PNStatsDao_Impl once and reuses it for the life of
  // this database object.
  @Override
  public PNStatsDao getPNStatsDao() {
    if (_pNStatsDao != null) {
      return _pNStatsDao;
    } else {
      synchronized(this) {
        if(_pNStatsDao == null) {
          _pNStatsDao = new PNStatsDao_Impl(this);
        }
        return _pNStatsDao;
      }
    }
  }
}
