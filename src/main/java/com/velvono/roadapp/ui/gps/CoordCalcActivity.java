/*
 * Solves transformation parameters from rows of paired WGS84 B/L/H and engineering N/E/Z. After
 * the setting and control points load in the background, calculate checks the rows and fits the
 * plane parameters: seven parameters on spatial Cartesian coordinates, or four-parameter/TGO on
 * projected plane coordinates. It then fits the chosen height model to the height anomalies and
 * lists residuals, writing every result straight into the setting object. apply stores that
 * object, hands it to App.updateCoordSetting and swaps in a fresh copy from the database. The
 * static helpers at the end are shared with the other GPS screens.
 */
package com.velvono.roadapp.ui.gps;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.coord.CoordTransformHelper;
import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.coord.Ellipsoid;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.databinding.DialogCoordConfigBinding;
import com.velvono.roadapp.databinding.ItemCoordPairBinding;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.RtkStakePoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GPS设置 → 坐标计算：由公共点对（WGS84 B/L/H ↔ 工程 N/E/Z）求平面转换参数（四参数 / 七参数 /
 * TGO 水平平差）与高程拟合参数，显示参数与残差；应用后写入当前项目坐标设置。
 *
 * 参数单位与 CoordTransformHelper 一致：rotate2 / tgoRotate2 为度，rx/ry/rz 为秒，scale 为无量纲尺度差。
 */
public class CoordCalcActivity extends BaseSubActivity {

    /**
     * Spinner positions matter: 0 is four-parameter, 1 is seven-parameter, 2 is TGO; calculate,
     * requiredPoints and the initial selection all branch on these positions.
     */
    private static final String[] TRANSFORM_METHODS = {"四参数", "七参数", "TGO水平平差"};
    /** 与 CoordVertFragment 下拉顺序一致，位置即 vertFitMethod */
    private static final String[] VERT_FIT_METHODS = {"TGO垂直平差", "固定差改正", "平面拟合", "曲面拟合", "无"};
    /**
     * Names are matched against Ellipsoid names in ellipsoid(); a name with no match falls back to
     * CGCS2000.
     */
    private static final String[] COORD_SYSTEMS = {"CGCS2000", "WGS84", "西安80", "北京54"};
    /**
     * Position of "无" in VERT_FIT_METHODS.
     */
    private static final int VERT_NONE = 4;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept in screen order; row i is shown as point i + 1.
     */
    private final List<ItemCoordPairBinding> rows = new ArrayList<>();
    private List<ControlPoint> controlPoints = new ArrayList<>();

    private TextView tvCoordConfig, tvPointHint;
    private Spinner spTransform, spVert;
    private LinearLayout containerPoints, containerTransformResult, containerVertResult;

    /** 当前项目坐标设置（私有副本，计算结果直接写入；应用时入库） */
    private CoordSetting setting;
    /**
     * True only after a full successful calculate; it is cleared at the start of calculate and
     * after a config edit, so apply never saves results from a run that stopped partway.
     */
    private boolean calculated = false;

    @Override
    protected int getTitleRes() {
        return R.string.gps_coord;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_coord_calc;
    }

    @Override
    protected void onContentReady(View content) {
        tvCoordConfig = content.findViewById(R.id.tv_coord_config);
        tvPointHint = content.findViewById(R.id.tv_point_hint);
        spTransform = content.findViewById(R.id.spinner_transform_method);
        spVert = content.findViewById(R.id.spinner_vert_fit_method);
        containerPoints = content.findViewById(R.id.container_points);
        containerTransformResult = content.findViewById(R.id.container_transform_result);
        containerVertResult = content.findViewById(R.id.container_vert_result);

        spTransform.setAdapter(adapter(this, TRANSFORM_METHODS));
        spVert.setAdapter(adapter(this, VERT_FIT_METHODS));
        // One listener on both spinners, since either choice changes the minimum point count.
        AdapterView.OnItemSelectedListener hint = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { updateHint(); }
            @Override public void onNothingSelected(AdapterView<?> p) { }
        };
        spTransform.setOnItemSelectedListener(hint);
        spVert.setOnItemSelectedListener(hint);

        content.findViewById(R.id.btn_edit_config).setOnClickListener(v -> editConfig());
        content.findViewById(R.id.btn_add_point).setOnClickListener(v -> addRow());
        content.findViewById(R.id.btn_calc).setOnClickListener(v -> calculate());
        content.findViewById(R.id.btn_apply).setOnClickListener(v -> apply());
        // Two rows to begin with, the minimum for four-parameter.
        addRow();
        addRow();

        executor.execute(() -> {
            CoordSetting s = loadSetting(this);
            List<ControlPoint> pts = loadControlPoints(this, s.projectId);
            runOnUiThread(() -> {
                setting = s;
                controlPoints = pts;
                // 下拉初值取自当前设置
                spTransform.setSelection(s.transformMode == 0 ? 1 : s.transformMethod == 0 ? 2 : 0);
                // Clamps the stored method into 0..VERT_NONE before selecting it.
                spVert.setSelection(Math.max(0, Math.min(VERT_NONE, s.vertFitMethod)));
                // showConfig reads setting, so it runs only after the load.
                showConfig();
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    // ─── 公共点行 ───

    private void addRow() {
        ItemCoordPairBinding row = ItemCoordPairBinding.inflate(getLayoutInflater(), containerPoints, false);
        rows.add(row);
        containerPoints.addView(row.getRoot());
        // The hint shows the row number; the text, set when a control point is picked, holds its
        // code and later labels the residual line.
        row.tvPointIndex.setHint(String.valueOf(rows.size()));
        row.btnCollectSrc.setOnClickListener(v -> {
            BluetoothService.NormalizedPosition np =
                    BluetoothService.getInstance(this).normalizedPosition.getValue();
            // Same no-fix test as the base-station screen.
            if (np == null || np.qualityNum == 0 || Double.isNaN(np.wgs84Lat)) {
                Toast.makeText(this, "无RTK定位数据", Toast.LENGTH_SHORT).show();
                return;
            }
            row.etSrcB.setText(CoordinateConverter.degToDmsString(np.wgs84Lat));
            row.etSrcL.setText(CoordinateConverter.degToDmsString(np.wgs84Lon));
            row.etSrcH.setText(String.format(Locale.US, "%.4f", groundAlt(np)));
        });
        row.btnPickDst.setOnClickListener(v -> RtkStakePoints.pick(this, controlPoints, p -> {
            row.tvPointIndex.setText(p.code);
            row.etDstN.setText(String.format(Locale.US, "%.4f", p.x));
            row.etDstE.setText(String.format(Locale.US, "%.4f", p.y));
            row.etDstZ.setText(String.format(Locale.US, "%.4f", p.h));
        }));
        row.btnDelete.setOnClickListener(v -> {
            // Removes this exact binding, then renumbers the hints of the rows that remain.
            rows.remove(row);
            containerPoints.removeView(row.getRoot());
            for (int i = 0; i < rows.size(); i++) rows.get(i).tvPointIndex.setHint(String.valueOf(i + 1));
        });
    }

    private int requiredPoints() {
        // Seven-parameter needs 3 points; four-parameter and TGO need 2.
        int t = spTransform.getSelectedItemPosition() == 1 ? 3 : 2;
        // Indexed by height-method position: TGO 3, fixed difference 1, plane 3, surface 4 → 5,
        // none 0. Four-parameter with surface fit needs max(2, 5) = 5. Math.max(0, …) guards
        // against the -1 the spinner reports when nothing is selected.
        int[] vertNeed = {3, 1, 3, 5, 0};
        return Math.max(t, vertNeed[Math.max(0, spVert.getSelectedItemPosition())]);
    }

    private void updateHint() {
        tvPointHint.setText("请添加至少" + requiredPoints() + "对公共点");
    }

    // ─── 坐标系配置 ───

    private void showConfig() {
        // Called only once setting is non-null.
        tvCoordConfig.setText(String.format(Locale.US, "坐标系配置: %s  中央子午线 %s°  东加常数 %.3f  投影高 %.3f",
                setting.coordSystem, fmtCm(setting.centralMeridian), setting.falseEast, setting.projHeight));
    }

    private void editConfig() {
        if (setting == null) return;
        DialogCoordConfigBinding d = DialogCoordConfigBinding.inflate(getLayoutInflater());
        d.spEllipsoid.setAdapter(adapter(this, COORD_SYSTEMS));
        // An unknown coordSystem gives indexOf -1, which is clamped to 0 (CGCS2000).
        d.spEllipsoid.setSelection(Math.max(0, Arrays.asList(COORD_SYSTEMS).indexOf(setting.coordSystem)));
        d.etMeridian.setText(fmtCm(setting.centralMeridian));
        d.etFalseNorth.setText(String.valueOf(setting.falseNorth));
        d.etFalseEast.setText(String.valueOf(setting.falseEast));
        d.etProjHeight.setText(String.valueOf(setting.projHeight));
        // 点提示：按第一个公共点经度取三度带中央子午线
        d.tvMeridianHint.setOnClickListener(v -> {
            // Rounds the first row's longitude to the nearest multiple of 3: 113.6 / 3 = 37.87
            // rounds to 38, giving 114.
            double l = rows.isEmpty() ? Double.NaN : parseAngle(rows.get(0).etSrcL);
            if (!Double.isNaN(l)) d.etMeridian.setText(fmtCm(Math.round(l / 3.0) * 3.0));
        });
        new AlertDialog.Builder(this)
                .setTitle("坐标系配置")
                .setView(d.getRoot())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dlg, w) -> {
                    setting.coordSystem = COORD_SYSTEMS[d.spEllipsoid.getSelectedItemPosition()];
                    double cm = parse(d.etMeridian);
                    // Zone is recomputed only when the meridian really changes: 114 gives zone 38.
                    if (!Double.isNaN(cm) && cm != setting.centralMeridian) {
                        setting.centralMeridian = cm;
                        setting.zone = (int) Math.round(cm / 3.0);
                    }
                    // Blank or unparsable fields keep their old values through orKeep.
                    setting.falseNorth = orKeep(parse(d.etFalseNorth), setting.falseNorth);
                    setting.falseEast = orKeep(parse(d.etFalseEast), setting.falseEast);
                    setting.projHeight = orKeep(parse(d.etProjHeight), setting.projHeight);
                    // The setting was edited in place, so earlier results no longer match it and
                    // must be recalculated before apply.
                    calculated = false;
                    showConfig();
                })
                .show();
    }

    // ─── 计算 ───

    private void calculate() {
        // setting is also null while apply is saving.
        if (setting == null) return;
        calculated = false;
        // Panels are cleared first, so a run that fails shows no stale results.
        containerTransformResult.removeAllViews();
        containerVertResult.removeAllViews();
        int n = rows.size();
        double[] b = new double[n], l = new double[n], h = new double[n];
        double[] tn = new double[n], te = new double[n], tz = new double[n];
        for (int i = 0; i < n; i++) {
            ItemCoordPairBinding r = rows.get(i);
            b[i] = parseAngle(r.etSrcB); l[i] = parseAngle(r.etSrcL); h[i] = parse(r.etSrcH);
            tn[i] = parse(r.etDstN); te[i] = parse(r.etDstE); tz[i] = parse(r.etDstZ);
            // One NaN anywhere makes the sum NaN; the check stops at the first incomplete row and
            // reports its 1-based number.
            if (Double.isNaN(b[i] + l[i] + h[i] + tn[i] + te[i] + tz[i])) {
                Toast.makeText(this, "第" + (i + 1) + "个点数据不完整", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // With zero rows the loop is skipped and this check catches it, since requiredPoints is at
        // least 2.
        if (n < requiredPoints()) {
            Toast.makeText(this, "公共点不足，" + tvPointHint.getText(), Toast.LENGTH_SHORT).show();
            return;
        }

        // s is the same object as setting, so each assignment below changes the working setting
        // even if a later step fails; only calculated stays false.
        CoordSetting s = setting;
        int method = spTransform.getSelectedItemPosition();
        int vert = spVert.getSelectedItemPosition();
        // 先不做高程拟合，求平面参数与高程异常
        s.vertFitMethod = VERT_NONE;
        List<String> tLines = new ArrayList<>();
        if (method == 1) {
            // Seven-parameter is refused when the target system is WGS84.
            if ("WGS84".equals(s.coordSystem)) {
                Toast.makeText(this, "WGS84坐标系不使用七参数", Toast.LENGTH_SHORT).show();
                return;
            }
            // 源：WGS84 空间直角坐标；目标：工程 N/E 反投影到目标椭球（大地高取源 H），再转空间直角坐标
            Ellipsoid ell = ellipsoid(s.coordSystem);
            // Undoes projection-height scaling before the inverse projection; projHeight 100 m
            // with ell.a 6378137 m gives m ≈ 1.0000157.
            double m = 1.0 + s.projHeight / ell.a;
            double[] sx = new double[n], sy = new double[n], sz = new double[n];
            double[] dstX = new double[n], dstY = new double[n], dstZ = new double[n];
            for (int i = 0; i < n; i++) {
                double[] src = CoordinateConverter.geodeticToCartesian(
                        Math.toRadians(b[i]), Math.toRadians(l[i]), h[i], Ellipsoid.WGS84);
                // Only the offset from the false origin is divided by m, so the false north and
                // east constants themselves are not scaled.
                double[] bl = CoordinateConverter.gaussInverse(
                        (tn[i] - s.falseNorth) / m + s.falseNorth, (te[i] - s.falseEast) / m + s.falseEast,
                        Math.toRadians(s.centralMeridian), ell, s.falseEast, s.falseNorth);
                double[] dst = CoordinateConverter.geodeticToCartesian(bl[0], bl[1], h[i], ell);
                sx[i] = src[0]; sy[i] = src[1]; sz[i] = src[2];
                dstX[i] = dst[0]; dstY[i] = dst[1]; dstZ[i] = dst[2];
            }
            // Null when the point geometry is degenerate, as the message below says.
            double[] f = CoordinateConverter.fitSevenParam(sx, sy, sz, dstX, dstY, dstZ);
            if (f == null) { fail("七参数计算失败（点位重合或共线）"); return; }
            s.transformMode = 0;
            s.dx = f[0]; s.dy = f[1]; s.dz = f[2];
            // f[3..5] are radians, turned into arc-seconds by degrees × 3600: 1e-6 rad ≈
            // 0.206265″.
            s.rx = Math.toDegrees(f[3]) * 3600; s.ry = Math.toDegrees(f[4]) * 3600; s.rz = Math.toDegrees(f[5]) * 3600;
            // Dimensionless scale difference; shown × 1e6 as ppm.
            s.scale = f[6];
            tLines.add(String.format(Locale.US, "七参数  DX %.4f m  DY %.4f m  DZ %.4f m", s.dx, s.dy, s.dz));
            tLines.add(String.format(Locale.US, "RX %.6f″  RY %.6f″  RZ %.6f″  尺度 %.6f ppm", s.rx, s.ry, s.rz, s.scale * 1e6));
        } else {
            // 源：按所选方法以单位参数投影得到的平面坐标（与 CoordTransformHelper 的投影链一致）
            boolean tgo = method == 2;
            // transformMode 1 is the plane method; transformMethod 0 is TGO and 1 is
            // four-parameter.
            s.transformMode = 1;
            s.transformMethod = tgo ? 0 : 1;
            // Every plane parameter is reset to identity so that wgs84ToEngineering below returns
            // plain projected coordinates as the fit source, free of any earlier parameters.
            s.dx2 = 0; s.dy2 = 0; s.rotate2 = 0; s.scale2 = 1;
            s.tgoDx2 = 0; s.tgoDy2 = 0; s.tgoRotate2 = 0; s.tgoScale2 = 1; s.tgoOriginX = 0; s.tgoOriginY = 0;
            double[] px = new double[n], py = new double[n];
            double ox = 0, oy = 0;
            for (int i = 0; i < n; i++) {
                double[] p = CoordTransformHelper.wgs84ToEngineering(s, b[i], l[i], h[i], false);
                px[i] = p[0]; py[i] = p[1];
                // Running mean, so after the loop ox and oy are the centroid of the projected
                // points.
                ox += p[0] / n; oy += p[1] / n;
            }
            // TGO fits on coordinates relative to the centroid.
            if (tgo) {
                // TGO 绕源重心旋转缩放
                for (int i = 0; i < n; i++) { px[i] -= ox; py[i] -= oy; }
            }
            // f holds the north shift, the east shift, the rotation in radians and the scale.
            double[] f = CoordinateConverter.fitFourParam(px, py, tn, te);
            if (f == null) { fail("平面参数计算失败（点位重合）"); return; }
            if (tgo) {
                s.tgoOriginX = ox; s.tgoOriginY = oy;
                // The fitted shift applies to centred coordinates; the centroid is subtracted from
                // it before storing, e.g. f[0] 3050000.10 with ox 3050000.00 records 0.10.
                s.tgoDx2 = f[0] - ox; s.tgoDy2 = f[1] - oy;
                s.tgoRotate2 = Math.toDegrees(f[2]); s.tgoScale2 = f[3];
                tLines.add(String.format(Locale.US, "TGO  北平移 %.4f m  东平移 %.4f m  原点 (%.4f, %.4f)",
                        s.tgoDx2, s.tgoDy2, ox, oy));
                // Rotation is stored in degrees and shown in arc-seconds (× 3600).
                tLines.add(String.format(Locale.US, "旋转 %.6f″  缩放 %.10f", s.tgoRotate2 * 3600, s.tgoScale2));
            } else {
                s.dx2 = f[0]; s.dy2 = f[1]; s.rotate2 = Math.toDegrees(f[2]); s.scale2 = f[3];
                tLines.add(String.format(Locale.US, "四参数  DX %.4f m  DY %.4f m", s.dx2, s.dy2));
                tLines.add(String.format(Locale.US, "旋转角 %.6f″  尺度 %.10f", s.rotate2 * 3600, s.scale2));
            }
        }

        // 高程异常 = 已知 Z − 转换后大地高，按转换后的 N/E 拟合
        double[] cn = new double[n], ce = new double[n], anomaly = new double[n];
        // At this point vertFitMethod is still VERT_NONE, so p[2] has no height fit; known Z
        // 105.300 against converted 102.100 gives an anomaly of 3.200.
        for (int i = 0; i < n; i++) {
            double[] p = CoordTransformHelper.wgs84ToEngineering(s, b[i], l[i], h[i], false);
            cn[i] = p[0]; ce[i] = p[1]; anomaly[i] = tz[i] - p[2];
        }
        List<String> vLines = new ArrayList<>();
        double[] v;
        // vert is the position in VERT_FIT_METHODS.
        switch (vert) {
            case 0:
                // TGO 垂直平差模型即重心处的倾斜平面，与平面拟合同一解法
                v = CoordinateConverter.fitElevationPlane(cn, ce, anomaly);
                // v[1] and v[2] are slopes per metre, shown × 1e6 as ppm; v[3] and v[4] are
                // displayed as the centroid.
                if (v != null) {
                    s.vertTgo1 = v[0]; s.vertTgo2 = v[1]; s.vertTgo3 = v[2]; s.vertTgo4 = v[3]; s.vertTgo5 = v[4];
                    vLines.add(String.format(Locale.US, "TGO垂直平差  常数 %.4f m  北斜率 %.6f ppm  东斜率 %.6f ppm",
                            v[0], v[1] * 1e6, v[2] * 1e6));
                    vLines.add(String.format(Locale.US, "重心 (%.4f, %.4f)", v[3], v[4]));
                }
                break;
            case 1:
                // Uses the anomalies alone, with no positions.
                v = CoordinateConverter.fitFixedDiff(anomaly);
                if (v != null) {
                    s.fixedDiff = v[0];
                    vLines.add(String.format(Locale.US, "固定差 %.4f m", s.fixedDiff));
                }
                break;
            case 2:
                v = CoordinateConverter.fitElevationPlane(cn, ce, anomaly);
                if (v != null) {
                    s.vertPlane1 = v[0]; s.vertPlane2 = v[1]; s.vertPlane3 = v[2]; s.vertPlane4 = v[3]; s.vertPlane5 = v[4];
                    vLines.add(String.format(Locale.US, "平面拟合  常数 %.4f m  北斜率 %.6f ppm  东斜率 %.6f ppm",
                            v[0], v[1] * 1e6, v[2] * 1e6));
                    vLines.add(String.format(Locale.US, "重心 (%.4f, %.4f)", v[3], v[4]));
                }
                break;
            case 3:
                // Five coefficients, which is why requiredPoints asks for 5 points here.
                v = CoordinateConverter.fitElevationSurface(cn, ce, anomaly);
                if (v != null) {
                    s.vertParam1 = v[0]; s.vertParam2 = v[1]; s.vertParam3 = v[2]; s.vertParam4 = v[3]; s.vertParam5 = v[4];
                    vLines.add(String.format(Locale.US, "曲面拟合  a0 %.6f  a1 %.6e  a2 %.6e  a3 %.6e  a4 %.6e",
                            v[0], v[1], v[2], v[3], v[4]));
                }
                break;
            default:
                // An empty array, not null, so the "none" choice passes the failure check below.
                v = new double[0];
                vLines.add("高程不拟合");
                break;
        }
        // On failure vertFitMethod stays VERT_NONE and calculated stays false, while the plane
        // parameters already written remain in setting.
        if (v == null) { fail("高程拟合失败（点位不足或共线）"); return; }
        // Set only after a successful fit, so the residual conversion below includes the fitted
        // height model.
        s.vertFitMethod = vert;

        // 残差 = 已知 − 按新参数转换值
        for (int i = 0; i < n; i++) {
            // Residuals use the complete new parameter set, so vZ is what the height fit leaves
            // over.
            double[] p = CoordTransformHelper.wgs84ToEngineering(s, b[i], l[i], h[i], false);
            String name = rows.get(i).tvPointIndex.getText().toString().trim();
            // Rows with no picked code are labelled by their 1-based number.
            tLines.add((name.isEmpty() ? "点" + (i + 1) : name) + "  残差 vN " + DisplayFormatter.coordS(this, tn[i] - p[0])
                    + "  vE " + DisplayFormatter.coordS(this, te[i] - p[1])
                    + "  vZ " + DisplayFormatter.coordS(this, tz[i] - p[2]));
        }
        addLines(containerTransformResult, tLines);
        addLines(containerVertResult, vLines);
        calculated = true;
    }

    private void fail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void addLines(LinearLayout container, List<String> lines) {
        for (String s : lines) {
            TextView tv = new TextView(this);
            tv.setText(s);
            container.addView(tv);
        }
    }

    // ─── 应用 ───

    private void apply() {
        // Also null while a previous apply is still saving.
        if (setting == null) return;
        if (!calculated) {
            Toast.makeText(this, "请先计算", Toast.LENGTH_SHORT).show();
            return;
        }
        CoordSetting s = setting;
        if (s.projectId <= 0) {
            Toast.makeText(this, "无项目，无法保存参数", Toast.LENGTH_SHORT).show();
            return;
        }
        // 保存期间界面不再持有该对象，待库中副本返回后恢复
        setting = null;
        // On the worker thread: an existing row for the project is updated under its own id;
        // otherwise a new row is inserted and takes the returned id.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            CoordSetting existing = db.coordSettingDao().getByProject(s.projectId);
            if (existing != null) {
                s.id = existing.id;
                db.coordSettingDao().update(s);
            } else {
                s.id = db.coordSettingDao().insert(s);
            }
            App.updateCoordSetting(s);
            // 已交给全局的对象不再修改，后续计算用库中副本
            CoordSetting copy = db.coordSettingDao().getByProject(s.projectId);
            // The copy read back becomes the working setting; calculated stays true, so a second
            // apply saves that copy again.
            runOnUiThread(() -> {
                setting = copy;
                Toast.makeText(this, "坐标参数已应用", Toast.LENGTH_SHORT).show();
            });
        });
    }

    // ─── GPS 各界面公用 ───

    /** 当前项目（无则首个项目）的坐标设置；库中无记录时为默认设置，无项目时 projectId 为 0。后台线程调用 */
    static CoordSetting loadSetting(Context c) {
        // Reads "current_project_id" from default preferences; when it is not set, the first
        // project is used. A project with no stored row, or no project at all, gets the default
        // setting carrying that id (0 if none).
        WqxtDatabase db = WqxtDatabase.get(c);
        long pid = PreferenceManager.getDefaultSharedPreferences(c).getLong("current_project_id", 0);
        if (pid <= 0) {
            List<Project> ps = db.projectDao().getAll();
            if (!ps.isEmpty()) pid = ps.get(0).id;
        }
        CoordSetting s = pid > 0 ? db.coordSettingDao().getByProject(pid) : null;
        if (s == null) {
            s = CoordTransformHelper.defaultSetting();
            s.projectId = pid;
        }
        return s;
    }

    /** 项目当前线路的控制点（无线路时为空表）。后台线程调用 */
    static List<ControlPoint> loadControlPoints(Context c, long projectId) {
        WqxtDatabase db = WqxtDatabase.get(c);
        // Only the project's active road line is used.
        RoadLine line = projectId > 0 ? db.roadLineDao().getActiveByProject(projectId) : null;
        return line != null ? db.controlPointDao().getByRoadLine(line.id) : new ArrayList<>();
    }

    /** 地面点大地高：天线高减杆高改正，无则取原生高程 */
    static double groundAlt(BluetoothService.NormalizedPosition np) {
        // NaN ground altitude falls back to the raw WGS84 altitude.
        return Double.isNaN(np.wgs84GroundAlt) ? np.wgs84Alt : np.wgs84GroundAlt;
    }

    /** B/L 输入：度分秒（26°44'24.03"、26 44 24.03、264424.03）或十进制度；非法为 NaN */
    static double parseAngle(EditText et) {
        String s = et.getText().toString().trim();
        // Tries DMS parsing first with a NaN default; only if that fails is the text read as a
        // plain decimal.
        double v = CoordinateConverter.parseBlorLInput(s, Double.NaN);
        return Double.isNaN(v) ? parse(et) : v;
    }

    /** 空或非法输入为 NaN */
    static double parse(EditText et) {
        String s = et.getText().toString().trim();
        // Empty text returns NaN directly; any other unparsable text ends in the catch, which also
        // returns NaN.
        try { return s.isEmpty() ? Double.NaN : Double.parseDouble(s); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    private static double orKeep(double v, double old) {
        return Double.isNaN(v) ? old : v;
    }

    static String fmtCm(double cm) {
        // Whole meridians print without ".0": 114.0 → "114", 114.5 → "114.5".
        return cm == Math.rint(cm) ? String.valueOf((long) cm) : String.valueOf(cm);
    }

    private static Ellipsoid ellipsoid(String name) {
        // Compared with each constant's name field.
        for (Ellipsoid e : Ellipsoid.values()) if (e.name.equals(name)) return e;
        return Ellipsoid.CGCS2000;
    }

    private static ArrayAdapter<String> adapter(Context c, String[] items) {
        ArrayAdapter<String> a = new ArrayAdapter<>(c, android.R.layout.simple_spinner_item, items);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }
}
