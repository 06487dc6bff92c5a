/*
 * Builds the inner outline of a tunnel cross-section as an ordered list of {x, y} points, filled
 * once by the constructor and returned by getContourPoints. A positive straight-wall height
 * selects an arch over two straight walls; otherwise a six-arc outline is chained from the top,
 * wall, corner and invert circles. Both builders add the offset rd to every radius and emit their
 * arcs through addArc, which walks counterclockwise in steps of about 1°. Point order therefore
 * follows the order in which each builder adds its arcs. A radius that becomes zero or negative
 * after the offset leaves the list empty.
 */
package com.velvono.roadapp.geometry;

import com.velvono.roadapp.data.db.entity.Tunnel;

import java.util.ArrayList;
import java.util.List;

/**
 * 隧道断面参考轮廓。
 *
 * 支持两类断面：
 *   六心圆：顶圆、墙圆、拱脚圆、仰拱圆组成的完整内轮廓。
 *   直墙半圆（直墙高度 > 0）：顶圆弧 + 直墙 + 底边。
 *
 * 调用方式：
 *   TunnelSectionGeometry geom = new TunnelSectionGeometry(tunnel, 0.0);
 *   geom.getContourPoints();  // List<double[]>{x, y}
 */
public class TunnelSectionGeometry {

    /** 若数值大于 360，则按 dddmmss 格式解析为十进制度 */
    private static double angleDeg(double dms) {
        // Values up to 360 are already degrees; larger ones are split as dddmmss, e.g. 1203000
        // gives 120 + 30/60 + 0/3600 = 120.5°.
        if (dms <= 360.0) return dms;
        double deg = Math.floor(dms / 10000.0);
        double rem = dms - deg * 10000.0;
        double min = Math.floor(rem / 100.0);
        double sec = rem - min * 100.0;
        return deg + min / 60.0 + sec / 3600.0;
    }

    /**
     * Shared output list: both builders and addArc append to it, and the getter returns this same
     * list object.
     */
    private final List<double[]> contourPoints = new ArrayList<>();

    public TunnelSectionGeometry(Tunnel tunnel, double rdCompensation) {
        if (tunnel.straightWallHeight > 0) buildStraightWallContour(tunnel, rdCompensation);
        else                               buildSixArcContour(tunnel, rdCompensation);
    }

    public List<double[]> getContourPoints() { return contourPoints; }

    // ============================================================
    // 六心圆：完整内轮廓
    // ============================================================
    private void buildSixArcContour(Tunnel t, double rd) {
        double top = t.topRadius + rd;
        double wall = t.wallRadius + rd;
        double arch = t.cornerRadius + rd;
        double inv = t.invertRadius + rd;
        // Any non-positive compensated radius abandons the six-arc build before a point is added,
        // so the contour stays empty.
        if (top <= 0 || wall <= 0 || arch <= 0 || inv <= 0) return;

        double topCx = t.topCpX, topCy = t.topCpY;
        double sideCx = t.wallCpX, sideCy = t.wallCpY;
        double archCx = t.cornerCpX, archCy = t.cornerCpY;
        double invCx = t.invertCpX, invCy = t.invertCpY;

        // Each junction is taken on the larger circle, toward the smaller circle's centre.
        double[] topToWall = wall >= top ? touch(sideCx, sideCy, wall, topCx, topCy)
                                         : touch(topCx, topCy, top, sideCx, sideCy);
        double[] wallToArch = touch(sideCx, sideCy, wall, archCx, archCy);
        double[] archToInv = touch(invCx, invCy, inv, archCx, archCy);

        // The invert arc runs counterclockwise from the junction's mirror image about the vertical
        // through the invert centre (x taken as invCx - x) to the right-hand junction.
        double a2lLeft = atan2Norm(archToInv[1] - invCy, invCx - archToInv[0]);
        double a2lRight = atan2Norm(archToInv[1] - invCy, archToInv[0] - invCx);
        addArc(invCx, invCy, inv, a2lLeft, a2lRight);

        // Right side, bottom to top: the corner arc from the invert junction to the wall junction,
        // then the wall arc up to the top junction; each junction is emitted at the end of one arc
        // and again at the start of the next.
        double ia = atan2Norm(archToInv[1] - archCy, archToInv[0] - archCx);
        double aw = atan2Norm(wallToArch[1] - archCy, wallToArch[0] - archCx);
        addArc(archCx, archCy, arch, ia, aw);

        double ws = atan2Norm(wallToArch[1] - sideCy, wallToArch[0] - sideCx);
        double wt = atan2Norm(topToWall[1] - sideCy, topToWall[0] - sideCx);
        addArc(sideCx, sideCy, wall, ws, wt);

        // The top arc goes counterclockwise from the right junction to its mirror about the top
        // centre's vertical, so the outline continues right to left.
        double ts = atan2Norm(topToWall[1] - topCy, topToWall[0] - topCx);
        double tr = atan2Norm(topToWall[1] - topCy, topCx - topToWall[0]);
        addArc(topCx, topCy, top, ts, tr);

        // The left wall and corner arcs use centres reflected across x = 0 and reflected angles
        // (sideCx - x, archCx - x), retracing the right side in mirror order from the top down.
        double wl_s = atan2Norm(topToWall[1] - sideCy, sideCx - topToWall[0]);
        double wl_e = atan2Norm(wallToArch[1] - sideCy, sideCx - wallToArch[0]);
        addArc(-sideCx, sideCy, wall, wl_s, wl_e);

        double al_s = atan2Norm(wallToArch[1] - archCy, archCx - wallToArch[0]);
        double al_e = atan2Norm(archToInv[1] - archCy, archCx - archToInv[0]);
        addArc(-archCx, archCy, arch, al_s, al_e);
    }

    /** 以 P 为圆心、半径 pr 的圆上，朝向点 Q 方向的点 */
    private static double[] touch(double px, double py, double pr, double qx, double qy) {
        double dx = qx - px, dy = qy - py;
        double d = Math.hypot(dx, dy);
        // A target on the centre has no direction, so the centre itself is returned instead of
        // dividing by zero.
        if (d <= 1e-9) return new double[]{px, py};
        // Scales the centre-to-target vector to length pr, e.g. P = (0, 0), pr = 5, Q = (3, 4): d
        // = 5, k = 1, result (3, 4).
        double k = pr / d;
        return new double[]{px + dx * k, py + dy * k};
    }

    private static double atan2Norm(double y, double x) {
        double a = Math.atan2(y, x);
        // Maps atan2's (-π, π] into [0, 2π) so addArc can compare start and end angles directly.
        return a < 0 ? a + 2.0 * Math.PI : a;
    }

    /** 按约 1° 步长逆时针离散圆弧 */
    private void addArc(double cx, double cy, double r, double aStart, double aEnd) {
        if (r <= 0) return;
        // An end angle below the start is lifted by 2π, so the sweep is the counterclockwise span
        // from start to end.
        double sweep = (aEnd < aStart ? aEnd + 2.0 * Math.PI : aEnd) - aStart;
        if (sweep > 2.0 * Math.PI - 1e-6) sweep = 2.0 * Math.PI - 1e-6;
        final double STEP_RAD = Math.PI / 180.0;
        // Steps are at most 1°: a 90.5° sweep gives n = 91, a step of about 0.9945° and 92 points
        // including both ends; a zero sweep still gives n = 1 and two identical points.
        int n = (int) Math.ceil(sweep / STEP_RAD);
        if (n < 1) n = 1;
        double step = sweep / n;
        for (int i = 0; i <= n; i++) {
            double a = aStart + i * step;
            contourPoints.add(new double[]{cx + r * Math.cos(a), cy + r * Math.sin(a)});
        }
    }

    // ============================================================
    // 直墙半圆：顶圆弧 + 直墙 + 底边
    // ============================================================
    private void buildStraightWallContour(Tunnel t, double rd) {
        double rTop = t.topRadius + rd;
        double straightH = t.straightWallHeight;
        if (rTop <= 0 || straightH <= 0) return;

        double topCx = t.topCpX, topCy = t.topCpY;
        // topAngle is the arch's full opening in degrees or dddmmss; an opening outside (0°, 360°)
        // falls back to a 180° semicircle.
        double alphaDeg = angleDeg(t.topAngle);
        double halfAngle = alphaDeg / 2.0;
        if (halfAngle <= 0.0 || halfAngle >= 180.0) halfAngle = 90.0;
        double halfAngleRad = Math.toRadians(halfAngle);

        // 顶圆弧：以竖直向上为中心，两侧各偏 halfAngle
        double aStart = Math.toRadians(90.0 - halfAngle);
        double aEnd = Math.toRadians(90.0 + halfAngle);
        addArc(topCx, topCy, rTop, aStart, aEnd);

        // 直墙两侧 X 取顶圆弧端点
        double wallRightX = topCx + rTop * Math.sin(halfAngleRad);
        double wallLeftX = topCx - rTop * Math.sin(halfAngleRad);
        // The arc ends at the left end, whose height equals this one, so the next point drops
        // straight down the left wall.
        double wallRightTopY = topCy + rTop * Math.cos(halfAngleRad);

        // 底边作为基线
        double baseY = topCy + t.topRadius * Math.cos(halfAngleRad) - straightH - rd;
        // These three points close the outline after the arc: down the left wall, along the base,
        // and up the right wall to the arc's first point.
        contourPoints.add(new double[]{wallLeftX, baseY});
        contourPoints.add(new double[]{wallRightX, baseY});
        contourPoints.add(new double[]{wallRightX, wallRightTopY});
    }
}
