/*
 * Interpolates profile elevation at a station from grade-change points sorted by ascending
 * station. It finds the pair of points around the station and uses the straight grade between
 * them. Near a point with nonzero radius, within ±T, it uses a parabolic vertical curve instead.
 * The sign of the grade change g2 - g1 decides whether the parabola offset is added (dg > 0) or
 * subtracted.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.VerticalProfile;

import java.util.List;

/**
 * 纵断面高程计算器
 * <p>
 * 处理竖曲线缓和过渡：在变坡点 ±T(切线长) 内用二次抛物线平滑过渡
 * <p>
 * 变坡点数据：station=桩号, elevation=高程, radius=竖曲线半径
 * radius 符号: 正值=凸形(crest), 负值=凹形(sag), 0=仅控制点
 * <p>
 * 计算公式:
 *   坡度 g = (H_next - H_prev) / (x_next - x_prev)
 *   切线长 T = |g1 - g2| * |R| / 2
 *   抛物线修正 h = (x - (x_pvi - T))^2 / (2*|R|)，自进坡切线起算，凸形减、凹形加
 */
public class VerticalCurveCalculator {

    /**
     * Kept by reference and read on every call, so later changes to the list show up in results;
     * the ascending order is assumed, not checked.
     */
    private final List<VerticalProfile> profiles;

    /**
     * @param profiles 纵断面数据(需按桩号升序排列)
     */
    public VerticalCurveCalculator(List<VerticalProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * 计算指定桩号的纵断面高程
     *
     * @param station 桩号
     * @return 对应高程；超出范围时取端点高程，无数据时返回 NaN
     */
    public double calculate(double station) {
        // Missing data gives NaN, and a single point has no grade, so its elevation is returned
        // for every station.
        if (profiles == null || profiles.isEmpty()) return Double.NaN;

        int n = profiles.size();
        if (n == 1) return profiles.get(0).elevation;

        // 找到桩号所在区间 [prevIdx, nextIdx]
        VerticalProfile prev = null;
        VerticalProfile next = null;
        int prevIdx = -1, nextIdx = -1;
        // prev ends as the last point at or before station, and next as the first at or after it;
        // the break relies on ascending order. A station before the first point leaves prev null,
        // and one past the last leaves next null.
        for (int i = 0; i < n; i++) {
            VerticalProfile vp = profiles.get(i);
            if (vp.station <= station) { prev = vp; prevIdx = i; }
            if (vp.station >= station) { next = vp; nextIdx = i; break; }
        }

        // Both stay null only when no comparison holds, as with a NaN station.
        if (prev == null && next == null) return Double.NaN;
        if (prev == null) return next.elevation;
        if (next == null) return prev.elevation;
        // Station sits exactly on a point. For an interior point with a curve, baseH on either
        // branch reduces to prev.elevation and tx equals T. Example: g1 = 0.02, g2 = -0.01, R =
        // 10000 gives T = 150, dh = 1.125 and a result of H - 1.125.
        if (prev.station == next.station) {
            if (prev.radius != 0 && prevIdx > 0 && prevIdx < n - 1) {
                VerticalProfile p1 = profiles.get(prevIdx - 1);
                VerticalProfile p3 = profiles.get(prevIdx + 1);
                double g1 = (prev.elevation - p1.elevation) / (prev.station - p1.station);
                double g2 = (p3.elevation - prev.elevation) / (p3.station - prev.station);
                double dg = g2 - g1;
                double T = Math.abs(prev.radius) * Math.abs(dg) / 2.0;
                double tx = station - (prev.station - T);
                double dh = tx * tx / (2.0 * Math.abs(prev.radius));
                double baseH = prev.radius > 0
                        ? p1.elevation + g1 * (station - p1.station)
                        : p3.elevation - g2 * (p3.station - station);
                return dg > 0 ? baseH + dh : baseH - dh;
            }
            return prev.elevation;
        }

        // 计算当前线段坡度
        double grade = (next.elevation - prev.elevation) / (next.station - prev.station);

        // ── 检查 prev 是否为变坡点（内部有竖曲线） ──
        if (prev.radius != 0 && prevIdx > 0) {
            // Station lies strictly after prev here, so only the second half of prev's curve can
            // apply; the parabola is still measured from BC along the incoming tangent extended
            // past the point.
            VerticalProfile pvPrev = profiles.get(prevIdx - 1);
            if (pvPrev != null && pvPrev.station < prev.station) {
                double g1 = (prev.elevation - pvPrev.elevation) / (prev.station - pvPrev.station);
                double g2 = grade;
                double dg = g2 - g1;
                double T = Math.abs(prev.radius) * Math.abs(dg) / 2.0;
                double bc = prev.station - T;
                double ec = prev.station + T;

                // Example: prev at 1000 with elevation 100, g1 = 0.02, g2 = -0.01, R = 10000 gives
                // T = 150, BC = 850 and EC = 1150. At 1100, dx = 250, dh = 3.125 and baseH = 102,
                // so the result is 98.875.
                if (station >= bc && station <= ec) {
                    double dx = station - bc;
                    double dh = (dx * dx) / (2.0 * Math.abs(prev.radius));
                    // 自 BC 起算，基准为进坡切线 pvPrev → pv
                    double baseH = pvPrev.elevation + g1 * (station - pvPrev.station);
                    return dg > 0 ? baseH + dh : baseH - dh;
                }
            }
        }

        // ── 检查 next 是否为变坡点（内部有竖曲线） ──
        if (next.radius != 0 && nextIdx >= 0 && nextIdx < n - 1) {
            // Mirror case for the first half of next's curve. It is reached only when prev's curve
            // did not return, so where the two curves overlap, prev's wins.
            VerticalProfile pvNext = profiles.get(nextIdx + 1);
            if (pvNext != null && pvNext.station > next.station) {
                double g1 = grade;
                double g2 = (pvNext.elevation - next.elevation) / (pvNext.station - next.station);
                double dg = g2 - g1;
                double T = Math.abs(next.radius) * Math.abs(dg) / 2.0;
                double bc = next.station - T;
                double ec = next.station + T;

                if (station >= bc && station <= ec) {
                    double dx = station - bc;
                    double dh = (dx * dx) / (2.0 * Math.abs(next.radius));
                    // 自 BC 起算，基准为进坡切线 prev → next
                    double baseH = prev.elevation + g1 * (station - prev.station);
                    return dg > 0 ? baseH + dh : baseH - dh;
                }
            }
        }

        return prev.elevation + grade * (station - prev.station);
    }
}
