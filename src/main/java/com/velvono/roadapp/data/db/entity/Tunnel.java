/*
 * Stores full tunnel design data for a road line in dt_file: name, side, station range, clearance
 * height, offset, section type and name, straight wall height, and four arcs. The four arcs are
 * top, wall, corner and invert, each with a center, radius and angle. Rows are deleted by cascade
 * with the road line.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

// ── 隧道 ──

/** 隧道表(dt_file) - 完整设计数据 */
@Entity(tableName = "dt_file",
        foreignKeys = @ForeignKey(entity = RoadLine.class,
                parentColumns = "id", childColumns = "roadLineId", onDelete = CASCADE),
        indices = @Index("roadLineId"))
public class Tunnel {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;

    /** 隧道名称 */
    public String name;
    /** 左/右线 */
    public String side;
    /** 起始里程 */
    public double startStation;
    /** 结束里程 */
    public double endStation;
    /** 净空高度 */
    public double height;
    /** 偏移 */
    public double offset;
    /** 标准断面名称(自定义断面时填) */
    public String sectionName;
    /** 断面型式：常规断面/自定义断面 */
    public String sectionType;
    /** 直墙高度 */
    public double straightWallHeight;

    // 曲率圆位置 4点(cx,cy), 半径 4个
    public double topCpX, topCpY;
    /**
     * Each arc keeps its center pair and its radius together under one prefix, for example topCpX,
     * topCpY and topRadius.
     */
    public double topRadius;
    public double wallCpX, wallCpY;
    public double wallRadius;
    public double cornerCpX, cornerCpY;
    public double cornerRadius;
    public double invertCpX, invertCpY;
    public double invertRadius;
    // 曲率圆角度 4个
    public double topAngle;        // 拱顶角度
    public double wallAngle;       // 拱脚角度（墙上）
    public double cornerAngle;     // 角拱
    /**
     * The four angles pair with the centers above through the same prefixes: top, wall, corner and
     * invert.
     */
    public double invertAngle;     // 仰拱
}
