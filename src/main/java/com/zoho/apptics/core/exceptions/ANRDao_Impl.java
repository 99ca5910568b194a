/*
 * Implements data access for the ANRStats table on a Room database, with each method running its
 * SQL through CoroutinesRoom.execute so the calling coroutine suspends until the work completes.
 * Every write runs inside beginTransaction, setTransactionSuccessful and endTransaction, so an
 * exception skips setTransactionSuccessful and the change is rolled back. Reads pass a
 * cancellation signal and map cursor rows into ANRStats or ANRGroups objects. The three fixed-SQL
 * deletes reuse statements built once in the constructor, acquiring them per call and releasing
 * them in a finally block. The list-based queries build their SQL per call, because the number of
 * placeholders depends on the list size.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ANRDao_Impl implements ANRDao {
  // Database that every statement, query and transaction in this class runs against.
  private final RoomDatabase db;

  // Inserts one ANRStats row, and its insertAndReturnId reports the SQLite rowid of the new row.
  private final EntityInsertionAdapter<ANRStats> insertionAdapterOfANRStats;

  // Rewrites every column of an existing row, locating the row by the entity's rowId.
  private final EntityDeletionOrUpdateAdapter<ANRStats> updateAdapterOfANRStats;

  // Shared delete statement whose single parameter is the syncFailedCounter threshold.
  private final SharedSQLiteStatement preparedStmtOfDeleteANRWithSyncFailedThreshold;

  // Shared delete statement whose single parameter is the sessionStartTime cutoff.
  private final SharedSQLiteStatement preparedStmtOfDeleteOldANR;

  // Shared delete statement with no parameters, because its retry limit is written into the SQL.
  private final SharedSQLiteStatement preparedStmtOfDeleteAttemptsExceed;

  public ANRDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    // nullif(?, 0) turns a rowId of 0 into NULL before it reaches SQLite, while any other value,
    // such as 7, is stored as given. OR ABORT makes a constraint violation abort the statement and
    // throw.
    this.insertionAdapterOfANRStats = new EntityInsertionAdapter<ANRStats>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `ANRStats` (`deviceRowId`,`userRowId`,`timeStamp`,`rowId`,`anrJson`,`syncFailedCounter`,`sessionStartTime`,`retryCount`,`firstAttemptTimestamp`,`lastAttemptTimestamp`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?)";
      }

      // Parameter positions must follow the column list in createQuery. Moving a column there
      // without moving its bind call here would store values in the wrong columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ANRStats entity) {
        statement.bindLong(1, entity.getDeviceRowId());
        statement.bindLong(2, entity.getUserRowId());
        statement.bindLong(3, entity.getTimeStamp());
        statement.bindLong(4, entity.getRowId());
        // anrJson is the only field handled as nullable, so a null value is bound explicitly with
        // bindNull instead of bindString.
        if (entity.getAnrJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAnrJson());
        }
        statement.bindLong(6, entity.getSyncFailedCounter());
        statement.bindLong(7, entity.getSessionStartTime());
        statement.bindLong(8, entity.getRetryCount());
        statement.bindLong(9, entity.getFirstAttemptTimestamp());
        statement.bindLong(10, entity.getLastAttemptTimestamp());
      }
    };
    this.updateAdapterOfANRStats = new EntityDeletionOrUpdateAdapter<ANRStats>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is found by the entity's rowId, and that same value is also written back into
        // the rowId column. An entity with no matching row changes nothing.
        return "UPDATE OR ABORT `ANRStats` SET `deviceRowId` = ?,`userRowId` = ?,`timeStamp` = ?,`rowId` = ?,`anrJson` = ?,`syncFailedCounter` = ?,`sessionStartTime` = ?,`retryCount` = ?,`firstAttemptTimestamp` = ?,`lastAttemptTimestamp` = ? WHERE `rowId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ANRStats entity) {
        statement.bindLong(1, entity.getDeviceRowId());
        statement.bindLong(2, entity.getUserRowId());
        statement.bindLong(3, entity.getTimeStamp());
        statement.bindLong(4, entity.getRowId());
        if (entity.getAnrJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAnrJson());
        }
        statement.bindLong(6, entity.getSyncFailedCounter());
        statement.bindLong(7, entity.getSessionStartTime());
        statement.bindLong(8, entity.getRetryCount());
        statement.bindLong(9, entity.getFirstAttemptTimestamp());
        statement.bindLong(10, entity.getLastAttemptTimestamp());
        // Parameter 11 feeds the WHERE clause, so it must carry the same rowId that was bound at
        // position 4.
        statement.bindLong(11, entity.getRowId());
      }
    };
    this.preparedStmtOfDeleteANRWithSyncFailedThreshold = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The comparison is inclusive. With threshold 3, rows whose counter is 3, 4 or higher are
        // deleted, and rows at 2 are kept.
        final String query = "DELETE FROM ANRStats WHERE syncFailedCounter >=?";
        return query;
      }
    };
    this.preparedStmtOfDeleteOldANR = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows with sessionStartTime 0 survive any cutoff. With cutoff 1000, a row at 999 is
        // deleted, while rows at 1000 or at 0 are kept.
        final String query = "DELETE FROM ANRStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
        return query;
      }
    };
    this.preparedStmtOfDeleteAttemptsExceed = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The limit of 5 is part of the SQL text, so changing it means editing this string rather
        // than a caller argument.
        final String query = "DELETE FROM ANRStats WHERE retryCount >= 5";
        return query;
      }
    };
  }

  // Runs the insert in its own transaction and resumes the caller with the new row's id.
  @Override
  public Object insert(final ANRStats anrStats, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // If OR ABORT throws here, setTransactionSuccessful is skipped and the finally block
          // rolls the transaction back.
          final Long _result = insertionAdapterOfANRStats.insertAndReturnId(anrStats);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Applies every entity in one transaction. If any single update throws, none of the updates in
  // the list are kept.
  @Override
  public Object updateAll(final List<ANRStats> anrStats,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handleMultiple binds the update statement and executes it once for each entity in the
          // list.
          updateAdapterOfANRStats.handleMultiple(anrStats);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes every row whose syncFailedCounter is at or above the threshold, inside a transaction.
  @Override
  public Object deleteANRWithSyncFailedThreshold(final int threshold,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Every acquire must be paired with the release in the outer finally. That pairing returns
        // the shared statement even when the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteANRWithSyncFailedThreshold.acquire();
        int _argIndex = 1;
        // The threshold is bound before the try block. It is the only parameter of the DELETE.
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
          preparedStmtOfDeleteANRWithSyncFailedThreshold.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes rows whose sessionStartTime is nonzero and below the given time, following the same
  // acquire, transaction and release order as the threshold delete.
  @Override
  public Object deleteOldANR(final long timeInMillisBefore,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteOldANR.acquire();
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
          preparedStmtOfDeleteOldANR.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes rows with retryCount of 5 or more. No bind step is needed because the statement has no
  // parameters.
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

  // Returns one entry per distinct combination of deviceRowId, userRowId and
  // firstAttemptTimestamp. For example, stored rows (1,2,100), (1,2,100) and (1,3,100) give two
  // groups. An empty table gives an empty list.
  @Override
  public Object getANRGroups(final Continuation<? super List<ANRGroups>> $completion) {
    final String _sql = "SELECT deviceRowId, userRowId,firstAttemptTimestamp FROM ANRStats GROUP BY deviceRowId, userRowId,firstAttemptTimestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query when the awaiting coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ANRGroups>>() {
      @Override
      @NonNull
      public List<ANRGroups> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // These fixed indexes follow the order of the SELECT list. Reordering the columns in the
          // SQL requires changing these numbers too.
          final int _cursorIndexOfDeviceRowId = 0;
          final int _cursorIndexOfUserRowId = 1;
          final int _cursorIndexOfFirstAttemptTimestamp = 2;
          // The list is presized to the cursor's row count, so the loop adds items without the
          // list regrowing.
          final List<ANRGroups> _result = new ArrayList<ANRGroups>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ANRGroups _item;
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            final long _tmpFirstAttemptTimestamp;
            _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp);
            _item = new ANRGroups(_tmpDeviceRowId,_tmpUserRowId,_tmpFirstAttemptTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query happen even if mapping throws. After
          // release, the pooled RoomSQLiteQuery must not be touched again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up a single row in one group whose rowId is strictly greater than fromRowId, and resumes
  // the caller with null when no row qualifies.
  @Override
  public Object getANR(final int deviceRowId, final int userRowId, final int fromRowId,
      final long firstAttemptTimestamp, final Continuation<? super ANRStats> $completion) {
    // Without ORDER BY, SQLite decides which row LIMIT 1 returns when several rows match.
    final String _sql = "SELECT * FROM ANRStats WHERE  deviceRowId = ? AND userRowId = ? AND firstAttemptTimestamp =? AND rowId > ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceRowId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userRowId);
    _argIndex = 3;
    // Binding follows the placeholder order in the SQL, not the order of the method's parameters.
    // firstAttemptTimestamp goes to position 3 and fromRowId to position 4.
    _statement.bindLong(_argIndex, firstAttemptTimestamp);
    _argIndex = 4;
    _statement.bindLong(_argIndex, fromRowId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<ANRStats>() {
      @Override
      @Nullable
      public ANRStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are resolved by name because SELECT * returns them in the table's declared
          // order. A missing column throws here instead of being read as the wrong field.
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAnrJson = CursorUtil.getColumnIndexOrThrow(_cursor, "anrJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          final ANRStats _result;
          if (_cursor.moveToFirst()) {
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            // The constructor takes only the first three columns, so the remaining fields are
            // copied in through their setters below.
            _result = new ANRStats(_tmpDeviceRowId,_tmpUserRowId,_tmpTimeStamp);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _result.setRowId(_tmpRowId);
            final String _tmpAnrJson;
            // A NULL anrJson is checked with isNull first and stays null, rather than being read
            // as a string.
            if (_cursor.isNull(_cursorIndexOfAnrJson)) {
              _tmpAnrJson = null;
            } else {
              _tmpAnrJson = _cursor.getString(_cursorIndexOfAnrJson);
            }
            _result.setAnrJson(_tmpAnrJson);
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
            // No row with a larger rowId in the group yields null.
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

  // Returns the number of rows in ANRStats.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ANRStats";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns exactly one row, so an empty table gives 0 here. The null branches
          // only guard the general cursor shape.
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

  // Fetches the rows whose rowId is in the list, in whatever order SQLite returns them.
  @Override
  public Object getANRs(final List<Integer> rowIds,
      final Continuation<? super List<ANRStats>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ANRStats WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    // One placeholder is added per id. For example, ids [4, 9] produce "IN (?,?)" with 4 bound at
    // position 1 and 9 at position 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, because the IN list holds the only parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : rowIds) {
      // A null id is bound as SQL NULL, which equals no rowId, so that id matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ANRStats>>() {
      @Override
      @Nullable
      public List<ANRStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceRowId");
          final int _cursorIndexOfUserRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "userRowId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfAnrJson = CursorUtil.getColumnIndexOrThrow(_cursor, "anrJson");
          final int _cursorIndexOfSyncFailedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFailedCounter");
          final int _cursorIndexOfSessionStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTime");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfFirstAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp");
          final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp");
          // The list is presized from the cursor's row count. Each row becomes a new ANRStats,
          // filled the same way as in getANR.
          final List<ANRStats> _result = new ArrayList<ANRStats>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ANRStats _item_1;
            final int _tmpDeviceRowId;
            _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId);
            final int _tmpUserRowId;
            _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            // Only deviceRowId, userRowId and timeStamp go through the constructor. The other
            // columns are applied by the setters that follow.
            _item_1 = new ANRStats(_tmpDeviceRowId,_tmpUserRowId,_tmpTimeStamp);
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            _item_1.setRowId(_tmpRowId);
            final String _tmpAnrJson;
            if (_cursor.isNull(_cursorIndexOfAnrJson)) {
              _tmpAnrJson = null;
            } else {
              _tmpAnrJson = _cursor.getString(_cursorIndexOfAnrJson);
            }
            _item_1.setAnrJson(_tmpAnrJson);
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
          // Ids that match no row are simply absent from the result.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Adds 1 to syncFailedCounter of each listed row in one transaction. A row listed twice, as in
  // [5, 5], still rises by exactly 1, because IN matches each row once.
  @Override
  public Object updateSyncFailedCounter(final List<Integer> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built inside the callable for each call, because its placeholder count
        // follows the size of ids.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE ANRStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled fresh for each call instead of being taken from a shared
        // statement.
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
        // The UPDATE runs inside a transaction, so an exception leaves every counter unchanged.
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

  // Deletes the listed rows in one transaction. Ids with no matching row, and null ids, remove
  // nothing.
  @Override
  public Object deleteANR(final List<Integer> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ANRStats WHERE rowId in (");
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

  // Lowers retryCount by one but never below zero, and stamps lastAttemptTimestamp on every listed
  // row. For example, counts 3 and 0 become 2 and 0.
  @Override
  public Object resetAttempt(final List<Integer> rowIds, final long lastAttemptTime,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The CASE expression keeps the count at 0 when it is already 0, instead of letting it go
        // negative.
        _stringBuilder.append("UPDATE ANRStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =");
        _stringBuilder.append("?");
        _stringBuilder.append("  WHERE rowId IN (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        // Position 1 holds the timestamp, so the ids start at position 2. Three ids occupy
        // positions 2 through 4.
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

  // Sets only lastAttemptTimestamp on the listed rows, leaving retryCount and the other columns as
  // they are.
  @Override
  public Object updatePreviousSyncTime(final List<Integer> rowIds, final long lastAttemptTime,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE ANRStats SET lastAttemptTimestamp = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE rowId IN (");
        final int _inputSize = rowIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        // The timestamp takes position 1, ahead of the id placeholders, matching its place in the
        // SQL text.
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
        // All listed rows are stamped in a single transaction, so either every row gets the new
        // time or none does.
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

  // Returns an empty list, because no Room type converters are involved in this DAO's column
  // mappings.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
