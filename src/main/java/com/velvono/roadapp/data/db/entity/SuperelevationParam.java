/*
 * Stores a road line's superelevation and widening table in hierarchy_file. Each row gives a
 * radius range with its superelevation, widening and their gradient rates.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Rows are deleted by cascade with their road line. No constraint here keeps two radius ranges
 * from overlapping.
 */
@Entity(tableName = "hierarchy_file",
        indices = @Index(value = "roadLineId"),
        foreignKeys = @ForeignKey(entity = RoadLine.class,
                parentColumns = "id",
                childColumns = "roadLineId",
                onDelete = ForeignKey.CASCADE))
public class SuperelevationParam {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;

    /** 超高在此半径的最小值（单位：米，正整数） */
    public double radiusMin;
    /** 超高在此半径的最大值（单位：米，正整数） */
    public double radiusMax;
    /** 超高值（单位：%） */
    public double superelev;
    /** 加宽值（单位：米） */
    public double widen;
    /** 超高渐变率（单位：1/） */
    public double superelevGradientRate;
    /** 加宽渐变率（单位：1/） */
    public double widenGradientRate;
}
