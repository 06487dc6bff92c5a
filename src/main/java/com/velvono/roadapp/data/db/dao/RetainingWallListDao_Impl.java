/*
 * Stores and loads rows of dq_list, each tied to a road line by roadLineId. The constructor
 * prepares insert, delete-by-id and full-row update adapters, plus a shared statement that deletes
 * a whole line. Each write runs in its own transaction that rolls back if the statement throws.
 * getByRoadLine binds the line id to a pooled query and maps each cursor row into a
 * RetainingWallList. It then closes the cursor and releases the query in finally.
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

import com.velvono.roadapp.data.db.entity.RetainingWallList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 挡墙列表表 dq_list 的数据访问（按运行时 DDL 编写）。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RetainingWallListDao_Impl implements RetainingWallListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RetainingWallList> __insertionAdapterOfRetainingWallList;

  private final EntityDeletionOrUpdateAdapter<RetainingWallList> __deletionAdapterOfRetainingWallList;

  private final EntityDeletionOrUpdateAdapter<RetainingWallList> __updateAdapterOfRetainingWallList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public RetainingWallListDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetainingWallList = new EntityInsertionAdapter<RetainingWallList>(__db) {
      @Override
      protected String createQuery() {
        // id 为 0 时以 NULL 写入，由 SQLite 分配新主键。
        return "INSERT OR ABORT INTO `dq_list` (`id`,`roadLineId`,`startStation`,`endStation`,`wallName`,`side`,`wallType`,`embankHeight`,`height`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RetainingWallList entity) {
        // Positions 1 to 9 follow the INSERT column list: id, roadLineId, startStation,
        // endStation, wallName, side, wallType, embankHeight, height. Each of the three text
        // fields is checked for null because bindString cannot take null.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.startStation);
        statement.bindDouble(4, entity.endStation);
        if (entity.wallName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.wallName);
        }
        if (entity.side == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.side);
        }
        if (entity.wallType == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.wallType);
        }
        statement.bindDouble(8, entity.embankHeight);
        statement.bindDouble(9, entity.height);
      }
    };
    this.__deletionAdapterOfRetainingWallList = new EntityDeletionOrUpdateAdapter<RetainingWallList>(__db) {
      @Override
      protected String createQuery() {
        // Deletes by id only; an id with no row is skipped without error.
        return "DELETE FROM `dq_list` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RetainingWallList entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfRetainingWallList = new EntityDeletionOrUpdateAdapter<RetainingWallList>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT throws on a constraint breach, and the transaction opened in update then rolls
        // back.
        return "UPDATE OR ABORT `dq_list` SET `id` = ?,`roadLineId` = ?,`startStation` = ?,`endStation` = ?,`wallName` = ?,`side` = ?,`wallType` = ?,`embankHeight` = ?,`height` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RetainingWallList entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.startStation);
        statement.bindDouble(4, entity.endStation);
        if (entity.wallName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.wallName);
        }
        if (entity.side == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.side);
        }
        if (entity.wallType == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.wallType);
        }
        statement.bindDouble(8, entity.embankHeight);
        statement.bindDouble(9, entity.height);
        // Parameter 10 is the WHERE id, taken from the same field as parameter 1, so the row keeps
        // its id.
        statement.bindLong(10, entity.id);
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every wall of one road line; a line with no walls leaves the table unchanged.
        final String _query = "DELETE FROM dq_list WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RetainingWallList item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new wall. An abort throws before the commit, so nothing is kept.
      final long _result = __insertionAdapterOfRetainingWallList.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<RetainingWallList> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction: if item 4 of 10 aborts, items 1 to 3 roll
      // back with it. Ids return in input order, and an empty list returns an empty list.
      final List<Long> _result = __insertionAdapterOfRetainingWallList.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RetainingWallList item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting an unknown wall does not fail.
      __deletionAdapterOfRetainingWallList.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RetainingWallList item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRetainingWallList.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRoadLine(final long roadLineId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired, bound and executed, then released in the outer finally, so the
    // cached statement is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadLine.acquire();
    int _argIndex = 1;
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
  public List<RetainingWallList> getByRoadLine(final long roadLineId) {
    // Walls of one line in id order; a line with none gives an empty list, never null.
    final String _sql = "SELECT * FROM dq_list WHERE roadLineId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by name before the loop. A missing column throws rather than
      // letting values be read from the wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfWallName = CursorUtil.getColumnIndexOrThrow(_cursor, "wallName");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfWallType = CursorUtil.getColumnIndexOrThrow(_cursor, "wallType");
      final int _cursorIndexOfEmbankHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "embankHeight");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final List<RetainingWallList> _result = new ArrayList<RetainingWallList>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RetainingWallList _item;
        _item = new RetainingWallList();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Stations and heights are read as doubles with no null check; only the three text columns
        // are tested for NULL.
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        if (_cursor.isNull(_cursorIndexOfWallName)) {
          _item.wallName = null;
        } else {
          _item.wallName = _cursor.getString(_cursorIndexOfWallName);
        }
        if (_cursor.isNull(_cursorIndexOfSide)) {
          _item.side = null;
        } else {
          _item.side = _cursor.getString(_cursorIndexOfSide);
        }
        if (_cursor.isNull(_cursorIndexOfWallType)) {
          _item.wallType = null;
        } else {
          _item.wallType = _cursor.getString(_cursorIndexOfWallType);
        }
        _item.embankHeight = _cursor.getDouble(_cursorIndexOfEmbankHeight);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, since each dq_list column is handled with plain long, double and string accessors.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
