/*
 * Maps one bridge of a road line to a row of br_file: its center station, lengths, edge offsets,
 * type and span, and pier or tower quantities. Each row belongs to the road_lines row named by
 * roadLineId, and deleting that road line deletes its bridges by cascade.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The roadLineId index serves per-line lookups and also the cascade's search for child rows.
 */
@Entity(
    tableName = "br_file",
    foreignKeys = {
        @ForeignKey(
            entity = RoadLine.class,
            parentColumns = "id",
            childColumns = "roadLineId",
            onDelete = CASCADE
        )
    },
    indices = {@Index(value = "roadLineId")}
)
public class Bridge {
    // If left at 0, Room inserts NULL and SQLite assigns the next id.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    // Free text; the schema does not restrict its values.
    public String side;
    
    /** 中心桩号 */
    public double centerStation;
    
    /** 桥长 */
    public double bridgeLength;
    
    /** 设计桥长 */
    public double designLength;

    /** 左侧边线偏距 */
    public double leftOffset;

    /** 右侧边线偏距 */
    public double rightOffset;

    /** 桥型 */
    public String brType;

    /** 跨径 */
    public double span;

    /** 桥(孔)数 */
    public double spanCount;

    /** 引道长度 */
    public double approachLength;

    /** 墩台工程量 - 桥墩直径 */
    public double pierDia;

    /** 墩台工程量 - 桥墩型式 */
    public String pierType;

    /** 墩台工程量 - 铁塔高 */
    public double towerHeight;

    /** 墩台工程量 - 铁塔顶直径 */
    public double towerTipDiameter;

    /** 桥高 */
    public double bridgeHeight;
}
