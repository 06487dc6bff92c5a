/*
 * Stores projects in the projects table. road_lines, coord_setting and gps_setting rows reference
 * this id and are deleted with the project by cascade.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "projects")
public class Project {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String name;
    /** 当前选中的路线ID，用于按项目记忆路线选择 */
    public long currentRoadLineId;

    /** 创建时间，用于按项目数据分组 */
    public long createTime;
}
