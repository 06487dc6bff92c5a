/*
 * Stores one face of a CAD file in cad_face as a vertex list with a fill flag. The row is deleted
 * by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_face",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadFace {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    /**
     * The vertices live in one JSON text column, so no query can filter by vertex, and readers
     * must parse the whole string.
     */
    public String points;             // JSON数组: [{"x":..,"y":..,"z":..},...]
    public boolean filled;            // 是否填充
    public double z;
}
