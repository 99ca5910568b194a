/*
 * Stores AppticsUserInfo records in a SQLite table through Room and reads them back, with every
 * operation exposed as a suspending call that takes a Continuation. The constructor builds four
 * reusable SQL objects on the shared RoomDatabase: an insert adapter, an update adapter keyed on
 * rowId, and two parameterless UPDATE statements that touch every row. Each DAO method hands its
 * work to CoroutinesRoom.execute, which suspends the caller while Room runs it. Writes wrap their
 * statement in a transaction that commits only if nothing throws, and updateUserAndUpdateIsCurrent
 * runs UserDao's default body inside one shared transaction. The four lookups share one
 * row-to-object mapping and return null when no row matches.
 */
package com.zoho.apptics.core.user;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements UserDao for one RoomDatabase. Every adapter and shared statement is tied to the
 * database passed to the constructor, so an instance only works against that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The one database behind all reads and writes here. Write methods also use it directly to
  // begin, mark and end their transactions.
  private final RoomDatabase __db;

  // Built once and reused for every insert. It binds one entity per call into the eleven
  // placeholders of its INSERT, in column-list order.
  private final EntityInsertionAdapter<AppticsUserInfo> __insertionAdapterOfAppticsUserInfo;

  // Matches rows by rowId only. Every other column, including the identifier columns, is
  // overwritten from the entity passed in.
  private final EntityDeletionOrUpdateAdapter<AppticsUserInfo> __updateAdapterOfAppticsUserInfo;

  // Shared parameterless statement, reused across calls through acquire and release. It clears the
  // isCurrent flag table-wide.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIsCurrentToFalse;

  // Shared parameterless statement, reused through acquire and release. It blanks three columns on
  // every row of the table.
  private final SharedSQLiteStatement __preparedStmtOfResetUsers;

  // Only wires the adapters and statements to the database. No SQL is compiled or run here,
  // because Room reads each createQuery lazily the first time the statement is acquired.
  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppticsUserInfo = new EntityInsertionAdapter<AppticsUserInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a key or unique conflict delete the old row and insert this one instead
        // of failing. nullif(?, 0) turns a rowId of 0 into NULL, which lets the database pick the
        // key when rowId is the table's integer primary key. For example, an entity with rowId 0
        // becomes a new row, while an entity with rowId 7 replaces any existing row 7.
        return "INSERT OR REPLACE INTO `AppticsUserInfo` (`userId`,`appVersionId`,`isCurrent`,`rowId`,`appticsUserId`,`orgId`,`appticsOrgId`,`fromOldSDK`,`isCustomerTracked`,`userProperties`,`dc`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppticsUserInfo entity) {
        // Nullable text fields are bound as SQL NULL rather than skipped. Skipping them would
        // leave the slot unbound and shift nothing, but the stored value would then not match the
        // entity.
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getAppVersionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAppVersionId());
        }
        final int _tmp;
        // Booleans are stored as the integers 1 and 0. The read path treats any nonzero value as
        // true.
        _tmp = entity.isCurrent() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // rowId is always bound as a number. The nullif in the SQL, not this code, is what turns 0
        // into NULL.
        statement.bindLong(4, entity.getRowId());
        if (entity.getAppticsUserId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppticsUserId());
        }
        if (entity.getOrgId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOrgId());
        }
        if (entity.getAppticsOrgId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAppticsOrgId());
        }
        final int _tmp_1;
        _tmp_1 = entity.getFromOldSDK() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.isCustomerTracked() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getUserProperties() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUserProperties());
        }
        if (entity.getDc() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDc());
        }
      }
    };
    this.__updateAdapterOfAppticsUserInfo = new EntityDeletionOrUpdateAdapter<AppticsUserInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT means a constraint violation undoes this statement's changes and throws, so the
        // caller's transaction is not committed. The 4th placeholder writes rowId back with the
        // same value, because the 12th placeholder selects the row by that same value.
        return "UPDATE OR ABORT `AppticsUserInfo` SET `userId` = ?,`appVersionId` = ?,`isCurrent` = ?,`rowId` = ?,`appticsUserId` = ?,`orgId` = ?,`appticsOrgId` = ?,`fromOldSDK` = ?,`isCustomerTracked` = ?,`userProperties` = ?,`dc` = ? WHERE `rowId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppticsUserInfo entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getAppVersionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAppVersionId());
        }
        final int _tmp;
        _tmp = entity.isCurrent() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // Same value as the 12th placeholder, so the row keeps its key; changing one without the
        // other would move the row or miss it.
        statement.bindLong(4, entity.getRowId());
        if (entity.getAppticsUserId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppticsUserId());
        }
        if (entity.getOrgId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOrgId());
        }
        if (entity.getAppticsOrgId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAppticsOrgId());
        }
        final int _tmp_1;
        _tmp_1 = entity.getFromOldSDK() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.isCustomerTracked() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getUserProperties() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUserProperties());
        }
        if (entity.getDc() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDc());
        }
        // The WHERE key. If no row has this rowId, the update touches zero rows and raises no
        // error.
        statement.bindLong(12, entity.getRowId());
      }
    };
    this.__preparedStmtOfUpdateIsCurrentToFalse = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every row ends up with isCurrent = 0, including rows other than
        // the current one.
        final String _query = "UPDATE AppticsUserInfo SET isCurrent = 0";
        return _query;
      }
    };
    this.__preparedStmtOfResetUsers = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Applies to every row. The three columns become empty strings rather than NULL, so reads
        // see non-null values. userId, orgId, dc, userProperties and the flags are left as they
        // were.
        final String _query = "UPDATE AppticsUserInfo SET appticsUserId = '', appticsOrgId = '', appVersionId = ''";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AppticsUserInfo userInfo, final Continuation<? super Long> $completion) {
    // The true flag tells Room this is a write, so it runs the callable in its transaction
    // context. The returned Object is the suspension result that Kotlin callers see as Long.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only if the insert did not throw. Otherwise
        // endTransaction rolls back. Inside updateUserAndUpdateIsCurrent this begin nests in the
        // outer transaction, and the outer one decides the final commit.
        __db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the inserted row. The entity's own rowId field
          // is not updated, so a caller that inserted with rowId 0 must take the key from this
          // value.
          final Long _result = __insertionAdapterOfAppticsUserInfo.insertAndReturnId(userInfo);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final AppticsUserInfo userInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of affected rows, but that count is discarded here. A caller
          // cannot tell a rowId that matched nothing from a successful update.
          __updateAdapterOfAppticsUserInfo.handle(userInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateUserAndUpdateIsCurrent(final AppticsUserInfo userInfo,
      final Continuation<? super Unit> $completion) {
    // Runs UserDao's default body for this method inside a single withTransaction block. Any DAO
    // calls it makes through this instance join that transaction, so they commit together or all
    // roll back if the body throws.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> UserDao.DefaultImpls.updateUserAndUpdateIsCurrent(UserDao_Impl.this, userInfo, __cont), $completion);
  }

  @Override
  public Object updateIsCurrentToFalse(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the cached compiled statement, or a fresh one if another caller holds
        // it. The outer finally returns it even when the update or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsCurrentToFalse.acquire();
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is ignored. Running this on an empty table is a no-op that
            // still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release happens after endTransaction, so the statement is never returned to the cache
          // while the transaction using it is open.
          __preparedStmtOfUpdateIsCurrentToFalse.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object resetUsers(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, begin, execute, commit, end, release order as updateIsCurrentToFalse, for
        // the same reasons.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetUsers.acquire();
        try {
          __db.beginTransaction();
          try {
            // Every row is rewritten, whatever its isCurrent value. Afterwards many rows can share
            // the same appticsUserId value.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResetUsers.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getUserWithId(final String id, final String orgId, final String dc,
      final Continuation<? super AppticsUserInfo> $completion) {
    // SQL equality with NULL is never true. A null id, orgId or dc binds NULL and matches no row,
    // so the result is null even when stored columns are NULL.
    final String _sql = "SELECT * FROM AppticsUserInfo WHERE userId = ? AND orgId = ? AND dc = ?";
    // Takes a pooled query with three argument slots. It goes back to the pool only in the
    // callable's finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    if (orgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orgId);
    }
    _argIndex = 3;
    if (dc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dc);
    }
    // Handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read, so no transaction is opened around the query. The callable may
    // return null, which becomes the suspend result.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppticsUserInfo>() {
      @Override
      @Nullable
      public AppticsUserInfo call() throws Exception {
        // The cursor is read directly rather than copied into memory first, so it must stay open
        // until mapping ends.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name once, so the column order produced by SELECT * does not
          // matter. getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any
          // of these eleven columns.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionId");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAppticsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsUserId");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
          final int _cursorIndexOfAppticsOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsOrgId");
          final int _cursorIndexOfFromOldSDK = CursorUtil.getColumnIndexOrThrow(_cursor, "fromOldSDK");
          final int _cursorIndexOfIsCustomerTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomerTracked");
          final int _cursorIndexOfUserProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "userProperties");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final AppticsUserInfo _result;
          // Only the first row is mapped. With no ORDER BY, if two rows share the same userId,
          // orgId and dc, which one comes back is up to SQLite.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppVersionId)) {
              _tmpAppVersionId = null;
            } else {
              _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
            }
            final boolean _tmpIsCurrent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCurrent);
            // Any nonzero stored value reads as true. For example, 2 gives true and 0 gives false.
            _tmpIsCurrent = _tmp != 0;
            // The constructor takes only userId, appVersionId and isCurrent. The other eight
            // columns are applied through setters below, so the setters must exist for each of
            // them.
            _result = new AppticsUserInfo(_tmpUserId,_tmpAppVersionId,_tmpIsCurrent);
            final int _tmpRowId;
            // rowId is read as a 32-bit int to match setRowId.
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final String _tmpAppticsUserId;
            if (_cursor.isNull(_cursorIndexOfAppticsUserId)) {
              _tmpAppticsUserId = null;
            } else {
              _tmpAppticsUserId = _cursor.getString(_cursorIndexOfAppticsUserId);
            }
            _result.setAppticsUserId(_tmpAppticsUserId);
            final String _tmpOrgId;
            if (_cursor.isNull(_cursorIndexOfOrgId)) {
              _tmpOrgId = null;
            } else {
              _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            }
            _result.setOrgId(_tmpOrgId);
            final String _tmpAppticsOrgId;
            if (_cursor.isNull(_cursorIndexOfAppticsOrgId)) {
              _tmpAppticsOrgId = null;
            } else {
              _tmpAppticsOrgId = _cursor.getString(_cursorIndexOfAppticsOrgId);
            }
            _result.setAppticsOrgId(_tmpAppticsOrgId);
            final boolean _tmpFromOldSDK;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFromOldSDK);
            _tmpFromOldSDK = _tmp_1 != 0;
            _result.setFromOldSDK(_tmpFromOldSDK);
            final boolean _tmpIsCustomerTracked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustomerTracked);
            _tmpIsCustomerTracked = _tmp_2 != 0;
            _result.setCustomerTracked(_tmpIsCustomerTracked);
            final String _tmpUserProperties;
            if (_cursor.isNull(_cursorIndexOfUserProperties)) {
              _tmpUserProperties = null;
            } else {
              _tmpUserProperties = _cursor.getString(_cursorIndexOfUserProperties);
            }
            _result.setUserProperties(_tmpUserProperties);
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            _result.setDc(_tmpDc);
          } else {
            // No matching row yields null rather than an exception, so callers must handle a
            // missing user.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query goes back to the pool. Both steps sit in
          // finally, so they run even if mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getUserWithAppticsId(final String appticsId,
      final Continuation<? super AppticsUserInfo> $completion) {
    // After resetUsers every row holds the same appticsUserId value. A lookup by that value can
    // then match many rows and returns whichever SQLite yields first.
    final String _sql = "SELECT * FROM AppticsUserInfo WHERE appticsUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null appticsId binds NULL, which equals nothing in SQL, so the lookup returns null.
    if (appticsId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appticsId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppticsUserInfo>() {
      @Override
      @Nullable
      public AppticsUserInfo call() throws Exception {
        // From here on the mapping is identical to getUserWithId's: columns are found by name, the
        // first row is mapped, and cursor and query are released in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionId");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAppticsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsUserId");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
          final int _cursorIndexOfAppticsOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsOrgId");
          final int _cursorIndexOfFromOldSDK = CursorUtil.getColumnIndexOrThrow(_cursor, "fromOldSDK");
          final int _cursorIndexOfIsCustomerTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomerTracked");
          final int _cursorIndexOfUserProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "userProperties");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final AppticsUserInfo _result;
          // At most one object is built, from the first row the cursor yields.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppVersionId)) {
              _tmpAppVersionId = null;
            } else {
              _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
            }
            final boolean _tmpIsCurrent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp != 0;
            // Built from the same three constructor columns. The remaining fields are filled by
            // setters, in the same order as the other lookups.
            _result = new AppticsUserInfo(_tmpUserId,_tmpAppVersionId,_tmpIsCurrent);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final String _tmpAppticsUserId;
            if (_cursor.isNull(_cursorIndexOfAppticsUserId)) {
              _tmpAppticsUserId = null;
            } else {
              _tmpAppticsUserId = _cursor.getString(_cursorIndexOfAppticsUserId);
            }
            _result.setAppticsUserId(_tmpAppticsUserId);
            final String _tmpOrgId;
            if (_cursor.isNull(_cursorIndexOfOrgId)) {
              _tmpOrgId = null;
            } else {
              _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            }
            _result.setOrgId(_tmpOrgId);
            final String _tmpAppticsOrgId;
            if (_cursor.isNull(_cursorIndexOfAppticsOrgId)) {
              _tmpAppticsOrgId = null;
            } else {
              _tmpAppticsOrgId = _cursor.getString(_cursorIndexOfAppticsOrgId);
            }
            _result.setAppticsOrgId(_tmpAppticsOrgId);
            final boolean _tmpFromOldSDK;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFromOldSDK);
            _tmpFromOldSDK = _tmp_1 != 0;
            _result.setFromOldSDK(_tmpFromOldSDK);
            final boolean _tmpIsCustomerTracked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustomerTracked);
            _tmpIsCustomerTracked = _tmp_2 != 0;
            _result.setCustomerTracked(_tmpIsCustomerTracked);
            final String _tmpUserProperties;
            if (_cursor.isNull(_cursorIndexOfUserProperties)) {
              _tmpUserProperties = null;
            } else {
              _tmpUserProperties = _cursor.getString(_cursorIndexOfUserProperties);
            }
            _result.setUserProperties(_tmpUserProperties);
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            _result.setDc(_tmpDc);
          } else {
            // Returns null when no row carries this appticsUserId.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getUserWithRowId(final int id,
      final Continuation<? super AppticsUserInfo> $completion) {
    // Looks up by the same key the update adapter uses in its WHERE clause.
    final String _sql = "SELECT * FROM AppticsUserInfo WHERE rowId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding. A primitive int cannot be null, so there is no
    // NULL case here, unlike the string lookups.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppticsUserInfo>() {
      @Override
      @Nullable
      public AppticsUserInfo call() throws Exception {
        // This read runs outside any transaction, like the other lookups.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionId");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAppticsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsUserId");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
          final int _cursorIndexOfAppticsOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsOrgId");
          final int _cursorIndexOfFromOldSDK = CursorUtil.getColumnIndexOrThrow(_cursor, "fromOldSDK");
          final int _cursorIndexOfIsCustomerTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomerTracked");
          final int _cursorIndexOfUserProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "userProperties");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final AppticsUserInfo _result;
          // Reads at most one row; with no ORDER BY, only the first row SQLite returns is mapped.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppVersionId)) {
              _tmpAppVersionId = null;
            } else {
              _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
            }
            final boolean _tmpIsCurrent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp != 0;
            _result = new AppticsUserInfo(_tmpUserId,_tmpAppVersionId,_tmpIsCurrent);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final String _tmpAppticsUserId;
            if (_cursor.isNull(_cursorIndexOfAppticsUserId)) {
              _tmpAppticsUserId = null;
            } else {
              _tmpAppticsUserId = _cursor.getString(_cursorIndexOfAppticsUserId);
            }
            _result.setAppticsUserId(_tmpAppticsUserId);
            final String _tmpOrgId;
            if (_cursor.isNull(_cursorIndexOfOrgId)) {
              _tmpOrgId = null;
            } else {
              _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            }
            _result.setOrgId(_tmpOrgId);
            final String _tmpAppticsOrgId;
            if (_cursor.isNull(_cursorIndexOfAppticsOrgId)) {
              _tmpAppticsOrgId = null;
            } else {
              _tmpAppticsOrgId = _cursor.getString(_cursorIndexOfAppticsOrgId);
            }
            _result.setAppticsOrgId(_tmpAppticsOrgId);
            final boolean _tmpFromOldSDK;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFromOldSDK);
            _tmpFromOldSDK = _tmp_1 != 0;
            _result.setFromOldSDK(_tmpFromOldSDK);
            final boolean _tmpIsCustomerTracked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustomerTracked);
            _tmpIsCustomerTracked = _tmp_2 != 0;
            _result.setCustomerTracked(_tmpIsCustomerTracked);
            final String _tmpUserProperties;
            if (_cursor.isNull(_cursorIndexOfUserProperties)) {
              _tmpUserProperties = null;
            } else {
              _tmpUserProperties = _cursor.getString(_cursorIndexOfUserProperties);
            }
            _result.setUserProperties(_tmpUserProperties);
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            _result.setDc(_tmpDc);
          } else {
            // Returns null when no row has this rowId, for example after the row has been replaced
            // under a new key.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCurrentUser(final Continuation<? super AppticsUserInfo> $completion) {
    // LIMIT 1 returns a single row even if several have isCurrent = 1, and without ORDER BY which
    // one is unspecified. updateIsCurrentToFalse clears the flag on every row, so a caller can
    // leave exactly one row current afterwards.
    final String _sql = "SELECT * FROM AppticsUserInfo WHERE isCurrent = 1 LIMIT 1";
    // Zero argument slots, because the query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppticsUserInfo>() {
      @Override
      @Nullable
      public AppticsUserInfo call() throws Exception {
        // Same read path as the other lookups: no transaction, direct cursor, and cleanup in
        // finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionId");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrent");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAppticsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsUserId");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
          final int _cursorIndexOfAppticsOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "appticsOrgId");
          final int _cursorIndexOfFromOldSDK = CursorUtil.getColumnIndexOrThrow(_cursor, "fromOldSDK");
          final int _cursorIndexOfIsCustomerTracked = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomerTracked");
          final int _cursorIndexOfUserProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "userProperties");
          final int _cursorIndexOfDc = CursorUtil.getColumnIndexOrThrow(_cursor, "dc");
          final AppticsUserInfo _result;
          // An empty table, or one where no row is flagged current, skips mapping and yields null.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpAppVersionId;
            if (_cursor.isNull(_cursorIndexOfAppVersionId)) {
              _tmpAppVersionId = null;
            } else {
              _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
            }
            final boolean _tmpIsCurrent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp != 0;
            // isCurrent is read back from the row instead of assumed. The WHERE clause guarantees
            // it is true here.
            _result = new AppticsUserInfo(_tmpUserId,_tmpAppVersionId,_tmpIsCurrent);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final String _tmpAppticsUserId;
            if (_cursor.isNull(_cursorIndexOfAppticsUserId)) {
              _tmpAppticsUserId = null;
            } else {
              _tmpAppticsUserId = _cursor.getString(_cursorIndexOfAppticsUserId);
            }
            _result.setAppticsUserId(_tmpAppticsUserId);
            final String _tmpOrgId;
            if (_cursor.isNull(_cursorIndexOfOrgId)) {
              _tmpOrgId = null;
            } else {
              _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            }
            _result.setOrgId(_tmpOrgId);
            final String _tmpAppticsOrgId;
            if (_cursor.isNull(_cursorIndexOfAppticsOrgId)) {
              _tmpAppticsOrgId = null;
            } else {
              _tmpAppticsOrgId = _cursor.getString(_cursorIndexOfAppticsOrgId);
            }
            _result.setAppticsOrgId(_tmpAppticsOrgId);
            final boolean _tmpFromOldSDK;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFromOldSDK);
            _tmpFromOldSDK = _tmp_1 != 0;
            _result.setFromOldSDK(_tmpFromOldSDK);
            final boolean _tmpIsCustomerTracked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustomerTracked);
            _tmpIsCustomerTracked = _tmp_2 != 0;
            _result.setCustomerTracked(_tmpIsCustomerTracked);
            final String _tmpUserProperties;
            if (_cursor.isNull(_cursorIndexOfUserProperties)) {
              _tmpUserProperties = null;
            } else {
              _tmpUserProperties = _cursor.getString(_cursorIndexOfUserProperties);
            }
            _result.setUserProperties(_tmpUserProperties);
            final String _tmpDc;
            if (_cursor.isNull(_cursorIndexOfDc)) {
              _tmpDc = null;
            } else {
              _tmpDc = _cursor.getString(_cursorIndexOfDc);
            }
            _result.setDc(_tmpDc);
          } else {
            // Null means no current user is recorded.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that no type converters are needed. Every column maps directly to a String, int or
  // boolean through the explicit binds and cursor reads above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
