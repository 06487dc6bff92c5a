/*
 * Stores bridge and culvert structure rows of a road line in dr_bridge: center station, type, side
 * lengths, width, height, skew text, crossing angle, longitudinal slope and center elevation. Rows
 * are deleted by cascade with the road line.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

// ── 桥梁 ──

@Entity(tableName = "dr_bridge",
        foreignKeys = @ForeignKey(entity = RoadLine.class,
                parentColumns = "id", childColumns = "roadLineId", onDelete = CASCADE),
        indices = @Index("roadLineId"))
public class Structure {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Here the station and type are kept as text, while most tables store stations as doubles, so
     * numeric comparison needs parsing first.
     */
    public long roadLineId;
    /** 桥中心桩号 */
    public String station;
    /** 结构类型：桥(1)/涵洞(2) */
    public String type;
    /** 左侧长度 */
    public double leftLength;
    /** 右侧长度 */
    public double rightLength;
    /** 宽度 */
    public double width;
    /** 桥墩河床处桥宽 */
    public double height;
    /** 斜交（a-b-c）斜交左、右桥只存a, 正交依旧 */
    public String skewed;
    /** 交角 */
    public double intersectionAngle;
    /** 纵坡 */
    public double longitudinalSlope;
    /** 中心线高差 */
    public double centerElev;
}
