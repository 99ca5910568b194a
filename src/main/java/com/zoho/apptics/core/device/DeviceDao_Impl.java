/*
 * Stores AppticsDeviceInfo rows in a SQLite table through Room and exposes its DAO operations as
 * Kotlin suspend calls that take a Continuation. Writes (insert, update, reset, delete by row ids)
 * each open an explicit transaction on Room's write path. Reads run as cancellable queries that
 * map cursor columns, found by name, back into AppticsDeviceInfo objects. The constructor builds
 * three reusable statement helpers over one shared RoomDatabase; insert and update bind the same
 * 33 columns in the same order. The reset rewrites the sync columns of every row, and several
 * reads then skip rows left in that reset state, where deviceId or anonymousId is the empty
 * string.
 */
package com.zoho.apptics.core.device;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements DeviceDao against a single RoomDatabase. Each public method returns Object because a
 * Kotlin suspend function seen from Java returns either its result or a suspension marker and
 * delivers the real value through the Continuation. The class holds no mutable state of its own:
 * the adapters and shared statement are created once in the constructor, and the per-call query
 * objects are taken from and returned to Room's pools inside each method.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  // Shared database handle used by every method, both to run work through CoroutinesRoom and to
  // open, commit and end transactions. All three helper objects below are bound to this same
  // instance, so their statements compile against the same connection pool.
  private final RoomDatabase db;

  // Builds and binds the 33-column INSERT for one entity. Room's insertion adapter keeps the
  // compiled statement for reuse, so its createQuery and bind must stay in step: the n-th
  // placeholder in the SQL must receive the n-th column's value in bind, or values land in the
  // wrong columns without any error.
  private final EntityInsertionAdapter<AppticsDeviceInfo> insertionAdapterOfAppticsDeviceInfo;

  // Builds and binds the UPDATE that rewrites every column of one row, matched by rowId. handle()
  // returns the number of rows changed, but update() below ignores that count, so updating an
  // entity whose rowId is not in the table changes nothing and reports no failure.
  private final EntityDeletionOrUpdateAdapter<AppticsDeviceInfo> updateAdapterOfAppticsDeviceInfo;

  // Reusable compiled statement for the table-wide reset. A SharedSQLiteStatement hands out one
  // cached statement per acquire, so every acquire must be paired with a release, which is why
  // resetDevices releases it in a finally block.
  private final SharedSQLiteStatement preparedStmtOfResetDevices;

  // Wires the three statement helpers to the database passed in. Nothing is compiled here; each
  // helper compiles its SQL lazily the first time it is used, so constructing the DAO does not
  // touch the database.
  public DeviceDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    // Insertion path used only by insert(). The adapter calls createQuery once to compile the
    // statement and then bind for each entity before executing it.
    this.insertionAdapterOfAppticsDeviceInfo = new EntityInsertionAdapter<AppticsDeviceInfo>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Lists 33 columns and 33 placeholders in matching order. OR ABORT makes a constraint
        // violation fail the statement and throw, which rolls back the surrounding transaction in
        // insert(). The last placeholder is wrapped in nullif(?, 0): a rowId of 0 is stored as
        // NULL, so a fresh entity whose rowId is still 0 leaves the value to the column's own
        // rules, while any other rowId, say 12, is written as 12.
        return "INSERT OR ABORT INTO `AppticsDeviceInfo` (`uuid`,`model`,`deviceType`,`appVersionName`,`appVersionCode`,`serviceProvider`,`timeZone`,`ram`,`rom`,`osVersion`,`screenWidth`,`screenHeight`,`appticsAppVersionId`,`appticsAppReleaseVersionId`,`appticsPlatformId`,`appticsFrameworkId`,`appticsAaid`,`appticsApid`,`appticsMapId`,`appticsRsaKey`,`dc`,`isDirty`,`isAnonDirty`,`isValid`,`deviceTypeId`,`timeZoneId`,`modelId`,`deviceId`,`anonymousId`,`osVersionId`,`flagTime`,`os`,`rowId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binds entity fields to placeholders 1 to 33 in the order of the column list above.
      // Nullable string fields are bound as SQL NULL when absent rather than as an empty string,
      // so readers later see null, not "", for those columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppticsDeviceInfo entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getModel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getModel());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDeviceType());
        }
        if (entity.getAppVersionName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAppVersionName());
        }
        if (entity.getAppVersionCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppVersionCode());
        }
        if (entity.getServiceProvider() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getServiceProvider());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTimeZone());
        }
        if (entity.getRam() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRam());
        }
        if (entity.getRom() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRom());
        }
        if (entity.getOsVersion() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOsVersion());
        }
        if (entity.getScreenWidth() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getScreenWidth());
        }
        if (entity.getScreenHeight() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScreenHeight());
        }
        if (entity.getAppticsAppVersionId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getAppticsAppVersionId());
        }
        if (entity.getAppticsAppReleaseVersionId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppticsAppReleaseVersionId());
        }
        if (entity.getAppticsPlatformId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAppticsPlatformId());
        }
        if (entity.getAppticsFrameworkId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getAppticsFrameworkId());
        }
        if (entity.getAppticsAaid() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAppticsAaid());
        }
        if (entity.getAppticsApid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAppticsApid());
        }
        if (entity.getAppticsMapId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAppticsMapId());
        }
        if (entity.getAppticsRsaKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getAppticsRsaKey());
        }
        if (entity.getDc() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getDc());
        }
        // SQLite has no boolean type, so the three flags are written as 1 for true and 0 for
        // false. The readers below turn them back with != 0, so the round trip is exact for these
        // two values.
        final int _tmp = entity.isDirty() ? 1 : 0;
        statement.bindLong(22, _tmp);
        final int _tmp_1 = entity.isAnonDirty() ? 1 : 0;
        statement.bindLong(23, _tmp_1);
        final int _tmp_2 = entity.isValid() ? 1 : 0;
        statement.bindLong(24, _tmp_2);
        // These three ids are primitive longs on the entity and are bound directly with no null
        // branch, so a row always gets a number here; resetDevices later sets them to -1.
        statement.bindLong(25, entity.getDeviceTypeId());
        statement.bindLong(26, entity.getTimeZoneId());
        statement.bindLong(27, entity.getModelId());
        if (entity.getDeviceId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getDeviceId());
        }
        if (entity.getAnonymousId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getAnonymousId());
        }
        statement.bindLong(30, entity.getOsVersionId());
        statement.bindLong(31, entity.getFlagTime());
        if (entity.getOs() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getOs());
        }
        // Position 33 feeds the nullif(?, 0) in the SQL, so this is the only value whose stored
        // form can differ from what is bound: 0 becomes NULL, every other value is kept.
        statement.bindLong(33, entity.getRowId());
      }
    };
    // Update path used only by update(). Its SQL has one more placeholder than the insert, because
    // the row id appears both in SET and in WHERE.
    this.updateAdapterOfAppticsDeviceInfo = new EntityDeletionOrUpdateAdapter<AppticsDeviceInfo>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint failure throw instead of silently skipping the row. The
        // WHERE clause picks the target row by rowId, and every column, including rowId itself, is
        // overwritten from the entity.
        return "UPDATE OR ABORT `AppticsDeviceInfo` SET `uuid` = ?,`model` = ?,`deviceType` = ?,`appVersionName` = ?,`appVersionCode` = ?,`serviceProvider` = ?,`timeZone` = ?,`ram` = ?,`rom` = ?,`osVersion` = ?,`screenWidth` = ?,`screenHeight` = ?,`appticsAppVersionId` = ?,`appticsAppReleaseVersionId` = ?,`appticsPlatformId` = ?,`appticsFrameworkId` = ?,`appticsAaid` = ?,`appticsApid` = ?,`appticsMapId` = ?,`appticsRsaKey` = ?,`dc` = ?,`isDirty` = ?,`isAnonDirty` = ?,`isValid` = ?,`deviceTypeId` = ?,`timeZoneId` = ?,`modelId` = ?,`deviceId` = ?,`anonymousId` = ?,`osVersionId` = ?,`flagTime` = ?,`os` = ?,`rowId` = ? WHERE `rowId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppticsDeviceInfo entity) {
        // Positions 1 to 33 are bound exactly as in the insertion adapter, in the same column
        // order, so any column added to one adapter has to be added to the other at the same
        // index.
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getModel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getModel());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDeviceType());
        }
        if (entity.getAppVersionName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAppVersionName());
        }
        if (entity.getAppVersionCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppVersionCode());
        }
        if (entity.getServiceProvider() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getServiceProvider());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTimeZone());
        }
        if (entity.getRam() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRam());
        }
        if (entity.getRom() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRom());
        }
        if (entity.getOsVersion() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOsVersion());
        }
        if (entity.getScreenWidth() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getScreenWidth());
        }
        if (entity.getScreenHeight() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScreenHeight());
        }
        if (entity.getAppticsAppVersionId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getAppticsAppVersionId());
        }
        if (entity.getAppticsAppReleaseVersionId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppticsAppReleaseVersionId());
        }
        if (entity.getAppticsPlatformId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAppticsPlatformId());
        }
        if (entity.getAppticsFrameworkId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getAppticsFrameworkId());
        }
        if (entity.getAppticsAaid() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAppticsAaid());
        }
        if (entity.getAppticsApid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAppticsApid());
        }
        if (entity.getAppticsMapId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAppticsMapId());
        }
        if (entity.getAppticsRsaKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getAppticsRsaKey());
        }
        if (entity.getDc() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getDc());
        }
        final int _tmp = entity.isDirty() ? 1 : 0;
        statement.bindLong(22, _tmp);
        final int _tmp_1 = entity.isAnonDirty() ? 1 : 0;
        statement.bindLong(23, _tmp_1);
        final int _tmp_2 = entity.isValid() ? 1 : 0;
        statement.bindLong(24, _tmp_2);
        statement.bindLong(25, entity.getDeviceTypeId());
        statement.bindLong(26, entity.getTimeZoneId());
        statement.bindLong(27, entity.getModelId());
        if (entity.getDeviceId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getDeviceId());
        }
        if (entity.getAnonymousId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getAnonymousId());
        }
        statement.bindLong(30, entity.getOsVersionId());
        statement.bindLong(31, entity.getFlagTime());
        if (entity.getOs() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getOs());
        }
        // Position 33 is the SET value for rowId; unlike the insert there is no nullif here, so a
        // rowId of 0 is written as 0.
        statement.bindLong(33, entity.getRowId());
        // Position 34 is the WHERE key. Both positions take the same getRowId value, so the row
        // keeps its id: an entity with rowId 7 runs SET rowId = 7 WHERE rowId = 7.
        statement.bindLong(34, entity.getRowId());
      }
    };
    // Statement for resetDevices. It has no placeholders, so acquire returns a ready statement and
    // nothing needs binding before it runs.
    this.preparedStmtOfResetDevices = new SharedSQLiteStatement(db) {
      @NonNull
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it rewrites every row in the table. It clears the three flags,
        // sets the four numeric ids to -1, empties deviceId and anonymousId to '' and zeroes
        // flagTime, while leaving the descriptive columns, the dc value and rowId untouched. After
        // it runs, getUuidForLastSyncedDevice finds no row until one is given a non-empty deviceId
        // and isValid = 1 again, and the two id-list queries skip the reset rows.
        final String _query = "UPDATE APPTICSDEVICEINFO SET isAnonDirty = 0, isDirty = 0, isValid = 0, deviceTypeId = -1, timeZoneId = -1, modelId = -1, osVersionId = -1, deviceId = '', anonymousId = '', flagTime = 0";
        return _query;
      }
    };
  }

  // Inserts one entity and resumes the caller with the new row's id. The true flag tells
  // CoroutinesRoom the work needs a transaction, so it is dispatched on Room's transaction path
  // rather than run on the caller's thread.
  @Override
  public Object insert(final AppticsDeviceInfo appticsDeviceInfo,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The transaction brackets a single statement; setTransactionSuccessful is reached only
        // when the insert returns normally, so a thrown constraint failure makes endTransaction
        // roll back and the exception reaches the caller through the Continuation.
        db.beginTransaction();
        try {
          // insertAndReturnId binds the entity with the adapter above, executes the INSERT and
          // returns SQLite's row id for the new row, which callers can store back as the entity's
          // rowId.
          final Long _result = insertionAdapterOfAppticsDeviceInfo.insertAndReturnId(appticsDeviceInfo);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Rewrites the stored row whose rowId equals the entity's rowId with every field of the entity.
  // The caller resumes with Unit; whether a row matched is not reported.
  @Override
  public Object update(final AppticsDeviceInfo appticsDeviceInfo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle binds the 34 values and executes the UPDATE once; it returns an affected-row
          // count that is dropped here, so zero matches and one match look the same to the caller.
          updateAdapterOfAppticsDeviceInfo.handle(appticsDeviceInfo);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Resets the sync state of every stored device row in one transaction, using the shared
  // statement built in the constructor.
  @Override
  public Object resetDevices(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it goes back to the SharedSQLiteStatement even if beginTransaction or the update throws.
        final SupportSQLiteStatement _stmt = preparedStmtOfResetDevices.acquire();
        try {
          db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows touched, which is discarded; on an
            // empty table the statement changes nothing and still completes normally.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfResetDevices.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns the row with the highest rowId, or null when the table is empty. The false flag means
  // no transaction is needed, and the cancellation signal lets a cancelled coroutine stop the
  // query.
  @Override
  public Object getCurrentDeviceInfo(final Continuation<? super AppticsDeviceInfo> continuation) {
    // ORDER BY rowId DESC with LIMIT 1 picks the newest row by id; for rows 3, 8 and 5 it returns
    // row 8.
    final String _sql = "SELECT * FROM AppticsDeviceInfo ORDER BY rowId DESC LIMIT 1";
    // Takes a pooled query object sized for 0 arguments; it must be returned with release(), which
    // the finally block below does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AppticsDeviceInfo>() {
      @Override
      @Nullable
      public AppticsDeviceInfo call() throws Exception {
        // Runs the query with no copy of the cursor and no cancellation signal of its own; the
        // cursor is read in this call and closed before returning.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before any row is read, so the mapping
          // does not depend on the column order of SELECT *; a missing column makes the lookup
          // throw and the call fail.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionName");
          final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
          final int _cursorIndexOfServiceProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceProvider");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfRam = CursorUtil.getColumnIndexOrThrow(_cursor, "ram");
          final int _cursorIndexOfRom = CursorUtil.getColumnIndexOrThrow(_cursor, "rom");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
          final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "screenWidth");
          final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "screenHeight");
          final int _cursorIndexOfAppticsAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppVersionId");
          final int _cursorIndexOfAppticsAppReleaseVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppReleaseVersionId");
          final int _cursorIndexOfAppticsPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsPlatformId");
          final int _cursorIndexOfAppticsFrameworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsFrameworkId");
          final int _cursorIndexOfAppticsAaid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAaid");
          final int _cursorIndexOfAppticsApid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsApid");
          final int _cursorIndexOfAppticsMapId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsMapId");
          final int _cursorIndexOfAppticsRsaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsRsaKey");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirty");
          final int _cursorIndexOfIsAnonDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnonDirty");
          final int _cursorIndexOfIsValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isValid");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypeId");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneId");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfAnonymousId = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousId");
          final int _cursorIndexOfOsVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersionId");
          final int _cursorIndexOfFlagTime = CursorUtil.getColumnIndexOrThrow(_cursor, "flagTime");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final AppticsDeviceInfo _result;
          // moveToFirst returns false on an empty result, which sends control to the null branch;
          // with LIMIT 1 there is at most one row to map.
          if (_cursor.moveToFirst()) {
            // Every string column follows the same pattern: a SQL NULL becomes a Java null,
            // otherwise the text is read as stored.
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpModel;
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _tmpModel = null;
            } else {
              _tmpModel = _cursor.getString(_cursorIndexOfModel);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpAppVersionName;
            if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
              _tmpAppVersionName = null;
            } else {
              _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
            }
            final String _tmpAppVersionCode;
            if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
              _tmpAppVersionCode = null;
            } else {
              _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
            }
            final String _tmpServiceProvider;
            if (_cursor.isNull(_cursorIndexOfServiceProvider)) {
              _tmpServiceProvider = null;
            } else {
              _tmpServiceProvider = _cursor.getString(_cursorIndexOfServiceProvider);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpRam;
            if (_cursor.isNull(_cursorIndexOfRam)) {
              _tmpRam = null;
            } else {
              _tmpRam = _cursor.getString(_cursorIndexOfRam);
            }
            final String _tmpRom;
            if (_cursor.isNull(_cursorIndexOfRom)) {
              _tmpRom = null;
            } else {
              _tmpRom = _cursor.getString(_cursorIndexOfRom);
            }
            final String _tmpOsVersion;
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _tmpOsVersion = null;
            } else {
              _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            final String _tmpScreenWidth;
            if (_cursor.isNull(_cursorIndexOfScreenWidth)) {
              _tmpScreenWidth = null;
            } else {
              _tmpScreenWidth = _cursor.getString(_cursorIndexOfScreenWidth);
            }
            final String _tmpScreenHeight;
            if (_cursor.isNull(_cursorIndexOfScreenHeight)) {
              _tmpScreenHeight = null;
            } else {
              _tmpScreenHeight = _cursor.getString(_cursorIndexOfScreenHeight);
            }
            final String _tmpAppticsAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppVersionId)) {
              _tmpAppticsAppVersionId = null;
            } else {
              _tmpAppticsAppVersionId = _cursor.getString(_cursorIndexOfAppticsAppVersionId);
            }
            final String _tmpAppticsAppReleaseVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppReleaseVersionId)) {
              _tmpAppticsAppReleaseVersionId = null;
            } else {
              _tmpAppticsAppReleaseVersionId = _cursor.getString(_cursorIndexOfAppticsAppReleaseVersionId);
            }
            final String _tmpAppticsPlatformId;
            if (_cursor.isNull(_cursorIndexOfAppticsPlatformId)) {
              _tmpAppticsPlatformId = null;
            } else {
              _tmpAppticsPlatformId = _cursor.getString(_cursorIndexOfAppticsPlatformId);
            }
            final String _tmpAppticsFrameworkId;
            if (_cursor.isNull(_cursorIndexOfAppticsFrameworkId)) {
              _tmpAppticsFrameworkId = null;
            } else {
              _tmpAppticsFrameworkId = _cursor.getString(_cursorIndexOfAppticsFrameworkId);
            }
            final String _tmpAppticsAaid;
            if (_cursor.isNull(_cursorIndexOfAppticsAaid)) {
              _tmpAppticsAaid = null;
            } else {
              _tmpAppticsAaid = _cursor.getString(_cursorIndexOfAppticsAaid);
            }
            final String _tmpAppticsApid;
            if (_cursor.isNull(_cursorIndexOfAppticsApid)) {
              _tmpAppticsApid = null;
            } else {
              _tmpAppticsApid = _cursor.getString(_cursorIndexOfAppticsApid);
            }
            final String _tmpAppticsMapId;
            if (_cursor.isNull(_cursorIndexOfAppticsMapId)) {
              _tmpAppticsMapId = null;
            } else {
              _tmpAppticsMapId = _cursor.getString(_cursorIndexOfAppticsMapId);
            }
            final String _tmpAppticsRsaKey;
            if (_cursor.isNull(_cursorIndexOfAppticsRsaKey)) {
              _tmpAppticsRsaKey = null;
            } else {
              _tmpAppticsRsaKey = _cursor.getString(_cursorIndexOfAppticsRsaKey);
            }
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            // The 21 descriptive strings go through the constructor in its parameter order; the
            // remaining fields are applied afterwards with setters, so reordering the
            // constructor's parameters would silently swap values here.
            _result = new AppticsDeviceInfo(_tmpUuid,_tmpModel,_tmpDeviceType,_tmpAppVersionName,_tmpAppVersionCode,_tmpServiceProvider,_tmpTimeZone,_tmpRam,_tmpRom,_tmpOsVersion,_tmpScreenWidth,_tmpScreenHeight,_tmpAppticsAppVersionId,_tmpAppticsAppReleaseVersionId,_tmpAppticsPlatformId,_tmpAppticsFrameworkId,_tmpAppticsAaid,_tmpAppticsApid,_tmpAppticsMapId,_tmpAppticsRsaKey,_tmpDc);
            // Flags are decoded with != 0, so any non-zero integer, such as 1 or 2, becomes true
            // and only 0 becomes false.
            final boolean _tmpIsDirty;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
            _tmpIsDirty = _tmp != 0;
            _result.setDirty(_tmpIsDirty);
            final boolean _tmpIsAnonDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnonDirty);
            _tmpIsAnonDirty = _tmp_1 != 0;
            _result.setAnonDirty(_tmpIsAnonDirty);
            final boolean _tmpIsValid;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsValid);
            _tmpIsValid = _tmp_2 != 0;
            _result.setValid(_tmpIsValid);
            // Numeric columns are read without a null check; Android's SQLite cursor returns 0 for
            // a NULL there. A row reset by resetDevices yields -1 for each of these ids.
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            _result.setDeviceTypeId(_tmpDeviceTypeId);
            final long _tmpTimeZoneId;
            _tmpTimeZoneId = _cursor.getLong(_cursorIndexOfTimeZoneId);
            _result.setTimeZoneId(_tmpTimeZoneId);
            final long _tmpModelId;
            _tmpModelId = _cursor.getLong(_cursorIndexOfModelId);
            _result.setModelId(_tmpModelId);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            // deviceId is nullable here, but after resetDevices it holds '' rather than NULL, so
            // callers can receive an empty string as well as null.
            _result.setDeviceId(_tmpDeviceId);
            final String _tmpAnonymousId;
            if (_cursor.isNull(_cursorIndexOfAnonymousId)) {
              _tmpAnonymousId = null;
            } else {
              _tmpAnonymousId = _cursor.getString(_cursorIndexOfAnonymousId);
            }
            _result.setAnonymousId(_tmpAnonymousId);
            final long _tmpOsVersionId;
            _tmpOsVersionId = _cursor.getLong(_cursorIndexOfOsVersionId);
            _result.setOsVersionId(_tmpOsVersionId);
            final long _tmpFlagTime;
            _tmpFlagTime = _cursor.getLong(_cursorIndexOfFlagTime);
            _result.setFlagTime(_tmpFlagTime);
            final String _tmpOs;
            if (_cursor.isNull(_cursorIndexOfOs)) {
              _tmpOs = null;
            } else {
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
            }
            _result.setOs(_tmpOs);
            // rowId is read with getInt into the entity's int field, matching the int row ids that
            // the id-list methods below accept and return.
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
          } else {
            // An empty table resumes the caller with null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled query are both freed on every path, including when a column lookup
          // throws, so the pool does not run short of query objects.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one row by its exact rowId and resumes the caller with it, or with null when no row
  // has that id.
  @Override
  public Object getDeviceInfoWithRowId(final int id,
      final Continuation<? super AppticsDeviceInfo> continuation) {
    final String _sql = "SELECT * FROM AppticsDeviceInfo WHERE rowId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long at position 1, the only placeholder; an int id such as 4 is
    // widened to 4L before binding.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AppticsDeviceInfo>() {
      @Override
      @Nullable
      public AppticsDeviceInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionName");
          final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
          final int _cursorIndexOfServiceProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceProvider");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfRam = CursorUtil.getColumnIndexOrThrow(_cursor, "ram");
          final int _cursorIndexOfRom = CursorUtil.getColumnIndexOrThrow(_cursor, "rom");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
          final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "screenWidth");
          final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "screenHeight");
          final int _cursorIndexOfAppticsAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppVersionId");
          final int _cursorIndexOfAppticsAppReleaseVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppReleaseVersionId");
          final int _cursorIndexOfAppticsPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsPlatformId");
          final int _cursorIndexOfAppticsFrameworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsFrameworkId");
          final int _cursorIndexOfAppticsAaid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAaid");
          final int _cursorIndexOfAppticsApid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsApid");
          final int _cursorIndexOfAppticsMapId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsMapId");
          final int _cursorIndexOfAppticsRsaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsRsaKey");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirty");
          final int _cursorIndexOfIsAnonDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnonDirty");
          final int _cursorIndexOfIsValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isValid");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypeId");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneId");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfAnonymousId = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousId");
          final int _cursorIndexOfOsVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersionId");
          final int _cursorIndexOfFlagTime = CursorUtil.getColumnIndexOrThrow(_cursor, "flagTime");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final AppticsDeviceInfo _result;
          // rowId identifies one row, so moveToFirst finds at most one match; the mapping that
          // follows is identical to getCurrentDeviceInfo's.
          if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpModel;
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _tmpModel = null;
            } else {
              _tmpModel = _cursor.getString(_cursorIndexOfModel);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpAppVersionName;
            if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
              _tmpAppVersionName = null;
            } else {
              _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
            }
            final String _tmpAppVersionCode;
            if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
              _tmpAppVersionCode = null;
            } else {
              _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
            }
            final String _tmpServiceProvider;
            if (_cursor.isNull(_cursorIndexOfServiceProvider)) {
              _tmpServiceProvider = null;
            } else {
              _tmpServiceProvider = _cursor.getString(_cursorIndexOfServiceProvider);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpRam;
            if (_cursor.isNull(_cursorIndexOfRam)) {
              _tmpRam = null;
            } else {
              _tmpRam = _cursor.getString(_cursorIndexOfRam);
            }
            final String _tmpRom;
            if (_cursor.isNull(_cursorIndexOfRom)) {
              _tmpRom = null;
            } else {
              _tmpRom = _cursor.getString(_cursorIndexOfRom);
            }
            final String _tmpOsVersion;
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _tmpOsVersion = null;
            } else {
              _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            final String _tmpScreenWidth;
            if (_cursor.isNull(_cursorIndexOfScreenWidth)) {
              _tmpScreenWidth = null;
            } else {
              _tmpScreenWidth = _cursor.getString(_cursorIndexOfScreenWidth);
            }
            final String _tmpScreenHeight;
            if (_cursor.isNull(_cursorIndexOfScreenHeight)) {
              _tmpScreenHeight = null;
            } else {
              _tmpScreenHeight = _cursor.getString(_cursorIndexOfScreenHeight);
            }
            final String _tmpAppticsAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppVersionId)) {
              _tmpAppticsAppVersionId = null;
            } else {
              _tmpAppticsAppVersionId = _cursor.getString(_cursorIndexOfAppticsAppVersionId);
            }
            final String _tmpAppticsAppReleaseVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppReleaseVersionId)) {
              _tmpAppticsAppReleaseVersionId = null;
            } else {
              _tmpAppticsAppReleaseVersionId = _cursor.getString(_cursorIndexOfAppticsAppReleaseVersionId);
            }
            final String _tmpAppticsPlatformId;
            if (_cursor.isNull(_cursorIndexOfAppticsPlatformId)) {
              _tmpAppticsPlatformId = null;
            } else {
              _tmpAppticsPlatformId = _cursor.getString(_cursorIndexOfAppticsPlatformId);
            }
            final String _tmpAppticsFrameworkId;
            if (_cursor.isNull(_cursorIndexOfAppticsFrameworkId)) {
              _tmpAppticsFrameworkId = null;
            } else {
              _tmpAppticsFrameworkId = _cursor.getString(_cursorIndexOfAppticsFrameworkId);
            }
            final String _tmpAppticsAaid;
            if (_cursor.isNull(_cursorIndexOfAppticsAaid)) {
              _tmpAppticsAaid = null;
            } else {
              _tmpAppticsAaid = _cursor.getString(_cursorIndexOfAppticsAaid);
            }
            final String _tmpAppticsApid;
            if (_cursor.isNull(_cursorIndexOfAppticsApid)) {
              _tmpAppticsApid = null;
            } else {
              _tmpAppticsApid = _cursor.getString(_cursorIndexOfAppticsApid);
            }
            final String _tmpAppticsMapId;
            if (_cursor.isNull(_cursorIndexOfAppticsMapId)) {
              _tmpAppticsMapId = null;
            } else {
              _tmpAppticsMapId = _cursor.getString(_cursorIndexOfAppticsMapId);
            }
            final String _tmpAppticsRsaKey;
            if (_cursor.isNull(_cursorIndexOfAppticsRsaKey)) {
              _tmpAppticsRsaKey = null;
            } else {
              _tmpAppticsRsaKey = _cursor.getString(_cursorIndexOfAppticsRsaKey);
            }
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            // Builds the entity from the 21 descriptive strings in constructor order, then applies
            // flags, ids and rowId through setters, as in the other single-row readers.
            _result = new AppticsDeviceInfo(_tmpUuid,_tmpModel,_tmpDeviceType,_tmpAppVersionName,_tmpAppVersionCode,_tmpServiceProvider,_tmpTimeZone,_tmpRam,_tmpRom,_tmpOsVersion,_tmpScreenWidth,_tmpScreenHeight,_tmpAppticsAppVersionId,_tmpAppticsAppReleaseVersionId,_tmpAppticsPlatformId,_tmpAppticsFrameworkId,_tmpAppticsAaid,_tmpAppticsApid,_tmpAppticsMapId,_tmpAppticsRsaKey,_tmpDc);
            final boolean _tmpIsDirty;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
            _tmpIsDirty = _tmp != 0;
            _result.setDirty(_tmpIsDirty);
            final boolean _tmpIsAnonDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnonDirty);
            _tmpIsAnonDirty = _tmp_1 != 0;
            _result.setAnonDirty(_tmpIsAnonDirty);
            final boolean _tmpIsValid;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsValid);
            _tmpIsValid = _tmp_2 != 0;
            _result.setValid(_tmpIsValid);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            _result.setDeviceTypeId(_tmpDeviceTypeId);
            final long _tmpTimeZoneId;
            _tmpTimeZoneId = _cursor.getLong(_cursorIndexOfTimeZoneId);
            _result.setTimeZoneId(_tmpTimeZoneId);
            final long _tmpModelId;
            _tmpModelId = _cursor.getLong(_cursorIndexOfModelId);
            _result.setModelId(_tmpModelId);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
            final String _tmpAnonymousId;
            if (_cursor.isNull(_cursorIndexOfAnonymousId)) {
              _tmpAnonymousId = null;
            } else {
              _tmpAnonymousId = _cursor.getString(_cursorIndexOfAnonymousId);
            }
            _result.setAnonymousId(_tmpAnonymousId);
            final long _tmpOsVersionId;
            _tmpOsVersionId = _cursor.getLong(_cursorIndexOfOsVersionId);
            _result.setOsVersionId(_tmpOsVersionId);
            final long _tmpFlagTime;
            _tmpFlagTime = _cursor.getLong(_cursorIndexOfFlagTime);
            _result.setFlagTime(_tmpFlagTime);
            final String _tmpOs;
            if (_cursor.isNull(_cursorIndexOfOs)) {
              _tmpOs = null;
            } else {
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
            }
            _result.setOs(_tmpOs);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
          } else {
            // An unknown id yields null, so callers must handle a missing row instead of expecting
            // an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Finds the newest row carrying a given deviceId and resumes with it, or with null when none
  // matches.
  @Override
  public Object getDeviceInfoWithAppticsDeviceId(final String deviceId,
      final Continuation<? super AppticsDeviceInfo> continuation) {
    // Several rows can share a deviceId, so the ORDER BY rowId DESC LIMIT 1 keeps the one with the
    // highest rowId. Passing '' matches rows emptied by resetDevices and returns the newest of
    // them.
    final String _sql = "SELECT * FROM AppticsDeviceInfo WHERE deviceId = ? ORDER BY rowId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId is bound as SQL NULL; since deviceId = NULL is never true in SQL, a null
    // argument always yields no row and the method resumes with null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AppticsDeviceInfo>() {
      @Override
      @Nullable
      public AppticsDeviceInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionName");
          final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
          final int _cursorIndexOfServiceProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceProvider");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfRam = CursorUtil.getColumnIndexOrThrow(_cursor, "ram");
          final int _cursorIndexOfRom = CursorUtil.getColumnIndexOrThrow(_cursor, "rom");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
          final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "screenWidth");
          final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "screenHeight");
          final int _cursorIndexOfAppticsAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppVersionId");
          final int _cursorIndexOfAppticsAppReleaseVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppReleaseVersionId");
          final int _cursorIndexOfAppticsPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsPlatformId");
          final int _cursorIndexOfAppticsFrameworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsFrameworkId");
          final int _cursorIndexOfAppticsAaid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAaid");
          final int _cursorIndexOfAppticsApid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsApid");
          final int _cursorIndexOfAppticsMapId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsMapId");
          final int _cursorIndexOfAppticsRsaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsRsaKey");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirty");
          final int _cursorIndexOfIsAnonDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnonDirty");
          final int _cursorIndexOfIsValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isValid");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypeId");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneId");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfAnonymousId = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousId");
          final int _cursorIndexOfOsVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersionId");
          final int _cursorIndexOfFlagTime = CursorUtil.getColumnIndexOrThrow(_cursor, "flagTime");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final AppticsDeviceInfo _result;
          if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpModel;
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _tmpModel = null;
            } else {
              _tmpModel = _cursor.getString(_cursorIndexOfModel);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpAppVersionName;
            if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
              _tmpAppVersionName = null;
            } else {
              _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
            }
            final String _tmpAppVersionCode;
            if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
              _tmpAppVersionCode = null;
            } else {
              _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
            }
            final String _tmpServiceProvider;
            if (_cursor.isNull(_cursorIndexOfServiceProvider)) {
              _tmpServiceProvider = null;
            } else {
              _tmpServiceProvider = _cursor.getString(_cursorIndexOfServiceProvider);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpRam;
            if (_cursor.isNull(_cursorIndexOfRam)) {
              _tmpRam = null;
            } else {
              _tmpRam = _cursor.getString(_cursorIndexOfRam);
            }
            final String _tmpRom;
            if (_cursor.isNull(_cursorIndexOfRom)) {
              _tmpRom = null;
            } else {
              _tmpRom = _cursor.getString(_cursorIndexOfRom);
            }
            final String _tmpOsVersion;
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _tmpOsVersion = null;
            } else {
              _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            final String _tmpScreenWidth;
            if (_cursor.isNull(_cursorIndexOfScreenWidth)) {
              _tmpScreenWidth = null;
            } else {
              _tmpScreenWidth = _cursor.getString(_cursorIndexOfScreenWidth);
            }
            final String _tmpScreenHeight;
            if (_cursor.isNull(_cursorIndexOfScreenHeight)) {
              _tmpScreenHeight = null;
            } else {
              _tmpScreenHeight = _cursor.getString(_cursorIndexOfScreenHeight);
            }
            final String _tmpAppticsAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppVersionId)) {
              _tmpAppticsAppVersionId = null;
            } else {
              _tmpAppticsAppVersionId = _cursor.getString(_cursorIndexOfAppticsAppVersionId);
            }
            final String _tmpAppticsAppReleaseVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppReleaseVersionId)) {
              _tmpAppticsAppReleaseVersionId = null;
            } else {
              _tmpAppticsAppReleaseVersionId = _cursor.getString(_cursorIndexOfAppticsAppReleaseVersionId);
            }
            final String _tmpAppticsPlatformId;
            if (_cursor.isNull(_cursorIndexOfAppticsPlatformId)) {
              _tmpAppticsPlatformId = null;
            } else {
              _tmpAppticsPlatformId = _cursor.getString(_cursorIndexOfAppticsPlatformId);
            }
            final String _tmpAppticsFrameworkId;
            if (_cursor.isNull(_cursorIndexOfAppticsFrameworkId)) {
              _tmpAppticsFrameworkId = null;
            } else {
              _tmpAppticsFrameworkId = _cursor.getString(_cursorIndexOfAppticsFrameworkId);
            }
            final String _tmpAppticsAaid;
            if (_cursor.isNull(_cursorIndexOfAppticsAaid)) {
              _tmpAppticsAaid = null;
            } else {
              _tmpAppticsAaid = _cursor.getString(_cursorIndexOfAppticsAaid);
            }
            final String _tmpAppticsApid;
            if (_cursor.isNull(_cursorIndexOfAppticsApid)) {
              _tmpAppticsApid = null;
            } else {
              _tmpAppticsApid = _cursor.getString(_cursorIndexOfAppticsApid);
            }
            final String _tmpAppticsMapId;
            if (_cursor.isNull(_cursorIndexOfAppticsMapId)) {
              _tmpAppticsMapId = null;
            } else {
              _tmpAppticsMapId = _cursor.getString(_cursorIndexOfAppticsMapId);
            }
            final String _tmpAppticsRsaKey;
            if (_cursor.isNull(_cursorIndexOfAppticsRsaKey)) {
              _tmpAppticsRsaKey = null;
            } else {
              _tmpAppticsRsaKey = _cursor.getString(_cursorIndexOfAppticsRsaKey);
            }
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            // Row mapping repeats the single-row pattern: constructor for the 21 strings, setters
            // for the rest.
            _result = new AppticsDeviceInfo(_tmpUuid,_tmpModel,_tmpDeviceType,_tmpAppVersionName,_tmpAppVersionCode,_tmpServiceProvider,_tmpTimeZone,_tmpRam,_tmpRom,_tmpOsVersion,_tmpScreenWidth,_tmpScreenHeight,_tmpAppticsAppVersionId,_tmpAppticsAppReleaseVersionId,_tmpAppticsPlatformId,_tmpAppticsFrameworkId,_tmpAppticsAaid,_tmpAppticsApid,_tmpAppticsMapId,_tmpAppticsRsaKey,_tmpDc);
            final boolean _tmpIsDirty;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
            _tmpIsDirty = _tmp != 0;
            _result.setDirty(_tmpIsDirty);
            final boolean _tmpIsAnonDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnonDirty);
            _tmpIsAnonDirty = _tmp_1 != 0;
            _result.setAnonDirty(_tmpIsAnonDirty);
            final boolean _tmpIsValid;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsValid);
            _tmpIsValid = _tmp_2 != 0;
            _result.setValid(_tmpIsValid);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            _result.setDeviceTypeId(_tmpDeviceTypeId);
            final long _tmpTimeZoneId;
            _tmpTimeZoneId = _cursor.getLong(_cursorIndexOfTimeZoneId);
            _result.setTimeZoneId(_tmpTimeZoneId);
            final long _tmpModelId;
            _tmpModelId = _cursor.getLong(_cursorIndexOfModelId);
            _result.setModelId(_tmpModelId);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
            final String _tmpAnonymousId;
            if (_cursor.isNull(_cursorIndexOfAnonymousId)) {
              _tmpAnonymousId = null;
            } else {
              _tmpAnonymousId = _cursor.getString(_cursorIndexOfAnonymousId);
            }
            _result.setAnonymousId(_tmpAnonymousId);
            final long _tmpOsVersionId;
            _tmpOsVersionId = _cursor.getLong(_cursorIndexOfOsVersionId);
            _result.setOsVersionId(_tmpOsVersionId);
            final long _tmpFlagTime;
            _tmpFlagTime = _cursor.getLong(_cursorIndexOfFlagTime);
            _result.setFlagTime(_tmpFlagTime);
            final String _tmpOs;
            if (_cursor.isNull(_cursorIndexOfOs)) {
              _tmpOs = null;
            } else {
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
            }
            _result.setOs(_tmpOs);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the uuid of the newest row that has both a non-empty deviceId and isValid set, or null
  // when no row qualifies.
  @Override
  public Object getUuidForLastSyncedDevice(final Continuation<? super String> continuation) {
    // deviceId != '' also excludes rows whose deviceId is NULL, because a comparison with NULL is
    // not true. Rows cleared by resetDevices have deviceId '' and isValid 0, so they are skipped;
    // if every row was reset, the result is null.
    final String _sql = "SELECT uuid FROM AppticsDeviceInfo WHERE deviceId != '' AND isValid = 1 ORDER BY rowId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            // The query selects one column, so it is read by index 0 rather than by name; a stored
            // NULL uuid and an empty result both give null, and callers cannot tell those two
            // cases apart.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every row whose dc column equals the argument, mapped into full entities, as a list
  // that is empty when none match.
  @Override
  public Object getDeviceRowIdsForDC(final String dc,
      final Continuation<? super List<AppticsDeviceInfo>> continuation) {
    // There is no ORDER BY, so the order of the returned rows is whatever SQLite produces and
    // callers should not rely on it.
    final String _sql = "SELECT * FROM AppticsDeviceInfo WHERE dc = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dc is bound as SQL NULL, and dc = NULL never matches, so rows with a NULL dc cannot
    // be found this way; the call returns an empty list.
    if (dc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dc);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<AppticsDeviceInfo>>() {
      @Override
      @Nullable
      public List<AppticsDeviceInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionName");
          final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionCode");
          final int _cursorIndexOfServiceProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceProvider");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfRam = CursorUtil.getColumnIndexOrThrow(_cursor, "ram");
          final int _cursorIndexOfRom = CursorUtil.getColumnIndexOrThrow(_cursor, "rom");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
          final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "screenWidth");
          final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "screenHeight");
          final int _cursorIndexOfAppticsAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppVersionId");
          final int _cursorIndexOfAppticsAppReleaseVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAppReleaseVersionId");
          final int _cursorIndexOfAppticsPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsPlatformId");
          final int _cursorIndexOfAppticsFrameworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsFrameworkId");
          final int _cursorIndexOfAppticsAaid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsAaid");
          final int _cursorIndexOfAppticsApid = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsApid");
          final int _cursorIndexOfAppticsMapId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsMapId");
          final int _cursorIndexOfAppticsRsaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsRsaKey");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirty");
          final int _cursorIndexOfIsAnonDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnonDirty");
          final int _cursorIndexOfIsValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isValid");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypeId");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneId");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfAnonymousId = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousId");
          final int _cursorIndexOfOsVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersionId");
          final int _cursorIndexOfFlagTime = CursorUtil.getColumnIndexOrThrow(_cursor, "flagTime");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          // The list is presized to the cursor's row count, so adding the mapped rows does not
          // grow it.
          final List<AppticsDeviceInfo> _result = new ArrayList<AppticsDeviceInfo>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext both advances and ends the loop
          // when rows run out; an empty result skips the body and returns the empty list.
          while (_cursor.moveToNext()) {
            final AppticsDeviceInfo _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpModel;
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _tmpModel = null;
            } else {
              _tmpModel = _cursor.getString(_cursorIndexOfModel);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpAppVersionName;
            if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
              _tmpAppVersionName = null;
            } else {
              _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
            }
            final String _tmpAppVersionCode;
            if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
              _tmpAppVersionCode = null;
            } else {
              _tmpAppVersionCode = _cursor.getString(_cursorIndexOfAppVersionCode);
            }
            final String _tmpServiceProvider;
            if (_cursor.isNull(_cursorIndexOfServiceProvider)) {
              _tmpServiceProvider = null;
            } else {
              _tmpServiceProvider = _cursor.getString(_cursorIndexOfServiceProvider);
            }
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            final String _tmpRam;
            if (_cursor.isNull(_cursorIndexOfRam)) {
              _tmpRam = null;
            } else {
              _tmpRam = _cursor.getString(_cursorIndexOfRam);
            }
            final String _tmpRom;
            if (_cursor.isNull(_cursorIndexOfRom)) {
              _tmpRom = null;
            } else {
              _tmpRom = _cursor.getString(_cursorIndexOfRom);
            }
            final String _tmpOsVersion;
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _tmpOsVersion = null;
            } else {
              _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            final String _tmpScreenWidth;
            if (_cursor.isNull(_cursorIndexOfScreenWidth)) {
              _tmpScreenWidth = null;
            } else {
              _tmpScreenWidth = _cursor.getString(_cursorIndexOfScreenWidth);
            }
            final String _tmpScreenHeight;
            if (_cursor.isNull(_cursorIndexOfScreenHeight)) {
              _tmpScreenHeight = null;
            } else {
              _tmpScreenHeight = _cursor.getString(_cursorIndexOfScreenHeight);
            }
            final String _tmpAppticsAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppVersionId)) {
              _tmpAppticsAppVersionId = null;
            } else {
              _tmpAppticsAppVersionId = _cursor.getString(_cursorIndexOfAppticsAppVersionId);
            }
            final String _tmpAppticsAppReleaseVersionId;
            if (_cursor.isNull(_cursorIndexOfAppticsAppReleaseVersionId)) {
              _tmpAppticsAppReleaseVersionId = null;
            } else {
              _tmpAppticsAppReleaseVersionId = _cursor.getString(_cursorIndexOfAppticsAppReleaseVersionId);
            }
            final String _tmpAppticsPlatformId;
            if (_cursor.isNull(_cursorIndexOfAppticsPlatformId)) {
              _tmpAppticsPlatformId = null;
            } else {
              _tmpAppticsPlatformId = _cursor.getString(_cursorIndexOfAppticsPlatformId);
            }
            final String _tmpAppticsFrameworkId;
            if (_cursor.isNull(_cursorIndexOfAppticsFrameworkId)) {
              _tmpAppticsFrameworkId = null;
            } else {
              _tmpAppticsFrameworkId = _cursor.getString(_cursorIndexOfAppticsFrameworkId);
            }
            final String _tmpAppticsAaid;
            if (_cursor.isNull(_cursorIndexOfAppticsAaid)) {
              _tmpAppticsAaid = null;
            } else {
              _tmpAppticsAaid = _cursor.getString(_cursorIndexOfAppticsAaid);
            }
            final String _tmpAppticsApid;
            if (_cursor.isNull(_cursorIndexOfAppticsApid)) {
              _tmpAppticsApid = null;
            } else {
              _tmpAppticsApid = _cursor.getString(_cursorIndexOfAppticsApid);
            }
            final String _tmpAppticsMapId;
            if (_cursor.isNull(_cursorIndexOfAppticsMapId)) {
              _tmpAppticsMapId = null;
            } else {
              _tmpAppticsMapId = _cursor.getString(_cursorIndexOfAppticsMapId);
            }
            final String _tmpAppticsRsaKey;
            if (_cursor.isNull(_cursorIndexOfAppticsRsaKey)) {
              _tmpAppticsRsaKey = null;
            } else {
              _tmpAppticsRsaKey = _cursor.getString(_cursorIndexOfAppticsRsaKey);
            }
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            // Each iteration builds a fresh entity from the current row with the same
            // constructor-then-setters order used by the single-row readers.
            _item = new AppticsDeviceInfo(_tmpUuid,_tmpModel,_tmpDeviceType,_tmpAppVersionName,_tmpAppVersionCode,_tmpServiceProvider,_tmpTimeZone,_tmpRam,_tmpRom,_tmpOsVersion,_tmpScreenWidth,_tmpScreenHeight,_tmpAppticsAppVersionId,_tmpAppticsAppReleaseVersionId,_tmpAppticsPlatformId,_tmpAppticsFrameworkId,_tmpAppticsAaid,_tmpAppticsApid,_tmpAppticsMapId,_tmpAppticsRsaKey,_tmpDc);
            final boolean _tmpIsDirty;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
            _tmpIsDirty = _tmp != 0;
            _item.setDirty(_tmpIsDirty);
            final boolean _tmpIsAnonDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnonDirty);
            _tmpIsAnonDirty = _tmp_1 != 0;
            _item.setAnonDirty(_tmpIsAnonDirty);
            final boolean _tmpIsValid;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsValid);
            _tmpIsValid = _tmp_2 != 0;
            _item.setValid(_tmpIsValid);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            _item.setDeviceTypeId(_tmpDeviceTypeId);
            final long _tmpTimeZoneId;
            _tmpTimeZoneId = _cursor.getLong(_cursorIndexOfTimeZoneId);
            _item.setTimeZoneId(_tmpTimeZoneId);
            final long _tmpModelId;
            _tmpModelId = _cursor.getLong(_cursorIndexOfModelId);
            _item.setModelId(_tmpModelId);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final String _tmpAnonymousId;
            if (_cursor.isNull(_cursorIndexOfAnonymousId)) {
              _tmpAnonymousId = null;
            } else {
              _tmpAnonymousId = _cursor.getString(_cursorIndexOfAnonymousId);
            }
            _item.setAnonymousId(_tmpAnonymousId);
            final long _tmpOsVersionId;
            _tmpOsVersionId = _cursor.getLong(_cursorIndexOfOsVersionId);
            _item.setOsVersionId(_tmpOsVersionId);
            final long _tmpFlagTime;
            _tmpFlagTime = _cursor.getLong(_cursorIndexOfFlagTime);
            _item.setFlagTime(_tmpFlagTime);
            final String _tmpOs;
            if (_cursor.isNull(_cursorIndexOfOs)) {
              _tmpOs = null;
            } else {
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
            }
            _item.setOs(_tmpOs);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _item.setRowId(_tmpRowId);
            // Items are appended in cursor order, one per matched row.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the row ids of device rows that no stats or feedback table refers to, leaving out the
  // row id passed in, so the caller can keep its current device while finding others to remove.
  @Override
  public Object getOrphanedDeviceRowIds(final int currentRowId,
      final Continuation<? super List<Integer>> continuation) {
    // A row qualifies only if its rowId differs from the bound id and appears in none of the six
    // deviceRowId columns. Example: with rows 3, 4 and 5, current row 5 and row 3 referenced in
    // CrashStats, the result is [4]. Row 5 is excluded by the first test even when unreferenced.
    final String _sql = "\n"
            + "        SELECT d.rowId FROM AppticsDeviceInfo d\n"
            + "        WHERE d.rowId != ?\n"
            + "        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM EngagementStats)\n"
            + "        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM CrashStats)\n"
            + "        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM NonFatalStats)\n"
            + "        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM ANRStats)\n"
            + "        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM FeedbackEntity)\n"
            + "        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM PNStats)\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding the current row id keeps the caller's own row out of the result even if nothing yet
    // refers to it.
    _statement.bindLong(_argIndex, currentRowId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      @NonNull
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Ids are collected in cursor order into a presized list; an empty list means no
          // removable rows.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Collects deviceId values for the given row ids, skipping rows whose deviceId is empty. The SQL
  // is built at call time because the IN list needs one placeholder per id.
  @Override
  public Object getDeviceIdsForRowIds(final List<Integer> rowIds,
      final Continuation<? super List<String>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT deviceId FROM AppticsDeviceInfo WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    // appendPlaceholders writes one comma-separated ? per element, so rowIds [4, 7, 9] give IN
    // (?,?,?) and an argument count of 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // deviceId != '' drops rows cleared by resetDevices, and rows with a NULL deviceId drop too,
    // since that comparison is not true for NULL.
    _stringBuilder.append(") AND deviceId != ''");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are filled in list order starting at index 1; a null element is bound as NULL
    // and matches no row. Duplicate ids match the same row once, so they do not repeat values in
    // the result.
    for (Integer _item : rowIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Values come back in cursor order, not in the order of rowIds, and a requested id with
          // no row or an empty deviceId simply adds nothing.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item_1;
            if (_cursor.isNull(0)) {
              _item_1 = null;
            } else {
              _item_1 = _cursor.getString(0);
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Works like getDeviceIdsForRowIds but returns anonymousId values, skipping rows whose
  // anonymousId is empty.
  @Override
  public Object getAnonymousIdsForRowIds(final List<Integer> rowIds,
      final Continuation<? super List<String>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT anonymousId FROM AppticsDeviceInfo WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // anonymousId != '' excludes rows whose anonymous id was cleared to '' by resetDevices, as
    // well as rows where it is NULL.
    _stringBuilder.append(") AND anonymousId != ''");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each row id binds to the next placeholder from index 1 upward; the count of bound values
    // equals the placeholder count written above.
    for (Integer _item : rowIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item_1;
            if (_cursor.isNull(0)) {
              _item_1 = null;
            } else {
              _item_1 = _cursor.getString(0);
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Deletes the rows whose rowId is in the list, inside one transaction, and resumes with Unit;
  // ids with no matching row are ignored.
  @Override
  public Object deleteByRowIds(final List<Integer> rowIds,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The DELETE text is assembled inside the callable, so its placeholder count is taken from
        // rowIds when the work runs; changing the list before then would change the statement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM AppticsDeviceInfo WHERE rowId IN (");
        final int _inputSize = rowIds.size();
        // One placeholder per id, so [4, 7] produces DELETE FROM AppticsDeviceInfo WHERE rowId IN
        // (?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // compileStatement prepares a one-off statement for this exact placeholder count, since
        // the IN list length varies between calls and cannot use a single shared statement.
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : rowIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // Binding happens before the transaction opens; only the execute is inside it, and a throw
        // skips setTransactionSuccessful so endTransaction rolls the delete back.
        db.beginTransaction();
        try {
          // The count of deleted rows is not returned, so callers cannot tell how many ids
          // actually matched.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Reports that this DAO needs no Room type converters: every column is bound and read as a
  // string, a long or a 0/1 integer, so no custom conversion is registered.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
