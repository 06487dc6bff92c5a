/*
 * Implements BridgeDao on the ql_file table through Room. The constructor builds one adapter or
 * shared statement per write. Each write method runs its statement inside a transaction that
 * commits only if no exception escapes. The two readers run a pooled query and copy each cursor
 * row into a new Bridge. The INSERT and UPDATE bind fields by position, so a column added to
 * Bridge must be added to both statements and to both cursor readers together.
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

import com.velvono.roadapp.data.db.entity.Bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BridgeDao_Impl implements BridgeDao {
  // Database used by every adapter and statement below; all methods go through it for transactions
  // and queries.
  private final RoomDatabase __db;

  // Supplies and binds the INSERT shared by insert and insertAll.
  private final EntityInsertionAdapter<Bridge> __insertionAdapterOfBridge;

  // The delete and update adapters both locate the target row by the entity's id.
  private final EntityDeletionOrUpdateAdapter<Bridge> __deletionAdapterOfBridge;

  private final EntityDeletionOrUpdateAdapter<Bridge> __updateAdapterOfBridge;

  // Reusable compiled statements: a method takes one with acquire and must hand it back with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadLine;

  public BridgeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBridge = new EntityInsertionAdapter<Bridge>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new Bridge whose id is still 0 is not stored
        // with the literal key 0. INSERT OR ABORT makes a constraint conflict fail the statement
        // and throw.
        return "INSERT OR ABORT INTO `ql_file` (`id`,`roadLineId`,`centerStation`,`bridgeHeight`,`bridgeLength`,`side`,`brType`,`span`,`spanCount`,`approachLength`,`designLength`,`pierType`,`leftOffset`,`rightOffset`,`pierDia`,`towerHeight`,`towerTipDiameter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Bridge entity) {
        // Indexes 1 to 17 follow the column list in createQuery. A field bound at the wrong index
        // would silently land in another column.
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.roadLineId);
        stmt.bindDouble(3, entity.centerStation);
        stmt.bindDouble(4, entity.bridgeHeight);
        stmt.bindDouble(5, entity.bridgeLength);
        // Only the three String fields can be null and are bound as SQL NULL; the numeric fields
        // are primitives and are always bound as values.
        if (entity.side == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.side);
        }
        if (entity.brType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.brType);
        }
        stmt.bindDouble(8, entity.span);
        stmt.bindDouble(9, entity.spanCount);
        stmt.bindDouble(10, entity.approachLength);
        stmt.bindDouble(11, entity.designLength);
        if (entity.pierType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.pierType);
        }
        stmt.bindDouble(13, entity.leftOffset);
        stmt.bindDouble(14, entity.rightOffset);
        stmt.bindDouble(15, entity.pierDia);
        stmt.bindDouble(16, entity.towerHeight);
        stmt.bindDouble(17, entity.towerTipDiameter);
      }
    };
    this.__deletionAdapterOfBridge = new EntityDeletionOrUpdateAdapter<Bridge>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched on id alone, so the other fields of the passed Bridge are ignored, and
        // a Bridge whose id is in no row deletes nothing.
        return "DELETE FROM `ql_file` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Bridge entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfBridge = new EntityDeletionOrUpdateAdapter<Bridge>(__db) {
      @Override
      protected String createQuery() {
        // Every column, id included, is rewritten from the entity, while the trailing WHERE id = ?
        // picks the row.
        return "UPDATE OR ABORT `ql_file` SET `id` = ?,`roadLineId` = ?,`centerStation` = ?,`bridgeHeight` = ?,`bridgeLength` = ?,`side` = ?,`brType` = ?,`span` = ?,`spanCount` = ?,`approachLength` = ?,`designLength` = ?,`pierType` = ?,`leftOffset` = ?,`rightOffset` = ?,`pierDia` = ?,`towerHeight` = ?,`towerTipDiameter` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Bridge entity) {
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.roadLineId);
        stmt.bindDouble(3, entity.centerStation);
        stmt.bindDouble(4, entity.bridgeHeight);
        stmt.bindDouble(5, entity.bridgeLength);
        if (entity.side == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.side);
        }
        if (entity.brType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.brType);
        }
        stmt.bindDouble(8, entity.span);
        stmt.bindDouble(9, entity.spanCount);
        stmt.bindDouble(10, entity.approachLength);
        stmt.bindDouble(11, entity.designLength);
        if (entity.pierType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.pierType);
        }
        stmt.bindDouble(13, entity.leftOffset);
        stmt.bindDouble(14, entity.rightOffset);
        stmt.bindDouble(15, entity.pierDia);
        stmt.bindDouble(16, entity.towerHeight);
        stmt.bindDouble(17, entity.towerTipDiameter);
        // The same id fills the WHERE slot, so for id 7 the statement becomes SET id = 7 … WHERE
        // id = 7 and the key stays unchanged; an id with no row updates nothing.
        stmt.bindLong(18, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ql_file";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoadLine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ql_file WHERE roadLineId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Bridge item) {
    // Fails fast if the calling thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. setTransactionSuccessful is reached only if the insert did not
      // throw; on a conflict, endTransaction rolls back and the exception propagates to the
      // caller.
      final long _result = __insertionAdapterOfBridge.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<Bridge> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts every item in one transaction and returns their row ids in list order. If any
      // single insert fails, none of the items are kept. An empty list gives an empty result.
      final List<Long> _result = __insertionAdapterOfBridge.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Bridge item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were removed, but this method drops that count.
      __deletionAdapterOfBridge.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Bridge item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As in delete, the affected-row count is discarded, so a caller cannot tell whether the id
      // existed.
      __updateAdapterOfBridge.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row of ql_file, whatever its road line.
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
    // The road line id fills the only parameter, at index 1, before the transaction starts.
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
  public List<Bridge> getAll() {
    final String _sql = "SELECT * FROM ql_file ORDER BY id";
    // A pooled query object with zero argument slots; it is released in the finally block together
    // with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no cursor copy, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A column missing from the
      // result makes getColumnIndexOrThrow throw instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCenterStation = CursorUtil.getColumnIndexOrThrow(_cursor, "centerStation");
      final int _cursorIndexOfBridgeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeHeight");
      final int _cursorIndexOfBridgeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeLength");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfBrType = CursorUtil.getColumnIndexOrThrow(_cursor, "brType");
      final int _cursorIndexOfSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "span");
      final int _cursorIndexOfSpanCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spanCount");
      final int _cursorIndexOfApproachLength = CursorUtil.getColumnIndexOrThrow(_cursor, "approachLength");
      final int _cursorIndexOfDesignLength = CursorUtil.getColumnIndexOrThrow(_cursor, "designLength");
      final int _cursorIndexOfPierType = CursorUtil.getColumnIndexOrThrow(_cursor, "pierType");
      final int _cursorIndexOfLeftOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "leftOffset");
      final int _cursorIndexOfRightOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "rightOffset");
      final int _cursorIndexOfPierDia = CursorUtil.getColumnIndexOrThrow(_cursor, "pierDia");
      final int _cursorIndexOfTowerHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "towerHeight");
      final int _cursorIndexOfTowerTipDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "towerTipDiameter");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<Bridge> _result = new ArrayList<Bridge>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bridge _item;
        _item = new Bridge();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.centerStation = _cursor.getDouble(_cursorIndexOfCenterStation);
        _item.bridgeHeight = _cursor.getDouble(_cursorIndexOfBridgeHeight);
        _item.bridgeLength = _cursor.getDouble(_cursorIndexOfBridgeLength);
        // Only the nullable String columns are checked with isNull; numeric columns are read
        // straight into the primitive fields.
        if (_cursor.isNull(_cursorIndexOfSide)) {
          _item.side = null;
        } else {
          _item.side = _cursor.getString(_cursorIndexOfSide);
        }
        if (_cursor.isNull(_cursorIndexOfBrType)) {
          _item.brType = null;
        } else {
          _item.brType = _cursor.getString(_cursorIndexOfBrType);
        }
        _item.span = _cursor.getDouble(_cursorIndexOfSpan);
        _item.spanCount = _cursor.getDouble(_cursorIndexOfSpanCount);
        _item.approachLength = _cursor.getDouble(_cursorIndexOfApproachLength);
        _item.designLength = _cursor.getDouble(_cursorIndexOfDesignLength);
        if (_cursor.isNull(_cursorIndexOfPierType)) {
          _item.pierType = null;
        } else {
          _item.pierType = _cursor.getString(_cursorIndexOfPierType);
        }
        _item.leftOffset = _cursor.getDouble(_cursorIndexOfLeftOffset);
        _item.rightOffset = _cursor.getDouble(_cursorIndexOfRightOffset);
        _item.pierDia = _cursor.getDouble(_cursorIndexOfPierDia);
        _item.towerHeight = _cursor.getDouble(_cursorIndexOfTowerHeight);
        _item.towerTipDiameter = _cursor.getDouble(_cursorIndexOfTowerTipDiameter);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both, even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Bridge> getByRoadLine(final long roadLineId) {
    final String _sql = "SELECT * FROM ql_file WHERE roadLineId = ? ORDER BY id";
    // One argument slot is reserved for roadLineId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadLineId);
    __db.assertNotSuspendingTransaction();
    // Same row mapping as getAll, but restricted to one road line and still ordered by id; a road
    // line with no bridges gives an empty list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfCenterStation = CursorUtil.getColumnIndexOrThrow(_cursor, "centerStation");
      final int _cursorIndexOfBridgeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeHeight");
      final int _cursorIndexOfBridgeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeLength");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfBrType = CursorUtil.getColumnIndexOrThrow(_cursor, "brType");
      final int _cursorIndexOfSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "span");
      final int _cursorIndexOfSpanCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spanCount");
      final int _cursorIndexOfApproachLength = CursorUtil.getColumnIndexOrThrow(_cursor, "approachLength");
      final int _cursorIndexOfDesignLength = CursorUtil.getColumnIndexOrThrow(_cursor, "designLength");
      final int _cursorIndexOfPierType = CursorUtil.getColumnIndexOrThrow(_cursor, "pierType");
      final int _cursorIndexOfLeftOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "leftOffset");
      final int _cursorIndexOfRightOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "rightOffset");
      final int _cursorIndexOfPierDia = CursorUtil.getColumnIndexOrThrow(_cursor, "pierDia");
      final int _cursorIndexOfTowerHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "towerHeight");
      final int _cursorIndexOfTowerTipDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "towerTipDiameter");
      final List<Bridge> _result = new ArrayList<Bridge>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bridge _item;
        _item = new Bridge();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        _item.centerStation = _cursor.getDouble(_cursorIndexOfCenterStation);
        _item.bridgeHeight = _cursor.getDouble(_cursorIndexOfBridgeHeight);
        _item.bridgeLength = _cursor.getDouble(_cursorIndexOfBridgeLength);
        if (_cursor.isNull(_cursorIndexOfSide)) {
          _item.side = null;
        } else {
          _item.side = _cursor.getString(_cursorIndexOfSide);
        }
        if (_cursor.isNull(_cursorIndexOfBrType)) {
          _item.brType = null;
        } else {
          _item.brType = _cursor.getString(_cursorIndexOfBrType);
        }
        _item.span = _cursor.getDouble(_cursorIndexOfSpan);
        _item.spanCount = _cursor.getDouble(_cursorIndexOfSpanCount);
        _item.approachLength = _cursor.getDouble(_cursorIndexOfApproachLength);
        _item.designLength = _cursor.getDouble(_cursorIndexOfDesignLength);
        if (_cursor.isNull(_cursorIndexOfPierType)) {
          _item.pierType = null;
        } else {
          _item.pierType = _cursor.getString(_cursorIndexOfPierType);
        }
        _item.leftOffset = _cursor.getDouble(_cursorIndexOfLeftOffset);
        _item.rightOffset = _cursor.getDouble(_cursorIndexOfRightOffset);
        _item.pierDia = _cursor.getDouble(_cursorIndexOfPierDia);
        _item.towerHeight = _cursor.getDouble(_cursorIndexOfTowerHeight);
        _item.towerTipDiameter = _cursor.getDouble(_cursorIndexOfTowerTipDiameter);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to a long, double or String, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
