/*
 * Stores named wall section shapes per road line in shape_file: form, face and back slopes, top
 * width, toes, base thickness and slope, and the values below the wall.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** 独立墙形数据表（shape_file） */
@Entity(tableName = "shape_file",
        indices = @Index("roadLineId"))
public class RetainingWallShape {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long roadLineId;

    /**
     * Plain text with no unique index, so two shapes on one line may share a name, and a lookup by
     * name can match both.
     */
    public String name;              // 名称

    public String form;             // 普通/加筋

    public double frontSlope;        // 墙面坡度：左上
    public double backSlopeHigh;     // 墙背坡度：左上
    public double backSlopeLow;      // 墙背坡度：左下
    public double backSlopeMid;      // 墙背坡度：墙中右上
    public double topWidth;          // 墙顶宽度
    public double frontToe;          // 前趾（原前趾）
    public double backToe;           // 后趾（原后趾）
    public double baseThick;         // 底板厚度（原底板）
    public double baseReverseSlope;  // 底板逆坡
    public double balanceSlope;      // 横断面坡度（墙下）
    public double balanceRatio;      // 比例（墙下）
    public double balanceHeight;
}
