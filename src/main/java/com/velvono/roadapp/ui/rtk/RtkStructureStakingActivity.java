/*
 * Builds structure staking on PlaneStakeoutActivity. After the parent loads the line, the
 * structures of the current line are read on the executor, turned into drawing data by
 * StructureShapes and put on the map. A tap on a structure point or its axis sets targetIndex and
 * targetPoint, which each later onPosition call reads to recompute the offsets and height
 * difference; while targetIndex is -1, only the parent's work runs.
 */
package com.velvono.roadapp.ui.rtk;

import android.view.View;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.survey.CenterLineCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RTK 构造物放样：在平面放样基础上绘制当前线路的构造物（桥涵），
 * 点击构造物的角点 / 中心 / 两端边中点或基准轴线作为目标，
 * 每个解算结果给出到目标的前后、左右偏差（目标 - 当前，即应移动的方向）与高差（实测 - 设计）。
 */
public class RtkStructureStakingActivity extends PlaneStakeoutActivity {

    /**
     * Indexed by tap point number, matching StructureShapes.point: 0 is the axis, 1 to 4 the
     * corners, 5 the centre, and 6 and 7 the end midpoints.
     */
    private static final String[] POINT_NAMES = {"轴线", "角点1", "角点2", "角点3", "角点4", "中心", "端点1", "端点2"};

    private final List<PlaneMapView.StructureDrawData> structures = new ArrayList<>();
    // 当前目标：构造物序号与激活点序号（0 = 基准轴线），-1 表示无
    private int targetIndex = -1, targetPoint = -1;

    @Override protected int getTitleRes() { return R.string.rtk_structure; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        // 点击构造物选取目标；中线点选不用
        mapView.setLineTapEnabled(false);
        mapView.setOnStructureTapListener(this::onStructureTap);
    }

    /** 父类加载线路后（同一单线程执行器顺序执行）加载构造物 */
    @Override
    protected void loadLines() {
        super.loadLines();
        executor.execute(() -> {
            // The calculator is read once so the whole load uses one instance. With no calculator
            // or no line, the structure list and the map are left as they were.
            CenterLineCalculator calc = calculator;
            if (calc == null || currentLineId == 0) return;
            List<Structure> list = WqxtDatabase.get(this).structureDao().getByRoadLine(currentLineId);
            List<PlaneMapView.StructureDrawData> out = StructureShapes.drawData(list, calc);
            runOnUiThread(() -> {
                // The list is replaced on the UI thread, where the tap handler reads it by the
                // index the map reports.
                structures.clear();
                structures.addAll(out);
                mapView.setStructures(out);
                if (tvStatus != null) tvStatus.setText("构造物 " + out.size() + " 个，点击角点、中心、端点或轴线选为目标");
            });
        });
    }

    // ==================== 目标选取 ====================

    /** 点击激活点或轴线：设为目标；再次点击同一目标则取消 */
    private void onStructureTap(int index, int pointIndex) {
        if (index == targetIndex && pointIndex == targetPoint) {
            targetIndex = -1;
            targetPoint = -1;
            targetX = Double.NaN;
            targetY = Double.NaN;
            mapView.clearStructureDeviation();
            mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
            tvDiff.setText("平差: --");
            tvStatus.setText("已取消目标");
            return;
        }
        targetIndex = index;
        targetPoint = pointIndex;
        PlaneMapView.StructureDrawData s = structures.get(index);
        tvStatus.setText("目标：" + s.station + " " + s.type + " " + POINT_NAMES[pointIndex]);
        // An axis target sets no target coordinates, because onPosition works out the foot of the
        // perpendicular from each new position instead.
        if (pointIndex > 0) {
            double[] p = StructureShapes.point(s, pointIndex);
            targetX = p[0];
            targetY = p[1];
            mapView.setTargetPoint(targetX, targetY, designZ(s, targetX, targetY));
            mapView.setTargetLabel(s.station, POINT_NAMES[pointIndex]);
        } else {
            mapView.setTargetPoint(Double.NaN, Double.NaN, Double.NaN);
        }
        BluetoothService.NormalizedPosition np = BluetoothService.getInstance(this).normalizedPosition.getValue();
        // Replaying the last known position updates the offsets at once instead of waiting for the
        // next fix.
        if (np != null) onPosition(np);
    }

    /** 设计高程：中心高程 + 纵坡 × 沿基准轴线（左端→右端）距中心的距离 */
    private static double designZ(PlaneMapView.StructureDrawData s, double x, double y) {
        double ax = s.rightEndX - s.leftEndX, ay = s.rightEndY - s.leftEndY;
        double len = Math.hypot(ax, ay);
        // t is the signed distance from the centre along the left-to-right axis; ends closer
        // together than 1e-9 give t 0 and so the centre elevation. For example, centre elevation
        // 100, slope 0.02 and a point 5 m toward the right end give 100.1.
        double t = len < 1e-9 ? 0 : ((x - s.centerX) * ax + (y - s.centerY) * ay) / len;
        return s.centerElev + s.longitudinalSlope * t;
    }

    // ==================== 实时偏差 ====================

    @Override
    protected void onPosition(BluetoothService.NormalizedPosition np) {
        super.onPosition(np);
        // The parent update runs first in every case; structure offsets are skipped when there is
        // no target or the position lacks an engineering X or Y.
        if (np == null || targetIndex < 0 || Double.isNaN(np.engX) || Double.isNaN(np.engY)) return;
        PlaneMapView.StructureDrawData s = structures.get(targetIndex);
        boolean axisFrame = targetPoint == 0;
        // 参考方向：目标为轴线时取轴线方向，否则取路线方向
        double az = axisFrame ? Math.atan2(s.rightEndY - s.leftEndY, s.rightEndX - s.leftEndX) : s.roadAzimuth;
        double ux = Math.cos(az), uy = Math.sin(az);
        double tx, ty;
        if (axisFrame) {
            // 轴线：目标为当前点在轴线上的垂足，前后量取到结构中心
            double t = (np.engX - s.centerX) * ux + (np.engY - s.centerY) * uy;
            tx = s.centerX + t * ux;
            ty = s.centerY + t * uy;
        } else {
            tx = targetX;
            ty = targetY;
        }
        double along = axisFrame ? (s.centerX - np.engX) * ux + (s.centerY - np.engY) * uy
                : (tx - np.engX) * ux + (ty - np.engY) * uy;
        // 左向为 (sin az, -cos az)，正值表示目标在左
        double left = (tx - np.engX) * uy - (ty - np.engY) * ux;
        double design = designZ(s, tx, ty);
        // A positive dz means the measured ground is above the design height.
        double dz = np.engGroundH - design;
        mapView.setStructureDeviation(along, left, dz, axisFrame);
        tvDesignZ.setText("设计高: " + DisplayFormatter.coord(this, design));
        tvDh.setText("高差: " + DisplayFormatter.coordS(this, dz));
        tvDiff.setText("平差: " + DisplayFormatter.distM(this, Math.hypot(tx - np.engX, ty - np.engY)));
        // In point mode a positive along reads 前. In axis mode along runs from the position to the
        // centre, so the wording flips and along 1.2 reads 后.
        String fb = (along >= 0) != axisFrame ? "前" : "后";
        tvStatus.setText(String.format(Locale.US, "%s %s %s：%s %s  %s %s  高差 %s",
                s.station, s.type, POINT_NAMES[targetPoint],
                fb, DisplayFormatter.distM(this, Math.abs(along)),
                left >= 0 ? "左" : "右", DisplayFormatter.distM(this, Math.abs(left)),
                DisplayFormatter.coordS(this, dz)));
    }
}
