/*
 * Stores and reads RetainingWallShape rows in the dq_shape table through a RoomDatabase. The
 * constructor builds three entity adapters (insert, delete, update) and two shared delete
 * statements once, and the write methods reuse them. Each write checks that the thread is not
 * inside a suspending transaction, then runs inside its own transaction, which commits only if
 * setTransactionSuccessful is reached. Both reads bind a pooled RoomSQLiteQuery and map every
 * cursor row to a new entity by column name. They then close the cursor and release the query.
 * Every statement and mapping uses the same field order: id, roadLineId, two nullable strings,
 * then twelve doubles.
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

import com.velvono.roadapp.data.db.entity.RetainingWallShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RetainingWallShapeDao_Impl implements RetainingWallShapeDao {
  // Database shared by every adapter, statement and query below; all transactions are opened and
  // closed on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RetainingWallShape> __insertionAdapterOfRetainingWallShape;

  private final EntityDeletionOrUpdateAdapter<RetainingWallShape> __deletionAdapterOfRetainingWallShape;

  private final EntityDeletionOrUpdateAdapter<RetainingWallShape> __updateAdapterOfRetainingWallShape;

  // Compiled once and lent out through acquire and release; each caller must release it in a
  // finally block so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public RetainingWallShapeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetainingWallShape = new EntityInsertionAdapter<RetainingWallShape>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) binds NULL instead of an id of 0, so an unsaved entity leaves the key to
        // the table: id 0 goes in as NULL, id 7 goes in as 7. OR ABORT makes a constraint conflict
        // throw rather than replace the row.
        return "INSERT OR ABORT INTO `dq_shape` (`id`,`roadLineId`,`name`,`form`,`topWidth`,`frontSlope`,`backSlopeLow`,`backSlopeMid`,`backSlopeHigh`,`baseReverseSlope`,`baseThick`,`frontToe`,`backToe`,`balanceRatio`,`balanceSlope`,`balanceHeight`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RetainingWallShape entity) {
        // Bind positions must match the column list in createQuery one for one; adding a field
        // means changing both in step.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        // A null Java string is bound as SQL NULL rather than passed to bindString.
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.form == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.form);
        }
        // The numeric fields are primitives, so they are bound directly with no null branch.
        statement.bindDouble(5, entity.topWidth);
        statement.bindDouble(6, entity.frontSlope);
        statement.bindDouble(7, entity.backSlopeLow);
        statement.bindDouble(8, entity.backSlopeMid);
        statement.bindDouble(9, entity.backSlopeHigh);
        statement.bindDouble(10, entity.baseReverseSlope);
        statement.bindDouble(11, entity.baseThick);
        statement.bindDouble(12, entity.frontToe);
        statement.bindDouble(13, entity.backToe);
        statement.bindDouble(14, entity.balanceRatio);
        statement.bindDouble(15, entity.balanceSlope);
        statement.bindDouble(16, entity.balanceHeight);
      }
    };
    this.__deletionAdapterOfRetainingWallShape = new EntityDeletionOrUpdateAdapter<RetainingWallShape>(__db) {
      @Override
      protected String createQuery() {
        // Only the id identifies the row; every other field of the passed entity is ignored.
        return "DELETE FROM `dq_shape` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RetainingWallShape entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfRetainingWallShape = new EntityDeletionOrUpdateAdapter<RetainingWallShape>(__db) {
      @Override
      protected String createQuery() {
        // Seventeen parameters: the sixteen column values, then the id again for the WHERE clause.
        return "UPDATE OR ABORT `dq_shape` SET `id` = ?,`roadLineId` = ?,`name` = ?,`form` = ?,`topWidth` = ?,`frontSlope` = ?,`backSlopeLow` = ?,`backSlopeMid` = ?,`backSlopeHigh` = ?,`baseReverseSlope` = ?,`baseThick` = ?,`frontToe` = ?,`backToe` = ?,`balanceRatio` = ?,`balanceSlope` = ?,`balanceHeight` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RetainingWallShape entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.form == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.form);
        }
        statement.bindDouble(5, entity.topWidth);
        statement.bindDouble(6, entity.frontSlope);
        statement.bindDouble(7, entity.backSlopeLow);
        statement.bindDouble(8, entity.backSlopeMid);
        statement.bindDouble(9, entity.backSlopeHigh);
        statement.bindDouble(10, entity.baseReverseSlope);
        statement.bindDouble(11, entity.baseThick);
        statement.bindDouble(12, entity.frontToe);
        statement.bindDouble(13, entity.backToe);
        statement.bindDouble(14, entity.balanceRatio);
        statement.bindDouble(15, entity.balanceSlope);
        statement.bindDouble(16, entity.balanceHeight);
        // Both the SET id and the WHERE key come from the same entity.id, so an update cannot move
        // a row to a new id. An id with no matching row changes nothing.
        statement.bindLong(17, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM dq_shape";
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM dq_shape WHERE roadLineId = ?";
      }
    };
  }

  @Override
  public long insert(final RetainingWallShape item) {
    // Throws before any work if called inside a suspending transaction, where this blocking call
    // is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; a conflict throws under OR ABORT instead of
      // returning.
      final long _result = __insertionAdapterOfRetainingWallShape.insertAndReturnId(item);
      // Marking success before endTransaction commits the insert. If anything above throws,
      // endTransaction in the finally block rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<RetainingWallShape> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction, so one failing row rolls back the whole batch. The
      // returned ids follow the input order.
      final List<Long> _result = __insertionAdapterOfRetainingWallShape.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RetainingWallShape item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting an entity that is not stored
      // is a silent no-op.
      __deletionAdapterOfRetainingWallShape.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RetainingWallShape item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the count is dropped; an entity whose id has no row updates nothing and
      // reports no error.
      __updateAdapterOfRetainingWallShape.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally. It goes
    // back to the shared slot even if the delete or the commit throws.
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
    // The road line id is bound before the transaction starts. For example, 5 removes every shape
    // whose roadLineId is 5, and zero rows is not an error.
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
  public List<RetainingWallShape> getAll() {
    // Ordering by id gives callers a stable ascending sequence across calls.
    final String _sql = "SELECT * FROM dq_shape ORDER BY id";
    // Pooled query with no bind arguments; it must be released after the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop, so the column order of SELECT
      // * does not matter. A missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfForm = CursorUtil.getColumnIndexOrThrow(_cursor, "form");
      final int _cursorIndexOfTopWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "topWidth");
      final int _cursorIndexOfFrontSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "frontSlope");
      final int _cursorIndexOfBackSlopeLow = CursorUtil.getColumnIndexOrThrow(_cursor, "backSlopeLow");
      final int _cursorIndexOfBackSlopeMid = CursorUtil.getColumnIndexOrThrow(_cursor, "backSlopeMid");
      final int _cursorIndexOfBackSlopeHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "backSlopeHigh");
      final int _cursorIndexOfBaseReverseSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "baseReverseSlope");
      final int _cursorIndexOfBaseThick = CursorUtil.getColumnIndexOrThrow(_cursor, "baseThick");
      final int _cursorIndexOfFrontToe = CursorUtil.getColumnIndexOrThrow(_cursor, "frontToe");
      final int _cursorIndexOfBackToe = CursorUtil.getColumnIndexOrThrow(_cursor, "backToe");
      final int _cursorIndexOfBalanceRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceRatio");
      final int _cursorIndexOfBalanceSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceSlope");
      final int _cursorIndexOfBalanceHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceHeight");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<RetainingWallShape> _result = new ArrayList<RetainingWallShape>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RetainingWallShape _item;
        _item = new RetainingWallShape();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Text columns are checked with isNull so a stored NULL stays a Java null rather than
        // being read as a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfForm)) {
          _item.form = null;
        } else {
          _item.form = _cursor.getString(_cursorIndexOfForm);
        }
        _item.topWidth = _cursor.getDouble(_cursorIndexOfTopWidth);
        _item.frontSlope = _cursor.getDouble(_cursorIndexOfFrontSlope);
        _item.backSlopeLow = _cursor.getDouble(_cursorIndexOfBackSlopeLow);
        _item.backSlopeMid = _cursor.getDouble(_cursorIndexOfBackSlopeMid);
        _item.backSlopeHigh = _cursor.getDouble(_cursorIndexOfBackSlopeHigh);
        _item.baseReverseSlope = _cursor.getDouble(_cursorIndexOfBaseReverseSlope);
        _item.baseThick = _cursor.getDouble(_cursorIndexOfBaseThick);
        _item.frontToe = _cursor.getDouble(_cursorIndexOfFrontToe);
        _item.backToe = _cursor.getDouble(_cursorIndexOfBackToe);
        _item.balanceRatio = _cursor.getDouble(_cursorIndexOfBalanceRatio);
        _item.balanceSlope = _cursor.getDouble(_cursorIndexOfBalanceSlope);
        _item.balanceHeight = _cursor.getDouble(_cursorIndexOfBalanceHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled query returned in
      // every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RetainingWallShape> getByRoadLine(final long roadLineId) {
    final String _sql = "SELECT * FROM dq_shape WHERE roadLineId = ? ORDER BY id";
    // One bind slot, filled with roadLineId just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With roadLineId 5, only rows whose roadLineId is 5 come back, in ascending id order. A road
    // line with no shapes gives an empty list.
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfForm = CursorUtil.getColumnIndexOrThrow(_cursor, "form");
      final int _cursorIndexOfTopWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "topWidth");
      final int _cursorIndexOfFrontSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "frontSlope");
      final int _cursorIndexOfBackSlopeLow = CursorUtil.getColumnIndexOrThrow(_cursor, "backSlopeLow");
      final int _cursorIndexOfBackSlopeMid = CursorUtil.getColumnIndexOrThrow(_cursor, "backSlopeMid");
      final int _cursorIndexOfBackSlopeHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "backSlopeHigh");
      final int _cursorIndexOfBaseReverseSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "baseReverseSlope");
      final int _cursorIndexOfBaseThick = CursorUtil.getColumnIndexOrThrow(_cursor, "baseThick");
      final int _cursorIndexOfFrontToe = CursorUtil.getColumnIndexOrThrow(_cursor, "frontToe");
      final int _cursorIndexOfBackToe = CursorUtil.getColumnIndexOrThrow(_cursor, "backToe");
      final int _cursorIndexOfBalanceRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceRatio");
      final int _cursorIndexOfBalanceSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceSlope");
      final int _cursorIndexOfBalanceHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceHeight");
      final List<RetainingWallShape> _result = new ArrayList<RetainingWallShape>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RetainingWallShape _item;
        _item = new RetainingWallShape();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfForm)) {
          _item.form = null;
        } else {
          _item.form = _cursor.getString(_cursorIndexOfForm);
        }
        _item.topWidth = _cursor.getDouble(_cursorIndexOfTopWidth);
        _item.frontSlope = _cursor.getDouble(_cursorIndexOfFrontSlope);
        _item.backSlopeLow = _cursor.getDouble(_cursorIndexOfBackSlopeLow);
        _item.backSlopeMid = _cursor.getDouble(_cursorIndexOfBackSlopeMid);
        _item.backSlopeHigh = _cursor.getDouble(_cursorIndexOfBackSlopeHigh);
        _item.baseReverseSlope = _cursor.getDouble(_cursorIndexOfBaseReverseSlope);
        _item.baseThick = _cursor.getDouble(_cursorIndexOfBaseThick);
        _item.frontToe = _cursor.getDouble(_cursorIndexOfFrontToe);
        _item.backToe = _cursor.getDouble(_cursorIndexOfBackToe);
        _item.balanceRatio = _cursor.getDouble(_cursorIndexOfBalanceRatio);
        _item.balanceSlope = _cursor.getDouble(_cursorIndexOfBalanceSlope);
        _item.balanceHeight = _cursor.getDouble(_cursorIndexOfBalanceHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every field maps straight to a SQLite type, so no type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
