/*
 * Stores non-fatal exception records in the NonFatalStats SQLite table through Room and exposes
 * them to callers. Compared with the crash table, each row also carries a sessionId, which is used
 * to list rowIds per session in ascending order. Writes open their own begin, mark-successful, end
 * transaction, so an exception rolls them back, and reads map cursor rows into NonFatalStats,
 * ExceptionGroups or plain row ids. The insert and update adapters and three reusable delete
 * statements are built once in the constructor and shared by later calls. Rows can be grouped,
 * fetched by rowId, have their counters and timestamps changed, and be pruned by age, failure
 * count, retries or an explicit rowId list.
 */
package com.zoho.apptics.core.exceptions;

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
 * This class implements NonFatalDao over the NonFatalStats table. getNonFatals and resetAttempt
 * run on the calling thread; every other method is a suspend-style call that returns through
 * the supplied Continuation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NonFatalDao_Impl implements NonFatalDao {
  // Shared by every method; the adapters and statements compile against it, and every query and
  // transaction in this class runs on it.
  private final RoomDatabase db;

  // Supplies the single-row INSERT and its bindings; insert uses it without reading back the new
  // key.
  private final EntityInsertionAdapter<NonFatalStats> insertionAdapterOfNonFatalStats;

  // Supplies the UPDATE keyed by rowId; updateAll runs it once for each list element.
  private final EntityDeletionOrUpdateAdapter<NonFatalStats> updateAdapterOfNonFatalStats;

  // Compiled once and reused; acquire returns the cached statement when it is free, so each caller
  // releases it in a finally block.
  private final SharedSQLiteStatement preparedStmtOfDeleteNonFatalsWithSyncFailedThresold;

  // Holds the age-based delete, whose one parameter is the cutoff time.
  private final SharedSQLiteStatement preparedStmtOfDeleteOlderNonFatals;

  // Has no parameters because the retry limit of five is written into the SQL.
  private final SharedSQLiteStatement preparedStmtOfDeleteAttemptsExceed;

  public NonFatalDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfNonFatalStats = new EntityInsertionAdapter<NonFatalStats>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A rowId of 0 is written as NULL, so SQLite assigns the next key.
        return "INSERT OR ABORT INTO `NonFatalStats` (`deviceRowId`,`userRowId`,`sessionId`,`rowId`,`nonFatalJson`,`syncFailedCounter`,`sessionStartTime`,`retryCount`,`firstAttemptTimestamp`,`lastAttemptTimestamp`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NonFatalStats entity) {
        // Bind positions must follow the column list in createQuery: sessionId is at 3, which
        // pushes rowId to 4 and every later column up by one compared with the crash table.
        statement.bindLong(1, entity.getDeviceRowId());
        statement.bindLong(2, entity.getUserRowId());
        statement.bindLong(3, entity.getSessionId());
        statement.bindLong(4, entity.getRowId());
        // nonFatalJson is the only column that can be null; a null is stored as SQL NULL.
        if (entity.getNonFatalJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNonFatalJson());
        }
        statement.bindLong(6, entity.getSyncFailedCounter());
        statement.bindLong(7, entity.getSessionStartTime());
        statement.bindLong(8, entity.getRetryCount());
        statement.bindLong(9, entity.getFirstAttemptTimestamp());
        statement.bindLong(10, entity.getLastAttemptTimestamp());
      }
    };
    this.updateAdapterOfNonFatalStats = new EntityDeletionOrUpdateAdapter<NonFatalStats>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is rewritten, rowId and sessionId included; rowId is set to the same value
        // the WHERE clause matches, so the key does not change. UPDATE OR ABORT stops the
        // statement on a constraint conflict.
        return "UPDATE OR ABORT `NonFatalStats` SET `deviceRowId` = ?,`userRowId` = ?,`sessionId` = ?,`rowId` = ?,`nonFatalJson` = ?,`syncFailedCounter` = ?,`sessionStartTime` = ?,`retryCount` = ?,`firstAttemptTimestamp` = ?,`lastAttemptTimestamp` = ? WHERE `rowId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NonFatalStats entity) {
        // Positions 1 to 10 follow the SET list and must be kept in step with it.
        statement.bindLong(1, entity.getDeviceRowId());
        statement.bindLong(2, entity.getUserRowId());
        statement.bindLong(3, entity.getSessionId());
        statement.bindLong(4, entity.getRowId());
        if (entity.getNonFatalJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNonFatalJson());
        }
        statement.bindLong(6, entity.getSyncFailedCounter());
        statement.bindLong(7, entity.getSessionStartTime());
        statement.bindLong(8, entity.getRetryCount());
        statement.bindLong(9, entity.getFirstAttemptTimestamp());
        statement.bindLong(10, entity.getLastAttemptTimestamp());
        // The WHERE key is the entity's own rowId.
        statement.bindLong(11, entity.getRowId());
      }
    };
    this.preparedStmtOfDeleteNonFatalsWithSyncFailedThresold = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The test is strictly greater than, unlike the crash table's >=: a threshold of 3 deletes
        // rows whose counter is 4 or more and keeps a row at exactly 3.
        final String query = "DELETE FROM NonFatalStats WHERE syncFailedCounter > ?";
        return query;
      }
    };
    this.preparedStmtOfDeleteOlderNonFatals = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The sessionStartTime != 0 test spares rows with a zero start time: with a cutoff of
        // 1000, a row at 500 is deleted while rows at 0 and 1000 remain.
        final String query = "DELETE FROM NonFatalStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
        return query;
      }
    };
    this.preparedStmtOfDeleteAttemptsExceed = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // A row with retryCount 5 or more is deleted; a row at 4 remains.
        final String query = "DELETE FROM NonFatalStats WHERE retryCount >= 5";
        return query;
      }
    };
  }

  @Override
  public Object deleteNonFatalsWithSyncFailedThresold(final int threshold, final Continuation<? super Unit> $completion) {
    // The true flag sends the block to Room's transaction executor; the transaction itself is
    // opened inside call.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The threshold is bound before the transaction begins; the outer finally hands the
        // statement back even if the delete throws.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteNonFatalsWithSyncFailedThresold.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, threshold);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls the delete back.
            db.endTransaction();
          }
        } finally {
          preparedStmtOfDeleteNonFatalsWithSyncFailedThresold.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOlderNonFatals(final long timeInMillisBefore, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The cutoff fills the single placeholder; a row whose sessionStartTime equals the cutoff
        // is kept because the comparison is strict.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteOlderNonFatals.acquire();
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
          preparedStmtOfDeleteOlderNonFatals.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAttemptsExceed(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Nothing is bound; the statement runs exactly as compiled.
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

  @Override
  public Object insert(final NonFatalStats nonFatalStats, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The plain insert discards the assigned rowId, so the call resolves to Unit;
          // getNonFatalRowIdsForSessionId can read keys back by session. INSERT OR ABORT throws on
          // a rowId already present, and the transaction then rolls back.
          insertionAdapterOfNonFatalStats.insert(nonFatalStats);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAll(final List<NonFatalStats> nonFatalStats,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handleMultiple updates each element inside this one transaction, so all changes commit
          // together or none do; an element whose rowId matches no row changes nothing.
          updateAdapterOfNonFatalStats.handleMultiple(nonFatalStats);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getNonFatalRowIdsForSessionId(final long sessionId, final Continuation<? super List<Integer>> $completion) {
    // Returns every rowId with the given sessionId, smallest first: rows 9, 4 and 12 in that
    // session come back as [4, 9, 12]. A session with no rows gives an empty list.
    final String _sql = "SELECT rowId FROM NonFatalStats WHERE sessionId = ? ORDER BY rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag keeps this read outside a transaction, and the signal lets coroutine
    // cancellation abort the running query.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      @NonNull
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            // A NULL in the rowId column would be added as a null element rather than skipped.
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
    }, $completion);
  }

  @Override
  public Object deleteOlderNonFatal(final List<Integer> rowIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Deletion here is by rowId alone with no time comparison; the caller chooses which rows
        // go by building rowIds. An empty list gives IN (), which deletes nothing.
        _stringBuilder.append("DELETE FROM NonFatalStats WHERE rowId in (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // A new statement is compiled per call because the placeholder count follows the list
        // size.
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
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getNonFatalGroups(final Continuation<? super List<ExceptionGroups>> $completion) {
    // Each distinct deviceRowId, userRowId and firstAttemptTimestamp triple gives one group; the
    // sessionId of each row plays no part in the grouping.
    final String _sql = "SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ExceptionGroups>>() {
      @Override
      @NonNull
      public List<ExceptionGroups> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // These indexes are tied to the SELECT column order, so reordering the SELECT list would
          // fill the wrong fields.
          final int _cursorIndexOfDeviceRowId = 0;
          final int _cursorIndexOfUserRowId = 1;
          final int _cursorIndexOfFirstAttemptTimestamp = 2;
          final List<ExceptionGroups> _result = new ArrayList<ExceptionGroups>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExceptionGroups _item;
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            final long _tmpFirstAttemptTimestamp;
            _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
            _item = new ExceptionGroups(_tmpDeviceRowId,_tmpUserRowId,_tmpFirstAttemptTimestamp);
            _result.add(_item);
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
  public Object getNonFatal(final int deviceRowId, final int userRowId, final int fromRowId,
      final long firstAttemptTimestamp, final Continuation<? super NonFatalStats> $completion) {
    // The placeholders come in parameter order (device, user, timestamp, fromRowId), so four
    // arguments are enough. rowId > fromRowId excludes fromRowId itself: with fromRowId 10 only
    // rows from 11 up match.
    final String _sql = "SELECT * FROM NonFatalStats WHERE deviceRowId = ? AND userRowId = ? AND firstAttemptTimestamp =? AND rowId > ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceRowId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userRowId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, firstAttemptTimestamp);
    _argIndex = 4;
    _statement.bindLong(_argIndex, fromRowId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<NonFatalStats>() {
      @Override
      @Nullable
      public NonFatalStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so positions are looked up by name and a missing
          // column throws.
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfNonFatalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "nonFatalJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          final NonFatalStats _result;
          // LIMIT 1 leaves at most one row; when none matches, the call resolves to null.
          if (_cursor.moveToFirst()) {
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            // deviceRowId, userRowId and sessionId go through the constructor; the remaining
            // columns are applied through setters.
            _result = new NonFatalStats(_tmpDeviceRowId,_tmpUserRowId,_tmpSessionId);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final String _tmpNonFatalJson;
            // Checking isNull first keeps a SQL NULL nonFatalJson as a Java null.
            if (_cursor.isNull(_cursorIndexOfNonFatalJson)) {
              _tmpNonFatalJson = null;
            } else {
              _tmpNonFatalJson = _cursor.getString(_cursorIndexOfNonFatalJson);
            }
            _result.setNonFatalJson(_tmpNonFatalJson);
            final int _tmpSyncFailedCounter;
            _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
            _result.setSyncFailedCounter(_tmpSyncFailedCounter);
            final long _tmpSessionStartTime;
            _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime);
            _result.setSessionStartTime(_tmpSessionStartTime);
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

  @Override
  public Object updateSyncFailedCounter(final List<Integer> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The increment happens inside SQL, so no prior read is needed; an id listed twice still
        // adds only one, since IN matches the row once.
        _stringBuilder.append("UPDATE NonFatalStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled afresh on each call because the SQL text depends on the size of ids.
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteNonFatals(final List<Integer> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Removes exactly the listed rows; ids with no row are ignored and a null id matches
        // nothing.
        _stringBuilder.append("DELETE FROM NonFatalStats WHERE rowId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public List<NonFatalStats> getNonFatals(final ArrayList<Integer> rowIds) {
    // Unlike the coroutine reads, the SQL is built, bound and run on the calling thread, and the
    // result is returned directly.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM NonFatalStats WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count equals rowIds.size(), one per placeholder in the IN list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : rowIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Room rejects this blocking read when it is called from inside a suspending transaction on
    // the current thread.
    db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query runs to completion once started.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
      final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
      final int _cursorIndexOfNonFatalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "nonFatalJson");
      final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
      final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
      final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
      final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
      // Rows come back in the order SQLite yields them, not in the order of rowIds; ids with no
      // row are missing and an empty list gives an empty result.
      final List<NonFatalStats> _result = new ArrayList<NonFatalStats>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NonFatalStats _item_1;
        final int _tmpDeviceRowId;
        _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
        final int _tmpUserRowId;
        _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item_1 = new NonFatalStats(_tmpDeviceRowId,_tmpUserRowId,_tmpSessionId);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item_1.setRowId(_tmpRowId);
        final String _tmpNonFatalJson;
        if (_cursor.isNull(_cursorIndexOfNonFatalJson)) {
          _tmpNonFatalJson = null;
        } else {
          _tmpNonFatalJson = _cursor.getString(_cursorIndexOfNonFatalJson);
        }
        _item_1.setNonFatalJson(_tmpNonFatalJson);
        final int _tmpSyncFailedCounter;
        _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter);
        _item_1.setSyncFailedCounter(_tmpSyncFailedCounter);
        final long _tmpSessionStartTime;
        _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime);
        _item_1.setSessionStartTime(_tmpSessionStartTime);
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        _item_1.setRetryCount(_tmpRetryCount);
        final long _tmpFirstAttemptTimestamp;
        _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
        _item_1.setFirstAttemptTimestamp(_tmpFirstAttemptTimestamp);
        final long _tmpLastAttemptTimestamp;
        _tmpLastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
        _item_1.setLastAttemptTimestamp(_tmpLastAttemptTimestamp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void resetAttempt(final List<Integer> rowIds, final long lastAttemptTime) {
    // The check comes before any SQL is built, so a call made inside a suspending transaction
    // fails before a statement is compiled.
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The CASE lowers retryCount by one but not below zero, so 3 becomes 2 and 0 stays 0; every
    // listed row gets the same lastAttemptTimestamp.
    _stringBuilder.append("UPDATE NonFatalStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =");
    _stringBuilder.append("?");
    _stringBuilder.append("  WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    // The time takes position 1 and the ids follow from 2: for rowIds [7, 9] the arguments are
    // (time, 7, 9).
    _stmt.bindLong(_argIndex, lastAttemptTime);
    _argIndex = 2;
    for (Integer _item : rowIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The transaction runs on the calling thread; an exception rolls the update back and reaches
    // the caller directly.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Object updatePreviousSyncTime(final List<Integer> rowIds, final long lastAttemptTime,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Only lastAttemptTimestamp changes here; unlike resetAttempt, retryCount keeps its value.
        _stringBuilder.append("UPDATE NonFatalStats SET lastAttemptTimestamp = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE rowId IN (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        // The time binds at position 1, so the ids start at 2 in iteration order.
        _stmt.bindLong(_argIndex, lastAttemptTime);
        _argIndex = 2;
        for (Integer _item : rowIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    // COUNT(*) returns a single row even for an empty table, and that row holds 0.
    final String _sql = "SELECT COUNT(*) FROM NonFatalStats";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // The count is read from column 0 of that first row.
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because every column maps to a primitive or a String, so no type
    // converter is needed.
    return Collections.emptyList();
  }
}
