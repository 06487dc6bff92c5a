/*
 * Drives a retaining-wall stake-out screen. On a background thread it loads the active road line's
 * alignment rows, cross-section widths and slopes, vertical profile, slope designs and wall
 * parameters, then installs them on the UI thread. At the entered station, updateWallSection
 * builds the subgrade, side-slope polylines and wall body and foundation polygons for
 * RetainingWallMapView. showTarget turns an offset and elevation into plane coordinates and a
 * bearing, distance and height from the stored total-station setup. Live instrument measurements
 * are then compared with those values, so the instrument rows stay empty until showTarget has
 * filled the last* fields.
 */
package com.velvono.roadapp.ui.survey;

import android.content.Context;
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

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.LinearStructureLoader;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.RetainingWall;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.survey.VerticalCurveCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.RetainingWallMapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 挡墙放样
 */
public class RetainingWallSurveyActivity extends BaseSubActivity {

    /**
     * getMode returns this constant, so the mode checks in the station and capture handlers
     * compare against it.
     */
    private static final int MODE_FORWARD = 0;

    // ── 模式1(定线放样)控件 ───────────────────────
    private EditText etPrismHeight;
    private EditText etStation;
    private Spinner spinnerSlope;
    private Spinner spinnerSide;
    private Spinner spinnerWallName;
    private Spinner spinnerWallType;
    private EditText etWallHeight;
    private EditText etOffset;
    /**
     * Row holding the fill-height input; updateFillHeightVisibility shows it only for the
     * embankment-wall type.
     */
    private LinearLayout llFillHeight;
    private EditText etFillHeight;

    private TextView tvHint;
    private TextView tvStation, tvOffset, tvDesignZ;
    private TextView tvPileX, tvPileY, tvPileZ;
    private TextView tvAzimuth, tvDistance, tvDh;
    private TextView tvInstAngle, tvInstDist, tvInstH;
    private TextView tvDiffAngle, tvDiffDist, tvDiffH;
    private TextView tvWallTopZ, tvWallTopDiff, tvWallDist;

    private RetainingWallMapView wallView;

    private BluetoothService bluetoothService;
    /**
     * Private store named survey_station; it holds this screen's inputs and the station setup read
     * through StationSetupActivity.stationCoord.
     */
    private SharedPreferences prefs;
    /**
     * Default preferences, read only for current_project_id when choosing the road line.
     */
    private SharedPreferences defaultPrefs;

    /**
     * When non-empty, list index equals the slope spinner position, which the slope listener
     * relies on.
     */
    private final List<SlopeDesign> slopeDesigns = new ArrayList<>();
    /**
     * May hold several rows with the same trimmed sectionName; the wall spinner shows each name
     * once and pickWallAt maps a position back to the first row with that name.
     */
    private final List<RetainingWall> retainingWalls = new ArrayList<>();

    private SlopeDesign selectedSlope = null;
    /**
     * Null means no wall is chosen, and updateWallSection then clears the body, foundation and
     * capture points.
     */
    private RetainingWall selectedWall = null;
    /**
     * Holds one of the two literal type strings from setupSideTypeSpinner; only the embankment
     * value changes the geometry.
     */
    private String selectedType = "路肩墙";
    /**
     * Left side flips the sign of every offset built in updateWallSection.
     */
    private String selectedSide = "左";

    // ── 横断面数据 ────────────────────────────────
    private List<MidSuperelevationCalc> subgradeData = new ArrayList<>();
    // ── 纵断面数据（用于计算设计高程） ──
    private List<VerticalProfile> profileData = new ArrayList<>();

    // ── 线路中心坐标计算器 ──────────────────────────
    private CenterLineCalculator calculator;

    // ── 纵断面曲线计算器（用于计算设计高程） ──
    private VerticalCurveCalculator verticalCurveCalculator;

    // 当前线路与里程范围
    private long currentLineId = 0L;
    /**
     * Set from the first and last rows of the station-sorted alignment table; station input
     * outside this range, with 1e-6 tolerance, is rejected.
     */
    private double lineStartStation = 0.0;
    private double lineEndStation = 0.0;

    /** 当前桩号 */
    private double currentStation = Double.NaN;

    // 当前断面设计值的缓存（供目标点与墙体信息显示使用）
    private double cachedCenterElev = Double.NaN;
    /**
     * Stays NaN until updateWallSection has run with a wall selected; a NaN here suppresses the
     * default target.
     */
    private double cachedWallTopElev = Double.NaN;
    private double cachedWallFrontOffset = Double.NaN;
    // 用户是否已在视图中捕捉目标点
    private boolean hasCapturedTarget = false;

    /**
     * One thread, so loadLines and the loadLineData it triggers run in submission order and never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 最近一次定位的设计值
    private double lastStation = Double.NaN;
    /**
     * Written together by showTarget and read by recalcStaking, updateWallInfoDisplay and the
     * instrument difference rows; NaN until the first target is shown.
     */
    private double lastOffset  = Double.NaN;
    private double lastTargetX = Double.NaN;
    private double lastTargetY = Double.NaN;
    /**
     * Kept in degrees because the instrument horizontal angle is compared in degrees, although
     * showTarget computes the bearing in radians.
     */
    private double lastAzimuthDeg   = Double.NaN;
    private double lastDistance     = Double.NaN;
    private double lastDesignH      = Double.NaN;

    @Override
    protected int getTitleRes() {
        return R.string.survey_retaining_wall;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_retaining_wall_survey;
    }

    @Override
    protected void onContentReady(View content) {
        // Views are bound and listeners attached before loadSavedSettings fills the inputs, so
        // loading saved text already fires the parameter watchers, which return early while
        // currentStation is NaN.
        super.onContentReady(content);
        prefs = getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        etPrismHeight = content.findViewById(R.id.et_prism_height);
        etStation   = content.findViewById(R.id.et_station);
        spinnerSlope   = content.findViewById(R.id.spinner_slope);
        spinnerSide   = content.findViewById(R.id.spinner_side);
        spinnerWallName  = content.findViewById(R.id.spinner_wall_name);
        spinnerWallType  = content.findViewById(R.id.spinner_wall_type);
        llFillHeight  = content.findViewById(R.id.ll_fill_height);
        etWallHeight   = content.findViewById(R.id.et_wall_height);
        etOffset  = content.findViewById(R.id.et_offset);
        etFillHeight  = content.findViewById(R.id.et_fill_height);

        tvHint  = content.findViewById(R.id.tv_hint);
        tvStation   = content.findViewById(R.id.tv_station);
        tvOffset  = content.findViewById(R.id.tv_offset);
        tvDesignZ = content.findViewById(R.id.tv_design_z);
        tvPileX  = content.findViewById(R.id.tv_pile_x);
        tvPileY  = content.findViewById(R.id.tv_pile_y);
        tvPileZ  = content.findViewById(R.id.tv_pile_z);
        tvAzimuth = content.findViewById(R.id.tv_azimuth);
        tvDistance   = content.findViewById(R.id.tv_distance);
        tvDh  = content.findViewById(R.id.tv_dh);
        tvInstAngle = content.findViewById(R.id.tv_inst_angle);
        tvInstDist  = content.findViewById(R.id.tv_inst_dist);
        tvInstH   = content.findViewById(R.id.tv_inst_h);
        tvDiffAngle = content.findViewById(R.id.tv_diff_angle);
        tvDiffDist  = content.findViewById(R.id.tv_diff_dist);
        tvDiffH   = content.findViewById(R.id.tv_diff_h);
        tvWallTopZ  = content.findViewById(R.id.tv_wall_top_z);
        tvWallTopDiff  = content.findViewById(R.id.tv_wall_top_diff);
        tvWallDist   = content.findViewById(R.id.tv_wall_dist);

        wallView = content.findViewById(R.id.retainingWallView);

        // ── 通用监听：参数变化 → 重算墙体 + 目标点 ──
        spinnerSlope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Skips the placeholder entry shown when no slope exists, because its position has
                // no matching SlopeDesign.
                if (pos >= 0 && pos < slopeDesigns.size()) {
                    selectedSlope = slopeDesigns.get(pos);
                    saveSlopeSetting();
                    recalcForCurrentInput();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Side, wall name and type share one listener; any change drops the captured target and
        // rebuilds the section.
        AdapterView.OnItemSelectedListener paramListener = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { onParamsChanged(); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        spinnerSide.setOnItemSelectedListener(paramListener);
        spinnerWallName.setOnItemSelectedListener(paramListener);
        spinnerWallType.setOnItemSelectedListener(paramListener);

        // ── 模式1交互绑定(文本变化即时重算 + 失焦提交) ──
        bindCommitOnFocusLoss(etStation, this::applyStationInput);
        // Changing the prism height only re-shows the last target, because it affects the height
        // difference but not the wall geometry.
        bindCommitOnFocusLoss(etPrismHeight, this::recalcStaking);
        // Wall height, offset and fill height rebuild the wall on every keystroke instead of
        // waiting for focus loss.
        TextWatcher etWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { onParamsChanged(); }
        };
        etWallHeight.addTextChangedListener(etWatcher);
        etOffset.addTextChangedListener(etWatcher);
        etFillHeight.addTextChangedListener(etWatcher);

        // 按下墙体视图时清除当前输入框焦点
        wallView.setOnTouchListener((v, event) -> {
            // Clearing focus here fires the focus-loss commit in bindCommitOnFocusLoss, so a
            // half-typed station is applied before the view reacts to the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                if (focused instanceof EditText) focused.clearFocus();
            }
            return false; // 不消费事件，让 WallView 继续响应自身触摸
        });

        // 顶点捕捉回调
        wallView.setOnCaptureListener((offset, elev) -> onCaptureVertex(offset, elev));

        // 视图控制按钮
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // Centers on the last target when there is one, otherwise falls back to the whole
            // section.
            if (!Double.isNaN(lastOffset)) {
                wallView.centerOnPoint(lastOffset, lastDesignH);
            } else {
                wallView.showGlobalView();
            }
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> wallView.showGlobalView());

        // 加载保存的参数
        loadSavedSettings();

        // 加载线路数据
        loadLines();

        // 蓝牙服务 — 订阅仪器测量数据，仅在仪器已连接时处理
        bluetoothService = BluetoothService.getInstance(this);
        // The observer is bound to this activity's lifecycle, so measurements arrive only while
        // the screen is active.
        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            if (data == null) return;
            // Measurements are ignored while the instrument is disconnected, leaving the rows as
            // they were.
            if (!bluetoothService.isConnected()) return;
            // The instrument position and heights come from the same store the station setup
            // screen writes, with instrument height defaulting to 0.
            double instX = StationSetupActivity.stationCoord(prefs, "station_x");
            double instY = StationSetupActivity.stationCoord(prefs, "station_y");
            double instH = StationSetupActivity.stationCoord(prefs, "station_h");
            float instrH = prefs.getFloat("instrument_height", 0f);
            double[] target = TotalStationParser.computeTargetCoords(
                    instX, instY, instH, instrH, data);
            // Rows are updated only once line data has produced a calculator, so early
            // measurements are dropped.
            if (target != null && calculator != null) {
                updateInstrumentRows(data, target);
            }
        });
    }

    // ================================================================
    // 参数持久化
    // ================================================================
    private void loadSavedSettings() {
        // 全部通用
        etPrismHeight.setText(String.format(Locale.US, "%.2f", prefs.getFloat("staking_prism_height", 1.5f)));

        // 模式1(定线放样)
        etStation.setText(prefs.getString("rw_survey_station", ""));
        // Defaults: prism height 1.5, wall height 6, offset 0 and fill height 1 when nothing was
        // saved.
        etPrismHeight.setText(String.format(Locale.US, "%.2f",
                prefs.getFloat("staking_prism_height", 1.5f)));
        etWallHeight.setText(prefs.getString("rw_wall_height", "6"));
        etOffset.setText(prefs.getString("rw_offset", "0"));
        etFillHeight.setText(prefs.getString("rw_fill_height", "1"));

        // Savers are attached only after the saved text is loaded, so filling the inputs does not
        // write the same values back.
        etPrismHeight.addTextChangedListener(simpleFloatSaver("staking_prism_height"));

        // 模式1(定线放样)专属
        etStation.addTextChangedListener(simpleStringSaver("rw_survey_station"));
        // The station watcher also stores the formatted text written by applyStationInput and
        // revertStationDisplay, including the "--" placeholder.
        etWallHeight.addTextChangedListener(simpleStringSaver("rw_wall_height"));
        etOffset.addTextChangedListener(simpleStringSaver("rw_offset"));
        etFillHeight.addTextChangedListener(simpleStringSaver("rw_fill_height"));
    }

    /**
     * Saves the raw text on every change under the given key, with null stored as an empty string.
     */
    private TextWatcher simpleStringSaver(String key) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                prefs.edit().putString(key, s == null ? "" : s.toString()).apply();
            }
        };
    }

    /**
     * Empty or unparsable text is skipped, so the last valid float stays in the store.
     */
    private TextWatcher simpleFloatSaver(String key) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                try {
                    if (s != null && !s.toString().trim().isEmpty()) {
                        prefs.edit().putFloat(key, Float.parseFloat(s.toString().trim())).apply();
                    }
                } catch (NumberFormatException ignored) {}
            }
        };
    }

    /**
     * Stores the selections by name rather than position, so they can be restored after the slope
     * or wall lists change order.
     */
    private void saveSlopeSetting() {
        if (selectedSlope != null)
            prefs.edit().putString("rw_slope_name", selectedSlope.name != null ? selectedSlope.name : "未命名").apply();
        if (selectedWall != null && selectedWall.sectionName != null)
            prefs.edit().putString("rw_wall_name", selectedWall.sectionName.trim()).apply();
        // Type and side are saved even when no slope or wall is selected.
        prefs.edit().putString("rw_type", selectedType).putString("rw_side", selectedSide).apply();
    }

    /**
     * Falls back to 1.5 when the field is not a number, matching the default shown on first load.
     */
    private double getPrismHeight() {
        try { return Double.parseDouble(etPrismHeight.getText().toString().trim()); }
        catch (NumberFormatException e) { return 1.5; }
    }

    // ================================================================
    // 数据加载（线路 / 横断面 / 边坡 / 挡墙参数）
    // ================================================================
    private void loadLines() {
        // The line lookup runs on the executor, and only the chosen id is passed back to the UI
        // thread.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            long projectId = defaultPrefs.getLong("current_project_id", 0L);
            RoadLine active = null;
            // A project id of 0 means no project, so only the all-lines search below is tried.
            if (projectId > 0) {
                active = db.roadLineDao().getActiveByProject(projectId);
            }
            if (active == null) {
                List<RoadLine> allLines = db.roadLineDao().getAll();
                if (!allLines.isEmpty()) {
                    // Without a project match, the first line flagged active wins, else the first
                    // line returned; an empty table leaves active null.
                    for (RoadLine l : allLines) if (l.isActive) { active = l; break; }
                    if (active == null) active = allLines.get(0);
                }
            }
            final RoadLine line = active;
            runOnUiThread(() -> {
                if (line == null) {
                    currentLineId = 0L;
                    Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // loadLineData reads currentLineId, so the id must be set on the UI thread before
                // that call.
                currentLineId = line.id;
                loadLineData();
            });
        });
    }

    private void loadLineData() {
        // 0 is the no-line value set by loadLines.
        if (currentLineId == 0) return;
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            // currentLineId is read here on the worker thread and again for each table below.
            List<MidCenterPileCoord> coords = db.midCenterPileCoordDao().getByRoadLine(currentLineId);
            if (coords == null) coords = new ArrayList<>();
            // Alignment rows are sorted by start station so that the first and last rows give the
            // line's station range further down.
            Collections.sort(coords, Comparator.comparingDouble(c -> c.startStation));

            // Each alignment row is copied into a LineElement field by field because
            // CenterLineCalculator is built from LineElement objects.
            List<LineElement> elements = new ArrayList<>();
            for (MidCenterPileCoord mc : coords) {
                LineElement el = new LineElement();
                el.elementType = mc.elementType;
                el.startStation = mc.startStation; el.endStation = mc.endStation;
                el.startX = mc.startX; el.startY = mc.startY; el.startAzimuth = mc.startAzimuth;
                el.endX = mc.endX;   el.endY = mc.endY;   el.endAzimuth = mc.endAzimuth;
                el.startRadius = mc.startRadius; el.endRadius = mc.endRadius;
                elements.add(el);
            }
            final CenterLineCalculator newCalculator = new CenterLineCalculator(elements);

            List<MidSuperelevationCalc> loadedSubgrade = db.midSuperelevationCalcDao().getByRoadLine(currentLineId);
            // A null result becomes an empty list, so the UI thread never sees null, and
            // updateWallSection treats empty as no section data.
            final List<MidSuperelevationCalc> newSubgrade = loadedSubgrade != null ? loadedSubgrade : new ArrayList<>();
            // interpolateSubgrade depends on this ascending station order to find its bracketing
            // rows.
            Collections.sort(newSubgrade, Comparator.comparingDouble(c -> c.station));

            // 加载纵断面数据并创建计算器
            List<VerticalProfile> loadedProfile = db.verticalProfileDao().getByRoadLine(currentLineId);
            final List<VerticalProfile> newProfile = loadedProfile != null ? loadedProfile : new ArrayList<>();
            Collections.sort(newProfile, Comparator.comparingDouble(p -> p.station));
            // The profile is sorted before the calculator is built from it.
            final VerticalCurveCalculator newVertical = new VerticalCurveCalculator(newProfile);

            final List<SlopeDesign> slopes = db.slopeDesignDao().getByRoadLine(currentLineId);
            // Slope and wall rows are read here too, so the UI thread only swaps in finished data.
            final List<RetainingWall> walls = LinearStructureLoader.loadWalls(db, currentLineId);

            final List<MidCenterPileCoord> fCoords = coords;
            // Computed on the worker thread so the UI lambda needs no further database access.
            final boolean fHasData = !coords.isEmpty();
            // Every shared field is replaced on the UI thread, so the listeners, which also run
            // there, never see a half-loaded set.
            runOnUiThread(() -> {
                calculator = newCalculator;
                subgradeData = newSubgrade;
                profileData = newProfile;
                verticalCurveCalculator = newVertical;
                slopeDesigns.clear();
                if (slopes != null) slopeDesigns.addAll(slopes);
                retainingWalls.clear();
                if (walls != null) retainingWalls.addAll(walls);
                // With no alignment rows the station range and spinners are left untouched, even
                // though the empty calculator was already installed above.
                if (!fHasData) {
                    Toast.makeText(this, "当前线路无平面参数数据，请先计算或导入含中间计算表的Excel", Toast.LENGTH_LONG).show();
                    return;
                }
                // Example: rows covering 1000–1500 and 1500–2300 give a station range of 1000 to
                // 2300.
                lineStartStation = fCoords.get(0).startStation;
                lineEndStation = fCoords.get(fCoords.size() - 1).endStation;
                setupSlopeSpinner();
                setupWallSpinner();
                setupSideTypeSpinner();
                updateFillHeightVisibility();
                // A saved station is restored only on the first load; after that the current
                // station is kept.
                if (Double.isNaN(currentStation)) {
                    double saved = parseStation(prefs.getString("rw_survey_station", ""));
                    // A saved station outside the line range, or one that is not a number, falls
                    // back to the line start.
                    if (!Double.isNaN(saved)
                            && saved >= lineStartStation - 1e-6
                            && saved <= lineEndStation + 1e-6) {
                        currentStation = saved;
                    } else {
                        currentStation = lineStartStation;
                    }
                }
                // Writing formatted text also passes through the station saver, so the stored
                // station becomes the K-form text.
                etStation.setText(formatStation(currentStation));
                updateWallSection();
            });
        });
    }

    // ================================================================
    // 下拉初始化
    // ================================================================
    private void setupSlopeSpinner() {
        // Unnamed designs get the same fallback name that saveSlopeSetting stores, so they can
        // still be matched on reload.
        List<String> names = new ArrayList<>();
        for (SlopeDesign sd : slopeDesigns) names.add(sd.name != null ? sd.name : "未命名");
        // The placeholder keeps the spinner non-empty; the slope listener ignores it because its
        // position is past the list end.
        if (names.isEmpty()) names.add("无边坡数据");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, names);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerSlope.setAdapter(adapter);
        // The first design is the default and is replaced only when a saved name matches.
        if (!slopeDesigns.isEmpty()) {
            selectedSlope = slopeDesigns.get(0);
            String savedName = prefs.getString("rw_slope_name", null);
            if (savedName != null) {
                for (int i = 0; i < slopeDesigns.size(); i++) {
                    String name = slopeDesigns.get(i).name != null ? slopeDesigns.get(i).name : "未命名";
                    if (savedName.equals(name)) {
                        selectedSlope = slopeDesigns.get(i);
                        // Passing false selects without animation; the early return keeps the
                        // matched index instead of resetting to 0 below.
                        spinnerSlope.setSelection(i, false);
                        return;
                    }
                }
            }
            // Reached when nothing was saved or no name matched.
            spinnerSlope.setSelection(0, false);
        }
    }

    /**
     * Walls are shown once per trimmed section name, and blank names are dropped; the first row
     * with a name represents it.
     */
    private void setupWallSpinner() {
        List<String> names = new ArrayList<>();
        List<RetainingWall> walls = new ArrayList<>();
        for (RetainingWall rw : retainingWalls) {
            String name = rw.sectionName != null ? rw.sectionName.trim() : "";
            if (name.isEmpty()) continue;
            if (!names.contains(name)) { names.add(name); walls.add(rw); }
        }
        // With no named wall the single placeholder entry maps to no wall, and pickWallAt returns
        // null for it.
        if (names.isEmpty()) { names.add("无挡墙参数"); selectedWall = null; }
        else selectedWall = walls.get(0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, names);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerWallName.setAdapter(adapter);
        // A matching saved name selects its position; otherwise the spinner keeps index 0, which
        // is also the default chosen above.
        if (!names.isEmpty()) {
            String savedName = prefs.getString("rw_wall_name", null);
            if (savedName != null) {
                for (int i = 0; i < names.size(); i++) {
                    if (savedName.equals(names.get(i))) {
                        selectedWall = walls.get(i);
                        spinnerWallName.setSelection(i, false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Lists are fixed: index 0 is left or shoulder wall, index 1 is right or embankment wall, and
     * any saved value other than the second item selects index 0.
     */
    private void setupSideTypeSpinner() {
        List<String> sides = Arrays.asList("左", "右");
        ArrayAdapter<String> sideAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, sides);
        sideAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerSide.setAdapter(sideAdapter);
        String savedSide = prefs.getString("rw_side", "左");
        // The type adapter below uses the same index mapping.
        spinnerSide.setSelection("右".equals(savedSide) ? 1 : 0, false);

        List<String> types = Arrays.asList("路肩墙", "路堤墙");
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, types);
        typeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerWallType.setAdapter(typeAdapter);
        String savedType = prefs.getString("rw_type", "路肩墙");
        spinnerWallType.setSelection("路堤墙".equals(savedType) ? 1 : 0, false);
    }

    /**
     * Rebuilds selectedWall, selectedType and selectedSide from the spinners, so the fields always
     * follow what is shown.
     */
    private void refreshParamsFromSpinners() {
        // Goes through pickWallAt so the position maps to the same deduplicated wall order the
        // spinner was built with.
        selectedWall = pickWallAt(spinnerWallName.getSelectedItemPosition());
        Object typeObj = spinnerWallType.getSelectedItem();
        // Anything but the embankment string, including a null item, counts as a shoulder wall.
        selectedType = (typeObj != null && "路堤墙".equals(typeObj.toString())) ? "路堤墙" : "路肩墙";
        Object sideObj = spinnerSide.getSelectedItem();
        selectedSide = (sideObj != null && "右".equals(sideObj.toString())) ? "右" : "左";
    }

    /**
     * Repeats the filtering of setupWallSpinner, skipping blank and already seen names, so
     * position i returns the wall shown at i; the two loops must stay in step. Returns null past
     * the end.
     */
    private RetainingWall pickWallAt(int pos) {
        int i = 0; List<String> seen = new ArrayList<>();
        for (RetainingWall rw : retainingWalls) {
            String name = rw.sectionName != null ? rw.sectionName.trim() : "";
            if (name.isEmpty() || seen.contains(name)) continue;
            seen.add(name);
            if (i == pos) return rw;
            i++;
        }
        return null;
    }

    /**
     * A name containing 衡重 (balance-weight wall) switches the body and foundation to the stepped
     * back profile.
     */
    private boolean isBalanceName(RetainingWall wall) {
        return wall.sectionName != null && wall.sectionName.contains("衡重");
    }

    /** 根据挡墙类型切换"填筑高度"显隐：路堤墙显示，其它隐藏 */
    private void updateFillHeightVisibility() {
        // Guard for calls made before the views are bound.
        if (spinnerWallType == null) return;
        Object v = spinnerWallType.getSelectedItem();
        boolean isFill = v != null && "路堤墙".equals(v.toString());
        llFillHeight.setVisibility(isFill ? View.VISIBLE : View.GONE);
    }

    /** 任一输入参数变化时调用 */
    private void onParamsChanged() {
        // The spinners are read first so the geometry rebuilt below uses the new choices.
        refreshParamsFromSpinners();
        // A vertex captured on the old wall no longer matches the new geometry, so the default
        // target at wall front and top is restored.
        hasCapturedTarget = false;
        wallView.clearTargetPoint();   // 清除旧目标（旧墙的点位不再适用）
        updateFillHeightVisibility();
        recalcForCurrentInput();
    }

    /**
     * Returns the given default for empty or non-numeric text, so a half-typed value draws the
     * default geometry.
     */
    private double parseDouble(EditText et, double def) {
        try { return Double.parseDouble(et.getText().toString().trim()); }
        catch (NumberFormatException e) { return def; }
    }

    /** 桩号法：用户输入桩号并失焦提交 */
    private void applyStationInput() {
        // Runs from both IME Done and focus loss, so it can fire twice for one edit; the second
        // pass only reformats and redraws.
        if (getMode() != MODE_FORWARD) return;
        String s = etStation.getText().toString().trim();
        // "--" is the placeholder written by revertStationDisplay, so it is not parsed again.
        if (s.isEmpty() || s.equals("--")) return;
        double st = parseStation(s);
        if (Double.isNaN(st)) {
            Toast.makeText(this, "桩号格式无效", Toast.LENGTH_SHORT).show();
            revertStationDisplay();
            return;
        }
        // The 1e-6 tolerance keeps a station typed exactly at an end from being rejected by
        // rounding.
        if (st < lineStartStation - 1e-6 || st > lineEndStation + 1e-6) {
            Toast.makeText(this, "桩号超出线路范围", Toast.LENGTH_SHORT).show();
            revertStationDisplay();
            return;
        }
        currentStation = st;
        // Writes back the normalised K form, for example 12345.6 becomes K12+345.600.
        etStation.setText(formatStation(st));
        hasCapturedTarget = false;
        // Moving station drops any captured vertex, so the section is rebuilt and the default
        // target applies.
        updateWallSection();
        // Shows the default target at the wall front offset and wall top elevation, the same point
        // updateWallSection picks.
        if (!Double.isNaN(cachedWallTopElev)) {
            // 以墙前缘与墙顶高程重新显示目标点
            showTarget(cachedWallFrontOffset, cachedWallTopElev);
        }
    }

    /**
     * Restores the last station that produced a target, or the placeholder if none has.
     */
    private void revertStationDisplay() {
        if (!Double.isNaN(lastStation)) etStation.setText(formatStation(lastStation));
        else etStation.setText("--");
    }

    // ================================================================
    // 模式1(定线放样)：捕捉顶点 → 添加目标点 → 显示仪器引导
    // ================================================================
    /**
     * 顶点捕捉回调
     * @param offset 偏距（右正左负，单位：米）
     * @param elev   捕捉点高程
     */
    private void onCaptureVertex(double offset, double elev) {
        // The capture needs a station and alignment, since showTarget converts the offset into
        // plane coordinates from them.
        if (getMode() != MODE_FORWARD) return;
        if (calculator == null || Double.isNaN(currentStation)) return;
        // Setting the flag stops later section rebuilds from replacing this vertex with the
        // default target.
        hasCapturedTarget = true;
        // 以捕捉到的偏距和高程更新目标点
        showTarget(offset, elev);
        Toast.makeText(this, "已捕捉顶点 偏距 " + fmtDistD(Math.abs(offset))
                + " 高程 " + fmtDistC(elev), Toast.LENGTH_SHORT).show();
    }

    /**
     * 用偏距和设计高程计算目标点（X,Y）并更新全部显示与视图
     * @param refOffset 目标点偏距（右正左负）
     * @param elev      目标点设计高程
     */
    private void showTarget(double refOffset, double elev) {
        // Returns without touching the display when line data or station is missing.
        if (calculator == null || Double.isNaN(currentStation)) return;

        // 中桩坐标与切线方位角
        double[] xy = calculator.calculate(currentStation);
        // The calculator returns {X, Y, azimuth in radians} of the centre pile at the station.
        double cx = xy[0], cy = xy[1], az = xy[2];

        // Steps perpendicular to the tangent, positive offset to the right. Example: azimuth 0 and
        // offset +5 give X = cx and Y = cy + 5.
        double x = cx - Math.sin(az) * refOffset;
        double y = cy + Math.cos(az) * refOffset;

        // 缓存（供仪器差值与 updateWallInfoDisplay 使用）
        lastStation = currentStation;
        lastOffset  = refOffset;
        lastDesignH = elev;
        lastTargetX = x;
        lastTargetY = y;

        wallView.setTargetPoint(refOffset, elev);

        // ──────────────────────────────────────────────
        // 测站到目标点的方位角、距离、高差（未设置测站坐标时为空）
        // ──────────────────────────────────────────────
        double stX, stY, instH, prismH, instrH;
        // These stay NaN when no station has been set up, and the bearing, distance and height
        // rows then show empty values.
        double stAz = Double.NaN, dist = Double.NaN, dh = Double.NaN;

        stX    = StationSetupActivity.stationCoord(prefs, "station_x");
        stY    = StationSetupActivity.stationCoord(prefs, "station_y");
        instH  = StationSetupActivity.stationCoord(prefs, "station_h");
        prismH = getPrismHeight();
        instrH = prefs.getFloat("instrument_height", 0f);
        // A station at exactly (0, 0) is treated as not set up.
        if (stX != 0 || stY != 0) {
            double dX = x - stX, dY = y - stY;
            // atan2 of the Y difference over the X difference gives the bearing measured from the
            // X axis.
            stAz = Math.atan2(dY, dX);
            // atan2 returns −π to π, so negatives are moved into 0 to 2π; for example dX = −1, dY
            // = −1 gives −3π/4, stored as 5π/4 (225°).
            if (stAz < 0) stAz += 2.0 * Math.PI;
            dist = Math.sqrt(dX * dX + dY * dY);
            // Target design elevation plus prism height, minus station elevation and instrument
            // height.
            dh   = elev + prismH - instH - instrH;
        }

        // Zero offset is shown as right.
        String side = (refOffset >= 0) ? "右" : "左";
        tvStation.setText("桩号: " + formatStation(currentStation));
        tvOffset.setText("偏距: " + side + fmtDistD(Math.abs(refOffset)));
        tvDesignZ.setText("中桩Z: " + (Double.isNaN(cachedCenterElev) ? "--" : fmtDistC(cachedCenterElev)));
        tvPileX.setText("X: " + DisplayFormatter.coord(this, x));
        tvPileY.setText("Y: " + DisplayFormatter.coord(this, y));
        tvPileZ.setText("Z: " + DisplayFormatter.coord(this, elev));
        tvAzimuth.setText("方位角: " + radToDmsString(stAz));
        tvDistance.setText("距离: " + fmtDistD(dist));
        tvDh.setText("高差: " + fmtSignedC(dh));
        // Bearing is saved in degrees for comparison with the instrument horizontal angle, and NaN
        // stays NaN.
        lastAzimuthDeg = Double.isNaN(stAz) ? Double.NaN : Math.toDegrees(stAz);
        lastDistance   = dist;
        lastDesignH    = elev;

        updateWallInfoDisplay();
    }

    /** 刷新墙顶高程、墙顶高差与距墙值 */
    private void updateWallInfoDisplay() {
        // No centre elevation means no section was built, so all three wall rows are cleared
        // together.
        if (Double.isNaN(cachedCenterElev)) {
            tvWallTopZ.setText("墙顶Z: --");
            tvWallTopDiff.setText("墙顶高差: --");
            tvWallDist.setText("距墙值: --");
            return;
        }
        // Wall top difference is target elevation minus wall top; for the default target at the
        // wall top it is 0.
        if (!Double.isNaN(cachedWallTopElev)) {
            tvWallTopZ.setText("墙顶Z: " + DisplayFormatter.coordM(this, cachedWallTopElev));
            if (!Double.isNaN(lastDesignH)) {
                tvWallTopDiff.setText("墙顶高差: "
                        + DisplayFormatter.coordSM(this, lastDesignH - cachedWallTopElev));
            } else {
                tvWallTopDiff.setText("墙顶高差: --");
            }
        } else {
            tvWallTopZ.setText("墙顶Z: --");
            tvWallTopDiff.setText("墙顶高差: --");
        }
        // Distance to wall is target offset minus wall front offset; for example a captured vertex
        // at −12.5 with the front at −12.0 shows −0.5.
        if (!Double.isNaN(lastOffset) && !Double.isNaN(cachedWallFrontOffset)) {
            tvWallDist.setText("距墙值: " + DisplayFormatter.distSM(this, lastOffset - cachedWallFrontOffset));
        } else {
            tvWallDist.setText("距墙值: --");
        }
    }

    // ================================================================
    // 墙体坐标计算（填入 wallView 现有接口）
    // ================================================================
    /** 按当前桩号计算横断面、边坡与挡墙多边形并刷新视图 */
    private void updateWallSection() {
        // Needs the alignment, cross-section rows and a station; otherwise the view keeps its
        // previous drawing.
        if (calculator == null || subgradeData.isEmpty() || Double.isNaN(currentStation)) return;
        // Centre elevation is NaN until the profile calculator exists, and the NaN then runs
        // through every elevation below.
        double centerElev = verticalCurveCalculator != null
                ? verticalCurveCalculator.calculate(currentStation) : Double.NaN;
        // Cross-section widths and slopes at this station, interpolated between the nearest rows.
        MidSuperelevationCalc rec = interpolateSubgrade(currentStation);
        if (rec == null) return;

        boolean isLeft = "左".equals(selectedSide);
        // Half the median width is the offset where lanes start on each side.
        double mh = rec.medianW / 2.0;
        // 所选一侧路肩外缘偏距与高程
        double shX = isLeft
                ? mh + rec.leftLaneW + rec.leftShoulderW
                : mh + rec.rightLaneW + rec.rightShoulderW;
        // Shoulder edge elevation is centre elevation plus lane width times lane slope plus
        // shoulder width times shoulder slope.
        double shEdge = isLeft
                ? rec.leftLaneW * rec.leftLaneS + centerElev + rec.leftShoulderW * rec.leftShoulderS
                : rec.rightLaneW * rec.rightLaneS + centerElev + rec.rightShoulderW * rec.rightShoulderS;
        // −1 for left and +1 for right turns unsigned widths into signed section offsets.
        double sign = isLeft ? -1.0 : 1.0;

        RetainingWall wall = selectedWall;
        // With no wall, only the wall layers are cleared and the early return leaves the cached
        // values and the subgrade and slope layers as they were.
        if (wall == null) {
            wallView.setBodyPolygon(Collections.emptyList());
            wallView.setFoundationPolygon(Collections.emptyList());
            wallView.setWallCapturePoints(Collections.emptyList());
            return;
        }

        // Shoulder walls use no fill height, so their top sits at the shoulder edge; embankment
        // walls default to 1 m of fill.
        double fillH = "路堤墙".equals(selectedType) ? parseDouble(etFillHeight, 1.0) : 0.0;
        // Example: shoulder edge 100.20 and fill 1.0 give a wall top of 99.20.
        double wallTopElev = shEdge - fillH;
        double wallOffset = parseDouble(etOffset, 0.0);
        double wallH = parseDouble(etWallHeight, 6.0);

        List<double[]> subLeft = new ArrayList<>();
        List<double[]> subRight = new ArrayList<>();
        buildSubgradePoints(rec, centerElev, subLeft, subRight);

        List<double[]> slopeLeft = new ArrayList<>();
        List<double[]> slopeRight = new ArrayList<>();
        List<double[]> platLeft = new ArrayList<>();
        List<double[]> platRight = new ArrayList<>();
        List<double[]> faceLeft = new ArrayList<>();
        List<double[]> faceRight = new ArrayList<>();
        // Both sides are built for drawing whichever side is selected, with the left edge passed
        // as a negative offset.
        double leftEdgeX = rec.medianW / 2.0 + rec.leftLaneW + rec.leftShoulderW;
        double rightEdgeX = rec.medianW / 2.0 + rec.rightLaneW + rec.rightShoulderW;
        double leftEdgeElev = rec.leftLaneW * rec.leftLaneS + centerElev + rec.leftShoulderW * rec.leftShoulderS;
        double rightEdgeElev = rec.rightLaneW * rec.rightLaneS + centerElev + rec.rightShoulderW * rec.rightShoulderS;
        // Without a slope design, both slope polylines stay empty and the section is drawn as
        // fill.
        boolean isCut = false;
        if (selectedSlope != null) {
            isCut = isSlopeLineCut(selectedSlope);
            // Both sides use the same slope design, mirrored by the left flag.
            buildSlopePoints(selectedSlope, -leftEdgeX, leftEdgeElev, isCut, true, slopeLeft, platLeft, faceLeft);
            buildSlopePoints(selectedSlope, rightEdgeX, rightEdgeElev, isCut, false, slopeRight, platRight, faceRight);
        }

        // 墙背定位点：路堤墙取边坡与墙顶高程的交点，路肩墙取路肩外缘
        double backX;
        // An embankment wall sits down the slope where the slope reaches the wall top elevation; a
        // shoulder wall starts at the shoulder edge.
        if ("路堤墙".equals(selectedType)) {
            List<double[]> sideSlope = isLeft ? slopeLeft : slopeRight;
            // Finds where the selected side's slope polyline crosses the wall top elevation; NaN
            // when it never reaches it.
            double hit = intersectSlopeElev(sideSlope, wallTopElev);
            // Fallback runs the fill height along the first slope ratio. Example, right side:
            // shoulder 12, fill 1, ratio 1.5 give 13.5, and adding top width 0.5 gives 14.0. The
            // top width is added so the top's back corner, mapped by toSection toward the
            // centreline, lands on the crossing point.
            backX = (Double.isNaN(hit) ? sign * (shX + fillH * getSlopeRatio1(selectedSlope)) : hit)
                    + wall.topWidth * sign;
        } else {
            // For a shoulder wall, the local origin sits at the shoulder edge and the top width
            // extends toward the centreline.
            backX = sign * shX;
        }
        // The user offset moves the whole wall outward along the side's sign.
        double anchorX = backX + sign * wallOffset;

        // Both polygons are built in the wall's local frame from the same wall height, so they
        // meet at the body bottom.
        List<double[]> body = buildBodyLocal(wallH, wall);
        List<double[]> foundation = buildFoundationLocal(wallH, wall);
        // Both are placed with the same anchor and top elevation so body and foundation stay
        // aligned.
        List<double[]> bodySec = toSection(body, anchorX, wallTopElev, isLeft);
        List<double[]> foundSec = toSection(foundation, anchorX, wallTopElev, isLeft);
        List<double[]> capturePts = new ArrayList<>(bodySec);
        capturePts.addAll(foundSec);
        // The first body vertex is the local origin, which toSection maps to anchorX, so the front
        // offset equals the anchor.
        double frontOffset = !capturePts.isEmpty() ? capturePts.get(0)[0] : anchorX;

        // Caches are written only after a wall polygon is built and are read by showTarget and
        // updateWallInfoDisplay.
        cachedCenterElev = centerElev;
        cachedWallTopElev = wallTopElev;
        cachedWallFrontOffset = frontOffset;

        wallView.setBodyPolygon(bodySec);
        wallView.setFoundationPolygon(foundSec);
        wallView.setWallCapturePoints(capturePts);
        wallView.setSubgradeData(subLeft, subRight);
        wallView.setMedianWidth(rec.medianW);
        wallView.setSlopeData(slopeLeft, slopeRight);
        wallView.setSlopePlatformLabels(platLeft, platRight);
        wallView.setSlopeFaceLabels(faceLeft, faceRight);
        wallView.setCutFill(isCut);
        // The old target is cleared first; it is redrawn below, or by recalcStaking after a
        // rebuild, when a vertex was captured.
        wallView.clearTargetPoint();
        wallView.setStationLabel(currentStation);
        // A captured vertex is kept, and otherwise the default target at wall front and top is
        // shown.
        if (!hasCapturedTarget && !Double.isNaN(cachedWallTopElev)) {
            showTarget(cachedWallFrontOffset, cachedWallTopElev);
        }
    }

    /** 带符号的坐标/距离格式化 */
    private String fmtSignedC(double v) {
        return DisplayFormatter.coordS(this, v);
    }
    private String fmtSignedD(double v) {
        return DisplayFormatter.distS(this, v);
    }

    /**
     * 模式1：用仪器测量数据显示实测角/距/高，并显示与设计值的差值
     */
    private void updateInstrumentRows(TotalStationParser.MeasurementData data, double[] target) {
        // Null data or target clears the rows instead of leaving old readings.
        if (data == null || target == null) {
            resetInstrumentRows();
            return;
        }
        // The horizontal angle is taken to be in degrees, matching lastAzimuthDeg.
        double curAz = data.hzAngle;
        double vtAngleRad = Math.toRadians(data.vtAngle);
        // Slope distance times the sine of the vertical angle gives horizontal distance when that
        // angle is measured from the zenith; 90° returns the full slope distance.
        double curDist = data.slopeDist * Math.sin(vtAngleRad);
        double curTargetZ = target[2];
        double stX = StationSetupActivity.stationCoord(prefs, "station_x");
        double stY = StationSetupActivity.stationCoord(prefs, "station_y");
        // Rows are cleared while any value is NaN or no station is set up, because the differences
        // would mean nothing.
        if (Double.isNaN(curAz) || Double.isNaN(curDist) || Double.isNaN(curTargetZ)
                || (stX == 0 && stY == 0)) {
            resetInstrumentRows();
            return;
        }

        // 显示仪器引导行
        tvInstAngle.setText("仪角: " + radToDmsString(Math.toRadians(curAz)));
        // Instrument rows are shown even before any target exists; only the difference rows need
        // one.
        tvInstDist.setText("仪距: " + fmtDistD(curDist));
        tvInstH.setText("仪高: " + fmtDistC(curTargetZ));

        // 计算差值
        if (!Double.isNaN(lastAzimuthDeg) && !Double.isNaN(lastDistance) && !Double.isNaN(lastDesignH)) {
            // 修正角度跨越360度的情况
            double diffAz = ((curAz - lastAzimuthDeg + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
            // The wrap expression keeps the angle difference in −180 to 180; for example
            // instrument 359° and target 1° give −2° rather than 358°.
            tvDiffAngle.setText("角差: " + formatSignedDms(diffAz));
            tvDiffDist.setText("距差: " + fmtSignedD(curDist - lastDistance));
            // When the measurement carries no prism height, the height entered here is subtracted
            // from the measured Z before comparing with the design elevation.
            tvDiffH.setText("高差: " + fmtSignedC(curTargetZ - (Double.isNaN(data.prismHeight) ? getPrismHeight() : 0) - lastDesignH));
        } else {
            tvDiffAngle.setText("角差: --");
            tvDiffDist.setText("距差: --");
            tvDiffH.setText("高差: --");
        }
    }

    private void resetInstrumentRows() {
        // Guard for calls made before the views are bound.
        if (tvInstAngle == null) return;
        tvInstAngle.setText("仪角: --");
        tvInstDist.setText("仪距: --");
        tvInstH.setText("仪高: --");
        tvDiffAngle.setText("角差: --");
        tvDiffDist.setText("距差: --");
        tvDiffH.setText("高差: --");
    }

    /** 按最近一次定位点重算目标显示 */
    private void recalcStaking() {
        // Needs all three last values, so nothing happens until a target has been shown.
        if (!Double.isNaN(lastStation)
                && !Double.isNaN(lastOffset)
                && !Double.isNaN(lastDesignH)) {
            // Restores the station of the last target so the redraw uses the same centre pile.
            currentStation = lastStation;
            showTarget(lastOffset, lastDesignH);
        }
    }

    /** 输入变化时重新计算墙体位置 + 目标点 */
    private void recalcForCurrentInput() {
        // Nothing to rebuild before line data has set a station.
        if (Double.isNaN(currentStation)) return;
        updateWallSection();
        recalcStaking();  // 参数变化时保持最近定位点对齐
    }

    /** 边坡第一级横:竖 比，未定义时返回 1 */
    private double getSlopeRatio1(SlopeDesign sd) {
        // The first tier counts as missing when its height is under 0.001 or its ratio is near 0,
        // and 1:1 is used then.
        if (sd == null || sd.slopeHeight1 < 0.001 || Math.abs(sd.slopeRatio1) <= 0.001) return 1.0;
        return Math.abs(sd.slopeRatio1);
    }

    /** 在折线上找给定高程处的横向位置 */
    private double intersectSlopeElev(List<double[]> pts, double targetElev) {
        // A null list gives NaN; so does an empty or single-point list, since the loop never runs.
        if (pts == null) return Double.NaN;
        for (int i = 1; i < pts.size(); i++) {
            double x0 = pts.get(i - 1)[0], y0 = pts.get(i - 1)[1];
            double x1 = pts.get(i)[0],   y1 = pts.get(i)[1];
            // A product ≤ 0 means the segment crosses or touches the target, so the first such
            // segment from the shoulder outward wins. Example: (13, 100) to (17, 98) at 99 gives t
            // = 0.5 and offset 15.
            if ((y0 - targetElev) * (y1 - targetElev) <= 0) {
                // A flat segment at the target elevation returns its far end, which also avoids
                // dividing by zero.
                if (Math.abs(y1 - y0) < 1e-9) return x1;
                double t = (targetElev - y0) / (y1 - y0);
                return x0 + t * (x1 - x0);
            }
        }
        return Double.NaN;
    }

    /** 墙身局部多边形（墙顶前缘为原点，向下为负），墙背坡按墙高分档取值 */
    private List<double[]> buildBodyLocal(double h, RetainingWall wall) {
        // Local frame: origin at the wall top front edge, x toward the wall back, y negative
        // downward.
        List<double[]> pts = new ArrayList<>();
        double bsSlope;
        // Back slope tier by height: below 3 m low, 3 m up to 5 m mid, 5 m and above high;
        // buildFoundationLocal uses the same tiers.
        if (h < 3.0) bsSlope = wall.backSlopeLow;
        else if (h < 5.0) bsSlope = wall.backSlopeMid;
        else bsSlope = wall.backSlopeHigh;

        // Example, plain wall: top 0.5, h 6, back slope 0.25, front slope 0.05 give (0,0),
        // (0.5,0), (2.0,−6), (−0.3,−6), closed back to (0,0).
        boolean isBalance = isBalanceName(wall);
        pts.add(new double[]{0, 0});
        pts.add(new double[]{wall.topWidth, 0});
        // Balance walls step the back: down to the ledge, out along the ledge, then down the lower
        // back slope to the base.
        if (isBalance) {
            // balanceHeight and balanceRatio are fractions of wall height, so the ledge depth and
            // width scale with h.
            double hWc = wall.balanceHeight * h;
            double readyX = wall.topWidth + wall.balanceHeight * h * bsSlope;
            pts.add(new double[]{readyX, -hWc});
            pts.add(new double[]{readyX + wall.balanceRatio * h, -hWc});
            pts.add(new double[]{readyX + wall.balanceRatio * h
                    + (h - wall.balanceHeight * h) * wall.balanceSlope, -h});
        } else {
            // A plain wall has one straight back face from the top back corner down to the base.
            pts.add(new double[]{wall.topWidth + h * bsSlope, -h});
        }
        // The front face leans outward by frontSlope per metre of height, so its foot lies at
        // negative x.
        pts.add(new double[]{-h * wall.frontSlope, -h});
        pts.add(new double[]{0, 0});   // 闭合
        return pts;
    }

    /** 基础局部多边形：含前趾、后趾与基底反坡 */
    private List<double[]> buildFoundationLocal(double h, RetainingWall wall) {
        // The slab is drawn below the body bottom, from the front toe to past the back heel.
        List<double[]> pts = new ArrayList<>();
        double bsSlope;
        if (h < 3.0) bsSlope = wall.backSlopeLow;
        else if (h < 5.0) bsSlope = wall.backSlopeMid;
        else bsSlope = wall.backSlopeHigh;

        boolean isBalance = isBalanceName(wall);
        // The back heel x repeats the body's last back vertex so slab and body meet.
        double backX = isBalance
                ? wall.topWidth + wall.balanceHeight * h * bsSlope + wall.balanceRatio * h
                + (h - wall.balanceHeight * h) * wall.balanceSlope
                : wall.topWidth + h * bsSlope;
        // The front toe extends past the front face foot by frontToe.
        double frontX = -h * wall.frontSlope - wall.frontToe;
        // The back toe extends past the heel by backToe.
        double baseEndX = backX + wall.backToe;
        // 基底反坡造成的后端高差
        double backoffH = wall.baseReverseSlope > 0.001 ? (baseEndX - frontX) / wall.baseReverseSlope : 0;
        double bottomY = -h;
        pts.add(new double[]{frontX,    bottomY});
        pts.add(new double[]{baseEndX,  bottomY});
        // Only the back bottom corner is lowered, tilting the base while the front keeps the plain
        // thickness.
        pts.add(new double[]{baseEndX,  bottomY - wall.baseThick - backoffH});
        pts.add(new double[]{frontX,    bottomY - wall.baseThick});
        pts.add(new double[]{frontX,    bottomY});
        return pts;
    }

    /** 把局部多段线映射到横断面坐标系：左侧 x 加，右侧 x 减 */
    private List<double[]> toSection(List<double[]> local, double backX, double wallTopElev, boolean left) {
        // Local +x always maps toward the centreline: added on the left, where offsets are
        // negative, and subtracted on the right.
        List<double[]> out = new ArrayList<>();
        for (double[] p : local) {
            // Example: left anchor −12 and local x 0.5 give −11.5; right anchor 12 gives 11.5.
            double offset = left ? backX + p[0] : backX - p[0];
            out.add(new double[]{offset, wallTopElev + p[1]});
        }
        return out;
    }

    /** 路基各段折点：左偏负值，右偏正值，线路中心线偏距为 0 */
    private void buildSubgradePoints(MidSuperelevationCalc rec, double centerD,
                                     List<double[]> left, List<double[]> right) {
        // Left points run from the outer shoulder edge in to the centre, and right points from the
        // centre out, so both lists share the centre point.
        double mh = rec.medianW / 2;
        double leftMedian  = centerD + rec.medianS * (-mh);   // 左侧中分带边缘高程
        double rightMedian = centerD + rec.medianS * mh;      // 右侧中分带边缘高程
        double leftSh      = centerD + rec.leftLaneW  * rec.leftLaneS
                + rec.leftShoulderW * rec.leftShoulderS;
        double leftLane    = centerD + rec.leftLaneW * rec.leftLaneS;
        // Lane and shoulder elevations are measured from the centre elevation, while the median
        // edges use the median slope times the half width.
        left.add(new double[]{-(rec.leftLaneW + mh + rec.leftShoulderW), leftSh});
        left.add(new double[]{-(rec.leftLaneW + mh),      leftLane});
        left.add(new double[]{-mh,                        leftMedian});
        left.add(new double[]{0,                          centerD});
        right.add(new double[]{0,                         centerD});
        right.add(new double[]{mh,                        rightMedian});
        double rightLane = centerD + rec.rightLaneW * rec.rightLaneS;
        double rightSh   = centerD + rec.rightLaneW * rec.rightLaneS + rec.rightShoulderW * rec.rightShoulderS;
        right.add(new double[]{mh + rec.rightLaneW,       rightLane});
        right.add(new double[]{mh + rec.rightLaneW + rec.rightShoulderW, rightSh});
    }

    /**
     * 构建边坡多段线（偏距右正左负，高程向上为正），自路肩外缘向外：
     * 边沟(若有) → 平台 → 坡面 → 平台 → 坡面...，同时收集平台与坡面标注
     */
    private void buildSlopePoints(SlopeDesign sd, double startOffset, double startElev, boolean isCut,
                                  boolean isLeft, List<double[]> out, List<double[]> platformLabels,
                                  List<double[]> faceLabels) {
        // Each row is {platform width, slope height, slope ratio} for tiers 1 to 6 in order
        // outward.
        double[][] ds = {
            {sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1},
            {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
            {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
            {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
            {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
            {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };
        // Starts at the shoulder edge; dir is −1 on the left so every outward step makes the
        // offset more negative.
        out.add(new double[]{startOffset, startElev});
        int dir = isLeft ? -1 : 1;
        double x = startOffset, z = startElev;
        // A ditch is drawn only when both width and depth exceed 0.001: down by depth, out by
        // width, back up to the start elevation.
        if (sd.ditchWidth > 0.001 && sd.ditchDepth > 0.001) {
            double ditchBottom = z - sd.ditchDepth;
            out.add(new double[]{startOffset, ditchBottom});
            x = startOffset + dir * sd.ditchWidth;
            out.add(new double[]{x, ditchBottom});
            platformLabels.add(new double[]{(startOffset + x) / 2.0, ditchBottom, sd.ditchWidth});
            // Depth plus bottom returns z to the start elevation, so the first tier starts level
            // with the shoulder edge.
            z = sd.ditchDepth + ditchBottom;
            out.add(new double[]{x, z});
        }
        for (double[] g : ds) {
            // Tiers with height under 0.001 are skipped, including their platform width.
            if (g[1] < 0.001) continue;
            // Zero-width platforms still add a point but get no label.
            double platEnd = x + dir * g[0];
            out.add(new double[]{platEnd, z});
            if (Math.abs(g[0]) > 0.001) {
                platformLabels.add(new double[]{(x + platEnd) / 2.0, z, Math.abs(g[0])});
            }
            // The face runs out |ratio| × height horizontally; positive ratios rise (cut) and
            // negative ones fall (fill). Example: start (12, 100), height 2, ratio −1.5 end at
            // (15, 98).
            x = platEnd + dir * (Math.abs(g[2]) * g[1]);
            double zEnd = (g[2] > 0 ? 1.0 : -1.0) * g[1] + z;
            out.add(new double[]{x, zEnd});
            // A face label holds {start x, start z, end x, end z, height, ratio} for the view to
            // annotate.
            faceLabels.add(new double[]{platEnd, z, x, zEnd, g[1], g[2]});
            z = zEnd;
        }
    }

    /** 判断边坡是否为挖方（首个有效级坡比为正时判为挖方） */
    private boolean isSlopeLineCut(SlopeDesign sd) {
        // Same tier layout as buildSlopePoints.
        double[][] ds = {
            {sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1},
            {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
            {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
            {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
            {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
            {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };
        // Only the first tier with a height counts; its ratio sign decides cut or fill.
        for (double[] d : ds) {
            if (d[1] < 0.001) continue;
            return d[2] > 0;
        }
        // With no usable tier the section is treated as fill.
        return false;
    }

    /** 按横断面参数计算指定偏距处的设计高程（laneEdgeElev 为中桩高程） */
    private double calcDesignElevAtOffset(MidSuperelevationCalc rec, double laneEdgeElev, double offset) {
        if (rec == null || Double.isNaN(laneEdgeElev)) return laneEdgeElev;
        double mh = rec.medianW / 2.0;
        boolean left = offset < 0;
        // 车道边缘偏距
        double roadEdge = left ? (rec.leftLaneW + mh) : (rec.rightLaneW + mh);
        // 硬路肩外缘偏距（路面宽度）
        double shX = left ? (roadEdge + rec.leftShoulderW) : (roadEdge + rec.rightShoulderW);
        // 硬路肩外缘高程（边坡线起点高程）
        double shEdge = left
            ? (laneEdgeElev + rec.leftLaneW * rec.leftLaneS + rec.leftShoulderW * rec.leftShoulderS)
            : (laneEdgeElev + rec.rightLaneW * rec.rightLaneS + rec.rightShoulderW * rec.rightShoulderS);

        double absOffset = Math.abs(offset);
        if (absOffset <= shX) {
            // 路面区：分中帶 → 车道 → 硬路肩，按线性插值
            if (offset < -mh) {
                // 左车道区域
                if (absOffset <= rec.leftLaneW + mh) {
                    return laneEdgeElev + (absOffset - mh) * rec.leftLaneS;
                } else {
                    double shEdgeElev = laneEdgeElev + rec.leftLaneW * rec.leftLaneS;
                    return shEdgeElev + (absOffset - mh - rec.leftLaneW) * rec.leftShoulderS;
                }
            } else if (offset > mh) {
                // 右车道区域
                if (absOffset <= rec.rightLaneW + mh) {
                    return laneEdgeElev + (absOffset - mh) * rec.rightLaneS;
                } else {
                    double shEdgeElev = laneEdgeElev + rec.rightLaneW * rec.rightLaneS;
                    return shEdgeElev + (absOffset - mh - rec.rightLaneW) * rec.rightShoulderS;
                }
            } else {
                // 分中帶区域
                return laneEdgeElev + rec.medianS * offset;
            }
        }
        // 边坡区：从 shX 开始走边坡多段线
        if (selectedSlope != null) {
            List<double[]> pts = buildSlopePolyline(selectedSlope, shX, shEdge, left);
            return interpElevationOnPolyline(pts, absOffset);
        }
        return shEdge;
    }

    /** 构建边坡多段线（路肩外缘为起点，偏距取绝对值方向），返回 [(offset, elev), ...] */
    private List<double[]> buildSlopePolyline(SlopeDesign sd, double hardShX, double hardShEdge, boolean left) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{hardShX, hardShEdge});
        double x = hardShX, z = hardShEdge;
        if (sd.ditchWidth > 0.001 && sd.ditchDepth > 0.001) {
            pts.add(new double[]{x, z - sd.ditchDepth});
            x += sd.ditchWidth;
            pts.add(new double[]{x, z - sd.ditchDepth});
            z = z - sd.ditchDepth + sd.ditchDepth;
            pts.add(new double[]{x, z});
        }
        double[][] ds = {
            {sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1},
            {sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2},
            {sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3},
            {sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4},
            {sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5},
            {sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6},
        };
        for (double[] g : ds) {
            if (g[1] < 0.001) continue;
            x += g[0]; pts.add(new double[]{x, z});
            x += Math.abs(g[2]) * g[1];
            z += (g[2] > 0 ? 1 : -1) * g[1];
            pts.add(new double[]{x, z});
        }
        return pts;
    }

    /** 在多段线上插值偏距点高程 */
    private double interpElevationOnPolyline(List<double[]> pts, double offset) {
        if (pts == null || pts.isEmpty()) return Double.NaN;
        if (offset <= pts.get(0)[0]) return pts.get(0)[1];
        for (int i = 1; i < pts.size(); i++) {
            double[] p0 = pts.get(i - 1), p1 = pts.get(i);
            if (offset <= p1[0]) {
                double t = (offset - p0[0]) / (p1[0] - p0[0]);
                return p0[1] + t * (p1[1] - p0[1]);
            }
        }
        // 超出范围：外推
        double[] last = pts.get(pts.size() - 1), prev = pts.get(pts.size() - 2);
        if (last[0] == prev[0]) return last[1];
        return last[1] + (offset - last[0]) * ((last[1] - prev[1]) / (last[0] - prev[0]));
    }

    /** 线性插值横断面参数 */
    private MidSuperelevationCalc interpolateSubgrade(double station) {
        // Null or empty gives null, which makes updateWallSection return without drawing.
        if (subgradeData == null || subgradeData.isEmpty()) return null;
        // One row is used as is for every station.
        if (subgradeData.size() == 1) return subgradeData.get(0);
        MidSuperelevationCalc beg = null, endCalc = null;
        for (MidSuperelevationCalc mc : subgradeData) {
            // Relies on ascending order: beg ends as the last row at or before the station,
            // endCalc as the first at or after it.
            if (mc.station <= station) beg = mc;
            if (mc.station >= station && endCalc == null) endCalc = mc;
        }
        // Before the first row or after the last, the end row is used unchanged instead of
        // extrapolating.
        if (beg == null) return subgradeData.get(0);
        if (endCalc == null) return subgradeData.get(subgradeData.size() - 1);
        // An exact station match returns that row directly.
        if (beg == endCalc) return beg;

        // Example: rows at 100 and 200 with station 150 give t = 0.5 and every width and slope
        // halfway between.
        double t = (station - beg.station) / (endCalc.station - beg.station);
        MidSuperelevationCalc mr = new MidSuperelevationCalc();
        mr.station = station;
        mr.leftShoulderW = lerp(beg.leftShoulderW, endCalc.leftShoulderW, t);
        mr.leftShoulderS = lerp(beg.leftShoulderS, endCalc.leftShoulderS, t);
        mr.leftLaneW = lerp(beg.leftLaneW, endCalc.leftLaneW, t);
        mr.leftLaneS = lerp(beg.leftLaneS, endCalc.leftLaneS, t);
        mr.medianW = lerp(beg.medianW, endCalc.medianW, t);
        mr.medianS = lerp(beg.medianS, endCalc.medianS, t);
        mr.rightLaneW = lerp(beg.rightLaneW, endCalc.rightLaneW, t);
        mr.rightLaneS = lerp(beg.rightLaneS, endCalc.rightLaneS, t);
        mr.rightShoulderW = lerp(beg.rightShoulderW, endCalc.rightShoulderW, t);
        mr.rightShoulderS = lerp(beg.rightShoulderS, endCalc.rightShoulderS, t);
        return mr;
    }

    // ================================================================
    // 通用工具
    // ================================================================

    private void bindCommitOnFocusLoss(EditText et, Runnable action) {
        // Done on the soft keyboard and loss of focus both run the action, so callers must
        // tolerate repeat runs.
        et.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes Done so the keyboard does not run its default action as
            // well.
            if (actionId == EditorInfo.IME_ACTION_DONE) { action.run(); return true; }
            return false;
        });
        et.setOnFocusChangeListener((v, hasFocus) -> { if (!hasFocus) action.run(); });
    }

    /**
     * Empty or null text gives NaN, which callers treat as no station.
     */
    private double parseStation(String txt) {
        if (txt == null || txt.isEmpty()) return Double.NaN;
        try {
            // Strips K, k and + and reads the rest as metres, so K12+345.600 parses as 12345.6.
            return Double.parseDouble(txt.trim().replace("K", "").replace("k", "").replace("+", ""));
        } catch (NumberFormatException e) { return Double.NaN; }
    }

    /**
     * Formats metres as K<km>+<metres>, metres zero-padded to seven characters with three
     * decimals.
     */
    private String formatStation(double station) {
        int km = (int) (station / 1000);
        double m = station % 1000;
        // Negative remainders are moved into 0 to 1000; −250 becomes K-1+750.000.
        if (m < 0) { km--; m += 1000; }
        // Rounds to millimetres before formatting, so 999.9996 would print as 1000.000 without the
        // next step.
        m = Math.round(m * 1000) / 1000.0;
        // Carries a rounded 1000 m into the kilometre: 1999.9996 becomes K2+000.000.
        if (m >= 1000) { km++; m -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", km, m);
    }

    /**
     * The formatter receives radians; NaN bearings pass straight through.
     */
    private String radToDmsString(double rad) {
        return DisplayFormatter.angle(this, rad);
    }

    /**
     * The signed difference arrives in degrees and is converted for the formatter.
     */
    private String formatSignedDms(double signedDeg) {
        return DisplayFormatter.angleS(this, Math.toRadians(signedDeg));
    }

    /**
     * Distance and elevation helpers use the formatter's metre variants.
     */
    private String fmtDistD(double v) { return DisplayFormatter.distM(this, v); }
    private String fmtDistC(double v) { return DisplayFormatter.coordM(this, v); }

    @Override
    protected void onResume() {
        super.onResume();
        // Text scale is refreshed before the redraw below.
        wallView.refreshTextScales();
        // Redraws with any parameters changed while paused, keeping the last target; this does
        // nothing if line data is not loaded yet.
        recalcForCurrentInput();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Selections are saved on every pause so they survive the activity being destroyed.
        saveSlopeSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor taking new loads.
        executor.shutdown();
    }

    private int getMode() { return MODE_FORWARD; }

    /**
     * t = 0 gives a and t = 1 gives b; values in between blend linearly.
     */
    private double lerp(double a, double b, double t) { return a + (b - a) * t; }
}
