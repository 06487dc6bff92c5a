/*
 * Stores and loads OutCenterPileResult records in the zzzbb_file table through Room, mapping the
 * entity's seven fields to columns of the same names. The constructor builds an insertion adapter,
 * a delete-by-id adapter, an update-by-id adapter and two reusable delete statements, all tied to
 * the database passed in. Each public write wraps one of these in its own transaction, which
 * commits only if no exception escapes. Each read binds its arguments into a pooled query, walks
 * the cursor and copies every row into a new entity.
 */
package com.velvono.roadapp.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvono.roadapp.data.db.entity.OutCenterPileResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutCenterPileResultDao_Impl implements OutCenterPileResultDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutCenterPileResult> __insertionAdapterOfOutCenterPileResult;

  private final EntityDeletionOrUpdateAdapter<OutCenterPileResult> __deletionAdapterOfOutCenterPileResult;

  private final EntityDeletionOrUpdateAdapter<OutCenterPileResult> __updateAdapterOfOutCenterPileResult;

  // Reused between calls while not in use, so every acquire in deleteAll must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public OutCenterPileResultDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutCenterPileResult = new EntityInsertionAdapter<OutCenterPileResult>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a new entity left at id 0 gets its key from
        // the database instead of storing 0; OR ABORT makes a constraint clash throw and undo the
        // statement.
        return "INSERT OR ABORT INTO `zzzbb_file` (`id`,`roadLineId`,`pile`,`x`,`y`,`h`,`tangentAz`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OutCenterPileResult value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // pile is the only reference-typed field, so it alone needs a NULL branch; the longs and
        // doubles are always bound as numbers.
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindDouble(4, value.x);
        stmt.bindDouble(5, value.y);
        stmt.bindDouble(6, value.h);
        stmt.bindDouble(7, value.tangentAz);
      }
    };
    this.__deletionAdapterOfOutCenterPileResult = new EntityDeletionOrUpdateAdapter<OutCenterPileResult>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `zzzbb_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OutCenterPileResult value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOutCenterPileResult = new EntityDeletionOrUpdateAdapter<OutCenterPileResult>(__db) {
      @Override
      protected String createQuery() {
        // The id goes into both SET and WHERE with the same value, so the row is found by id and
        // its key stays unchanged; an id with no row updates nothing.
        return "UPDATE OR ABORT `zzzbb_file` SET `id` = ?,`roadLineId` = ?,`pile` = ?,`x` = ?,`y` = ?,`h` = ?,`tangentAz` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OutCenterPileResult value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindDouble(4, value.x);
        stmt.bindDouble(5, value.y);
        stmt.bindDouble(6, value.h);
        stmt.bindDouble(7, value.tangentAz);
        // Fills the WHERE placeholder; left unbound it would be NULL, and id = NULL matches no
        // row.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM zzzbb_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM zzzbb_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final OutCenterPileResult item) {
    // Throws if this blocking call is made inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      final long _result = __insertionAdapterOfOutCenterPileResult.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<OutCenterPileResult> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction, so one failing row rolls back the whole batch; ids come
      // back in list order, e.g. three items give three ids.
      final List<Long> _result = __insertionAdapterOfOutCenterPileResult.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OutCenterPileResult item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches on id only; handle's count of removed rows is dropped, so deleting an item that is
      // not stored passes silently.
      __deletionAdapterOfOutCenterPileResult.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OutCenterPileResult item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOutCenterPileResult.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the shared statement
    // goes back even when beginning or committing the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByRoadLine(final long roadLineId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadLine.acquire();
    int _argIndex = 1;
    // Binds the single roadLineId placeholder; because the statement is shared, each call
    // overwrites the previous value.
    _stmt.bindLong(_argIndex, roadLineId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByRoadLine.release(_stmt);
    }
  }

  @Override
  public List<OutCenterPileResult> getAll() {
    // Under SQLite's ascending order NULL piles come first, and rows with equal piles come back in
    // no fixed order.
    final String _sql = "SELECT * FROM zzzbb_file ORDER BY pile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfTangentAz = CursorUtil.getColumnIndexOrThrow(_cursor, "tangentAz");
      // Sized from the row count so the loop adds without regrowing.
      final List<OutCenterPileResult> _result = new ArrayList<OutCenterPileResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutCenterPileResult _item;
        _item = new OutCenterPileResult();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // The NULL check keeps a missing pile as null; the numeric columns have no such check, so
        // a NULL there reads as 0.
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _item.tangentAz = _cursor.getDouble(_cursorIndexOfTangentAz);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query here means neither leaks when a row
      // fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutCenterPileResult> getByRoadLine(final long roadLineId) {
    // No ORDER BY, so rows come in whatever order SQLite returns; a roadLineId with no rows yields
    // an empty list.
    final String _sql = "SELECT * FROM zzzbb_file WHERE roadLineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfTangentAz = CursorUtil.getColumnIndexOrThrow(_cursor, "tangentAz");
      final List<OutCenterPileResult> _result = new ArrayList<OutCenterPileResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutCenterPileResult _item;
        _item = new OutCenterPileResult();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _item.tangentAz = _cursor.getDouble(_cursorIndexOfTangentAz);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to a primitive or a String, which need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
