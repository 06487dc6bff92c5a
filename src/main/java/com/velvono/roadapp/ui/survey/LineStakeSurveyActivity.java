/*
 * Builds a line element from the two endpoints A and B and a line type, then reports where each
 * total-station measurement falls against it. Every edit to a coordinate or radius field and every
 * spinner change calls rebuildLine. That method replaces the calculator, or records lineError,
 * redraws the centre line and end points, and then reprojects the current point. The measurement
 * observer turns each reading, through StakeReadouts, into current X/Y and ground elevation.
 * updateProjection then inverts that point to station and offset and interpolates design elevation
 * linearly from A's Z to B's Z. Control points of the active road line load on a single-thread
 * executor, can fill A or B, and A/B can be saved back as a named pair.
 */
package com.velvono.roadapp.ui.survey;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.dao.ControlPointDao;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.LineStakeCalculator;
import com.velvono.roadapp.ui.rtk.PlaneMapView;
import com.velvono.roadapp.ui.rtk.RtkStakePoints;
import com.velvono.roadapp.util.StakeAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全站仪线放样
 *
 * 由 A、B 两点（输入、采集当前测点、选控制点，可存为控制点）与线型（直线/圆曲线/缓和曲线）构成线元，
 * 每次测量反算：距 A 的里程、左右偏距（右为正）与相对 A→B 坡度线的高差（设计 − 实测）。
 */
public class LineStakeSurveyActivity extends BaseSubActivity {

    private PlaneMapView mapView;
    private TextView tvStatus, tvX, tvY, tvH, tvStation, tvOffset, tvElevDiff;
    private EditText etAX, etAY, etAZ, etBX, etBY, etBZ, etRadius, etRadiusA, etRadiusB;
    private Spinner spLineType, spTurn;
    private View llRadius, llSpiral, llTurn;
    private StakeReadouts readouts;
    private BluetoothService bluetoothService;

    private LineStakeCalculator calculator;
    /**
     * Error text from the last invalid calculator; null when the line is valid or incomplete, and
     * shown as a second status line.
     */
    private String lineError;
    /**
     * Design elevations typed for A and B; NaN while blank, which makes the interpolated design Z
     * NaN, and saved as 0 by saveLinePoints.
     */
    private double designZA = Double.NaN, designZB = Double.NaN;
    /**
     * currentRawH is the elevation at the prism and currentH the ground elevation after the prism
     * correction; the raw value is kept so a changed prism height can be reapplied without a new
     * measurement.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN, currentRawH = Double.NaN;
    /**
     * Last accepted reading, needed by groundH to know whether the instrument itself supplied the
     * prism height.
     */
    private TotalStationParser.MeasurementData lastData;

    private List<ControlPoint> controlPoints = new ArrayList<>();
    /**
     * Id of the road line whose control points were loaded; stays 0 when there is none, and saving
     * is refused unless it is positive.
     */
    private long activeLineId;
    /**
     * One worker thread, so control-point loads and saves run one after another, never at the same
     * time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected int getTitleRes() { return R.string.survey_line_stake; }

    @Override
    protected int getContentLayoutRes() { return R.layout.content_line_stake_survey; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        mapView = content.findViewById(R.id.mapView);
        tvStatus = content.findViewById(R.id.tv_status);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        tvH = content.findViewById(R.id.tv_h);
        tvStation = content.findViewById(R.id.tv_station);
        tvOffset = content.findViewById(R.id.tv_offset);
        tvElevDiff = content.findViewById(R.id.tv_elev_diff);
        etAX = content.findViewById(R.id.et_line_ax);
        etAY = content.findViewById(R.id.et_line_ay);
        etAZ = content.findViewById(R.id.et_line_az);
        etBX = content.findViewById(R.id.et_line_bx);
        etBY = content.findViewById(R.id.et_line_by);
        etBZ = content.findViewById(R.id.et_line_bz);
        etRadius = content.findViewById(R.id.et_radius);
        etRadiusA = content.findViewById(R.id.et_radius_a);
        etRadiusB = content.findViewById(R.id.et_radius_b);
        spLineType = content.findViewById(R.id.sp_line_type);
        spTurn = content.findViewById(R.id.sp_turn);
        llRadius = content.findViewById(R.id.ll_radius);
        llSpiral = content.findViewById(R.id.ll_spiral);
        llTurn = content.findViewById(R.id.ll_turn);
        readouts = new StakeReadouts(this, content);
        // Any prism-height edit is saved by StakeReadouts and then calls onPrismChanged to
        // recompute ground elevation and elevation difference.
        readouts.bindPrism(content.findViewById(R.id.et_prism_height), this::onPrismChanged);

        // The selected position is used directly as the LineType ordinal in rebuildLine, and 0/1/2
        // decide which parameter rows are shown.
        spLineType.setAdapter(spinnerAdapter("直线", "圆曲线", "缓和曲线"));
        spTurn.setAdapter(spinnerAdapter("左转", "右转"));
        // One listener serves both spinners, so changing either the line type or the turn
        // direction rebuilds the line.
        AdapterView.OnItemSelectedListener rebuild = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { rebuildLine(); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        spLineType.setOnItemSelectedListener(rebuild);
        spTurn.setOnItemSelectedListener(rebuild);
        // Fires on every keystroke, so the line is rebuilt while typing; partial input such as "-"
        // parses as NaN and simply leaves no line.
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { rebuildLine(); }
        };
        for (EditText et : new EditText[]{etAX, etAY, etAZ, etBX, etBY, etBZ, etRadius, etRadiusA, etRadiusB}) {
            et.addTextChangedListener(watcher);
        }

        // Capture copies the latest measured point into A or B; the text change then triggers
        // rebuildLine through the watcher.
        content.findViewById(R.id.btn_capture_a).setOnClickListener(v -> capture(etAX, etAY, etAZ));
        content.findViewById(R.id.btn_capture_b).setOnClickListener(v -> capture(etBX, etBY, etBZ));
        content.findViewById(R.id.btn_select_a).setOnClickListener(v -> pickControlPoint(etAX, etAY, etAZ));
        content.findViewById(R.id.btn_select_b).setOnClickListener(v -> pickControlPoint(etBX, etBY, etBZ));
        content.findViewById(R.id.btn_save_line).setOnClickListener(v -> saveLinePoints());
        // Centres on the latest measurement with a span of 200.0 when one exists, otherwise falls
        // back to the whole-line view.
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (!Double.isNaN(currentX)) mapView.centerOnPointSpan(currentX, currentY, 200.0);
            else mapView.showGlobalView();
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());

        bluetoothService = BluetoothService.getInstance(this);
        // The control points arrive later on the UI thread; rebuildLine runs now so the map and
        // readouts start in the empty state.
        loadControlPoints();
        rebuildLine();

        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            // Readings are ignored while disconnected, and target() returns null when the station
            // setup cannot resolve the reading.
            if (data == null || !bluetoothService.isConnected()) return;
            double[] xyz = readouts.target(data);
            if (xyz == null) return;
            lastData = data;
            currentX = xyz[0]; currentY = xyz[1]; currentRawH = xyz[2];
            currentH = readouts.groundH(currentRawH, data);
            tvX.setText("X: " + DisplayFormatter.coord(this, currentX));
            tvY.setText("Y: " + DisplayFormatter.coord(this, currentY));
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
            // Must run before showReading, because it calls showTarget, which refreshes the cached
            // azimuth, distance and design height that showReading compares against.
            updateProjection();
            readouts.showReading(data, xyz);
            updateStatus();
        });
    }

    private ArrayAdapter<String> spinnerAdapter(String... items) {
        ArrayAdapter<String> a = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    /**
     * Connection text, with any line-definition error appended on its own line.
     */
    private void updateStatus() {
        tvStatus.setText(readouts.statusText(bluetoothService) + (lineError != null ? "\n" + lineError : ""));
    }

    /** 由 A、B 与线型参数重建线元并画到地图 */
    private void rebuildLine() {
        // Type 0 (straight) hides all parameter rows, 1 (circular) shows turn and radius, and 2
        // (spiral) shows turn and the two end radii.
        int type = spLineType.getSelectedItemPosition();
        llTurn.setVisibility(type > 0 ? View.VISIBLE : View.GONE);
        llRadius.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llSpiral.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

        double ax = parse(etAX), ay = parse(etAY), bx = parse(etBX), by = parse(etBY);
        designZA = parse(etAZ); designZB = parse(etBZ);
        // Cleared before validation so that incomplete coordinates or an invalid line leave no
        // calculator, and updateProjection then shows "--".
        calculator = null;
        lineError = null;
        if (!Double.isNaN(ax) && !Double.isNaN(ay) && !Double.isNaN(bx) && !Double.isNaN(by)) {
            // Turn spinner position 0 is left, any other position is right.
            int turn = spTurn.getSelectedItemPosition() == 0 ? LineStakeCalculator.TURN_LEFT : LineStakeCalculator.TURN_RIGHT;
            // Blank radius fields are passed as 0; whether the combination is usable is left to
            // the calculator's isValid.
            LineStakeCalculator c = new LineStakeCalculator(LineStakeCalculator.LineType.values()[type],
                    ax, ay, bx, by, parseLen(etRadius), turn, parseLen(etRadiusA), parseLen(etRadiusB));
            if (c.isValid()) calculator = c;
            else lineError = c.getError();
        }
        List<double[]> line = new ArrayList<>();
        List<double[]> keys = new ArrayList<>();
        if (calculator != null) {
            // 地图线型：0 直线，1/2 左/右圆曲线，3 缓和曲线
            int mapType = type == 0 ? 0 : type == 1 ? (spTurn.getSelectedItemPosition() == 0 ? 1 : 2) : 3;
            // Each sample's leading station value is moved to the end, and the map type is
            // inserted after the three coordinate values.
            for (double[] s : calculator.getSamples()) line.add(new double[]{s[1], s[2], s[3], mapType, s[0]});
            // Key points are the two line ends, station 0 and the end station, each stored as
            // forward coordinates plus its station.
            for (double sta : new double[]{0, calculator.getEndStation()}) {
                double[] p = calculator.forward(sta);
                keys.add(new double[]{p[0], p[1], p[2], sta});
            }
        }
        mapView.setCenterLinePoints(line);
        mapView.setKeyPoints(keys);
        // The view is reset on every rebuild, including each keystroke in a line field.
        mapView.showGlobalView();
        updateProjection();
        updateStatus();
    }

    /** 当前测点投影到线元：里程、偏距、设计高程（A→B 按里程线性内插）与高差 */
    private void updateProjection() {
        // Without a line or a measurement, the station, offset and difference read "--" and the
        // map's line-stake overlay is cleared.
        if (calculator == null || Double.isNaN(currentX) || Double.isNaN(currentY)) {
            mapView.clearLineStakeInfo();
            tvStation.setText("桩号: --"); tvOffset.setText("偏距: --"); tvElevDiff.setText("高差: --");
            // The target panel is reset only when there is no line; with a line but no measurement
            // the previous target stays shown.
            if (calculator == null) readouts.showTarget(mapView, Double.NaN, Double.NaN, Double.NaN);
            return;
        }
        double[] r = calculator.inverse(currentX, currentY);
        // Offset is positive to the right of the line direction and negative to the left.
        double st = r[0], off = r[1];
        // Foot point on the line at the projected station, used for the map link and as the stake
        // target.
        double[] foot = calculator.forward(st);
        // Linear in station, e.g. ZA 100.000, ZB 102.000, end station 200, station 50 gives 100 +
        // 2 × 50 / 200 = 100.500; stations beyond either end extrapolate.
        double designZ = designZA + (designZB - designZA) * st / calculator.getEndStation();
        // Design minus measured: with design 100.500 and ground 100.200 the difference is +0.300,
        // so a positive value means the ground is below design.
        double elevDiff = designZ - currentH;
        tvStation.setText("桩号: " + StakeReadouts.formatStation(st));
        // The sign only chooses the right or left label; the distance is shown as a magnitude.
        tvOffset.setText("偏距: " + (off >= 0 ? "右" : "左") + DisplayFormatter.distM(this, Math.abs(off)));
        tvElevDiff.setText("高差: " + DisplayFormatter.coordSM(this, elevDiff));
        mapView.setCurrentPoint(currentX, currentY, st, off, foot[0], foot[1]);
        mapView.setLineStakeInfo(st, off, elevDiff);
        // The foot point with its design Z becomes the target, so the station-to-target azimuth
        // and distance follow the projection.
        readouts.showTarget(mapView, foot[0], foot[1], designZ);
    }

    private void onPrismChanged() {
        // Ground elevation is recomputed only when a reading exists, then reprojected so the
        // elevation difference uses the new prism height.
        if (lastData != null && !Double.isNaN(currentRawH)) {
            currentH = readouts.groundH(currentRawH, lastData);
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
        }
        updateProjection();
    }

    private void capture(EditText etX, EditText etY, EditText etZ) {
        // Nothing to capture until the first solved measurement arrives.
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            Toast.makeText(this, "暂无测量数据，请先照准目标测量", Toast.LENGTH_SHORT).show();
            return;
        }
        // Three decimals with Locale.US keep a dot decimal separator, so parse reads the value
        // back.
        etX.setText(String.format(Locale.US, "%.3f", currentX));
        etY.setText(String.format(Locale.US, "%.3f", currentY));
        // A missing ground elevation is written as 0.000 rather than leaving Z blank.
        etZ.setText(String.format(Locale.US, "%.3f", Double.isNaN(currentH) ? 0.0 : currentH));
    }

    private void loadControlPoints() {
        // Database work runs on the executor, and the results are applied on the UI thread.
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                RoadLine line = StakeReadouts.activeLine(this, db);
                List<ControlPoint> points = line != null ? db.controlPointDao().getByRoadLine(line.id) : new ArrayList<>();
                runOnUiThread(() -> {
                    // With no road line the id stays 0, which blocks saving, and the list is
                    // empty.
                    activeLineId = line != null ? line.id : 0;
                    controlPoints = points;
                    readouts.showStation(mapView, points);
                });
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    private void pickControlPoint(EditText etX, EditText etY, EditText etZ) {
        // Filling the fields triggers the text watchers, so the line rebuilds from the picked
        // point.
        RtkStakePoints.pick(this, controlPoints, p -> RtkStakePoints.fill(etX, etY, etZ, p.x, p.y, p.h));
    }

    /** A、B 存为控制点：点号 = 线名 + A/B，同名覆盖（同 AreaStakeSurveyActivity） */
    private void saveLinePoints() {
        double ax = parse(etAX), ay = parse(etAY), bx = parse(etBX), by = parse(etBY);
        // Only A and B plane coordinates are required; missing Z values are saved as 0.
        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            Toast.makeText(this, "请先输入或采点/选点确定 A、B 坐标", Toast.LENGTH_SHORT).show(); return;
        }
        if (activeLineId <= 0) {
            Toast.makeText(this, "无当前线路，无法保存到控制点库", Toast.LENGTH_SHORT).show(); return;
        }
        // Captured now, so the saved values are those shown when the dialog opened even if the
        // fields change before Save is pressed.
        double az = Double.isNaN(designZA) ? 0 : designZA, bz = Double.isNaN(designZB) ? 0 : designZB;
        EditText etName = new EditText(this);
        etName.setHint("请输入线名称");
        new AlertDialog.Builder(this)
                .setTitle("保存线控制点")
                .setView(etName)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (d, w) -> {
                    String name = etName.getText().toString().trim();
                    // An empty name keeps nothing; the dialog is already closed by then.
                    if (name.isEmpty()) {
                        Toast.makeText(this, "线名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    executor.execute(() -> {
                        try {
                            ControlPointDao dao = WqxtDatabase.get(this).controlPointDao();
                            List<ControlPoint> points = new ArrayList<>();
                            // Point codes are the name plus A or B, e.g. "L1" gives "L1A" and
                            // "L1B".
                            String[] codes = {name + "A", name + "B"};
                            double[][] xyz = {{ax, ay, az}, {bx, by, bz}};
                            for (int i = 0; i < 2; i++) {
                                // An existing point with the same code on this road line is
                                // deleted first, so saving again replaces it instead of adding a
                                // duplicate.
                                ControlPoint old = dao.getByRoadLineAndCode(activeLineId, codes[i]);
                                if (old != null) dao.delete(old);
                                ControlPoint cp = new ControlPoint();
                                cp.roadLineId = activeLineId;
                                cp.code = codes[i];
                                cp.x = xyz[i][0]; cp.y = xyz[i][1]; cp.h = xyz[i][2];
                                points.add(cp);
                            }
                            dao.insertAll(points);
                            // Reloaded so the control-point picker lists the new points at once.
                            List<ControlPoint> updated = dao.getByRoadLine(activeLineId);
                            runOnUiThread(() -> {
                                controlPoints = updated;
                                StakeAlert.getInstance(this).notifyCollect();
                                Toast.makeText(this, "已保存控制点 " + codes[0] + "、" + codes[1], Toast.LENGTH_SHORT).show();
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
                        }
                    });
                }).show();
    }

    private double parse(EditText et) {
        String s = et.getText().toString().trim();
        // Lone "-" or "." are partial input while typing and count as empty, NaN, without going
        // through the parser.
        if (s.isEmpty() || s.equals("-") || s.equals(".")) return Double.NaN;
        try { return Double.parseDouble(s); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    private double parseLen(EditText et) {
        // For radius fields a blank or unparseable value becomes 0 instead of NaN.
        double v = parse(et);
        return Double.isNaN(v) ? 0 : v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection may have changed while the screen was away, so the status text is
        // refreshed.
        updateStatus();
        mapView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker from taking new tasks; tasks already submitted still run.
        executor.shutdown();
    }
}
