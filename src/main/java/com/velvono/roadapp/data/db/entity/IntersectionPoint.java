/*
 * Stores the intersection points of a road line's design in hq_file. Each row holds coordinates, a
 * station, a curve radius and two lengths, and rows are deleted by cascade with their road_lines
 * row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 交点法设计数据表实体 (hq_file)
 */
@Entity(tableName = "hq_file",
        foreignKeys = {@ForeignKey(entity = RoadLine.class, parentColumns = "id",
                childColumns = "roadLineId", onDelete = CASCADE)},
        indices = {@Index(value = "roadLineId")})
public class IntersectionPoint {

    @PrimaryKey(autoGenerate = true)
    public long id;

    // Indexed, which serves per-line queries and the cascade delete.
    public long roadLineId;

    /** 交点编号/名称 */
    public String code;

    /** 交点 X 坐标（北坐标） */
    public double x;

    /** 交点 Y 坐标（东坐标） */
    public double y;

    /** 设计里程（JD） */
    public double station;

    /** 圆曲线半径，单位米，0 表示无曲线 */
    public double radius;

    /** 左切线长（直线转曲线点） */
    public double ls1;

    /** 右切线长（曲线终点转直线） */
    public double ls2;
}
