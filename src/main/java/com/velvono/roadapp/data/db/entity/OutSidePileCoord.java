/*
 * Holds computed side pile points of a road line in bzx_out_file: pile label, side, offset,
 * coordinates and height.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 外业 - 边桩坐标计算结果
 */
@Entity(tableName = "bzx_out_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "pile"})})
public class OutSidePileCoord {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    // Indexed together with roadLineId, so all side points of one pile can be fetched in one
    // query.
    public String pile;       // 桩号
    public int side;          // 0=左, 1=右
    public double offset;     // 偏距
    public double x, y;       // 坐标
    public double h;          // 高程
}
