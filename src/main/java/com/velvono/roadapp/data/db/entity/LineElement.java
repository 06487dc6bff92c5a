/*
 * Stores the line elements of a road line's alignment in xy_file. Each element runs from a start
 * point, azimuth, station and radius to an end point, azimuth, station and radius, and carries a
 * type text. Rows are looked up through the roadLineId index.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 线元设计表（xy_file）
 */
@Entity(tableName = "xy_file",
        indices = {@Index(value = "roadLineId")})
public class LineElement {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    public double station;          // 里程桩号
    public double startX;           // 点坐标X
    public double startY;           // 点坐标Y
    public double startAzimuth;     // 起点方位角
    public double startStation;     // 起点里程
    public double startRadius;      // 起点半径
    public String elementType;      // 线元型式（直线/左圆/右圆/左缓/右缓/左回/右回）
    public String isZyz;            // 是否主要越制
    public double radius;           // 本线元半径
    public double endX;             // 终点坐标X
    public double endY;             // 终点坐标Y
    public double endAzimuth;       // 终点方位角
    // The element covers endStation minus startStation; an element from 1000 to 1150.25 spans
    // 150.25.
    public double endStation;       // 终点里程
    public double endRadius;        // 终点半径
}
