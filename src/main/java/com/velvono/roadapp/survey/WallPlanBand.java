/*
 * Works out how far a retaining wall's outer edge lies from the centreline at a station, for the
 * plan-view band. It interpolates the subgrade cross-section and sums half the median with the
 * lane and shoulder on the wall's side. The result is positive for a right-side wall and negative
 * otherwise. For an embankment wall, it builds the first slope design's polyline from the shoulder
 * edge, finds where that polyline reaches the toe elevation, and adds the top width. All helpers
 * are static and keep no state.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.RetainingWall;
import com.velvono.roadapp.data.db.entity.SlopeDesign;

import java.util.ArrayList;
import java.util.List;

/**
 * 平面图里挡墙绿灰块共用的几何：外轮廓偏移、边坡放坡、与坡面求交。
 */
public final class WallPlanBand {

    private WallPlanBand() {}

    /** 取第一组边坡设计 */
    private static SlopeDesign firstSlope(List<SlopeDesign> slopeDesigns) {
        if (slopeDesigns == null || slopeDesigns.isEmpty()) return null;
        return slopeDesigns.get(0);
    }

    /**
     * Falls back to 1.0 when there is no design, its first grade has no height, or the ratio is
     * near zero; used only for the fallback toe estimate.
     */
    private static double slopeRatio1(SlopeDesign sd) {
        if (sd == null || sd.slopeHeight1 < 0.001) return 1.0;
        return Math.abs(sd.slopeRatio1) <= 0.001 ? 1.0 : Math.abs(sd.slopeRatio1);
    }

    /**
     * 非路堤墙返回路肩外缘偏移；路堤墙返回放坡后的坡脚偏移再加墙顶宽。
     *
     * @param subgradeData   按桩号升序的路基断面
     * @param slopeDesigns   边坡设计；为 null 时路堤墙按坡率 1 估算放坡
     * @param verticalCurveCalculator 纵断面插值；null 则按 0 起算左右边坡不叠纵断面
     */
    public static double outerOffsetAt(RetainingWall w, double station, List<MidSuperelevationCalc> subgradeData,
                                       List<SlopeDesign> slopeDesigns, VerticalCurveCalculator verticalCurveCalculator) {
        // NaN means there is no wall, a non-positive top width, or no subgrade data. A null side,
        // or one without 右, is treated as left.
        if (w == null || w.topWidth <= 0) return Double.NaN;
        MidSuperelevationCalc sub = interpolateSubgrade(subgradeData, station);
        if (sub == null) return Double.NaN;
        boolean isRight = w.side != null && w.side.contains("右");
        double sign = isRight ? 1 : -1;
        double halfWidth = sub.medianW / 2;
        double hardEdge;
        if (isRight) {
            double laneEdge = halfWidth + sub.rightLaneW;
            hardEdge = laneEdge + sub.rightShoulderW;
        } else {
            double laneEdge = halfWidth + sub.leftLaneW;
            hardEdge = laneEdge + sub.leftShoulderW;
        }
        double offset = sign * hardEdge;
        // Only walls whose type contains 路堤 get the slope-out; others return the signed shoulder
        // edge.
        if (w.wallType != null && w.wallType.contains("路堤")) {
            double embank = w.embankHeight > 0 ? w.embankHeight : 0.0;
            double vertical = verticalCurveCalculator != null ? verticalCurveCalculator.calculate(station) : 0;
            if (Double.isNaN(vertical)) vertical = 0;
            double baseY;
            if (isRight) {
                // Each width times its cross slope, plus the profile elevation; the toe lies
                // embankHeight below this, with negative heights treated as 0.
                baseY = sub.rightLaneW * sub.rightLaneS + sub.rightShoulderW * sub.rightShoulderS + vertical;
            } else {
                baseY = sub.leftLaneW * sub.leftLaneS + sub.leftShoulderW * sub.leftShoulderS + vertical;
            }
            double toeY = baseY - embank;
            SlopeDesign sd = firstSlope(slopeDesigns);
            double slopeFoot = Double.NaN;
            if (sd != null) {
                List<double[]> slopePts = new ArrayList<>();
                buildSlopePoints(sd, offset, baseY, isRight, slopePts);
                slopeFoot = intersectSlopeElev(slopePts, toeY);
            }
            // 坡面求交失败时按一级坡率估算坡脚
            double extent = Double.isNaN(slopeFoot) ? hardEdge + embank * slopeRatio1(sd) : Math.abs(slopeFoot);
            offset = sign * (extent + w.topWidth);
        }
        return offset;
    }


    /**
     * Expects ascending stations. Stations outside the range clamp to the end records, and an
     * exact hit returns that record itself. Otherwise a new record linearly interpolates the ten
     * width and slope fields and leaves its other fields at their defaults. Example: leftLaneW 3.5
     * at 100 and 3.75 at 200 gives 3.6 at 140.
     */
    private static MidSuperelevationCalc interpolateSubgrade(List<MidSuperelevationCalc> data, double sta) {
        if (data == null || data.isEmpty()) return null;
        if (data.size() == 1) return data.get(0);
        MidSuperelevationCalc prev = null;
        MidSuperelevationCalc next = null;
        for (MidSuperelevationCalc d : data) {
            if (d.station <= sta) prev = d;
            if (d.station >= sta && next == null) next = d;
        }
        if (prev == null) return data.get(0);
        if (next == null) return data.get(data.size() - 1);
        if (prev == next) return prev;
        double t = (sta - prev.station) / (next.station - prev.station);
        MidSuperelevationCalc r = new MidSuperelevationCalc();
        r.station = sta;
        r.leftShoulderW = lerp(prev.leftShoulderW, next.leftShoulderW, t);
        r.leftShoulderS = lerp(prev.leftShoulderS, next.leftShoulderS, t);
        r.leftLaneW = lerp(prev.leftLaneW, next.leftLaneW, t);
        r.leftLaneS = lerp(prev.leftLaneS, next.leftLaneS, t);
        r.medianW = lerp(prev.medianW, next.medianW, t);
        r.medianS = lerp(prev.medianS, next.medianS, t);
        r.rightLaneW = lerp(prev.rightLaneW, next.rightLaneW, t);
        r.rightLaneS = lerp(prev.rightLaneS, next.rightLaneS, t);
        r.rightShoulderW = lerp(prev.rightShoulderW, next.rightShoulderW, t);
        r.rightShoulderS = lerp(prev.rightShoulderS, next.rightShoulderS, t);
        return r;
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * @param surfaceOffset 边坡首点的水平起算坐标（带左右符号）
     * @param surfaceElev 坡首高程 Y
     */
    private static void buildSlopePoints(SlopeDesign sd, double surfaceOffset, double surfaceElev,
                                         boolean isRight, List<double[]> pts) {
        double cx = surfaceOffset, cy = surfaceElev;
        int dir = isRight ? 1 : -1;
        double[] widths = {sd.platformWidth1, sd.platformWidth2, sd.platformWidth3,
                sd.platformWidth4, sd.platformWidth5, sd.platformWidth6};
        double[] heights = {sd.slopeHeight1, sd.slopeHeight2, sd.slopeHeight3,
                sd.slopeHeight4, sd.slopeHeight5, sd.slopeHeight6};
        double[] ratios = {sd.slopeRatio1, sd.slopeRatio2, sd.slopeRatio3,
                sd.slopeRatio4, sd.slopeRatio5, sd.slopeRatio6};
        pts.add(new double[]{cx, cy});
        // The ditch adds a drop of ditchDepth, an outward run of ditchWidth, and a rise back to
        // the starting elevation.
        if (sd.ditchWidth > 0.001 && sd.ditchDepth > 0.001) {
            double ditchY = cy - sd.ditchDepth;
            pts.add(new double[]{cx, ditchY});
            cx += dir * sd.ditchWidth;
            pts.add(new double[]{cx, ditchY});
            cy = ditchY + sd.ditchDepth;
            pts.add(new double[]{cx, cy});
        }
        // Each grade with height adds a level platform, then a face with a run of height × |ratio|
        // and a rise of +height for a positive ratio or -height otherwise. A skipped grade also
        // skips its platform. Example: height 8 and ratio -1.5 on the left move x by -12 and y by
        // -8.
        for (int i = 0; i < 6; i++) {
            double pw = widths[i], sh = heights[i], sr = ratios[i];
            if (sh < 0.001) continue;
            cx += dir * pw;
            pts.add(new double[]{cx, cy});
            cx += dir * (sh * Math.abs(sr));
            cy += (sr > 0 ? 1 : -1) * sh;
            pts.add(new double[]{cx, cy});
        }
    }

    /**
     * Returns the x where the first segment that straddles or touches wallY crosses it. It returns
     * NaN when no segment does, or when there are fewer than two points. Example: (-12, 2) to
     * (-24, -6) with wallY -1 gives t = 0.375 and x = -16.5.
     */
    private static double intersectSlopeElev(List<double[]> slopePts, double wallY) {
        if (slopePts == null) return Double.NaN;
        for (int i = 1; i < slopePts.size(); i++) {
            double x0 = slopePts.get(i - 1)[0], y0 = slopePts.get(i - 1)[1];
            double x1 = slopePts.get(i)[0], y1 = slopePts.get(i)[1];
            if ((y0 - wallY) * (y1 - wallY) <= 0) {
                // A level segment at wallY has no single crossing, so its end point is taken.
                if (Math.abs(y1 - y0) < 1e-9) return x1;
                double t = (wallY - y0) / (y1 - y0);
                return x0 + (x1 - x0) * t;
            }
        }
        return Double.NaN;
    }
}
