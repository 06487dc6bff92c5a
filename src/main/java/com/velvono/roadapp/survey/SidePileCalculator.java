/*
 * Returns the centre X and Y it is given, followed by a zero, as a three-element array.
 */
package com.velvono.roadapp.survey;

/**
 * 边桩测量计算服务 - TODO placeholder
 */
public class SidePileCalculator {

    public double[] calcSidePile(double pile, double centerX, double centerY, double tangentAz, double offset) {
        // TODO: 边桩坐标计算，目前直接返回中桩坐标
        return new double[]{centerX, centerY, 0};
    }
}
