/*
 * Stores one polyline of a CAD file in cad_polyline, with all its vertices as JSON text. The row
 * is deleted by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_polyline",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadPolyline {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    public String points;             // JSON数组: [{"x":..,"y":..,"z":..},...]
    /**
     * When true, the last vertex joins back to the first, which adds one segment beyond those
     * between the stored points.
     */
    public boolean closed;            // 是否闭合
}
