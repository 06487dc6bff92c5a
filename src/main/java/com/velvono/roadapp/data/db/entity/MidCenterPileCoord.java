/*
 * Maps rows of xy_file for centerline pile coordinate work: for each element, the start and end
 * station, point, tangent azimuth and radius.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 线元设计数据，用于中线桩坐标计算
 */
@Entity(tableName = "xy_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "startStation"})})
public class MidCenterPileCoord {
    @PrimaryKey(autoGenerate = true)
    public long id;

    // The (roadLineId, startStation) index lets a query for one line select elements by start
    // station without a table scan.
    public long roadLineId;
    public String elementType; // 一般线元说明
    public double startStation, startX, startY; // 线元起点
    public double endStation, endX, endY; // 线元终点
    public double startAzimuth, endAzimuth; // 线元起终点切线方位角
    public double startRadius, endRadius; // 线元起终点曲率半径，正值=左偏
}
