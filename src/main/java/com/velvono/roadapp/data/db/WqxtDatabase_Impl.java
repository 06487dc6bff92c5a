/*
 * Defines the Room database that backs the app's data layer. It declares 37 SQLite tables and
 * creates, drops, checks and clears them, and it hands out 25 DAO implementations. RoomDatabase
 * drives the lifecycle through createOpenHelper. There, a RoomOpenHelper.Delegate builds a fresh
 * schema in createAllTables, compares each live table with its expected TableInfo in
 * onValidateSchema, and in onOpen turns on foreign keys and starts invalidation tracking before
 * the builder's callbacks run. The same list of table names appears in createAllTables,
 * dropAllTables, createInvalidationTracker and clearAllTables, and the four lists must stay in
 * step. Each DAO getter builds its implementation once, under double-checked locking, and returns
 * that same object on every later call.
 */
package com.velvono.roadapp.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velvono.roadapp.data.db.dao.BridgeDao;
import com.velvono.roadapp.data.db.dao.BridgeDao_Impl;
import com.velvono.roadapp.data.db.dao.CadDao;
import com.velvono.roadapp.data.db.dao.CadDao_Impl;
import com.velvono.roadapp.data.db.dao.ControlPointDao;
import com.velvono.roadapp.data.db.dao.ControlPointDao_Impl;
import com.velvono.roadapp.data.db.dao.CoordSettingDao;
import com.velvono.roadapp.data.db.dao.CoordSettingDao_Impl;
import com.velvono.roadapp.data.db.dao.GpsSettingDao;
import com.velvono.roadapp.data.db.dao.GpsSettingDao_Impl;
import com.velvono.roadapp.data.db.dao.IntersectionPointDao;
import com.velvono.roadapp.data.db.dao.IntersectionPointDao_Impl;
import com.velvono.roadapp.data.db.dao.LineElementDao;
import com.velvono.roadapp.data.db.dao.LineElementDao_Impl;
import com.velvono.roadapp.data.db.dao.MidCenterPileCoordDao;
import com.velvono.roadapp.data.db.dao.MidCenterPileCoordDao_Impl;
import com.velvono.roadapp.data.db.dao.MidLineElementDao;
import com.velvono.roadapp.data.db.dao.MidLineElementDao_Impl;
import com.velvono.roadapp.data.db.dao.MidSuperelevationCalcDao;
import com.velvono.roadapp.data.db.dao.MidSuperelevationCalcDao_Impl;
import com.velvono.roadapp.data.db.dao.OutCenterPileResultDao;
import com.velvono.roadapp.data.db.dao.OutCenterPileResultDao_Impl;
import com.velvono.roadapp.data.db.dao.OutLayoutDataDao;
import com.velvono.roadapp.data.db.dao.OutLayoutDataDao_Impl;
import com.velvono.roadapp.data.db.dao.OutSidePileCoordDao;
import com.velvono.roadapp.data.db.dao.OutSidePileCoordDao_Impl;
import com.velvono.roadapp.data.db.dao.OutSubgradeDesignDao;
import com.velvono.roadapp.data.db.dao.OutSubgradeDesignDao_Impl;
import com.velvono.roadapp.data.db.dao.ProjectDao;
import com.velvono.roadapp.data.db.dao.ProjectDao_Impl;
import com.velvono.roadapp.data.db.dao.RetainingWallListDao;
import com.velvono.roadapp.data.db.dao.RetainingWallListDao_Impl;
import com.velvono.roadapp.data.db.dao.RetainingWallShapeDao;
import com.velvono.roadapp.data.db.dao.RetainingWallShapeDao_Impl;
import com.velvono.roadapp.data.db.dao.RoadLineDao;
import com.velvono.roadapp.data.db.dao.RoadLineDao_Impl;
import com.velvono.roadapp.data.db.dao.SlopeDesignDao;
import com.velvono.roadapp.data.db.dao.SlopeDesignDao_Impl;
import com.velvono.roadapp.data.db.dao.StandardCrossSectionDao;
import com.velvono.roadapp.data.db.dao.StandardCrossSectionDao_Impl;
import com.velvono.roadapp.data.db.dao.StructureDao;
import com.velvono.roadapp.data.db.dao.StructureDao_Impl;
import com.velvono.roadapp.data.db.dao.SuperelevationParamDao;
import com.velvono.roadapp.data.db.dao.SuperelevationParamDao_Impl;
import com.velvono.roadapp.data.db.dao.TunnelListDao;
import com.velvono.roadapp.data.db.dao.TunnelListDao_Impl;
import com.velvono.roadapp.data.db.dao.TunnelShapeDao;
import com.velvono.roadapp.data.db.dao.TunnelShapeDao_Impl;
import com.velvono.roadapp.data.db.dao.VerticalProfileDao;
import com.velvono.roadapp.data.db.dao.VerticalProfileDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of WqxtDatabase. RoomDatabase calls createOpenHelper and
 * createInvalidationTracker while it is initialised from the builder's DatabaseConfiguration.
 * Callers use the DAO getters at the end of the class to reach the tables. All connection handling
 * and transactions go through the RoomDatabase superclass, and this class adds only the schema and
 * the DAO caches.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WqxtDatabase_Impl extends WqxtDatabase {
  // Holds the cached ProjectDao, which stays null until projectDao() first runs. The field is
  // volatile, so a reference written inside the synchronized block is seen by the unsynchronized
  // null check in other threads. Without it, a thread could see a reference to a ProjectDao_Impl
  // that has not finished construction. No code here resets the field, so the DAO lives as long as
  // this database object. Every DAO field below follows the same rule, one field per getter.
  private volatile ProjectDao _projectDao;

  private volatile RoadLineDao _roadLineDao;

  private volatile GpsSettingDao _gpsSettingDao;

  private volatile CoordSettingDao _coordSettingDao;

  // The cache read by cadDao(). It is filled by the same lazy, once-only creation as _projectDao.
  private volatile CadDao _cadDao;

  private volatile IntersectionPointDao _intersectionPointDao;

  private volatile LineElementDao _lineElementDao;

  private volatile ControlPointDao _controlPointDao;

  private volatile VerticalProfileDao _verticalProfileDao;

  private volatile SuperelevationParamDao _superelevationParamDao;

  private volatile StandardCrossSectionDao _standardCrossSectionDao;

  private volatile SlopeDesignDao _slopeDesignDao;

  private volatile StructureDao _structureDao;

  private volatile BridgeDao _bridgeDao;

  private volatile TunnelListDao _tunnelListDao;

  private volatile TunnelShapeDao _tunnelShapeDao;

  private volatile RetainingWallListDao _retainingWallListDao;

  private volatile RetainingWallShapeDao _retainingWallShapeDao;

  // Holds the first of the Mid-prefixed DAO caches. Like the rest, it is null until its getter
  // runs and is never cleared afterwards.
  private volatile MidCenterPileCoordDao _midCenterPileCoordDao;

  private volatile MidLineElementDao _midLineElementDao;

  private volatile MidSuperelevationCalcDao _midSuperelevationCalcDao;

  // Holds the first of the Out-prefixed DAO caches. It follows the same lazy pattern and is filled
  // by outCenterPileResultDao().
  private volatile OutCenterPileResultDao _outCenterPileResultDao;

  private volatile OutSidePileCoordDao _outSidePileCoordDao;

  private volatile OutSubgradeDesignDao _outSubgradeDesignDao;

  private volatile OutLayoutDataDao _outLayoutDataDao;

  // Builds the SupportSQLiteOpenHelper that RoomDatabase uses for every connection to this
  // database. The SQLite callback is a RoomOpenHelper that wraps the delegate defined inline
  // below. On each open, RoomOpenHelper runs the builder's migrations and onValidateSchema when
  // the stored version differs from the delegate's, then checks the stored row in
  // room_master_table. The helper itself comes from the factory held in config, so the SQLite
  // implementation is chosen by the builder and not here.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(33) gives the schema version. The two strings passed after the delegate's closing
    // brace are the values RoomOpenHelper accepts in room_master_table on open. The first of them
    // is the same literal that createAllTables writes. A database whose stored value matches
    // neither string is refused with an exception. The exception comes only after any migration
    // path has run for a differing version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(33) {
      // Builds the whole schema on a new database. RoomOpenHelper also calls it right after
      // dropAllTables when it falls back to destructive migration. Every statement uses IF NOT
      // EXISTS, so running it over existing tables leaves them and their rows untouched. Each
      // table is followed by its index, and the last two statements set up and fill the identity
      // row that later opens check.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // project rows are the parents of road_line, gps_setting and coord_setting. The id column
        // uses AUTOINCREMENT, so SQLite records the highest id in sqlite_sequence and never gives
        // out a used id again. For example, with ids 1, 2 and 3, deleting 3 and inserting gives 4,
        // not 3. name is nullable. currentRoadLineId is a NOT NULL integer with no foreign key, so
        // SQLite does not check that it names an existing road_line row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `project` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `createTime` INTEGER NOT NULL, `currentRoadLineId` INTEGER NOT NULL)");
        // The unique index makes two projects with the same non-null name conflict. SQLite treats
        // each NULL as distinct, so any number of projects may have a NULL name. An insert or
        // update that repeats a name breaks the index, and what follows depends on the conflict
        // strategy of the statement that wrote it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_project_name` ON `project` (`name`)");
        // Each road line belongs to one project through projectId. With ON DELETE CASCADE,
        // deleting project 5 deletes every road_line row whose projectId is 5, but only while
        // foreign keys are on for the connection, which onOpen sets. The cascade stops at
        // road_line: cad_file, jd_file and the other roadLineId tables declare no foreign key, so
        // their rows stay. ON UPDATE NO ACTION makes a change to a referenced project id fail when
        // that statement ends.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `name` TEXT, `excelFileName` TEXT, `importTime` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, FOREIGN KEY(`projectId`) REFERENCES `project`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The composite index is not unique, so two lines in one project may share a name, or both
        // may have a NULL name. Because projectId is its first column, the index serves filters on
        // projectId alone or on projectId and name together, but not on name alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_line_projectId_name` ON `road_line` (`projectId`, `name`)");
        // Holds GPS settings per project, removed together with their project through the cascade.
        // usePhoneGps is a NOT NULL integer, while deviceBrand, deviceModel and protocol are
        // nullable text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gps_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `deviceBrand` TEXT, `deviceModel` TEXT, `protocol` TEXT, `usePhoneGps` INTEGER NOT NULL, FOREIGN KEY(`projectId`) REFERENCES `project`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on projectId, so a project has at most one gps_setting row, and a second row for
        // the same project breaks the index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_gps_setting_projectId` ON `gps_setting` (`projectId`)");
        // Holds 48 columns: id, projectId, the nullable text coordSystem, four NOT NULL integers
        // (zone, transformMode, transformMethod, vertFitMethod) and 41 NOT NULL REAL values.
        // Because every numeric column is NOT NULL, an insert must supply each one. Java
        // primitives in the entity do that with 0 by default. Rows cascade away with their
        // project.
        db.execSQL("CREATE TABLE IF NOT EXISTS `coord_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `coordSystem` TEXT, `centralMeridian` REAL NOT NULL, `zone` INTEGER NOT NULL, `falseEast` REAL NOT NULL, `falseNorth` REAL NOT NULL, `projHeight` REAL NOT NULL, `dx` REAL NOT NULL, `dy` REAL NOT NULL, `dz` REAL NOT NULL, `rx` REAL NOT NULL, `ry` REAL NOT NULL, `rz` REAL NOT NULL, `scale` REAL NOT NULL, `dx2` REAL NOT NULL, `dy2` REAL NOT NULL, `rotate2` REAL NOT NULL, `scale2` REAL NOT NULL, `originX` REAL NOT NULL, `originY` REAL NOT NULL, `baseDx` REAL NOT NULL, `baseDy` REAL NOT NULL, `tgoDx2` REAL NOT NULL, `tgoDy2` REAL NOT NULL, `tgoRotate2` REAL NOT NULL, `tgoScale2` REAL NOT NULL, `tgoOriginX` REAL NOT NULL, `tgoOriginY` REAL NOT NULL, `vertParam1` REAL NOT NULL, `vertParam2` REAL NOT NULL, `vertParam3` REAL NOT NULL, `vertParam4` REAL NOT NULL, `vertParam5` REAL NOT NULL, `vertTgo1` REAL NOT NULL, `vertTgo2` REAL NOT NULL, `vertTgo3` REAL NOT NULL, `vertTgo4` REAL NOT NULL, `vertTgo5` REAL NOT NULL, `vertPlane1` REAL NOT NULL, `vertPlane2` REAL NOT NULL, `vertPlane3` REAL NOT NULL, `vertPlane4` REAL NOT NULL, `vertPlane5` REAL NOT NULL, `transformMode` INTEGER NOT NULL, `transformMethod` INTEGER NOT NULL, `vertFitMethod` INTEGER NOT NULL, `fixedDiff` REAL NOT NULL, FOREIGN KEY(`projectId`) REFERENCES `project`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique projectId index allows one coordinate setting per project. Together with the
        // cascade, this means a project has zero or one row here at any time.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_coord_setting_projectId` ON `coord_setting` (`projectId`)");
        // Holds one imported CAD file per row. roadLineId ties it to a road line but has no
        // foreign key, so SQLite neither checks that the line exists nor deletes these rows with
        // it. The bounding box is xMin, yMin, xMax and yMax, and there is a NOT NULL count per
        // entity kind. Nothing in the schema keeps these counts equal to the number of child rows
        // in cad_point, cad_line and the other tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `fileName` TEXT, `contentHash` TEXT, `importTime` INTEGER NOT NULL, `xMin` REAL NOT NULL, `yMin` REAL NOT NULL, `xMax` REAL NOT NULL, `yMax` REAL NOT NULL, `pointCount` INTEGER NOT NULL, `lineCount` INTEGER NOT NULL, `arcCount` INTEGER NOT NULL, `polylineCount` INTEGER NOT NULL, `splineCount` INTEGER NOT NULL, `ellipseCount` INTEGER NOT NULL, `faceCount` INTEGER NOT NULL, `textCount` INTEGER NOT NULL, `circleCount` INTEGER NOT NULL)");
        // The non-unique index on roadLineId lets listing the CAD files of one road line avoid a
        // full table scan. Several files per road line are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_file_roadLineId` ON `cad_file` (`roadLineId`)");
        // Holds child rows of a CAD file, linked through fileId with no foreign key. Deleting a
        // cad_file row leaves its points in place unless the same operation deletes them too.
        // layer is nullable text holding a layer name as a string, not an id from cad_layer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `z` REAL NOT NULL, `layer` TEXT)");
        // Indexes fileId here and in each other cad_* child table, so that loading or deleting
        // everything that belongs to one file needs no full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_point_fileId` ON `cad_point` (`fileId`)");
        // Holds a line segment as two 3D endpoints, (x1,y1,z1) and (x2,y2,z2). All six values are
        // NOT NULL, and only layer may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `x1` REAL NOT NULL, `y1` REAL NOT NULL, `z1` REAL NOT NULL, `x2` REAL NOT NULL, `y2` REAL NOT NULL, `z2` REAL NOT NULL, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_line_fileId` ON `cad_line` (`fileId`)");
        // Holds an arc as centre (cx, cy), radius, startAngle, sweepAngle and one z for the whole
        // arc. The angle units are not fixed by the schema, only the REAL type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_arc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `cx` REAL NOT NULL, `cy` REAL NOT NULL, `radius` REAL NOT NULL, `startAngle` REAL NOT NULL, `sweepAngle` REAL NOT NULL, `z` REAL NOT NULL, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_arc_fileId` ON `cad_arc` (`fileId`)");
        // points is one TEXT value, so a polyline's vertex list is stored as a single string, and
        // SQL cannot filter or index on single vertices. closed is a NOT NULL integer flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_polyline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `points` TEXT, `closed` INTEGER NOT NULL, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_polyline_fileId` ON `cad_polyline` (`fileId`)");
        // Like cad_polyline, but with no closed flag. The control points again sit in one nullable
        // TEXT column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_spline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `points` TEXT, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_spline_fileId` ON `cad_spline` (`fileId`)");
        // Holds an ellipse as centre, majorAxis, ratio, rotation, a start and end angle, and z.
        // Eleven columns in all, every one except layer NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_ellipse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `cx` REAL NOT NULL, `cy` REAL NOT NULL, `majorAxis` REAL NOT NULL, `ratio` REAL NOT NULL, `rotation` REAL NOT NULL, `startAngle` REAL NOT NULL, `endAngle` REAL NOT NULL, `z` REAL NOT NULL, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_ellipse_fileId` ON `cad_ellipse` (`fileId`)");
        // Holds a face as a TEXT points list with a NOT NULL filled flag and a single z for the
        // whole face.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_face` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `points` TEXT, `filled` INTEGER NOT NULL, `z` REAL NOT NULL, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_face_fileId` ON `cad_face` (`fileId`)");
        // Holds a text entity: its insertion point (x, y), height, rotation, and the nullable
        // string itself in column text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_text` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `height` REAL NOT NULL, `rotation` REAL NOT NULL, `text` TEXT, `layer` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_text_fileId` ON `cad_text` (`fileId`)");
        // Lists the layers of a CAD file with a visible flag and an integer color. The fileId
        // index is not unique and name is not indexed, so the schema allows the same layer name
        // twice in one file.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_layer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `name` TEXT, `visible` INTEGER NOT NULL, `color` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_layer_fileId` ON `cad_layer` (`fileId`)");
        // The link column here is cadFileId rather than fileId as in the other cad_* tables.
        // startStation, startX, startY and length are NOT NULL REALs, and createTime is a NOT NULL
        // integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_midline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cadFileId` INTEGER NOT NULL, `name` TEXT, `startStation` REAL NOT NULL, `startX` REAL NOT NULL, `startY` REAL NOT NULL, `length` REAL NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_midline_cadFileId` ON `cad_midline` (`cadFileId`)");
        // Links a midline to the CAD entities it is made of. The target is named by entityType
        // text plus entityId, with no foreign key, so SQLite cannot check that the entity exists
        // in whichever table the type means. The sequence of entities comes from sortOrder, and
        // reversed is a NOT NULL integer flag per entry.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_midline_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `midlineId` INTEGER NOT NULL, `entityType` TEXT, `entityId` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `reversed` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cad_midline_entity_midlineId` ON `cad_midline_entity` (`midlineId`)");
        // fileId is the primary key itself and has no AUTOINCREMENT, so the caller supplies it and
        // a file has at most one row. Writing a second row for the same fileId breaks the key. The
        // primary key serves as the lookup index, so no separate index is created.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cad_drawdata` (`fileId` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`fileId`))");
        // The table that onValidateSchema reports under entity IntersectionPoint. code is nullable
        // text, and station, x, y, radius, ls1 and ls2 are NOT NULL REALs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `jd_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `code` TEXT, `station` REAL NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `radius` REAL NOT NULL, `ls1` REAL NOT NULL, `ls2` REAL NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_jd_file_roadLineId_code` ON `jd_file` (`roadLineId`, `code`)");
        // Reported under entity LineElement. It has 16 columns: NOT NULL REAL stations,
        // coordinates, azimuths and radii, plus two nullable text columns, isZyz and elementType.
        db.execSQL("CREATE TABLE IF NOT EXISTS `xy_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `station` REAL NOT NULL, `radius` REAL NOT NULL, `isZyz` TEXT, `startX` REAL NOT NULL, `startY` REAL NOT NULL, `startAzimuth` REAL NOT NULL, `elementType` TEXT, `startStation` REAL NOT NULL, `endStation` REAL NOT NULL, `endX` REAL NOT NULL, `endY` REAL NOT NULL, `endAzimuth` REAL NOT NULL, `startRadius` REAL NOT NULL, `endRadius` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_xy_file_roadLineId` ON `xy_file` (`roadLineId`)");
        // Reported under entity ControlPoint. It holds planar x, y, h, latitude and longitude, and
        // srcH, all NOT NULL REAL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `kzd_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `code` TEXT, `x` REAL NOT NULL, `y` REAL NOT NULL, `h` REAL NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `srcH` REAL NOT NULL)");
        // Unique over (roadLineId, code), with the same rules as jd_file: codes repeat freely
        // across road lines but not within one, and NULL codes are not limited.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_kzd_file_roadLineId_code` ON `kzd_file` (`roadLineId`, `code`)");
        // Reported under entity VerticalProfile. It holds station, elevation and radius per row.
        // The index is not unique, so the schema does not stop two rows with the same station.
        db.execSQL("CREATE TABLE IF NOT EXISTS `zp_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `station` REAL NOT NULL, `elevation` REAL NOT NULL, `radius` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_zp_file_roadLineId` ON `zp_file` (`roadLineId`)");
        // Reported under entity SuperelevationParam. Each row covers radiusMin to radiusMax, and
        // nothing in the schema stops ranges of different rows from overlapping or having min
        // above max.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ckbz_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `radiusMin` REAL NOT NULL, `radiusMax` REAL NOT NULL, `superelev` REAL NOT NULL, `widen` REAL NOT NULL, `superelevGradientRate` REAL NOT NULL, `widenGradientRate` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ckbz_file_roadLineId` ON `ckbz_file` (`roadLineId`)");
        // Reported under entity StandardCrossSection. It pairs a W and an S column for each band:
        // left shoulder, left lane, median, right lane and right shoulder. Ten NOT NULL REALs, and
        // several rows per road line are allowed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bzdm_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `leftShoulderW` REAL NOT NULL, `leftShoulderS` REAL NOT NULL, `leftLaneW` REAL NOT NULL, `leftLaneS` REAL NOT NULL, `medianW` REAL NOT NULL, `medianS` REAL NOT NULL, `rightLaneW` REAL NOT NULL, `rightLaneS` REAL NOT NULL, `rightShoulderW` REAL NOT NULL, `rightShoulderS` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_bzdm_file_roadLineId` ON `bzdm_file` (`roadLineId`)");
        // Reported under entity SlopeDesign, with 23 columns. After ditchWidth and ditchDepth come
        // six fixed triples of platformWidth, slopeHeight and slopeRatio numbered 1 to 6. A
        // seventh level would need new columns and a schema change.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bp_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `name` TEXT, `ditchWidth` REAL NOT NULL, `ditchDepth` REAL NOT NULL, `platformWidth1` REAL NOT NULL, `slopeHeight1` REAL NOT NULL, `slopeRatio1` REAL NOT NULL, `platformWidth2` REAL NOT NULL, `slopeHeight2` REAL NOT NULL, `slopeRatio2` REAL NOT NULL, `platformWidth3` REAL NOT NULL, `slopeHeight3` REAL NOT NULL, `slopeRatio3` REAL NOT NULL, `platformWidth4` REAL NOT NULL, `slopeHeight4` REAL NOT NULL, `slopeRatio4` REAL NOT NULL, `platformWidth5` REAL NOT NULL, `slopeHeight5` REAL NOT NULL, `slopeRatio5` REAL NOT NULL, `platformWidth6` REAL NOT NULL, `slopeHeight6` REAL NOT NULL, `slopeRatio6` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_bp_file_roadLineId` ON `bp_file` (`roadLineId`)");
        // Reported under entity Structure. Here station is TEXT, unlike the REAL station columns
        // elsewhere, so SQL comparison and ORDER BY on it are textual: "100" sorts before "20".
        // skewed and type are nullable text as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS `jgw_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `station` TEXT, `intersectionAngle` REAL NOT NULL, `leftLength` REAL NOT NULL, `rightLength` REAL NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `centerElev` REAL NOT NULL, `longitudinalSlope` REAL NOT NULL, `skewed` TEXT, `type` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_jgw_file_roadLineId` ON `jgw_file` (`roadLineId`)");
        // Reported under entity Bridge, with 17 columns. spanCount is REAL, like the other
        // measures. side, brType and pierType are nullable text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ql_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `centerStation` REAL NOT NULL, `bridgeHeight` REAL NOT NULL, `bridgeLength` REAL NOT NULL, `side` TEXT, `brType` TEXT, `span` REAL NOT NULL, `spanCount` REAL NOT NULL, `approachLength` REAL NOT NULL, `designLength` REAL NOT NULL, `pierType` TEXT, `leftOffset` REAL NOT NULL, `rightOffset` REAL NOT NULL, `pierDia` REAL NOT NULL, `towerHeight` REAL NOT NULL, `towerTipDiameter` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ql_file_roadLineId` ON `ql_file` (`roadLineId`)");
        // Reported under entity TunnelList. It holds a startStation to endStation range with no
        // CHECK that start is at most end. name and side are nullable text, and offset and height
        // are NOT NULL REAL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sd_list` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `startStation` REAL NOT NULL, `endStation` REAL NOT NULL, `name` TEXT, `side` TEXT, `offset` REAL NOT NULL, `height` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sd_list_roadLineId` ON `sd_list` (`roadLineId`)");
        // Reported under entity TunnelShape, with 21 columns. After name, sectionType and
        // straightWallHeight come four groups of CpX, CpY, Radius and Angle, for top, invert, wall
        // and corner.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sd_shape` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `name` TEXT, `sectionType` TEXT, `straightWallHeight` REAL NOT NULL, `topCpX` REAL NOT NULL, `topCpY` REAL NOT NULL, `topRadius` REAL NOT NULL, `topAngle` REAL NOT NULL, `invertCpX` REAL NOT NULL, `invertCpY` REAL NOT NULL, `invertRadius` REAL NOT NULL, `invertAngle` REAL NOT NULL, `wallCpX` REAL NOT NULL, `wallCpY` REAL NOT NULL, `wallRadius` REAL NOT NULL, `wallAngle` REAL NOT NULL, `cornerCpX` REAL NOT NULL, `cornerCpY` REAL NOT NULL, `cornerRadius` REAL NOT NULL, `cornerAngle` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sd_shape_roadLineId` ON `sd_shape` (`roadLineId`)");
        // Reported under entity RetainingWallList. wallName and wallType are free text with no key
        // into dq_shape, so a list row may name a shape that does not exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dq_list` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `startStation` REAL NOT NULL, `endStation` REAL NOT NULL, `wallName` TEXT, `side` TEXT, `wallType` TEXT, `embankHeight` REAL NOT NULL, `height` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dq_list_roadLineId` ON `dq_list` (`roadLineId`)");
        // Reported under entity RetainingWallShape, with 16 columns: nullable name and form, then
        // fourteen NOT NULL REAL dimensions.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dq_shape` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `name` TEXT, `form` TEXT, `topWidth` REAL NOT NULL, `frontSlope` REAL NOT NULL, `backSlopeLow` REAL NOT NULL, `backSlopeMid` REAL NOT NULL, `backSlopeHigh` REAL NOT NULL, `baseReverseSlope` REAL NOT NULL, `baseThick` REAL NOT NULL, `frontToe` REAL NOT NULL, `backToe` REAL NOT NULL, `balanceRatio` REAL NOT NULL, `balanceSlope` REAL NOT NULL, `balanceHeight` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dq_shape_roadLineId` ON `dq_shape` (`roadLineId`)");
        // Reported under entity MidCenterPileCoord. It has the same element columns as xy_file but
        // without station, radius and isZyz, which makes 13 columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pmcs_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `elementType` TEXT, `startStation` REAL NOT NULL, `endStation` REAL NOT NULL, `startX` REAL NOT NULL, `startY` REAL NOT NULL, `startAzimuth` REAL NOT NULL, `endX` REAL NOT NULL, `endY` REAL NOT NULL, `endAzimuth` REAL NOT NULL, `startRadius` REAL NOT NULL, `endRadius` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pmcs_file_roadLineId` ON `pmcs_file` (`roadLineId`)");
        // Reported under entity MidLineElement, with 15 columns. rSign is stored as REAL, and all
        // the station and width values are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cgjkb_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `gradStartStation` REAL NOT NULL, `leftStdWidth` REAL NOT NULL, `stdSlope` REAL NOT NULL, `fullSupStartStation` REAL NOT NULL, `fullSupWidth` REAL NOT NULL, `superelevation` REAL NOT NULL, `fullSupEndStation` REAL NOT NULL, `gradEndStation` REAL NOT NULL, `rightStdWidth` REAL NOT NULL, `rightStdSlope` REAL NOT NULL, `rSign` REAL NOT NULL, `stdSupStartStation` REAL NOT NULL, `stdSupEndStation` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cgjkb_file_roadLineId` ON `cgjkb_file` (`roadLineId`)");
        // Reported under entity MidSuperelevationCalc. It holds the same ten band width and slope
        // columns as bzdm_file, plus a per-row station and a nullable remark.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ljsj_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `station` REAL NOT NULL, `leftShoulderW` REAL NOT NULL, `leftShoulderS` REAL NOT NULL, `leftLaneW` REAL NOT NULL, `leftLaneS` REAL NOT NULL, `medianW` REAL NOT NULL, `medianS` REAL NOT NULL, `rightLaneW` REAL NOT NULL, `rightLaneS` REAL NOT NULL, `rightShoulderW` REAL NOT NULL, `rightShoulderS` REAL NOT NULL, `remark` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ljsj_file_roadLineId` ON `ljsj_file` (`roadLineId`)");
        // Reported under entity OutCenterPileResult. pile is nullable text, and x, y, h and
        // tangentAz are NOT NULL REAL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `zzzbb_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `pile` TEXT, `x` REAL NOT NULL, `y` REAL NOT NULL, `h` REAL NOT NULL, `tangentAz` REAL NOT NULL)");
        // Unique over (roadLineId, pile): one result per pile name within a road line. Several
        // rows whose pile is NULL are still allowed.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_zzzbb_file_roadLineId_pile` ON `zzzbb_file` (`roadLineId`, `pile`)");
        // Reported under entity OutSidePileCoord. side is an integer here. With only a plain
        // roadLineId index, several rows may share pile, side and offset.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bzzbb_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `pile` TEXT, `side` INTEGER NOT NULL, `offset` REAL NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `h` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_bzzbb_file_roadLineId` ON `bzzbb_file` (`roadLineId`)");
        // Reported under entity OutSubgradeDesign. It holds left and right widths and the centre
        // and edge elevations for each pile.
        db.execSQL("CREATE TABLE IF NOT EXISTS `zzfy_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `pile` TEXT, `widthLeft` REAL NOT NULL, `widthRight` REAL NOT NULL, `elevCenter` REAL NOT NULL, `elevEdge` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_zzfy_file_roadLineId` ON `zzfy_file` (`roadLineId`)");
        // Reported under entity OutLayoutData. layoutType and side are NOT NULL integers, and each
        // row carries both h and designH.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fszh_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadLineId` INTEGER NOT NULL, `pile` TEXT, `layoutType` INTEGER NOT NULL, `side` INTEGER NOT NULL, `offset` REAL NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `h` REAL NOT NULL, `designH` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fszh_file_roadLineId` ON `fszh_file` (`roadLineId`)");
        // The bookkeeping table RoomOpenHelper reads on open. It is absent from dropAllTables,
        // clearAllTables and the invalidation tracker, so its row survives a destructive drop and
        // a clear.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the existing row instead of failing. This matters when
        // createAllTables runs again after dropAllTables, because the row from before is still
        // present.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7c7fabb02aeb1d5f592676751b40ae06')");
      }

      // RoomOpenHelper calls this when no migration path reaches version 33 and the builder allows
      // destructive fallback. It then calls createAllTables. All rows in the 37 tables are lost.
      // IF EXISTS lets it run over a database that lacks some of them.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `project`");
        db.execSQL("DROP TABLE IF EXISTS `road_line`");
        db.execSQL("DROP TABLE IF EXISTS `gps_setting`");
        db.execSQL("DROP TABLE IF EXISTS `coord_setting`");
        db.execSQL("DROP TABLE IF EXISTS `cad_file`");
        db.execSQL("DROP TABLE IF EXISTS `cad_point`");
        db.execSQL("DROP TABLE IF EXISTS `cad_line`");
        db.execSQL("DROP TABLE IF EXISTS `cad_arc`");
        db.execSQL("DROP TABLE IF EXISTS `cad_polyline`");
        db.execSQL("DROP TABLE IF EXISTS `cad_spline`");
        db.execSQL("DROP TABLE IF EXISTS `cad_ellipse`");
        db.execSQL("DROP TABLE IF EXISTS `cad_face`");
        db.execSQL("DROP TABLE IF EXISTS `cad_text`");
        db.execSQL("DROP TABLE IF EXISTS `cad_layer`");
        db.execSQL("DROP TABLE IF EXISTS `cad_midline`");
        db.execSQL("DROP TABLE IF EXISTS `cad_midline_entity`");
        db.execSQL("DROP TABLE IF EXISTS `cad_drawdata`");
        db.execSQL("DROP TABLE IF EXISTS `jd_file`");
        db.execSQL("DROP TABLE IF EXISTS `xy_file`");
        db.execSQL("DROP TABLE IF EXISTS `kzd_file`");
        db.execSQL("DROP TABLE IF EXISTS `zp_file`");
        db.execSQL("DROP TABLE IF EXISTS `ckbz_file`");
        db.execSQL("DROP TABLE IF EXISTS `bzdm_file`");
        db.execSQL("DROP TABLE IF EXISTS `bp_file`");
        db.execSQL("DROP TABLE IF EXISTS `jgw_file`");
        db.execSQL("DROP TABLE IF EXISTS `ql_file`");
        db.execSQL("DROP TABLE IF EXISTS `sd_list`");
        db.execSQL("DROP TABLE IF EXISTS `sd_shape`");
        db.execSQL("DROP TABLE IF EXISTS `dq_list`");
        db.execSQL("DROP TABLE IF EXISTS `dq_shape`");
        db.execSQL("DROP TABLE IF EXISTS `pmcs_file`");
        db.execSQL("DROP TABLE IF EXISTS `cgjkb_file`");
        db.execSQL("DROP TABLE IF EXISTS `ljsj_file`");
        db.execSQL("DROP TABLE IF EXISTS `zzzbb_file`");
        db.execSQL("DROP TABLE IF EXISTS `bzzbb_file`");
        db.execSQL("DROP TABLE IF EXISTS `zzfy_file`");
        db.execSQL("DROP TABLE IF EXISTS `fszh_file`");
        // The builder's callbacks hear of the destructive migration only after every drop.
        // mCallbacks is null when the builder was given none, hence the check.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once, after createAllTables and the identity row on a new database, and forwards to
      // each builder callback, for example to insert starting data. Nothing is called when
      // mCallbacks is null.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any creation or migration. The order matters: the connection is
      // recorded first, foreign keys and tracking are switched on next, and user callbacks come
      // last so they see both.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection in RoomDatabase before anything else. The invalidation
        // tracker setup and the user callbacks that follow may go through this database object and
        // need the connection in place.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares this connection for the invalidation tracker, so that later writes to the 37
        // tracked tables can notify observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Before migrations run, drops any full-text-search sync triggers Room made, so migration
      // statements do not fire them. The schema here declares no FTS tables.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is rebuilt after a migration, because there are no FTS tables or views to restore.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // RoomOpenHelper calls this after migrations bring an older database to version 33. It is
      // also called on create when the file already held tables, as with a prepackaged database.
      // An invalid result stops the open with an exception carrying the message. The tables are
      // checked in createAllTables order, and the method returns at the first mismatch, so one
      // report names only one table even when several differ.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column gives the name, the SQL type, the NOT NULL flag, the position in the primary
        // key (1 for id, 0 for the rest) and no default value. Types are compared by SQLite
        // affinity, so a column declared BIGINT in a migration still matches INTEGER, while TEXT
        // does not.
        final HashMap<String, TableInfo.Column> _columnsProject = new HashMap<String, TableInfo.Column>(4);
        _columnsProject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("currentRoadLineId", new TableInfo.Column("currentRoadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the live table must have no foreign keys at all. A migration that
        // adds one to project fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProject = new HashSet<TableInfo.Index>(1);
        _indicesProject.add(new TableInfo.Index("index_project_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoProject = new TableInfo("project", _columnsProject, _foreignKeysProject, _indicesProject);
        // Reads the table's real columns, foreign keys and indexes from SQLite. A table that does
        // not exist yields an empty description, which can never equal the expected one.
        final TableInfo _existingProject = TableInfo.read(db, "project");
        if (!_infoProject.equals(_existingProject)) {
          // The message names the table and its entity class, then prints both descriptions. The
          // Expected and Found blocks show which column, nullability, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "project(com.velvono.roadapp.data.db.entity.Project).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        // For road_line, the expected foreign key set holds exactly one entry: projectId to
        // project.id, with CASCADE on delete and NO ACTION on update. A migration that rebuilds
        // road_line without the FOREIGN KEY clause, or with a different ON DELETE rule, fails
        // here.
        final HashMap<String, TableInfo.Column> _columnsRoadLine = new HashMap<String, TableInfo.Column>(6);
        _columnsRoadLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadLine.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadLine.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadLine.put("excelFileName", new TableInfo.Column("excelFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadLine.put("importTime", new TableInfo.Column("importTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadLine.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadLine = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadLine.add(new TableInfo.ForeignKey("project", "CASCADE", "NO ACTION", Arrays.asList("projectId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadLine = new HashSet<TableInfo.Index>(1);
        // The index is compared by name, unique flag, column list and sort order. The name and the
        // column order must both match. (projectId, name) passes, but (name, projectId), or the
        // same columns under another name, fails.
        _indicesRoadLine.add(new TableInfo.Index("index_road_line_projectId_name", false, Arrays.asList("projectId", "name"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRoadLine = new TableInfo("road_line", _columnsRoadLine, _foreignKeysRoadLine, _indicesRoadLine);
        final TableInfo _existingRoadLine = TableInfo.read(db, "road_line");
        if (!_infoRoadLine.equals(_existingRoadLine)) {
          return new RoomOpenHelper.ValidationResult(false, "road_line(com.velvono.roadapp.data.db.entity.RoadLine).\n"
                  + " Expected:\n" + _infoRoadLine + "\n"
                  + " Found:\n" + _existingRoadLine);
        }
        // For gps_setting, the index is expected with unique set to true. A migration that creates
        // index_gps_setting_projectId without UNIQUE fails even though its name and columns match.
        final HashMap<String, TableInfo.Column> _columnsGpsSetting = new HashMap<String, TableInfo.Column>(6);
        _columnsGpsSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsSetting.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsSetting.put("deviceBrand", new TableInfo.Column("deviceBrand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsSetting.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsSetting.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsSetting.put("usePhoneGps", new TableInfo.Column("usePhoneGps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsSetting = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGpsSetting.add(new TableInfo.ForeignKey("project", "CASCADE", "NO ACTION", Arrays.asList("projectId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesGpsSetting = new HashSet<TableInfo.Index>(1);
        _indicesGpsSetting.add(new TableInfo.Index("index_gps_setting_projectId", true, Arrays.asList("projectId"), Arrays.asList("ASC")));
        final TableInfo _infoGpsSetting = new TableInfo("gps_setting", _columnsGpsSetting, _foreignKeysGpsSetting, _indicesGpsSetting);
        final TableInfo _existingGpsSetting = TableInfo.read(db, "gps_setting");
        if (!_infoGpsSetting.equals(_existingGpsSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "gps_setting(com.velvono.roadapp.data.db.entity.GpsSetting).\n"
                  + " Expected:\n" + _infoGpsSetting + "\n"
                  + " Found:\n" + _existingGpsSetting);
        }
        // For coord_setting, 48 columns are expected, every numeric one NOT NULL. A migration that
        // adds one of them must declare it NOT NULL, and SQLite then requires a non-null DEFAULT
        // in ALTER TABLE ADD COLUMN. Otherwise the notNull flag differs and validation fails.
        final HashMap<String, TableInfo.Column> _columnsCoordSetting = new HashMap<String, TableInfo.Column>(48);
        _columnsCoordSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("coordSystem", new TableInfo.Column("coordSystem", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("centralMeridian", new TableInfo.Column("centralMeridian", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("zone", new TableInfo.Column("zone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("falseEast", new TableInfo.Column("falseEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("falseNorth", new TableInfo.Column("falseNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("projHeight", new TableInfo.Column("projHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("dx", new TableInfo.Column("dx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("dy", new TableInfo.Column("dy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("dz", new TableInfo.Column("dz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("rx", new TableInfo.Column("rx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("ry", new TableInfo.Column("ry", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("rz", new TableInfo.Column("rz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("scale", new TableInfo.Column("scale", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("dx2", new TableInfo.Column("dx2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("dy2", new TableInfo.Column("dy2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("rotate2", new TableInfo.Column("rotate2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("scale2", new TableInfo.Column("scale2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("originX", new TableInfo.Column("originX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("originY", new TableInfo.Column("originY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("baseDx", new TableInfo.Column("baseDx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("baseDy", new TableInfo.Column("baseDy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("tgoDx2", new TableInfo.Column("tgoDx2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("tgoDy2", new TableInfo.Column("tgoDy2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("tgoRotate2", new TableInfo.Column("tgoRotate2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("tgoScale2", new TableInfo.Column("tgoScale2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("tgoOriginX", new TableInfo.Column("tgoOriginX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("tgoOriginY", new TableInfo.Column("tgoOriginY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertParam1", new TableInfo.Column("vertParam1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertParam2", new TableInfo.Column("vertParam2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertParam3", new TableInfo.Column("vertParam3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertParam4", new TableInfo.Column("vertParam4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertParam5", new TableInfo.Column("vertParam5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertTgo1", new TableInfo.Column("vertTgo1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertTgo2", new TableInfo.Column("vertTgo2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertTgo3", new TableInfo.Column("vertTgo3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertTgo4", new TableInfo.Column("vertTgo4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertTgo5", new TableInfo.Column("vertTgo5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertPlane1", new TableInfo.Column("vertPlane1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertPlane2", new TableInfo.Column("vertPlane2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertPlane3", new TableInfo.Column("vertPlane3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertPlane4", new TableInfo.Column("vertPlane4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertPlane5", new TableInfo.Column("vertPlane5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("transformMode", new TableInfo.Column("transformMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("transformMethod", new TableInfo.Column("transformMethod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("vertFitMethod", new TableInfo.Column("vertFitMethod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoordSetting.put("fixedDiff", new TableInfo.Column("fixedDiff", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoordSetting = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCoordSetting.add(new TableInfo.ForeignKey("project", "CASCADE", "NO ACTION", Arrays.asList("projectId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCoordSetting = new HashSet<TableInfo.Index>(1);
        _indicesCoordSetting.add(new TableInfo.Index("index_coord_setting_projectId", true, Arrays.asList("projectId"), Arrays.asList("ASC")));
        final TableInfo _infoCoordSetting = new TableInfo("coord_setting", _columnsCoordSetting, _foreignKeysCoordSetting, _indicesCoordSetting);
        final TableInfo _existingCoordSetting = TableInfo.read(db, "coord_setting");
        if (!_infoCoordSetting.equals(_existingCoordSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "coord_setting(com.velvono.roadapp.data.db.entity.CoordSetting).\n"
                  + " Expected:\n" + _infoCoordSetting + "\n"
                  + " Found:\n" + _existingCoordSetting);
        }
        // For cad_file, no foreign keys are expected, and there is one non-unique index on
        // roadLineId. The eighteen columns include the eight NOT NULL integer counts.
        final HashMap<String, TableInfo.Column> _columnsCadFile = new HashMap<String, TableInfo.Column>(18);
        _columnsCadFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("contentHash", new TableInfo.Column("contentHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("importTime", new TableInfo.Column("importTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("xMin", new TableInfo.Column("xMin", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("yMin", new TableInfo.Column("yMin", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("xMax", new TableInfo.Column("xMax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("yMax", new TableInfo.Column("yMax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("pointCount", new TableInfo.Column("pointCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("lineCount", new TableInfo.Column("lineCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("arcCount", new TableInfo.Column("arcCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("polylineCount", new TableInfo.Column("polylineCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("splineCount", new TableInfo.Column("splineCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("ellipseCount", new TableInfo.Column("ellipseCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("faceCount", new TableInfo.Column("faceCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("textCount", new TableInfo.Column("textCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFile.put("circleCount", new TableInfo.Column("circleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadFile = new HashSet<TableInfo.Index>(1);
        _indicesCadFile.add(new TableInfo.Index("index_cad_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoCadFile = new TableInfo("cad_file", _columnsCadFile, _foreignKeysCadFile, _indicesCadFile);
        final TableInfo _existingCadFile = TableInfo.read(db, "cad_file");
        if (!_infoCadFile.equals(_existingCadFile)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_file(com.velvono.roadapp.data.db.entity.CadFile).\n"
                  + " Expected:\n" + _infoCadFile + "\n"
                  + " Found:\n" + _existingCadFile);
        }
        // cad_point is expected to have six columns, with layer the only nullable one besides none
        // of the coordinates, and the usual non-unique fileId index.
        final HashMap<String, TableInfo.Column> _columnsCadPoint = new HashMap<String, TableInfo.Column>(6);
        _columnsCadPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPoint.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPoint.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPoint.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPoint.put("z", new TableInfo.Column("z", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPoint.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadPoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadPoint = new HashSet<TableInfo.Index>(1);
        _indicesCadPoint.add(new TableInfo.Index("index_cad_point_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadPoint = new TableInfo("cad_point", _columnsCadPoint, _foreignKeysCadPoint, _indicesCadPoint);
        final TableInfo _existingCadPoint = TableInfo.read(db, "cad_point");
        if (!_infoCadPoint.equals(_existingCadPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_point(com.velvono.roadapp.data.db.entity.CadPoint).\n"
                  + " Expected:\n" + _infoCadPoint + "\n"
                  + " Found:\n" + _existingCadPoint);
        }
        // cad_line is expected to have nine columns: id, fileId, six NOT NULL REAL endpoint
        // values, and the nullable layer.
        final HashMap<String, TableInfo.Column> _columnsCadLine = new HashMap<String, TableInfo.Column>(9);
        _columnsCadLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("x1", new TableInfo.Column("x1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("y1", new TableInfo.Column("y1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("z1", new TableInfo.Column("z1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("x2", new TableInfo.Column("x2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("y2", new TableInfo.Column("y2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("z2", new TableInfo.Column("z2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLine.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadLine = new HashSet<TableInfo.Index>(1);
        _indicesCadLine.add(new TableInfo.Index("index_cad_line_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadLine = new TableInfo("cad_line", _columnsCadLine, _foreignKeysCadLine, _indicesCadLine);
        final TableInfo _existingCadLine = TableInfo.read(db, "cad_line");
        if (!_infoCadLine.equals(_existingCadLine)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_line(com.velvono.roadapp.data.db.entity.CadLine).\n"
                  + " Expected:\n" + _infoCadLine + "\n"
                  + " Found:\n" + _existingCadLine);
        }
        // cad_arc is expected to have nine columns, including the NOT NULL startAngle and
        // sweepAngle, with no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsCadArc = new HashMap<String, TableInfo.Column>(9);
        _columnsCadArc.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("cx", new TableInfo.Column("cx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("cy", new TableInfo.Column("cy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("startAngle", new TableInfo.Column("startAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("sweepAngle", new TableInfo.Column("sweepAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("z", new TableInfo.Column("z", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadArc.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadArc = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadArc = new HashSet<TableInfo.Index>(1);
        _indicesCadArc.add(new TableInfo.Index("index_cad_arc_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadArc = new TableInfo("cad_arc", _columnsCadArc, _foreignKeysCadArc, _indicesCadArc);
        final TableInfo _existingCadArc = TableInfo.read(db, "cad_arc");
        if (!_infoCadArc.equals(_existingCadArc)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_arc(com.velvono.roadapp.data.db.entity.CadArc).\n"
                  + " Expected:\n" + _infoCadArc + "\n"
                  + " Found:\n" + _existingCadArc);
        }
        // For cad_polyline, points is expected as nullable TEXT and closed as a NOT NULL INTEGER.
        // Five columns in all.
        final HashMap<String, TableInfo.Column> _columnsCadPolyline = new HashMap<String, TableInfo.Column>(5);
        _columnsCadPolyline.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPolyline.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPolyline.put("points", new TableInfo.Column("points", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPolyline.put("closed", new TableInfo.Column("closed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadPolyline.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadPolyline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadPolyline = new HashSet<TableInfo.Index>(1);
        _indicesCadPolyline.add(new TableInfo.Index("index_cad_polyline_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadPolyline = new TableInfo("cad_polyline", _columnsCadPolyline, _foreignKeysCadPolyline, _indicesCadPolyline);
        final TableInfo _existingCadPolyline = TableInfo.read(db, "cad_polyline");
        if (!_infoCadPolyline.equals(_existingCadPolyline)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_polyline(com.velvono.roadapp.data.db.entity.CadPolyline).\n"
                  + " Expected:\n" + _infoCadPolyline + "\n"
                  + " Found:\n" + _existingCadPolyline);
        }
        // cad_spline is expected to have four columns, and two of them, points and layer, are
        // nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsCadSpline = new HashMap<String, TableInfo.Column>(4);
        _columnsCadSpline.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadSpline.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadSpline.put("points", new TableInfo.Column("points", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadSpline.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadSpline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadSpline = new HashSet<TableInfo.Index>(1);
        _indicesCadSpline.add(new TableInfo.Index("index_cad_spline_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadSpline = new TableInfo("cad_spline", _columnsCadSpline, _foreignKeysCadSpline, _indicesCadSpline);
        final TableInfo _existingCadSpline = TableInfo.read(db, "cad_spline");
        if (!_infoCadSpline.equals(_existingCadSpline)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_spline(com.velvono.roadapp.data.db.entity.CadSpline).\n"
                  + " Expected:\n" + _infoCadSpline + "\n"
                  + " Found:\n" + _existingCadSpline);
        }
        // cad_ellipse is expected to have eleven columns, and every value except layer must be NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsCadEllipse = new HashMap<String, TableInfo.Column>(11);
        _columnsCadEllipse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("cx", new TableInfo.Column("cx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("cy", new TableInfo.Column("cy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("majorAxis", new TableInfo.Column("majorAxis", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("ratio", new TableInfo.Column("ratio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("startAngle", new TableInfo.Column("startAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("endAngle", new TableInfo.Column("endAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("z", new TableInfo.Column("z", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadEllipse.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadEllipse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadEllipse = new HashSet<TableInfo.Index>(1);
        _indicesCadEllipse.add(new TableInfo.Index("index_cad_ellipse_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadEllipse = new TableInfo("cad_ellipse", _columnsCadEllipse, _foreignKeysCadEllipse, _indicesCadEllipse);
        final TableInfo _existingCadEllipse = TableInfo.read(db, "cad_ellipse");
        if (!_infoCadEllipse.equals(_existingCadEllipse)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_ellipse(com.velvono.roadapp.data.db.entity.CadEllipse).\n"
                  + " Expected:\n" + _infoCadEllipse + "\n"
                  + " Found:\n" + _existingCadEllipse);
        }
        // cad_face is expected to have six columns: the nullable points, the NOT NULL filled flag,
        // z, and layer.
        final HashMap<String, TableInfo.Column> _columnsCadFace = new HashMap<String, TableInfo.Column>(6);
        _columnsCadFace.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFace.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFace.put("points", new TableInfo.Column("points", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFace.put("filled", new TableInfo.Column("filled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFace.put("z", new TableInfo.Column("z", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadFace.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadFace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadFace = new HashSet<TableInfo.Index>(1);
        _indicesCadFace.add(new TableInfo.Index("index_cad_face_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadFace = new TableInfo("cad_face", _columnsCadFace, _foreignKeysCadFace, _indicesCadFace);
        final TableInfo _existingCadFace = TableInfo.read(db, "cad_face");
        if (!_infoCadFace.equals(_existingCadFace)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_face(com.velvono.roadapp.data.db.entity.CadFace).\n"
                  + " Expected:\n" + _infoCadFace + "\n"
                  + " Found:\n" + _existingCadFace);
        }
        // cad_text is expected to have eight columns, with both text and layer nullable.
        final HashMap<String, TableInfo.Column> _columnsCadText = new HashMap<String, TableInfo.Column>(8);
        _columnsCadText.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadText.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadText = new HashSet<TableInfo.Index>(1);
        _indicesCadText.add(new TableInfo.Index("index_cad_text_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadText = new TableInfo("cad_text", _columnsCadText, _foreignKeysCadText, _indicesCadText);
        final TableInfo _existingCadText = TableInfo.read(db, "cad_text");
        if (!_infoCadText.equals(_existingCadText)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_text(com.velvono.roadapp.data.db.entity.CadText).\n"
                  + " Expected:\n" + _infoCadText + "\n"
                  + " Found:\n" + _existingCadText);
        }
        // cad_layer is expected to have five columns, and visible and color must be NOT NULL
        // integers.
        final HashMap<String, TableInfo.Column> _columnsCadLayer = new HashMap<String, TableInfo.Column>(5);
        _columnsCadLayer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLayer.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLayer.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLayer.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadLayer.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadLayer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadLayer = new HashSet<TableInfo.Index>(1);
        _indicesCadLayer.add(new TableInfo.Index("index_cad_layer_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadLayer = new TableInfo("cad_layer", _columnsCadLayer, _foreignKeysCadLayer, _indicesCadLayer);
        final TableInfo _existingCadLayer = TableInfo.read(db, "cad_layer");
        if (!_infoCadLayer.equals(_existingCadLayer)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_layer(com.velvono.roadapp.data.db.entity.CadLayer).\n"
                  + " Expected:\n" + _infoCadLayer + "\n"
                  + " Found:\n" + _existingCadLayer);
        }
        // cad_midline is expected to have eight columns, and its index is on cadFileId, not
        // fileId.
        final HashMap<String, TableInfo.Column> _columnsCadMidline = new HashMap<String, TableInfo.Column>(8);
        _columnsCadMidline.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("cadFileId", new TableInfo.Column("cadFileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("startStation", new TableInfo.Column("startStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("startX", new TableInfo.Column("startX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("startY", new TableInfo.Column("startY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("length", new TableInfo.Column("length", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidline.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadMidline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadMidline = new HashSet<TableInfo.Index>(1);
        _indicesCadMidline.add(new TableInfo.Index("index_cad_midline_cadFileId", false, Arrays.asList("cadFileId"), Arrays.asList("ASC")));
        final TableInfo _infoCadMidline = new TableInfo("cad_midline", _columnsCadMidline, _foreignKeysCadMidline, _indicesCadMidline);
        final TableInfo _existingCadMidline = TableInfo.read(db, "cad_midline");
        if (!_infoCadMidline.equals(_existingCadMidline)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_midline(com.velvono.roadapp.data.db.entity.CadMidline).\n"
                  + " Expected:\n" + _infoCadMidline + "\n"
                  + " Found:\n" + _existingCadMidline);
        }
        // cad_midline_entity is expected to have six columns, indexed on midlineId, with
        // entityType the only nullable column besides none.
        final HashMap<String, TableInfo.Column> _columnsCadMidlineEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsCadMidlineEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidlineEntity.put("midlineId", new TableInfo.Column("midlineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidlineEntity.put("entityType", new TableInfo.Column("entityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidlineEntity.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidlineEntity.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadMidlineEntity.put("reversed", new TableInfo.Column("reversed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadMidlineEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadMidlineEntity = new HashSet<TableInfo.Index>(1);
        _indicesCadMidlineEntity.add(new TableInfo.Index("index_cad_midline_entity_midlineId", false, Arrays.asList("midlineId"), Arrays.asList("ASC")));
        final TableInfo _infoCadMidlineEntity = new TableInfo("cad_midline_entity", _columnsCadMidlineEntity, _foreignKeysCadMidlineEntity, _indicesCadMidlineEntity);
        final TableInfo _existingCadMidlineEntity = TableInfo.read(db, "cad_midline_entity");
        if (!_infoCadMidlineEntity.equals(_existingCadMidlineEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_midline_entity(com.velvono.roadapp.data.db.entity.CadMidlineEntity).\n"
                  + " Expected:\n" + _infoCadMidlineEntity + "\n"
                  + " Found:\n" + _existingCadMidlineEntity);
        }
        // For cad_drawdata, fileId is expected at primary key position 1, and the index set is
        // empty. The error message names entity CadDrawRecord.
        final HashMap<String, TableInfo.Column> _columnsCadDrawdata = new HashMap<String, TableInfo.Column>(2);
        _columnsCadDrawdata.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCadDrawdata.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCadDrawdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCadDrawdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCadDrawdata = new TableInfo("cad_drawdata", _columnsCadDrawdata, _foreignKeysCadDrawdata, _indicesCadDrawdata);
        final TableInfo _existingCadDrawdata = TableInfo.read(db, "cad_drawdata");
        if (!_infoCadDrawdata.equals(_existingCadDrawdata)) {
          return new RoomOpenHelper.ValidationResult(false, "cad_drawdata(com.velvono.roadapp.data.db.entity.CadDrawRecord).\n"
                  + " Expected:\n" + _infoCadDrawdata + "\n"
                  + " Found:\n" + _existingCadDrawdata);
        }
        // For jd_file, the expected index is unique over roadLineId then code, both ascending.
        final HashMap<String, TableInfo.Column> _columnsJdFile = new HashMap<String, TableInfo.Column>(9);
        _columnsJdFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("station", new TableInfo.Column("station", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("ls1", new TableInfo.Column("ls1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJdFile.put("ls2", new TableInfo.Column("ls2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJdFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJdFile = new HashSet<TableInfo.Index>(1);
        _indicesJdFile.add(new TableInfo.Index("index_jd_file_roadLineId_code", true, Arrays.asList("roadLineId", "code"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoJdFile = new TableInfo("jd_file", _columnsJdFile, _foreignKeysJdFile, _indicesJdFile);
        final TableInfo _existingJdFile = TableInfo.read(db, "jd_file");
        if (!_infoJdFile.equals(_existingJdFile)) {
          return new RoomOpenHelper.ValidationResult(false, "jd_file(com.velvono.roadapp.data.db.entity.IntersectionPoint).\n"
                  + " Expected:\n" + _infoJdFile + "\n"
                  + " Found:\n" + _existingJdFile);
        }
        // xy_file is expected to have sixteen columns. isZyz and elementType are the only nullable
        // ones.
        final HashMap<String, TableInfo.Column> _columnsXyFile = new HashMap<String, TableInfo.Column>(16);
        _columnsXyFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("station", new TableInfo.Column("station", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("isZyz", new TableInfo.Column("isZyz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("startX", new TableInfo.Column("startX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("startY", new TableInfo.Column("startY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("startAzimuth", new TableInfo.Column("startAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("elementType", new TableInfo.Column("elementType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("startStation", new TableInfo.Column("startStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("endStation", new TableInfo.Column("endStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("endX", new TableInfo.Column("endX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("endY", new TableInfo.Column("endY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("endAzimuth", new TableInfo.Column("endAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("startRadius", new TableInfo.Column("startRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXyFile.put("endRadius", new TableInfo.Column("endRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysXyFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesXyFile = new HashSet<TableInfo.Index>(1);
        _indicesXyFile.add(new TableInfo.Index("index_xy_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoXyFile = new TableInfo("xy_file", _columnsXyFile, _foreignKeysXyFile, _indicesXyFile);
        final TableInfo _existingXyFile = TableInfo.read(db, "xy_file");
        if (!_infoXyFile.equals(_existingXyFile)) {
          return new RoomOpenHelper.ValidationResult(false, "xy_file(com.velvono.roadapp.data.db.entity.LineElement).\n"
                  + " Expected:\n" + _infoXyFile + "\n"
                  + " Found:\n" + _existingXyFile);
        }
        // kzd_file is expected to have nine columns and a unique composite index over (roadLineId,
        // code).
        final HashMap<String, TableInfo.Column> _columnsKzdFile = new HashMap<String, TableInfo.Column>(9);
        _columnsKzdFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("h", new TableInfo.Column("h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKzdFile.put("srcH", new TableInfo.Column("srcH", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKzdFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKzdFile = new HashSet<TableInfo.Index>(1);
        _indicesKzdFile.add(new TableInfo.Index("index_kzd_file_roadLineId_code", true, Arrays.asList("roadLineId", "code"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoKzdFile = new TableInfo("kzd_file", _columnsKzdFile, _foreignKeysKzdFile, _indicesKzdFile);
        final TableInfo _existingKzdFile = TableInfo.read(db, "kzd_file");
        if (!_infoKzdFile.equals(_existingKzdFile)) {
          return new RoomOpenHelper.ValidationResult(false, "kzd_file(com.velvono.roadapp.data.db.entity.ControlPoint).\n"
                  + " Expected:\n" + _infoKzdFile + "\n"
                  + " Found:\n" + _existingKzdFile);
        }
        // zp_file is expected to have five columns and a plain roadLineId index.
        final HashMap<String, TableInfo.Column> _columnsZpFile = new HashMap<String, TableInfo.Column>(5);
        _columnsZpFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZpFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZpFile.put("station", new TableInfo.Column("station", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZpFile.put("elevation", new TableInfo.Column("elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZpFile.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZpFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZpFile = new HashSet<TableInfo.Index>(1);
        _indicesZpFile.add(new TableInfo.Index("index_zp_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoZpFile = new TableInfo("zp_file", _columnsZpFile, _foreignKeysZpFile, _indicesZpFile);
        final TableInfo _existingZpFile = TableInfo.read(db, "zp_file");
        if (!_infoZpFile.equals(_existingZpFile)) {
          return new RoomOpenHelper.ValidationResult(false, "zp_file(com.velvono.roadapp.data.db.entity.VerticalProfile).\n"
                  + " Expected:\n" + _infoZpFile + "\n"
                  + " Found:\n" + _existingZpFile);
        }
        // ckbz_file is expected to have eight columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCkbzFile = new HashMap<String, TableInfo.Column>(8);
        _columnsCkbzFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("radiusMin", new TableInfo.Column("radiusMin", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("radiusMax", new TableInfo.Column("radiusMax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("superelev", new TableInfo.Column("superelev", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("widen", new TableInfo.Column("widen", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("superelevGradientRate", new TableInfo.Column("superelevGradientRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCkbzFile.put("widenGradientRate", new TableInfo.Column("widenGradientRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCkbzFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCkbzFile = new HashSet<TableInfo.Index>(1);
        _indicesCkbzFile.add(new TableInfo.Index("index_ckbz_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoCkbzFile = new TableInfo("ckbz_file", _columnsCkbzFile, _foreignKeysCkbzFile, _indicesCkbzFile);
        final TableInfo _existingCkbzFile = TableInfo.read(db, "ckbz_file");
        if (!_infoCkbzFile.equals(_existingCkbzFile)) {
          return new RoomOpenHelper.ValidationResult(false, "ckbz_file(com.velvono.roadapp.data.db.entity.SuperelevationParam).\n"
                  + " Expected:\n" + _infoCkbzFile + "\n"
                  + " Found:\n" + _existingCkbzFile);
        }
        // bzdm_file is expected to have twelve columns, ten of them REAL band values.
        final HashMap<String, TableInfo.Column> _columnsBzdmFile = new HashMap<String, TableInfo.Column>(12);
        _columnsBzdmFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("leftShoulderW", new TableInfo.Column("leftShoulderW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("leftShoulderS", new TableInfo.Column("leftShoulderS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("leftLaneW", new TableInfo.Column("leftLaneW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("leftLaneS", new TableInfo.Column("leftLaneS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("medianW", new TableInfo.Column("medianW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("medianS", new TableInfo.Column("medianS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("rightLaneW", new TableInfo.Column("rightLaneW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("rightLaneS", new TableInfo.Column("rightLaneS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("rightShoulderW", new TableInfo.Column("rightShoulderW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzdmFile.put("rightShoulderS", new TableInfo.Column("rightShoulderS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBzdmFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBzdmFile = new HashSet<TableInfo.Index>(1);
        _indicesBzdmFile.add(new TableInfo.Index("index_bzdm_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoBzdmFile = new TableInfo("bzdm_file", _columnsBzdmFile, _foreignKeysBzdmFile, _indicesBzdmFile);
        final TableInfo _existingBzdmFile = TableInfo.read(db, "bzdm_file");
        if (!_infoBzdmFile.equals(_existingBzdmFile)) {
          return new RoomOpenHelper.ValidationResult(false, "bzdm_file(com.velvono.roadapp.data.db.entity.StandardCrossSection).\n"
                  + " Expected:\n" + _infoBzdmFile + "\n"
                  + " Found:\n" + _existingBzdmFile);
        }
        // bp_file is expected to have 23 columns: name, two ditch values and the six numbered
        // triples.
        final HashMap<String, TableInfo.Column> _columnsBpFile = new HashMap<String, TableInfo.Column>(23);
        _columnsBpFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("ditchWidth", new TableInfo.Column("ditchWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("ditchDepth", new TableInfo.Column("ditchDepth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("platformWidth1", new TableInfo.Column("platformWidth1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeHeight1", new TableInfo.Column("slopeHeight1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeRatio1", new TableInfo.Column("slopeRatio1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("platformWidth2", new TableInfo.Column("platformWidth2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeHeight2", new TableInfo.Column("slopeHeight2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeRatio2", new TableInfo.Column("slopeRatio2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("platformWidth3", new TableInfo.Column("platformWidth3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeHeight3", new TableInfo.Column("slopeHeight3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeRatio3", new TableInfo.Column("slopeRatio3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("platformWidth4", new TableInfo.Column("platformWidth4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeHeight4", new TableInfo.Column("slopeHeight4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeRatio4", new TableInfo.Column("slopeRatio4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("platformWidth5", new TableInfo.Column("platformWidth5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeHeight5", new TableInfo.Column("slopeHeight5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeRatio5", new TableInfo.Column("slopeRatio5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("platformWidth6", new TableInfo.Column("platformWidth6", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeHeight6", new TableInfo.Column("slopeHeight6", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpFile.put("slopeRatio6", new TableInfo.Column("slopeRatio6", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpFile = new HashSet<TableInfo.Index>(1);
        _indicesBpFile.add(new TableInfo.Index("index_bp_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoBpFile = new TableInfo("bp_file", _columnsBpFile, _foreignKeysBpFile, _indicesBpFile);
        final TableInfo _existingBpFile = TableInfo.read(db, "bp_file");
        if (!_infoBpFile.equals(_existingBpFile)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_file(com.velvono.roadapp.data.db.entity.SlopeDesign).\n"
                  + " Expected:\n" + _infoBpFile + "\n"
                  + " Found:\n" + _existingBpFile);
        }
        // For jgw_file, station is expected as nullable TEXT. A migration that changes it to REAL
        // would fail on affinity.
        final HashMap<String, TableInfo.Column> _columnsJgwFile = new HashMap<String, TableInfo.Column>(12);
        _columnsJgwFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("station", new TableInfo.Column("station", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("intersectionAngle", new TableInfo.Column("intersectionAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("leftLength", new TableInfo.Column("leftLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("rightLength", new TableInfo.Column("rightLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("centerElev", new TableInfo.Column("centerElev", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("longitudinalSlope", new TableInfo.Column("longitudinalSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("skewed", new TableInfo.Column("skewed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJgwFile.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJgwFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJgwFile = new HashSet<TableInfo.Index>(1);
        _indicesJgwFile.add(new TableInfo.Index("index_jgw_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoJgwFile = new TableInfo("jgw_file", _columnsJgwFile, _foreignKeysJgwFile, _indicesJgwFile);
        final TableInfo _existingJgwFile = TableInfo.read(db, "jgw_file");
        if (!_infoJgwFile.equals(_existingJgwFile)) {
          return new RoomOpenHelper.ValidationResult(false, "jgw_file(com.velvono.roadapp.data.db.entity.Structure).\n"
                  + " Expected:\n" + _infoJgwFile + "\n"
                  + " Found:\n" + _existingJgwFile);
        }
        // ql_file is expected to have seventeen columns, with three nullable TEXT columns: side,
        // brType and pierType.
        final HashMap<String, TableInfo.Column> _columnsQlFile = new HashMap<String, TableInfo.Column>(17);
        _columnsQlFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("centerStation", new TableInfo.Column("centerStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("bridgeHeight", new TableInfo.Column("bridgeHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("bridgeLength", new TableInfo.Column("bridgeLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("side", new TableInfo.Column("side", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("brType", new TableInfo.Column("brType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("span", new TableInfo.Column("span", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("spanCount", new TableInfo.Column("spanCount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("approachLength", new TableInfo.Column("approachLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("designLength", new TableInfo.Column("designLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("pierType", new TableInfo.Column("pierType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("leftOffset", new TableInfo.Column("leftOffset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("rightOffset", new TableInfo.Column("rightOffset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("pierDia", new TableInfo.Column("pierDia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("towerHeight", new TableInfo.Column("towerHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQlFile.put("towerTipDiameter", new TableInfo.Column("towerTipDiameter", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQlFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQlFile = new HashSet<TableInfo.Index>(1);
        _indicesQlFile.add(new TableInfo.Index("index_ql_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoQlFile = new TableInfo("ql_file", _columnsQlFile, _foreignKeysQlFile, _indicesQlFile);
        final TableInfo _existingQlFile = TableInfo.read(db, "ql_file");
        if (!_infoQlFile.equals(_existingQlFile)) {
          return new RoomOpenHelper.ValidationResult(false, "ql_file(com.velvono.roadapp.data.db.entity.Bridge).\n"
                  + " Expected:\n" + _infoQlFile + "\n"
                  + " Found:\n" + _existingQlFile);
        }
        // sd_list is expected to have eight columns, with name and side nullable.
        final HashMap<String, TableInfo.Column> _columnsSdList = new HashMap<String, TableInfo.Column>(8);
        _columnsSdList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("startStation", new TableInfo.Column("startStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("endStation", new TableInfo.Column("endStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("side", new TableInfo.Column("side", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("offset", new TableInfo.Column("offset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdList.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSdList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSdList = new HashSet<TableInfo.Index>(1);
        _indicesSdList.add(new TableInfo.Index("index_sd_list_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoSdList = new TableInfo("sd_list", _columnsSdList, _foreignKeysSdList, _indicesSdList);
        final TableInfo _existingSdList = TableInfo.read(db, "sd_list");
        if (!_infoSdList.equals(_existingSdList)) {
          return new RoomOpenHelper.ValidationResult(false, "sd_list(com.velvono.roadapp.data.db.entity.TunnelList).\n"
                  + " Expected:\n" + _infoSdList + "\n"
                  + " Found:\n" + _existingSdList);
        }
        // sd_shape is expected to have 21 columns, all NOT NULL except name and sectionType.
        final HashMap<String, TableInfo.Column> _columnsSdShape = new HashMap<String, TableInfo.Column>(21);
        _columnsSdShape.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("sectionType", new TableInfo.Column("sectionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("straightWallHeight", new TableInfo.Column("straightWallHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("topCpX", new TableInfo.Column("topCpX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("topCpY", new TableInfo.Column("topCpY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("topRadius", new TableInfo.Column("topRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("topAngle", new TableInfo.Column("topAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("invertCpX", new TableInfo.Column("invertCpX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("invertCpY", new TableInfo.Column("invertCpY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("invertRadius", new TableInfo.Column("invertRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("invertAngle", new TableInfo.Column("invertAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("wallCpX", new TableInfo.Column("wallCpX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("wallCpY", new TableInfo.Column("wallCpY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("wallRadius", new TableInfo.Column("wallRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("wallAngle", new TableInfo.Column("wallAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("cornerCpX", new TableInfo.Column("cornerCpX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("cornerCpY", new TableInfo.Column("cornerCpY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("cornerRadius", new TableInfo.Column("cornerRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdShape.put("cornerAngle", new TableInfo.Column("cornerAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSdShape = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSdShape = new HashSet<TableInfo.Index>(1);
        _indicesSdShape.add(new TableInfo.Index("index_sd_shape_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoSdShape = new TableInfo("sd_shape", _columnsSdShape, _foreignKeysSdShape, _indicesSdShape);
        final TableInfo _existingSdShape = TableInfo.read(db, "sd_shape");
        if (!_infoSdShape.equals(_existingSdShape)) {
          return new RoomOpenHelper.ValidationResult(false, "sd_shape(com.velvono.roadapp.data.db.entity.TunnelShape).\n"
                  + " Expected:\n" + _infoSdShape + "\n"
                  + " Found:\n" + _existingSdShape);
        }
        // dq_list is expected to have nine columns, and three of them are nullable text.
        final HashMap<String, TableInfo.Column> _columnsDqList = new HashMap<String, TableInfo.Column>(9);
        _columnsDqList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("startStation", new TableInfo.Column("startStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("endStation", new TableInfo.Column("endStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("wallName", new TableInfo.Column("wallName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("side", new TableInfo.Column("side", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("wallType", new TableInfo.Column("wallType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("embankHeight", new TableInfo.Column("embankHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqList.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDqList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDqList = new HashSet<TableInfo.Index>(1);
        _indicesDqList.add(new TableInfo.Index("index_dq_list_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoDqList = new TableInfo("dq_list", _columnsDqList, _foreignKeysDqList, _indicesDqList);
        final TableInfo _existingDqList = TableInfo.read(db, "dq_list");
        if (!_infoDqList.equals(_existingDqList)) {
          return new RoomOpenHelper.ValidationResult(false, "dq_list(com.velvono.roadapp.data.db.entity.RetainingWallList).\n"
                  + " Expected:\n" + _infoDqList + "\n"
                  + " Found:\n" + _existingDqList);
        }
        // dq_shape is expected to have sixteen columns.
        final HashMap<String, TableInfo.Column> _columnsDqShape = new HashMap<String, TableInfo.Column>(16);
        _columnsDqShape.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("form", new TableInfo.Column("form", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("topWidth", new TableInfo.Column("topWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("frontSlope", new TableInfo.Column("frontSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("backSlopeLow", new TableInfo.Column("backSlopeLow", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("backSlopeMid", new TableInfo.Column("backSlopeMid", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("backSlopeHigh", new TableInfo.Column("backSlopeHigh", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("baseReverseSlope", new TableInfo.Column("baseReverseSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("baseThick", new TableInfo.Column("baseThick", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("frontToe", new TableInfo.Column("frontToe", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("backToe", new TableInfo.Column("backToe", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("balanceRatio", new TableInfo.Column("balanceRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("balanceSlope", new TableInfo.Column("balanceSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDqShape.put("balanceHeight", new TableInfo.Column("balanceHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDqShape = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDqShape = new HashSet<TableInfo.Index>(1);
        _indicesDqShape.add(new TableInfo.Index("index_dq_shape_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoDqShape = new TableInfo("dq_shape", _columnsDqShape, _foreignKeysDqShape, _indicesDqShape);
        final TableInfo _existingDqShape = TableInfo.read(db, "dq_shape");
        if (!_infoDqShape.equals(_existingDqShape)) {
          return new RoomOpenHelper.ValidationResult(false, "dq_shape(com.velvono.roadapp.data.db.entity.RetainingWallShape).\n"
                  + " Expected:\n" + _infoDqShape + "\n"
                  + " Found:\n" + _existingDqShape);
        }
        // pmcs_file is expected to have thirteen columns, with elementType the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsPmcsFile = new HashMap<String, TableInfo.Column>(13);
        _columnsPmcsFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("elementType", new TableInfo.Column("elementType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("startStation", new TableInfo.Column("startStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("endStation", new TableInfo.Column("endStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("startX", new TableInfo.Column("startX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("startY", new TableInfo.Column("startY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("startAzimuth", new TableInfo.Column("startAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("endX", new TableInfo.Column("endX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("endY", new TableInfo.Column("endY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("endAzimuth", new TableInfo.Column("endAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("startRadius", new TableInfo.Column("startRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmcsFile.put("endRadius", new TableInfo.Column("endRadius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPmcsFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPmcsFile = new HashSet<TableInfo.Index>(1);
        _indicesPmcsFile.add(new TableInfo.Index("index_pmcs_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoPmcsFile = new TableInfo("pmcs_file", _columnsPmcsFile, _foreignKeysPmcsFile, _indicesPmcsFile);
        final TableInfo _existingPmcsFile = TableInfo.read(db, "pmcs_file");
        if (!_infoPmcsFile.equals(_existingPmcsFile)) {
          return new RoomOpenHelper.ValidationResult(false, "pmcs_file(com.velvono.roadapp.data.db.entity.MidCenterPileCoord).\n"
                  + " Expected:\n" + _infoPmcsFile + "\n"
                  + " Found:\n" + _existingPmcsFile);
        }
        // cgjkb_file is expected to have fifteen columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCgjkbFile = new HashMap<String, TableInfo.Column>(15);
        _columnsCgjkbFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("gradStartStation", new TableInfo.Column("gradStartStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("leftStdWidth", new TableInfo.Column("leftStdWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("stdSlope", new TableInfo.Column("stdSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("fullSupStartStation", new TableInfo.Column("fullSupStartStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("fullSupWidth", new TableInfo.Column("fullSupWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("superelevation", new TableInfo.Column("superelevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("fullSupEndStation", new TableInfo.Column("fullSupEndStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("gradEndStation", new TableInfo.Column("gradEndStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("rightStdWidth", new TableInfo.Column("rightStdWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("rightStdSlope", new TableInfo.Column("rightStdSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("rSign", new TableInfo.Column("rSign", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("stdSupStartStation", new TableInfo.Column("stdSupStartStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCgjkbFile.put("stdSupEndStation", new TableInfo.Column("stdSupEndStation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCgjkbFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCgjkbFile = new HashSet<TableInfo.Index>(1);
        _indicesCgjkbFile.add(new TableInfo.Index("index_cgjkb_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoCgjkbFile = new TableInfo("cgjkb_file", _columnsCgjkbFile, _foreignKeysCgjkbFile, _indicesCgjkbFile);
        final TableInfo _existingCgjkbFile = TableInfo.read(db, "cgjkb_file");
        if (!_infoCgjkbFile.equals(_existingCgjkbFile)) {
          return new RoomOpenHelper.ValidationResult(false, "cgjkb_file(com.velvono.roadapp.data.db.entity.MidLineElement).\n"
                  + " Expected:\n" + _infoCgjkbFile + "\n"
                  + " Found:\n" + _existingCgjkbFile);
        }
        // ljsj_file is expected to have fourteen columns, with remark the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsLjsjFile = new HashMap<String, TableInfo.Column>(14);
        _columnsLjsjFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("station", new TableInfo.Column("station", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("leftShoulderW", new TableInfo.Column("leftShoulderW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("leftShoulderS", new TableInfo.Column("leftShoulderS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("leftLaneW", new TableInfo.Column("leftLaneW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("leftLaneS", new TableInfo.Column("leftLaneS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("medianW", new TableInfo.Column("medianW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("medianS", new TableInfo.Column("medianS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("rightLaneW", new TableInfo.Column("rightLaneW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("rightLaneS", new TableInfo.Column("rightLaneS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("rightShoulderW", new TableInfo.Column("rightShoulderW", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("rightShoulderS", new TableInfo.Column("rightShoulderS", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLjsjFile.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLjsjFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLjsjFile = new HashSet<TableInfo.Index>(1);
        _indicesLjsjFile.add(new TableInfo.Index("index_ljsj_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoLjsjFile = new TableInfo("ljsj_file", _columnsLjsjFile, _foreignKeysLjsjFile, _indicesLjsjFile);
        final TableInfo _existingLjsjFile = TableInfo.read(db, "ljsj_file");
        if (!_infoLjsjFile.equals(_existingLjsjFile)) {
          return new RoomOpenHelper.ValidationResult(false, "ljsj_file(com.velvono.roadapp.data.db.entity.MidSuperelevationCalc).\n"
                  + " Expected:\n" + _infoLjsjFile + "\n"
                  + " Found:\n" + _existingLjsjFile);
        }
        // For zzzbb_file, the expected index is unique over roadLineId then pile.
        final HashMap<String, TableInfo.Column> _columnsZzzbbFile = new HashMap<String, TableInfo.Column>(7);
        _columnsZzzbbFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzzbbFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzzbbFile.put("pile", new TableInfo.Column("pile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzzbbFile.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzzbbFile.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzzbbFile.put("h", new TableInfo.Column("h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzzbbFile.put("tangentAz", new TableInfo.Column("tangentAz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZzzbbFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZzzbbFile = new HashSet<TableInfo.Index>(1);
        _indicesZzzbbFile.add(new TableInfo.Index("index_zzzbb_file_roadLineId_pile", true, Arrays.asList("roadLineId", "pile"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoZzzbbFile = new TableInfo("zzzbb_file", _columnsZzzbbFile, _foreignKeysZzzbbFile, _indicesZzzbbFile);
        final TableInfo _existingZzzbbFile = TableInfo.read(db, "zzzbb_file");
        if (!_infoZzzbbFile.equals(_existingZzzbbFile)) {
          return new RoomOpenHelper.ValidationResult(false, "zzzbb_file(com.velvono.roadapp.data.db.entity.OutCenterPileResult).\n"
                  + " Expected:\n" + _infoZzzbbFile + "\n"
                  + " Found:\n" + _existingZzzbbFile);
        }
        // bzzbb_file is expected to have eight columns, with side as INTEGER.
        final HashMap<String, TableInfo.Column> _columnsBzzbbFile = new HashMap<String, TableInfo.Column>(8);
        _columnsBzzbbFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("pile", new TableInfo.Column("pile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("side", new TableInfo.Column("side", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("offset", new TableInfo.Column("offset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBzzbbFile.put("h", new TableInfo.Column("h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBzzbbFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBzzbbFile = new HashSet<TableInfo.Index>(1);
        _indicesBzzbbFile.add(new TableInfo.Index("index_bzzbb_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoBzzbbFile = new TableInfo("bzzbb_file", _columnsBzzbbFile, _foreignKeysBzzbbFile, _indicesBzzbbFile);
        final TableInfo _existingBzzbbFile = TableInfo.read(db, "bzzbb_file");
        if (!_infoBzzbbFile.equals(_existingBzzbbFile)) {
          return new RoomOpenHelper.ValidationResult(false, "bzzbb_file(com.velvono.roadapp.data.db.entity.OutSidePileCoord).\n"
                  + " Expected:\n" + _infoBzzbbFile + "\n"
                  + " Found:\n" + _existingBzzbbFile);
        }
        // zzfy_file is expected to have seven columns.
        final HashMap<String, TableInfo.Column> _columnsZzfyFile = new HashMap<String, TableInfo.Column>(7);
        _columnsZzfyFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzfyFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzfyFile.put("pile", new TableInfo.Column("pile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzfyFile.put("widthLeft", new TableInfo.Column("widthLeft", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzfyFile.put("widthRight", new TableInfo.Column("widthRight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzfyFile.put("elevCenter", new TableInfo.Column("elevCenter", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZzfyFile.put("elevEdge", new TableInfo.Column("elevEdge", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZzfyFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZzfyFile = new HashSet<TableInfo.Index>(1);
        _indicesZzfyFile.add(new TableInfo.Index("index_zzfy_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoZzfyFile = new TableInfo("zzfy_file", _columnsZzfyFile, _foreignKeysZzfyFile, _indicesZzfyFile);
        final TableInfo _existingZzfyFile = TableInfo.read(db, "zzfy_file");
        if (!_infoZzfyFile.equals(_existingZzfyFile)) {
          return new RoomOpenHelper.ValidationResult(false, "zzfy_file(com.velvono.roadapp.data.db.entity.OutSubgradeDesign).\n"
                  + " Expected:\n" + _infoZzfyFile + "\n"
                  + " Found:\n" + _existingZzfyFile);
        }
        // fszh_file is expected to have ten columns. It is the last table checked, so a mismatch
        // here means all 36 earlier tables passed.
        final HashMap<String, TableInfo.Column> _columnsFszhFile = new HashMap<String, TableInfo.Column>(10);
        _columnsFszhFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("roadLineId", new TableInfo.Column("roadLineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("pile", new TableInfo.Column("pile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("layoutType", new TableInfo.Column("layoutType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("side", new TableInfo.Column("side", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("offset", new TableInfo.Column("offset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("h", new TableInfo.Column("h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFszhFile.put("designH", new TableInfo.Column("designH", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFszhFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFszhFile = new HashSet<TableInfo.Index>(1);
        _indicesFszhFile.add(new TableInfo.Index("index_fszh_file_roadLineId", false, Arrays.asList("roadLineId"), Arrays.asList("ASC")));
        final TableInfo _infoFszhFile = new TableInfo("fszh_file", _columnsFszhFile, _foreignKeysFszhFile, _indicesFszhFile);
        final TableInfo _existingFszhFile = TableInfo.read(db, "fszh_file");
        if (!_infoFszhFile.equals(_existingFszhFile)) {
          return new RoomOpenHelper.ValidationResult(false, "fszh_file(com.velvono.roadapp.data.db.entity.OutLayoutData).\n"
                  + " Expected:\n" + _infoFszhFile + "\n"
                  + " Found:\n" + _existingFszhFile);
        }
        // Reached only when all 37 tables match, and the message is null on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7c7fabb02aeb1d5f592676751b40ae06", "924dea55bdc5cf0b1e2b77c8aa16a0f8");
    // Passes the context, the database name and the RoomOpenHelper callback. A null name gives an
    // in-memory database, standard for SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder, and Room supplies its framework factory when none was
    // set.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells the tracker which tables observable queries may depend on. A write to kzd_file, for
  // instance, marks every observer that reads kzd_file as stale. The names must be the SQL table
  // names, such as jd_file rather than IntersectionPoint. A table left out of this list cannot
  // notify observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, because the schema has no FTS shadow tables and no database views whose
    // base tables need tracking.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "project","road_line","gps_setting","coord_setting","cad_file","cad_point","cad_line","cad_arc","cad_polyline","cad_spline","cad_ellipse","cad_face","cad_text","cad_layer","cad_midline","cad_midline_entity","cad_drawdata","jd_file","xy_file","kzd_file","zp_file","ckbz_file","bzdm_file","bp_file","jgw_file","ql_file","sd_list","sd_shape","dq_list","dq_shape","pmcs_file","cgjkb_file","ljsj_file","zzzbb_file","bzzbb_file","zzfy_file","fszh_file");
  }

  // Deletes every row from the 37 app tables but keeps the schema and room_master_table, all in
  // one transaction.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Opens the database if needed and returns the writable connection used for the deletes and
    // the later maintenance.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through RoomDatabase rather than the raw connection, so the invalidation tracker is
      // synced at the start and observers are refreshed when the transaction ends.
      super.beginTransaction();
      // Postpones foreign key checks until commit, so the order of deletes does not matter. With
      // foreign keys on, deleting from project first also cascades into road_line, gps_setting and
      // coord_setting, and the DELETEs on those tables then find no rows.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // DELETE does not reset the AUTOINCREMENT counters in sqlite_sequence. If the highest
      // project id was 9 before clearing, the next inserted project still gets 10.
      _db.execSQL("DELETE FROM `project`");
      _db.execSQL("DELETE FROM `road_line`");
      _db.execSQL("DELETE FROM `gps_setting`");
      _db.execSQL("DELETE FROM `coord_setting`");
      _db.execSQL("DELETE FROM `cad_file`");
      _db.execSQL("DELETE FROM `cad_point`");
      _db.execSQL("DELETE FROM `cad_line`");
      _db.execSQL("DELETE FROM `cad_arc`");
      _db.execSQL("DELETE FROM `cad_polyline`");
      _db.execSQL("DELETE FROM `cad_spline`");
      _db.execSQL("DELETE FROM `cad_ellipse`");
      _db.execSQL("DELETE FROM `cad_face`");
      _db.execSQL("DELETE FROM `cad_text`");
      _db.execSQL("DELETE FROM `cad_layer`");
      _db.execSQL("DELETE FROM `cad_midline`");
      _db.execSQL("DELETE FROM `cad_midline_entity`");
      _db.execSQL("DELETE FROM `cad_drawdata`");
      _db.execSQL("DELETE FROM `jd_file`");
      _db.execSQL("DELETE FROM `xy_file`");
      _db.execSQL("DELETE FROM `kzd_file`");
      _db.execSQL("DELETE FROM `zp_file`");
      _db.execSQL("DELETE FROM `ckbz_file`");
      _db.execSQL("DELETE FROM `bzdm_file`");
      _db.execSQL("DELETE FROM `bp_file`");
      _db.execSQL("DELETE FROM `jgw_file`");
      _db.execSQL("DELETE FROM `ql_file`");
      _db.execSQL("DELETE FROM `sd_list`");
      _db.execSQL("DELETE FROM `sd_shape`");
      _db.execSQL("DELETE FROM `dq_list`");
      _db.execSQL("DELETE FROM `dq_shape`");
      _db.execSQL("DELETE FROM `pmcs_file`");
      _db.execSQL("DELETE FROM `cgjkb_file`");
      _db.execSQL("DELETE FROM `ljsj_file`");
      _db.execSQL("DELETE FROM `zzzbb_file`");
      _db.execSQL("DELETE FROM `bzzbb_file`");
      _db.execSQL("DELETE FROM `zzfy_file`");
      _db.execSQL("DELETE FROM `fszh_file`");
      // Without this call, endTransaction rolls back and every delete above is undone.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction closes even when a DELETE throws. In that case nothing
      // was marked successful, and the deletes are rolled back.
      super.endTransaction();
      // Forces a full WAL checkpoint so the removed data is written into the main database file.
      // The cursor is closed at once because only the side effect is needed. This also runs after
      // a failed clear.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. When the caller already holds an outer
      // transaction, endTransaction leaves it open and the VACUUM is skipped. Otherwise VACUUM
      // rebuilds the file to give back the pages the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each of the 25 DAO interfaces to the converter classes its implementation reports.
  // RoomDatabase checks this map during init against the converters given to the builder with
  // addTypeConverter, and it throws when a required one is missing.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProjectDao.class, ProjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoadLineDao.class, RoadLineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GpsSettingDao.class, GpsSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CoordSettingDao.class, CoordSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CadDao.class, CadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IntersectionPointDao.class, IntersectionPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LineElementDao.class, LineElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ControlPointDao.class, ControlPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VerticalProfileDao.class, VerticalProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SuperelevationParamDao.class, SuperelevationParamDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StandardCrossSectionDao.class, StandardCrossSectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SlopeDesignDao.class, SlopeDesignDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StructureDao.class, StructureDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BridgeDao.class, BridgeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TunnelListDao.class, TunnelListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TunnelShapeDao.class, TunnelShapeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetainingWallListDao.class, RetainingWallListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetainingWallShapeDao.class, RetainingWallShapeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MidCenterPileCoordDao.class, MidCenterPileCoordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MidLineElementDao.class, MidLineElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MidSuperelevationCalcDao.class, MidSuperelevationCalcDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutCenterPileResultDao.class, OutCenterPileResultDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutSidePileCoordDao.class, OutSidePileCoordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutSubgradeDesignDao.class, OutSubgradeDesignDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutLayoutDataDao.class, OutLayoutDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No AutoMigrationSpec classes are required, so the specs RoomDatabase matches against this set
  // during init need none supplied.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto migrations. An upgrade from an older version therefore relies on migrations
  // added to the builder, or on destructive fallback through dropAllTables.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Uses double-checked locking. The first unsynchronized read returns the cached DAO at no
  // locking cost once it exists. Otherwise the method locks this database object and checks again,
  // so that two threads arriving together while the field is still null build only one
  // ProjectDao_Impl: the second finds the first one's object and returns it. Each DAO gets this
  // database so its queries share the same connection, transactions and invalidation tracker.
  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  // Same once-only creation as projectDao, filling _roadLineDao with a RoadLineDao_Impl bound to
  // this database.
  @Override
  public RoadLineDao roadLineDao() {
    if (_roadLineDao != null) {
      return _roadLineDao;
    } else {
      synchronized(this) {
        if(_roadLineDao == null) {
          _roadLineDao = new RoadLineDao_Impl(this);
        }
        return _roadLineDao;
      }
    }
  }

  // Builds GpsSettingDao_Impl under the same lock the other getters use, so creating DAOs in
  // parallel is serialised.
  @Override
  public GpsSettingDao gpsSettingDao() {
    if (_gpsSettingDao != null) {
      return _gpsSettingDao;
    } else {
      synchronized(this) {
        if(_gpsSettingDao == null) {
          _gpsSettingDao = new GpsSettingDao_Impl(this);
        }
        return _gpsSettingDao;
      }
    }
  }

  // Creates CoordSettingDao_Impl only on the first call, and every later call returns that same
  // object.
  @Override
  public CoordSettingDao coordSettingDao() {
    if (_coordSettingDao != null) {
      return _coordSettingDao;
    } else {
      synchronized(this) {
        if(_coordSettingDao == null) {
          _coordSettingDao = new CoordSettingDao_Impl(this);
        }
        return _coordSettingDao;
      }
    }
  }

  // Lazily builds CadDao_Impl and caches it in _cadDao for the life of this database.
  @Override
  public CadDao cadDao() {
    if (_cadDao != null) {
      return _cadDao;
    } else {
      synchronized(this) {
        if(_cadDao == null) {
          _cadDao = new CadDao_Impl(this);
        }
        return _cadDao;
      }
    }
  }

  // Builds IntersectionPointDao_Impl on first use and checks again inside the lock, so only one is
  // made.
  @Override
  public IntersectionPointDao intersectionPointDao() {
    if (_intersectionPointDao != null) {
      return _intersectionPointDao;
    } else {
      synchronized(this) {
        if(_intersectionPointDao == null) {
          _intersectionPointDao = new IntersectionPointDao_Impl(this);
        }
        return _intersectionPointDao;
      }
    }
  }

  // Caches LineElementDao_Impl in its volatile field, so the fast path needs no lock.
  @Override
  public LineElementDao lineElementDao() {
    if (_lineElementDao != null) {
      return _lineElementDao;
    } else {
      synchronized(this) {
        if(_lineElementDao == null) {
          _lineElementDao = new LineElementDao_Impl(this);
        }
        return _lineElementDao;
      }
    }
  }

  // Builds ControlPointDao_Impl on first use and returns the cached one afterwards.
  @Override
  public ControlPointDao controlPointDao() {
    if (_controlPointDao != null) {
      return _controlPointDao;
    } else {
      synchronized(this) {
        if(_controlPointDao == null) {
          _controlPointDao = new ControlPointDao_Impl(this);
        }
        return _controlPointDao;
      }
    }
  }

  // Creates VerticalProfileDao_Impl lazily, in the same pattern as the getters above.
  @Override
  public VerticalProfileDao verticalProfileDao() {
    if (_verticalProfileDao != null) {
      return _verticalProfileDao;
    } else {
      synchronized(this) {
        if(_verticalProfileDao == null) {
          _verticalProfileDao = new VerticalProfileDao_Impl(this);
        }
        return _verticalProfileDao;
      }
    }
  }

  // Fills _superelevationParamDao on the first call, under the database's monitor.
  @Override
  public SuperelevationParamDao superelevationParamDao() {
    if (_superelevationParamDao != null) {
      return _superelevationParamDao;
    } else {
      synchronized(this) {
        if(_superelevationParamDao == null) {
          _superelevationParamDao = new SuperelevationParamDao_Impl(this);
        }
        return _superelevationParamDao;
      }
    }
  }

  // Builds StandardCrossSectionDao_Impl once and returns the cached value afterwards.
  @Override
  public StandardCrossSectionDao standardCrossSectionDao() {
    if (_standardCrossSectionDao != null) {
      return _standardCrossSectionDao;
    } else {
      synchronized(this) {
        if(_standardCrossSectionDao == null) {
          _standardCrossSectionDao = new StandardCrossSectionDao_Impl(this);
        }
        return _standardCrossSectionDao;
      }
    }
  }

  // Caches SlopeDesignDao_Impl after its first construction.
  @Override
  public SlopeDesignDao slopeDesignDao() {
    if (_slopeDesignDao != null) {
      return _slopeDesignDao;
    } else {
      synchronized(this) {
        if(_slopeDesignDao == null) {
          _slopeDesignDao = new SlopeDesignDao_Impl(this);
        }
        return _slopeDesignDao;
      }
    }
  }

  // Creates StructureDao_Impl on first use, and the second null check inside the lock stops a
  // duplicate.
  @Override
  public StructureDao structureDao() {
    if (_structureDao != null) {
      return _structureDao;
    } else {
      synchronized(this) {
        if(_structureDao == null) {
          _structureDao = new StructureDao_Impl(this);
        }
        return _structureDao;
      }
    }
  }

  // Builds BridgeDao_Impl once per database object.
  @Override
  public BridgeDao bridgeDao() {
    if (_bridgeDao != null) {
      return _bridgeDao;
    } else {
      synchronized(this) {
        if(_bridgeDao == null) {
          _bridgeDao = new BridgeDao_Impl(this);
        }
        return _bridgeDao;
      }
    }
  }

  // Caches TunnelListDao_Impl in its volatile field after the first call.
  @Override
  public TunnelListDao tunnelListDao() {
    if (_tunnelListDao != null) {
      return _tunnelListDao;
    } else {
      synchronized(this) {
        if(_tunnelListDao == null) {
          _tunnelListDao = new TunnelListDao_Impl(this);
        }
        return _tunnelListDao;
      }
    }
  }

  // Builds TunnelShapeDao_Impl lazily, in the same pattern.
  @Override
  public TunnelShapeDao tunnelShapeDao() {
    if (_tunnelShapeDao != null) {
      return _tunnelShapeDao;
    } else {
      synchronized(this) {
        if(_tunnelShapeDao == null) {
          _tunnelShapeDao = new TunnelShapeDao_Impl(this);
        }
        return _tunnelShapeDao;
      }
    }
  }

  // Creates RetainingWallListDao_Impl once and shares it across all callers.
  @Override
  public RetainingWallListDao retainingWallListDao() {
    if (_retainingWallListDao != null) {
      return _retainingWallListDao;
    } else {
      synchronized(this) {
        if(_retainingWallListDao == null) {
          _retainingWallListDao = new RetainingWallListDao_Impl(this);
        }
        return _retainingWallListDao;
      }
    }
  }

  // Caches RetainingWallShapeDao_Impl after its first creation.
  @Override
  public RetainingWallShapeDao retainingWallShapeDao() {
    if (_retainingWallShapeDao != null) {
      return _retainingWallShapeDao;
    } else {
      synchronized(this) {
        if(_retainingWallShapeDao == null) {
          _retainingWallShapeDao = new RetainingWallShapeDao_Impl(this);
        }
        return _retainingWallShapeDao;
      }
    }
  }

  // Builds MidCenterPileCoordDao_Impl on the first call only.
  @Override
  public MidCenterPileCoordDao midCenterPileCoordDao() {
    if (_midCenterPileCoordDao != null) {
      return _midCenterPileCoordDao;
    } else {
      synchronized(this) {
        if(_midCenterPileCoordDao == null) {
          _midCenterPileCoordDao = new MidCenterPileCoordDao_Impl(this);
        }
        return _midCenterPileCoordDao;
      }
    }
  }

  // Creates MidLineElementDao_Impl once, with the second null check inside the lock.
  @Override
  public MidLineElementDao midLineElementDao() {
    if (_midLineElementDao != null) {
      return _midLineElementDao;
    } else {
      synchronized(this) {
        if(_midLineElementDao == null) {
          _midLineElementDao = new MidLineElementDao_Impl(this);
        }
        return _midLineElementDao;
      }
    }
  }

  // Caches MidSuperelevationCalcDao_Impl for the life of this database.
  @Override
  public MidSuperelevationCalcDao midSuperelevationCalcDao() {
    if (_midSuperelevationCalcDao != null) {
      return _midSuperelevationCalcDao;
    } else {
      synchronized(this) {
        if(_midSuperelevationCalcDao == null) {
          _midSuperelevationCalcDao = new MidSuperelevationCalcDao_Impl(this);
        }
        return _midSuperelevationCalcDao;
      }
    }
  }

  // Builds OutCenterPileResultDao_Impl lazily and shares it afterwards.
  @Override
  public OutCenterPileResultDao outCenterPileResultDao() {
    if (_outCenterPileResultDao != null) {
      return _outCenterPileResultDao;
    } else {
      synchronized(this) {
        if(_outCenterPileResultDao == null) {
          _outCenterPileResultDao = new OutCenterPileResultDao_Impl(this);
        }
        return _outCenterPileResultDao;
      }
    }
  }

  // Creates OutSidePileCoordDao_Impl once per database object.
  @Override
  public OutSidePileCoordDao outSidePileCoordDao() {
    if (_outSidePileCoordDao != null) {
      return _outSidePileCoordDao;
    } else {
      synchronized(this) {
        if(_outSidePileCoordDao == null) {
          _outSidePileCoordDao = new OutSidePileCoordDao_Impl(this);
        }
        return _outSidePileCoordDao;
      }
    }
  }

  // Caches OutSubgradeDesignDao_Impl after its first construction.
  @Override
  public OutSubgradeDesignDao outSubgradeDesignDao() {
    if (_outSubgradeDesignDao != null) {
      return _outSubgradeDesignDao;
    } else {
      synchronized(this) {
        if(_outSubgradeDesignDao == null) {
          _outSubgradeDesignDao = new OutSubgradeDesignDao_Impl(this);
        }
        return _outSubgradeDesignDao;
      }
    }
  }

  // The last DAO getter, building OutLayoutDataDao_Impl once. Like the others, it never clears its
  // field, so the instance lives as long as this database.
  @Override
  public OutLayoutDataDao outLayoutDataDao() {
    if (_outLayoutDataDao != null) {
      return _outLayoutDataDao;
    } else {
      synchronized(this) {
        if(_outLayoutDataDao == null) {
          _outLayoutDataDao = new OutLayoutDataDao_Impl(this);
        }
        return _outLayoutDataDao;
      }
    }
  }
}
