/*
 * Turns a table of line elements into centre-line positions and back. calculate finds the element
 * whose station range holds a station and evaluates it as a straight, a circular arc or a spiral.
 * It returns X, Y and a heading in radians measured from the X axis toward Y. inverse samples
 * every element through calculate to find the nearest station, then refines it by projecting onto
 * the local tangent. It reports that station, the signed offset and the heading there.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.LineElement;

import java.util.List;

/**
 * 中线坐标计算器 — 根据线元表数据计算中线位置的 X/Y 坐标，
 * 以及由坐标反算里程与横距。
 */
public class CenterLineCalculator {

    private static final double TWO_PI = 2.0 * Math.PI;

    private final List<LineElement> elements;

    public CenterLineCalculator(List<LineElement> elements) {
        this.elements = elements;
    }

    /**
     * 根据设计里程计算中线坐标
     * @param station 设计里程（米）
     * @return double[]{X, Y, 方位角(弧度)}
     */
    public double[] calculate(double station) {
        // Empty input and a station outside every element both yield {0, 0, 0}, the same as a real
        // point at the origin.
        if (elements == null || elements.isEmpty()) return new double[]{0.0, 0.0, 0.0};

        for (LineElement e : elements) {
            // Elements are scanned in list order with a 1e-6 m tolerance, so a station on a shared
            // boundary uses the element listed first.
            if (station >= e.startStation - 1e-6 && station <= e.endStation + 1e-6) {
                return calcOnElement(e, station);
            }
        }
        // 超出范围
        return new double[]{0.0, 0.0, 0.0};
    }

    /** 在指定线元上计算坐标 */
    private double[] calcOnElement(LineElement e, double station) {
        double l = station - e.startStation;
        double azRad = e.startAzimuth; // 已是弧度

        String type = e.elementType != null ? e.elementType.trim() : "";

        // The checks run in this order, so a type containing both 缓 and 圆 is evaluated as a
        // spiral; any other type, including null, is a straight.
        if (type.contains("缓")) {
            return calcSpiral(e, l, azRad);
        } else if (type.contains("圆")) {
            return calcCircle(e, l, azRad);
        } else {
            // 直线段
            double x = e.startX + l * Math.cos(azRad);
            double y = e.startY + l * Math.sin(azRad);
            return new double[]{x, y, azRad};
        }
    }

    /** 圆曲线段坐标计算 */
    private double[] calcCircle(LineElement e, double l, double azRad) {
        double R = Math.abs(e.startRadius);
        // A zero radius is replaced by 1 m so that l / R below stays finite.
        if (R < 1e-6) R = 1.0;

        // A positive radius puts the centre on the left normal (-sin, cos) and increases the
        // heading; a negative one mirrors both.
        double side = Math.signum(e.startRadius);

        // 圆心坐标 (在起始点法线方向)
        double cx = e.startX - R * side * Math.sin(azRad);
        double cy = e.startY + R * side * Math.cos(azRad);

        // 当前方位角
        double currentAz = azRad + (l / R) * side;

        // 当前点坐标
        double x = cx + R * side * Math.sin(currentAz);
        double y = cy - R * side * Math.cos(currentAz);

        return new double[]{x, y, normalizeAngle(currentAz)};
    }

    /** 缓和曲线段坐标计算（数值积分） */
    private double[] calcSpiral(LineElement e, double l, double azRad) {
        double spiralLength = e.endStation - e.startStation;
        double R1 = e.startRadius; // 起点曲率半径（直线为0）
        double R2 = e.endRadius;   // 终点曲率半径

        // 计算曲率
        double k1 = (Math.abs(R1) < 1e-3) ? 0.0 : 1.0 / R1;
        double k2 = (Math.abs(R2) < 1e-3) ? 0.0 : 1.0 / R2;

        // 数值积分步数
        int steps = Math.max(10, Math.min(200, (int) (l)));
        double dl = l / steps;

        double x = e.startX;
        double y = e.startY;

        for (int i = 1; i <= steps; i++) {
            // Midpoint rule: each step uses the heading at its middle, θ(s) = az + k1·s + (k2 −
            // k1)·s²/(2L).
            double li = (i - 0.5) * dl;
            double azIntegral = azRad + k1 * li + 0.5 * (k2 - k1) * li * li / spiralLength;
            x += Math.cos(azIntegral) * dl;
            y += Math.sin(azIntegral) * dl;
        }

        // 终点方位角
        double endAz = azRad + k1 * l + 0.5 * (k2 - k1) * l * l / spiralLength;

        return new double[]{x, y, normalizeAngle(endAz)};
    }

    /**
     * 反算：根据坐标(X,Y)求设计里程与横距
     * 返回 double[]{station, rd, azimuth_at_station}
     *
     * @param targetX 目标点 X 坐标
     * @param targetY 目标点 Y 坐标
     */
    public double[] inverse(double targetX, double targetY) {
        if (elements == null || elements.isEmpty()) return new double[]{0.0, 0.0, 0.0};

        // ── 第1步：全局线元搜索，找出距离最近的线元和初始里程 ──
        double minDist = Double.MAX_VALUE;
        double initS = elements.get(0).startStation;
        LineElement bestElem = elements.get(0);

        for (LineElement e : elements) {
            double le = e.endStation - e.startStation;
            // At least 20 intervals per element, otherwise one sample about every 2 m: a 100 m
            // element gets 50 intervals, a 10 m one 20 intervals of 0.5 m. Only a strictly smaller
            // distance replaces the best sample.
            int nSamples = Math.max(20, (int) (le / 2.0));
            for (int j = 0; j <= nSamples; j++) {
                double s = e.startStation + j * le / nSamples;
                double[] c = calculate(s);
                double d = Math.hypot(targetX - c[0], targetY - c[1]);
                if (d < minDist) {
                    minDist = d;
                    initS = s;
                    bestElem = e;
                }
            }
        }

        // ── 第2步：在最佳初始里程处微调（投影法） ──
        double resultS = initS;
        // Up to 30 steps, each moving the station by the along-tangent part of the target's offset
        // from the current point; the loop stops once that part is under 0.1 mm.
        for (int iter = 0; iter < 30; iter++) {
            double[] c0 = calculate(resultS);
            double ds = 1e-3;
            // Near the element end the difference is taken backward so both points stay on it.
            double sa = Math.min(resultS, bestElem.endStation - ds);
            double[] ca = calculate(sa);
            double[] c1 = calculate(sa + ds);

            // The tangent is a 1 mm finite difference; if both points coincide it has no direction
            // and refinement stops.
            double tx = c1[0] - ca[0];
            double ty = c1[1] - ca[1];
            double tLen = Math.hypot(tx, ty);
            if (tLen < 1e-9) break;

            // 投影：(目标 - 当前) 在切线方向的投影
            double txn = tx / tLen, tyn = ty / tLen;
            double proj = (targetX - c0[0]) * txn + (targetY - c0[1]) * tyn;

            if (Math.abs(proj) < 1e-4) {
                break;  // 收敛
            }

            resultS += proj;

            // 钳位在本线元范围内
            if (resultS < bestElem.startStation) {
                resultS = bestElem.startStation;
                break;
            }
            if (resultS > bestElem.endStation) {
                resultS = bestElem.endStation;
                break;
            }
        }

        double[] cFinal = calculate(resultS);
        double dx = targetX - cFinal[0];
        double dy = targetY - cFinal[1];
        double az = cFinal[2];
        // Cross product of the heading with the offset, positive to the left of travel: with az =
        // 0 and the target 3 m toward +Y, rd = 3.
        double rd = -dx * Math.sin(az) + dy * Math.cos(az);

        return new double[]{resultS, rd, az};
    }

    /**
     * Wraps any angle into [0, 2π) by whole turns.
     */
    private double normalizeAngle(double a) {
        while (a < 0) a += TWO_PI;
        while (a >= TWO_PI) a -= TWO_PI;
        return a;
    }
}
