/*
 * Stores per-station cross-section parameters of a road line in mid_superzp_file: median, shoulder
 * and lane widths and slopes on both sides, and a remark.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 中线超高计算参数（参数区临时数据，按桩号存储）
 */
@Entity(tableName = "mid_superzp_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "station"})})
public class MidSuperelevationCalc {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    // With the (roadLineId, station) index, the rows of one line can be read in station order
    // straight from the index.
    public double station;            // km

    // B列文本 1~6
    public String remark;

    // C,D,E 中央分隔带
    public double medianW;
    public double medianS;

    // F,G 左侧硬路肩宽/横坡
    public double leftShoulderW;
    public double leftShoulderS;

    // H,I,J,K 左侧行车道宽/左1/左2横坡
    public double leftLaneW;
    public double leftLaneS;

    // N,L,M 右侧行车道宽/右1/右2横坡
    public double rightLaneW;
    public double rightLaneS;

    // O,P 右侧硬路肩宽/横坡
    public double rightShoulderW;
    public double rightShoulderS;
}
