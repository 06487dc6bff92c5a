package com.velvono.roadapp.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.db.entity.VerticalProfile;

import org.junit.Test;

import java.util.Arrays;

/** 竖曲线高程（凸形、凹形）与全站仪目标坐标（X=北，Y=东） */
public class SurveyCalcTest {

    private static VerticalProfile pv(double station, double elevation, double radius) {
        VerticalProfile p = new VerticalProfile();
        p.station = station; p.elevation = elevation; p.radius = radius;
        return p;
    }

    @Test
    public void crestCurveHeights() {
        // g1 +2%，g2 -1%，变坡点 K1+000 高 100，R = 10000 → T = 150
        VerticalCurveCalculator c = new VerticalCurveCalculator(
                Arrays.asList(pv(0, 80, 0), pv(1000, 100, 10000), pv(2000, 90, 0)));
        assertEquals(97.875, c.calculate(900), 1e-9);
        assertEquals(98.875, c.calculate(1000), 1e-9);
        assertEquals(98.875, c.calculate(1100), 1e-9);
    }

    @Test
    public void sagCurveWithNegativeRadiusHeights() {
        // g1 -2%，g2 +1%，R = -10000（凹形）
        VerticalCurveCalculator c = new VerticalCurveCalculator(
                Arrays.asList(pv(0, 120, 0), pv(1000, 100, -10000), pv(2000, 110, 0)));
        assertEquals(102.125, c.calculate(900), 1e-9);
        assertEquals(101.125, c.calculate(1000), 1e-9);
        assertEquals(101.125, c.calculate(1100), 1e-9);
    }

    @Test
    public void targetCoordsTakeXAsNorth() {
        TotalStationParser.MeasurementData m = new TotalStationParser.MeasurementData();
        m.hzAngle = 90; m.vtAngle = 90; m.slopeDist = 10; m.prismHeight = 1.5;
        // 测站 (X=1000, Y=2000, H=50)，仪器高 1.5，正东 10 m
        assertArrayEquals(new double[]{1000, 2010, 50},
                TotalStationParser.computeTargetCoords(1000, 2000, 50, 1.5, m), 1e-9);
    }
}
