/*
 * Stores, updates, trims and reads rows of the EngagementStats table through Room. Each operation
 * is wrapped in a Callable that CoroutinesRoom.execute runs off the caller's thread. Write
 * operations take a shared compiled statement and bind arguments by position. They run it in a
 * transaction that commits only after setTransactionSuccessful, and release the statement in a
 * finally block so the next caller can reuse it. Reads build a one-off RoomSQLiteQuery and map at
 * most one cursor row into an EngagementStats, returning null when no row matches.
 */
package com.zoho.apptics.core.engage;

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
 * This class implements EngagementDao over the EngagementStats table. Every method is a
 * suspend-style call that returns through the supplied Continuation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EngagementDao_Impl implements EngagementDao {
  // Database every adapter and statement below is built on; each operation runs against it.
  private final RoomDatabase db;

  // Writes all nine columns of a new row, in the bind order fixed by its bind method.
  private final EntityInsertionAdapter<EngagementStats> insertionAdapterOfEngagementStats;

  // Rewrites all nine columns of the row whose rowId equals the entity's rowId.
  private final EntityDeletionOrUpdateAdapter<EngagementStats> updateAdapterOfEngagementStats;

  // Compiled once and shared across calls through acquire and release; adds one to a single row's
  // syncFailedCounter.
  private final SharedSQLiteStatement preparedStmtOfUpdateSyncFailedCounter;

  private final SharedSQLiteStatement preparedStmtOfDeleteEngagement;

  // Removes rows whose syncFailedCounter has reached a bound threshold, inclusive.
  private final SharedSQLiteStatement preparedStmtOfDeleteWithSyncFailedThreshold;

  // Removes rows started before a cutoff, sparing rows whose sessionStartTime is 0.
  private final SharedSQLiteStatement preparedStmtOfDeleteOlderData;

  // Carries its limit of 5 inside the SQL, so it binds no arguments.
  private final SharedSQLiteStatement preparedStmtOfDeleteAttemptsExceed;

  // Lowers retryCount by one without going below 0 and stamps lastAttemptTimestamp.
  private final SharedSQLiteStatement preparedStmtOfResetAttempt;

  private final SharedSQLiteStatement preparedStmtOfUpdatePreviousSyncTime;

  // Nothing touches the database here; the adapters and shared statements only hold their query
  // text until first used.
  public EngagementDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    // Used only by insert(); runs its query once per entity inside the caller's transaction.
    this.insertionAdapterOfEngagementStats = new EntityInsertionAdapter<EngagementStats>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A rowId of 0 is written as NULL, so SQLite assigns the next key.
        return "INSERT OR ABORT INTO `EngagementStats` (`deviceRowId`,`userRowId`,`rowId`,`sessionStartTime`,`statsJson`,`syncFailedCounter`,`retryCount`,`firstAttemptTimestamp`,`lastAttemptTimestamp`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?)";
      }

      // Binds in the INSERT's column order. Position 3 is rowId, so an entity with rowId 0 becomes
      // NULL and gets a fresh key, while rowId 7 is inserted with key 7.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EngagementStats entity) {
        statement.bindLong(1, entity.getDeviceRowId());
        statement.bindLong(2, entity.getUserRowId());
        statement.bindLong(3, entity.getRowId());
        statement.bindLong(4, entity.getSessionStartTime());
        // statsJson is the one column bound conditionally; a null string is stored as SQL NULL.
        if (entity.getStatsJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatsJson());
        }
        statement.bindLong(6, entity.getSyncFailedCounter());
        statement.bindLong(7, entity.getRetryCount());
        statement.bindLong(8, entity.getFirstAttemptTimestamp());
        statement.bindLong(9, entity.getLastAttemptTimestamp());
      }
    };
    // Used through handle(), which binds one entity and runs the UPDATE. A rowId not in the table
    // changes nothing and raises no error.
    this.updateAdapterOfEngagementStats = new EntityDeletionOrUpdateAdapter<EngagementStats>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `EngagementStats` SET `deviceRowId` = ?,`userRowId` = ?,`rowId` = ?,`sessionStartTime` = ?,`statsJson` = ?,`syncFailedCounter` = ?,`retryCount` = ?,`firstAttemptTimestamp` = ?,`lastAttemptTimestamp` = ? WHERE `rowId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EngagementStats entity) {
        statement.bindLong(1, entity.getDeviceRowId());
        statement.bindLong(2, entity.getUserRowId());
        // rowId is written back to itself in SET, so the key stays the same as the one matched in
        // WHERE.
        statement.bindLong(3, entity.getRowId());
        statement.bindLong(4, entity.getSessionStartTime());
        if (entity.getStatsJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatsJson());
        }
        statement.bindLong(6, entity.getSyncFailedCounter());
        statement.bindLong(7, entity.getRetryCount());
        statement.bindLong(8, entity.getFirstAttemptTimestamp());
        statement.bindLong(9, entity.getLastAttemptTimestamp());
        // The WHERE key is the entity's own rowId.
        statement.bindLong(10, entity.getRowId());
      }
    };
    this.preparedStmtOfUpdateSyncFailedCounter = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The increment happens in SQL, so two calls on one row starting from 0 leave it at 2
        // without reading the row first.
        final String query = "UPDATE EngagementStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId = ?";
        return query;
      }
    };
    this.preparedStmtOfDeleteEngagement = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        final String query = "DELETE FROM EngagementStats WHERE rowId = ?";
        return query;
      }
    };
    this.preparedStmtOfDeleteWithSyncFailedThreshold = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Inclusive bound: with threshold 3, rows at 3 or more are deleted and a row at 2 stays.
        final String query = "DELETE FROM EngagementStats WHERE syncFailedCounter >= ?";
        return query;
      }
    };
    this.preparedStmtOfDeleteOlderData = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // With a cutoff of 1000, a row at 999 is deleted, while rows at 1000 and at 0 are kept; 0
        // is excluded explicitly.
        final String query = "DELETE FROM EngagementStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
        return query;
      }
    };
    this.preparedStmtOfDeleteAttemptsExceed = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows with retryCount of 5 or more are removed; a row at 4 survives.
        final String query = "DELETE FROM EngagementStats WHERE retryCount >= 5";
        return query;
      }
    };
    this.preparedStmtOfResetAttempt = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The CASE keeps retryCount at 0 or above: 3 becomes 2 and 0 stays 0. Argument 1 is the
        // timestamp and argument 2 the rowId, matching the bind order in resetAttempt.
        final String query = "UPDATE EngagementStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = ? WHERE rowId = ?";
        return query;
      }
    };
    this.preparedStmtOfUpdatePreviousSyncTime = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only lastAttemptTimestamp; retryCount and syncFailedCounter keep their values.
        final String query = "UPDATE EngagementStats SET lastAttemptTimestamp = ? WHERE rowId = ?";
        return query;
      }
    };
  }

  // Adds one to syncFailedCounter of the row with this rowId; an unknown rowId changes nothing.
  @Override
  public Object updateSyncFailedCounter(final int rowId, final Continuation<? super Unit> $completion) {
    // The true argument tells Room the callable opens a transaction, so Room runs it in a
    // transaction context.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement. The release in the outer finally
        // returns it for reuse even when execution throws.
        final SupportSQLiteStatement _stmt = preparedStmtOfUpdateSyncFailedCounter.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rowId);
        try {
          // The inner finally always ends the transaction. Without setTransactionSuccessful,
          // endTransaction rolls back, so an exception from executeUpdateDelete leaves the row
          // unchanged.
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            // Unit.INSTANCE is the value the suspended caller resumes with.
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfUpdateSyncFailedCounter.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the single row with this rowId; deleting a missing row is not an error.
  @Override
  public Object deleteEngagement(final int rowId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteEngagement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rowId);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfDeleteEngagement.release(_stmt);
        }
      }
    }, $completion);
  }

  // One statement removes every row at or above threshold; with threshold 0, any row whose counter
  // is not negative matches.
  @Override
  public Object deleteWithSyncFailedThreshold(final int threshold, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteWithSyncFailedThreshold.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, threshold);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfDeleteWithSyncFailedThreshold.release(_stmt);
        }
      }
    }, $completion);
  }

  // timeInMillisBefore is compared directly with sessionStartTime, so both must use the same unit
  // and epoch.
  @Override
  public Object deleteOlderData(final long timeInMillisBefore, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteOlderData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timeInMillisBefore);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfDeleteOlderData.release(_stmt);
        }
      }
    }, $completion);
  }

  // Binds nothing because the limit is part of the SQL; the outer finally still releases the
  // statement.
  @Override
  public Object deleteAttemptsExceed(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAttemptsExceed.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfDeleteAttemptsExceed.release(_stmt);
        }
      }
    }, $completion);
  }

  // The timestamp is bound first and rowId second because the SET clause precedes WHERE in the
  // SQL. Swapping the binds would match a different row.
  @Override
  public Object resetAttempt(final int rowId, final long lastAttemptTime, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfResetAttempt.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastAttemptTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, rowId);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfResetAttempt.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same bind order as resetAttempt, but only the attempt time is written.
  @Override
  public Object updatePreviousSyncTime(final int rowId, final long lastAttemptTime, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfUpdatePreviousSyncTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastAttemptTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, rowId);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          preparedStmtOfUpdatePreviousSyncTime.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the insertion adapter in its own transaction. A constraint failure under OR ABORT throws,
  // the transaction rolls back, and the exception reaches the caller.
  @Override
  public Object insert(final EngagementStats engagementStats, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapterOfEngagementStats.insert(engagementStats);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // handle() runs the UPDATE keyed by the entity's rowId. An entity that was never stored, still
  // holding rowId 0, matches no row.
  @Override
  public Object update(final EngagementStats engagementStats,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapterOfEngagementStats.handle(engagementStats);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the nearest row below rowId, not the row itself. With rows 3, 5 and 9, rowId 9 gives
  // 5, rowId 4 gives 3, and rowId 3 gives null. Passing each result's rowId back in visits rows
  // from newest to oldest.
  @Override
  public Object fetchEngagement(final int rowId, final Continuation<? super EngagementStats> $completion) {
    final String _sql = "SELECT * FROM EngagementStats WHERE rowId < ? ORDER BY rowId DESC LIMIT 1";
    // The query comes from Room's pool with one argument slot and is released in the finally after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rowId);
    // The signal lets Room cancel the read when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a plain read run outside a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<EngagementStats>() {
      @Override
      @Nullable
      public EngagementStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are found by name and throw if one is missing. A table lacking any of these
          // nine columns therefore fails here rather than reading the wrong field.
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfStatsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "statsJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          final EngagementStats _result;
          // LIMIT 1 leaves at most one row; an empty result falls through to null.
          if (_cursor.moveToFirst()) {
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            // deviceRowId and userRowId go through the constructor; the remaining seven columns
            // are set afterwards through setters.
            _result = new EngagementStats(_tmpDeviceRowId,_tmpUserRowId);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final long _tmpSessionStartTime;
            _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime);
            _result.setSessionStartTime(_tmpSessionStartTime);
            final String _tmpStatsJson;
            // A stored NULL becomes a null statsJson rather than a string.
            if (_cursor.isNull(_cursorIndexOfStatsJson)) {
              _tmpStatsJson = null;
            } else {
              _tmpStatsJson = _cursor.getString(_cursorIndexOfStatsJson);
            }
            _result.setStatsJson(_tmpStatsJson);
            final int _tmpSyncFailedCounter;
            _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
            _result.setSyncFailedCounter(_tmpSyncFailedCounter);
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            _result.setRetryCount(_tmpRetryCount);
            final long _tmpFirstAttemptTimestamp;
            _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
            _result.setFirstAttemptTimestamp(_tmpFirstAttemptTimestamp);
            final long _tmpLastAttemptTimestamp;
            _tmpLastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
            _result.setLastAttemptTimestamp(_tmpLastAttemptTimestamp);
          } else {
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

  // Returns the row with the highest rowId, or null for an empty table, mapped the same way as the
  // other fetch.
  @Override
  public Object fetchEngagement(final Continuation<? super EngagementStats> $completion) {
    final String _sql = "SELECT * FROM EngagementStats ORDER BY rowId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<EngagementStats>() {
      @Override
      @Nullable
      public EngagementStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfStatsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "statsJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          final EngagementStats _result;
          if (_cursor.moveToFirst()) {
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            _result = new EngagementStats(_tmpDeviceRowId,_tmpUserRowId);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final long _tmpSessionStartTime;
            _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime);
            _result.setSessionStartTime(_tmpSessionStartTime);
            final String _tmpStatsJson;
            if (_cursor.isNull(_cursorIndexOfStatsJson)) {
              _tmpStatsJson = null;
            } else {
              _tmpStatsJson = _cursor.getString(_cursorIndexOfStatsJson);
            }
            _result.setStatsJson(_tmpStatsJson);
            final int _tmpSyncFailedCounter;
            _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
            _result.setSyncFailedCounter(_tmpSyncFailedCounter);
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            _result.setRetryCount(_tmpRetryCount);
            final long _tmpFirstAttemptTimestamp;
            _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
            _result.setFirstAttemptTimestamp(_tmpFirstAttemptTimestamp);
            final long _tmpLastAttemptTimestamp;
            _tmpLastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
            _result.setLastAttemptTimestamp(_tmpLastAttemptTimestamp);
          } else {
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

  // Exact lookup by key, unlike fetchEngagement(rowId), which returns the row below it; null when
  // the key is absent.
  @Override
  public Object getEngagement(final int rowId, final Continuation<? super EngagementStats> $completion) {
    final String _sql = "SELECT * FROM EngagementStats WHERE rowId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rowId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<EngagementStats>() {
      @Override
      @Nullable
      public EngagementStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfStatsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "statsJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          final EngagementStats _result;
          if (_cursor.moveToFirst()) {
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            _result = new EngagementStats(_tmpDeviceRowId,_tmpUserRowId);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final long _tmpSessionStartTime;
            _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime);
            _result.setSessionStartTime(_tmpSessionStartTime);
            final String _tmpStatsJson;
            if (_cursor.isNull(_cursorIndexOfStatsJson)) {
              _tmpStatsJson = null;
            } else {
              _tmpStatsJson = _cursor.getString(_cursorIndexOfStatsJson);
            }
            _result.setStatsJson(_tmpStatsJson);
            final int _tmpSyncFailedCounter;
            _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
            _result.setSyncFailedCounter(_tmpSyncFailedCounter);
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            _result.setRetryCount(_tmpRetryCount);
            final long _tmpFirstAttemptTimestamp;
            _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
            _result.setFirstAttemptTimestamp(_tmpFirstAttemptTimestamp);
            final long _tmpLastAttemptTimestamp;
            _tmpLastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
            _result.setLastAttemptTimestamp(_tmpLastAttemptTimestamp);
          } else {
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

  // COUNT(*) without GROUP BY yields exactly one row, so the result is the row count, 0 for an
  // empty table. The null branches cover only a cursor with no row or a NULL value.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM EngagementStats";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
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

  // No type converters are registered for this DAO, so the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
