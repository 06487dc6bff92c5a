/*
 * Stores the control points of a road line in ids_file, each with plane coordinates, height,
 * latitude, longitude and a source height. Rows are deleted by cascade with their road_lines row.
 * A unique index on (roadLineId, code) allows each code only once per road line.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 控制点文件（ids_file）实体
 */
@Entity(tableName = "ids_file",
        foreignKeys = @ForeignKey(entity = RoadLine.class,
                parentColumns = "id",
                childColumns = "roadLineId",
                onDelete = CASCADE),
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "code"}, unique = true)})
public class ControlPoint {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    // Inserting a second point with the same code on the same road line fails the unique index;
    // the same code on another line is allowed.
    public String code;       // 序号/点编号
    public double x;          // 北坐标 (X)
    public double y;          // 东坐标 (Y + 500km)
    public double h;          // 高程
    public double latitude;   // B 纬度（十进制度）
    public double longitude;  // L 经度（十进制度）
    public double srcH;       // 数据源高程H（GeoidData.E 或 GgaData.H）
}
