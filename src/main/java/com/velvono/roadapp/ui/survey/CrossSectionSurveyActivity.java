/*
 * Drives a road cross-section stakeout screen in two modes. In forward mode a typed station, or a
 * point tapped on the cross-section view, becomes a target point. In inverse mode a measured X/Y/Z
 * becomes a station, an offset and a design elevation. Line geometry, superelevation rows, the
 * vertical profile and slope designs are loaded on a single background executor, then handed to
 * UI-thread fields in one step. Both modes work out the target's plane coordinates and the
 * azimuth, distance and height difference from the set-up station. They store the result in the
 * last* fields, which the instrument panel compares with live total-station readings.
 */
package com.velvono.roadapp.ui.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.survey.VerticalCurveCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.CrossSectionMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 断面测量工具 - 以断面视图为核心
 *
 * 两种模式：
 *   正算：输入桩号 → CrossSectionMapView 交互查看 → 用户捕获点时计算放样数据
 *   反算：输入测量坐标 → 自动计算桩号和偏距 → 自动计算放样数据
 *
 * 桩号和坐标均可手输，失焦或回车触发计算。
 */
public class CrossSectionSurveyActivity extends BaseSubActivity {

    /**
     * Spinner positions of the calc-mode list; getMode maps every position other than 1 to
     * forward.
     */
    private static final int MODE_FORWARD  = 0;
    private static final int MODE_INVERSE  = 1;

    /**
     * The private "survey_station" file holds the station set-up values and instrument height read
     * here, plus this screen's saved inputs; defaultPrefs is only read for the current project id.
     */
    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;

    // ── 输入控件 ──
    private EditText etStation;
    /**
     * Measured-coordinate fields, shown only in inverse mode; each edit is written to prefs by a
     * text watcher.
     */
    private EditText etMeasX, etMeasY, etMeasZ;
    /**
     * Prism height field; getPrismHeight falls back to 1.5 when its text does not parse.
     */
    private EditText etPrismHeight;
    private Spinner  spMode;
    private Spinner  spinnerSlope;
    /**
     * Container of the measured-coordinate fields, shown or hidden by applyMode.
     */
    private LinearLayout llInverseInput;
    private TextView tvHint;

    // ── 断面控件 ──
    private CrossSectionMapView crossSectionView;

    // ── 输出标签（放样数据）──
    private TextView tvStation, tvOffset, tvDesignZ;
    /**
     * Target outputs written identically by showTarget and calculateInverse.
     */
    private TextView tvPileX, tvPileY, tvPileZ;
    private TextView tvAzimuth, tvDistance, tvDh;

    // ── 仪器面板标签 ──
    private TextView tvInstAngle, tvInstDist, tvInstH;
    /**
     * Differences between the live instrument reading and the last stakeout result, filled by
     * updateInstrumentRows.
     */
    private TextView tvDiffAngle, tvDiffDist, tvDiffH;
    /**
     * Only used to check the connection before a measurement is handled.
     */
    private BluetoothService bluetoothService;

    // ── 数据 ──
    private CenterLineCalculator calculator;
    /**
     * Null until the first load finishes; every reader turns null into a NaN centre elevation.
     */
    private VerticalCurveCalculator verticalCurveCalculator;
    /**
     * When non-empty, list indices match slope spinner positions; the list is cleared and refilled
     * on each line load.
     */
    private final List<SlopeDesign> slopeDesigns = new ArrayList<>();
    /**
     * Null means no slope design: no slope is drawn, and offsets past the shoulder get the
     * shoulder elevation.
     */
    private SlopeDesign selectedSlope = null;

    /**
     * Sorted by station in loadLineData; interpolateSubgrade depends on that order to find
     * neighbours.
     */
    private List<MidSuperelevationCalc> subgradeData = new ArrayList<>();
    private List<VerticalProfile> profileData = new ArrayList<>();

    /**
     * Zero means no line is selected, and loadLineData then does nothing.
     */
    private long currentLineId = 0;
    /**
     * Station range of the loaded line; typed or restored stations outside it, with a 1e-6
     * tolerance, are rejected.
     */
    private double lineStartStation = 0;
    private double lineEndStation = 0;
    /**
     * NaN until a line loads or a station is entered; showTarget and updateCrossSection do nothing
     * while it is NaN.
     */
    private double currentStation = Double.NaN;
    /**
     * One thread, so database tasks run one at a time in submission order; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 上一次放样结果（用于计算角差/距差/高差）
    private double lastStation = Double.NaN;
    /**
     * Together with lastStation and lastDesignH these let recalcStaking replay the forward target,
     * and the start button centres the view on lastOffset/lastDesignH.
     */
    private double lastOffset = Double.NaN;
    private double lastTargetX = Double.NaN;
    private double lastTargetY = Double.NaN;
    /**
     * Stored in degrees because updateInstrumentRows compares it with the instrument's raw HZ
     * angle in degrees; NaN when the station is not set up.
     */
    private double lastAzimuthDeg = Double.NaN;
    private double lastDistance = Double.NaN;
    private double lastDesignH = Double.NaN;

    /**
     * Title and layout hooks consumed by BaseSubActivity.
     */
    @Override protected int getTitleRes() { return R.string.survey_cross_section; }
    @Override protected int getContentLayoutRes() { return R.layout.content_cross_section_survey; }

    @Override
    protected void onContentReady(View root) {
        // Views are bound first, then saved settings are restored (which calls applyMode), then
        // the line is loaded and the Bluetooth observer is attached.
        super.onContentReady(root);

        // Station set-up values and this screen's state share this file.
        prefs = getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // ── 控件引用 ──
        etPrismHeight = root.findViewById(R.id.et_prism_height);
        etStation = root.findViewById(R.id.et_station);
        etMeasX = root.findViewById(R.id.et_meas_x);
        etMeasY = root.findViewById(R.id.et_meas_y);
        etMeasZ = root.findViewById(R.id.et_meas_z);

        spMode = root.findViewById(R.id.sp_mode);
        spinnerSlope = root.findViewById(R.id.spinner_slope);
        llInverseInput = root.findViewById(R.id.ll_inverse_input);
        tvHint = root.findViewById(R.id.tv_hint);

        tvStation = root.findViewById(R.id.tv_station);
        tvOffset = root.findViewById(R.id.tv_offset);
        tvDesignZ = root.findViewById(R.id.tv_design_z);
        tvPileX = root.findViewById(R.id.tv_pile_x);
        tvPileY = root.findViewById(R.id.tv_pile_y);
        tvPileZ = root.findViewById(R.id.tv_pile_z);
        tvAzimuth = root.findViewById(R.id.tv_azimuth);
        tvDistance = root.findViewById(R.id.tv_distance);
        tvDh = root.findViewById(R.id.tv_dh);

        tvInstAngle = root.findViewById(R.id.tv_inst_angle);
        tvInstDist = root.findViewById(R.id.tv_inst_dist);
        tvInstH = root.findViewById(R.id.tv_inst_h);
        tvDiffAngle = root.findViewById(R.id.tv_diff_angle);
        tvDiffDist = root.findViewById(R.id.tv_diff_dist);
        tvDiffH = root.findViewById(R.id.tv_diff_h);

        crossSectionView = root.findViewById(R.id.crossSectionView);

        // ── 模式下拉 ──
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this,
                R.array.calc_modes, R.layout.item_spinner_small);
        // Both spinners use the same small item and dropdown layouts.
        modeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spMode.setAdapter(modeAdapter);
        // Each reported selection re-applies the mode and saves it, including the selection made
        // while restoring settings.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                applyMode(pos);
                prefs.edit().putInt("cs_mode", pos).apply();
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        // ── 边坡下拉 ──
        spinnerSlope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // With no slope designs the adapter holds one placeholder item, so position 0 is
                // outside the empty list and is ignored.
                if (pos >= 0 && pos < slopeDesigns.size()) {
                    selectedSlope = slopeDesigns.get(pos);
                    saveSlopeSetting();
                    recalcForCurrentInput();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        // ── 输入框事件绑定 ──
        bindCommitOnFocusLoss(etStation, this::applyStationInput);
        bindCommitOnFocusLoss(etMeasX, this::calculateInverse);
        bindCommitOnFocusLoss(etMeasY, this::calculateInverse);
        bindCommitOnFocusLoss(etMeasZ, this::calculateInverse);
        // A new prism height replays the last result, because the height difference depends on it.
        bindCommitOnFocusLoss(etPrismHeight, this::recalcStaking);

        // ── 断面视图触摸 → 清输入框焦点 ──
        crossSectionView.setOnTouchListener((v, event) -> {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                if (focused instanceof EditText) focused.clearFocus();
            }
            return false;
        });
        // ── 捕获点回调（正算模式）──
        crossSectionView.setOnCaptureListener(this::onCaptureBreakpoint);

        // ── 视图按钮 ──
        root.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // 定位到上次目标点
            if (!Double.isNaN(lastOffset)) {
                // Re-centres on the last target point; with no result yet it falls back to the
                // whole section.
                crossSectionView.centerOnPoint(lastOffset, lastDesignH);
            } else {
                crossSectionView.showGlobalView();
            }
        });
        // Zooms back out to the whole section without changing any data.
        root.findViewById(R.id.btn_reset_view).setOnClickListener(v ->
                crossSectionView.showGlobalView());

        // ── 恢复设置 ──
        loadSavedSettings();

        // ── 加载线路 ──
        loadLines();

        // ── BluetoothService ──
        bluetoothService = BluetoothService.getInstance(this);

        // ── 蓝牙测量观察者 ──
        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            // Measurements arriving while the link is down, or null values, are ignored.
            if (data == null || !bluetoothService.isConnected()) return;

            // Station coordinates come from the set-up screen's prefs; instrument height defaults
            // to 0.
            double stX = StationSetupActivity.stationCoord(prefs, "station_x");
            double stY = StationSetupActivity.stationCoord(prefs, "station_y");
            double stH = StationSetupActivity.stationCoord(prefs, "station_h");
            double instH = prefs.getFloat("instrument_height", 0f);

            // A null coordinate array, or a line not yet loaded, ends handling for this
            // measurement.
            double[] coords = TotalStationParser.computeTargetCoords(stX, stY, stH, instH, data);
            if (coords == null || calculator == null) return;

            // setText fires the text watchers, so the filled values are saved; calculateInverse is
            // called directly because no focus change happens.
            if (getMode() == MODE_INVERSE) {
                // 反算模式：自动填入测量坐标并触发计算
                etMeasX.setText(String.format(Locale.US, "%.4f", coords[0]));
                etMeasY.setText(String.format(Locale.US, "%.4f", coords[1]));
                // When the measurement has a NaN prism height, the entry field's prism height is
                // subtracted from Z; otherwise Z is used as computed.
                etMeasZ.setText(String.format(Locale.US, "%.4f", coords[2] - (Double.isNaN(data.prismHeight) ? getPrismHeight() : 0)));
                calculateInverse();
            } else {
                // 正算模式：更新仪器面板（对比当前断面放样数据）
                updateInstrumentRows(data, coords);
            }
        });
    }

    // ═══════════════════════════════════════════════════════════
    //  模式切换
    // ═══════════════════════════════════════════════════════════

    private void applyMode(int mode) {
        // Any mode other than forward is treated as inverse here.
        boolean isForward = (mode == MODE_FORWARD);
        llInverseInput.setVisibility(isForward ? View.GONE : View.VISIBLE);
        // The station field is editable only in forward mode; in inverse mode calculateInverse
        // writes it as an output.
        etStation.setFocusableInTouchMode(isForward);
        etStation.setFocusable(isForward);

        // 正算模式启用捕获回调，反算模式禁用
        crossSectionView.setOnCaptureListener(isForward ? this::onCaptureBreakpoint : null);

        if (isForward) {
            // The hint text tells the user which inputs drive the current mode.
            tvHint.setText("正算:输入桩号后点击断面折点捕获");
            // 正算模式不画目标标记，避免反算残留
            crossSectionView.setCurrentPoint(Double.NaN, Double.NaN, Double.NaN,
                    Double.NaN, Double.NaN, Double.NaN);
            // Redraws and resets the view only once a station is known.
            if (!Double.isNaN(currentStation)) {
                updateCrossSection(true);
            }
            // Replays the last forward target, if one exists, so the labels match the new mode.
            recalcStaking();
        } else {
            tvHint.setText("反算:输入测量坐标自动计算");
            // The forward target marker is removed before the inverse result is drawn.
            crossSectionView.clearTargetPoint();
            // Returns early while the line is not loaded or the coordinates do not parse.
            calculateInverse();
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  持久化
    // ═══════════════════════════════════════════════════════════

    private void loadSavedSettings() {
        // Default 1.5 matches the fallback in getPrismHeight.
        float ph = prefs.getFloat("staking_prism_height", 1.5f);
        etPrismHeight.setText(String.format(Locale.US, "%.2f", ph));

        // 恢复模式
        int savedMode = prefs.getInt("cs_mode", 0);
        // The spinner callback runs applyMode again later, but calling it directly puts the views
        // in the saved mode at once.
        spMode.setSelection(savedMode);
        applyMode(savedMode);

        // 恢复桩号
        etStation.setText(prefs.getString("cs_station", ""));

        // 恢复测量坐标
        etMeasX.setText(prefs.getString("cs_meas_x", ""));
        // Restored as raw strings; they are parsed only when a calculation runs.
        etMeasY.setText(prefs.getString("cs_meas_y", ""));
        etMeasZ.setText(prefs.getString("cs_meas_z", ""));

        // 变化时保存
        etPrismHeight.addTextChangedListener(simpleFloatSaver("staking_prism_height"));
        // Watchers are attached after the texts are restored, so restoring does not write the same
        // values back.
        etStation.addTextChangedListener(simpleStringSaver("cs_station"));
        etMeasX.addTextChangedListener(simpleStringSaver("cs_meas_x"));
        etMeasY.addTextChangedListener(simpleStringSaver("cs_meas_y"));
        etMeasZ.addTextChangedListener(simpleStringSaver("cs_meas_z"));
    }

    /**
     * Every change is saved, including programmatic setText calls, so the saved station is the
     * normalized "K..+..." text that parseStation reads back.
     */
    private TextWatcher simpleStringSaver(String key) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                prefs.edit().putString(key, s == null ? "" : s.toString()).apply();
            }
        };
    }

    /**
     * Blank or unparsable text is not saved, leaving the last valid value in prefs.
     */
    private TextWatcher simpleFloatSaver(String key) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                try {
                    if (s == null || s.toString().trim().isEmpty()) return;
                    prefs.edit().putFloat(key, Float.parseFloat(s.toString().trim())).apply();
                } catch (NumberFormatException ignored) {}
            }
        };
    }

    /**
     * The slope is saved by name, with nameless designs stored as the placeholder; designs that
     * share a name all restore to the first match.
     */
    private void saveSlopeSetting() {
        if (selectedSlope != null) {
            prefs.edit().putString("cs_slope_name",
                    selectedSlope.name != null ? selectedSlope.name : "未命名").apply();
        }
    }

    /**
     * Derived from the spinner each time, so it always matches what is shown.
     */
    private int getMode() {
        return spMode.getSelectedItemPosition() == MODE_INVERSE ? MODE_INVERSE : MODE_FORWARD;
    }

    /**
     * Empty or bad text makes parseDouble throw, and the 1.5 default is returned.
     */
    private double getPrismHeight() {
        try { return Double.parseDouble(etPrismHeight.getText().toString().trim()); }
        catch (NumberFormatException e) { return 1.5; }
    }

    // ═══════════════════════════════════════════════════════════
    //  线路加载
    // ═══════════════════════════════════════════════════════════

    private void loadLines() {
        // Runs on the executor. It tries the project's active line first, then the first active
        // line overall, then the first line in the list.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            long projectId = defaultPrefs.getLong("current_project_id", 0);
            RoadLine selected = null;
            // A project id of 0 means no project, so the project lookup is skipped.
            if (projectId > 0) selected = db.roadLineDao().getActiveByProject(projectId);
            if (selected == null) {
                List<RoadLine> projectLines = db.roadLineDao().getAll();
                if (!projectLines.isEmpty()) {
                    for (RoadLine l : projectLines) { if (l.isActive) { selected = l; break; } }
                    if (selected == null) selected = projectLines.get(0);
                }
            }

            final RoadLine finalLine = selected;
            runOnUiThread(() -> {
                // With no line at all the id is reset and nothing else is loaded.
                if (finalLine == null) {
                    currentLineId = 0;
                    Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                currentLineId = finalLine.id;
                // Queues the data load as a second executor task.
                loadLineData();
            });
        });
    }

    /**
     * Reads every table for the line off the UI thread, builds the calculators, then installs them
     * on the UI thread and draws the first section.
     */
    private void loadLineData() {
        if (currentLineId == 0) return;

        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);

            // Sorted by start station so the line range can be read from the first and last rows.
            List<MidCenterPileCoord> pileCoords = db.midCenterPileCoordDao().getByRoadLine(currentLineId);
            if (pileCoords == null) pileCoords = new ArrayList<>();
            Collections.sort(pileCoords, Comparator.comparingDouble(p -> p.startStation));

            List<LineElement> elements = new ArrayList<>();
            // Each pile-coordinate row is copied field by field into a LineElement, the input type
            // of CenterLineCalculator.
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
            // Built even when the list is empty; the missing-data toast below follows from the
            // empty list.
            final CenterLineCalculator newCalculator = new CenterLineCalculator(elements);

            List<MidSuperelevationCalc> loadedSubgrade = db.midSuperelevationCalcDao().getByRoadLine(currentLineId);
            final List<MidSuperelevationCalc> newSubgrade = loadedSubgrade != null ? loadedSubgrade : new ArrayList<>();
            // Sorted so interpolateSubgrade can find bracketing rows by scanning once.
            Collections.sort(newSubgrade, Comparator.comparingDouble(r -> r.station));

            List<VerticalProfile> loadedProfile = db.verticalProfileDao().getByRoadLine(currentLineId);
            final List<VerticalProfile> newProfile = loadedProfile != null ? loadedProfile : new ArrayList<>();
            // The profile is sorted by station before the vertical curve calculator is built from
            // it.
            Collections.sort(newProfile, Comparator.comparingDouble(p -> p.station));
            final VerticalCurveCalculator newVertical = new VerticalCurveCalculator(newProfile);

            final List<SlopeDesign> slopes = db.slopeDesignDao().getByRoadLine(currentLineId);

            // Only plane geometry decides whether the line is usable; missing superelevation just
            // leaves the section undrawn.
            boolean hasData = !pileCoords.isEmpty();
            final List<MidCenterPileCoord> finalPileCoords = pileCoords;

            // Fields are swapped on the UI thread, where the input and view callbacks that read
            // them also run.
            runOnUiThread(() -> {
                calculator = newCalculator;
                subgradeData = newSubgrade;
                profileData = newProfile;
                verticalCurveCalculator = newVertical;
                slopeDesigns.clear();
                if (slopes != null) slopeDesigns.addAll(slopes);
                // Without plane data the new calculators stay in place, but the range, slope
                // spinner and station are not set.
                if (!hasData) {
                    Toast.makeText(this, "当前线路无平面参数数据，请先计算或导入含中间计算表的Excel", Toast.LENGTH_LONG).show();
                    return;
                }

                // Range from the first row's start to the last row's end, e.g. rows 0–500 …
                // 4500–5000 give 0–5000.
                lineStartStation = finalPileCoords.get(0).startStation;
                lineEndStation = finalPileCoords.get(finalPileCoords.size() - 1).endStation;

                // Rebuilt after slopeDesigns is refilled so positions line up with list indices.
                setupSlopeSpinner();

                // Only on the first load: a saved station inside the range is kept, otherwise the
                // line start is used; e.g. a saved 6000 on a 0–5000 line becomes 0.
                if (Double.isNaN(currentStation)) {
                    double saved = parseStation(prefs.getString("cs_station", ""));
                    if (!Double.isNaN(saved) && saved >= lineStartStation - 1e-6 && saved <= lineEndStation + 1e-6) {
                        currentStation = saved;
                    } else {
                        currentStation = lineStartStation;
                    }
                }
                // Shows the normalized station text, which the text watcher also saves.
                etStation.setText(formatStation(currentStation));
                updateCrossSection(true); // 初始加载时缩放到全断面

                // 如果正算模式，更新一次仪表盘目标
                if (getMode() == MODE_FORWARD) {
                    // The initial forward target sits on the centre line (offset 0) at the profile
                    // elevation; no target is shown if that is NaN.
                    double designZ = (verticalCurveCalculator != null) ? verticalCurveCalculator.calculate(currentStation) : Double.NaN;
                    if (!Double.isNaN(designZ)) {
                        showTarget(0, designZ);
                    }
                } else if (hasInverseInput()) {
                    // Inverse mode recomputes right away only if all three restored coordinates
                    // are valid numbers.
                    calculateInverse();
                }
            });
        });
    }

    // ═══════════════════════════════════════════════════════════
    //  边坡下拉
    // ═══════════════════════════════════════════════════════════

    private void setupSlopeSpinner() {
        // When the list is empty, one placeholder entry keeps the spinner non-empty.
        List<String> names = new ArrayList<>();
        for (SlopeDesign sd : slopeDesigns) {
            names.add(sd.name != null ? sd.name : "未命名");
        }
        if (names.isEmpty()) names.add("无边坡数据");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, names);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerSlope.setAdapter(adapter);

        // Selects the first design by default, then the first one whose name matches the saved
        // name.
        if (!slopeDesigns.isEmpty()) {
            selectedSlope = slopeDesigns.get(0);
            String savedName = prefs.getString("cs_slope_name", null);
            if (savedName != null) {
                for (int i = 0; i < slopeDesigns.size(); i++) {
                    String n = slopeDesigns.get(i).name != null ? slopeDesigns.get(i).name : "未命名";
                    if (savedName.equals(n)) {
                        selectedSlope = slopeDesigns.get(i);
                        // Passing false for animate moves the spinner position without animation
                        // when restoring.
                        spinnerSlope.setSelection(i, false);
                        return;
                    }
                }
            }
            // No saved name matched, so position 0 is shown to match selectedSlope.
            spinnerSlope.setSelection(0, false);
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  核心计算 — 正算
    // ═══════════════════════════════════════════════════════════

    private void applyStationInput() {
        // 仅正算模式
        if (getMode() != MODE_FORWARD) return;

        // "--" is the placeholder that revertStationDisplay writes, so it is not treated as input.
        String input = etStation.getText().toString().trim();
        if (input.isEmpty() || input.equals("--")) return;

        // e.g. "K1+234.5" has K and + removed and parses to 1234.5.
        double station = parseStation(input);
        if (Double.isNaN(station)) {
            Toast.makeText(this, "桩号格式无效", Toast.LENGTH_SHORT).show();
            // A bad entry puts back the last target's station, so the field never keeps rejected
            // text.
            revertStationDisplay();
            return;
        }
        // Stations outside the loaded line are rejected with the same 1e-6 tolerance used on
        // restore.
        if (station < lineStartStation - 1e-6 || station > lineEndStation + 1e-6) {
            Toast.makeText(this, "桩号超出线路范围", Toast.LENGTH_SHORT).show();
            revertStationDisplay();
            return;
        }

        // The new station applies from here on; a target captured at an older station is dropped
        // by the next showTarget.
        currentStation = station;
        // Rewrites the field in canonical form, e.g. 1234.5 becomes "K1+234.500".
        etStation.setText(formatStation(station));
        // A station typed by the user resets pan and zoom to the whole section.
        updateCrossSection(true); // 用户手动换站，重置视图

        // 实时刷新仪表盘的中央目标线设计高程
        double designZ = (verticalCurveCalculator != null) ? verticalCurveCalculator.calculate(station) : Double.NaN;
        // The target moves back to the centre line, replacing any earlier captured point.
        if (!Double.isNaN(designZ)) {
            showTarget(0, designZ);
        }
    }

    private void revertStationDisplay() {
        // Reverts to the station of the last computed target, or "--" before the first one.
        if (!Double.isNaN(lastStation)) {
            etStation.setText(formatStation(lastStation));
        } else {
            etStation.setText("--");
        }
    }

    /** 正算模式：用户点击断面折点后的回调 */
    private void onCaptureBreakpoint(double inputOffsetX, double designH) {
        // The listener is cleared in inverse mode; this check also guards against a late callback.
        if (getMode() != MODE_FORWARD) return; // 防御检查，反算模式不响应
        // A tap before the line or station is loaded is ignored.
        if (calculator == null || Double.isNaN(currentStation)) return;

        // The tapped offset and elevation become the target, and the toast echoes them.
        showTarget(inputOffsetX, designH);
        Toast.makeText(this,
                "已捕获折点 偏距 " + DisplayFormatter.distM(this, Math.abs(inputOffsetX)) + " 高程 " + DisplayFormatter.coordM(this, designH), Toast.LENGTH_SHORT).show();
    }

    /** 公共逻辑：计算放样数据并更新 UI 标签及断面上的目标点 */
    private void showTarget(double inputOffsetX, double targetH) {
        // Forward-mode counterpart of the second half of calculateInverse, using the given offset
        // and elevation instead of measured values.
        if (calculator == null || Double.isNaN(currentStation)) return;

        // calculate returns [x, y, azimuth] for the station; the azimuth is in radians, as the
        // sin/cos below need.
        double[] center = calculator.calculate(currentStation);
        double cx = center[0], cy = center[1], az = center[2];
        // 规则：右点 inputOffsetX > 0，左点 inputOffsetX < 0。dx = -sin * offset (向右加正偏)
        double targetX = cx - Math.sin(az) * inputOffsetX;
        double targetY = cy + Math.cos(az) * inputOffsetX;

        // 保存上一次结果
        lastStation = currentStation;
        // These feed recalcStaking and the start button.
        lastOffset = inputOffsetX;
        lastDesignH = targetH;
        lastTargetX = targetX;
        lastTargetY = targetY;

        // 画到断面上
        crossSectionView.setTargetPoint(inputOffsetX, targetH);

        // 放样方位角/距离/高差
        double stX = StationSetupActivity.stationCoord(prefs, "station_x");
        double stY = StationSetupActivity.stationCoord(prefs, "station_y");
        double stH = StationSetupActivity.stationCoord(prefs, "station_h");
        double prismH = getPrismHeight();
        double instH = prefs.getFloat("instrument_height", 0f);

        double azimuthRad = Double.NaN, distM = Double.NaN, dh = Double.NaN;
        // A station at exactly (0, 0) is treated as not set up; azimuth, distance and height
        // difference then stay NaN.
        if (!(stX == 0 && stY == 0)) {
            double dx = targetX - stX, dy = targetY - stY;
            // atan2(dy, dx) is measured from the X axis toward Y and wrapped to [0, 2π); e.g. dx
            // 0, dy -5 gives -π/2, which becomes 3π/2.
            double azRad = Math.atan2(dy, dx);
            if (azRad < 0) azRad += 2 * Math.PI;
            azimuthRad = azRad;
            // Horizontal distance between station and target.
            distM = Math.sqrt(dx * dx + dy * dy);
            // e.g. target 100.000, prism 1.500, station 98.000, instrument 1.600 gives +1.900.
            dh = targetH + prismH - stH - instH;
        }

        // 更新 UI（传入原始值让 DisplayFormatter 处理单位/精度）
        String side = inputOffsetX >= 0 ? "右" : "左";
        // Labels get raw values; DisplayFormatter applies units and precision.
        tvStation.setText("桩号: " + formatStation(currentStation));
        // An offset of exactly 0 is shown as right.
        tvOffset.setText("偏距: " + side + DisplayFormatter.distM(this, Math.abs(inputOffsetX)));
        tvDesignZ.setText("设计高: " + DisplayFormatter.coordM(this, targetH));
        tvPileX.setText("X: " + DisplayFormatter.coord(this, targetX));
        tvPileY.setText("Y: " + DisplayFormatter.coord(this, targetY));
        tvPileZ.setText("Z: " + DisplayFormatter.coord(this, targetH));
        tvAzimuth.setText("方位角: " + radToDmsString(azimuthRad));
        tvDistance.setText("距离: " + fmtDistD(distM));
        tvDh.setText("高差: " + fmtSignedC(dh));

        // Kept in degrees for comparison with the instrument's HZ reading.
        lastAzimuthDeg = Double.isNaN(azimuthRad) ? Double.NaN : Math.toDegrees(azimuthRad);
        lastDistance = distM;
        lastDesignH = targetH;
    }

    // ═══════════════════════════════════════════════════════════
    //  核心计算 — 反算
    // ═══════════════════════════════════════════════════════════

    private void calculateInverse() {
        // Runs only in inverse mode; every inverse trigger also passes through here.
        if (getMode() != MODE_INVERSE) return;
        // A toast tells the user the line is not loaded yet.
        if (calculator == null) {
            Toast.makeText(this, "线路数据未加载", Toast.LENGTH_SHORT).show();
            return;
        }

        double measX, measY, measZ;
        try {
            // Any empty or unparsable coordinate ends the calculation silently.
            measX = Double.parseDouble(etMeasX.getText().toString().trim());
            measY = Double.parseDouble(etMeasY.getText().toString().trim());
            measZ = Double.parseDouble(etMeasZ.getText().toString().trim());
        } catch (NumberFormatException e) {
            return; // 静默，只有三个输入都填好才算
        }

        // inverse returns the station at index 0 and the signed offset (right positive) at index
        // 1.
        double[] result = calculator.inverse(measX, measY);
        double station = result[0];
        // The measured Z is not used to find the station or offset, only for elevation comparisons
        // below.
        double pileOffsetX = result[1];

        // 更新桩号（反算得到的桩号也回显）
        currentStation = station;

        // 算设计高
        double centerH = (verticalCurveCalculator != null) ? verticalCurveCalculator.calculate(station) : Double.NaN;

        // 算边坡面上设计高程
        MidSuperelevationCalc rec = interpolateSubgrade(station);
        // Without a superelevation row the design height stays at the centre-line elevation.
        double designH = centerH;
        if (rec != null) {
            // Within the carriageway the road surface is used; beyond the shoulder the selected
            // slope polyline is used.
            designH = calcDesignElevAtOffset(rec, centerH, pileOffsetX);
        }

        // 画断面
        updateCrossSection(false); // 反算时不重置视图避免乱跳

        // 算边坡线方向距离
        double slopeDistance = Double.NaN;
        // Without a superelevation row there is no shoulder edge to measure from, so the distance
        // stays NaN.
        if (rec != null) {
            slopeDistance = calcSlopeDistance(rec, pileOffsetX, measZ, centerH);
        }

        // 画当前点
        crossSectionView.setCurrentPoint(pileOffsetX, measZ, centerH, station, designH, slopeDistance);

        // 算目标坐标（用中心线 calculate + 偏距公式）
        double[] center = calculator.calculate(station);
        // Same offset formula as showTarget, so both modes put targets in the same place.
        double cx = center[0], cy = center[1], az = center[2];
        // 规则：右点 inputOffsetX > 0，左点 inputOffsetX < 0。dx = -sin * offset (向右加正偏)
        double targetX = cx - Math.sin(az) * pileOffsetX;
        double targetY = cy + Math.cos(az) * pileOffsetX;

        // 保存
        lastStation = station;
        // These match the forward fields so recalcStaking and the instrument panel work after an
        // inverse run.
        lastOffset = pileOffsetX;
        lastDesignH = designH; // 反算的设计高取边坡值
        lastTargetX = targetX;
        lastTargetY = targetY;

        // 放样方位角/距离/高差
        double stX = StationSetupActivity.stationCoord(prefs, "station_x");
        // The set-up station comes from the same prefs as in forward mode.
        double stY = StationSetupActivity.stationCoord(prefs, "station_y");
        double stH = StationSetupActivity.stationCoord(prefs, "station_h");
        double prismH = getPrismHeight();
        double instH = prefs.getFloat("instrument_height", 0f);

        double azimuthRad = Double.NaN, distM = Double.NaN, dh = Double.NaN;
        // Same (0, 0) "not set up" check as in showTarget.
        if (!(stX == 0 && stY == 0)) {
            double dx = targetX - stX, dy = targetY - stY;
            double azRad = Math.atan2(dy, dx);
            if (azRad < 0) azRad += 2 * Math.PI;
            azimuthRad = azRad;
            distM = Math.sqrt(dx * dx + dy * dy);
            // The height difference uses the design elevation at the offset, not the measured Z.
            dh = designH + prismH - stH - instH;
        }

        // 更新 UI（传入原始值让 DisplayFormatter 处理单位/精度）
        String side = pileOffsetX >= 0 ? "右" : "左";
        // Writes the computed station into the field; the watcher saves it, and no focus event
        // fires, so no forward recalculation runs.
        etStation.setText(formatStation(station));
        tvStation.setText("桩号: " + formatStation(station));
        tvOffset.setText("偏距: " + side + DisplayFormatter.distM(this, Math.abs(pileOffsetX)));
        tvDesignZ.setText("设计高: " + DisplayFormatter.coordM(this, designH));
        tvPileX.setText("X: " + DisplayFormatter.coord(this, targetX));
        tvPileY.setText("Y: " + DisplayFormatter.coord(this, targetY));
        tvPileZ.setText("Z: " + DisplayFormatter.coord(this, designH));
        tvAzimuth.setText("方位角: " + radToDmsString(azimuthRad));
        tvDistance.setText("距离: " + fmtDistD(distM));
        tvDh.setText("高差: " + fmtSignedC(dh));

        // Stored in degrees for the instrument comparison.
        lastAzimuthDeg = Double.isNaN(azimuthRad) ? Double.NaN : Math.toDegrees(azimuthRad);
        lastDistance = distM;
        lastDesignH = designH;
    }

    // ═══════════════════════════════════════════════════════════
    //  仪器面板更新
    // ═══════════════════════════════════════════════════════════

    private void updateInstrumentRows(TotalStationParser.MeasurementData m, double[] coords) {
        // Missing data blanks every instrument row.
        if (m == null || coords == null) { resetInstrumentRows(); return; }

        // 仪角：HZ 原始值直接显示
        double instAz = m.hzAngle;
        // 仪距：仪器水平距离（斜距 × sin(天顶角)）
        double vDeg = m.vtAngle;
        // vtAngle is used as a zenith angle in degrees; horizontal distance = slope × sin(zenith),
        // e.g. 100 m at 80° gives about 98.48 m.
        double vRad = Math.toRadians(vDeg);
        double instDist = m.slopeDist * Math.sin(vRad);
        // 仪高：目标实测高程（coords[2]）
        double instH = coords[2];

        // Only the plane coordinates are needed here, for the not-set-up check.
        double stX = StationSetupActivity.stationCoord(prefs, "station_x");
        double stY = StationSetupActivity.stationCoord(prefs, "station_y");
        // A NaN reading or a station at (0, 0) blanks the rows instead of showing partial values.
        if (Double.isNaN(instAz) || Double.isNaN(instDist) || Double.isNaN(instH)
                || (stX == 0 && stY == 0)) {
            resetInstrumentRows();
            return;
        }

        // The raw HZ degrees are turned into radians for the shared angle formatter.
        tvInstAngle.setText("仪角: " + radToDmsString(Math.toRadians(instAz)));
        tvInstDist.setText("仪距: " + fmtDistD(instDist));
        tvInstH.setText("仪高: " + fmtDistC(instH));

        // 角差/距差/高差：有上次放样结果时计算
        if (!Double.isNaN(lastAzimuthDeg) && !Double.isNaN(lastDistance)
                && !Double.isNaN(lastDesignH)) {
            // Wraps the difference into [-180, 180); the second modulo fixes Java's negative
            // remainders. e.g. 359 vs 1 gives -2, and 1 vs 359 gives +2.
            double diffAngleDeg = ((instAz - lastAzimuthDeg + 180) % 360 + 360) % 360 - 180;
            tvDiffAngle.setText("角差: " + formatSignedDms(diffAngleDeg));
            // Positive means the instrument reads farther than the target.
            tvDiffDist.setText("距差: " + fmtSignedD(instDist - lastDistance));
            // The prism height is removed from the measured elevation only when the reading has
            // none, matching how inverse mode fills Z.
            tvDiffH.setText("高差: " + fmtSignedC(instH - (Double.isNaN(m.prismHeight) ? getPrismHeight() : 0) - lastDesignH));
        } else {
            tvDiffAngle.setText("角差: --");
            tvDiffDist.setText("距差: --");
            tvDiffH.setText("高差: --");
        }
    }

    /**
     * Returns early if the labels are not bound yet.
     */
    private void resetInstrumentRows() {
        if (tvInstAngle == null) return;
        tvInstAngle.setText("仪角: --");
        tvInstDist.setText("仪距: --");
        tvInstH.setText("仪高: --");
        tvDiffAngle.setText("角差: --");
        tvDiffDist.setText("距差: --");
        tvDiffH.setText("高差: --");
    }

    // ═══════════════════════════════════════════════════════════
    //  重算（棱镜高或边坡变化时）
    // ═══════════════════════════════════════════════════════════

    private void recalcStaking() {
        // Forward mode restores currentStation to the last target's station, then rebuilds that
        // target with the current prism height and set-up values.
        if (getMode() == MODE_FORWARD) {
            if (!Double.isNaN(lastStation) && !Double.isNaN(lastOffset) && !Double.isNaN(lastDesignH)) {
                currentStation = lastStation;
                showTarget(lastOffset, lastDesignH);
            }
        } else {
            // Inverse mode just recomputes from the coordinate fields.
            calculateInverse();
        }
    }

    /** 边坡或其他条件变化时重算当前放样结果 */
    private void recalcForCurrentInput() {
        // A slope change in forward mode redraws the section at the current station and resets the
        // view before replaying the target.
        if (getMode() == MODE_FORWARD) {
            if (!Double.isNaN(currentStation)) {
                updateCrossSection(true); // 换边坡后重置平移缩放
                recalcStaking();
            }
        } else {
            calculateInverse();
        }
    }

    /**
     * Used after loading to decide whether inverse mode can compute at once.
     */
    private boolean hasInverseInput() {
        return isDouble(etMeasX) && isDouble(etMeasY) && isDouble(etMeasZ);
    }

    private boolean isDouble(EditText et) {
        // The isFinite check rejects text such as "NaN" or "Infinity", which parseDouble accepts.
        try { String t = et.getText().toString().trim(); return !t.isEmpty() && Double.isFinite(Double.parseDouble(t)); }
        catch (NumberFormatException e) { return false; }
    }

    // ═══════════════════════════════════════════════════════════
    //  断面绘制
    // ═══════════════════════════════════════════════════════════

    /**
     * @param resetView true=用户主动输入/切模式，重置平移和缩放到全局视图；
     *                  false=内部更新（反算），保持用户当前视图。
     */
    private void updateCrossSection(boolean resetView) {
        // Drawing needs plane geometry, at least one superelevation row and a station; otherwise
        // the previous drawing stays.
        if (calculator == null || subgradeData.isEmpty() || Double.isNaN(currentStation)) {
            return;
        }

        // A NaN centre elevation carries through to every point built below.
        double centerH = (verticalCurveCalculator != null) ? verticalCurveCalculator.calculate(currentStation) : Double.NaN;
        // The interpolated row gives widths and cross slopes at this exact station.
        MidSuperelevationCalc rec = interpolateSubgrade(currentStation);
        if (rec == null) return;

        // ── 路面点 ──
        List<double[]> leftProfile = new ArrayList<>(), rightProfile = new ArrayList<>();
        // Fills the left list from the outer shoulder edge to the centre and the right list from
        // the centre outward.
        buildSubgradePoints(rec, centerH, leftProfile, rightProfile);

        // ── 坡线点 ──
        List<double[]> leftSlope = new ArrayList<>(), rightSlope = new ArrayList<>();
        List<double[]> slopePlatformLeft = new ArrayList<>(), slopePlatformRight = new ArrayList<>();
        List<double[]> slopeFaceLeft = new ArrayList<>(), slopeFaceRight = new ArrayList<>();
        // Stays false when no slope is selected.
        boolean isCutFill = false;

        if (selectedSlope != null) {
            // The first tier with real height decides the flag for the whole design.
            isCutFill = isSlopeLineCut(selectedSlope);
            // Slopes start at the outer shoulder edge; the left start is negated below, because
            // left offsets are negative.
            double leftFaceStart = rec.medianW / 2 + rec.leftLaneW + rec.leftShoulderW;
            double rightFaceStart = rec.medianW / 2 + rec.rightLaneW + rec.rightShoulderW;
            // These equal the elevations of the outermost subgrade points, so slope and road
            // surface join.
            double leftFaceStartZ = centerH + rec.leftLaneW * rec.leftLaneS + rec.leftShoulderW * rec.leftShoulderS;
            double rightFaceStartZ = centerH + rec.rightLaneW * rec.rightLaneS + rec.rightShoulderW * rec.rightShoulderS;

            // leftSide true makes buildSlopePoints step toward more negative offsets.
            buildSlopePoints(selectedSlope, -leftFaceStart, leftFaceStartZ, isCutFill, true, leftSlope, slopePlatformLeft, slopeFaceLeft);
            buildSlopePoints(selectedSlope, rightFaceStart, rightFaceStartZ, isCutFill, false, rightSlope, slopePlatformRight, slopeFaceRight);
        }

        // All view data is replaced each time, so an older section never mixes with the new one.
        crossSectionView.setSubgradeData(leftProfile, rightProfile);
        crossSectionView.setMedianWidth(rec.medianW);
        crossSectionView.setSlopeData(leftSlope, rightSlope);
        crossSectionView.setSlopePlatformLabels(slopePlatformLeft, slopePlatformRight);
        crossSectionView.setSlopeFaceLabels(slopeFaceLeft, slopeFaceRight);
        crossSectionView.setCutFill(isCutFill);
        crossSectionView.setStationLabel(currentStation);

        // ── 捕获点：左右点合并上传（左负右正），让交互吸附能捕获到路面任意一侧
        if (getMode() == MODE_FORWARD) {
            // Forward mode lets taps snap to any surface or slope breakpoint on either side.
            List<double[]> capturePoints = new ArrayList<>();
            capturePoints.addAll(leftProfile);
            capturePoints.addAll(rightProfile);
            capturePoints.addAll(leftSlope);
            capturePoints.addAll(rightSlope);
            crossSectionView.setCapturePoints(capturePoints);
        } else {
            // An empty list stops snapping in inverse mode.
            crossSectionView.setCapturePoints(new ArrayList<>());
        }

        // 需要时重置为全局视图
        if (resetView) {
            // Inverse updates pass false so the user's pan and zoom are kept.
            crossSectionView.showGlobalView();
        }
    }

    /**
     * Lane and shoulder elevations are measured from centerH without the median rise; only the
     * median-edge points use medianS.
     */
    private void buildSubgradePoints(MidSuperelevationCalc rec, double centerH,
                                      List<double[]> left, List<double[]> right) {
        double mw2 = rec.medianW / 2;
        // The left median edge uses -mw2, so a positive medianS lowers the left and raises the
        // right, e.g. mw2 1, medianS 0.02 around 100 gives 99.98 and 100.02.
        double leftMedianH = centerH + (-mw2) * rec.medianS;
        double rightMedianH = centerH + mw2 * rec.medianS;

        // Outer left shoulder edge, e.g. centre 100, lane 7.5 at -0.02, shoulder 0.75 at -0.04
        // gives 99.82.
        left.add(new double[]{
                -(rec.leftLaneW + mw2 + rec.leftShoulderW),
                centerH + rec.leftLaneW * rec.leftLaneS + rec.leftShoulderW * rec.leftShoulderS
        });
        left.add(new double[]{
                -(rec.leftLaneW + mw2),
                centerH + rec.leftLaneW * rec.leftLaneS
        });
        left.add(new double[]{-mw2, leftMedianH});
        left.add(new double[]{0, centerH});

        // Both lists contain the centre point, so the two halves meet.
        right.add(new double[]{0, centerH});
        right.add(new double[]{mw2, rightMedianH});
        // Right lane edge, then the right shoulder edge below.
        right.add(new double[]{mw2 + rec.rightLaneW, centerH + rec.rightLaneW * rec.rightLaneS});
        right.add(new double[]{mw2 + rec.rightLaneW + rec.rightShoulderW,
                centerH + rec.rightLaneW * rec.rightLaneS + rec.rightShoulderW * rec.rightShoulderS});
    }

    /**
     * Appends the slope outline as (offset, z) points, platform-width labels as (mid x, z, width),
     * and face labels as (start x, start z, end x, end z, height, ratio).
     */
    private void buildSlopePoints(SlopeDesign sd, double startX, double startZ,
                                   boolean sameSide, boolean leftSide,
                                   List<double[]> outPoints,
                                   List<double[]> outPlatformLabels,
                                   List<double[]> outFaceLabels) {
        double pw1 = sd.platformWidth1, sh1 = sd.slopeHeight1, sr1 = sd.slopeRatio1;
        // Up to six tiers of platform width, slope height and ratio.
        double[][] params = {
                {pw1, sh1, sr1},
                {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
                {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
                {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
                {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
                {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };

        double lastX = startX, lastZ = startZ;
        // The first point is the shoulder edge passed in, so the outline starts where the road
        // surface ends.
        outPoints.add(new double[]{lastX, lastZ});

        // 应用坡脚边沟 (增加到点列)
        double dir = leftSide ? -1 : 1;
        // A ditch is drawn only when both width and depth exceed 1 mm: a vertical drop, a flat
        // bottom, then a rise back to the start elevation.
        if (sd.ditchWidth > 0.001 && sd.ditchDepth > 0.001) {
            // 坡脚处下降到边沟底深度
            double ditchBottomZ = lastZ - sd.ditchDepth;
            // Vertical wall down to the ditch bottom at the shoulder edge offset.
            outPoints.add(new double[]{lastX, ditchBottomZ});
            
            // 往外平推边沟宽度
            lastX = lastX + dir * sd.ditchWidth;
            // Flat ditch bottom, stepped outward by the ditch width.
            outPoints.add(new double[]{lastX, ditchBottomZ});
            
            // 标注边沟宽度
            outPlatformLabels.add(new double[]{(startX + lastX) / 2, ditchBottomZ, sd.ditchWidth});
            
            // 往上爬升边沟深度，恢复到路面标高或平台线高程
            lastZ = ditchBottomZ + sd.ditchDepth;
            // Back up to the starting elevation, so the first platform begins at road level.
            outPoints.add(new double[]{lastX, lastZ});
        }

        // Tiers are laid out in order, each as a flat platform followed by a slope face.
        for (double[] p : params) {
            double pw = p[0], sh = p[1], sr = p[2];
            // A tier under 1 mm high is skipped entirely, including its platform width.
            if (sh < 0.001) continue;

            double platformStartX = lastX;
            double platformStartZ = lastZ;

            // Flat platform outward at the current elevation.
            lastX += dir * pw;
            outPoints.add(new double[]{lastX, lastZ});
            // Platforms narrower than 1 mm get no label.
            if (Math.abs(pw) > 0.001) {
                outPlatformLabels.add(new double[]{(platformStartX + lastX) / 2, platformStartZ, Math.abs(pw)});
            }

            double slopeFaceStartX = lastX;
            double slopeFaceStartZ = lastZ;

            // Face run is |ratio| × height and the ratio's sign picks up or down; e.g. ratio 1.5,
            // height 8 on the right adds 12 to x and 8 to z, while ratio -1.5 lowers z by 8.
            lastX += dir * Math.abs(sr) * sh;
            lastZ += (sr > 0 ? 1 : -1) * sh;
            outPoints.add(new double[]{lastX, lastZ});

            // Each face label records its end points plus the height and ratio the view prints.
            outFaceLabels.add(new double[]{slopeFaceStartX, slopeFaceStartZ, lastX, lastZ, sh, sr});
        }
    }

    /**
     * True when the first tier at least 1 mm high has a positive ratio, meaning it rises; false
     * when it falls or when every tier is flat.
     */
    private boolean isSlopeLineCut(SlopeDesign sd) {
        double[][] params = {
                {sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1},
                {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
                {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
                {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
                {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
                {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };
        for (double[] p : params) {
            if (p[1] < 0.001) continue;
            return p[2] > 0;
        }
        return false;
    }

    // ═══════════════════════════════════════════════════════════
    //  核心数学工具
    // ═══════════════════════════════════════════════════════════

    private double calcDesignElevAtOffset(MidSuperelevationCalc rec, double centerH, double offset) {
        // A missing row or NaN centre elevation returns centerH unchanged.
        if (rec == null || Double.isNaN(centerH)) return centerH;
        
        double mw2 = rec.medianW / 2;
        // An offset of 0 counts as right, though it falls in the median branch below.
        boolean isLeft = (offset < 0);
        
        // totalP is the distance from the centre to the outer shoulder edge on the offset's side.
        double halfTotalP = isLeft ? (rec.leftLaneW + mw2) : (rec.rightLaneW + mw2);
        double totalP = halfTotalP + (isLeft ? rec.leftShoulderW : rec.rightShoulderW);
        
        // laneZ and shoulderZ follow the same rules as buildSubgradePoints, so both agree at the
        // shoulder edge.
        double laneZ = isLeft ?
            (centerH + rec.leftLaneW * rec.leftLaneS) :
            (centerH + rec.rightLaneW * rec.rightLaneS);
        // shoulderZ is the starting elevation of the slope polyline.
        double shoulderZ = isLeft ?
            (laneZ + rec.leftShoulderW * rec.leftShoulderS) :
            (laneZ + rec.rightShoulderW * rec.rightShoulderS);

        double absOffset = Math.abs(offset);
        // Offsets up to the shoulder edge lie on the road surface.
        if (absOffset <= totalP) {
            // Past the left median edge, e.g. mw2 1, lane 7.5 at -0.02, offset -4: |4| ≤ 8.5, so
            // the result is centre + 3 × -0.02 = centre - 0.06.
            if (offset < -mw2) {
                // Beyond the lane edge, the shoulder slope continues from the lane-edge elevation.
                if (absOffset <= rec.leftLaneW + mw2)
                    return centerH + (absOffset - mw2) * rec.leftLaneS;
                else
                    return centerH + rec.leftLaneW * rec.leftLaneS + (absOffset - mw2 - rec.leftLaneW) * rec.leftShoulderS;
            } else if (offset > mw2) {
                // The right side uses the same steps with the right widths and slopes.
                if (absOffset <= rec.rightLaneW + mw2)
                    return centerH + (absOffset - mw2) * rec.rightLaneS;
                else
                    return centerH + rec.rightLaneW * rec.rightLaneS + (absOffset - mw2 - rec.rightLaneW) * rec.rightShoulderS;
            } else {
                // Inside the median the elevation is linear in the signed offset.
                return centerH + rec.medianS * offset;
            }
        } else {
            // 超出硬路肩后的坡体部分 (可能含边沟)
            SlopeDesign sd = selectedSlope;
            // With no slope selected, everything past the shoulder stays at shoulder elevation.
            if (sd == null) return shoulderZ; // 若坡体未选，不存在坡面
            // The polyline uses absolute offsets, so one builder serves both sides.
            List<double[]> polyline = buildSlopePolyline(sd, totalP, shoulderZ, isLeft);
            // Offsets past the last tier are extrapolated along the last segment.
            return interpElevationOnPolyline(polyline, absOffset);
        }
    }

    /** 构建完整坡体折线 (含边沟段)，横坐标为偏距绝对值 */
    private List<double[]> buildSlopePolyline(SlopeDesign sd, double startP, double startZ, boolean isLeft) {
        // Uses the same geometry as buildSlopePoints, but x is the absolute offset growing outward
        // from the shoulder edge; ditch walls repeat an x value.
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{startP, startZ});
        double lastP = startP;
        double lastZ = startZ;

        // 边沟
        if (sd.ditchWidth > 0.001 && sd.ditchDepth > 0.001) {
            // Ditch bottom, ditch width and climb back match buildSlopePoints without the labels.
            double botZ = lastZ - sd.ditchDepth;
            pts.add(new double[]{lastP, botZ});
            lastP = lastP + sd.ditchWidth;
            pts.add(new double[]{lastP, botZ});
            lastZ = botZ + sd.ditchDepth;
            pts.add(new double[]{lastP, lastZ});
        }

        double[][] params = {
            {sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1},
            {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
            {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
            {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
            {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
            {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };

        // Tiers under 1 mm high are skipped, exactly as in the drawn outline.
        for (double[] p : params) {
            double pw = p[0], sh = p[1], sr = p[2];
            if (sh < 0.001) continue;
            lastP += pw;
            pts.add(new double[]{lastP, lastZ});
            lastP += Math.abs(sr) * sh;
            lastZ += (sr > 0 ? 1 : -1) * sh;
            pts.add(new double[]{lastP, lastZ});
        }
        return pts;
    }

    /** 在由线段组成的折线上通过 P 坐标插值高程 Z */
    private double interpElevationOnPolyline(List<double[]> pts, double targetP) {
        // Offsets must not decrease along the list; points before the start take the first
        // elevation.
        if (pts == null || pts.isEmpty()) return Double.NaN;
        if (targetP <= pts.get(0)[0]) return pts.get(0)[1];
        // Vertical segments are never interpolated, because a target equal to their x is already
        // caught by the previous segment or by the first check.
        for (int i = 1; i < pts.size(); i++) {
            double[] p0 = pts.get(i - 1);
            double[] p1 = pts.get(i);
            if (targetP <= p1[0]) {
                // Linear interpolation, e.g. between (12, 100) and (24, 108) a target 18 gives
                // 104.
                double f = (targetP - p0[0]) / (p1[0] - p0[0]);
                return p0[1] + f * (p1[1] - p0[1]);
            }
        }
        // 只有一个点时无法外推，取该点高程
        if (pts.size() < 2) return pts.get(0)[1];
        // 外推最后一段
        double[] last = pts.get(pts.size() - 1);
        double[] prev = pts.get(pts.size() - 2);
        // Extrapolation follows the last segment. When the last segment is a vertical ditch wall,
        // its run is zero and the last elevation is kept.
        double run = last[0] - prev[0];
        if (run == 0) return last[1];
        double slope = (last[1] - prev[1]) / run;
        return last[1] + (targetP - last[0]) * slope;
    }

    /** 在折线上通过 Z 坐标反算 P 坐标 (处理单调增/减) */
    private double interpOffsetOnPolyline(List<double[]> pts, double targetZ) {
        // Returns the offset on the first segment, in list order, whose elevation range contains
        // targetZ, so when elevations repeat the segment nearest the shoulder wins.
        if (pts == null || pts.size() < 2) return Double.NaN;
        for (int i = 0; i < pts.size() - 1; i++) {
            double p0 = pts.get(i)[0], z0 = pts.get(i)[1];
            double p1 = pts.get(i + 1)[0], z1 = pts.get(i + 1)[1];
            // Each segment is tested whether it rises or falls.
            if ((targetZ >= z0 && targetZ <= z1) || (targetZ >= z1 && targetZ <= z0)) {
                double dz = z1 - z0;
                // A flat segment matching the elevation returns its inner end.
                if (Math.abs(dz) < 1e-9) return p0;
                double f = (targetZ - z0) / dz;
                return p0 + f * (p1 - p0);
            }
        }
        // NaN means the elevation is outside every segment.
        return Double.NaN;
    }

    /**
     * Returns the measured absolute offset minus the offset where the slope reaches the measured
     * elevation; positive means the point lies farther out than the design slope.
     */
    private double calcSlopeDistance(MidSuperelevationCalc rec, double inputOffsetX, double measZ, double centerH) {
        if (selectedSlope == null) return Double.NaN;

        double mw2 = rec.medianW / 2;
        boolean isLeft = (inputOffsetX < 0);
        // Shoulder edge offset on the measured side, also the polyline's start.
        double hardShoulderP = isLeft ? (mw2 + rec.leftLaneW + rec.leftShoulderW) : (mw2 + rec.rightLaneW + rec.rightShoulderW);

        double laneZ = isLeft ? (centerH + rec.leftLaneW * rec.leftLaneS) : (centerH + rec.rightLaneW * rec.rightLaneS);
        // Same shoulder elevation as calcDesignElevAtOffset computes.
        double startZ = laneZ + (isLeft ? rec.leftShoulderW * rec.leftShoulderS : rec.rightShoulderW * rec.rightShoulderS);

        double measuredP = Math.abs(inputOffsetX);
        // e.g. shoulder (12.25, 99.82), no ditch, one tier pw 0, sh 8, sr 1.5 gives points (12.25,
        // 99.82) twice, then (24.25, 107.82).
        List<double[]> polyline = buildSlopePolyline(selectedSlope, hardShoulderP, startZ, isLeft);
        // In that example measZ 103.82 gives 18.25, and a measured offset of 20 returns 1.75.
        double expectedP = interpOffsetOnPolyline(polyline, measZ);

        // measZ 不在折线高程范围内：高于最高点取最高点偏距，否则取最低点偏距
        if (Double.isNaN(expectedP)) {
            // Tracks the highest and lowest polyline points and their offsets.
            double topZ = polyline.get(0)[1], botZ = polyline.get(0)[1];
            double maxP = polyline.get(0)[0], minP = polyline.get(0)[0];
            for (double[] pt : polyline) {
                if (pt[1] > topZ) { maxP = pt[0]; topZ = pt[1]; }
                if (pt[1] < botZ) { minP = pt[0]; botZ = pt[1]; }
            }
            // Above the top the top point's offset is used; anything else takes the lowest point's
            // offset.
            expectedP = (measZ >= topZ) ? maxP : minP;
        }

        return measuredP - expectedP;
    }

    // ═══════════════════════════════════════════════════════════
    //  中间计算表插值
    // ═══════════════════════════════════════════════════════════

    private MidSuperelevationCalc interpolateSubgrade(double station) {
        // Empty data gives null; updateCrossSection then draws nothing and calculateInverse keeps
        // the centre elevation.
        if (subgradeData == null || subgradeData.isEmpty()) return null;
        // A single row is used for every station.
        if (subgradeData.size() == 1) return subgradeData.get(0);

        MidSuperelevationCalc before = null, after = null;
        // before ends as the last row at or below the station, after as the first row at or above
        // it.
        for (MidSuperelevationCalc r : subgradeData) {
            if (r.station <= station) before = r;
            if (r.station >= station && after == null) after = r;
        }
        // Stations outside the table take the nearest end row instead of extrapolating.
        if (before == null) return subgradeData.get(0);
        if (after == null) return subgradeData.get(subgradeData.size() - 1);
        // An exact station match returns that row itself.
        if (before == after) return before;

        // e.g. rows at 100 and 120 with station 105 give f = 0.25.
        double f = (station - before.station) / (after.station - before.station);
        // A new row is built, so stored rows are never modified.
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

    // ═══════════════════════════════════════════════════════════
    //  辅助工具
    // ═══════════════════════════════════════════════════════════

    private void bindCommitOnFocusLoss(EditText et, Runnable action) {
        // Done runs the action and consumes the event; other IME actions fall through to default
        // handling.
        et.setOnEditorActionListener((v, actionId, event) -> {
            // 只响应 Done
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                action.run(); return true;
            }
            return false;
        });
        // Losing focus, for example when the section view is touched, also runs the action, so
        // Done followed by a focus change runs it twice.
        et.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) action.run();
        });
    }

    @Override
    protected void onResume() {
        // Display settings may have changed while away, so text scales and labels are refreshed.
        super.onResume();
        // 刷新断面文字缩放
        crossSectionView.refreshTextScales();
        // 重算放样数据以刷新显示
        recalcStaking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the selected slope name so the next launch restores the same design.
        saveSlopeSetting();
    }

    /**
     * Stops the executor from accepting new tasks once the screen is gone.
     */
    @Override protected void onDestroy() { super.onDestroy(); executor.shutdown(); }

    /**
     * Every K, k and + is stripped, so "K12+345.678" parses to 12345.678 and plain numbers are
     * accepted too.
     */
    private double parseStation(String s) {
        if (s == null || s.isEmpty()) return Double.NaN;
        try { return Double.parseDouble(s.trim().replace("K", "").replace("k", "").replace("+", "")); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    /**
     * f 0 gives a, f 1 gives b, and f 0.25 gives a quarter of the way.
     */
    private double lerp(double a, double b, double f) { return a + f * (b - a); }

    /**
     * Radians in, formatted angle text out.
     */
    private String radToDmsString(double rad) {
        return DisplayFormatter.angle(this, rad);
    }

    /**
     * Turns a signed degree difference into radians for the signed angle formatter.
     */
    private String formatSignedDms(double deltaDeg) {
        return DisplayFormatter.angleS(this, Math.toRadians(deltaDeg));
    }

    /**
     * Splits into km and metres, e.g. 12345.6789 becomes "K12+345.679"; %07.3f pads metres, so 5.5
     * shows as "005.500".
     */
    private String formatStation(double station) {
        int km = (int) (station / 1000);
        double m = station % 1000;
        // The cast truncates toward zero, so -250 first gives km 0 and m -250, and is corrected to
        // K-1+750.000.
        if (m < 0) { km--; m += 1000; } // Adjust for negative modulus
        m = Math.round(m * 1000) / 1000.0;
        // Rounding can carry into the next km, e.g. 1999.9996 gives K2+000.000.
        if (m >= 1000) { km++; m -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", km, m);
    }

    // 格式化：距离
    private String fmtDistD(double v) { return DisplayFormatter.distM(this, v); }
    // 格式化：坐标/高程
    private String fmtDistC(double v) { return DisplayFormatter.coordM(this, v); }
    // 格式化：带符号的坐标/高程差
    private String fmtSignedC(double v) { return DisplayFormatter.coordS(this, v); }
    // 格式化：带符号的距离差
    private String fmtSignedD(double v) { return DisplayFormatter.distS(this, v); }
}
