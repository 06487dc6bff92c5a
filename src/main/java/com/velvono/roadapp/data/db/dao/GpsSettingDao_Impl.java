/*
 * Maps GpsSetting objects to rows of the gps_setting table and back, with usePhoneGps stored as
 * the integer 1 or 0. The constructor builds each insert, update and delete statement once, as a
 * reusable adapter or shared statement. Each write method then runs its statement inside its own
 * transaction, which commits only if the statement finishes without throwing. getByProject reads
 * at most one row for a project into a new GpsSetting, or returns null, and deleteByProject
 * removes every row for a project.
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

import com.velvono.roadapp.data.db.entity.GpsSetting;

import java.util.Collections;
import java.util.List;

/**
 * Each DAO method here runs its SQL synchronously on the calling thread against the single
 * database passed to the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GpsSettingDao_Impl implements GpsSettingDao {
  // The database that every adapter and statement below is bound to; it also supplies the
  // transactions and cursors.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GpsSetting> __insertionAdapterOfGpsSetting;

  private final EntityDeletionOrUpdateAdapter<GpsSetting> __deletionAdapterOfGpsSetting;

  private final EntityDeletionOrUpdateAdapter<GpsSetting> __updateAdapterOfGpsSetting;

  // Compiled once and reused by deleteByProject; each acquire must be paired with a release so the
  // next call can take the statement again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProject;

  public GpsSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsSetting = new EntityInsertionAdapter<GpsSetting>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an object with id 0 lets SQLite choose the key
        // instead of storing 0; OR ABORT makes a constraint conflict throw and undoes this
        // statement.
        return "INSERT OR ABORT INTO `gps_setting` (`id`,`projectId`,`deviceBrand`,`deviceModel`,`protocol`,`usePhoneGps`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, GpsSetting value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.projectId);
        // A null string field is bound with bindNull so the column holds SQL NULL.
        if (value.deviceBrand == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceBrand);
        }
        if (value.deviceModel == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceModel);
        }
        if (value.protocol == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.protocol);
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; getByProject turns it
        // back into a boolean.
        _tmp = value.usePhoneGps ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfGpsSetting = new EntityDeletionOrUpdateAdapter<GpsSetting>(__db) {
      @Override
      protected String createQuery() {
        // Only the id of the passed object is used: a GpsSetting with id 5 deletes row 5 whatever
        // its other fields hold, and an id with no row deletes nothing.
        return "DELETE FROM `gps_setting` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, GpsSetting value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfGpsSetting = new EntityDeletionOrUpdateAdapter<GpsSetting>(__db) {
      @Override
      protected String createQuery() {
        // The id is both written and matched, so the row keeps its key and is found by it; if no
        // row has that id, nothing changes.
        return "UPDATE OR ABORT `gps_setting` SET `id` = ?,`projectId` = ?,`deviceBrand` = ?,`deviceModel` = ?,`protocol` = ?,`usePhoneGps` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, GpsSetting value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.projectId);
        if (value.deviceBrand == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceBrand);
        }
        if (value.deviceModel == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceModel);
        }
        if (value.protocol == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.protocol);
        }
        final int _tmp;
        _tmp = value.usePhoneGps ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // Slot 7 feeds the WHERE clause and repeats value.id from slot 1.
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfDeleteByProject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all rows with a matching projectId, however many there are.
        final String _query = "DELETE FROM gps_setting WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(GpsSetting item) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      final long _result = __insertionAdapterOfGpsSetting.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<GpsSetting> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction, so one failing row rolls back the whole list; the ids
      // come back in list order, one per item.
      List<Long> _result = __insertionAdapterOfGpsSetting.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(GpsSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which this method discards.
      __deletionAdapterOfGpsSetting.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GpsSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGpsSetting.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByProject(long projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProject.acquire();
    int _argIndex = 1;
    // This is the only placeholder in the shared DELETE statement.
    _stmt.bindLong(_argIndex, projectId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is released even when the delete throws, so it is not left held.
      __preparedStmtOfDeleteByProject.release(_stmt);
    }
  }

  @Override
  public GpsSetting getByProject(long projectId) {
    // LIMIT 1 caps the result at one row; a project with no row makes this method return null.
    final String _sql = "SELECT * FROM gps_setting WHERE projectId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    // Asks for no cursor copy and passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once; a missing column throws instead of reading
      // the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfDeviceBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceBrand");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfUsePhoneGps = CursorUtil.getColumnIndexOrThrow(_cursor, "usePhoneGps");
      final GpsSetting _result;
      if(_cursor.moveToFirst()) {
        _result = new GpsSetting();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        if (_cursor.isNull(_cursorIndexOfDeviceBrand)) {
          _result.deviceBrand = null;
        } else {
          _result.deviceBrand = _cursor.getString(_cursorIndexOfDeviceBrand);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _result.deviceModel = null;
        } else {
          _result.deviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        }
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _result.protocol = null;
        } else {
          _result.protocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUsePhoneGps);
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        _result.usePhoneGps = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is returned even if mapping the row throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps directly to a long, a string or an
    // integer flag.
    return Collections.emptyList();
  }
}
