/*
 * Edits the plane transformation part of a CoordSetting, where a spinner picks TGO horizontal
 * adjustment, four-parameter or none, and each choice relabels the same four EditTexts and shows
 * or hides the origin rows. A setting handed to loadFromSetting is held in pendingSetting until
 * onCreateView has bound the views, and applySetting then picks the spinner position and fills the
 * fields. isLoading and loadedPos keep selections made in code from being handled as user choices,
 * which would refill fields and notify the activity. saveToSetting turns the spinner position back
 * into a transformMethod code and parses the fields into either the TGO or the four-parameter
 * fields, with rotation shown and parsed as degrees, minutes and seconds.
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

import java.util.Locale;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.entity.CoordSetting;

/**
 * 平面转换参数Tab
 * 四参数 / TGO水平平差切换
 * 使用 Spinner 下拉列表
 */
public class CoordFourFragment extends Fragment {

    // 平面转换方式在 Spinner 中的位置
    public static final int METHOD_POS_FOUR = 1;   // 四参数
    /**
     * Position of "无" in the spinner; the selection listener tests it.
     */
    public static final int METHOD_POS_NONE = 2;   // 无

    // Spinner 位置 → CoordSetting.transformMethod 映射
    // 位置0=TGO水平平差(0), 位置1=四参数(1), 位置2=无(7)
    private static final int[] METHOD_VALUES = {0, 1, 7};

    /**
     * Order must match METHOD_VALUES and the position tests in loadMethodData (0 = TGO, 1 =
     * four-parameter, anything else = none).
     */
    private final String[] TRANSFORM_METHODS = {"TGO水平平差", "四参数", "无"};

    private Spinner spTransformMethod;

    // 四参数字段
    private EditText etDx2, etDy2, etRotate2, etScale2;
    private EditText etOriginX, etOriginY;
    private TextView tvLabelDx2, tvLabelDy2, tvLabelRotate2, tvLabelScale2;
    private TextView tvOriginTitle;
    private LinearLayout rowOriginX, rowOriginY;

    /**
     * Setting last applied by applySetting; switching method refills the fields from it, so text
     * typed before the switch is replaced by its stored values.
     */
    private CoordSetting currentSetting;
    /**
     * Setting from loadFromSetting, kept until the views exist.
     */
    private CoordSetting pendingSetting;
    /**
     * Guards only the synchronous part of setSelection; a selection callback delivered after it is
     * reset is caught by loadedPos instead.
     */
    private boolean isLoading = false;
    /** Last position set in code or chosen; a later callback for it is not a user choice. */
    private int loadedPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coord_four, container, false);
        // Views must be bound before setupSpinner uses spTransformMethod, and applySetting runs
        // last so a setting passed in earlier is shown.
        bindViews(root);
        setupSpinner();
        applySetting();
        return root;
    }

    private void bindViews(View root) {
        spTransformMethod = root.findViewById(R.id.sp_transform_method);
        etDx2 = root.findViewById(R.id.et_dx2);
        etDy2 = root.findViewById(R.id.et_dy2);
        etRotate2 = root.findViewById(R.id.et_rotate2);
        etScale2 = root.findViewById(R.id.et_scale2);
        etOriginX = root.findViewById(R.id.et_origin_x);
        etOriginY = root.findViewById(R.id.et_origin_y);
        tvLabelDx2 = root.findViewById(R.id.tv_label_dx2);
        tvLabelDy2 = root.findViewById(R.id.tv_label_dy2);
        tvLabelRotate2 = root.findViewById(R.id.tv_label_rotate2);
        tvLabelScale2 = root.findViewById(R.id.tv_label_scale2);
        tvOriginTitle = root.findViewById(R.id.tv_origin_title);
        rowOriginX = root.findViewById(R.id.row_origin_x);
        rowOriginY = root.findViewById(R.id.row_origin_y);
    }

    private void setupSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, TRANSFORM_METHODS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTransformMethod.setAdapter(adapter);

        spTransformMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: applySetting sets loadedPos to 1 and selects 1, so the callback for 1
                // returns here; only a different position counts as a user choice.
                if (isLoading || position == loadedPos) return;
                loadedPos = position;
                if (currentSetting != null) {
                    loadMethodData(currentSetting, position);
                }
                // The activity is told about a switch to TGO or four-parameter but not to none.
                if (position != METHOD_POS_NONE && getActivity() instanceof GpsParamSettingActivity) {
                    ((GpsParamSettingActivity) getActivity()).onSelectPlaneMethod();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 外部传入配置（可能早于 onCreateView 调用）
     */
    public void loadFromSetting(CoordSetting setting) {
        // May run before onCreateView; applySetting then returns early and the setting waits in
        // pendingSetting.
        this.pendingSetting = setting;
        applySetting();
    }

    private void applySetting() {
        // Whichever of onCreateView and loadFromSetting comes last does the work. An earlier call
        // returns here and keeps pendingSetting for later. The bound views are tested, because
        // getView() is still null inside onCreateView.
        if (pendingSetting == null || spTransformMethod == null) return;
        this.currentSetting = pendingSetting;
        isLoading = true;

        // 根据 transformMethod 查找对应位置
        int pos = METHOD_POS_FOUR; // 默认四参数
        // Maps the stored code to a position: 7 gives 2; a code not in METHOD_VALUES, such as 3,
        // leaves the default position 1.
        for (int i = 0; i < METHOD_VALUES.length; i++) {
            if (METHOD_VALUES[i] == pendingSetting.transformMethod) {
                pos = i;
                break;
            }
        }
        // Set before setSelection so the callback for this position is skipped.
        loadedPos = pos;
        spTransformMethod.setSelection(pos);
        isLoading = false;

        // The fields are filled directly here; the selection listener skips the callback for
        // loadedPos.
        loadMethodData(pendingSetting, pos);
    }

    /**
     * 外部同步方式选择
     */
    public void setTransformMethod(int pos) {
        // pos is a spinner position, not a transformMethod code; setting loadedPos first keeps the
        // activity from being notified of its own change.
        if (getView() == null) return;
        isLoading = true;
        loadedPos = pos;
        spTransformMethod.setSelection(pos);
        isLoading = false;
        if (currentSetting != null) {
            loadMethodData(currentSetting, pos);
        }
    }

    private void loadMethodData(CoordSetting setting, int pos) {
        if (pos == 0) {
            // TGO水平平差
            tvLabelDx2.setText("北平移(m):");
            tvLabelDy2.setText("东平移(m):");
            tvLabelRotate2.setText("旋转:");
            tvLabelScale2.setText("缩放:");
            tvOriginTitle.setVisibility(View.VISIBLE);
            rowOriginX.setVisibility(View.VISIBLE);
            rowOriginY.setVisibility(View.VISIBLE);
            etRotate2.setEnabled(true);
            etScale2.setEnabled(true);

            // Locale.US keeps a dot as decimal separator, which Double.parseDouble reads back in
            // saveToSetting.
            etDx2.setText(String.format(Locale.US, "%.6f", setting.tgoDx2));
            etDy2.setText(String.format(Locale.US, "%.6f", setting.tgoDy2));
            // Rotation is shown in DMS form; parseDMS accepts it or plain decimal degrees when
            // saving.
            etRotate2.setText(formatDMS(setting.tgoRotate2));
            // Sixteen decimals keep small scale deviations visible, e.g. 1.000001 shows as
            // 1.0000010000000000.
            etScale2.setText(String.format(Locale.US, "%.16f", setting.tgoScale2));
            etOriginX.setText(String.format(Locale.US, "%.6f", setting.tgoOriginX));
            etOriginY.setText(String.format(Locale.US, "%.6f", setting.tgoOriginY));
        } else if (pos == 1) {
            // 普通四参数
            tvLabelDx2.setText("DX(m):");
            tvLabelDy2.setText("DY(m):");
            tvLabelRotate2.setText("旋转角:");
            tvLabelScale2.setText("尺度:");
            tvOriginTitle.setVisibility(View.GONE);
            rowOriginX.setVisibility(View.GONE);
            rowOriginY.setVisibility(View.GONE);
            etRotate2.setEnabled(true);
            etScale2.setEnabled(true);

            etDx2.setText(String.format(Locale.US, "%.6f", setting.dx2));
            etDy2.setText(String.format(Locale.US, "%.6f", setting.dy2));
            etRotate2.setText(formatDMS(setting.rotate2));
            etScale2.setText(String.format(Locale.US, "%.16f", setting.scale2));
        } else {
            // 无
            tvLabelDx2.setText("DX(m):");
            tvLabelDy2.setText("DY(m):");
            tvLabelRotate2.setText("旋转角:");
            tvLabelScale2.setText("尺度:");
            tvOriginTitle.setVisibility(View.GONE);
            rowOriginX.setVisibility(View.GONE);
            rowOriginY.setVisibility(View.GONE);

            // Cleared fields are never read for method 7, so the stored TGO and four-parameter
            // values stay as they were.
            etDx2.setText("");
            etDy2.setText("");
            etRotate2.setText("");
            etScale2.setText("");
        }
    }

    /**
     * 保存参数到 CoordSetting
     */
    public void saveToSetting(CoordSetting setting) {
        // Without a view nothing is written, not even transformMethod.
        if (setting == null || getView() == null) return;

        int pos = spTransformMethod.getSelectedItemPosition();
        // Position indexes METHOD_VALUES, e.g. position 2 gives 7.
        setting.transformMethod = METHOD_VALUES[pos];

        if (setting.transformMethod == 7) {
            // 无转换, 不保存任何字段
            return;
        }

        // TGO and four-parameter each write their own fields, so saving one method leaves the
        // other's values untouched.
        if (setting.transformMethod == 0) {
            // TGO水平平差
            setting.tgoDx2 = parseDouble(etDx2, 0);
            setting.tgoDy2 = parseDouble(etDy2, 0);
            setting.tgoRotate2 = parseDMS(etRotate2, 0);
            // Blank or unparseable input gives 0 for offsets and rotation but 1 for scale, meaning
            // no scaling.
            setting.tgoScale2 = parseDouble(etScale2, 1);
            setting.tgoOriginX = parseDouble(etOriginX, 0);
            setting.tgoOriginY = parseDouble(etOriginY, 0);
        } else {
            // 普通四参数
            setting.dx2 = parseDouble(etDx2, 0);
            setting.dy2 = parseDouble(etDy2, 0);
            setting.rotate2 = parseDMS(etRotate2, 0);
            setting.scale2 = parseDouble(etScale2, 1);
        }
    }

    // ─── DMS ↔ 十进制工具方法 ───

    /**
     * DMS格式化: 十进制 → D°MM'SS.FF"（支持负数）
     */
    private static String formatDMS(double decimalDeg) {
        // Works on the absolute value and adds the sign as a prefix. Example: 30.5125 gives 30,
        // 30.75 minutes, 45 seconds, "30°30'45.00000000\"".
        boolean neg = decimalDeg < 0;
        double absDeg = Math.abs(decimalDeg);
        int deg = (int) absDeg;
        double minFrac = (absDeg - deg) * 60;
        int min = (int) minFrac;
        double secFrac = (minFrac - min) * 60;
        int sec = (int) secFrac;
        // Seconds fraction is rounded to eight digits; if 30.5125 yields 44.99999999… seconds,
        // rounding gives 100000000 and the carries below turn it into 45 seconds.
        int fracSec = (int) Math.round((secFrac - sec) * 1e8);
        if (fracSec >= 100000000) { fracSec -= 100000000; sec++; }
        if (sec >= 60) { sec -= 60; min++; }
        if (min >= 60) { min -= 60; deg++; }
        return String.format("%s%d°%02d'%02d.%08d\"",
                neg ? "-" : "", deg, min, sec, fracSec);
    }

    /**
     * DMS解析: D°MM'SS.FF" → 十进制
     * 自动识别DMS格式和十进制格式
     */
    private static double parseDMS(EditText et, double defVal) {
        String txt = et.getText().toString().trim();
        if (txt.isEmpty()) return defVal;

        // 尝试直接解析为十进制
        boolean hasDMS = txt.contains("°") || txt.contains("'") || txt.contains("\"") || txt.contains("″");
        if (!hasDMS) {
            try { return Double.parseDouble(txt); } catch (NumberFormatException e) { return defVal; }
        }

        try {
            // The sign is removed and applied to the whole value, so "-30°30'" gives -30.5 rather
            // than -29.5.
            boolean neg = txt.startsWith("-");
            if (neg) txt = txt.substring(1);
            else if (txt.startsWith("+")) txt = txt.substring(1);

            int deg = 0, min = 0;
            double sec = 0;

            // Each part is optional; "30°30'45\"" gives 30 + 30/60 + 45/3600 = 30.5125. Degrees
            // and minutes must be integers, so "30.5°" throws and yields defVal.
            int dIdx = txt.indexOf('°');
            if (dIdx >= 0) {
                deg = Integer.parseInt(txt.substring(0, dIdx).trim());
                txt = txt.substring(dIdx + 1);
            }
            int mIdx = txt.indexOf('\'');
            if (mIdx >= 0) {
                min = Integer.parseInt(txt.substring(0, mIdx).trim());
                txt = txt.substring(mIdx + 1);
            }
            // Seconds end at the first ASCII quote or double prime; any text after it is ignored.
            int sIdx = -1;
            for (int i = 0; i < txt.length(); i++) {
                char c = txt.charAt(i);
                if (c == '"' || c == '″') { sIdx = i; break; }
            }
            if (sIdx >= 0) {
                String sStr = txt.substring(0, sIdx).trim();
                if (!sStr.isEmpty()) sec = Double.parseDouble(sStr);
            } else if (!txt.trim().isEmpty()) {
                sec = Double.parseDouble(txt.trim());
            }

            // Minutes and seconds are not range-checked: "0°90'" gives 1.5.
            double decimal = deg + min / 60.0 + sec / 3600.0;
            return neg ? -decimal : decimal;
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * Blank or unparseable text gives defVal.
     */
    private double parseDouble(EditText et, double defVal) {
        try {
            String txt = et.getText().toString().trim();
            if (!txt.isEmpty()) return Double.parseDouble(txt);
        } catch (NumberFormatException ignored) {
        }
        return defVal;
    }
}
