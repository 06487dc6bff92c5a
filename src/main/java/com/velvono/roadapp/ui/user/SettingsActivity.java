/*
 * Builds a settings screen as a vertical list of rows, each showing a label and its current value
 * read from AppSettings, or from BluetoothService for the RTK pole height. Tapping a row opens one
 * of several dialog helpers: a number field, a slider paired with a text field, a single choice
 * list, an on/off choice or structure-type checkboxes. Each helper checks the input and passes it
 * to a callback. Each callback writes the value through the matching setter and then calls
 * renderSettings, which clears and rebuilds the whole list so every shown value is reread. A theme
 * change instead applies the mode and recreates the activity. The three fields are set in
 * onContentReady before the first render, and all the helpers rely on them.
 */
package com.velvono.roadapp.ui.user;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.Locale;

/**
 * 系统设置页面。
 */
public class SettingsActivity extends BaseSubActivity {

    /**
     * Shared settings store read by every value text and written by every edit callback; it is
     * null until onContentReady runs.
     */
    private AppSettings settings;
    /**
     * Vertical layout that renderSettings empties and refills; headers, rows and the reset button
     * are added to it in the order they appear.
     */
    private LinearLayout container;
    /**
     * Reused to inflate every row from its layout resource.
     */
    private LayoutInflater inflater;

    @Override
    protected int getTitleRes() {
        return R.string.settings;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_settings;
    }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        // The base class runs first, then these fields are set; renderSettings and every helper
        // use them, so they must be assigned before the first render.
        settings = AppSettings.getInstance(this);
        inflater = LayoutInflater.from(this);
        container = content.findViewById(R.id.ll_settings);

        renderSettings();
    }

    /**
     * Rebuilds the list from scratch on each call, so the order of calls below is the on-screen
     * order. Headers only open sections, so the structure row falls under the drawing header and
     * the version row under the data header.
     */
    private void renderSettings() {
        // Removing the old views first keeps repeated calls after each edit from stacking
        // duplicate rows.
        container.removeAllViews();

        // ===== 仪器设置 =====
        addHeader(R.string.settings_category_survey);
        // The current value passed to the dialog is read inside the click lambda, so it reflects
        // the setting at tap time, not render time. Heights accept decimals from 0 to 5 inclusive,
        // and the double result is narrowed to float for storage.
        addSettingRow(R.string.settings_instrument_height,
            instrumentHeightText(),
            v -> editNumber(R.string.settings_instrument_height, String.valueOf(settings.getInstrumentHeight()),
                true, 0, 5, val -> { settings.setInstrumentHeight((float) val); renderSettings(); }));
        addSettingRow(R.string.settings_prism_height,
            prismHeightText(),
            v -> editNumber(R.string.settings_prism_height, String.valueOf(settings.getPrismHeight()),
                true, 0, 5, val -> { settings.setPrismHeight((float) val); renderSettings(); }));
        // The pole height is kept by BluetoothService, not AppSettings. It is read as a number but
        // written back in its String form, so an entry of 1.8 is stored as "1.8".
        addSettingRow(R.string.settings_rtk_pole_height,
            rtkPoleHeightText(),
            v -> editNumber(R.string.settings_rtk_pole_height, String.valueOf(BluetoothService.getInstance(this).getPoleHeight()),
                true, 0, 5, val -> { BluetoothService.getInstance(this).setPoleHeight(String.valueOf(val)); renderSettings(); }));

        // ===== 显示设置 =====
        addHeader(R.string.settings_category_display);
        // The options are the strings 0 to 5, so the chosen index equals the digit count: picking
        // "3" stores 3, and the stored count preselects that same item next time.
        addSettingRow(R.string.settings_coord_decimal,
            String.valueOf(settings.getCoordDecimal()),
            v -> editOption(R.string.settings_coord_decimal, decimalOptions(), settings.getCoordDecimal(),
                idx -> { settings.setCoordDecimal(idx); renderSettings(); }));
        addSettingRow(R.string.settings_dist_decimal,
            String.valueOf(settings.getDistDecimal()),
            v -> editOption(R.string.settings_dist_decimal, decimalOptions(), settings.getDistDecimal(),
                idx -> { settings.setDistDecimal(idx); renderSettings(); }));
        // Index 0 is DMS and index 1 is decimal. angleFormatText maps back by comparing only with
        // AppSettings.ANGLE_DMS.
        addSettingRow(R.string.settings_angle_format,
            angleFormatText(),
            v -> editOption(R.string.settings_angle_format,
                new String[]{getString(R.string.angle_dms), getString(R.string.angle_decimal)},
                settings.getAngleFormat(),
                idx -> { settings.setAngleFormat(idx); renderSettings(); }));

        // ===== 放样设置 =====
        addHeader(R.string.settings_category_staking);
        // The lower bound is 0.001, so an entry of 0 is rejected with the invalid-value toast and
        // is not stored.
        addSettingRow(R.string.settings_stake_tolerance,
            stakeToleranceText(),
            v -> editNumber(R.string.settings_stake_tolerance, String.valueOf(settings.getStakeTolerance()),
                true, 0.001, 1, val -> { settings.setStakeTolerance((float) val); renderSettings(); }));
        addSettingRow(R.string.settings_sound,
            onOffText(settings.isSoundEnabled()),
            v -> editBoolean(R.string.settings_sound, settings.isSoundEnabled(),
                val -> { settings.setSoundEnabled(val); renderSettings(); }));
        addSettingRow(R.string.settings_vibrate,
            onOffText(settings.isVibrateEnabled()),
            v -> editBoolean(R.string.settings_vibrate, settings.isVibrateEnabled(),
                val -> { settings.setVibrateEnabled(val); renderSettings(); }));
        addSettingRow(R.string.settings_alert_manual_point,
            onOffText(settings.isAlertManualPoint()),
            v -> editBoolean(R.string.settings_alert_manual_point, settings.isAlertManualPoint(),
                val -> { settings.setAlertManualPoint(val); renderSettings(); }));
        addSettingRow(R.string.settings_alert_auto_line,
            onOffText(settings.isAlertAutoLine()),
            v -> editBoolean(R.string.settings_alert_auto_line, settings.isAlertAutoLine(),
                val -> { settings.setAlertAutoLine(val); renderSettings(); }));

        // ===== 界面设置 =====
        addHeader(R.string.settings_category_appearance);
        // The option order light, dark, system is stored as the index, so it must stay in line
        // with the constants that themeText switches on.
        addSettingRow(R.string.settings_theme,
            themeText(),
            v -> editOption(R.string.settings_theme,
                new String[]{getString(R.string.theme_light), getString(R.string.theme_dark),
                    getString(R.string.theme_system)},
                settings.getTheme(),
                idx -> {
                    // Choosing the theme that is already active does nothing, so no needless
                    // recreate happens.
                    if (settings.getTheme() != idx) {
                        settings.setTheme(idx);
                        // The mode is applied app-wide before the activity is rebuilt.
                        // renderSettings is not called, because recreate replaces this activity
                        // with a fresh one. Posting to the decor view lets the recreate run after
                        // this dialog callback has returned.
                        App.applyThemeMode(idx);
                        // 重建当前界面，使主题切换立即生效
                        getWindow().getDecorView().post(() -> recreate());
                    }
                }));
        // The slider range is 12 to 24 sp. A stored value outside that range is clamped by
        // editSlider only for the starting position, and the row text still shows the stored
        // value.
        addSettingRow(R.string.settings_font_size,
            fontSizeText(),
            v -> editSlider(R.string.settings_font_size, settings.getFontSize(), 12, 24,
                getString(R.string.settings_unit_sp),
                val -> { settings.setFontSize(val); renderSettings(); }));

        // ===== 绘图设置 =====
        addHeader(R.string.settings_category_drawing);
        // Annotation text uses the range 25 to 55 and follow text uses 30 to 60. Both pass through
        // the same slider helper with sp as the unit label.
        addSettingRow(R.string.settings_draw_annot_text,
            drawAnnotText(),
            v -> editSlider(R.string.settings_draw_annot_text, settings.getDrawAnnotText(), 25, 55,
                getString(R.string.settings_unit_sp),
                val -> { settings.setDrawAnnotText(val); renderSettings(); }));
        addSettingRow(R.string.settings_draw_follow_text,
            drawFollowText(),
            v -> editSlider(R.string.settings_draw_follow_text, settings.getDrawFollowText(), 30, 60,
                getString(R.string.settings_unit_sp),
                val -> { settings.setDrawFollowText(val); renderSettings(); }));

        // ===== 构筑物显示类型 =====
        addSettingRow(R.string.settings_show_structure,
            structureDisplayText(),
            v -> editStructureDisplay());

        // ===== 数据设置 =====
        addHeader(R.string.settings_category_data);
        addSettingRow(R.string.settings_auto_save,
            onOffText(settings.isAutoSave()),
            v -> editBoolean(R.string.settings_auto_save, settings.isAutoSave(),
                val -> { settings.setAutoSave(val); renderSettings(); }));

        // ===== 关于 =====
        addSettingRow(R.string.settings_version,
            getVersionName(),
            v -> Toast.makeText(this, R.string.settings_version, Toast.LENGTH_SHORT).show());

        // ===== 重置 =====
        addResetButton();
    }

    // ========== 行构造 ==========

    private void addHeader(int titleRes) {
        // Size 13 is in sp, the default unit for TextView, while the padding is converted from dp.
        TextView tv = new TextView(this);
        tv.setText(titleRes);
        tv.setTextColor(getColor(R.color.text_secondary));
        tv.setTextSize(13);
        tv.setPadding(dp(4), dp(20), dp(4), dp(4));
        container.addView(tv);
    }

    private void addSettingRow(int titleRes, String value, View.OnClickListener listener) {
        // Passing the container as parent with attachToRoot false lets the XML layout params
        // resolve against a LinearLayout; the row is then added explicitly below.
        View row = inflater.inflate(R.layout.item_setting_row, container, false);
        ((TextView) row.findViewById(R.id.tv_setting_title)).setText(titleRes);
        ((TextView) row.findViewById(R.id.tv_setting_value)).setText(value);
        row.setOnClickListener(listener);
        container.addView(row);
    }

    /**
     * Appended last, so the reset button always sits after every row.
     */
    private void addResetButton() {
        Button btn = new Button(this);
        btn.setText(R.string.settings_reset);
        btn.setBackgroundResource(R.drawable.bg_btn_outline);
        btn.setTextColor(getColor(R.color.primary));
        btn.setTextSize(16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = dp(20);
        btn.setLayoutParams(lp);
        btn.setOnClickListener(v -> {
            new AlertDialog.Builder(this)
                .setTitle(R.string.settings_reset)
                .setMessage(R.string.settings_reset_confirm)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // resetAll restores AppSettings. The pole height is kept separately, so it is
                    // set on its own to the string "1.25". The list is then rebuilt to show the
                    // restored values. Cancel only closes the dialog.
                    settings.resetAll();
                    BluetoothService.getInstance(this).setPoleHeight("1.25");
                    renderSettings();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        });
        container.addView(btn);
    }

    // ========== 编辑对话框 ==========

    private void editNumber(int titleRes, String current, boolean decimal,
                           double min, double max, java.util.function.DoubleConsumer onChange) {
        // Shows one text field prefilled with the current value. On OK the trimmed text is parsed
        // as a double and passed to onChange only when it lies between min and max inclusive.
        // Empty text, unparsable text and out-of-range values all show the same invalid toast, and
        // nothing is written.
        LinearLayout wrap = new LinearLayout(this);
        wrap.setOrientation(LinearLayout.VERTICAL);
        int p = dp(20);
        wrap.setPadding(p, dp(8), p, 0);

        EditText et = new EditText(this);
        // The decimal flag only changes the keyboard type; the text is always parsed as a double.
        et.setInputType(decimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            : InputType.TYPE_CLASS_NUMBER);
        et.setText(current);
        // The caret is placed at the end, so typing appends to the prefilled value.
        et.setSelection(et.getText().length());
        wrap.addView(et);

        new AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setView(wrap)
            .setPositiveButton(android.R.string.ok, (d, w) -> {
                try {
                    // For example, " 2.5" trims and parses to 2.5 and is accepted with max 5,
                    // while "6" is rejected.
                    double v = Double.parseDouble(et.getText().toString().trim());
                    if (v < min || v > max) Toast.makeText(this, R.string.settings_value_invalid, Toast.LENGTH_SHORT).show();
                    else onChange.accept(v);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.settings_value_invalid, Toast.LENGTH_SHORT).show();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Pairs an integer field with a seek bar that update each other. Only the field's text is
     * validated and committed on OK, within min to max inclusive.
     */
    private void editSlider(int titleRes, int current, int min, int max, String unit,
                            java.util.function.IntConsumer onChange) {
        // Clamps only the starting position so the progress stays within 0 to max-min. For
        // example, a stored font size of 30 with the range 12 to 24 starts at 24, which is
        // progress 12.
        if (current < min) current = min;
        if (current > max) current = max;

        LinearLayout wrap = new LinearLayout(this);
        wrap.setOrientation(LinearLayout.VERTICAL);
        int p = dp(20);
        wrap.setPadding(p, dp(8), p, 0);

        // 数字输入 + 单位（与滑动条双向联动）
        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setText(String.valueOf(current));
        et.setSelection(et.getText().length());
        et.setLayoutParams(new LinearLayout.LayoutParams(
            dp(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        inputRow.addView(et);
        TextView unitTv = new TextView(this);
        unitTv.setText(unit);
        unitTv.setTextSize(16);
        unitTv.setTextColor(getColor(R.color.text_secondary));
        unitTv.setPadding(dp(6), 0, 0, 0);
        inputRow.addView(unitTv);
        wrap.addView(inputRow);

        SeekBar sb = new SeekBar(this);
        // The seek bar counts from 0, so the range is shifted by min: progress p stands for the
        // value min + p.
        sb.setMax(max - min);
        sb.setProgress(current - min);
        LinearLayout.LayoutParams lpSb = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpSb.topMargin = dp(12);
        sb.setLayoutParams(lpSb);
        wrap.addView(sb);

        // 滑动条 → 更新输入框
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int pos, boolean fromUser) {
                // The text watcher's setProgress call arrives here with fromUser false and is
                // ignored. This way a typed value is not rewritten by the bar echoing it back.
                if (!fromUser) return;
                int v = min + pos;
                et.setText(String.valueOf(v));
                et.setSelection(et.getText().length());
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        // 输入框 → 同步滑动条位置
        et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int v = Integer.parseInt(s.toString().trim());
                    // Partial or out-of-range text leaves the bar where it was. For example,
                    // typing "1" on the way to "18" in the range 12 to 24 does not move it.
                    if (v >= min && v <= max) sb.setProgress(v - min);
                } catch (NumberFormatException ignored) {}
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        new AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setView(wrap)
            .setPositiveButton(android.R.string.ok, (d, w) -> {
                try {
                    int v = Integer.parseInt(et.getText().toString().trim());
                    // The range is checked again here, because the field can hold any integer,
                    // including ones the bar can never reach.
                    if (v >= min && v <= max) onChange.accept(v);
                    else Toast.makeText(this, R.string.settings_value_invalid, Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.settings_value_invalid, Toast.LENGTH_SHORT).show();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Tapping an item applies it at once and closes the dialog; there is no OK button. Cancel
     * leaves the value unchanged.
     */
    private void editOption(int titleRes, String[] options, int current,
                            java.util.function.IntConsumer onChange) {
        new AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setSingleChoiceItems(options, current, (d, idx) -> {
                onChange.accept(idx);
                d.dismiss();
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void editBoolean(int titleRes, boolean current,
                            java.util.function.Consumer<Boolean> onChange) {
        // 用选项对话框选择开/关
        String[] opts = {getString(R.string.option_on), getString(R.string.option_off)};
        // On is index 0 and off is index 1, so the chosen index maps back to a boolean through idx
        // == 0.
        int cur = current ? 0 : 1;
        editOption(titleRes, opts, cur, idx -> onChange.accept(idx == 0));
    }

    // ========== 文字格式化 ==========

    private String[] decimalOptions() {
        return new String[]{"0", "1", "2", "3", "4", "5"};
    }

    private String instrumentHeightText() {
        return fmt(settings.getInstrumentHeight()) + " " + getString(R.string.settings_unit_m);
    }

    private String prismHeightText() {
        return fmt(settings.getPrismHeight()) + " " + getString(R.string.settings_unit_m);
    }

    private String rtkPoleHeightText() {
        // The double from BluetoothService is narrowed to float so it can share fmt with the other
        // lengths.
        double h = BluetoothService.getInstance(this).getPoleHeight();
        return fmt((float) h) + " " + getString(R.string.settings_unit_m);
    }

    private String stakeToleranceText() {
        return fmt(settings.getStakeTolerance()) + " " + getString(R.string.settings_unit_m);
    }

    private String angleFormatText() {
        // ANGLE_DMS shows DMS; any other value shows decimal degrees.
        return getString(settings.getAngleFormat() == AppSettings.ANGLE_DMS ? R.string.angle_dms : R.string.angle_decimal);
    }

    private String themeText() {
        // Any unrecognised theme value falls through to the light label.
        switch (settings.getTheme()) {
            case AppSettings.THEME_DARK: return getString(R.string.theme_dark);
            case AppSettings.THEME_SYSTEM: return getString(R.string.theme_system);
            default: return getString(R.string.theme_light);
        }
    }

    private String fontSizeText() {
        // Integer sizes are printed as they are, so 16 shows as "16" followed by a space and the
        // sp unit string.
        return settings.getFontSize() + " " + getString(R.string.settings_unit_sp);
    }

    private String onOffText(boolean v) {
        return getString(v ? R.string.option_on : R.string.option_off);
    }

    private String drawAnnotText() {
        return settings.getDrawAnnotText() + " " + getString(R.string.settings_unit_sp);
    }

    private String drawFollowText() {
        return settings.getDrawFollowText() + " " + getString(R.string.settings_unit_sp);
    }

    private String structureDisplayText() {
        // Labels are collected in a fixed order (structure, bridge, tunnel, wall) and joined with
        // the ideographic comma. When none is enabled, the none string is shown instead.
        java.util.List<String> on = new java.util.ArrayList<>();
        if (settings.isShowStructure()) on.add(getString(R.string.structure_type_structure));
        if (settings.isShowBridge())    on.add(getString(R.string.structure_type_bridge));
        if (settings.isShowTunnel())    on.add(getString(R.string.structure_type_tunnel));
        if (settings.isShowWall())      on.add(getString(R.string.structure_type_wall));
        if (on.isEmpty()) return getString(R.string.setting_none);
        return android.text.TextUtils.join("、", on);
    }

    /** 多选对话框：构筑物显示哪些类型 */
    private void editStructureDisplay() {
        // The four checkboxes start from the stored flags. Nothing is saved until OK, which writes
        // all four together and then rebuilds the list.
        LinearLayout wrap = new LinearLayout(this);
        wrap.setOrientation(LinearLayout.VERTICAL);
        int p = dp(20);
        wrap.setPadding(p, dp(8), p, 0);

        android.widget.CheckBox cbStructure = new android.widget.CheckBox(this);
        cbStructure.setText(R.string.structure_type_structure);
        cbStructure.setChecked(settings.isShowStructure());

        android.widget.CheckBox cbBridge = new android.widget.CheckBox(this);
        cbBridge.setText(R.string.structure_type_bridge);
        cbBridge.setChecked(settings.isShowBridge());

        android.widget.CheckBox cbTunnel = new android.widget.CheckBox(this);
        cbTunnel.setText(R.string.structure_type_tunnel);
        cbTunnel.setChecked(settings.isShowTunnel());

        android.widget.CheckBox cbWall = new android.widget.CheckBox(this);
        cbWall.setText(R.string.structure_type_wall);
        cbWall.setChecked(settings.isShowWall());

        wrap.addView(cbStructure);
        wrap.addView(cbBridge);
        wrap.addView(cbTunnel);
        wrap.addView(cbWall);

        new AlertDialog.Builder(this)
            .setTitle(R.string.settings_show_structure)
            .setView(wrap)
            .setPositiveButton(android.R.string.ok, (d, w) -> {
                settings.setShowStructure(cbStructure.isChecked());
                settings.setShowBridge(cbBridge.isChecked());
                settings.setShowTunnel(cbTunnel.isChecked());
                settings.setShowWall(cbWall.isChecked());
                renderSettings();
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private String fmt(float v) {
        // Locale.US keeps "." as the decimal separator whatever the device locale, always with
        // three places, so 1.5f becomes "1.500".
        return String.format(Locale.US, "%.3f", v);
    }

    private String getVersionName() {
        try {
            // Any failure in the package lookup falls back to the version text "1.0".
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }

    private int dp(int v) {
        // Converts dp to pixels and rounds to the nearest whole value by adding 0.5 before
        // truncating. With density 1.5, 13 dp gives 19.5 + 0.5 = 20 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
