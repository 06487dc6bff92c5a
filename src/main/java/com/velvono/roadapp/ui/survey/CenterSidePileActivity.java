/*
 * Stakes out centre and side piles along the active road line of the current project. A single
 * background thread loads the plane elements, cross-section widths and slopes, vertical profile,
 * slope designs and structures from Room. It builds a CenterLineCalculator and a
 * VerticalCurveCalculator and hands them to the UI thread together with the loaded lists. From
 * there the line, key stations and structures are drawn on the PlaneMapView. The station to stake
 * comes from a generated list (start station plus interval), from a typed or map-captured manual
 * station, or from the inverse of a live total-station measurement. calculateAndDisplay turns that
 * station into pile coordinates and elevation, then into azimuth, distance and height difference
 * from the station setup held in preferences. It caches the result so later instrument readings
 * can be shown as differences against it.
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
import android.widget.Button;
import android.widget.EditText;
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
import com.velvono.roadapp.data.db.entity.Bridge;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.RetainingWall;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.data.db.entity.Tunnel;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.survey.VerticalCurveCalculator;
import com.velvono.roadapp.survey.WallPlanBand;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.DoubleUnaryOperator;

/**
 * 中边桩测量界面
 *
 * 操作流程：
 * 1. 自动加载当前线路的平面、纵面、横断面数据
 * 2. 输入起点桩号和桩距，确认或离开输入框时生成桩号
 * 3. 点击「上一桩」/「下一桩」前进后退（未生成时自动生成）
 * 4. 选择桩位类型：中桩 / 左边桩 / 右边桩
 * 5. 边桩自动从横断面数据取偏距，也可手动修改
 * 6. 全站仪测量后自动反算桩号、计算桩位坐标并显示偏差值（角差、距差、高差）
 *
 * 计算链路：平面线元 + 桩号 → 中线坐标(x,y) + 方位角(θ)
 *   中桩：直接用中线坐标
 *   边桩：沿法线偏移 (x - offset·sinθ, y + offset·cosθ)，左负右正
 *   设计高程：竖曲线计算中线高程，边桩按横断面各段横坡递推
 *
 * 注意：所有线路数据从Room数据库加载
 */
public class CenterSidePileActivity extends BaseSubActivity {

    // 布局控件
    private EditText etPrismHeight;
    private EditText etStartStation;
    private EditText etInterval;
    private EditText etOffset;
    /**
     * Shows the formatted current station and also accepts a typed station, which is committed
     * through bindCommitOnFocusLoss into applyManualStationInput.
     */
    private EditText etCurrentStation;

    // 桩位类型选择
    private Spinner spMode;
    /**
     * These values equal the spinner positions of R.array.pile_types; getMode maps any other
     * position to MODE_CENTER.
     */
    private static final int MODE_CENTER = 0;
    private static final int MODE_LEFT = 1;
    private static final int MODE_RIGHT = 2;

    // 操作按钮
    private Button btnPrev;
    private Button btnNext;

    // 测量结果显示
    private TextView tvPileX;
    private TextView tvPileY;
    private TextView tvPileZ;
    private TextView tvAzimuth;
    private TextView tvDistance;
    private TextView tvDh;
    // 偏差显示
    private TextView tvInstAngle;
    private TextView tvInstDist;
    private TextView tvInstH;
    private TextView tvDiffAngle;
    private TextView tvDiffDist;
    private TextView tvDiffH;

    // 地图视图
    private PlaneMapView mapView;

    // 偏好设置
    private SharedPreferences prefs;
    /**
     * prefs ("survey_station") holds this screen's inputs plus the station setup values read
     * through StationSetupActivity.stationCoord; defaultPrefs supplies current_project_id for
     * choosing the line.
     */
    private SharedPreferences defaultPrefs;

    // 桩号列表
    private final List<Double> stationList = new ArrayList<>();

    // 各类型数据
    private List<MidCenterPileCoord> planeParams = new ArrayList<>();
    /**
     * Sorted by station in loadLineData; interpolateSubgrade relies on that order, and the wall
     * bands pass this list on to WallPlanBand.
     */
    private List<MidSuperelevationCalc> subgradeData = new ArrayList<>();
    /**
     * Never null after loading, because loadLineData replaces a null DAO result with an empty list
     * before assigning it.
     */
    private List<SlopeDesign> slopeDesigns = new ArrayList<>();
    /**
     * Sorted by station before being handed to the VerticalCurveCalculator; stays as loaded,
     * possibly null.
     */
    private List<VerticalProfile> profileData = new ArrayList<>();

    // 当前选中的线路ID
    private long currentLineId = 0L;

    // 当前桩号索引
    private int currentIndex = -1;

    /** 手动指定的桩号（地图捕捉或直接输入） */
    private double manualStation = Double.NaN;

    // 线路起终点桩号
    private double lineStartStation = 0;
    /**
     * Taken from the first element's start and the last element's end after sorting. While both
     * are still 0, generateStations refuses to build stations because end is not greater than
     * start.
     */
    private double lineEndStation = 0;

    // 线路计算器
    private CenterLineCalculator calculator;

    // 竖曲线计算器
    private VerticalCurveCalculator verticalCurveCalculator;

    // 计算结果缓存
    private double lastTargetX = Double.NaN;
    /**
     * lastTargetX/lastTargetY stay NaN until the first full calculation; btn_start centres on
     * them, or shows the global view while they are NaN.
     */
    private double lastTargetY = Double.NaN;
    /**
     * These three are set back to NaN when the station setup is missing, so updateInstrumentRows
     * then shows "--" for the differences instead of comparing against an earlier pile.
     */
    private double lastAzimuthDeg = Double.NaN;
    private double lastDistance = Double.NaN;
    private double lastDesignH = Double.NaN;

    // 后台线程池
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected int getTitleRes() { return R.string.survey_center_side_pile; }

    @Override
    protected int getContentLayoutRes() { return R.layout.content_center_side_pile; }

    /**
     * Listeners are attached before loadSavedSettings, and the text watchers only afterwards in
     * bindInputPersist, so the restored values are not written straight back to prefs. Line data
     * loads asynchronously, and calculator stays null until loadLineData's UI callback runs.
     */
    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);

        // Private preference file shared by this screen's inputs and the station setup keys
        // (station_x/y/h, instrument_height, station and backsight point codes).
        prefs = getSharedPreferences("survey_station", MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // 初始化控件
        etPrismHeight = content.findViewById(R.id.et_prism_height);
        etStartStation = content.findViewById(R.id.et_start_station);
        etInterval = content.findViewById(R.id.et_interval);
        etOffset = content.findViewById(R.id.et_offset);
        etCurrentStation = content.findViewById(R.id.et_current_station);

        spMode = content.findViewById(R.id.sp_mode);
        btnPrev = content.findViewById(R.id.btn_prev);
        btnNext = content.findViewById(R.id.btn_next);

        tvPileX = content.findViewById(R.id.tv_pile_x);
        tvPileY = content.findViewById(R.id.tv_pile_y);
        tvPileZ = content.findViewById(R.id.tv_pile_z);
        tvAzimuth = content.findViewById(R.id.tv_azimuth);
        tvDistance = content.findViewById(R.id.tv_distance);
        tvDh = content.findViewById(R.id.tv_dh);

        // 偏差显示
        tvInstAngle = content.findViewById(R.id.tv_inst_angle);
        tvInstDist = content.findViewById(R.id.tv_inst_dist);
        tvInstH = content.findViewById(R.id.tv_inst_h);
        tvDiffAngle = content.findViewById(R.id.tv_diff_angle);
        tvDiffDist = content.findViewById(R.id.tv_diff_dist);
        tvDiffH = content.findViewById(R.id.tv_diff_h);

        mapView = content.findViewById(R.id.mapView);

        // 按钮监听
        btnPrev.setOnClickListener(v -> prevStation());
        btnNext.setOnClickListener(v -> nextStation());

        // 桩位类型下拉框
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(
                this, R.array.pile_types, R.layout.item_spinner_small);
        modeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spMode.setAdapter(modeAdapter);
        // Switching pile type changes whether the offset is editable, stores the choice, and
        // recalculates the current station. A manual station takes priority over the list index.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyOffsetEnabled();
                saveModeSetting();
                // Reset before recalculating so calculateAndDisplay takes the cross-section
                // standard offset again and writes it back into the offset field.
                offsetManual = false;
                // Recalculates only once data is loaded and some station is current; before that,
                // a selection change only saves the mode.
                if (calculator != null && (currentIndex >= 0 || !Double.isNaN(manualStation))) {
                    if (!Double.isNaN(manualStation)) calculateAndDisplay(manualStation);
                    else if (currentIndex >= 0 && currentIndex < stationList.size()) {
                        calculateAndDisplay(stationList.get(currentIndex));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 桩号输入框回车或失焦时，精确定位
        bindCommitOnFocusLoss(etCurrentStation, this::applyManualStationInput);

        // 起点桩号 / 桩距 / 偏距输入变化，可 IME_ACTION_DONE 或焦点离开时提交
        bindCommitOnFocusLoss(etStartStation, this::generateStations);
        // Changing start station or interval rebuilds the whole list and jumps back to its first
        // station.
        bindCommitOnFocusLoss(etInterval, this::generateStations);
        // A committed offset edit marks the offset as manual, so it overrides the cross-section
        // value until the pile type changes. Centre mode ignores the offset, so no recalculation
        // is needed there.
        bindCommitOnFocusLoss(etOffset, () -> {
            offsetManual = true;
            if (getMode() != MODE_CENTER) recalcCurrent();
        });
        // Prism height only affects the height difference, so the current pile is recalculated
        // rather than the list regenerated.
        bindCommitOnFocusLoss(etPrismHeight, this::recalcCurrent);

        // 触碰地图时让输入框失焦
        mapView.setOnTouchListener((v, event) -> {
            // Clearing focus on ACTION_DOWN triggers the focus-loss commit of whichever field was
            // being edited before the user pans the map.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 失焦当前输入框
                View focused = getCurrentFocus();
                if (focused instanceof EditText) focused.clearFocus();
                // 不消费事件，交给地图自身处理
            }
            // Returning false leaves the event unconsumed so the map still receives the gesture.
            return false;
        });

        // 定位地图
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // Centres on the last computed pile with a span of 200, or falls back to the
            // whole-line view if nothing has been computed yet.
            if (!Double.isNaN(lastTargetX) && !Double.isNaN(lastTargetY)) {
                mapView.centerOnPointSpan(lastTargetX, lastTargetY, 200);
            } else {
                mapView.showGlobalView();
            }
        });
        // 重置视图(全局)
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());

        // 地图线元点击回调
        mapView.setOnLineTapListener(this::onLineTap);
        // Taps on drawn line elements open the station-capture dialog through onLineTap.
        mapView.setLineTapEnabled(true);

        // 加载保存的设置
        loadSavedSettings();

        // 输入持久化
        bindInputPersist();

        // 从数据库加载线路数据
        loadLines();

        // 实时监听全站仪测量数据，自动计算并更新桩位偏差显示
        BluetoothService bt = BluetoothService.getInstance(this);
        // For each measurement received while Bluetooth is connected, the target coordinates are
        // computed from the stored station setup and instrument height. The measured point is then
        // projected onto the line by inverse. The pile at that station is computed first, so the
        // following difference rows compare against the pile nearest the prism. manualStation is
        // not changed by this path.
        TotalStationParser.getInstance().measurementData.observe(this, md -> {
            if (md != null && bt.isConnected()) {
                double sx = StationSetupActivity.stationCoord(prefs, "station_x");
                double sy = StationSetupActivity.stationCoord(prefs, "station_y");
                double sh = StationSetupActivity.stationCoord(prefs, "station_h");
                // Missing instrument height counts as 0 m here and in calculateAndDisplay.
                float ih = prefs.getFloat("instrument_height", 0);
                double[] tc = TotalStationParser.computeTargetCoords(sx, sy, sh, ih, md);
                if (tc != null) {
                    // 用实测坐标反算桩号，成功则计算该桩号的桩位
                    if (calculator != null) {
                        double[] sp = calculator.inverse(tc[0], tc[1]);
                        // sp[0] is the station from inverse; NaN means the point could not be
                        // placed on the line, and the previous pile result is kept.
                        if (sp != null && !Double.isNaN(sp[0])) {
                            calculateAndDisplay(sp[0]);
                        }
                    }
                    // 无论反算成功与否，都更新仪器读数行
                    updateInstrumentRows(md, tc);
                }
            }
        });
    }

    /** 从SharedPreferences加载输入框（不含线路选择） */
    private void loadSavedSettings() {
        // Prism height is shown with two decimals, default 1.5 m if never saved.
        etPrismHeight.setText(String.format(Locale.US, "%.2f",
                prefs.getFloat("staking_prism_height", 1.5f)));

        // An empty saved start station is later filled with the line's start station once plane
        // data has loaded.
        String savedStart = prefs.getString("csp_start_station", "");
        etStartStation.setText(savedStart);
        // Defaults of 20 m interval and 8.5 m offset apply only when nothing was saved.
        etInterval.setText(prefs.getString("csp_interval", "20"));
        etOffset.setText(prefs.getString("csp_offset", "8.5"));
        int savedMode = prefs.getInt("csp_mode", MODE_CENTER);
        // Restores the pile type; applyOffsetEnabled is repeated afterwards so the offset field
        // state matches immediately.
        spMode.setSelection(savedMode);
        applyOffsetEnabled();
    }

    /** 输入变化自动保存（桩号/桩距/偏距/棱镜高） */
    private void bindInputPersist() {
        // Prism height is stored as a float only when the text parses; empty or invalid text
        // leaves the previously saved value.
        etPrismHeight.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (s != null && !s.toString().trim().isEmpty()) {
                        prefs.edit().putFloat("staking_prism_height",
                                Float.parseFloat(s.toString().trim())).apply();
                    }
                } catch (NumberFormatException ignored) {}
            }
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
        });
        etStartStation.addTextChangedListener(simpleSaver("csp_start_station"));
        etInterval.addTextChangedListener(simpleSaver("csp_interval"));
        etOffset.addTextChangedListener(simpleSaver("csp_offset"));
    }

    /**
     * Stores the raw text, empty or invalid included; validation happens later when the value is
     * parsed in generateStations or calculateAndDisplay.
     */
    private TextWatcher simpleSaver(String key) {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
                prefs.edit().putString(key, s == null ? "" : s.toString()).apply();
            }
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
        };
    }

    /** 保存桩位类型选择 */
    private void saveModeSetting() {
        // Saves the normalised mode from getMode rather than the raw spinner position.
        prefs.edit().putInt("csp_mode", getMode()).apply();
    }

    /** 中桩时偏距不可输入，边桩时可输入 */
    private void applyOffsetEnabled() {
        // 中桩模式偏距禁用；边桩模式启用
        etOffset.setEnabled(getMode() != MODE_CENTER);
    }

    /** 获取当前桩位类型 */
    private int getMode() {
        // Positions outside 1..2, including the spinner's invalid position -1, fall back to centre
        // mode.
        int pos = spMode.getSelectedItemPosition();
        return (pos >= MODE_LEFT && pos <= MODE_RIGHT) ? pos : MODE_CENTER;
    }

    /** 获取输入的棱镜高 */
    private double getPrismHeight() {
        // Unparsable or empty text yields 1.5 m, the same default loadSavedSettings shows.
        try {
            return Double.parseDouble(etPrismHeight.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 1.5;
        }
    }

    // ==================== 数据加载（Room） ====================

    /** 从数据库加载线路数据（选择当前项目 isActive 的那条线） */
    private void loadLines() {
        // Runs on the executor. It picks the active line of the current project, otherwise the
        // first line flagged isActive, otherwise the first line in the table. With no lines at all
        // it toasts and leaves currentLineId at 0.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            long projectId = defaultPrefs.getLong("current_project_id", 0);
            RoadLine active = null;
            if (projectId > 0) {
                active = db.roadLineDao().getActiveByProject(projectId);
            }
            if (active == null) {
                // fallback: 取 isActive 的线路，否则取第一条
                List<RoadLine> all = db.roadLineDao().getAll();
                if (!all.isEmpty()) {
                    active = all.stream().filter(l -> l.isActive).findFirst().orElse(all.get(0));
                }
            }
            final RoadLine finalActive = active;
            // currentLineId is set on the UI thread before loadLineData queues a second task on
            // the same single-thread executor, which reads that field.
            runOnUiThread(() -> {
                if (finalActive == null) {
                    currentLineId = 0;
                    Toast.makeText(CenterSidePileActivity.this,
                            "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                currentLineId = finalActive.id;
                loadLineData();
            });
        });
    }

    /** 从数据库加载当前线路的所有相关数据 */
    private void loadLineData() {
        // Without a chosen line there is nothing to load; the fields keep their previous contents.
        if (currentLineId == 0) return;
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);

            List<MidCenterPileCoord> loadedPlane = db.midCenterPileCoordDao().getByRoadLine(currentLineId);
            List<MidSuperelevationCalc> loadedSubgrade = db.midSuperelevationCalcDao().getByRoadLine(currentLineId);
            List<VerticalProfile> loadedProfile = db.verticalProfileDao().getByRoadLine(currentLineId);
            List<SlopeDesign> loadedSlopes = db.slopeDesignDao().getByRoadLine(currentLineId);

            // 转换为CenterLineCalculator需要的LineElement类型
            List<LineElement> lineElements = new ArrayList<>();
            if (loadedPlane != null) {
                // Sorting by start station lets the first and last elements define the line range
                // and keeps drawCenterLine sampling in order. The sorted list is the same one
                // later assigned to planeParams.
                Collections.sort(loadedPlane, Comparator.comparingDouble(e -> e.startStation));
                for (MidCenterPileCoord e : loadedPlane) {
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
                    lineElements.add(le);
                }
            }
            // interpolateSubgrade's before/after search and the vertical curve input both assume
            // ascending station order.
            if (loadedSubgrade != null) Collections.sort(loadedSubgrade, Comparator.comparingDouble(e -> e.station));
            if (loadedProfile != null) Collections.sort(loadedProfile, Comparator.comparingDouble(e -> e.station));
            if (loadedSlopes == null) loadedSlopes = new ArrayList<>();

            // 加载构造物用于地图渲染
            List<Structure> structures = db.structureDao().getByRoadLine(currentLineId);
            List<Bridge> bridges = db.bridgeDao().getByRoadLine(currentLineId);
            List<Tunnel> tunnels = LinearStructureLoader.loadTunnels(db, currentLineId);
            List<RetainingWall> walls = LinearStructureLoader.loadWallsMerged(db, currentLineId);
            // Null DAO or loader results become empty lists so the drawing methods can iterate
            // without null checks.
            if (structures == null) structures = new ArrayList<>();
            if (bridges == null) bridges = new ArrayList<>();
            if (tunnels == null) tunnels = new ArrayList<>();
            if (walls == null) walls = new ArrayList<>();

            final List<Structure> finalStructures = structures;
            final List<Bridge> finalBridges = bridges;
            final List<Tunnel> finalTunnels = tunnels;
            final List<RetainingWall> finalWalls = walls;

            // Created before the UI callback, so the map drawing and station inputs below can use
            // it; all of it is handed to the fields there at once.
            final CenterLineCalculator newCalculator = new CenterLineCalculator(lineElements);
            final VerticalCurveCalculator newVertical = new VerticalCurveCalculator(
                    loadedProfile == null ? new ArrayList<>() : loadedProfile);
            final List<SlopeDesign> newSlopes = loadedSlopes;

            // 读取后视点坐标（用于地图绘制）
            String backsightCode = prefs.getString("backsight_point_code", "");
            ControlPoint backsightCp = null;
            if (backsightCode != null && !backsightCode.isEmpty()) {
                backsightCp = db.controlPointDao().getByRoadLineAndCode(currentLineId, backsightCode);
            }
            final ControlPoint finalBacksightCp = backsightCp;

            // 回到UI线程更新界面
            runOnUiThread(() -> {
                // All data fields and both calculators are replaced within one UI-thread callback,
                // so UI handlers see either the previous set or the new one.
                planeParams = loadedPlane;
                subgradeData = loadedSubgrade;
                profileData = loadedProfile;
                slopeDesigns = newSlopes;
                calculator = newCalculator;
                verticalCurveCalculator = newVertical;
                // 读取测站与后视点坐标 → 地图绘制
                double sx = StationSetupActivity.stationCoord(prefs, "station_x");
                double sy = StationSetupActivity.stationCoord(prefs, "station_y");
                String stationCode = prefs.getString("station_point_code", "");
                String backCode = prefs.getString("backsight_point_code", "");
                // A station setup of exactly (0,0) is treated as not set, and the map receives NaN
                // to hide the station marker.
                if (sx != 0 || sy != 0) {
                    mapView.setStationPoint(sx, sy, StationSetupActivity.stationCoord(prefs, "station_h"), stationCode);
                } else {
                    mapView.setStationPoint(Double.NaN, Double.NaN, Double.NaN);
                }
                if (finalBacksightCp != null) {
                    mapView.setBacksightPoint(finalBacksightCp.x, finalBacksightCp.y, finalBacksightCp.h, backCode);
                } else {
                    mapView.setBacksightPoint(Double.NaN, Double.NaN, Double.NaN);
                }
                // With no plane data the method stops before drawing. The calculator is still
                // assigned, but lineStartStation and lineEndStation keep their earlier values.
                if (planeParams == null || planeParams.isEmpty()) {
                    Toast.makeText(CenterSidePileActivity.this,
                            "当前线路无平面参数数据，请先计算或导入含中间计算表的Excel", Toast.LENGTH_LONG).show();
                    return;
                }
                // Line range, e.g. elements 0–350 and 350–1200 give a range of 0 to 1200.
                lineStartStation = planeParams.get(0).startStation;
                lineEndStation = planeParams.get(planeParams.size() - 1).endStation;

                // Only an empty start field is filled, so a saved start station survives
                // reloading.
                if (etStartStation.getText().toString().trim().isEmpty()) {
                    etStartStation.setText(String.format(Locale.US, "%.2f", lineStartStation));
                }

                // 绘制中线
                drawCenterLine();

                // 生成构造物绘图数据
                generateStructureDrawData(finalStructures);
                // 生成长条形构造物绘图数据（断面带+点标记）
                generateLinearStructureDrawData(finalBridges, finalTunnels, finalWalls);
            });
        });
    }

    // ==================== 中线绘制（线元感知） ====================

    /** 从中线计算器提取理论坐标点，按线元类型生成显示点 */
    private void drawCenterLine() {
        // Builds map points per plane element; each point array is {x, y, azimuth, element type
        // code, station}.
        if (planeParams == null || planeParams.isEmpty() || calculator == null) return;

        List<double[]> allPoints = new ArrayList<>();

        for (MidCenterPileCoord elem : planeParams) {
            // Type codes from parseElementType: 0 straight, 1 left curve, 2 right curve, 3
            // entering transition, 4 exiting transition.
            int type = parseElementType(elem.elementType, elem.startRadius);
            double elemLen = elem.endStation - elem.startStation;

            // A straight needs only its two ends; curves and transitions are sampled densely so
            // they render smoothly.
            if (type == 0) {
                // 直线：只画起终点两点
                double[] start = calculator.calculate(elem.startStation);
                double[] end = calculator.calculate(elem.endStation);
                allPoints.add(new double[]{start[0], start[1], start[2], type, elem.startStation});
                allPoints.add(new double[]{end[0], end[1], end[2], type, elem.endStation});
            } else {
                // 曲线/缓和曲线：密集采样画平滑曲线
                double sampleInterval = 1.0;
                // About one sample per metre with at least 2 steps: a 35.4 m arc gives
                // ceil(35.4)=36 steps and 37 points; a 0.4 m arc gives 2 steps and 3 points.
                int steps = Math.max(2, (int) Math.ceil(elemLen / sampleInterval));
                for (int s = 0; s <= steps; s++) {
                    double sta = elem.startStation + (double) s * elemLen / steps;
                    double[] pt = calculator.calculate(sta);
                    allPoints.add(new double[]{pt[0], pt[1], pt[2], type, sta});
                }
            }
        }

        mapView.setCenterLinePoints(allPoints);
        // 不传入圆弧标注
        mapView.setCircleArcs(new ArrayList<>());

        // 生成整百关键点（含首尾）
        List<double[]> keyPoints = generateKeyPoints();
        mapView.setKeyPoints(keyPoints);
        // Zooms out to the full line once the new geometry is set.
        mapView.showGlobalView();
    }

    /** 生成起点、起终点之间每个整百米桩号及终点的关键点 */
    private List<double[]> generateKeyPoints() {
        // Each key point array is {x, y, azimuth, station}; the list stays empty until a
        // calculator exists.
        List<double[]> kp = new ArrayList<>();
        if (calculator == null) return kp;
        double start = lineStartStation;
        double end = lineEndStation;

        // 1. 起点
        double[] o = calculator.calculate(start);
        kp.add(new double[]{o[0], o[1], o[2], start});

        // 2. 每百米（跳过计算结果为原点的桩号）
        double first100 = Math.ceil(start / 100.0) * 100.0;
        for (double st = first100; st <= end; st += 100.0) {
            double[] p = calculator.calculate(st);
            // A computed point exactly at (0,0) is left out of the labels.
            if (p[0] == 0 && p[1] == 0) continue;
            kp.add(new double[]{p[0], p[1], p[2], st});
        }

        // 3. 终点（非整百时也标）
        if (Math.abs(end - start) > 0.001 && Math.abs(end - Math.floor(end / 100.0) * 100.0) > 0.001) {
            double[] p = calculator.calculate(end);
            kp.add(new double[]{p[0], p[1], p[2], end});
        }

        return kp;
    }

    /** 解析线元类型 */
    private int parseElementType(String etype, double radius) {
        // Text rules are tested in order: straight first, then transition (exiting if it says 出 or
        // equals "4", otherwise entering), then circular curve. A curve with no side marker is
        // right when radius > 0 and left otherwise; anything unrecognised counts as straight.
        if (etype == null) return 0;
        String t = etype.trim();
        if (t.contains("直") || t.equals("0")) return 0;
        if (t.contains("缓")) {
            if (t.contains("出") || t.equals("4")) return 4;  // 缓出
            return 3;                                          // 缓入
        }
        if (t.contains("圆") || t.equals("1") || t.equals("2")) {
            if (t.contains("左") || t.equals("1")) return 1;
            if (t.contains("右") || t.equals("2")) return 2;
            return radius > 0 ? 2 : 1;
        }
        return 0;
    }

    /** 将构造物参数转换为绘图数据 */
    private void generateStructureDrawData(List<Structure> structures) {
        // For each structure, the road point at its station and the skew angle give a crossing
        // direction. Left and right ends lie along that direction, and a four-corner outline is
        // built around them. A structure whose station cannot be parsed or computed, or that
        // throws, is skipped without affecting the others.
        if (structures == null || structures.isEmpty() || calculator == null) {
            mapView.setStructures(new ArrayList<>());
            return;
        }
        List<PlaneMapView.StructureDrawData> out = new ArrayList<>();
        for (Structure s : structures) {
            try {
                double sta = parseStation(s.station);
                if (Double.isNaN(sta)) continue;
                double[] cp = calculator.calculate(sta);
                if (cp == null || cp.length < 3) continue;
                double cx = cp[0], cy = cp[1], az = cp[2];
                // intersectionAngle may be DMS or decimal degrees; the skew is added to the road
                // azimuth to get the crossing direction.
                double skewRad = Math.toRadians(convertDmsToDeg(s.intersectionAngle));
                double crossAngle = az + skewRad;
                double crossDx = Math.cos(crossAngle), crossDy = Math.sin(crossAngle);
                // Unit vector perpendicular to the crossing direction, used for the width of a
                // structure that is not skewed.
                double normDx = -crossDy, normDy = crossDx;
                double tdx = Math.cos(az), tdy = Math.sin(az);
                double lx = cx - s.leftLength * crossDx,  ly = cy - s.leftLength * crossDy;
                double rx = cx + s.rightLength * crossDx, ry = cy + s.rightLength * crossDy;
                // A structure counts as skewed only when its skewed field is "x", ignoring case.
                boolean isSkewed = s.skewed != null && s.skewed.equalsIgnoreCase("x");
                double halfWidth;
                if (isSkewed) {
                    double sinS = Math.abs(Math.sin(skewRad));
                    // Width is stretched along the road by 1/sin(skew), e.g. width 10 at 30° gives
                    // 10/(2·0.5)=10 m; a sine under 1e-6 falls back to width/2 to avoid dividing
                    // by almost zero.
                    halfWidth = (sinS < 1e-6) ? s.width / 2.0 : s.width / (2.0 * sinS);
                } else {
                    halfWidth = s.width / 2.0;
                }

                // Corners run left end minus, left end plus, right end plus, right end minus, so
                // consecutive corners outline the rectangle.
                double[][] corners = new double[4][2];
                if (isSkewed) {
                    double hwCos = tdx * halfWidth, hwSin = tdy * halfWidth;
                    corners[0] = new double[]{lx - hwCos, ly - hwSin};
                    corners[1] = new double[]{lx + hwCos, ly + hwSin};
                    corners[2] = new double[]{rx + hwCos, ry + hwSin};
                    corners[3] = new double[]{rx - hwCos, ry - hwSin};
                } else {
                    double hwNormX = normDx * halfWidth, hwNormY = normDy * halfWidth;
                    corners[0] = new double[]{lx - hwNormX, ly - hwNormY};
                    corners[1] = new double[]{lx + hwNormX, ly + hwNormY};
                    corners[2] = new double[]{rx + hwNormX, ry + hwNormY};
                    corners[3] = new double[]{rx - hwNormX, ry - hwNormY};
                }

                PlaneMapView.StructureDrawData drawData = new PlaneMapView.StructureDrawData();
                drawData.station = s.station;
                drawData.stationValue = sta;
                drawData.type = s.type != null ? s.type : "";
                drawData.centerX = cx; drawData.centerY = cy;
                drawData.leftEndX = lx; drawData.leftEndY = ly;
                drawData.rightEndX = rx; drawData.rightEndY = ry;
                drawData.corners = corners;
                drawData.isSkewed = isSkewed;
                drawData.centerElev = s.centerElev;
                drawData.height = s.height;
                drawData.longitudinalSlope = s.longitudinalSlope;
                drawData.roadAzimuth = az;
                out.add(drawData);
            } catch (Exception ignored) {}
        }
        // Sends the map an empty list when nothing could be converted, replacing earlier
        // structures.
        mapView.setStructures(out);
    }

    /**
     * 三类长条形构造物（桥梁/隧道/挡土墙）→ 绘图数据
     *
     * 桥梁：断面带 + 桥墩圆点
     * 隧道：断面带，半宽按是否分左右线确定
     * 挡土墙：按逐桩计算的外边线偏距生成断面带
     */
    private void generateLinearStructureDrawData(List<Bridge> bridges,
                                                  List<Tunnel> tunnels,
                                                  List<RetainingWall> walls) {
        // Constructor type codes are 0 bridge, 1 tunnel and 2 retaining wall; each structure is
        // wrapped in its own try so one failure skips only that item.
        List<PlaneMapView.LinearStructureDrawData> out = new ArrayList<>();
        if (calculator == null) { mapView.setLinearStructures(out); return; }

        // ---- 桥梁 ----
        if (bridges != null) for (Bridge br : bridges) {
            try {
                // The bridge spans half its length each way from its centre, e.g. centre 2000 and
                // length 120 give 1940–2060.
                if (br.bridgeLength <= 0) continue;
                double startSta = br.centerStation - br.bridgeLength / 2.0;
                double endSta = br.centerStation + br.bridgeLength / 2.0;
                // A side containing 左 or 右 marks a separate left or right carriageway and halves
                // the band width.
                boolean leftRight = br.side != null && (br.side.contains("左") || br.side.contains("右"));
                // 单线半宽 12m, 左右线 6m
                double halfM = leftRight ? 6.0 : 12.0;
                String label = (br.brType != null && !br.brType.isEmpty()) ? br.brType : "桥梁";
                PlaneMapView.LinearStructureDrawData sd = new PlaneMapView.LinearStructureDrawData(0, label, startSta, endSta);
                buildLinearBand(sd, startSta, endSta, halfM, 0);
                // 桥墩
                if (br.span > 0 && br.spanCount > 0) {
                    // Pier radius is half the given diameter, or 1.5 m when none is given.
                    double pierR = (br.pierDia > 0) ? (br.pierDia / 2.0) : 1.5;
                    int pierCount = (int) Math.round(br.spanCount);
                    for (int i = 0; i < pierCount; i++) {
                        // Piers sit mid-span: span 30 with 4 spans from 1940 gives 1955, 1985,
                        // 2015 and 2045; any that fall outside the bridge extent are skipped.
                        double pierSta = startSta + br.span * (i + 0.5);
                        if (pierSta < startSta || pierSta > endSta) continue;
                        double[] cp = calculator.calculate(pierSta);
                        if (cp == null || cp.length < 3) continue;
                        sd.dots.add(new double[]{cp[0], cp[1], pierR});
                    }
                }
                out.add(sd);
            } catch (Exception ignored) {}
        }

        // ---- 隧道 ----
        if (tunnels != null) for (Tunnel t : tunnels) {
            try {
                // Tunnels with zero or reversed length are skipped rather than normalised.
                if (t.endStation <= t.startStation) continue;
                boolean leftRight = t.side != null && (t.side.contains("左") || t.side.contains("右"));
                // 单线半宽 17m, 左右线 8.5m
                double halfM = leftRight ? 8.5 : 17.0;
                String label = (t.name != null && !t.name.isEmpty()) ? t.name : "隧道";
                PlaneMapView.LinearStructureDrawData sd = new PlaneMapView.LinearStructureDrawData(1, label, t.startStation, t.endStation);
                buildLinearBand(sd, t.startStation, t.endStation, halfM, 0);
                out.add(sd);
            } catch (Exception ignored) {}
        }

        // ---- 挡土墙 ----
        if (walls != null) for (RetainingWall w : walls) {
            try {
                // Walls with zero or reversed length are skipped.
                if (w.endStation <= w.startStation) continue;
                // 顶宽：无则默认2m
                double widthM = (w.topWidth > 0) ? w.topWidth : 2.0;
                // 方向：右侧为正，否则为负
                double side = (w.side != null && w.side.contains("右")) ? 1.0 : -1.0;
                double halfM = widthM / 2.0;
                String label = (w.wallName != null && !w.wallName.isEmpty())
                        ? w.wallName
                        : (w.wallType != null ? w.wallType : "挡土墙");
                PlaneMapView.LinearStructureDrawData sd = new PlaneMapView.LinearStructureDrawData(2, label, w.startStation, w.endStation);
                // s2 is the signed half-width; the per-station offset is s2 minus
                // WallPlanBand.outerOffsetAt, and NaN or infinite results are dropped sample by
                // sample in buildLinearBand.
                double s2 = halfM * side;
                double ss = w.startStation, es = w.endStation;
                DoubleUnaryOperator outerOffsetAt = staV -> {
                    double pileSlope = WallPlanBand.outerOffsetAt(w, staV,
                            subgradeData, slopeDesigns, verticalCurveCalculator);
                    return s2 - pileSlope;
                };
                buildLinearBand(sd, ss, es, halfM, outerOffsetAt);
                // 逐桩偏距无有效结果时退化为固定偏距
                if (sd.bands.isEmpty()) {
                    buildLinearBand(sd, w.startStation, w.endStation, halfM, -s2);
                }
                out.add(sd);
            } catch (Exception ignored) {}
        }

        mapView.setLinearStructures(out);
    }

    /** 恒定偏距版（桥梁/隧道） */
    private void buildLinearBand(PlaneMapView.LinearStructureDrawData sd,
                                  double startSta, double endSta,
                                  double halfM, double offset) {
        // Wraps a fixed offset as a function so both overloads share one sampling routine.
        buildLinearBand(sd, startSta, endSta, halfM, s -> offset);
    }

    /**
     * 为长条形构造物构建断面带顶点环 + 标签中点，偏距随桩号变化。
     *
     * @param sd       待填充的数据结构
     * @param startSta 起点桩号
     * @param endSta   终点桩号
     * @param halfM    半宽（米），两侧对称
     * @param offsetAt 中线桩号 → 偏距（米，沿 (sinθ, -cosθ) 方向为正）
     */
    private void buildLinearBand(PlaneMapView.LinearStructureDrawData sd,
                                  double startSta, double endSta,
                                  double halfM, DoubleUnaryOperator offsetAt) {
        // 允许起止颠倒，统一规整为 s0<=s1
        double s0 = Math.min(startSta, endSta);
        // Start and end are swapped if reversed, so sampling always runs forward.
        double s1 = Math.max(startSta, endSta);
        // 半宽最小 0.05m
        if (halfM < 0.05) halfM = 0.05;
        List<double[]> leftEdge = new ArrayList<>();
        List<double[]> rightEdge = new ArrayList<>();
        double lengthM = s1 - s0;
        // Samples about every 5 m with at least 2 steps: 120 m gives 25 steps and 26 samples, 3 m
        // gives 2 steps and 3 samples.
        int stepCount = Math.max(2, (int)(lengthM / 5.0) + 1);
        double centerOff = 0;
        for (int i = 0; i <= stepCount; i++) {
            double sta = s0 + i * lengthM / stepCount;
            double[] cp = calculator.calculate(sta);
            if (cp == null || cp.length < 3) continue;
            double theta = cp[2];
            double off = offsetAt.applyAsDouble(sta);
            // A sample with no usable offset is skipped, so the edges may have fewer points than
            // steps.
            if (Double.isNaN(off) || !Double.isFinite(off)) continue;
            double leftDx = Math.sin(theta), leftDy = -Math.cos(theta);
            // 桩点平移偏距（自带正负），宽度矢量固定垂直于中线
            double px = cp[0] + off * leftDx, py = cp[1] + off * leftDy;
            double wsX = halfM * leftDx, wsY = halfM * leftDy;
            leftEdge.add(new double[]{px + wsX, py + wsY});
            rightEdge.add(new double[]{px - wsX, py - wsY});
            // The label is taken from the middle sample (integer division); if that sample was
            // skipped, the label fields are not set by this call.
            if (i == stepCount / 2) {
                sd.labelX = px;
                sd.labelY = py;
                sd.labelAzimuth = theta;
                sd.halfMeters = halfM;
                centerOff = off;
            }
        }
        // A band needs at least two points per edge to form an area; otherwise nothing is added to
        // sd.bands.
        if (leftEdge.size() < 2 || rightEdge.size() < 2) return;
        // 标签靠侧用中点偏距符号
        sd.labelSide = centerOff > 0 ? 1 : (centerOff < 0 ? -1 : 0);
        // 顶点环 A0→A1→...→An→Bn→...→B0
        List<double[]> ring = new ArrayList<>(leftEdge);
        // Appending the right edge in reverse closes the ring end to end, so the polygon outline
        // does not cross itself.
        for (int i = rightEdge.size() - 1; i >= 0; i--) ring.add(rightEdge.get(i));
        sd.bands.add(ring);
    }

    /**
     * DMS(dddmmss) 转 十进制度，不大于 360 的值视为已是十进制度。
     * 如 482448 → 48°24'48" → 48.413333°
     */
    private static double convertDmsToDeg(double dms) {
        // NaN or infinite input gives 0; values up to 360, negatives included, are returned
        // unchanged as decimal degrees. Larger values split as ddd·10000 + mm·100 + ss, e.g.
        // 1203015 gives 120 + 30/60 + 15/3600 = 120.504167.
        if (Double.isNaN(dms) || Double.isInfinite(dms)) return 0;
        if (dms <= 360) return dms; // 已是十进制度
        double d = Math.floor(dms / 10000);
        double m = Math.floor((dms - d * 10000) / 100);
        double s = dms - d * 10000 - m * 100;
        return d + m / 60.0 + s / 3600.0;
    }

    // ==================== 桩号生成 & 导航 ====================

    /** 根据起点桩号和间距生成所有桩号 */
    private void generateStations() {
        // The list is cleared only after every check passes, so invalid input leaves the previous
        // list and index in place.
        double startSta;
        double interval;
        try {
            startSta = Double.parseDouble(etStartStation.getText().toString().trim());
            interval = Double.parseDouble(etInterval.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入有效的起点桩号和间距", Toast.LENGTH_SHORT).show();
            return;
        }
        if (interval <= 0) { Toast.makeText(this, "间距必须大于0", Toast.LENGTH_SHORT).show(); return; }
        if (lineEndStation <= lineStartStation) {
            Toast.makeText(this, "线路数据无效，无法生成桩号", Toast.LENGTH_SHORT).show();
            return;
        }

        stationList.clear();
        // Adds repeated intervals up to the line end with a 1e-6 tolerance: start 0, interval 20
        // and end 105 give 0, 20, …, 100, six stations. A start beyond the end gives an empty
        // list.
        for (double s = startSta; s <= lineEndStation + 1e-6; s += interval) {
            stationList.add(s);
        }
        if (stationList.isEmpty()) { Toast.makeText(this, "未生成桩号", Toast.LENGTH_SHORT).show(); return; }

        // A new list always starts at its first station and switches back from manual to list
        // mode.
        currentIndex = 0;
        manualStation = Double.NaN;   // 逐桩模式：清除手动定位
        updateDisplay();
    }

    /**
     * Generates the list on first use; at index 0 it only shows a toast.
     */
    private void prevStation() {
        ensureStationsGenerated();
        if (stationList.isEmpty()) return;
        if (currentIndex > 0) { currentIndex--; updateDisplay(); }
        else Toast.makeText(this, "已是第一个桩号", Toast.LENGTH_SHORT).show();
    }

    /**
     * Generates the list on first use; at the last index it only shows a toast.
     */
    private void nextStation() {
        ensureStationsGenerated();
        if (stationList.isEmpty()) return;
        if (currentIndex < stationList.size() - 1) { currentIndex++; updateDisplay(); }
        else Toast.makeText(this, "已是最后一个桩号", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the list only when it is empty; edits to start or interval rebuild it through their
     * commit handlers instead.
     */
    private void ensureStationsGenerated() {
        if (stationList.isEmpty()) generateStations();
    }

    // ==================== 核心计算与显示 ====================

    private void updateDisplay() {
        // Clearing manualStation makes later recalculations (mode, offset, prism height) follow
        // the list index again.
        manualStation = Double.NaN;   // 逐桩模式：清除手动桩号
        if (currentIndex < 0 || currentIndex >= stationList.size()) return;
        calculateAndDisplay(stationList.get(currentIndex));
    }

    /**
     * 主计算方法：桩号 → 中线坐标 → 偏距 → 中边桩坐标 + 测站到桩位的方位角、距离、高差
     */
    private void calculateAndDisplay(double station) {
        // Besides showing the result, it writes back the offset and current station fields when
        // they are not focused. It caches azimuth, distance, elevation and target for
        // updateInstrumentRows and btn_start, and moves the map's target marker and label.
        if (calculator == null) {
            Toast.makeText(this, "线路数据未加载", Toast.LENGTH_SHORT).show();
            return;
        }

        int mode = getMode();

        // ---- 偏距（右正左负，仅边桩模式读取偏距栏；中桩固定0） ----
        double offset;
        if (mode == MODE_CENTER) {
            offset = 0;
        } else {
            // 从横断面获取标准偏距（边桩默认落在路肩边缘）
            MidSuperelevationCalc record = interpolateSubgrade(station);
            double standardOffset = Double.NaN;
            if (record != null) {
                double half = record.medianW / 2.0;
                if (mode == MODE_RIGHT) {
                    standardOffset = half + record.rightLaneW + record.rightShoulderW;
                } else {
                    standardOffset = half + record.leftLaneW + record.leftShoulderW;
                }
            }
            // 未手动修改且有标准偏距时用标准偏距并回填；否则用偏距栏数值，无数值时退回标准偏距，都无则报错
            double userOffset = Double.NaN;
            try {
                userOffset = Double.parseDouble(etOffset.getText().toString().trim());
            } catch (NumberFormatException ignored) {}
            // A manual or missing standard offset means the typed value is used. With neither a
            // typed nor a standard value it toasts and stops; otherwise the standard value is
            // shown. The field is never overwritten while it has focus, so typing is not
            // interrupted.
            if (offsetManual || Double.isNaN(standardOffset)) {
                if (!Double.isNaN(userOffset)) standardOffset = userOffset;
                else if (Double.isNaN(standardOffset)) {
                    Toast.makeText(this, "请输入有效的偏距", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!etOffset.hasFocus()) {
                    etOffset.setText(String.format(Locale.US, "%.2f", standardOffset));
                }
            } else if (!etOffset.hasFocus()) {
                etOffset.setText(String.format(Locale.US, "%.2f", standardOffset));
            }
            // 左负右正
            offset = (mode == MODE_LEFT) ? -Math.abs(standardOffset) : Math.abs(standardOffset);
        }

        // ---- 从中线计算器获取理论坐标和方位角 ----
        double[] center = calculator.calculate(station);
        // center[2] is the tangent azimuth in radians, used both for the sideways shift and for
        // the map label angle.
        double tx = center[0], ty = center[1], azimuth = center[2];

        // 边桩：沿中线法线方向偏移（左负右正）
        if (mode != MODE_CENTER) {
            // Shifts along (-sinθ, cosθ) per metre of signed offset; e.g. azimuth 0 and right
            // offset 11.5 leave x unchanged and add 11.5 to y.
            double sinA = Math.sin(azimuth), cosA = Math.cos(azimuth);
            tx -= sinA * offset;
            ty += cosA * offset;
        }

        // ---- 计算设计高程（竖曲线；边桩按横坡递推偏距高差） ----
        double designH = 0;
        // Elevation stays 0 if no vertical calculator is set.
        if (verticalCurveCalculator != null) {
            designH = verticalCurveCalculator.calculate(station);
        }
        if (mode != MODE_CENTER) {
            MidSuperelevationCalc rec = interpolateSubgrade(station);
            // Side piles take the centre elevation and add the cross-fall of each segment crossed
            // out to the offset.
            designH = calcDesignElevAtOffset(rec, designH, offset);
        }

        // ---- 读取测站设置 ----
        double sx = StationSetupActivity.stationCoord(prefs, "station_x");
        double sy = StationSetupActivity.stationCoord(prefs, "station_y");
        double sh = StationSetupActivity.stationCoord(prefs, "station_h");
        double ph = getPrismHeight();
        double ih = prefs.getFloat("instrument_height", 0f);
        // A station at exactly (0,0) counts as not set up; the method returns before any display
        // update, so the pile coordinates are not shown either.
        if (sx == 0 && sy == 0) {
            lastAzimuthDeg = Double.NaN;
            lastDistance = Double.NaN;
            lastDesignH = Double.NaN;
            Toast.makeText(this, "请先在全站仪设站中设置测站坐标", Toast.LENGTH_SHORT).show();
            return;
        }

        // 反算：从测站到目标的方位角和距离
        double dx = tx - sx, dy = ty - sy;
        // Angle from the +x axis, normalised to 0..2π, e.g. dx = 0 and dy = -10 give -π/2, shown
        // as 3π/2.
        double inverseAz = Math.atan2(dy, dx);
        if (inverseAz < 0) inverseAz += 2 * Math.PI;
        double inverseDist = Math.sqrt(dx * dx + dy * dy);
        // Height difference as if sighting the prism on the design surface: design 105.2 + prism
        // 1.5 - station 100.0 - instrument 1.6 = 5.1.
        double dh = designH + ph - sh - ih;

        // 传递棱镜高和仪器高给地图
        mapView.setStationVertical(ph, ih);

        // Left untouched while the user is typing a station, so focus-loss commit still sees their
        // text.
        if (!etCurrentStation.hasFocus()) {
            etCurrentStation.setText(formatStation(station));
        }

        // ---- 更新 UI ----
        tvPileX.setText("X: " + DisplayFormatter.coord(this, tx));
        tvPileY.setText("Y: " + DisplayFormatter.coord(this, ty));
        tvPileZ.setText("Z: " + DisplayFormatter.coord(this, designH));
        tvAzimuth.setText("方位角: " + radToDmsString(inverseAz));
        tvDistance.setText("距离: " + DisplayFormatter.distM(this, inverseDist));
        tvDh.setText("高差: " + DisplayFormatter.coordSM(this, dh));

        // 缓存结果
        lastAzimuthDeg = Math.toDegrees(inverseAz);
        lastDistance = inverseDist;
        lastDesignH = designH;
        lastTargetX = tx;
        lastTargetY = ty;

        // 更新地图
        mapView.setTargetPoint(tx, ty, designH);
        // Centre mode gets no side prefix but still gets the formatted zero offset with "m".
        String modeSuffix = ((mode == MODE_CENTER) ? "" : (mode == MODE_LEFT) ? "左" : "右")
                + DisplayFormatter.dist(this, Math.abs(offset)) + "m";
        mapView.setTargetLabel(formatStation(station), modeSuffix);
    }

    // ==================== 仪器读数 & 偏差 ====================

    /** 更新仪器读数和坐标偏差 */
    private void updateInstrumentRows(TotalStationParser.MeasurementData md, double[] tc) {
        // Horizontal distance is slope distance times the sine of the vertical angle, e.g. 100 m
        // at 90° gives 100 m. Height is the target elevation computed from the measurement, and
        // readings appear only once a station setup exists.
        if (md != null && tc != null) {
            double iAngle = md.hzAngle;
            double iDist = md.slopeDist * Math.sin(Math.toRadians(md.vtAngle));
            double iH = tc[2];
            // 测站坐标（未设置时不显示读数）
            double realX = StationSetupActivity.stationCoord(prefs, "station_x"),
                    realY = StationSetupActivity.stationCoord(prefs, "station_y");

            if (!Double.isNaN(iAngle) && !Double.isNaN(iDist) && !Double.isNaN(iH)
                    && (realX != 0 || realY != 0)) {
                tvInstAngle.setText("仪角: " + radToDmsString(Math.toRadians(iAngle)));
                tvInstDist.setText("仪距: " + DisplayFormatter.distM(this, iDist));
                tvInstH.setText("仪高: " + DisplayFormatter.coordM(this, iH));

                if (!Double.isNaN(lastAzimuthDeg) && !Double.isNaN(lastDistance) && !Double.isNaN(lastDesignH)) {
                    // Wraps the angle difference into -180..180, e.g. 359° measured against 1°
                    // design gives (358+180) mod 360 - 180 = -2°.
                    double diffAngle = ((iAngle - lastAzimuthDeg + 180) % 360 + 360) % 360 - 180;
                    double diffDist = iDist - lastDistance;
                    // The typed prism height is subtracted only when the measurement carries no
                    // prism height (NaN); otherwise tc[2] is used as it stands.
                    double diffH = iH - (Double.isNaN(md.prismHeight) ? getPrismHeight() : 0) - lastDesignH;
                    tvDiffAngle.setText("角差: " + formatSignedDms(diffAngle));
                    tvDiffDist.setText("距差: " + DisplayFormatter.distSM(this, diffDist));
                    tvDiffH.setText("高差: " + DisplayFormatter.coordSM(this, diffH));
                } else {
                    tvDiffAngle.setText("角差: --");
                    tvDiffDist.setText("距差: --");
                    tvDiffH.setText("高差: --");
                }
            } else {
                resetInstrumentRows();
            }
        } else {
            resetInstrumentRows();
        }
    }

    private void resetInstrumentRows() {
        // Guards against being called before the views are bound.
        if (tvInstAngle == null) return;
        tvInstAngle.setText("仪角: --");
        tvInstDist.setText("仪距: --");
        tvInstH.setText("仪高: --");
        tvDiffAngle.setText("角差: --");
        tvDiffDist.setText("距差: --");
        tvDiffH.setText("高差: --");
    }

    /** 角度差转带符号角度字符串 */
    private String formatSignedDms(double deg) {
        // The difference arrives in degrees and is converted to radians for the signed angle
        // formatter.
        return DisplayFormatter.angleS(this, Math.toRadians(deg));
    }

    // ==================== 地图点击 → 里程输入 ====================

    /**
     * 地图线元点击：以点击坐标弹出桩号输入对话框
     */
    private void onLineTap(int elemIdx, double startSta, double endSta, double designH) {
        // Element index 0 is ignored; the second and third arguments are passed on as the tap
        // coordinates for the inverse.
        if (elemIdx == 0) return; // 类型 0 不处理
        if (calculator == null) return;
        showStationInputDialog(startSta, endSta);
    }

    /**
     * 弹出桩号输入对话框：根据点击坐标反算桩号作为默认输入
     */
    private void showStationInputDialog(double tapX, double tapY) {
        if (calculator == null) return;

        // 反算最近桩号
        double suggested = (!Double.isNaN(tapX) && !Double.isNaN(tapY))
                ? calculator.inverse(tapX, tapY)[0] : Double.NaN;

        EditText input = new EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // formatStation(1000) gives the hint text K1+000.000.
        input.setHint("请输入桩号，如 " + formatStation(1000));
        if (!Double.isNaN(suggested)) {
            input.setText(formatStation(suggested));
            input.setSelection(input.getText().length());
        }

        new AlertDialog.Builder(this)
                .setTitle("捕捉桩号")
                .setView(input)
                .setNegativeButton("取消", (d, w) -> {})
                .setPositiveButton("捕捉", (d, w) -> {
                    // Accepts K-style or plain numbers and checks the line range with a 1e-6
                    // tolerance. Setting manualStation keeps later recalculations on this station
                    // until prev/next or a new list switches back to list mode.
                    double target = parseStation(input.getText().toString());
                    if (Double.isNaN(target)) {
                        Toast.makeText(this, "桩号格式无效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (target < lineStartStation - 1e-6 || target > lineEndStation + 1e-6) {
                        Toast.makeText(this, "桩号超出线路范围", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    manualStation = target;
                    calculateAndDisplay(target);
                    Toast.makeText(this, "已捕捉桩号 " + formatStation(target), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /** 应用手动桩号输入（用户直接修改 当前桩号 输入框） */
    private void applyManualStationInput() {
        // The "--" placeholder written by revertStationDisplay is not treated as input.
        String raw = etCurrentStation.getText().toString().trim();
        if (raw.isEmpty() || raw.equals("--")) return;
        double sta = parseStation(raw);
        if (Double.isNaN(sta)) {
            Toast.makeText(this, "桩号格式无效", Toast.LENGTH_SHORT).show();
            // Invalid or out-of-range input is replaced by the station currently in effect rather
            // than kept in the field.
            revertStationDisplay();
            return;
        }
        if (sta < lineStartStation - 1e-6 || sta > lineEndStation + 1e-6) {
            Toast.makeText(this, "桩号超出线路范围", Toast.LENGTH_SHORT).show();
            revertStationDisplay();
            return;
        }
        manualStation = sta;
        calculateAndDisplay(sta);
        // Rewrites the text in canonical form, e.g. typed 1050.5 becomes K1+050.500.
        etCurrentStation.setText(formatStation(sta));
    }

    /** 恢复当前桩号输入框为当前有效桩号 */
    private void revertStationDisplay() {
        // A list station is shown first when the index is valid, then the manual station,
        // otherwise the placeholder.
        if (currentIndex >= 0 && currentIndex < stationList.size()) {
            etCurrentStation.setText(formatStation(stationList.get(currentIndex)));
        } else if (!Double.isNaN(manualStation)) {
            etCurrentStation.setText(formatStation(manualStation));
        } else {
            etCurrentStation.setText("--");
        }
    }

    /** 统一绑定：IME_DONE 或焦点离开时提交 */
    private void bindCommitOnFocusLoss(EditText et, Runnable action) {
        // Returning true consumes DONE. Focus loss runs the action only when the text differs from
        // the text at focus gain or at the last DONE.
        et.setOnEditorActionListener((v, actionId, event) -> {
            // DONE runs the action and records the text as the tag. The later focus loss then sees
            // no change and does not run the same commit again.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                action.run();
                et.setTag(et.getText().toString());
                return true;
            }
            return false;
        });
        et.setOnFocusChangeListener((v, hasFocus) -> {
            // The tag remembers the text at focus gain, so leaving a field without editing
            // triggers nothing.
            if (hasFocus) et.setTag(et.getText().toString());
            else if (!et.getText().toString().equals(et.getTag())) action.run();
        });
    }

    /** 偏距是否由用户手动修改（切换桩位类型时重置） */
    private boolean offsetManual = false;

    /** 按当前桩号（手动桩号优先）重新计算 */
    private void recalcCurrent() {
        // Same priority as the mode listener: the manual station first, then the current list
        // entry, otherwise nothing.
        if (calculator == null) return;
        if (!Double.isNaN(manualStation)) calculateAndDisplay(manualStation);
        else if (currentIndex >= 0 && currentIndex < stationList.size()) {
            calculateAndDisplay(stationList.get(currentIndex));
        }
    }

    // ==================== 工具方法 ====================

    /** 从K+桩号字符串解析数字 */
    private double parseStation(String s) {
        // Removes every K, k and + before parsing, so K1+050.5 becomes 1050.5; null, empty or
        // unparsable text gives NaN.
        if (s == null || s.isEmpty()) return Double.NaN;
        try {
            return Double.parseDouble(s.trim().replace("K", "").replace("k", "").replace("+", ""));
        } catch (NumberFormatException e) { return Double.NaN; }
    }

    /** 数字桩号格式化为 K1+050.000 */
    private String formatStation(double station) {
        // Kilometres and metres are split with carry: 1050.5 gives K1+050.500, and -20 becomes km
        // -1, m 980, giving K-1+980.000.
        int km = (int) (station / 1000);
        double m = station % 1000;
        if (m < 0) { km--; m += 1000; }
        m = Math.round(m * 1000) / 1000.0;
        // Rounding can reach a full kilometre, e.g. 1999.9996 rounds to 1000.000 and carries to
        // K2+000.000.
        if (m >= 1000) { km++; m -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", km, m);
    }

    /** 横断面内插 */
    private MidSuperelevationCalc interpolateSubgrade(double station) {
        // Uses the last record at or before the station and the first at or after it. Outside the
        // covered range the end record is returned as is, and an exact match returns the stored
        // record itself.
        if (subgradeData == null || subgradeData.isEmpty()) return null;
        if (subgradeData.size() == 1) return subgradeData.get(0);

        MidSuperelevationCalc before = null, after = null;
        for (MidSuperelevationCalc rec : subgradeData) {
            if (rec.station <= station) before = rec;
            if (rec.station >= station && after == null) after = rec;
        }

        if (before == null) return subgradeData.get(0);
        if (after == null) return subgradeData.get(subgradeData.size() - 1);
        if (before == after) return before;

        // Linear ratio between neighbours, e.g. records at 100 and 200 with station 150 give 0.5.
        double ratio = (station - before.station) / (after.station - before.station);
        // The interpolated record is new and carries only the station and the width and slope
        // fields copied below.
        MidSuperelevationCalc result = new MidSuperelevationCalc();
        result.station = station;
        result.leftShoulderW = lerp(before.leftShoulderW, after.leftShoulderW, ratio);
        result.leftShoulderS = lerp(before.leftShoulderS, after.leftShoulderS, ratio);
        result.leftLaneW = lerp(before.leftLaneW, after.leftLaneW, ratio);
        result.leftLaneS = lerp(before.leftLaneS, after.leftLaneS, ratio);
        result.medianW = lerp(before.medianW, after.medianW, ratio);
        result.medianS = lerp(before.medianS, after.medianS, ratio);
        result.rightLaneW = lerp(before.rightLaneW, after.rightLaneW, ratio);
        result.rightLaneS = lerp(before.rightLaneS, after.rightLaneS, ratio);
        result.rightShoulderW = lerp(before.rightShoulderW, after.rightShoulderW, ratio);
        result.rightShoulderS = lerp(before.rightShoulderS, after.rightShoulderS, ratio);
        return result;
    }

    /** 根据横断面参数，由中线设计高程和横向偏距反算偏距处的设计高程（右正左负）。 */
    private double calcDesignElevAtOffset(MidSuperelevationCalc rec, double centerElev, double offset) {
        // Walks outwards from the median edge: within the median the signed offset times medianS
        // is added. In a lane, lane slope times the distance past the median edge; in the
        // shoulder, the full lane rise plus shoulder slope times the distance into the shoulder.
        // Beyond the shoulder the value is held at the shoulder edge.
        if (rec == null || Double.isNaN(centerElev)) return centerElev;
        double halfCenter = rec.medianW / 2.0;
        double slope;
        if (offset < -halfCenter) {
            double leftCarEnd = -(halfCenter + rec.leftLaneW);
            double leftShoulderEnd = -(halfCenter + rec.leftLaneW + rec.leftShoulderW);
            if (offset >= leftCarEnd) {
                slope = rec.leftLaneS;
                offset = Math.abs(offset) - halfCenter;
            } else if (offset >= leftShoulderEnd) {
                slope = rec.leftShoulderS;
                offset = Math.abs(offset) - halfCenter - rec.leftLaneW;
                // Example: median 2, lane 7.5 at -0.02, shoulder 3 at -0.04 and offset -11.5 give
                // 7.5·(-0.02) + 3·(-0.04) = -0.27 m relative to the centre.
                centerElev = centerElev + rec.leftLaneW * rec.leftLaneS;
            } else {
                slope = rec.leftShoulderS;
                offset = rec.leftShoulderW;
                centerElev = centerElev + rec.leftLaneW * rec.leftLaneS;
            }
        } else if (offset > halfCenter) {
            double rightCarEnd = halfCenter + rec.rightLaneW;
            double rightShoulderEnd = halfCenter + rec.rightLaneW + rec.rightShoulderW;
            if (offset <= rightCarEnd) {
                slope = rec.rightLaneS;
                offset = offset - halfCenter;
            } else if (offset <= rightShoulderEnd) {
                slope = rec.rightShoulderS;
                offset = offset - halfCenter - rec.rightLaneW;
                centerElev = centerElev + rec.rightLaneW * rec.rightLaneS;
            } else {
                slope = rec.rightShoulderS;
                offset = rec.rightShoulderW;
                centerElev = centerElev + rec.rightLaneW * rec.rightLaneS;
            }
        } else {
            // Inside the median the signed offset is used directly, so the two sides of the median
            // slope in opposite senses.
            slope = rec.medianS;
        }
        return centerElev + offset * slope;
    }

    /** 弧度→角度显示字符串 */
    private String radToDmsString(double rad) {
        // Angles are formatted through DisplayFormatter.angle.
        return DisplayFormatter.angle(this, rad);
    }

    private double lerp(double a, double b, double ratio) {
        // ratio 0 returns a and 1 returns b; interpolateSubgrade only passes values between its
        // two neighbours.
        return a + (b - a) * ratio;
    }

    @Override
    protected void onResume() {
        // Refreshes the map's text scales each time the screen returns to the foreground.
        super.onResume();
        // 回到界面时刷新地图文字缩放
        mapView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but lets an already queued load finish.
        executor.shutdown();
    }
}
