/*
 * Lets the user stake out a structure with a total station. loadLine reads the active road line on
 * a single background thread, rebuilds the centre line and the structure rectangles, and hands
 * them to the map on the UI thread. Tapping a structure point fixes the target position and its
 * design elevation. Each measurement from the shared parser updates the current position. Both
 * paths end in updateDeviation, which turns target minus current into along-road and across-road
 * offsets and Δz. Tap indices point into the structures list, so taps resolve only after the load
 * has filled it.
 */
package com.velvono.roadapp.ui.survey;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.PlaneMapView;
import com.velvono.roadapp.ui.rtk.StructureShapes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全站仪结构物放样（借用中边桩布局 content_center_side_pile，隐藏桩号导航）
 *
 * 当前线路的结构物按中边桩界面的画法画成矩形；点地图上结构物的角点、中心或端部中点设为放样点，
 * 设计高程 = 中心高程 + 纵坡 × 沿路线距离；每次测量显示 前/后、左/右（沿路线方向）与 Δz（设计 − 实测）。
 */
public class StructureStakingActivity extends BaseSubActivity {

    /** 点选序号 1..7 对应的名称（见 PlaneMapView.OnStructureTapListener），0 为轴线，按中心处理 */
    private static final String[] POINT_NAMES = {"中心", "左前角", "左后角", "右前角", "右后角", "中心", "前端中点", "后端中点"};

    private PlaneMapView mapView;
    private TextView tvTarget, tvDeviation, tvElevDev;
    private StakeReadouts readouts;
    private BluetoothService bluetoothService;

    /**
     * Copy of the shapes last handed to the map. A tap's structure index points into this list, so
     * it is refilled together with mapView.setStructures.
     */
    private final List<PlaneMapView.StructureDrawData> structures = new ArrayList<>();
    private PlaneMapView.StructureDrawData target;
    /**
     * NaN means no target has been picked yet; the start button tests targetX and updateDeviation
     * tests target for that.
     */
    private double targetX = Double.NaN, targetY = Double.NaN, targetZ = Double.NaN;
    /**
     * currentRawH keeps the height before readouts.groundH adjusts it, so a prism height change
     * can recompute currentH without a new measurement.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN, currentRawH = Double.NaN;
    /**
     * Last accepted reading, replayed to the readouts when the target or the prism height changes.
     */
    private TotalStationParser.MeasurementData lastData;

    /**
     * One worker thread for the database load, shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected int getTitleRes() { return R.string.survey_structure; }

    @Override
    protected int getContentLayoutRes() { return R.layout.content_center_side_pile; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        mapView = content.findViewById(R.id.mapView);
        // 桩号导航不用；三个标签改作放样点与偏差显示
        for (int id : new int[]{R.id.sp_mode, R.id.et_start_station, R.id.et_interval, R.id.et_offset, R.id.ll_row_nav}) {
            content.findViewById(id).setVisibility(View.GONE);
        }
        tvTarget = content.findViewById(R.id.tv_start_label);
        tvDeviation = content.findViewById(R.id.tv_interval_label);
        tvElevDev = content.findViewById(R.id.tv_offset_label);
        tvTarget.setText("点击地图上的结构物选择放样点");
        tvDeviation.setText("  前后/左右: --");
        tvElevDev.setText("Δz: --  ");
        readouts = new StakeReadouts(this, content);
        readouts.bindPrism(content.findViewById(R.id.et_prism_height), this::onPrismChanged);

        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // With a target picked, centre on it with a span of 100; otherwise show the whole
            // line.
            if (!Double.isNaN(targetX)) mapView.centerOnPointSpan(targetX, targetY, 100.0);
            else mapView.showGlobalView();
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());
        mapView.setOnStructureTapListener(this::onStructureTap);

        bluetoothService = BluetoothService.getInstance(this);
        loadLine();

        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            // Readings that arrive while the link is down are dropped, and so are readings that
            // readouts.target cannot turn into coordinates (null).
            if (data == null || !bluetoothService.isConnected()) return;
            double[] xyz = readouts.target(data);
            if (xyz == null) return;
            lastData = data;
            currentX = xyz[0]; currentY = xyz[1]; currentRawH = xyz[2];
            currentH = readouts.groundH(currentRawH, data);
            mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
            updateDeviation();
            readouts.showReading(data, xyz);
        });
    }

    /** 加载当前线路的平面线元与结构物，画中线与结构物矩形 */
    private void loadLine() {
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                // Database access stays on the worker thread; every view update is posted back
                // with runOnUiThread.
                RoadLine line = StakeReadouts.activeLine(this, db);
                if (line == null) {
                    runOnUiThread(() -> Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show());
                    return;
                }
                List<MidCenterPileCoord> plane = db.midCenterPileCoordDao().getByRoadLine(line.id);
                List<Structure> list = db.structureDao().getByRoadLine(line.id);
                List<ControlPoint> points = db.controlPointDao().getByRoadLine(line.id);
                // Sorting in place by start station keeps both the calculator input and the
                // sampled centre line in station order.
                plane.sort(Comparator.comparingDouble(e -> e.startStation));
                List<LineElement> elements = new ArrayList<>();
                // Each stored plane element is copied field by field into a LineElement for
                // CenterLineCalculator.
                for (MidCenterPileCoord e : plane) {
                    LineElement le = new LineElement();
                    le.elementType = e.elementType;
                    le.startStation = e.startStation; le.endStation = e.endStation;
                    le.startX = e.startX; le.startY = e.startY; le.startAzimuth = e.startAzimuth;
                    le.endX = e.endX; le.endY = e.endY; le.endAzimuth = e.endAzimuth;
                    le.startRadius = e.startRadius; le.endRadius = e.endRadius;
                    elements.add(le);
                }
                CenterLineCalculator calc = new CenterLineCalculator(elements);
                List<double[]> centerLine = new ArrayList<>();
                for (MidCenterPileCoord e : plane) {
                    String t = e.elementType == null ? "" : e.elementType;
                    // Type code from the element type text: text containing 缓 gives 3. Text
                    // containing 圆 gives 2 when it contains 右, or when it names neither side and
                    // startRadius is positive, and 1 otherwise. Everything else, including null,
                    // gives 0.
                    int type = t.contains("缓") ? 3 : t.contains("圆")
                            ? ((t.contains("右") || (!t.contains("左") && e.startRadius > 0)) ? 2 : 1) : 0;
                    // 直线取起终点，曲线约每米一点
                    int steps = type == 0 ? 1 : Math.max(2, (int) Math.ceil(e.endStation - e.startStation));
                    // Example: a curve from 100.0 to 103.4 gives ceil(3.4) = 4 steps and 5 samples
                    // spaced 0.85 apart; a zero-length curve still takes 2 steps, all at its start
                    // station.
                    for (int s = 0; s <= steps; s++) {
                        double sta = e.startStation + s * (e.endStation - e.startStation) / steps;
                        double[] p = calc.calculate(sta);
                        // Each sample stores the calculator's first three outputs, then the type
                        // code and the station.
                        centerLine.add(new double[]{p[0], p[1], p[2], type, sta});
                    }
                }
                // 无平面线元时无法定位结构物
                List<PlaneMapView.StructureDrawData> drawData = plane.isEmpty()
                        ? new ArrayList<>() : StructureShapes.drawData(list, calc);
                // The shared list and the map are changed together here on the UI thread.
                runOnUiThread(() -> {
                    readouts.showStation(mapView, points);
                    mapView.setCenterLinePoints(centerLine);
                    structures.clear();
                    structures.addAll(drawData);
                    mapView.setStructures(drawData);
                    mapView.showGlobalView();
                    tvTarget.setText("结构物 " + drawData.size() + " 个，点击地图选择放样点");
                });
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /**
     * 点选结构物：按 PlaneMapView 的取点顺序找出所点的点（1..4 角点、5 中心、6/7 端部中点），
     * 设计高程按纵坡从中心推算。
     */
    private void onStructureTap(int index, int pointIndex) {
        // Taps that come before the load finishes, or that carry a stale index, are ignored.
        if (index < 0 || index >= structures.size()) return;
        PlaneMapView.StructureDrawData s = structures.get(index);
        double[] p = StructureShapes.point(s, pointIndex);
        target = s;
        targetX = p[0]; targetY = p[1];
        // Design elevation changes with distance along the road from the centre: centre 12.000,
        // slope 0.02 and 5 m along give 12.100.
        targetZ = s.centerElev + s.longitudinalSlope * StructureShapes.along(s, p);
        // Point indices outside 0..7 fall back to the first name.
        String name = s.station + " " + s.type + " " + POINT_NAMES[pointIndex >= 0 && pointIndex <= 7 ? pointIndex : 0];
        tvTarget.setText(name);
        readouts.showTarget(mapView, targetX, targetY, targetZ);
        mapView.setTargetName(name);
        updateDeviation();
        // Replays the last reading so the readout panel reflects the new target without waiting
        // for the next measurement.
        if (lastData != null) readouts.showReading(lastData, new double[]{currentX, currentY, currentRawH});
    }

    /** 放样点 − 测点，沿路线方向（前为正）与横向（左为正），Δz = 设计 − 实测 */
    private void updateDeviation() {
        // Unless both a target and a current point exist, the map's deviation marker is cleared
        // instead.
        if (target == null || Double.isNaN(currentX)) {
            mapView.clearStructureDeviation();
            return;
        }
        double dx = targetX - currentX, dy = targetY - currentY;
        double cosB = Math.cos(target.roadAzimuth), sinB = Math.sin(target.roadAzimuth);
        // Projects the offset onto the road direction and its normal: with azimuth 0, dx = 1 and
        // dy = 2 give fwd = 1 and left = −2, displayed as 前 1 and 右 2.
        double fwd = dx * cosB + dy * sinB;
        double left = dx * sinB - dy * cosB;
        double dz = targetZ - currentH;
        mapView.setStructureDeviation(fwd, left, dz, false);
        // The signs choose the labels and only the magnitudes are formatted; exactly zero counts
        // as 前 or 左.
        tvDeviation.setText("  " + (fwd >= 0 ? "前" : "后") + DisplayFormatter.distM(this, Math.abs(fwd))
                + "  " + (left >= 0 ? "左" : "右") + DisplayFormatter.distM(this, Math.abs(left)));
        tvElevDev.setText("Δz: " + DisplayFormatter.coordSM(this, dz) + "  ");
    }

    private void onPrismChanged() {
        // Recomputes ground height from the stored raw height, then redraws the target and the
        // deviation under the new prism height.
        if (lastData != null && !Double.isNaN(currentRawH)) currentH = readouts.groundH(currentRawH, lastData);
        if (target != null) readouts.showTarget(mapView, targetX, targetY, targetZ);
        updateDeviation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Text scales are refreshed each time the screen comes back to the front.
        mapView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker thread from taking new tasks.
        executor.shutdown();
    }
}
