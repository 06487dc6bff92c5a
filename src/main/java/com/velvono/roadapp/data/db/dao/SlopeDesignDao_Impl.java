/*
 * Implements SlopeDesignDao on a Room database by mapping SlopeDesign objects to rows of the
 * bp_file table: a road line id, a name, ditch width and depth, and six numbered sets of platform
 * width, slope height and slope ratio. Writes use three entity adapters (insert, delete by id,
 * update by id) and two shared statements (delete all, delete by road line). Each write runs in
 * its own transaction, which commits only after the statement returns. Reads turn each cursor row
 * into a new SlopeDesign. The column lists in the SQL, the bind indexes and the cursor reads must
 * keep the same order, or values land in the wrong fields.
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

import com.velvono.roadapp.data.db.entity.SlopeDesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SlopeDesignDao_Impl implements SlopeDesignDao {
  // Database that every adapter and statement below is bound to. Each method also opens and closes
  // its transaction on it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one or many SlopeDesign rows. Both insert and insertAll use
  // it.
  private final EntityInsertionAdapter<SlopeDesign> __insertionAdapterOfSlopeDesign;

  // Deletes one row matched by the entity's id alone. All other fields of the passed entity are
  // ignored.
  private final EntityDeletionOrUpdateAdapter<SlopeDesign> __deletionAdapterOfSlopeDesign;

  // Rewrites all 23 columns of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<SlopeDesign> __updateAdapterOfSlopeDesign;

  // Compiled once and lent out through acquire and release. Repeated calls reuse the same
  // statement instead of compiling the SQL again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Removes every row whose roadLineId equals the single bound argument, reusing the statement
  // like the one above.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  // Only creates the adapters and statements. No SQL runs until one of the methods below is
  // called.
  public SlopeDesignDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSlopeDesign = new EntityInsertionAdapter<SlopeDesign>(__db) {
      @Override
      protected String createQuery() {
        // The placeholder order fixes bind indexes 1 to 23 used in bind below. nullif turns an id
        // of 0 into NULL, so an entity with id 0 is not inserted with a literal key of 0. OR ABORT
        // makes a constraint clash throw and undo this statement.
        return "INSERT OR ABORT INTO `bp_file` (`id`,`roadLineId`,`name`,`ditchWidth`,`ditchDepth`,`platformWidth1`,`slopeHeight1`,`slopeRatio1`,`platformWidth2`,`slopeHeight2`,`slopeRatio2`,`platformWidth3`,`slopeHeight3`,`slopeRatio3`,`platformWidth4`,`slopeHeight4`,`slopeRatio4`,`platformWidth5`,`slopeHeight5`,`slopeRatio5`,`platformWidth6`,`slopeHeight6`,`slopeRatio6`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SlopeDesign entity) {
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.roadLineId);
        // name is the only field given a null check. When it is absent it is bound as SQL NULL
        // instead of a string.
        if (entity.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.name);
        }
        // Indexes 4 to 23 follow the SQL: ditch width and depth, then width, height and ratio for
        // levels 1 through 6. For example, slopeRatio3 goes to 6 + (3-1)*3 + 2 = 14.
        stmt.bindDouble(4, entity.ditchWidth);
        stmt.bindDouble(5, entity.ditchDepth);
        stmt.bindDouble(6, entity.platformWidth1);
        stmt.bindDouble(7, entity.slopeHeight1);
        stmt.bindDouble(8, entity.slopeRatio1);
        stmt.bindDouble(9, entity.platformWidth2);
        stmt.bindDouble(10, entity.slopeHeight2);
        stmt.bindDouble(11, entity.slopeRatio2);
        stmt.bindDouble(12, entity.platformWidth3);
        stmt.bindDouble(13, entity.slopeHeight3);
        stmt.bindDouble(14, entity.slopeRatio3);
        stmt.bindDouble(15, entity.platformWidth4);
        stmt.bindDouble(16, entity.slopeHeight4);
        stmt.bindDouble(17, entity.slopeRatio4);
        stmt.bindDouble(18, entity.platformWidth5);
        stmt.bindDouble(19, entity.slopeHeight5);
        stmt.bindDouble(20, entity.slopeRatio5);
        stmt.bindDouble(21, entity.platformWidth6);
        stmt.bindDouble(22, entity.slopeHeight6);
        stmt.bindDouble(23, entity.slopeRatio6);
      }
    };
    this.__deletionAdapterOfSlopeDesign = new EntityDeletionOrUpdateAdapter<SlopeDesign>(__db) {
      @Override
      protected String createQuery() {
        // Matches on id only. A SlopeDesign whose id is not in the table deletes nothing and
        // raises no error.
        return "DELETE FROM `bp_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SlopeDesign entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfSlopeDesign = new EntityDeletionOrUpdateAdapter<SlopeDesign>(__db) {
      @Override
      protected String createQuery() {
        // Sets id along with every other column, so the 23 SET placeholders keep the insert
        // binding order. A 24th placeholder holds the WHERE key. OR ABORT undoes the statement on
        // a constraint failure.
        return "UPDATE OR ABORT `bp_file` SET `id` = ?,`roadLineId` = ?,`name` = ?,`ditchWidth` = ?,`ditchDepth` = ?,`platformWidth1` = ?,`slopeHeight1` = ?,`slopeRatio1` = ?,`platformWidth2` = ?,`slopeHeight2` = ?,`slopeRatio2` = ?,`platformWidth3` = ?,`slopeHeight3` = ?,`slopeRatio3` = ?,`platformWidth4` = ?,`slopeHeight4` = ?,`slopeRatio4` = ?,`platformWidth5` = ?,`slopeHeight5` = ?,`slopeRatio5` = ?,`platformWidth6` = ?,`slopeHeight6` = ?,`slopeRatio6` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SlopeDesign entity) {
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.roadLineId);
        if (entity.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.name);
        }
        stmt.bindDouble(4, entity.ditchWidth);
        stmt.bindDouble(5, entity.ditchDepth);
        stmt.bindDouble(6, entity.platformWidth1);
        stmt.bindDouble(7, entity.slopeHeight1);
        stmt.bindDouble(8, entity.slopeRatio1);
        stmt.bindDouble(9, entity.platformWidth2);
        stmt.bindDouble(10, entity.slopeHeight2);
        stmt.bindDouble(11, entity.slopeRatio2);
        stmt.bindDouble(12, entity.platformWidth3);
        stmt.bindDouble(13, entity.slopeHeight3);
        stmt.bindDouble(14, entity.slopeRatio3);
        stmt.bindDouble(15, entity.platformWidth4);
        stmt.bindDouble(16, entity.slopeHeight4);
        stmt.bindDouble(17, entity.slopeRatio4);
        stmt.bindDouble(18, entity.platformWidth5);
        stmt.bindDouble(19, entity.slopeHeight5);
        stmt.bindDouble(20, entity.slopeRatio5);
        stmt.bindDouble(21, entity.platformWidth6);
        stmt.bindDouble(22, entity.slopeHeight6);
        stmt.bindDouble(23, entity.slopeRatio6);
        // This is the same entity.id bound at index 1. An update therefore keeps the row at its id
        // and cannot move it to another key.
        stmt.bindLong(24, entity.id);
      }
    };
    // Deletes the whole table unconditionally and takes no arguments.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bp_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bp_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(SlopeDesign item) {
    // Refuses to run inside a coroutine-based suspending transaction. The check comes before
    // beginTransaction, so nothing is left open when it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid that SQLite reports for the inserted row.
      long _result = __insertionAdapterOfSlopeDesign.insertAndReturnId(item);
      // Marked successful only after the insert returns. If the insert throws, endTransaction in
      // finally rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All items go in under one transaction, so an abort on any item also rolls back the items
  // inserted before it. The ids come back in list order, and an empty list gives an empty result.
  @Override
  public List<Long> insertAll(List<SlopeDesign> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfSlopeDesign.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SlopeDesign item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, and this method discards it.
      __deletionAdapterOfSlopeDesign.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SlopeDesign item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id that is not in the table updates no rows, and the method still returns normally.
      __updateAdapterOfSlopeDesign.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement. release in the outer finally hands it back even when the
    // delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The affected-row count returned here is not used.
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
    // Same coroutine-transaction check as the other writes, done before the statement is borrowed.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadLine.acquire();
    int _argIndex = 1;
    // Bound before the transaction opens. Index 1 is the only placeholder, in the WHERE clause.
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
      // Returning the statement clears the way for the next caller to reuse it.
      __preparedStmtOfDeleteByRoadLine.release(_stmt);
    }
  }

  @Override
  public List<SlopeDesign> getAll() {
    // Ordered by id, so callers see rows in key order. getByRoadLine has no ORDER BY, so SQLite
    // decides its order.
    final String _sql = "SELECT * FROM bp_file ORDER BY id";
    // Takes a query holder from Room's shared pool with zero arguments. release in finally returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false reads the cursor directly instead of copying it first. null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws here
      // rather than filling fields from the wrong column on every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDitchWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "ditchWidth");
      final int _cursorIndexOfDitchDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "ditchDepth");
      final int _cursorIndexOfPlatformWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth1");
      final int _cursorIndexOfSlopeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight1");
      final int _cursorIndexOfSlopeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio1");
      final int _cursorIndexOfPlatformWidth2 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth2");
      final int _cursorIndexOfSlopeHeight2 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight2");
      final int _cursorIndexOfSlopeRatio2 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio2");
      final int _cursorIndexOfPlatformWidth3 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth3");
      final int _cursorIndexOfSlopeHeight3 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight3");
      final int _cursorIndexOfSlopeRatio3 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio3");
      final int _cursorIndexOfPlatformWidth4 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth4");
      final int _cursorIndexOfSlopeHeight4 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight4");
      final int _cursorIndexOfSlopeRatio4 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio4");
      final int _cursorIndexOfPlatformWidth5 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth5");
      final int _cursorIndexOfSlopeHeight5 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight5");
      final int _cursorIndexOfSlopeRatio5 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio5");
      final int _cursorIndexOfPlatformWidth6 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth6");
      final int _cursorIndexOfSlopeHeight6 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight6");
      final int _cursorIndexOfSlopeRatio6 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio6");
      // Sized to the row count. An empty table gives an empty list, never null.
      final List<SlopeDesign> _result = new ArrayList<SlopeDesign>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SlopeDesign _item;
        _item = new SlopeDesign();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Each row becomes a new SlopeDesign filled field by field. A stored NULL name stays null.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.ditchWidth = _cursor.getDouble(_cursorIndexOfDitchWidth);
        _item.ditchDepth = _cursor.getDouble(_cursorIndexOfDitchDepth);
        _item.platformWidth1 = _cursor.getDouble(_cursorIndexOfPlatformWidth);
        _item.slopeHeight1 = _cursor.getDouble(_cursorIndexOfSlopeHeight);
        _item.slopeRatio1 = _cursor.getDouble(_cursorIndexOfSlopeRatio);
        _item.platformWidth2 = _cursor.getDouble(_cursorIndexOfPlatformWidth2);
        _item.slopeHeight2 = _cursor.getDouble(_cursorIndexOfSlopeHeight2);
        _item.slopeRatio2 = _cursor.getDouble(_cursorIndexOfSlopeRatio2);
        _item.platformWidth3 = _cursor.getDouble(_cursorIndexOfPlatformWidth3);
        _item.slopeHeight3 = _cursor.getDouble(_cursorIndexOfSlopeHeight3);
        _item.slopeRatio3 = _cursor.getDouble(_cursorIndexOfSlopeRatio3);
        _item.platformWidth4 = _cursor.getDouble(_cursorIndexOfPlatformWidth4);
        _item.slopeHeight4 = _cursor.getDouble(_cursorIndexOfSlopeHeight4);
        _item.slopeRatio4 = _cursor.getDouble(_cursorIndexOfSlopeRatio4);
        _item.platformWidth5 = _cursor.getDouble(_cursorIndexOfPlatformWidth5);
        _item.slopeHeight5 = _cursor.getDouble(_cursorIndexOfSlopeHeight5);
        _item.slopeRatio5 = _cursor.getDouble(_cursorIndexOfSlopeRatio5);
        _item.platformWidth6 = _cursor.getDouble(_cursorIndexOfPlatformWidth6);
        _item.slopeHeight6 = _cursor.getDouble(_cursorIndexOfSlopeHeight6);
        _item.slopeRatio6 = _cursor.getDouble(_cursorIndexOfSlopeRatio6);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit, including a throw while
      // rows are being mapped.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SlopeDesign> getByRoadLine(long roadLineId) {
    // Same row mapping as getAll, limited to one road line. With no matching rows the result is an
    // empty list.
    final String _sql = "SELECT * FROM bp_file WHERE roadLineId = ?";
    // The holder is acquired with room for exactly one argument, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDitchWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "ditchWidth");
      final int _cursorIndexOfDitchDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "ditchDepth");
      final int _cursorIndexOfPlatformWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth1");
      final int _cursorIndexOfSlopeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight1");
      final int _cursorIndexOfSlopeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio1");
      final int _cursorIndexOfPlatformWidth2 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth2");
      final int _cursorIndexOfSlopeHeight2 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight2");
      final int _cursorIndexOfSlopeRatio2 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio2");
      final int _cursorIndexOfPlatformWidth3 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth3");
      final int _cursorIndexOfSlopeHeight3 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight3");
      final int _cursorIndexOfSlopeRatio3 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio3");
      final int _cursorIndexOfPlatformWidth4 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth4");
      final int _cursorIndexOfSlopeHeight4 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight4");
      final int _cursorIndexOfSlopeRatio4 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio4");
      final int _cursorIndexOfPlatformWidth5 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth5");
      final int _cursorIndexOfSlopeHeight5 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight5");
      final int _cursorIndexOfSlopeRatio5 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio5");
      final int _cursorIndexOfPlatformWidth6 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformWidth6");
      final int _cursorIndexOfSlopeHeight6 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeHeight6");
      final int _cursorIndexOfSlopeRatio6 = CursorUtil.getColumnIndexOrThrow(_cursor, "slopeRatio6");
      final List<SlopeDesign> _result = new ArrayList<SlopeDesign>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SlopeDesign _item;
        _item = new SlopeDesign();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.ditchWidth = _cursor.getDouble(_cursorIndexOfDitchWidth);
        _item.ditchDepth = _cursor.getDouble(_cursorIndexOfDitchDepth);
        _item.platformWidth1 = _cursor.getDouble(_cursorIndexOfPlatformWidth);
        _item.slopeHeight1 = _cursor.getDouble(_cursorIndexOfSlopeHeight);
        _item.slopeRatio1 = _cursor.getDouble(_cursorIndexOfSlopeRatio);
        _item.platformWidth2 = _cursor.getDouble(_cursorIndexOfPlatformWidth2);
        _item.slopeHeight2 = _cursor.getDouble(_cursorIndexOfSlopeHeight2);
        _item.slopeRatio2 = _cursor.getDouble(_cursorIndexOfSlopeRatio2);
        _item.platformWidth3 = _cursor.getDouble(_cursorIndexOfPlatformWidth3);
        _item.slopeHeight3 = _cursor.getDouble(_cursorIndexOfSlopeHeight3);
        _item.slopeRatio3 = _cursor.getDouble(_cursorIndexOfSlopeRatio3);
        _item.platformWidth4 = _cursor.getDouble(_cursorIndexOfPlatformWidth4);
        _item.slopeHeight4 = _cursor.getDouble(_cursorIndexOfSlopeHeight4);
        _item.slopeRatio4 = _cursor.getDouble(_cursorIndexOfSlopeRatio4);
        _item.platformWidth5 = _cursor.getDouble(_cursorIndexOfPlatformWidth5);
        _item.slopeHeight5 = _cursor.getDouble(_cursorIndexOfSlopeHeight5);
        _item.slopeRatio5 = _cursor.getDouble(_cursorIndexOfSlopeRatio5);
        _item.platformWidth6 = _cursor.getDouble(_cursorIndexOfPlatformWidth6);
        _item.slopeHeight6 = _cursor.getDouble(_cursorIndexOfSlopeHeight6);
        _item.slopeRatio6 = _cursor.getDouble(_cursorIndexOfSlopeRatio6);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because this entity's columns need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
