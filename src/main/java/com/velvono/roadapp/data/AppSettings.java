/*
 * Stores user preferences for measurement, display, staking, general and drawing options in one
 * private SharedPreferences file, through a process-wide singleton returned by getInstance. Each
 * getter reads its key with the matching DEFAULT_ constant as fallback, except the four show
 * flags, which fall back to a literal true. Each setter writes one key with apply, so later reads
 * see the value at once while the disk write finishes in the background. getFontScale,
 * getDrawAnnotScale and getDrawFollowScale turn stored sizes into ratios against their defaults,
 * and resetAll empties the file so every getter returns its fallback again.
 */
package com.velvono.roadapp.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置管理器 - 基于 SharedPreferences
 *
 * 高级设置包括：
 * - 仪器常数、默认仪器高/棱镜高
 * - 坐标精度、距离精度、角度显示格式
 * - 放样容差、声音/震动开关
 * - 自动存盘开关、主题、字号
 */
public class AppSettings {

    /**
     * Name of the preference file; changing it would leave every value already saved unreachable.
     */
    private static final String PREFS = "app_settings";

    // ==================== Key 常量 - 测量 ====================
    public static final String KEY_PRISM_CONSTANT     = "prism_constant";
    /**
     * These strings are the stored keys; renaming one makes its earlier saved value unreachable,
     * so its getter returns the default instead.
     */
    public static final String KEY_INSTRUMENT_HEIGHT   = "default_instrument_height";
    public static final String KEY_PRISM_HEIGHT        = "default_prism_height";

    // ==================== Key 常量 - 显示 ====================
    public static final String KEY_COORD_DECIMAL       = "coord_decimal";
    public static final String KEY_DIST_DECIMAL        = "dist_decimal";
    public static final String KEY_ANGLE_FORMAT        = "angle_format";

    // ==================== Key 常量 - 测设 ====================
    public static final String KEY_STAKE_TOLERANCE     = "stake_tolerance";
    public static final String KEY_SOUND               = "sound_enabled";
    public static final String KEY_VIBRATE             = "vibrate_enabled";
    public static final String KEY_ALERT_MANUAL_POINT   = "alert_manual_point";
    public static final String KEY_ALERT_AUTO_LINE      = "alert_auto_line";

    // ==================== Key 常量 - 通用 ====================
    public static final String KEY_AUTO_SAVE           = "auto_save";
    public static final String KEY_THEME               = "theme_mode";
    public static final String KEY_FONT_SIZE           = "font_size";

    // ==================== Key 常量 - 绘图 ====================
    public static final String KEY_DRAW_ANNOT_TEXT     = "draw_annot_text";
    public static final String KEY_DRAW_FOLLOW_TEXT    = "draw_follow_text";
    public static final String KEY_SHOW_STRUCTURE      = "show_structure";
    public static final String KEY_SHOW_BRIDGE         = "show_bridge";
    public static final String KEY_SHOW_TUNNEL         = "show_tunnel";
    public static final String KEY_SHOW_WALL           = "show_wall";

    // ==================== 默认值 ====================
    public static final int   DEFAULT_PRISM_CONSTANT     = 0;
    /**
     * Fallbacks returned when a key was never written or after resetAll.
     */
    public static final float DEFAULT_INSTRUMENT_HEIGHT  = 1.5f;
    public static final float DEFAULT_PRISM_HEIGHT       = 1.5f;
    public static final int   DEFAULT_COORD_DECIMAL      = 3;
    public static final int   DEFAULT_DIST_DECIMAL       = 3;
    /**
     * 0 equals ANGLE_DMS, so angles show as degrees, minutes and seconds until the format is
     * changed.
     */
    public static final int   DEFAULT_ANGLE_FORMAT       = 0;
    public static final float DEFAULT_STAKE_TOLERANCE    = 0.05f;
    public static final boolean DEFAULT_SOUND            = true;
    public static final boolean DEFAULT_VIBRATE          = true;
    public static final boolean DEFAULT_ALERT_MANUAL_POINT = true;
    public static final boolean DEFAULT_ALERT_AUTO_LINE    = true;
    public static final boolean DEFAULT_AUTO_SAVE        = true;
    /**
     * 0 equals THEME_LIGHT.
     */
    public static final int   DEFAULT_THEME              = 0;
    /**
     * getFontScale divides by this, so the default size gives a scale of 1.0.
     */
    public static final int   DEFAULT_FONT_SIZE          = 16;
    /**
     * getDrawAnnotScale and getDrawFollowScale divide by these, so the defaults give a scale of
     * 1.0.
     */
    public static final int   DEFAULT_DRAW_ANNOT_TEXT    = 36;
    public static final int   DEFAULT_DRAW_FOLLOW_TEXT   = 40;

    /**
     * DisplayFormatter only compares the stored format with ANGLE_DECIMAL, so any other stored
     * value, not just ANGLE_DMS, produces the DMS form.
     */
    public static final int ANGLE_DMS     = 0;
    public static final int ANGLE_DECIMAL = 1;
    /**
     * setTheme stores any int as given; these are the values the theme is compared against.
     */
    public static final int THEME_LIGHT  = 0;
    public static final int THEME_DARK   = 1;
    public static final int THEME_SYSTEM = 2;

    /**
     * FONT_SIZE_MEDIUM equals DEFAULT_FONT_SIZE and gives getFontScale 1.0; small gives 14 / 16 =
     * 0.875 and large 18 / 16 = 1.125.
     */
    public static final int FONT_SIZE_SMALL  = 14;
    public static final int FONT_SIZE_MEDIUM = 16;
    public static final int FONT_SIZE_LARGE  = 18;

    /**
     * Every accessor reads or writes through this single handle.
     */
    private final SharedPreferences prefs;
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore the context they pass.
     */
    private static AppSettings instance;

    private AppSettings(Context context) {
        // Taking the application context keeps the singleton from referencing the possibly
        // shorter-lived context passed in; if it is null, the given context is used.
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls construct only one instance.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    // ==================== 测量设置 ====================

    public int getPrismConstant() {
        return prefs.getInt(KEY_PRISM_CONSTANT, DEFAULT_PRISM_CONSTANT);
    }

    public void setPrismConstant(int mm) {
        prefs.edit().putInt(KEY_PRISM_CONSTANT, mm).apply();
    }

    /**
     * Heights are stored as float, so values such as 1.5 round-trip exactly, but precision beyond
     * about seven significant digits is lost.
     */
    public float getInstrumentHeight() {
        return prefs.getFloat(KEY_INSTRUMENT_HEIGHT, DEFAULT_INSTRUMENT_HEIGHT);
    }

    public void setInstrumentHeight(float height) {
        prefs.edit().putFloat(KEY_INSTRUMENT_HEIGHT, height).apply();
    }

    public float getPrismHeight() {
        return prefs.getFloat(KEY_PRISM_HEIGHT, DEFAULT_PRISM_HEIGHT);
    }

    public void setPrismHeight(float height) {
        prefs.edit().putFloat(KEY_PRISM_HEIGHT, height).apply();
    }

    // ==================== 显示设置 ====================

    public int getCoordDecimal() {
        return prefs.getInt(KEY_COORD_DECIMAL, DEFAULT_COORD_DECIMAL);
    }

    public void setCoordDecimal(int decimal) {
        prefs.edit().putInt(KEY_COORD_DECIMAL, decimal).apply();
    }

    public int getDistDecimal() {
        return prefs.getInt(KEY_DIST_DECIMAL, DEFAULT_DIST_DECIMAL);
    }

    public void setDistDecimal(int decimal) {
        prefs.edit().putInt(KEY_DIST_DECIMAL, decimal).apply();
    }

    public int getAngleFormat() {
        return prefs.getInt(KEY_ANGLE_FORMAT, DEFAULT_ANGLE_FORMAT);
    }

    public void setAngleFormat(int format) {
        prefs.edit().putInt(KEY_ANGLE_FORMAT, format).apply();
    }

    // ==================== 测设设置 ====================

    public float getStakeTolerance() {
        // Read back as the nearest float, so the default 0.05 is not exactly 0.05 as a double.
        return prefs.getFloat(KEY_STAKE_TOLERANCE, DEFAULT_STAKE_TOLERANCE);
    }

    public void setStakeTolerance(float tolerance) {
        prefs.edit().putFloat(KEY_STAKE_TOLERANCE, tolerance).apply();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND, DEFAULT_SOUND);
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(KEY_VIBRATE, DEFAULT_VIBRATE);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIBRATE, enabled).apply();
    }

    /** 手动测点提示总开关 — 默认开 */
    public boolean isAlertManualPoint() {
        return prefs.getBoolean(KEY_ALERT_MANUAL_POINT, DEFAULT_ALERT_MANUAL_POINT);
    }

    public void setAlertManualPoint(boolean enabled) {
        prefs.edit().putBoolean(KEY_ALERT_MANUAL_POINT, enabled).apply();
    }

    /** 自动追踪成线提示总开关 — 默认开 */
    public boolean isAlertAutoLine() {
        return prefs.getBoolean(KEY_ALERT_AUTO_LINE, DEFAULT_ALERT_AUTO_LINE);
    }

    public void setAlertAutoLine(boolean enabled) {
        prefs.edit().putBoolean(KEY_ALERT_AUTO_LINE, enabled).apply();
    }

    // ==================== 通用设置 ====================

    public boolean isAutoSave() {
        return prefs.getBoolean(KEY_AUTO_SAVE, DEFAULT_AUTO_SAVE);
    }

    public void setAutoSave(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUTO_SAVE, enabled).apply();
    }

    public int getTheme() {
        return prefs.getInt(KEY_THEME, DEFAULT_THEME);
    }

    public void setTheme(int theme) {
        prefs.edit().putInt(KEY_THEME, theme).apply();
    }

    /**
     * getFontScale builds on this stored value.
     */
    public int getFontSize() {
        return prefs.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int size) {
        prefs.edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    /**
     * 获取全局字号缩放比例 (相对 DEFAULT_FONT_SIZE 基准)
     */
    public float getFontScale() {
        // Example: a stored 18 gives 18 / 16 = 1.125; the float cast avoids integer division,
        // which would give 1.
        return (float) getFontSize() / DEFAULT_FONT_SIZE;
    }

    // ==================== 绘图设置 ====================

    /** 注记文字尺寸 (默认 36) */
    public int getDrawAnnotText() {
        return prefs.getInt(KEY_DRAW_ANNOT_TEXT, DEFAULT_DRAW_ANNOT_TEXT);
    }

    public void setDrawAnnotText(int val) {
        prefs.edit().putInt(KEY_DRAW_ANNOT_TEXT, val).apply();
    }

    /** 跟随文字尺寸 (默认 40) */
    public int getDrawFollowText() {
        return prefs.getInt(KEY_DRAW_FOLLOW_TEXT, DEFAULT_DRAW_FOLLOW_TEXT);
    }

    public void setDrawFollowText(int val) {
        prefs.edit().putInt(KEY_DRAW_FOLLOW_TEXT, val).apply();
    }

    /** 是否显示结构物 (默认 true) */
    public boolean isShowStructure() {
        return prefs.getBoolean(KEY_SHOW_STRUCTURE, true);
    }

    public void setShowStructure(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_STRUCTURE, show).apply();
    }

    /** 是否显示桥 (默认 true) */
    public boolean isShowBridge() {
        return prefs.getBoolean(KEY_SHOW_BRIDGE, true);
    }

    public void setShowBridge(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_BRIDGE, show).apply();
    }

    /** 是否显示隧道 (默认 true) */
    public boolean isShowTunnel() {
        return prefs.getBoolean(KEY_SHOW_TUNNEL, true);
    }

    public void setShowTunnel(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_TUNNEL, show).apply();
    }

    /** 是否显示墙 (默认 true) */
    public boolean isShowWall() {
        return prefs.getBoolean(KEY_SHOW_WALL, true);
    }

    public void setShowWall(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_WALL, show).apply();
    }

    /** 注记文字缩放比例 (相对 DEFAULT_DRAW_ANNOT_TEXT 基准) */
    public float getDrawAnnotScale() {
        // Example: a stored 45 gives 45 / 36 = 1.25.
        return (float) getDrawAnnotText() / DEFAULT_DRAW_ANNOT_TEXT;
    }

    /** 跟随文字缩放比例 (相对 DEFAULT_DRAW_FOLLOW_TEXT 基准) */
    public float getDrawFollowScale() {
        // Example: a stored 30 gives 30 / 40 = 0.75.
        return (float) getDrawFollowText() / DEFAULT_DRAW_FOLLOW_TEXT;
    }

    // ==================== 重置 ====================

    public void resetAll() {
        // clear removes every key in the file, including any written without a getter here, and is
        // committed with apply like the setters.
        prefs.edit().clear().apply();
    }
}
