/*
 * Works out a base-station shift for the current project: the project's coordinate setting and
 * control points load on a background thread, a measured position comes from the live RTK fix or
 * from typed B/L/H, and that position is converted to engineering N/E/Z and subtracted from a
 * known point's coordinates. calculate keeps the difference in shift, and apply saves it only once
 * both shift and a setting tied to a project exist. setting stays null until the background load
 * posts back, so convert and apply check for null before using it.
 */
package com.velvono.roadapp.ui.gps;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.coord.CoordTransformHelper;
import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.data.BaseTranslate;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.ui.rtk.RtkStakePoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GPS设置 → 基站平移：在已知点上采集当前 RTK 解（或输入 B/L/H），按当前项目坐标设置换算工程坐标
 * （不叠加已有平移），与已知点坐标求 dN/dE/dZ，应用后保存为该项目的基站平移量。
 */
public class BaseStationActivity extends BaseSubActivity {

    /**
     * One worker thread for the database load, shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private EditText etLat, etLon, etH, etCtN, etCtE, etCtZ, etKnownN, etKnownE, etKnownZ;
    private TextView tvDn, tvDe, tvDz;
    private View layoutResult;

    /**
     * Null until the background load finishes; convert and apply do nothing useful while it is
     * null.
     */
    private CoordSetting setting;
    /**
     * Starts as an empty list so the pick dialog gets a non-null list before loading ends; it is
     * replaced, not changed in place, on the UI thread.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();
    /** 最近一次计算的 {dN, dE, dZ}；未计算为 null */
    private double[] shift;

    @Override
    protected int getTitleRes() {
        return R.string.gps_base_station;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_base_station;
    }

    @Override
    protected void onContentReady(View content) {
        etLat = content.findViewById(R.id.et_bs_lat);
        etLon = content.findViewById(R.id.et_bs_lon);
        etH = content.findViewById(R.id.et_bs_h);
        etCtN = content.findViewById(R.id.et_bs_ct_n);
        etCtE = content.findViewById(R.id.et_bs_ct_e);
        etCtZ = content.findViewById(R.id.et_bs_ct_z);
        etKnownN = content.findViewById(R.id.et_bs_known_n);
        etKnownE = content.findViewById(R.id.et_bs_known_e);
        etKnownZ = content.findViewById(R.id.et_bs_known_z);
        tvDn = content.findViewById(R.id.tv_bs_dn);
        tvDe = content.findViewById(R.id.tv_bs_de);
        tvDz = content.findViewById(R.id.tv_bs_dz);
        layoutResult = content.findViewById(R.id.layout_bs_result);
        // Hidden until calculate produces a shift.
        layoutResult.setVisibility(View.GONE);

        content.findViewById(R.id.btn_bs_collect).setOnClickListener(v -> collect());
        content.findViewById(R.id.btn_bs_pick).setOnClickListener(v ->
                RtkStakePoints.pick(this, controlPoints, p -> {
                    // A control point's x fills N and y fills E.
                    etKnownN.setText(fmt(p.x));
                    etKnownE.setText(fmt(p.y));
                    etKnownZ.setText(fmt(p.h));
                }));
        content.findViewById(R.id.btn_bs_calc).setOnClickListener(v -> calculate());
        content.findViewById(R.id.btn_bs_apply).setOnClickListener(v -> apply());

        // Both fields are assigned inside runOnUiThread, so they are only ever written on the UI
        // thread.
        executor.execute(() -> {
            CoordSetting s = CoordCalcActivity.loadSetting(this);
            List<ControlPoint> pts = CoordCalcActivity.loadControlPoints(this, s.projectId);
            runOnUiThread(() -> {
                setting = s;
                controlPoints = pts;
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    /** 取当前 RTK 解的 WGS84 坐标（地面点大地高），并换算工程坐标 */
    private void collect() {
        BluetoothService.NormalizedPosition np = BluetoothService.getInstance(this).normalizedPosition.getValue();
        // Quality 0 counts as no fix, and a NaN latitude means no position has arrived yet.
        if (np == null || np.qualityNum == 0 || Double.isNaN(np.wgs84Lat)) {
            Toast.makeText(this, "无RTK定位数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Written as a DMS string, which parseAngle reads back in convert.
        etLat.setText(CoordinateConverter.degToDmsString(np.wgs84Lat));
        etLon.setText(CoordinateConverter.degToDmsString(np.wgs84Lon));
        etH.setText(fmt(CoordCalcActivity.groundAlt(np)));
        // Fills current N/E/Z right away; if setting has not loaded yet, convert returns false and
        // those fields keep their old text.
        convert();
    }

    /** B/L/H 完整时按当前坐标设置（不叠加已有平移）换算工程 N/E/Z 填入当前坐标 */
    private boolean convert() {
        double b = CoordCalcActivity.parseAngle(etLat);
        double l = CoordCalcActivity.parseAngle(etLon);
        double h = CoordCalcActivity.parse(etH);
        // A NaN in any of b, l or h makes the sum NaN, so one test covers all three inputs.
        if (setting == null || Double.isNaN(b + l + h)) return false;
        // neh[0] is N, neh[1] is E, neh[2] is Z.
        double[] neh = CoordTransformHelper.wgs84ToEngineering(setting, b, l, h, false);
        etCtN.setText(fmt(neh[0]));
        etCtE.setText(fmt(neh[1]));
        etCtZ.setText(fmt(neh[2]));
        return true;
    }

    private void calculate() {
        // Re-run so edited B/L/H are picked up; the result is ignored, so when B/L/H are
        // incomplete, hand-typed current N/E/Z are used as they are.
        convert();
        double[] ct = {CoordCalcActivity.parse(etCtN), CoordCalcActivity.parse(etCtE), CoordCalcActivity.parse(etCtZ)};
        double[] known = {CoordCalcActivity.parse(etKnownN), CoordCalcActivity.parse(etKnownE), CoordCalcActivity.parse(etKnownZ)};
        if (Double.isNaN(ct[0] + ct[1] + ct[2]) || Double.isNaN(known[0] + known[1] + known[2])) {
            Toast.makeText(this, "请先采集或输入基站坐标并选择已知点", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shift is known minus current: known N 1000.000 with current N 999.950 gives dN +0.050.
        shift = new double[]{known[0] - ct[0], known[1] - ct[1], known[2] - ct[2]};
        tvDn.setText("ΔN: " + DisplayFormatter.coordSM(this, shift[0]));
        tvDe.setText("ΔE: " + DisplayFormatter.coordSM(this, shift[1]));
        tvDz.setText("ΔZ: " + DisplayFormatter.coordSM(this, shift[2]));
        layoutResult.setVisibility(View.VISIBLE);
    }

    private void apply() {
        // A failed calculate returns before assigning shift, so an earlier successful shift stays
        // in place and can still be applied.
        if (shift == null) {
            Toast.makeText(this, "请先计算", Toast.LENGTH_SHORT).show();
            return;
        }
        // projectId is 0 when loadSetting found no project at all.
        if (setting == null || setting.projectId <= 0) {
            Toast.makeText(this, "无项目，无法保存平移量", Toast.LENGTH_SHORT).show();
            return;
        }
        // BluetoothService 监听 base_translate 偏好，随即按新平移量重算工程坐标
        BaseTranslate.save(setting.projectId, BaseTranslate.METHOD_BASE, shift[0], shift[1], shift[2]);
        Toast.makeText(this, "基站平移已应用", Toast.LENGTH_SHORT).show();
    }

    /**
     * Four decimals with Locale.US always use a dot, which Double.parseDouble in parse reads back.
     */
    private static String fmt(double v) {
        return String.format(Locale.US, "%.4f", v);
    }
}
