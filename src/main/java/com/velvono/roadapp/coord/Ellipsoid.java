package com.velvono.roadapp.coord;

/**
 * 参考椭球参数枚举。
 * 包含 CGCS2000、WGS84、西安80、北京54 四种椭球定义，
 * 自动计算短半轴 b、一次偏心率平方 e²、二次偏心率平方 e'²。
 */
public enum Ellipsoid {
    CGCS2000("CGCS2000", 6378137.0, 298.257222101),
    WGS84("WGS84", 6378137.0, 298.257223563),
    XIAN80("西安80", 6378140.0, 298.257),
    BEIJING54("北京54", 6378245.0, 298.3);

    public final String name;
    public final double a;      // 长半轴（米）
    /**
     * f holds the inverse flattening, so the flattening itself is 1/f. The formulas below depend
     * on this.
     */
    public final double f;      // 扁率分母（如298.257222101）

    Ellipsoid(String name, double a, double f) {
        this.name = name;
        this.a = a;
        this.f = f;
    }

    /** 短半轴 b = a * (1 - 1/f) */
    public double getB() {
        return a * (1 - 1.0 / f);
    }

    /** 一次偏心率平方 e² = (2f - 1) / f² */
    public double getE2() {
        // Equivalent to 2/f − 1/f², which is e² = 2·flattening − flattening².
        return (2 * f - 1) / (f * f);
    }

    /** 二次偏心率平方 e'² = e² / (1 - e²) */
    public double getE12() {
        double e2 = getE2();
        return e2 / (1 - e2);
    }
}
