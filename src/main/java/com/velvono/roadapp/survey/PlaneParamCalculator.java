/*
 * Turns survey rows, each with a station and a radius and with the first row also holding a start
 * point and start azimuth, into a chain of horizontal alignment elements. calculate sorts the rows
 * by station and walks each pair of neighbouring rows. For each pair it classifies the span as
 * straight, circular or spiral from the two radii and the isZyz flag, then carries the running x,
 * y and azimuth through it, so each element starts where the previous one ended. An optional final
 * pass joins neighbouring straight or circular elements whose ends meet. convertDmsToDeg, degToRad
 * and normalizeAngle are the angle helpers this walk uses.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.LineElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 平面线形参数计算服务
 * <p>
 * 输入LineElement的START行，计算填充END行字段并合并路段。
 * 算法使用线元法（依赖方位角）：以进口方位角为基准，逐段递推坐标。
 * <p>
 * 核心公式：
 * - 直线段：endAzimuth = startAzimuth, 坐标沿方位角方向推进
 * - 圆曲线段：endAzimuth = startAzimuth + L/R（圆心角），坐标沿圆弧推进
 * - 缓和曲线段：endAzimuth = startAzimuth + k1·L + (k2 - k1)·L / 2（曲率线性变化），坐标分段累加近似
 */
public class PlaneParamCalculator {

    private static final double PI = Math.PI;
    private static final double TWO_PI = PI * 2.0;

    /**
     * 计算入口
     *
     * @param inputs 输入LineElement列表（仅START行有数据，END行为空）
     * @return 填充END行后的LineElement列表（已合并路段）
     */
    public List<LineElement> calculate(List<LineElement> inputs) {
        return calculate(inputs, true);
    }

    /**
     * 计算入口（可控制是否合并路段）
     *
     * @param inputs        输入LineElement列表（仅START行有数据，END行为空）
     * @param mergeElements 是否合并同类型相邻路段
     * @return 填充END行后的LineElement列表
     */
    public List<LineElement> calculate(List<LineElement> inputs, boolean mergeElements) {
        List<LineElement> result = new ArrayList<>();
        if (inputs == null || inputs.isEmpty()) {
            return result;
        }

        // 按桩号从小到大排序
        List<LineElement> sorted = new ArrayList<>();
        for (LineElement e : inputs) {
            if (e != null) {
                sorted.add(e);
            }
        }
        // Sorting a copy with nulls dropped leaves the caller's list untouched and lets rows
        // arrive in any order; Collections.sort is stable, so rows with equal stations keep their
        // input order and form a zero-length pair that is skipped below.
        Collections.sort(sorted, new Comparator<LineElement>() {
            @Override
            public int compare(LineElement a, LineElement b) {
                return Double.compare(a.station, b.station);
            }
        });

        // Each element is built from a row and its successor, so a single usable row yields an
        // empty list.
        if (sorted.size() < 2) {
            return result;
        }

        // 从首行获取起点坐标和起点方位角
        LineElement first = sorted.get(0);
        // Only the first row's coordinates and azimuth are read; every later start point and
        // azimuth comes from the running state carried through the loop.
        double x = first.startX;
        double y = first.startY;
        // 方位角单位为DMS，需转为弧度
        double azimuth = degToRad(convertDmsToDeg(first.startAzimuth));

        // 逐段计算
        for (int i = 0; i < sorted.size() - 1; i++) {
            LineElement se = sorted.get(i);
            LineElement ee = sorted.get(i + 1);

            double R1 = se.radius; // 起点R
            double R2 = ee.radius; // 终点R
            double L = ee.station - se.station;

            // A pair closer than 0.0001 in station adds no element and leaves x, y and azimuth
            // unchanged, so the next element starts at the same point.
            if (L <= 0.0001) {
                continue; // 跳过零长度路段
            }

            // 判定线元类型
            String type;
            // Examples: R1 = 0, R2 = 0 is straight; R1 = 500, R2 = 500 is circular; R1 = 0, R2 =
            // 500 is a spiral; R1 = 300, R2 = 500 is a spiral unless the end row's isZyz is Y, in
            // which case it becomes a 500 circular arc.
            if (Math.abs(R1) < 0.001 && Math.abs(R2) < 0.001) {
                type = "直线";
                R1 = R2 = 0.0;
            } else if (Math.abs(R1 - R2) < 0.001) {
                type = "圆曲线";
            } else if (ee.isZyz != null && ee.isZyz.trim().equalsIgnoreCase("Y")
                    && Math.abs(R2) >= 0.001 && Math.abs(R1) >= 0.001) {
                // ★ 转折：圆曲线（区别于缓和曲线和不连续圆曲线）
                type = "圆曲线";
                R1 = R2; // 用终点R计算
            } else {
                type = "缓和曲线";
            }

            // 构建LineElement的End行
            LineElement endEl = new LineElement();
            endEl.elementType = type;
            endEl.startStation = se.station;
            endEl.endStation = ee.station;
            endEl.startX = x;
            endEl.startY = y;
            // Azimuths stored on built elements are in radians, not in the DMS or degree form read
            // from the first row.
            endEl.startAzimuth = azimuth;
            endEl.startRadius = R1;
            endEl.endRadius = R2;

            // 按类型递推坐标和方位角
            switch (type) {
                case "直线": {
                    x = x + L * Math.cos(azimuth);
                    y = y + L * Math.sin(azimuth);
                    // 方位角不变
                    break;
                }
                case "圆曲线": {
                    // 圆曲线：以圆心为基准推算终点，角度增量 dθ = L/R
                    double R = Math.abs(R1); // 取绝对值
                    // The sign of R sets the turn: a positive radius increases the azimuth along
                    // the arc, and a negative one decreases it.
                    double curveSign = Math.signum(R1); // 转向符号 +1/-1
                    // The centre lies one radius off the start point at right angles to the
                    // heading; e.g. azimuth 0, R = 100, L = 157.08 gives centre (x, y + 100),
                    // endAz = π/2 and end point (x + 100, y + 100).
                    double signedR = R * curveSign; // 带符号半径

                    // 圆心 = 起点沿法线方向偏移带符号半径
                    double cx = x - signedR * Math.sin(azimuth);
                    double cy = y + signedR * Math.cos(azimuth);

                    // 终点方位角：azimuth_end = azimuth_start + L/R * curveSign
                    double endAz = azimuth + (L / R) * curveSign;

                    // 终点坐标
                    x = cx + signedR * Math.sin(endAz);
                    y = cy - signedR * Math.cos(endAz);
                    azimuth = normalizeAngle(endAz);
                    break;
                }
                case "缓和曲线": {
                    // 缓和曲线：曲率由 k1 线性变化到 k2
                    double k1 = (Math.abs(R1) < 0.001) ? 0 : 1.0 / R1;
                    // Curvature is the reciprocal of the signed radius, or zero for a radius under
                    // 0.001; e.g. k1 = 0, k2 = 1/500 over L = 100 turns the azimuth by k1·L + (k2
                    // − k1)·L/2 = 0.1 rad.
                    double k2 = (Math.abs(R2) < 0.001) ? 0 : 1.0 / R2;

                    // 分N段模拟，每段用中点方位角模拟，累加坐标
                    int N = Math.max(10, Math.min(200, (int) L));
                    // The step count is the whole-unit length clamped to 10..200: L = 5.5 uses 10
                    // steps, L = 80 uses 80 and L = 350 uses 200.
                    double segL = L / N;

                    for (int seg = 1; seg <= N; seg++) {
                        // The azimuth at distance t is the start azimuth plus the integral of the
                        // linear curvature, k1·t + (k2 − k1)·t²/(2L); each step advances x and y
                        // along the azimuth at its own midpoint.
                        double t = (seg - 0.5) * segL;
                        // 线性变化曲率，当前点处离散曲率 = k1 + (k2-k1)*t/L
                        double midAz = azimuth + k1 * t + (k2 - k1) * t * t / (2.0 * L);
                        x += segL * Math.cos(midAz);
                        y += segL * Math.sin(midAz);
                    }

                    // 终点方位角：线性积分
                    azimuth = normalizeAngle(azimuth + k1 * L + (k2 - k1) * L / 2.0);
                    break;
                }
            }

            endEl.endX = x;
            endEl.endY = y;
            endEl.endAzimuth = azimuth;

            result.add(endEl);
        }

        // 合并同类型相邻路段
        if (!mergeElements) {
            return result;
        }
        // Merging rewrites the end fields of the last kept element in place. Spirals never merge,
        // and straights or arcs merge only when radius and station match within 0.001 and
        // coordinates within 0.01.
        List<LineElement> merged = new ArrayList<>();
        for (LineElement elem : result) {
            if (merged.isEmpty()) {
                merged.add(elem);
            } else {
                LineElement last = merged.get(merged.size() - 1);
                // 判断是否可合并：相同类型，且连接处R/桩号/坐标连续
                boolean canMerge = false;
                if (last.elementType != null && last.elementType.equals(elem.elementType)
                        && !"缓和曲线".equals(elem.elementType)) {
                    // 检查连接处是否连续
                    double rDiff = Math.abs(last.endRadius - elem.startRadius);
                    if (rDiff < 0.001 && Math.abs(last.endStation - elem.startStation) < 0.001
                            && Math.abs(last.endX - elem.startX) < 0.01 && Math.abs(last.endY - elem.startY) < 0.01) {
                        canMerge = true;
                    }
                }

                if (canMerge) {
                    // 合并：延长last，取代elem
                    last.endStation = elem.endStation;
                    last.endX = elem.endX;
                    last.endY = elem.endY;
                    last.endAzimuth = elem.endAzimuth;
                    last.endRadius = elem.endRadius;
                } else {
                    merged.add(elem);
                }
            }
        }
        return merged;
    }

    /**
     * DMS格式方位角转为十进制度数
     * <p>
     * 支持两种输入格式：
     * 1. 实际DMS格式：度×10000 + 分×100 + 秒（如 290330 = 29°03'30"，308249 = 30°82'49"）
     * 2. 十进制度数格式：直接是度值（如 135.0, 249.0831, 298.33333333333337）
     * <p>
     * 判断方法：如果数值 ≤ 360，视为十进制度数直接返回；
     *         如果数值 > 360，视为DMS格式进行转换。
     */
    private static double convertDmsToDeg(double dms) {
        // Values up to 360 are taken as decimal degrees; larger ones are split as degrees·10000 +
        // minutes·100 + seconds, e.g. 1203015 → 120° 30′ 15″ → 120.504167°.
        if (dms <= 360.0) {
            // 十进制度数格式，直接返回
            return dms;
        }
        // DMS格式：度×10000 + 分×100 + 秒
        double deg = Math.floor(dms / 10000.0);
        double rem = dms - deg * 10000.0;
        double min = Math.floor(rem / 100.0);
        double sec = rem - min * 100.0;
        return deg + min / 60.0 + sec / 3600.0;
    }

    /**
     * 度转弧度
     */
    private double degToRad(double degrees) {
        return degrees * PI / 180.0;
    }

    /**
     * 将角度归一化到 [0, 2π)
     */
    private double normalizeAngle(double angle) {
        while (angle < 0) angle += TWO_PI;
        while (angle >= TWO_PI) angle -= TWO_PI;
        return angle;
    }

    /**
     * 弧度转度
     */
    private double radToDeg(double radians) {
        return radians * 180.0 / PI;
    }
}
