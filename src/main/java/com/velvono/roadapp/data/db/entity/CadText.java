/*
 * Stores one text entity of a CAD file in cad_text: the string, its insertion point, height and
 * rotation. The row is deleted by cascade with its cad_file row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "cad_text",
        foreignKeys = @ForeignKey(entity = CadFile.class, parentColumns = "id",
                childColumns = "fileId", onDelete = CASCADE),
        indices = @Index(value = "fileId"))
public class CadText {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long fileId;
    public String layer;
    public String text;
    /**
     * Only x and y are kept; unlike the other CAD tables, text has no z.
     */
    public double x, y;               // 插入点
    public double height;             // 文字高度
    public double rotation;           // 旋转角度
}
