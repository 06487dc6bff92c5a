/*
 * Stores imported drawings in SQLite through the Room library and reads them back. Each import
 * gets a cad_file row and a cad_drawdata text record. Tables of points, lines, arcs, polylines,
 * splines, ellipses, faces, texts and layers are keyed by fileId, and midlines are keyed by
 * cadFileId and own ordered cad_midline_entity link rows. The constructor builds one insertion
 * adapter per entity class and one reusable statement per delete or update, and every write method
 * wraps its SQL in its own transaction. Readers run a SELECT, map columns by name onto fresh
 * entity objects, and close the cursor and release the query in finally blocks. Child rows reach
 * their file only through the id values the caller stamps on them, so the id returned by
 * insertFile is the value to use, and removing a file takes the per-table deletes as well as
 * deleteFile.
 */
package com.velvono.roadapp.data.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvono.roadapp.data.db.entity.CadArc;
import com.velvono.roadapp.data.db.entity.CadDrawRecord;
import com.velvono.roadapp.data.db.entity.CadEllipse;
import com.velvono.roadapp.data.db.entity.CadFace;
import com.velvono.roadapp.data.db.entity.CadFile;
import com.velvono.roadapp.data.db.entity.CadLayer;
import com.velvono.roadapp.data.db.entity.CadLine;
import com.velvono.roadapp.data.db.entity.CadMidline;
import com.velvono.roadapp.data.db.entity.CadMidlineEntity;
import com.velvono.roadapp.data.db.entity.CadPoint;
import com.velvono.roadapp.data.db.entity.CadPolyline;
import com.velvono.roadapp.data.db.entity.CadSpline;
import com.velvono.roadapp.data.db.entity.CadText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements CadDao against a single RoomDatabase. Every adapter and shared statement below is
 * created once in the constructor and bound to that database, so building a new instance repeats
 * all of that setup. Unchecked and deprecation warnings are suppressed for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CadDao_Impl implements CadDao {
  // The database that every method goes through. It opens and ends the transactions, runs the
  // SELECT queries via DBUtil.query, and provides the connection that the adapters and shared
  // statements compile against.
  private final RoomDatabase __db;

  // Inserts CadFile rows with INSERT OR ABORT and hands back the new row id. insertFile returns
  // that id to callers as the key that child rows must carry.
  private final EntityInsertionAdapter<CadFile> __insertionAdapterOfCadFile;

  // Writes the draw-data text for a file with INSERT OR REPLACE. A save that conflicts with an
  // existing row overwrites that row instead of throwing, unlike every other adapter here.
  private final EntityInsertionAdapter<CadDrawRecord> __insertionAdapterOfCadDrawRecord;

  // This adapter and the ones down to cad_layer all use INSERT OR ABORT with nullif on the id.
  // Each binds its fields in the column order of its own query and is used by exactly one insert
  // method.
  private final EntityInsertionAdapter<CadPoint> __insertionAdapterOfCadPoint;

  private final EntityInsertionAdapter<CadLine> __insertionAdapterOfCadLine;

  private final EntityInsertionAdapter<CadArc> __insertionAdapterOfCadArc;

  private final EntityInsertionAdapter<CadPolyline> __insertionAdapterOfCadPolyline;

  private final EntityInsertionAdapter<CadSpline> __insertionAdapterOfCadSpline;

  private final EntityInsertionAdapter<CadEllipse> __insertionAdapterOfCadEllipse;

  private final EntityInsertionAdapter<CadFace> __insertionAdapterOfCadFace;

  private final EntityInsertionAdapter<CadText> __insertionAdapterOfCadText;

  private final EntityInsertionAdapter<CadLayer> __insertionAdapterOfCadLayer;

  // Adapter for cad_midline rows. Unlike the drawing tables, the column linking a midline to its
  // file is cadFileId rather than fileId.
  private final EntityInsertionAdapter<CadMidline> __insertionAdapterOfCadMidline;

  // Adapter for cad_midline_entity rows. Each row ties a midline to a drawing entity through a
  // type string and an entity id, together with a sort position and a reversed flag.
  private final EntityInsertionAdapter<CadMidlineEntity> __insertionAdapterOfCadMidlineEntity;

  // Compiled once and reused. Each SharedSQLiteStatement hands out a prepared statement through
  // acquire and takes it back through release, so the delete methods only rebind parameters
  // instead of parsing the SQL again on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDrawDataByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeletePointsByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLinesByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteArcsByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeletePolylinesByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSplinesByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEllipsesByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFacesByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTextsByFile;

  // Shared UPDATE that sets the visible flag of the layers matched by file and name. It is the
  // only write in this class that changes existing rows in place rather than inserting or deleting
  // them.
  private final SharedSQLiteStatement __preparedStmtOfSetLayerVisible;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLayersByFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMidline;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMidlinesByFile;

  // Removes the entity links of one midline, matched by midlineId. The links of a whole file go
  // through the statement below instead.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMidlineEntities;

  // Removes the entity links of every midline that belongs to a file. It finds those midlines
  // through a subquery on cad_midline, so it depends on the midline rows still being present.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMidlineEntitiesByFile;

  // Stores the database and builds every adapter and shared statement up front. The anonymous
  // classes only supply SQL text and binding code, and no statement is executed while the instance
  // is being constructed.
  public CadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCadFile = new EntityInsertionAdapter<CadFile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id was left at 0 lets
        // SQLite assign the key, while a nonzero id is inserted as given. For example, id 0 gets a
        // fresh key, but id 7 tries to write row 7, and under OR ABORT a conflict there throws
        // instead of overwriting.
        return "INSERT OR ABORT INTO `cad_file` (`id`,`roadLineId`,`fileName`,`contentHash`,`importTime`,`xMin`,`yMin`,`xMax`,`yMax`,`pointCount`,`lineCount`,`arcCount`,`polylineCount`,`splineCount`,`ellipseCount`,`faceCount`,`textCount`,`circleCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadFile entity) {
        // Parameter indexes start at 1 and must follow the column list in createQuery exactly. If
        // either side is reordered, every later value shifts into the wrong column, and SQLite's
        // loose typing means no error reports it.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.roadLineId);
        // A null string is bound as SQL NULL through an explicit branch, because bindString
        // rejects a null argument. The same pattern guards every nullable text column in this
        // class.
        if (entity.fileName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.fileName);
        }
        if (entity.contentHash == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.contentHash);
        }
        // importTime is stored as a long and is the only sort key getAllFiles uses, with the
        // largest value listed first.
        statement.bindLong(5, entity.importTime);
        // The four extents are bound as doubles in the order xMin, yMin, xMax, yMax, which matches
        // parameters 6 to 9 of the column list above.
        statement.bindDouble(6, entity.xMin);
        statement.bindDouble(7, entity.yMin);
        statement.bindDouble(8, entity.xMax);
        statement.bindDouble(9, entity.yMax);
        // The per-type counts are int fields, widened to long for binding. The query methods read
        // them back with getInt.
        statement.bindLong(10, entity.pointCount);
        statement.bindLong(11, entity.lineCount);
        statement.bindLong(12, entity.arcCount);
        statement.bindLong(13, entity.polylineCount);
        statement.bindLong(14, entity.splineCount);
        statement.bindLong(15, entity.ellipseCount);
        statement.bindLong(16, entity.faceCount);
        statement.bindLong(17, entity.textCount);
        statement.bindLong(18, entity.circleCount);
      }
    };
    this.__insertionAdapterOfCadDrawRecord = new EntityInsertionAdapter<CadDrawRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a save that hits a uniqueness conflict deletes the existing row and
        // stores the new one. Saving draw data for the same key again therefore replaces it rather
        // than throwing.
        return "INSERT OR REPLACE INTO `cad_drawdata` (`fileId`,`data`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadDrawRecord entity) {
        // fileId is bound exactly as given. This table has no nullif id column, so the caller
        // alone supplies the link to the file.
        statement.bindLong(1, entity.fileId);
        if (entity.data == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.data);
        }
      }
    };
    this.__insertionAdapterOfCadPoint = new EntityInsertionAdapter<CadPoint>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Follows the same nullif rule for the id as cad_file. fileId ties each point to its file,
        // and layer may be NULL.
        return "INSERT OR ABORT INTO `cad_point` (`id`,`fileId`,`x`,`y`,`z`,`layer`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadPoint entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        statement.bindDouble(3, entity.x);
        statement.bindDouble(4, entity.y);
        statement.bindDouble(5, entity.z);
        if (entity.layer == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadLine = new EntityInsertionAdapter<CadLine>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Each line stores both 3D endpoints as separate double columns: the first point as x1,
        // y1, z1, then the second as x2, y2, z2.
        return "INSERT OR ABORT INTO `cad_line` (`id`,`fileId`,`x1`,`y1`,`z1`,`x2`,`y2`,`z2`,`layer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadLine entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        statement.bindDouble(3, entity.x1);
        statement.bindDouble(4, entity.y1);
        statement.bindDouble(5, entity.z1);
        statement.bindDouble(6, entity.x2);
        statement.bindDouble(7, entity.y2);
        statement.bindDouble(8, entity.z2);
        if (entity.layer == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadArc = new EntityInsertionAdapter<CadArc>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Arcs keep their centre, radius, start and sweep angles, and a single z. All values are
        // bound as given, with no unit conversion in this layer.
        return "INSERT OR ABORT INTO `cad_arc` (`id`,`fileId`,`cx`,`cy`,`radius`,`startAngle`,`sweepAngle`,`z`,`layer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadArc entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        statement.bindDouble(3, entity.cx);
        statement.bindDouble(4, entity.cy);
        statement.bindDouble(5, entity.radius);
        statement.bindDouble(6, entity.startAngle);
        statement.bindDouble(7, entity.sweepAngle);
        statement.bindDouble(8, entity.z);
        if (entity.layer == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadPolyline = new EntityInsertionAdapter<CadPolyline>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A polyline's vertices are stored as one text value in points. This class neither builds
        // nor parses that text, so its format is whatever the caller wrote.
        return "INSERT OR ABORT INTO `cad_polyline` (`id`,`fileId`,`points`,`closed`,`layer`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadPolyline entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        if (entity.points == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.points);
        }
        // SQLite has no boolean type, so closed is stored as 1 or 0. getPolylines turns it back
        // with != 0; for example, true binds 1 and reads back as true.
        final int _tmp = entity.closed ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.layer == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadSpline = new EntityInsertionAdapter<CadSpline>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Splines, like polylines, keep their geometry in the points text column. They have no
        // closed flag and no z column.
        return "INSERT OR ABORT INTO `cad_spline` (`id`,`fileId`,`points`,`layer`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadSpline entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        if (entity.points == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.points);
        }
        if (entity.layer == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadEllipse = new EntityInsertionAdapter<CadEllipse>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ellipses bind eight doubles in the order of this column list: centre x and y, major
        // axis, ratio, rotation, start angle, end angle, and then z.
        return "INSERT OR ABORT INTO `cad_ellipse` (`id`,`fileId`,`cx`,`cy`,`majorAxis`,`ratio`,`rotation`,`startAngle`,`endAngle`,`z`,`layer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadEllipse entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        statement.bindDouble(3, entity.cx);
        statement.bindDouble(4, entity.cy);
        statement.bindDouble(5, entity.majorAxis);
        statement.bindDouble(6, entity.ratio);
        statement.bindDouble(7, entity.rotation);
        statement.bindDouble(8, entity.startAngle);
        statement.bindDouble(9, entity.endAngle);
        statement.bindDouble(10, entity.z);
        if (entity.layer == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadFace = new EntityInsertionAdapter<CadFace>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Faces carry a points text like polylines, plus a filled flag and a z value.
        return "INSERT OR ABORT INTO `cad_face` (`id`,`fileId`,`points`,`filled`,`z`,`layer`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadFace entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        if (entity.points == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.points);
        }
        // filled follows the same 1/0 rule as closed. When it is read back in getFaces, any
        // nonzero value counts as true.
        final int _tmp = entity.filled ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindDouble(5, entity.z);
        if (entity.layer == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadText = new EntityInsertionAdapter<CadText>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Text entities bind their position, height and rotation as doubles, and the string itself
        // as text, which may be NULL.
        return "INSERT OR ABORT INTO `cad_text` (`id`,`fileId`,`x`,`y`,`height`,`rotation`,`text`,`layer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadText entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        statement.bindDouble(3, entity.x);
        statement.bindDouble(4, entity.y);
        statement.bindDouble(5, entity.height);
        statement.bindDouble(6, entity.rotation);
        if (entity.text == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.text);
        }
        if (entity.layer == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.layer);
        }
      }
    };
    this.__insertionAdapterOfCadLayer = new EntityInsertionAdapter<CadLayer>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Layers are stored per file by name. If two rows share the same fileId and name,
        // setLayerVisible updates both, because it matches on exactly those two columns.
        return "INSERT OR ABORT INTO `cad_layer` (`id`,`fileId`,`name`,`visible`,`color`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadLayer entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.fileId);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        // visible is stored here as 1 or 0. setLayerVisible later overwrites it in place using the
        // same encoding.
        final int _tmp = entity.visible ? 1 : 0;
        statement.bindLong(4, _tmp);
        // color is an int bound as a long and read back with getInt. Its meaning is left to the
        // caller.
        statement.bindLong(5, entity.color);
      }
    };
    this.__insertionAdapterOfCadMidline = new EntityInsertionAdapter<CadMidline>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Midlines link to their file through cadFileId and record a start station, a start point,
        // a length and a createTime. getMidlines sorts a file's midlines by createTime.
        return "INSERT OR ABORT INTO `cad_midline` (`id`,`cadFileId`,`name`,`startStation`,`startX`,`startY`,`length`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadMidline entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.cadFileId);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        statement.bindDouble(4, entity.startStation);
        statement.bindDouble(5, entity.startX);
        statement.bindDouble(6, entity.startY);
        statement.bindDouble(7, entity.length);
        // createTime is stored as a long and is the only ordering key used when reading a file's
        // midlines.
        statement.bindLong(8, entity.createTime);
      }
    };
    this.__insertionAdapterOfCadMidlineEntity = new EntityInsertionAdapter<CadMidlineEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Each link row names its midline, the kind of entity as a string, and that entity's id as
        // a long. sortOrder fixes where the row falls when getMidlineEntities reads the links
        // back.
        return "INSERT OR ABORT INTO `cad_midline_entity` (`id`,`midlineId`,`entityType`,`entityId`,`sortOrder`,`reversed`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CadMidlineEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.midlineId);
        if (entity.entityType == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.entityType);
        }
        statement.bindLong(4, entity.entityId);
        statement.bindLong(5, entity.sortOrder);
        // reversed is stored as 1 or 0 like the other flags, and getMidlineEntities restores it
        // with != 0.
        final int _tmp = entity.reversed ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    // The delete and update statements take their parameters by position starting at 1. Each
    // method binds its values before running, so one compiled statement can serve successive
    // calls.
    this.__preparedStmtOfDeleteFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes only the cad_file row. Rows in the other tables that carry this file's id are
        // handled by the per-file delete methods.
        final String _query = "DELETE FROM cad_file WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDrawDataByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the draw record stored for the given file id.
        final String _query = "DELETE FROM cad_drawdata WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePointsByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_point WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLinesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_line WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteArcsByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_arc WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePolylinesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_polyline WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSplinesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_spline WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEllipsesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_ellipse WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFacesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_face WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTextsByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_text WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetLayerVisible = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameter order is visible, then fileId, then name, and setLayerVisible binds in that
        // order. The value to set comes first even though it takes no part in the match.
        final String _query = "UPDATE cad_layer SET visible = ? WHERE fileId = ? AND name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLayersByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_layer WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMidline = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_midline WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMidlinesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Filters on cadFileId, the midline table's link column, rather than fileId.
        final String _query = "DELETE FROM cad_midline WHERE cadFileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMidlineEntities = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cad_midline_entity WHERE midlineId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMidlineEntitiesByFile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Because the subquery reads cad_midline, this statement must run before
        // deleteMidlinesByFile. Once the midlines are gone, the subquery finds no ids and the link
        // rows stay behind. For example, for file 4 with midlines 10 and 11, the links of 10 and
        // 11 are removed only while those two midline rows still exist.
        final String _query = "DELETE FROM cad_midline_entity WHERE midlineId IN (SELECT id FROM cad_midline WHERE cadFileId = ?)";
        return _query;
      }
    };
  }

  @Override
  public long insertFile(final CadFile file) {
    // Checks that the call is not inside a suspending transaction before this blocking transaction
    // is opened on the current thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite assigned. With id 0, the nullif rule makes
      // this a fresh key to store on children; otherwise it is the id that was passed in.
      final long _result = __insertionAdapterOfCadFile.insertAndReturnId(file);
      // Marking the transaction successful before endTransaction is what commits it. If the insert
      // throws, this line is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path, so a failed insert never leaves the transaction open. If the caller
      // already holds an outer transaction, this one nests inside it, and a failure here also
      // makes the outer transaction roll back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertDrawData(final CadDrawRecord drawData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert discards the row id. None is needed, because the key for draw data is the fileId
      // the caller has already bound.
      __insertionAdapterOfCadDrawRecord.insert(drawData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertPoints(final List<CadPoint> points) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All points are inserted in one transaction, so the batch is all-or-nothing. For three
      // points where the second conflicts, the exception also rolls back the first, and no ids are
      // returned. The ids that are returned follow the order of the input list.
      final List<Long> _result = __insertionAdapterOfCadPoint.insertAndReturnIdsList(points);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertLines(final List<CadLine> lines) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Works as the same all-or-nothing batch as insertPoints. The returned list holds one row id
      // per line, in input order.
      final List<Long> _result = __insertionAdapterOfCadLine.insertAndReturnIdsList(lines);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertArcs(final List<CadArc> arcs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Arcs are inserted as one batch under one transaction. A conflict on any arc leaves none of
      // the batch stored.
      final List<Long> _result = __insertionAdapterOfCadArc.insertAndReturnIdsList(arcs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertPolylines(final List<CadPolyline> polylines) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch, vertex text included, is written inside this single transaction and
      // committed only after the last polyline is inserted.
      final List<Long> _result = __insertionAdapterOfCadPolyline.insertAndReturnIdsList(polylines);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertSplines(final List<CadSpline> splines) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfCadSpline.insertAndReturnIdsList(splines);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertEllipses(final List<CadEllipse> ellipses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Works like the other batch inserts: the returned row ids line up one-to-one with the input
      // ellipses.
      final List<Long> _result = __insertionAdapterOfCadEllipse.insertAndReturnIdsList(ellipses);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertFaces(final List<CadFace> faces) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfCadFace.insertAndReturnIdsList(faces);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertTexts(final List<CadText> texts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Text rows are inserted in one batch. A null text or layer field is stored as NULL rather
      // than causing a failure.
      final List<Long> _result = __insertionAdapterOfCadText.insertAndReturnIdsList(texts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertLayers(final List<CadLayer> layers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The layer ids returned here are not what setLayerVisible matches on. Visibility updates go
      // by fileId and name, not by these ids.
      final List<Long> _result = __insertionAdapterOfCadLayer.insertAndReturnIdsList(layers);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertMidline(final CadMidline midline) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the midline's new key. That key is the midlineId the insertMidlineEntities rows
      // must carry, and the id that deleteMidline, getMidline and getMidlineEntities take.
      final long _result = __insertionAdapterOfCadMidline.insertAndReturnId(midline);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertMidlineEntities(final List<CadMidlineEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The link rows are inserted as one batch. Each must already hold the midlineId of an
      // existing midline for getMidlineEntities to find it, and their sortOrder values decide the
      // order in which they are read back.
      final List<Long> _result = __insertionAdapterOfCadMidlineEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFile(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The matching release in the outer finally
    // returns it so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFile.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction begins. Binding on every call replaces the value left
    // over from the previous use.
    _stmt.bindLong(_argIndex, id);
    try {
      // Even a single DELETE is wrapped in a transaction, so this method commits and rolls back
      // the same way the insert methods do when called inside an outer transaction.
      __db.beginTransaction();
      try {
        // The count of deleted rows is ignored, so deleting an id that does not exist completes
        // silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is released in its own finally after the transaction has ended. It goes back
      // to the shared slot whether the delete succeeded or threw.
      __preparedStmtOfDeleteFile.release(_stmt);
    }
  }

  @Override
  public void deleteDrawDataByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDrawDataByFile.acquire();
    int _argIndex = 1;
    // The same file id is what each of the ByFile deletes below takes, one table per method.
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDrawDataByFile.release(_stmt);
    }
  }

  @Override
  public void deletePointsByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePointsByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        // Removes every point of the file in one statement; a file with no points leaves the table
        // unchanged.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeletePointsByFile.release(_stmt);
    }
  }

  @Override
  public void deleteLinesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLinesByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteLinesByFile.release(_stmt);
    }
  }

  @Override
  public void deleteArcsByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteArcsByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteArcsByFile.release(_stmt);
    }
  }

  @Override
  public void deletePolylinesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePolylinesByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeletePolylinesByFile.release(_stmt);
    }
  }

  @Override
  public void deleteSplinesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSplinesByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSplinesByFile.release(_stmt);
    }
  }

  @Override
  public void deleteEllipsesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEllipsesByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEllipsesByFile.release(_stmt);
    }
  }

  @Override
  public void deleteFacesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFacesByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteFacesByFile.release(_stmt);
    }
  }

  @Override
  public void deleteTextsByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTextsByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteTextsByFile.release(_stmt);
    }
  }

  @Override
  public void setLayerVisible(final long fileId, final String name, final boolean visible) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLayerVisible.acquire();
    int _argIndex = 1;
    // visible is converted to 1 or 0 for parameter 1, matching the encoding the layer adapter
    // writes.
    final int _tmp = visible ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fileId);
    _argIndex = 3;
    // A null name binds SQL NULL, and name = NULL is never true in SQL. Such a call therefore
    // updates no rows; it does not match layers whose name is null.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    try {
      __db.beginTransaction();
      try {
        // Every layer of the file whose name matches is updated. If none match, nothing changes
        // and no error is raised.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetLayerVisible.release(_stmt);
    }
  }

  @Override
  public void deleteLayersByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLayersByFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteLayersByFile.release(_stmt);
    }
  }

  @Override
  public void deleteMidline(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMidline.acquire();
    int _argIndex = 1;
    // Removes only the midline row. Its link rows in cad_midline_entity are removed by
    // deleteMidlineEntities with the same id.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMidline.release(_stmt);
    }
  }

  @Override
  public void deleteMidlinesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMidlinesByFile.acquire();
    int _argIndex = 1;
    // Removes all midlines of a file by cadFileId. Run deleteMidlineEntitiesByFile first, because
    // its subquery needs these rows to find the links.
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMidlinesByFile.release(_stmt);
    }
  }

  @Override
  public void deleteMidlineEntities(final long midlineId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMidlineEntities.acquire();
    int _argIndex = 1;
    // Binds the midline key returned earlier by insertMidline; links of other midlines are
    // untouched.
    _stmt.bindLong(_argIndex, midlineId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMidlineEntities.release(_stmt);
    }
  }

  @Override
  public void deleteMidlineEntitiesByFile(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMidlineEntitiesByFile.acquire();
    int _argIndex = 1;
    // The file id is bound into the subquery, not compared with any column of cad_midline_entity
    // itself.
    _stmt.bindLong(_argIndex, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMidlineEntitiesByFile.release(_stmt);
    }
  }

  @Override
  public List<CadFile> getAllFiles() {
    // Lists the newest import first: importTime values 100, 300 and 200 come back as 300, 200,
    // 100. Files with equal times come back in no specified order.
    final String _sql = "SELECT * FROM cad_file ORDER BY importTime DESC";
    // RoomSQLiteQuery.acquire takes the SQL and its argument count, which is 0 here. The release
    // in the finally returns the query object to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the SELECT without copying the cursor and without a cancellation signal.
    // The cursor is closed in the finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. This keeps the mapping
      // correct if the table's columns are reordered, but a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfXMin = CursorUtil.getColumnIndexOrThrow(_cursor, "xMin");
      final int _cursorIndexOfYMin = CursorUtil.getColumnIndexOrThrow(_cursor, "yMin");
      final int _cursorIndexOfXMax = CursorUtil.getColumnIndexOrThrow(_cursor, "xMax");
      final int _cursorIndexOfYMax = CursorUtil.getColumnIndexOrThrow(_cursor, "yMax");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfLineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lineCount");
      final int _cursorIndexOfArcCount = CursorUtil.getColumnIndexOrThrow(_cursor, "arcCount");
      final int _cursorIndexOfPolylineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "polylineCount");
      final int _cursorIndexOfSplineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "splineCount");
      final int _cursorIndexOfEllipseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ellipseCount");
      final int _cursorIndexOfFaceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "faceCount");
      final int _cursorIndexOfTextCount = CursorUtil.getColumnIndexOrThrow(_cursor, "textCount");
      final int _cursorIndexOfCircleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "circleCount");
      // The list is sized from the row count. An empty table gives an empty list, never null.
      final List<CadFile> _result = new ArrayList<CadFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadFile _item;
        _item = new CadFile();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        // Text columns are checked for NULL, so a stored NULL becomes a Java null rather than
        // being passed through getString.
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _item.contentHash = null;
        } else {
          _item.contentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        _item.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        _item.xMin = _cursor.getDouble(_cursorIndexOfXMin);
        _item.yMin = _cursor.getDouble(_cursorIndexOfYMin);
        _item.xMax = _cursor.getDouble(_cursorIndexOfXMax);
        _item.yMax = _cursor.getDouble(_cursorIndexOfYMax);
        // The count columns are read with getInt, matching the int fields that the adapter widened
        // to long when binding.
        _item.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _item.lineCount = _cursor.getInt(_cursorIndexOfLineCount);
        _item.arcCount = _cursor.getInt(_cursorIndexOfArcCount);
        _item.polylineCount = _cursor.getInt(_cursorIndexOfPolylineCount);
        _item.splineCount = _cursor.getInt(_cursorIndexOfSplineCount);
        _item.ellipseCount = _cursor.getInt(_cursorIndexOfEllipseCount);
        _item.faceCount = _cursor.getInt(_cursorIndexOfFaceCount);
        _item.textCount = _cursor.getInt(_cursorIndexOfTextCount);
        _item.circleCount = _cursor.getInt(_cursorIndexOfCircleCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query are released on every path, including when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CadFile getFile(final long id) {
    final String _sql = "SELECT * FROM cad_file WHERE id = ?";
    // The query is acquired with room for one argument, which is the id bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfXMin = CursorUtil.getColumnIndexOrThrow(_cursor, "xMin");
      final int _cursorIndexOfYMin = CursorUtil.getColumnIndexOrThrow(_cursor, "yMin");
      final int _cursorIndexOfXMax = CursorUtil.getColumnIndexOrThrow(_cursor, "xMax");
      final int _cursorIndexOfYMax = CursorUtil.getColumnIndexOrThrow(_cursor, "yMax");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfLineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lineCount");
      final int _cursorIndexOfArcCount = CursorUtil.getColumnIndexOrThrow(_cursor, "arcCount");
      final int _cursorIndexOfPolylineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "polylineCount");
      final int _cursorIndexOfSplineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "splineCount");
      final int _cursorIndexOfEllipseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ellipseCount");
      final int _cursorIndexOfFaceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "faceCount");
      final int _cursorIndexOfTextCount = CursorUtil.getColumnIndexOrThrow(_cursor, "textCount");
      final int _cursorIndexOfCircleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "circleCount");
      final CadFile _result;
      // moveToFirst decides between returning a mapped CadFile and returning null. Only the first
      // row is read.
      if (_cursor.moveToFirst()) {
        _result = new CadFile();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _result.fileName = null;
        } else {
          _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _result.contentHash = null;
        } else {
          _result.contentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        _result.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        _result.xMin = _cursor.getDouble(_cursorIndexOfXMin);
        _result.yMin = _cursor.getDouble(_cursorIndexOfYMin);
        _result.xMax = _cursor.getDouble(_cursorIndexOfXMax);
        _result.yMax = _cursor.getDouble(_cursorIndexOfYMax);
        _result.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _result.lineCount = _cursor.getInt(_cursorIndexOfLineCount);
        _result.arcCount = _cursor.getInt(_cursorIndexOfArcCount);
        _result.polylineCount = _cursor.getInt(_cursorIndexOfPolylineCount);
        _result.splineCount = _cursor.getInt(_cursorIndexOfSplineCount);
        _result.ellipseCount = _cursor.getInt(_cursorIndexOfEllipseCount);
        _result.faceCount = _cursor.getInt(_cursorIndexOfFaceCount);
        _result.textCount = _cursor.getInt(_cursorIndexOfTextCount);
        _result.circleCount = _cursor.getInt(_cursorIndexOfCircleCount);
      } else {
        // An unknown id yields null instead of an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CadFile getFileByHash(final String hash) {
    // LIMIT 1 has no ORDER BY here, so if several files share a contentHash, SQLite decides which
    // one comes back.
    final String _sql = "SELECT * FROM cad_file WHERE contentHash = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds SQL NULL, and contentHash = NULL matches nothing. getFileByHash(null)
    // therefore returns null even when stored files have a null hash.
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoadLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadLineId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfImportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "importTime");
      final int _cursorIndexOfXMin = CursorUtil.getColumnIndexOrThrow(_cursor, "xMin");
      final int _cursorIndexOfYMin = CursorUtil.getColumnIndexOrThrow(_cursor, "yMin");
      final int _cursorIndexOfXMax = CursorUtil.getColumnIndexOrThrow(_cursor, "xMax");
      final int _cursorIndexOfYMax = CursorUtil.getColumnIndexOrThrow(_cursor, "yMax");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfLineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lineCount");
      final int _cursorIndexOfArcCount = CursorUtil.getColumnIndexOrThrow(_cursor, "arcCount");
      final int _cursorIndexOfPolylineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "polylineCount");
      final int _cursorIndexOfSplineCount = CursorUtil.getColumnIndexOrThrow(_cursor, "splineCount");
      final int _cursorIndexOfEllipseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ellipseCount");
      final int _cursorIndexOfFaceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "faceCount");
      final int _cursorIndexOfTextCount = CursorUtil.getColumnIndexOrThrow(_cursor, "textCount");
      final int _cursorIndexOfCircleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "circleCount");
      final CadFile _result;
      if (_cursor.moveToFirst()) {
        _result = new CadFile();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.roadLineId = _cursor.getLong(_cursorIndexOfRoadLineId);
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _result.fileName = null;
        } else {
          _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _result.contentHash = null;
        } else {
          _result.contentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        _result.importTime = _cursor.getLong(_cursorIndexOfImportTime);
        _result.xMin = _cursor.getDouble(_cursorIndexOfXMin);
        _result.yMin = _cursor.getDouble(_cursorIndexOfYMin);
        _result.xMax = _cursor.getDouble(_cursorIndexOfXMax);
        _result.yMax = _cursor.getDouble(_cursorIndexOfYMax);
        _result.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _result.lineCount = _cursor.getInt(_cursorIndexOfLineCount);
        _result.arcCount = _cursor.getInt(_cursorIndexOfArcCount);
        _result.polylineCount = _cursor.getInt(_cursorIndexOfPolylineCount);
        _result.splineCount = _cursor.getInt(_cursorIndexOfSplineCount);
        _result.ellipseCount = _cursor.getInt(_cursorIndexOfEllipseCount);
        _result.faceCount = _cursor.getInt(_cursorIndexOfFaceCount);
        _result.textCount = _cursor.getInt(_cursorIndexOfTextCount);
        _result.circleCount = _cursor.getInt(_cursorIndexOfCircleCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CadDrawRecord getDrawData(final long fileId) {
    // Reads the draw record for a file. There is no ORDER BY, and only the first row found is
    // mapped.
    final String _sql = "SELECT * FROM cad_drawdata WHERE fileId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final CadDrawRecord _result;
      // A missing record gives null. A record whose data column is NULL gives a CadDrawRecord with
      // null data, so callers can tell the two cases apart.
      if (_cursor.moveToFirst()) {
        _result = new CadDrawRecord();
        _result.fileId = _cursor.getLong(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfData)) {
          _result.data = null;
        } else {
          _result.data = _cursor.getString(_cursorIndexOfData);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadPoint> getPoints(final long fileId) {
    // ORDER BY id returns points in key order. For keys SQLite assigned through the nullif rule,
    // that is the order in which a batch was inserted.
    final String _sql = "SELECT * FROM cad_point WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfZ = CursorUtil.getColumnIndexOrThrow(_cursor, "z");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      // A file with no points, or an unknown fileId, gives an empty list.
      final List<CadPoint> _result = new ArrayList<CadPoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadPoint _item;
        _item = new CadPoint();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.z = _cursor.getDouble(_cursorIndexOfZ);
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadLine> getLines(final long fileId) {
    // Lines come back in id order, with both endpoints restored into the same fields the adapter
    // bound them from.
    final String _sql = "SELECT * FROM cad_line WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfX1 = CursorUtil.getColumnIndexOrThrow(_cursor, "x1");
      final int _cursorIndexOfY1 = CursorUtil.getColumnIndexOrThrow(_cursor, "y1");
      final int _cursorIndexOfZ1 = CursorUtil.getColumnIndexOrThrow(_cursor, "z1");
      final int _cursorIndexOfX2 = CursorUtil.getColumnIndexOrThrow(_cursor, "x2");
      final int _cursorIndexOfY2 = CursorUtil.getColumnIndexOrThrow(_cursor, "y2");
      final int _cursorIndexOfZ2 = CursorUtil.getColumnIndexOrThrow(_cursor, "z2");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadLine> _result = new ArrayList<CadLine>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadLine _item;
        _item = new CadLine();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.x1 = _cursor.getDouble(_cursorIndexOfX1);
        _item.y1 = _cursor.getDouble(_cursorIndexOfY1);
        _item.z1 = _cursor.getDouble(_cursorIndexOfZ1);
        _item.x2 = _cursor.getDouble(_cursorIndexOfX2);
        _item.y2 = _cursor.getDouble(_cursorIndexOfY2);
        _item.z2 = _cursor.getDouble(_cursorIndexOfZ2);
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadArc> getArcs(final long fileId) {
    // Arcs come back in id order, with their angles exactly as stored. Any conversion between
    // angle conventions is left to the caller.
    final String _sql = "SELECT * FROM cad_arc WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfCx = CursorUtil.getColumnIndexOrThrow(_cursor, "cx");
      final int _cursorIndexOfCy = CursorUtil.getColumnIndexOrThrow(_cursor, "cy");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfStartAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "startAngle");
      final int _cursorIndexOfSweepAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "sweepAngle");
      final int _cursorIndexOfZ = CursorUtil.getColumnIndexOrThrow(_cursor, "z");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadArc> _result = new ArrayList<CadArc>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadArc _item;
        _item = new CadArc();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.cx = _cursor.getDouble(_cursorIndexOfCx);
        _item.cy = _cursor.getDouble(_cursorIndexOfCy);
        _item.radius = _cursor.getDouble(_cursorIndexOfRadius);
        _item.startAngle = _cursor.getDouble(_cursorIndexOfStartAngle);
        _item.sweepAngle = _cursor.getDouble(_cursorIndexOfSweepAngle);
        _item.z = _cursor.getDouble(_cursorIndexOfZ);
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadPolyline> getPolylines(final long fileId) {
    // Polyline rows come back in id order, and the points text is returned unparsed.
    final String _sql = "SELECT * FROM cad_polyline WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadPolyline> _result = new ArrayList<CadPolyline>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadPolyline _item;
        _item = new CadPolyline();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfPoints)) {
          _item.points = null;
        } else {
          _item.points = _cursor.getString(_cursorIndexOfPoints);
        }
        // closed is read as an int, and any nonzero value counts as true. This is the inverse of
        // the 1/0 binding in the adapter.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfClosed);
        _item.closed = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadSpline> getSplines(final long fileId) {
    // Splines come back in id order, each with its points text and layer, either of which may be
    // null.
    final String _sql = "SELECT * FROM cad_spline WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadSpline> _result = new ArrayList<CadSpline>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadSpline _item;
        _item = new CadSpline();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfPoints)) {
          _item.points = null;
        } else {
          _item.points = _cursor.getString(_cursorIndexOfPoints);
        }
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadEllipse> getEllipses(final long fileId) {
    // Ellipses come back in id order, with all eight stored doubles copied straight into the
    // entity.
    final String _sql = "SELECT * FROM cad_ellipse WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfCx = CursorUtil.getColumnIndexOrThrow(_cursor, "cx");
      final int _cursorIndexOfCy = CursorUtil.getColumnIndexOrThrow(_cursor, "cy");
      final int _cursorIndexOfMajorAxis = CursorUtil.getColumnIndexOrThrow(_cursor, "majorAxis");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfStartAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "startAngle");
      final int _cursorIndexOfEndAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "endAngle");
      final int _cursorIndexOfZ = CursorUtil.getColumnIndexOrThrow(_cursor, "z");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadEllipse> _result = new ArrayList<CadEllipse>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadEllipse _item;
        _item = new CadEllipse();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.cx = _cursor.getDouble(_cursorIndexOfCx);
        _item.cy = _cursor.getDouble(_cursorIndexOfCy);
        _item.majorAxis = _cursor.getDouble(_cursorIndexOfMajorAxis);
        _item.ratio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.rotation = _cursor.getDouble(_cursorIndexOfRotation);
        _item.startAngle = _cursor.getDouble(_cursorIndexOfStartAngle);
        _item.endAngle = _cursor.getDouble(_cursorIndexOfEndAngle);
        _item.z = _cursor.getDouble(_cursorIndexOfZ);
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadFace> getFaces(final long fileId) {
    // Faces come back in id order; the z value is read with getDouble like the other coordinates.
    final String _sql = "SELECT * FROM cad_face WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfFilled = CursorUtil.getColumnIndexOrThrow(_cursor, "filled");
      final int _cursorIndexOfZ = CursorUtil.getColumnIndexOrThrow(_cursor, "z");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadFace> _result = new ArrayList<CadFace>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadFace _item;
        _item = new CadFace();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfPoints)) {
          _item.points = null;
        } else {
          _item.points = _cursor.getString(_cursorIndexOfPoints);
        }
        // filled is restored with != 0, so a stored 1 reads back as true and a stored 0 as false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFilled);
        _item.filled = _tmp != 0;
        _item.z = _cursor.getDouble(_cursorIndexOfZ);
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadText> getTexts(final long fileId) {
    // Text entities come back in id order, and the string and the layer name are each null when
    // stored as NULL.
    final String _sql = "SELECT * FROM cad_text WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final List<CadText> _result = new ArrayList<CadText>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadText _item;
        _item = new CadText();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.x = _cursor.getDouble(_cursorIndexOfX);
        _item.y = _cursor.getDouble(_cursorIndexOfY);
        _item.height = _cursor.getDouble(_cursorIndexOfHeight);
        _item.rotation = _cursor.getDouble(_cursorIndexOfRotation);
        if (_cursor.isNull(_cursorIndexOfText)) {
          _item.text = null;
        } else {
          _item.text = _cursor.getString(_cursorIndexOfText);
        }
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _item.layer = null;
        } else {
          _item.layer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadLayer> getLayers(final long fileId) {
    // Layers come back in id order with their current visible flag, including any change made
    // through setLayerVisible.
    final String _sql = "SELECT * FROM cad_layer WHERE fileId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final List<CadLayer> _result = new ArrayList<CadLayer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadLayer _item;
        _item = new CadLayer();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        // visible is read as an int and converted with != 0, matching the 1/0 written both by the
        // adapter and by setLayerVisible.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp != 0;
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadMidline> getMidlines(final long fileId) {
    // Returns a file's midlines in ascending createTime order; for example, createTime values 50,
    // 20 and 80 come back as 20, 50, 80. The filter column is cadFileId, not fileId.
    final String _sql = "SELECT * FROM cad_midline WHERE cadFileId = ? ORDER BY createTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCadFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "cadFileId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final List<CadMidline> _result = new ArrayList<CadMidline>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadMidline _item;
        _item = new CadMidline();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.cadFileId = _cursor.getLong(_cursorIndexOfCadFileId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _item.startX = _cursor.getDouble(_cursorIndexOfStartX);
        _item.startY = _cursor.getDouble(_cursorIndexOfStartY);
        _item.length = _cursor.getDouble(_cursorIndexOfLength);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CadMidline getMidline(final long id) {
    // Looks a single midline up by its key. If no row has that id, the method returns null.
    final String _sql = "SELECT * FROM cad_midline WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCadFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "cadFileId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStartStation = CursorUtil.getColumnIndexOrThrow(_cursor, "startStation");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final CadMidline _result;
      if (_cursor.moveToFirst()) {
        _result = new CadMidline();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.cadFileId = _cursor.getLong(_cursorIndexOfCadFileId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.startStation = _cursor.getDouble(_cursorIndexOfStartStation);
        _result.startX = _cursor.getDouble(_cursorIndexOfStartX);
        _result.startY = _cursor.getDouble(_cursorIndexOfStartY);
        _result.length = _cursor.getDouble(_cursorIndexOfLength);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CadMidlineEntity> getMidlineEntities(final long midlineId) {
    // Links come back in ascending sortOrder; for example, sortOrder 2, 0 and 1 are read as 0, 1,
    // 2. Rows with equal sortOrder have no defined order relative to each other.
    final String _sql = "SELECT * FROM cad_midline_entity WHERE midlineId = ? ORDER BY sortOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, midlineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMidlineId = CursorUtil.getColumnIndexOrThrow(_cursor, "midlineId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfReversed = CursorUtil.getColumnIndexOrThrow(_cursor, "reversed");
      final List<CadMidlineEntity> _result = new ArrayList<CadMidlineEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CadMidlineEntity _item;
        _item = new CadMidlineEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.midlineId = _cursor.getLong(_cursorIndexOfMidlineId);
        if (_cursor.isNull(_cursorIndexOfEntityType)) {
          _item.entityType = null;
        } else {
          _item.entityType = _cursor.getString(_cursorIndexOfEntityType);
        }
        _item.entityId = _cursor.getLong(_cursorIndexOfEntityId);
        // sortOrder is read with getInt, so the ordering field on the entity is an int even though
        // it was bound as a long.
        _item.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final int _tmp;
        // reversed is restored from its 1/0 storage with != 0.
        _tmp = _cursor.getInt(_cursorIndexOfReversed);
        _item.reversed = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this class needs no type converters. Every field maps directly to a long, double
  // or text binding, with booleans stored as 1 or 0.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
