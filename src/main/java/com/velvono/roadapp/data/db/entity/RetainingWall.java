/*
 * Stores full retaining wall design data for a road line in dt_file: name, side, station range,
 * heights, section name and type, face and back slopes, top width, toe and base sizes, and the
 * values below the wall. Rows are deleted by cascade with their road_lines row.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** 挡土墙数据表 */
@Entity(tableName = "dt_file",
        foreignKeys = {@ForeignKey(entity = RoadLine.class, parentColumns = "id",
                childColumns = "roadLineId", onDelete = CASCADE)},
        indices = @Index("roadLineId"))
public class RetainingWall {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long roadLineId;

    public String wallName;          // 挡墙名称（墙上）
    // Free text; the schema does not restrict it to particular values.
    public String side;              // 左/右
    // The wall covers endStation minus startStation; a wall from 1200 to 1260 spans 60.
    public double startStation;      // 墙起始里程（墙上）
    public double endStation;        // 墙结束里程（墙上）
    public double height;            // 墙高（墙上）
    public double embankHeight;      // 路基填挖平均高度（墙上）
    public String sectionName;       // 墙形自定义名称，与数据区"名称"一致时视为自定义墙形
    public String wallType;          // 墙型
    public String form;             // 形态
    public double frontSlope;        // 墙面坡度左上/左下/墙中右上/墙中右下
    public double backSlopeHigh;     // 墙背坡度（左上）
    public double backSlopeLow;      // 墙背坡度（左下）
    public double backSlopeMid;      // 墙背坡度（墙中右上）
    public double topWidth;          // 墙顶宽度
    public double frontToe;          // 前趾（原前趾）
    public double backToe;           // 后趾（原后趾）
    public double baseThick;         // 底板厚度（原底板）
    public double baseReverseSlope;  // 底板逆坡
    public double balanceSlope;      // 横断面坡度（墙下）
    public double balanceRatio;      // 比例（墙下）
    public double balanceHeight;     // 墙高（墙下）
}
