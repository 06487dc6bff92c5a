/*
 * Room-backed data access for the bzzbb_file table, mapping each row to an OutSidePileCoord. The
 * constructor builds insert, delete-by-id and update adapters plus two bulk delete statements, all
 * on one RoomDatabase. Every write method runs its adapter or statement in its own transaction,
 * which commits only if no exception escapes. Both read methods run a pooled query, find columns
 * by name and copy each cursor row into a new object. None of these blocking methods may be called
 * from inside a suspending transaction.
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

import com.velvono.roadapp.data.db.entity.OutSidePileCoord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutSidePileCoordDao_Impl implements OutSidePileCoordDao {
  // Shared by all adapters and statements; each public method opens and closes its own transaction
  // on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutSidePileCoord> __insertionAdapterOfOutSidePileCoord;

  private final EntityDeletionOrUpdateAdapter<OutSidePileCoord> __deletionAdapterOfOutSidePileCoord;

  private final EntityDeletionOrUpdateAdapter<OutSidePileCoord> __updateAdapterOfOutSidePileCoord;

  // Cached compiled statements: acquire() lends the statement and release() hands it back, so each
  // use below pairs them in a finally block to keep it reusable even when the delete throws.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public OutSidePileCoordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutSidePileCoord = new EntityInsertionAdapter<OutSidePileCoord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so such an object is inserted with a NULL id
        // rather than 0, while an id of 7 is inserted as 7 and, if that key already exists, OR
        // ABORT fails the statement with a constraint error.
        return "INSERT OR ABORT INTO `bzzbb_file` (`id`,`roadLineId`,`pile`,`side`,`offset`,`x`,`y`,`h`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutSidePileCoord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // pile is the only reference-typed field mapped here, so it alone needs bindNull; the
        // primitive fields always bind their current value.
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindLong(4, value.side);
        stmt.bindDouble(5, value.offset);
        stmt.bindDouble(6, value.x);
        stmt.bindDouble(7, value.y);
        stmt.bindDouble(8, value.h);
      }
    };
    this.__deletionAdapterOfOutSidePileCoord = new EntityDeletionOrUpdateAdapter<OutSidePileCoord>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id alone; the other fields of the passed object are ignored.
        return "DELETE FROM `bzzbb_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutSidePileCoord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOutSidePileCoord = new EntityDeletionOrUpdateAdapter<OutSidePileCoord>(__db) {
      @Override
      public String createQuery() {
        // id appears in both SET and WHERE and is bound to the same value at positions 1 and 9, so
        // for an object with id 12 row 12 is rewritten in place and its key never changes; if no
        // row has that id, nothing is updated.
        return "UPDATE OR ABORT `bzzbb_file` SET `id` = ?,`roadLineId` = ?,`pile` = ?,`side` = ?,`offset` = ?,`x` = ?,`y` = ?,`h` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutSidePileCoord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindLong(4, value.side);
        stmt.bindDouble(5, value.offset);
        stmt.bindDouble(6, value.x);
        stmt.bindDouble(7, value.y);
        stmt.bindDouble(8, value.h);
        stmt.bindLong(9, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bzzbb_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bzzbb_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final OutSidePileCoord item) {
    // Room's guard against running this blocking method while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfOutSidePileCoord.insertAndReturnId(item);
      // Reached only if the insert returned; a thrown constraint error skips it, so endTransaction
      // in finally rolls the insert back and the exception propagates.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<OutSidePileCoord> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction: if any insert aborts, none of the batch is kept. The
      // returned row ids follow the input order, and an empty list yields an empty result.
      final List<Long> _result = __insertionAdapterOfOutSidePileCoord.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OutSidePileCoord item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of rows affected, which is discarded, so deleting an object
      // whose id is not in the table silently does nothing.
      __deletionAdapterOfOutSidePileCoord.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OutSidePileCoord item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOutSidePileCoord.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the try so that release() in the outer finally always has a statement to
    // return, whether or not the transaction commits.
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
    // The id is bound before the transaction starts; a road line with no rows simply deletes zero
    // rows without error.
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
  public List<OutSidePileCoord> getAll() {
    // Rows sort by pile and then by side; rows with a NULL pile come first, as SQLite orders NULL
    // before any value in ascending order.
    final String _sql = "SELECT * FROM bzzbb_file ORDER BY pile, side";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so their order in SELECT * does not matter; a missing column
      // throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      // Sized from the row count so the list need not grow while rows are copied.
      final List<OutSidePileCoord> _result = new ArrayList<OutSidePileCoord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutSidePileCoord _item;
        _item = new OutSidePileCoord();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Only pile keeps a NULL as null; the other columns go straight into primitive fields.
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.side = _cursor.getInt(_cursorIndexOfSide);
        _item.offset = _cursor.getDouble(_cursorIndexOfOffset);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutSidePileCoord> getByRoadLine(final long roadLineId) {
    // No ORDER BY here, unlike getAll, so the order of the returned rows is not defined and
    // callers should not rely on it.
    final String _sql = "SELECT * FROM bzzbb_file WHERE roadLineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final List<OutSidePileCoord> _result = new ArrayList<OutSidePileCoord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutSidePileCoord _item;
        _item = new OutSidePileCoord();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.side = _cursor.getInt(_cursorIndexOfSide);
        _item.offset = _cursor.getDouble(_cursorIndexOfOffset);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every mapped field is a primitive or a String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
