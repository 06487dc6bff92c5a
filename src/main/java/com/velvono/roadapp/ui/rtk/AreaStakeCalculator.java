/*
 * Builds a closed plane figure for area staking from two surveyed points A and B plus shape
 * settings, then answers queries against it. Those queries project a measured point onto the
 * nearest edge or circumference, walk the outline by station, and give a design elevation
 * anywhere. Callers set parameters, call build(), then check isValid(); capture, captureCenter,
 * pointAtLength and interpolateElev return null or NaN until a build succeeds. Polygon shapes are
 * stored as an ordered vertex list with heights that is treated as closed, while circles are
 * stored as centre, radius, start angle and one elevation. Station counts cumulative edge length
 * from the first vertex on polygons, and arc length from a start angle on circles.
 */
package com.velvono.roadapp.ui.rtk;

import java.util.ArrayList;
import java.util.List;

/**
 * 面放样核心计算引擎（与 UI 无关，纯算法）
 *
 * 支持四种区域类型：
 *   QUAD             四边形（AB边 + 宽度 + 侧别）
 *   REGULAR_POLYGON  正多边形（AB边长 + 边数 + 侧）
 *   FREE_POLYGON     任意多边形（A→B→C→... 极角排序）
 *   CIRCLE           圆形（A中心+B半径 / AB直径 / 3点圆）
 *
 * 点位采集：给定实测坐标，返回里程、偏距、设计高程
 * 面内点高程：解析计算（四边形/正多边形）、反距离加权插值（任意多边形）或常数（圆形）
 */
public class AreaStakeCalculator {

    // ── 类型 ──
    public enum ShapeType  { QUAD, REGULAR_POLYGON, FREE_POLYGON, CIRCLE }
    public enum CircleMode { A_CENTER, AB_DIAMETER, THREE_POINT }

    /**
     * Sign multiplier for the perpendicular used by the quad, regular polygon and elevation code:
     * +1 takes the AB direction rotated +90° in the x-y plane, -1 the opposite direction.
     */
    public static final int SIDE_LEFT  = -1;
    public static final int SIDE_RIGHT =  1;

    // ── 输入参数 ──
    private ShapeType shapeType;
    private double ax, ay, az, bx, by, bz;
    private int    side        = SIDE_RIGHT;
    private double length      = 0;    // AB边长 / 四边形长边
    private double width       = 0;    // 四边形宽度
    private int    numSides    = 4;    // 正多边形边数
    /**
     * Divided by 100 and multiplied by the perpendicular distance from line AB, so 2 over a 4 m
     * width adds 0.08.
     */
    private double slope       = 0;    // 侧向坡度(%)
    private CircleMode circleMode = CircleMode.A_CENTER;
    private double radius      = 0;    // 手动半径（A_CENTER时输入）
    /**
     * Each entry is read as [x, y, z], so it must hold at least three values; THREE_POINT uses
     * only the first entry.
     */
    private List<double[]> extraPoints = new ArrayList<>();  // 任意多边形额外点 / 三点圆C点

    // ── 计算输出 ──
    private List<double[]> boundary   = new ArrayList<>(); // [x, y, z]
    private boolean isCircle = false;
    private double ccx, ccy, ccr;       // 圆·中心·半径
    private double ccStartAngle, ccElev; // 圆·起始角（非A_CENTER时作为里程零点）·高程
    /**
     * valid is set only when the latest build() succeeded; otherwise error holds the message of
     * the check that failed.
     */
    private boolean valid  = false;
    private String  error  = null;

    // ── 构造 ──
    public AreaStakeCalculator(ShapeType type, double ax, double ay, double az,
                               double bx, double by, double bz) {
        this.shapeType = type;
        this.ax = ax; this.ay = ay; this.az = az;
        this.bx = bx; this.by = by; this.bz = bz;
    }

    // ── 参数设置 ──
    public void setSide(int s)               { side = s; }
    public void setLength(double l)          { length = l; }
    public void setWidth(double w)           { width = w; }
    public void setNumSides(int n)           { numSides = n; }
    public void setSlope(double sl)          { slope = sl; }
    public void setCircleMode(CircleMode m)  { circleMode = m; }
    public void setRadius(double r)          { radius = r; }
    /**
     * Keeps the caller's list itself, so later changes to that list affect the next build.
     */
    public void setExtraPoints(List<double[]> pts) { extraPoints = pts; }

    // ── 查询 ──
    public boolean      isValid()     { return valid; }
    public String       getError()    { return error; }
    public boolean      isCircle()    { return isCircle; }
    public List<double[]> getBoundary() { return boundary; }
    public double getCircleX()         { return ccx; }
    public double getCircleY()         { return ccy; }
    public double getCircleRadius()    { return ccr; }
    public double getCircleStartAngle(){ return ccStartAngle; }
    public double getCircleElev()      { return ccElev; }

    // =========================================================
    //  BUILD
    // =========================================================
    /** 构建边界 */
    public void build() {
        // Outputs are reset first, so a failed build leaves an empty boundary and valid false even
        // after an earlier success.
        boundary.clear();
        isCircle = false;
        valid    = false;
        error    = null;

        // A and B closer than 1e-6 in plan are rejected for every shape, since each shape takes
        // its direction, diameter or first vertices from AB.
        if (Math.hypot(bx - ax, by - ay) < 1e-6) {
            error = "点A与点B重合，无法构成面"; return;
        }

        boolean ok;
        switch (shapeType) {
            case QUAD:
                ok = buildQuad(); break;
            case REGULAR_POLYGON:
                ok = buildRegularPolygon(); break;
            case FREE_POLYGON:
                ok = buildFreePolygon(); break;
            case CIRCLE:
                ok = buildCircle(); break;
            default:
                ok = false;
        }
        if (ok) valid = true;
    }

    // ── 四边形 ────────────────────────────────────────────────
    private boolean buildQuad() {
        if (length < 1e-6 || width < 1e-6) {
            error = "请输入有效的长度与宽度"; return false;
        }
        // AB fixes only the direction: the second corner is placed length along it from A, not at
        // B, and only bz is taken from B. Example A(0,0), B(1,0), length 10, width 4, side +1
        // gives corners (0,0), (10,0), (10,4), (0,4).
        double azi = Math.atan2(by - ay, bx - ax);
        double cos = Math.cos(azi), sin = Math.sin(azi);
        double oX  = -Math.sin(azi) * side;   // 偏距方向
        double oY  =  Math.cos(azi) * side;

        // The far corners rise by the slope over the full width, matching what interpolateElev
        // returns at those corners.
        double elevC = bz + (slope / 100.0) * width;
        double elevD = az + (slope / 100.0) * width;

        boundary.clear();
        boundary.add(new double[]{ax,                    ay,                    az});
        boundary.add(new double[]{ax + length * cos,     ay + length * sin,     bz});
        boundary.add(new double[]{ax + length * cos + width * oX,
                                  ay + length * sin + width * oY,               elevC});
        boundary.add(new double[]{ax + width * oX,       ay + width * oY,       elevD});
        return true;
    }

    // ── 正多边形 ──────────────────────────────────────────────
    private boolean buildRegularPolygon() {
        if (numSides < 3) { error = "边数不能少于3"; return false; }
        if (length < 1e-6) { error = "请输入有效的边长"; return false; }

        double azi = Math.atan2(by - ay, bx - ax);
        double cos = Math.cos(azi), sin = Math.sin(azi);
        double side_X = -Math.sin(azi) * side;
        double side_Y =  Math.cos(azi) * side;

        // ext is the central angle per side, R the circumradius, apothem the centre-to-edge
        // distance. Example: 4 sides and length 10 give ext π/2, R ≈ 7.071, apothem 5.
        double ext  = 2 * Math.PI / numSides;
        double R    = length / (2.0 * Math.sin(ext / 2));
        double apothem = R * Math.cos(ext / 2);   // 边心距

        // 中心点（在AB中点向侧方推进边心距）
        double midX = (ax + (ax + length * cos)) / 2.0 + apothem * side_X;
        double midY = ((ay + ay + length * sin)) / 2.0 + apothem * side_Y;
        // Vertices start at A's angle from the centre and step by ext in the turning direction set
        // by side, so the first two vertices are A and the point length along AB.
        double startAngle = Math.atan2(ay - midY, ax - midX);

        boundary.clear();
        for (int i = 0; i < numSides; i++) {
            double angle = startAngle + i * side * ext;
            double vx = midX + R * Math.cos(angle);
            double vy = midY + R * Math.sin(angle);
            // 高程：沿AB方向插值 + 侧向坡度偏移
            double t  = ((vx - ax) * cos + (vy - ay) * sin) / length;
            double ez = az + (bz - az) * t + (slope / 100.0) * ((vx - ax) * side_X + (vy - ay) * side_Y);
            boundary.add(new double[]{vx, vy, ez});
        }
        return true;
    }

    // ── 任意多边形 ────────────────────────────────────────────
    private boolean buildFreePolygon() {
        // A and B always count, so at least one extra point is needed.
        int total = 2 + extraPoints.size();
        if (total < 3) { error = "任意多边形至少需要3个点（A/B/C）"; return false; }

        // 收集所有顶点
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{ax, ay, az});
        pts.add(new double[]{bx, by, bz});
        for (double[] ep : extraPoints) pts.add(new double[]{ep[0], ep[1], ep[2]});

        // 几何重心作为极角排序中心
        double cx = 0, cy = 0;
        // The vertex centroid serves as the centre for ordering by polar angle.
        for (double[] p : pts) { cx += p[0]; cy += p[1]; }
        cx /= pts.size(); cy /= pts.size();

        // 极角逆时针排序（数学坐标系）
        final double fcx = cx, fcy = cy;
        // atan2 gives values in (-π, π], so the sort yields counterclockwise order starting
        // nearest the -π direction; equal angles keep input order because List.sort is stable.
        pts.sort((p1, p2) -> Double.compare(
                Math.atan2(p1[1] - fcy, p1[0] - fcx),
                Math.atan2(p2[1] - fcy, p2[0] - fcx)));

        boundary.clear();
        boundary.addAll(pts);

        // 把第一个点旋转到 A，保证边界从 A 开始
        int startIdx = -1;
        // A is always in the list, so a match is found; when A is already at index 0 no rotation
        // is done.
        for (int i = 0; i < boundary.size(); i++) {
            if (Math.hypot(boundary.get(i)[0] - ax, boundary.get(i)[1] - ay) < 1e-6) {
                startIdx = i; break;
            }
        }
        if (startIdx > 0) {
            List<double[]> reordered = new ArrayList<>();
            for (int i = 0; i < boundary.size(); i++)
                reordered.add(boundary.get((i + startIdx) % boundary.size()));
            boundary.clear();
            boundary.addAll(reordered);
        }
        return true;
    }

    // ── 圆形 ──────────────────────────────────────────────────
    private boolean buildCircle() {
        switch (circleMode) {
            case A_CENTER:
                // A positive manual radius wins; otherwise the A to B distance is used.
                double r = radius;
                if (r < 1e-6) {
                    r = Math.hypot(bx - ax, by - ay);  // 用B点算半径
                    if (r < 1e-6) { error = "请输入有效半径，或使B点不与A点重合"; return false; }
                }
                ccx = ax; ccy = ay; ccr = r;
                ccStartAngle = Math.atan2(by - ay, bx - ax);
                ccElev = az;
                break;

            case AB_DIAMETER:
                double d = Math.hypot(bx - ax, by - ay) / 2.0;
                if (d < 1e-6) { error = "点A与点B重合，无法构成直径圆"; return false; }
                ccx = (ax + bx) / 2.0; ccy = (ay + by) / 2.0; ccr = d;
                // The start angle points from the centre to A, so A is station 0 in this mode.
                ccStartAngle = Math.atan2(ay - ccy, ax - ccx);
                ccElev = (az + bz) / 2.0;
                break;

            case THREE_POINT: {
                if (extraPoints.isEmpty()) {
                    error = "三点圆需要第三个点C（请点击 + 添加）"; return false;
                }
                double[] c = extraPoints.get(0);
                double[] circ = circumcircle(ax, ay, bx, by, c[0], c[1]);
                if (circ == null) { error = "三点共线，无法构成圆"; return false; }
                ccx = circ[0]; ccy = circ[1]; ccr = circ[2];
                ccStartAngle = Math.atan2(ay - ccy, ax - ccx);
                // Circle elevation is the mean of the three point heights.
                ccElev = (az + bz + c[2]) / 3.0;
                break;
            }

            default:
                error = "未选择圆形定义方式"; return false;
        }
        isCircle = true;
        return true;
    }

    /** 三点外接圆，返回 [cx, cy, r]，三点共线则返回 null */
    private double[] circumcircle(double x1, double y1, double x2, double y2,
                                  double x3, double y3) {
        // D is zero for collinear points; the 1e-12 bound is absolute. Example (0,0), (2,0),
        // (0,2): D = 8, centre (1,1), r ≈ 1.414.
        double D = 2.0 * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
        if (Math.abs(D) < 1e-12) return null;
        double ux = ((x1*x1 + y1*y1) * (y2-y3) + (x2*x2+y2*y2) * (y3-y1) + (x3*x3+y3*y3) * (y1-y2)) / D;
        double uy = ((x1*x1 + y1*y1) * (x3-x2) + (x2*x2+y2*y2) * (x1-x3) + (x3*x3+y3*y3) * (x2-x1)) / D;
        return new double[]{ux, uy, Math.hypot(ux - x1, uy - y1)};
    }

    // =========================================================
    //  POINT CAPTURE
    // =========================================================
    public static class CaptureResult {
        public double fx, fy;       // 边界垂足 / 半径落点
        public double station;      // 边界里程（圆为弧长）
        public double offset;       // 有符号偏距
        public double designElev;   // 设计高程
        public double edgeAzi;      // 边界方向角（弧度）
        /**
         * Only captureCenter sets isCenter, centerDist and centerElev; capture leaves them at
         * their defaults.
         */
        public boolean isCenter;    // 是否是圆心
        public double centerDist;   // 到圆心距离
        public double centerElev;   // 圆心处高程
    }

    /**
     * 采点：投影到最近边界/圆周
     * @param px 实测点 X 坐标
     * @param py 实测点 Y 坐标
     */
    public CaptureResult capture(double px, double py) {
        // Dispatches on the shape of the last successful build; returns null before one.
        if (!valid) return null;
        if (isCircle) return captureCircle(px, py);
        return capturePolygon(px, py);
    }

    /** 圆心采点：返回圆心坐标、到圆心距离与圆心高程 */
    public CaptureResult captureCenter(double px, double py) {
        if (!valid || !isCircle) return null;
        CaptureResult r = new CaptureResult();
        r.isCenter  = true;
        r.fx = ccx; r.fy = ccy;
        // Only the plan distance to the centre is computed; station, offset and designElev stay 0.
        r.centerDist = Math.hypot(px - ccx, py - ccy);
        r.centerElev = ccElev;
        return r;
    }

    // ── 多边形边采点 ─────────────────────────────────────────
    private CaptureResult capturePolygon(double px, double py) {
        int n = boundary.size();
        if (n < 2) return null;

        // Every edge is tested, including the closing edge from the last vertex to the first; the
        // strict comparison keeps the earlier edge on ties.
        double best = Double.MAX_VALUE;
        double bestFx = 0, bestFy = 0, bestSt = 0, bestOff = 0, bestElev = 0, bestAzi = 0;
        double cumUp = 0;

        for (int i = 0; i < n; i++) {
            double[] s = boundary.get(i);
            double[] e = boundary.get((i + 1) % n);
            double edx = e[0] - s[0], edy = e[1] - s[1];
            double segLen = Math.hypot(edx, edy);
            // Edges shorter than 1e-9 are skipped, which also avoids dividing by zero in the
            // projection.
            if (segLen < 1e-9) continue;
            double azi = Math.atan2(edy, edx);

            // t is the foot's fraction along the edge, clamped to [0,1] so the foot stays on the
            // segment; beyond an end the nearest point is that vertex.
            double t = ((px - s[0]) * edx + (py - s[1]) * edy) / (segLen * segLen);
            t = Math.max(0, Math.min(1, t));
            double fx = s[0] + edx * t, fy = s[1] + edy * t;
            double dx = px - fx, dy = py - fy;
            double dist = Math.hypot(dx, dy);

            if (dist < best) {
                best    = dist;
                bestFx  = fx; bestFy = fy;
                bestElev = s[2] + (e[2] - s[2]) * t;
                // Cross product of edge direction and foot-to-point vector: positive when the
                // point lies on the side reached by turning the edge +90°, e.g. edge along +x and
                // point 3 above gives +3.
                bestOff  = -dx * Math.sin(azi) + dy * Math.cos(azi);
                // Length of all earlier edges plus the distance along this one, the same walk
                // pointAtLength uses.
                bestSt   = cumUp + segLen * t;
                bestAzi  = azi;
            }
            cumUp += segLen;
        }

        CaptureResult r = new CaptureResult();
        r.fx = bestFx; r.fy = bestFy; r.station = bestSt;
        r.offset = bestOff; r.designElev = bestElev; r.edgeAzi = bestAzi;
        return r;
    }

    // ── 圆形采点 ─────────────────────────────────────────────
    private CaptureResult captureCircle(double px, double py) {
        double dx = px - ccx, dy = py - ccy;
        double d  = Math.hypot(dx, dy);
        CaptureResult r = new CaptureResult();
        double pxFoot, pyFoot;
        if (d < 1e-9) {
            // A point at the centre has no direction, so the foot defaults to the circumference
            // point at angle 0.
            pxFoot = ccx + ccr; pyFoot = ccy;
        } else {
            pxFoot = ccx + ccr * dx / d;
            pyFoot = ccy + ccr * dy / d;
        }
        r.fx = pxFoot; r.fy = pyFoot;
        // 相对起始角的弧长
        double rawAngle = Math.atan2(pyFoot - ccy, pxFoot - ccx);
        // The remainder plus the negative correction normalises to [0, 2π); e.g. radius 5 and a
        // foot 90° past the start gives station ≈ 7.854.
        double startAng = (circleMode == CircleMode.A_CENTER) ? 0 : ccStartAngle;
        double arcAngle = (rawAngle - startAng) % (2 * Math.PI);
        if (arcAngle < 0) arcAngle += 2 * Math.PI;
        r.station    = arcAngle * ccr;      // 弧长里程
        r.offset     = d - ccr;             // 从圆周往外为正（圆外正偏移）
        r.edgeAzi    = Math.atan2(dy, dx);  // 用半径方向
        r.designElev = ccElev;
        return r;
    }

    // =========================================================
    //  AREA POINTS
    // =========================================================

    /** 边界总长（多边形）或周长（圆） */
    public double getPerimeter() {
        // Does not check valid; an empty boundary yields 0.
        if (isCircle) return 2 * Math.PI * ccr;
        int n = boundary.size();
        double p = 0;
        for (int i = 0; i < n; i++) {
            double[] s = boundary.get(i), e = boundary.get((i + 1) % n);
            p += Math.hypot(e[0] - s[0], e[1] - s[1]);
        }
        return p;
    }

    /**
     * 根据弧长/周长里程，插值边界/圆周上的坐标点
     * @param s 里程（>=0）
     * @return [x, y, z] 或 null（超出范围）
     */
    public double[] pointAtLength(double s) {
        if (!valid) return null;
        if (isCircle) {
            double totalLen = 2 * Math.PI * ccr;
            // Allows 1e-6 at both ends; s equal to the full circumference wraps back to the start
            // angle through the remainder.
            if (s < -1e-6 || s > totalLen + 1e-6) return null;
            double startAng = (circleMode == CircleMode.A_CENTER) ? 0 : ccStartAngle;
            double ang = startAng + (s / ccr) % (2 * Math.PI);
            return new double[]{ccx + ccr * Math.cos(ang), ccy + ccr * Math.sin(ang), ccElev};
        }
        int n = boundary.size();
        if (n < 2 || s < 0) return null;
        double cum = 0;
        for (int i = 0; i < n; i++) {
            double[] p1 = boundary.get(i), p2 = boundary.get((i + 1) % n);
            double len = Math.hypot(p2[0] - p1[0], p2[1] - p1[1]);
            if (len < 1e-9) continue;
            // Walks edges in the same order, skipping the same zero-length edges as
            // capturePolygon, so a captured station maps back to its foot point; z is linear along
            // the edge.
            if (s <= cum + len) {
                double t = (s - cum) / len;
                return new double[]{
                        p1[0] + t * (p2[0] - p1[0]),
                        p1[1] + t * (p2[1] - p1[1]),
                        p1[2] + t * (p2[2] - p1[2])
                };
            }
            cum += len;
        }
        // 容差内视为闭合回到起点
        if (Math.abs(s - cum) < 1e-6) {
            double[] p = boundary.get(0);
            return new double[]{p[0], p[1], p[2]};
        }
        return null;
    }

    /**
     * 面内/边界上任意点的设计高程（插值）
     * 四边形/正多边形 → 沿AB轴向 + 侧向坡度
     * 任意多边形 → 反距离加权 IDW
     * 圆形     → 常数高程
     */
    public double interpolateElev(double px, double py) {
        if (!valid) return Double.NaN;
        if (isCircle) return ccElev;

        if (shapeType == ShapeType.QUAD || shapeType == ShapeType.REGULAR_POLYGON) {
            double ddx = bx - ax, ddy = by - ay;
            double segLen = Math.hypot(ddx, ddy);
            if (segLen < 1e-9) return az;
            // Divides the projection by length, not by the AB distance, so t reaches 1 at the
            // point length along AB; e.g. length 10, az 100, bz 101 gives 100.5 at 5 along AB.
            double t = ((px - ax) * ddx + (py - ay) * ddy) / (segLen * length);
            double alongElev = az + t * (bz - az);
            double azi = Math.atan2(ddy, ddx);
            double lx = -Math.sin(azi) * side, ly = Math.cos(azi) * side;
            // Uses the same side-signed perpendicular as the builders, so buildQuad's corner
            // elevations are reproduced.
            double lateralOff = (px - ax) * lx + (py - ay) * ly;
            return alongElev + (slope / 100.0) * lateralOff;
        }

        // 任意多边形：IDW
        double wSum = 0, vSum = 0;
        for (double[] p : boundary) {
            double dx = px - p[0], dy = py - p[1];
            double d2 = dx * dx + dy * dy;
            // A point within about 3e-5 of a vertex returns that vertex's height directly instead
            // of an enormous weight.
            if (d2 < 1e-9) return p[2];
            // Inverse squared distance weights: with vertices at z 10 (distance 1) and z 20
            // (distance 2), the result is 15 / 1.25 = 12.
            double w = 1.0 / d2;
            wSum += w; vSum += w * p[2];
        }
        return wSum < 1e-9 ? Double.NaN : vSum / wSum;
    }
}
