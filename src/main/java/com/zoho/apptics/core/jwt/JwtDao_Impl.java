/*
 * Stores AppticsJwtInfo rows in SQLite through Room, one row per mappedDeviceId. Each DAO method
 * wraps its work in a Callable handed to CoroutinesRoom.execute, so callers suspend until it
 * finishes; the four writes pass true for the in-transaction flag and also open their own
 * transaction. Insert and update bind the same seven columns in the same order with the same
 * Converters instance, so a row written by either reads back alike through getJwtInfo. The
 * adapters and the delete-all statement are built once in the constructor and reused by every
 * call.
 */
package com.zoho.apptics.core.jwt;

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

import com.zoho.apptics.core.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JwtDao_Impl implements JwtDao {
  // Every adapter and statement below is bound to this database, and every DAO method opens its
  // transactions on it.
  private final RoomDatabase __db;

  // Holds the INSERT text and the field-to-column binding; insert() below is its only user.
  private final EntityInsertionAdapter<AppticsJwtInfo> __insertionAdapterOfAppticsJwtInfo;

  // mappedUserIds is stored as one comma-joined TEXT column through the database's converters.
  private final Converters __converters = new Converters();

  // Binds a full row for the UPDATE keyed by mappedDeviceId; update() below runs it through
  // handle().
  private final EntityDeletionOrUpdateAdapter<AppticsJwtInfo> __updateAdapterOfAppticsJwtInfo;

  // Reused DELETE-all statement for clear(); each acquire must be paired with a release so it can
  // be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only builds the adapters and the shared statement; no SQL runs until a DAO method is called.
  public JwtDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppticsJwtInfo = new EntityInsertionAdapter<AppticsJwtInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain @Insert aborts on a clash, so a second row for the same mappedDeviceId fails.
        return "INSERT OR ABORT INTO `AppticsJwtInfo` (`mappedDeviceId`,`authToken`,`fetchedTimeInMillis`,`isAnonymous`,`anonymousIdTime`,`mappedIdForRefresh`,`mappedUserIds`) VALUES (?,?,?,?,?,?,?)";
      }

      // Every string column is checked for null and bound as NULL when missing, while the long and
      // boolean fields are bound directly.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppticsJwtInfo entity) {
        // Bind positions 1 to 7 follow the column order in the INSERT text above.
        if (entity.getMappedDeviceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMappedDeviceId());
        }
        if (entity.getAuthToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAuthToken());
        }
        // fetchedTimeInMillis is a primitive long, so it needs no null check and is stored as an
        // INTEGER.
        statement.bindLong(3, entity.getFetchedTimeInMillis());
        final int _tmp;
        // SQLite has no boolean type, so isAnonymous is written as 1 or 0; getJwtInfo reads any
        // non-zero value back as true.
        _tmp = entity.isAnonymous() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // anonymousIdTime starts at 0L on a new object, so a row saved without setting it stores
        // 0.
        statement.bindLong(5, entity.getAnonymousIdTime());
        if (entity.getMappedIdForRefresh() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMappedIdForRefresh());
        }
        final String _tmp_1;
        // A null result from fromListToString is bound as SQL NULL, and getJwtInfo later hands
        // that NULL back to fromStringToList.
        _tmp_1 = __converters.fromListToString(entity.getMappedUserIds());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
      }
    };
    // The update matches on mappedDeviceId, which is bound at position 1 in the SET list and again
    // at position 8 in the WHERE clause.
    this.__updateAdapterOfAppticsJwtInfo = new EntityDeletionOrUpdateAdapter<AppticsJwtInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Setting mappedDeviceId to the value it is matched on leaves the key itself unchanged;
        // only the other six columns take new values.
        return "UPDATE OR ABORT `AppticsJwtInfo` SET `mappedDeviceId` = ?,`authToken` = ?,`fetchedTimeInMillis` = ?,`isAnonymous` = ?,`anonymousIdTime` = ?,`mappedIdForRefresh` = ?,`mappedUserIds` = ? WHERE `mappedDeviceId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppticsJwtInfo entity) {
        if (entity.getMappedDeviceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMappedDeviceId());
        }
        if (entity.getAuthToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAuthToken());
        }
        statement.bindLong(3, entity.getFetchedTimeInMillis());
        final int _tmp;
        _tmp = entity.isAnonymous() ? 1 : 0;
        // Same 1-or-0 encoding as the insert, so a row keeps one meaning for isAnonymous whichever
        // write produced it.
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.getAnonymousIdTime());
        if (entity.getMappedIdForRefresh() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMappedIdForRefresh());
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromListToString(entity.getMappedUserIds());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        // This is the WHERE key. An entity whose mappedDeviceId has no row updates nothing.
        if (entity.getMappedDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getMappedDeviceId());
        }
      }
    };
    // clear() uses this to empty the whole table, removing every device's token in one statement.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM AppticsJwtInfo";
        return _query;
      }
    };
  }

  // Suspends until the row is written. A row whose mappedDeviceId already exists makes the INSERT
  // OR ABORT throw; the transaction is then ended without being marked successful, so nothing is
  // kept.
  @Override
  public Object insert(final AppticsJwtInfo jwtInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only after the insert returns, so a throwing insert rolls
        // back when endTransaction runs in the finally.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAppticsJwtInfo.insert(jwtInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites every column of the row whose key equals jwtInfo's mappedDeviceId; if no row has
  // that key, nothing changes and no error is raised.
  @Override
  public Object update(final AppticsJwtInfo jwtInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE once for it.
          __updateAdapterOfAppticsJwtInfo.handle(jwtInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction and released in the outer finally,
        // so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes rows keyed by any of the ids and also rows whose mappedIdForRefresh is one of them.
  // For ids [a, b] the SQL becomes DELETE FROM AppticsJwtInfo WHERE mappedDeviceId IN (?,?) OR
  // mappedIdForRefresh IN (?,?), with a bound at 1 and 3 and b at 2 and 4.
  @Override
  public Object deleteByDeviceIds(final List<String> deviceIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The list is used twice in the SQL, so it is expanded into placeholders twice and bound
        // twice, the second time starting after the first list.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM AppticsJwtInfo WHERE mappedDeviceId IN (");
        final int _inputSize = deviceIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") OR mappedIdForRefresh IN (");
        final int _inputSize_1 = deviceIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The SQL text changes with the list size, so this statement is compiled on each call
        // instead of being shared.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : deviceIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // Moves the index to just past the first list, for example to 3 for two ids, so the second
        // IN list gets the same ids in the same order.
        _argIndex = 1 + _inputSize;
        for (String _item_1 : deviceIds) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item_1);
          }
          _argIndex++;
        }
        // All binding is done before the transaction opens; only the delete itself runs inside it.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reads the row matching deviceId and rebuilds an AppticsJwtInfo from it, resuming with null
  // when nothing matches.
  @Override
  public Object getJwtInfo(final String deviceId,
      final Continuation<? super AppticsJwtInfo> $completion) {
    // LIKE treats % and _ in deviceId as wildcards; only the first matching row is returned.
    final String _sql = "SELECT * FROM AppticsJwtInfo WHERE mappedDeviceId LIKE ?";
    // The query is taken from Room's pool with room for one argument and is released in the
    // finally below, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false for the in-transaction flag: this read opens no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppticsJwtInfo>() {
      @Override
      @Nullable
      public AppticsJwtInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order of SELECT * does not matter; a missing column
          // makes this throw instead of reading the wrong field.
          final int _cursorIndexOfMappedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "mappedDeviceId");
          final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
          final int _cursorIndexOfFetchedTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedTimeInMillis");
          final int _cursorIndexOfIsAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnonymous");
          final int _cursorIndexOfAnonymousIdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousIdTime");
          final int _cursorIndexOfMappedIdForRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "mappedIdForRefresh");
          final int _cursorIndexOfMappedUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "mappedUserIds");
          final AppticsJwtInfo _result;
          // Only the first row is read; a cursor with no rows makes the result null.
          if (_cursor.moveToFirst()) {
            final String _tmpMappedDeviceId;
            if (_cursor.isNull(_cursorIndexOfMappedDeviceId)) {
              _tmpMappedDeviceId = null;
            } else {
              _tmpMappedDeviceId = _cursor.getString(_cursorIndexOfMappedDeviceId);
            }
            final String _tmpAuthToken;
            if (_cursor.isNull(_cursorIndexOfAuthToken)) {
              _tmpAuthToken = null;
            } else {
              _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
            }
            final long _tmpFetchedTimeInMillis;
            _tmpFetchedTimeInMillis = _cursor.getLong(_cursorIndexOfFetchedTimeInMillis);
            final boolean _tmpIsAnonymous;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAnonymous);
            _tmpIsAnonymous = _tmp != 0;
            // The constructor takes only the four primary-constructor columns; the three body
            // properties are filled in by setters afterwards, replacing their defaults.
            _result = new AppticsJwtInfo(_tmpMappedDeviceId,_tmpAuthToken,_tmpFetchedTimeInMillis,_tmpIsAnonymous);
            final long _tmpAnonymousIdTime;
            _tmpAnonymousIdTime = _cursor.getLong(_cursorIndexOfAnonymousIdTime);
            _result.setAnonymousIdTime(_tmpAnonymousIdTime);
            final String _tmpMappedIdForRefresh;
            if (_cursor.isNull(_cursorIndexOfMappedIdForRefresh)) {
              _tmpMappedIdForRefresh = null;
            } else {
              _tmpMappedIdForRefresh = _cursor.getString(_cursorIndexOfMappedIdForRefresh);
            }
            _result.setMappedIdForRefresh(_tmpMappedIdForRefresh);
            final ArrayList<String> _tmpMappedUserIds;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMappedUserIds)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMappedUserIds);
            }
            // The stored string, or null when the column is NULL, is turned back into the list by
            // the same converter the writes used.
            _tmpMappedUserIds = __converters.fromStringToList(_tmp_1);
            _result.setMappedUserIds(_tmpMappedUserIds);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled query are released on every path, including a read that throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Converters is a plain class Room creates itself, so no converter has to be provided.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
