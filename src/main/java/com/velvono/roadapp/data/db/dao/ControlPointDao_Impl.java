/*
 * Reads and writes control-point rows of kzd_file through a RoomDatabase. The constructor builds
 * insert, delete-by-id and full-row update adapters, plus two reusable delete statements. Each
 * write method wraps its statement in its own transaction, which commits only when the statement
 * returns normally; otherwise endTransaction rolls it back. Each query binds its arguments to a
 * pooled RoomSQLiteQuery, walks the cursor and copies the columns into ControlPoint objects field
 * by field. It then closes the cursor and releases the query in a finally block.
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

import com.velvono.roadapp.data.db.entity.ControlPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 控制点表 kzd_file 的数据访问（按运行时 DDL 编写）。该表没有 station 列，列表按 id 排序；
 * (roadLineId, code) 上有唯一索引，同一线路重复点号的插入会抛出异常。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ControlPointDao_Impl implements ControlPointDao {
  // Every write method opens and ends its transaction on this database, and every query runs
  // against it.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by insert and insertAll, so the SQL text below is
  // compiled for reuse rather than rebuilt per call.
  private final EntityInsertionAdapter<ControlPoint> __insertionAdapterOfControlPoint;

  // Deletes by id alone; every other field of the passed ControlPoint is ignored.
  private final EntityDeletionOrUpdateAdapter<ControlPoint> __deletionAdapterOfControlPoint;

  // Rewrites all columns of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<ControlPoint> __updateAdapterOfControlPoint;

  // deleteByRoadLine acquires this cached statement and hands it back in a finally block, so the
  // compiled statement can be reused by later calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  // Same acquire and release pattern as the road-line delete, but with no argument to bind.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ControlPointDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfControlPoint = new EntityInsertionAdapter<ControlPoint>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so the database picks the key that
        // insertAndReturnId hands back. OR ABORT makes a constraint breach throw, and the
        // surrounding transaction then rolls back.
        return "INSERT OR ABORT INTO `kzd_file` (`id`,`roadLineId`,`code`,`x`,`y`,`h`,`latitude`,`longitude`,`srcH`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final ControlPoint entity) {
        // Bind positions must follow the INSERT column list: id 1, roadLineId 2, code 3, then x,
        // y, h, latitude, longitude and srcH at 4 to 9. Reordering only one side shifts values
        // into the wrong columns.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        // bindString cannot take null, so a missing code is bound as SQL NULL instead.
        if (entity.code == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.code);
        }
        statement.bindDouble(4, entity.x);
        statement.bindDouble(5, entity.y);
        statement.bindDouble(6, entity.h);
        statement.bindDouble(7, entity.latitude);
        statement.bindDouble(8, entity.longitude);
        statement.bindDouble(9, entity.srcH);
      }
    };
    this.__deletionAdapterOfControlPoint = new EntityDeletionOrUpdateAdapter<ControlPoint>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `kzd_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final ControlPoint entity) {
        // Because only the id is bound, a ControlPoint with just its id set is enough to delete a
        // row. An id with no row deletes nothing and raises no error.
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfControlPoint = new EntityDeletionOrUpdateAdapter<ControlPoint>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT throws when the new values break a constraint, and the transaction opened in
        // update then rolls back.
        return "UPDATE OR ABORT `kzd_file` SET `id` = ?,`roadLineId` = ?,`code` = ?,`x` = ?,`y` = ?,`h` = ?,`latitude` = ?,`longitude` = ?,`srcH` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final ControlPoint entity) {
        // Parameters 1 to 9 mirror the insert binding. Parameter 10 is the WHERE id, taken from
        // the same field as parameter 1, so a row's id cannot be changed through this adapter.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        if (entity.code == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.code);
        }
        statement.bindDouble(4, entity.x);
        statement.bindDouble(5, entity.y);
        statement.bindDouble(6, entity.h);
        statement.bindDouble(7, entity.latitude);
        statement.bindDouble(8, entity.longitude);
        statement.bindDouble(9, entity.srcH);
        statement.bindLong(10, entity.id);
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every point of one road line in a single statement; a line with no points leaves
        // the table unchanged.
        final String _query = "DELETE FROM kzd_file WHERE roadLineId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this clears the points of all road lines at once.
        final String _query = "DELETE FROM kzd_file";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ControlPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the new row, which for an entity with id 0 is the
      // key the database chose.
      final long _result = __insertionAdapterOfControlPoint.insertAndReturnId(item);
      // Reached only if the insert returned normally; when it throws, this is skipped and
      // endTransaction discards the write.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<ControlPoint> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction. If the third of five items aborts, the
      // exception skips the commit and the first two are rolled back as well. Ids come back in the
      // order of the input list, and an empty list returns an empty list.
      final List<Long> _result = __insertionAdapterOfControlPoint.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ControlPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE. Its affected-row count is discarded, so deleting
      // an unknown id succeeds silently.
      __deletionAdapterOfControlPoint.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ControlPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, an id that matches no row changes nothing and raises no error.
      __updateAdapterOfControlPoint.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRoadLine(final long roadLineId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in the outer finally, so it is
    // returned to the cache even when the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadLine.acquire();
    int _argIndex = 1;
    // The line id is bound afresh on every call, replacing whatever value a previous call left on
    // the shared statement.
    _stmt.bindLong(_argIndex, roadLineId);
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is ignored.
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
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Nothing to bind; the cached statement runs as is.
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
  public List<ControlPoint> getByRoadLine(final long roadLineId) {
    // Rows come back sorted by id; a road line with no points gives an empty list, never null.
    final String _sql = "SELECT * FROM kzd_file WHERE roadLineId = ? ORDER BY id";
    // Taken from Room's query pool with one argument slot; it is released in the finally below,
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row. A
      // missing column throws instead of silently reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSrcH = CursorUtil.getColumnIndexOrThrow(_cursor, "srcH");
      // Pre-sized to the cursor's row count so the list does not grow inside the loop.
      final List<ControlPoint> _result = new ArrayList<ControlPoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ControlPoint _item;
        _item = new ControlPoint();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // code is the only column tested for NULL; the numeric fields are read directly with
        // getDouble.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.srcH = _cursor.getDouble(_cursorIndexOfSrcH);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ControlPoint getByRoadLineAndCode(final long roadLineId, final String code) {
    // With a null code the SQL becomes code = NULL, which SQL never treats as true. The method
    // then returns null even if rows with a NULL code exist. LIMIT 1 keeps at most one row.
    final String _sql = "SELECT * FROM kzd_file WHERE roadLineId = ? AND code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    _argIndex = 2;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSrcH = CursorUtil.getColumnIndexOrThrow(_cursor, "srcH");
      final ControlPoint _result;
      // moveToFirst is false when nothing matches, and the method then returns null rather than an
      // empty ControlPoint.
      if (_cursor.moveToFirst()) {
        _result = new ControlPoint();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.code = null;
        } else {
          _result.code = _cursor.getString(_cursorIndexOfCode);
        }
        _result.x = _cursor.getDouble(_cursorIndexOfX);
        _result.y = _cursor.getDouble(_cursorIndexOfY);
        _result.h = _cursor.getDouble(_cursorIndexOfH);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.srcH = _cursor.getDouble(_cursorIndexOfSrcH);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ControlPoint> getAll() {
    // Points of every road line, sorted by id, with zero bound arguments.
    final String _sql = "SELECT * FROM kzd_file ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSrcH = CursorUtil.getColumnIndexOrThrow(_cursor, "srcH");
      final List<ControlPoint> _result = new ArrayList<ControlPoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ControlPoint _item;
        _item = new ControlPoint();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.srcH = _cursor.getDouble(_cursorIndexOfSrcH);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long existsId(final long id) {
    // Only the id column is fetched, so no other fields are mapped; for example, existsId(7)
    // returns 7L when point 7 exists.
    final String _sql = "SELECT id FROM kzd_file WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        // Column 0 is the single selected column, the id.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        // 不存在该 id 时返回 null。
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column here is read and bound with the cursor's own long, double and
  // string accessors.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
