/*
 * Derives a line-element table from a list of intersection points. The points are ordered, and the
 * bearing and length of each leg between them are computed. Each interior point with a non-zero
 * radius becomes a spiral-circle-spiral curve, and the station is carried forward through a
 * running total from which each curve's tangent lengths are cut. Curve and end elements hold only
 * a station, a signed radius and a curve flag; the first element also gets start coordinates and
 * an azimuth. The combined list is sorted by station before it is returned.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.IntersectionPoint;
import com.velvono.roadapp.data.db.entity.LineElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 交点法线元计算器
 * 根据交点表（X/Y/R/LS1/LS2）自动计算线元表
 *
 * 计算逻辑：
 * 1. 从交点计算各段方位角和直线段长度
 * 2. 半径为 0 的中间交点不生成曲线
 * 3. 每个半径非零的中间交点生成四个线元：
 *    直缓点(ZH)、缓圆点(HY)、圆缓点(YH)、缓直点(HZ)
 * 4. 首尾各一个直线线元，结果按里程排序
 */
public class IntersectionPointCalculator {

    private static final double PI = Math.PI;
    private static final double TWO_PI = 2.0 * PI;

    /**
     * 计算线元表
     * @param intersections 交点列表（均有编号时按编号升序排列）
     * @return 线元列表
     */
    public List<LineElement> calculate(List<IntersectionPoint> intersections) {

        // Fewer than two points leave no leg to measure, so an empty list is returned.
        List<LineElement> result = new ArrayList<>();
        if (intersections == null || intersections.size() < 2) return result;

        // 按code升序排列（编号数字小→大=起点→终点）
        List<IntersectionPoint> pts = new ArrayList<>(intersections);
        // The sort works on a copy, so the caller's list keeps its order; one null or blank code
        // anywhere leaves the copy in input order too.
        if (hasCode(intersections)) {
            Collections.sort(pts, new Comparator<IntersectionPoint>() {
                @Override
                public int compare(IntersectionPoint a, IntersectionPoint b) {
                    return Double.compare(codeNum(a.code), codeNum(b.code));
                }
            });
        }
        // 若无编号字段，按原始顺序（不排序）

        int n = pts.size();

        // ── 1. 计算各段方位角和直线段长度 ──
        double[] azimuth = new double[n - 1];
        double[] segLength = new double[n - 1];
        for (int i = 0; i < n - 1; i++) {
            double dx = pts.get(i + 1).x - pts.get(i).x;
            double dy = pts.get(i + 1).y - pts.get(i).y;
            // The bearing is measured from the X axis toward Y and wrapped to [0, 2π).
            azimuth[i] = Math.atan2(dy, dx);
            if (azimuth[i] < 0) azimuth[i] += TWO_PI;
            segLength[i] = Math.sqrt(dx * dx + dy * dy);
        }

        // ── 2. 逐曲线段生成线元 ──
        double currentStation = pts.get(0).station;
        LineElement e0 = new LineElement();
        e0.station = currentStation;
        e0.radius = 0;
        e0.isZyz = "N";
        e0.startX = pts.get(0).x;
        e0.startY = pts.get(0).y;
        // The start azimuth is stored in decimal degrees, not in radians: PlaneParamCalculator
        // takes any value up to 360 as degrees, which a packed dddmmss heading under 0°03'36"
        // would also be. Only this first element gets coordinates and an azimuth.
        e0.startAzimuth = Math.toDegrees(azimuth[0]);
        result.add(e0);

        double prevT = 0; // 上一曲线段出口切线长（首段为0）
        int lastCurveIdx = -1; // 上一曲线段的交点索引（用于累加中间直线段）
        for (int i = 1; i < n - 1; i++) {
            IntersectionPoint pt = pts.get(i);
            double R = Math.abs(pt.radius);

            // A radius under 1 mm produces no curve elements; its legs fold into the straight
            // before the next curve.
            if (R < 1e-3) continue; // 半径为0的中间点不处理

            // 转角
            double alpha = azimuth[i] - azimuth[i - 1];
            while (alpha > PI) alpha -= TWO_PI;
            while (alpha < -PI) alpha += TWO_PI;
            double sign = Math.signum(alpha);
            double deltaAbs = Math.abs(alpha);

            // 缓和曲线
            double LS1 = pt.ls1; // 入缓和长度（可能为0）
            double LS2 = pt.ls2; // 出缓和长度（可能为0）

            // 缓和曲线参数
            double o1 = (LS1 > 0) ? LS1 / (2.0 * R) : 0;
            double o2 = (LS2 > 0) ? LS2 / (2.0 * R) : 0;
            double x0 = (LS1 > 0) ? (LS1 / 2.0 - LS1 * LS1 * LS1 / (240.0 * R * R)) : 0;
            double y0 = (LS2 > 0) ? (LS2 / 2.0 - LS2 * LS2 * LS2 / (240.0 * R * R)) : 0;
            double p1 = (LS1 > 0) ? (LS1 * LS1 / (24.0 * R)) : 0;
            double p2 = (LS2 > 0) ? (LS2 * LS2 / (24.0 * R)) : 0;
            double q = (p1 + p2) / 2.0;

            // Worked case: R = 500, LS1 = LS2 = 100 and a 30° deflection give β = 0.1 rad, m ≈
            // 49.983, p ≈ 0.833, T ≈ 49.983 + 0.26795·500.833 ≈ 184.18 m and lc = 500·(0.5236 −
            // 0.2) ≈ 161.80 m.
            double t1 = x0 + Math.tan(deltaAbs / 2.0) * (R + q); // 第一切线长（从ZH到JD）
            double t2 = y0 + Math.tan(deltaAbs / 2.0) * (R + q); // 第二切线长（从HZ到JD）
            double lc = R * (deltaAbs - o1 - o2);
            // A deflection smaller than the two spiral angles together would give a negative
            // circle length, so it is clamped to 0.
            if (lc < 0) lc = 0;
            double Rcur = sign * R;

            // ── 累加跳过的中间直线段长度 ──
            if (lastCurveIdx < 0) {
                lastCurveIdx = 0; // 首个曲线段从首段直线段开始
            }
            double sumSegLen = 0;
            for (int j = lastCurveIdx; j < i; j++) {
                sumSegLen += segLength[j];
            }

            // ── 直线段：从上一曲线段缓直点到本曲线段直缓点 ──
            double straightLen = sumSegLen - prevT - t1;
            double zhStation = currentStation + (straightLen < 0 ? 0 : straightLen);
            // Stations advance ZH → HY → YH → HZ by LS1, lc and LS2, so a zero spiral length puts
            // two elements on the same station.
            double hyStation = LS1 + zhStation;
            double yhStation = hyStation + lc;
            currentStation = LS2 + yhStation;

            // ── 生成线元 ──
            // ZH（直缓点）
            LineElement eZH = new LineElement();
            eZH.station = zhStation;
            eZH.radius = 0;
            eZH.isZyz = "N";
            result.add(eZH);

            // HY（缓圆点）
            LineElement eHY = new LineElement();
            eHY.station = hyStation;
            eHY.radius = Rcur;
            eHY.isZyz = "Y";
            result.add(eHY);

            // YH（圆缓点）
            LineElement eYH = new LineElement();
            eYH.station = yhStation;
            eYH.radius = Rcur;
            eYH.isZyz = "Y";
            result.add(eYH);

            // HZ（缓直点）
            LineElement eHZ = new LineElement();
            eHZ.station = currentStation;
            eHZ.radius = 0;
            eHZ.isZyz = "N";
            result.add(eHZ);

            // The exit tangent and this point's index feed the straight before the next curve.
            prevT = t2;
            lastCurveIdx = i;
        }

        // ── 3. 最后直线段 ──
        LineElement eLast = new LineElement();

        // With no curve, the end station is the start plus every leg length.
        if (lastCurveIdx < 0) {
            // 无曲线：起点里程加所有直线段长度之和
            double totalLen = 0;
            for (int j = 0; j < n - 1; j++) totalLen += segLength[j];
            eLast.station = currentStation + totalLen;
        } else {
            // 有曲线：最后曲线段之后的直线段
            double sumLen = 0;
            for (int j = lastCurveIdx; j < n - 1; j++) {
                sumLen += segLength[j];
            }
            // After the last curve, the remaining legs less its exit tangent, never falling before
            // HZ.
            eLast.station = currentStation + (sumLen - prevT);
            if (eLast.station < currentStation) eLast.station = currentStation;
        }
        eLast.radius = 0;
        eLast.isZyz = "N";
        result.add(eLast);

        // ── 4. 按里程排序 ──
        Collections.sort(result, new Comparator<LineElement>() {
            @Override
            public int compare(LineElement a, LineElement b) {
                return Double.compare(a.station, b.station);
            }
        });

        return result;
    }

    /** 检查是否所有交点都有 code 字段 */
    private static boolean hasCode(List<IntersectionPoint> pts) {
        for (IntersectionPoint p : pts) {
            if (p.code == null || p.code.trim().isEmpty()) return false;
        }
        return true;
    }

    /** 从 code 字符串提取数字（用于排序） */
    private static double codeNum(String code) {
        if (code == null) return 0;
        // Takes the first unsigned decimal in the code, so "JD-2.5" gives 2.5.
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(code);
        if (m.find()) return Double.parseDouble(m.group());
        // A null code or one without digits gives 0, so such codes tie and keep their input order
        // under the stable sort.
        return 0;
    }

}
