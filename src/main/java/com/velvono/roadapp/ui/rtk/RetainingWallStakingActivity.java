/*
 * Runs live retaining-wall stakeout. Each position fix is inverted against the center line to a
 * station and offset, and a cross-section is built at that station with the chosen slope design.
 * The selected wall's body and foundation polygons are placed on that section and drawn in the map
 * view. The target is the wall's front edge at wall-top elevation unless the user has tapped a
 * wall vertex, and any parameter change drops a tapped target. Spinner and text-field values
 * persist in the "rtk_stakeout" preferences and are restored before their listeners are attached.
 * Line data loads once on a background executor, after which the cached last fix is replayed so
 * the screen fills without waiting for a new position.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.LinearStructureLoader;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.RetainingWall;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 挡墙放样：桩号取自实时定位，按所选侧别、墙型、墙形、墙高、偏移、填筑高度与边坡
 * 在当前桩号断面上画出墙身与基础；目标默认为墙顶处墙前缘，也可点按墙体顶点。
 * 显示距墙值（当前偏距 − 墙前缘偏距）与高差（实测 − 目标）。
 */
public class RetainingWallStakingActivity extends BaseSubActivity {

    /**
     * prefs holds this screen's saved parameters; defaultPrefs is only handed to RtkSection.load
     * so it can find the current project.
     */
    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;

    private RetainingWallMapView wallView;
    private Spinner spinnerSlope, spinnerSide, spinnerWallName, spinnerWallType;
    private EditText etWallHeight, etOffset, etFillHeight;
    private LinearLayout llFillHeight;
    private TextView tvStation, tvOffset, tvDesignZ, tvDh, tvDiff, tvSlopeDistance, tvX, tvStatus;

    private RtkSection.LineData lineData;
    private final List<RetainingWall> walls = new ArrayList<>();
    private final List<String> wallNames = new ArrayList<>();
    private SlopeDesign selectedSlope;
    /** 用户已点按墙体顶点作为目标 */
    private boolean hasCapturedTarget = false;
    /**
     * Lets only the first drawn section call showGlobalView, so later fixes keep whatever pan and
     * zoom the user has set.
     */
    private boolean firstSection = true;

    /**
     * Cached so that parameter edits, taps, cancels and load completion can recompute through
     * onFix without waiting for the next position.
     */
    private BluetoothService.NormalizedPosition lastFix;
    private double currentOffset = Double.NaN;

    /**
     * One worker thread runs the database load off the UI thread; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override protected int getTitleRes() { return R.string.rtk_retaining_wall; }
    @Override protected int getContentLayoutRes() { return R.layout.content_retaining_wall_stakeout; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        prefs = getSharedPreferences("rtk_stakeout", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        wallView = content.findViewById(R.id.retainingWallView);
        spinnerSlope = content.findViewById(R.id.spinner_slope);
        spinnerSide = content.findViewById(R.id.spinner_side);
        spinnerWallName = content.findViewById(R.id.spinner_wall_name);
        spinnerWallType = content.findViewById(R.id.spinner_wall_type);
        etWallHeight = content.findViewById(R.id.et_wall_height);
        etOffset = content.findViewById(R.id.et_offset);
        etFillHeight = content.findViewById(R.id.et_fill_height);
        llFillHeight = content.findViewById(R.id.ll_fill_height);
        tvStation = content.findViewById(R.id.tv_station);
        tvOffset = content.findViewById(R.id.tv_offset);
        tvDesignZ = content.findViewById(R.id.tv_design_z);
        tvDh = content.findViewById(R.id.tv_dh);
        tvDiff = content.findViewById(R.id.tv_diff);
        tvSlopeDistance = content.findViewById(R.id.tv_slope_distance);
        tvX = content.findViewById(R.id.tv_x);
        tvStatus = content.findViewById(R.id.tv_status);

        RtkStatusBar.bind(this, content);

        // 侧别与墙型（固定选项，恢复上次选择）
        setAdapter(spinnerSide, Arrays.asList("左", "右"));
        // Only a stored "右" selects index 1; a missing or any other value selects left. Selecting
        // before the listeners exist keeps the restore from saving or recomputing.
        spinnerSide.setSelection("右".equals(prefs.getString("rw_side", "左")) ? 1 : 0, false);
        setAdapter(spinnerWallType, Arrays.asList("路肩墙", "路堤墙"));
        spinnerWallType.setSelection("路堤墙".equals(prefs.getString("rw_type", "路肩墙")) ? 1 : 0, false);
        // Sets the fill-height row's initial visibility from the restored wall type, because
        // onParamsChanged has not run yet.
        updateFillHeightVisibility();

        // 数值参数：恢复后再挂保存与重算
        etWallHeight.setText(prefs.getString("rw_wall_height", "6"));
        etOffset.setText(prefs.getString("rw_offset", "0"));
        etFillHeight.setText(prefs.getString("rw_fill_height", "1"));
        // Watchers are attached only after the restore, so the setText calls above do not write
        // the values back or trigger a recompute.
        watch(etWallHeight, "rw_wall_height");
        watch(etOffset, "rw_offset");
        watch(etFillHeight, "rw_fill_height");

        spinnerSlope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // lineData is null until loadLine finishes. With no slopes, the adapter shows a
                // single placeholder at position 0 that has no SlopeDesign, so pos >= size
                // returns.
                if (lineData == null || pos < 0 || pos >= lineData.slopes.size()) return;
                selectedSlope = lineData.slopes.get(pos);
                // The slope is saved by name rather than index, and a null name is stored as "未命名"
                // so setupSlopeSpinner's lookup can match it again.
                prefs.edit().putString("rw_slope_name",
                        selectedSlope.name != null ? selectedSlope.name : "未命名").apply();
                onParamsChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
        // Shared by side, wall type and wall name: all three are saved together, then the target
        // is reset and the section recomputed.
        AdapterView.OnItemSelectedListener paramListener = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                saveSpinners();
                onParamsChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        spinnerSide.setOnItemSelectedListener(paramListener);
        spinnerWallType.setOnItemSelectedListener(paramListener);
        spinnerWallName.setOnItemSelectedListener(paramListener);

        // 点按墙体顶点 → 目标（换桩号后跟随同一顶点）；点按空白 → 恢复默认目标
        wallView.setOnCaptureListener((offset, elev) -> {
            // The flag is set before the replay so that updateWallSection does not overwrite the
            // tapped vertex with the default front-edge target.
            hasCapturedTarget = true;
            wallView.setTargetPoint(offset, elev);
            onFix(lastFix);
        });
        wallView.setOnCancelListener(() -> {
            // Clearing the flag lets the replayed updateWallSection install the default front-edge
            // target again.
            hasCapturedTarget = false;
            wallView.clearTargetPoint();
            onFix(lastFix);
        });

        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // A NaN target offset means the view holds no target (for example, no wall selected),
            // so the whole section is shown instead.
            double tOff = wallView.getTargetOffset();
            if (!Double.isNaN(tOff)) {
                wallView.centerOnPoint(tOff, wallView.getTargetElev());
            } else {
                wallView.showGlobalView();
            }
        });

        loadLine();

        // Fixes that arrive before the line data loads only update the X/Y line and are cached in
        // lastFix for the replay after loading.
        BluetoothService.getInstance(this).normalizedPosition.observe(this, this::onFix);
    }

    private void setAdapter(Spinner sp, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_small, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        sp.setAdapter(adapter);
    }

    private void watch(EditText et, String key) {
        et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Every edit persists the raw text, even when empty or non-numeric; parseDouble
                // later falls back to a default when the text cannot be parsed.
                prefs.edit().putString(key, s == null ? "" : s.toString()).apply();
                onParamsChanged();
            }
        });
    }

    /**
     * Side and type are stored as the labels the restore code compares against. The wall name is
     * written only when the selection maps to a real wall, so the placeholder item keeps the
     * previously saved name.
     */
    private void saveSpinners() {
        SharedPreferences.Editor ed = prefs.edit()
                .putString("rw_side", isLeft() ? "左" : "右")
                .putString("rw_type", isFillWall() ? "路堤墙" : "路肩墙");
        RetainingWall w = selectedWall();
        if (w != null) ed.putString("rw_wall_name", w.sectionName.trim());
        ed.apply();
    }

    // ═══════════════════════════════════════════════════════════
    //  数据加载
    // ═══════════════════════════════════════════════════════════

    private void loadLine() {
        // Database work runs on the executor thread; walls are queried only when load found a line
        // (lineId > 0), otherwise loaded stays null.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            RtkSection.LineData d = RtkSection.load(db, defaultPrefs);
            List<RetainingWall> loaded = d.lineId > 0 ? LinearStructureLoader.loadWalls(db, d.lineId) : null;
            runOnUiThread(() -> {
                // lineData is assigned before the spinners are rebuilt, so the slope listener's
                // null guard passes once the adapters are set.
                lineData = d;
                if (d.error != null) {
                    Toast.makeText(this, d.error, Toast.LENGTH_SHORT).show();
                    tvStatus.setText(d.error);
                } else {
                    tvStatus.setText("当前线路：" + d.name);
                }
                // setupSlopeSpinner assigns selectedSlope directly rather than relying on the
                // selection listener.
                setupSlopeSpinner();
                setupWallSpinner(loaded);
                // Replays the cached fix so the section appears at once if a position already
                // arrived during loading.
                onFix(lastFix);
            });
        });
    }

    private void setupSlopeSpinner() {
        List<SlopeDesign> slopes = lineData.slopes;
        setAdapter(spinnerSlope, RtkSection.slopeNames(slopes));
        if (slopes.isEmpty()) return;
        // Falls back to the first slope when nothing is saved or no slope has the saved name; the
        // loop does not run at all when saved is null.
        int sel = 0;
        String saved = prefs.getString("rw_slope_name", null);
        for (int i = 0; saved != null && i < slopes.size(); i++) {
            String n = slopes.get(i).name != null ? slopes.get(i).name : "未命名";
            if (saved.equals(n)) { sel = i; break; }
        }
        selectedSlope = slopes.get(sel);
        spinnerSlope.setSelection(sel, false);
    }

    /** 墙形下拉：按去空白后的墙形名称去重，空名跳过 */
    private void setupWallSpinner(List<RetainingWall> loaded) {
        // walls and wallNames stay parallel, so spinner position i is walls.get(i), which
        // selectedWall relies on. Only the first wall per trimmed name is kept; for example, "A ",
        // "A" and "" give the single entry "A".
        walls.clear();
        wallNames.clear();
        if (loaded != null) {
            for (RetainingWall rw : loaded) {
                String name = rw.sectionName != null ? rw.sectionName.trim() : "";
                if (name.isEmpty() || wallNames.contains(name)) continue;
                wallNames.add(name);
                walls.add(rw);
            }
        }
        setAdapter(spinnerWallName, wallNames.isEmpty()
                ? Collections.singletonList("无挡墙参数") : new ArrayList<>(wallNames));
        // An unknown or empty saved name gives indexOf −1, which Math.max turns into 0.
        int sel = Math.max(0, wallNames.indexOf(prefs.getString("rw_wall_name", "")));
        if (!wallNames.isEmpty()) spinnerWallName.setSelection(sel, false);
    }

    private RetainingWall selectedWall() {
        // Returns null for the "无挡墙参数" placeholder, because walls is then empty.
        int pos = spinnerWallName.getSelectedItemPosition();
        return pos >= 0 && pos < walls.size() ? walls.get(pos) : null;
    }

    /**
     * Any position other than 1 counts as left, including Spinner's −1 "no selection".
     */
    private boolean isLeft() { return spinnerSide.getSelectedItemPosition() != 1; }

    private boolean isFillWall() { return spinnerWallType.getSelectedItemPosition() == 1; }

    /** 路堤墙显示"填筑高度" */
    private void updateFillHeightVisibility() {
        llFillHeight.setVisibility(isFillWall() ? View.VISIBLE : View.GONE);
    }

    /** 任一参数变化：已捕捉的顶点不再适用，回到默认目标 */
    private void onParamsChanged() {
        hasCapturedTarget = false;
        wallView.clearTargetPoint();
        updateFillHeightVisibility();
        onFix(lastFix);
    }

    // ═══════════════════════════════════════════════════════════
    //  每个定位
    // ═══════════════════════════════════════════════════════════

    private void onFix(BluetoothService.NormalizedPosition np) {
        // A null fix means nothing has been received yet; lastFix keeps its previous value.
        if (np == null) return;
        lastFix = np;
        tvX.setText("X: " + DisplayFormatter.coord(this, np.engX) + "  Y: " + DisplayFormatter.coord(this, np.engY));
        if (lineData == null || lineData.calculator == null
                || Double.isNaN(np.engX) || Double.isNaN(np.engY)) return;

        // inverse yields {station, offset}; offset is signed, with negative shown as left and
        // non-negative as right.
        double[] inv = lineData.calculator.inverse(np.engX, np.engY);
        double station = inv[0];
        double offset = inv[1];
        currentOffset = offset;
        tvStation.setText("桩号: " + RtkSection.formatStation(station));
        tvOffset.setText("偏距: " + (offset >= 0 ? "右" : "左") + DisplayFormatter.distM(this, Math.abs(offset)));

        // s is null when the line has no superelevation rows; frontOffset and the slope distance
        // then stay NaN and the view's current point is not moved.
        RtkSection s = RtkSection.build(lineData, selectedSlope, station);
        double frontOffset = s == null ? Double.NaN : updateWallSection(s);
        double h = np.engGroundH;
        double slopeDist = s == null ? Double.NaN : s.slopeDistance(offset, h);
        if (s != null) {
            wallView.setCurrentPoint(offset, h, s.centerH, station, s.designElevAt(offset), slopeDist);
        }

        // The target elevation is read back from the view, so it reflects whichever target the
        // view holds after updateWallSection, default or tapped.
        double tZ = wallView.getTargetElev();
        tvDesignZ.setText("设计高: " + DisplayFormatter.coordM(this, tZ));
        tvDh.setText("高差: " + DisplayFormatter.coordSM(this, h - tZ));
        // Signed section difference: a right wall with its front edge at 12.50 m and a current
        // offset of 13.00 m shows +0.50.
        tvDiff.setText("距墙: " + DisplayFormatter.distSM(this, offset - frontOffset));
        tvSlopeDistance.setText("坡距: " + DisplayFormatter.distSM(this, slopeDist));
    }

    /**
     * 画当前桩号的断面与挡墙（与 RetainingWallSurveyActivity.updateWallSection 同算法），
     * 未捕捉顶点时目标为墙顶处墙前缘。返回墙前缘偏距，无挡墙时为 NaN。
     */
    private double updateWallSection(RtkSection s) {
        s.show(wallView);
        // The section is drawn before the wall so the road and slope update even when no wall is
        // selected.
        if (firstSection) { wallView.showGlobalView(); firstSection = false; }
        RetainingWall wall = selectedWall();
        // With no wall, the polygons, capture points and target are all cleared, so stale geometry
        // from a previous station does not remain.
        if (wall == null) {
            wallView.setBodyPolygon(Collections.emptyList());
            wallView.setFoundationPolygon(Collections.emptyList());
            wallView.setWallCapturePoints(Collections.emptyList());
            wallView.clearTargetPoint();
            return Double.NaN;
        }
        boolean left = isLeft();
        // Turns the absolute shoulder-edge offset into a signed section offset: −1 on the left, +1
        // on the right.
        double sign = left ? -1.0 : 1.0;
        double shX = s.edgeOffset(left);
        // 路堤墙墙顶低于路肩外缘一个填筑高度；路肩墙墙顶即路肩外缘
        double fillH = isFillWall() ? parseDouble(etFillHeight, 1.0) : 0.0;
        // Example: a right fill wall with a shoulder edge at 100.00 m and a fill height of 1 has
        // its top at 99.00 m.
        double wallTopElev = s.edgeElev(left) - fillH;
        double wallH = parseDouble(etWallHeight, 6.0);

        // 墙背定位点：路堤墙取边坡与墙顶高程的交点，路肩墙取路肩外缘
        double backX;
        // For a fill wall, the slope's crossing of wall-top elevation is where the wall's back top
        // sits, and the front edge lies one top width further out. If there is no crossing, it
        // uses shoulder + fillH × first-tier ratio. Example: shX 12, fillH 1, ratio 1.5, top width
        // 0.5 on the right → 12 + 1.5 + 0.5 = 14.0.
        if (isFillWall()) {
            double hit = intersectSlopeElev(left ? s.slopeLeft : s.slopeRight, wallTopElev);
            backX = (Double.isNaN(hit) ? sign * (shX + fillH * slopeRatio1(selectedSlope)) : hit)
                    + wall.topWidth * sign;
        } else {
            backX = sign * shX;
        }
        // A positive user offset moves the wall outward on either side, because it is scaled by
        // the side sign.
        double anchorX = backX + sign * parseDouble(etOffset, 0.0);

        // Body and foundation share one anchor and top elevation, so they stay joined at the wall
        // bottom.
        List<double[]> body = toSection(buildBodyLocal(wallH, wall), anchorX, wallTopElev, left);
        List<double[]> foundation = toSection(buildFoundationLocal(wallH, wall), anchorX, wallTopElev, left);
        // Body vertices come first, then foundation vertices. A tapped vertex keeps the same index
        // across stations as long as the wall type (balance or not) is unchanged.
        List<double[]> capturePts = new ArrayList<>(body);
        capturePts.addAll(foundation);
        // The first body vertex is the local origin (0, 0), so this equals anchorX, the front edge
        // at the wall top.
        double frontOffset = capturePts.get(0)[0];

        wallView.setBodyPolygon(body);
        wallView.setFoundationPolygon(foundation);
        // 已捕捉顶点由视图移到新断面同一下标的顶点
        wallView.setWallCapturePoints(capturePts);
        if (!hasCapturedTarget) wallView.setTargetPoint(frontOffset, wallTopElev);
        return frontOffset;
    }

    // ═══════════════════════════════════════════════════════════
    //  墙体几何（同 RetainingWallSurveyActivity）
    // ═══════════════════════════════════════════════════════════

    /** 墙背坡按墙高分档：<3 m 低档，3~5 m 中档，≥5 m 高档 */
    private static double backSlope(double h, RetainingWall wall) {
        // Example: a 6 m wall uses backSlopeHigh, a 4 m wall backSlopeMid, a 2.5 m wall
        // backSlopeLow.
        return h < 3.0 ? wall.backSlopeLow : h < 5.0 ? wall.backSlopeMid : wall.backSlopeHigh;
    }

    private static boolean isBalance(RetainingWall wall) {
        // A name without "衡重" is treated as a plain gravity wall with a straight back face.
        return wall.sectionName != null && wall.sectionName.contains("衡重");
    }

    /** 墙底背侧局部 x（墙身与基础共用） */
    private static double bodyBackX(double h, RetainingWall wall) {
        // Plain wall: topWidth + h × back slope; for example, 0.5 + 6 × 0.25 = 2.0. Balance wall:
        // back face down to balanceHeight × h, plus the ledge width balanceRatio × h, plus the
        // lower back face at balanceSlope over the remaining height.
        double bs = backSlope(h, wall);
        return isBalance(wall)
                ? wall.topWidth + wall.balanceHeight * h * bs + wall.balanceRatio * h
                        + (h - wall.balanceHeight * h) * wall.balanceSlope
                : wall.topWidth + h * bs;
    }

    /** 墙身局部多边形：墙顶前缘为原点，向墙背为 +x，向下为负 */
    private static List<double[]> buildBodyLocal(double h, RetainingWall wall) {
        // Vertex order: front top, back top, the ledge's two points (balance walls only), back
        // bottom, front bottom, then the origin again to close the ring. The front batter runs to
        // negative x, away from the back.
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{0, 0});
        pts.add(new double[]{wall.topWidth, 0});
        if (isBalance(wall)) {
            double hWc = wall.balanceHeight * h;
            double readyX = wall.topWidth + hWc * backSlope(h, wall);
            pts.add(new double[]{readyX, -hWc});
            pts.add(new double[]{readyX + wall.balanceRatio * h, -hWc});
        }
        pts.add(new double[]{bodyBackX(h, wall), -h});
        pts.add(new double[]{-h * wall.frontSlope, -h});
        pts.add(new double[]{0, 0});
        return pts;
    }

    /** 基础局部多边形：前趾、后趾与基底反坡 */
    private static List<double[]> buildFoundationLocal(double h, RetainingWall wall) {
        // Front and back toes extend the base beyond the body bottom. A reverse slope tilts the
        // base down toward the back by its length divided by the ratio; for example, a length of 4
        // at 5 puts the back corner 0.8 m lower. A ratio of 0.001 or less gives a flat base.
        double frontX = -h * wall.frontSlope - wall.frontToe;
        double baseEndX = bodyBackX(h, wall) + wall.backToe;
        double backoffH = wall.baseReverseSlope > 0.001 ? (baseEndX - frontX) / wall.baseReverseSlope : 0;
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{frontX, -h});
        pts.add(new double[]{baseEndX, -h});
        pts.add(new double[]{baseEndX, -h - wall.baseThick - backoffH});
        pts.add(new double[]{frontX, -h - wall.baseThick});
        pts.add(new double[]{frontX, -h});
        return pts;
    }

    /** 局部坐标 → 断面坐标：局部 +x 总是朝向路中线 */
    private static List<double[]> toSection(List<double[]> local, double anchorX, double topElev, boolean left) {
        List<double[]> out = new ArrayList<>();
        // The left side keeps local x; the right side mirrors it. In both cases the local back
        // direction points toward the center line.
        for (double[] p : local) out.add(new double[]{left ? anchorX + p[0] : anchorX - p[0], topElev + p[1]});
        return out;
    }

    /** 折线上给定高程处的偏距，无交点为 NaN */
    private static double intersectSlopeElev(List<double[]> pts, double z) {
        // Points are signed section offsets, so the result is signed too. The first segment that
        // touches z wins, and a level segment at that height returns its end point.
        for (int i = 1; i < pts.size(); i++) {
            double x0 = pts.get(i - 1)[0], y0 = pts.get(i - 1)[1];
            double x1 = pts.get(i)[0], y1 = pts.get(i)[1];
            if ((y0 - z) * (y1 - z) <= 0) {
                if (Math.abs(y1 - y0) < 1e-9) return x1;
                return x0 + (z - y0) / (y1 - y0) * (x1 - x0);
            }
        }
        return Double.NaN;
    }

    /** 边坡第一级坡率绝对值，未定义时为 1 */
    private static double slopeRatio1(SlopeDesign sd) {
        // Only the first tier is used, and only if its height is at least 0.001 and its ratio is
        // non-zero; otherwise 1.0 is assumed.
        if (sd == null || sd.slopeHeight1 < 0.001 || Math.abs(sd.slopeRatio1) <= 0.001) return 1.0;
        return Math.abs(sd.slopeRatio1);
    }

    private static double parseDouble(EditText et, double def) {
        // Empty or non-numeric text returns the caller's default instead of throwing.
        try { return Double.parseDouble(et.getText().toString().trim()); }
        catch (NumberFormatException e) { return def; }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from taking new tasks.
        executor.shutdown();
    }
}
