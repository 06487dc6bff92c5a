/*
 * Stores one layer of an imported CAD file in cad_layer, with its visibility and color. The row is
 * deleted by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_layer",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadLayer {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    /**
     * Entity rows refer to a layer through this name in their own layer string, not by id, so
     * renaming a layer here does not change them.
     */
    public String name;
    public boolean visible;
    public int color;                // AutoCAD ACI color
}
