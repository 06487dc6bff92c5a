/*
 * Derives one superelevation and widening transition record for each circular element whose radius
 * falls in a band of the grading table. The first pass looks up the band and computes the
 * transition length. It then sets theoretical ramp-in and ramp-out stations from the neighbouring
 * spirals, or from that length where a side has no spiral. The second pass trims the ramps of
 * consecutive arcs so they do not overlap. The third turns each arc's final ramp ends into the
 * full and standard superelevation stations of a MidLineElement, the form SubgradeCalculator
 * reads, and the records are then sorted by ramp start.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidLineElement;
import com.velvono.roadapp.data.db.entity.SuperelevationParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 超高加宽参数计算服务
 * <p>
 * 根据平面线形参数（含圆曲线信息）和超高加宽分级数据，
 * 计算每个圆曲线路段的超高加宽过渡范围。
 * <p>
 * 计算逻辑：
 * - 过渡段长度L按超高渐变率和加宽渐变率求出2个值取较大值
 * - 理论渐变起 = 圆曲线起点 - 前缓和曲线长（无缓和曲线时取过渡L）
 * - 理论渐变终 = 圆曲线终点 + 后缓和曲线长（无缓和曲线时取过渡L）
 * - 相邻圆曲线渐变段重叠时调整实际渐变起终点
 * - 全超高段：渐变起 + 过渡L ~ 渐变终 - 过渡L
 * - 标准超高点：渐变起/终 ± 过渡L × 标准超高进度比例
 */
public class SuperelevationCalculator {

    /**
     * 内部临时结构：记录一个圆曲线路段的计算数据
     */
    private static class CircleInfo {
        double circleStart;  // 圆曲线起点
        double circleEnd;    // 圆曲线终点
        double rSign;        // 转向符号(+1/-1)
        double superelev;    // 超高值
        double widen;        // 加宽值
        double transitionLen; // 过渡段长
        double theoGradStart; // 理论渐变起点
        double theoGradEnd;   // 理论渐变终点
        double gradStart;     // 实际渐变起点（调整后）
        double gradEnd;       // 实际渐变终点（调整后）
        double stdSupProgress; // 标准超高进度比例
    }

    /**
     * stdSlope is the normal crown slope; its absolute value feeds the length and progress
     * formulas, but it is stored signed in each record.
     */
    public List<MidLineElement> calculate(List<LineElement> planeParams,
                                           List<SuperelevationParam> superWideParams,
                                           double leftLaneStdWidth,
                                           double stdSlope) {
        List<MidLineElement> result = new ArrayList<>();
        if (planeParams == null || planeParams.isEmpty()) return result;

        // 第一遍：收集所有圆曲线信息
        List<CircleInfo> circleInfos = new ArrayList<>();
        for (int i = 0; i < planeParams.size(); i++) {
            LineElement le = planeParams.get(i);
            // An arc whose radius has no band in superWideParams is dropped and takes no part in
            // the overlap pass.
            if (!isCircleCurve(le)) continue;

            double radius = Math.abs(le.startRadius);
            // A zero start radius counts as +1.
            double rSign = le.startRadius >= 0 ? 1.0 : -1.0;

            // 查找匹配的超高加宽分级
            SuperelevationParam sw = findSuperWide(radius, superWideParams);
            if (sw == null) continue;

            double superelev = sw.superelev;
            double widen = sw.widen;
            // Non-positive rates fall back to 0.006 for superelevation and 0.06 for widening,
            // which keeps the divisors in calcTransitionLength non-zero.
            double gradRate = (sw.superelevGradientRate > 0) ? sw.superelevGradientRate : 0.006;
            double widenRate = (sw.widenGradientRate > 0) ? sw.widenGradientRate : 0.06;

            // 过渡段长度计算
            double transitionLen = calcTransitionLength(widen, superelev, leftLaneStdWidth,
                    Math.abs(stdSlope), gradRate, widenRate);

            // 圆曲线起终点
            double circleStart = le.startStation;
            double circleEnd = le.endStation;

            // 获取理论缓和曲线长
            double spiralLenBefore = 0;
            // Spirals are found by list position, so planeParams must be in station order for the
            // neighbour to be the adjoining spiral.
            if (i > 0) {
                LineElement prev = planeParams.get(i - 1);
                if (isSpiral(prev)) spiralLenBefore = getLength(prev);
            }
            double spiralLenAfter = 0;
            if (i < planeParams.size() - 1) {
                LineElement next = planeParams.get(i + 1);
                if (isSpiral(next)) spiralLenAfter = getLength(next);
            }

            // 有无缓和曲线
            boolean hasSpiralBefore = spiralLenBefore > 0;
            boolean hasSpiralAfter = spiralLenAfter > 0;
            // A side without a spiral gets a ramp as long as the transition length.
            if (!hasSpiralBefore) spiralLenBefore = transitionLen;
            if (!hasSpiralAfter) spiralLenAfter = transitionLen;

            // 理论渐变起点：圆曲线起点 - 缓和曲线长(或过渡L)
            double theoGradStart = circleStart - spiralLenBefore;
            // 理论渐变终点：圆曲线终点 + 缓和曲线长(或过渡L)
            double theoGradEnd = circleEnd + spiralLenAfter;

            // 标准超高进度比例 = 2|路拱| / (超高 + |路拱|)
            double roadCamber = Math.abs(stdSlope);  // 路拱(正值)
            double fullE = superelev + roadCamber;          // 全超高横坡度
            // E.g. camber 0.02 and superelevation 0.04 give 0.04/0.06 ≈ 0.667; with transitionLen
            // 37.5 the standard point lies 25 past the ramp start and full superelevation 37.5
            // past it.
            double stdSupProgress = (fullE > 0) ? (2.0 * roadCamber / fullE) : 0.0;

            CircleInfo ci = new CircleInfo();
            ci.circleStart = circleStart;
            ci.circleEnd = circleEnd;
            ci.rSign = rSign;
            ci.superelev = superelev;
            ci.widen = widen;
            ci.transitionLen = transitionLen;
            ci.theoGradStart = theoGradStart;
            ci.theoGradEnd = theoGradEnd;
            ci.stdSupProgress = stdSupProgress;
            circleInfos.add(ci);
        }

        // 第二遍：处理相邻圆曲线渐变段重叠
        for (int i = 0; i < circleInfos.size(); i++) {
            CircleInfo ci = circleInfos.get(i);

            // The loop runs forward, so prev.gradEnd is already final when it is read here.
            if (i > 0) {
                CircleInfo prev = circleInfos.get(i - 1);
                ci.gradStart = Math.max(ci.theoGradStart, prev.gradEnd);
            } else {
                ci.gradStart = ci.theoGradStart;
            }

            if (i < circleInfos.size() - 1) {
                CircleInfo next = circleInfos.get(i + 1);
                // Overlap example: this arc's theoretical end 500 and the next arc's theoretical
                // start 460 give a shared end of 480, and the next arc's start becomes max(460,
                // 480) = 480.
                if (next.theoGradStart < ci.theoGradEnd) {
                    ci.gradEnd = (next.theoGradStart + ci.theoGradEnd) / 2.0;
                } else {
                    ci.gradEnd = ci.theoGradEnd;
                }
            } else {
                ci.gradEnd = ci.theoGradEnd;
            }
        }

        // 第三遍：计算所有超高参数（使用调整后的实际渐变起终点）
        for (CircleInfo ci : circleInfos) {
            // 全超高段起点 = 渐变起 + 渐变段长
            double fullSupStart = ci.gradStart + ci.transitionLen;
            // 全超高段终点 = 渐变终 - 渐变段长
            double fullSupEnd = ci.gradEnd - ci.transitionLen;

            // 内外侧标准超高段起点 = 渐变起 + 渐变段长 × stdProgress
            double stdSupStart = ci.gradStart + ci.transitionLen * ci.stdSupProgress;
            // 内外侧标准超高段终点 = 渐变终 - 渐变段长 × stdProgress
            double stdSupEnd = ci.gradEnd - ci.transitionLen  * ci.stdSupProgress;

            // 构建MidLineElement
            MidLineElement me = new MidLineElement();
            me.gradStartStation = ci.gradStart;
            me.leftStdWidth = leftLaneStdWidth;
            me.stdSlope = stdSlope;
            me.fullSupStartStation = fullSupStart;
            // Stored as widening plus standard width, so SubgradeCalculator recovers the widening
            // by subtracting leftStdWidth.
            me.fullSupWidth = ci.widen + leftLaneStdWidth;
            me.superelevation = ci.superelev;
            me.fullSupEndStation = fullSupEnd;
            me.gradEndStation = ci.gradEnd;
            me.rightStdWidth = leftLaneStdWidth;
            me.rightStdSlope = stdSlope;
            me.rSign = ci.rSign;

            me.stdSupStartStation = stdSupStart;
            me.stdSupEndStation = stdSupEnd;

            result.add(me);
        }

        // 按渐变起点排序
        Collections.sort(result, new Comparator<MidLineElement>() {
            @Override
            public int compare(MidLineElement a, MidLineElement b) {
                return Double.compare(a.gradStartStation, b.gradStartStation);
            }
        });

        return result;
    }

    /**
     * 判断线元是否为圆曲线
     * 按线元类型判断，或起终点半径均非零
     */
    private boolean isCircleCurve(LineElement le) {
        // A spiral between two non-zero radii, e.g. 300 to 500, also passes the radius test and is
        // handled as an arc.
        return "圆曲线".equals(le.elementType) ||
               (le.startRadius != 0 && le.endRadius != 0);
    }

    /**
     * 判断线元是否为缓和曲线
     */
    private boolean isSpiral(LineElement le) {
        return "缓和曲线".equals(le.elementType);
    }

    /**
     * 获取线元长度
     */
    private double getLength(LineElement le) {
        return Math.abs(le.endStation - le.startStation);
    }

    /**
     * 查找超高加宽分级
     */
    private SuperelevationParam findSuperWide(double radius, List<SuperelevationParam> params) {
        if (params == null || params.isEmpty()) return null;

        for (SuperelevationParam sw : params) {
            // Bands are tried in list order with inclusive bounds, so a radius on a shared
            // boundary takes the earlier band.
            if (radius >= sw.radiusMin && radius <= sw.radiusMax) {
                return sw;
            }
        }
        return null;
    }

    /**
     * 计算过渡段L长
     */
    private double calcTransitionLength(double widen, double superelev, double laneWidth,
                                         double roadCamber, double superGradientRate, double widenGradientRate) {
        // 过渡段L = max(widen/widenGradientRate, (superelev+roadCamber)*laneWidth/superGradientRate)
        double section1 = widen / widenGradientRate;
        // E.g. widening 0.6 at rate 0.06 needs 10, while superelevation 0.04 plus camber 0.02 over
        // a 3.75 lane at rate 0.006 needs 37.5, so the transition is 37.5.
        double section2 = (superelev + roadCamber) * laneWidth / superGradientRate;
        return Math.max(section1, section2);
    }
}
