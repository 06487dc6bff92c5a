/*
 * Runs a live cross-section stakeout screen. The line data, an alignment calculator plus slope
 * designs, is loaded once on a single background thread. After that, each RTK fix is turned into a
 * station and offset, the section for that station is rebuilt with the chosen slope, and the view
 * and readouts are refreshed. A fix that arrives before loading finishes is kept in lastFix and
 * replayed once loading ends or the slope changes. A breakpoint tapped in the view becomes the
 * target, and updateCapture reads it back from the view to compare with the latest fix.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 横断面放样：按实时定位反算桩号与偏距，显示当前桩号的断面（路面 + 所选边坡）、
 * 当前点的偏距 / 边坡平距 / 高差。点按断面折点设为目标（换桩号后跟随同一折点），点按空白取消。
 */
public class CrossSectionActivity extends BaseSubActivity {

    /**
     * prefs (file "rtk_stakeout") only remembers the chosen slope name; defaultPrefs is handed to
     * RtkSection.load.
     */
    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;

    private CrossSectionMapView crossSectionView;
    private Spinner spinnerSlope;
    private TextView tvStation, tvOffset, tvDesignZ, tvDh, tvDiff, tvSlopeDistance;
    private TextView tvCapture, tvCaptureDiff, tvX, tvStatus;

    /**
     * Null until loadLine's result reaches the UI thread; the spinner listener and onFix both
     * return early while it is null.
     */
    private RtkSection.LineData lineData;
    private SlopeDesign selectedSlope;
    /** 当前桩号的断面，首个定位前为 null */
    private RtkSection section;
    /**
     * Latest non-null fix. onFix(lastFix) replays it after a load or a slope change, and does
     * nothing while it is still null.
     */
    private BluetoothService.NormalizedPosition lastFix;
    /** 当前点偏距（右正左负） */
    private double currentOffset = Double.NaN;

    /**
     * A single thread, so loads run one at a time in the order submitted; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override protected int getTitleRes() { return R.string.rtk_cross_section; }
    @Override protected int getContentLayoutRes() { return R.layout.content_cross_section_stakeout; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        prefs = getSharedPreferences("rtk_stakeout", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        crossSectionView = content.findViewById(R.id.crossSectionView);
        spinnerSlope = content.findViewById(R.id.spinner_slope);
        tvStation = content.findViewById(R.id.tv_station);
        tvOffset = content.findViewById(R.id.tv_offset);
        tvDesignZ = content.findViewById(R.id.tv_design_z);
        tvDh = content.findViewById(R.id.tv_dh);
        tvDiff = content.findViewById(R.id.tv_diff);
        tvSlopeDistance = content.findViewById(R.id.tv_slope_distance);
        tvCapture = content.findViewById(R.id.tv_capture);
        tvCaptureDiff = content.findViewById(R.id.tv_capture_diff);
        tvX = content.findViewById(R.id.tv_x);
        tvStatus = content.findViewById(R.id.tv_status);

        RtkStatusBar.bind(this, content);

        spinnerSlope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // Ignores callbacks that come before the line is loaded or carry a position
                // outside the slope list.
                if (lineData == null || pos < 0 || pos >= lineData.slopes.size()) return;
                selectedSlope = lineData.slopes.get(pos);
                // A null name is stored as "未命名", the same fallback setupSlopeSpinner uses when it
                // matches the saved name.
                prefs.edit().putString("cs_slope_name",
                        selectedSlope.name != null ? selectedSlope.name : "未命名").apply();
                // 换边坡：重建断面并回到全局视图
                section = null;
                // Clearing section makes the replayed fix count as "first", so the view fits the
                // new section; with no fix yet this does nothing.
                onFix(lastFix);
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        // 点按折点 → 设为目标（视图已记下其下标）；点按空白 → 取消
        crossSectionView.setOnCaptureListener((offset, elev) -> {
            // The tapped offset and elevation become the target, and the capture readouts are
            // recomputed at once.
            crossSectionView.setTargetPoint(offset, elev);
            updateCapture();
        });
        crossSectionView.setOnCancelListener(() -> {
            crossSectionView.clearTargetPoint();
            updateCapture();
        });

        // 定位：有目标居中目标，否则居中当前点，再否则全局视图
        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            double tOff = crossSectionView.getTargetOffset();
            if (!Double.isNaN(tOff)) {
                crossSectionView.centerOnPoint(tOff, crossSectionView.getTargetElev());
            } else if (!Double.isNaN(currentOffset) && lastFix != null) {
                // Centers on the measured ground height at the current offset, not on the design
                // surface.
                crossSectionView.centerOnPoint(currentOffset, lastFix.engGroundH);
            } else {
                crossSectionView.showGlobalView();
            }
        });

        // With no target yet this fills the capture fields with "--".
        updateCapture();
        loadLine();

        // Fixes start arriving before loadLine finishes; onFix keeps them in lastFix until
        // lineData is ready.
        BluetoothService.getInstance(this).normalizedPosition.observe(this, this::onFix);
    }

    private void loadLine() {
        executor.execute(() -> {
            // The database work runs on the executor thread; only the result is handed to the UI
            // thread.
            RtkSection.LineData d = RtkSection.load(WqxtDatabase.get(this), defaultPrefs);
            runOnUiThread(() -> {
                // Assigned even when loading fails, so later fixes get past the lineData null
                // check and stop at the calculator check instead.
                lineData = d;
                if (d.error != null) {
                    Toast.makeText(this, d.error, Toast.LENGTH_SHORT).show();
                    tvStatus.setText(d.error);
                    return;
                }
                tvStatus.setText("当前线路：" + d.name);
                setupSlopeSpinner();
                // Replays any fix received during loading, now that the slope is chosen.
                onFix(lastFix);
            });
        });
    }

    /**
     * Fills the spinner from RtkSection.slopeNames and restores the slope saved under
     * "cs_slope_name", matching by name.
     */
    private void setupSlopeSpinner() {
        List<SlopeDesign> slopes = lineData.slopes;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_small,
                RtkSection.slopeNames(slopes));
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spinnerSlope.setAdapter(adapter);
        // With no slopes, selectedSlope keeps its previous value (null at first), and
        // RtkSection.build receives that.
        if (slopes.isEmpty()) return;
        int sel = 0;
        String saved = prefs.getString("cs_slope_name", null);
        // Runs only when a name is saved; the first equal name wins, and no match keeps index 0.
        for (int i = 0; saved != null && i < slopes.size(); i++) {
            String n = slopes.get(i).name != null ? slopes.get(i).name : "未命名";
            if (saved.equals(n)) { sel = i; break; }
        }
        // Set directly rather than left to the listener, so the onFix replay that follows uses
        // this slope.
        selectedSlope = slopes.get(sel);
        spinnerSlope.setSelection(sel, false);
    }

    /** 每个定位：反算桩号偏距 → 重建该桩号断面 → 当前点与各读数 */
    private void onFix(BluetoothService.NormalizedPosition np) {
        // Null fixes are dropped before lastFix is overwritten, so lastFix only ever holds a real
        // fix.
        if (np == null) return;
        lastFix = np;
        // The coordinates are shown even when no line is loaded or they are NaN.
        tvX.setText("X: " + DisplayFormatter.coord(this, np.engX) + "  Y: " + DisplayFormatter.coord(this, np.engY));
        if (lineData == null || lineData.calculator == null
                || Double.isNaN(np.engX) || Double.isNaN(np.engY)) return;

        // The inverse result is [station, offset], with the offset positive to the right.
        double[] inv = lineData.calculator.inverse(np.engX, np.engY);
        double station = inv[0];
        double offset = inv[1];
        currentOffset = offset;

        // Read before section is replaced. It is true on the first successful build and again
        // after a slope change.
        boolean first = section == null;
        RtkSection s = RtkSection.build(lineData, selectedSlope, station);
        tvStation.setText("桩号: " + RtkSection.formatStation(station));
        // An offset of exactly 0 is labelled right; −3.2 shows as "左" with 3.2.
        tvOffset.setText("偏距: " + (offset >= 0 ? "右" : "左") + DisplayFormatter.distM(this, Math.abs(offset)));
        // When no section can be built, the readouts show "--" while the previous section stays in
        // the view and in the section field.
        if (s == null) {
            tvDesignZ.setText("设计高: --");
            tvDh.setText("高差: --");
            tvSlopeDistance.setText("坡距: --");
            return;
        }
        section = s;
        s.show(crossSectionView);
        // 新断面的折点；已选目标由视图移到同一下标的新折点
        crossSectionView.setCapturePoints(s.breakpoints());
        // Only the first section is fitted to the screen, so later fixes keep the user's pan and
        // zoom.
        if (first) crossSectionView.showGlobalView();

        double h = np.engGroundH;
        double designZ = s.designElevAt(offset);
        double slopeDist = s.slopeDistance(offset, h);
        crossSectionView.setCurrentPoint(offset, h, s.centerH, station, designZ, slopeDist);

        tvDesignZ.setText("设计高: " + DisplayFormatter.coordM(this, designZ));
        // The height difference is measured minus design: h 105.20 against design 105.00 shows
        // +0.20.
        tvDh.setText("高差: " + DisplayFormatter.coordSM(this, h - designZ));
        tvSlopeDistance.setText("坡距: " + DisplayFormatter.distSM(this, slopeDist));
        // Refreshes the target difference with the new offset and height.
        updateCapture();
    }

    /** 目标折点与当前点的差：平距 |偏距差|，高差 = 实测 − 目标 */
    private void updateCapture() {
        // A target counts only when the view gives a non-negative index and both the target offset
        // and elevation are numbers.
        int idx = crossSectionView.getCapturedCaptureIndex();
        double tOff = crossSectionView.getTargetOffset();
        double tZ = crossSectionView.getTargetElev();
        if (idx < 0 || Double.isNaN(tOff) || Double.isNaN(tZ)) {
            tvCapture.setText("捕捉: --");
            tvCaptureDiff.setText("捕捉差: --");
            tvDiff.setText("平差: --");
            return;
        }
        tvCapture.setText("捕捉: " + (tOff >= 0 ? "右" : "左") + DisplayFormatter.distM(this, Math.abs(tOff))
                + "  " + DisplayFormatter.coordM(this, tZ));
        // Only the across-section distance is used and station is ignored: current 4.5 against
        // target −2.0 gives 6.5.
        double horiz = Double.isNaN(currentOffset) ? Double.NaN : Math.abs(currentOffset - tOff);
        // Measured minus target, NaN while no fix has been inverted.
        double dz = lastFix == null || Double.isNaN(currentOffset) ? Double.NaN : lastFix.engGroundH - tZ;
        tvCaptureDiff.setText("捕捉差: " + DisplayFormatter.distM(this, horiz)
                + " / " + DisplayFormatter.coordSM(this, dz));
        // Shows the same horizontal value as the capture difference.
        tvDiff.setText("平差: " + DisplayFormatter.distM(this, horiz));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescales the view's text each time the screen comes back to the front.
        crossSectionView.refreshTextScales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks, but a load already running still finishes and posts its
        // result.
        executor.shutdown();
    }
}
