/*
 * Stores and loads TunnelList rows in the sd_list table through Room's SQLite wrappers. The
 * constructor builds an insertion adapter, delete and update adapters and two shared delete
 * statements on one RoomDatabase. Each write method runs one of these in its own transaction, so a
 * write either commits whole or rolls back. The two reads copy cursor rows into new objects and
 * keep NULL text columns as null fields. Each data method checks first that it is not running
 * inside a suspending transaction.
 */
package com.velvono.roadapp.data.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvono.roadapp.data.db.entity.TunnelList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TunnelListDao_Impl implements TunnelListDao {
  // Every adapter and shared statement below is bound to this database, and each write method
  // frames its work in a transaction on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TunnelList> __insertionAdapterOfTunnelList;

  private final EntityDeletionOrUpdateAdapter<TunnelList> __deletionAdapterOfTunnelList;

  private final EntityDeletionOrUpdateAdapter<TunnelList> __updateAdapterOfTunnelList;

  // Compiled once and reused through acquire and release instead of being rebuilt on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public TunnelListDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTunnelList = new EntityInsertionAdapter<TunnelList>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, leaving the key for the database to assign. A
        // nonzero id that already exists makes OR ABORT raise a constraint error.
        return "INSERT OR ABORT INTO `sd_list` (`id`,`roadLineId`,`startStation`,`endStation`,`name`,`side`,`offset`,`height`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TunnelList entity) {
        // Indexes 1 to 8 follow the column order in the INSERT text; reordering one without the
        // other stores values in the wrong columns.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.startStation);
        statement.bindDouble(4, entity.endStation);
        // name and side may be null, and a null field is stored as SQL NULL rather than as text.
        if (entity.name == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.name);
        }
        if (entity.side == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.side);
        }
        statement.bindDouble(7, entity.offset);
        statement.bindDouble(8, entity.height);
      }
    };
    // Deletes match on id alone, so no other field of the passed object is read.
    this.__deletionAdapterOfTunnelList = new EntityDeletionOrUpdateAdapter<TunnelList>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `sd_list` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TunnelList entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfTunnelList = new EntityDeletionOrUpdateAdapter<TunnelList>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // id is both set and matched, so an update rewrites the row in place. An object whose id
        // has no row changes nothing.
        return "UPDATE OR ABORT `sd_list` SET `id` = ?,`roadLineId` = ?,`startStation` = ?,`endStation` = ?,`name` = ?,`side` = ?,`offset` = ?,`height` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TunnelList entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.startStation);
        statement.bindDouble(4, entity.endStation);
        // The same null handling as the insert keeps a cleared name or side as NULL instead of
        // failing the bind.
        if (entity.name == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.name);
        }
        if (entity.side == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.side);
        }
        statement.bindDouble(7, entity.offset);
        statement.bindDouble(8, entity.height);
        // Parameter 9 fills the WHERE clause and must repeat the id bound at parameter 1.
        statement.bindLong(9, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sd_list";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sd_list WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TunnelList item) {
    // Fails before any transaction is opened if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row, which is the database-assigned one when item.id was 0.
      final long _result = __insertionAdapterOfTunnelList.insertAndReturnId(item);
      // Reached only if the insert did not throw; otherwise endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<TunnelList> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction, so a single failing row undoes every earlier row in the
      // list. The ids come back in input order.
      final List<Long> _result = __insertionAdapterOfTunnelList.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TunnelList item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of rows deleted is dropped, so deleting an item with no matching row passes
      // silently.
      __deletionAdapterOfTunnelList.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TunnelList item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTunnelList.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row in the table, whatever its road line.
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
    // The road line id fills the only placeholder in the DELETE. Every row with that roadLineId is
    // removed, and an id with no rows removes nothing.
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
  public List<TunnelList> getAll() {
    final String _sql = "SELECT * FROM sd_list ORDER BY id";
    // The query has no arguments; the pooled query object is handed back by release in the finally
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; a missing column throws at this
      // point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      // Presized from the row count. With no rows, the method returns an empty list, not null.
      final List<TunnelList> _result = new ArrayList<TunnelList>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TunnelList _item;
        _item = new TunnelList();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        // isNull is checked first so that a NULL column becomes a null field, mirroring how the
        // adapters bind nulls on write.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfSide)) {
          _item.side = null;
        } else {
          _item.side = _cursor.getString(_cursorIndexOfSide);
        }
        _item.offset = _cursor.getDouble(_cursorIndexOfOffset);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on both a normal return and an
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TunnelList> getByRoadLine(final long roadLineId) {
    // This query orders by id, so for one road line the rows come back in key order, the same as
    // getAll.
    final String _sql = "SELECT * FROM sd_list WHERE roadLineId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // roadLineId fills the single placeholder; an id with no rows gives an empty list.
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final List<TunnelList> _result = new ArrayList<TunnelList>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TunnelList _item;
        _item = new TunnelList();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfSide)) {
          _item.side = null;
        } else {
          _item.side = _cursor.getString(_cursorIndexOfSide);
        }
        _item.offset = _cursor.getDouble(_cursorIndexOfOffset);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every mapped field is a long, a double or a String.
    return Collections.emptyList();
  }
}
