/*
 * Reads and writes per-project base-station shift settings through static helpers over one
 * preferences file. prefs() yields null when App has no context; every reader then returns
 * METHOD_NONE or 0.0, and save writes nothing. Project ids of zero or below get the same
 * treatment. The offsets are stored as strings and parsed back when read.
 */
package com.velvono.roadapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvono.roadapp.App;

/**
 * 基站平移校正参数: 按项目保存校正方式及 dN / dE / dH 三个偏移.
 *
 * 存于 SharedPreferences "base_translate": key = <projectId>_<字段>.
 * 未设置或未启用 → 不校正 (getOffsets 返回 null).
 */
public final class BaseTranslate {

    private BaseTranslate() {}

    /** 不启用基站平移校正 */
    public static final int METHOD_NONE = 0;
    /** 基站平移校正 */
    public static final int METHOD_BASE = 1;

    private static final String PREFS = "base_translate";

    private static SharedPreferences prefs() {
        Context c = App.getContext();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Example: project 12 with suffix dn gives the key 12_dn.
     */
    private static String key(long projectId, String suffix) {
        return projectId + "_" + suffix;
    }

    public static int getMethod(long projectId) {
        SharedPreferences p = prefs();
        if (p == null || projectId <= 0) return METHOD_NONE;
        return p.getInt(key(projectId, "method"), METHOD_NONE);
    }

    /** 是否启用基站平移校正 */
    public static boolean isEnabled(long projectId) {
        return getMethod(projectId) == METHOD_BASE;
    }

    private static double value(long projectId, String suffix) {
        SharedPreferences p = prefs();
        if (p == null || projectId <= 0) return 0.0;
        // A missing key or text that does not parse as a double reads as 0.0, so a bad entry
        // behaves like no offset.
        String s = p.getString(key(projectId, suffix), null);
        if (s == null) return 0.0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static double getDn(long projectId) { return value(projectId, "dn"); }
    public static double getDe(long projectId) { return value(projectId, "de"); }
    public static double getDh(long projectId) { return value(projectId, "dh"); }

    /**
     * 有效校正偏移: 未启用返回 null (表示不校正). 顺序 {dN, dE, dH}.
     */
    public static double[] getOffsets(long projectId) {
        // A project with the method set to METHOD_BASE but no offsets saved gets {0, 0, 0}, not
        // null.
        if (!isEnabled(projectId)) return null;
        return new double[]{ getDn(projectId), getDe(projectId), getDh(projectId) };
    }

    /** 一次写入方式 + 三个偏移. */
    public static void save(long projectId, int method, double dn, double de, double dh) {
        // All four values go through one editor, so they are applied together.
        SharedPreferences p = prefs();
        if (p == null || projectId <= 0) return;
        p.edit()
                .putInt(key(projectId, "method"), method)
                .putString(key(projectId, "dn"), Double.toString(dn))
                .putString(key(projectId, "de"), Double.toString(de))
                .putString(key(projectId, "dh"), Double.toString(dh))
                .apply();
    }
}
