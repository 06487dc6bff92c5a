/*
 * Records one imported CAD file of a road line in cad_file: its name, content hash, import time,
 * entity counts per kind and bounding box. Its id is the parent key of cad_point, cad_line,
 * cad_arc, cad_ellipse, cad_face, cad_polyline, cad_spline, cad_text and cad_layer, all with
 * cascade. Deleting a file row therefore removes its geometry, and deleting the road line removes
 * the file.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_file",
        foreignKeys = @ForeignKey(entity = RoadLine.class, parentColumns = "id",
                childColumns = "roadLineId", onDelete = CASCADE),
        indices = @Index(value = "roadLineId"))
public class CadFile {
    @PrimaryKey(autoGenerate = true)
    public long id;                   // 内部自增ID (FK 引用)

    public long roadLineId;
    public String fileName;
    /**
     * No unique index is declared on this column.
     */
    public String contentHash;        // CAD内容SHA-256 (用于重复检测)
    public long importTime;           // 导入毫秒时间戳
    // stats
    public int pointCount;
    public int lineCount;
    public int circleCount;
    public int arcCount;
    public int faceCount;
    public int polylineCount;
    public int ellipseCount;
    public int splineCount;
    public int textCount;
    // bbox
    public double xMin, yMin, xMax, yMax;
}
