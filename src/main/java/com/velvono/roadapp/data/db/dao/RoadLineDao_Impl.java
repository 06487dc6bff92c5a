/*
 * Implements RoadLineDao on a RoomDatabase. The constructor prepares insert, delete and update
 * adapters and three reusable one-parameter statements, and each public method runs one of them or
 * a SELECT. Every write runs in its own transaction, which commits only if the statement returns
 * without throwing, so a failed write leaves road_line unchanged. Reads copy each row into a new
 * RoadLine field by field, and the cursor and query object are released in finally on every path.
 * A project's active line changes only when clearActive runs before setActive.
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

import com.velvono.roadapp.data.db.entity.RoadLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线路表 road_line 的数据访问（按运行时 DDL 编写）。isActive 以 1/0 存储。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoadLineDao_Impl implements RoadLineDao {
  // Database handle shared by every adapter and statement; each method asserts on it and opens its
  // transaction through it.
  private final RoomDatabase __db;

  // Writes all six columns; insert and insertAll both use it.
  private final EntityInsertionAdapter<RoadLine> __insertionAdapterOfRoadLine;

  // Deletes by primary key, so the id is the only field of the passed entity that matters.
  private final EntityDeletionOrUpdateAdapter<RoadLine> __deletionAdapterOfRoadLine;

  // Rewrites every column of the row whose id equals entity.id.
  private final EntityDeletionOrUpdateAdapter<RoadLine> __updateAdapterOfRoadLine;

  // The three statements below are compiled once and handed out through acquire and release, so a
  // released statement can be reused by the next call instead of being compiled again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProject;

  private final SharedSQLiteStatement __preparedStmtOfClearActive;

  private final SharedSQLiteStatement __preparedStmtOfSetActive;

  public RoadLineDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoadLine = new EntityInsertionAdapter<RoadLine>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database picks the key, and any other id
        // is inserted as given; with OR ABORT a clash on a unique key throws and undoes the
        // statement.
        return "INSERT OR ABORT INTO `road_line` (`id`,`projectId`,`name`,`excelFileName`,`importTime`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RoadLine entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.projectId);
        // A null name is stored as SQL NULL through bindNull, so only non-null strings reach
        // bindString.
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.excelFileName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.excelFileName);
        }
        statement.bindLong(5, entity.importTime);
        final int _tmp;
        // The boolean is stored as an integer, for example true binds 1 and false binds 0.
        _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfRoadLine = new EntityDeletionOrUpdateAdapter<RoadLine>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `road_line` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RoadLine entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfRoadLine = new EntityDeletionOrUpdateAdapter<RoadLine>(__db) {
      @Override
      protected String createQuery() {
        // Parameter 7 is the WHERE key. Parameter 1 is set from the same entity.id, so the id
        // column is rewritten with its own value, and an id with no row updates nothing.
        return "UPDATE OR ABORT `road_line` SET `id` = ?,`projectId` = ?,`name` = ?,`excelFileName` = ?,`importTime` = ?,`isActive` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RoadLine entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.projectId);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.excelFileName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.excelFileName);
        }
        statement.bindLong(5, entity.importTime);
        final int _tmp;
        _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.id);
      }
    };
    this.__preparedStmtOfDeleteByProject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every line of the project in one statement; an unknown projectId deletes
        // nothing.
        final String _query = "DELETE FROM road_line WHERE projectId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the flag on every line of the project, the first half of switching the active
        // line.
        final String _query = "UPDATE road_line SET isActive = 0 WHERE projectId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // 只置位本线路，不清除同项目的其它线路；调用方先调 clearActive。
        final String _query = "UPDATE road_line SET isActive = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RoadLine item) {
    // Fails fast if the thread is inside a suspending transaction, where this blocking access is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; for an item with id 0 this is the key the database assigned.
      final long _result = __insertionAdapterOfRoadLine.insertAndReturnId(item);
      // Success is marked only after the insert returns; if it throws, this line is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<RoadLine> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives one id per item in list order; if any row aborts, the whole batch rolls back, so
      // either all items are stored or none are.
      final List<Long> _result = __insertionAdapterOfRoadLine.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RoadLine item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's affected-row count is dropped, so deleting a row that no longer exists passes
      // silently.
      __deletionAdapterOfRoadLine.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RoadLine item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, an item whose id matches no row changes nothing and raises no error.
      __updateAdapterOfRoadLine.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByProject(final long projectId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens, and the outer finally releases
    // it even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProject.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, projectId);
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is discarded, so callers cannot tell whether any line
        // matched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByProject.release(_stmt);
    }
  }

  @Override
  public void clearActive(final long projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearActive.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, projectId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearActive.release(_stmt);
    }
  }

  @Override
  public void setActive(final long roadLineId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetActive.acquire();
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
      __preparedStmtOfSetActive.release(_stmt);
    }
  }

  @Override
  public List<RoadLine> getByProject(final long projectId) {
    // Ascending id order keeps the list stable from one call to the next.
    final String _sql = "SELECT * FROM road_line WHERE projectId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied first, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the column order of SELECT * does
      // not matter; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfExcelFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "excelFileName");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      // Presized to the row count; a project with no lines yields an empty list, never null.
      final List<RoadLine> _result = new ArrayList<RoadLine>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoadLine _item;
        _item = new RoadLine();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        // SQL NULL maps to a null field rather than an empty string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfExcelFileName)) {
          _item.excelFileName = null;
        } else {
          _item.excelFileName = _cursor.getString(_cursorIndexOfExcelFileName);
        }
        _item.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        // Any nonzero value reads as true, so 1 gives true and 0 gives false.
        _item.isActive = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RoadLine getActiveByProject(final long projectId) {
    // 同项目若有多条活动线路（库结构不禁止），返回其中任意一条。
    final String _sql = "SELECT * FROM road_line WHERE projectId = ? AND isActive = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfExcelFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "excelFileName");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final RoadLine _result;
      // moveToFirst is false when the project has no active line, and in that case null is
      // returned.
      if (_cursor.moveToFirst()) {
        _result = new RoadLine();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfExcelFileName)) {
          _result.excelFileName = null;
        } else {
          _result.excelFileName = _cursor.getString(_cursorIndexOfExcelFileName);
        }
        _result.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        _result.isActive = _tmp != 0;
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
  public RoadLine getById(final long roadLineId) {
    // LIMIT 1 stops after the first match; an unknown id returns null.
    final String _sql = "SELECT * FROM road_line WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfExcelFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "excelFileName");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final RoadLine _result;
      if (_cursor.moveToFirst()) {
        _result = new RoadLine();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfExcelFileName)) {
          _result.excelFileName = null;
        } else {
          _result.excelFileName = _cursor.getString(_cursorIndexOfExcelFileName);
        }
        _result.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        _result.isActive = _tmp != 0;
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
  public List<RoadLine> getAll() {
    final String _sql = "SELECT * FROM road_line ORDER BY id";
    // Zero bound arguments because the query has no placeholders; lines of every project are
    // returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfExcelFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "excelFileName");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final List<RoadLine> _result = new ArrayList<RoadLine>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoadLine _item;
        _item = new RoadLine();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfExcelFileName)) {
          _item.excelFileName = null;
        } else {
          _item.excelFileName = _cursor.getString(_cursorIndexOfExcelFileName);
        }
        _item.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        _item.isActive = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column maps directly to a long, String or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
