/*
 * Maps Project objects to rows of the project table and back through a RoomDatabase. Three
 * adapters built in the constructor handle insert, delete-by-id and full-row update, and a shared
 * statement clears the table. Each write runs in its own transaction that commits only when the
 * statement returns normally. Queries bind arguments to a pooled RoomSQLiteQuery and copy id,
 * name, createTime and currentRoadLineId from each cursor row into a new Project. They then close
 * the cursor and release the query in finally.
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

import com.velvono.roadapp.data.db.entity.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 项目表 project 的数据访问（按运行时 DDL 编写，name 上有唯一索引）。
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectDao_Impl implements ProjectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

  private final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;

  private final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProjectDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // An id of 0 is written as NULL through nullif, so the database assigns the key that insert
    // returns.
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      protected String createQuery() {
        // 同名项目违反唯一索引，插入会抛出异常。
        return "INSERT OR ABORT INTO `project` (`id`,`name`,`createTime`,`currentRoadLineId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Project entity) {
        // Bind order must match the column list: id, name, createTime and currentRoadLineId at 1
        // to 4. A null name is bound as SQL NULL because bindString rejects null.
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.createTime);
        statement.bindLong(4, entity.currentRoadLineId);
      }
    };
    this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      protected String createQuery() {
        // 删除项目时，外键级联删除其 road_line、gps_setting、coord_setting 行。
        return "DELETE FROM `project` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Project entity) {
        // Only the id is bound, so a Project with just its id set is enough to remove that row.
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites all four columns of the row with the entity's id; an id that matches no row
        // changes nothing and does not throw.
        return "UPDATE OR ABORT `project` SET `id` = ?,`name` = ?,`createTime` = ?,`currentRoadLineId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Project entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.createTime);
        statement.bindLong(4, entity.currentRoadLineId);
        // The WHERE id repeats parameter 1, so a project's id never changes through update.
        statement.bindLong(5, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every project in one statement.
        final String _query = "DELETE FROM project";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Project item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the key SQLite assigned. If the insert aborts, the exception skips the commit and
      // nothing is written.
      final long _result = __insertionAdapterOfProject.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<Project> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so an abort on any item also rolls back the items
      // before it. Ids return in input order.
      final List<Long> _result = __insertionAdapterOfProject.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Project item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so an unknown id is a silent no-op.
      __deletionAdapterOfProject.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Project item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProject.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the outer finally whether or not the transaction
    // commits.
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
  public List<Project> getAll() {
    // Every project sorted by id; an empty table yields an empty list.
    final String _sql = "SELECT * FROM project ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfCurrentRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRoadLineId");
      // The list is sized to the cursor's row count, and the column indexes resolved above by name
      // are reused for each row.
      final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Project _item;
        _item = new Project();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // name is the only column checked for NULL; the two long columns are read directly.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.currentRoadLineId = _cursor.getLong(_cursorIndexOfCurrentRoadLineId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Project getById(final long id) {
    // Looks up a single project by id; when nothing matches, the method returns null rather than a
    // blank Project.
    final String _sql = "SELECT * FROM project WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfCurrentRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRoadLineId");
      final Project _result;
      if (_cursor.moveToFirst()) {
        _result = new Project();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.currentRoadLineId = _cursor.getLong(_cursorIndexOfCurrentRoadLineId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, since every Project column is bound and read as a long or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
