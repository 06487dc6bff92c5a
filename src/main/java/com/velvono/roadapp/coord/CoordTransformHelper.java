/*
 * Converts one WGS84 latitude, longitude and ellipsoidal height into engineering north, east and
 * height, following a CoordSetting. An effective mode picks how the plane coordinates are made,
 * and each path scales its Gauss projection about the false origin by a projection-height factor.
 * A vertical fit chosen by vertFitMethod is then added to the height using the final plane
 * coordinates. Last, unless the caller turns it off, per-project offsets from BaseTranslate are
 * added to all three values. No state is kept between calls.
 */
package com.velvono.roadapp.coord;

import com.velvono.roadapp.data.BaseTranslate;
import com.velvono.roadapp.data.db.entity.CoordSetting;

/**
 * WGS84 → 工程坐标的单点转换。
 *
 * <p>按 {@link CoordSetting} 中的参数把一个 WGS84 点转换为工程 N/E/H。
 *
 * <p>覆盖转换方法：
 * <ul>
 *   <li>0：高斯投影 + 校正参数（平面旋转/缩放/平移）</li>
 *   <li>1 / 3：高斯投影 + 平面四参数（3 取基站平移量）</li>
 *   <li>7：仅高斯投影</li>
 *   <li>其余：非 WGS84 时先做空间七参数，再做高斯投影</li>
 * </ul>
 * transformMode 为 0 时按方法 2 处理。另按 {@code vertFitMethod} 叠加高程拟合；
 * 最后可叠加 {@code BaseTranslate} 平移。
 */
public final class CoordTransformHelper {
    private CoordTransformHelper() {}

    /**
     * @param s      当前生效的坐标设置（null 时用 {@link #defaultSetting()}）
     * @param latDeg WGS84 纬度（度）
     * @param lngDeg WGS84 经度（度）
     * @param altM   WGS84 椭球大地高（米）
     * @return double[3]：[N(x), E(y), H(z 工程高程)]
     */
    public static double[] wgs84ToEngineering(CoordSetting s, double latDeg, double lngDeg, double altM) {
        // Delegates with the BaseTranslate offsets switched on.
        return wgs84ToEngineering(s, latDeg, lngDeg, altM, true);
    }

    /**
     * @param applyBaseTranslate 是否叠加 {@code BaseTranslate} 中该项目的 N/E/H 平移量
     */
    public static double[] wgs84ToEngineering(CoordSetting s, double latDeg, double lngDeg, double altM,
                                              boolean applyBaseTranslate) {
        // A null setting is replaced by a fresh default, whose transformMode and transformMethod
        // of 1 select the four-parameter path.
        if (s == null) s = defaultSetting();
        // A null or unrecognised system name falls back to the CGCS2000 ellipsoid.
        Ellipsoid ellipsoid = getEllipsoidByName(s.coordSystem);
        double cm = CoordinateConverter.degToRad(s.centralMeridian);
        double latRad = CoordinateConverter.degToRad(latDeg);
        double lngRad = CoordinateConverter.degToRad(lngDeg);

        // 投影面高程改正系数
        double m = 1.0 + s.projHeight / ellipsoid.a;

        double[] xy;
        // transformMode 0 forces effMode 2, which has no case label and so takes the default
        // seven-parameter path, as does any other method number without a case.
        int effMode = (s.transformMode == 0) ? 2 : s.transformMethod;
        switch (effMode) {
            case 1:
            case 3: {
                // Method 3 uses the base translation baseDx/baseDy instead of dx2/dy2, while
                // rotation and scale are shared with method 1.
                boolean isCorrected = (effMode == 3);
                double dx = isCorrected ? s.baseDx : s.dx2;
                double dy = isCorrected ? s.baseDy : s.dy2;
                double rF = Math.toRadians(s.rotate2);
                double sc = s.scale2;
                // The point is taken through geocentric Cartesian coordinates so its latitude and
                // longitude are re-expressed on the target ellipsoid; the height from that step is
                // not used, so altM stays the WGS84 height.
                double[] xyz = CoordinateConverter.geodeticToCartesian(latRad, lngRad, altM, Ellipsoid.WGS84);
                double[] bl = CoordinateConverter.cartesianToGeodetic(xyz[0], xyz[1], xyz[2], ellipsoid);
                double[] gauss = CoordinateConverter.gaussForward(bl[0], bl[1], cm, ellipsoid, s.falseEast, s.falseNorth);
                // Scaling the offset from the false origin by m keeps the false easting and
                // northing fixed. Example: m = 1.00001, northing 4,000,000 and falseNorth 0 give
                // 4,000,040.
                double xAdj = (gauss[0] - s.falseNorth) * m + s.falseNorth;
                double yAdj = (gauss[1] - s.falseEast) * m + s.falseEast;
                xy = CoordinateConverter.fourParamTransform(xAdj, yAdj, dx, dy, rF, sc);
                break;
            }
            case 0:
                // The WGS84 latitude and longitude are projected straight onto the chosen
                // ellipsoid, with no datum conversion.
                xy = CoordinateConverter.gaussForward(latRad, lngRad, cm, ellipsoid, s.falseEast, s.falseNorth);
                double xCal = (xy[0] - s.falseNorth) * m + s.falseNorth;
                double yCal = (xy[1] - s.falseEast) * m + s.falseEast;
                double corrScale = s.tgoScale2;
                // A zero scale is read as 1; otherwise every point would collapse onto the
                // rotation origin plus the shift.
                if (corrScale == 0.0) corrScale = 1.0;
                double cang = Math.toRadians(s.tgoRotate2);
                double ccos = Math.cos(cang), csin = Math.sin(cang);
                double ccx = s.tgoOriginX, ccy = s.tgoOriginY;
                // The point is rotated and scaled about (tgoOriginX, tgoOriginY), then shifted.
                // Example: origin (0,0), angle 90°, scale 1, no shift: (10,0) becomes (0,10).
                double dxc = xCal - ccx, dyc = yCal - ccy;
                double xc = ccx + s.tgoDx2 + corrScale * (dxc * ccos - dyc * csin);
                double yc = ccy + s.tgoDy2 + corrScale * (dxc * csin + dyc * ccos);
                xy = new double[]{xc, yc};
                break;
            case 7:
                xy = CoordinateConverter.gaussForward(latRad, lngRad, cm, ellipsoid, s.falseEast, s.falseNorth);
                double x4 = (xy[0] - s.falseNorth) * m + s.falseNorth;
                double y4 = (xy[1] - s.falseEast) * m + s.falseEast;
                xy = new double[]{x4, y4};
                break;
            default:
                // With a WGS84 coordinate system the seven-parameter step is skipped and only the
                // projection and the m scaling apply.
                if ("WGS84".equals(s.coordSystem)) {
                    xy = CoordinateConverter.gaussForward(latRad, lngRad, cm, ellipsoid, s.falseEast, s.falseNorth);
                    double x7 = (xy[0] - s.falseNorth) * m + s.falseNorth;
                    double y7 = (xy[1] - s.falseEast) * m + s.falseEast;
                    xy = new double[]{x7, y7};
                } else {
                    double[] xyz = CoordinateConverter.geodeticToCartesian(latRad, lngRad, altM, Ellipsoid.WGS84);
                    // The rotations rx, ry and rz are taken as arc-seconds and converted to
                    // radians before the call.
                    double[] xyzTarget = CoordinateConverter.sevenParamTransform(
                            xyz[0], xyz[1], xyz[2],
                            s.dx, s.dy, s.dz,
                            CoordinateConverter.degToRad(s.rx / 3600.0),
                            CoordinateConverter.degToRad(s.ry / 3600.0),
                            CoordinateConverter.degToRad(s.rz / 3600.0),
                            s.scale * 1e6);
                    double[] llOut = CoordinateConverter.cartesianToGeodetic(xyzTarget[0], xyzTarget[1], xyzTarget[2], ellipsoid);
                    double latOut = CoordinateConverter.radToDeg(llOut[0]);
                    double lngOut = CoordinateConverter.radToDeg(llOut[1]);
                    // 七参数转换后的大地高作为后续高程拟合的基准
                    altM = llOut[2];
                    double[] xy2 = CoordinateConverter.gaussForward(
                            CoordinateConverter.degToRad(latOut), CoordinateConverter.degToRad(lngOut),
                            cm, ellipsoid, s.falseEast, s.falseNorth);
                    double x7b = (xy2[0] - s.falseNorth) * m + s.falseNorth;
                    double y7b = (xy2[1] - s.falseEast) * m + s.falseEast;
                    xy = new double[]{x7b, y7b};
                }
                break;
        }
        // Only the seven-parameter branch replaces altM; every other path starts the height from
        // the WGS84 ellipsoidal height.
        double height = altM;
        if (xy != null) {
            double xLocal = xy[0], yLocal = xy[1];
            // The fit uses the plane coordinates before the BaseTranslate offsets are added.
            // Methods 2 and 0 add a plane about a reference point, method 3 adds a quadratic in
            // the absolute coordinates, method 1 adds a constant, and any other value leaves the
            // height as it is. Example for 1: altM 30 with fixedDiff -2.5 gives 27.5.
            switch (s.vertFitMethod) {
                case 1:
                    height += s.fixedDiff;
                    break;
                case 2:
                    height += s.vertPlane1
                            + s.vertPlane2 * (xLocal - s.vertPlane4)
                            + s.vertPlane3 * (yLocal - s.vertPlane5);
                    break;
                case 0:
                    height += s.vertTgo1
                            + s.vertTgo2 * (xLocal - s.vertTgo4)
                            + s.vertTgo3 * (yLocal - s.vertTgo5);
                    break;
                case 3:
                    height += s.vertParam1
                            + s.vertParam2 * xLocal
                            + s.vertParam3 * yLocal
                            + s.vertParam4 * xLocal * xLocal
                            + s.vertParam5 * yLocal * yLocal;
                    break;
                default:
                    break;
            }
        }
        if (xy == null) {
            xy = CoordinateConverter.gaussForward(latRad, lngRad, cm, ellipsoid, s.falseEast, s.falseNorth);
        }
        double[] out = {xy[0], xy[1], height};
        if (applyBaseTranslate) {
            // Offsets are looked up by projectId; a null result means nothing is added, otherwise
            // the three values are added to N, E and H in that order.
            double[] bt = BaseTranslate.getOffsets(s.projectId);
            if (bt != null) { out[0] += bt[0]; out[1] += bt[1]; out[2] += bt[2]; }
        }
        return out;
    }

    /** 默认坐标设置：CGCS2000 / 中央经线 117°（39 带）/ 假东 500000。 */
    public static CoordSetting defaultSetting() {
        // Each call builds a new object, so a caller may change the result without affecting later
        // defaults.
        CoordSetting s = new CoordSetting();
        s.coordSystem = "CGCS2000";
        s.centralMeridian = 117.0;
        s.zone = 39;
        s.falseEast = 500000.0;
        s.falseNorth = 0.0;
        // 四参数转换，高程按平面拟合
        s.transformMode = 1;
        s.transformMethod = 1;
        // The default height fit is the linear plane of method 2.
        s.vertFitMethod = 2;
        s.scale2 = 1.0;
        s.tgoScale2 = 1.0;
        s.scale = 0.0;
        return s;
    }

    /**
     * Only these three names are mapped explicitly; every other name, including "CGCS2000" itself,
     * reaches the default.
     */
    private static Ellipsoid getEllipsoidByName(String coordSystem) {
        if (coordSystem == null) return Ellipsoid.CGCS2000;
        switch (coordSystem) {
            case "北京54": return Ellipsoid.BEIJING54;
            case "西安80": return Ellipsoid.XIAN80;
            case "WGS84": return Ellipsoid.WGS84;
            default: return Ellipsoid.CGCS2000;
        }
    }
}
