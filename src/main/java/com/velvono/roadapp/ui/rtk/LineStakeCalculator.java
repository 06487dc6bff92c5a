/*
 * Builds one centreline element from start point A and end point B as a straight line, a circular
 * arc, or a spiral whose curvature changes linearly with station, and converts between station and
 * plane coordinates. The constructor runs build once. build rejects coincident points, fills the
 * type-specific fields (arc centre and angles, or spiral length, end curvatures and start
 * tangent), marks the element valid and samples it. forward maps a station measured from A to x, y
 * and tangent azimuth. inverse finds a point's station, then calls forward to get the
 * left-positive offset.
 */
package com.velvono.roadapp.ui.rtk;

import java.util.ArrayList;
import java.util.List;

/**
 * 线元坐标正反算（道路中线放样）
 * -------------------------------------------------
 * 在已知起点A、终点B、线元类型（直线 / 圆曲线 / 缓和曲线）及其参数（半径、转向、
 * 缓和曲线起终半径）的情况下，构建线元几何。
 *
 * 提供两组接口：
 *   1) 正算 forward(L)  ：给定里程L(m)，计算该点平面坐标(x,y)及切线方位。
 *   2) 反算 inverse(px,py)：给定平面点(px,py)，计算其在本线元上的桩号L、
 *      垂距offset（左法向为正，单位m）及切线方位。
 *
 * 注：里程L统一从起点A起算（0..endStation）。
 */
public class LineStakeCalculator {

    /** 线元类型 */
    public enum LineType { STRAIGHT, CIRCLE, SPIRAL }

    /** 转向：左偏 / 右偏 */
    public static final int TURN_LEFT = -1;
    /**
     * The value 1 is also used directly as a multiplier on the arc angle in forward, so TURN_RIGHT
     * advances the polar angle about the centre and TURN_LEFT reduces it.
     */
    public static final int TURN_RIGHT = 1;

    private static final double TWO_PI = Math.PI * 2.0;

    // ---------------- 入参 ----------------
    private final LineType type;
    private final double ax, ay;          // 起点A平面坐标
    private final double bx, by;          // 终点B
    /**
     * Every use goes through Math.abs, so a negative input acts like its magnitude.
     */
    private final double radius;          // 圆曲线半径（取绝对值，转向由turn决定）
    private final int turn;               // TURN_LEFT / TURN_RIGHT
    /**
     * In buildSpiral, values at or below 1e-6, negatives included, give zero curvature at that
     * end.
     */
    private final double radiusA, radiusB;// 缓和曲线起、终端半径

    // ---------------- 构建结果 ----------------
    /** 总长度（终点里程） */
    private double endStation = 0.0;
    /** 起点切线方位(rad，自+x轴起逆时针) */
    private double startAzimuth = 0.0;
    /** 是否构建成功 */
    private boolean valid = false;
    /** 错误信息 */
    private String error = null;

    // 缓和曲线内部参数
    /** 圆曲线/圆弧部分的圆心与起始角（便于正反算） */
    private double cx = Double.NaN, cy = Double.NaN;
    /**
     * sweep carries the turn sign, positive for TURN_RIGHT and negative otherwise, and endStation
     * equals |sweep| times the radius.
     */
    private double startAngle = 0, sweep = 0;   // 圆段：起始角、扫过角（带符号）
    private double spiralL = 0;                 // 缓和曲线段长度
    /**
     * Both curvatures take the sign of the turn. Equal values are solved as an arc and two zeros
     * as a line, but forward still integrates with these values.
     */
    private double kappa0 = 0, kappa1 = 0;      // 起点曲率、终点曲率（1/R，带符号）
    private double spiralA0 = 0;                // 缓和段起点切线方位

    /** 离散采样结果，用于绘图：每个点 [station, x, y, azimuth(rad)] */
    private final List<double[]> samples = new ArrayList<>();

    /**
     * @param type    线元类型
     * @param ax      起点A平面X
     * @param ay      起点A平面Y
     * @param bx,by   终点B平面坐标
     * @param radius  圆曲线半径(取绝对值)，转向由 turn 控制
     * @param turn    TURN_LEFT / TURN_RIGHT
     * @param radiusA 缓和曲线起点半径(0或负=无穷大，即该端曲率为0)，曲率符号由turn决定
     * @param radiusB 缓和曲线终点半径
     */
    public LineStakeCalculator(LineType type,
                               double ax, double ay,
                               double bx, double by,
                               double radius, int turn,
                               double radiusA, double radiusB) {
        this.type = type;
        this.ax = ax; this.ay = ay;
        this.bx = bx; this.by = by;
        this.radius = radius;
        this.turn = turn;
        this.radiusA = radiusA;
        this.radiusB = radiusB;
        // build runs inside the constructor, so forward, inverse and the getters all see finished
        // geometry. On failure the fields keep their defaults, for example endStation 0 and an
        // empty sample list, so callers should check isValid.
        build();
    }

    public boolean isValid() { return valid; }
    public String getError() { return error; }
    public LineType getType() { return type; }
    public double getEndStation() { return endStation; }
    public double getStartAzimuth() { return startAzimuth; }
    public List<double[]> getSamples() { return samples; }

    // ==========================================================
    // 构建
    // ==========================================================
    private void build() {
        double dx = bx - ax;
        double dy = by - ay;
        double chord = Math.hypot(dx, dy);
        // With A and B closer than 1e-6 m there is no direction, so the element is rejected before
        // any type is built.
        if (chord < 1e-6) {
            error = "点A与点B重合，无法构成线元";
            valid = false;
            return;
        }
        // The chord azimuth is the tangent of a straight and the direction the spiral's end point
        // must lie in.
        double azi0 = Math.atan2(dy, dx); // 弦AB方位

        switch (type) {
            case STRAIGHT:
                buildStraight(azi0);
                break;
            case CIRCLE:
                // Failure returns before valid is set, leaving error filled and no samples.
                if (!buildCircle(Math.abs(radius), turn)) return;
                break;
            case SPIRAL:
                if (!buildSpiral(chord, azi0)) return;
                break;
        }
        valid = true;
        // Sampling runs last because it calls forward, which needs every geometry field set above.
        generateSamples();
    }

    // -------------------- 直线 --------------------
    private void buildStraight(double azi0) {
        startAzimuth = azi0;
        endStation = Math.hypot(bx - ax, by - ay);
    }

    // -------------------- 圆曲线 --------------------
    /**
     * 给定半径R与转向turn，由A、B两端点求圆心与弧段。
     * turn=TURN_RIGHT 时扫过角为正，否则为负。
     */
    private boolean buildCircle(double r, int trn) {
        if (r < 1e-6) { error = "请输入有效的圆曲线半径"; return false; }
        double dx = bx - ax, dy = by - ay;
        double chord = Math.hypot(dx, dy);
        // No circle of radius r passes through points farther apart than the diameter. A chord
        // exactly equal to it gives h = 0 and a half circle.
        if (chord > 2.0 * r) { error = "弦长大于直径，无法构成圆曲线"; return false; }

        // 圆心：在弦的垂直平分线上，距弦中点 d = sqrt(r^2 - (c/2)^2)
        double mx = (ax + bx) / 2.0, my = (ay + by) / 2.0;
        // 弦方向单位向量 u，法向 n（左法向 = u旋转+90°）
        double ux = dx / chord, uy = dy / chord;
        double nx = -uy, ny = ux; // 左法向
        double h = Math.sqrt(r * r - (chord / 2.0) * (chord / 2.0));
        // 圆心在弦左还是右取决于转向
        double sign = (trn == TURN_RIGHT) ? 1.0 : -1.0;
        // Example: A (0,0), B (10,0), r 10, TURN_RIGHT gives midpoint (5,0), left normal (0,1), h
        // = sqrt(100 − 25) ≈ 8.660 and centre (5, 8.660). A left turn puts the centre at (5,
        // −8.660).
        cx = mx + sign * h * nx;
        cy = my + sign * h * ny;

        startAngle = Math.atan2(ay - cy, ax - cx);
        double endAngle = Math.atan2(by - cy, bx - cx);
        // In the example startAngle is −120° and endAngle −60°, so sw is already +60° (≈1.047 rad)
        // and the arc is 10 × 1.047 ≈ 10.47 m. The loops below only add or remove full turns until
        // the sign matches the turn.
        double sw = endAngle - startAngle;
        // 转向修正：右偏 sweep>0；左偏 sweep<0
        if (sign > 0) {
            while (sw <= 0) sw += TWO_PI;
        } else {
            while (sw >= 0) sw -= TWO_PI;
        }
        sweep = sw;
        endStation = Math.abs(sweep) * r;
        // In the example the start tangent is −120° + 90° = −30°, normalised to 330°.
        startAzimuth = circleTangentAzi(startAngle, trn);
        return true;
    }

    /** 圆曲线上角度t处的切线方位 */
    private double circleTangentAzi(double t, int trn) {
        // 左偏：t-90°；其余：t+90°
        if (trn == TURN_LEFT) return normalizeAngle(t - Math.PI / 2.0);
        // Adding a quarter turn gives the direction of travel when the angle increases, as forward
        // does for TURN_RIGHT. Any turn value other than TURN_LEFT takes this branch.
        return normalizeAngle(t + Math.PI / 2.0);
    }

    // -------------------- 缓和曲线（积分法） --------------------
    /**
     * 缓和曲线：由A到B，给定弦长（A到B直线）、转向、起点半径RA、终点半径RB，
     * 由积分方程求解实际缓和段长度 Ls 与起点切向角。
     *
     * 曲率沿里程线性变化： κ(s) = κ0 + (κ1-κ0)*s/Ls，
     * 其中 κ0=1/RA（有符号），κ1=1/RB。turn=TURN_RIGHT 时为正。
     *
     * 切向角 α(s) = α0 + κ0*s + (κ1-κ0)*s^2/(2*Ls)
     * 位置 x(s)= ax + ∫cos(α)ds ,  y(s)= ay + ∫sin(α)ds
     *
     * 未知量：Ls。先扩大区间再二分，使积分终点到A的距离等于弦长，
     * 再旋转起点切向角使终点落在B。
     */
    private boolean buildSpiral(double chord, double azi0) {
        int sgn = (turn == TURN_RIGHT) ? 1 : -1;
        // Otherwise the curvature is 1/|R| with the turn's sign; for example, RA 200 with a right
        // turn gives +0.005.
        kappa0 = (radiusA <= 1e-6) ? 0.0 : (sgn / Math.abs(radiusA));
        kappa1 = (radiusB <= 1e-6) ? 0.0 : (sgn / Math.abs(radiusB));

        if (Math.abs(kappa0) < 1e-12 && Math.abs(kappa1) < 1e-12) {
            // 退化为直线
            buildStraight(azi0);
            // spiralL and spiralA0 are still set because forward for SPIRAL always integrates with
            // them, and zero curvature yields the straight line.
            spiralL = endStation;
            spiralA0 = normalizeAngle(azi0);
            startAzimuth = spiralA0;
            return true;
        }
        if (Math.abs(kappa0 - kappa1) < 1e-12) {
            // 等曲率等同圆曲线
            if (!buildCircle(Math.abs(radiusA), turn)) return false;
            spiralL = endStation;
            spiralA0 = startAzimuth;
            return true;
        }

        // 以Ls为未知数，初值取弦长
        double ls = Math.max(chord, 0.001);
        // 缓和段最大可能长度（防发散）
        double maxLs = Math.max(100000.0, chord * 1000.0);

        double best = ls;
        double lo = ls, hi = ls;
        // f is the distance from A to the end of a trial spiral minus the chord. A curve's end can
        // never be farther than its length, so at length = chord f starts at or below zero.
        double f = endpointRadius(ls, chord, kappa0, kappa1);
        // 向上扩大区间，直到误差变号
        while (f < 0 && hi < maxLs) {
            lo = hi;
            hi = Math.min(hi * 1.5, maxLs);
            f = endpointRadius(hi, chord, kappa0, kappa1);
        }
        if (f < 0) {
            error = "缓和曲线参数无法通过A、B两点，请检查半径与转向";
            return false;
        }
        // 二分
        double lo2 = lo, hi2 = hi;
        // lo2 stays short of the chord and hi2 long. The loop stops when the error is under 1e-6
        // m, when the bracket is narrower than 1e-8 of the midpoint, or after 120 halvings. best
        // holds the last midpoint in every case.
        for (int it = 0; it < 120; it++) {
            double mid = 0.5 * (lo2 + hi2);
            double e = endpointRadius(mid, chord, kappa0, kappa1);
            if (Math.abs(e) < 1e-6 || (hi2 - lo2) < 1e-8 * mid) {
                best = mid; break;
            }
            if (e < 0) lo2 = mid; else hi2 = mid;
            best = mid;
        }
        // 以0起点切向积分，再旋转起点切向角使终点方向与弦AB一致
        double[] endPos = integrateSpiral(best, 0, kappa0, kappa1, best);
        // The length fixes only the distance from A. The end's bearing with start tangent 0 gives
        // the rotation a0 that turns the curve about A onto the chord direction.
        double a0 = azi0 - Math.atan2(endPos[1] - ay, endPos[0] - ax);
        double[] endFixed = integrateSpiral(best, a0, kappa0, kappa1, best);
        double residual = Math.hypot(endFixed[0] - bx, endFixed[1] - by);
        // The rotated curve must end within 0.1 mm of B or the build fails.
        if (residual > 1e-4) {
            error = "缓和曲线端点残差过大(" + residual + "m)，请检查半径与转向";
            return false;
        }
        spiralL = best;
        spiralA0 = normalizeAngle(a0);
        endStation = spiralL;
        startAzimuth = spiralA0;
        return true;
    }

    /** 积分终点到A的距离与弦长之差，用于二分 */
    private double endpointRadius(double ls, double chord, double k0, double k1) {
        // A start tangent of 0 is enough because changing the tangent only rotates the curve about
        // A, leaving the end distance unchanged.
        double[] pos = integrateSpiral(ls, 0, k0, k1, ls);
        double dist = Math.hypot(pos[0] - ax, pos[1] - ay);
        return dist - chord;
    }

    /**
     * 从A点起对缓和曲线积分到里程ls（总缓和段长度totalLs，曲率线性变化）。
     * 起始曲率k0对应里程0、终点曲率k1对应里程totalLs。
     * startAlpha 为起点切向角。
     * 返回 [x, y, α(ls)]
     */
    private double[] integrateSpiral(double ls, double startAlpha, double k0, double k1, double totalLs) {
        // A zero length returns A and the start tangent; this also covers station 0 in forward.
        if (ls < 1e-12) return new double[]{ax, ay, normalizeAngle(startAlpha)};
        // Curvature change per metre; for example, 0 to 0.005 over 100 m gives 5e-5.
        double k1m = (k1 - k0) / totalLs;
        // 用Simpson积分 x'(s)=cos(α(s)), y'(s)=sin(α(s))
        // 取 n=分段数
        int n = 16;
        double[] res = simpson(ls, startAlpha, k0, k1m, n);
        // 自适应：分段数加倍直到满足容差
        double tol = 1e-7;
        // The interval count doubles from 16 until successive x and y agree within 1e-7 m or 32768
        // is passed, and the last estimate is used. Doubling keeps the count even, as Simpson's
        // rule needs.
        int nn = n * 2;
        double[] prev = res;
        while (nn <= 32768) {
            double[] cur = simpson(ls, startAlpha, k0, k1m, nn);
            if (Math.abs(cur[0] - prev[0]) < tol && Math.abs(cur[1] - prev[1]) < tol) {
                res = cur; break;
            }
            prev = cur; nn *= 2;
            res = cur;
        }
        // The end tangent comes from the closed form, not from the quadrature.
        double alphaEnd = startAlpha + k0 * ls + 0.5 * k1m * ls * ls;
        return new double[]{res[0], res[1], normalizeAngle(alphaEnd)};
    }

    /** 辛普森积分 x,y，α(s)=α0+κ0*s+k1m*s^2/2 */
    private double[] simpson(double ls, double a0, double k0, double k1m, int n) {
        double h = ls / n;
        double xs = 0, ysum = 0;
        for (int i = 0; i <= n; i++) {
            double s = i * h;
            double alpha = a0 + k0 * s + 0.5 * k1m * s * s;
            double cx = Math.cos(alpha), sy = Math.sin(alpha);
            // Weights run 1, 4, 2, 4, …, 4, 1; with the h/3 factor below this is composite
            // Simpson's rule.
            double w = (i == 0 || i == n) ? 1.0 : ((i % 2 == 1) ? 4.0 : 2.0);
            xs += w * cx;
            ysum += w * sy;
        }
        double X = (h / 3.0) * xs;
        double Y = (h / 3.0) * ysum;
        return new double[]{ax + X, ay + Y};
    }

    // ==========================================================
    // 离散采样
    // ==========================================================
    private void generateSamples() {
        samples.clear();
        int n;
        double total = endStation;
        // 步长约0.5m，至少2段，至多2000段
        double step = 0.5;
        // 10.47 m gives ceil(20.94) = 21 segments and 22 points, 0.3 m is raised to 2 segments,
        // and lengths over 1000 m are capped at 2000 segments.
        n = Math.max(2, (int) Math.ceil(total / step));
        if (n > 2000) n = 2000;
        for (int i = 0; i <= n; i++) {
            // Computing total·i/n makes the last sample land exactly on endStation.
            double L = total * i / n;
            double[] pt = forward(L);
            samples.add(new double[]{L, pt[0], pt[1], pt[2]});
        }
    }

    // ==========================================================
    // 正算：给定里程L → 平面坐标(x,y)及该点切向方位azi(rad)
    // ==========================================================
    public double[] forward(double L) {
        switch (type) {
            case STRAIGHT: {
                double x = ax + Math.cos(startAzimuth) * L;
                double y = ay + Math.sin(startAzimuth) * L;
                return new double[]{x, y, startAzimuth};
            }
            case CIRCLE: {
                double r = Math.abs(radius);
                // L is not clamped, so stations beyond the ends continue around the circle.
                double ang = startAngle + turn * (L / r);
                double x = cx + r * Math.cos(ang);
                double y = cy + r * Math.sin(ang);
                double azi = circleTangentAzi(ang, turn);
                return new double[]{x, y, azi};
            }
            case SPIRAL:
            default:
                // Each call reruns the adaptive integration from A up to L.
                return integrateSpiral(L, spiralA0, kappa0, kappa1, spiralL);
        }
    }

    // ==========================================================
    // 反算：给定平面点(px,py) → 切线桩号L、垂距offset(左+右-)、切向方位
    // ==========================================================
    public double[] inverse(double px, double py) {
        double L, azi;
        switch (type) {
            case STRAIGHT: {
                // 投影到起点切线方向
                double vx = px - ax, vy = py - ay;
                // The station is the dot product with the unit tangent. Nothing clamps it, so
                // points behind A give negative stations.
                L = vx * Math.cos(startAzimuth) + vy * Math.sin(startAzimuth);
                azi = startAzimuth;
                break;
            }
            case CIRCLE: {
                double[] ic = inverseCircle(px, py);
                L = ic[0];
                azi = ic[1];
                break;
            }
            case SPIRAL:
            default: {
                // 最近点迭代：粗投影+牛顿
                double[] br = inverseSpiral(px, py);
                L = br[0];
                azi = br[1];
                break;
            }
        }

        // 用正算得到该点坐标，垂距 = 左法向 · (P - 线上点)
        double[] fpt = forward(L);
        double dx = px - fpt[0], dy = py - fpt[1];
        // The left normal is (−sin azi, cos azi). For azi 0 and a point 2 m toward +y of its foot
        // point, the offset is +2.
        double offLeft = (-Math.sin(azi)) * dx + (Math.cos(azi)) * dy;
        return new double[]{L, offLeft, azi};
    }

    /** 圆曲线反算 */
    private double[] inverseCircle(double px, double py) {
        double r = Math.abs(radius);
        // Only the polar angle about the centre decides the station; the radial distance becomes
        // the offset later.
        double ang = Math.atan2(py - cy, px - cx);
        double L, azi;
        if (turn == TURN_RIGHT) {
            // da is brought into [0, 2π) and accepted up to the sweep plus 1e-9. For example, da
            // 0.5 rad on a 10 m radius gives station 5 m.
            double da = ang - startAngle;
            while (da < 0) da += TWO_PI;
            while (da >= TWO_PI) da -= TWO_PI;
            if (da <= sweep + 1e-9) {
                L = da * r;
                azi = circleTangentAzi(ang, turn);
                return new double[]{L, azi};
            }
        } else {
            // This mirrors the right-turn case: da is brought into (−2π, 0] and compared with the
            // negative sweep.
            double da = ang - startAngle;
            while (da > 0) da -= TWO_PI;
            while (da <= -TWO_PI) da += TWO_PI;
            if (da >= sweep - 1e-9) {
                L = (-da) * r;
                azi = circleTangentAzi(ang, turn);
                return new double[]{L, azi};
            }
        }
        // 不在弧段内 → 取较近端点
        if (Math.hypot(px - ax, py - ay) < Math.hypot(px - bx, py - by)) {
            return new double[]{0, circleTangentAzi(startAngle, turn)};
        } else {
            return new double[]{endStation, circleTangentAzi(startAngle + sweep, turn)};
        }
    }

    /** 缓和曲线反算：粗投影 + 牛顿迭代 */
    private double[] inverseSpiral(double px, double py) {
        // 先取最近的采样点作为初值
        double best = 0;
        double bestDist = Double.MAX_VALUE;
        // The nearest sample gives the starting station; with no samples the search starts at 0.
        for (double[] s : samples) {
            double d = Math.hypot(px - s[1], py - s[2]);
            if (d < bestDist) { bestDist = d; best = s[0]; }
        }
        double L = best;
        // The station moves by the point's projection onto a 1 mm secant, up to 20 times. The loop
        // stops when the move is under 0.1 mm or the station is clamped to 0 or endStation.
        for (int it = 0; it < 20; it++) {
            double[] p = forward(L);
            // 梯度近似（沿切向增长：dL = 切向投影）
            double h = 0.001;
            double[] p2 = forward(L + h);
            double tx = p2[0] - p[0], ty = p2[1] - p[1];
            double tn = Math.hypot(tx, ty);
            if (tn < 1e-9) break;
            double a = (px - p[0]) * (tx / tn) + (py - p[1]) * (ty / tn); // 切向投影
            if (Math.abs(a) < 1e-4) break;
            L += a;
            if (L < 0) { L = 0; break; }
            if (L > endStation) { L = endStation; break; }
        }
        double[] fp = forward(L);
        return new double[]{L, fp[2]}; // 垂距在inverse中再算
    }

    /**
     * Whole turns are added or removed to land in [0, 2π); for example, −π/6 becomes 11π/6.
     */
    private double normalizeAngle(double a) {
        while (a < 0) a += TWO_PI;
        while (a >= TWO_PI) a -= TWO_PI;
        return a;
    }
}
