/*
 * Guides the user toward a target point by comparing each RTK fix with it. The target comes from
 * the typed X/Y/Z fields, from a picked control point of the current line, or from a row of an
 * imported point file chosen in the list or on the map. Every route writes the target into the
 * three input fields, and applyTarget parses them back, so the fields are the single source of the
 * target. Each fix and each target change recomputes ΔX, ΔY, ΔZ and the horizontal distance,
 * updates the map and feeds the distance alert. A single-thread executor loads the line data and
 * reads imported files off the UI thread.
 */
package com.velvono.roadapp.ui.rtk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.FileImportUtil;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.util.StakeAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 点放样
 *
 * 放样点来自输入的 X/Y/Z、当前线路的控制点、导入的点文件（点线面测量导出的「点名 X Y H」文本）
 * 或列表/地图点选；每个 RTK 解算显示当前 X/Y/H 与偏差（ΔX、ΔY = 当前 − 放样点，ΔZ = 设计 − 实测）及平距。
 */
public class PointStakeActivity extends BaseSubActivity {

    private PlaneMapView mapView;
    private TextView tvStatus, tvX, tvY, tvH, tvMeasureInfo;
    private EditText etStakeX, etStakeY, etStakeZ;

    /**
     * Imported points in file order. The list rows and the map's point set are built from it in
     * that same order, and selectStakePoint uses list positions and map click indices as indices
     * into it.
     */
    private final List<PlaneMapView.MeasuredPoint> stakePoints = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    /**
     * Replaced by the line loader's result; until then, the control point picker receives an empty
     * list.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();

    /**
     * The label shown with the deviation and on the map. Any edit of the fields resets it to the
     * generic name.
     */
    private String targetName = "放样点";
    /**
     * The target is parsed from the input fields. A NaN X or Y means there is no target, and the
     * deviation is then suppressed.
     */
    private double targetX = Double.NaN, targetY = Double.NaN, targetZ = Double.NaN;
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN;
    private boolean viewFitted = false;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final ActivityResultLauncher<Intent> importLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
                Uri uri = result.getData().getData();
                if (uri != null) importPoints(uri);
            });

    @Override protected int getTitleRes() { return R.string.rtk_point_stake; }
    @Override protected int getContentLayoutRes() { return R.layout.content_point_stake; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        mapView = content.findViewById(R.id.mapView);
        tvStatus = content.findViewById(R.id.tv_status);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        tvH = content.findViewById(R.id.tv_h);
        tvMeasureInfo = content.findViewById(R.id.tv_measure_info);
        etStakeX = content.findViewById(R.id.et_stake_x);
        etStakeY = content.findViewById(R.id.et_stake_y);
        etStakeZ = content.findViewById(R.id.et_stake_z);
        RtkStatusBar.bind(this, content);

        // 放样点列表：点击列表项或地图上的点即设为放样点
        ListView lv = content.findViewById(R.id.lv_stake_points);
        listAdapter = new ArrayAdapter<>(this, R.layout.item_measured_point, R.id.tv_measured_point, new ArrayList<>());
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener((p, v, pos, id) -> selectStakePoint(pos));
        mapView.setOnMeasuredPointClickListener(this::selectStakePoint);
        mapView.setHideCurrentPointLabel(true); // 当前点不标桩号 / 偏距

        // 输入的坐标即时生效
        TextWatcher typed = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            // Editing any field makes the typed values the target and drops a picked point's name.
            @Override public void afterTextChanged(Editable s) { targetName = "放样点"; applyTarget(); }
        };
        etStakeX.addTextChangedListener(typed);
        etStakeY.addTextChangedListener(typed);
        etStakeZ.addTextChangedListener(typed);

        content.findViewById(R.id.btn_control_point).setOnClickListener(v ->
                RtkStakePoints.pick(this, controlPoints, p -> setTarget(p.code, p.x, p.y, p.h)));
        content.findViewById(R.id.btn_import).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any file type is offered here; the extension is checked after picking, in
            // importPoints.
            intent.setType("*/*");
            importLauncher.launch(intent);
        });
        // 定位：有当前点则居中当前点，否则有放样点居中放样点，否则全图
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) mapView.centerOnPointSpan(currentX, currentY, 100.0);
            else if (!Double.isNaN(targetX) && !Double.isNaN(targetY)) mapView.centerOnPointSpan(targetX, targetY, 100.0);
            else mapView.showGlobalView();
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());

        RtkStakePoints.load(this, executor, (d, points) -> {
            controlPoints = points;
            RtkStakePoints.drawCenterLine(mapView, d.calculator, d.plane);
            tvStatus.setText(RtkStakePoints.lineStatus(d));
        });
        BluetoothService.getInstance(this).normalizedPosition.observe(this, np -> {
            if (np == null) return;
            currentX = np.engX; currentY = np.engY; currentH = np.engGroundH;
            tvX.setText("X: " + DisplayFormatter.coord(this, currentX));
            tvY.setText("Y: " + DisplayFormatter.coord(this, currentY));
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
            mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
            // 首个有效解算时把视图移到当前点
            if (!viewFitted && !Double.isNaN(currentX) && !Double.isNaN(currentY)) {
                mapView.centerOnPointSpan(currentX, currentY, 100.0);
                viewFitted = true;
            }
            // Recomputed on every fix so that the readout follows the user's movement.
            updateDeviation();
        });
    }

    private void selectStakePoint(int index) {
        // An out-of-range index, from the list or the map, is ignored.
        if (index < 0 || index >= stakePoints.size()) return;
        PlaneMapView.MeasuredPoint p = stakePoints.get(index);
        setTarget(p.name, p.x, p.y, p.h);
    }

    /** 填入输入框（经输入监听生效），再换上点名 */
    private void setTarget(String name, double x, double y, double h) {
        // Filling fires the watcher once per field, and each time it resets the name to the
        // default and applies the target. The real name is set only afterwards and applied once
        // more, so the final label is the picked name.
        RtkStakePoints.fill(etStakeX, etStakeY, etStakeZ, x, y, h);
        targetName = name;
        applyTarget();
        tvStatus.setText("放样点: " + name);
    }

    private void applyTarget() {
        targetX = RtkStakePoints.parse(etStakeX);
        targetY = RtkStakePoints.parse(etStakeY);
        targetZ = RtkStakePoints.parse(etStakeZ);
        if (Double.isNaN(targetX) || Double.isNaN(targetY)) {
            mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
        } else {
            mapView.setTargetPoint(targetX, targetY, targetZ);
            mapView.setTargetName(targetName);
        }
        updateDeviation();
    }

    private void updateDeviation() {
        // Without both a fix and a target X/Y, the map deviation is cleared and the alert is not
        // fed. A NaN target Z still passes this check and produces a NaN ΔZ.
        if (Double.isNaN(currentX) || Double.isNaN(currentY) || Double.isNaN(targetX) || Double.isNaN(targetY)) {
            mapView.setStakeDeviation(Double.NaN, Double.NaN, Double.NaN);
            tvMeasureInfo.setText("偏差: --");
            return;
        }
        // ΔX and ΔY are current minus target, while ΔZ is target minus current. For example,
        // target (100.00, 200.00, 12.00) with fix (100.50, 199.70, 11.80) gives ΔX 0.50, ΔY −0.30,
        // ΔZ 0.20 and distance √(0.25 + 0.09) ≈ 0.583.
        double dx = currentX - targetX, dy = currentY - targetY, dz = targetZ - currentH;
        mapView.setStakeDeviation(dx, dy, dz);
        tvMeasureInfo.setText(targetName + "  ΔX: " + DisplayFormatter.coordSM(this, dx)
                + "  ΔY: " + DisplayFormatter.coordSM(this, dy)
                + "  ΔZ: " + DisplayFormatter.coordSM(this, dz)
                + "  距离: " + DisplayFormatter.distM(this, Math.hypot(dx, dy)));
        StakeAlert.getInstance(this).notifyStakeDistance(targetX, targetY, Math.hypot(dx, dy));
    }

    /** 导入点文件（RtkStakePoints.readPoints）作为放样点列表 */
    private void importPoints(Uri uri) {
        executor.execute(() -> {
            // Only names ending in .txt or .csv are read; any other file ends with a toast and the
            // current list is kept.
            if (!FileImportUtil.hasAllowedExtension(FileImportUtil.resolveFileName(this, uri), ".txt", ".csv")) {
                runOnUiThread(() -> Toast.makeText(this, "仅支持导入 TXT/CSV 点文件", Toast.LENGTH_SHORT).show());
                return;
            }
            List<PlaneMapView.MeasuredPoint> points;
            try {
                points = RtkStakePoints.readPoints(this, uri);
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "导入失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
                return;
            }
            runOnUiThread(() -> {
                // The new file replaces the previous list entirely; nothing is merged.
                stakePoints.clear();
                stakePoints.addAll(points);
                listAdapter.clear();
                for (PlaneMapView.MeasuredPoint p : points) {
                    listAdapter.add(p.name + "  " + DisplayFormatter.coord(this, p.x) + ", "
                            + DisplayFormatter.coord(this, p.y) + ", " + DisplayFormatter.coord(this, p.h));
                }
                // The map receives a new list with the same points, not stakePoints itself.
                mapView.setMeasuredPoints(new ArrayList<>(points));
                // Centers on the first imported point with span 200.0; an empty file leaves the
                // view unchanged.
                if (!points.isEmpty()) mapView.centerOnPointSpan(points.get(0).x, points.get(0).y, 200.0);
                Toast.makeText(this, "已导入 " + points.size() + " 个点", Toast.LENGTH_SHORT).show();
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from accepting new tasks; line loads or imports already queued still
        // run.
        executor.shutdown();
    }
}
