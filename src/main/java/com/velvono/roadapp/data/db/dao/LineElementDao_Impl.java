/*
 * Stores and loads LineElement rows of the xy_file table through Room, implementing
 * LineElementDao. The constructor builds one reusable statement holder for each write: insert,
 * delete by id, update, delete all and delete by roadLineId. All of them are tied to the single
 * RoomDatabase passed in. Every write method runs its statement in its own transaction, so a
 * failure rolls back the whole call, including a whole list in insertAll. The two readers run a
 * RoomSQLiteQuery and copy each cursor row, field by field, into a new LineElement, then close the
 * cursor and release the query in a finally block.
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

import com.velvono.roadapp.data.db.entity.LineElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LineElementDao_Impl implements LineElementDao {
  // Shared by every adapter and method below; all transactions, assertions and queries go through
  // it.
  private final RoomDatabase __db;

  // Built once in the constructor, so insert and insertAll reuse the same compiled INSERT.
  private final EntityInsertionAdapter<LineElement> __insertionAdapterOfLineElement;

  // Deletes by primary key only, so only the id of the passed entity matters.
  private final EntityDeletionOrUpdateAdapter<LineElement> __deletionAdapterOfLineElement;

  // Rewrites every column of the row whose id matches the entity.
  private final EntityDeletionOrUpdateAdapter<LineElement> __updateAdapterOfLineElement;

  // Each holder hands out one cached compiled statement through acquire and takes it back through
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public LineElementDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLineElement = new EntityInsertionAdapter<LineElement>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id is still 0 gets its key from
        // the table instead of storing 0. OR ABORT makes a constraint conflict throw.
        return "INSERT OR ABORT INTO `xy_file` (`id`,`roadLineId`,`station`,`radius`,`isZyz`,`startX`,`startY`,`startAzimuth`,`elementType`,`startStation`,`endStation`,`endX`,`endY`,`endAzimuth`,`startRadius`,`endRadius`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final LineElement entity) {
        // Positions 1 to 16 must follow the column order in the INSERT text above. A shifted index
        // would write values into the wrong column with no error as long as the types still fit.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.station);
        statement.bindDouble(4, entity.radius);
        // isZyz and elementType are the only nullable values bound here, and bindString does not
        // accept null, so a null field is bound as NULL instead.
        if (entity.isZyz == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.isZyz);
        }
        statement.bindDouble(6, entity.startX);
        statement.bindDouble(7, entity.startY);
        statement.bindDouble(8, entity.startAzimuth);
        if (entity.elementType == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.elementType);
        }
        statement.bindDouble(10, entity.startStation);
        statement.bindDouble(11, entity.endStation);
        statement.bindDouble(12, entity.endX);
        statement.bindDouble(13, entity.endY);
        statement.bindDouble(14, entity.endAzimuth);
        statement.bindDouble(15, entity.startRadius);
        statement.bindDouble(16, entity.endRadius);
      }
    };
    this.__deletionAdapterOfLineElement = new EntityDeletionOrUpdateAdapter<LineElement>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `xy_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final LineElement entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfLineElement = new EntityDeletionOrUpdateAdapter<LineElement>(__db) {
      @Override
      protected String createQuery() {
        // A constraint conflict aborts the statement and throws, so update never reaches
        // setTransactionSuccessful and the change rolls back.
        return "UPDATE OR ABORT `xy_file` SET `id` = ?,`roadLineId` = ?,`station` = ?,`radius` = ?,`isZyz` = ?,`startX` = ?,`startY` = ?,`startAzimuth` = ?,`elementType` = ?,`startStation` = ?,`endStation` = ?,`endX` = ?,`endY` = ?,`endAzimuth` = ?,`startRadius` = ?,`endRadius` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final LineElement entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.station);
        statement.bindDouble(4, entity.radius);
        if (entity.isZyz == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.isZyz);
        }
        statement.bindDouble(6, entity.startX);
        statement.bindDouble(7, entity.startY);
        statement.bindDouble(8, entity.startAzimuth);
        if (entity.elementType == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.elementType);
        }
        statement.bindDouble(10, entity.startStation);
        statement.bindDouble(11, entity.endStation);
        statement.bindDouble(12, entity.endX);
        statement.bindDouble(13, entity.endY);
        statement.bindDouble(14, entity.endAzimuth);
        statement.bindDouble(15, entity.startRadius);
        statement.bindDouble(16, entity.endRadius);
        // The 17th value feeds the WHERE clause. Because parameter 1 writes the same id back, the
        // row keeps its key. An entity whose id matches no row changes nothing.
        statement.bindLong(17, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the rows of every road line, not just one.
        final String _query = "DELETE FROM xy_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM xy_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final LineElement item) {
    // Rejects the call with an exception when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, which is the table-assigned key when the entity's id was 0. If
      // this throws, finally ends the transaction without the success mark, so nothing is kept.
      final long _result = __insertionAdapterOfLineElement.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<LineElement> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, and the ids come back in list order. If any row
      // fails, none of the earlier rows in the list are kept.
      final List<Long> _result = __insertionAdapterOfLineElement.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LineElement item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and this void method drops it. Deleting an
      // entity that is no longer stored is not an error.
      __deletionAdapterOfLineElement.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LineElement item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id matches no row updates nothing and raises no error.
      __updateAdapterOfLineElement.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and given back in the outer finally, so it is
    // released even when the delete or the commit throws.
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
    // The shared statement is rebound on every call, so each call deletes only the roadLineId it
    // was given.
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
  public List<LineElement> getAll() {
    // ORDER BY id returns rows ascending by key. getByRoadLine has no ORDER BY, so its row order
    // is not fixed by the query.
    final String _sql = "SELECT * FROM xy_file ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A renamed or dropped column
      // throws here rather than being read from the wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfIsZyz = CursorUtil.getColumnIndexOrThrow(_cursor, "isZyz");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
      final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfEndAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "endAzimuth");
      final int _cursorIndexOfStartRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "startRadius");
      final int _cursorIndexOfEndRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "endRadius");
      // Presized to the row count. An empty table gives an empty list, never null.
      final List<LineElement> _result = new ArrayList<LineElement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LineElement _item;
        _item = new LineElement();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        // Only the two text columns are checked for NULL. The numeric fields are read with getLong
        // and getDouble directly.
        if (_cursor.isNull(_cursorIndexOfIsZyz)) {
          _item.isZyz = null;
        } else {
          _item.isZyz = _cursor.getString(_cursorIndexOfIsZyz);
        }
        _item.startX = _cursor.getDouble(_cursorIndexOfStartX);
        _item.startY = _cursor.getDouble(_cursorIndexOfStartY);
        _item.startAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
        if (_cursor.isNull(_cursorIndexOfElementType)) {
          _item.elementType = null;
        } else {
          _item.elementType = _cursor.getString(_cursorIndexOfElementType);
        }
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        _item.endX = _cursor.getDouble(_cursorIndexOfEndX);
        _item.endY = _cursor.getDouble(_cursorIndexOfEndY);
        _item.endAzimuth = _cursor.getDouble(_cursorIndexOfEndAzimuth);
        _item.startRadius = _cursor.getDouble(_cursorIndexOfStartRadius);
        _item.endRadius = _cursor.getDouble(_cursorIndexOfEndRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor is always closed and the pooled query
      // always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LineElement> getByRoadLine(final long roadLineId) {
    final String _sql = "SELECT * FROM xy_file WHERE roadLineId = ?";
    // The 1 is the number of bind arguments, matching the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfIsZyz = CursorUtil.getColumnIndexOrThrow(_cursor, "isZyz");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
      final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "endStation");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfEndAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "endAzimuth");
      final int _cursorIndexOfStartRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "startRadius");
      final int _cursorIndexOfEndRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "endRadius");
      // A roadLineId with no stored elements yields an empty list.
      final List<LineElement> _result = new ArrayList<LineElement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LineElement _item;
        _item = new LineElement();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        if (_cursor.isNull(_cursorIndexOfIsZyz)) {
          _item.isZyz = null;
        } else {
          _item.isZyz = _cursor.getString(_cursorIndexOfIsZyz);
        }
        _item.startX = _cursor.getDouble(_cursorIndexOfStartX);
        _item.startY = _cursor.getDouble(_cursorIndexOfStartY);
        _item.startAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
        if (_cursor.isNull(_cursorIndexOfElementType)) {
          _item.elementType = null;
        } else {
          _item.elementType = _cursor.getString(_cursorIndexOfElementType);
        }
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.endStation = _cursor.getDouble(_cursorIndexOfEndStation);
        _item.endX = _cursor.getDouble(_cursorIndexOfEndX);
        _item.endY = _cursor.getDouble(_cursorIndexOfEndY);
        _item.endAzimuth = _cursor.getDouble(_cursorIndexOfEndAzimuth);
        _item.startRadius = _cursor.getDouble(_cursorIndexOfStartRadius);
        _item.endRadius = _cursor.getDouble(_cursorIndexOfEndRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing here keeps the pooled query reusable even if mapping a row fails.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to long, double or String, so no type converters are required.
    return Collections.emptyList();
  }
}
