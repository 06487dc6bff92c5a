/*
 * Turns the CAD entities of one file into a road centreline. loadUnits reads lines, arcs,
 * polylines and splines from CadDao and breaks each entity into straight or arc Segs held in a
 * MidlineUnit. findChains or orderSelected then snaps units end to end within a tolerance.
 * buildElements and buildZProfile walk a finished chain to produce LineElements with running
 * stations and a station-to-elevation profile. Snapping only swaps a unit's endpoint fields and
 * toggles its reversed flag, so materializeChain must run before Segs are read in chain order;
 * orderSelected does this itself, but findChains does not.
 */
package com.velvono.roadapp.data.cad;

import com.velvono.roadapp.data.db.dao.CadDao;
import com.velvono.roadapp.data.db.entity.CadArc;
import com.velvono.roadapp.data.db.entity.CadLine;
import com.velvono.roadapp.data.db.entity.CadMidlineEntity;
import com.velvono.roadapp.data.db.entity.CadPolyline;
import com.velvono.roadapp.data.db.entity.CadSpline;
import com.velvono.roadapp.data.db.entity.LineElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * CAD 中线提取工具 —— 实体段(MidlineUnit)、端点吸附成链、方向控制、生成线元。
 */
public class CadMidlineBuilder {

    public static final double CONNECT_TOLERANCE = 0.05;

    /**
     * Type tags stored in MidlineUnit.type and used in key(); buildChainFromEntities matches them
     * against CadMidlineEntity.entityType.
     */
    public static final String TYPE_LINE = "LINE";
    public static final String TYPE_ARC = "ARC";
    public static final String TYPE_POLYLINE = "POLYLINE";
    public static final String TYPE_SPLINE = "SPLINE";

    /** 由实体拆出的一条等效线段（直线或圆弧） */
    public static class Seg {
        /**
         * Start (n1, e1) and end (n2, e2) in walking order; loadUnits fills n from the entity x
         * and e from the entity y.
         */
        public double n1, e1, n2, e2;
        public boolean isArc;
        /**
         * Arc data: centre (cn, ce), radius r, and start angle a1 and signed sweep in degrees.
         * loadUnits and arcStartAzimuth put angle a at (cn + r·sin a, ce + r·cos a).
         */
        public double cn, ce, r, a1, sweep;
        /** 该段两端高程；无高程时为 NaN。汇总为 station→z 剖面。 */
        public double z1 = Double.NaN, z2 = Double.NaN;
        /**
         * Planar length: the chord for straight pieces, and r times |sweep| in radians for arcs.
         */
        public double length;
    }

    public static class MidlineUnit {
        public String type;
        public long entityId;
        public List<Seg> segs;
        /**
         * Current start and end of the unit. flip swaps these before segs is reversed, so they can
         * disagree with segs while reversed is true.
         */
        public double sx, sy, ex, ey;
        /**
         * Sum of the seg lengths, computed once in the constructor; reversing the unit does not
         * change it.
         */
        public final double cachedLength;
        /**
         * True when flip has swapped the endpoints but segs still run the old way;
         * materializeChain applies the reversal and clears the flag.
         */
        public boolean reversed = false;

        public MidlineUnit(String type, long entityId, List<Seg> segs) {
            this.type = type;
            this.entityId = entityId;
            this.segs = segs;
            // An empty seg list leaves the endpoints and length at zero; loadUnits never builds
            // such a unit.
            if (!segs.isEmpty()) {
                Seg first = segs.get(0);
                Seg last = segs.get(segs.size() - 1);
                sx = first.n1; sy = first.e1;
                ex = last.n2;  ey = last.e2;
                double sum = 0;
                for (Seg s : segs) sum += s.length;
                this.cachedLength = sum;
            } else {
                this.cachedLength = 0;
            }
        }
        /**
         * Identity used by buildChainFromEntities, e.g. "ARC#12".
         */
        public String key() { return type + "#" + entityId; }
        public double length() { return cachedLength; }
    }

    /**
     * totalLength equals the last element's endStation minus the start station.
     */
    public static class BuildResult {
        public List<LineElement> elements = new ArrayList<>();
        public double totalLength = 0;
    }

    /** 把文件中的实体转换成 MidlineUnit 列表（直接读专用表）。 */
    public static List<MidlineUnit> loadUnits(CadDao dao, long fileId) {
        // Units come out grouped in the order lines, arcs, polylines, splines; a unit's index in
        // this list is what findChains stores in its grid.
        List<MidlineUnit> out = new ArrayList<>();
        List<CadLine> lines = dao.getLines(fileId);
        if (lines != null) for (CadLine ent : lines) {
            List<Seg> segs = new ArrayList<>();
            Seg s = new Seg(); s.n1 = ent.x1; s.e1 = ent.y1; s.n2 = ent.x2; s.e2 = ent.y2;
            s.z1 = ent.z1; s.z2 = ent.z2;
            s.length = Math.hypot(ent.x2 - ent.x1, ent.y2 - ent.y1);
            // Lines of length 1e-6 or less produce no unit.
            if (s.length > 1e-6) { segs.add(s); out.add(new MidlineUnit(TYPE_LINE, ent.id, segs)); }
        }
        List<CadArc> arcs = dao.getArcs(fileId);
        if (arcs != null) for (CadArc a : arcs) {
            // Whole circles, with |sweep| of at least 359.999 degrees, are skipped; their start
            // and end points coincide.
            if (Math.abs(a.sweepAngle) >= 359.999) continue;
            List<Seg> segs = new ArrayList<>();
            Seg s = new Seg();
            // Angles arrive in degrees. For example, centre (0, 0), radius 10, start 0 and sweep
            // 90 give start (0, 10) and end (10, 0).
            double a1 = Math.toRadians(a.startAngle), a2 = Math.toRadians(a.sweepAngle);
            s.n1 = a.cx + a.radius * Math.sin(a1);
            s.e1 = a.cy + a.radius * Math.cos(a1);
            s.n2 = a.cx + a.radius * Math.sin(a1 + a2);
            s.e2 = a.cy + a.radius * Math.cos(a1 + a2);
            s.isArc = true; s.cn = a.cx; s.ce = a.cy; s.r = a.radius;
            s.a1 = a.startAngle; s.sweep = a.sweepAngle;
            // An arc carries a single elevation, so both ends share it.
            s.z1 = a.z; s.z2 = a.z;
            s.length = a.radius * Math.abs(Math.toRadians(a.sweepAngle));
            if (s.length > 1e-6) { segs.add(s); out.add(new MidlineUnit(TYPE_ARC, a.id, segs)); }
        }
        List<CadPolyline> polys = dao.getPolylines(fileId);
        if (polys != null) for (CadPolyline p : polys) {
            List<double[]> verts = CadDxfParser.polylineVertices(p.points);
            if (verts.size() < 2) continue;
            List<Seg> segs = new ArrayList<>();
            // A closed polyline gets one extra segment from the last vertex back to the first,
            // through the modulo below.
            int n = p.closed ? verts.size() : verts.size() - 1;
            for (int i = 0; i < n; i++) {
                double[] v1 = verts.get(i), v2 = verts.get((i + 1) % verts.size());
                // Vertex layout read here is [x, y, bulge, z], with bulge and z optional. A
                // missing bulge means a straight segment, and a missing z gives NaN.
                double bulge = v1.length > 2 ? v1[2] : 0;
                if (Math.abs(bulge) < 1e-9) {
                    Seg s = new Seg(); s.n1 = v1[0]; s.e1 = v1[1]; s.n2 = v2[0]; s.e2 = v2[1];
                    s.z1 = v1.length > 3 ? v1[3] : Double.NaN; s.z2 = v2.length > 3 ? v2[3] : Double.NaN;
                    s.length = Math.hypot(v2[0] - v1[0], v2[1] - v1[1]);
                    if (s.length > 1e-6) segs.add(s);
                } else {
                    // bulgeArc results are read as {cn, ce, r, a1, sweep}; a radius of 1e-6 or
                    // less drops the segment.
                    double[] arc = CadDxfParser.bulgeArc(v1[0], v1[1], v2[0], v2[1], bulge);
                    if (arc[2] > 1e-6) {
                        Seg s = new Seg(); s.n1 = v1[0]; s.e1 = v1[1]; s.n2 = v2[0]; s.e2 = v2[1];
                        s.isArc = true; s.cn = arc[0]; s.ce = arc[1]; s.r = arc[2];
                        s.a1 = arc[3]; s.sweep = arc[4];
                        s.z1 = v1.length > 3 ? v1[3] : Double.NaN; s.z2 = v2.length > 3 ? v2[3] : Double.NaN;
                        s.length = s.r * Math.abs(Math.toRadians(s.sweep));
                        segs.add(s);
                    }
                }
            }
            // Degenerate pieces are dropped one by one, so a polyline still becomes a unit if at
            // least one segment survives.
            if (!segs.isEmpty()) out.add(new MidlineUnit(TYPE_POLYLINE, p.id, segs));
        }
        List<CadSpline> splines = dao.getSplines(fileId);
        if (splines != null) for (CadSpline sp : splines) {
            List<double[]> pts = CadDxfParser.splinePoints(sp.points);
            if (pts.size() < 2) continue;
            List<Seg> segs = new ArrayList<>();
            // Spline samples are thinned to about 0.5 apart along the curve before becoming
            // straight segments. These segments carry no elevation, so z stays NaN.
            List<double[]> sampled = decimate(pts, 0.5);
            for (int i = 0; i + 1 < sampled.size(); i++) {
                double[] v1 = sampled.get(i); double[] v2 = sampled.get(i + 1);
                Seg s = new Seg(); s.n1 = v1[0]; s.e1 = v1[1]; s.n2 = v2[0]; s.e2 = v2[1];
                s.length = Math.hypot(v2[0] - v1[0], v2[1] - v1[1]);
                if (s.length > 1e-6) segs.add(s);
            }
            if (!segs.isEmpty()) out.add(new MidlineUnit(TYPE_SPLINE, sp.id, segs));
        }
        return out;
    }

    /**
     * Keeps the first point, then each point where the distance walked along the input since the
     * last kept point reaches minSpacing, plus the final point. With points 0.2 apart and
     * minSpacing 0.5, it keeps the 1st, 4th and 7th points and so on, then the last.
     */
    private static List<double[]> decimate(List<double[]> pts, double minSpacing) {
        List<double[]> out = new ArrayList<>();
        if (pts.isEmpty()) return out;
        double[] prev = pts.get(0); out.add(prev);
        double acc = 0;
        for (int i = 1; i < pts.size(); i++) {
            double[] p = pts.get(i);
            double[] q = pts.get(i - 1);
            acc += Math.hypot(p[0] - q[0], p[1] - q[1]);
            if (acc >= minSpacing) { out.add(p); prev = p; acc = 0; }
        }
        double[] last = pts.get(pts.size() - 1);
        // Compared by reference, so the last point is added only when it was not already the last
        // one kept.
        if (out.get(out.size() - 1) != last) out.add(last);
        return out;
    }

    /** 端点吸附成链：返回多条链。 */
    public static List<List<MidlineUnit>> findChains(List<MidlineUnit> units, double tol) {
        // The cell size is at least tol, so any endpoint within tol of a query point lies in its
        // own cell or one of the eight around it, which is all findNext searches. The 1e-3 floor
        // keeps a zero tol from dividing by zero.
        double bucket = Math.max(tol, 1e-3);
        Map<Long, List<Integer>> grid = new HashMap<>();
        for (int i = 0; i < units.size(); i++) {
            MidlineUnit u = units.get(i);
            addToGrid(grid, u.sx, u.sy, i, bucket);
            addToGrid(grid, u.ex, u.ey, i, bucket);
        }
        // Each unit joins exactly one chain; a unit with no neighbour becomes a chain of one.
        boolean[] used = new boolean[units.size()];
        List<List<MidlineUnit>> chains = new ArrayList<>();
        for (int start = 0; start < units.size(); start++) {
            if (used[start]) continue;
            List<MidlineUnit> chain = new ArrayList<>();
            // The seed unit keeps its current direction, and the others are flipped to follow it.
            chain.add(units.get(start)); used[start] = true;
            MidlineUnit last = units.get(start);
            while (true) {
                // Grows forward from the tail's end. orientStart flips the found unit if needed,
                // so its start sits at the joint and its end becomes the new tail end.
                int nxt = findNext(grid, units, used, last.ex, last.ey, tol, bucket);
                if (nxt < 0) break;
                used[nxt] = true;
                orientStart(units.get(nxt), last.ex, last.ey);
                chain.add(units.get(nxt));
                last = units.get(nxt);
            }
            // Grows backward from the seed's start, collecting units in reverse order; they are
            // then reversed so the list runs from the far head to the far tail.
            List<MidlineUnit> front = new ArrayList<>();
            MidlineUnit first = units.get(start);
            while (true) {
                int nxt = findNext(grid, units, used, first.sx, first.sy, tol, bucket);
                if (nxt < 0) break;
                used[nxt] = true;
                orientEnd(units.get(nxt), first.sx, first.sy);
                front.add(units.get(nxt));
                first = units.get(nxt);
            }
            Collections.reverse(front);
            front.addAll(chain);
            // Flipped units still hold their old segs here; materializeChain must run on each
            // chain before its Segs are read.
            chains.add(front);
        }
        return chains;
    }

    /**
     * Packs the cell x into the high 32 bits and the low 32 bits of the cell y into the rest.
     */
    private static long gridKey(long gx, long gy) {
        return (gx << 32) ^ (gy & 0xFFFFFFFFL);
    }

    private static void addToGrid(Map<Long, List<Integer>> grid, double x, double y, int idx, double bucket) {
        long gx = (long) Math.floor(x / bucket), gy = (long) Math.floor(y / bucket);
        grid.computeIfAbsent(gridKey(gx, gy), k -> new ArrayList<>()).add(idx);
    }

    /**
     * Returns the index of the closest unused unit with either endpoint within tol of (x, y), or
     * -1. Ties go to the unit seen last because the test is <=. A unit is registered under both
     * endpoints, so it may be checked twice with the same distance.
     */
    private static int findNext(Map<Long, List<Integer>> grid, List<MidlineUnit> units, boolean[] used,
                                double x, double y, double tol, double bucket) {
        long gx = (long) Math.floor(x / bucket), gy = (long) Math.floor(y / bucket);
        int best = -1; double bestD = tol;
        for (long dx = -1; dx <= 1; dx++) for (long dy = -1; dy <= 1; dy++) {
            List<Integer> cell = grid.get(gridKey(gx + dx, gy + dy));
            if (cell == null) continue;
            for (int idx : cell) {
                if (used[idx]) continue;
                MidlineUnit u = units.get(idx);
                double d = Math.min(Math.hypot(u.sx - x, u.sy - y), Math.hypot(u.ex - x, u.ey - y));
                if (d <= bestD) { bestD = d; best = idx; }
            }
        }
        return best;
    }

    /**
     * Reverses the unit at once: segs are put in reverse order with each Seg reversed, and the
     * endpoints are swapped. Unlike flip, it leaves the reversed flag alone, and it assigns a new
     * list rather than editing the old one.
     */
    public static void reverse(MidlineUnit u) {
        List<Seg> rev = new ArrayList<>(u.segs.size());
        for (int i = u.segs.size() - 1; i >= 0; i--) rev.add(reverseSeg(u.segs.get(i)));
        u.segs = rev;
        double t; t = u.sx; u.sx = u.ex; u.ex = t; t = u.sy; u.sy = u.ey; u.ey = t;
    }

    /**
     * Returns a new Seg walked the other way. For an arc, the new start angle is the old end angle
     * and the sweep changes sign: a1 30 with sweep 60 becomes a1 90 with sweep -60, covering the
     * same points.
     */
    private static Seg reverseSeg(Seg s) {
        Seg r = new Seg();
        r.n1 = s.n2; r.e1 = s.e2; r.n2 = s.n1; r.e2 = s.e1;
        r.z1 = s.z2; r.z2 = s.z1;  // 反向时两端高程互换
        r.isArc = s.isArc; r.cn = s.cn; r.ce = s.ce; r.r = s.r;
        if (s.isArc) { r.a1 = s.a1 + s.sweep; r.sweep = -s.sweep; }
        r.length = s.length;
        return r;
    }

    /**
     * Flips u so its start is the endpoint nearer (x, y); on a tie it flips.
     */
    private static void orientStart(MidlineUnit u, double x, double y) {
        double d1 = Math.hypot(u.sx - x, u.sy - y), d2 = Math.hypot(u.ex - x, u.ey - y);
        if (d2 <= d1) flip(u);
    }

    /**
     * Flips u so its end is the endpoint nearer (x, y); on a tie it keeps the current direction.
     */
    private static void orientEnd(MidlineUnit u, double x, double y) {
        double d1 = Math.hypot(u.sx - x, u.sy - y), d2 = Math.hypot(u.ex - x, u.ey - y);
        if (d1 < d2) flip(u);
    }

    /**
     * Deferred reversal: only the endpoints and the flag change, and segs stay as they are until
     * materializeChain.
     */
    private static void flip(MidlineUnit u) {
        double t; t = u.sx; u.sx = u.ex; u.ex = t; t = u.sy; u.sy = u.ey; u.ey = t;
        u.reversed = !u.reversed;
    }

    /** 把链顺序吸附结果真正落地，供逐单元生成。 */
    public static void materializeChain(List<MidlineUnit> chain) {
        // flip has already swapped the endpoints, so only segs are reversed here; clearing the
        // flag makes a second call do nothing.
        if (chain == null) return;
        for (MidlineUnit u : chain) {
            if (!u.reversed) continue;
            List<Seg> rev = new ArrayList<>(u.segs.size());
            for (int i = u.segs.size() - 1; i >= 0; i--) rev.add(reverseSeg(u.segs.get(i)));
            u.segs = rev;
            u.reversed = false;
        }
    }

    /** 对用户选中的多个实体做"按顺序排序"成一条链：以首个单元为起点向两端吸附，有剩余则返回 null。 */
    public static List<MidlineUnit> orderSelected(List<MidlineUnit> selected, double tol) {
        // Unlike findChains, there is no grid: each step scans every remaining unit with nearest.
        // The first selected unit fixes the direction, and the selected units are flipped and
        // materialized in place.
        if (selected == null || selected.isEmpty()) return new ArrayList<>();
        List<MidlineUnit> remain = new ArrayList<>(selected);
        List<MidlineUnit> ordered = new ArrayList<>();
        MidlineUnit first = remain.remove(0);
        ordered.add(first);
        MidlineUnit tail = first;
        while (!remain.isEmpty()) {
            int idx = nearest(remain, tail.ex, tail.ey, tol);
            if (idx < 0) break;
            MidlineUnit u = remain.remove(idx);
            orientStart(u, tail.ex, tail.ey);
            ordered.add(u);
            tail = u;
        }
        MidlineUnit head = ordered.get(0);
        while (!remain.isEmpty()) {
            int idx = nearest(remain, head.sx, head.sy, tol);
            if (idx < 0) break;
            MidlineUnit u = remain.remove(idx);
            orientEnd(u, head.sx, head.sy);
            ordered.add(0, u);
            head = u;
        }
        // Null means some unit could not be reached from either growing end, for instance across a
        // gap wider than tol.
        if (!remain.isEmpty()) return null;
        materializeChain(ordered);
        return ordered;
    }

    /**
     * Returns the index into remain of the unit with an endpoint closest to (x, y) and no farther
     * than tol, or -1; ties go to the later index.
     */
    private static int nearest(List<MidlineUnit> remain, double x, double y, double tol) {
        int best = -1; double bestD = tol;
        for (int i = 0; i < remain.size(); i++) {
            MidlineUnit u = remain.get(i);
            double d = Math.min(Math.hypot(u.sx - x, u.sy - y), Math.hypot(u.ex - x, u.ey - y));
            if (d <= bestD) { bestD = d; best = i; }
        }
        return best;
    }

    /** 链的起终点 {sx, sy, ex, ey}；空链返回空数组。 */
    public static double[] chainEndpoints(List<MidlineUnit> chain) {
        if (chain == null || chain.isEmpty()) return new double[0];
        MidlineUnit first = chain.get(0);
        MidlineUnit last = chain.get(chain.size() - 1);
        return new double[]{first.sx, first.sy, last.ex, last.ey};
    }

    /** 若链终点比起点更靠近 (x, y)，则整体反向，使链从该点附近开始。 */
    public static void orientByEndpoint(List<MidlineUnit> chain, double x, double y) {
        double[] ends = chainEndpoints(chain);
        if (ends.length < 4) return;
        double dStart = Math.hypot(ends[0] - x, ends[1] - y);
        double dEnd = Math.hypot(ends[2] - x, ends[3] - y);
        // Reversing both the list order and every unit keeps the chain continuous. A followed by B
        // running P to Q to R becomes reversed B then reversed A, running R to Q to P.
        if (dEnd < dStart) {
            Collections.reverse(chain);
            for (MidlineUnit u : chain) reverse(u);
        }
    }

    /** 为一条链生成 LineElement[]。 */
    public static BuildResult buildElements(List<MidlineUnit> chain, double startStation) {
        // Stations run on from startStation by each Seg's length, so each element starts at the
        // previous element's endStation. Segs are read in stored order, so flipped units must
        // already be materialized.
        BuildResult res = new BuildResult();
        double station = startStation;
        for (MidlineUnit u : chain) {
            for (Seg s : u.segs) {
                LineElement el = new LineElement();
                el.elementType = s.isArc ? "圆曲线" : "直线";
                el.startStation = station;
                el.startX = s.n1; el.startY = s.e1;
                el.endX   = s.n2; el.endY   = s.e2;
                if (s.isArc) {
                    // Arc radii are signed by turn side. With centre (0, 0), r 10, a1 0 and sweep
                    // 90, the start is (0, 10) and the start azimuth is 0. The centre then lies on
                    // the side turnSign maps to -1, giving radius -10.
                    double startAz = arcStartAzimuth(s);
                    el.startAzimuth = startAz;
                    double sign = turnSign(s, startAz);
                    el.startRadius = s.r * sign;
                    el.endRadius   = s.r * sign;
                } else {
                    // Azimuth is atan2 of the e change over the n change, in radians, measured
                    // from the n axis toward the e axis.
                    el.startAzimuth = Math.atan2(s.e2 - s.e1, s.n2 - s.n1);
                    el.startRadius = 0; el.endRadius = 0;
                }
                station += s.length;
                el.endStation = station;
                res.elements.add(el);
                res.totalLength += s.length;
            }
        }
        return res;
    }

    /**
     * 把一条链拍平成 station→z 剖面。每段一个采样点 (startStation, z1)，
     * 末端补 (endStation, z2)，站号与 buildElements 同口径累计。任一有限高程即返回剖面，
     * 全无高程返回 null（纯平面链）。剖面点按 station 升序。
     */
    public static List<double[]> buildZProfile(List<MidlineUnit> chain, double startStation) {
        if (chain == null || chain.isEmpty()) return null;
        List<double[]> prof = new ArrayList<>();
        boolean any = false;
        double station = startStation;
        for (MidlineUnit u : chain) {
            for (Seg s : u.segs) {
                // Each Seg contributes only its start elevation; an inner Seg's z2 only decides
                // whether any elevation exists.
                prof.add(new double[]{station, s.z1});
                if (!Double.isNaN(s.z1) || !Double.isNaN(s.z2)) any = true;
                station += s.length;
            }
        }
        // 末段端点高程补进剖面
        List<Seg> last = chain.get(chain.size() - 1).segs;
        // For two Segs of lengths 10 and 5 with startStation 100, profile points fall at stations
        // 100, 110 and 115.
        if (!last.isEmpty()) {
            Seg end = last.get(last.size() - 1);
            prof.add(new double[]{station, end.z2});
            if (!Double.isNaN(end.z2)) any = true;
        }
        return any ? prof : null;
    }

    /**
     * Gives the direction of travel at the arc start from the derivative of (sin a, cos a). That
     * is (cos a, -sin a) for a growing angle and its negation for a shrinking one, returned as
     * atan2(e, n) in radians.
     */
    private static double arcStartAzimuth(Seg s) {
        double aRad = Math.toRadians(s.a1);
        if (s.sweep >= 0) {
            return Math.atan2(-Math.sin(aRad), Math.cos(aRad));
        } else {
            return Math.atan2(Math.sin(aRad), -Math.cos(aRad));
        }
    }

    /**
     * Takes the sign of the cross product of the travel direction with the vector from the start
     * to the centre: positive gives +1 and negative gives -1.
     */
    private static double turnSign(Seg s, double startAz) {
        double dn = s.cn - s.n1, de = s.ce - s.e1;
        double cross = de * Math.cos(startAz) - dn * Math.sin(startAz);
        // When the cross product is near zero, the sweep sign decides, matching an exact arc: a
        // positive sweep gives -1.
        if (Math.abs(cross) < 1e-9) return s.sweep >= 0 ? -1 : 1;
        return (cross > 0) ? 1 : -1;
    }

    /** 根据实体引用列表取出原始单元，按标记反向 */
    public static List<MidlineUnit> buildChainFromEntities(List<CadMidlineEntity> refs, List<MidlineUnit> allUnits) {
        // When two units share a key, the later one replaces the earlier one in the map.
        Map<String, MidlineUnit> byKey = new HashMap<>();
        for (MidlineUnit u : allUnits) byKey.put(u.key(), u);
        List<MidlineUnit> out = new ArrayList<>();
        // Refs are taken in list order, and refs with no matching unit are skipped.
        for (CadMidlineEntity me : refs) {
            MidlineUnit u = byKey.get(me.entityType + "#" + me.entityId);
            if (u == null) continue;
            // reverse changes the unit object taken from allUnits itself, and a unit named twice
            // is added twice and reversed twice if flagged.
            if (me.reversed) reverse(u);
            out.add(u);
        }
        return out;
    }

    /** 复制单元列表（保留端点与反向标记，segs 列表共享）。 */
    public static List<MidlineUnit> copyUnits(List<MidlineUnit> src) {
        // The copies share segs lists, but reverse and materializeChain assign new lists, so
        // reversing a copy leaves the source's segs as they were.
        List<MidlineUnit> out = new ArrayList<>(src.size());
        for (MidlineUnit u : src) {
            MidlineUnit c = new MidlineUnit(u.type, u.entityId, u.segs);
            // The constructor takes its endpoints from segs. The source's endpoints and flag then
            // overwrite them, so a flip not yet materialized carries over to the copy.
            c.sx = u.sx; c.sy = u.sy; c.ex = u.ex; c.ey = u.ey; c.reversed = u.reversed;
            out.add(c);
        }
        return out;
    }

}
