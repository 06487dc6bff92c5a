/*
 * Stores one short record per tunnel in dt_list for list display: name, side, station range,
 * height and offset. Rows are deleted by cascade with their road line.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** 隧道列表(dt_list) - 简化表，用于列表展示 */
@Entity(tableName = "dt_list",
        foreignKeys = @ForeignKey(entity = RoadLine.class,
                parentColumns = "id", childColumns = "roadLineId", onDelete = CASCADE),
        indices = @Index("roadLineId"))
public class TunnelList {
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * Indexed for per-line list queries.
     */
    public long roadLineId;

    /** 隧道名 */
    public String name;
    /** 左/右线 */
    public String side;
    /** 起桩号 */
    public double startStation;
    /** 止桩号 */
    public double endStation;
    /** 高度 */
    public double height;
    /** 偏距 */
    public double offset;
}
