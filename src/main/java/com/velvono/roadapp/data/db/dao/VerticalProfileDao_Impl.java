/*
 * Implements VerticalProfileDao on Room against table zp_file, whose rows hold a road line id,
 * station, elevation and radius. The constructor prepares an insertion adapter, delete and update
 * adapters keyed on id, and two shared delete statements, and the public methods reuse them. Each
 * write runs in its own transaction, which commits only once setTransactionSuccessful is reached,
 * so an exception rolls it back. Reads build one new VerticalProfile per cursor row and close the
 * cursor and pooled query in finally. All methods block the calling thread.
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

import com.velvono.roadapp.data.db.entity.VerticalProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VerticalProfileDao_Impl implements VerticalProfileDao {
  // Database that every adapter and statement below is bound to; it also supplies the transactions
  // each method opens and ends.
  private final RoomDatabase __db;

  // One insertion adapter is reused for every insert: its SQL is compiled once and each entity is
  // bound into it.
  private final EntityInsertionAdapter<VerticalProfile> __insertionAdapterOfVerticalProfile;

  // Keyed only on id, so an item whose id matches no stored row deletes nothing and raises no
  // error.
  private final EntityDeletionOrUpdateAdapter<VerticalProfile> __deletionAdapterOfVerticalProfile;

  // Also keyed only on id; an item with no matching row updates nothing without error.
  private final EntityDeletionOrUpdateAdapter<VerticalProfile> __updateAdapterOfVerticalProfile;

  // One compiled statement shared between calls: acquire hands it out and release gives it back,
  // so each acquire below is paired with a release in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public VerticalProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerticalProfile = new EntityInsertionAdapter<VerticalProfile>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new VerticalProfile with id 0 gets the
        // next rowid from SQLite (8 when the largest id is 7). A nonzero id is stored as given,
        // and OR ABORT throws if that id already exists.
        return "INSERT OR ABORT INTO `zp_file` (`id`,`roadLineId`,`station`,`elevation`,`radius`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, VerticalProfile value) {
        // Binding order must match the column list in createQuery: id, roadLineId, station,
        // elevation, radius.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        stmt.bindDouble(3, value.station);
        stmt.bindDouble(4, value.elevation);
        stmt.bindDouble(5, value.radius);
      }
    };
    this.__deletionAdapterOfVerticalProfile = new EntityDeletionOrUpdateAdapter<VerticalProfile>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `zp_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, VerticalProfile value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfVerticalProfile = new EntityDeletionOrUpdateAdapter<VerticalProfile>(__db) {
      @Override
      protected String createQuery() {
        // The id is both set and matched. It is bound at positions 1 and 6 from the same field, so
        // an update never moves a row to another id.
        return "UPDATE OR ABORT `zp_file` SET `id` = ?,`roadLineId` = ?,`station` = ?,`elevation` = ?,`radius` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, VerticalProfile value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        stmt.bindDouble(3, value.station);
        stmt.bindDouble(4, value.elevation);
        stmt.bindDouble(5, value.radius);
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM zp_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM zp_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final VerticalProfile item) {
    // Room throws here if this blocking call is made inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction begins before try and ends in finally. If setTransactionSuccessful is not
    // reached, endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the row id; for an item with id 0 this is the value SQLite chose.
      final long _result = __insertionAdapterOfVerticalProfile.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<VerticalProfile> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction. The returned ids follow list order, and a conflict on any
      // item also undoes the earlier inserts of the same call.
      final List<Long> _result = __insertionAdapterOfVerticalProfile.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VerticalProfile item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's id and runs the DELETE. The count of removed rows is ignored, so
      // deleting an item that was never saved has no effect.
      __deletionAdapterOfVerticalProfile.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VerticalProfile item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVerticalProfile.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction and returned in the outer finally, so it is released even if
    // the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes the rows of every road line, not just one.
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
    // Fills the single placeholder in the WHERE clause.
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
  public List<VerticalProfile> getAll() {
    // Rows come back in ascending id order.
    final String _sql = "SELECT * FROM zp_file ORDER BY id";
    // Pooled query object sized for zero arguments; release in finally hands it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory first; null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, so the mapping does not depend on column order
      // in SELECT *. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      // The list is presized to the row count. A table with no rows gives an empty list, never
      // null.
      final List<VerticalProfile> _result = new ArrayList<VerticalProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VerticalProfile _item;
        _item = new VerticalProfile();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.elevation = _cursor.getDouble(_cursorIndexOfElevation);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls run on success and on exception, so neither the cursor nor the pooled query
      // stays open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VerticalProfile> getByRoadLine(final long roadLineId) {
    // No ORDER BY here, so unlike getAll the row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM zp_file WHERE roadLineId = ?";
    // Pooled query sized for one argument, which the bindLong below fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final List<VerticalProfile> _result = new ArrayList<VerticalProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VerticalProfile _item;
        _item = new VerticalProfile();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.station = _cursor.getDouble(_cursorIndexOfStation);
        _item.elevation = _cursor.getDouble(_cursorIndexOfElevation);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to a primitive long or double, so no TypeConverter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
