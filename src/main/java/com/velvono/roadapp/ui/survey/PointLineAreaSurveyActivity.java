/*
 * Runs a total-station point, polyline and area survey screen. Each measurement from the Bluetooth
 * parser is turned into target coordinates using the saved station setup, shown on the plane map
 * and in the X/Y/Z fields, and can be captured as a numbered control point in the database. Points
 * captured in this session drive the line-length or polygon-area readout for the selected mode.
 * Export writes chosen name groups of the line's stored points to a tab-separated text file
 * through the system document picker. Database work runs on one single-thread executor and reports
 * back with runOnUiThread; loadLines resolves the road line before loadLineData draws the center
 * line, station and backsight.
 */
package com.velvono.roadapp.ui.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.PlaneMapView;
import com.velvono.roadapp.ui.rtk.RtkStakePoints;
import com.velvono.roadapp.util.StakeAlert;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全线通全站仪点线面测量
 */
public class PointLineAreaSurveyActivity extends BaseSubActivity {

    @Override protected int getTitleRes() { return R.string.survey_point_line_area; }
    @Override protected int getContentLayoutRes() { return R.layout.content_point_line_area_survey; }

    private PlaneMapView mapView;
    private TextView tvStatus, tvX, tvY, tvH, tvMeasureInfo;
    private EditText etPrismHeight, etPointName;
    private Spinner spMode;
    private ListView lvMeasuredPoints;

    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;
    private BluetoothService bluetoothService;
    /**
     * Target coordinates stay NaN until the first measurement arrives, and capturePoint refuses to
     * store anything while X or Y is NaN. currentRawH keeps the elevation before the prism height
     * is taken off, or NaN when the instrument already applied it.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN, currentRawH = Double.NaN;
    /**
     * Holds only points captured during this screen's lifetime; the length and area readouts use
     * this list, whereas export reads every stored point of the line from the database.
     */
    private final List<PlaneMapView.MeasuredPoint> measuredPoints = new ArrayList<>();
    // 导出分组对话框记下用户选中的分组前缀，供 SAF 回调写文件时过滤
    private final List<String> exportSelected = new ArrayList<>();
    private ArrayAdapter<String> pointListAdapter;
    private CenterLineCalculator calculator;
    /**
     * Center-line rows of the current line, sorted by start station; loadLineData replaces this
     * list on the executor thread.
     */
    private List<MidCenterPileCoord> planeParams = new ArrayList<>();
    /**
     * Zero means no road line has been resolved yet; captures and code lookups then run against
     * line id 0.
     */
    private long currentLineId = 0;

    /**
     * Written as the first line of every exported file and used as the start of the suggested file
     * name.
     */
    private static final String FILE_MARKER = "全线通全站仪点线面测量";

    private int measureMode = MODE_POINT; // 0:点, 1:连线, 2:面积
    private static final int MODE_POINT = 0, MODE_LINE = 1, MODE_AREA = 2;

    /**
     * A single worker thread, so database tasks run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Registered in a field initializer because AndroidX requires registration before the activity
     * reaches STARTED. A RESULT_OK with a document Uri hands off to performExport; a cancel does
     * nothing.
     */
    private final ActivityResultLauncher<Intent> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) performExport(uri);
                }
            });

    /**
     * Binds views and listeners, restores saved settings and resolves the road line, then
     * subscribes to instrument data. loadSavedSettings runs after the text watchers are attached,
     * so restoring the prism height and point name also saves them back, recomputes Z and
     * refreshes the follow label.
     */
    @Override
    protected void onContentReady(View contentRoot) {
        super.onContentReady(contentRoot);
        // Station setup values (coordinates, heights, point codes) and this screen's own keys
        // share this file; the current project id comes from the default preferences.
        prefs = getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mapView = contentRoot.findViewById(R.id.mapView);
        mapView.setMeasurePinMode(true);
        mapView.setHideCurrentPointLabel(true); // 不显示当前测量点标注，只显示下一点标注
        tvStatus = contentRoot.findViewById(R.id.tv_status);
        etPrismHeight = contentRoot.findViewById(R.id.et_prism_height);
        etPointName = contentRoot.findViewById(R.id.et_point_name);
        spMode = contentRoot.findViewById(R.id.sp_mode);
        lvMeasuredPoints = contentRoot.findViewById(R.id.lv_measured_points);
        tvX = contentRoot.findViewById(R.id.tv_x);
        tvY = contentRoot.findViewById(R.id.tv_y);
        tvH = contentRoot.findViewById(R.id.tv_h);
        tvMeasureInfo = contentRoot.findViewById(R.id.tv_measure_info);

        // 测量点列表
        pointListAdapter = new ArrayAdapter<>(this, R.layout.item_measured_point, R.id.tv_measured_point, new ArrayList<>());
        lvMeasuredPoints.setAdapter(pointListAdapter);

        // 模式选择
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this, R.array.measure_modes, R.layout.item_spinner_small);
        modeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spMode.setAdapter(modeAdapter);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner positions are used directly as mode values, so the order of
                // R.array.measure_modes must match MODE_POINT, MODE_LINE and MODE_AREA.
                measureMode = pos;
                mapView.setMeasureMode(measureMode);
                updateMeasureInfo();
                prefs.edit().putInt("pm_mode", measureMode).apply();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // 棱镜高变化后重算高程
        etPrismHeight.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // Blank or unparsable text is not saved, but Z is still recomputed; getPrismHeight
                // then falls back to 1.5.
                try {
                    if (s != null && !s.toString().trim().isEmpty()) {
                        prefs.edit().putFloat("staking_prism_height", Float.parseFloat(s.toString().trim())).apply();
                    }
                } catch (NumberFormatException ignored) {}
                updatePrismElevation();
            }
        });

        // 点名变化时更新边框标签
        etPointName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // The suggested next code depends on the name prefix, so every edit queues a fresh
                // database lookup.
                updateFollowLabel();
                prefs.edit().putString("pm_name", s == null ? "" : s.toString()).apply();
            }
        });

        // 点地图时（ACTION_DOWN）清除输入框焦点，事件继续交给地图处理
        mapView.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                View focus = getCurrentFocus();
                if (focus instanceof EditText) focus.clearFocus();
            }
            // Returning false leaves the touch unconsumed, so the map view still receives and
            // handles it.
            return false;
        });

        // 按钮
        contentRoot.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // 取目标位置跨度 500 m；无目标位置时全屏
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) {
                // Example: a measurement at X 1000, Y 2000 centers the view there with a 500 m
                // span.
                mapView.centerOnPointSpan(currentX, currentY, 500.0);
            } else {
                mapView.showGlobalView();
            }
        });
        contentRoot.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());
        contentRoot.findViewById(R.id.btn_capture).setOnClickListener(v -> capturePoint());
        contentRoot.findViewById(R.id.btn_export).setOnClickListener(v -> exportPoints());

        loadSavedSettings();
        loadLines();

        // 蓝牙监听
        bluetoothService = BluetoothService.getInstance(this);
        // The observer is lifecycle-bound, and each measurement is dropped while the service
        // reports no connection. Station coordinates and instrument height are read from
        // preferences on every shot, so a changed station setup applies to the next measurement.
        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            if (data == null || !bluetoothService.isConnected()) return;
            // 0 is the default when no station has been set.
            double sx = StationSetupActivity.stationCoord(prefs, "station_x"),
                    sy = StationSetupActivity.stationCoord(prefs, "station_y");
            double sh = StationSetupActivity.stationCoord(prefs, "station_h"), ih = prefs.getFloat("instrument_height", 0);
            double[] coords = TotalStationParser.computeTargetCoords(sx, sy, sh, ih, data);
            if (coords == null) return; // 无法解算目标坐标时本次测量不显示
            updateMeasuredPoint(coords[0], coords[1], coords[2], data);
        });
    }

    private void loadSavedSettings() {
        // The default prism height is 1.5 m, formatted with two decimals in US locale so that a
        // comma decimal separator never reaches Double.parseDouble.
        etPrismHeight.setText(String.format(Locale.US, "%.2f", prefs.getFloat("staking_prism_height", 1.5f)));
        etPointName.setText(prefs.getString("pm_name", ""));
        int mode = prefs.getInt("pm_mode", 0);
        // A stored mode outside 0..2 is ignored, and the spinner keeps its default position.
        if (mode >= 0 && mode <= 2) spMode.setSelection(mode);
    }

    private void updateMeasuredPoint(double x, double y, double h, TotalStationParser.MeasurementData data) {
        currentX = x; currentY = y;
        // The prism height is subtracted only when the instrument did not report one (NaN).
        // Example: a raw elevation of 105.30 with 1.50 in the field gives Z 103.80; if the field
        // is later set to 2.00, updatePrismElevation gives 103.30 from currentRawH.
        double prismH = Double.isNaN(data.prismHeight) ? getPrismHeight() : 0.0;
        // The unadjusted elevation is kept so that a later prism-height edit can recompute Z
        // without a new measurement, unless the instrument already applied its own prism height.
        currentRawH = Double.isNaN(data.prismHeight) ? h : Double.NaN;
        currentH = h - prismH;

        mapView.setCurrentPoint(x, y, 0, 0, Double.NaN, Double.NaN);
        tvX.setText("X: " + DisplayFormatter.coord(this, x));
        tvY.setText("Y: " + DisplayFormatter.coord(this, y));
        tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));

        updateInstrumentStatus();
    }

    private void updatePrismElevation() {
        // When the instrument supplied its own prism height, currentRawH is NaN and Z is left as
        // measured.
        if (!Double.isNaN(currentRawH)) {
            currentH = currentRawH - getPrismHeight();
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
        }
        double sx = StationSetupActivity.stationCoord(prefs, "station_x"),
                sy = StationSetupActivity.stationCoord(prefs, "station_y");
        // The station's vertical values are only refreshed once a station position is set, using
        // the same 0/0 no-station test as loadLineData.
        if (sx != 0 || sy != 0) {
            mapView.setStationVertical(getPrismHeight(), prefs.getFloat("instrument_height", 0));
        }
    }

    private void updateInstrumentStatus() {
        if (tvStatus == null) return;
        if (bluetoothService != null && bluetoothService.isConnected()) {
            String name = bluetoothService.connectedDeviceName.getValue();
            tvStatus.setText("全站仪已连接: " + (name != null ? name : "未知设备"));
        } else {
            tvStatus.setText("全站仪未连接，请在「全站仪连接」中连接设备");
        }
    }

    private double getPrismHeight() {
        // Blank or non-numeric text falls back to 1.5, the same default used when loading
        // settings.
        try { return Double.parseDouble(etPrismHeight.getText().toString().trim()); }
        catch (NumberFormatException e) { return 1.5; }
    }

    // ==================== 设计中线 ====================

    private void loadLines() {
        // Picks the line on the worker thread. It takes the project's active line if a positive
        // project id is stored, else the first line flagged active, else the first line of all.
        // Only when no lines exist does currentLineId stay 0 and a toast appear.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            long projectId = defaultPrefs.getLong("current_project_id", 0);
            RoadLine active = null;
            if (projectId > 0) active = db.roadLineDao().getActiveByProject(projectId);
            if (active == null) {
                List<RoadLine> all = db.roadLineDao().getAll();
                if (!all.isEmpty()) {
                    for (RoadLine l : all) if (l.isActive) { active = l; break; }
                    if (active == null) active = all.get(0);
                }
            }
            final RoadLine line = active;
            // The line id is set on the UI thread and loadLineData is queued from there, so it
            // runs after this lookup.
            runOnUiThread(() -> {
                if (line == null) { currentLineId = 0; Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show(); }
                else { currentLineId = line.id; loadLineData(); }
            });
        });
    }

    private void loadLineData() {
        // Skipping after executor shutdown avoids a RejectedExecutionException when this callback
        // arrives after onDestroy.
        if (currentLineId == 0 || executor.isShutdown()) return;
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            planeParams = db.midCenterPileCoordDao().getByRoadLine(currentLineId);
            if (planeParams == null) planeParams = new ArrayList<>();
            // Sorting puts the elements in ascending start-station order before they are passed to
            // CenterLineCalculator and drawn.
            Collections.sort(planeParams, (a, b) -> Double.compare(a.startStation, b.startStation));

            // Each stored row is copied field by field into a LineElement, the type the calculator
            // is built from.
            List<LineElement> elements = new ArrayList<>();
            for (MidCenterPileCoord e : planeParams) {
                LineElement le = new LineElement();
                le.elementType = e.elementType; le.startStation = e.startStation; le.endStation = e.endStation;
                le.startX = e.startX; le.startY = e.startY; le.startAzimuth = e.startAzimuth;
                le.endX = e.endX; le.endY = e.endY; le.endAzimuth = e.endAzimuth;
                le.startRadius = e.startRadius; le.endRadius = e.endRadius;
                elements.add(le);
            }
            calculator = new CenterLineCalculator(elements);

            // The backsight point is looked up by its code within the current line; an empty code
            // leaves the backsight marker cleared.
            String backCode = prefs.getString("backsight_point_code", "");
            ControlPoint backPt = null;
            if (backCode != null && !backCode.isEmpty()) {
                backPt = db.controlPointDao().getByRoadLineAndCode(currentLineId, backCode);
            }
            final ControlPoint backPtFinal = backPt;

            runOnUiThread(() -> {
                double sx = StationSetupActivity.stationCoord(prefs, "station_x"),
                        sy = StationSetupActivity.stationCoord(prefs, "station_y");
                String stationName = prefs.getString("station_point_code", "");
                final String backCodeFinal = prefs.getString("backsight_point_code", "");
                // Station coordinates of 0/0 are treated as no station, and passing NaN positions
                // clears the station and backsight markers.
                if (sx != 0 || sy != 0) {
                    mapView.setStationPoint(sx, sy, StationSetupActivity.stationCoord(prefs, "station_h"), stationName);
                    mapView.setStationVertical(getPrismHeight(), prefs.getFloat("instrument_height", 0));
                } else {
                    mapView.setStationPoint(Double.NaN, Double.NaN, Double.NaN);
                }
                if (backPtFinal != null) mapView.setBacksightPoint(backPtFinal.x, backPtFinal.y, backPtFinal.h, backCodeFinal);
                else mapView.setBacksightPoint(Double.NaN, Double.NaN, Double.NaN);
                if (!planeParams.isEmpty()) RtkStakePoints.drawCenterLine(mapView, calculator, planeParams);
                // Refreshed here because currentLineId only now points at a real line, so the next
                // code is counted against that line's points.
                updateFollowLabel();
            });
        });
    }

    // ==================== 采集（用户手动命名点号） ====================

    private void capturePoint() {
        // Capture needs a measured position and a non-empty name; both checks run on the UI thread
        // before any database work.
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            Toast.makeText(this, "暂无有效测量数据，请先照准目标测量", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = etPointName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入采集名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // 点号 = 用户名称 + 顺序号（按同名称已有点内最大号+1）
        final double x = currentX, y = currentY, h = currentH;
        // Position, elevation and line id are copied before the hand-off to the worker thread, so
        // a measurement arriving meanwhile cannot change what is stored.
        final long lineId = currentLineId;
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                List<ControlPoint> existing = db.controlPointDao().getByRoadLine(lineId);
                if (existing == null) existing = new ArrayList<>();
                int maxSeq = 0;
                for (ControlPoint p : existing) {
                    String code = p.code == null ? "" : p.code.trim();
                    // Codes that start with the name but continue with a non-integer are skipped.
                    // Example: name P with stored P1, P3 and PX gives maxSeq 3 and the new code
                    // P4; with no matches the first code is P1.
                    if (code.startsWith(name)) {
                        try { maxSeq = Math.max(maxSeq, Integer.parseInt(code.substring(name.length()))); }
                        catch (Exception ignored) {}
                    }
                }
                final String code = name + (maxSeq + 1);

                ControlPoint cp = new ControlPoint();
                // A NaN elevation is stored as 0, and that stored value is what the list and map
                // show.
                cp.roadLineId = lineId; cp.code = code; cp.x = x; cp.y = y; cp.h = Double.isNaN(h) ? 0 : h;
                db.controlPointDao().insert(cp);
                final double elev = cp.h;

                runOnUiThread(() -> {
                    // The session list, map markers and length/area readout are updated only after
                    // the insert succeeded.
                    measuredPoints.add(new PlaneMapView.MeasuredPoint(code, x, y, elev));
                    refreshPointList();
                    mapView.setMeasuredPoints(measuredPoints);
                    updateMeasureInfo();
                    updateFollowLabel(); // 跟随显示槽同步刷新下一点号
                    StakeAlert.getInstance(this).notifyCollect();
                    Toast.makeText(this, "已采集: " + code, Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // An insert failure is reported with the exception message, and nothing is added
                // to the session list.
                runOnUiThread(() -> Toast.makeText(this, "采集失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Rebuilds every row from measuredPoints each time, so the list order equals capture order.
     */
    private void refreshPointList() {
        List<String> items = new ArrayList<>();
        for (PlaneMapView.MeasuredPoint mp : measuredPoints) {
            items.add(mp.name + "  X: " + DisplayFormatter.coord(this, mp.x)
                    + "  Y: " + DisplayFormatter.coord(this, mp.y)
                    + "  Z: " + DisplayFormatter.coord(this, mp.h));
        }
        pointListAdapter.clear();
        pointListAdapter.addAll(items);
        pointListAdapter.notifyDataSetChanged();
    }

    private void updateFollowLabel() {
        // Guards against text-watcher calls that fire before the views are bound.
        if (etPointName == null || mapView == null) return;
        String name = etPointName.getText().toString().trim();
        // With no name, the map shows a prompt instead of a code.
        if (name.isEmpty()) {
            mapView.setFollowRightText("输入点名称");
            return;
        }
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                // Uses the same numbering rule as capturePoint, so the label shows the code the
                // next capture would get if no other point is stored in between.
                List<ControlPoint> existing = db.controlPointDao().getByRoadLine(currentLineId);
                if (existing == null) existing = new ArrayList<>();
                int maxSeq = 0;
                for (ControlPoint p : existing) {
                    String code = p.code == null ? "" : p.code.trim();
                    if (code.startsWith(name)) {
                        try { maxSeq = Math.max(maxSeq, Integer.parseInt(code.substring(name.length()))); }
                        catch (Exception ignored) {}
                    }
                }
                final String nextCode = name + (maxSeq + 1);
                runOnUiThread(() -> {
                    if (mapView != null) mapView.setFollowRightText(nextCode);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void updateMeasureInfo() {
        if (tvMeasureInfo == null) return;
        // The line length sums consecutive segments in capture order and does not close back to
        // the start. Example: (0,0), (3,4), (3,10) give 5 + 6 = 11 m.
        if (measureMode == MODE_LINE && measuredPoints.size() >= 2) {
            double total = 0;
            for (int i = 0; i < measuredPoints.size() - 1; i++) {
                PlaneMapView.MeasuredPoint a = measuredPoints.get(i);
                PlaneMapView.MeasuredPoint b = measuredPoints.get(i + 1);
                total += Math.hypot(a.x - b.x, a.y - b.y);
            }
            tvMeasureInfo.setText("线长: " + DisplayFormatter.dist(this, total) + " m");
            tvMeasureInfo.setVisibility(View.VISIBLE);
        } else if (measureMode == MODE_AREA && measuredPoints.size() >= 3) {
            double area = computeArea(measuredPoints);
            tvMeasureInfo.setText("面积: " + DisplayFormatter.dist(this, area) + " m²");
            tvMeasureInfo.setVisibility(View.VISIBLE);
        } else {
            tvMeasureInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the shoelace formula over the points in capture order, closing from the last point
     * back to the first. Example: (0,0), (10,0), (10,5), (0,5) sum to 0 + 50 + 50 + 0 = 100,
     * giving 50 m². The absolute value makes the result independent of winding direction.
     */
    private double computeArea(List<PlaneMapView.MeasuredPoint> pts) {
        if (pts.size() < 3) return 0;
        double area = 0;
        int n = pts.size();
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += pts.get(i).x * pts.get(j).y - pts.get(j).x * pts.get(i).y;
        }
        return Math.abs(area) / 2.0;
    }

    /**
     * Loads every stored point of the current line on the worker thread, not just this session's,
     * then shows the group dialog on the UI thread. With no points it only shows a toast.
     */
    private void exportPoints() {
        // 查数据 → 分组解析 → 弹对话框 → 主线程拉起 SAF（重活全在工作线程做）
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            List<ControlPoint> all = db.controlPointDao().getByRoadLine(currentLineId);
            if (all == null || all.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "暂无采集点", Toast.LENGTH_SHORT).show());
                return;
            }
            final List<String> groups = groupPrefixes(all);
            runOnUiThread(() -> showExportGroupDialog(all, groups));
        });
    }

    /** 显示导出分组对话框：多勾，默认第一组；组名 + 点数 */
    private void showExportGroupDialog(List<ControlPoint> all, List<String> groups) {
        // Builds one checkbox per prefix group, in the order from groupPrefixes, each labelled
        // with its point count.
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp2px(16), dp2px(8), dp2px(16), 0);
        final List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            final String prefix = groups.get(i);
            CheckBox cb = new CheckBox(this);
            cb.setText(prefix + "（" + countOfPrefix(all, prefix) + "）");
            cb.setChecked(i == 0); // 默认选第一组
            boxes.add(cb);
            container.addView(cb);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(container);
        // The positive button stores the checked prefixes in exportSelected before launching the
        // picker. performExport runs later from the activity result and reads the selection from
        // that field. With nothing checked, no picker opens.
        new AlertDialog.Builder(this)
                .setTitle("选择导出分组")
                .setView(sv)
                .setNegativeButton("取消", null)
                .setPositiveButton("导出", (d, w) -> {
                    exportSelected.clear();
                    for (int j = 0; j < boxes.size(); j++) {
                        if (boxes.get(j).isChecked()) exportSelected.add(groups.get(j));
                    }
                    if (exportSelected.isEmpty()) {
                        Toast.makeText(this, "请至少勾选一组", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    launchExport(); // 立即拉起 SAF
                })
                .show();
    }

    private void launchExport() {
        // 仅在 UI 线程调用
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // ACTION_CREATE_DOCUMENT lets the user choose where the text file is created. The
        // suggested name is the marker plus a local-time stamp in yyyyMMdd_HHmmss form.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, FILE_MARKER + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".txt");
        exportLauncher.launch(intent);
    }

    /** 从点号提取前缀（去尾随数字），按各组最后出现位置倒序去重 */
    private List<String> groupPrefixes(List<ControlPoint> pts) {
        // 记下每组最后一次出现的位置 → 按其倒序
        Map<String, Integer> lastIdx = new LinkedHashMap<>();
        // LinkedHashMap.put on an existing key keeps its first slot but updates the index, so each
        // prefix ends with its last position. Example: A1, B1, A2 give A→2 and B→1, ordered A then
        // B, so the group whose latest point is last in the list becomes the default.
        for (int i = 0; i < pts.size(); i++) {
            lastIdx.put(prefixOf(pts.get(i).code), i);
        }
        List<String> prefixes = new ArrayList<>(lastIdx.keySet());
        prefixes.sort((a, b) -> Integer.compare(lastIdx.get(b), lastIdx.get(a)));
        return prefixes;
    }

    private String prefixOf(String code) {
        if (code == null) return "";
        // Strips only trailing digits. P12 gives P, A1B2 gives A1B, and an all-digit code gives
        // the empty prefix, as null does.
        int i = code.length();
        while (i > 0 && Character.isDigit(code.charAt(i - 1))) i--;
        return code.substring(0, i);
    }

    /**
     * Counts with the same prefix rule as the grouping, so the dialog counts match what export
     * writes.
     */
    private int countOfPrefix(List<ControlPoint> pts, String prefix) {
        int c = 0;
        for (ControlPoint p : pts) if (prefixOf(p.code).equals(prefix)) c++;
        return c;
    }

    private int dp2px(int dp) {
        // Example: at density 2.0, 16 dp becomes 32 px.
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    /** 写 SAF 文件：只写选中分组的点（重活在工作线程） */
    private void performExport(Uri uri) {
        // Points are read again at write time and filtered by the prefixes in exportSelected. Rows
        // hold code, X, Y and H separated by tabs, after the marker and a header line.
        // try-with-resources closes the writer and stream, and any failure, including opening the
        // Uri, ends in an error toast.
        executor.execute(() -> {
            try (OutputStream os = getContentResolver().openOutputStream(uri);
                 OutputStreamWriter w = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                sb.append(FILE_MARKER).append('\n');
                sb.append("点名\tX(北,m)\tY(东,m)\tH(高程,m)\n");
                List<ControlPoint> all = WqxtDatabase.get(this).controlPointDao().getByRoadLine(currentLineId);
                if (all != null) for (ControlPoint p : all) {
                    if (!exportSelected.contains(prefixOf(p.code))) continue; // 只写选中分组
                    sb.append(p.code).append('\t')
                      .append(DisplayFormatter.coord(this, p.x)).append('\t')
                      .append(DisplayFormatter.coord(this, p.y)).append('\t')
                      .append(DisplayFormatter.coord(this, p.h)).append('\n');
                }
                w.write(sb.toString());
                w.flush();
                runOnUiThread(() -> Toast.makeText(this, "采集点已导出", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on resume so the connection status and readouts reflect changes made on other
        // screens.
        updateInstrumentStatus();
        mapView.refreshTextScales();
        updateMeasureInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The mode is saved again on pause, in addition to each spinner change.
        prefs.edit().putInt("pm_mode", measureMode).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown lets queued tasks finish but rejects new ones, which is why loadLineData checks
        // isShutdown first.
        executor.shutdown();
    }
}
