/*
 * Stores Structure objects as rows of the `jgw_file` table and reads them back, as the Room
 * implementation of StructureDao. The constructor builds three entity adapters and two reusable
 * delete statements, all tied to the one RoomDatabase passed in. Each write method runs its
 * adapter or statement inside its own transaction, so a failure rolls back that call's changes.
 * The two read methods run a query, copy each cursor row into a new Structure by column name, and
 * return the rows sorted by id.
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

import com.velvono.roadapp.data.db.entity.Structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StructureDao_Impl implements StructureDao {
  // Database that every transaction, statement and query in this class runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Structure> __insertionAdapterOfStructure;

  private final EntityDeletionOrUpdateAdapter<Structure> __deletionAdapterOfStructure;

  private final EntityDeletionOrUpdateAdapter<Structure> __updateAdapterOfStructure;

  // Reusable statements: a caller must acquire one and release it after use so that later calls
  // can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public StructureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStructure = new EntityInsertionAdapter<Structure>(__db) {
      @Override
      protected String createQuery() {
        // The twelve placeholders follow the column order bound below. nullif(?, 0) turns an id of
        // 0 into NULL, so SQLite assigns a new row id; for example, id 0 gets the next free id,
        // while id 7 is stored as 7. With OR ABORT, an id already in the table makes the insert
        // fail with a constraint error and leaves nothing inserted.
        return "INSERT OR ABORT INTO `jgw_file` (`id`,`roadLineId`,`station`,`intersectionAngle`,`leftLength`,`rightLength`,`width`,`height`,`centerElev`,`longitudinalSlope`,`skewed`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Structure value) {
        // Bind indexes must match the placeholder order in the query above; a shift would put
        // values into the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // The string fields station, skewed and type can be null and are stored as SQL NULL. The
        // numeric fields are primitives and are bound directly.
        if (value.station == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.station);
        }
        stmt.bindDouble(4, value.intersectionAngle);
        stmt.bindDouble(5, value.leftLength);
        stmt.bindDouble(6, value.rightLength);
        stmt.bindDouble(7, value.width);
        stmt.bindDouble(8, value.height);
        stmt.bindDouble(9, value.centerElev);
        stmt.bindDouble(10, value.longitudinalSlope);
        if (value.skewed == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.skewed);
        }
        if (value.type == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.type);
        }
      }
    };
    this.__deletionAdapterOfStructure = new EntityDeletionOrUpdateAdapter<Structure>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched by id alone, so the other fields of the item play no part; if no row
        // has that id, nothing changes.
        return "DELETE FROM `jgw_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Structure value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfStructure = new EntityDeletionOrUpdateAdapter<Structure>(__db) {
      @Override
      protected String createQuery() {
        // Every column is rewritten, including id, and the thirteenth placeholder selects the row
        // to change.
        return "UPDATE OR ABORT `jgw_file` SET `id` = ?,`roadLineId` = ?,`station` = ?,`intersectionAngle` = ?,`leftLength` = ?,`rightLength` = ?,`width` = ?,`height` = ?,`centerElev` = ?,`longitudinalSlope` = ?,`skewed` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Structure value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.station == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.station);
        }
        stmt.bindDouble(4, value.intersectionAngle);
        stmt.bindDouble(5, value.leftLength);
        stmt.bindDouble(6, value.rightLength);
        stmt.bindDouble(7, value.width);
        stmt.bindDouble(8, value.height);
        stmt.bindDouble(9, value.centerElev);
        stmt.bindDouble(10, value.longitudinalSlope);
        if (value.skewed == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.skewed);
        }
        if (value.type == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.type);
        }
        // The same id is bound to the SET and the WHERE, so the row keeps its key. An item whose
        // id is in no row changes nothing.
        stmt.bindLong(13, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM jgw_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM jgw_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Structure item) {
    // Refuses to run if called from inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row. With id 0 this is the id that SQLite assigned, because
      // of the nullif in the insert query.
      long _result = __insertionAdapterOfStructure.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<Structure> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are inserted in one transaction. If any insert aborts, the exception skips
      // setTransactionSuccessful, so endTransaction rolls back the items already inserted.
      // Otherwise the returned ids are in the same order as the items.
      List<Long> _result = __insertionAdapterOfStructure.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Structure item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the id-matched delete for this one item.
      __deletionAdapterOfStructure.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Structure item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the id-matched update for this one item.
      __updateAdapterOfStructure.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts, and the outer finally returns it
    // even if execution or commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row of the table; the affected-row count is not used.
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
    // The road line id is bound before the transaction opens. It fills the only placeholder of the
    // shared statement.
    _stmt.bindLong(_argIndex, roadLineId);
    try {
      __db.beginTransaction();
      try {
        // Deletes only rows whose roadLineId matches; a value that matches no rows leaves the
        // table unchanged.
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
  public List<Structure> getAll() {
    // The query takes no arguments, hence the 0 below. Rows come back in ascending id order.
    final String _sql = "SELECT * FROM jgw_file ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // rather than reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfIntersectionAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "intersectionAngle");
      final int _cursorIndexOfLeftLength = CursorUtil.getColumnIndexOrThrow(_cursor, "leftLength");
      final int _cursorIndexOfRightLength = CursorUtil.getColumnIndexOrThrow(_cursor, "rightLength");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfCenterElev = CursorUtil.getColumnIndexOrThrow(_cursor, "centerElev");
      final int _cursorIndexOfLongitudinalSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "longitudinalSlope");
      final int _cursorIndexOfSkewed = CursorUtil.getColumnIndexOrThrow(_cursor, "skewed");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is sized from the cursor's row count. An empty table yields an empty list, not
      // null.
      final List<Structure> _result = new ArrayList<Structure>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Structure _item;
        _item = new Structure();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // A NULL column leaves the matching string field null instead of reading it with
        // getString.
        if (_cursor.isNull(_cursorIndexOfStation)) {
          _item.station = null;
        } else {
          _item.station = _cursor.getString(_cursorIndexOfStation);
        }
        _item.intersectionAngle = _cursor.getDouble(_cursorIndexOfIntersectionAngle);
        _item.leftLength = _cursor.getDouble(_cursorIndexOfLeftLength);
        _item.rightLength = _cursor.getDouble(_cursorIndexOfRightLength);
        _item.width = _cursor.getDouble(_cursorIndexOfWidth);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _item.centerElev = _cursor.getDouble(_cursorIndexOfCenterElev);
        _item.longitudinalSlope = _cursor.getDouble(_cursorIndexOfLongitudinalSlope);
        if (_cursor.isNull(_cursorIndexOfSkewed)) {
          _item.skewed = null;
        } else {
          _item.skewed = _cursor.getString(_cursorIndexOfSkewed);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query statement released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Structure> getByRoadLine(long roadLineId) {
    // Same mapping as getAll, but only rows whose roadLineId equals the argument are returned, in
    // id order.
    final String _sql = "SELECT * FROM jgw_file WHERE roadLineId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the road line id to the single placeholder, which is why the statement is acquired
    // with one argument.
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfIntersectionAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "intersectionAngle");
      final int _cursorIndexOfLeftLength = CursorUtil.getColumnIndexOrThrow(_cursor, "leftLength");
      final int _cursorIndexOfRightLength = CursorUtil.getColumnIndexOrThrow(_cursor, "rightLength");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfCenterElev = CursorUtil.getColumnIndexOrThrow(_cursor, "centerElev");
      final int _cursorIndexOfLongitudinalSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "longitudinalSlope");
      final int _cursorIndexOfSkewed = CursorUtil.getColumnIndexOrThrow(_cursor, "skewed");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // No matching rows gives an empty list.
      final List<Structure> _result = new ArrayList<Structure>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Structure _item;
        _item = new Structure();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfStation)) {
          _item.station = null;
        } else {
          _item.station = _cursor.getString(_cursorIndexOfStation);
        }
        _item.intersectionAngle = _cursor.getDouble(_cursorIndexOfIntersectionAngle);
        _item.leftLength = _cursor.getDouble(_cursorIndexOfLeftLength);
        _item.rightLength = _cursor.getDouble(_cursorIndexOfRightLength);
        _item.width = _cursor.getDouble(_cursorIndexOfWidth);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _item.centerElev = _cursor.getDouble(_cursorIndexOfCenterElev);
        _item.longitudinalSlope = _cursor.getDouble(_cursorIndexOfLongitudinalSlope);
        if (_cursor.isNull(_cursorIndexOfSkewed)) {
          _item.skewed = null;
        } else {
          _item.skewed = _cursor.getString(_cursorIndexOfSkewed);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing here frees the cursor and the pooled query statement on both normal
      // return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO needs no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
