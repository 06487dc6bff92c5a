/*
 * Converts and fits survey coordinates through static, stateless functions that take geometric
 * angles in radians and lengths in metres. The Gauss–Krüger forward and inverse projections share
 * meridianArcLength, and the inverse finds its footpoint latitude by iterating that same arc
 * series. Geodetic and Cartesian conversions chain together inside transformEllipsoid. The
 * least-squares fits build normal equations from centred point sets and pass them to solveGauss,
 * which returns null on a near-zero pivot, so these fits can return null. The string parsers turn
 * degree-minute-second input into decimal degrees, which degToRad must convert before the
 * projection methods can use them.
 */
package com.velvono.roadapp.coord;

/**
 * 测绘公式引擎：
 * - 椭球参数与坐标转换公式
 * - 高斯投影正反解
 * - 七参数 / 四参数赋值法拟合
 * - 高程异常二次曲面 / 平面 / 全局固定差 拟合
 */
public class CoordinateConverter {

    // ==================== 1. 高斯克吕格投影 ====================

    /**
     * 高斯克吕格正算：大地坐标(B,L) → 高斯坐标(X北伪值, Y东伪值)
     *
     * @param B        大地纬度（弧度）
     * @param L        大地经度（弧度）
     * @param L0       中央子午线经度（弧度）
     * @param ellipsoid 参考椭球
     * @param falseE   东伪值（带号+500000）
     * @param falseN   北伪值（通常0）
     * @return [X, Y]（米）
     */
    public static double[] gaussForward(double B, double L, double L0, Ellipsoid ellipsoid,
                                        double falseE, double falseN) {
        double a = ellipsoid.a;
        double f = ellipsoid.f;
        // e2 is the first eccentricity squared and ep2 the second; Ellipsoid derives both from a
        // and its stored flattening denominator.
        double e2 = ellipsoid.getE2();
        double ep2 = ellipsoid.getE12();

        // l is the longitude difference from the central meridian in radians; every series term
        // below is a power of it.
        double l = L - L0;
        double sinB = Math.sin(B);
        double cosB = Math.cos(B);
        double tanB = Math.tan(B);

        // 卯酉圈曲率半径
        double W = Math.sqrt(1 - e2 * sinB * sinB);
        // N = a / W is the prime-vertical radius of curvature at latitude B.
        double N = a / W;

        double tanB2 = tanB * tanB;
        double tanB4 = tanB2 * tanB2;
        // eta2 = e'²·cos²B appears only inside the higher-order correction factors.
        double eta2 = ep2 * cosB * cosB;

        // 子午线弧长 X（赤道到纬度B的线积分）
        double X = meridianArcLength(B, a, e2);

        // 高斯坐标正算展开式（到6次项）
        double cosB2 = cosB * cosB;
        // The northing is the meridian arc plus even powers of l; at l = 0 every series term
        // vanishes, so x is the arc to B and y is 0 before the offsets are added.
        double x = X
                + (N * sinB * cosB / 2) * l * l
                + (N * sinB * cosB * cosB2 / 24) * (5 - tanB2 + 9 * eta2 + 4 * eta2 * eta2) * l * l * l * l
                + (N * sinB * cosB * cosB2 * cosB2 / 720) * (61 - 58 * tanB2 + tanB4 + 270 * eta2 - 330 * tanB2 * eta2) * l * l * l * l * l * l;

        // The easting holds only odd powers of l, so a point west of the central meridian has a
        // negative y until falseE is added.
        double y = N * cosB * l
                + (N * cosB * cosB2 / 6) * (1 - tanB2 + eta2) * l * l * l
                + (N * cosB * cosB2 * cosB2 / 120) * (5 - 18 * tanB2 + tanB4 + 14 * eta2 - 58 * tanB2 * eta2) * l * l * l * l * l;

        // The offsets are added last so the series works in true projection coordinates;
        // gaussInverse subtracts them first, so both calls need the same falseE and falseN.
        x += falseN;
        y += falseE;

        return new double[]{x, y};
    }

    /**
     * 高斯克吕格反算：高斯坐标(X,Y) → 大地坐标(B,L)（弧度）
     *
     * @param X        北伪值
     * @param Y        东伪值
     * @param L0       中央子午线经度（弧度）
     * @param ellipsoid 参考椭球
     * @param falseE   东伪值
     * @param falseN   北伪值
     * @return [B, L]（弧度）
     */
    public static double[] gaussInverse(double X, double Y, double L0, Ellipsoid ellipsoid,
                                        double falseE, double falseN) {
        double a = ellipsoid.a;
        double e2 = ellipsoid.getE2();
        double ep2 = ellipsoid.getE12();

        // After the offsets are removed, yRel is the distance from the central meridian and xRel
        // is the meridian arc of the footpoint.
        double yRel = Y - falseE;
        double xRel = X - falseN;

        // 底点纬度反算
        double Bf = footPointLatitude(xRel, a, e2);

        double sinBf = Math.sin(Bf);
        double cosBf = Math.cos(Bf);
        double tanBf = Math.tan(Bf);
        double tanBf2 = tanBf * tanBf;
        double tanBf4 = tanBf2 * tanBf2;
        double W2 = 1 - e2 * sinBf * sinBf;
        double N_f = a / Math.sqrt(W2);
        // M_f is the meridian radius of curvature at the footpoint and N_f the prime-vertical
        // radius; both sit in the series denominators.
        double M_f = a * (1 - e2) / Math.pow(W2, 1.5);
        double eta2_f = ep2 * cosBf * cosBf;

        // 纬度反算小项
        double B = Bf
                - (tanBf / (2 * M_f * N_f)) * yRel * yRel
                + (tanBf / (24 * M_f * N_f * N_f * N_f)) * (5 + 3 * tanBf2 + eta2_f - 9 * eta2_f * tanBf2) * yRel * yRel * yRel * yRel
                - (tanBf / (720 * M_f * Math.pow(N_f, 5))) * (61 + 90 * tanBf2 + 45 * tanBf4) * Math.pow(yRel, 6);

        // 经度反算小项
        double l = (yRel / (N_f * cosBf))
                - (yRel * yRel * yRel / (6 * N_f * N_f * N_f * cosBf)) * (1 + 2 * tanBf2 + eta2_f)
                + (Math.pow(yRel, 5) / (120 * Math.pow(N_f, 5) * cosBf)) * (5 + 28 * tanBf2 + 24 * tanBf4 + 6 * eta2_f + 8 * eta2_f * tanBf2);

        double L = L0 + l;

        return new double[]{B, L};
    }

    /**
     * 子午线弧长 X（辅助函数）
     */
    private static double meridianArcLength(double B, double a, double e2) {
        double e4 = e2 * e2;
        double e6 = e4 * e2;

        // The coefficients A to D expand the arc integral up to e⁶; Bc holds the second one
        // because B is already the latitude parameter.
        double A = 1 + 3.0 / 4 * e2 + 45.0 / 64 * e4 + 175.0 / 256 * e6;
        double Bc = 3.0 / 4 * e2 + 15.0 / 16 * e4 + 525.0 / 512 * e6;
        double C = 15.0 / 64 * e4 + 105.0 / 256 * e6;
        double D = 35.0 / 512 * e6;

        // At B = 0 every sine vanishes and the arc is 0; the expression is odd in B, so southern
        // latitudes give negative arcs.
        return a * (1 - e2) * (A * B - Bc / 2 * Math.sin(2 * B) + C / 4 * Math.sin(4 * B) - D / 6 * Math.sin(6 * B));
    }

    /**
     * 底点纬度反算（高斯反算用迭代法）
     */
    private static double footPointLatitude(double X, double a, double e2) {
        // M0 = a(1 − e²) is the meridian radius at the equator, so X / M0 treats the meridian as a
        // circle for the first guess.
        double M0 = a * (1 - e2);
        double Bf = X / M0;
        // The loop runs five fixed steps with no convergence test; each step adds the arc residual
        // divided by M0, and X = 0 stays at 0.
        for (int i = 0; i < 5; i++) {
            Bf = Bf + (X - meridianArcLength(Bf, a, e2)) / M0;
        }
        return Bf;
    }

    // ==================== 2. 大地坐标与坐标系间转换 ====================

    /**
     * 大地坐标(B, L, H) → 空间直角坐标(X, Y, Z)
     *
     * @param B  纬度（弧度）
     * @param L  经度（弧度）
     * @param H  大地高（米）
     * @return [X, Y, Z]
     */
    public static double[] geodeticToCartesian(double B, double L, double H, Ellipsoid ellipsoid) {
        double a = ellipsoid.a;
        double e2 = ellipsoid.getE2();

        double sinB = Math.sin(B);
        double cosB = Math.cos(B);
        // N is the prime-vertical radius of curvature at B.
        double N = a / Math.sqrt(1 - e2 * sinB * sinB);

        // Example: B = 0, L = 0, H = 0 gives N = a and the point (a, 0, 0).
        double X = (N + H) * cosB * Math.cos(L);
        double Y = (N + H) * cosB * Math.sin(L);
        // Z uses N(1 − e²) rather than N because the normal meets the polar axis at a different
        // point than it meets the equatorial plane.
        double Z = (N * (1 - e2) + H) * sinB;

        return new double[]{X, Y, Z};
    }

    /**
     * 参心坐标转换：A椭球大地坐标 → B椭球大地坐标
     * 通过空间直角坐标中转
     *
     * @param Bs          源纬度（弧度）
     * @param Ls          源经度（弧度）
     * @param Hs          源椭球高（米）
     * @param srcEllipsoid 源椭球
     * @param dstEllipsoid 目标椭球
     * @return [B, L, H]（弧度，米）
     */
    public static double[] transformEllipsoid(double Bs, double Ls, double Hs,
                                              Ellipsoid srcEllipsoid, Ellipsoid dstEllipsoid) {
        // 源大地坐标 → 源空间直角坐标
        double[] xyz = geodeticToCartesian(Bs, Ls, Hs, srcEllipsoid);

        // 空间直角坐标 → 目标大地坐标
        return cartesianToGeodetic(xyz[0], xyz[1], xyz[2], dstEllipsoid);
    }

    /**
     * 空间直角坐标(X,Y,Z) → 大地坐标(B,L,H)（Bowring 公式，弧度）
     *
     * @param X X坐标（米）
     * @param Y Y坐标（米）
     * @param Z Z坐标（米）
     * @return [B, L, H]（弧度，米）
     */
    public static double[] cartesianToGeodetic(double X, double Y, double Z, Ellipsoid ellipsoid) {
        double a = ellipsoid.a;
        double e2 = ellipsoid.getE2();
        double ep2 = ellipsoid.getE12();
        double b = ellipsoid.getB();

        // atan2 gives L in (−π, π] and handles every quadrant of X and Y.
        double L = Math.atan2(Y, X);
        double p = Math.sqrt(X * X + Y * Y);

        // Bowring 公式求纬度
        double theta = Math.atan2(a * Z, b * p);
        double B = Math.atan2(Z + ep2 * b * Math.pow(Math.sin(theta), 3),
                             p - e2 * a * Math.pow(Math.cos(theta), 3));

        // 计算高度
        double sinB = Math.sin(B);
        double cosB = Math.cos(B);
        double N = a / Math.sqrt(1 - e2 * sinB * sinB);
        // p / cosB is the length of the normal from the point to the polar axis; subtracting N
        // leaves the height above the ellipsoid.
        double H = p / cosB - N;

        return new double[]{B, L, H};
    }

    // ==================== 3. 七参数赋值法 ====================

    /**
     * 七参数/布尔莎变换模型：源坐标 → 目标坐标
     *
     * @param X1    源X坐标（米）
     * @param Y1    源Y坐标（米）
     * @param Z1    源Z坐标（米）
     * @param dx    X平移量（米）
     * @param dy    Y平移量（米）
     * @param dz    Z平移量（米）
     * @param rx    X旋转角（弧度）
     * @param ry    Y旋转角（弧度）
     * @param rz    Z旋转角（弧度）
     * @param scale 尺度差（ppm）
     * @return [X2, Y2, Z2]
     */
    public static double[] sevenParamTransform(double X1, double Y1, double Z1,
                                               double dx, double dy, double dz,
                                               double rx, double ry, double rz,
                                               double scale) {
        // scale is in ppm, so scale = 2 gives kd = 1.000002, which stretches a 6,400,000 m
        // coordinate by 12.8 m.
        double kd = 1 + scale / 1e6;
        // These three lines apply a rotation matrix linearised for small angles, then the scale,
        // then the shift; the signs match the columns of jac in fitSevenParam.
        double X2 = dx + kd * (X1 + rz * Y1 - ry * Z1);
        double Y2 = dy + kd * (-rz * X1 + Y1 + rx * Z1);
        double Z2 = dz + kd * (ry * X1 - rx * Y1 + Z1);
        return new double[]{X2, Y2, Z2};
    }

    /**
     * 四参数模型（平面相似变换）：源坐标 → 目标坐标
     *
     * @param x1      源X坐标
     * @param y1      源Y坐标
     * @param dx      X平移量
     * @param dy      Y平移量
     * @param rotation 旋转角（弧度）
     * @param scale   尺度因子
     * @return [x2, y2]
     */
    public static double[] fourParamTransform(double x1, double y1,
                                              double dx, double dy,
                                              double rotation, double scale) {
        // The rotation turns counter-clockwise from x toward y about the origin; with rotation = 0
        // and scale = 1 the result is just (x1 + dx, y1 + dy).
        double cosR = Math.cos(rotation);
        double sinR = Math.sin(rotation);
        double x2 = dx + scale * (x1 * cosR - y1 * sinR);
        double y2 = dy + scale * (x1 * sinR + y1 * cosR);
        return new double[]{x2, y2};
    }

    /**
     * 四参数模型（平面相似变换）：绕重心旋转/缩放
     *
     * @param x1      源X坐标
     * @param y1      源Y坐标
     * @param dx      X平移量
     * @param dy      Y平移量
     * @param rotation 旋转角（弧度）
     * @param scale   尺度因子
     * @param cx      重心X
     * @param cy      重心Y
     * @return [x2, y2]
     */
    public static double[] fourParamTransform(double x1, double y1,
                                              double dx, double dy,
                                              double rotation, double scale,
                                              double cx, double cy) {
        double cosR = Math.cos(rotation);
        double sinR = Math.sin(rotation);
        // Offsets from (cx, cy) are rotated and scaled and added to dx, dy without adding cx, cy
        // back, so a source point at (cx, cy) returns exactly (dx, dy).
        double xr = x1 - cx;
        double yr = y1 - cy;
        double x2 = dx + scale * (xr * cosR - yr * sinR);
        double y2 = dy + scale * (xr * sinR + yr * cosR);
        return new double[]{x2, y2};
    }

    // ==================== 4. 赋值法拟合 ====================

    /**
     * 1. 四参数拟合算法（赋值法）
     *
     * @param x1 源X坐标
     * @param y1 源Y坐标
     * @param x2 目标X坐标
     * @param y2 目标Y坐标
     * @return [dx, dy, theta, scale]
     */
    public static double[] fitFourParam(double[] x1, double[] y1, double[] x2, double[] y2) {
        int n = x1.length;
        // n comes from x1, and the other three arrays must match it; fewer than two points gives
        // null.
        if (n < 2 || y1.length != n || x2.length != n || y2.length != n) {
            return null;
        }

        // 重心
        double X1m = 0, Y1m = 0, X2m = 0, Y2m = 0;
        for (int i = 0; i < n; i++) {
            X1m += x1[i]; Y1m += y1[i];
            X2m += x2[i]; Y2m += y2[i];
        }
        X1m /= n; Y1m /= n; X2m /= n; Y2m /= n;

        // 最小二乘拟合旋转和比例
        double Sa = 0, Sb = 0, Sxx = 0;
        for (int i = 0; i < n; i++) {
            double u = x1[i] - X1m;
            double v = y1[i] - Y1m;
            double up = x2[i] - X2m;
            double vp = y2[i] - Y2m;
            // Sa and Sb sum the dot and cross products of the centred source and target vectors;
            // least squares gives scale·cosθ = Sa/Sxx and scale·sinθ = Sb/Sxx.
            Sa += u * up + v * vp;
            Sb += vp * u - up * v;
            Sxx += u * u + v * v;
        }

        // Sxx near zero means every source point sits at the centroid, which leaves rotation
        // undefined.
        if (Sxx < 1e-12) return null;

        double a_rotscale = Sa / Sxx;
        double b_rotscale = Sb / Sxx;

        double scale = Math.sqrt(a_rotscale * a_rotscale + b_rotscale * b_rotscale);
        // A near-zero scale means the target points all coincide.
        if (scale < 1e-15) return null;

        double cosT = a_rotscale / scale;
        double sinT = b_rotscale / scale;
        double theta = Math.atan2(b_rotscale, a_rotscale);

        // The translation maps the rotated, scaled source centroid onto the target centroid,
        // matching the first fourParamTransform overload. Example: source (0,0),(1,0) and target
        // (10,10),(10,11) give Sa = 0, Sb = 0.5, Sxx = 0.5, so scale = 1, theta = π/2, dx = 10, dy
        // = 10, and (1,0) maps to (10,11).
        double dx = X2m - (cosT * X1m - sinT * Y1m) * scale;
        double dy = Y2m - (sinT * X1m + cosT * Y1m) * scale;

        return new double[]{dx, dy, theta, scale};
    }

    /**
     * 2. 七参数拟合算法（重心化线性最小二乘）
     *
     * @param srcX 源X坐标数组
     * @param srcY 源Y坐标数组
     * @param srcZ 源Z坐标数组
     * @param dstX 目标X坐标数组
     * @param dstY 目标Y坐标数组
     * @param dstZ 目标Z坐标数组
     * @return [dx, dy, dz, rx(rad), ry(rad), rz(rad), k(尺度差，无量纲)] 或 null
     */
    public static double[] fitSevenParam(double[] srcX, double[] srcY, double[] srcZ,
                                          double[] dstX, double[] dstY, double[] dstZ) {
        int n = srcX.length;
        // Only srcX's length is read, so the other five arrays must hold at least n values; fewer
        // than three points gives null.
        if (n < 3) return null;

        // 重心化
        double cxS = 0, cyS = 0, czS = 0;
        double cxT = 0, cyT = 0, czT = 0;
        for (int i = 0; i < n; i++) {
            cxS += srcX[i]; cyS += srcY[i]; czS += srcZ[i];
            cxT += dstX[i]; cyT += dstY[i]; czT += dstZ[i];
        }
        cxS /= n; cyS /= n; czS /= n;
        cxT /= n; cyT /= n; czT /= n;

        // A accumulates the 7×7 normal matrix JᵀJ and L accumulates Jᵀ·obs, for the unknowns [dx,
        // dy, dz, rx, ry, rz, k].
        double[][] A = new double[7][7];
        double[] L = new double[7];

        for (int i = 0; i < n; i++) {
            double sx = srcX[i] - cxS;
            double sy = srcY[i] - cyS;
            double sz = srcZ[i] - czS;
            double tx = dstX[i];
            double ty = dstY[i];
            double tz = dstZ[i];

            // Each point adds three rows, the partial derivatives of X, Y and Z with respect to
            // the seven unknowns at the centred source coordinates; the k column is the centred
            // coordinate itself.
            double[][] jac = {
                    {1, 0, 0, 0, -sz, sy, sx},
                    {0, 1, 0, sz, 0, -sx, sy},
                    {0, 0, 1, -sy, sx, 0, sz}
            };

            // Each observation is the centred target minus the centred source, written as the raw
            // difference minus the centroid shift.
            double dX = (tx - srcX[i]) - (cxT - cxS);
            double dY = (ty - srcY[i]) - (cyT - cyS);
            double dZ = (tz - srcZ[i]) - (czT - czS);
            double[] obs = {dX, dY, dZ};

            // The sum over the three rows adds this point's share to the symmetric normal matrix
            // and to the right-hand side.
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 7; c++) {
                    for (int k = 0; k < 7; k++) {
                        A[c][k] += jac[r][c] * jac[r][k];
                    }
                    L[c] += jac[r][c] * obs[r];
                }
            }
        }

        // 高斯消元
        double[] res = solveGauss(A, L, 7);
        // null here means solveGauss met a near-zero pivot.
        if (res == null) return null;

        // The solved shift belongs to the centred frame; adding the centroid shift and then
        // subtracting the rotation and scale applied to the source centroid makes dx, dy and dz
        // valid for raw coordinates.
        double dx = res[0] + (cxT - cxS);
        double dy = res[1] + (cyT - cyS);
        double dz = res[2] + (czT - czS);

        // 重心化反旋转
        dx -= (res[6] * cxS + res[5] * cyS - res[4] * czS);
        dy -= (-res[5] * cxS + res[6] * cyS + res[3] * czS);
        dz -= (res[4] * cxS - res[3] * cyS + res[6] * czS);

        // Rotations are returned in radians and k as a dimensionless scale difference.
        return new double[]{dx, dy, dz, res[3], res[4], res[5], res[6]};
    }

    // ==================== 3. 高程拟合 ====================

    /**
     * 3. 高程异常拟合 - 二次曲面 (Quadratic Surface)
     * 系数向量 v = [y0, y1, y2, y3, y4]
     * h(X, Y) = y0 + y1 * dX_c + y2 * dY_c + y3 * dX_c^2 + y4 * dY_c^2
     */
    public static double[] fitElevationSurface(double[] X, double[] Y, double[] h) {
        int n = X.length;
        // Five coefficients need at least five points; the model has squared terms but no X·Y
        // term.
        if (n < 5) return null; // 最少5个点

        // 求重心以提高计算稳定性
        double XC = 0, YC = 0, hC = 0;
        for (int i = 0; i < n; i++) {
            XC += X[i]; YC += Y[i]; hC += h[i];
        }
        XC /= n; YC /= n; hC /= n;

        double[][] A = new double[5][5];
        double[] L = new double[5];

        for (int i = 0; i < n; i++) {
            double dX = X[i] - XC;
            double dY = Y[i] - YC;
            // Heights are centred too, so the solved constant is an offset from the mean height
            // hC.
            double dh = h[i] - hC;

            // grad holds the values of the five basis functions at this point, forming one row of
            // the design matrix.
            double[] grad = {
                1.0,
                dX,
                dY,
                dX * dX,
                dY * dY
            };

            for (int j = 0; j < 5; j++) {
                for (int k = 0; k < 5; k++) {
                    A[j][k] += grad[j] * grad[k];
                }
                L[j] += grad[j] * dh;
            }
        }

        double[] coeffs = solveGauss(A, L, 5);
        if (coeffs == null) return null;

        // 消除重心和二次项对常数项(c0)的影响
        double c3 = coeffs[3];
        double c4 = coeffs[4];
        // Expanding c3(X − XC)² gives c3X² − 2c3XC·X + c3XC², so each linear coefficient absorbs
        // −2·c·centroid, and c0 collects the remaining constants plus hC; the result evaluates as
        // c0 + c1X + c2Y + c3X² + c4Y² on raw coordinates.
        double c1 = coeffs[1] - 2.0 * c3 * XC;
        double c2 = coeffs[2] - 2.0 * c4 * YC;
        double c0 = coeffs[0] + hC - c1 * XC - c2 * YC - c3 * XC * XC - c4 * YC * YC;

        // 返回: c0, c1, c2, c3, c4
        return new double[]{c0, c1, c2, c3, c4};
    }

    /**
     * 3. 高程异常拟合 - 平面 (Planar Surface Model)
     * 系数向量 v = [y0, y1, y2]
     * h(X, Y) = y0 + y1 * (X - XC) + y2 * (Y - YC)
     */
    public static double[] fitElevationPlane(double[] X, double[] Y, double[] h) {
        int n = X.length;
        // Three coefficients need at least three points.
        if (n < 3) return null; // 最少3个点

        // 求重心
        double XC = 0, YC = 0;
        for (int i = 0; i < n; i++) {
            XC += X[i]; YC += Y[i];
        }
        XC /= n; YC /= n;

        double[][] A = new double[3][3];
        double[] L = new double[3];

        for (int i = 0; i < n; i++) {
            double dX = X[i] - XC;
            double dY = Y[i] - YC;
            double[] grad = {1.0, dX, dY};
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    A[j][k] += grad[j] * grad[k];
                }
                // Heights are not centred here, but the centred dX and dY sum to zero, so
                // coeffs[0] comes out as the mean of h, up to rounding.
                L[j] += grad[j] * h[i];
            }
        }

        double[] coeffs = solveGauss(A, L, 3);
        if (coeffs == null) return null;
        // The model is evaluated on X − XC and Y − YC, so the centroid is returned after the three
        // coefficients.
        return new double[]{coeffs[0], coeffs[1], coeffs[2], XC, YC};
    }

    /**
     * 3. 高程异常拟合 - 全局固定差 (Global Fixed Difference Model)
     * v = [y0]
     */
    public static double[] fitFixedDiff(double[] h) {
        int n = h.length;
        // An empty array gives null; otherwise the result is the mean, e.g. {1.0, 2.0, 3.0} gives
        // {2.0}.
        if (n < 1) return null;
        double sum = 0;
        for (double val : h) sum += val;
        return new double[]{sum / n};
    }

    /**
     * TGO 高程异常模型
     */
    public static double[] fitTgoElevation() {
        // Nothing is fitted; the model is the single coefficient 0.
        return new double[]{0.0}; // 常数 0
    }

    /**
     * 辅助函数：高斯消元求解 N 维线性方程组
     */
    private static double[] solveGauss(double[][] A, double[] L, int n) {
        // The method works on copies, so the caller's A and L stay unchanged; only the first n
        // rows and columns are read.
        double[][] Ag = new double[n][n];
        double[] Lg = new double[n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(A[i], 0, Ag[i], 0, n);
            Lg[i] = L[i];
        }

        // 前向消元
        for (int k = 0; k < n; k++) {
            // Partial pivoting: the row with the largest absolute value in column k is moved to
            // row k, and swapping row references is enough because Ag is a private copy.
            int maxIdx = k;
            for (int i = k + 1; i < n; i++) {
                if (Math.abs(Ag[i][k]) > Math.abs(Ag[maxIdx][k])) maxIdx = i;
            }
            if (maxIdx != k) {
                double[] tmpArr = Ag[k]; Ag[k] = Ag[maxIdx]; Ag[maxIdx] = tmpArr;
                double tmpVal = Lg[k]; Lg[k] = Lg[maxIdx]; Lg[maxIdx] = tmpVal;
            }
            // The threshold is absolute, not scaled to the matrix size; callers treat this null as
            // a failed fit.
            if (Math.abs(Ag[k][k]) < 1e-15) return null;
            for (int i = k + 1; i < n; i++) {
                double factor = Ag[i][k] / Ag[k][k];
                // j starts at k because the columns to the left are already zero in every row
                // below the pivot.
                for (int j = k; j < n; j++) Ag[i][j] -= factor * Ag[k][j];
                Lg[i] -= factor * Lg[k];
            }
        }

        // 后向回代
        double[] res = new double[n];
        // Back substitution runs upward, so each unknown uses only the ones already solved below
        // it.
        for (int i = n - 1; i >= 0; i--) {
            double sum = Lg[i];
            for (int j = i + 1; j < n; j++) sum -= Ag[i][j] * res[j];
            res[i] = sum / Ag[i][i];
        }
        return res;
    }

    // ==================== 4. 度分秒↔弧度 ====================

    /**
     * 度分秒转十进制度（用于角度→弧度之前）
     *
     * @param degrees 度
     * @param minutes 分
     * @param seconds 秒
     * @return 十进制度
     */
    public static double dmsToDeg(double degrees, double minutes, double seconds) {
        // No sign is applied separately, so (26, 30, 15.5) gives 26.5043056 while (−26, 30, 0)
        // gives −25.5.
        return degrees + minutes / 60.0 + seconds / 3600.0;
    }

    /**
     * 十进制度转弧度
     *
     * @param deg 十进制度
     * @return 弧度
     */
    public static double degToRad(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * 弧度转十进制度
     *
     * @param rad 弧度
     * @return 十进制度
     */
    public static double radToDeg(double rad) {
        return rad * 180.0 / Math.PI;
    }

    /**
     * 解析纬度/经度输入（分隔符格式或连写格式）
     *
     * @param blorL    用户输入的B或L
     * @param fallback 解析失败时的默认值
     * @return 解析后的值
     */
    public static double parseBlorLInput(String blorL, double fallback) {
        // null or empty input gives fallback; any degree, minute or second mark sends the text to
        // parseExplicitDms.
        if (blorL == null || blorL.isEmpty()) return fallback;
        try {
            if (blorL.contains("°") || blorL.contains("′") || blorL.contains("'") ||
                blorL.contains("\"") || blorL.contains("″")) {
                return parseExplicitDms(blorL, fallback);
            } else if (blorL.matches(".*\\s+.*")) {
                String[] parts = blorL.split("\\s+");
                if (parts.length >= 2) {
                    try {
                        double d = Double.parseDouble(parts[0]);
                        // The sign comes from the token's text, so "-0 30 0" gives −0.5 even
                        // though d is −0.0; "26 30 15.5" gives 26.5043056.
                        int sign = parts[0].startsWith("-") ? -1 : 1;
                        double m = parts.length >= 2 ? Double.parseDouble(parts[1]) : 0;
                        double s = parts.length >= 3 ? Double.parseDouble(parts[2]) : 0;
                        if (m >= 0 && m <= 59 && s >= 0 && s < 60) {
                            return sign * (Math.abs(d) + m / 60.0 + s / 3600.0);
                        }
                    } catch (NumberFormatException ignored) {
                        // 分隔格式解析失败时改按连写格式解析
                    }
                }
                // Unparseable or out-of-range tokens fall through here, and the whole trimmed
                // string, inner spaces included, is passed on.
                return parseContinuousDms(blorL.trim(), fallback);
            } else {
                return parseContinuousDms(blorL.trim(), fallback);
            }
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 宽松解析连体 DMS 数值
     */
    public static double parseContinuousDms(String numStr, double fallback) {
        if (numStr == null || numStr.isEmpty()) return fallback;
        int sign = 1;
        // The sign is removed before splitting, and a leading "+" is also accepted.
        if (numStr.startsWith("-")) { sign = -1; numStr = numStr.substring(1); }
        else if (numStr.startsWith("+")) numStr = numStr.substring(1);
        if (numStr.isEmpty()) return fallback;
        try {
            int dotIdx = numStr.indexOf('.');
            String intPart = dotIdx >= 0 ? numStr.substring(0, dotIdx) : numStr;
            // decPart keeps its dot, so ".5" parses as 0.5 and is added to the seconds.
            String decPart = dotIdx >= 0 ? numStr.substring(dotIdx) : "";
            if (intPart.isEmpty()) return fallback;
            int len = intPart.length();
            // The last two integer digits are seconds, the two before them minutes, and the rest
            // degrees, so at least five digits are needed and "2530" gives fallback; "1132530.5"
            // gives 113, 25 and 30.5, which is 113.4251389.
            int degLen = len - 4;
            if (degLen <= 0) return fallback;
            long deg = Long.parseLong(intPart.substring(0, degLen));
            long min = Long.parseLong(intPart.substring(degLen, len - 2));
            double sec = Long.parseLong(intPart.substring(len - 2));
            if (!decPart.isEmpty()) sec += Double.parseDouble(decPart);
            // The range check runs after the fraction is added, so 59.99 s passes while 60.0 s
            // gives fallback.
            if (min < 0 || min > 59 || sec < 0 || sec >= 60) return fallback;
            return sign * (deg + min / 60.0 + sec / 3600.0);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 解析带符号分隔符的 DMS 格式字符串
     */
    private static double parseExplicitDms(String dmsStr, double fallback) {
        try {
            int sign = 1;
            String rem = dmsStr;
            if (rem.startsWith("-")) { sign = -1; rem = rem.substring(1); }
            else if (rem.startsWith("+")) { rem = rem.substring(1); }
            double d = 0, m = 0, s = 0;
            int idx = rem.indexOf('°');
            // Degrees and minutes are parsed as integers, so "26.5°" throws and returns fallback;
            // each part is optional.
            if (idx >= 0) { d = Integer.parseInt(rem.substring(0, idx).trim()); rem = rem.substring(idx + 1); }
            // The minutes mark may be a prime (U+2032) or an apostrophe.
            idx = rem.indexOf('\u2032');
            if (idx < 0) idx = rem.indexOf('\'');
            if (idx >= 0) { m = Integer.parseInt(rem.substring(0, idx).trim()); rem = rem.substring(idx + 1); }
            idx = -1;
            // The seconds mark may be a double quote or a double prime (U+2033), and anything
            // after it is ignored; with no mark, the leftover text is read as seconds, and no
            // range checks apply.
            for (int i = 0; i < rem.length(); i++) {
                char c = rem.charAt(i);
                if (c == '"' || c == '\u2033') { idx = i; break; }
            }
            if (idx >= 0) {
                String secStr = rem.substring(0, idx).trim();
                if (!secStr.isEmpty()) s = Double.parseDouble(secStr);
            } else if (!rem.trim().isEmpty()) { s = Double.parseDouble(rem.trim()); }
            return sign * (d + m / 60.0 + s / 3600.0);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * 将 DDDMMSS.ss 形式的度分秒组合数值(如 263015.5，即 26°30'15.5")还原为十进制度数
     */
    public static double dmsNumberToDeg(double dmsNum) {
        // The sign is split off so the floors act on the magnitude; −263015.5 gives d = 26, rem =
        // 3015.5, m = 30, s = 15.5, which is −26.5043056.
        int sign = (dmsNum < 0) ? -1 : 1;
        double absVal = Math.abs(dmsNum);
        double d = Math.floor(absVal / 10000.0);
        double rem = absVal - d * 10000.0;
        double m = Math.floor(rem / 100.0);
        double s = rem - m * 100.0;
        return sign * (d + m / 60.0 + s / 3600.0);
    }

    /**
     * 将十进制度数还原为8位精度度分秒字符串 (如 26°44'24.03840000")
     */
    public static String degToDmsString(double deg) {
        // NaN, the infinities and exact zero all return an empty string.
        if (Double.isNaN(deg) || Double.isInfinite(deg) || deg == 0) return "";
        int sign = (deg < 0) ? -1 : 1;
        double absVal = Math.abs(deg);
        // Rounded once to 1e-8 s, so a carry reaches seconds, minutes and degrees: 29.95 gives
        // 29°57'00.00000000", not 56'59.100000000".
        long t = Math.round(absVal * 3600e8);
        // t counts units of 1e-8 s: 3.6e11 per degree, 6e9 per minute and 1e8 per second, so 1.5
        // gives t = 5.4e11 and 1°30'00.00000000".
        int d = (int) (t / 360000000000L);
        int m = (int) (t / 6000000000L % 60);
        int s = (int) (t / 100000000L % 60);
        int ss = (int) (t % 100000000L);
        return String.format("%s%d°%02d'%02d.%08d\"", sign < 0 ? "-" : "", d, m, s, ss);
    }
}
