/*
 * Maps TunnelShape objects to and from rows of the sd_shape table through Room on Android. Writes
 * (insert, insertAll, delete, update) go through entity adapters built once in the constructor,
 * and each call runs in its own transaction that commits only if setTransactionSuccessful is
 * reached before endTransaction. The two bulk deletes reuse shared prepared statements that are
 * acquired before and released after each use. Reads bind their arguments to a pooled query, walk
 * the cursor mapping columns by name into new TunnelShape objects, and close the cursor and
 * release the query in a finally block. Every public method first asserts it is not running inside
 * a suspending transaction.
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

import com.velvono.roadapp.data.db.entity.TunnelShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TunnelShapeDao_Impl implements TunnelShapeDao {
  // Database shared by every adapter and statement below; all transactions in this class are begun
  // and ended on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TunnelShape> __insertionAdapterOfTunnelShape;

  private final EntityDeletionOrUpdateAdapter<TunnelShape> __deletionAdapterOfTunnelShape;

  private final EntityDeletionOrUpdateAdapter<TunnelShape> __updateAdapterOfTunnelShape;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public TunnelShapeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the insert statement once; the adapter binds each TunnelShape into it for insert and
    // insertAll.
    this.__insertionAdapterOfTunnelShape = new EntityInsertionAdapter<TunnelShape>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new shape with id 0 gets a database-chosen
        // key while a nonzero id is stored as given. OR ABORT makes a key clash fail the statement
        // with a constraint error instead of replacing the existing row.
        return "INSERT OR ABORT INTO `sd_shape` (`id`,`roadLineId`,`name`,`sectionType`,`straightWallHeight`,`topCpX`,`topCpY`,`topRadius`,`topAngle`,`invertCpX`,`invertCpY`,`invertRadius`,`invertAngle`,`wallCpX`,`wallCpY`,`wallRadius`,`wallAngle`,`cornerCpX`,`cornerCpY`,`cornerRadius`,`cornerAngle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TunnelShape value) {
        // Bind indexes 1 to 21 must follow the column order in the INSERT text; reordering either
        // side silently stores values in the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // Null strings are bound explicitly as SQL NULL rather than passed to bindString.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.sectionType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sectionType);
        }
        // The geometry fields are primitive doubles, so they never need a null branch.
        stmt.bindDouble(5, value.straightWallHeight);
        stmt.bindDouble(6, value.topCpX);
        stmt.bindDouble(7, value.topCpY);
        stmt.bindDouble(8, value.topRadius);
        stmt.bindDouble(9, value.topAngle);
        stmt.bindDouble(10, value.invertCpX);
        stmt.bindDouble(11, value.invertCpY);
        stmt.bindDouble(12, value.invertRadius);
        stmt.bindDouble(13, value.invertAngle);
        stmt.bindDouble(14, value.wallCpX);
        stmt.bindDouble(15, value.wallCpY);
        stmt.bindDouble(16, value.wallRadius);
        stmt.bindDouble(17, value.wallAngle);
        stmt.bindDouble(18, value.cornerCpX);
        stmt.bindDouble(19, value.cornerCpY);
        stmt.bindDouble(20, value.cornerRadius);
        stmt.bindDouble(21, value.cornerAngle);
      }
    };
    this.__deletionAdapterOfTunnelShape = new EntityDeletionOrUpdateAdapter<TunnelShape>(__db) {
      @Override
      protected String createQuery() {
        // Deletion matches on id alone; every other field of the passed object is ignored, and an
        // id with no row deletes nothing without error.
        return "DELETE FROM `sd_shape` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TunnelShape value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfTunnelShape = new EntityDeletionOrUpdateAdapter<TunnelShape>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites every column, id included, of the row whose id equals the object's id; index 22
        // feeds the WHERE clause.
        return "UPDATE OR ABORT `sd_shape` SET `id` = ?,`roadLineId` = ?,`name` = ?,`sectionType` = ?,`straightWallHeight` = ?,`topCpX` = ?,`topCpY` = ?,`topRadius` = ?,`topAngle` = ?,`invertCpX` = ?,`invertCpY` = ?,`invertRadius` = ?,`invertAngle` = ?,`wallCpX` = ?,`wallCpY` = ?,`wallRadius` = ?,`wallAngle` = ?,`cornerCpX` = ?,`cornerCpY` = ?,`cornerRadius` = ?,`cornerAngle` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TunnelShape value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.sectionType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sectionType);
        }
        stmt.bindDouble(5, value.straightWallHeight);
        stmt.bindDouble(6, value.topCpX);
        stmt.bindDouble(7, value.topCpY);
        stmt.bindDouble(8, value.topRadius);
        stmt.bindDouble(9, value.topAngle);
        stmt.bindDouble(10, value.invertCpX);
        stmt.bindDouble(11, value.invertCpY);
        stmt.bindDouble(12, value.invertRadius);
        stmt.bindDouble(13, value.invertAngle);
        stmt.bindDouble(14, value.wallCpX);
        stmt.bindDouble(15, value.wallCpY);
        stmt.bindDouble(16, value.wallRadius);
        stmt.bindDouble(17, value.wallAngle);
        stmt.bindDouble(18, value.cornerCpX);
        stmt.bindDouble(19, value.cornerCpY);
        stmt.bindDouble(20, value.cornerRadius);
        stmt.bindDouble(21, value.cornerAngle);
        // Binds the same id used for SET, so for a shape with id 5 the statement runs SET id = 5
        // ... WHERE id = 5 and the key is left unchanged.
        stmt.bindLong(22, value.id);
      }
    };
    // Compiled once and handed out through acquire and release, so repeated calls reuse the same
    // statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sd_shape";
        return _query;
      }
    };
    // Its single placeholder is bound per call in deleteByRoadLine before execution.
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sd_shape WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TunnelShape item) {
    // Returns the row id of the new row; if insertion throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTunnelShape.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<TunnelShape> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in within one transaction, so a failure on any item undoes the ones already
      // inserted; the returned ids follow the input order.
      final List<Long> _result = __insertionAdapterOfTunnelShape.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TunnelShape item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the id-based DELETE for the item; its affected-row count is not returned to
      // the caller.
      __deletionAdapterOfTunnelShape.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TunnelShape item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A shape whose id has no matching row changes nothing and raises no error.
      __updateAdapterOfTunnelShape.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the statement even when beginning or running the transaction
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is discarded; an empty table simply deletes nothing.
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
    // Index 1 is the only placeholder in the DELETE text, matching rows of one road line.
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
  public List<TunnelShape> getAll() {
    // ORDER BY id gives callers a stable order, oldest key first.
    final String _sql = "SELECT * FROM sd_shape ORDER BY id";
    // Pooled query object with zero bind arguments; it must be released once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so the table's physical
      // column order does not matter; a missing column throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionType");
      final int _cursorIndexOfStraightWallHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "straightWallHeight");
      final int _cursorIndexOfTopCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "topCpX");
      final int _cursorIndexOfTopCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "topCpY");
      final int _cursorIndexOfTopRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "topRadius");
      final int _cursorIndexOfTopAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "topAngle");
      final int _cursorIndexOfInvertCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "invertCpX");
      final int _cursorIndexOfInvertCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "invertCpY");
      final int _cursorIndexOfInvertRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "invertRadius");
      final int _cursorIndexOfInvertAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "invertAngle");
      final int _cursorIndexOfWallCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "wallCpX");
      final int _cursorIndexOfWallCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "wallCpY");
      final int _cursorIndexOfWallRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "wallRadius");
      final int _cursorIndexOfWallAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "wallAngle");
      final int _cursorIndexOfCornerCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerCpX");
      final int _cursorIndexOfCornerCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerCpY");
      final int _cursorIndexOfCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerRadius");
      final int _cursorIndexOfCornerAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerAngle");
      // Sized from the cursor's row count to avoid growing the list; an empty table yields an
      // empty list, not null.
      final List<TunnelShape> _result = new ArrayList<TunnelShape>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TunnelShape _item;
        _item = new TunnelShape();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Name and sectionType keep SQL NULL as Java null.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfSectionType)) {
          _item.sectionType = null;
        } else {
          _item.sectionType = _cursor.getString(_cursorIndexOfSectionType);
        }
        _item.straightWallHeight = _cursor.getDouble(_cursorIndexOfStraightWallHeight);
        _item.topCpX = _cursor.getDouble(_cursorIndexOfTopCpX);
        _item.topCpY = _cursor.getDouble(_cursorIndexOfTopCpY);
        _item.topRadius = _cursor.getDouble(_cursorIndexOfTopRadius);
        _item.topAngle = _cursor.getDouble(_cursorIndexOfTopAngle);
        _item.invertCpX = _cursor.getDouble(_cursorIndexOfInvertCpX);
        _item.invertCpY = _cursor.getDouble(_cursorIndexOfInvertCpY);
        _item.invertRadius = _cursor.getDouble(_cursorIndexOfInvertRadius);
        _item.invertAngle = _cursor.getDouble(_cursorIndexOfInvertAngle);
        _item.wallCpX = _cursor.getDouble(_cursorIndexOfWallCpX);
        _item.wallCpY = _cursor.getDouble(_cursorIndexOfWallCpY);
        _item.wallRadius = _cursor.getDouble(_cursorIndexOfWallRadius);
        _item.wallAngle = _cursor.getDouble(_cursorIndexOfWallAngle);
        _item.cornerCpX = _cursor.getDouble(_cursorIndexOfCornerCpX);
        _item.cornerCpY = _cursor.getDouble(_cursorIndexOfCornerCpY);
        _item.cornerRadius = _cursor.getDouble(_cursorIndexOfCornerRadius);
        _item.cornerAngle = _cursor.getDouble(_cursorIndexOfCornerAngle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed before the query is returned to its pool, and both happen even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TunnelShape> getByRoadLine(final long roadLineId) {
    final String _sql = "SELECT * FROM sd_shape WHERE roadLineId = ? ORDER BY id";
    // Acquired with one argument slot for the road line id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    // Same mapping as getAll, restricted to one road line and ordered by id.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionType");
      final int _cursorIndexOfStraightWallHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "straightWallHeight");
      final int _cursorIndexOfTopCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "topCpX");
      final int _cursorIndexOfTopCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "topCpY");
      final int _cursorIndexOfTopRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "topRadius");
      final int _cursorIndexOfTopAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "topAngle");
      final int _cursorIndexOfInvertCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "invertCpX");
      final int _cursorIndexOfInvertCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "invertCpY");
      final int _cursorIndexOfInvertRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "invertRadius");
      final int _cursorIndexOfInvertAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "invertAngle");
      final int _cursorIndexOfWallCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "wallCpX");
      final int _cursorIndexOfWallCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "wallCpY");
      final int _cursorIndexOfWallRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "wallRadius");
      final int _cursorIndexOfWallAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "wallAngle");
      final int _cursorIndexOfCornerCpX = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerCpX");
      final int _cursorIndexOfCornerCpY = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerCpY");
      final int _cursorIndexOfCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerRadius");
      final int _cursorIndexOfCornerAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "cornerAngle");
      // A road line with no shapes gives an empty list.
      final List<TunnelShape> _result = new ArrayList<TunnelShape>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TunnelShape _item;
        _item = new TunnelShape();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfSectionType)) {
          _item.sectionType = null;
        } else {
          _item.sectionType = _cursor.getString(_cursorIndexOfSectionType);
        }
        _item.straightWallHeight = _cursor.getDouble(_cursorIndexOfStraightWallHeight);
        _item.topCpX = _cursor.getDouble(_cursorIndexOfTopCpX);
        _item.topCpY = _cursor.getDouble(_cursorIndexOfTopCpY);
        _item.topRadius = _cursor.getDouble(_cursorIndexOfTopRadius);
        _item.topAngle = _cursor.getDouble(_cursorIndexOfTopAngle);
        _item.invertCpX = _cursor.getDouble(_cursorIndexOfInvertCpX);
        _item.invertCpY = _cursor.getDouble(_cursorIndexOfInvertCpY);
        _item.invertRadius = _cursor.getDouble(_cursorIndexOfInvertRadius);
        _item.invertAngle = _cursor.getDouble(_cursorIndexOfInvertAngle);
        _item.wallCpX = _cursor.getDouble(_cursorIndexOfWallCpX);
        _item.wallCpY = _cursor.getDouble(_cursorIndexOfWallCpY);
        _item.wallRadius = _cursor.getDouble(_cursorIndexOfWallRadius);
        _item.wallAngle = _cursor.getDouble(_cursorIndexOfWallAngle);
        _item.cornerCpX = _cursor.getDouble(_cursorIndexOfCornerCpX);
        _item.cornerCpY = _cursor.getDouble(_cursorIndexOfCornerCpY);
        _item.cornerRadius = _cursor.getDouble(_cursorIndexOfCornerRadius);
        _item.cornerAngle = _cursor.getDouble(_cursorIndexOfCornerAngle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Frees the cursor and the pooled query on every path out of the method.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is a long, double or String that binds directly, so no type
  // converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
