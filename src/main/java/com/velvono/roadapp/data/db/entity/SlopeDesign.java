/*
 * Stores named slope designs of a road line in pd_file: six tiers of slope height, slope ratio and
 * platform width, plus ditch depth and ditch width.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The (roadLineId, name) index speeds lookups by name within one line. It is not unique, so two
 * designs may share a name. Rows are deleted by cascade when their road line is deleted.
 */
@Entity(tableName = "pd_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "name"})},
        foreignKeys = @ForeignKey(entity = RoadLine.class,
                parentColumns = "id",
                childColumns = "roadLineId",
                onDelete = ForeignKey.CASCADE))
public class SlopeDesign {

    // Zero before insert lets SQLite assign the id.
    @PrimaryKey(autoGenerate = true)
    public long id;

    // Indexed on its own and also as the leading column of the name index.
    public long roadLineId;

    /** 坡度设计名称 */
    public String name;

    /** 边坡高度1 */
    public double slopeHeight1;
    /** 坡比1 */
    public double slopeRatio1;
    /** 宽度1 */
    public double platformWidth1;
    /** 边坡高度2 */
    public double slopeHeight2;
    /** 坡比2 */
    public double slopeRatio2;
    /** 宽度2 */
    public double platformWidth2;
    /** 边坡高度3 */
    public double slopeHeight3;
    /** 坡比3 */
    public double slopeRatio3;
    /** 宽度3 */
    public double platformWidth3;
    /** 边坡高度4 */
    public double slopeHeight4;
    /** 坡比4 */
    public double slopeRatio4;
    /** 宽度4 */
    public double platformWidth4;
    /** 边坡高度5 */
    public double slopeHeight5;
    /** 坡比5 */
    public double slopeRatio5;
    /** 宽度5 */
    public double platformWidth5;
    /** 边坡高度6 */
    public double slopeHeight6;
    /** 坡比6 */
    public double slopeRatio6;
    /** 宽度6 */
    public double platformWidth6;
    /** 边沟深度 */
    public double ditchDepth;
    /** 边沟宽度 */
    public double ditchWidth;
}
