/*
 * Loads the current project's line data off the UI thread and builds cross-sections from it, with
 * left offsets negative and right positive. load picks the project and line and turns stored
 * center-pile rows into line elements for the center-line calculator. It also sorts superelevation
 * and profile rows by station. build interpolates a superelevation row at the station, takes the
 * center elevation from the vertical profile, and traces the road surface and chosen slope
 * polylines. The result answers design elevation at an offset and horizontal distance to the slope
 * face, and can draw itself into a section view. Problems are reported through LineData.error, and
 * build returns null without superelevation rows.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.SharedPreferences;

import com.velvono.roadapp.App;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.survey.VerticalCurveCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 横断面 / 挡墙 RTK 放样公用：
 *  1) 加载当前项目的坐标设置与线路数据（平面、纵断面、超高、边坡）；
 *  2) 按桩号构建断面（路面 + 所选边坡，左负右正），求偏距处设计高程与边坡平距。
 * 断面算法与 CrossSectionSurveyActivity 的断面计算一致。
 */
final class RtkSection {

    // ═══════════════════════════════════════════════════════════
    //  线路数据
    // ═══════════════════════════════════════════════════════════

    /** 当前线路数据（在后台线程加载） */
    static final class LineData {
        /**
         * Stays 0 when no line is found; callers use that to skip loading structures.
         */
        long lineId;
        /** 线路名，状态行显示 */
        String name = "";
        /** 无平面数据时为 null */
        CenterLineCalculator calculator;
        /** 平面线元（按起点桩号排序），供绘制中线 */
        List<MidCenterPileCoord> plane;
        /**
         * Created whenever a line is found, even from an empty profile list.
         */
        VerticalCurveCalculator vertical;
        /**
         * Kept sorted ascending by station, which interpolateSubgrade relies on.
         */
        final List<MidSuperelevationCalc> subgrade = new ArrayList<>();
        final List<SlopeDesign> slopes = new ArrayList<>();
        /** 非 null 时为提示信息（无线路 / 无平面数据） */
        String error;
    }

    /** 激活当前项目（无则首个项目）的坐标设置，再加载当前线路数据；须在后台线程调用 */
    static LineData load(WqxtDatabase db, SharedPreferences defaultPrefs) {
        LineData d = new LineData();
        // 0 (the default) means no current project is stored.
        long projectId = defaultPrefs.getLong("current_project_id", 0);

        // The fallback to the first project applies only to activating coordinate settings; the
        // line lookup below still uses the stored projectId.
        long pid = projectId;
        if (pid <= 0) {
            List<Project> ps = db.projectDao().getAll();
            if (!ps.isEmpty()) pid = ps.get(0).id;
        }
        if (pid > 0) {
            CoordSetting cs = db.coordSettingDao().getByProject(pid);
            // 激活后 BluetoothService 用最近一次原生解算重新归一化
            if (cs != null) App.updateCoordSetting(cs);
        }

        RoadLine selected = null;
        if (projectId > 0) selected = db.roadLineDao().getActiveByProject(projectId);
        // Without a current project or an active line in it, the first active line across all
        // lines is taken, else the first line.
        if (selected == null) {
            List<RoadLine> lines = db.roadLineDao().getAll();
            if (!lines.isEmpty()) {
                for (RoadLine l : lines) { if (l.isActive) { selected = l; break; } }
                if (selected == null) selected = lines.get(0);
            }
        }
        if (selected == null) {
            d.error = "无可用线路，请先导入数据";
            return d;
        }
        d.lineId = selected.id;
        if (selected.name != null) d.name = selected.name;

        List<MidCenterPileCoord> pileCoords = db.midCenterPileCoordDao().getByRoadLine(d.lineId);
        if (pileCoords == null) pileCoords = new ArrayList<>();
        // Sorted by start station so the elements and drawn center line follow the alignment
        // order.
        Collections.sort(pileCoords, Comparator.comparingDouble(p -> p.startStation));
        d.plane = pileCoords;
        List<LineElement> elements = new ArrayList<>();
        for (MidCenterPileCoord p : pileCoords) {
            LineElement e = new LineElement();
            e.elementType = p.elementType;
            e.startStation = p.startStation;
            e.endStation = p.endStation;
            e.startX = p.startX; e.startY = p.startY; e.startAzimuth = p.startAzimuth;
            e.endX = p.endX; e.endY = p.endY; e.endAzimuth = p.endAzimuth;
            e.startRadius = p.startRadius; e.endRadius = p.endRadius;
            elements.add(e);
        }
        // Missing plane data sets an error but loading continues, so slopes and profile are still
        // available; a null calculator makes onFix stop after the X/Y line.
        if (elements.isEmpty()) {
            d.error = "当前线路无平面参数数据，请先计算或导入含中间计算表的Excel";
        } else {
            d.calculator = new CenterLineCalculator(elements);
        }

        List<MidSuperelevationCalc> rows = db.midSuperelevationCalcDao().getByRoadLine(d.lineId);
        if (rows != null) d.subgrade.addAll(rows);
        Collections.sort(d.subgrade, Comparator.comparingDouble(r -> r.station));

        List<VerticalProfile> profile = db.verticalProfileDao().getByRoadLine(d.lineId);
        if (profile == null) profile = new ArrayList<>();
        Collections.sort(profile, Comparator.comparingDouble(p -> p.station));
        d.vertical = new VerticalCurveCalculator(profile);

        List<SlopeDesign> slopes = db.slopeDesignDao().getByRoadLine(d.lineId);
        if (slopes != null) d.slopes.addAll(slopes);
        return d;
    }

    /** 边坡下拉显示名（与 CrossSectionSurveyActivity 一致） */
    static List<String> slopeNames(List<SlopeDesign> slopes) {
        List<String> names = new ArrayList<>();
        for (SlopeDesign sd : slopes) names.add(sd.name != null ? sd.name : "未命名");
        // The placeholder keeps the spinner non-empty; it sits at index 0 with no SlopeDesign
        // behind it.
        if (names.isEmpty()) names.add("无边坡数据");
        return names;
    }

    // ═══════════════════════════════════════════════════════════
    //  断面
    // ═══════════════════════════════════════════════════════════

    final double station;
    /**
     * NaN when no vertical calculator exists; designElevAt then returns NaN.
     */
    final double centerH;
    final MidSuperelevationCalc rec;
    final boolean cut;
    /** 路面折点：左侧由外向内到中心，右侧由中心向外 */
    final List<double[]> subLeft = new ArrayList<>(), subRight = new ArrayList<>();
    /** 边坡折线（自路肩外缘向外，含边沟），未选边坡时为空 */
    final List<double[]> slopeLeft = new ArrayList<>(), slopeRight = new ArrayList<>();
    /**
     * Platform labels hold {mid x, z, width}; face labels hold {start x, start z, end x, end z,
     * height, ratio}.
     */
    private final List<double[]> platLeft = new ArrayList<>(), platRight = new ArrayList<>();
    private final List<double[]> faceLeft = new ArrayList<>(), faceRight = new ArrayList<>();

    /** 无超高数据时返回 null */
    static RtkSection build(LineData d, SlopeDesign sd, double station) {
        // Outside the table, the end rows are used as they are.
        MidSuperelevationCalc rec = interpolateSubgrade(d.subgrade, station);
        if (rec == null) return null;
        double centerH = d.vertical != null ? d.vertical.calculate(station) : Double.NaN;
        return new RtkSection(rec, sd, station, centerH);
    }

    private RtkSection(MidSuperelevationCalc rec, SlopeDesign sd, double station, double centerH) {
        this.rec = rec;
        this.station = station;
        this.centerH = centerH;
        // Example: medianW 2, leftLaneW 7.5, leftLaneS −0.02, centerH 100 puts the left lane's
        // outer point at −8.5, 99.85. Lane elevation is measured from centerH, not from the median
        // edge.
        double mw2 = rec.medianW / 2;
        subLeft.add(new double[]{-edgeOffset(true), edgeElev(true)});
        subLeft.add(new double[]{-(rec.leftLaneW + mw2), centerH + rec.leftLaneW * rec.leftLaneS});
        subLeft.add(new double[]{-mw2, centerH - mw2 * rec.medianS});
        subLeft.add(new double[]{0, centerH});
        subRight.add(new double[]{0, centerH});
        subRight.add(new double[]{mw2, centerH + mw2 * rec.medianS});
        subRight.add(new double[]{mw2 + rec.rightLaneW, centerH + rec.rightLaneW * rec.rightLaneS});
        subRight.add(new double[]{edgeOffset(false), edgeElev(false)});

        cut = sd != null && isSlopeLineCut(sd);
        if (sd != null) {
            // Each side starts at its own signed shoulder edge, and dir makes the slope run
            // outward.
            buildSlopePoints(sd, -edgeOffset(true), edgeElev(true), -1, slopeLeft, platLeft, faceLeft);
            buildSlopePoints(sd, edgeOffset(false), edgeElev(false), 1, slopeRight, platRight, faceRight);
        }
    }

    /** 硬路肩外缘偏距（绝对值） */
    double edgeOffset(boolean left) {
        // Example: medianW 2, rightLaneW 7.5, rightShoulderW 0.75 → 1 + 8.25 = 9.25 m.
        return rec.medianW / 2 + (left ? rec.leftLaneW + rec.leftShoulderW : rec.rightLaneW + rec.rightShoulderW);
    }

    /** 硬路肩外缘高程（边坡起点） */
    double edgeElev(boolean left) {
        return left ? centerH + rec.leftLaneW * rec.leftLaneS + rec.leftShoulderW * rec.leftShoulderS
                : centerH + rec.rightLaneW * rec.rightLaneS + rec.rightShoulderW * rec.rightShoulderS;
    }

    /** 把断面画到视图上（不动目标点、当前点与缩放） */
    void show(CrossSectionMapView v) {
        v.setSubgradeData(subLeft, subRight);
        v.setMedianWidth(rec.medianW);
        v.setSlopeData(slopeLeft, slopeRight);
        v.setSlopePlatformLabels(platLeft, platRight);
        v.setSlopeFaceLabels(faceLeft, faceRight);
        v.setCutFill(cut);
        v.setStationLabel(station);
    }

    /** 可捕获的折点：路面左右 + 边坡左右，顺序固定，换桩号后同一下标仍是同一折点 */
    List<double[]> breakpoints() {
        // The order is fixed (left road, right road, left slope, right slope), so the same index
        // is the same breakpoint at every station with the same slope design.
        List<double[]> pts = new ArrayList<>(subLeft);
        pts.addAll(subRight);
        pts.addAll(slopeLeft);
        pts.addAll(slopeRight);
        return pts;
    }

    /** 偏距处设计高程：路面按横坡，路肩以外按所选边坡（未选边坡取路肩外缘高程） */
    double designElevAt(double offset) {
        if (Double.isNaN(centerH)) return centerH;
        double mw2 = rec.medianW / 2;
        boolean left = offset < 0;
        double abs = Math.abs(offset);
        // Beyond the shoulder edge, the absolute-offset slope polyline is interpolated and
        // extrapolated past its last point.
        if (abs > edgeOffset(left)) {
            List<double[]> slope = left ? slopeLeft : slopeRight;
            if (slope.isEmpty()) return edgeElev(left);
            return interpElevationOnPolyline(absPolyline(slope), abs);
        }
        // Inside the median, the signed offset is used, so the left half gets centerH − medianS ×
        // |offset|, matching subLeft's median point.
        double laneW = left ? rec.leftLaneW : rec.rightLaneW;
        double laneS = left ? rec.leftLaneS : rec.rightLaneS;
        double shoulderS = left ? rec.leftShoulderS : rec.rightShoulderS;
        // 车道高程自中分带边缘起算（与 CrossSectionSurveyActivity 一致）
        if (abs <= mw2) return centerH + rec.medianS * offset;
        if (abs <= laneW + mw2) return centerH + (abs - mw2) * laneS;
        return centerH + laneW * laneS + (abs - mw2 - laneW) * shoulderS;
    }

    /**
     * 边坡平距：实测偏距减同高程处坡面偏距（绝对值方向，正值=比设计更靠外）。
     * 未选边坡时为 NaN；高程超出坡面范围时取最高/最低点偏距。
     */
    double slopeDistance(double offset, double measZ) {
        // An offset of exactly 0 counts as the right side.
        List<double[]> slope = offset < 0 ? slopeLeft : slopeRight;
        if (slope.isEmpty()) return Double.NaN;
        List<double[]> polyline = absPolyline(slope);
        // The first segment containing measZ wins. Outside the polyline's height range, it falls
        // back to the offset of the highest point (at or above the top) or the lowest point. With
        // equal heights, the earliest such point is kept.
        double expectedP = interpOffsetOnPolyline(polyline, measZ);
        if (Double.isNaN(expectedP)) {
            double topZ = polyline.get(0)[1], botZ = polyline.get(0)[1];
            double maxP = polyline.get(0)[0], minP = polyline.get(0)[0];
            for (double[] pt : polyline) {
                if (pt[1] > topZ) { maxP = pt[0]; topZ = pt[1]; }
                if (pt[1] < botZ) { minP = pt[0]; botZ = pt[1]; }
            }
            expectedP = (measZ >= topZ) ? maxP : minP;
        }
        // A positive value means the measured point lies farther from the center line than the
        // slope face at that elevation.
        return Math.abs(offset) - expectedP;
    }

    // ═══════════════════════════════════════════════════════════
    //  工具
    // ═══════════════════════════════════════════════════════════

    /** 左负右正的边坡点 → 偏距取绝对值的折线 */
    private static List<double[]> absPolyline(List<double[]> slope) {
        List<double[]> pts = new ArrayList<>();
        for (double[] p : slope) pts.add(new double[]{Math.abs(p[0]), p[1]});
        return pts;
    }

    /** 边坡折线：边沟（若有）→ 平台 → 坡面 ...，dir 左 -1 右 +1 */
    private static void buildSlopePoints(SlopeDesign sd, double startX, double startZ, int dir,
                                         List<double[]> out, List<double[]> platformLabels,
                                         List<double[]> faceLabels) {
        // A ditch adds a rectangular notch: down by its depth, across its width, then back up to
        // the start elevation before the first platform.
        double x = startX, z = startZ;
        out.add(new double[]{x, z});
        if (sd.ditchWidth > 0.001 && sd.ditchDepth > 0.001) {
            double bottom = z - sd.ditchDepth;
            out.add(new double[]{x, bottom});
            x += dir * sd.ditchWidth;
            out.add(new double[]{x, bottom});
            platformLabels.add(new double[]{(startX + x) / 2, bottom, sd.ditchWidth});
            out.add(new double[]{x, z});
        }
        for (double[] p : tiers(sd)) {
            double pw = p[0], sh = p[1], sr = p[2];
            // A tier with a height below 0.001 is skipped along with its platform width.
            if (sh < 0.001) continue;
            double platStart = x;
            x += dir * pw;
            out.add(new double[]{x, z});
            if (Math.abs(pw) > 0.001) platformLabels.add(new double[]{(platStart + x) / 2, z, Math.abs(pw)});
            double faceX = x, faceZ = z;
            // 坡率为每米高的水平距离，正值上坡（挖方），负值下坡（填方）
            x += dir * Math.abs(sr) * sh;
            // Example on the right: sr −1.5, sh 8 moves x out by 12 and z down by 8. A ratio of
            // exactly 0 also steps downward, vertically.
            z += (sr > 0 ? 1 : -1) * sh;
            out.add(new double[]{x, z});
            faceLabels.add(new double[]{faceX, faceZ, x, z, sh, sr});
        }
    }

    /**
     * Always six tiers; unused tiers are expected to have near-zero height and are skipped by the
     * callers.
     */
    private static double[][] tiers(SlopeDesign sd) {
        return new double[][]{
                {sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1},
                {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
                {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
                {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
                {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
                {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };
    }

    /** 首个有效级坡率为正时判为挖方 */
    static boolean isSlopeLineCut(SlopeDesign sd) {
        // Only the first tier with a height of at least 0.001 decides; with none, the section
        // counts as fill.
        for (double[] p : tiers(sd)) {
            if (p[1] < 0.001) continue;
            return p[2] > 0;
        }
        return false;
    }

    private static double interpElevationOnPolyline(List<double[]> pts, double targetP) {
        // Before the first point, it clamps to that point's elevation; within the range, it
        // interpolates the first segment reaching targetP; beyond the range, it extends the last
        // segment.
        if (targetP <= pts.get(0)[0]) return pts.get(0)[1];
        for (int i = 1; i < pts.size(); i++) {
            double[] p0 = pts.get(i - 1), p1 = pts.get(i);
            if (targetP <= p1[0]) {
                return p0[1] + (targetP - p0[0]) / (p1[0] - p0[0]) * (p1[1] - p0[1]);
            }
        }
        if (pts.size() < 2) return pts.get(0)[1];
        // 外推最后一段
        double[] last = pts.get(pts.size() - 1), prev = pts.get(pts.size() - 2);
        if (last[0] == prev[0]) return last[1];
        return last[1] + (targetP - last[0]) * (last[1] - prev[1]) / (last[0] - prev[0]);
    }

    private static double interpOffsetOnPolyline(List<double[]> pts, double targetZ) {
        // A level segment at targetZ returns its start offset; NaN signals that targetZ lies
        // outside every segment.
        for (int i = 0; i < pts.size() - 1; i++) {
            double p0 = pts.get(i)[0], z0 = pts.get(i)[1];
            double p1 = pts.get(i + 1)[0], z1 = pts.get(i + 1)[1];
            if ((targetZ >= z0 && targetZ <= z1) || (targetZ >= z1 && targetZ <= z0)) {
                double dz = z1 - z0;
                if (Math.abs(dz) < 1e-9) return p0;
                return p0 + (targetZ - z0) / dz * (p1 - p0);
            }
        }
        return Double.NaN;
    }

    /** 超高表按桩号线性插值；表外取端行 */
    static MidSuperelevationCalc interpolateSubgrade(List<MidSuperelevationCalc> rows, double station) {
        // before is the last row at or below the station and after is the first at or above it.
        // Example: rows at 100 and 200 with station 150 give f = 0.5. An exact match returns that
        // stored row itself.
        if (rows == null || rows.isEmpty()) return null;
        if (rows.size() == 1) return rows.get(0);
        MidSuperelevationCalc before = null, after = null;
        for (MidSuperelevationCalc r : rows) {
            if (r.station <= station) before = r;
            if (r.station >= station && after == null) after = r;
        }
        if (before == null) return rows.get(0);
        if (after == null) return rows.get(rows.size() - 1);
        if (before == after) return before;
        double f = (station - before.station) / (after.station - before.station);
        // The new record receives only the station and the width and slope fields; its other
        // fields keep their default values.
        MidSuperelevationCalc rec = new MidSuperelevationCalc();
        rec.station = station;
        rec.leftShoulderW = lerp(before.leftShoulderW, after.leftShoulderW, f);
        rec.leftShoulderS = lerp(before.leftShoulderS, after.leftShoulderS, f);
        rec.leftLaneW = lerp(before.leftLaneW, after.leftLaneW, f);
        rec.leftLaneS = lerp(before.leftLaneS, after.leftLaneS, f);
        rec.medianW = lerp(before.medianW, after.medianW, f);
        rec.medianS = lerp(before.medianS, after.medianS, f);
        rec.rightLaneW = lerp(before.rightLaneW, after.rightLaneW, f);
        rec.rightLaneS = lerp(before.rightLaneS, after.rightLaneS, f);
        rec.rightShoulderW = lerp(before.rightShoulderW, after.rightShoulderW, f);
        rec.rightShoulderS = lerp(before.rightShoulderS, after.rightShoulderS, f);
        return rec;
    }

    private static double lerp(double a, double b, double f) { return a + f * (b - a); }

    /** 项目桩号格式 K%d+%07.3f（负桩号借位） */
    static String formatStation(double station) {
        // The integer cast truncates toward zero, so negative stations borrow: −250.5 gives km −1,
        // m 749.5, "K-1+749.500". Rounding to millimetres can reach 1000, which carries: 999.9996
        // becomes the next kilometre +000.000.
        int km = (int) (station / 1000);
        double m = station % 1000;
        if (m < 0) { km--; m += 1000; }
        m = Math.round(m * 1000) / 1000.0;
        if (m >= 1000) { km++; m -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", km, m);
    }
}
