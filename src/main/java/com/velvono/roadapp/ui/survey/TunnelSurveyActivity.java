/*
 * Runs tunnel stakeout in two modes chosen by a spinner: forward mode turns a station plus a point
 * picked on the tunnel cross-section into plan coordinates, design height and setting-out values
 * from the occupied station, and inverse mode turns measured X/Y/Z into station, offset, the
 * nearest contour point and height differences. Line geometry, vertical profile, pavement
 * widths/slopes and tunnel sections are loaded on a single background executor and published to
 * fields on the UI thread. Most later work reads those fields, so nearly every method first
 * returns early while calculator, selectedTunnel or currentStation is unset. Cross-section points
 * are (offset from the line centre, elevation) pairs, built by buildWorldContour and
 * pavementElevAt. Input fields, the spinner selection and the tunnel name are saved to
 * SharedPreferences and restored on start.
 */
package com.velvono.roadapp.ui.survey;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.LinearStructureLoader;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.Tunnel;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.geometry.TunnelSectionGeometry;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.survey.VerticalCurveCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 隧道放样。
 * <p>
 * 正算：输入桩号，点击隧道轮廓捕捉目标点，算出坐标、设计高；已设测站时给出方位角/距离/高差，蓝牙连接时显示仪器实测差值。
 * 反算：输入测量 X/Y/Z（或蓝牙自动填入），算桩号、轮廓上最近点、径向差与路面高差。
 */
public class TunnelSurveyActivity extends BaseSubActivity {

    /**
     * Spinner positions double as mode values; getMode maps position 1 to inverse and every other
     * position to forward.
     */
    private static final int MODE_FORWARD = 0;   // 正算放样
    private static final int MODE_INVERSE = 1;   // 反算测量

    /**
     * Used only to check isConnected before a total-station measurement is acted on.
     */
    private BluetoothService bluetoothService;
    /**
     * Private "survey_station" file: holds the mode, inputs and tunnel name saved here, and is
     * also where station coordinates and instrument height are read from.
     */
    private SharedPreferences prefs;
    /**
     * Default preferences, read only for the current project id when a road line is chosen.
     */
    private SharedPreferences defaultPrefs;

    private EditText etPrismHeight, etStation, etMeasX, etMeasY, etMeasZ, etOffset, etCenterOffset;
    private Spinner spMode, spinnerTunnel;

    private LinearLayout llInverseInput, llRadial, llStakeoutAz, llDiff;
    private TextView tvHint, tvRadial, tvPavement, tvStation, tvOffset, tvDesignZ, tvPileX, tvPileY, tvPileZ, tvAzimuth, tvDistance, tvDh;
    private TextView tvInstAngle, tvInstDist, tvInstH, tvDiffAngle, tvDiffDist, tvDiffH;
    private TunnelMapView tunnelView;

    // 数据：选择展示均取自隧道「断面」表（断面名称/类型/参数）；线路数据来自中桩/纵断/平面参数表。
    private final List<Tunnel> tunnels = new ArrayList<>();
    /**
     * Filled by setupTunnelSpinner with one record per distinct label, in the same order as the
     * spinner entries, so a spinner position indexes this list directly.
     */
    private final List<Tunnel> sections = new ArrayList<>();  // 选定线路下、有断面数据的隧道记录（= 断面）
    private Tunnel selectedTunnel = null;                     // 当前断面
    /**
     * Published on the UI thread by loadLineData; it stays null until then, and the calculation
     * entry points return early while it is.
     */
    private CenterLineCalculator calculator;                  // 「平面参数」表线形
    private VerticalCurveCalculator verticalCurveCalculator;  // 「纵断面」表竖曲线
    /**
     * Sorted by station before it is stored here.
     */
    private List<VerticalProfile> profileData = new ArrayList<>();
    /**
     * Sorted by station; interpolateSubgrade relies on that order when it picks the records on
     * either side of a station.
     */
    private List<MidSuperelevationCalc> subgradeData = new ArrayList<>();  // 路面各板块宽度与横坡
    /**
     * Zero means no line is loaded; loadLineData returns at once in that case.
     */
    private long currentLineId = 0;
    /**
     * Station range of the first and last sorted centre-line elements; forward station input and
     * the restored station are kept inside it, with a tolerance of 1e-6 m.
     */
    private double lineStartStation = 0, lineEndStation = 0;

    /**
     * NaN until a station is set; showTarget, updateTunnel and pavementElevAt all work at this
     * station, so it must be set before they run.
     */
    private double currentStation = Double.NaN;   // 当前桩号（正算输入）
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 最近一次根据桩号的计算结果（供测量/放样联动）
    private double lastStation = Double.NaN;
    private double lastOffset = Double.NaN;
    private double lastTargetX = Double.NaN;
    private double lastTargetY = Double.NaN;
    /**
     * Stored in degrees, not radians, so it compares directly with the instrument's horizontal
     * angle in updateInstrumentRows.
     */
    private double lastAzimuthDeg = Double.NaN;
    private double lastDistance = Double.NaN;
    private double lastDesignH = Double.NaN;

    /**
     * Name of the private preference file that prefs opens.
     */
    private static final String PREF_STATION = "survey_station";

    @Override
    protected int getTitleRes() { return R.string.survey_tunnel; }

    @Override
    protected int getContentLayoutRes() { return R.layout.content_tunnel_survey; }

    @Override
    protected void onContentReady(View content) {
        // The superclass call comes first; after it, every view lookup below runs against the
        // content view passed in.
        super.onContentReady(content);
        // The station coordinates and instrument height used by showTarget and the measurement
        // observer are read from this same file.
        prefs = getSharedPreferences(PREF_STATION, MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // ===== 绑定控件 =====
        etPrismHeight = content.findViewById(R.id.et_prism_height);
        etStation = content.findViewById(R.id.et_station);
        etMeasX = content.findViewById(R.id.et_meas_x);
        etMeasY = content.findViewById(R.id.et_meas_y);
        etMeasZ = content.findViewById(R.id.et_meas_z);
        etOffset = content.findViewById(R.id.et_offset);
        etCenterOffset = content.findViewById(R.id.et_center_offset);

        spMode = content.findViewById(R.id.sp_mode);
        spinnerTunnel = content.findViewById(R.id.spinner_tunnel);

        llInverseInput = content.findViewById(R.id.ll_inverse_input);
        llRadial = content.findViewById(R.id.ll_radial);
        tvRadial = content.findViewById(R.id.tv_radial);
        tvPavement = content.findViewById(R.id.tv_pavement);
        llStakeoutAz = content.findViewById(R.id.ll_stakeout_az);
        llDiff = content.findViewById(R.id.ll_diff);

        tvHint = content.findViewById(R.id.tv_hint);

        tvStation = content.findViewById(R.id.tv_station);
        tvOffset = content.findViewById(R.id.tv_offset);
        tvDesignZ = content.findViewById(R.id.tv_design_z);
        tvPileX = content.findViewById(R.id.tv_pile_x);
        tvPileY = content.findViewById(R.id.tv_pile_y);
        tvPileZ = content.findViewById(R.id.tv_pile_z);
        tvAzimuth = content.findViewById(R.id.tv_azimuth);
        tvDistance = content.findViewById(R.id.tv_distance);
        tvDh = content.findViewById(R.id.tv_dh);

        tvInstAngle = content.findViewById(R.id.tv_inst_angle);
        tvInstDist = content.findViewById(R.id.tv_inst_dist);
        tvInstH = content.findViewById(R.id.tv_inst_h);
        tvDiffAngle = content.findViewById(R.id.tv_diff_angle);
        tvDiffDist = content.findViewById(R.id.tv_diff_dist);
        tvDiffH = content.findViewById(R.id.tv_diff_h);

        tunnelView = content.findViewById(R.id.tunnelView);

        // ===== 模式下拉（缩小字号） =====
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this,
                R.array.calc_modes, R.layout.item_spinner_small);
        modeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spMode.setAdapter(modeAdapter);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                applyMode(pos);
                // The mode is saved on every selection, so loadSavedSettings can restore it on the
                // next start.
                prefs.edit().putInt("ts_mode", pos).apply();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        // ===== 隧道下拉 =====
        spinnerTunnel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // When there are no sections the spinner holds a single placeholder entry;
                // position 0 is then not less than sections.size() and the selection is ignored.
                if (pos < 0 || pos >= sections.size()) return;
                selectedTunnel = sections.get(pos);
                saveTunnelSetting();
                // A new section changes the contour, so the view is redrawn and the target or
                // inverse result is recomputed.
                recalcForCurrentInput();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        // ===== 二次修改：输入框失焦/回车提交 =====
        bindCommitOnFocusLoss(etOffset, this::recalcForCurrentInput);
        bindCommitOnFocusLoss(etStation, this::applyStationInput);   // 正算：改桩号
        bindCommitOnFocusLoss(etMeasX, this::calculateInverse);      // 反算：手改 X
        bindCommitOnFocusLoss(etMeasY, this::calculateInverse);      // 反算：手改 Y
        bindCommitOnFocusLoss(etMeasZ, this::calculateInverse);      // 反算：手改 Z
        bindCommitOnFocusLoss(etPrismHeight, this::recalcStaking);   // 棱镜高改 → 重算
        bindCommitOnFocusLoss(etCenterOffset, this::recalcForCurrentInput); // 中心偏距改 → 重画

        // 触摸视图其他区域 → 立即移除 EditText 焦点（触发 commit）
        tunnelView.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                if (focused instanceof EditText) {
                    focused.clearFocus();
                }
            }
            return false;  // 不消费事件，让 TunnelMapView 继续处理捕捉
        });

        // ===== 视图捕捉 / 取消回调 =====
        tunnelView.setOnCaptureListener(this::onCaptureTunnel);
        // The cancel callback only clears the target in forward mode; in inverse mode the target
        // follows the measured point instead.
        tunnelView.setOnCancelListener(() -> {
            if (getMode() == MODE_FORWARD) {
                tunnelView.clearTargetPoint();
                Toast.makeText(this, "已取消捕捉", Toast.LENGTH_SHORT).show();
            }
        });

        // ===== 视图按钮 =====
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // lastOffset stays NaN until showTarget first runs, so before any target exists the
            // button falls back to the global view.
            if (!Double.isNaN(lastOffset)) {
                tunnelView.centerOnPoint(lastOffset, lastDesignH);
            } else {
                tunnelView.showGlobalView();
            }
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> tunnelView.showGlobalView());

        // Runs before the TextWatchers exist and before line data loads; in inverse mode the
        // calculateInverse it triggers finds calculator still null.
        loadSavedSettings();
        // Chains into loadLineData, which publishes the calculators and then draws the first
        // section.
        loadLines();

        // ===== 蓝牙 / 测量 =====
        bluetoothService = BluetoothService.getInstance(this);

        // Measurements are ignored unless the instrument is connected, the target coordinates can
        // be computed, and line data has loaded.
        TotalStationParser.getInstance().measurementData.observe(this, measurement -> {
            if (measurement == null) return;
            if (!bluetoothService.isConnected()) return;
            // Target coordinates are built from the stored station X/Y/H, the instrument height
            // and the raw measurement; index 2 is treated as the prism elevation before any
            // prism-height correction.
            double[] coords = TotalStationParser.computeTargetCoords(
                    StationSetupActivity.stationCoord(prefs, "station_x"),
                    StationSetupActivity.stationCoord(prefs, "station_y"),
                    StationSetupActivity.stationCoord(prefs, "station_h"),
                    prefs.getFloat("instrument_height", 0f),
                    measurement);
            if (coords == null || calculator == null) return;

            if (getMode() == MODE_INVERSE) {
                etMeasX.setText(String.format(Locale.US, "%.4f", coords[0]));
                etMeasY.setText(String.format(Locale.US, "%.4f", coords[1]));
                // When the measurement carries no prism height (NaN), the height typed here is
                // subtracted to get the point elevation; otherwise coords[2] is used as is.
                // Example: Z 105.000, NaN prism height, typed 1.5 gives 103.5000.
                etMeasZ.setText(String.format(Locale.US, "%.4f", coords[2] - (Double.isNaN(measurement.prismHeight) ? getPrismHeight() : 0)));
                // Writing the three fields does not trigger calculateInverse through the focus
                // listeners, so it is called directly here.
                calculateInverse();
            } else {
                // In forward mode the measurement is only compared against the current target; it
                // does not move the target.
                updateInstrumentRows(measurement, coords);
            }
        });
    }

    // ===================== 模式 =====================
    private void applyMode(int pos) {
        // Anything that is not MODE_FORWARD is handled as inverse.
        boolean forward = (pos == MODE_FORWARD);
        llInverseInput.setVisibility(forward ? View.GONE : View.VISIBLE);
        llRadial.setVisibility(forward ? View.GONE : View.VISIBLE);
        llStakeoutAz.setVisibility(forward ? View.VISIBLE : View.GONE);
        llDiff.setVisibility(forward ? View.VISIBLE : View.GONE);

        // In inverse mode the station is a result of calculateInverse, so the field is made
        // non-editable.
        etStation.setFocusableInTouchMode(forward);
        etStation.setFocusable(forward);
        // Removing the capture listener means taps on the view in inverse mode pick no target.
        tunnelView.setOnCaptureListener(forward ? this::onCaptureTunnel : null);

        if (forward) {
            // 正算：清掉反算的测量点，按当前桩号重画轮廓
            tvHint.setText("正算:输入桩号后点击隧道轮廓捕捉");
            // NaN coordinates clear the inverse measured point from the view.
            tunnelView.setCurrentPoint(Double.NaN, Double.NaN, Double.NaN);
            if (!Double.isNaN(currentStation)) {
                updateTunnel(true);   // 重画轮廓并重设视野
            }
            // The station and offset of the last forward target are still in the last* fields, so
            // switching back restores that target.
            recalcStaking();  // 恢复已捕捉的正算目标（联动更新 X/Y/Z/方位/距离/高差）
        } else {
            tvHint.setText("反算:输入测量坐标自动计算");
            // In inverse mode the target is always the nearest contour point that calculateInverse
            // computes.
            tunnelView.clearTargetPoint();   // 清掉正算捕捉点
            calculateInverse();  // 按已输入的测量坐标重算
        }
    }

    // ===================== 参数记忆 =====================
    private void loadSavedSettings() {
        // Defaults are a prism height of 1.5 m and zero contour and centre offsets; all three are
        // shown with two decimals.
        etPrismHeight.setText(String.format(Locale.US, "%.2f", prefs.getFloat("staking_prism_height", 1.5f)));
        etOffset.setText(String.format(Locale.US, "%.2f", prefs.getFloat("ts_offset", 0f)));
        etCenterOffset.setText(String.format(Locale.US, "%.2f", prefs.getFloat("ts_center_offset", 0f)));

        int mode = prefs.getInt("ts_mode", MODE_FORWARD);
        // setSelection may deliver its callback later, so applyMode is also called directly to set
        // up the layout now.
        spMode.setSelection(mode);
        applyMode(mode);

        // The station is restored as raw text; loadLineData parses it again and moves it back to
        // the line start if it is out of range.
        etStation.setText(prefs.getString("ts_station", ""));
        etMeasX.setText(prefs.getString("ts_meas_x", ""));
        etMeasY.setText(prefs.getString("ts_meas_y", ""));
        etMeasZ.setText(prefs.getString("ts_meas_z", ""));

        // The watchers are attached after the restoring setText calls, so restoring the fields
        // does not write the same values straight back.
        etPrismHeight.addTextChangedListener(simpleFloatSaver("staking_prism_height"));
        etOffset.addTextChangedListener(simpleFloatSaver("ts_offset"));
        etCenterOffset.addTextChangedListener(simpleFloatSaver("ts_center_offset"));
        etStation.addTextChangedListener(simpleStringSaver("ts_station"));
        etMeasX.addTextChangedListener(simpleStringSaver("ts_meas_x"));
        etMeasY.addTextChangedListener(simpleStringSaver("ts_meas_y"));
        etMeasZ.addTextChangedListener(simpleStringSaver("ts_meas_z"));
    }

    /**
     * Saves the whole text on every change, empty text included.
     */
    private TextWatcher simpleStringSaver(String key) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                prefs.edit().putString(key, s == null ? "" : s.toString()).apply();
            }
        };
    }

    /**
     * Empty or unparsable text is not saved, so the last valid number stays stored while the user
     * is still typing.
     */
    private TextWatcher simpleFloatSaver(String key) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                try {
                    if (s != null && !s.toString().trim().isEmpty()) {
                        prefs.edit().putFloat(key, Float.parseFloat(s.toString().trim())).apply();
                    }
                } catch (NumberFormatException ignored) { }
            }
        };
    }

    /**
     * The name is stored even when empty; setupTunnelSpinner later compares it with sectionNameOf
     * on each section to restore the choice.
     */
    private void saveTunnelSetting() {
        if (selectedTunnel != null) {
            prefs.edit().putString("ts_tunnel_name",
                    selectedTunnel.sectionName != null ? selectedTunnel.sectionName : "").apply();
        }
    }

    // ===================== 基础取值 =====================
    private int getMode() {
        return spMode.getSelectedItemPosition() == 1 ? MODE_INVERSE : MODE_FORWARD;
    }

    /**
     * Unparsable or empty input falls back to 1.5 m, the same default that loadSavedSettings
     * shows.
     */
    private double getPrismHeight() {
        try { return Double.parseDouble(etPrismHeight.getText().toString().trim()); }
        catch (NumberFormatException e) { return 1.5; }
    }

    /**
     * Offset of the offset contour from the design contour; it is passed to TunnelSectionGeometry
     * and also enlarges the crown radius in buildStraightWallSegments.
     */
    private double getContourOffset() {
        try { return Double.parseDouble(etOffset.getText().toString().trim()); }
        catch (NumberFormatException e) { return 0.0; }
    }

    /**
     * Empty or invalid input counts as zero, which puts the tunnel centre on the line centre.
     */
    private double getCenterOffset() {   // 隧道中心相对线路中线的偏距
        try { return Double.parseDouble(etCenterOffset.getText().toString().trim()); }
        catch (NumberFormatException e) { return 0.0; }
    }

    // ===================== 数据加载 =====================
    private void loadLines() {
        // Database access runs on the single-thread executor; only the chosen line is handed back
        // to the UI thread.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            long projId = defaultPrefs.getLong("current_project_id", 0);
            RoadLine line = null;
            // Lines are tried in this order: the active line of the current project, then the
            // first active line in the whole table, then the first line of any kind.
            if (projId > 0) line = db.roadLineDao().getActiveByProject(projId);
            if (line == null) {
                List<RoadLine> all = db.roadLineDao().getAll();
                if (!all.isEmpty()) {
                    for (RoadLine rl : all) { if (rl.isActive) { line = rl; break; } }
                    if (line == null) line = all.get(0);
                }
            }
            final RoadLine targetLine = line;
            runOnUiThread(() -> {
                if (targetLine == null) {
                    currentLineId = 0;
                    Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                currentLineId = targetLine.id;
                // Called on the UI thread after currentLineId is set, so its own early return sees
                // the new id.
                loadLineData();
            });
        });
    }

    private void loadLineData() {
        if (currentLineId == 0) return;
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            // A null result is replaced by an empty list, and sorting by start station puts
            // lineCoords.get(0) and the last element at the two ends of the line.
            List<MidCenterPileCoord> coords = db.midCenterPileCoordDao().getByRoadLine(currentLineId);
            if (coords == null) coords = new ArrayList<>();
            Collections.sort(coords, Comparator.comparingDouble(a -> a.startStation));

            List<LineElement> elements = new ArrayList<>();
            // Each centre-pile row is copied field by field into a LineElement, the element type
            // that CenterLineCalculator is constructed from.
            for (MidCenterPileCoord c : coords) {
                LineElement e = new LineElement();
                e.elementType = c.elementType;
                e.startStation = c.startStation; e.endStation = c.endStation;
                e.startX = c.startX; e.startY = c.startY; e.startAzimuth = c.startAzimuth;
                e.endX = c.endX; e.endY = c.endY; e.endAzimuth = c.endAzimuth;
                e.startRadius = c.startRadius; e.endRadius = c.endRadius;
                elements.add(e);
            }
            // calculator is published on the UI thread with the sorted data. UI callbacks check it
            // for null before use.
            final CenterLineCalculator lineCalc = new CenterLineCalculator(elements);

            List<VerticalProfile> profiles = db.verticalProfileDao().getByRoadLine(currentLineId);
            if (profiles == null) profiles = new ArrayList<>();
            Collections.sort(profiles, Comparator.comparingDouble(a -> a.station));
            final VerticalCurveCalculator vcCalc = new VerticalCurveCalculator(profiles);
            final List<VerticalProfile> profileList = profiles;

            // Pavement width/slope records are sorted by station so interpolateSubgrade can scan
            // them in order.
            List<MidSuperelevationCalc> subgrades = db.midSuperelevationCalcDao().getByRoadLine(currentLineId);
            if (subgrades == null) subgrades = new ArrayList<>();
            Collections.sort(subgrades, Comparator.comparingDouble(a -> a.station));
            final List<MidSuperelevationCalc> subgradeList = subgrades;

            // 断面直接从隧道表读（无需导入断面）
            tunnels.clear();
            // Sections are read straight from the tunnel table of this line; a null result leaves
            // the list empty.
            List<Tunnel> tunnelList = LinearStructureLoader.loadTunnels(db, currentLineId);
            if (tunnelList != null) tunnels.addAll(tunnelList);

            boolean linearReady = !coords.isEmpty();
            final List<MidCenterPileCoord> lineCoords = coords;
            runOnUiThread(() -> {
                // All results are assigned together on the UI thread, so UI callbacks never see a
                // mix of old and new line data.
                profileData = profileList;
                verticalCurveCalculator = vcCalc;
                subgradeData = subgradeList;
                calculator = lineCalc;
                // Without centre-line elements the station range is unknown, so the spinner,
                // station and drawing are not set up.
                if (!linearReady) {
                    Toast.makeText(this, "当前线路无平面参数数据，请先计算或导入含中间计算表的Excel",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                lineStartStation = lineCoords.get(0).startStation;
                lineEndStation = lineCoords.get(lineCoords.size() - 1).endStation;
                setupTunnelSpinner();
                // 桩号永远落在线内：无/非法/越界 → 用线路起点
                if (Double.isNaN(currentStation)) {
                    double saved = parseStation(prefs.getString("ts_station", ""));
                    // Example: a line from 1000 to 3500 with a saved "K4+000.000" (4000) falls
                    // outside, so the station becomes 1000.
                    if (Double.isNaN(saved) || saved < lineStartStation - 1e-6 || saved > lineEndStation + 1e-6) {
                        saved = lineStartStation;
                    }
                    currentStation = saved;
                }
                // Writes the normalised station text back through the station TextWatcher, which
                // saves it.
                etStation.setText(formatStation(currentStation));
                updateTunnel(true);
                // In forward mode the crown becomes the default target; in inverse mode a
                // calculation runs only when all three measured fields hold finite numbers.
                if (getMode() == MODE_FORWARD) showDefaultCrown();
                else if (hasInverseInput()) calculateInverse();
            });
        });
    }

    /**
     * 下拉 = 断面：读「隧道」表（选定线路下、按断面名去重）。
     * 展示/持久化都只认断面名；无断面名时用名称列，再无则归"断面N"。
     */
    private void setupTunnelSpinner() {
        // Each call rebuilds the list from tunnels, so a reload replaces the old sections.
        sections.clear();
        LinkedHashMap<String, Tunnel> byName = new LinkedHashMap<>();  // 名 → 首条记录
        int idx = 0;
        for (Tunnel t : tunnels) {
            if (!hasSectionData(t)) continue;                        // 缺断面信息的行不算
            String label = sectionNameOf(t);
            if (label.trim().isEmpty() && t.name != null) label = t.name;   // 无断面名：回落名称列
            // idx grows only for unlabelled rows, so the first row without any name becomes "断面1",
            // the next "断面2", and so on.
            if (label.trim().isEmpty()) label = "断面" + (++idx);
            // The first record wins for each label; later rows with the same label are dropped, so
            // the spinner shows unique names.
            if (!byName.containsKey(label)) byName.put(label, t);
        }
        sections.addAll(byName.values());

        List<String> labels = new ArrayList<>(byName.keySet());
        // The placeholder label has no matching entry in sections; the spinner listener's bounds
        // check relies on that.
        if (labels.isEmpty()) labels.add("无隧道断面数据");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, labels);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerTunnel.setAdapter(adapter);
        if (!sections.isEmpty()) {
            // selectedTunnel is assigned here directly rather than through the spinner callback,
            // since setSelection with animate false may not fire it before updateTunnel runs.
            selectedTunnel = sections.get(0);
            String savedName = prefs.getString("ts_tunnel_name", null);
            if (savedName != null) {
                for (int i = 0; i < sections.size(); i++) {
                    // The saved value is compared with the sectionName field, not with the shown
                    // label.
                    if (savedName.equals(sectionNameOf(sections.get(i)))) {
                        selectedTunnel = sections.get(i);
                        spinnerTunnel.setSelection(i, false);
                        return;
                    }
                }
            }
            spinnerTunnel.setSelection(0, false);
        }
    }

    private String sectionNameOf(Tunnel t) { return t.sectionName != null ? t.sectionName : ""; }

    /** 该隧道记录是否带断面信息（名称/类型/净空参数 任一非空）→ 才算一个"断面" */
    private boolean hasSectionData(Tunnel t) {
        // A row counts as a section when it has a section name, a section type, or any non-zero
        // radius or straight-wall height.
        return !sectionNameOf(t).isEmpty()
                || (t.sectionType != null && !t.sectionType.isEmpty())
                || t.topRadius != 0 || t.wallRadius != 0 || t.cornerRadius != 0
                || t.invertRadius != 0 || t.straightWallHeight != 0;
    }

    private void applyStationInput() {
        // Station input is ignored in inverse mode, where the station comes from the measurement.
        if (getMode() != MODE_FORWARD) return;
        String s = etStation.getText().toString().trim();
        // "--" is what revertStationDisplay writes when no target exists yet, so it is not parsed
        // as input.
        if (s.isEmpty() || s.equals("--")) return;
        double v = parseStation(s);
        if (Double.isNaN(v)) {
            Toast.makeText(this, "桩号格式无效", Toast.LENGTH_SHORT).show();
            revertStationDisplay();
            return;
        }
        // Out-of-range input is rejected instead of clamped, and the field goes back to the last
        // target's station.
        if (v < lineStartStation - 1e-6 || v > lineEndStation + 1e-6) {
            Toast.makeText(this, "桩号超出线路范围", Toast.LENGTH_SHORT).show();
            revertStationDisplay();
            return;
        }
        currentStation = v;
        // Writing the station back in canonical form turns input like "1234.5" into "K1+234.500".
        etStation.setText(formatStation(v));
        updateTunnel(true);
        // A new station resets the target to the crown; an earlier capture is not carried over.
        showDefaultCrown();
    }

    private void revertStationDisplay() {
        // The last target's station is shown, not currentStation, so the field matches the
        // displayed results.
        if (!Double.isNaN(lastStation)) etStation.setText(formatStation(lastStation));
        else etStation.setText("--");
    }

    // ===================== 视图 → 捕捉 =====================
    private void onCaptureTunnel(int segment, double offset, double elev) {
        if (getMode() != MODE_FORWARD) return;
        // Without line data or a station, showTarget has no plan position to compute.
        if (calculator == null || Double.isNaN(currentStation)) return;

        // Bottom and wall captures open a dialog to refine one coordinate; any other segment is
        // taken as the picked point directly.
        if (segment == TunnelMapView.CAPTURE_BOTTOM) {              // 底边：弹窗输入偏距
            showBottomCaptureDialog(offset, elev);
        } else if (segment == TunnelMapView.CAPTURE_SIDE_LEFT || segment == TunnelMapView.CAPTURE_SIDE_RIGHT) {  // 直墙：弹窗输入中心高
            showSideCaptureDialog(segment == TunnelMapView.CAPTURE_SIDE_LEFT, offset, elev);
        } else {                          // 轮廓：直接捕捉
            showTarget(offset, elev);
            // The toast reports the offset from the tunnel centre, not from the line centre.
            double offToCenter = offset - getCenterOffset();
            VerticalCurveCalculator vc = verticalCurveCalculator;
            double center = vc != null ? vc.calculate(currentStation) : Double.NaN;
            double pave = pavementElevAt(getCenterOffset(), center);
            // The height is given relative to the pavement at the tunnel centre; if that pavement
            // height is NaN, the raw elevation is shown instead.
            double dh = !Double.isNaN(pave) ? (elev - pave) : elev;
            Toast.makeText(this, "已捕捉 偏距 " + fmtDistD(Math.abs(offToCenter))
                    + " 中心高 " + fmtSignedC(dh), Toast.LENGTH_SHORT).show();
        }
    }

    private void showBottomCaptureDialog(double offset, double bottomElev) {
        // The dialog edits the offset relative to the tunnel centre. Example: captured 3.2 with
        // centre offset 1.0 shows 2.200, and confirming adds 1.0 back.
        double offToCenter = offset - getCenterOffset();
        EditText input = new EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("请输入偏距(相对隧道中线)");
        input.setText(String.format(Locale.US, "%.3f", offToCenter));
        input.setSelection(input.getText().length());

        new AlertDialog.Builder(this)
                .setTitle("底边捕捉 - 输入偏距")
                .setView(input)
                .setNegativeButton("取消", (d, w) -> { })
                .setPositiveButton("捕捉", (d, w) -> {
                    double v = parseDouble(input.getText().toString());
                    if (Double.isNaN(v)) { Toast.makeText(this, "偏距格式无效", Toast.LENGTH_SHORT).show(); return; }
                    // Only the offset is user-set; the elevation stays at the captured bottom-edge
                    // height.
                    showTarget(getCenterOffset() + v, bottomElev);
                    Toast.makeText(this, "已捕捉底边 偏距 " + fmtDistD(Math.abs(v))
                            + " 中心高 " + fmtSignedC(bottomElev - centerY()), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    private void showSideCaptureDialog(boolean left, double offset, double wallElev) {
        // Pre-fills the dialog with the captured point's height above the pavement at the tunnel
        // centre.
        double guessCenterH = wallElev - centerY();  // 捕捉点的中心高作为默认值
        EditText input = new EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("请输入中心高");
        input.setText(String.format(Locale.US, "%.3f", guessCenterH));
        input.setSelection(input.getText().length());

        new AlertDialog.Builder(this)
                .setTitle((left ? "左侧" : "右侧") + "直墙捕捉 - 输入中心高")
                .setView(input)
                .setNegativeButton("取消", (d, w) -> { })
                .setPositiveButton("捕捉", (d, w) -> {
                    double h = parseDouble(input.getText().toString());
                    if (Double.isNaN(h)) { Toast.makeText(this, "中心高格式无效", Toast.LENGTH_SHORT).show(); return; }
                    // The entered height is measured from centerY. Example: centerY 100.000 and an
                    // input of 2.5 put the target at elevation 102.5, while the offset stays on
                    // the wall.
                    double pavElev = centerY() + h;   // 中心高 → 高程
                    showTarget(offset, pavElev);
                    Toast.makeText(this, "已捕捉" + (left ? "左" : "右") + "侧直墙 偏距 "
                            + fmtDistD(Math.abs(offset - getCenterOffset()))
                            + " 中心高 " + fmtSignedC(h), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /** 隧道中心处的路面高程（中心高的零点） */
    private double centerY() {
        // Depends on currentStation, which pavementElevAt reads internally as well.
        double co = getCenterOffset();
        VerticalCurveCalculator vc = verticalCurveCalculator;
        return pavementElevAt(co, vc != null ? vc.calculate(currentStation) : Double.NaN);
    }

    private double parseDouble(String s) {
        // Any parse failure, including a malformed number, gives NaN; callers test for NaN and
        // show a toast.
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    /** 默认以拱顶点为放样目标 */
    private void showDefaultCrown() {
        // Does nothing until a section, line data and a station are all available.
        if (selectedTunnel == null || calculator == null || Double.isNaN(currentStation)) return;
        VerticalCurveCalculator vc = verticalCurveCalculator;
        double designElev = vc != null ? vc.calculate(currentStation) : Double.NaN;
        if (Double.isNaN(designElev)) return;
        // Crown offset is the section's crown-centre x plus the tunnel centre offset.
        double crownOff = getCenterOffset() + selectedTunnel.topCpX;
        // Crown height is pavement at the tunnel centre plus crown-centre height plus top radius.
        // Example: pavement 100.0, topCpY 1.5, topRadius 5.5 gives 107.0.
        double crownZ = pavementElevAt(getCenterOffset(), designElev) + selectedTunnel.topCpY
                + selectedTunnel.topRadius;
        showTarget(crownOff, crownZ);
    }

    private void showTarget(double offset, double elev) {
        if (calculator == null || Double.isNaN(currentStation)) return;
        // The calculator result is used as centre-line X, Y and direction at the station, the
        // direction in radians.
        double[] xy = calculator.calculate(currentStation);
        double cx = xy[0], cy = xy[1], az = xy[2];

        // Moves the point sideways by offset at right angles to the direction. Example: az 0,
        // offset 2 keeps X and adds 2 to Y.
        double tx = cx - offset * Math.sin(az);
        double ty = cy + offset * Math.cos(az);

        // These fields are what recalcStaking, the start button and revertStationDisplay later
        // read back.
        lastStation = currentStation;
        lastOffset = offset;
        lastDesignH = elev;
        lastTargetX = tx;
        lastTargetY = ty;

        // 刷新视图目标点
        tunnelView.setTargetPoint(offset, elev);

        // 全站仪联动计算
        double px = StationSetupActivity.stationCoord(prefs, "station_x");
        double py = StationSetupActivity.stationCoord(prefs, "station_y");
        double ph = StationSetupActivity.stationCoord(prefs, "station_h");
        double prism = getPrismHeight();
        double instH = prefs.getFloat("instrument_height", 0f);

        double azimuth = Double.NaN, distance = Double.NaN, dh = Double.NaN;
        // Station X and Y both zero are taken as "no station set", so azimuth, distance and height
        // difference stay NaN.
        if (px != 0 || py != 0) {
            double ddx = tx - px, ddy = ty - py;
            // atan2 is taken from the X/Y differences and wrapped into [0, 2π). Example: ddx 0,
            // ddy -5 gives -π/2, stored as 3π/2.
            azimuth = Math.atan2(ddy, ddx);
            if (azimuth < 0) azimuth += 2 * Math.PI;
            distance = Math.sqrt(ddx * ddx + ddy * ddy);
            // Target elevation plus prism height, minus station elevation and instrument height.
            // Example: 107 + 1.5 - 100 - 1.6 = 6.9.
            dh = elev + prism - ph - instH;
        }

        // 刷新放样结果
        String side = offset >= 0 ? "右" : "左";
        tvStation.setText("桩号: " + formatStation(currentStation));
        tvOffset.setText("偏距: " + side + fmtDistD(Math.abs(offset)));
        tvDesignZ.setText("设计高: " + fmtDistC(elev));
        tvPileX.setText("X: " + fmtCoord(tx));
        tvPileY.setText("Y: " + fmtCoord(ty));
        tvPileZ.setText("Z: " + fmtCoord(elev));
        tvAzimuth.setText("方位角: " + radToDmsString(azimuth));
        tvDistance.setText("距离: " + fmtDistD(distance));
        tvDh.setText("高差: " + fmtSignedC(dh));

        // NaN is kept as NaN so updateInstrumentRows can tell that no azimuth exists.
        lastAzimuthDeg = Double.isNaN(azimuth) ? Double.NaN : Math.toDegrees(azimuth);
        lastDistance = distance;
        // Repeats the lastDesignH assignment above; both hold the same elev.
        lastDesignH = elev;
    }

    // ===================== 反算 =====================
    private void calculateInverse() {
        // Only runs in inverse mode; the focus listeners on the X/Y/Z fields also fire in forward
        // mode.
        if (getMode() != MODE_INVERSE) return;
        if (calculator == null) { Toast.makeText(this, "线路数据未加载", Toast.LENGTH_SHORT).show(); return; }
        double x, y, z;
        // If any one field is empty or unparsable the method returns quietly, leaving the previous
        // results on screen.
        try {
            x = Double.parseDouble(etMeasX.getText().toString().trim());
            y = Double.parseDouble(etMeasY.getText().toString().trim());
            z = Double.parseDouble(etMeasZ.getText().toString().trim());
        } catch (NumberFormatException e) { return; }

        // The inverse result is read as [station, offset from the line centre].
        double[] sp = calculator.inverse(x, y);
        double station = sp[0], offset = sp[1];
        // Setting currentStation first matters because updateTunnel, pavementElevAt and showTarget
        // below all work at this station.
        currentStation = station;

        // 中心高程 & 轮廓上的最近点
        VerticalCurveCalculator vc = verticalCurveCalculator;
        double centerElev = vc != null ? vc.calculate(station) : Double.NaN;
        // The nearest point is NaN when no section is selected or the profile has no height at
        // this station.
        double[] nearest = nearestPointOnOffsetContour(offset, z, centerElev);
        double radialDiff = Double.NaN;

        // 按反算桩号重画轮廓，不重设视野
        updateTunnel(false);

        // Without a contour, the target falls back to the measured offset at the centre-line
        // profile height.
        double dispOffset = Double.isNaN(nearest[0]) ? offset : nearest[0];
        double dispElev = Double.isNaN(nearest[1]) ? centerElev : nearest[1];

        // 径向差：到轮廓的距离，点在轮廓内为负
        if (!Double.isNaN(nearest[0])) {
            // The distance is the same one the nearest-point search minimised, and the sign comes
            // from an inside test on the same offset contour.
            radialDiff = Math.hypot(nearest[0] - offset, nearest[1] - z);
            boolean inside = pointInContour(
                    buildWorldContour(selectedTunnel, getContourOffset(), centerElev), offset, z);
            if (inside) radialDiff = -radialDiff;
        }
        tvRadial.setText("径向差: " + (Double.isNaN(radialDiff) ? "--" : fmtSignedCm(radialDiff)));

        // 路面高差 = Z - 路面高
        double paveElev = pavementElevAt(getCenterOffset(), centerElev);
        // Z minus the pavement height at the tunnel centre; NaN when no profile height exists.
        double heightDiff = !Double.isNaN(paveElev) ? (z - paveElev) : Double.NaN;
        tvPavement.setText("路面高差: " + (Double.isNaN(heightDiff) ? "--" : fmtSignedCm(heightDiff)));

        // 视图刷新：标出测量点，并以轮廓上的最近点为目标
        tunnelView.setCurrentPoint(offset, z, radialDiff);
        // showTarget also fills X/Y/Z and the station-setup values for the nearest contour point.
        showTarget(dispOffset, dispElev);

        // Writes the computed station into the field; the field is not focusable in this mode, so
        // its focus listener is not involved here.
        etStation.setText(formatStation(station));
    }

    /** 点 (x=偏距, y=高程) 到断面轮廓的最近点（轮廓线段投影） */
    private double[] nearestPointOnOffsetContour(double x, double y, double centerElev) {
        if (selectedTunnel == null || Double.isNaN(centerElev)) return new double[]{Double.NaN, Double.NaN};
        List<double[]> contour = buildWorldContour(selectedTunnel, getContourOffset(), centerElev);
        // An empty contour gives NaN for both coordinates, the same as having no section.
        if (contour.isEmpty()) return new double[]{Double.NaN, Double.NaN};
        double best = Double.MAX_VALUE;
        double bx = Double.NaN, by = Double.NaN;
        // The modulo index closes the polygon, so the last point also connects back to the first.
        for (int i = 0; i < contour.size(); i++) {
            double[] a = contour.get(i);
            double[] b = contour.get((i + 1) % contour.size());
            double[] p = projectPointToSegment(a, b, x, y);
            double d = Math.hypot(p[0] - x, p[1] - y);
            // Ties keep the earlier segment, because only a strictly smaller distance replaces the
            // best one.
            if (d < best) { best = d; bx = p[0]; by = p[1]; }
        }
        return new double[]{bx, by};
    }

    private double[] projectPointToSegment(double[] a, double[] b, double px, double py) {
        double ax = a[0], ay = a[1], bx = b[0], by = b[1];
        double abx = bx - ax, aby = by - ay;
        double ab2 = abx * abx + aby * aby;
        double t = 0;
        // Segments shorter than about 1e-6 m in length keep t at 0 and return point a, which
        // avoids dividing by nearly zero.
        if (ab2 >= 1e-12) t = ((px - ax) * abx + (py - ay) * aby) / ab2;
        // Clamping keeps the result on the segment. Example: a (0,0), b (2,0), p (3,1) gives t
        // 1.5, clamped to 1, so the point is (2,0).
        t = Math.max(0, Math.min(1, t));
        return new double[]{ax + t * abx, ay + t * aby};
    }

    /** 点是否在轮廓多边形内（射线法） */
    private boolean pointInContour(List<double[]> contour, double x, double y) {
        int n = contour.size();
        // Fewer than three points enclose no area, so such a contour never counts as containing
        // the point.
        if (n < 3) return false;
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = contour.get(i)[0], yi = contour.get(i)[1];
            double xj = contour.get(j)[0], yj = contour.get(j)[1];
            // The division is reached only when yi and yj lie on opposite sides of y, so they
            // differ and yj - yi is never zero there.
            boolean intersect = ((yi > y) != (yj > y))
                    && (x < (xj - xi) * (y - yi) / (yj - yi) + xi);
            if (intersect) inside = !inside;
        }
        return inside;
    }

    // ===================== 断面轮廓绘制 =====================
    /** 按当前桩号重画设计轮廓、偏移轮廓与路面；resetView 为 true 时重设视野 */
    private void updateTunnel(boolean resetView) {
        // Nothing is drawn until line data, a section and a station exist, or when the profile
        // gives no height.
        if (calculator == null || selectedTunnel == null || Double.isNaN(currentStation)) return;
        VerticalCurveCalculator vc = verticalCurveCalculator;
        double centerElev = vc != null ? vc.calculate(currentStation) : Double.NaN;
        if (Double.isNaN(centerElev)) return;
        double contourOff = getContourOffset();
        // The design contour (offset 0) and the offset contour are both passed, so the view can
        // show them together.
        List<double[]> world = buildWorldContour(selectedTunnel, 0.0, centerElev);
        List<double[]> contour = buildWorldContour(selectedTunnel, contourOff, centerElev);
        tunnelView.setContour(world, contour);
        tunnelView.setStationLabel(currentStation);
        tunnelView.setRoadSurface(buildRoadSurface(currentStation, centerElev));  // 路面
        // Gives the view the tunnel centre at pavement height, the zero that heights above
        // pavement are measured from.
        tunnelView.setTunnelCenter(getCenterOffset(), pavementElevAt(getCenterOffset(), centerElev));
        if (getMode() == MODE_FORWARD) {
            // With a straight wall the view also gets bottom and wall segments; both branches give
            // it the offset contour as capture points.
            if (selectedTunnel.straightWallHeight > 0) {
                // 有直墙：另给出底边/直墙捕捉线段
                tunnelView.setStraightWallSegments(buildStraightWallSegments(selectedTunnel, contourOff, centerElev));
                tunnelView.setCapturePoints(new ArrayList<>(contour));
            } else {
                // 无直墙：只用轮廓点捕捉
                tunnelView.setStraightWallSegments(new ArrayList<>());
                tunnelView.setCapturePoints(new ArrayList<>(contour));
            }
        } else {
            // Inverse mode clears all capture geometry so nothing can be picked.
            tunnelView.setStraightWallSegments(new ArrayList<>());      // 反算不捕捉
            tunnelView.setCapturePoints(new ArrayList<>());
        }
        if (resetView) tunnelView.showGlobalView();
    }

    /** 路面折线：左路肩外缘、左车道外缘、中分带左缘、轴线、中分带右缘、右车道外缘、右路肩外缘，
     *  各点为 (相对线路中线的横距, 高程)，高程 = 中心高程 + 宽度 × 横坡。 */
    private List<double[]> buildRoadSurface(double station, double centerElev) {
        List<double[]> pts = new ArrayList<>();
        // Returns an empty list when there is no profile height or no width/slope data;
        // pavementElevAt then falls back to the centre elevation.
        if (Double.isNaN(centerElev) || subgradeData == null || subgradeData.isEmpty()) return pts;
        MidSuperelevationCalc g = interpolateSubgrade(station);
        if (g == null) return pts;

        double W = g.medianW, w1 = g.leftLaneW, w0 = g.leftShoulderW;
        double w2 = g.rightLaneW, w3 = g.rightShoulderW;
        // Distances outward from the centre. Example: median 2, left lane 7.5, left shoulder 3
        // gives a 1, b 8.5, c 11.5.
        double a = W / 2, b = a + w1, c = b + w0, d = a + w2, e = d + w3;

        // The median edges lie at -a and +a, and their elevations are centerElev plus or minus a ×
        // median slope.
        double zM = centerElev + g.medianS * (-a);      // 中分带左缘
        double zN = centerElev + g.medianS * ( a);      // 中分带右缘
        double zB = centerElev + g.leftLaneW  * g.leftLaneS;            // 左车道外缘
        double zA = centerElev + g.leftLaneW  * g.leftLaneS + g.leftShoulderW  * g.leftShoulderS;  // 左路肩外缘
        double zC = centerElev + g.rightLaneW * g.rightLaneS;           // 右车道外缘
        double zD = centerElev + g.rightLaneW * g.rightLaneS + g.rightShoulderW * g.rightShoulderS; // 右路肩外缘

        // Points run from left to right, in the order pavementElevAt scans them.
        pts.add(new double[]{-c, zA});   // 左路肩外缘
        pts.add(new double[]{-b, zB});   // 左车道外缘
        pts.add(new double[]{-a, zM});   // 中分带左缘
        pts.add(new double[]{0, centerElev});  // 轴线
        pts.add(new double[]{ a, zN});   // 中分带右缘
        pts.add(new double[]{ d, zC});   // 右车道外缘
        pts.add(new double[]{ e, zD});   // 右路肩外缘
        return pts;
    }

    /** 按桩号在前后两条记录间线性插值路面宽度与横坡；超出范围取端点记录 */
    private MidSuperelevationCalc interpolateSubgrade(double station) {
        if (subgradeData == null || subgradeData.isEmpty()) return null;
        // A single record is used at every station, so no interpolation happens.
        if (subgradeData.size() == 1) return subgradeData.get(0);
        MidSuperelevationCalc prev = null, next = null;
        for (MidSuperelevationCalc s : subgradeData) {
            // prev ends as the last record at or before the station, and next as the first record
            // at or after it.
            if (s.station <= station) prev = s;
            if (s.station >= station && next == null) next = s;
        }
        // Before the first record or after the last one, the end record is used unchanged.
        if (prev == null) return subgradeData.get(0);
        if (next == null) return subgradeData.get(subgradeData.size() - 1);
        // On an exact match both names point to the same record, which is returned as is.
        if (next == prev) return prev;
        // Example: records at 100 and 200 and station 150 give t = 0.5, so every width and slope
        // is halfway between the two.
        double t = (station - prev.station) / (next.station - prev.station);
        MidSuperelevationCalc r = new MidSuperelevationCalc();
        r.medianW = lerp(prev.medianW, next.medianW, t);
        r.medianS = lerp(prev.medianS, next.medianS, t);
        r.leftLaneW = lerp(prev.leftLaneW, next.leftLaneW, t);
        r.leftLaneS = lerp(prev.leftLaneS, next.leftLaneS, t);
        r.rightLaneW = lerp(prev.rightLaneW, next.rightLaneW, t);
        r.rightLaneS = lerp(prev.rightLaneS, next.rightLaneS, t);
        r.leftShoulderW = lerp(prev.leftShoulderW, next.leftShoulderW, t);
        r.leftShoulderS = lerp(prev.leftShoulderS, next.leftShoulderS, t);
        r.rightShoulderW = lerp(prev.rightShoulderW, next.rightShoulderW, t);
        r.rightShoulderS = lerp(prev.rightShoulderS, next.rightShoulderS, t);
        return r;
    }

    /** 横距 s 处的路面高程：在 buildRoadSurface 折线上线性插值；超出路面范围或无路面数据时取中心高程 */
    private double pavementElevAt(double s, double centerElev) {
        // Returns centerElev unchanged when it is NaN or there is no width/slope data.
        if (Double.isNaN(centerElev) || subgradeData == null || subgradeData.isEmpty()) return centerElev;
        // The surface is built at currentStation, not at a station passed in, so callers must have
        // set currentStation first.
        List<double[]> rs = buildRoadSurface(currentStation, centerElev);  // (s, z) 点列
        if (rs.size() < 2) return centerElev;
        for (int i = 0; i < rs.size() - 1; i++) {
            double sa = rs.get(i)[0], sb = rs.get(i + 1)[0];
            // Checks both directions, so a segment matches whichever way its ends are ordered; the
            // first segment that contains s wins.
            if ((s >= sa && s <= sb) || (s <= sa && s >= sb)) {
                // Zero-width segments return their first elevation instead of dividing by zero.
                if (sb == sa) return rs.get(i)[1];
                return rs.get(i)[1] + (s - sa) / (sb - sa) * (rs.get(i + 1)[1] - rs.get(i)[1]);
            }
        }
        // Offsets beyond the outer shoulder edges use the centre elevation, not the nearest edge.
        return centerElev;
    }

    /** 断面局部轮廓 (横距, 高) → 世界系 (横距 + 中心偏距, 中心处路面高 + 高) */
    private List<double[]> buildWorldContour(Tunnel s, double contourOffset, double centerElev) {
        // Local points come from the section geometry grown by contourOffset; each is used as an
        // (offset, height) pair.
        List<double[]> local = new TunnelSectionGeometry(s, contourOffset).getContourPoints();
        List<double[]> world = new ArrayList<>();
        double co = getCenterOffset();          // 隧道中心偏距（横向）
        // Every local height is raised by the pavement elevation at the tunnel centre, so contours
        // move with the pavement slope at the centre.
        double zBase = pavementElevAt(co, centerElev);   // 隧道中心处路面高（竖向基准）
        for (double[] p : local) world.add(new double[]{p[0] + co, p[1] + zBase});
        return world;
    }

    /** 直墙捕捉线段（世界系）：{类型(1=底边/2=左直墙/3=右直墙), 起点横距, 起点高程, 终点横距, 终点高程} */
    private List<double[]> buildStraightWallSegments(Tunnel s, double contourOffset, double centerElev) {
        List<double[]> segs = new ArrayList<>();
        // The top angle may be stored as a DDDMMSS number or in degrees; half of it gives the
        // angle from vertical to the springing line.
        double h2 = tunnelAngleDeg(s.topAngle) / 2.0;
        // A half angle outside (0, 180) falls back to 90°, which puts the walls level with the
        // crown centre.
        double angRad = Math.toRadians(h2 <= 0 || h2 >= 180 ? 90 : h2);
        double rTop = s.topRadius + contourOffset;
        double fOff = s.topCpX, fDat = s.topCpY;            // 拱顶圆心（局部系）
        // Example: half angle 60°, rTop 5.5 and topCpX 0 put the walls at about ±4.763.
        double fIn  = fOff + Math.sin(angRad) * rTop;       // 右直墙横距（局部系）
        double fOut = fOff - Math.sin(angRad) * rTop;       // 左直墙横距（局部系）
        double fY   = fDat + rTop * Math.cos(angRad);       // 直墙上端（拱脚）高（局部系）
        // Height of the lower end of the wall. It is measured from the design springing
        // (topRadius, not rTop), then lowered by the wall height and the contour offset.
        // zWallBottom below holds this value and zWallTop holds the springing height fY.
        double wallBottomY = fDat + s.topRadius * Math.cos(angRad) - s.straightWallHeight - contourOffset;  // 直墙下端高（局部系）
        double co = getCenterOffset();
        double zBase = pavementElevAt(co, centerElev);
        // 转为世界系（与轮廓一致）
        double oWall = fOut + co, oIn = fIn + co;
        double zWallBottom = wallBottomY + zBase, zWallTop = fY + zBase;
        // Each segment is {type, start offset, start elevation, end offset, end elevation}, using
        // TunnelMapView's capture constants as types.
        segs.add(new double[]{TunnelMapView.CAPTURE_BOTTOM, oWall, zWallBottom, oIn,  zWallBottom});
        segs.add(new double[]{TunnelMapView.CAPTURE_SIDE_LEFT, oWall, zWallTop, oWall, zWallBottom});
        segs.add(new double[]{TunnelMapView.CAPTURE_SIDE_RIGHT, oIn,  zWallTop, oIn,  zWallBottom});
        return segs;
    }

    /** 度分秒（DDDMMSS 数值形式）→ 度；不大于 360 视为已是度 */
    private static double tunnelAngleDeg(double dms) {
        // Values up to 360 are taken as degrees already. Example: 1203045 splits into 120°, 30′,
        // 45″ and gives 120.5125.
        if (dms > 360) {
            double deg = Math.floor(dms / 10000.0);
            double m = dms - deg * 10000.0;
            double mi = Math.floor(m / 100.0);
            double s = m - mi * 100.0;
            return deg + mi / 60.0 + s / 3600.0;
        }
        return dms;
    }

    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    // ===================== 全站仪同步（正算） =====================
    private void updateInstrumentRows(TotalStationParser.MeasurementData m, double[] coords) {
        if (m == null || coords == null) { resetInstrumentRows(); return; }
        // The horizontal angle is used as degrees, the same unit as lastAzimuthDeg.
        double instHzDeg = m.hzAngle;
        double instVtRad = Math.toRadians(m.vtAngle);
        // Treats vtAngle as a zenith angle in degrees when taking the horizontal distance.
        // Example: slope 50 m at 80° gives about 49.24 m.
        double instDist = m.slopeDist * Math.sin(instVtRad);
        // The height from the observer's coordinates has the prism height still in it when the
        // parser gave none; the correction is applied at diffH.
        double instH = coords[2];

        double px = StationSetupActivity.stationCoord(prefs, "station_x");
        double py = StationSetupActivity.stationCoord(prefs, "station_y");
        // Without a station or a valid reading, all six rows go back to "--".
        if (Double.isNaN(instHzDeg) || Double.isNaN(instDist) || Double.isNaN(instH)
                || (px == 0 && py == 0)) {
            resetInstrumentRows();
            return;
        }

        tvInstAngle.setText("仪角: " + radToDmsString(Math.toRadians(instHzDeg)));
        tvInstDist.setText("仪距: " + fmtDistD(instDist));
        tvInstH.setText("仪高: " + fmtDistC(instH));

        // The instrument rows stay filled even when there is no target to compare with; only the
        // difference rows are blanked.
        if (Double.isNaN(lastAzimuthDeg) || Double.isNaN(lastDistance) || Double.isNaN(lastDesignH)) {
            tvDiffAngle.setText("角差: --");
            tvDiffDist.setText("距差: --");
            tvDiffH.setText("高差: --");
            return;
        }

        // Wraps the difference into [-180, 180). Example: instrument 350°, target 10° gives (520 %
        // 360 + 360) % 360 - 180 = -20°.
        double diffAngle = ((instHzDeg - lastAzimuthDeg + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double diffDist = instDist - lastDistance;
        // The same prism rule as the inverse input: subtract the typed prism height only when the
        // measurement carries none.
        double diffH = instH - (Double.isNaN(m.prismHeight) ? getPrismHeight() : 0) - lastDesignH;
        tvDiffAngle.setText("角差: " + formatSignedDms(diffAngle));
        tvDiffDist.setText("距差: " + fmtSignedD(diffDist));
        tvDiffH.setText("高差: " + fmtSignedC(diffH));
    }

    private void resetInstrumentRows() {
        // A null check on one field stands for all six; they are bound together in onContentReady.
        if (tvInstAngle == null) return;
        tvInstAngle.setText("仪角: --");
        tvInstDist.setText("仪距: --");
        tvInstH.setText("仪高: --");
        tvDiffAngle.setText("角差: --");
        tvDiffDist.setText("距差: --");
        tvDiffH.setText("高差: --");
    }

    // ===================== 二次修改联动 =====================
    /** 棱镜高等改了 → 重算放样目标/反算 */
    private void recalcStaking() {
        if (getMode() == MODE_FORWARD) {
            // Without a previous target there is nothing to recompute, so forward mode returns.
            if (Double.isNaN(lastStation) || Double.isNaN(lastOffset) || Double.isNaN(lastDesignH)) return;
            // Moves the station back to that of the last target, so an out-of-range station
            // entered since is not used.
            currentStation = lastStation;
            showTarget(lastOffset, lastDesignH);
        } else {
            calculateInverse();
        }
    }

    /** 偏距/断面改了 → 重画轮廓（重设视野）并重算 */
    private void recalcForCurrentInput() {
        // Forward mode redraws the contour at the current station, then rebuilds the last target.
        if (getMode() == MODE_FORWARD) {
            if (Double.isNaN(currentStation)) return;
            updateTunnel(true);
            recalcStaking();
        } else {
            calculateInverse();
        }
    }

    // ===================== 工具 =====================
    private boolean hasInverseInput() {
        // All three fields must hold finite numbers; loadLineData uses this before it runs an
        // inverse calculation.
        return isDouble(etMeasX) && isDouble(etMeasY) && isDouble(etMeasZ);
    }

    private boolean isDouble(EditText et) {
        try {
            String s = et.getText().toString().trim();
            return !s.isEmpty() && Double.isFinite(Double.parseDouble(s));
        } catch (NumberFormatException e) { return false; }
    }

    private void bindCommitOnFocusLoss(EditText et, Runnable action) {
        et.setOnEditorActionListener((v, actionId, ev) -> {
            // Only IME_ACTION_DONE is consumed; other editor actions keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) { action.run(); return true; }
            return false;
        });
        // Focus loss also commits, so the action can run after Done and again when the field later
        // loses focus.
        et.setOnFocusChangeListener((v, hasFocus) -> { if (!hasFocus) action.run(); });
    }

    private double parseStation(String text) {
        if (text == null || text.isEmpty()) return Double.NaN;
        try {
            // Strips K and + markers. Example: "K1+234.5" becomes "1234.5", which parses to 1234.5
            // m.
            String clean = text.trim().replace("K", "").replace("k", "").replace("+", "");
            return Double.parseDouble(clean);
        } catch (NumberFormatException e) { return Double.NaN; }
    }

    private String formatStation(double stationMeters) {
        // The cast truncates toward zero, so a negative remainder is moved into range below.
        int km = (int) (stationMeters / 1000);
        double rest = stationMeters % 1000.0;
        // 负桩号：把米数调到 [0, 1000)，避免出现 K0+-30.600 这样的写法
        if (rest < 0) { km = km - 1; rest = rest + 1000.0; }
        rest = Math.round(rest * 1000) / 1000.0;
        // Rounding can reach 1000. Example: 1999.9996 rounds to 1000.000 and carries into
        // "K2+000.000".
        if (rest >= 1000) { km++; rest -= 1000; }
        // %07.3f pads the metres to three integer digits. Example: 5.2 becomes "005.200".
        return String.format(Locale.US, "K%d+%07.3f", km, rest);
    }

    private String radToDmsString(double radians) {
        return DisplayFormatter.angle(this, radians);
    }

    private String formatSignedDms(double deg) {
        return DisplayFormatter.angleS(this, Math.toRadians(deg));  // 带符号的角差
    }

    private String fmtDistD(double m) { return DisplayFormatter.distM(this, m); }

    private String fmtDistC(double m) { return DisplayFormatter.coordM(this, m); }

    private String fmtCoord(double m) { return DisplayFormatter.coord(this, m); }

    private String fmtSignedC(double m) { return DisplayFormatter.coordS(this, m); }

    private String fmtSignedD(double m) { return DisplayFormatter.distS(this, m); }

    private String fmtSignedCm(double m) { return DisplayFormatter.coordSM(this, m); }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the stored section name current even when the activity is closed
        // without a new selection.
        saveTunnelSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks, but a load task already queued still runs.
        executor.shutdown();
    }
}
