/*
 * Builds a planar stake-out area (two-point quad, two-point regular polygon, free polygon or
 * circle) from points A and B, extra vertex rows and shape parameters, then projects each incoming
 * RTK position onto it. Spinner changes, focus loss on inputs, point picks and captures all funnel
 * into rebuildArea, which creates an AreaStakeCalculator and, only when it is valid, stores it in
 * calculator and pushes the boundary and labelled vertices to PlaneMapView. updateAreaProjection
 * then fills the map and readouts from one source: a cumulative-length capture, a snapped
 * vertex/midpoint/centre, the circle centre, or the live boundary foot of the current position.
 * Map taps in onAreaTap choose which capture is active. Inputs are written to SharedPreferences in
 * onPause and restored in onContentReady before the position observer is registered, so the first
 * solution can already be projected.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.SharedPreferences;
import android.text.InputType;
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

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.ui.BaseSubActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 面放样：与全站仪面放样（AreaStakeSurveyActivity）相同的面定义（两点四边形、两点正多边形、
 * 任意多边形、圆形），以 RTK 解算代替全站仪测点。显示当前点在边界上的长度、偏距（右正左负）
 * 与高差（设计 − 实测）；点击顶点、中点、中心、边线或面内切换捕捉目标。输入保存在 "rtk_area_stake" 中。
 */
public class AreaStakeActivity extends BaseSubActivity {

    private PlaneMapView mapView;
    private TextView tvStatus, tvAreaLength, tvAreaOffset, tvAreaElevDiff, tvX, tvY, tvH;
    private EditText etAX, etAY, etAZ, etBX, etBY, etBZ;
    private Spinner spAreaShape, spSide, spCircleMode;
    private LinearLayout llQuad, llPolygon, llCircle, llSide;
    private EditText etLength, etWidth, etSlopeQ, etSides, etEdge, etSlopeP, etAreaRadius;
    private TextView tvRadiusLabel;
    private LinearLayout llAreaPoints;
    private ScrollView svAreaPoints;
    /**
     * Extra vertex rows in on-screen order; the row at index i is named pointName(i + 2), so index
     * 0 is C.
     */
    private final List<PointRow> pointRows = new ArrayList<>();

    private SharedPreferences prefs;
    /**
     * NaN until the first RTK solution arrives; each display path checks X/Y for NaN and shows
     * "--" instead.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN;
    /**
     * Makes the map fit the whole area only once per valid area; clearArea resets it so the next
     * valid area is fitted again.
     */
    private boolean viewFitted = false;

    /**
     * Null whenever no valid area exists; that null gates projection, tap handling and the length
     * dialog.
     */
    private AreaStakeCalculator calculator = null;
    /**
     * Centre capture, snap point, manual length capture and interior mode are reset together by
     * clearCaptures before any one of them is set, so at most one is active.
     */
    private boolean centerCapture = false;
    /**
     * Holds {x, y, designElevation} of a tapped vertex, midpoint or centre.
     */
    private double[] areaSnapPoint = null;
    private double[] manualCapturePoint = null;
    private boolean interiorElevMode = false;
    /**
     * Checked only by addPointRow to skip its rebuild.
     */
    private boolean suppressRebuild = false;

    /**
     * Stays 0 until RtkStakePoints.load delivers the line; passed on when saving area points.
     */
    private long lineId = 0;
    private String lineStatus = "--"; // 打开时的线路状态行
    /**
     * Empty until loading finishes; the control-point picker and saving both work from this list.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();
    // 顶点标签：点位名 → 来源控制点号（选控制点时记录，输入框失焦时移除）
    private final Map<String, String> pointCodeSources = new HashMap<>();

    /**
     * One background thread for loading and saving control points; shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override protected int getTitleRes() { return R.string.rtk_area_stake; }
    @Override protected int getContentLayoutRes() { return R.layout.content_area_stake; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        // Must be assigned before restoreState runs further down.
        prefs = getSharedPreferences("rtk_area_stake", MODE_PRIVATE);
        mapView = content.findViewById(R.id.mapView);
        tvStatus = content.findViewById(R.id.tv_status);
        tvAreaLength = content.findViewById(R.id.tv_area_length);
        tvAreaOffset = content.findViewById(R.id.tv_area_offset);
        tvAreaElevDiff = content.findViewById(R.id.tv_area_elev_diff);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        tvH = content.findViewById(R.id.tv_h);
        etAX = content.findViewById(R.id.et_area_ax);
        etAY = content.findViewById(R.id.et_area_ay);
        etAZ = content.findViewById(R.id.et_area_az);
        etBX = content.findViewById(R.id.et_area_bx);
        etBY = content.findViewById(R.id.et_area_by);
        etBZ = content.findViewById(R.id.et_area_bz);
        spAreaShape = content.findViewById(R.id.sp_area_shape);
        spSide = content.findViewById(R.id.sp_side);
        spCircleMode = content.findViewById(R.id.sp_circle_mode);
        llQuad = content.findViewById(R.id.ll_quad);
        llPolygon = content.findViewById(R.id.ll_polygon);
        llCircle = content.findViewById(R.id.ll_circle);
        llSide = content.findViewById(R.id.ll_side);
        etLength = content.findViewById(R.id.et_area_length);
        etWidth = content.findViewById(R.id.et_area_width);
        etSlopeQ = content.findViewById(R.id.et_area_slope_q);
        etSides = content.findViewById(R.id.et_area_sides);
        etEdge = content.findViewById(R.id.et_area_edge);
        etSlopeP = content.findViewById(R.id.et_area_slope_p);
        etAreaRadius = content.findViewById(R.id.et_area_radius);
        tvRadiusLabel = content.findViewById(R.id.tv_radius_label);
        llAreaPoints = content.findViewById(R.id.ll_area_points);
        svAreaPoints = content.findViewById(R.id.sv_area_points);
        RtkStatusBar.bind(this, content);

        spAreaShape.setAdapter(spinnerAdapter("两点四边形", "两点正多边形", "任意多边形", "圆形"));
        spSide.setAdapter(spinnerAdapter("左", "右"));
        // Index 1 is "right", the same default restoreState uses when nothing is saved.
        spSide.setSelection(1); // 默认右
        spCircleMode.setAdapter(spinnerAdapter("A为圆心", "AB为直径", "三点圆"));
        // One listener for all three spinners: refresh which parameter panels are shown, then
        // rebuild the area with the new selection.
        AdapterView.OnItemSelectedListener onSelect = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                updateParamVisibility();
                rebuildArea();
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        spAreaShape.setOnItemSelectedListener(onSelect);
        spSide.setOnItemSelectedListener(onSelect);
        spCircleMode.setOnItemSelectedListener(onSelect);

        // Losing focus on any A or B field also drops the control-point label for that vertex.
        attachVertexFocus("A", etAX, etAY, etAZ);
        attachVertexFocus("B", etBX, etBY, etBZ);
        // Shape parameters rebuild only when their field loses focus, not on each keystroke.
        for (EditText et : new EditText[]{etLength, etWidth, etSlopeQ, etSides, etEdge, etSlopeP, etAreaRadius}) {
            et.setOnFocusChangeListener((v, hasFocus) -> { if (!hasFocus) rebuildArea(); });
        }

        // 点地图先让输入框失焦（触发重建），事件继续交给地图
        mapView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                if (focused instanceof EditText) focused.clearFocus();
            }
            // Returning false leaves the touch to the map, so panning and tapping still work after
            // the focus is cleared.
            return false;
        });
        mapView.setOnAreaTapListener(this::onAreaTap);

        content.findViewById(R.id.btn_capture_a).setOnClickListener(v -> captureCurrentPoint(etAX, etAY, etAZ));
        content.findViewById(R.id.btn_capture_b).setOnClickListener(v -> captureCurrentPoint(etBX, etBY, etBZ));
        content.findViewById(R.id.btn_select_a).setOnClickListener(v -> pickControlPoint("A", etAX, etAY, etAZ));
        content.findViewById(R.id.btn_select_b).setOnClickListener(v -> pickControlPoint("B", etBX, etBY, etBZ));
        content.findViewById(R.id.btn_add_point).setOnClickListener(v -> addPointRow());
        content.findViewById(R.id.btn_save_area).setOnClickListener(v -> saveAreaToControlPoints());
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // Centres on the live position with a 100 span when one exists, otherwise shows the
            // whole view.
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) mapView.centerOnPointSpan(currentX, currentY, 100.0);
            else mapView.showGlobalView();
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());

        // Runs asynchronously; the callback replaces lineId and the control-point list used by the
        // picker and by saving.
        RtkStakePoints.load(this, executor, (d, points) -> {
            lineId = d.lineId;
            controlPoints = points;
            // 已生成的面保留其状态
            lineStatus = RtkStakePoints.lineStatus(d);
            if (calculator == null) tvStatus.setText(lineStatus);
        });
        updateParamVisibility();
        restoreState();
        // 保存的面重建后再观察解算，首个解算即可投影
        BluetoothService.getInstance(this).normalizedPosition.observe(this, np -> {
            // A null position is ignored, keeping the last coordinates and readouts on screen.
            if (np == null) return;
            // The ground elevation becomes the measured height used in every elevation difference.
            currentX = np.engX; currentY = np.engY; currentH = np.engGroundH;
            tvX.setText("X: " + DisplayFormatter.coord(this, currentX));
            tvY.setText("Y: " + DisplayFormatter.coord(this, currentY));
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
            // With an area, projection also draws the current point; without one, the point is
            // drawn with zero deltas and no foot point.
            if (calculator != null) updateAreaProjection();
            else mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
        });
    }

    /**
     * Standard spinner adapter with separate closed and drop-down item layouts.
     */
    private ArrayAdapter<String> spinnerAdapter(String... items) {
        ArrayAdapter<String> a = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    // === 地图点击 ===

    /** kind: 0 空白处, 2 中心, 3 顶点, 4 中点, 5 边线, 6 面内 */
    private void onAreaTap(int kind, double x, double y, double el) {
        // A blank tap works even with no area: it cancels every capture and returns to the live
        // boundary projection.
        if (kind == 0) {
            clearCaptures();
            updateAreaProjection();
            return;
        }
        if (calculator == null) return;
        // 圆：点中心捕捉圆心，其余输入累计弧长
        if (calculator.isCircle()) {
            // For a circle, every tap kind except the centre (vertex, midpoint, edge, interior)
            // opens the cumulative-length dialog.
            clearCaptures();
            if (kind == 2) {
                centerCapture = true;
                mapView.setAreaCenterMode(true);
                Toast.makeText(this, "已捕捉圆心", Toast.LENGTH_SHORT).show();
                updateAreaProjection();
            } else {
                showCumLenInputDialog(x, y);
            }
            return;
        }
        // Clears the previous capture first so the new one is the only active one.
        clearCaptures();
        if (kind == 2 || kind == 3 || kind == 4) {
            // The tap's elevation is kept as the design elevation later compared with the measured
            // height.
            areaSnapPoint = new double[]{x, y, el};
            Toast.makeText(this, "已捕捉" + (kind == 3 ? "顶点" : kind == 4 ? "中点" : "中心"), Toast.LENGTH_SHORT).show();
            updateAreaProjection();
        } else if (kind == 5) {
            showCumLenInputDialog(x, y);
        } else if (kind == 6) {
            // Interior mode only changes which design elevation updateAreaProjection uses; the
            // boundary foot point is still computed.
            setInteriorElevMode(true);
            Toast.makeText(this, "面内高程拟合：显示当前点高差", Toast.LENGTH_SHORT).show();
            updateAreaProjection();
        }
    }

    /**
     * Resets every capture; the map's centre mode is switched off only if it was on.
     */
    private void clearCaptures() {
        areaSnapPoint = null;
        manualCapturePoint = null;
        setInteriorElevMode(false);
        if (centerCapture) { centerCapture = false; mapView.setAreaCenterMode(false); }
    }

    /**
     * Keeps the flag and the map's interior pin display in step.
     */
    private void setInteriorElevMode(boolean enabled) {
        interiorElevMode = enabled;
        mapView.setInteriorPinMode(enabled);
    }

    // === 形状参数可见性 ===

    private void updateParamVisibility() {
        // Positions match rebuildArea: 0 quad, 1 regular polygon, 2 free polygon, 3 circle; a free
        // polygon shows none of these panels because its vertices come from the point rows.
        int shape = spAreaShape.getSelectedItemPosition();
        llQuad.setVisibility(shape == 0 ? View.VISIBLE : View.GONE);
        llPolygon.setVisibility(shape == 1 ? View.VISIBLE : View.GONE);
        llCircle.setVisibility(shape == 3 ? View.VISIBLE : View.GONE);
        // 左右侧只对自 AB 边向一侧展开的四边形、正多边形有意义
        llSide.setVisibility(shape <= 1 ? View.VISIBLE : View.GONE);
        // The radius input depends only on the circle mode, since a radius is passed to the
        // calculator only when A is the centre.
        boolean aCenter = spCircleMode.getSelectedItemPosition() == 0;
        tvRadiusLabel.setVisibility(aCenter ? View.VISIBLE : View.GONE);
        etAreaRadius.setVisibility(aCenter ? View.VISIBLE : View.GONE);
    }

    // === 顶点、选点、采点 ===

    private String pointName(int idx) {
        if (idx < 26) return String.valueOf((char) ('A' + idx));
        return String.valueOf((char) ('A' + idx % 26)) + (idx / 26);
    }

    /**
     * Appends the source control-point code when one was recorded, e.g. "A" with code "P3" shows
     * as "A(P3)".
     */
    private String vertexLabel(String pointNo) {
        String src = pointCodeSources.get(pointNo);
        return (src == null || src.isEmpty()) ? pointNo : pointNo + "(" + src + ")";
    }

    private void attachVertexFocus(String pointNo, EditText... fields) {
        // The source is dropped on any focus loss, even without an edit.
        for (EditText et : fields) {
            et.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    pointCodeSources.remove(pointNo);
                    rebuildArea();
                }
            });
        }
    }

    /**
     * setText on the fields does not move focus, so the area is rebuilt here directly after
     * filling and recording the source code.
     */
    private void pickControlPoint(String pointNo, EditText etX, EditText etY, EditText etZ) {
        RtkStakePoints.pick(this, controlPoints, p -> {
            RtkStakePoints.fill(etX, etY, etZ, p.x, p.y, p.h);
            pointCodeSources.put(pointNo, p.code);
            rebuildArea();
        });
    }

    /**
     * A solution needs X and Y; a missing height is written as 0 so the Z field is never left NaN.
     */
    private void captureCurrentPoint(EditText etX, EditText etY, EditText etZ) {
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            Toast.makeText(this, "暂无有效RTK解算坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        RtkStakePoints.fill(etX, etY, etZ, currentX, currentY, Double.isNaN(currentH) ? 0.0 : currentH);
        rebuildArea();
    }

    /** 将面的 A、B 与全部点（C、D…）保存为控制点，点名加面名前缀 */
    private void saveAreaToControlPoints() {
        double ax = RtkStakePoints.parse(etAX), ay = RtkStakePoints.parse(etAY), az = RtkStakePoints.parse(etAZ);
        double bx = RtkStakePoints.parse(etBX), by = RtkStakePoints.parse(etBY), bz = RtkStakePoints.parse(etBZ);
        // Only A and B X/Y are required; Z values, including those of the rows, are saved as
        // parsed, possibly NaN.
        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            Toast.makeText(this, "请先输入或采点/选点确定 A、B 坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> codes = new ArrayList<>();
        List<double[]> coords = new ArrayList<>();
        codes.add("A"); coords.add(new double[]{ax, ay, az});
        codes.add("B"); coords.add(new double[]{bx, by, bz});
        for (int i = 0; i < pointRows.size(); i++) {
            PointRow row = pointRows.get(i);
            double x = RtkStakePoints.parse(row.etX), y = RtkStakePoints.parse(row.etY);
            // Incomplete rows are skipped, but names still come from the row index, so saved names
            // match the map labels (an empty C and a filled D save only D).
            if (Double.isNaN(x) || Double.isNaN(y)) continue;
            codes.add(pointName(i + 2));
            coords.add(new double[]{x, y, RtkStakePoints.parse(row.etZ)});
        }
        // The callback swaps in the updated list so the picker immediately offers the newly saved
        // points.
        RtkStakePoints.save(this, executor, lineId, "请输入面名称", codes, coords, updated -> controlPoints = updated);
    }

    // === 多点行 ===

    private void addPointRow() {
        createPointRow();
        renumberPoints();
        updatePointsAreaHeight();
        // suppressRebuild lets a caller add a row without rebuilding the area.
        if (!suppressRebuild) rebuildArea();
    }

    /**
     * Rows go into pointRows and the layout in the same order, so the list index always equals the
     * on-screen position.
     */
    private PointRow createPointRow() {
        PointRow row = new PointRow();
        row.row = getLayoutInflater().inflate(R.layout.item_area_point_row, llAreaPoints, false);
        row.label = row.row.findViewById(R.id.point_label);
        row.etX = row.row.findViewById(R.id.point_x);
        row.etY = row.row.findViewById(R.id.point_y);
        row.etZ = row.row.findViewById(R.id.point_z);
        pointRows.add(row);
        llAreaPoints.addView(row.row);
        View.OnFocusChangeListener fl = (v, hasFocus) -> {
            if (!hasFocus) {
                // The index is looked up when focus is lost because deleting rows shifts names; -1
                // means the row is already gone.
                int idx = pointRows.indexOf(row);
                if (idx >= 0) pointCodeSources.remove(pointName(idx + 2));
                rebuildArea();
            }
        };
        row.etX.setOnFocusChangeListener(fl);
        row.etY.setOnFocusChangeListener(fl);
        row.etZ.setOnFocusChangeListener(fl);
        row.row.findViewById(R.id.point_capture).setOnClickListener(v -> captureCurrentPoint(row.etX, row.etY, row.etZ));
        // Name is resolved at click time for the same reason: earlier deletions may have renamed
        // this row.
        row.row.findViewById(R.id.point_select).setOnClickListener(v ->
                pickControlPoint(pointName(pointRows.indexOf(row) + 2), row.etX, row.etY, row.etZ));
        // 长按点名删除该行
        row.label.setOnLongClickListener(v -> {
            // Shifts recorded sources down by one from the deleted row: with rows C, D, E and C
            // deleted, D's source moves to C, E's to D, and E's entry is cleared; the i >= 0 check
            // skips a row no longer in the list.
            for (int i = pointRows.indexOf(row); i >= 0 && i < pointRows.size(); i++) {
                String next = pointCodeSources.remove(pointName(i + 3));
                if (next != null) pointCodeSources.put(pointName(i + 2), next);
                else pointCodeSources.remove(pointName(i + 2));
            }
            pointRows.remove(row);
            llAreaPoints.removeView(row.row);
            renumberPoints();
            updatePointsAreaHeight();
            rebuildArea();
            return true;
        });
        return row;
    }

    private void renumberPoints() {
        // Labels read "点" plus the name, starting at C for the first row.
        for (int i = 0; i < pointRows.size(); i++) pointRows.get(i).label.setText("点" + pointName(i + 2));
    }

    private void updatePointsAreaHeight() {
        // A fixed 110 dp height keeps many rows scrollable; with no rows the scroll view wraps to
        // nothing.
        int height = pointRows.size() > 0 ? (int) (110 * getResources().getDisplayMetrics().density)
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        svAreaPoints.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Row order is kept; rows lacking X or Y are skipped and a missing Z becomes 0.
     */
    private List<double[]> collectExtraPoints() {
        List<double[]> extras = new ArrayList<>();
        for (PointRow row : pointRows) {
            double x = RtkStakePoints.parse(row.etX), y = RtkStakePoints.parse(row.etY), z = RtkStakePoints.parse(row.etZ);
            if (!Double.isNaN(x) && !Double.isNaN(y)) extras.add(new double[]{x, y, Double.isNaN(z) ? 0 : z});
        }
        return extras;
    }

    // === 重建面 ===

    private static double orZero(EditText et) {
        double v = RtkStakePoints.parse(et);
        return Double.isNaN(v) ? 0 : v;
    }

    private void rebuildArea() {
        // X and Y of A and B are required, while their Z defaults to 0.
        double ax = RtkStakePoints.parse(etAX), ay = RtkStakePoints.parse(etAY), az = orZero(etAZ);
        double bx = RtkStakePoints.parse(etBX), by = RtkStakePoints.parse(etBY), bz = orZero(etBZ);
        // Without both points no area can exist, so the old shape is removed and the line status
        // shown again.
        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            clearArea();
            tvStatus.setText(lineStatus);
            return;
        }
        int shapeIdx = spAreaShape.getSelectedItemPosition();
        // Spinner index to shape: 1 regular polygon, 2 free polygon, 3 circle, anything else quad.
        AreaStakeCalculator.ShapeType type = shapeIdx == 1 ? AreaStakeCalculator.ShapeType.REGULAR_POLYGON
                : shapeIdx == 2 ? AreaStakeCalculator.ShapeType.FREE_POLYGON
                : shapeIdx == 3 ? AreaStakeCalculator.ShapeType.CIRCLE : AreaStakeCalculator.ShapeType.QUAD;
        AreaStakeCalculator calc = new AreaStakeCalculator(type, ax, ay, az, bx, by, bz);
        calc.setSide(spSide.getSelectedItemPosition() == 0 ? AreaStakeCalculator.SIDE_LEFT : AreaStakeCalculator.SIDE_RIGHT);
        if (type == AreaStakeCalculator.ShapeType.QUAD) {
            calc.setLength(orZero(etLength));
            calc.setWidth(orZero(etWidth));
            calc.setSlope(orZero(etSlopeQ));
        } else if (type == AreaStakeCalculator.ShapeType.REGULAR_POLYGON) {
            double sides = orZero(etSides);
            // Side counts below 3 are not passed, leaving the calculator's own count; others are
            // rounded, e.g. 5.6 becomes 6.
            if (sides >= 3) calc.setNumSides((int) Math.round(sides));
            calc.setLength(orZero(etEdge));
            calc.setSlope(orZero(etSlopeP));
        } else if (type == AreaStakeCalculator.ShapeType.FREE_POLYGON) {
            calc.setExtraPoints(collectExtraPoints());
        } else {
            int modeIdx = spCircleMode.getSelectedItemPosition();
            calc.setCircleMode(modeIdx == 1 ? AreaStakeCalculator.CircleMode.AB_DIAMETER
                    : modeIdx == 2 ? AreaStakeCalculator.CircleMode.THREE_POINT : AreaStakeCalculator.CircleMode.A_CENTER);
            // A radius is passed only in A-centre mode and only when positive; the other circle
            // modes derive it from their points.
            if (modeIdx == 0 && orZero(etAreaRadius) > 0) calc.setRadius(orZero(etAreaRadius));
            if (modeIdx == 2) calc.setExtraPoints(collectExtraPoints());
        }
        calc.build();
        // An invalid build clears the map and shows the calculator's error text instead of a
        // shape.
        if (!calc.isValid()) {
            clearArea();
            tvStatus.setText("面无效: " + calc.getError());
            return;
        }

        // The calculator is replaced only by a valid build, so projection always uses a usable
        // area.
        calculator = calc;
        // Earlier captures belong to the previous shape, so they are dropped on every successful
        // rebuild.
        clearCaptures();
        mapView.setAreaCenterMode(false);
        mapView.setAreaShape(calc.getBoundary(), calc.isCircle(),
                calc.getCircleX(), calc.getCircleY(), calc.getCircleRadius(), calc.getCircleStartAngle());
        mapView.setAreaLabelAnchor(ax, ay);
        List<PlaneMapView.MeasuredPoint> pts = new ArrayList<>();
        pts.add(new PlaneMapView.MeasuredPoint(vertexLabel("A"), ax, ay, az));
        pts.add(new PlaneMapView.MeasuredPoint(vertexLabel("B"), bx, by, bz));
        // Rows lacking X or Y are left off the map, but labels keep the index-based names.
        for (int i = 0; i < pointRows.size(); i++) {
            PointRow row = pointRows.get(i);
            double x = RtkStakePoints.parse(row.etX), y = RtkStakePoints.parse(row.etY);
            if (Double.isNaN(x) || Double.isNaN(y)) continue;
            pts.add(new PlaneMapView.MeasuredPoint(vertexLabel(pointName(i + 2)), x, y, orZero(row.etZ)));
        }
        mapView.setMeasuredPoints(pts);

        // Status starts with the shape name shown in the spinner; circles add their radius and
        // elevation.
        String status = spAreaShape.getSelectedItem() + "已生成";
        if (calc.isCircle()) {
            status += "  半径: " + DisplayFormatter.distM(this, calc.getCircleRadius())
                    + "  高程: " + DisplayFormatter.coordM(this, calc.getCircleElev());
        }
        tvStatus.setText(status);
        // Only the first valid build after a clear fits the view, so later edits keep the user's
        // zoom.
        if (!viewFitted) {
            mapView.showGlobalView();
            viewFitted = true;
        }
        updateAreaProjection();
    }

    private void clearArea() {
        // viewFitted is reset so the next valid area is fitted to the screen again.
        calculator = null;
        viewFitted = false;
        clearCaptures();
        mapView.clearAreaShape();
        mapView.setAreaCenterMode(false);
        mapView.clearAreaStakeInfo();
        mapView.setMeasuredPoints(new ArrayList<>());
        mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
        // The live point is still drawn, with zero deltas and no target.
        mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
        showReadouts("长度: --", "偏距: --", Double.NaN);
    }

    private void showReadouts(String length, String offset, double elevDiff) {
        tvAreaLength.setText(length);
        tvAreaOffset.setText(offset);
        // Only the elevation difference is formatted here; length and offset text come ready-made.
        tvAreaElevDiff.setText("高差: " + DisplayFormatter.coordSM(this, elevDiff));
    }

    // === 面投影 ===

    /** 当前点相对捕捉点的 X/Y 偏差与高差（设计 − 实测） */
    private void showSnap(double fx, double fy, double el) {
        // The target is drawn even before any RTK solution arrives.
        mapView.setTargetPoint(fx, fy, el);
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            mapView.clearAreaStakeInfo();
            showReadouts("X: --", "Y: --", Double.NaN);
            return;
        }
        // Deltas are current minus target, elevation is design minus measured: target (100, 200,
        // 50) and current (100.3, 199.8, 49.9) give dx 0.3, dy -0.2, difference 0.1.
        double dx = currentX - fx, dy = currentY - fy, elevDiff = el - currentH;
        mapView.setCurrentPoint(currentX, currentY, dx, dy, fx, fy);
        mapView.setAreaSnapInfo(dx, dy, elevDiff);
        showReadouts("X: " + DisplayFormatter.coordSM(this, dx), "Y: " + DisplayFormatter.coordSM(this, dy), elevDiff);
    }

    private void updateAreaProjection() {
        if (calculator == null) {
            mapView.clearAreaStakeInfo();
            showReadouts("长度: --", "偏距: --", Double.NaN);
            return;
        }
        // Priority: manual length capture, then a snapped point (non-circles only), then the
        // circle centre, then the live boundary projection.
        double[] snap = manualCapturePoint;
        // Circle taps never set areaSnapPoint anyway, because onAreaTap's circle branch returns
        // before that code.
        if (snap == null && !calculator.isCircle()) snap = areaSnapPoint;
        if (snap != null) { showSnap(snap[0], snap[1], snap[2]); return; }
        if (calculator.isCircle() && centerCapture) {
            showSnap(calculator.getCircleX(), calculator.getCircleY(), calculator.getCircleElev());
            return;
        }
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
            mapView.clearAreaStakeInfo();
            showReadouts("长度: --", "偏距: --", Double.NaN);
            return;
        }
        AreaStakeCalculator.CaptureResult r = calculator.capture(currentX, currentY);
        // A null capture leaves the previous readouts and map state unchanged.
        if (r == null) return;
        // 面内模式按当前位置在面上插值高程，否则取边界垂足处设计高程
        double design = interiorElevMode && !calculator.isCircle()
                ? calculator.interpolateElev(currentX, currentY) : r.designElev;
        // Positive means the design is above the measured height.
        double elevDiff = design - currentH;
        mapView.setTargetPoint(r.fx, r.fy, design);
        mapView.setCurrentPoint(currentX, currentY, r.station, r.offset, r.fx, r.fy);
        mapView.setAreaStakeInfo(r.station, r.offset, elevDiff);
        // Offset sign becomes a side word: -1.25 shows as "左" followed by 1.25, a positive offset
        // as "右".
        showReadouts("长度: " + DisplayFormatter.distM(this, r.station),
                "偏距: " + (r.offset >= 0 ? "右" : "左") + DisplayFormatter.distM(this, Math.abs(r.offset)), elevDiff);
    }

    /** 边线/圆周点击：输入累计长度（默认为点击处投影长度）捕捉边界点 */
    private void showCumLenInputDialog(double tapX, double tapY) {
        if (calculator == null) return;
        // A NaN tap position gives no default; otherwise the default is the tap's projected length
        // along the boundary.
        AreaStakeCalculator.CaptureResult r = Double.isNaN(tapX) || Double.isNaN(tapY) ? null : calculator.capture(tapX, tapY);
        EditText etInput = new EditText(this);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etInput.setHint("请输入累计长度(m)，范围 0~" + DisplayFormatter.dist(this, calculator.getPerimeter()));
        // Locale.US keeps a dot as decimal separator whatever the device locale, so orZero can
        // parse it back.
        if (r != null) etInput.setText(String.format(Locale.US, "%.3f", r.station));
        new AlertDialog.Builder(this)
                .setTitle("捕捉累计长度")
                .setView(etInput)
                .setNegativeButton("取消", (d, w) -> { manualCapturePoint = null; updateAreaProjection(); })
                .setPositiveButton("捕捉", (d, w) -> {
                    // Empty input is taken as length 0.
                    double cumLen = orZero(etInput);
                    // pointAtLength returns null for a length outside the boundary, which the
                    // toast reports and which leaves no manual capture.
                    manualCapturePoint = calculator.pointAtLength(cumLen);
                    Toast.makeText(this, manualCapturePoint == null ? "累计长度超出范围"
                            : "已捕捉累计长度 " + DisplayFormatter.dist(this, cumLen) + "m", Toast.LENGTH_SHORT).show();
                    updateAreaProjection();
                }).show();
    }

    // === 状态保存/恢复 ===

    private EditText[] stateFields() {
        // Order must match STATE_KEYS entry by entry; the two arrays are paired by index.
        return new EditText[]{etAX, etAY, etAZ, etBX, etBY, etBZ, etLength, etWidth, etSlopeQ, etSides, etEdge, etSlopeP, etAreaRadius};
    }

    private static final String[] STATE_KEYS = {"as_ax", "as_ay", "as_az", "as_bx", "as_by", "as_bz",
            "as_length", "as_width", "as_slope_q", "as_sides", "as_edge", "as_slope_p", "as_radius"};

    private void saveCurrentState() {
        try {
            JSONArray arr = new JSONArray();
            // Row text is saved as typed, so partly filled rows come back exactly as they were.
            for (PointRow row : pointRows) {
                arr.put(new JSONObject().put("x", row.etX.getText().toString())
                        .put("y", row.etY.getText().toString()).put("z", row.etZ.getText().toString()));
            }
            // apply() is the last call, so an exception anywhere earlier writes nothing from this
            // save.
            SharedPreferences.Editor ed = prefs.edit();
            EditText[] fields = stateFields();
            for (int i = 0; i < fields.length; i++) ed.putString(STATE_KEYS[i], fields[i].getText().toString());
            ed.putInt("as_shape", spAreaShape.getSelectedItemPosition())
                    .putInt("as_side", spSide.getSelectedItemPosition())
                    .putInt("as_circle_mode", spCircleMode.getSelectedItemPosition())
                    .putString("as_points", arr.toString())
                    .apply();
        } catch (Exception e) { /* ignore */ }
    }

    private void restoreState() {
        EditText[] fields = stateFields();
        for (int i = 0; i < fields.length; i++) fields[i].setText(prefs.getString(STATE_KEYS[i], ""));
        // Passing false for animate sets the selection without animating the spinner.
        spAreaShape.setSelection(prefs.getInt("as_shape", 0), false);
        spSide.setSelection(prefs.getInt("as_side", 1), false);
        spCircleMode.setSelection(prefs.getInt("as_circle_mode", 0), false);
        String ptsJson = prefs.getString("as_points", null);
        // Rows are created straight through createPointRow, which adds no rebuild of its own.
        if (ptsJson != null && !ptsJson.isEmpty()) {
            suppressRebuild = true;
            try {
                JSONArray arr = new JSONArray(ptsJson);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject pt = arr.getJSONObject(i);
                    PointRow row = createPointRow();
                    row.etX.setText(pt.optString("x"));
                    row.etY.setText(pt.optString("y"));
                    row.etZ.setText(pt.optString("z"));
                }
            } catch (Exception ignored) { }
            suppressRebuild = false;
            renumberPoints();
            updatePointsAreaHeight();
        }
        // Visibility and the rebuild run once, after every field and row holds its saved value, so
        // the saved area is built from complete input.
        updateParamVisibility();
        rebuildArea();
    }

    /**
     * Saving on pause keeps inputs across leaving and reopening the screen.
     */
    @Override protected void onPause() { super.onPause(); saveCurrentState(); }
    /**
     * Text scales on the map are refreshed whenever the screen returns.
     */
    @Override protected void onResume() { super.onResume(); mapView.refreshTextScales(); }
    /**
     * Stops the load/save thread from accepting new tasks once the screen is destroyed.
     */
    @Override protected void onDestroy() { super.onDestroy(); executor.shutdown(); }

    /** 一个额外顶点输入行，在 pointRows 中的位置决定点名（自 C 起） */
    private static class PointRow {
        View row;
        TextView label;
        EditText etX, etY, etZ;
    }
}
