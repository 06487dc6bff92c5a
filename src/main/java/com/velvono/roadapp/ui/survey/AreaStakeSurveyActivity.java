/*
 * Drives an area-staking screen for a total station. The user fixes points A and B by typing them,
 * capturing them from the last measurement or picking them from the road line's control points,
 * then chooses a shape and its parameters. rebuildArea turns the form into an AreaStakeCalculator
 * and, once it is valid, draws it on the PlaneMapView. Each measurement from TotalStationParser
 * becomes the current point, which updateAreaProjection compares with a target chosen by map taps.
 * updateDesignData derives azimuth, distance and height difference from the station stored in
 * prefs. Database work runs on one background thread and hands results back on the UI thread, and
 * the form is saved in onPause and restored once the content is ready.
 */
package com.velvono.roadapp.ui.survey;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.dao.ControlPointDao;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.AreaStakeCalculator;
import com.velvono.roadapp.ui.rtk.PlaneMapView;
import com.velvono.roadapp.util.StakeAlert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the database tasks, all work happens on the UI thread: listeners, the measurement
 * observer and runOnUiThread callbacks read and write the fields below.
 */
public class AreaStakeSurveyActivity extends BaseSubActivity {

    // Views
    private PlaneMapView mapView;
    /**
     * Shared by the connection text and the area build result, so whichever of
     * updateInstrumentStatus and rebuildArea ran last decides what it shows; onResume and each
     * measurement rewrite it with the connection state.
     */
    private TextView tvStatus;
    /**
     * In length/offset mode these show the length along the area, the left/right offset and the
     * height difference. In snapped, cumulative-length and circle-centre modes the first two are
     * reused for the X and Y differences between the current point and the target.
     */
    private TextView tvAreaLength, tvAreaOffset, tvAreaElevDiff;
    private TextView tvX, tvY, tvH;
    /**
     * Design target coordinates plus azimuth, horizontal distance and height difference from the
     * station to that target, all written by updateDesignData.
     */
    private TextView tvPileX, tvPileY, tvPileZ, tvAzimuth, tvDistance, tvDh;
    /**
     * Raw readings from the latest measurement, written by updateInstrumentRows.
     */
    private TextView tvInstAngle, tvInstDist, tvInstH;
    /**
     * Differences are filled only while lastAzimuthDeg, lastDistance and lastDesignH are all set;
     * otherwise they read "--".
     */
    private TextView tvDiffAngle, tvDiffDist, tvDiffH;
    /**
     * Stored as staking_prism_height on each parseable edit; getPrismHeight falls back to 1.5 when
     * the text is empty or not a number.
     */
    private EditText etPrismHeight;

    // A/B 两点
    private EditText etAX, etAY, etAZ, etBX, etBY, etBZ;

    // 面形状参数
    private Spinner spAreaShape, spSide, spCircleMode;
    /**
     * Only one panel is visible, chosen by the shape spinner; the free polygon uses none of them
     * and takes its vertices from the point rows.
     */
    private LinearLayout llQuad, llPolygon, llCircle;
    private EditText etLength, etWidth, etSlopeQ;       // 二点四边形
    private EditText etSides, etEdge, etSlopeP;         // 正多边形
    private EditText etAreaRadius;                      // 圆
    /**
     * Label and radius field are shown only in the A-centre circle mode.
     */
    private TextView tvRadiusLabel;

    // 多点（N>=3）
    private LinearLayout llAreaPoints;
    /**
     * Given a fixed height once rows exist, so long lists scroll inside it instead of stretching
     * the screen.
     */
    private ScrollView svAreaPoints;
    /**
     * Row i holds the vertex named pointName(i + 2), so after A and B the first row is C, the
     * second D, and so on.
     */
    private final List<PointRow> pointRows = new ArrayList<>();

    // 状态
    private BluetoothService bluetoothService;
    /**
     * Opened as the "survey_station" file, which holds the station setup keys read through
     * StationSetupActivity.stationCoord, the prism height and this screen's "as_" form keys.
     */
    private SharedPreferences prefs;

    /**
     * Latest measured point, NaN until the first measurement arrives; currentH is the height after
     * the prism height has been taken off.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN;
    /**
     * Height before prism correction, kept so that editing the prism height can recompute currentH
     * without a new measurement.
     */
    private double currentRawH = Double.NaN;
    /**
     * True when the measurement carried its own prism height, in which case no local prism height
     * is subtracted.
     */
    private boolean currentPrismApplied = false;
    /**
     * Lets the map fit the whole view only once per valid area; clearArea resets it so the next
     * valid build fits again.
     */
    private boolean viewFitted = false;

    /**
     * Last design target, with its azimuth from the station in degrees and its distance.
     * updateInstrumentRows compares live readings against these values, and NaN means no target is
     * known.
     */
    private double lastAzimuthDeg = Double.NaN;
    private double lastDistance   = Double.NaN;
    private double lastDesignH    = Double.NaN;
    private double lastDesignX    = Double.NaN;
    private double lastDesignY    = Double.NaN;

    // 当前算法
    private AreaStakeCalculator calculator = null;
    /**
     * Circle only: true while the tapped centre is the stake target.
     */
    private boolean centerCapture = false;
    /**
     * Tapped vertex, midpoint or centre as {x, y, elevation}; used only for non-circle shapes.
     */
    private double[] areaSnapPoint = null;
    /**
     * Point picked by cumulative length, as returned by pointAtLength; when set it wins over every
     * other target mode, for circles too.
     */
    private double[] manualCapturePoint = null;
    /**
     * When on, the height difference uses the elevation interpolated inside the area at the
     * current point rather than the design elevation at its projection.
     */
    private boolean interiorElevMode = false;

    /**
     * Only addPointRow reads this flag, skipping its own rebuild while it is true; restoreState
     * sets it around its batch of rows and clears it again if parsing throws.
     */
    private boolean suppressRebuild = false; // 恢复多点行时批量添加，抑制中间重建
    /**
     * Replaced as a whole list on the UI thread after loading or saving; pickControlPoint reads it
     * there.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();

    // 顶点标签：点位名 → 来源点号（选控制点时记录）。
    // 显示用，不影响面计算；顶点输入框失焦时移除，回退为点名回显。
    private final Map<String, String> pointCodeSources = new HashMap<>();

    /**
     * One worker thread, so database tasks run one at a time in the order submitted; shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Three-decimal format used when writing coordinates into the input fields.
     */
    private final DecimalFormat fmt3 = new DecimalFormat("0.000");

    @Override
    protected int getTitleRes() { return R.string.survey_area_stake; }

    @Override
    protected int getContentLayoutRes() { return R.layout.content_area_stake_survey; }

    /**
     * All views are bound and all listeners attached before restoreState runs, because
     * restoreState fills the fields, rebuilds the area and starts observing measurements.
     */
    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        // Assigned before any listener or restoreState can read it; saveCurrentState and
        // restoreState return early while it is null.
        prefs = getSharedPreferences("survey_station", MODE_PRIVATE);

        // 绑定视图
        mapView          = content.findViewById(R.id.mapView);
        tvStatus         = content.findViewById(R.id.tv_status);
        tvAreaLength     = content.findViewById(R.id.tv_area_length);
        tvAreaOffset     = content.findViewById(R.id.tv_area_offset);
        tvAreaElevDiff   = content.findViewById(R.id.tv_area_elev_diff);
        tvX              = content.findViewById(R.id.tv_x);
        tvY              = content.findViewById(R.id.tv_y);
        tvH              = content.findViewById(R.id.tv_h);
        tvPileX          = content.findViewById(R.id.tv_pile_x);
        tvPileY          = content.findViewById(R.id.tv_pile_y);
        tvPileZ          = content.findViewById(R.id.tv_pile_z);
        tvAzimuth        = content.findViewById(R.id.tv_azimuth);
        tvDistance       = content.findViewById(R.id.tv_distance);
        tvDh             = content.findViewById(R.id.tv_dh);
        tvInstAngle        = content.findViewById(R.id.tv_inst_angle);
        tvInstDist         = content.findViewById(R.id.tv_inst_dist);
        tvInstH            = content.findViewById(R.id.tv_inst_h);
        tvDiffAngle        = content.findViewById(R.id.tv_diff_angle);
        tvDiffDist         = content.findViewById(R.id.tv_diff_dist);
        tvDiffH            = content.findViewById(R.id.tv_diff_h);
        etPrismHeight    = content.findViewById(R.id.et_prism_height);

        etAX = content.findViewById(R.id.et_area_ax);
        etAY = content.findViewById(R.id.et_area_ay);
        etAZ = content.findViewById(R.id.et_area_az);
        etBX = content.findViewById(R.id.et_area_bx);
        etBY = content.findViewById(R.id.et_area_by);
        etBZ = content.findViewById(R.id.et_area_bz);

        spAreaShape  = content.findViewById(R.id.sp_area_shape);
        spSide       = content.findViewById(R.id.sp_side);
        spCircleMode = content.findViewById(R.id.sp_circle_mode);

        llQuad    = content.findViewById(R.id.ll_quad);
        llPolygon = content.findViewById(R.id.ll_polygon);
        llCircle  = content.findViewById(R.id.ll_circle);

        etLength  = content.findViewById(R.id.et_area_length);
        etWidth   = content.findViewById(R.id.et_area_width);
        etSlopeQ  = content.findViewById(R.id.et_area_slope_q);
        etSides   = content.findViewById(R.id.et_area_sides);
        etEdge    = content.findViewById(R.id.et_area_edge);
        etSlopeP  = content.findViewById(R.id.et_area_slope_p);
        etAreaRadius = content.findViewById(R.id.et_area_radius);
        tvRadiusLabel = content.findViewById(R.id.tv_radius_label);

        llAreaPoints = content.findViewById(R.id.ll_area_points);
        svAreaPoints = content.findViewById(R.id.sv_area_points);

        // Spinner 适配器
        String[] shapes = {"两点四边形", "两点正多边形", "任意多边形", "圆形"};
        // Positions 0 to 3 map to QUAD, REGULAR_POLYGON, FREE_POLYGON and CIRCLE in rebuildArea
        // and to the panels in updateParamVisibility, so reordering these labels changes both.
        ArrayAdapter<String> shapeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, shapes);
        shapeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAreaShape.setAdapter(shapeAdapter);

        // Position 0 becomes side -1 and position 1 becomes side +1 in rebuildArea.
        String[] sides = {"左", "右"};
        ArrayAdapter<String> sideAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, sides);
        sideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSide.setAdapter(sideAdapter);
        spSide.setSelection(1); // 默认右

        // Positions 0 to 2 map to A_CENTER, AB_DIAMETER and THREE_POINT; only position 0 uses the
        // radius field and only position 2 passes the point rows.
        String[] circleModes = {"A为圆心", "AB为直径", "三点圆"};
        ArrayAdapter<String> circleAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, circleModes);
        circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCircleMode.setAdapter(circleAdapter);

        spAreaShape.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A shape change alters which fields rebuildArea reads, so the panel is swapped and
            // the area rebuilt at once.
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                updateParamVisibility();
                rebuildArea(false);
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
        spSide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                rebuildArea(false);
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
        spCircleMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                updateParamVisibility();
                rebuildArea(false);
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        // A/B 失焦重建
        attachVertexFocus(etAX, "A");
        // Each A and B field is bound to its vertex name, so leaving any of the three clears that
        // vertex's control point code.
        attachVertexFocus(etAY, "A");
        attachVertexFocus(etAZ, "A");
        attachVertexFocus(etBX, "B");
        attachVertexFocus(etBY, "B");
        attachVertexFocus(etBZ, "B");

        // 参数 EditText 失焦自动重建
        for (EditText et : new EditText[]{etLength, etWidth, etSlopeQ, etSides, etEdge, etSlopeP, etAreaRadius}) {
            // Parameters rebuild only when their field loses focus, not on each keystroke.
            // focusRebuildListener is an instance field set at construction, so it already holds a
            // value here even though it is declared at the end of the class.
            et.setOnFocusChangeListener(focusRebuildListener);
        }

        // 地图交互
        mapView.setOnTouchListener((v, event) -> {
            // Clearing focus on touch-down fires the focus-loss listeners, so a value still being
            // typed is applied before the map reacts; returning false lets the map handle the
            // gesture itself.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                if (focused instanceof EditText) focused.clearFocus();
            }
            return false;
        });

        // kind: 0 空白处, 2 中心, 3 顶点, 4 中点, 5 边线, 6 面内
        mapView.setOnAreaTapListener((kind, x, y, el) -> {
            // A tap on empty space cancels every target mode and returns to the default
            // projection.
            if (kind == 0) {
                areaSnapPoint = null;
                manualCapturePoint = null;
                setInteriorElevMode(false);
                if (centerCapture) { centerCapture = false; mapView.setAreaCenterMode(false); }
                updateAreaProjection();
                return;
            }
            // Circles have two tap outcomes: the centre starts centre capture, and anything else
            // opens the cumulative-length dialog seeded from the tap position.
            if (calculator != null && calculator.isCircle()) {
                if (kind == 2) {
                    areaSnapPoint = null;
                    manualCapturePoint = null;
                    setInteriorElevMode(false);
                    centerCapture = true;
                    mapView.setAreaCenterMode(true);
                    Toast.makeText(this, "已捕捉圆心", Toast.LENGTH_SHORT).show();
                    updateAreaProjection();
                } else {
                    centerCapture = false;
                    areaSnapPoint = null;
                    setInteriorElevMode(false);
                    mapView.setAreaCenterMode(false);
                    showCumLenInputDialog(x, y);
                }
                return;
            }
            // For the other shapes, taps do nothing while there is no valid area.
            if (calculator == null) return;
            switch (kind) {
                case 3:
                case 4:
                case 2: {
                    String name = kind == 3 ? "顶点"
                            : kind == 4 ? "中点" : "中心";
                    // The tap position and the elevation supplied by the map become a fixed target
                    // until another tap or a rebuild clears it.
                    areaSnapPoint = new double[]{x, y, el};
                    manualCapturePoint = null;
                    setInteriorElevMode(false);
                    Toast.makeText(this, "已捕捉" + name, Toast.LENGTH_SHORT).show();
                    updateAreaProjection();
                    break;
                }
                case 5:
                    // An edge tap opens the cumulative-length dialog instead of snapping, with the
                    // tap's projected length as the default.
                    areaSnapPoint = null;
                    manualCapturePoint = null;
                    setInteriorElevMode(false);
                    showCumLenInputDialog(x, y);
                    break;
                case 6:
                    areaSnapPoint = null;
                    manualCapturePoint = null;
                    // Interior mode keeps no fixed target; the current point itself is compared
                    // with the interpolated surface.
                    setInteriorElevMode(true);
                    Toast.makeText(this, "面内高程拟合：显示当前点高差",
                            Toast.LENGTH_SHORT).show();
                    updateAreaProjection();
                    break;
            }
        });

        // 按钮
        content.findViewById(R.id.btn_capture_a).setOnClickListener(v -> captureCurrentPoint(etAX, etAY, etAZ));
        content.findViewById(R.id.btn_capture_b).setOnClickListener(v -> captureCurrentPoint(etBX, etBY, etBZ));
        content.findViewById(R.id.btn_select_a).setOnClickListener(v -> pickControlPoint("A", etAX, etAY, etAZ));
        content.findViewById(R.id.btn_select_b).setOnClickListener(v -> pickControlPoint("B", etBX, etBY, etBZ));
        content.findViewById(R.id.btn_add_point).setOnClickListener(v -> addPointRow());
        content.findViewById(R.id.btn_save_area).setOnClickListener(v -> saveAreaToControlPoints());
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // 有当前测点则以其为中心显示，否则显示全局视图
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) {
                // Centres on the last measured point with a 500.0 span when one exists.
                mapView.centerOnPointSpan(currentX, currentY, 500.0);
            } else {
                mapView.showGlobalView();
            }
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());

        etPrismHeight.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // The preference is written only for parseable text, but updatePrismElevation runs
                // on every change, so clearing the field applies the 1.5 fallback at once.
                try {
                    if (s != null && !s.toString().trim().isEmpty()) {
                        prefs.edit().putFloat(
                                "staking_prism_height",
                                Float.parseFloat(s.toString().trim())
                        ).apply();
                    }
                } catch (NumberFormatException ignored) {}
                updatePrismElevation();
            }
        });

        // 蓝牙
        bluetoothService = BluetoothService.getInstance(this);

        // 初始化
        updateParamVisibility();
        // restoreState rebuilds the area and starts the measurement observer. The two loads then
        // run in order on the executor and update the control point list and the map later.
        restoreState();
        loadControlPointsAsync();
        loadStationPoints();
        updateInstrumentStatus();
    }

    private void updateInstrumentStatus() {
        // Guards against calls made before the views are bound.
        if (tvStatus == null) return;
        if (bluetoothService != null && bluetoothService.isConnected()) {
            // Falls back to an unknown-device label when the LiveData holds no name.
            String deviceName = bluetoothService.connectedDeviceName.getValue();
            tvStatus.setText("全站仪已连接: " + (deviceName != null ? deviceName : "未知设备"));
        } else {
            tvStatus.setText("全站仪未连接，请在「全站仪连接」中连接设备");
        }
    }

    private double getPrismHeight() {
        // Double.parseDouble throws NumberFormatException for empty or non-numeric text, so both
        // cases give 1.5.
        try { return Double.parseDouble(etPrismHeight.getText().toString().trim()); }
        catch (NumberFormatException e) { return 1.5; }
    }

    private void loadStationPoints() {
        // Resolves the active road line: the project's active line when a project id is stored,
        // else the first line flagged active, else the first line at all. Its id becomes
        // activeLineId for saving, and the backsight control point is looked up on that line by
        // the stored code.
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                long projectId = PreferenceManager.getDefaultSharedPreferences(this)
                        .getLong("current_project_id", 0);
                RoadLine activeLine = projectId > 0
                        ? db.roadLineDao().getActiveByProject(projectId) : null;
                if (activeLine == null) {
                    List<RoadLine> all = db.roadLineDao().getAll();
                    if (!all.isEmpty()) {
                        for (RoadLine line : all) {
                            if (line.isActive) { activeLine = line; break; }
                        }
                        if (activeLine == null) activeLine = all.get(0);
                    }
                }
                ControlPoint back = null;
                if (activeLine != null) {
                    activeLineId = activeLine.id;
                    String backCode = prefs.getString("backsight_point_code", "");
                    if (backCode != null && !backCode.isEmpty()) {
                        back = db.controlPointDao().getByRoadLineAndCode(activeLine.id, backCode);
                    }
                }
                final ControlPoint calcBack = back;
                runOnUiThread(() -> {
                    double sx = StationSetupActivity.stationCoord(prefs, "station_x");
                    double sy = StationSetupActivity.stationCoord(prefs, "station_y");
                    String sCode = prefs.getString("station_point_code", "");
                    String bCode = prefs.getString("backsight_point_code", "");
                    // Station X and Y both equal to 0 count as an unset station, the same test
                    // used by updateDesignData, updateInstrumentRows and updatePrismElevation.
                    if (sx != 0 || sy != 0) {
                        mapView.setStationPoint(sx, sy, StationSetupActivity.stationCoord(prefs, "station_h"), sCode);
                        mapView.setStationVertical(getPrismHeight(),
                                prefs.getFloat("instrument_height", 0f));
                    } else {
                        mapView.setStationPoint(Double.NaN, Double.NaN, Double.NaN);
                    }
                    if (calcBack != null) {
                        mapView.setBacksightPoint(calcBack.x, calcBack.y, calcBack.h, bCode);
                    } else {
                        mapView.setBacksightPoint(Double.NaN, Double.NaN, Double.NaN);
                    }
                });
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /**
     * Stays 0 until loadStationPoints finds a road line; saveAreaToControlPoints refuses to save
     * while it is 0 or less.
     */
    private long activeLineId;
    private void loadControlPointsAsync() {
        // Uses only the project's active line and yields an empty list when there is none or no
        // project id is stored.
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                long projectId = PreferenceManager.getDefaultSharedPreferences(this)
                        .getLong("current_project_id", 0);
                RoadLine activeLine = projectId > 0
                        ? db.roadLineDao().getActiveByProject(projectId) : null;
                List<ControlPoint> points = activeLine != null
                        ? db.controlPointDao().getByRoadLine(activeLine.id)
                        : new ArrayList<>();
                // The list is swapped on the UI thread, where pickControlPoint reads it.
                runOnUiThread(() -> controlPoints = points);
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    // === 形状参数可见性 ===

    private void updateParamVisibility() {
        // Shape 2, the free polygon, shows none of the three panels. For other non-circle shapes
        // the radius field keeps its previous visibility, which does not matter because its whole
        // panel is hidden.
        int shape = spAreaShape.getSelectedItemPosition();
        llQuad.setVisibility(shape == 0 ? View.VISIBLE : View.GONE);
        llPolygon.setVisibility(shape == 1 ? View.VISIBLE : View.GONE);
        llCircle.setVisibility(shape == 3 ? View.VISIBLE : View.GONE);
        if (shape == 3) {
            boolean aCenter = spCircleMode.getSelectedItemPosition() == 0;
            tvRadiusLabel.setVisibility(aCenter ? View.VISIBLE : View.GONE);
            etAreaRadius.setVisibility(aCenter ? View.VISIBLE : View.GONE);
        }
    }

    // === 焦点/选点 ===

    /** 顶点显示名：有来源点号则为 "A(点号)"，否则为点名。 */
    private String vertexLabel(String pointNo) {
        // Example: vertex "A" picked from control point K7 shows "A(K7)"; with no recorded code,
        // or an empty one, it is just "A".
        String src = pointCodeSources.get(pointNo);
        return (src == null || src.isEmpty()) ? pointNo : pointNo + "(" + src + ")";
    }

    /** 失焦：移除该顶点的来源点号并重建面。 */
    private void attachVertexFocus(EditText et, String pointNo) {
        et.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                pointCodeSources.remove(pointNo);
                rebuildArea(false);
            }
        });
    }

    /** 点行 → 点名（第一行为点C，依次类推）。 */
    private String pointNameForRow(PointRow row) {
        // Row index 0 gives pointName(2), which is "C". The row must still be in pointRows,
        // because indexOf returns -1 for a removed row and that would name it "B".
        return pointName(pointRows.indexOf(row) + 2);
    }

    private void pickControlPoint(String pointNo, EditText etX, EditText etY, EditText etZ) {
        // Also reached before the first load finishes, since the list starts empty.
        if (controlPoints == null || controlPoints.isEmpty()) {
            Toast.makeText(this, "当前线路无控制点数据", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] items = new String[controlPoints.size()];
        for (int i = 0; i < controlPoints.size(); i++) {
            ControlPoint p = controlPoints.get(i);
            // Each item shows the code followed by the three coordinates formatted by
            // DisplayFormatter.
            items[i] = p.code + "  (" + DisplayFormatter.coord(this, p.x) + ", "
                    + DisplayFormatter.coord(this, p.y) + ", "
                    + DisplayFormatter.coord(this, p.h) + ")";
        }
        new AlertDialog.Builder(this)
                .setTitle("选择控制点")
                .setItems(items, (dialog, which) -> {
                    ControlPoint p = controlPoints.get(which);
                    etX.setText(fmt3.format(p.x));
                    etY.setText(fmt3.format(p.y));
                    etZ.setText(fmt3.format(p.h));
                    // The key is the vertex name, so a row keeps its code only while its index
                    // stays the same; removePointRow shifts codes when rows move up.
                    pointCodeSources.put(pointNo, p.code); // 顶点采用该控制点
                    rebuildArea(false);
                })
                .show();
    }

    // === 面保存到控制点库 ===

    /** 将面的 A、B 与全部点（C、D…）保存为控制点，点名加面名前缀。 */
    private void saveAreaToControlPoints() {
        // A and B need X and Y. Rows missing X or Y are skipped, and a missing row Z is stored as
        // 0.
        double ax = parse(etAX), ay = parse(etAY), az = parse(etAZ);
        double bx = parse(etBX), by = parse(etBY), bz = parse(etBZ);
        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            Toast.makeText(this, "请先输入或采点/选点确定 A、B 坐标", Toast.LENGTH_SHORT).show(); return;
        }
        if (activeLineId <= 0) {
            Toast.makeText(this, "无当前线路，无法保存到控制点库", Toast.LENGTH_SHORT).show(); return;
        }
        final List<String> codes = new ArrayList<>();
        final List<double[]> coords = new ArrayList<>();
        codes.add("A"); coords.add(new double[]{ax, ay, az});
        codes.add("B"); coords.add(new double[]{bx, by, bz});
        for (int i = 0; i < pointRows.size(); i++) {
            PointRow row = pointRows.get(i);
            double x = parse(row.etX), y = parse(row.etY), z = parse(row.etZ);
            if (Double.isNaN(x) || Double.isNaN(y)) continue;
            if (Double.isNaN(z)) z = 0;
            // The name comes from the row index, not from the count of saved points, so a blank
            // row leaves a gap: if row C is blank, the next row is still saved as D.
            codes.add(pointName(i + 2));
            coords.add(new double[]{x, y, z});
        }
        EditText etName = new EditText(this);
        etName.setHint("请输入面名称");
        new AlertDialog.Builder(this)
                .setTitle("保存面控制点")
                .setView(etName)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> {
                    // An empty name only shows a toast; the positive button still closes the
                    // dialog, so nothing is saved.
                    String areaName = etName.getText().toString().trim();
                    if (areaName.isEmpty()) {
                        Toast.makeText(this, "面名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    doSaveAreaPoints(areaName, codes, coords);
                }).show();
    }

    private void doSaveAreaPoints(String areaName, List<String> codes, List<double[]> coords) {
        // Each code is the area name followed by the vertex name; for example, "P1" gives "P1A",
        // "P1B" and "P1C". A control point with the same code on the line is deleted first, so
        // saving again under the same name replaces those points instead of duplicating them.
        executor.execute(() -> {
            try {
                ControlPointDao dao = WqxtDatabase.get(this).controlPointDao();
                List<ControlPoint> points = new ArrayList<>();
                for (int i = 0; i < codes.size(); i++) {
                    String code = areaName + codes.get(i);
                    ControlPoint existing = dao.getByRoadLineAndCode(activeLineId, code);
                    if (existing != null) dao.delete(existing);
                    ControlPoint cp = new ControlPoint();
                    cp.roadLineId = activeLineId;
                    cp.code = code;
                    cp.x = coords.get(i)[0];
                    cp.y = coords.get(i)[1];
                    cp.h = coords.get(i)[2];
                    points.add(cp);
                }
                // All new points are inserted together, then the line's full list is reloaded so
                // pickControlPoint offers them at once.
                dao.insertAll(points);
                List<ControlPoint> updated = dao.getByRoadLine(activeLineId);
                runOnUiThread(() -> {
                    controlPoints = updated;
                    StakeAlert.getInstance(this).notifyCollect();
                    Toast.makeText(this, "已保存控制点 " + areaName + "A 等 "
                            + codes.size() + " 个点", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the task ends in a single failure toast and leaves controlPoints
                // as it was.
                runOnUiThread(() -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
            }
        });
    }

    // === 采点 ===

    private void captureCurrentPoint(EditText etX, EditText etY, EditText etZ) {
        // Needs a measurement first; a missing height is written as 0 so the field never holds
        // NaN.
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            Toast.makeText(this, "暂无测量数据，请先照准目标测量", Toast.LENGTH_SHORT).show(); return;
        }
        // 用当前测点坐标填入该顶点
        etX.setText(fmt3.format(currentX));
        etY.setText(fmt3.format(currentY));
        etZ.setText(fmt3.format(Double.isNaN(currentH) ? 0.0 : currentH));
        // Rebuilds directly, because setting text does not fire the focus listeners.
        rebuildArea(false);
    }

    // === 坐标解析 ===

    private double parse(EditText et) {
        // The lone "-" and "." seen while a number is being typed count as empty; anything else
        // that fails to parse is NaN too.
        String s = et.getText().toString().trim();
        if (s.isEmpty() || s.equals("-") || s.equals(".")) return Double.NaN;
        try { return Double.parseDouble(s); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    /** 长度/边数等可选字段：空或非法容错为 0。 */
    private double parseLen(EditText et) {
        // Turns NaN into 0, so an empty length, width, slope, side count or radius is passed on as
        // 0.
        double v = parse(et);
        return Double.isNaN(v) ? 0 : v;
    }

    // === 点管理（A…Z，之后为字母加序号）===

    private String pointName(int idx) {
        // Examples: 2 gives "C", 25 "Z", 26 "A1", 27 "B1" and 53 "B2", because past 25 the letter
        // is idx % 26 and the suffix is idx / 26.
        if (idx < 26) return String.valueOf((char)('A' + idx));
        return String.valueOf((char)('A' + idx % 26)) + (idx / 26);
    }

    /**
     * After adding, names are reassigned to all rows, and the area is rebuilt unless
     * suppressRebuild is set.
     */
    private void addPointRow() {
        createPointRow();
        renumberPoints();
        updatePointsAreaHeight();
        if (!suppressRebuild) rebuildArea(false);
    }

    /** 新增一个点输入行（不改编号、不重建），供 addPointRow 与恢复共用。 */
    private PointRow createPointRow() {
        // The row joins pointRows and the layout before its listeners are set; naming and
        // rebuilding are left to the caller.
        PointRow row = new PointRow();
        View rowView = getLayoutInflater().inflate(R.layout.item_area_point_row_survey, llAreaPoints, false);
        row.row = rowView;
        row.label = rowView.findViewById(R.id.point_label);
        row.etX = rowView.findViewById(R.id.point_x);
        row.etY = rowView.findViewById(R.id.point_y);
        row.etZ = rowView.findViewById(R.id.point_z);
        pointRows.add(row);
        llAreaPoints.addView(rowView);

        // 失焦重建：顶点来源点号用"点位名"作 key
        View.OnFocusChangeListener fl = (v, hasFocus) -> {
            if (!hasFocus) {
                // The contains check skips removed rows, whose index of -1 would name them B and
                // clear B's code.
                if (pointRows.contains(row)) pointCodeSources.remove(pointNameForRow(row));
                rebuildArea(false);
            }
        };
        row.etX.setOnFocusChangeListener(fl);
        row.etY.setOnFocusChangeListener(fl);
        row.etZ.setOnFocusChangeListener(fl);

        rowView.findViewById(R.id.point_capture).setOnClickListener(v ->
                captureCurrentPoint(row.etX, row.etY, row.etZ));
        rowView.findViewById(R.id.point_select).setOnClickListener(v ->
                pickControlPoint(pointNameForRow(row), row.etX, row.etY, row.etZ));
        // A long press on the row label deletes the row.
        row.label.setOnLongClickListener(v -> { removePointRow(row); return true; });
        return row;
    }

    private void removePointRow(PointRow row) {
        // Moves recorded codes up one name from the removed row onward. With rows C, D and E and D
        // removed, D takes E's code, then E's entry is removed because F had none, so the codes
        // stay with the rows that shifted. A row no longer in the list gives index -1, and the
        // loop does nothing.
        for (int i = pointRows.indexOf(row); i >= 0 && i < pointRows.size(); i++) {
            String next = pointCodeSources.remove(pointName(i + 3));
            if (next != null) pointCodeSources.put(pointName(i + 2), next);
            else pointCodeSources.remove(pointName(i + 2));
        }
        pointRows.remove(row);
        llAreaPoints.removeView(row.row);
        renumberPoints();
        updatePointsAreaHeight();
        rebuildArea(false);
    }

    private void renumberPoints() {
        // Labels follow list order, so after a removal every later row shows the next lower name.
        for (int i = 0; i < pointRows.size(); i++) {
            pointRows.get(i).label.setText("点" + pointName(i + 2));
        }
    }

    private void updatePointsAreaHeight() {
        if (svAreaPoints == null) return;
        // 110 dp is converted to pixels with the screen density.
        int height = pointRows.size() > 0 ? (int)(110 * getResources().getDisplayMetrics().density)
                                          : LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        svAreaPoints.setLayoutParams(lp);
        if (pointRows.size() > 0) {
            // Posted so the scroll runs after the new height is laid out, showing the first row.
            svAreaPoints.post(() -> svAreaPoints.scrollTo(0, 0));
        }
    }

    private List<double[]> collectExtraPoints() {
        // Rows missing X or Y are dropped and a missing Z becomes 0; order follows the rows, so C
        // comes before D.
        List<double[]> extras = new ArrayList<>();
        for (PointRow row : pointRows) {
            double x = parse(row.etX), y = parse(row.etY), z = parse(row.etZ);
            if (!Double.isNaN(x) && !Double.isNaN(y)) {
                extras.add(new double[]{x, y, Double.isNaN(z) ? 0 : z});
            }
        }
        return extras;
    }

    // === 重建面 ===

    private void rebuildArea(boolean showHint) {
        // Builds a fresh calculator from the form each time. A and B need X and Y, and a missing Z
        // counts as 0; if any X or Y is missing, the area is cleared instead of keeping the old
        // one.
        double ax = parse(etAX), ay = parse(etAY), az = Double.isNaN(parse(etAZ)) ? 0 : parse(etAZ);
        double bx = parse(etBX), by = parse(etBY), bz = Double.isNaN(parse(etBZ)) ? 0 : parse(etBZ);

        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            clearArea(); return;
        }

        int shapeIdx = spAreaShape.getSelectedItemPosition();
        AreaStakeCalculator.ShapeType type;
        switch (shapeIdx) {
            case 1: type = AreaStakeCalculator.ShapeType.REGULAR_POLYGON; break;
            case 2: type = AreaStakeCalculator.ShapeType.FREE_POLYGON; break;
            case 3: type = AreaStakeCalculator.ShapeType.CIRCLE; break;
            default: type = AreaStakeCalculator.ShapeType.QUAD; break;
        }

        AreaStakeCalculator calc = new AreaStakeCalculator(type, ax, ay, az, bx, by, bz);
        // Spinner position 0 gives -1; any other position gives +1.
        calc.setSide(spSide.getSelectedItemPosition() == 0 ? -1 : 1);

        if (type == AreaStakeCalculator.ShapeType.QUAD) {
            calc.setLength(parseLen(etLength));
            calc.setWidth(parseLen(etWidth));
            calc.setSlope(parseLen(etSlopeQ));
        } else if (type == AreaStakeCalculator.ShapeType.REGULAR_POLYGON) {
            double sides = parseLen(etSides);
            // Side counts under 3 are not passed on, so the calculator keeps its own setting;
            // others are rounded, e.g. 4.6 gives 5.
            if (sides >= 3) calc.setNumSides((int) Math.round(sides));
            calc.setLength(parseLen(etEdge));
            calc.setSlope(parseLen(etSlopeP));
        } else if (type == AreaStakeCalculator.ShapeType.FREE_POLYGON) {
            calc.setExtraPoints(collectExtraPoints());
        } else if (type == AreaStakeCalculator.ShapeType.CIRCLE) {
            int modeIdx = spCircleMode.getSelectedItemPosition();
            AreaStakeCalculator.CircleMode mode;
            switch (modeIdx) {
                case 1: mode = AreaStakeCalculator.CircleMode.AB_DIAMETER; break;
                case 2: mode = AreaStakeCalculator.CircleMode.THREE_POINT; break;
                default: mode = AreaStakeCalculator.CircleMode.A_CENTER; break;
            }
            calc.setCircleMode(mode);
            if (modeIdx == 0) {
                double r = parseLen(etAreaRadius);
                // A radius of 0 or below, including an empty field, is not passed on.
                if (r > 0) calc.setRadius(r);
            }
            if (modeIdx == 2) {
                calc.setExtraPoints(collectExtraPoints());
            }
        }

        calc.build();

        // Validity is read only after build. A failed build clears the area and leaves calculator
        // null, and every call in this activity passes false for showHint, so the error appears
        // only in the status line.
        if (!calc.isValid()) {
            clearArea();
            tvStatus.setText("面无效: " + calc.getError());
            if (showHint) Toast.makeText(this, calc.getError(), Toast.LENGTH_SHORT).show();
            return;
        }

        // A new valid area drops every capture mode, because a snapped or length-based target was
        // taken from the previous area.
        calculator = calc;
        centerCapture = false;
        areaSnapPoint = null;
        manualCapturePoint = null;
        setInteriorElevMode(false);
        mapView.setAreaCenterMode(false);

        // 同步到小地图
        mapView.setAreaShape(calc.getBoundary(), calc.isCircle(),
                calc.getCircleX(), calc.getCircleY(), calc.getCircleRadius(), calc.getCircleStartAngle());
        // 面标签锚在 A 点
        mapView.setAreaLabelAnchor(ax, ay);

        // 同步已测点到小地图（A、B + 额外点，带位置编号+来源点号标签）
        List<PlaneMapView.MeasuredPoint> measuredPts = new ArrayList<>();
        // A and B always appear, with a missing Z drawn as 0; labels include any recorded control
        // point code.
        measuredPts.add(new PlaneMapView.MeasuredPoint(vertexLabel("A"), ax, ay, az));
        measuredPts.add(new PlaneMapView.MeasuredPoint(vertexLabel("B"), bx, by, bz));
        for (int i = 0; i < pointRows.size(); i++) {
            PointRow row = pointRows.get(i);
            double ex = parse(row.etX), ey = parse(row.etY), ez = parse(row.etZ);
            if (Double.isNaN(ex) || Double.isNaN(ey)) continue;
            measuredPts.add(new PlaneMapView.MeasuredPoint(
                    vertexLabel(pointName(i + 2)), ex, ey, Double.isNaN(ez) ? 0 : ez));
        }
        mapView.setMeasuredPoints(measuredPts);

        String shapeName = (String) spAreaShape.getSelectedItem();
        tvStatus.setText(shapeName + "已生成");
        // The global view is fitted once when an area first becomes valid, so later rebuilds keep
        // the user's zoom.
        if (!viewFitted) {
            mapView.showGlobalView();
            viewFitted = true;
        }
        updateAreaProjection();
    }

    private void clearArea() {
        // Resetting viewFitted makes the next valid area refit the map.
        calculator = null;
        centerCapture = false;
        areaSnapPoint = null;
        manualCapturePoint = null;
        viewFitted = false;
        setInteriorElevMode(false);
        mapView.clearAreaShape();
        mapView.setAreaCenterMode(false);
        mapView.clearAreaStakeInfo();
        mapView.setMeasuredPoints(new ArrayList<>());
        mapView.setCurrentPoint(Double.NaN, Double.NaN, 0, 0, Double.NaN, Double.NaN);
        tvAreaLength.setText("长度: --");
        tvAreaOffset.setText("偏距: --");
        tvAreaElevDiff.setText("高差: --");
        resetDesignData();
    }

    private void resetDesignData() {
        // The map target and cached values are cleared before the guard, so updateInstrumentRows
        // stops showing differences even if the text views are not bound yet.
        mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
        lastAzimuthDeg = Double.NaN; lastDistance = Double.NaN; lastDesignH = Double.NaN; lastDesignX = Double.NaN; lastDesignY = Double.NaN;
        if (tvPileX == null) return;
        tvPileX.setText("X: --"); tvPileY.setText("Y: --"); tvPileZ.setText("Z: --");
        tvAzimuth.setText("方位角: --"); tvDistance.setText("距离: --"); tvDh.setText("高差: --");
        resetInstrumentRows();
    }

    // === 面内高程拟合模式 ===

    private void setInteriorElevMode(boolean enabled) {
        // Keeps the flag and the map's pin mode in step.
        interiorElevMode = enabled;
        mapView.setInteriorPinMode(enabled);
    }

    // === 面投影更新 ===

    private void updateAreaProjection() {
        // Picks the target in a fixed order: the cumulative-length point for any shape, then the
        // snapped point for non-circles, then the circle centre, then the default projection of
        // the current point onto the area. The first three show current-minus-target X and Y
        // differences, and the last shows length along the area and offset.
        boolean hasCurrent = !Double.isNaN(currentX) && !Double.isNaN(currentY);

        // 手动捕捉点（累计长度），非圆形时也可用吸附点
        if (calculator != null) {
            double[] snap = manualCapturePoint;
            if (snap == null && !calculator.isCircle()) snap = areaSnapPoint;
            if (snap != null) {
                double fx = snap[0], fy = snap[1], el = snap[2];
                updateDesignData(fx, fy, el);
                if (hasCurrent) {
                    double dx = currentX - fx, dy = currentY - fy;
                    double elevDiff = Double.NaN;
                    // Height differences are target minus current; for example, a target of 12.300
                    // and a current height of 12.000 give +0.300, and either value missing gives
                    // "--".
                    if (!Double.isNaN(currentH) && !Double.isNaN(el)) elevDiff = el - currentH;
                    mapView.setCurrentPoint(currentX, currentY, dx, dy, fx, fy);
                    mapView.setAreaSnapInfo(dx, dy, elevDiff);
                    tvAreaLength.setText("X: " + DisplayFormatter.coordS(this, dx) + "m");
                    tvAreaOffset.setText("Y: " + DisplayFormatter.coordS(this, dy) + "m");
                    tvAreaElevDiff.setText("高差: " + (!Double.isNaN(elevDiff) ? DisplayFormatter.coordS(this, elevDiff) + "m" : "--"));
                } else {
                    mapView.clearAreaStakeInfo();
                    tvAreaLength.setText("X: --"); tvAreaOffset.setText("Y: --"); tvAreaElevDiff.setText("高差: --");
                }
                return;
            }
        }

        if (calculator != null && calculator.isCircle() && centerCapture) {
            // If captureCenter returns null, the method falls through to the default path below.
            AreaStakeCalculator.CaptureResult ar = calculator.captureCenter(currentX, currentY);
            if (ar != null) {
                double fx = ar.fx, fy = ar.fy;
                updateDesignData(fx, fy, ar.centerElev);
                if (hasCurrent) {
                    double dx = currentX - fx, dy = currentY - fy;
                    double elevDiff = Double.NaN;
                    if (!Double.isNaN(currentH) && !Double.isNaN(ar.centerElev)) elevDiff = ar.centerElev - currentH;
                    mapView.setCurrentPoint(currentX, currentY, dx, dy, fx, fy);
                    mapView.setAreaSnapInfo(dx, dy, elevDiff);
                    tvAreaLength.setText("X: " + DisplayFormatter.coordS(this, dx) + "m");
                    tvAreaOffset.setText("Y: " + DisplayFormatter.coordS(this, dy) + "m");
                    tvAreaElevDiff.setText("高差: " + (!Double.isNaN(elevDiff) ? DisplayFormatter.coordS(this, elevDiff) + "m" : "--"));
                } else {
                    mapView.clearAreaStakeInfo();
                    tvAreaLength.setText("X: --"); tvAreaOffset.setText("Y: --"); tvAreaElevDiff.setText("高差: --");
                }
                return;
            }
        }

        // Without an area, all readouts and the design target are cleared.
        if (calculator == null) {
            mapView.clearAreaStakeInfo();
            tvAreaLength.setText("长度: --"); tvAreaOffset.setText("偏距: --"); tvAreaElevDiff.setText("高差: --");
            resetDesignData();
            return;
        }

        // Point A, with a missing Z taken as 0, is the design target until a projection below
        // replaces it.
        double ax = parse(etAX), ay = parse(etAY), az = Double.isNaN(parse(etAZ)) ? 0.0 : parse(etAZ);
        if (!Double.isNaN(ax) && !Double.isNaN(ay)) updateDesignData(ax, ay, az);
        else resetDesignData();

        // Without a current point, only the A target remains.
        if (!hasCurrent) {
            mapView.clearAreaStakeInfo();
            tvAreaLength.setText("长度: --"); tvAreaOffset.setText("偏距: --"); tvAreaElevDiff.setText("高差: --");
            return;
        }

        // 面内高程拟合模式（非圆形）
        if (interiorElevMode && calculator != null && !calculator.isCircle()) {
            // If capture returns null here, the default path below is tried instead.
            AreaStakeCalculator.CaptureResult r = calculator.capture(currentX, currentY);
            if (r != null) {
                double ptElev = calculator.interpolateElev(currentX, currentY);
                double elevDiff = Double.NaN;
                if (!Double.isNaN(currentH) && !Double.isNaN(ptElev))
                    elevDiff = ptElev - currentH;

                // The map receives station and offset in the slots that the snap paths fill with
                // dx and dy.
                mapView.setCurrentPoint(currentX, currentY, r.station, r.offset, r.fx, r.fy);
                mapView.setAreaStakeInfo(r.station, r.offset, elevDiff);
                tvAreaLength.setText("长度: " + DisplayFormatter.dist(this, r.station) + "m");
                // Non-negative offsets are labelled right and negative ones left, with the
                // absolute value shown; for example, -2.35 reads as left 2.35.
                tvAreaOffset.setText("偏距: " + (r.offset >= 0 ? "右" : "左")
                        + DisplayFormatter.dist(this, Math.abs(r.offset)) + "m");
                tvAreaElevDiff.setText("高差: " + (!Double.isNaN(elevDiff) ? DisplayFormatter.coordS(this, elevDiff) + "m" : "--"));

                // The design target moves to the projected point only when an elevation exists;
                // otherwise A stays the target.
                if (!Double.isNaN(ptElev)) updateDesignData(r.fx, r.fy, ptElev);
                return;
            }
        }

        AreaStakeCalculator.CaptureResult r = calculator.capture(currentX, currentY);
        // A null projection leaves the previous readouts on screen.
        if (r == null) return;

        double elevDiff = Double.NaN;
        if (!Double.isNaN(currentH) && !Double.isNaN(r.designElev)) elevDiff = r.designElev - currentH;

        mapView.setCurrentPoint(currentX, currentY, r.station, r.offset, r.fx, r.fy);
        mapView.setAreaStakeInfo(r.station, r.offset, elevDiff);
        tvAreaLength.setText("长度: " + DisplayFormatter.dist(this, r.station) + "m");
        tvAreaOffset.setText("偏距: " + (r.offset >= 0 ? "右" : "左")
                + DisplayFormatter.dist(this, Math.abs(r.offset)) + "m");
        tvAreaElevDiff.setText("高差: " + (!Double.isNaN(elevDiff) ? DisplayFormatter.coordS(this, elevDiff) + "m" : "--"));

        if (!Double.isNaN(r.designElev)) updateDesignData(r.fx, r.fy, r.designElev);
    }

    /**
     * Writes the design coordinates and caches them for updateInstrumentRows. With a station set,
     * the azimuth is atan2(dy, dx) with X as the first axis, moved into 0 to 2π: dx = 0, dy = 10
     * gives 90 degrees, and dx = 0, dy = -10 gives 270. The height difference is designH + prism
     * height - station height - instrument height, e.g. 105 + 1.5 - 100 - 1.6 = 4.9.
     */
    private void updateDesignData(double tx, double ty, double designH) {
        double sx = StationSetupActivity.stationCoord(prefs, "station_x");
        double sy = StationSetupActivity.stationCoord(prefs, "station_y");
        double sh = StationSetupActivity.stationCoord(prefs, "station_h");
        double pi = getPrismHeight();
        double ih = prefs.getFloat("instrument_height", 0f);

        tvPileX.setText("X: " + DisplayFormatter.coord(this, tx));
        tvPileY.setText("Y: " + DisplayFormatter.coord(this, ty));
        tvPileZ.setText("Z: " + DisplayFormatter.coord(this, designH));
        lastDesignX = tx; lastDesignY = ty; lastDesignH = designH;

        mapView.setTargetPoint(tx, ty, designH);

        // A station at exactly (0, 0) counts as not set up, so only the coordinates are shown.
        if (sx == 0 && sy == 0) {
            lastAzimuthDeg = Double.NaN; lastDistance = Double.NaN;
            tvAzimuth.setText("方位角: --"); tvDistance.setText("距离: --"); tvDh.setText("高差: --");
            return;
        }

        double dx = tx - sx, dy = ty - sy;
        double az = Math.atan2(dy, dx); if (az < 0) az += 2 * Math.PI;
        double dist = Math.sqrt(dx * dx + dy * dy);
        mapView.setStationVertical(pi, ih);
        tvAzimuth.setText("方位角: " + radToDmsString(az));
        tvDistance.setText("距离: " + DisplayFormatter.distM(this, dist));
        tvDh.setText("高差: " + DisplayFormatter.coordSM(this, designH + pi - sh - ih));

        // Stored in degrees because updateInstrumentRows compares it with the instrument's
        // horizontal angle in degrees.
        lastAzimuthDeg = Math.toDegrees(az); lastDistance = dist;
    }

    /**
     * Shows the live horizontal angle, the slope distance times the sine of the vertical angle
     * (both angles read as degrees) and the current height, then their differences from the cached
     * target.
     */
    private void updateInstrumentRows(TotalStationParser.MeasurementData data, double[] targetXYZ) {
        if (data == null || targetXYZ == null) { resetInstrumentRows(); return; }
        double mHz = data.hzAngle;
        double mSl = data.slopeDist * Math.sin(Math.toRadians(data.vtAngle));
        double mH  = currentH;
        double sx  = StationSetupActivity.stationCoord(prefs, "station_x");
        double sy  = StationSetupActivity.stationCoord(prefs, "station_y");
        // Any NaN reading or an unset station blanks both rows; targetXYZ is only checked for
        // null.
        if (Double.isNaN(mHz) || Double.isNaN(mSl) || Double.isNaN(mH) || (sx == 0 && sy == 0)) {
            resetInstrumentRows(); return;
        }
        tvInstAngle.setText("仪角: " + radToDmsString(Math.toRadians(mHz)));
        tvInstDist.setText("仪距: " + DisplayFormatter.distM(this, mSl));
        tvInstH.setText("仪高: " + DisplayFormatter.coordM(this, mH));
        if (!Double.isNaN(lastAzimuthDeg) && !Double.isNaN(lastDistance) && !Double.isNaN(lastDesignH)) {
            // Wraps the angle difference into -180 to 180 degrees so crossing north stays small: a
            // reading of 359 against an azimuth of 1 gives ((359 - 1 + 180) % 360 + 360) % 360 -
            // 180 = -2.
            double dA = ((mHz - lastAzimuthDeg + 180) % 360 + 360) % 360 - 180;
            tvDiffAngle.setText("角差: " + formatSignedDms(dA));
            // Distance and height differences are measured minus design.
            tvDiffDist.setText("距差: " + DisplayFormatter.distSM(this, mSl - lastDistance));
            tvDiffH.setText("高差: " + DisplayFormatter.coordSM(this, mH - lastDesignH));
        } else {
            tvDiffAngle.setText("角差: --"); tvDiffDist.setText("距差: --"); tvDiffH.setText("高差: --");
        }
    }

    private void resetInstrumentRows() {
        if (tvInstAngle == null) return;
        tvInstAngle.setText("仪角: --"); tvInstDist.setText("仪距: --"); tvInstH.setText("仪高: --");
        tvDiffAngle.setText("角差: --"); tvDiffDist.setText("距差: --"); tvDiffH.setText("高差: --");
    }

    private String formatSignedDms(double deg) {
        return DisplayFormatter.angleS(this, Math.toRadians(deg));
    }

    private String radToDmsString(double rad) {
        return DisplayFormatter.angle(this, rad);
    }

    // === 累计长度输入 ===

    private void showCumLenInputDialog(double tapX, double tapY) {
        // Projects the tap onto the area to seed the field with its length; without a projection
        // the field starts empty. Cancelling clears any earlier captured point.
        if (calculator == null) return;
        AreaStakeCalculator.CaptureResult r = null;
        if (!Double.isNaN(tapX) && !Double.isNaN(tapY))
            r = calculator.capture(tapX, tapY);
        double defaultCum = r != null ? r.station : Double.NaN;

        EditText etInput = new EditText(this);
        etInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The hint shows the accepted range, 0 to the perimeter.
        etInput.setHint("请输入累计长度(m)，范围 0~" + DisplayFormatter.dist(this, calculator.getPerimeter()));
        if (!Double.isNaN(defaultCum)) { etInput.setText(fmt3.format(defaultCum)); etInput.setSelection(etInput.getText().length()); }

        new AlertDialog.Builder(this)
                .setTitle("捕捉累计长度")
                .setView(etInput)
                .setNegativeButton("取消", (dialog, which) -> { manualCapturePoint = null; updateAreaProjection(); })
                .setPositiveButton("捕捉", (dialog, which) -> {
                    // An empty entry parses as 0, the start of the boundary; a length that
                    // pointAtLength rejects clears the captured point and shows a toast.
                    double cumLen = parseLen(etInput);
                    double[] pt = calculator.pointAtLength(cumLen);
                    if (pt == null) { Toast.makeText(this, "累计长度超出范围", Toast.LENGTH_SHORT).show(); manualCapturePoint = null; updateAreaProjection(); return; }
                    manualCapturePoint = pt;
                    Toast.makeText(this, "已捕捉累计长度 " + DisplayFormatter.dist(this, cumLen) + "m", Toast.LENGTH_SHORT).show();
                    updateAreaProjection();
                }).show();
    }

    // === 蓝牙观察 ===

    private void observeMeasurement() {
        // Observed with the activity as lifecycle owner, so updates arrive only while it is
        // active. Readings are ignored while the instrument is disconnected or when
        // computeTargetCoords returns null.
        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            if (data == null || bluetoothService == null || !bluetoothService.isConnected()) return;
            double sx = StationSetupActivity.stationCoord(prefs, "station_x");
            double sy = StationSetupActivity.stationCoord(prefs, "station_y");
            double sh = StationSetupActivity.stationCoord(prefs, "station_h");
            double ih = prefs.getFloat("instrument_height", 0f);
            double[] xyz = TotalStationParser.computeTargetCoords(sx, sy, sh, ih, data);
            if (xyz == null) return;
            updateMeasuredPoint(xyz[0], xyz[1], xyz[2], data);
            updateInstrumentRows(data, xyz);
        });
    }

    private void updateMeasuredPoint(double x, double y, double targetH, TotalStationParser.MeasurementData data) {
        // When the reading carries its own prism height, nothing more is subtracted; otherwise the
        // local prism height is taken off, e.g. 101.500 with a prism height of 1.5 gives 100.000.
        double mp = Double.isNaN(data.prismHeight) ? getPrismHeight() : 0;
        currentPrismApplied = !Double.isNaN(data.prismHeight);
        currentX = x; currentY = y; currentRawH = targetH; currentH = targetH - mp;
        tvX.setText("X: " + DisplayFormatter.coord(this, x));
        tvY.setText("Y: " + DisplayFormatter.coord(this, y));
        tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));

        // Without an area, the map just shows the point.
        if (calculator != null) updateAreaProjection();
        else mapView.setCurrentPoint(x, y, 0, 0, Double.NaN, Double.NaN);

        // Refreshes the status line, which also replaces any area error message shown there.
        updateInstrumentStatus();
    }

    private void updatePrismElevation() {
        // Recomputes currentH from the stored raw height so a new prism height applies without
        // waiting for a measurement; the station drawing is refreshed only when a station is set.
        if (!Double.isNaN(currentRawH)) {
            currentH = currentRawH - (currentPrismApplied ? 0 : getPrismHeight());
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
            if (calculator != null) updateAreaProjection();
            else mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
        }
        double sx = StationSetupActivity.stationCoord(prefs, "station_x");
        double sy = StationSetupActivity.stationCoord(prefs, "station_y");
        if (sx != 0 || sy != 0) mapView.setStationVertical(getPrismHeight(),
                prefs.getFloat("instrument_height", 0f));
    }

    // === 状态保存/恢复 ===

    private void saveCurrentState() {
        // Saves the raw field text, so partial or invalid entries come back exactly as typed;
        // recorded control point codes and the current measurement are not saved.
        if (prefs == null) return;
        try {
            JSONArray arr = new JSONArray();
            for (PointRow row : pointRows) {
                JSONObject pt = new JSONObject();
                pt.put("x", row.etX.getText().toString());
                pt.put("y", row.etY.getText().toString());
                pt.put("z", row.etZ.getText().toString());
                arr.put(pt);
            }
            prefs.edit()
                .putString("as_ax", etAX.getText().toString())
                .putString("as_ay", etAY.getText().toString())
                .putString("as_az", etAZ.getText().toString())
                .putString("as_bx", etBX.getText().toString())
                .putString("as_by", etBY.getText().toString())
                .putString("as_bz", etBZ.getText().toString())
                .putInt("as_shape", spAreaShape.getSelectedItemPosition())
                .putInt("as_side", spSide.getSelectedItemPosition())
                .putInt("as_circle_mode", spCircleMode.getSelectedItemPosition())
                .putString("as_length", etLength.getText().toString())
                .putString("as_width", etWidth.getText().toString())
                .putString("as_slope_q", etSlopeQ.getText().toString())
                .putString("as_sides", etSides.getText().toString())
                .putString("as_edge", etEdge.getText().toString())
                .putString("as_slope_p", etSlopeP.getText().toString())
                .putString("as_radius", etAreaRadius.getText().toString())
                .putString("as_points", arr.toString())
                .apply();
        } catch (Exception e) { /* ignore */ }
    }

    private void restoreState() {
        if (prefs == null) return;
        etAX.setText(prefs.getString("as_ax", ""));
        etAY.setText(prefs.getString("as_ay", ""));
        etAZ.setText(prefs.getString("as_az", ""));
        etBX.setText(prefs.getString("as_bx", ""));
        etBY.setText(prefs.getString("as_by", ""));
        etBZ.setText(prefs.getString("as_bz", ""));
        // The false argument asks the spinner not to animate the selection change.
        spAreaShape.setSelection(prefs.getInt("as_shape", 0), false);
        spSide.setSelection(prefs.getInt("as_side", 1), false);
        spCircleMode.setSelection(prefs.getInt("as_circle_mode", 0), false);
        etLength.setText(prefs.getString("as_length", ""));
        etWidth.setText(prefs.getString("as_width", ""));
        etSlopeQ.setText(prefs.getString("as_slope_q", ""));
        etSides.setText(prefs.getString("as_sides", ""));
        etEdge.setText(prefs.getString("as_edge", ""));
        etSlopeP.setText(prefs.getString("as_slope_p", ""));
        etAreaRadius.setText(prefs.getString("as_radius", ""));
        // Locale.US keeps a point as the decimal separator so the value parses back. Setting the
        // text fires the prism watcher, which stores the value again and calls
        // updatePrismElevation.
        etPrismHeight.setText(String.format(Locale.US, "%.2f",
                prefs.getFloat("staking_prism_height", 1.5f)));

        String ptsJson = prefs.getString("as_points", null);
        if (ptsJson != null && !ptsJson.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(ptsJson);
                // Rows are created directly, so names are assigned once after the loop rather than
                // once per row.
                suppressRebuild = true;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject pt = arr.getJSONObject(i);
                    PointRow row = createPointRow();
                    row.etX.setText(pt.optString("x"));
                    row.etY.setText(pt.optString("y"));
                    row.etZ.setText(pt.optString("z"));
                }
                suppressRebuild = false;
            } catch (Exception e) { suppressRebuild = false; }
            renumberPoints();
            updatePointsAreaHeight();
        }

        updateParamVisibility();
        // One rebuild runs with the restored form. observeMeasurement is started here, so it runs
        // once per onContentReady.
        rebuildArea(false);
        observeMeasurement();
    }

    /**
     * Saves the form whenever the activity leaves the foreground.
     */
    @Override protected void onPause() { super.onPause(); saveCurrentState(); }
    /**
     * Reprojects on return, so station values read from prefs by updateDesignData are current.
     */
    @Override protected void onResume() { super.onResume(); updateInstrumentStatus(); mapView.refreshTextScales(); updateAreaProjection(); }
    /**
     * shutdown lets queued database tasks finish but accepts no new ones.
     */
    @Override protected void onDestroy() { super.onDestroy(); executor.shutdown(); }

    /** 失焦时重建面。 */
    private final View.OnFocusChangeListener focusRebuildListener =
            (v, hasFocus) -> { if (!hasFocus) rebuildArea(false); };

    /**
     * Holds one point row's views; row is the inflated root that is removed from llAreaPoints on
     * deletion.
     */
    private static class PointRow {
        TextView label;
        EditText etX, etY, etZ;
        View row;
    }
}
