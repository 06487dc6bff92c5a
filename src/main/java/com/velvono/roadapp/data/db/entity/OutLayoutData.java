package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 外业 - 放样/测量结果（临时，仅本功能使用）
 * 计算结果一律放 _out_file 中
 */
@Entity(tableName = "hscs_out_file",
        indices = {@Index(value = "roadLineId"), @Index(value = {"roadLineId", "pile"})})
public class OutLayoutData {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    public String pile;         // 桩号（原数据区）
    public int layoutType;      // 0=中桩 1=线路边坡 2=横断面 3=一组边线
    // These codes differ from OutSidePileCoord, where 0 means left and 1 means right.
    public int side;            // 测量数据：0=中 1=左 2=右 3=线路边坡边 4=一组边线
    public double x, y;         // 测量数据点坐标
    public double h;            // 测量数据高程

    // —— 设计数据填写后从设计表取得：
    public double designH;      // 设计数据高程
    // Until design data is filled in, this and designH hold 0.
    public double offset;       // 偏距
}
