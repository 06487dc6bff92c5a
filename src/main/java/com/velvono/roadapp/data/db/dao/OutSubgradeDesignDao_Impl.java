/*
 * Room-backed data access for the zzfy_file table, turning rows into OutSubgradeDesign objects and
 * back. Insert, delete-by-id and update go through entity adapters, while the delete-all and
 * delete-by-road-line SQL go through cached shared statements. Both kinds are created once in the
 * constructor against one RoomDatabase. Each write commits in its own transaction only when no
 * exception is thrown. Each read finds columns by name, copies every row into a fresh object and
 * frees its cursor and query before returning.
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

import com.velvono.roadapp.data.db.entity.OutSubgradeDesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutSubgradeDesignDao_Impl implements OutSubgradeDesignDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutSubgradeDesign> __insertionAdapterOfOutSubgradeDesign;

  private final EntityDeletionOrUpdateAdapter<OutSubgradeDesign> __deletionAdapterOfOutSubgradeDesign;

  private final EntityDeletionOrUpdateAdapter<OutSubgradeDesign> __updateAdapterOfOutSubgradeDesign;

  // Reused across calls via acquire()/release(); the delete methods return the statement in
  // finally so a failed execution does not leave it checked out.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public OutSubgradeDesignDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutSubgradeDesign = new EntityInsertionAdapter<OutSubgradeDesign>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a duplicate key makes the statement throw; an id of 0 is passed through
        // nullif as NULL, whereas id 5 is stored as 5.
        return "INSERT OR ABORT INTO `zzfy_file` (`id`,`roadLineId`,`pile`,`widthLeft`,`widthRight`,`elevCenter`,`elevEdge`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutSubgradeDesign value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // A null pile is stored as SQL NULL; the four width and elevation doubles have no null
        // state and are always bound.
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindDouble(4, value.widthLeft);
        stmt.bindDouble(5, value.widthRight);
        stmt.bindDouble(6, value.elevCenter);
        stmt.bindDouble(7, value.elevEdge);
      }
    };
    this.__deletionAdapterOfOutSubgradeDesign = new EntityDeletionOrUpdateAdapter<OutSubgradeDesign>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so any object carrying the right id deletes the row, whatever its
        // other fields hold.
        return "DELETE FROM `zzfy_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutSubgradeDesign value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOutSubgradeDesign = new EntityDeletionOrUpdateAdapter<OutSubgradeDesign>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: seven for the new column values and an eighth repeating id for the
        // WHERE clause, so an object with id 3 overwrites row 3 and cannot move it to another key.
        return "UPDATE OR ABORT `zzfy_file` SET `id` = ?,`roadLineId` = ?,`pile` = ?,`widthLeft` = ?,`widthRight` = ?,`elevCenter` = ?,`elevEdge` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutSubgradeDesign value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindDouble(4, value.widthLeft);
        stmt.bindDouble(5, value.widthRight);
        stmt.bindDouble(6, value.elevCenter);
        stmt.bindDouble(7, value.elevEdge);
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM zzfy_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM zzfy_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final OutSubgradeDesign item) {
    // Blocking call; Room rejects it while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflict throws here, so the transaction is never marked successful and endTransaction
      // discards the insert.
      final long _result = __insertionAdapterOfOutSubgradeDesign.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<OutSubgradeDesign> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list: three items give three ids in input order, and a
      // failure on the second discards the first too.
      final List<Long> _result = __insertionAdapterOfOutSubgradeDesign.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OutSubgradeDesign item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOutSubgradeDesign.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OutSubgradeDesign item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows updated is not reported, so an object whose id matches no row leaves
      // the table unchanged without any error.
      __updateAdapterOfOutSubgradeDesign.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Clears every row of zzfy_file whatever its road line; the shared statement is returned in
    // the outer finally even if the transaction fails.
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
    // Bound once per call before the transaction; rows of other road lines are untouched.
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
  public List<OutSubgradeDesign> getAll() {
    // Ordered by pile alone with no second key, so rows sharing a pile come back in no set order,
    // and NULL piles sort first.
    final String _sql = "SELECT * FROM zzfy_file ORDER BY pile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfWidthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "widthLeft");
      final int _cursorIndexOfWidthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "widthRight");
      final int _cursorIndexOfElevCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "elevCenter");
      final int _cursorIndexOfElevEdge = CursorUtil.getColumnIndexOrThrow(_cursor, "elevEdge");
      // Capacity is preset from getCount so appending every row needs no resizing.
      final List<OutSubgradeDesign> _result = new ArrayList<OutSubgradeDesign>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutSubgradeDesign _item;
        _item = new OutSubgradeDesign();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // pile is the only column kept nullable; widths and elevations map directly to primitive
        // doubles.
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.widthLeft = _cursor.getDouble(_cursorIndexOfWidthLeft);
        _item.widthRight = _cursor.getDouble(_cursorIndexOfWidthRight);
        _item.elevCenter = _cursor.getDouble(_cursorIndexOfElevCenter);
        _item.elevEdge = _cursor.getDouble(_cursorIndexOfElevEdge);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs on success and on exception alike: the cursor is closed and the query
      // returned to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutSubgradeDesign> getByRoadLine(final long roadLineId) {
    // Filters by road line with no ORDER BY, so unlike getAll the result order is not defined; an
    // unknown road line yields an empty list.
    final String _sql = "SELECT * FROM zzfy_file WHERE roadLineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfWidthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "widthLeft");
      final int _cursorIndexOfWidthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "widthRight");
      final int _cursorIndexOfElevCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "elevCenter");
      final int _cursorIndexOfElevEdge = CursorUtil.getColumnIndexOrThrow(_cursor, "elevEdge");
      final List<OutSubgradeDesign> _result = new ArrayList<OutSubgradeDesign>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutSubgradeDesign _item;
        _item = new OutSubgradeDesign();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.widthLeft = _cursor.getDouble(_cursorIndexOfWidthLeft);
        _item.widthRight = _cursor.getDouble(_cursorIndexOfWidthRight);
        _item.elevCenter = _cursor.getDouble(_cursorIndexOfElevCenter);
        _item.elevEdge = _cursor.getDouble(_cursorIndexOfElevEdge);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are listed, since the entity's mapped fields are all primitives or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
