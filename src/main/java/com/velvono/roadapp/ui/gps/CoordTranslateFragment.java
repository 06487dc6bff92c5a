/*
 * Edits a per-project base-station translation (dN, dE, dH) that is read and written through
 * BaseTranslate rather than through a CoordSetting. onCreateView binds the views, installs the
 * spinner and loads the stored values. loadFromPrefs can be called again to refresh, and
 * saveToPrefs writes the form back. Spinner position 0 shows the three offset rows and position 1
 * hides them. The project is taken from projectId when it is positive, otherwise from default
 * shared preferences.
 */
package com.velvono.roadapp.ui.gps;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.BaseTranslate;

import java.util.Locale;

/**
 * 基站平移 Tab
 *
 * 下拉: "基站平移" / "无"
 *   position 0 → 选中"基站平移" → 显示 dN/dE/dH
 *   position 1 → 选中"无"       → 隐藏 dN/dE/dH
 */
public class CoordTranslateFragment extends Fragment {

    private Spinner      spMethod;
    private EditText     etDn, etDe, etDh;
    private LinearLayout rowDn, rowDe, rowDh;

    /**
     * Set while code changes the spinner so the listener does not toggle the rows; loadFromPrefs
     * shows or hides them itself.
     */
    private boolean isLoading = false;

    private long projectId;
    private static final String PREF_CURRENT_PROJECT_ID = "current_project_id";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_coord_translate, container, false);

        bindViews(view);
        setupSpinner();
        loadFromPrefs();
        return view;
    }

    private void bindViews(View view) {
        spMethod = view.findViewById(R.id.sp_translate_method);
        etDn  = view.findViewById(R.id.et_translate_dn);
        etDe  = view.findViewById(R.id.et_translate_de);
        etDh  = view.findViewById(R.id.et_translate_dh);
        rowDn = view.findViewById(R.id.row_translate_dn);
        rowDe = view.findViewById(R.id.row_translate_de);
        rowDh = view.findViewById(R.id.row_translate_dh);
    }

    /**
     * Reads the stored current project id, which falls back to 0 when the key is absent.
     */
    private long currentProjectId() {
        if (projectId > 0) return projectId;
        return PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getLong(PREF_CURRENT_PROJECT_ID, 0);
    }

    private static final String[] TRANSLATE_METHODS = {"基站平移", "无"};

    private void setupSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, TRANSLATE_METHODS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMethod.setAdapter(adapter);
        spMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                if (isLoading) return;
                // Hiding the rows keeps their text, and saveToPrefs still saves those offsets.
                showRows(pos == 0); // position 0 = 基站平移
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });
    }

    private void showRows(boolean show) {
        int v = show ? View.VISIBLE : View.GONE;
        rowDn.setVisibility(v); rowDe.setVisibility(v); rowDh.setVisibility(v);
    }

    // ── 持久化 ────────────────────────────────────────────────────────────

    public void loadFromPrefs() {
        // 以已绑定的视图判断（onCreateView 返回前 getView() 仍为 null）
        if (spMethod == null) return;
        // Returns early until bindViews has run, so an early external call is harmless and
        // onCreateView repeats the load.
        long pid = currentProjectId();
        boolean en = BaseTranslate.isEnabled(pid);
        isLoading = true;
        // An enabled translation selects position 0 ("基站平移"); a disabled one selects "无".
        spMethod.setSelection(en ? 0 : 1);
        isLoading = false;

        etDn.setText(format(BaseTranslate.getDn(pid)));
        etDe.setText(format(BaseTranslate.getDe(pid)));
        etDh.setText(format(BaseTranslate.getDh(pid)));
        // Needed because the listener skipped the selection above while isLoading was set.
        showRows(en);
    }

    public void saveToPrefs() {
        if (getView() == null) return;
        // Position 0 saves METHOD_BASE. Anything else, including no selection, saves METHOD_NONE.
        int method = spMethod.getSelectedItemPosition() == 0 ? BaseTranslate.METHOD_BASE : BaseTranslate.METHOD_NONE; // 0=基站平移
        // The offsets are saved whichever method is chosen; blank or unreadable fields save 0.
        BaseTranslate.save(currentProjectId(), method, parseDouble(etDn, 0), parseDouble(etDe, 0), parseDouble(etDh, 0));
    }

    /**
     * Six decimals with a dot separator, which Double.parseDouble reads back unchanged.
     */
    private static String format(double v) { return String.format(Locale.US, "%.6f", v); }

    private double parseDouble(EditText et, double def) {
        try { String s = et.getText().toString().trim(); return s.isEmpty() ? def : Double.parseDouble(s); }
        catch (NumberFormatException e) { return def; }
    }
}
