/*
 * Stores and reads StandardCrossSection rows in the bzdm_file table through a Room RoomDatabase.
 * The constructor builds one insert adapter, one delete adapter, one update adapter and two
 * reusable delete statements, all tied to the same database. Each write method runs its statement
 * inside its own transaction, which is marked successful only after the statement returns, so an
 * exception rolls the write back. The two reads turn each cursor row into a new
 * StandardCrossSection after looking up the twelve column positions once per query. Both reads
 * release the cursor and the pooled query in finally blocks.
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

import com.velvono.roadapp.data.db.entity.StandardCrossSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class StandardCrossSectionDao_Impl implements StandardCrossSectionDao {
  /**
   * Database that every adapter and statement below is created against; it also supplies the
   * transactions and query execution used by each method.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insert and insertAll, so one compiled INSERT is reused for every entity.
   */
  private final EntityInsertionAdapter<StandardCrossSection> __insertionAdapterOfStandardCrossSection;

  private final EntityDeletionOrUpdateAdapter<StandardCrossSection> __deletionAdapterOfStandardCrossSection;

  private final EntityDeletionOrUpdateAdapter<StandardCrossSection> __updateAdapterOfStandardCrossSection;

  /**
   * Compiled once and borrowed per call through acquire and release, so deleteAll calls reuse the
   * same statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Same borrow-and-release pattern as the statement above; its single parameter is bound anew on
   * each deleteByRoadLine call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public StandardCrossSectionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStandardCrossSection = new EntityInsertionAdapter<StandardCrossSection>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object still holding a zero id gets its
        // key from the database instead of becoming row 0. Any other id is inserted as given, and
        // with OR ABORT a clash on a unique key throws and undoes the statement.
        return "INSERT OR ABORT INTO `bzdm_file` (`id`,`roadLineId`,`leftShoulderW`,`leftShoulderS`,`leftLaneW`,`leftLaneS`,`medianW`,`medianS`,`rightLaneW`,`rightLaneS`,`rightShoulderW`,`rightShoulderS`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final StandardCrossSection entity) {
        // Parameter positions 1 to 12 follow the column order in the INSERT text; reordering one
        // without the other stores each value in the wrong column.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.leftShoulderW);
        statement.bindDouble(4, entity.leftShoulderS);
        statement.bindDouble(5, entity.leftLaneW);
        statement.bindDouble(6, entity.leftLaneS);
        statement.bindDouble(7, entity.medianW);
        statement.bindDouble(8, entity.medianS);
        statement.bindDouble(9, entity.rightLaneW);
        statement.bindDouble(10, entity.rightLaneS);
        statement.bindDouble(11, entity.rightShoulderW);
        statement.bindDouble(12, entity.rightShoulderS);
      }
    };
    this.__deletionAdapterOfStandardCrossSection = new EntityDeletionOrUpdateAdapter<StandardCrossSection>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id alone, so the other fields of the passed object make no difference, and an
        // id with no row deletes nothing.
        return "DELETE FROM `bzdm_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StandardCrossSection entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfStandardCrossSection = new EntityDeletionOrUpdateAdapter<StandardCrossSection>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, id included, is rewritten for the row found by the current id. An object
        // whose id matches no row changes nothing.
        return "UPDATE OR ABORT `bzdm_file` SET `id` = ?,`roadLineId` = ?,`leftShoulderW` = ?,`leftShoulderS` = ?,`leftLaneW` = ?,`leftLaneS` = ?,`medianW` = ?,`medianS` = ?,`rightLaneW` = ?,`rightLaneS` = ?,`rightShoulderW` = ?,`rightShoulderS` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StandardCrossSection entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        statement.bindDouble(3, entity.leftShoulderW);
        statement.bindDouble(4, entity.leftShoulderS);
        statement.bindDouble(5, entity.leftLaneW);
        statement.bindDouble(6, entity.leftLaneS);
        statement.bindDouble(7, entity.medianW);
        statement.bindDouble(8, entity.medianS);
        statement.bindDouble(9, entity.rightLaneW);
        statement.bindDouble(10, entity.rightLaneS);
        statement.bindDouble(11, entity.rightShoulderW);
        statement.bindDouble(12, entity.rightShoulderS);
        // The same id is bound again, this time for the WHERE clause. For example, id 7 gives SET
        // id = 7 ... WHERE id = 7, so the key itself stays the same.
        statement.bindLong(13, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so this empties the whole table.
        final String _query = "DELETE FROM bzdm_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single parameter is filled with the road line id in deleteByRoadLine before the
        // statement runs.
        final String _query = "DELETE FROM bzdm_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final StandardCrossSection item) {
    // Room check that this blocking call is not made from inside a suspending transaction; it
    // fails before any write starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the new row. If this throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
      final long _result = __insertionAdapterOfStandardCrossSection.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<StandardCrossSection> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list. Ids come back in the same order as the items, and
      // an empty list yields an empty list. A failure on any item also rolls back the items
      // already inserted.
      final List<Long> _result = __insertionAdapterOfStandardCrossSection.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final StandardCrossSection item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id equals item.id. The affected-row count is discarded, so a missing
      // row goes unreported.
      __deletionAdapterOfStandardCrossSection.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final StandardCrossSection item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rewrites the row keyed by item.id. As with delete, zero matched rows is silent and not an
      // error.
      __updateAdapterOfStandardCrossSection.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. The outer finally hands it back even when the
    // transaction fails, so a later call can still reuse it.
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
    // Binding on every call replaces the road line id left on the shared statement by its previous
    // use.
    _stmt.bindLong(_argIndex, roadLineId);
    try {
      __db.beginTransaction();
      try {
        // Removes every row carrying this roadLineId; finding no matching rows is not an error.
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
  public List<StandardCrossSection> getAll() {
    // Rows come back in ascending id order.
    final String _sql = "SELECT * FROM bzdm_file ORDER BY id";
    // Pooled query with zero argument slots; the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal. The cursor therefore stays live until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is resolved once before the loop. A column missing from the result
      // throws here rather than producing wrong values.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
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
      // Sized to the row count up front. An empty table yields an empty list, not null.
      final List<StandardCrossSection> _result = new ArrayList<StandardCrossSection>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StandardCrossSection _item;
        _item = new StandardCrossSection();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StandardCrossSection> getByRoadLine(final long roadLineId) {
    // Unlike getAll there is no ORDER BY, so the list follows whatever order SQLite returns.
    final String _sql = "SELECT * FROM bzdm_file WHERE roadLineId = ?";
    // One argument slot, filled on the next lines with the road line id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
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
      // Gives an empty list, not null, when no row has this roadLineId.
      final List<StandardCrossSection> _result = new ArrayList<StandardCrossSection>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StandardCrossSection _item;
        _item = new StandardCrossSection();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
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
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and this happens even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps straight to a long or double, so no type converter is
    // needed.
    return Collections.emptyList();
  }
}
