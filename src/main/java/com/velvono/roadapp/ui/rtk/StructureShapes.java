/*
 * Turns structure records into the outlines and tap points used for structure staking. drawData
 * places each structure at its station on the centre line, lays a cross axis at the road azimuth
 * plus the skew angle, and widens that axis into four corners. point and along then choose targets
 * from those corners relative to the road direction. Records that cannot be placed are dropped
 * silently.
 */
package com.velvono.roadapp.ui.rtk;

import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.survey.CenterLineCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造物（结构物）平面形状：RTK 与全站仪构造物放样共用的绘图数据与点选点坐标。
 */
public final class StructureShapes {

    private StructureShapes() {
    }

    /** 结构物 → 绘图数据（同 CenterSidePileActivity.generateStructureDrawData） */
    public static List<PlaneMapView.StructureDrawData> drawData(List<Structure> list, CenterLineCalculator calc) {
        List<PlaneMapView.StructureDrawData> out = new ArrayList<>();
        if (list == null) return out;
        for (Structure s : list) {
            try {
                // A station such as "K12+345.6" becomes 12345.6 once K and + are stripped; a null
                // station or bad number throws, and the catch skips that record.
                double sta = Double.parseDouble(s.station.trim().replace("K", "").replace("k", "").replace("+", ""));
                if (Double.isNaN(sta)) continue;
                double[] cp = calc.calculate(sta);
                // The third value from calculate is used as the road azimuth in radians.
                double cx = cp[0], cy = cp[1], az = cp[2];
                double skewRad = Math.toRadians(dmsToDeg(s.intersectionAngle));
                double crossDx = Math.cos(az + skewRad), crossDy = Math.sin(az + skewRad);
                double normDx = -crossDy, normDy = crossDx;
                double tdx = Math.cos(az), tdy = Math.sin(az);
                double lx = cx - s.leftLength * crossDx, ly = cy - s.leftLength * crossDy;
                double rx = cx + s.rightLength * crossDx, ry = cy + s.rightLength * crossDy;
                boolean skewed = s.skewed != null && s.skewed.equalsIgnoreCase("x");
                double sinS = Math.abs(Math.sin(skewRad));
                // Skewed structures measure the width along the road, so the half-width is divided
                // by the sine of the skew. Width 4 at 30° gives a half-width of 4, which keeps the
                // perpendicular width at 4; a near-zero sine falls back to the plain half-width.
                double half = skewed && sinS >= 1e-6 ? s.width / (2.0 * sinS) : s.width / 2.0;
                // 斜做沿路线方向加宽，正做沿横轴法向
                double hx = skewed ? tdx * half : normDx * half, hy = skewed ? tdy * half : normDy * half;
                PlaneMapView.StructureDrawData d = new PlaneMapView.StructureDrawData();
                // The corners run left-minus, left-plus, right-plus, right-minus, so they trace
                // the outline without crossing.
                d.corners = new double[][]{{lx - hx, ly - hy}, {lx + hx, ly + hy}, {rx + hx, ry + hy}, {rx - hx, ry - hy}};
                d.station = s.station;
                d.stationValue = sta;
                d.type = s.type != null ? s.type : "";
                d.centerX = cx; d.centerY = cy;
                d.leftEndX = lx; d.leftEndY = ly;
                d.rightEndX = rx; d.rightEndY = ry;
                d.isSkewed = skewed;
                d.centerElev = s.centerElev;
                d.height = s.height;
                d.longitudinalSlope = s.longitudinalSlope;
                d.roadAzimuth = az;
                out.add(d);
            } catch (Exception ignored) {}
        }
        return out;
    }

    /** dddmmss → 度；不大于 360 视为已是十进制度 */
    private static double dmsToDeg(double dms) {
        if (Double.isNaN(dms) || Double.isInfinite(dms)) return 0;
        if (dms <= 360) return dms;
        // For example 1203015 gives 120 degrees, 30 minutes and 15 seconds, about 120.504 degrees
        // in all.
        double d = Math.floor(dms / 10000);
        double m = Math.floor((dms - d * 10000) / 100);
        return d + m / 60.0 + (dms - d * 10000 - m * 100) / 3600.0;
    }

    /**
     * 点选点坐标，序号与 PlaneMapView 点击检测一致：1..4 角点（左侧 / 右侧各取沿路线最前、最后），
     * 6 / 7 前端、后端中点，其余为中心。
     */
    public static double[] point(PlaneMapView.StructureDrawData s, int pointIndex) {
        double cosB = Math.cos(s.roadAzimuth), sinB = Math.sin(s.roadAzimuth);
        double[] lf = null, lb = null, rf = null, rb = null;
        for (double[] c : s.corners) {
            // lateral uses the same left-positive sign as the structure activity's left offset, so
            // a lateral of zero or more counts as the left side.
            double lateral = (c[0] - s.centerX) * sinB - (c[1] - s.centerY) * cosB;
            double longitudinal = (c[0] - s.centerX) * cosB + (c[1] - s.centerY) * sinB;
            if (lateral >= 0) {
                if (lf == null || longitudinal > along(s, lf)) lf = c;
                if (lb == null || longitudinal < along(s, lb)) lb = c;
            } else {
                if (rf == null || longitudinal > along(s, rf)) rf = c;
                if (rb == null || longitudinal < along(s, rb)) rb = c;
            }
        }
        // If every corner lies on one side, the other side's corners stay null and mid returns
        // null. That index then falls back to the centre, as 0, 5 and out-of-range indices do.
        double[][] pts = {null, lf, lb, rf, rb, null, mid(lf, rf), mid(lb, rb)};
        return pointIndex >= 1 && pointIndex <= 7 && pts[pointIndex] != null
                ? pts[pointIndex] : new double[]{s.centerX, s.centerY};
    }

    /** 点沿路线方向距中心的距离（前为正） */
    public static double along(PlaneMapView.StructureDrawData s, double[] p) {
        return (p[0] - s.centerX) * Math.cos(s.roadAzimuth) + (p[1] - s.centerY) * Math.sin(s.roadAzimuth);
    }

    private static double[] mid(double[] a, double[] b) {
        return a == null || b == null ? null : new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
    }
}
