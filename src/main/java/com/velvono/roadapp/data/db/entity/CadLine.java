/*
 * Stores one straight segment of a CAD file in cad_line, running from (x1, y1, z1) to (x2, y2,
 * z2). The row is deleted with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_line",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadLine {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    /**
     * The plan length is the hypotenuse of x2-x1 and y2-y1; from (0,0) to (3,4) it is 5.
     */
    public double x1, y1, z1;
    public double x2, y2, z2;
}
