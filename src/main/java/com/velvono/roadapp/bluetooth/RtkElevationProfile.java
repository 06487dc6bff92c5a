/*
 * For a receiver model string and brand code, supplies the antenna mount height in metres and
 * whether the device's reported elevation is already at the pole tip. Both public lookups first
 * search the keyword table by case-insensitive substring on the model and stop at the first entry
 * that hits. Only when no entry hits do they switch on the brand argument, and codes without a
 * case there get a default. The class keeps no mutable state, so the lookups can be called in any
 * order.
 */
package com.velvono.roadapp.bluetooth;

import java.util.Locale;

/**
 * RTK 主机型号高程/天线高配置表
 *
 * 用于根据接收机型号自动匹配配置参数：
 * - antennaOffset: 天线安装高（单位：米）
 * - posIsPoleTip:  设备输出的高程是否已是测量杆杆尖的高程。
 *                  true  = 已经是杆尖高程
 *                  false = 需要自行扣减天线高
 *
 * 先按型号关键词查表，未命中再按品牌取兜底值。
 */
public class RtkElevationProfile {

    // 不限品牌
    public static final int BRAND_ANY = -999;

    // 未知型号/品牌的天线安装高（米）
    public static final double DEFAULT_ANTENNA_OFFSET = 0.080;

    // 型号未命中时的品牌级兜底值（米）
    private static final double HC_A        = 0.084;
    private static final double ZHD_A       = 0.075;
    private static final double TRIMBLE_A   = 0.090;
    private static final double TOPCON_A    = 0.088;
    private static final double SOUTH_A     = 0.079;
    private static final double SITUOLI_A   = 0.073;
    private static final double SINOGNSS_A  = 0.069;
    private static final double UNISTRONG_A = DEFAULT_ANTENNA_OFFSET;
    private static final double LEICA_A = 0.092;

    /** model 字段关键词匹配 → 天线高 + posIsPoleTip + 品牌 */
    private static final class Entry {
        final int brand;
        final String[] models;     // model 字段小写关键词，命中任一即匹配
        final double antennaOffset;
        final boolean posIsPoleTip;
        /**
         * The keywords are the trailing varargs, so one entry can list several spellings of one
         * model, as "c9pro" and "c9 pro"; the offset and pole-tip flag come before them.
         */
        Entry(int brand, double a, boolean tip, String... models) {
            this.brand = brand; this.models = models; this.antennaOffset = a; this.posIsPoleTip = tip;
        }
    }

    /**
     * 型号配置表，按顺序匹配，先命中者优先。
     *   - antennaOffset：天线高（米）
     *   - posIsPoleTip：输出高程是否为杆尖高程
     */
    private static final Entry[] ENTRIES = {
        new Entry(RtkCommandBuilder.BRAND_HC, 0.086, true,  "i86"),
        new Entry(RtkCommandBuilder.BRAND_HC, 0.086, true,  "r2"),
        new Entry(RtkCommandBuilder.BRAND_HC, 0.084, true,  "i70"),
        new Entry(RtkCommandBuilder.BRAND_HC, 0.082, true,  "m10"),
        new Entry(RtkCommandBuilder.BRAND_HC, 0.082, true,  "m6"),
        new Entry(RtkCommandBuilder.BRAND_HC, 0.085, true,  "t10"),
        new Entry(RtkCommandBuilder.BRAND_SOUTH, 0.079, true,  "rv10"),
        new Entry(RtkCommandBuilder.BRAND_SOUTH, 0.080, true,  "c9pro", "c9 pro"),
        new Entry(RtkCommandBuilder.BRAND_SOUTH, 0.080, true,  "c90"),
        new Entry(RtkCommandBuilder.BRAND_UNISTRONG, 0.081, true,  "g950"),
        new Entry(RtkCommandBuilder.BRAND_UNISTRONG, 0.079, true,  "g650"),
        new Entry(RtkCommandBuilder.BRAND_LEICA, 0.083, true,  "zenith60"),
        new Entry(RtkCommandBuilder.BRAND_TOPCON, 0.088, true,  "hiper vr", "hipervr"),
        new Entry(RtkCommandBuilder.BRAND_LEICA, 0.092, true,  "gs18"),
        new Entry(RtkCommandBuilder.BRAND_TRIMBLE, 0.090, true,  "r12"),
        new Entry(RtkCommandBuilder.BRAND_ZHD, 0.075, false, "ts2"),
        new Entry(RtkCommandBuilder.BRAND_ZHD, 0.075, false, "v90"),
        new Entry(RtkCommandBuilder.BRAND_ZHD, 0.078, false, "v100"),
        new Entry(RtkCommandBuilder.BRAND_ZHD, 0.076, false, "irtk5x"),
        new Entry(RtkCommandBuilder.BRAND_ZHD, 0.074, false, "irtk4"),
        new Entry(RtkCommandBuilder.BRAND_ZHD, 0.072, false, "irtk2"),
        new Entry(RtkCommandBuilder.BRAND_SINOGNSS, 0.068, false, "u5"),
        new Entry(RtkCommandBuilder.BRAND_SINOGNSS, 0.070, false, "u30"),
        new Entry(RtkCommandBuilder.BRAND_SITUOLI, 0.072, false, "s3ii"),
        new Entry(RtkCommandBuilder.BRAND_SITUOLI, 0.073, false, "s9"),
        new Entry(RtkCommandBuilder.BRAND_SITUOLI, 0.074, false, "p9"),
        new Entry(BRAND_ANY, 0.076, false, "alpha30", "alpha 30"),
        new Entry(BRAND_ANY, 0.075, false, "alpha20", "alpha 20"),
        new Entry(BRAND_ANY, 0.071, false, "hx-r20", "hx r20", "hxr20"),
        new Entry(RtkCommandBuilder.BRAND_SOUTH, 0.077, false, "s86"),
    };

    /**
     * Only static lookups are offered, so the class is never instantiated.
     */
    private RtkElevationProfile() { }

    /**
     * Null becomes the empty string, and trimming plus Locale.ROOT lower-casing lets " S86 " match
     * the lowercase keyword "s86" whatever the device locale is.
     */
    private static String norm(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    /** 按 model 包含匹配关键词；未命中返回 null */
    private static Entry findEntry(String model) {
        String m = norm(model);
        // A null, empty or blank model returns null at once, which sends both public lookups to
        // their brand fallback.
        if (m.isEmpty()) return null;
        // Keywords are tested as substrings in table order and the first hit wins, so when one
        // keyword is contained in another the entry listed first decides. Example: "  V100 "
        // normalizes to "v100", matches no earlier keyword, and returns the entry with 0.078 and
        // posIsPoleTip false.
        for (Entry e : ENTRIES) {
            for (String k : e.models) if (m.contains(k)) return e;
        }
        return null;
    }

    /** 型号是否在配置表内 */
    public static boolean isKnownModel(String model) {
        // This is true only when a keyword hits; the brand is not consulted, so a model answered
        // only by a brand fallback still counts as unknown.
        return findEntry(model) != null;
    }

    /** 获取天线高（先按型号查，未命中按品牌兜底，未知品牌取 DEFAULT_ANTENNA_OFFSET） */
    public static double antennaOffset(String model, int brand) {
        // A model hit takes precedence over the brand argument: a model containing "gs18" gives
        // 0.092 whatever brand is passed, because an entry's own brand field plays no part in
        // matching.
        Entry e = findEntry(model);
        if (e != null) return e.antennaOffset;
        // Only the brand argument decides here; codes without a case, such as BRAND_QX and
        // BRAND_UNISTRONG, get DEFAULT_ANTENNA_OFFSET.
        switch (brand) {
            // Example: antennaOffset(null, BRAND_HC) misses the table and returns HC_A, 0.084.
            case RtkCommandBuilder.BRAND_ZHD: return ZHD_A;
            case RtkCommandBuilder.BRAND_HC: return HC_A;
            case RtkCommandBuilder.BRAND_TRIMBLE: return TRIMBLE_A;
            case RtkCommandBuilder.BRAND_LEICA: return LEICA_A;
            case RtkCommandBuilder.BRAND_TOPCON: return TOPCON_A;
            case RtkCommandBuilder.BRAND_SOUTH: return SOUTH_A;
            case RtkCommandBuilder.BRAND_SITUOLI: return SITUOLI_A;
            case RtkCommandBuilder.BRAND_SINOGNSS: return SINOGNSS_A;
            default: return DEFAULT_ANTENNA_OFFSET;
        }
    }

    /** 输出高程是否为杆尖高程（先按型号查，未命中按品牌判断；未知品牌为 false） */
    public static boolean posIsPoleTip(String model, int brand) {
        // Uses the same table lookup as antennaOffset, so for a model that hits, both answers come
        // from the same entry.
        Entry e = findEntry(model);
        if (e != null) return e.posIsPoleTip;
        // BRAND_UNISTRONG counts as pole tip here although antennaOffset has no brand value for it;
        // BRAND_SITUOLI, BRAND_SINOGNSS and unknown codes mean the antenna height must be
        // subtracted.
        switch (brand) {
            case RtkCommandBuilder.BRAND_HC:
            case RtkCommandBuilder.BRAND_TRIMBLE:
            case RtkCommandBuilder.BRAND_LEICA:
            case RtkCommandBuilder.BRAND_TOPCON:
            case RtkCommandBuilder.BRAND_SOUTH:
            case RtkCommandBuilder.BRAND_UNISTRONG:
                return true;
            // BRAND_ZHD shares the default label and so returns false, like any unlisted code.
            case RtkCommandBuilder.BRAND_ZHD: default: return false;
        }
    }

}
