/*
 * forwardSlope returns an empty array of rows, and reverseSlope returns a six-element array with
 * the given height in its third slot and zeros elsewhere.
 */
package com.velvono.roadapp.survey;

/**
 * 边坡测量计算服务 - TODO placeholder
 */
public class SlopeCalculator {

    public double[][] forwardSlope(double pile, double footX, double footY, double footH,
                                   double ratio, double height) {
        // TODO: 正刺边坡计算，目前返回空结果
        return new double[0][];
    }

    public double[] reverseSlope(double x, double y, double h) {
        // TODO: 反刺边坡计算，目前仅回填高程
        return new double[]{0, 0, h, 0, 0, 0};
    }
}
