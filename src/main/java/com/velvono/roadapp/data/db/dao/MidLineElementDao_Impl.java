/*
 * Stores, edits and reads MidLineElement rows in table cgjkb_file through Room, mapping the
 * entity's fifteen fields to columns of the same names. The constructor builds three entity
 * adapters and two reusable delete statements on one RoomDatabase. Each write method checks it is
 * not inside a suspending transaction, runs its statement in its own transaction, and commits only
 * if no exception escapes. The two read methods run a fresh query, look up column indexes by name
 * and copy each row into a new entity.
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

import com.velvono.roadapp.data.db.entity.MidLineElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MidLineElementDao_Impl implements MidLineElementDao {
  // Database shared by every adapter and statement in this class; every transaction here begins
  // and ends on it.
  private final RoomDatabase __db;

  // Binds all fifteen fields in the order of the INSERT column list, so adding or moving a column
  // means changing both the SQL and bind together.
  private final EntityInsertionAdapter<MidLineElement> __insertionAdapterOfMidLineElement;

  private final EntityDeletionOrUpdateAdapter<MidLineElement> __deletionAdapterOfMidLineElement;

  private final EntityDeletionOrUpdateAdapter<MidLineElement> __updateAdapterOfMidLineElement;

  // Reusable DELETE statement: acquire hands out a statement and release returns it, so each
  // acquire must be paired with a release in a finally block, as in deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public MidLineElementDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMidLineElement = new EntityInsertionAdapter<MidLineElement>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity with id 0 gets an id from the
        // database, while an id of 7 is written as 7; OR ABORT makes a constraint conflict, such
        // as an id that already exists, fail this statement with an exception.
        return "INSERT OR ABORT INTO `cgjkb_file` (`id`,`roadLineId`,`gradStartStation`,`leftStdWidth`,`stdSlope`,`fullSupStartStation`,`fullSupWidth`,`superelevation`,`fullSupEndStation`,`gradEndStation`,`rightStdWidth`,`rightStdSlope`,`rSign`,`stdSupStartStation`,`stdSupEndStation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final MidLineElement entity) {
        // Positions 1 to 15 follow the column list above: id and roadLineId are bound as longs,
        // and every other field as a double.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.gradStartStation);
        statement.bindDouble(4, entity.leftStdWidth);
        statement.bindDouble(5, entity.stdSlope);
        statement.bindDouble(6, entity.fullSupStartStation);
        statement.bindDouble(7, entity.fullSupWidth);
        statement.bindDouble(8, entity.superelevation);
        statement.bindDouble(9, entity.fullSupEndStation);
        statement.bindDouble(10, entity.gradEndStation);
        statement.bindDouble(11, entity.rightStdWidth);
        statement.bindDouble(12, entity.rightStdSlope);
        statement.bindDouble(13, entity.rSign);
        statement.bindDouble(14, entity.stdSupStartStation);
        statement.bindDouble(15, entity.stdSupEndStation);
      }
    };
    this.__deletionAdapterOfMidLineElement = new EntityDeletionOrUpdateAdapter<MidLineElement>(__db) {
      @Override
      protected String createQuery() {
        // Only the id is used to match the row, so the other fields of the passed entity do not
        // affect which row is deleted.
        return "DELETE FROM `cgjkb_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final MidLineElement entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfMidLineElement = new EntityDeletionOrUpdateAdapter<MidLineElement>(__db) {
      @Override
      protected String createQuery() {
        // The SET list rewrites every column including id, and the trailing WHERE picks the row by
        // the same id, so the key stays unchanged.
        return "UPDATE OR ABORT `cgjkb_file` SET `id` = ?,`roadLineId` = ?,`gradStartStation` = ?,`leftStdWidth` = ?,`stdSlope` = ?,`fullSupStartStation` = ?,`fullSupWidth` = ?,`superelevation` = ?,`fullSupEndStation` = ?,`gradEndStation` = ?,`rightStdWidth` = ?,`rightStdSlope` = ?,`rSign` = ?,`stdSupStartStation` = ?,`stdSupEndStation` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final MidLineElement entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.gradStartStation);
        statement.bindDouble(4, entity.leftStdWidth);
        statement.bindDouble(5, entity.stdSlope);
        statement.bindDouble(6, entity.fullSupStartStation);
        statement.bindDouble(7, entity.fullSupWidth);
        statement.bindDouble(8, entity.superelevation);
        statement.bindDouble(9, entity.fullSupEndStation);
        statement.bindDouble(10, entity.gradEndStation);
        statement.bindDouble(11, entity.rightStdWidth);
        statement.bindDouble(12, entity.rightStdSlope);
        statement.bindDouble(13, entity.rSign);
        statement.bindDouble(14, entity.stdSupStartStation);
        statement.bindDouble(15, entity.stdSupEndStation);
        // Sixteenth placeholder is the WHERE id, bound again from entity.id; if it were dropped,
        // the statement would have an unbound parameter.
        statement.bindLong(16, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cgjkb_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cgjkb_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MidLineElement e) {
    // Room throws here if the call is made inside a suspending transaction, which blocking DAO
    // calls are not allowed to join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the insert, for example the newly assigned id when
      // entity.id was 0.
      long _result = __insertionAdapterOfMidLineElement.insertAndReturnId(e);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<MidLineElement> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so an exception on any element rolls
      // back the earlier ones; the returned ids follow the list order.
      List<Long> _result = __insertionAdapterOfMidLineElement.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MidLineElement e) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is ignored here, so deleting an entity
      // whose id is not in the table does nothing and raises no error.
      __deletionAdapterOfMidLineElement.handle(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MidLineElement e) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id matches no row updates nothing and reports no error, because the
      // affected-row count is ignored.
      __updateAdapterOfMidLineElement.handle(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the try so that release only runs on a statement that was actually
    // obtained.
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
      // Release runs even if the delete throws, so the statement is returned for the next call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByRoadLine(final long roadLineId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadLine.acquire();
    int _argIndex = 1;
    // roadLineId is bound before the transaction opens; a value that matches no rows simply
    // deletes nothing.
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
  public List<MidLineElement> getAll() {
    // ORDER BY id gives a stable order, ascending by id, to callers of getAll.
    final String _sql = "SELECT * FROM cgjkb_file ORDER BY id";
    // The second argument is the number of bind parameters: none here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is found once before the loop; a missing column throws IllegalArgumentException
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfGradStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "gradStartStation");
      final int _cursorIndexOfLeftStdWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "leftStdWidth");
      final int _cursorIndexOfStdSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "stdSlope");
      final int _cursorIndexOfFullSupStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "fullSupStartStation");
      final int _cursorIndexOfFullSupWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "fullSupWidth");
      final int _cursorIndexOfSuperelevation = CursorUtil.getColumnIndexOrThrow(_cursor, "superelevation");
      final int _cursorIndexOfFullSupEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "fullSupEndStation");
      final int _cursorIndexOfGradEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "gradEndStation");
      final int _cursorIndexOfRightStdWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rightStdWidth");
      final int _cursorIndexOfRightStdSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "rightStdSlope");
      final int _cursorIndexOfRSign = CursorUtil.getColumnIndexOrThrow(_cursor, "rSign");
      final int _cursorIndexOfStdSupStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "stdSupStartStation");
      final int _cursorIndexOfStdSupEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "stdSupEndStation");
      // getCount sizes the list up front, and an empty table gives an empty list, not null.
      final List<MidLineElement> _result = new ArrayList<MidLineElement>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MidLineElement _item;
        _item = new MidLineElement();
        // Fields are read by the indexes found above, so the column order in the SELECT result
        // does not matter.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.gradStartStation = _cursor.getDouble(_cursorIndexOfGradStartStation);
        _item.leftStdWidth = _cursor.getDouble(_cursorIndexOfLeftStdWidth);
        _item.stdSlope = _cursor.getDouble(_cursorIndexOfStdSlope);
        _item.fullSupStartStation = _cursor.getDouble(_cursorIndexOfFullSupStartStation);
        _item.fullSupWidth = _cursor.getDouble(_cursorIndexOfFullSupWidth);
        _item.superelevation = _cursor.getDouble(_cursorIndexOfSuperelevation);
        _item.fullSupEndStation = _cursor.getDouble(_cursorIndexOfFullSupEndStation);
        _item.gradEndStation = _cursor.getDouble(_cursorIndexOfGradEndStation);
        _item.rightStdWidth = _cursor.getDouble(_cursorIndexOfRightStdWidth);
        _item.rightStdSlope = _cursor.getDouble(_cursorIndexOfRightStdSlope);
        _item.rSign = _cursor.getDouble(_cursorIndexOfRSign);
        _item.stdSupStartStation = _cursor.getDouble(_cursorIndexOfStdSupStartStation);
        _item.stdSupEndStation = _cursor.getDouble(_cursorIndexOfStdSupEndStation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws, returning the query
      // object to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MidLineElement> getByRoadLine(final long roadLineId) {
    // There is no ORDER BY, so rows come back in whatever order SQLite picks, unlike getAll.
    final String _sql = "SELECT * FROM cgjkb_file WHERE roadLineId = ?";
    // A single parameter slot is reserved for roadLineId, and it is bound at index 1 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfGradStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "gradStartStation");
      final int _cursorIndexOfLeftStdWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "leftStdWidth");
      final int _cursorIndexOfStdSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "stdSlope");
      final int _cursorIndexOfFullSupStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "fullSupStartStation");
      final int _cursorIndexOfFullSupWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "fullSupWidth");
      final int _cursorIndexOfSuperelevation = CursorUtil.getColumnIndexOrThrow(_cursor, "superelevation");
      final int _cursorIndexOfFullSupEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "fullSupEndStation");
      final int _cursorIndexOfGradEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "gradEndStation");
      final int _cursorIndexOfRightStdWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "rightStdWidth");
      final int _cursorIndexOfRightStdSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "rightStdSlope");
      final int _cursorIndexOfRSign = CursorUtil.getColumnIndexOrThrow(_cursor, "rSign");
      final int _cursorIndexOfStdSupStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "stdSupStartStation");
      final int _cursorIndexOfStdSupEndStation = CursorUtil.getColumnIndexOrThrow(_cursor, "stdSupEndStation");
      final List<MidLineElement> _result = new ArrayList<MidLineElement>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MidLineElement _item;
        _item = new MidLineElement();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.gradStartStation = _cursor.getDouble(_cursorIndexOfGradStartStation);
        _item.leftStdWidth = _cursor.getDouble(_cursorIndexOfLeftStdWidth);
        _item.stdSlope = _cursor.getDouble(_cursorIndexOfStdSlope);
        _item.fullSupStartStation = _cursor.getDouble(_cursorIndexOfFullSupStartStation);
        _item.fullSupWidth = _cursor.getDouble(_cursorIndexOfFullSupWidth);
        _item.superelevation = _cursor.getDouble(_cursorIndexOfSuperelevation);
        _item.fullSupEndStation = _cursor.getDouble(_cursorIndexOfFullSupEndStation);
        _item.gradEndStation = _cursor.getDouble(_cursorIndexOfGradEndStation);
        _item.rightStdWidth = _cursor.getDouble(_cursorIndexOfRightStdWidth);
        _item.rightStdSlope = _cursor.getDouble(_cursorIndexOfRightStdSlope);
        _item.rSign = _cursor.getDouble(_cursorIndexOfRSign);
        _item.stdSupStartStation = _cursor.getDouble(_cursorIndexOfStdSupStartStation);
        _item.stdSupEndStation = _cursor.getDouble(_cursorIndexOfStdSupEndStation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every field maps to a long or double column, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
