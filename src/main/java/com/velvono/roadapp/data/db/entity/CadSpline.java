/*
 * Stores one spline of a CAD file in cad_spline as a JSON point list under a layer name. The row
 * is deleted by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_spline",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadSpline {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    /**
     * Uses the same JSON form as CadPolyline.points, so one parser can read both.
     */
    public String points;             // JSON数组: [{"x":..,"y":..,"z":..},...]
}
