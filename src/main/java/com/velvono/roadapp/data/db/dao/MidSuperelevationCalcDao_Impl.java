/*
 * Maps MidSuperelevationCalc objects to and from rows of the ljsj_file table through one
 * RoomDatabase. The constructor builds five statement holders once: insert, delete by id, update
 * by id, delete all and delete by road line. Each write method runs one of them inside its own
 * transaction, which commits only if the statement returns without throwing. The two read methods
 * build a fresh query, copy each cursor row field by field onto a new entity, and then close the
 * cursor and release the query in a finally block. Column names in the SQL text and in the cursor
 * lookups must match the entity's fields, or reads fail at run time.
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

import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MidSuperelevationCalcDao_Impl implements MidSuperelevationCalcDao {
  // Shared by every adapter and statement below. Each public method calls
  // assertNotSuspendingTransaction on it before it touches the database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MidSuperelevationCalc> __insertionAdapterOfMidSuperelevationCalc;

  private final EntityDeletionOrUpdateAdapter<MidSuperelevationCalc> __deletionAdapterOfMidSuperelevationCalc;

  private final EntityDeletionOrUpdateAdapter<MidSuperelevationCalc> __updateAdapterOfMidSuperelevationCalc;

  // Holds one compiled statement that is reused across calls. Every acquire must be paired with a
  // release, which the delete methods do in an outer finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public MidSuperelevationCalcDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMidSuperelevationCalc = new EntityInsertionAdapter<MidSuperelevationCalc>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh id. For example, an
        // entity with id 0 gets the next free id, while one with id 7 is written as 7. OR ABORT
        // makes a conflicting row throw instead of replacing the existing one.
        return "INSERT OR ABORT INTO `ljsj_file` (`id`,`roadLineId`,`station`,`leftShoulderW`,`leftShoulderS`,`leftLaneW`,`leftLaneS`,`medianW`,`medianS`,`rightLaneW`,`rightLaneS`,`rightShoulderW`,`rightShoulderS`,`remark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MidSuperelevationCalc value) {
        // Bind positions follow the column order in the INSERT text above. A new field must be
        // added to both the SQL and this method, at the same index.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        stmt.bindDouble(3, value.station);
        stmt.bindDouble(4, value.leftShoulderW);
        stmt.bindDouble(5, value.leftShoulderS);
        stmt.bindDouble(6, value.leftLaneW);
        stmt.bindDouble(7, value.leftLaneS);
        stmt.bindDouble(8, value.medianW);
        stmt.bindDouble(9, value.medianS);
        stmt.bindDouble(10, value.rightLaneW);
        stmt.bindDouble(11, value.rightLaneS);
        stmt.bindDouble(12, value.rightShoulderW);
        stmt.bindDouble(13, value.rightShoulderS);
        // A null remark is bound as SQL NULL, because bindString is not given null here.
        if (value.remark == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.remark);
        }
      }
    };
    this.__deletionAdapterOfMidSuperelevationCalc = new EntityDeletionOrUpdateAdapter<MidSuperelevationCalc>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `ljsj_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MidSuperelevationCalc value) {
        // Rows are matched on id alone and the other fields are ignored. If no row has that id,
        // nothing is deleted and no error is raised.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfMidSuperelevationCalc = new EntityDeletionOrUpdateAdapter<MidSuperelevationCalc>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites every column, including id, on the row whose id matches the entity's own id.
        return "UPDATE OR ABORT `ljsj_file` SET `id` = ?,`roadLineId` = ?,`station` = ?,`leftShoulderW` = ?,`leftShoulderS` = ?,`leftLaneW` = ?,`leftLaneS` = ?,`medianW` = ?,`medianS` = ?,`rightLaneW` = ?,`rightLaneS` = ?,`rightShoulderW` = ?,`rightShoulderS` = ?,`remark` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MidSuperelevationCalc value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        stmt.bindDouble(3, value.station);
        stmt.bindDouble(4, value.leftShoulderW);
        stmt.bindDouble(5, value.leftShoulderS);
        stmt.bindDouble(6, value.leftLaneW);
        stmt.bindDouble(7, value.leftLaneS);
        stmt.bindDouble(8, value.medianW);
        stmt.bindDouble(9, value.medianS);
        stmt.bindDouble(10, value.rightLaneW);
        stmt.bindDouble(11, value.rightLaneS);
        stmt.bindDouble(12, value.rightShoulderW);
        stmt.bindDouble(13, value.rightShoulderS);
        if (value.remark == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.remark);
        }
        // Parameter 15 is the WHERE id and repeats parameter 1, so the key of the updated row
        // stays the same.
        stmt.bindLong(15, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed, whatever road line it belongs to.
        final String _query = "DELETE FROM ljsj_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ljsj_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MidSuperelevationCalc item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row. When the entity's id was 0, this is the id SQLite
      // assigned.
      long _result = __insertionAdapterOfMidSuperelevationCalc.insertAndReturnId(item);
      // Reached only if the insert did not throw. endTransaction in the finally block then
      // commits, and on any exception it rolls back instead.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<MidSuperelevationCalc> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are inserted in one transaction, so a failure on any item keeps none of them.
      // The ids come back in the same order as the items.
      List<Long> _result = __insertionAdapterOfMidSuperelevationCalc.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MidSuperelevationCalc item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows returned by handle is not used, so a missing row goes
      // unnoticed.
      __deletionAdapterOfMidSuperelevationCalc.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MidSuperelevationCalc item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update runs in its own transaction, so a failure leaves the stored row unchanged.
      __updateAdapterOfMidSuperelevationCalc.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the outer finally.
    // This returns it to the shared holder even when the transaction fails.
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
    // Binds the road line id to the only placeholder. Each call binds it again, replacing any
    // value left from an earlier call.
    _stmt.bindLong(_argIndex, roadLineId);
    try {
      __db.beginTransaction();
      try {
        // Removes every row for that road line in one statement. A road line with no rows removes
        // nothing.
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
  public List<MidSuperelevationCalc> getAll() {
    // Rows come back in ascending station order. getByRoadLine has no ORDER BY, so its row order
    // is not defined by the query.
    final String _sql = "SELECT * FROM ljsj_file ORDER BY station";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once, before the loop. getColumnIndexOrThrow throws if the
      // table lacks that column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfLeftShoulderW = CursorUtil.getColumnIndexOrThrow(_cursor, "leftShoulderW");
      final int _cursorIndexOfLeftShoulderS = CursorUtil.getColumnIndexOrThrow(_cursor, "leftShoulderS");
      final int _cursorIndexOfLeftLaneW = CursorUtil.getColumnIndexOrThrow(_cursor, "leftLaneW");
      final int _cursorIndexOfLeftLaneS = CursorUtil.getColumnIndexOrThrow(_cursor, "leftLaneS");
      final int _cursorIndexOfMedianW = CursorUtil.getColumnIndexOrThrow(_cursor, "medianW");
      final int _cursorIndexOfMedianS = CursorUtil.getColumnIndexOrThrow(_cursor, "medianS");
      final int _cursorIndexOfRightLaneW = CursorUtil.getColumnIndexOrThrow(_cursor, "rightLaneW");
      final int _cursorIndexOfRightLaneS = CursorUtil.getColumnIndexOrThrow(_cursor, "rightLaneS");
      final int _cursorIndexOfRightShoulderW = CursorUtil.getColumnIndexOrThrow(_cursor, "rightShoulderW");
      final int _cursorIndexOfRightShoulderS = CursorUtil.getColumnIndexOrThrow(_cursor, "rightShoulderS");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      // Sized from the row count. An empty table yields an empty list, not null.
      final List<MidSuperelevationCalc> _result = new ArrayList<MidSuperelevationCalc>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MidSuperelevationCalc _item;
        _item = new MidSuperelevationCalc();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.leftShoulderW = _cursor.getDouble(_cursorIndexOfLeftShoulderW);
        _item.leftShoulderS = _cursor.getDouble(_cursorIndexOfLeftShoulderS);
        _item.leftLaneW = _cursor.getDouble(_cursorIndexOfLeftLaneW);
        _item.leftLaneS = _cursor.getDouble(_cursorIndexOfLeftLaneS);
        _item.medianW = _cursor.getDouble(_cursorIndexOfMedianW);
        _item.medianS = _cursor.getDouble(_cursorIndexOfMedianS);
        _item.rightLaneW = _cursor.getDouble(_cursorIndexOfRightLaneW);
        _item.rightLaneS = _cursor.getDouble(_cursorIndexOfRightLaneS);
        _item.rightShoulderW = _cursor.getDouble(_cursorIndexOfRightShoulderW);
        _item.rightShoulderS = _cursor.getDouble(_cursorIndexOfRightShoulderS);
        // Checks remark for NULL first, so a missing remark stays null on the entity.
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _item.remark = null;
        } else {
          _item.remark = _cursor.getString(_cursorIndexOfRemark);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to its pool. This runs even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MidSuperelevationCalc> getByRoadLine(final long roadLineId) {
    final String _sql = "SELECT * FROM ljsj_file WHERE roadLineId = ?";
    // Acquires the query with one argument slot, for the roadLineId bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a parameter, not concatenated into the SQL text.
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfLeftShoulderW = CursorUtil.getColumnIndexOrThrow(_cursor, "leftShoulderW");
      final int _cursorIndexOfLeftShoulderS = CursorUtil.getColumnIndexOrThrow(_cursor, "leftShoulderS");
      final int _cursorIndexOfLeftLaneW = CursorUtil.getColumnIndexOrThrow(_cursor, "leftLaneW");
      final int _cursorIndexOfLeftLaneS = CursorUtil.getColumnIndexOrThrow(_cursor, "leftLaneS");
      final int _cursorIndexOfMedianW = CursorUtil.getColumnIndexOrThrow(_cursor, "medianW");
      final int _cursorIndexOfMedianS = CursorUtil.getColumnIndexOrThrow(_cursor, "medianS");
      final int _cursorIndexOfRightLaneW = CursorUtil.getColumnIndexOrThrow(_cursor, "rightLaneW");
      final int _cursorIndexOfRightLaneS = CursorUtil.getColumnIndexOrThrow(_cursor, "rightLaneS");
      final int _cursorIndexOfRightShoulderW = CursorUtil.getColumnIndexOrThrow(_cursor, "rightShoulderW");
      final int _cursorIndexOfRightShoulderS = CursorUtil.getColumnIndexOrThrow(_cursor, "rightShoulderS");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      // If no rows match the road line, an empty list is returned.
      final List<MidSuperelevationCalc> _result = new ArrayList<MidSuperelevationCalc>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MidSuperelevationCalc _item;
        _item = new MidSuperelevationCalc();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.leftShoulderW = _cursor.getDouble(_cursorIndexOfLeftShoulderW);
        _item.leftShoulderS = _cursor.getDouble(_cursorIndexOfLeftShoulderS);
        _item.leftLaneW = _cursor.getDouble(_cursorIndexOfLeftLaneW);
        _item.leftLaneS = _cursor.getDouble(_cursorIndexOfLeftLaneS);
        _item.medianW = _cursor.getDouble(_cursorIndexOfMedianW);
        _item.medianS = _cursor.getDouble(_cursorIndexOfMedianS);
        _item.rightLaneW = _cursor.getDouble(_cursorIndexOfRightLaneW);
        _item.rightLaneS = _cursor.getDouble(_cursorIndexOfRightLaneS);
        _item.rightShoulderW = _cursor.getDouble(_cursorIndexOfRightShoulderW);
        _item.rightShoulderS = _cursor.getDouble(_cursorIndexOfRightShoulderS);
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _item.remark = null;
        } else {
          _item.remark = _cursor.getString(_cursorIndexOfRemark);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every column maps straight to a long, double or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
