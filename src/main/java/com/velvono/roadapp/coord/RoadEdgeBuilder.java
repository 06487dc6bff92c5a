/*
 * Turns a list of cross-section samples into left and right road edge polylines in metre
 * coordinates. buildEdges walks the samples once. For each usable point it takes a bearing from
 * resolveAzimuth and reads the sample's station. It then asks halfWidthAt for each side's width
 * from the station-sorted rows that sortSubgrade prepared. halfWidthAt clamps at the table ends or
 * linearly interpolates between neighbouring rows, and widthForSide sums each row's shoulder, lane
 * and half-median widths. Each point is then shifted by its side's width along the bearing's sine
 * and cosine components.
 */
package com.velvono.roadapp.coord;

import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 根据横断面采样 + 当前桩号处的宽度参数, 构造道路左 / 右边线 (米坐标).
 *
 * <p>宽度定义: 单侧全宽 = 该侧路肩宽 + 该侧车道宽 + 隔离带 / 2.</p>
 *
 * <p>方位取自采样点的 crossAz 字段; 当采样切面没有 crossAz 时依次取其后、其前
 * 最近一个带 crossAz 的采样点的方位, 均无则取 0.</p>
 *
 * <ul>
 *   <li>输入 samples: [[E, N, crossAz, (未用), station], ...]</li>
 *   <li>输出 edges: [边线][{E, N}]</li>
 * </ul>
 *
 * <p>纯 Java, 不依赖 Android SDK.</p>
 */
public final class RoadEdgeBuilder {

    /** 缺省半幅宽 (米). */
    public static final double DEFAULT_HALF_WIDTH = 8.0;

    /**
     * Only static members, so no instance is ever created.
     */
    private RoadEdgeBuilder() {}

    /** 构造左 / 右边线; 无中桩表, 宽度取缺省左 / 右半幅宽. */
    @SuppressWarnings("unchecked")
    public static List<double[]>[] buildEdges(List<double[]> samples, double defaultLeftHalf, double defaultRightHalf) {
        // An empty row list makes halfWidthAt return the supplied defaults for every sample, so
        // only the two default widths shape the edges.
        return buildEdges(samples, new ArrayList<MidSuperelevationCalc>(), defaultLeftHalf, defaultRightHalf);
    }

    /**
     * 构造左 / 右边线.
     *
     * @param samples          横断面采样点 [E, N, crossAz, (未用), station]
     * @param subgrade         中桩表 (任意顺序, 本方法内部按 station 排序)
     * @param defaultLeftHalf  缺省左半幅宽 (米) - station 缺失、中桩表为空或宽度无效时采用
     * @param defaultRightHalf 缺省右半幅宽 (米)
     */
    @SuppressWarnings("unchecked")
    public static List<double[]>[] buildEdges(List<double[]> samples,
                                              List<MidSuperelevationCalc> subgrade,
                                              double defaultLeftHalf,
                                              double defaultRightHalf) {
        List<double[]> leftEdge = new ArrayList<>();
        List<double[]> rightEdge = new ArrayList<>();
        if (samples == null || samples.isEmpty()) {
            // Null or empty input yields two empty lists, never null.
            return (List<double[]>[]) new List[]{leftEdge, rightEdge};
        }
        // Works on a sorted copy, so the caller's list keeps its order, and halfWidthAt's binary
        // search can rely on ascending stations.
        List<MidSuperelevationCalc> rows = sortSubgrade(subgrade);
        int n = samples.size();
        for (int i = 0; i < n; i++) {
            double[] sec = samples.get(i);
            // Skipped samples add nothing to either edge, so the two edges always have equal
            // length but can be shorter than samples and lose index alignment with it.
            if (sec == null || sec.length < 2) continue;
            double px = sec[0], py = sec[1];
            if (!Double.isFinite(px) || !Double.isFinite(py)) continue;
            double azRad = resolveAzimuth(samples, i);
            // A sample shorter than five values or with a non-finite station skips the table
            // lookup and uses the defaults directly.
            double station = (sec.length >= 5 && Double.isFinite(sec[4])) ? sec[4] : Double.NaN;
            double left  = Double.isFinite(station) ? halfWidthAt(rows, station, true,  defaultLeftHalf)
                                                    : defaultLeftHalf;
            double right = Double.isFinite(station) ? halfWidthAt(rows, station, false, defaultRightHalf)
                                                    : defaultRightHalf;
            // Negative or non-finite widths from the table fall back to the defaults, so an edge
            // never crosses to the other side of its point.
            if (!Double.isFinite(left)  || left  < 0) left  = defaultLeftHalf;
            if (!Double.isFinite(right) || right < 0) right = defaultRightHalf;
            // Example: azimuth 0 gives nx 0 and ny 1, so point (100, 200) with left 5 and right 4
            // puts the left edge at (100, 195) and the right at (100, 204); azimuth π/2 gives
            // (105, 200) and (96, 200).
            double nx = Math.sin(azRad);
            double ny = Math.cos(azRad);
            double leX = px + left  * nx;
            double leY = py - left  * ny;
            double reX = px - right * nx;
            double reY = py + right * ny;
            leftEdge .add(new double[]{leX, leY});
            rightEdge.add(new double[]{reX, reY});
        }
        return (List<double[]>[]) new List[]{leftEdge, rightEdge};
    }

    /** 取切面自身 crossAz, 缺失时先向后、再向前取最近切面的 crossAz, 均无则 0. 单位: rad. */
    private static double resolveAzimuth(List<double[]> s, int i) {
        // The forward search runs before the backward one, so a gap takes the bearing of the next
        // usable sample; each missing bearing rescans the list from its own index.
        double[] sec = s.get(i);
        if (sec != null && sec.length >= 3 && Double.isFinite(sec[2])) return sec[2];
        for (int k = i + 1; k < s.size(); k++) {
            double[] q = s.get(k);
            if (q != null && q.length >= 3 && Double.isFinite(q[2])) return q[2];
        }
        for (int k = i - 1; k >= 0; k--) {
            double[] q = s.get(k);
            if (q != null && q.length >= 3 && Double.isFinite(q[2])) return q[2];
        }
        return 0.0;
    }

    /** 线性插值出某 station 下一侧全宽; 中桩表为空则回落 fallback. */
    private static double halfWidthAt(List<MidSuperelevationCalc> rows, double sta,
                                      boolean leftSide, double fallback) {
        if (rows == null || rows.isEmpty()) return fallback;
        int n = rows.size();
        double minSta = rows.get(0).station;
        double maxSta = rows.get(n - 1).station;
        // Outside the table the nearest end row's width is held constant; with a single row minSta
        // equals maxSta, so every station is settled by one of these two checks.
        if (sta <= minSta) {
            return widthForSide(rows.get(0), leftSide, fallback);
        }
        if (sta >= maxSta) {
            return widthForSide(rows.get(n - 1), leftSide, fallback);
        }
        // 二分找相邻区间
        int lo = 0, hi = n - 1;
        // Invariant: rows[lo].station <= sta < rows[hi].station, which holds at the start because
        // both clamps were passed; the loop ends when lo and hi are adjacent.
        while (lo + 1 < hi) {
            int mid = (lo + hi) >>> 1;
            if (rows.get(mid).station <= sta) lo = mid; else hi = mid;
        }
        MidSuperelevationCalc a = rows.get(lo);
        MidSuperelevationCalc b = rows.get(hi);
        // Keeps the divisor on the next line positive, so t cannot come from a zero or negative
        // span.
        if (b.station <= a.station) return widthForSide(a, leftSide, fallback);
        // Example: a at station 100 with width 8 and b at 200 with width 10, queried at 150, give
        // t 0.5 and a width of 9.
        double t = (sta - a.station) / (b.station - a.station);
        double wa = widthForSide(a, leftSide, fallback);
        double wb = widthForSide(b, leftSide, fallback);
        return wa + (wb - wa) * t;
    }

    /**
     * Example: shoulder 0.75, lane 3.75 and median 2.0 give 0.75 + 3.75 + 1.0 = 5.5 m for that
     * side; a non-finite sum yields the caller's fallback, which is then interpolated like any
     * other width.
     */
    private static double widthForSide(MidSuperelevationCalc r, boolean left, double fallback) {
        double v = left
                ? (r.leftShoulderW + r.leftLaneW + r.medianW / 2.0)
                : (r.rightShoulderW + r.rightLaneW + r.medianW / 2.0);
        return Double.isFinite(v) ? v : fallback;
    }

    private static List<MidSuperelevationCalc> sortSubgrade(List<MidSuperelevationCalc> in) {
        // Null becomes an empty list, which halfWidthAt treats as having no table.
        if (in == null || in.isEmpty()) return new ArrayList<>();
        List<MidSuperelevationCalc> copy = new ArrayList<>(in);
        copy.sort(Comparator.comparingDouble(r -> r.station));
        return copy;
    }
}
