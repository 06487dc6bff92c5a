/*
 * Formats coordinates, distances and angles for display, reading decimal places and angle format
 * from AppSettings on every call, so a settings change shows at the next call. The S variants
 * force a sign with the + flag, and the M variants append a metre unit. angle and angleS convert
 * radians to degrees, then either print six decimals or hand off to radToDms, which works in whole
 * hundredths of a second.
 */
package com.velvono.roadapp.data;

import android.content.Context;

import java.util.Locale;

/**
 * 统一显示格式化, 精度与角度格式取自用户设置; NaN 显示为 "--".
 *
 * 示例:
 *   coord(ctx, 3901234.567)  → "3901234.567"  (按用户设置坐标精度)
 *   dist(ctx, 45.678)        → "45.678"
 *   angle(ctx, 0.785398)     → "45°00′00.00″"  或  "45.000000°" (按设置)
 */
public class DisplayFormatter {

    private DisplayFormatter() {}

    // ==================== 精度快捷获取 ====================

    private static int coordDecimal(Context ctx) {
        return AppSettings.getInstance(ctx).getCoordDecimal();
    }

    private static int distDecimal(Context ctx) {
        return AppSettings.getInstance(ctx).getDistDecimal();
    }

    // ==================== 坐标 ====================

    public static String coord(Context ctx, double meters) {
        // Only NaN is caught here; infinities reach String.format, which prints them as Infinity.
        if (Double.isNaN(meters)) return "--";
        // The pattern is built per call, e.g. 3 decimals gives "%.3f" and 45.6784 prints 45.678;
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%." + coordDecimal(ctx) + "f", meters);
    }

    public static String coordM(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        return String.format(Locale.US, "%." + coordDecimal(ctx) + "f m", meters);
    }

    public static String coordS(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        // Example: with 3 decimals, -1.5 gives -1.500 and 1.5 gives +1.500.
        return String.format(Locale.US, "%+." + coordDecimal(ctx) + "f", meters);
    }

    public static String coordSM(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        return String.format(Locale.US, "%+." + coordDecimal(ctx) + "f m", meters);
    }

    // ==================== 距离 ====================

    public static String dist(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        return String.format(Locale.US, "%." + distDecimal(ctx) + "f", meters);
    }

    public static String distM(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        return String.format(Locale.US, "%." + distDecimal(ctx) + "f m", meters);
    }

    public static String distS(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        return String.format(Locale.US, "%+." + distDecimal(ctx) + "f", meters);
    }

    public static String distSM(Context ctx, double meters) {
        if (Double.isNaN(meters)) return "--";
        return String.format(Locale.US, "%+." + distDecimal(ctx) + "f m", meters);
    }

    // ==================== 角度 ====================

    public static String angle(Context ctx, double radians) {
        if (Double.isNaN(radians) || Double.isInfinite(radians)) return "--";
        double deg = Math.toDegrees(radians);
        int fmt = AppSettings.getInstance(ctx).getAngleFormat();
        if (fmt == AppSettings.ANGLE_DECIMAL) {
            return String.format(Locale.US, "%.6f°", deg);
        }
        return radToDms(deg);
    }

    /** 带正负符号的角度显示 */
    public static String angleS(Context ctx, double radians) {
        if (Double.isNaN(radians) || Double.isInfinite(radians)) return "--";
        double deg = Math.toDegrees(radians);
        // The sign is taken before abs, so radToDms receives a non-negative value; zero, including
        // negative zero, gets +.
        String sign = deg < 0 ? "-" : "+";
        double abs = Math.abs(deg);
        int fmt = AppSettings.getInstance(ctx).getAngleFormat();
        if (fmt == AppSettings.ANGLE_DECIMAL) {
            return String.format(Locale.US, "%s%.6f°", sign, abs);
        }
        // Example: 30.5125° gives "+30°30′45.00″".
        return sign + radToDms(abs);
    }

    private static String radToDms(double deg) {
        // Negative input recurses once on the magnitude and prefixes -.
        if (deg < 0) return "-" + radToDms(-deg);
        // Rounding to hundredths of a second first carries into the minute, so 30.2° gives
        // 30°12′00.00″ rather than 30°11′60.00″.
        long cs = Math.round(deg * 360000.0);
        // Example: 30.5125° gives cs 10984500; / 360000 yields 30 degrees, / 6000 % 60 yields 30
        // minutes, and % 6000 / 100 yields 45.00 seconds.
        int d = (int) (cs / 360000);
        int m = (int) (cs / 6000 % 60);
        double s = cs % 6000 / 100.0;
        // %05.2f pads the seconds to five characters, so 5.1 prints as 05.10.
        return String.format(Locale.US, "%d°%02d′%05.2f″", d, m, s);
    }
}
