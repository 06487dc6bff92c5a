/*
 * Stores a road line's centerline cross-fall and shoulder data in mid_xy_file: superelevation,
 * turn sign, widening range, and the widths, slopes and station ranges of the standard and
 * superelevated shoulders.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 中线要素信息（绿皮书数据）
 */
@Entity(tableName = "mid_xy_file",
        indices = {@Index(value = "roadLineId")})
public class MidLineElement {
    // Zero before insert lets SQLite pick the id.
    @PrimaryKey(autoGenerate = true)
    public long id;

    // Indexed for per-line lookups; the rows are tied to a road line only through this value.
    public long roadLineId;

    /** 超高值 %，正=右倾 %，负=左倾 % */
    public double superelevation;

    /** R符号，1=左转，-1=右转 */
    public double rSign;

    /** 加宽起始里程 */
    public double gradStartStation;

    /** 加宽结束里程 */
    public double gradEndStation;

    /** 标准路肩横坡 % */
    public double stdSlope;

    /** 左侧所需要硬化路肩宽度（m） */
    public double leftStdWidth;

    /** 右侧所需要硬化路肩宽度（m） */
    public double rightStdWidth;

    /** 右侧所需要硬化路肩横坡（%） */
    public double rightStdSlope;

    /** 标准路肩起始里程 */
    public double stdSupStartStation;

    /** 标准路肩结束里程 */
    public double stdSupEndStation;

    /** 超高路肩宽度 m */
    public double fullSupWidth;

    /** 超高路肩起始里程 */
    public double fullSupStartStation;

    /** 超高路肩结束里程 */
    public double fullSupEndStation;
}
