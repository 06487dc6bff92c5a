/*
 * Stakes RTK fixes against a road line taken from the project database. loadLines, on a single
 * background thread, picks the project and line, turns the stored center-pile rows into
 * LineElements and builds the center-line and vertical-curve calculators plus sorted cross-section
 * data. It then posts the center line, edges and key points to the map. Each fix goes through
 * onPosition, which inverts it to station and offset, finds the foot point and derives a design
 * elevation. That elevation comes from the vertical curve plus cross slopes, or, in CAD mode, from
 * a station/elevation profile. setupCadMidlineStakeout lets subclasses swap in another element
 * list, and a tapped center-line point becomes the target for the horizontal-distance readout.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.coord.RoadEdgeBuilder;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.survey.VerticalCurveCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 平面放样：加载当前项目的有效线路（平面线元、纵断面、横断面）与坐标设置，
 * 绘制中线与边线；每个 RTK 解算结果反算桩号、偏距（右正左负），给出设计高程与高差（实测 - 设计）。
 * 点击中线可选目标点，tv_diff 显示到目标点的平距。
 * CAD 放样（{@link CadStakeActivity}）继承本类，以 setupCadMidlineStakeout 切换到 CAD 中线。
 */
public class PlaneStakeoutActivity extends BaseSubActivity {

    /**
     * Protected so subclasses can redraw the map and reuse the readouts.
     */
    protected PlaneMapView mapView;
    protected SharedPreferences prefs;
    protected TextView tvStatus;
    // 后台线程写入，故为 volatile
    protected volatile CoordSetting coordSetting;

    protected TextView tvStation, tvOffset, tvDesignZ, tvDh, tvDiff, tvX, tvY;

    // 数据库单线程执行器（按提交顺序执行）
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 放样线路：平面、纵断面、横断面（后台线程加载）
    protected volatile long currentLineId = 0;
    /**
     * Null until a line loads; onPosition and onLineTap copy it into a local before use, so one
     * call never sees two different lines.
     */
    protected volatile CenterLineCalculator calculator;
    private volatile VerticalCurveCalculator verticalCalculator;
    /**
     * Kept sorted by station; an empty list means no cross-slope adjustment.
     */
    private volatile List<MidSuperelevationCalc> subgradeData = new ArrayList<>();
    // CAD 中线高程剖面 {station, z}；CAD 模式下设计高程取自此剖面
    private volatile List<double[]> cadZProfile;
    /**
     * When true, designElevation uses cadZProfile and ignores the vertical curve and cross slopes.
     */
    private volatile boolean cadMode = false;

    // 当前点（工程坐标）与点选的目标点
    protected double currentX = Double.NaN, currentY = Double.NaN;
    /**
     * NaN until a center-line tap, and reset by clearTarget.
     */
    protected double targetX = Double.NaN, targetY = Double.NaN;

    @Override protected int getTitleRes() { return R.string.rtk_plane; }
    @Override protected int getContentLayoutRes() { return R.layout.content_plane_stakeout; }

    @Override
    protected void onContentReady(View content) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mapView = content.findViewById(R.id.mapView);
        tvStatus = content.findViewById(R.id.tv_status);
        tvStation = content.findViewById(R.id.tv_station);
        tvOffset = content.findViewById(R.id.tv_offset);
        tvDesignZ = content.findViewById(R.id.tv_design_z);
        tvDh = content.findViewById(R.id.tv_dh);
        tvDiff = content.findViewById(R.id.tv_diff);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        RtkStatusBar.bind(this, content);

        // 定位：有当前点则居中当前点，否则全图
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // Zooms to the current point at span 20, or shows the whole line when there is no fix.
            if (Double.isNaN(currentX) || Double.isNaN(currentY)) mapView.showGlobalView();
            else mapView.centerOnPoint(currentX, currentY, 20);
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());
        // 点击中线选取目标点
        mapView.setOnLineTapListener(this::onLineTap);
        mapView.setLineTapEnabled(true);

        // Loading is queued before position observing starts; fixes that arrive earlier only show
        // coordinates until calculator is set.
        loadLines();

        BluetoothService.getInstance(this).normalizedPosition.observe(this, this::onPosition);
    }

    // ==================== 数据加载 ====================

    /** 加载当前项目的坐标设置与有效线路（平面、纵断面、横断面），绘制中线与边线 */
    protected void loadLines() {
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            // 当前项目，无则取首个项目
            long pid = prefs.getLong("current_project_id", 0);
            if (pid <= 0) {
                List<Project> ps = db.projectDao().getAll();
                if (!ps.isEmpty()) pid = ps.get(0).id;
            }
            if (pid > 0) {
                coordSetting = db.coordSettingDao().getByProject(pid);
                // A found coordinate setting is also handed to App.updateCoordSetting.
                if (coordSetting != null) App.updateCoordSetting(coordSetting);
            }
            // 线路：当前项目的有效线路，否则 isActive 的线路，否则第一条
            RoadLine active = pid > 0 ? db.roadLineDao().getActiveByProject(pid) : null;
            if (active == null) {
                List<RoadLine> all = db.roadLineDao().getAll();
                // Without a project line, the first line flagged isActive is used, otherwise the
                // first line of all.
                if (!all.isEmpty()) active = all.stream().filter(l -> l.isActive).findFirst().orElse(all.get(0));
            }
            if (active == null) {
                // The map is left as it was; only the toast is shown, on the UI thread.
                runOnUiThread(() -> Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show());
                return;
            }
            // Set before the plane-data check, so it holds the chosen line's id even when loading
            // stops at the missing-data toast.
            currentLineId = active.id;
            List<MidCenterPileCoord> plane = db.midCenterPileCoordDao().getByRoadLine(active.id);
            List<VerticalProfile> profile = db.verticalProfileDao().getByRoadLine(active.id);
            List<MidSuperelevationCalc> subgrade = db.midSuperelevationCalcDao().getByRoadLine(active.id);
            if (plane == null || plane.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this,
                        "当前线路无平面参数数据，请先计算或导入含中间计算表的Excel", Toast.LENGTH_LONG).show());
                return;
            }
            // Sorted by start station, which keyPoints later relies on when it takes the first
            // start and the last end.
            Collections.sort(plane, Comparator.comparingDouble(e -> e.startStation));
            List<LineElement> elements = new ArrayList<>();
            // Copies only the geometry fields CenterLineCalculator needs; the other LineElement
            // fields keep their defaults.
            for (MidCenterPileCoord e : plane) {
                LineElement le = new LineElement();
                le.elementType = e.elementType;
                le.startStation = e.startStation;
                le.endStation = e.endStation;
                le.startX = e.startX;
                le.startY = e.startY;
                le.startAzimuth = e.startAzimuth;
                le.endX = e.endX;
                le.endY = e.endY;
                le.endAzimuth = e.endAzimuth;
                le.startRadius = e.startRadius;
                le.endRadius = e.endRadius;
                elements.add(le);
            }
            // Null lists become empty so the sorts and the calculators can run.
            if (profile == null) profile = new ArrayList<>();
            Collections.sort(profile, Comparator.comparingDouble(e -> e.station));
            if (subgrade == null) subgrade = new ArrayList<>();
            Collections.sort(subgrade, Comparator.comparingDouble(e -> e.station));
            CenterLineCalculator calc = new CenterLineCalculator(elements);
            List<double[]> pts = centerLinePoints(calc, elements);
            // Edges are built from the sampled center points and the cross-section data, with the
            // default half width on both sides.
            List<double[]>[] edges = RoadEdgeBuilder.buildEdges(pts, subgrade,
                    RoadEdgeBuilder.DEFAULT_HALF_WIDTH, RoadEdgeBuilder.DEFAULT_HALF_WIDTH);
            List<double[]> keys = keyPoints(calc, plane.get(0).startStation, plane.get(plane.size() - 1).endStation);
            // calculator is written last. A UI-thread read that sees the new calculator will also
            // see the cross-section data, vertical curve and CAD reset written before it.
            subgradeData = subgrade;
            verticalCalculator = new VerticalCurveCalculator(profile);
            cadZProfile = null;
            cadMode = false;
            calculator = calc;
            final String lineName = active.name;
            runOnUiThread(() -> {
                mapView.setEdgePoints(edges[0], edges[1]);
                mapView.setCenterLinePoints(pts);
                mapView.setCircleArcs(new ArrayList<>());
                mapView.setKeyPoints(keys);
                mapView.showGlobalView();
                // The status line is updated only if the layout provides it.
                if (tvStatus != null) tvStatus.setText("当前线路：" + (lineName == null ? "" : lineName));
            });
        });
    }

    /** 切换到 CAD 中线放样：线元、起点桩号与高程剖面（可为 null） */
    protected void setupCadMidlineStakeout(List<LineElement> elements, double startStation, List<double[]> zprof) {
        // Touches mapView directly, so it must be called on the UI thread.
        CenterLineCalculator calc = new CenterLineCalculator(elements);
        // With no elements the end equals the start, and keyPoints adds only the start point.
        double end = elements.isEmpty() ? startStation : elements.get(elements.size() - 1).endStation;
        cadZProfile = zprof;
        cadMode = true;
        // Empty because CAD lines carry no cross-section data; designElevation ignores it in CAD
        // mode anyway.
        subgradeData = new ArrayList<>();
        calculator = calc;
        // The old target belongs to the previous line, so it is dropped.
        clearTarget();
        mapView.setEdgePoints(null, null);
        mapView.setCenterLinePoints(centerLinePoints(calc, elements));
        mapView.setCircleArcs(new ArrayList<>());
        mapView.setKeyPoints(keyPoints(calc, startStation, end));
    }

    /** 中线显示点 {x, y, az, 线型, 桩号}：直线取起终点，曲线约每米采样 */
    private static List<double[]> centerLinePoints(CenterLineCalculator calc, List<LineElement> elements) {
        List<double[]> out = new ArrayList<>();
        for (LineElement e : elements) {
            int type = RtkStakePoints.parseElementType(e.elementType, e.startRadius);
            double len = e.endStation - e.startStation;
            // A straight gets 1 step (two points). A curve gets ceil(len) steps, at least 2: a
            // length of 35.2 gives 36 steps of about 0.978 m and 37 points.
            int steps = type == 0 ? 1 : Math.max(2, (int) Math.ceil(len));
            for (int s = 0; s <= steps; s++) {
                double sta = e.startStation + s * len / steps;
                double[] p = calc.calculate(sta);
                // calculate returns [x, y, azimuth, ...]; the type and station are appended for
                // the map.
                out.add(new double[]{p[0], p[1], p[2], type, sta});
            }
        }
        return out;
    }

    /** 关键点 {x, y, az, 桩号}：起点、整百米桩、终点 */
    private static List<double[]> keyPoints(CenterLineCalculator calc, double start, double end) {
        List<double[]> kp = new ArrayList<>();
        double[] o = calc.calculate(start);
        kp.add(new double[]{o[0], o[1], o[2], start});
        // Starts at the first multiple of 100 above start and stops 1 mm short of end. Start
        // 1234.5 and end 1500 give 1300 and 1400, then the end point 1500.
        for (double st = Math.floor(start / 100.0) * 100.0 + 100.0; st < end - 0.001; st += 100.0) {
            double[] p = calc.calculate(st);
            kp.add(new double[]{p[0], p[1], p[2], st});
        }
        // The end point is skipped when the line is 1 mm long or less, so it never duplicates the
        // start.
        if (end - start > 0.001) {
            double[] p = calc.calculate(end);
            kp.add(new double[]{p[0], p[1], p[2], end});
        }
        return kp;
    }

    // ==================== 实时定位 ====================

    /** 每个 RTK 解算结果：反算桩号 / 偏距，计算设计高程与高差，更新地图与读数（不动 tvStatus 与线路） */
    protected void onPosition(BluetoothService.NormalizedPosition np) {
        if (np == null) return;
        // Stored even when NaN, which later makes the target distance NaN.
        currentX = np.engX;
        currentY = np.engY;
        tvX.setText("X: " + DisplayFormatter.coord(this, np.engX));
        tvY.setText("Y: " + DisplayFormatter.coord(this, np.engY));
        mapView.setLatLon(np.wgs84Lat, np.wgs84Lon);
        // Defaults to NaN, so without a line the readouts fall back to "--" or NaN.
        double station = Double.NaN, offset = Double.NaN, designZ = Double.NaN;
        if (!Double.isNaN(np.engX) && !Double.isNaN(np.engY)) {
            CenterLineCalculator calc = calculator;
            // Without a center line the foot point is the fix itself.
            double fx = np.engX, fy = np.engY;
            if (calc != null) {
                double[] inv = calc.inverse(np.engX, np.engY);
                station = inv[0];
                offset = inv[1];
                double[] foot = calc.calculate(station);
                fx = foot[0];
                fy = foot[1];
                // The offset is passed along so cross slopes can move the design elevation away
                // from the center.
                designZ = designElevation(station, offset);
            }
            // 无中线投影时不标桩号 / 偏距
            mapView.setHideCurrentPointLabel(calc == null);
            mapView.setCurrentPoint(np.engX, np.engY, station, offset, fx, fy);
        }
        // Altitude and design elevation are pushed on every fix, even one without coordinates.
        mapView.setAltitude(np.engGroundH);
        mapView.setDesignElevation(designZ);
        tvStation.setText("桩号: " + (Double.isNaN(station) ? "--" : formatStation(station)));
        tvOffset.setText("偏距: " + (Double.isNaN(offset) ? "--"
                : (offset >= 0 ? "右 " : "左 ") + DisplayFormatter.distM(this, Math.abs(offset))));
        tvDesignZ.setText("设计高: " + DisplayFormatter.coord(this, designZ));
        // Measured minus design (the opposite sign to line stakeout): 52.30 − 52.10 gives +0.20.
        tvDh.setText("高差: " + DisplayFormatter.coordS(this, np.engGroundH - designZ));
        tvDiff.setText("平差: " + DisplayFormatter.distM(this, Math.hypot(targetX - currentX, targetY - currentY)));
    }

    /** 设计高程：CAD 模式取剖面插值；否则竖曲线中线高程按横断面横坡推到偏距处 */
    private double designElevation(double station, double offset) {
        // The CAD profile depends only on station, so the offset has no effect in CAD mode.
        if (cadMode) return interpolateZ(cadZProfile, station);
        VerticalCurveCalculator vc = verticalCalculator;
        double z = vc == null ? Double.NaN : vc.calculate(station);
        // Takes the center-line elevation at this station, then applies the cross-section
        // interpolated at the same station.
        return calcDesignElevAtOffset(interpolateSubgrade(subgradeData, station), z, offset);
    }

    /** CAD 高程剖面线性内插（跳过无高程点）；无剖面或超出范围返回 NaN */
    private static double interpolateZ(List<double[]> prof, double station) {
        if (prof == null) return Double.NaN;
        double[] before = null, after = null;
        for (double[] p : prof) {
            // Points without an elevation are skipped, so interpolation bridges across them.
            if (Double.isNaN(p[1])) continue;
            // before becomes the last point at or below station; after is the first at or above
            // it. Profile {0, 10}, {100, 12} at station 25 gives 10 + 2 × 25/100 = 10.5.
            if (p[0] <= station) before = p;
            if (p[0] >= station && after == null) after = p;
        }
        if (before == null || after == null) return Double.NaN;
        // When both bounds are the same point (an exact hit), its elevation is returned without
        // dividing.
        if (after[0] - before[0] < 1e-9) return before[1];
        return before[1] + (after[1] - before[1]) * (station - before[0]) / (after[0] - before[0]);
    }

    /** 横断面内插（升序数据，两端外取端值） */
    private static MidSuperelevationCalc interpolateSubgrade(List<MidSuperelevationCalc> data, double station) {
        if (data == null || data.isEmpty()) return null;
        MidSuperelevationCalc before = null, after = null;
        for (MidSuperelevationCalc rec : data) {
            if (rec.station <= station) before = rec;
            if (rec.station >= station && after == null) after = rec;
        }
        // Stations before the first record take the first record; stations past the last take the
        // last.
        if (before == null) return data.get(0);
        if (after == null) return data.get(data.size() - 1);
        // An exact station match returns that record itself rather than a new one.
        if (before == after) return before;
        // Fraction between the two records: stations 100 and 200 at 125 give 0.25, applied to
        // every width and slope.
        double r = (station - before.station) / (after.station - before.station);
        MidSuperelevationCalc out = new MidSuperelevationCalc();
        out.station = station;
        out.leftShoulderW = lerp(before.leftShoulderW, after.leftShoulderW, r);
        out.leftShoulderS = lerp(before.leftShoulderS, after.leftShoulderS, r);
        out.leftLaneW = lerp(before.leftLaneW, after.leftLaneW, r);
        out.leftLaneS = lerp(before.leftLaneS, after.leftLaneS, r);
        out.medianW = lerp(before.medianW, after.medianW, r);
        out.medianS = lerp(before.medianS, after.medianS, r);
        out.rightLaneW = lerp(before.rightLaneW, after.rightLaneW, r);
        out.rightLaneS = lerp(before.rightLaneS, after.rightLaneS, r);
        out.rightShoulderW = lerp(before.rightShoulderW, after.rightShoulderW, r);
        out.rightShoulderS = lerp(before.rightShoulderS, after.rightShoulderS, r);
        return out;
    }

    private static double lerp(double a, double b, double r) { return a + (b - a) * r; }

    /** 由中线设计高程按各段横坡推算偏距处设计高程（右正左负），超出路肩按路肩边缘计 */
    private static double calcDesignElevAtOffset(MidSuperelevationCalc rec, double z, double offset) {
        // With no cross-section data or no center elevation, the center value is returned
        // unchanged.
        if (rec == null || Double.isNaN(z)) return z;
        double half = rec.medianW / 2.0;
        double d = Math.abs(offset);
        // Inside half the median the signed offset is used, so the two sides slope opposite ways:
        // medianW 2, medianS 0.02, offset −0.5 gives z − 0.01.
        if (d <= half) return z + offset * rec.medianS;
        boolean right = offset > 0;
        double laneW = right ? rec.rightLaneW : rec.leftLaneW;
        double laneS = right ? rec.rightLaneS : rec.leftLaneS;
        double shW = right ? rec.rightShoulderW : rec.leftShoulderW;
        double shS = right ? rec.rightShoulderS : rec.leftShoulderS;
        // In the lane band only the distance past the median edge is multiplied: half 1, laneS
        // −0.02, d 4 gives z − 0.06.
        if (d <= half + laneW) return z + (d - half) * laneS;
        // Full lane change plus shoulder width capped at shW. For half 1, laneW 7.5, laneS −0.02,
        // shW 2, shS −0.04, d 12: z − 0.15 − 0.08 = z − 0.23.
        return z + laneW * laneS + Math.min(d - half - laneW, shW) * shS;
    }

    // ==================== 目标点 ====================

    /** 点击中线：取点击处的中线点为目标，标注桩号 */
    private void onLineTap(int type, double x, double y, double z) {
        CenterLineCalculator calc = calculator;
        // Blank taps, taps with no line loaded and taps without coordinates are ignored.
        if (type == PlaneMapView.OnLineTapListener.TAP_NONE || calc == null || Double.isNaN(x)) return;
        // Only the station of the tap is kept; the target is the center-line point there, so the
        // tapped offset is dropped.
        double sta = calc.inverse(x, y)[0];
        double[] p = calc.calculate(sta);
        targetX = p[0];
        targetY = p[1];
        // The target's elevation is the design value on the center line (offset 0).
        mapView.setTargetPoint(targetX, targetY, designElevation(sta, 0));
        mapView.setTargetLabel(formatStation(sta), "");
        tvDiff.setText("平差: " + DisplayFormatter.distM(this, Math.hypot(targetX - currentX, targetY - currentY)));
    }

    /**
     * Also used by setupCadMidlineStakeout when the line changes.
     */
    private void clearTarget() {
        targetX = Double.NaN;
        targetY = Double.NaN;
        mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
        tvDiff.setText("平差: --");
    }

    // ==================== 工具方法 ====================

    /** 数字桩号格式化为 K1+050.000 */
    protected String formatStation(double station) {
        // km is truncated toward zero and a negative remainder is moved up: −250 becomes km −1, m
        // 750, shown as "K-1+750.000".
        int km = (int) (station / 1000);
        double m = station % 1000;
        if (m < 0) { km--; m += 1000; }
        // Rounding to mm can reach 1000: 1999.9996 gives m 1000.000, which carries to K2+000.000.
        m = Math.round(m * 1000) / 1000.0;
        if (m >= 1000) { km++; m -= 1000; }
        // %07.3f pads the metres to three integer digits: 50 becomes 050.000.
        return String.format(Locale.US, "K%d+%07.3f", km, m);
    }

    /** 解析 K 桩号（"K1+050.000" 或数字），无法解析返回 NaN */
    protected double parseStation(String s) {
        if (s == null || s.trim().isEmpty()) return Double.NaN;
        try {
            // Removes K, k and +: "K1+050.000" becomes "1050.000", which parses to 1050; a plain
            // number passes through unchanged.
            return Double.parseDouble(s.trim().replace("K", "").replace("k", "").replace("+", ""));
        } catch (NumberFormatException e) { return Double.NaN; }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescales the map's text each time the screen comes back to the front.
        mapView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks; a load already running still finishes and posts to the UI
        // thread.
        executor.shutdown();
    }
}
