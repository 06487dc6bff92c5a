/*
 * Stores the standard cross-section of a road line in mid_ckzds_file: median, shoulder and lane
 * widths in meters, and cross slopes in percent, for both sides.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The roadLineId index is not unique, so several rows may exist for one line.
 */
@Entity(tableName = "mid_ckzds_file",
        indices = @Index("roadLineId"))
public class StandardCrossSection {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;

    /** 中央分隔带宽度（单位：米） */
    public double medianW;
    /** 中央分隔带横坡（单位：%） */
    public double medianS;
    /** 左侧硬路肩宽度（单位：米） */
    public double leftShoulderW;
    /** 左侧硬路肩横坡（单位：%） */
    public double leftShoulderS;
    /** 左侧行车道宽度（单位：米） */
    public double leftLaneW;
    /** 左侧行车道横坡（单位：%） */
    public double leftLaneS;
    /** 右侧行车道宽度（单位：米） */
    public double rightLaneW;
    /** 右侧行车道横坡（单位：%） */
    public double rightLaneS;
    /** 右侧硬路肩宽度（单位：米） */
    public double rightShoulderW;
    /** 右侧硬路肩横坡（单位：%） */
    public double rightShoulderS;
}
