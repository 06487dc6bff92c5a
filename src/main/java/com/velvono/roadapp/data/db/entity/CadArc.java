/*
 * Stores one circular arc of an imported CAD file in cad_arc. The row is removed by cascade when
 * its cad_file row is deleted.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_arc",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadArc {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    public double cx, cy;             // 圆心坐标
    public double z;
    public double radius;
    public double startAngle;         // 起始角（度）
    /**
     * The arc ends at startAngle plus sweepAngle. For example, start 30 with sweep -90 runs
     * clockwise and ends at -60 degrees.
     */
    public double sweepAngle;         // 扫描角（度，正=逆时针）
}
