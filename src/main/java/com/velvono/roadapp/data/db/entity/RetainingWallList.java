/*
 * Stores one short record per retaining wall in dricq_file for list display: name, side, station
 * range, wall height, fill height and a shape name. Rows are deleted by cascade with their
 * road_lines row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** 挡墙列表实体（dricq_file） - 轻量表，用于快速列表展示 */
@Entity(tableName = "dricq_file",
        foreignKeys = {@ForeignKey(entity = RoadLine.class, parentColumns = "id",
                childColumns = "roadLineId", onDelete = CASCADE)},
        indices = @Index("roadLineId"))
public class RetainingWallList {
    @PrimaryKey(autoGenerate = true)
    public long id;

    // Indexed, so one line's walls load without a full table scan.
    public long roadLineId;

    /** 挡墙名称 */
    public String wallName;

    /** 挡墙左右侧 */
    public String side;

    /** 起始里程桩号 */
    public double startStation;

    /** 结束里程桩号 */
    public double endStation;

    /** 挡墙墙高 */
    public double height;

    /** 路基填挖平均高 */
    public double embankHeight;

    /** 墙背形状名称，对应 shape_file 中的条目，空字符串表示梯形 */
    public String wallType;
}
