/*
 * Reads and writes MidCenterPileCoord rows in the pmcs_file table through Room. The constructor
 * prepares five statement holders: one insert adapter, one delete-by-id adapter, one update
 * adapter, and two shared DELETE statements. Each write method runs its single statement inside
 * its own transaction on __db, and each read method builds a RoomSQLiteQuery. A read looks up
 * every column index by name once, then copies each cursor row into a new MidCenterPileCoord.
 * Every public method first calls assertNotSuspendingTransaction before touching the database.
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

import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MidCenterPileCoordDao_Impl implements MidCenterPileCoordDao {
  // Database that owns every transaction begun here and every statement the adapters below
  // compile.
  private final RoomDatabase __db;

  // Used by both insert and insertAll, so the two share one SQL text and one bind order.
  private final EntityInsertionAdapter<MidCenterPileCoord> __insertionAdapterOfMidCenterPileCoord;

  private final EntityDeletionOrUpdateAdapter<MidCenterPileCoord> __deletionAdapterOfMidCenterPileCoord;

  private final EntityDeletionOrUpdateAdapter<MidCenterPileCoord> __updateAdapterOfMidCenterPileCoord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public MidCenterPileCoordDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Bind positions in bind must match the column order in the INSERT text one for one; shifting
    // a column in either place silently writes values into the wrong columns.
    this.__insertionAdapterOfMidCenterPileCoord = new EntityInsertionAdapter<MidCenterPileCoord>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the row id itself, while a
        // nonzero id is written as given; OR ABORT makes a clash on that id fail this statement
        // and throw.
        return "INSERT OR ABORT INTO `pmcs_file` (`id`,`roadLineId`,`elementType`,`startStation`,`endStation`,`startX`,`startY`,`startAzimuth`,`endX`,`endY`,`endAzimuth`,`startRadius`,`endRadius`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final MidCenterPileCoord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // elementType is the only value checked for null; every other field is bound directly as a
        // long or double.
        if (value.elementType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.elementType);
        }
        stmt.bindDouble(4, value.startStation);
        stmt.bindDouble(5, value.endStation);
        stmt.bindDouble(6, value.startX);
        stmt.bindDouble(7, value.startY);
        stmt.bindDouble(8, value.startAzimuth);
        stmt.bindDouble(9, value.endX);
        stmt.bindDouble(10, value.endY);
        stmt.bindDouble(11, value.endAzimuth);
        stmt.bindDouble(12, value.startRadius);
        stmt.bindDouble(13, value.endRadius);
      }
    };
    this.__deletionAdapterOfMidCenterPileCoord = new EntityDeletionOrUpdateAdapter<MidCenterPileCoord>(__db) {
      @Override
      protected String createQuery() {
        // Only the id takes part in matching, so the object's other fields do not matter for
        // deletion.
        return "DELETE FROM `pmcs_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final MidCenterPileCoord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfMidCenterPileCoord = new EntityDeletionOrUpdateAdapter<MidCenterPileCoord>(__db) {
      @Override
      protected String createQuery() {
        // All 13 columns, id included, are rewritten, and the 14th placeholder selects the row; an
        // object whose id matches no row changes nothing.
        return "UPDATE OR ABORT `pmcs_file` SET `id` = ?,`roadLineId` = ?,`elementType` = ?,`startStation` = ?,`endStation` = ?,`startX` = ?,`startY` = ?,`startAzimuth` = ?,`endX` = ?,`endY` = ?,`endAzimuth` = ?,`startRadius` = ?,`endRadius` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final MidCenterPileCoord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.elementType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.elementType);
        }
        stmt.bindDouble(4, value.startStation);
        stmt.bindDouble(5, value.endStation);
        stmt.bindDouble(6, value.startX);
        stmt.bindDouble(7, value.startY);
        stmt.bindDouble(8, value.startAzimuth);
        stmt.bindDouble(9, value.endX);
        stmt.bindDouble(10, value.endY);
        stmt.bindDouble(11, value.endAzimuth);
        stmt.bindDouble(12, value.startRadius);
        stmt.bindDouble(13, value.endRadius);
        // Position 14 feeds the WHERE clause with the same id as position 1, so an update cannot
        // move a row to a different id.
        stmt.bindLong(14, value.id);
      }
    };
    // A shared statement is compiled once and reused; each caller must pair acquire with release
    // so the next call can take it again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pmcs_file";
        return _query;
      }
    };
    // Its single placeholder is bound on each call in deleteByRoadLine before execution.
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pmcs_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MidCenterPileCoord item) {
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // an exception from the insert rolls the row back before it propagates.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned, which differs from item.id when that id was 0.
      final long _result = __insertionAdapterOfMidCenterPileCoord.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<MidCenterPileCoord> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfMidCenterPileCoord.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MidCenterPileCoord item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An item whose id matches no row deletes nothing and raises no error.
      __deletionAdapterOfMidCenterPileCoord.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MidCenterPileCoord item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE bound from this item; the whole call commits or rolls back as one unit.
      __updateAdapterOfMidCenterPileCoord.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // goes back to the shared holder even when the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row in pmcs_file regardless of road line.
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
    // Binding happens on the acquired statement before the transaction begins; the value is
    // replaced on the next call, since the statement is shared.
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
  public List<MidCenterPileCoord> getAll() {
    // Rows come back sorted by startStation ascending; the SQL sets no order among rows with equal
    // startStation.
    final String _sql = "SELECT * FROM pmcs_file ORDER BY startStation";
    // 0 is the number of bind arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by column name once, before the loop; getColumnIndexOrThrow throws if
      // the result set lacks a column, so a schema without one of these 13 columns fails here
      // rather than mid-row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfEndAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "endAzimuth");
      final int _cursorIndexOfStartRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "startRadius");
      final int _cursorIndexOfEndRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "endRadius");
      // Sized to the cursor's row count so the list does not regrow while filling; an empty table
      // gives an empty list, not null.
      final List<MidCenterPileCoord> _result = new ArrayList<MidCenterPileCoord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MidCenterPileCoord _item;
        _item = new MidCenterPileCoord();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Only elementType is checked for SQL NULL before reading; the other columns are read
        // straight into longs and doubles.
        if (_cursor.isNull(_cursorIndexOfElementType)) {
          _item.elementType = null;
        } else {
          _item.elementType = _cursor.getString(_cursorIndexOfElementType);
        }
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        _item.startX = _cursor.getDouble(_cursorIndexOfStartX);
        _item.startY = _cursor.getDouble(_cursorIndexOfStartY);
        _item.startAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
        _item.endX = _cursor.getDouble(_cursorIndexOfEndX);
        _item.endY = _cursor.getDouble(_cursorIndexOfEndY);
        _item.endAzimuth = _cursor.getDouble(_cursorIndexOfEndAzimuth);
        _item.startRadius = _cursor.getDouble(_cursorIndexOfStartRadius);
        _item.endRadius = _cursor.getDouble(_cursorIndexOfEndRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MidCenterPileCoord> getByRoadLine(final long roadLineId) {
    // Unlike getAll, this query has no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM pmcs_file WHERE roadLineId = ?";
    // 1 declares the single placeholder that roadLineId fills below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    // Rows are mapped exactly as in getAll, so a change to the column set must be made in both
    // methods.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfEndAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "endAzimuth");
      final int _cursorIndexOfStartRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "startRadius");
      final int _cursorIndexOfEndRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "endRadius");
      final List<MidCenterPileCoord> _result = new ArrayList<MidCenterPileCoord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MidCenterPileCoord _item;
        _item = new MidCenterPileCoord();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfElementType)) {
          _item.elementType = null;
        } else {
          _item.elementType = _cursor.getString(_cursorIndexOfElementType);
        }
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        _item.startX = _cursor.getDouble(_cursorIndexOfStartX);
        _item.startY = _cursor.getDouble(_cursorIndexOfStartY);
        _item.startAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
        _item.endX = _cursor.getDouble(_cursorIndexOfEndX);
        _item.endY = _cursor.getDouble(_cursorIndexOfEndY);
        _item.endAzimuth = _cursor.getDouble(_cursorIndexOfEndAzimuth);
        _item.startRadius = _cursor.getDouble(_cursorIndexOfStartRadius);
        _item.endRadius = _cursor.getDouble(_cursorIndexOfEndRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to a String, long or double without a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
