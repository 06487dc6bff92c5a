/*
 * Holds computed centerline pile results of a road line in czx_out_file: the pile label,
 * coordinates, tangent azimuth and height.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 外业 - 中线桩坐标计算结果
 */
@Entity(tableName = "czx_out_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "pile"})})
public class OutCenterPileResult {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    // Stored as text, so ordering by pile is lexical, not numeric.
    public String pile;       // 桩号
    public double x, y;       // 坐标
    public double tangentAz;  // 切线方位角（度）
    public double h;          // 高程
}
