/*
 * Stores one ellipse or elliptical arc of an imported CAD file in cad_ellipse. The row is deleted
 * by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_ellipse",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadEllipse {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    public double cx, cy, z;          // 中心点
    public double majorAxis;          // 长半轴长度
    /**
     * The short semi-axis is majorAxis times ratio. For example, majorAxis 10 and ratio 0.4 give a
     * short semi-axis of 4.
     */
    public double ratio;              // 短半轴/长半轴
    public double rotation;           // 长轴旋转角（度）
    public double startAngle;         // 起始角（度）
    public double endAngle;           // 终止角（度）
}
