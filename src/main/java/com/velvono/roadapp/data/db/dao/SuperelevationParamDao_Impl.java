/*
 * Stores and loads SuperelevationParam rows in the ckbz_file table through Room's SQLite wrappers.
 * The constructor builds one insertion adapter, two delete-or-update adapters and two shared
 * delete statements, all tied to the same RoomDatabase. Each write method runs one of these inside
 * its own transaction, so a write either commits whole or rolls back. The two read methods copy
 * cursor rows field by field into new objects. No call order is required, but each data method
 * first checks that it is not running inside a suspending transaction.
 */
package com.velvono.roadapp.data.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvono.roadapp.data.db.entity.SuperelevationParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SuperelevationParamDao_Impl implements SuperelevationParamDao {
  // Every adapter and shared statement below is bound to this database, and each write method
  // opens and closes its transaction on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SuperelevationParam> __insertionAdapterOfSuperelevationParam;

  private final EntityDeletionOrUpdateAdapter<SuperelevationParam> __deletionAdapterOfSuperelevationParam;

  private final EntityDeletionOrUpdateAdapter<SuperelevationParam> __updateAdapterOfSuperelevationParam;

  // Compiled once and reused through acquire and release instead of being rebuilt on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public SuperelevationParamDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Writes every column, including id, so the INSERT column list and the bind indexes below must
    // stay in step.
    this.__insertionAdapterOfSuperelevationParam = new EntityInsertionAdapter<SuperelevationParam>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, leaving the key for the database to assign. Any
        // other id, say 7, is written as given, and if a row with id 7 already exists, OR ABORT
        // raises a constraint error that the caller's transaction rolls back.
        return "INSERT OR ABORT INTO `ckbz_file` (`id`,`roadLineId`,`radiusMin`,`radiusMax`,`superelev`,`widen`,`superelevGradientRate`,`widenGradientRate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SuperelevationParam entity) {
        // Indexes 1 to 8 follow the column order in the INSERT text. Swapping two bind lines would
        // put values in the wrong columns without any error, because all of those columns after
        // roadLineId are doubles.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.radiusMin);
        statement.bindDouble(4, entity.radiusMax);
        statement.bindDouble(5, entity.superelev);
        statement.bindDouble(6, entity.widen);
        statement.bindDouble(7, entity.superelevGradientRate);
        statement.bindDouble(8, entity.widenGradientRate);
      }
    };
    // Deletes match on id alone, so no other field of the passed object is read.
    this.__deletionAdapterOfSuperelevationParam = new EntityDeletionOrUpdateAdapter<SuperelevationParam>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `ckbz_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SuperelevationParam entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfSuperelevationParam = new EntityDeletionOrUpdateAdapter<SuperelevationParam>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // id is both set and matched, at parameters 1 and 9 with the same value, so an update
        // never moves a row to a new key. An object whose id has no row changes nothing.
        return "UPDATE OR ABORT `ckbz_file` SET `id` = ?,`roadLineId` = ?,`radiusMin` = ?,`radiusMax` = ?,`superelev` = ?,`widen` = ?,`superelevGradientRate` = ?,`widenGradientRate` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SuperelevationParam entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.radiusMin);
        statement.bindDouble(4, entity.radiusMax);
        statement.bindDouble(5, entity.superelev);
        statement.bindDouble(6, entity.widen);
        statement.bindDouble(7, entity.superelevGradientRate);
        statement.bindDouble(8, entity.widenGradientRate);
        // Parameter 9 fills the WHERE clause and must repeat the id bound at parameter 1.
        statement.bindLong(9, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ckbz_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ckbz_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final SuperelevationParam item) {
    // Fails before any transaction is opened if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row, which is the database-assigned one when item.id was 0.
      final long _result = __insertionAdapterOfSuperelevationParam.insertAndReturnId(item);
      // Reached only if the insert did not throw; without this mark, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<SuperelevationParam> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction, so a duplicate id on the third item also undoes the first
      // two. The ids come back in the same order as the input list.
      final List<Long> _result = __insertionAdapterOfSuperelevationParam.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SuperelevationParam item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports the number of rows deleted, but that count is dropped here, so deleting an
      // item with no matching row passes silently.
      __deletionAdapterOfSuperelevationParam.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SuperelevationParam item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSuperelevationParam.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row in the table, whatever its road line.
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
    // The road line id fills the only placeholder in the DELETE. Every row with that roadLineId is
    // removed, and an id with no rows removes nothing.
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
  public List<SuperelevationParam> getAll() {
    final String _sql = "SELECT * FROM ckbz_file ORDER BY id";
    // The query has no arguments; the pooled query object is handed back by release in the finally
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; a missing column throws at this
      // point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfRadiusMin = CursorUtil.getColumnIndexOrThrow(_cursor, "radiusMin");
      final int _cursorIndexOfRadiusMax = CursorUtil.getColumnIndexOrThrow(_cursor, "radiusMax");
      final int _cursorIndexOfSuperelev = CursorUtil.getColumnIndexOrThrow(_cursor, "superelev");
      final int _cursorIndexOfWiden = CursorUtil.getColumnIndexOrThrow(_cursor, "widen");
      final int _cursorIndexOfSuperelevGradientRate = CursorUtil.getColumnIndexOrThrow(_cursor, "superelevGradientRate");
      final int _cursorIndexOfWidenGradientRate = CursorUtil.getColumnIndexOrThrow(_cursor, "widenGradientRate");
      // Presized from the row count. With no rows, the method returns an empty list, not null.
      final List<SuperelevationParam> _result = new ArrayList<SuperelevationParam>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SuperelevationParam _item;
        _item = new SuperelevationParam();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.radiusMin = _cursor.getDouble(_cursorIndexOfRadiusMin);
        _item.radiusMax = _cursor.getDouble(_cursorIndexOfRadiusMax);
        _item.superelev = _cursor.getDouble(_cursorIndexOfSuperelev);
        _item.widen = _cursor.getDouble(_cursorIndexOfWiden);
        _item.superelevGradientRate = _cursor.getDouble(_cursorIndexOfSuperelevGradientRate);
        _item.widenGradientRate = _cursor.getDouble(_cursorIndexOfWidenGradientRate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on both a normal return and an
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SuperelevationParam> getByRoadLine(final long roadLineId) {
    // Unlike getAll, this query has no ORDER BY, so the row order is not fixed by the query.
    final String _sql = "SELECT * FROM ckbz_file WHERE roadLineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // roadLineId fills the single placeholder; an id with no rows gives an empty list.
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfRadiusMin = CursorUtil.getColumnIndexOrThrow(_cursor, "radiusMin");
      final int _cursorIndexOfRadiusMax = CursorUtil.getColumnIndexOrThrow(_cursor, "radiusMax");
      final int _cursorIndexOfSuperelev = CursorUtil.getColumnIndexOrThrow(_cursor, "superelev");
      final int _cursorIndexOfWiden = CursorUtil.getColumnIndexOrThrow(_cursor, "widen");
      final int _cursorIndexOfSuperelevGradientRate = CursorUtil.getColumnIndexOrThrow(_cursor, "superelevGradientRate");
      final int _cursorIndexOfWidenGradientRate = CursorUtil.getColumnIndexOrThrow(_cursor, "widenGradientRate");
      final List<SuperelevationParam> _result = new ArrayList<SuperelevationParam>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SuperelevationParam _item;
        _item = new SuperelevationParam();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.radiusMin = _cursor.getDouble(_cursorIndexOfRadiusMin);
        _item.radiusMax = _cursor.getDouble(_cursorIndexOfRadiusMax);
        _item.superelev = _cursor.getDouble(_cursorIndexOfSuperelev);
        _item.widen = _cursor.getDouble(_cursorIndexOfWiden);
        _item.superelevGradientRate = _cursor.getDouble(_cursorIndexOfSuperelevGradientRate);
        _item.widenGradientRate = _cursor.getDouble(_cursorIndexOfWidenGradientRate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every mapped field is a long or a double.
    return Collections.emptyList();
  }
}
