/*
 * Orients a setup from a station to a backsight control point, giving the bearing, plan distance
 * and height difference between them.
 */
package com.velvono.roadapp.survey;

import com.velvono.roadapp.data.db.entity.ControlPoint;

/**
 * 测站定向计算
 */
public class StationCalculator {

    /**
     * 测站至后视点定向
     * @param station 测站点
     * @param backsight 后视点
     * @return [方位角(度, 0~360), 平距, 高差]
     */
    public double[] setup(ControlPoint station, ControlPoint backsight) {
        double dx = backsight.x - station.x;
        double dy = backsight.y - station.y;
        // atan2(dy, dx) measures from the X axis toward Y; e.g. dx = 0, dy = −10 gives −90°, which
        // the next line shifts to 270°.
        double azimuthDeg = Math.toDegrees(Math.atan2(dy, dx));
        if (azimuthDeg < 0) azimuthDeg += 360.0;
        double horizontalDist = Math.hypot(dx, dy);
        double verticalDist = backsight.h - station.h;

        return new double[]{azimuthDeg, horizontalDist, verticalDist};
    }
}
