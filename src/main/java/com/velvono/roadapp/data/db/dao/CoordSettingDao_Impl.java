/*
 * Stores and reads CoordSetting rows in the coord_setting table for the CoordSettingDao interface,
 * with each entity field mapped to a column of the same name. Writes go through three adapters and
 * one shared statement, all built once in the constructor from the RoomDatabase passed in. Each
 * write method wraps its work in its own transaction, so an exception skips
 * setTransactionSuccessful and endTransaction rolls the work back. Reads go through getByProject,
 * which maps columns by name and returns at most one row. The insert binding, the update binding
 * and the read mapping each list every field, so a new column must be added to all three, at
 * matching positions in the two bindings.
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

import com.velvono.roadapp.data.db.entity.CoordSetting;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CoordSettingDao_Impl implements CoordSettingDao {
  // Database shared by every adapter and method here; each public method starts and ends its own
  // transaction on it.
  private final RoomDatabase __db;

  // Builds and binds the insert statement; both insert and insertAll reuse it.
  private final EntityInsertionAdapter<CoordSetting> __insertionAdapterOfCoordSetting;

  // Deletes by primary key, so only the id of the entity passed in matters.
  private final EntityDeletionOrUpdateAdapter<CoordSetting> __deletionAdapterOfCoordSetting;

  private final EntityDeletionOrUpdateAdapter<CoordSetting> __updateAdapterOfCoordSetting;

  // Compiled statement reused across deleteByProject calls; each use must be released so a later
  // call can acquire it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProject;

  public CoordSettingDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoordSetting = new EntityInsertionAdapter<CoordSetting>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder n takes the value bound at index n in bind below, 48 in all. nullif(?, 0)
        // stores an id of 0 as NULL, so an entity left at id 0 is inserted without that value,
        // while an id of 7 is stored as 7. OR ABORT makes a constraint clash fail the statement
        // and throw.
        return "INSERT OR ABORT INTO `coord_setting` (`id`,`projectId`,`coordSystem`,`centralMeridian`,`zone`,`falseEast`,`falseNorth`,`projHeight`,`dx`,`dy`,`dz`,`rx`,`ry`,`rz`,`scale`,`dx2`,`dy2`,`rotate2`,`scale2`,`originX`,`originY`,`baseDx`,`baseDy`,`tgoDx2`,`tgoDy2`,`tgoRotate2`,`tgoScale2`,`tgoOriginX`,`tgoOriginY`,`vertParam1`,`vertParam2`,`vertParam3`,`vertParam4`,`vertParam5`,`vertTgo1`,`vertTgo2`,`vertTgo3`,`vertTgo4`,`vertTgo5`,`vertPlane1`,`vertPlane2`,`vertPlane3`,`vertPlane4`,`vertPlane5`,`transformMode`,`transformMethod`,`vertFitMethod`,`fixedDiff`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final CoordSetting entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.projectId);
        // coordSystem is the only reference-typed field and so the only one that needs an explicit
        // NULL; every other field is a primitive and is bound directly, with int fields widened to
        // long.
        if (entity.coordSystem == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.coordSystem);
        }
        statement.bindDouble(4, entity.centralMeridian);
        statement.bindLong(5, entity.zone);
        statement.bindDouble(6, entity.falseEast);
        statement.bindDouble(7, entity.falseNorth);
        statement.bindDouble(8, entity.projHeight);
        statement.bindDouble(9, entity.dx);
        statement.bindDouble(10, entity.dy);
        statement.bindDouble(11, entity.dz);
        statement.bindDouble(12, entity.rx);
        statement.bindDouble(13, entity.ry);
        statement.bindDouble(14, entity.rz);
        statement.bindDouble(15, entity.scale);
        statement.bindDouble(16, entity.dx2);
        statement.bindDouble(17, entity.dy2);
        statement.bindDouble(18, entity.rotate2);
        statement.bindDouble(19, entity.scale2);
        statement.bindDouble(20, entity.originX);
        statement.bindDouble(21, entity.originY);
        statement.bindDouble(22, entity.baseDx);
        statement.bindDouble(23, entity.baseDy);
        statement.bindDouble(24, entity.tgoDx2);
        statement.bindDouble(25, entity.tgoDy2);
        statement.bindDouble(26, entity.tgoRotate2);
        statement.bindDouble(27, entity.tgoScale2);
        statement.bindDouble(28, entity.tgoOriginX);
        statement.bindDouble(29, entity.tgoOriginY);
        statement.bindDouble(30, entity.vertParam1);
        statement.bindDouble(31, entity.vertParam2);
        statement.bindDouble(32, entity.vertParam3);
        statement.bindDouble(33, entity.vertParam4);
        statement.bindDouble(34, entity.vertParam5);
        statement.bindDouble(35, entity.vertTgo1);
        statement.bindDouble(36, entity.vertTgo2);
        statement.bindDouble(37, entity.vertTgo3);
        statement.bindDouble(38, entity.vertTgo4);
        statement.bindDouble(39, entity.vertTgo5);
        statement.bindDouble(40, entity.vertPlane1);
        statement.bindDouble(41, entity.vertPlane2);
        statement.bindDouble(42, entity.vertPlane3);
        statement.bindDouble(43, entity.vertPlane4);
        statement.bindDouble(44, entity.vertPlane5);
        statement.bindLong(45, entity.transformMode);
        statement.bindLong(46, entity.transformMethod);
        statement.bindLong(47, entity.vertFitMethod);
        statement.bindDouble(48, entity.fixedDiff);
      }
    };
    // Binds only the id, so two entities with the same id delete the same row whatever their other
    // fields hold.
    this.__deletionAdapterOfCoordSetting = new EntityDeletionOrUpdateAdapter<CoordSetting>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `coord_setting` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final CoordSetting entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfCoordSetting = new EntityDeletionOrUpdateAdapter<CoordSetting>(__db) {
      @Override
      protected String createQuery() {
        // Parameters 1 to 48 follow the insert order and parameter 49 is the WHERE id, so the row
        // is found by the entity's id and its id column is rewritten with that same value.
        return "UPDATE OR ABORT `coord_setting` SET `id` = ?,`projectId` = ?,`coordSystem` = ?,`centralMeridian` = ?,`zone` = ?,`falseEast` = ?,`falseNorth` = ?,`projHeight` = ?,`dx` = ?,`dy` = ?,`dz` = ?,`rx` = ?,`ry` = ?,`rz` = ?,`scale` = ?,`dx2` = ?,`dy2` = ?,`rotate2` = ?,`scale2` = ?,`originX` = ?,`originY` = ?,`baseDx` = ?,`baseDy` = ?,`tgoDx2` = ?,`tgoDy2` = ?,`tgoRotate2` = ?,`tgoScale2` = ?,`tgoOriginX` = ?,`tgoOriginY` = ?,`vertParam1` = ?,`vertParam2` = ?,`vertParam3` = ?,`vertParam4` = ?,`vertParam5` = ?,`vertTgo1` = ?,`vertTgo2` = ?,`vertTgo3` = ?,`vertTgo4` = ?,`vertTgo5` = ?,`vertPlane1` = ?,`vertPlane2` = ?,`vertPlane3` = ?,`vertPlane4` = ?,`vertPlane5` = ?,`transformMode` = ?,`transformMethod` = ?,`vertFitMethod` = ?,`fixedDiff` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final CoordSetting entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.projectId);
        if (entity.coordSystem == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.coordSystem);
        }
        statement.bindDouble(4, entity.centralMeridian);
        statement.bindLong(5, entity.zone);
        statement.bindDouble(6, entity.falseEast);
        statement.bindDouble(7, entity.falseNorth);
        statement.bindDouble(8, entity.projHeight);
        statement.bindDouble(9, entity.dx);
        statement.bindDouble(10, entity.dy);
        statement.bindDouble(11, entity.dz);
        statement.bindDouble(12, entity.rx);
        statement.bindDouble(13, entity.ry);
        statement.bindDouble(14, entity.rz);
        statement.bindDouble(15, entity.scale);
        statement.bindDouble(16, entity.dx2);
        statement.bindDouble(17, entity.dy2);
        statement.bindDouble(18, entity.rotate2);
        statement.bindDouble(19, entity.scale2);
        statement.bindDouble(20, entity.originX);
        statement.bindDouble(21, entity.originY);
        statement.bindDouble(22, entity.baseDx);
        statement.bindDouble(23, entity.baseDy);
        statement.bindDouble(24, entity.tgoDx2);
        statement.bindDouble(25, entity.tgoDy2);
        statement.bindDouble(26, entity.tgoRotate2);
        statement.bindDouble(27, entity.tgoScale2);
        statement.bindDouble(28, entity.tgoOriginX);
        statement.bindDouble(29, entity.tgoOriginY);
        statement.bindDouble(30, entity.vertParam1);
        statement.bindDouble(31, entity.vertParam2);
        statement.bindDouble(32, entity.vertParam3);
        statement.bindDouble(33, entity.vertParam4);
        statement.bindDouble(34, entity.vertParam5);
        statement.bindDouble(35, entity.vertTgo1);
        statement.bindDouble(36, entity.vertTgo2);
        statement.bindDouble(37, entity.vertTgo3);
        statement.bindDouble(38, entity.vertTgo4);
        statement.bindDouble(39, entity.vertTgo5);
        statement.bindDouble(40, entity.vertPlane1);
        statement.bindDouble(41, entity.vertPlane2);
        statement.bindDouble(42, entity.vertPlane3);
        statement.bindDouble(43, entity.vertPlane4);
        statement.bindDouble(44, entity.vertPlane5);
        statement.bindLong(45, entity.transformMode);
        statement.bindLong(46, entity.transformMethod);
        statement.bindLong(47, entity.vertFitMethod);
        statement.bindDouble(48, entity.fixedDiff);
        // Binds the key a second time for the WHERE clause; left unbound, parameter 49 would be
        // NULL and no row would match.
        statement.bindLong(49, entity.id);
      }
    };
    // Deletes every row of the project, not only the single row getByProject would return.
    this.__preparedStmtOfDeleteByProject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM coord_setting WHERE projectId = ?";
        return _query;
      }
    };
  }

  // Returns the new row id from a one-statement transaction.
  @Override
  public long insert(final CoordSetting item) {
    // Each method runs this check before it touches the database, failing fast when it is called
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflict under OR ABORT throws here, so setTransactionSuccessful is skipped and
      // endTransaction rolls back.
      final long _result = __insertionAdapterOfCoordSetting.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole list in one transaction, so one failing item rolls back every item inserted
  // before it; the returned ids follow list order.
  @Override
  public List<Long> insertAll(final List<CoordSetting> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfCoordSetting.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CoordSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count from handle is dropped, so deleting an entity whose id has no row finishes
      // without error.
      __deletionAdapterOfCoordSetting.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CoordSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count from handle is dropped, so an entity whose id matches no row changes nothing and
      // raises no error.
      __updateAdapterOfCoordSetting.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByProject(final long projectId) {
    __db.assertNotSuspendingTransaction();
    // Acquired and bound outside the transaction, and released in the outer finally so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProject.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, projectId);
    try {
      __db.beginTransaction();
      try {
        // Deletes all matching rows; no match is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByProject.release(_stmt);
    }
  }

  // Returns the first row stored for projectId, or null when the project has none.
  @Override
  public CoordSetting getByProject(final long projectId) {
    // LIMIT 1 with no ORDER BY: if a project has several rows, SQLite chooses which one comes
    // back.
    final String _sql = "SELECT * FROM coord_setting WHERE projectId = ? LIMIT 1";
    // Pooled query holding one argument; it goes back to the pool in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is, not a copy held in memory; null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because SELECT * returns them in table order; a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfCoordSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "coordSystem");
      final int _cursorIndexOfCentralMeridian = CursorUtil.getColumnIndexOrThrow(_cursor, "centralMeridian");
      final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
      final int _cursorIndexOfFalseEast = CursorUtil.getColumnIndexOrThrow(_cursor, "falseEast");
      final int _cursorIndexOfFalseNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "falseNorth");
      final int _cursorIndexOfProjHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "projHeight");
      final int _cursorIndexOfDx = CursorUtil.getColumnIndexOrThrow(_cursor, "dx");
      final int _cursorIndexOfDy = CursorUtil.getColumnIndexOrThrow(_cursor, "dy");
      final int _cursorIndexOfDz = CursorUtil.getColumnIndexOrThrow(_cursor, "dz");
      final int _cursorIndexOfRx = CursorUtil.getColumnIndexOrThrow(_cursor, "rx");
      final int _cursorIndexOfRy = CursorUtil.getColumnIndexOrThrow(_cursor, "ry");
      final int _cursorIndexOfRz = CursorUtil.getColumnIndexOrThrow(_cursor, "rz");
      final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
      final int _cursorIndexOfDx2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dx2");
      final int _cursorIndexOfDy2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dy2");
      final int _cursorIndexOfRotate2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rotate2");
      final int _cursorIndexOfScale2 = CursorUtil.getColumnIndexOrThrow(_cursor, "scale2");
      final int _cursorIndexOfOriginX = CursorUtil.getColumnIndexOrThrow(_cursor, "originX");
      final int _cursorIndexOfOriginY = CursorUtil.getColumnIndexOrThrow(_cursor, "originY");
      final int _cursorIndexOfBaseDx = CursorUtil.getColumnIndexOrThrow(_cursor, "baseDx");
      final int _cursorIndexOfBaseDy = CursorUtil.getColumnIndexOrThrow(_cursor, "baseDy");
      final int _cursorIndexOfTgoDx2 = CursorUtil.getColumnIndexOrThrow(_cursor, "tgoDx2");
      final int _cursorIndexOfTgoDy2 = CursorUtil.getColumnIndexOrThrow(_cursor, "tgoDy2");
      final int _cursorIndexOfTgoRotate2 = CursorUtil.getColumnIndexOrThrow(_cursor, "tgoRotate2");
      final int _cursorIndexOfTgoScale2 = CursorUtil.getColumnIndexOrThrow(_cursor, "tgoScale2");
      final int _cursorIndexOfTgoOriginX = CursorUtil.getColumnIndexOrThrow(_cursor, "tgoOriginX");
      final int _cursorIndexOfTgoOriginY = CursorUtil.getColumnIndexOrThrow(_cursor, "tgoOriginY");
      final int _cursorIndexOfVertParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertParam1");
      final int _cursorIndexOfVertParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertParam2");
      final int _cursorIndexOfVertParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertParam3");
      final int _cursorIndexOfVertParam4 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertParam4");
      final int _cursorIndexOfVertParam5 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertParam5");
      final int _cursorIndexOfVertTgo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertTgo1");
      final int _cursorIndexOfVertTgo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertTgo2");
      final int _cursorIndexOfVertTgo3 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertTgo3");
      final int _cursorIndexOfVertTgo4 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertTgo4");
      final int _cursorIndexOfVertTgo5 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertTgo5");
      final int _cursorIndexOfVertPlane1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertPlane1");
      final int _cursorIndexOfVertPlane2 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertPlane2");
      final int _cursorIndexOfVertPlane3 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertPlane3");
      final int _cursorIndexOfVertPlane4 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertPlane4");
      final int _cursorIndexOfVertPlane5 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertPlane5");
      final int _cursorIndexOfTransformMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transformMode");
      final int _cursorIndexOfTransformMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "transformMethod");
      final int _cursorIndexOfVertFitMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "vertFitMethod");
      final int _cursorIndexOfFixedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "fixedDiff");
      final CoordSetting _result;
      // An empty result gives null rather than an empty entity, so callers must check for a
      // project with no stored setting.
      if (_cursor.moveToFirst()) {
        _result = new CoordSetting();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        // Only coordSystem keeps SQL NULL as null; numeric columns are read straight into
        // primitives.
        if (_cursor.isNull(_cursorIndexOfCoordSystem)) {
          _result.coordSystem = null;
        } else {
          _result.coordSystem = _cursor.getString(_cursorIndexOfCoordSystem);
        }
        _result.centralMeridian = _cursor.getDouble(_cursorIndexOfCentralMeridian);
        _result.zone = _cursor.getInt(_cursorIndexOfZone);
        _result.falseEast = _cursor.getDouble(_cursorIndexOfFalseEast);
        _result.falseNorth = _cursor.getDouble(_cursorIndexOfFalseNorth);
        _result.projHeight = _cursor.getDouble(_cursorIndexOfProjHeight);
        _result.dx = _cursor.getDouble(_cursorIndexOfDx);
        _result.dy = _cursor.getDouble(_cursorIndexOfDy);
        _result.dz = _cursor.getDouble(_cursorIndexOfDz);
        _result.rx = _cursor.getDouble(_cursorIndexOfRx);
        _result.ry = _cursor.getDouble(_cursorIndexOfRy);
        _result.rz = _cursor.getDouble(_cursorIndexOfRz);
        _result.scale = _cursor.getDouble(_cursorIndexOfScale);
        _result.dx2 = _cursor.getDouble(_cursorIndexOfDx2);
        _result.dy2 = _cursor.getDouble(_cursorIndexOfDy2);
        _result.rotate2 = _cursor.getDouble(_cursorIndexOfRotate2);
        _result.scale2 = _cursor.getDouble(_cursorIndexOfScale2);
        _result.originX = _cursor.getDouble(_cursorIndexOfOriginX);
        _result.originY = _cursor.getDouble(_cursorIndexOfOriginY);
        _result.baseDx = _cursor.getDouble(_cursorIndexOfBaseDx);
        _result.baseDy = _cursor.getDouble(_cursorIndexOfBaseDy);
        _result.tgoDx2 = _cursor.getDouble(_cursorIndexOfTgoDx2);
        _result.tgoDy2 = _cursor.getDouble(_cursorIndexOfTgoDy2);
        _result.tgoRotate2 = _cursor.getDouble(_cursorIndexOfTgoRotate2);
        _result.tgoScale2 = _cursor.getDouble(_cursorIndexOfTgoScale2);
        _result.tgoOriginX = _cursor.getDouble(_cursorIndexOfTgoOriginX);
        _result.tgoOriginY = _cursor.getDouble(_cursorIndexOfTgoOriginY);
        _result.vertParam1 = _cursor.getDouble(_cursorIndexOfVertParam1);
        _result.vertParam2 = _cursor.getDouble(_cursorIndexOfVertParam2);
        _result.vertParam3 = _cursor.getDouble(_cursorIndexOfVertParam3);
        _result.vertParam4 = _cursor.getDouble(_cursorIndexOfVertParam4);
        _result.vertParam5 = _cursor.getDouble(_cursorIndexOfVertParam5);
        _result.vertTgo1 = _cursor.getDouble(_cursorIndexOfVertTgo1);
        _result.vertTgo2 = _cursor.getDouble(_cursorIndexOfVertTgo2);
        _result.vertTgo3 = _cursor.getDouble(_cursorIndexOfVertTgo3);
        _result.vertTgo4 = _cursor.getDouble(_cursorIndexOfVertTgo4);
        _result.vertTgo5 = _cursor.getDouble(_cursorIndexOfVertTgo5);
        _result.vertPlane1 = _cursor.getDouble(_cursorIndexOfVertPlane1);
        _result.vertPlane2 = _cursor.getDouble(_cursorIndexOfVertPlane2);
        _result.vertPlane3 = _cursor.getDouble(_cursorIndexOfVertPlane3);
        _result.vertPlane4 = _cursor.getDouble(_cursorIndexOfVertPlane4);
        _result.vertPlane5 = _cursor.getDouble(_cursorIndexOfVertPlane5);
        _result.transformMode = _cursor.getInt(_cursorIndexOfTransformMode);
        _result.transformMethod = _cursor.getInt(_cursorIndexOfTransformMethod);
        _result.vertFitMethod = _cursor.getInt(_cursorIndexOfVertFitMethod);
        _result.fixedDiff = _cursor.getDouble(_cursorIndexOfFixedDiff);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even when the mapping above
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every field maps to a primitive or a String, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
