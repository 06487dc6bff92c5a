/*
 * Stores the road lines of a project in road_lines. Each row is deleted by cascade with its
 * project. It is also the parent row that bridges, CAD files, control points, walls, tunnels and
 * other tables reference with cascade.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "road_lines",
        foreignKeys = @ForeignKey(entity = Project.class,
                parentColumns = "id",
                childColumns = "projectId",
                onDelete = CASCADE),
        indices = @Index(value = "projectId"))
public class RoadLine {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long projectId;
    public String name;
    public String excelFileName; // 导入时的Excel文件名（带版本号），用于检测重复
    /**
     * No unique constraint covers this flag, so keeping one active line per project depends only
     * on the code that sets it.
     */
    public boolean isActive;     // 当前选中的有效线路，同项目仅一条

    public long importTime;      // Excel导入时间（毫秒时间戳）
}
