package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 坐标转换参数设置（coord_setting）
 */
@Entity(tableName = "coord_setting",
        foreignKeys = @ForeignKey(entity = Project.class,
                parentColumns = "id",
                childColumns = "projectId",
                onDelete = CASCADE),
        indices = {@Index(value = "projectId")})
public class CoordSetting {
    @PrimaryKey(autoGenerate = true)
    public long id;

    // Deleted with its project by the cascade. The projectId index is not unique, so a project may
    // hold more than one row.
    public long projectId;
    /** 坐标系(导入/转换): JZH80/ZH2000/XA2000/SXZH */
    public String coordSystem;
    // Zone and centralMeridian are stored separately. Nothing here derives one from the other, so
    // both must be set.
    public int zone;
    public double centralMeridian;
    public double falseEast;
    public double falseNorth;

    /** 坐标转换方法: 0=空/直接转换(扣外高), 1=直接转换(扣内高), 2=参数转换 */
    public int transformMode = 0;

    // CGCS(ECEF) → 投影 参数
    public double dx, dy, dz;
    // Rotations and translations start at 0 on a new row.
    public double rx, ry, rz;
    // A new row holds 0 here, not 1, until a value is written.
    public double scale;

    /** 投影原点(方法1为英文或方法2为高斯投影的原点坐标 ) */
    public double originX, originY;
    public double projHeight;

    /** 转站参数 2079旋转角 */
    public double rotate2;
    /** 转站参数 2079缩放 */
    public double scale2;

    /* 转站参数 2079两站求差 旋转角、缩放、原点、平移 */
    public double tgoRotate2, tgoScale2, tgoOriginX, tgoOriginY, tgoDx2, tgoDy2;

    /* 独立坐标系基准校正（算法工作区基准平移，在转换前应用） */
    /** 基准校正方式: 0=刚体校正直接读取(Helmert), 1=仿射参数直接读取, 2=平面四参数求解, 3=单个点求解 */
    public int transformMethod = 2;
    /** 基准校正 X(北)坐标平移 */
    public double dx2;
    /** 基准校正 Y(东)坐标平移 */
    public double dy2;

    /** 控制点基准校正 基准点X坐标 */
    public double baseDx;
    /** 控制点基准校正 基准点Y坐标 */
    public double baseDy;

    /** 控制点纠正差值（单个或多个误差组） */
    public double fixedDiff = 0.0;

    /* 高程拟合参数 */
    /** 0=加权求代 1=二点（可选择主点） 2=二次曲线 3=多次曲线（默认） 4=不拟合 */
    public int vertFitMethod = 3;
    /** 平面拟合参数 */
    public double vertPlane1, vertPlane2, vertPlane3, vertPlane4, vertPlane5;
    /** TGO拟合参数 */
    public double vertTgo1, vertTgo2, vertTgo3, vertTgo4, vertTgo5;
    /** 高程拟合参数 */
    public double vertParam1, vertParam2, vertParam3, vertParam4, vertParam5;

}
