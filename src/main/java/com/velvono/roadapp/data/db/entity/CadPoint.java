/*
 * Stores one point entity of an imported CAD file in cad_point, with its layer name and x, y, z.
 * The row is deleted by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

// ── CadPoint ──

@Entity(tableName = "cad_point",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadPoint {
    /**
     * Zero before insert lets SQLite assign the id. cad_midline_entity rows can point at this id
     * through entityId.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    public double x, y, z;
}
