/*
 * Builds a subgrade cross-section table that gives left and right lane width and cross slope at
 * each feature station, plus shoulder and median values copied from the arguments. calculate asks
 * collectFeaturePoints for the alignment's start and end and the transition stations of every
 * superelevation segment, sorted and de-duplicated, then calls calcAtStation for each station.
 * calcAtStation starts from the standard lane values. When the station lies inside a segment's
 * transition range, it interpolates the slopes and the widened width according to the phase of the
 * transition the station falls in.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidLineElement;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 路基参数计算服务
 * <p>
 * 根据平面线形参数和超高参数，在各关键桩号处计算左右侧车道宽度和横坡。
 * <p>
 * 计算逻辑：
 * 1. 收集所有关键桩号（起终点及超高渐变各特征点）
 * 2. 逐桩计算左右侧车道参数（超高渐变段内按线性插值）
 * 3. 硬路肩和中央分隔带参数取固定值
 */
public class SubgradeCalculator {

    /**
     * 桩号关键点
     */
    private static class PileKey {
        double station;
        String remark; // 要在桩号处显示的桩点备注

        PileKey(double s, String r) {
            this.station = s;
            this.remark = r;
        }
    }

    /**
     * 计算入口：根据平面线形参数和超高参数逐桩计算路基参数
     *
     * @param planeParams     平面线形参数列表
     * @param superelevations 超高计算参数列表
     * @param stdLaneWidth    标准车道宽度
     * @param stdLaneSlope    标准车道横坡
     * @param shoulderWidth   硬路肩宽度
     * @param shoulderSlope   硬路肩横坡
     * @param medianWidth     中央分隔带宽度
     * @param medianSlope     中央分隔带横坡
     * @return 路基参数列表
     */
    public List<MidSuperelevationCalc> calculate(List<LineElement> planeParams,
                                                 List<MidLineElement> superelevations,
                                                 double stdLaneWidth, double stdLaneSlope,
                                                 double shoulderWidth, double shoulderSlope,
                                                 double medianWidth, double medianSlope) {
        List<MidSuperelevationCalc> result = new ArrayList<>();
        // Without plane elements there is no start or end station, so the table is empty; a null
        // superelevation list still yields rows at the start and end with standard lane values.
        if (planeParams == null || planeParams.isEmpty()) return result;

        // 1. 收集关键桩号点
        List<PileKey> keyPiles = collectFeaturePoints(planeParams, superelevations);

        // 2. 逐桩计算路基参数（含超高渐变过程中的逐桩参数）
        for (PileKey pk : keyPiles) {
            // calcAtStation fills only the station and lane fields; the remark, shoulder and
            // median fields are set right after.
            MidSuperelevationCalc calc = calcAtStation(pk.station, superelevations,
                    stdLaneWidth, stdLaneSlope);

            // 设置关键点类型备注
            calc.remark = pk.remark;

            // 设置硬路肩和中央分隔带参数（固定值）
            calc.leftShoulderW = shoulderWidth;
            calc.leftShoulderS = shoulderSlope;
            calc.medianW = medianWidth;
            calc.medianS = medianSlope;
            calc.rightShoulderW = shoulderWidth;
            calc.rightShoulderS = shoulderSlope;

            result.add(calc);
        }

        // 3. 按桩号排序（小→大）
        Collections.sort(result, new Comparator<MidSuperelevationCalc>() {
            @Override
            public int compare(MidSuperelevationCalc a, MidSuperelevationCalc b) {
                return Double.compare(a.station, b.station);
            }
        });

        return result;
    }

    /**
     * 收集路基参数表所需的关键桩号
     * 基于超高数据自动识别特征点：
     * 1. 起点/终点
     * 2. 渐变起点（gradStart）
     * 3. 标准超高起点（stdSupStart）
     * 4. 全超高起点（fullSupStart）
     * 5. 全超高终点（fullSupEnd）
     * 6. 标准超高终点（stdSupEnd）
     * 7. 渐变终点（gradEnd）
     */
    private List<PileKey> collectFeaturePoints(List<LineElement> planeParams,
                                                List<MidLineElement> superelevations) {
        List<PileKey> points = new ArrayList<>();

        // The range comes from the first element's start and the last element's end, so
        // planeParams must be in station order for these to be the true ends.
        double startStation = planeParams.get(0).startStation;
        double endStation = planeParams.get(planeParams.size() - 1).endStation;

        // 起点
        points.add(new PileKey(startStation, "起点"));

        if (superelevations != null) {
            for (MidLineElement ms : superelevations) {
                double superelev = ms.superelevation;
                double stdSlope = Math.abs(ms.stdSlope);
                double fullE = superelev + stdSlope;
                // Same ratio as SuperelevationCalculator: superelevation 0.04 with camber 0.02
                // gives 2·0.02/0.06 ≈ 0.667, so both standard points are listed; when
                // superelevation equals camber the ratio is 1, the standard points fall on the
                // full superelevation points there, and they are left out.
                double stdProgress = fullE > 0 ? (2.0 * stdSlope / fullE) : 0.0;

                // 渐变起点
                points.add(new PileKey(ms.gradStartStation, "渐变起点"));

                // 标准超高起点（仅非全超高路段）
                if (stdProgress < 0.999) {
                    points.add(new PileKey(ms.stdSupStartStation, "标准超高"));
                }

                // 全超高起点
                points.add(new PileKey(ms.fullSupStartStation, "全超高起点"));

                // 全超高终点
                points.add(new PileKey(ms.fullSupEndStation, "全超高终点"));

                // 标准超高终点（仅非全超高路段）
                if (stdProgress < 0.999) {
                    points.add(new PileKey(ms.stdSupEndStation, "标准超高"));
                }

                // 渐变终点
                points.add(new PileKey(ms.gradEndStation, "渐变终点"));
            }
        }

        // 终点
        points.add(new PileKey(endStation, "终点"));

        // 排序并去重（差 0.001m 内视为同一桩号）
        Collections.sort(points, new Comparator<PileKey>() {
            @Override
            public int compare(PileKey a, PileKey b) {
                return Double.compare(a.station, b.station);
            }
        });
        // Collections.sort is stable, so for equal stations the first label added wins, e.g. 起点
        // over a 渐变起点 at the same station.
        List<PileKey> uniqueList = new ArrayList<>();
        for (PileKey pk : points) {
            // Each point is compared with the last kept point, not the last one seen: 100.0,
            // 100.0008 and 100.0016 keep 100.0 and 100.0016.
            if (!uniqueList.isEmpty()
                    && Math.abs(uniqueList.get(uniqueList.size() - 1).station - pk.station) < 0.001) {
                continue;
            }
            uniqueList.add(pk);
        }
        return uniqueList;
    }

    /**
     * 计算某站号处的路基参数
     */
    private MidSuperelevationCalc calcAtStation(double station,
                                                 List<MidLineElement> superelevations,
                                                 double stdLaneWidth, double stdLaneSlope) {
        MidSuperelevationCalc calc = new MidSuperelevationCalc();
        calc.station = station;

        // 默认车道参数：标准宽度和标准横坡
        calc.leftLaneW = stdLaneWidth;
        calc.leftLaneS = stdLaneSlope;
        calc.rightLaneW = stdLaneWidth;
        calc.rightLaneS = stdLaneSlope;

        if (superelevations == null) return calc;

        // 查找当前站号所在的超高路段
        for (MidLineElement ms : superelevations) {
            // A station within 0.001 of a segment's transition range matches it; the first match
            // in list order decides and break ends the search, so overlapping ranges use the
            // earlier segment.
            if (station >= ms.gradStartStation - 0.001 && station <= ms.gradEndStation + 0.001) {
                // 在路段内，根据超高曲线计算车道参数
                double turnSign = ms.rSign;
                // For SuperelevationCalculator output this is the widening value, since
                // fullSupWidth is stored as widening plus standard width.
                double deltaWidth = ms.fullSupWidth - ms.leftStdWidth;
                double superelev = ms.superelevation;
                double stdSlope = ms.stdSlope;
                double gradStart = ms.gradStartStation;
                double stdSupStart = ms.stdSupStartStation;
                double fullSupStart = ms.fullSupStartStation;
                double fullSupEnd = ms.fullSupEndStation;
                double stdSupEnd = ms.stdSupEndStation;
                double gradEnd = ms.gradEndStation;

                double roadWidth; // 加宽侧车道宽度
                double innerSlope; // 非加宽侧横坡
                double outerSlope; // 加宽侧横坡

                // Phase one keeps the outer slope at stdSlope while the inner slope swings to
                // −stdSlope; e.g. gradStart 0, stdSupStart 40, fullSupStart 60 and station 20 give
                // t = 0.5, inner slope 0, and Bi = 1/3 of the widening.
                if (station < stdSupStart) {
                    // 渐变起点~标准超高起点
                    double stdLen = stdSupStart - gradStart;
                    double t = stdLen > 0 ? (station - gradStart) / stdLen : 1.0;
                    // Widening uses its own fraction over the whole run from gradStart to
                    // fullSupStart, clamped to [0, 1], so the width grows steadily across phases
                    // one and two while the slopes change per phase; a zero-length span counts as
                    // complete.
                    double BKF = fullSupStart - gradStart;
                    double Bi = BKF > 0 ? (station - gradStart) / BKF : 1.0;
                    if (Bi < 0) Bi = 0;
                    if (Bi > 1) Bi = 1;

                    outerSlope = stdSlope;
                    innerSlope = lerp(stdSlope, -stdSlope, t);
                    roadWidth = stdLaneWidth + deltaWidth * Bi;
                } else if (station >= stdSupStart && station < fullSupStart) {
                    // 标准超高起点~全超高起点
                    double fullSupLen = fullSupStart - stdSupStart;
                    double t = fullSupLen > 0 ? (station - stdSupStart) / fullSupLen : 1.0;
                    double BKF = fullSupStart - gradStart;
                    double Bi = BKF > 0 ? (station - gradStart) / BKF : 1.0;
                    if (Bi < 0) Bi = 0;
                    if (Bi > 1) Bi = 1;

                    // Phase two rotates both slopes together, outer from stdSlope to −superelev
                    // and inner from −stdSlope to superelev.
                    outerSlope = lerp(stdSlope, -superelev, t);
                    innerSlope = lerp(-stdSlope, superelev, t);
                    roadWidth = stdLaneWidth + deltaWidth * Bi;
                } else if (station >= fullSupStart && station <= fullSupEnd) {
                    // 全超高段
                    outerSlope = -superelev;
                    innerSlope = superelev;
                    roadWidth = stdLaneWidth + deltaWidth;
                } else if (station > fullSupEnd && station <= stdSupEnd) {
                    // 全超高终点~标准超高终点
                    double fullSupEndLen = stdSupEnd - fullSupEnd;
                    double t = fullSupEndLen > 0 ? (station - fullSupEnd) / fullSupEndLen : 1.0;
                    // On the way out the fraction runs back from gradEnd, so the widening shrinks
                    // from full at fullSupEnd to none at gradEnd over phases four and five.
                    double BKF = gradEnd - fullSupEnd;
                    double Bi = BKF > 0 ? (gradEnd - station) / BKF : 1.0;
                    if (Bi < 0) Bi = 0;
                    if (Bi > 1) Bi = 1;

                    // Phase four mirrors phase two in reverse.
                    outerSlope = lerp(-superelev, stdSlope, t);
                    innerSlope = lerp(superelev, -stdSlope, t);
                    roadWidth = stdLaneWidth + deltaWidth * Bi;
                } else {
                    // 标准超高终点~渐变终点
                    double stdSupEndLen = gradEnd - stdSupEnd;
                    // Stations past stdSupEnd, including up to 0.001 beyond gradEnd accepted by
                    // the range test, land here; the inner slope returns from −stdSlope to
                    // stdSlope.
                    double t = stdSupEndLen > 0 ? (station - stdSupEnd) / stdSupEndLen : 1.0;
                    double BKF = gradEnd - fullSupEnd;
                    double Bi = BKF > 0 ? (gradEnd - station) / BKF : 1.0;
                    if (Bi < 0) Bi = 0;
                    if (Bi > 1) Bi = 1;

                    outerSlope = stdSlope;
                    innerSlope = lerp(-stdSlope, stdSlope, t);
                    roadWidth = stdLaneWidth + deltaWidth * Bi;
                }

                // 根据转向符号决定加宽侧
                // turnSign>0: 右侧加宽
                // turnSign<=0: 左侧加宽
                if (turnSign > 0) {
                    calc.rightLaneW = roadWidth;
                    calc.rightLaneS = outerSlope;
                    calc.leftLaneW = stdLaneWidth;
                    calc.leftLaneS = innerSlope;
                } else {
                    calc.leftLaneW = roadWidth;
                    calc.leftLaneS = outerSlope;
                    calc.rightLaneW = stdLaneWidth;
                    calc.rightLaneS = innerSlope;
                }
                break;
            }
        }

        return calc;
    }

    /**
     * 线性插值
     */
    private double lerp(double a, double b, double t) {
        // t = 0 gives a and t = 1 gives b; values outside [0, 1] extrapolate.
        return a + (b - a) * t;
    }
}
