/*
 * Plain JUnit checks of the survey calculators against hand-computed values. They cover crest and
 * sag vertical-curve heights, total-station target coordinates, ordering and geometry from
 * intersection points, element grouping in the plane calculator, and inverse projection near an
 * alignment end. The helpers pv, jd and row build minimal entities with just station, elevation,
 * code, coordinates or radius set.
 */
package com.velvono.roadapp.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.db.entity.IntersectionPoint;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.VerticalProfile;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 竖曲线高程（凸形、凹形）、全站仪目标坐标（X=北，Y=东）与平面线元的交点法、线元法和反算 */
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
        // At 900 the tangent is 98, and subtracting 50²/20000 = 0.125 gives 97.875. At 1000 the
        // offset is 150²/20000 = 1.125, so 100 − 1.125 = 98.875. At 1100 the tangent is 99 and 99
        // − 0.125 = 98.875.
        assertEquals(97.875, c.calculate(900), 1e-9);
        assertEquals(98.875, c.calculate(1000), 1e-9);
        assertEquals(98.875, c.calculate(1100), 1e-9);
    }

    @Test
    public void sagCurveWithNegativeRadiusHeights() {
        // g1 -2%，g2 +1%，R = -10000（凹形）
        VerticalCurveCalculator c = new VerticalCurveCalculator(
                Arrays.asList(pv(0, 120, 0), pv(1000, 100, -10000), pv(2000, 110, 0)));
        // The same offsets are added for the sag curve: 102 + 0.125, 100 + 1.125 and 101 + 0.125.
        assertEquals(102.125, c.calculate(900), 1e-9);
        assertEquals(101.125, c.calculate(1000), 1e-9);
        assertEquals(101.125, c.calculate(1100), 1e-9);
    }

    @Test
    public void targetCoordsTakeXAsNorth() {
        TotalStationParser.MeasurementData m = new TotalStationParser.MeasurementData();
        // A horizontal sight (vt 90) at hz 90 over 10 m moves only Y, by 10 east, and equal
        // instrument and prism heights keep H at 50.
        m.hzAngle = 90; m.vtAngle = 90; m.slopeDist = 10; m.prismHeight = 1.5;
        // 测站 (X=1000, Y=2000, H=50)，仪器高 1.5，正东 10 m
        assertArrayEquals(new double[]{1000, 2010, 50},
                TotalStationParser.computeTargetCoords(1000, 2000, 50, 1.5, m), 1e-9);
    }

    private static IntersectionPoint jd(String code, double x, double y, double radius) {
        IntersectionPoint p = new IntersectionPoint();
        p.code = code; p.x = x; p.y = y; p.radius = radius;
        return p;
    }

    private static LineElement row(double station, double radius) {
        LineElement e = new LineElement();
        e.station = station; e.radius = radius;
        return e;
    }

    @Test
    public void hyphenatedIntersectionCodesKeepAscendingOrder() {
        // The input is shuffled, so the first element starting at JD-1's coordinates shows the
        // points are ordered by code number.
        List<LineElement> out = new IntersectionPointCalculator().calculate(Arrays.asList(
                jd("JD-3", 1200, 2200, 0), jd("JD-1", 1000, 2000, 0), jd("JD-2", 1200, 2000, 100)));
        assertEquals(1000, out.get(0).startX, 1e-9);
        assertEquals(2000, out.get(0).startY, 1e-9);
    }

    @Test
    public void intersectionFirstHeadingJustEastOfNorthKeepsDirection() {
        // 首段方位 0°02′（打包成度分秒只有 200）
        List<LineElement> out = new PlaneParamCalculator().calculate(new IntersectionPointCalculator().calculate(
                Arrays.asList(jd("JD1", 1000, 2000, 0), jd("JD2", 2000, 2000 + 1000 * Math.tan(Math.toRadians(2 / 60.0)), 0))));
        assertEquals(2000, out.get(out.size() - 1).endX, 1e-6);
    }

    @Test
    public void backToBackSpiralsStayTwoElements() {
        // 直线 0–100，缓和 100–150（0→R200），缓和 150–200（R200→0），直线 200–300
        List<LineElement> out = new PlaneParamCalculator().calculate(Arrays.asList(
                row(0, 0), row(100, 0), row(150, 200), row(200, 0), row(300, 0)));
        assertEquals(4, out.size());
        assertEquals("缓和曲线", out.get(1).elementType);
        assertEquals(150, out.get(1).endStation, 1e-9);
        assertEquals(200, out.get(1).endRadius, 1e-9);
    }

    @Test
    public void inverseNearAlignmentEndKeepsStation() {
        LineElement e = new LineElement();
        e.elementType = "直线";
        e.startStation = 0; e.endStation = 100;
        e.endX = 100;
        CenterLineCalculator c = new CenterLineCalculator(Collections.singletonList(e));
        // With start coordinates left at zero the element runs along X from 0 to 100. Point (99.5,
        // 5) must keep station 99.5 and offset 5, and only the first two results are compared.
        assertArrayEquals(new double[]{99.5, 5}, Arrays.copyOf(c.inverse(99.5, 5), 2), 1e-6);
    }
}
