/*
 * Edits seven-parameter datum transform values for a CoordSetting. onCreateView binds the views,
 * installs the spinner and then applies any setting already passed to loadFromSetting; a later
 * loadFromSetting call applies at once. saveToSetting writes the spinner choice and the parsed
 * fields back into the caller's object. isLoading and shownBenchmark together keep selections made
 * by code from reaching the Activity, so only a user move to position 0 calls
 * onSelectBenchmarkSeven.
 */
package com.velvono.roadapp.ui.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.entity.CoordSetting;

import java.util.Locale;

/**
 * 七参数 Tab Fragment —— fragment_coord_seven.xml
 *
 * 基准变换法下拉下标:
 *   0  七参数（选中时通知 Activity）/ 1  无
 */
public class CoordSevenFragment extends Fragment {

    private Spinner  spBenchmark;
    private EditText etDx, etDy, etDz;
    private EditText etRx, etRy, etRz;
    private EditText etScale;

    /**
     * Holds the last setting so loadFromSetting can run before onCreateView, with the values
     * applied once the views are bound.
     */
    private CoordSetting pendingSetting;
    /** 防止程序设值时触发 OnItemSelectedListener */
    private boolean isLoading = false;
    /** Position last shown by the spinner; a callback for this same position is not a user change. */
    private int shownBenchmark = 0;

    // 0=七参数, 1=无
    private final String[] BENCHMARK_OPTIONS = {"七参数", "无"};

    // ── Fragment 生命周期 ──────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coord_seven, container, false);
        bindViews(view);
        setupBenchmarkSpinner();
        applySetting();
        return view;
    }

    private void bindViews(View view) {
        spBenchmark = view.findViewById(R.id.sp_benchmark);
        etDx    = view.findViewById(R.id.et_dx);
        etDy    = view.findViewById(R.id.et_dy);
        etDz    = view.findViewById(R.id.et_dz);
        etRx    = view.findViewById(R.id.et_rx);
        etRy    = view.findViewById(R.id.et_ry);
        etRz    = view.findViewById(R.id.et_rz);
        etScale = view.findViewById(R.id.et_scale);
    }

    private void setupBenchmarkSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, BENCHMARK_OPTIONS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBenchmark.setAdapter(adapter);
        // Matches the spinner's default position 0, so the first selection callback counts as no
        // change.
        shownBenchmark = 0;
        spBenchmark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // A selection made by code (including the spinner's initial one) is ignored, so it
                // does not call back into the Activity.
                if (isLoading || pos == shownBenchmark) { shownBenchmark = pos; return; }
                // Recorded before notifying, so a repeated callback for the same position is
                // ignored.
                shownBenchmark = pos;
                // 选中七参数时交由 Activity 处理
                if (pos == 0 && getActivity() instanceof GpsParamSettingActivity) {
                    ((GpsParamSettingActivity) getActivity()).onSelectBenchmarkSeven();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
    }

    // ── 外部调用 ──────────────────────────────────────────────────────────

    public void loadFromSetting(CoordSetting setting) {
        pendingSetting = setting;
        applySetting();
    }

    /** 外部重置下拉为"无" */
    public void selectBenchmarkNone() {
        // Before the view exists, or after it is destroyed, the call does nothing.
        if (getView() == null) return;
        isLoading = true;
        // Set before setSelection, so a callback for position 1 that arrives after isLoading is
        // cleared still matches and is ignored.
        shownBenchmark = 1;
        spBenchmark.setSelection(1); // 1=无
        isLoading = false;
    }

    private void applySetting() {
        // 以已绑定的视图判断（onCreateView 返回前 getView() 仍为 null）
        if (pendingSetting == null || spBenchmark == null) return;
        CoordSetting s = pendingSetting;
        isLoading = true;
        // A transformMode of 0 selects position 0; any other value, for example 2, shows "无" at
        // position 1.
        shownBenchmark = s.transformMode == 0 ? 0 : 1;
        spBenchmark.setSelection(shownBenchmark);
        isLoading = false;

        // Locale.US keeps a dot as the decimal separator, so parseDouble can read the text back on
        // save.
        etDx.setText(String.format(Locale.US, "%.6f", s.dx));
        etDy.setText(String.format(Locale.US, "%.6f", s.dy));
        etDz.setText(String.format(Locale.US, "%.6f", s.dz));
        etRx.setText(String.format(Locale.US, "%.7f", s.rx));
        etRy.setText(String.format(Locale.US, "%.7f", s.ry));
        etRz.setText(String.format(Locale.US, "%.7f", s.rz));
        // Scale is stored as a plain factor but shown in ppm: a stored 0.0000025 shows as
        // "2.50000000".
        etScale.setText(String.format(Locale.US, "%.8f", s.scale * 1e6));
    }

    public void saveToSetting(CoordSetting setting) {
        if (setting == null || getView() == null) return;
        // 下拉 0=七参数, 1=无
        setting.transformMode = (spBenchmark.getSelectedItemPosition() == 0) ? 0 : 1;
        setting.dx    = parseDouble(etDx, 0);
        setting.dy    = parseDouble(etDy, 0);
        setting.dz    = parseDouble(etDz, 0);
        setting.rx    = parseDouble(etRx, 0);
        setting.ry    = parseDouble(etRy, 0);
        setting.rz    = parseDouble(etRz, 0);
        // Reverses the ppm display: a typed 2.5 is stored as 0.0000025.
        setting.scale = parseDouble(etScale, 0) / 1e6;
    }

    private double parseDouble(EditText et, double def) {
        // Blank or unreadable text returns def, so a value like "1,5" saves 0 instead of throwing.
        try { String s = et.getText().toString().trim(); return s.isEmpty() ? def : Double.parseDouble(s); }
        catch (NumberFormatException e) { return def; }
    }
}
