/*
 * Sets up a total-station occupation: the station and backsight coordinates are picked from
 * control points or typed in, along with the instrument and prism heights, and the screen shows
 * the backsight azimuth, horizontal distance, instrument elevation and height difference. Every
 * change, whether a spinner pick, a hand edit or a restored selection, goes through
 * autoCalculateAndSave, which recomputes the results and writes the station values to the
 * "survey_station" preferences. At startup, saved values are restored first. A road line is then
 * chosen, and its control points fill both spinners; the database reads run on one background
 * executor, and their results are posted back to the UI thread. The suppressTextChange and
 * suppressSpinnerChange flags stop code-driven field and spinner updates from being taken as user
 * edits.
 */
package com.velvono.roadapp.ui.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StationSetupActivity extends BaseSubActivity {

    private Spinner spinnerStationPoint;
    private Spinner spinnerBacksightPoint;
    private EditText etStationX, etStationY, etStationH;
    private EditText etBacksightX, etBacksightY, etBacksightH;
    private EditText etInstrumentHeight, etPrismHeight;
    private TextView tvAzimuth, tvDistance, tvElevation;
    private Button btnCalculate;

    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;

    /**
     * Spinner positions 0 to size-1 map to these points, and position size is the trailing
     * manual-input entry. With three points the adapter holds four items, and index 3 means
     * manual.
     */
    private List<RoadLine> roadLines = new ArrayList<>();
    private List<ControlPoint> controlPoints = new ArrayList<>();
    /**
     * One adapter backs both spinners, so both list the same entries in the same order.
     */
    private ArrayAdapter<String> pointAdapter;

    /**
     * 0 means no road line has been chosen, and loadControlPoints does nothing while it stays 0.
     */
    private long currentLineId = 0;
    /**
     * Set while code writes into the fields. The text watchers then neither recompute nor treat
     * the write as a hand edit.
     */
    private boolean suppressTextChange = false;
    /**
     * Set around code-driven setSelection calls, so a selection callback raised during them
     * returns at once.
     */
    private boolean suppressSpinnerChange = false;
    /**
     * Code of the control point the coordinates came from; empty means they were typed or never
     * chosen. It is saved with the station data and matched again when the points load.
     */
    private String savedStationPointCode = "";
    private String savedBacksightPointCode = "";

    private BluetoothService bluetoothService;

    /**
     * Runs the database reads one at a time off the UI thread. It is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Station X, Y and H are stored as the long bits of a double, the two heights as floats, and
     * the point codes as strings.
     */
    private static final String PREF_STATION_X = "station_x";
    private static final String PREF_STATION_Y = "station_y";
    private static final String PREF_STATION_H = "station_h";
    private static final String PREF_INSTRUMENT_HEIGHT = "instrument_height";
    private static final String PREF_PRISM_HEIGHT = "prism_height";
    private static final String PREF_STATION_POINT_CODE = "station_point_code";
    private static final String PREF_BACKSIGHT_POINT_CODE = "backsight_point_code";

    @Override
    protected int getTitleRes() {
        return R.string.survey_station_setup;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_station_setup;
    }

    @Override
    protected void onContentReady(View root) {
        super.onContentReady(root);

        // Station values live in their own private file, while the current project id is read from
        // the app's default preferences.
        prefs = getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        spinnerStationPoint = root.findViewById(R.id.spinner_station_point);
        spinnerBacksightPoint = root.findViewById(R.id.spinner_backsight_point);
        etStationX = root.findViewById(R.id.et_station_x);
        etStationY = root.findViewById(R.id.et_station_y);
        etStationH = root.findViewById(R.id.et_station_h);
        etBacksightX = root.findViewById(R.id.et_backsight_x);
        etBacksightY = root.findViewById(R.id.et_backsight_y);
        etBacksightH = root.findViewById(R.id.et_backsight_h);
        etInstrumentHeight = root.findViewById(R.id.et_instrument_height);
        etPrismHeight = root.findViewById(R.id.et_prism_height);
        tvAzimuth = root.findViewById(R.id.tv_azimuth);
        tvDistance = root.findViewById(R.id.tv_distance);
        tvElevation = root.findViewById(R.id.tv_elevation);
        btnCalculate = root.findViewById(R.id.btn_calculate);

        pointAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        pointAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStationPoint.setAdapter(pointAdapter);
        spinnerBacksightPoint.setAdapter(pointAdapter);

        spinnerStationPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (suppressSpinnerChange) return;
                // Picking a control point copies its coordinates, at four decimals, into the
                // station fields and remembers its code. The manual entry at position
                // controlPoints.size() is out of range, so it leaves the fields as they are.
                if (position >= 0 && position < controlPoints.size()) {
                    ControlPoint cp = controlPoints.get(position);
                    // Without the flag, each setText would fire manualWatcher, which would clear
                    // the code just chosen and move the spinner to the manual entry.
                    suppressTextChange = true;
                    etStationX.setText(String.format(Locale.US, "%.4f", cp.x));
                    etStationY.setText(String.format(Locale.US, "%.4f", cp.y));
                    etStationH.setText(String.format(Locale.US, "%.4f", cp.h));
                    suppressTextChange = false;
                    savedStationPointCode = cp.code;
                    autoCalculateAndSave();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerBacksightPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (suppressSpinnerChange) return;
                // Same handling as the station spinner, applied to the backsight fields and the
                // backsight code.
                if (position >= 0 && position < controlPoints.size()) {
                    ControlPoint cp = controlPoints.get(position);
                    suppressTextChange = true;
                    etBacksightX.setText(String.format(Locale.US, "%.4f", cp.x));
                    etBacksightY.setText(String.format(Locale.US, "%.4f", cp.y));
                    etBacksightH.setText(String.format(Locale.US, "%.4f", cp.h));
                    suppressTextChange = false;
                    savedBacksightPointCode = cp.code;
                    autoCalculateAndSave();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        btnCalculate.setOnClickListener(v -> calculate());

        bluetoothService = BluetoothService.getInstance(this);
        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            // The instrument's prism height replaces the field only while the link is connected
            // and the reading is a number. Because the flag keeps heightWatcher quiet, this write
            // does not by itself recompute or save.
            if (data != null && bluetoothService.isConnected() && !Double.isNaN(data.prismHeight)) {
                suppressTextChange = true;
                etPrismHeight.setText(String.format(Locale.US, "%.3f", data.prismHeight));
                suppressTextChange = false;
            }
        });

        // Editing coordinates by hand switches the spinner to the trailing "manual input" entry
        TextWatcher manualWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (suppressTextChange) return;
                savedStationPointCode = "";
                // Only a spinner sitting on a real point is moved, to the manual entry at index
                // controlPoints.size(). With no points loaded there is nothing to move.
                if (!controlPoints.isEmpty() && spinnerStationPoint.getSelectedItemPosition() < controlPoints.size()) {
                    suppressSpinnerChange = true;
                    spinnerStationPoint.setSelection(controlPoints.size());
                    suppressSpinnerChange = false;
                }
                autoCalculateAndSave();
            }
        };
        TextWatcher backsightWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (suppressTextChange) return;
                savedBacksightPointCode = "";
                // Same switch to the manual entry, for the backsight spinner.
                if (!controlPoints.isEmpty() && spinnerBacksightPoint.getSelectedItemPosition() < controlPoints.size()) {
                    suppressSpinnerChange = true;
                    spinnerBacksightPoint.setSelection(controlPoints.size());
                    suppressSpinnerChange = false;
                }
                autoCalculateAndSave();
            }
        };
        TextWatcher heightWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Height edits recompute and save without touching the chosen point codes.
            @Override public void afterTextChanged(Editable s) { if (!suppressTextChange) autoCalculateAndSave(); }
        };
        etStationX.addTextChangedListener(manualWatcher);
        etStationY.addTextChangedListener(manualWatcher);
        etStationH.addTextChangedListener(manualWatcher);
        etBacksightX.addTextChangedListener(backsightWatcher);
        etBacksightY.addTextChangedListener(backsightWatcher);
        etBacksightH.addTextChangedListener(backsightWatcher);
        etInstrumentHeight.addTextChangedListener(heightWatcher);
        etPrismHeight.addTextChangedListener(heightWatcher);

        // Saved codes must be in place before loadLines, because loadControlPoints matches the new
        // point list against them.
        loadSavedStationData();
        loadLines();
    }

    /**
     * Station coordinates are restored only if X or Y is non-zero, so a never-saved station leaves
     * those fields empty. Both heights default to the settings' 仪器高 / 棱镜高. Backsight coordinates have no keys and come
     * back only through a matching backsight point code.
     */
    private void loadSavedStationData() {
        // The watchers stay quiet during the restore, so nothing is recomputed or saved over the
        // stored values here.
        suppressTextChange = true;
        double sx = stationCoord(prefs, PREF_STATION_X);
        double sy = stationCoord(prefs, PREF_STATION_Y);
        double sh = stationCoord(prefs, PREF_STATION_H);
        AppSettings settings = AppSettings.getInstance(this);
        double ih = prefs.getFloat(PREF_INSTRUMENT_HEIGHT, settings.getInstrumentHeight());
        double ph = prefs.getFloat(PREF_PRISM_HEIGHT, settings.getPrismHeight());
        savedStationPointCode = prefs.getString(PREF_STATION_POINT_CODE, "");
        savedBacksightPointCode = prefs.getString(PREF_BACKSIGHT_POINT_CODE, "");
        if (sx != 0 || sy != 0) {
            etStationX.setText(String.format(Locale.US, "%.4f", sx));
            etStationY.setText(String.format(Locale.US, "%.4f", sy));
            etStationH.setText(String.format(Locale.US, "%.4f", sh));
        }
        etInstrumentHeight.setText(String.format(Locale.US, "%.2f", ih));
        etPrismHeight.setText(String.format(Locale.US, "%.2f", ph));
        suppressTextChange = false;
    }

    /**
     * Station X, Y and H are kept as the bits of a double in a long: a float keeps only about
     * seven significant digits, which leaves grid coordinates of millions of metres decimetres off.
     * A value stored earlier as a float is still read; a missing one reads as 0.
     */
    static double stationCoord(SharedPreferences prefs, String key) {
        // The raw map is read because getLong throws ClassCastException on a key stored as a
        // float.
        Object v = prefs.getAll().get(key);
        // For example, a long holding the bits of 3512345.6789 comes back exactly, while a float
        // of the same value comes back as 3512345.75.
        return v instanceof Long ? Double.longBitsToDouble((Long) v) : v instanceof Float ? (Float) v : 0;
    }

    /**
     * Writes only when all five station and height fields parse. An empty or malformed field
     * leaves the previously stored values in place.
     */
    private void saveStationData() {
        try {
            double sx = Double.parseDouble(etStationX.getText().toString().trim());
            double sy = Double.parseDouble(etStationY.getText().toString().trim());
            double sh = Double.parseDouble(etStationH.getText().toString().trim());
            double ih = Double.parseDouble(etInstrumentHeight.getText().toString().trim());
            double ph = Double.parseDouble(etPrismHeight.getText().toString().trim());
            // apply updates memory at once and writes to disk in the background, so it can run on
            // each keystroke on the UI thread.
            prefs.edit()
                .putLong(PREF_STATION_X, Double.doubleToLongBits(sx))
                .putLong(PREF_STATION_Y, Double.doubleToLongBits(sy))
                .putLong(PREF_STATION_H, Double.doubleToLongBits(sh))
                .putFloat(PREF_INSTRUMENT_HEIGHT, (float) ih)
                .putFloat(PREF_PRISM_HEIGHT, (float) ph)
                .putString(PREF_STATION_POINT_CODE, savedStationPointCode)
                .putString(PREF_BACKSIGHT_POINT_CODE, savedBacksightPointCode)
                .apply();
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Chooses the road line on the executor in this order: the active line of the current project
     * if a positive project id is set, then the first active line among all lines, then the first
     * line. With no lines at all, it shows a toast and leaves currentLineId at 0.
     */
    private void loadLines() {
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            RoadLine line = null;

            long projectId = defaultPrefs.getLong("current_project_id", 0);
            if (projectId > 0) {
                line = db.roadLineDao().getActiveByProject(projectId);
            }
            if (line == null) {
                List<RoadLine> lines = db.roadLineDao().getAll();
                if (!lines.isEmpty()) {
                    for (RoadLine l : lines) {
                        if (l.isActive) { line = l; break; }
                    }
                    if (line == null) line = lines.get(0);
                }
            }

            RoadLine finalLine = line;
            // currentLineId is set on the UI thread, and loadControlPoints then queues the point
            // query on the same executor.
            runOnUiThread(() -> {
                if (finalLine == null) {
                    currentLineId = 0;
                    Toast.makeText(this, "无可用线路，请先导入数据", Toast.LENGTH_SHORT).show();
                } else {
                    currentLineId = finalLine.id;
                    loadControlPoints();
                }
            });
        });
    }

    private void loadControlPoints() {
        // Returns early once onDestroy has shut the executor down, since execute would then throw
        // RejectedExecutionException.
        if (currentLineId == 0 || executor.isShutdown()) return;
        executor.execute(() -> {
            controlPoints = WqxtDatabase.get(this).controlPointDao().getByRoadLine(currentLineId);
            // The codes are read on the worker thread before posting. Matching therefore uses the
            // values they held when the query finished.
            String savedStPoint = savedStationPointCode;
            String savedBsPoint = savedBacksightPointCode;
            runOnUiThread(() -> {
                pointAdapter.clear();
                // With no points, the adapter holds only the manual entry, both spinners sit on
                // it, and no calculation runs.
                if (controlPoints.isEmpty()) {
                    pointAdapter.add("手动输入");
                    Toast.makeText(this, "当前线路无控制点数据", Toast.LENGTH_SHORT).show();
                    suppressSpinnerChange = true;
                    spinnerStationPoint.setSelection(0);
                    spinnerBacksightPoint.setSelection(0);
                    suppressSpinnerChange = false;
                } else {
                    for (ControlPoint cp : controlPoints) {
                        // Labels show each code with X and Y to two decimals, kept in the same
                        // order as controlPoints so positions line up.
                        pointAdapter.add(cp.code + " (X=" + String.format("%.2f", cp.x) + ", Y=" + String.format("%.2f", cp.y) + ")");
                    }
                    pointAdapter.add("手动输入");

                    suppressSpinnerChange = true;
                    // The default is the manual entry. A saved code that matches a point selects
                    // it and refreshes the fields from the database; for example, saved code K3
                    // with points K1, K2, K3 gives index 2. A code no longer present leaves the
                    // fields as restored.
                    int stIdx = controlPoints.size();
                    if (!savedStPoint.isEmpty()) {
                        for (int i = 0; i < controlPoints.size(); i++) {
                            if (controlPoints.get(i).code.equals(savedStPoint)) {
                                stIdx = i;
                                ControlPoint cp = controlPoints.get(i);
                                suppressTextChange = true;
                                etStationX.setText(String.format(Locale.US, "%.4f", cp.x));
                                etStationY.setText(String.format(Locale.US, "%.4f", cp.y));
                                etStationH.setText(String.format(Locale.US, "%.4f", cp.h));
                                suppressTextChange = false;
                                break;
                            }
                        }
                    }
                    spinnerStationPoint.setSelection(stIdx);

                    int bsIdx = controlPoints.size();
                    if (!savedBsPoint.isEmpty()) {
                        for (int i = 0; i < controlPoints.size(); i++) {
                            if (controlPoints.get(i).code.equals(savedBsPoint)) {
                                bsIdx = i;
                                ControlPoint cp = controlPoints.get(i);
                                suppressTextChange = true;
                                etBacksightX.setText(String.format(Locale.US, "%.4f", cp.x));
                                etBacksightY.setText(String.format(Locale.US, "%.4f", cp.y));
                                etBacksightH.setText(String.format(Locale.US, "%.4f", cp.h));
                                suppressTextChange = false;
                                break;
                            }
                        }
                    }
                    spinnerBacksightPoint.setSelection(bsIdx);
                    suppressSpinnerChange = false;

                    // Runs once after both spinners are set, so the results and the saved data
                    // reflect the restored selection.
                    autoCalculateAndSave();
                }
            });
        });
    }

    /**
     * Needs all eight fields to parse. If any one is empty or not a number, it returns without
     * touching the results or saving.
     */
    private void autoCalculateAndSave() {
        double sx, sy, sh, bx, by, bh, ih, ph;
        try {
            sx = Double.parseDouble(etStationX.getText().toString().trim());
            sy = Double.parseDouble(etStationY.getText().toString().trim());
            sh = Double.parseDouble(etStationH.getText().toString().trim());
            bx = Double.parseDouble(etBacksightX.getText().toString().trim());
            by = Double.parseDouble(etBacksightY.getText().toString().trim());
            bh = Double.parseDouble(etBacksightH.getText().toString().trim());
            ih = Double.parseDouble(etInstrumentHeight.getText().toString().trim());
            ph = Double.parseDouble(etPrismHeight.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }

        double dx = bx - sx;
        double dy = by - sy;
        // The azimuth is measured from the X axis toward the Y axis, then moved from (-π, π] into
        // [0, 2π). For example, station (0, 0) and backsight (0, -10) give atan2(-10, 0) = -π/2,
        // stored as 3π/2 (270°), with a distance of 10.
        double azimuthRad = Math.atan2(dy, dx);
        if (azimuthRad < 0) azimuthRad += 2 * Math.PI;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // The height difference is (bh + ph) - (sh + ih). For example, sh 100, ih 1.5, bh 102 and
        // ph 1.8 give an instrument elevation of 101.5 and a difference of 2.3.
        double backsightTargetH = bh + ph;

        tvAzimuth.setText("后视方位角: " + radToDmsString(azimuthRad));
        tvDistance.setText("后视距离: " + DisplayFormatter.distM(this, distance));
        tvElevation.setText("仪器高程: " + DisplayFormatter.coordM(this, sh + ih) +
            "\n高差: " + DisplayFormatter.coordSM(this, backsightTargetH - sh - ih));

        saveStationData();
    }

    private void calculate() {
        // The toast appears even when a field fails to parse and nothing was saved.
        autoCalculateAndSave();
        Toast.makeText(this, "测站数据已保存", Toast.LENGTH_SHORT).show();
    }

    private String radToDmsString(double rad) {
        return DisplayFormatter.angle(this, rad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued task finish but rejects new ones, which
        // loadControlPoints checks for.
        executor.shutdown();
    }
}
