/*
 * Persists OutLayoutData rows in fszh_file through Room, copying ten entity fields to columns of
 * the same names. Inserts, updates and deletes by id go through adapters built in the constructor.
 * Bulk deletes use shared statements acquired and released around a transaction. Both reads map a
 * cursor row by row into new entities. Every write commits only when the call returns normally; an
 * exception lets endTransaction roll it back.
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

import com.velvono.roadapp.data.db.entity.OutLayoutData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutLayoutDataDao_Impl implements OutLayoutDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutLayoutData> __insertionAdapterOfOutLayoutData;

  private final EntityDeletionOrUpdateAdapter<OutLayoutData> __deletionAdapterOfOutLayoutData;

  private final EntityDeletionOrUpdateAdapter<OutLayoutData> __updateAdapterOfOutLayoutData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Holds the roadLineId filter as its only parameter and is reused between calls, so each acquire
  // needs a matching release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public OutLayoutDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutLayoutData = new EntityInsertionAdapter<OutLayoutData>(__db) {
      @Override
      protected String createQuery() {
        // nullif stores NULL in place of an id of 0, letting the database choose the key for an
        // entity not yet saved; OR ABORT turns a constraint clash into an exception and undoes the
        // statement.
        return "INSERT OR ABORT INTO `fszh_file` (`id`,`roadLineId`,`pile`,`layoutType`,`side`,`offset`,`x`,`y`,`h`,`designH`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OutLayoutData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        // Only pile can be null, so only it has a bindNull branch.
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        // layoutType and side are stored as integers, and getAll sorts on them after pile.
        stmt.bindLong(4, value.layoutType);
        stmt.bindLong(5, value.side);
        // offset, the coordinates and designH are always bound as doubles, so an unset value is
        // stored as 0.0, never as NULL.
        stmt.bindDouble(6, value.offset);
        stmt.bindDouble(7, value.x);
        stmt.bindDouble(8, value.y);
        stmt.bindDouble(9, value.h);
        stmt.bindDouble(10, value.designH);
      }
    };
    this.__deletionAdapterOfOutLayoutData = new EntityDeletionOrUpdateAdapter<OutLayoutData>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `fszh_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OutLayoutData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOutLayoutData = new EntityDeletionOrUpdateAdapter<OutLayoutData>(__db) {
      @Override
      protected String createQuery() {
        // id is set to the same value it is matched on, so an update never moves a row to another
        // key; an unknown id changes nothing.
        return "UPDATE OR ABORT `fszh_file` SET `id` = ?,`roadLineId` = ?,`pile` = ?,`layoutType` = ?,`side` = ?,`offset` = ?,`x` = ?,`y` = ?,`h` = ?,`designH` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OutLayoutData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roadLineId);
        if (value.pile == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pile);
        }
        stmt.bindLong(4, value.layoutType);
        stmt.bindLong(5, value.side);
        stmt.bindDouble(6, value.offset);
        stmt.bindDouble(7, value.x);
        stmt.bindDouble(8, value.y);
        stmt.bindDouble(9, value.h);
        stmt.bindDouble(10, value.designH);
        // Parameter 11 is the WHERE id; without it the clause would compare against NULL and match
        // no row.
        stmt.bindLong(11, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fszh_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fszh_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final OutLayoutData item) {
    // Throws when this blocking method runs inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned id is the row id of the inserted row; on an exception the transaction is not
      // marked successful and rolls back.
      final long _result = __insertionAdapterOfOutLayoutData.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<OutLayoutData> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so either every item is stored or none is; the ids
      // follow the list order.
      final List<Long> _result = __insertionAdapterOfOutLayoutData.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OutLayoutData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id alone; if no row has that id, nothing happens and no error is raised.
      __deletionAdapterOfOutLayoutData.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OutLayoutData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Replaces every column of the row whose id matches the entity's id.
      __updateAdapterOfOutLayoutData.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Released in the outer finally so the shared statement is freed even if the transaction
    // cannot begin.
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
    // Bound outside the transaction; the shared statement keeps only the latest roadLineId.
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
  public List<OutLayoutData> getAll() {
    // With NULL piles first, rows that tie on pile, layoutType and side come back in no fixed
    // order.
    final String _sql = "SELECT * FROM fszh_file ORDER BY pile, layoutType, side";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads directly from the cursor without copying it, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by name; a missing column throws rather than mapping the wrong
      // value.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfLayoutType = CursorUtil.getColumnIndexOrThrow(_cursor, "layoutType");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfDesignH = CursorUtil.getColumnIndexOrThrow(_cursor, "designH");
      // Presized to the row count, so an empty table gives an empty list without regrowth.
      final List<OutLayoutData> _result = new ArrayList<OutLayoutData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutLayoutData _item;
        _item = new OutLayoutData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Keeps a NULL pile as null; numeric columns read a NULL as 0 instead.
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        // getInt narrows the stored integer, so only values within int range come back unchanged.
        _item.layoutType = _cursor.getInt(_cursorIndexOfLayoutType);
        _item.side = _cursor.getInt(_cursorIndexOfSide);
        _item.offset = _cursor.getDouble(_cursorIndexOfOffset);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _item.designH = _cursor.getDouble(_cursorIndexOfDesignH);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally frees the cursor and the pooled query even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutLayoutData> getByRoadLine(final long roadLineId) {
    // Without ORDER BY the rows keep SQLite's return order, unlike getAll.
    final String _sql = "SELECT * FROM fszh_file WHERE roadLineId = ?";
    // Pooled query with one argument slot, released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfPile = CursorUtil.getColumnIndexOrThrow(_cursor, "pile");
      final int _cursorIndexOfLayoutType = CursorUtil.getColumnIndexOrThrow(_cursor, "layoutType");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfH = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
      final int _cursorIndexOfDesignH = CursorUtil.getColumnIndexOrThrow(_cursor, "designH");
      final List<OutLayoutData> _result = new ArrayList<OutLayoutData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutLayoutData _item;
        _item = new OutLayoutData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfPile)) {
          _item.pile = null;
        } else {
          _item.pile = _cursor.getString(_cursorIndexOfPile);
        }
        _item.layoutType = _cursor.getInt(_cursorIndexOfLayoutType);
        _item.side = _cursor.getInt(_cursorIndexOfSide);
        _item.offset = _cursor.getDouble(_cursorIndexOfOffset);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.h = _cursor.getDouble(_cursorIndexOfH);
        _item.designH = _cursor.getDouble(_cursorIndexOfDesignH);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters, since every field is a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
