/*
 * Captures RTK fixes as numbered control points of the current road line, shows them in a list and
 * on the map, reports polyline length or polygon area depending on the mode, and exports chosen
 * name groups as tab-separated text. The position observer keeps the latest fix in currentX/Y/H,
 * and capturePoint snapshots it. A single-thread executor runs the database insert, the next-code
 * lookups and the export reads in submit order, and each task hands its UI work back through
 * runOnUiThread. measuredPoints holds only the points captured while this screen is open, whereas
 * nextCode and export read every stored point of the line. The point name and the mode are saved
 * in preferences and restored on start.
 */
package com.velvono.roadapp.ui.rtk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.util.StakeAlert;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RTK 点测量：把当前 RTK 解算（X、Y、地面高）采集为当前线路的控制点「名称 + 序号」，列表与地图显示，
 * 按模式显示连线长度或面积，按分组导出文本（与全站仪点线面测量同格式）。
 * 连续采集开启时每个新解算自动采集一个点。
 */
public class PointMeasureActivity extends BaseSubActivity {

    private PlaneMapView mapView;
    private TextView tvStatus, tvX, tvY, tvH, tvMeasureInfo;
    private EditText etPointName;
    private Spinner spMode;
    private Button btnContinuous;

    private SharedPreferences prefs;
    /**
     * These stay NaN until the first fix arrives. Capture and the locate button check only X and Y
     * for NaN, and a NaN height is stored as 0 on capture.
     */
    private double currentX = Double.NaN, currentY = Double.NaN, currentH = Double.NaN;
    /**
     * Points captured in this session, in capture order. The map, the list and the length/area
     * readout are all built from it, and it is only touched on the UI thread.
     */
    private final List<PlaneMapView.MeasuredPoint> measuredPoints = new ArrayList<>();
    /**
     * Group prefixes ticked in the export dialog. They are filled on the UI thread before the
     * document picker opens and are read later by performExport.
     */
    private final List<String> exportSelected = new ArrayList<>();
    private ArrayAdapter<String> pointListAdapter;
    /**
     * Road line id from the loaded line data. It is 0 until that data arrives, and capture refuses
     * while it is not positive.
     */
    private long currentLineId = 0;
    private boolean continuous = false;
    /**
     * Lets only the first valid fix center the map; later fixes leave the view where the user put
     * it.
     */
    private boolean viewFitted = false;

    private static final String FILE_MARKER = "RTK点测量";
    private static final int MODE_LINE = 1, MODE_AREA = 2;
    /**
     * Equal to the spinner position in R.array.measure_modes, so the values 0..2 are also what is
     * saved under pm_mode.
     */
    private int measureMode = 0; // 0:点, 1:连线, 2:面积

    // 单线程：采集、标签刷新与导出按提交顺序执行
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Receives the create-document result. Only an OK result with a non-null URI starts the write.
     */
    private final ActivityResultLauncher<Intent> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) performExport(uri);
                }
            });

    @Override protected int getTitleRes() { return R.string.rtk_point_measure; }
    @Override protected int getContentLayoutRes() { return R.layout.content_point_measure; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        prefs = getSharedPreferences("rtk_point_measure", MODE_PRIVATE);
        mapView = content.findViewById(R.id.mapView);
        mapView.setMeasurePinMode(true);
        mapView.setHideCurrentPointLabel(true); // 只显示下一点号标注
        tvStatus = content.findViewById(R.id.tv_status);
        etPointName = content.findViewById(R.id.et_point_name);
        spMode = content.findViewById(R.id.sp_mode);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        tvH = content.findViewById(R.id.tv_h);
        tvMeasureInfo = content.findViewById(R.id.tv_measure_info);
        btnContinuous = content.findViewById(R.id.btn_continuous_collect);
        RtkStatusBar.bind(this, content);

        // A mutable ArrayList backs the adapter so that clear() and add() in refreshPointList can
        // change it.
        pointListAdapter = new ArrayAdapter<>(this, R.layout.item_measured_point, R.id.tv_measured_point, new ArrayList<>());
        ((ListView) content.findViewById(R.id.lv_measured_points)).setAdapter(pointListAdapter);

        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this, R.array.measure_modes, R.layout.item_spinner_small);
        modeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_small);
        spMode.setAdapter(modeAdapter);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner position is used directly as measureMode and is saved on every
                // selection.
                measureMode = pos;
                mapView.setMeasureMode(measureMode);
                updateMeasureInfo();
                prefs.edit().putInt("pm_mode", measureMode).apply();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        etPointName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Each edit queues a new next-code lookup on the executor and saves the raw text.
                updateFollowLabel();
                prefs.edit().putString("pm_name", s == null ? "" : s.toString()).apply();
            }
        });

        content.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // Centers on the latest fix with span 100.0 when X and Y are known; otherwise it falls
            // back to the global view.
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) mapView.centerOnPointSpan(currentX, currentY, 100.0);
            else mapView.showGlobalView();
        });
        content.findViewById(R.id.btn_reset_view).setOnClickListener(v -> mapView.showGlobalView());
        content.findViewById(R.id.btn_capture).setOnClickListener(v -> capturePoint(false));
        content.findViewById(R.id.btn_export).setOnClickListener(v -> exportPoints());
        btnContinuous.setOnClickListener(v -> setContinuous(!continuous));

        // Restoring the name fires the text watcher, which refreshes the follow label straight
        // away.
        etPointName.setText(prefs.getString("pm_name", ""));
        int mode = prefs.getInt("pm_mode", 0);
        // A saved mode outside 0..2 is ignored, and the spinner keeps its default.
        if (mode >= 0 && mode <= 2) spMode.setSelection(mode);

        // Once the line data is loaded, the line id is known, so the follow label is recomputed
        // against that line's stored points.
        RtkStakePoints.load(this, executor, (d, points) -> {
            currentLineId = d.lineId;
            updateFollowLabel();
            RtkStakePoints.drawCenterLine(mapView, d.calculator, d.plane);
            tvStatus.setText(RtkStakePoints.lineStatus(d));
        });
        // Each new position updates the readouts and the map marker. In continuous mode, every fix
        // with valid X and Y queues one capture.
        BluetoothService.getInstance(this).normalizedPosition.observe(this, np -> {
            if (np == null) return;
            currentX = np.engX; currentY = np.engY; currentH = np.engGroundH;
            tvX.setText("X: " + DisplayFormatter.coord(this, currentX));
            tvY.setText("Y: " + DisplayFormatter.coord(this, currentY));
            tvH.setText("Z: " + DisplayFormatter.coord(this, currentH));
            mapView.setCurrentPoint(currentX, currentY, 0, 0, Double.NaN, Double.NaN);
            if (!viewFitted && !Double.isNaN(currentX) && !Double.isNaN(currentY)) {
                mapView.centerOnPointSpan(currentX, currentY, 100.0);
                viewFitted = true;
            }
            if (continuous && !Double.isNaN(currentX) && !Double.isNaN(currentY)) capturePoint(true);
        });
    }

    /**
     * Only flips the flag and the labels; the captures themselves are triggered in the position
     * observer.
     */
    private void setContinuous(boolean on) {
        continuous = on;
        btnContinuous.setText(on ? "停止连续" : "连续采集");
        tvStatus.setText(on ? "连续采集中：每个新解算自动采集一点" : "连续采集已停止");
    }

    // ==================== 采集 ====================

    /** 下一点号 = 名称 + (该线路同名称点中最大序号 + 1)；须在工作线程调用 */
    private String nextCode(String name) {
        // Scans every stored point of the line. A code counts when it starts with the name and the
        // rest parses as an integer. For example, name P with P3 and P12 stored gives P13; PA1 is
        // skipped through the caught parse error; and with no match the result is P1.
        List<ControlPoint> existing = WqxtDatabase.get(this).controlPointDao().getByRoadLine(currentLineId);
        int maxSeq = 0;
        if (existing != null) for (ControlPoint p : existing) {
            // A null code becomes empty and never matches, because callers pass only non-empty
            // trimmed names.
            String code = p.code == null ? "" : p.code.trim();
            if (code.startsWith(name)) {
                try { maxSeq = Math.max(maxSeq, Integer.parseInt(code.substring(name.length()))); }
                catch (Exception ignored) {}
            }
        }
        return name + (maxSeq + 1);
    }

    /** 采集当前位置；auto 为连续采集（提示受「自动追踪成线提示」开关控制） */
    private void capturePoint(boolean auto) {
        // Validation runs on the UI thread before anything is queued. In auto mode, a missing name
        // or line also stops continuous capture; otherwise the same toast would come back on every
        // fix.
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) {
            Toast.makeText(this, "暂无有效RTK解算坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = etPointName.getText().toString().trim();
        if (name.isEmpty()) {
            if (auto) setContinuous(false);
            Toast.makeText(this, "请输入采集名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentLineId <= 0) {
            if (auto) setContinuous(false);
            Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Snapshots the fix and line id now, because the fields keep changing while the task waits
        // on the executor.
        final double x = currentX, y = currentY, h = currentH;
        final long lineId = currentLineId;
        executor.execute(() -> {
            try {
                // The code is computed and inserted inside one task. Since the executor has a
                // single thread, two queued captures cannot read the same maximum sequence number.
                final String code = nextCode(name);
                ControlPoint cp = new ControlPoint();
                // A NaN height is stored as 0, and the list and map show that stored value.
                cp.roadLineId = lineId; cp.code = code; cp.x = x; cp.y = y; cp.h = Double.isNaN(h) ? 0 : h;
                WqxtDatabase.get(this).controlPointDao().insert(cp);
                // Recomputed after the insert so that the follow label shows the code the next
                // capture will get.
                final String next = nextCode(name);
                final double elev = cp.h;
                runOnUiThread(() -> {
                    measuredPoints.add(new PlaneMapView.MeasuredPoint(code, x, y, elev));
                    refreshPointList();
                    mapView.setMeasuredPoints(measuredPoints);
                    mapView.setFollowRightText(next);
                    updateMeasureInfo();
                    // Continuous captures give the auto-line alert and no toast; manual captures
                    // give the collect alert plus a toast with the code.
                    if (auto) StakeAlert.getInstance(this).notifyAutoLine();
                    else StakeAlert.getInstance(this).notifyCollect();
                    if (!auto) Toast.makeText(this, "已采集: " + code, Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup or insert only shows a toast; nothing is added to
                // measuredPoints.
                runOnUiThread(() -> Toast.makeText(this, "采集失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void refreshPointList() {
        // Rebuilds every row from measuredPoints, so list order equals capture order.
        pointListAdapter.clear();
        for (PlaneMapView.MeasuredPoint mp : measuredPoints) {
            pointListAdapter.add(mp.name + "  X: " + DisplayFormatter.coord(this, mp.x)
                    + "  Y: " + DisplayFormatter.coord(this, mp.y)
                    + "  Z: " + DisplayFormatter.coord(this, mp.h));
        }
    }

    private void updateFollowLabel() {
        String name = etPointName.getText().toString().trim();
        // With an empty name, no database read is queued and the label asks for a name instead.
        if (name.isEmpty()) {
            mapView.setFollowRightText("输入点名称");
            return;
        }
        executor.execute(() -> {
            try {
                String next = nextCode(name);
                runOnUiThread(() -> mapView.setFollowRightText(next));
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /** 连线：按采集顺序的折线总长；面积：闭合多边形鞋带公式 */
    private void updateMeasureInfo() {
        int n = measuredPoints.size();
        // Sums straight segments between consecutive points without closing the ring. For example,
        // (0,0), (3,4), (3,10) gives 5 + 6 = 11.
        if (measureMode == MODE_LINE && n >= 2) {
            double total = 0;
            for (int i = 0; i < n - 1; i++) {
                PlaneMapView.MeasuredPoint a = measuredPoints.get(i), b = measuredPoints.get(i + 1);
                total += Math.hypot(a.x - b.x, a.y - b.y);
            }
            tvMeasureInfo.setText("线长: " + DisplayFormatter.dist(this, total) + " m");
        } else if (measureMode == MODE_AREA && n >= 3) {
            double area = 0;
            // Each point is paired with the next, and the last wraps to the first. For the square
            // (0,0), (10,0), (10,10), (0,10) the terms are 0, 100, 100 and 0, giving 200 / 2 =
            // 100. Taking the absolute value makes the result the same whichever direction the
            // points run.
            for (int i = 0; i < n; i++) {
                PlaneMapView.MeasuredPoint a = measuredPoints.get(i), b = measuredPoints.get((i + 1) % n);
                area += a.x * b.y - b.x * a.y;
            }
            tvMeasureInfo.setText("面积: " + DisplayFormatter.dist(this, Math.abs(area) / 2.0) + " m²");
        } else {
            // In point mode, or with too few points for the chosen mode, only the count is shown.
            tvMeasureInfo.setText("已测: " + n);
        }
    }

    // ==================== 导出 ====================

    private void exportPoints() {
        // Reads every stored point of the current line, not just this session's captures, so
        // points collected on earlier visits can also be grouped and exported.
        executor.execute(() -> {
            List<ControlPoint> all = WqxtDatabase.get(this).controlPointDao().getByRoadLine(currentLineId);
            if (all == null || all.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "暂无采集点", Toast.LENGTH_SHORT).show());
                return;
            }
            // 分组 = 点号去掉尾随数字，按各组最后出现位置倒序
            Map<String, Integer> lastIdx = new LinkedHashMap<>();
            Map<String, Integer> counts = new LinkedHashMap<>();
            // Later indices overwrite earlier ones, so lastIdx ends at each prefix's last row,
            // while LinkedHashMap keeps first-seen order. For example, P1, Q1, P2 gives P→2 and
            // Q→1 with counts P=2 and Q=1, and the sort then lists P first.
            for (int i = 0; i < all.size(); i++) {
                String prefix = prefixOf(all.get(i).code);
                lastIdx.put(prefix, i);
                counts.merge(prefix, 1, Integer::sum);
            }
            List<String> groups = new ArrayList<>(lastIdx.keySet());
            groups.sort((a, b) -> Integer.compare(lastIdx.get(b), lastIdx.get(a)));
            runOnUiThread(() -> showExportGroupDialog(groups, counts));
        });
    }

    private void showExportGroupDialog(List<String> groups, Map<String, Integer> counts) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. For example, density 2.0 gives 32 px on the sides and 16 px on
        // top.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad / 2, pad, 0);
        List<CheckBox> boxes = new ArrayList<>();
        // Boxes are created in groups order, so box j stands for groups.get(j) when the choice is
        // read back.
        for (int i = 0; i < groups.size(); i++) {
            CheckBox cb = new CheckBox(this);
            cb.setText(groups.get(i) + "（" + counts.get(groups.get(i)) + "）");
            cb.setChecked(i == 0); // 默认选第一组
            boxes.add(cb);
            container.addView(cb);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(container);
        new AlertDialog.Builder(this)
                .setTitle("选择导出分组")
                .setView(sv)
                .setNegativeButton("取消", null)
                .setPositiveButton("导出", (d, w) -> {
                    // The choice is kept in a field because the write happens only after the
                    // picker returns through exportLauncher.
                    exportSelected.clear();
                    for (int j = 0; j < boxes.size(); j++) if (boxes.get(j).isChecked()) exportSelected.add(groups.get(j));
                    // Returning here closes the dialog without exporting, so the user has to open
                    // it again.
                    if (exportSelected.isEmpty()) {
                        Toast.makeText(this, "请至少勾选一组", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    // The suggested name is the marker, an underscore, a yyyyMMdd_HHmmss timestamp
                    // and .txt; the user can change it in the picker.
                    intent.putExtra(Intent.EXTRA_TITLE, FILE_MARKER + "_"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".txt");
                    exportLauncher.launch(intent);
                })
                .show();
    }

    /** 点号去掉尾随数字，如 "P12" → "P" */
    private static String prefixOf(String code) {
        // A null code falls into the empty-prefix group. A code made only of digits, such as 12,
        // also gives the empty prefix, and K1+200 gives K1+.
        if (code == null) return "";
        int i = code.length();
        while (i > 0 && Character.isDigit(code.charAt(i - 1))) i--;
        return code.substring(0, i);
    }

    /** 写文本：标记行、表头、选中分组的「点名 X Y H」行 */
    private void performExport(Uri uri) {
        executor.execute(() -> {
            // Both streams close through try-with-resources. Any exception, including one caused
            // by the resolver returning no stream, ends in the failure toast.
            try (OutputStream os = getContentResolver().openOutputStream(uri);
                 OutputStreamWriter w = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                // The marker line comes first, then the tab-separated header; each point row uses
                // the same tab layout.
                sb.append(FILE_MARKER).append('\n');
                sb.append("点名\tX(北,m)\tY(东,m)\tH(高程,m)\n");
                // The line's points are read again at write time and filtered by prefix, so the
                // rows keep the order in which the DAO returns them, not the group order.
                List<ControlPoint> all = WqxtDatabase.get(this).controlPointDao().getByRoadLine(currentLineId);
                if (all != null) for (ControlPoint p : all) {
                    if (!exportSelected.contains(prefixOf(p.code))) continue;
                    sb.append(p.code).append('\t')
                      .append(DisplayFormatter.coord(this, p.x)).append('\t')
                      .append(DisplayFormatter.coord(this, p.y)).append('\t')
                      .append(DisplayFormatter.coord(this, p.h)).append('\n');
                }
                w.write(sb.toString());
                w.flush();
                runOnUiThread(() -> Toast.makeText(this, "采集点已导出", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.refreshTextScales();
        updateMeasureInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from accepting new tasks; captures or exports already queued still
        // run to completion.
        executor.shutdown();
    }
}
