/*
 * Stores IntersectionPoint objects as rows of the jd_file table, one column per field, with
 * station, x, y, radius, ls1 and ls2 kept as REAL values. Inserts, updates and single-row deletes
 * go through adapters built in the constructor. The two bulk deletes reuse shared statements, each
 * acquired, run inside a transaction and then released. The two readers share the same
 * row-to-object mapping and differ only in whether they filter by roadLineId; both return lists
 * ordered by id.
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

import com.velvono.roadapp.data.db.entity.IntersectionPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each write method commits its own transaction, so several calls succeed or fail together only if
 * the caller wraps them in an outer transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IntersectionPointDao_Impl implements IntersectionPointDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IntersectionPoint> __insertionAdapterOfIntersectionPoint;

  private final EntityDeletionOrUpdateAdapter<IntersectionPoint> __deletionAdapterOfIntersectionPoint;

  private final EntityDeletionOrUpdateAdapter<IntersectionPoint> __updateAdapterOfIntersectionPoint;

  // The two shared statements are each compiled once and handed to one caller at a time through
  // acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public IntersectionPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIntersectionPoint = new EntityInsertionAdapter<IntersectionPoint>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns the key; a non-zero id is stored as
        // given, and OR ABORT turns a constraint conflict into an exception.
        return "INSERT OR ABORT INTO `jd_file` (`id`,`roadLineId`,`code`,`station`,`x`,`y`,`radius`,`ls1`,`ls2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IntersectionPoint value) {
        // The nine slots follow the column order above; code is the only field that can be null,
        // and the other fields are primitives bound directly.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        // The double fields are bound as REAL values.
        stmt.bindDouble(4, value.station);
        stmt.bindDouble(5, value.x);
        stmt.bindDouble(6, value.y);
        stmt.bindDouble(7, value.radius);
        stmt.bindDouble(8, value.ls1);
        stmt.bindDouble(9, value.ls2);
      }
    };
    this.__deletionAdapterOfIntersectionPoint = new EntityDeletionOrUpdateAdapter<IntersectionPoint>(__db) {
      @Override
      protected String createQuery() {
        // The row is matched on id alone, so the other fields of the passed object are never read.
        return "DELETE FROM `jd_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IntersectionPoint value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfIntersectionPoint = new EntityDeletionOrUpdateAdapter<IntersectionPoint>(__db) {
      @Override
      protected String createQuery() {
        // There are ten placeholders: nine SET values, then the id again for the WHERE clause.
        return "UPDATE OR ABORT `jd_file` SET `id` = ?,`roadLineId` = ?,`code` = ?,`station` = ?,`x` = ?,`y` = ?,`radius` = ?,`ls1` = ?,`ls2` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IntersectionPoint value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        stmt.bindDouble(4, value.station);
        stmt.bindDouble(5, value.x);
        stmt.bindDouble(6, value.y);
        stmt.bindDouble(7, value.radius);
        stmt.bindDouble(8, value.ls1);
        stmt.bindDouble(9, value.ls2);
        // This is the same id as slot 1, so the update targets the object's own row and keeps its
        // key; an id with no row updates nothing.
        stmt.bindLong(10, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of jd_file is removed, across all road lines.
        final String _query = "DELETE FROM jd_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM jd_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(IntersectionPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any exception skips setTransactionSuccessful, so endTransaction in the finally block rolls
      // the insert back.
      final long _result = __insertionAdapterOfIntersectionPoint.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<IntersectionPoint> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure on any item also discards the items
      // inserted before it.
      List<Long> _result = __insertionAdapterOfIntersectionPoint.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(IntersectionPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because id is matched, this removes at most one row per call; the affected count is
      // ignored.
      __deletionAdapterOfIntersectionPoint.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(IntersectionPoint item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfIntersectionPoint.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it is
    // returned even if the transaction or the delete throws.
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
  public void deleteByRoadLine(long roadLineId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadLine.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, roadLineId);
    try {
      __db.beginTransaction();
      try {
        // Removes every point of that road line in one statement; if no rows match, nothing is
        // removed and no error occurs.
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
  public List<IntersectionPoint> getByRoadLine(long roadLineId) {
    // ORDER BY id fixes the list order; a road line with no points gives an empty list, not null.
    final String _sql = "SELECT * FROM jd_file WHERE roadLineId = ? ORDER BY id";
    // This is a pooled query with one argument slot, returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by column name once, before the loop, so each row is then read by
      // position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfLs1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ls1");
      final int _cursorIndexOfLs2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ls2");
      // The list is presized to the row count the cursor reports.
      final List<IntersectionPoint> _result = new ArrayList<IntersectionPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IntersectionPoint _item;
        _item = new IntersectionPoint();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // code is the only column checked for NULL; the numeric columns are read directly with
        // getDouble.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        _item.ls1 = _cursor.getDouble(_cursorIndexOfLs1);
        _item.ls2 = _cursor.getDouble(_cursorIndexOfLs2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IntersectionPoint> getAll() {
    final String _sql = "SELECT * FROM jd_file ORDER BY id";
    // Zero argument slots, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfLs1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ls1");
      final int _cursorIndexOfLs2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ls2");
      final List<IntersectionPoint> _result = new ArrayList<IntersectionPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IntersectionPoint _item;
        _item = new IntersectionPoint();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        _item.ls1 = _cursor.getDouble(_cursorIndexOfLs1);
        _item.ls2 = _cursor.getDouble(_cursorIndexOfLs2);
        _result.add(_item);
      }
      // An empty table gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every field maps directly to a long, double or string
    // column.
    return Collections.emptyList();
  }
}
