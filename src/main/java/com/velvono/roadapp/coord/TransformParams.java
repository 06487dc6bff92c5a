package com.velvono.roadapp.coord;

/**
 * 轻量级坐标系参数 (纯 Java).
 */
public class TransformParams {
    /** 长半轴 a (m). */
    public double a;
    /** 扁率分母 1/f. */
    public double f;
    /** 平移 dx dy dz 与旋转 rx ry rz. */
    public double dx, dy, dz, rx, ry, rz;
    /** 第二组转换参数. */
    public double dx2, dy2, rotate2, scale2;
    /** 高斯带号. */
    public int zone;
    /** 中央子午线经度 (度). */
    public double centralMeridian;
    /** 东偏 (m). */
    public double falseEast;
    /** 北偏 (m). */
    public double falseNorth;
    /** 比例因子. */
    public double scale;
    /** 投影面高程 (m); 0 表示平面. */
    public double projHeight;

    /** CGCS2000 椭球, 其余参数为 0. */
    public static TransformParams cgcs2000() {
        TransformParams p = new TransformParams();
        // f holds the inverse flattening, not the flattening itself.
        p.a = 6378137.0;
        // All shift, rotation, zone and projection fields keep Java's default of 0.
        p.f = 298.257222101;
        return p;
    }

    /** Xi'an 80 椭球, 其余参数为 0. */
    public static TransformParams xian80() {
        TransformParams p = new TransformParams();
        p.a = 6378140.0;
        p.f = 298.257;
        return p;
    }
}
