/*
 * Holds subgrade design values per pile for a road line in iljsj_out_file: left and right widths,
 * and the edge and center design heights.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 外业 - 路基设计数据（路边放样用）
 */
@Entity(tableName = "iljsj_out_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "pile"})})
public class OutSubgradeDesign {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    public String pile;         // 桩号
    public double widthLeft;    // 左侧路基宽
    public double widthRight;   // 右侧路基宽（路基边坡边）
    // The drop from center to edge is elevCenter minus elevEdge; for example, 100.30 - 100.12 =
    // 0.18.
    public double elevEdge;     // 路基边缘设计高程
    public double elevCenter;   // 路基中心设计高程
}
