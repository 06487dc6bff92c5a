/*
 * Declares Room queries for imported CAD drawings. A cad_file row is found by id or by fileHash.
 * Per-file rows in the point, line, polyline, arc, spline, text, face, ellipse, layer, draw-data
 * and midline tables point back to it through fileId. Midline entity rows instead point to a
 * midline through midlineId. Each group offers a read by file, a bulk insert and a delete by file,
 * and layers additionally have a visibility flag that can be switched per name.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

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

import java.util.List;

@Dao
public interface CadDao {

    // ---- CadFile ----
    @Query("SELECT * FROM cad_file ORDER BY importTime DESC")
    List<CadFile> getAllFiles();

    /**
     * Returns null when no file has this id.
     */
    @Query("SELECT * FROM cad_file WHERE id = :id")
    CadFile getFile(long id);

    /**
     * Returns null when no file has this hash; if several rows share it, there is no ORDER BY, so
     * which one is returned is not fixed.
     */
    @Query("SELECT * FROM cad_file WHERE fileHash = :hash")
    CadFile getFileByHash(String hash);

    /**
     * With no conflict strategy given, a key conflict aborts and throws; otherwise the new row id
     * is returned.
     */
    @Insert
    long insertFile(CadFile file);

    /**
     * Deletes only from cad_file; each per-file table has its own delete method that takes the
     * same id.
     */
    @Query("DELETE FROM cad_file WHERE id = :fileId")
    void deleteFile(long fileId);

    // ---- Points ----
    @Query("SELECT * FROM cad_point WHERE fileId = :fileId")
    List<CadPoint> getPoints(long fileId);

    /**
     * Inserts all points in one transaction and returns their row ids in list order; if any insert
     * fails, none of them are kept.
     */
    @Insert
    List<Long> insertPoints(List<CadPoint> points);

    @Query("DELETE FROM cad_point WHERE fileId = :fileId")
    void deletePointsByFile(long fileId);

    // ---- Lines ----
    @Query("SELECT * FROM cad_line WHERE fileId = :fileId")
    List<CadLine> getLines(long fileId);

    @Insert
    List<Long> insertLines(List<CadLine> lines);

    @Query("DELETE FROM cad_line WHERE fileId = :fileId")
    void deleteLinesByFile(long fileId);

    // ---- Polylines ----
    @Query("SELECT * FROM cad_polyline WHERE fileId = :fileId")
    List<CadPolyline> getPolylines(long fileId);

    @Insert
    List<Long> insertPolylines(List<CadPolyline> polylines);

    @Query("DELETE FROM cad_polyline WHERE fileId = :fileId")
    void deletePolylinesByFile(long fileId);

    // ---- Arcs ----
    @Query("SELECT * FROM cad_arc WHERE fileId = :fileId")
    List<CadArc> getArcs(long fileId);

    @Insert
    List<Long> insertArcs(List<CadArc> arcs);

    @Query("DELETE FROM cad_arc WHERE fileId = :fileId")
    void deleteArcsByFile(long fileId);

    // ---- Splines ----
    @Query("SELECT * FROM cad_spline WHERE fileId = :fileId")
    List<CadSpline> getSplines(long fileId);

    @Insert
    List<Long> insertSplines(List<CadSpline> splines);

    @Query("DELETE FROM cad_spline WHERE fileId = :fileId")
    void deleteSplinesByFile(long fileId);

    // ---- Texts ----
    @Query("SELECT * FROM cad_text WHERE fileId = :fileId")
    List<CadText> getTexts(long fileId);

    @Insert
    List<Long> insertTexts(List<CadText> texts);

    @Query("DELETE FROM cad_text WHERE fileId = :fileId")
    void deleteTextsByFile(long fileId);

    // ---- 3DFACE ----
    @Query("SELECT * FROM cad_face WHERE fileId = :fileId")
    List<CadFace> getFaces(long fileId);

    @Insert
    List<Long> insertFaces(List<CadFace> faces);

    @Query("DELETE FROM cad_face WHERE fileId = :fileId")
    void deleteFacesByFile(long fileId);

    // ---- ELLIPSE ----
    @Query("SELECT * FROM cad_ellipse WHERE fileId = :fileId")
    List<CadEllipse> getEllipses(long fileId);

    @Insert
    List<Long> insertEllipses(List<CadEllipse> ellipses);

    @Query("DELETE FROM cad_ellipse WHERE fileId = :fileId")
    void deleteEllipsesByFile(long fileId);

    // ---- Layers ----
    @Query("SELECT * FROM cad_layer WHERE fileId = :fileId ORDER BY layerName")
    List<CadLayer> getLayers(long fileId);

    @Insert
    List<Long> insertLayers(List<CadLayer> layers);

    @Query("DELETE FROM cad_layer WHERE fileId = :fileId")
    void deleteLayersByFile(long fileId);

    // ---- Layer visibility toggle ----
    @Query("UPDATE cad_layer SET isVisible = :visible " +
           "WHERE fileId = :fileId AND layerName = :layerName")
    void setLayerVisible(long fileId, String layerName, boolean visible);

    // ---- Draw Data ----
    @Insert
    void insertDrawData(CadDrawRecord record);

    /**
     * Returns a single record: null when the file has none, and only one row if several share the
     * fileId.
     */
    @Query("SELECT * FROM cad_draw_data WHERE fileId = :fileId")
    CadDrawRecord getDrawData(long fileId);

    @Query("DELETE FROM cad_draw_data WHERE fileId = :fileId")
    void deleteDrawDataByFile(long fileId);

    // ---- CadMidline ----
    @Query("SELECT * FROM cad_midline WHERE fileId = :fileId ORDER BY name")
    List<CadMidline> getMidlines(long fileId);

    /**
     * Null when the id matches no midline.
     */
    @Query("SELECT * FROM cad_midline WHERE id = :midId")
    CadMidline getMidline(long midId);

    /**
     * The returned id is the value that cad_midline_entity rows hold in midlineId.
     */
    @Insert
    long insertMidline(CadMidline midline);

    /**
     * Removes the midline row only; deleteMidlineEntities clears its entity rows by the same id.
     */
    @Query("DELETE FROM cad_midline WHERE id = :midId")
    void deleteMidline(long midId);

    @Query("DELETE FROM cad_midline WHERE fileId = :fileId")
    void deleteMidlinesByFile(long fileId);

    // ---- CadMidlineEntity ----
    @Query("SELECT * FROM cad_midline_entity WHERE midlineId = :midlineId ORDER BY sortOrder")
    List<CadMidlineEntity> getMidlineEntities(long midlineId);

    /**
     * Entities are read back ordered by sortOrder, so that field, not insertion order, fixes their
     * sequence.
     */
    @Insert
    List<Long> insertMidlineEntities(List<CadMidlineEntity> entities);

    @Query("DELETE FROM cad_midline_entity WHERE midlineId = :midlineId")
    void deleteMidlineEntities(long midlineId);

    /**
     * The subquery reads cad_midline, so this must run before deleteMidlinesByFile for the same
     * file. Once the midlines are gone, no ids match and the entity rows stay behind.
     */
    @Query("DELETE FROM cad_midline_entity WHERE midlineId IN (SELECT id FROM cad_midline WHERE fileId = :fileId)")
    void deleteMidlineEntitiesByFile(long fileId);
}
