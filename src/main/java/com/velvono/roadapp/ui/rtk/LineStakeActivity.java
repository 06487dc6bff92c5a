/*
 * Stakes RTK fixes against one line element built from points A and B, which can be typed, taken
 * from the current fix or picked from control points, plus the line-type parameters. Every edit to
 * a field or spinner calls rebuildLine. rebuildLine recreates the LineStakeCalculator or clears it
 * with a status message, redraws the sampled center line and the two key points, drops any snap
 * and calls updateStake. Position updates store the current X/Y/Z and also call updateStake. That
 * method either projects the fix onto the line to show station, offset and height difference to
 * the straight A→B grade, or shows X/Y deltas to a snapped point chosen by map tap or the station
 * dialog. A and B can be saved as control points through RtkStakePoints.
 */
package com.velvono.roadapp.ui.rtk;

import android.text.Editable;
import android.text.InputType;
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
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 线放样
 *
 * 由 A、B 两点（输入、采集当前点或选控制点）与线型参数（直线 / 圆曲线半径与转向 / 缓和曲线两端半径）
 * 构成线元（{@link LineStakeCalculator}）；每个 RTK 解算显示自 A 起的里程、偏距（右正左负）
 * 及相对 A→B 设计坡度的高差（设计 − 实测）。点击线端点/中点或输入里程可捕捉该点，改显示 X/Y 偏差。
 */
public class LineStakeActivity extends BaseSubActivity {

    private PlaneMapView mapView;
    private TextView tvStatus, tvStation, tvOffset, tvElevDiff, tvX, tvY, tvH;
    private EditText etAX, etAY, etAZ, etBX, etBY, etBZ, etRadius, etRadiusA, etRadiusB;
    private Spinner spLineType, spTurn;
    private View llTurn, llRadius, llSpiral;

    /**
     * Null whenever A/B are incomplete or the element is invalid; the tap listener and updateStake
     * check it first.
     */
    private LineStakeCalculator calculator;
    /**
     * NaN when the Z field is empty, which makes gradeZ and every height difference NaN.
     */
    private double zA = Double.NaN, zB = Double.NaN;
    /** 捕捉的线上点 {x, y, 设计高程}，null 为投影模式 */
    private double[] snapPoint;
    /**
     * The global view is fitted once for each valid line; clearLine resets the flag so the next
     * valid line is fitted again.
     */
    private boolean viewFitted = false;

    /**
     * NaN until the first fix; a fix with NaN coordinates also leaves them NaN.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN;
    /**
     * Set by the RtkStakePoints.load callback and passed to save.
     */
    private long lineId = 0;
    /**
     * Replaced wholesale by the load and save callbacks; the pick dialogs read the current list.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override protected int getTitleRes() { return R.string.rtk_line_stake; }
    @Override protected int getContentLayoutRes() { return R.layout.content_line_stake; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        mapView = content.findViewById(R.id.mapView);
        tvStatus = content.findViewById(R.id.tv_status);
        tvStation = content.findViewById(R.id.tv_station);
        tvOffset = content.findViewById(R.id.tv_offset);
        tvElevDiff = content.findViewById(R.id.tv_elev_diff);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        tvH = content.findViewById(R.id.tv_h);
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
        llTurn = content.findViewById(R.id.ll_turn);
        llRadius = content.findViewById(R.id.ll_radius);
        llSpiral = content.findViewById(R.id.ll_spiral);
        RtkStatusBar.bind(this, content);

        // 线型 0/1/2 → 直线/圆曲线/缓和曲线；转向 0/1 → 左/右（默认右）
        spLineType.setAdapter(spinnerAdapter("直线", "圆曲线", "缓和曲线"));
        spTurn.setAdapter(spinnerAdapter("左转", "右转"));
        // Index 1 makes "右转" the default turn.
        spTurn.setSelection(1);
        AdapterView.OnItemSelectedListener rebuildOnSelect = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { rebuildLine(); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        spLineType.setOnItemSelectedListener(rebuildOnSelect);
        spTurn.setOnItemSelectedListener(rebuildOnSelect);
        // Rebuilds after every keystroke, so a half-typed number clears the line until it parses
        // again.
        TextWatcher rebuildOnEdit = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { rebuildLine(); }
        };
        // The Z fields are watched too, so changing an elevation also rebuilds the line and drops
        // any snap.
        for (EditText et : new EditText[]{etAX, etAY, etAZ, etBX, etBY, etBZ, etRadius, etRadiusA, etRadiusB}) {
            et.addTextChangedListener(rebuildOnEdit);
        }

        content.findViewById(R.id.btn_capture_a).setOnClickListener(v -> captureCurrent(etAX, etAY, etAZ));
        content.findViewById(R.id.btn_capture_b).setOnClickListener(v -> captureCurrent(etBX, etBY, etBZ));
        content.findViewById(R.id.btn_select_a).setOnClickListener(v -> RtkStakePoints.pick(this, controlPoints,
                p -> RtkStakePoints.fill(etAX, etAY, etAZ, p.x, p.y, p.h)));
        content.findViewById(R.id.btn_select_b).setOnClickListener(v -> RtkStakePoints.pick(this, controlPoints,
                p -> RtkStakePoints.fill(etBX, etBY, etBZ, p.x, p.y, p.h)));
        content.findViewById(R.id.btn_save_line).setOnClickListener(v -> saveLine());
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // Centers on the current point with a 100 m span, or fits the whole line when there is
            // no fix.
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) mapView.centerOnPointSpan(currentX, currentY, 100.0);
            else mapView.showGlobalView();
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());

        // 端点/中点捕捉，线上点击输入里程，空白处回到投影
        mapView.setLineTapEnabled(true);
        mapView.setOnLineTapListener((type, x, y, z) -> {
            if (calculator == null) return;
            if (type == PlaneMapView.OnLineTapListener.TAP_ENDPOINT || type == PlaneMapView.OnLineTapListener.TAP_MIDPOINT) {
                // A tap at an endpoint or midpoint snaps to the station found by inverting the
                // tapped x, y.
                snapAt(calculator.inverse(x, y)[0]);
            } else if (type == PlaneMapView.OnLineTapListener.TAP_LINE) {
                // A tap on the line opens the dialog prefilled with the tapped station, so the
                // user can adjust it before snapping.
                showStationDialog(calculator.inverse(x, y)[0]);
            } else {
                // Any other tap type leaves snap mode and goes back to projection.
                snapPoint = null;
                updateStake();
            }
        });

        // The callback's d supplies lineId; points becomes the list offered by the pick dialogs.
        RtkStakePoints.load(this, executor, (d, points) -> { lineId = d.lineId; controlPoints = points; });
        BluetoothService.getInstance(this).normalizedPosition.observe(this, np -> {
            if (np == null) return;
            // The height is stored even when X/Y are NaN; updateStake then treats the fix as
            // absent.
            currentX = np.engX; currentY = np.engY; currentH = np.engGroundH;
            tvX.setText("X: " + DisplayFormatter.coord(this, currentX));
            tvY.setText("Y: " + DisplayFormatter.coord(this, currentY));
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
            updateStake();
        });
        // Runs once at start-up, so with empty fields the status asks for the A and B coordinates.
        rebuildLine();
    }

    private ArrayAdapter<String> spinnerAdapter(String... items) {
        ArrayAdapter<String> a = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    private void captureCurrent(EditText etX, EditText etY, EditText etZ) {
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            Toast.makeText(this, "暂无有效RTK解算坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        RtkStakePoints.fill(etX, etY, etZ, currentX, currentY, currentH);
    }

    /** 按输入重建线元；输入不全或无效时清除线元并在状态栏给出原因 */
    private void rebuildLine() {
        int typeIdx = spLineType.getSelectedItemPosition();
        // The turn row shows for circle and spiral, the single radius only for circle, and the two
        // end radii only for spiral.
        llTurn.setVisibility(typeIdx != 0 ? View.VISIBLE : View.GONE);
        llRadius.setVisibility(typeIdx == 1 ? View.VISIBLE : View.GONE);
        llSpiral.setVisibility(typeIdx == 2 ? View.VISIBLE : View.GONE);

        // Reset before parsing, so every early return leaves no line and no snap behind.
        calculator = null;
        snapPoint = null;
        zA = RtkStakePoints.parse(etAZ);
        zB = RtkStakePoints.parse(etBZ);
        double ax = RtkStakePoints.parse(etAX), ay = RtkStakePoints.parse(etAY);
        double bx = RtkStakePoints.parse(etBX), by = RtkStakePoints.parse(etBY);
        // Only the X/Y values are required; empty Z values just leave the grade NaN.
        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            clearLine("请输入或采集/选点确定 A、B 坐标");
            return;
        }
        LineStakeCalculator.LineType type = typeIdx == 1 ? LineStakeCalculator.LineType.CIRCLE
                : typeIdx == 2 ? LineStakeCalculator.LineType.SPIRAL : LineStakeCalculator.LineType.STRAIGHT;
        int turn = spTurn.getSelectedItemPosition() == 0 ? LineStakeCalculator.TURN_LEFT : LineStakeCalculator.TURN_RIGHT;
        // 空半径按 0 传入：圆曲线报错，缓和曲线该端按直线（曲率 0）
        LineStakeCalculator calc = new LineStakeCalculator(type, ax, ay, bx, by,
                orZero(etRadius), turn, orZero(etRadiusA), orZero(etRadiusB));
        if (!calc.isValid()) {
            clearLine("线元无效: " + calc.getError());
            return;
        }
        calculator = calc;

        // 采样 [station, x, y, az] → 中线点 [x, y, az, 线型, station]
        int drawType = type == LineStakeCalculator.LineType.STRAIGHT ? 0
                : type == LineStakeCalculator.LineType.SPIRAL ? 3
                : turn == LineStakeCalculator.TURN_LEFT ? 1 : 2;
        List<double[]> pts = new ArrayList<>();
        for (double[] s : calc.getSamples()) pts.add(new double[]{s[1], s[2], s[3], drawType, s[0]});
        mapView.setCenterLinePoints(pts);
        // An empty list is passed so no separate arcs are drawn; the sampled points carry the
        // whole shape.
        mapView.setCircleArcs(new ArrayList<>());
        // Key point A sits at station 0 with the start azimuth; B takes its azimuth from forward
        // at the end station.
        mapView.setKeyPoints(Arrays.asList(new double[]{ax, ay, calc.getStartAzimuth(), 0},
                new double[]{bx, by, calc.forward(calc.getEndStation())[2], calc.getEndStation()}));
        if (!viewFitted) {
            mapView.showGlobalView();
            viewFitted = true;
        }
        // A is station 0, so the end station is the line length.
        tvStatus.setText(spLineType.getSelectedItem() + " 长度: " + DisplayFormatter.distM(this, calc.getEndStation()));
        updateStake();
    }

    private static double orZero(EditText et) {
        double v = RtkStakePoints.parse(et);
        // An empty or unparsable radius becomes 0.
        return Double.isNaN(v) ? 0 : v;
    }

    private void clearLine(String msg) {
        viewFitted = false;
        mapView.setCenterLinePoints(new ArrayList<>());
        mapView.setKeyPoints(new ArrayList<>());
        tvStatus.setText(msg);
        updateStake();
    }

    /** A→B 设计坡度在里程 L 处的高程；A、B 任一高程为空时为 NaN */
    private double gradeZ(double station) {
        // Linear by station fraction: zA 100, zB 102, length 200, station 50 gives 100.5.
        return zA + (zB - zA) * station / calculator.getEndStation();
    }

    private void snapAt(double station) {
        // Only x and y from forward are kept; the elevation comes from the A→B grade, not from the
        // curve.
        double[] p = calculator.forward(station);
        snapPoint = new double[]{p[0], p[1], gradeZ(station)};
        Toast.makeText(this, "已捕捉 " + RtkSection.formatStation(station), Toast.LENGTH_SHORT).show();
        updateStake();
    }

    private void showStationDialog(double station) {
        EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setHint("里程(m)，范围 0~" + DisplayFormatter.dist(this, calculator.getEndStation()));
        // Locale.US forces a dot decimal separator in the prefilled value.
        et.setText(String.format(Locale.US, "%.3f", station));
        new AlertDialog.Builder(this)
                .setTitle("捕捉里程")
                .setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("捕捉", (d, w) -> {
                    double l = RtkStakePoints.parse(et);
                    // Empty, negative or beyond-end input only shows a toast, and the dialog still
                    // closes.
                    if (Double.isNaN(l) || l < 0 || l > calculator.getEndStation()) {
                        Toast.makeText(this, "里程超出范围", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    snapAt(l);
                }).show();
    }

    /** 当前点相对线元（或捕捉点）的里程、偏距与高差 */
    private void updateStake() {
        boolean hasCurrent = !Double.isNaN(currentX) && !Double.isNaN(currentY);
        if (calculator == null || !hasCurrent) {
            // X/Y may be NaN here; the deltas are zero and the foot point is NaN, so no offset
            // line is drawn.
            mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
            mapView.clearLineStakeInfo();
            tvStation.setText("桩号: --");
            tvOffset.setText("偏距: --");
            tvElevDiff.setText("高差: --");
            return;
        }
        double elevDiff;
        if (snapPoint != null) {
            // Deltas are current minus snap. The height difference is design minus measured: snap
            // 100.50 against measured 100.35 gives +0.15.
            double dx = currentX - snapPoint[0], dy = currentY - snapPoint[1];
            elevDiff = snapPoint[2] - currentH;
            mapView.setCurrentPoint(currentX, currentY, dx, dy, snapPoint[0], snapPoint[1]);
            mapView.setLineSnapInfo(dx, dy, elevDiff);
            // In snap mode the station and offset text views are reused for the X and Y deltas.
            tvStation.setText("X: " + DisplayFormatter.coordSM(this, dx));
            tvOffset.setText("Y: " + DisplayFormatter.coordSM(this, dy));
        } else {
            // The inverse gives [station, offset]; forward at that station gives the foot point
            // drawn on the map.
            double[] r = calculator.inverse(currentX, currentY);
            double[] foot = calculator.forward(r[0]);
            elevDiff = gradeZ(r[0]) - currentH;
            mapView.setCurrentPoint(currentX, currentY, r[0], r[1], foot[0], foot[1]);
            mapView.setLineStakeInfo(r[0], r[1], elevDiff);
            tvStation.setText("桩号: " + RtkSection.formatStation(r[0]));
            // Offset 0 is labelled right, like in the cross-section screen.
            tvOffset.setText("偏距: " + (r[1] >= 0 ? "右" : "左") + DisplayFormatter.distM(this, Math.abs(r[1])));
        }
        tvElevDiff.setText("高差: " + DisplayFormatter.coordSM(this, elevDiff));
    }

    /** 把 A、B 保存为控制点「名称A」「名称B」 */
    private void saveLine() {
        // Only the X/Y values are checked; zA and zB are saved as they are, NaN included.
        double ax = RtkStakePoints.parse(etAX), ay = RtkStakePoints.parse(etAY);
        double bx = RtkStakePoints.parse(etBX), by = RtkStakePoints.parse(etBY);
        if (Double.isNaN(ax) || Double.isNaN(ay) || Double.isNaN(bx) || Double.isNaN(by)) {
            Toast.makeText(this, "请先输入或采点/选点确定 A、B 坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        // Prompts for a line name and stores the points with suffixes "A" and "B"; the returned
        // list replaces controlPoints.
        RtkStakePoints.save(this, executor, lineId, "请输入线名称", Arrays.asList("A", "B"),
                Arrays.asList(new double[]{ax, ay, zA}, new double[]{bx, by, zB}),
                updated -> controlPoints = updated);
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
        // shutdown refuses new tasks; work already queued still runs.
        executor.shutdown();
    }
}
