/*
 * Edits the height-fitting method and its parameters for a CoordSetting. All methods share one set
 * of five label, field and row views. loadMethodData relabels them, shows the first n rows and
 * fills them from that method's fields, and saveToSetting reads the same rows back into the same
 * fields by spinner position. A setting arrives through loadFromSetting and is held until the
 * views exist. Slope values are stored as plain ratios but shown and typed in ppm.
 */
package com.velvono.roadapp.ui.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.entity.CoordSetting;

import java.util.Locale;

/**
 * 高程拟合法 Tab Fragment —— fragment_coord_vert.xml
 *
 * 下拉列表:
 *   0 = TGO垂直平差
 *   1 = 固定差改正
 *   2 = 平面拟合
 *   3 = 曲面拟合
 *   4 = 无  → 无需输入参数，只保存下拉选择
 */
public class CoordVertFragment extends Fragment {

    /**
     * These positions must match the order of VERT_FIT_METHODS; loadMethodData and saveToSetting
     * both branch on them.
     */
    public static final int METHOD_POS_FIXED_DIFF = 1;  // 高程拟合下拉中"固定差改正"的索引
    public static final int METHOD_POS_PLANE      = 2;  // 高程拟合下拉中"平面拟合"的索引

    private Spinner  spVertFitMethod;

    // 5 个可显示/隐藏的参数行
    private LinearLayout rowVert1, rowVert2, rowVert3, rowVert4, rowVert5;
    /**
     * Fields 1–5 have no fixed meaning: loadMethodData decides which setting value each one holds
     * for the chosen method.
     */
    private EditText etVertParam1, etVertParam2, etVertParam3;
    private EditText etVertParam4, etVertParam5;

    private TextView tvVertLabel1, tvVertLabel2, tvVertLabel3, tvVertLabel4, tvVertLabel5;

    /**
     * Holds the setting passed in before onCreateView, so applySetting can use it once the spinner
     * is bound.
     */
    private CoordSetting pendingSetting;
    /**
     * The setting that rows are refilled from when the method changes, so switching methods shows
     * stored values, not text typed earlier.
     */
    private CoordSetting currentSetting;
    private boolean isLoading = false;

    private final String[] VERT_FIT_METHODS = {
            "TGO垂直平差", "固定差改正", "平面拟合", "曲面拟合", "无"
    };

    // ── Fragment 生命周期 ──────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coord_vert, container, false);
        bindViews(view);
        setupSpinner();
        applySetting();
        return view;
    }

    private void bindViews(View view) {
        spVertFitMethod = view.findViewById(R.id.sp_vert_fit_method);

        etVertParam1 = view.findViewById(R.id.et_vert_param1);
        etVertParam2 = view.findViewById(R.id.et_vert_param2);
        etVertParam3 = view.findViewById(R.id.et_vert_param3);
        etVertParam4 = view.findViewById(R.id.et_vert_param4);
        etVertParam5 = view.findViewById(R.id.et_vert_param5);

        tvVertLabel1 = view.findViewById(R.id.tv_vert_label1);
        tvVertLabel2 = view.findViewById(R.id.tv_vert_label2);
        tvVertLabel3 = view.findViewById(R.id.tv_vert_label3);
        tvVertLabel4 = view.findViewById(R.id.tv_vert_label4);
        tvVertLabel5 = view.findViewById(R.id.tv_vert_label5);

        rowVert1 = view.findViewById(R.id.row_vert_1);
        rowVert2 = view.findViewById(R.id.row_vert_2);
        rowVert3 = view.findViewById(R.id.row_vert_3);
        rowVert4 = view.findViewById(R.id.row_vert_4);
        rowVert5 = view.findViewById(R.id.row_vert_5);
    }

    private void setupSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, VERT_FIT_METHODS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spVertFitMethod.setAdapter(adapter);
        spVertFitMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                if (isLoading) return;
                // A user change relabels and refills the rows from currentSetting, discarding
                // unsaved edits to the previous method; with no setting loaded, the rows stay as
                // they are.
                if (currentSetting != null) loadMethodData(currentSetting, pos);
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
    }

    // ── 外部调用 ──────────────────────────────────────────────────────────

    public void loadFromSetting(CoordSetting setting) {
        pendingSetting = setting;
        applySetting();
    }

    private void applySetting() {
        // 以已绑定的视图判断（onCreateView 返回前 getView() 仍为 null）
        if (pendingSetting == null || spVertFitMethod == null) return;
        CoordSetting s = pendingSetting;
        currentSetting = s;
        isLoading = true;
        // Clamps the stored method to 0..4: a stored 7 selects "无" and -1 selects TGO.
        spVertFitMethod.setSelection(Math.max(0, Math.min(4, s.vertFitMethod)));
        isLoading = false;
        // Called directly because the listener ignores the selection made above while isLoading is
        // set.
        loadMethodData(s, Math.max(0, Math.min(4, s.vertFitMethod)));
    }

    public void setVertFitMethod(int pos) {
        if (getView() == null) return;
        isLoading = true;
        // pos is not clamped here, unlike in applySetting.
        spVertFitMethod.setSelection(pos);
        isLoading = false;
        // The rows are refreshed here because the listener skips this change.
        if (currentSetting != null) loadMethodData(currentSetting, pos);
    }

    /** 外部获取当前选中的高程拟合方法名称 */
    public String getVertFitMethodText() {
        // Returns "" before the view exists or when nothing is selected.
        if (getView() == null || spVertFitMethod == null) return "";
        Object sel = spVertFitMethod.getSelectedItem();
        return sel != null ? sel.toString() : "";
    }

    private void loadMethodData(CoordSetting s, int method) {
        // TGO rows are not in field order: rows 1–5 hold vertTgo4, vertTgo5, vertTgo2 (ppm),
        // vertTgo3 (ppm) and vertTgo1, and saveToSetting reads them back with the same mapping.
        if (method == 0) {
            // TGO垂直平差: 北原点/东原点/北斜率/东斜率/高差常量 5个参数
            tvVertLabel1.setText("北原点(m):");
            tvVertLabel2.setText("东原点(m):");
            tvVertLabel3.setText("北斜率(ppm):");
            tvVertLabel4.setText("东斜率(ppm):");
            tvVertLabel5.setText("高差常量(m):");
            showRows(5);
            etVertParam1.setText(String.format(Locale.US, "%.6f", s.vertTgo4));
            etVertParam2.setText(String.format(Locale.US, "%.6f", s.vertTgo5));
            // Shown in ppm: a stored 0.0000012 appears as "1.20000000".
            etVertParam3.setText(String.format(Locale.US, "%.8f", s.vertTgo2 * 1e6));
            etVertParam4.setText(String.format(Locale.US, "%.8f", s.vertTgo3 * 1e6));
            etVertParam5.setText(String.format(Locale.US, "%.6f", s.vertTgo1));
        } else if (method == METHOD_POS_FIXED_DIFF) {
            // 固定差改正: 固定差(m)
            tvVertLabel1.setText("固定差(m):");
            // Rows 2–5 are hidden, but their labels and text from the previous method are left in
            // place.
            showRows(1);
            etVertParam1.setText(String.format(Locale.US, "%.6f", s.fixedDiff));
        } else if (method == METHOD_POS_PLANE) {
            // 平面拟合: 常数C/北斜率/东斜率
            tvVertLabel1.setText("常数C(m):");
            tvVertLabel2.setText("北斜率(ppm):");
            tvVertLabel3.setText("东斜率(ppm):");
            showRows(3);
            etVertParam1.setText(String.format(Locale.US, "%.6f", s.vertPlane1));
            // Both slopes are multiplied by 1e6 for display in ppm, which saveToSetting divides
            // back out.
            etVertParam2.setText(String.format(Locale.US, "%.8f", s.vertPlane2 * 1e6));
            etVertParam3.setText(String.format(Locale.US, "%.8f", s.vertPlane3 * 1e6));
        } else if (method == 3) {
            // 曲面拟合
            tvVertLabel1.setText("常数(m):");
            tvVertLabel2.setText("北斜率(ppm):");
            tvVertLabel3.setText("东斜率(ppm):");
            tvVertLabel4.setText("二次北:");
            tvVertLabel5.setText("二次东:");
            showRows(5);
            etVertParam1.setText(String.format(Locale.US, "%.6f", s.vertParam1));
            etVertParam2.setText(String.format(Locale.US, "%.8f", s.vertParam2 * 1e6));
            etVertParam3.setText(String.format(Locale.US, "%.8f", s.vertParam3 * 1e6));
            // The two quadratic terms are shown unscaled with ten decimals.
            etVertParam4.setText(String.format(Locale.US, "%.10f", s.vertParam4));
            etVertParam5.setText(String.format(Locale.US, "%.10f", s.vertParam5));
        } else {
            // 无(position=4) 或其他: 隐藏所有参数输入行
            showRows(0);
        }
    }

    /** 通用行显示/隐藏: n=0表示全部隐藏 */
    private void showRows(int n) {
        // Row i is visible when n ≥ i: n = 3 shows rows 1–3 and hides rows 4 and 5.
        rowVert1.setVisibility(n >= 1 ? View.VISIBLE : View.GONE);
        rowVert2.setVisibility(n >= 2 ? View.VISIBLE : View.GONE);
        rowVert3.setVisibility(n >= 3 ? View.VISIBLE : View.GONE);
        rowVert4.setVisibility(n >= 4 ? View.VISIBLE : View.GONE);
        rowVert5.setVisibility(n >= 5 ? View.VISIBLE : View.GONE);
    }

    public void saveToSetting(CoordSetting setting) {
        if (setting == null || getView() == null) return;
        // The position is stored as is; with no selection it is -1, no branch matches, and only
        // vertFitMethod changes.
        int pos = spVertFitMethod.getSelectedItemPosition();
        setting.vertFitMethod = pos;

        // Only the chosen method's fields are overwritten; the values of the other methods stay as
        // they were in the setting.
        if (pos == 0) {
            // TGO垂直平差
            setting.vertTgo4 = parseDouble(etVertParam1, 0);
            setting.vertTgo5 = parseDouble(etVertParam2, 0);
            // Divides by 1e6 to undo the ppm display: a typed 1.2 becomes 0.0000012.
            setting.vertTgo2 = parseDouble(etVertParam3, 0) / 1e6;
            setting.vertTgo3 = parseDouble(etVertParam4, 0) / 1e6;
            setting.vertTgo1 = parseDouble(etVertParam5, 0);
        } else if (pos == METHOD_POS_FIXED_DIFF) {
            // 固定差改正
            setting.fixedDiff = parseDouble(etVertParam1, 0);
        } else if (pos == METHOD_POS_PLANE) {
            // 平面拟合
            setting.vertPlane1 = parseDouble(etVertParam1, 0);
            // Plane slopes are converted from ppm like the TGO slopes.
            setting.vertPlane2 = parseDouble(etVertParam2, 0) / 1e6;
            setting.vertPlane3 = parseDouble(etVertParam3, 0) / 1e6;
        } else if (pos == 3) {
            // 曲面拟合
            setting.vertParam1 = parseDouble(etVertParam1, 0);
            setting.vertParam2 = parseDouble(etVertParam2, 0) / 1e6;
            setting.vertParam3 = parseDouble(etVertParam3, 0) / 1e6;
            // Quadratic terms are stored exactly as typed, matching their unscaled display.
            setting.vertParam4 = parseDouble(etVertParam4, 0);
            setting.vertParam5 = parseDouble(etVertParam5, 0);
        }
        // pos == 4 "无": 不保存任何参数，只保存下拉选择
    }

    private double parseDouble(EditText et, double def) {
        // Blank or unreadable text returns def, so a bad entry saves 0 rather than throwing.
        try { String s = et.getText().toString().trim(); return s.isEmpty() ? def : Double.parseDouble(s); }
        catch (NumberFormatException e) { return def; }
    }
}
