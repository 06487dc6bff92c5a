/*
 * Turns a DXF text stream into point, line, arc, polyline, spline and ellipse records, and offers
 * static helpers that read back and sample the stored geometry. parse buffers the input as
 * code/value pairs. scan splits those pairs into top-level ENTITIES entries and named block
 * bodies. Each top-level entry is then converted by processEntity or, for INSERT, expanded by
 * expandInsert, which composes an Xform per array cell and recurses into nested inserts. Every
 * position is transformed first and stored with DXF Y in the lat slot and DXF X in the lng slot,
 * and the public readers and samplers later unpack those packed strings.
 */
package com.velvono.roadapp.data.cad;

import com.velvono.roadapp.data.db.entity.CadArc;
import com.velvono.roadapp.data.db.entity.CadEllipse;
import com.velvono.roadapp.data.db.entity.CadFace;
import com.velvono.roadapp.data.db.entity.CadLine;
import com.velvono.roadapp.data.db.entity.CadPoint;
import com.velvono.roadapp.data.db.entity.CadPolyline;
import com.velvono.roadapp.data.db.entity.CadSpline;
import com.velvono.roadapp.data.db.entity.CadText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CAD（DXF）解析器：纯手工实现，把 DXF 的点、线、弧（含圆）、多段线、样条曲线与椭圆
 * 提取为内部实体，供 DAO 批量入库。
 * <p>
 * 坐标约定：DXF 中 X 为东向、Y 为北向。输出实体里 {@code x = DXF Y}（北向），
 * {@code y = DXF X}（东向）；打包的点串按 "DXF Y,DXF X" 存储。
 * <p>
 * 建模空间：取 ENTITIES 段内实体，展开 BLOCKS 里被 INSERT 引用的非匿名块。
 * 匿名块（名称以 * 开头）、属性/文字实体、3D 面/填充实体和标注等实体会跳过。
 */
public class CadDxfParser {

    /**
     * No instances are made: every entry point is static and keeps its working state in locals and
     * in the returned CadData.
     */
    private CadDxfParser() {}

    /** 解析结果：含跨多图层的各类实体。 */
    public static class CadData {
        /**
         * Each list is appended in the order entities are met, and block contents are appended
         * once per array cell of every INSERT that reaches them.
         */
        public final List<CadPoint> points = new ArrayList<>();
        public final List<CadLine> lines = new ArrayList<>();
        public final List<CadArc> arcs = new ArrayList<>();
        public final List<CadPolyline> polylines = new ArrayList<>();
        public final List<CadSpline> splines = new ArrayList<>();
        public final List<CadEllipse> ellipses = new ArrayList<>();
        /** 三维面/填充实体。 */
        public final List<CadFace> faces = new ArrayList<>();
        /** 文字/多行文字。 */
        public final List<CadText> texts = new ArrayList<>();
        /**
         * Counts CIRCLE entities; each one is also stored in arcs with start 0 and sweep 360, so
         * circles have no list of their own.
         */
        public int circleCount = 0;  // 圆合并入 CadArc

        /**
         * Ignores circleCount, since every counted circle is already present in arcs.
         */
        public boolean isEmpty() {
            return points.isEmpty() && lines.isEmpty() && arcs.isEmpty()
                    && polylines.isEmpty() && splines.isEmpty() && ellipses.isEmpty()
                    && faces.isEmpty() && texts.isEmpty();
        }
    }

    /** 实体类型常量（用于过滤）。 */
    public static final String TYPE_POINT = "POINT";
    public static final String TYPE_LINE = "LINE";
    public static final String TYPE_ARC = "ARC";
    /**
     * ARC and CIRCLE are filtered separately even though both end up in arcs, so a filter set
     * holding only ARC drops full circles.
     */
    public static final String TYPE_CIRCLE = "CIRCLE";
    public static final String TYPE_POLYLINE = "POLYLINE";
    public static final String TYPE_SPLINE = "SPLINE";
    public static final String TYPE_ELLIPSE = "ELLIPSE";
    public static final String TYPE_FACE = "FACE";
    public static final String TYPE_TEXT = "TEXT";

    /** 解析输入流为全部 CAD 实体（不过滤类型，不过滤图层）。 */
    public static CadData parse(InputStream in) throws IOException {
        // A null filter lets every supported type pass the check in processEntity.
        return parse(in, null);
    }

    /**
     * 解析输入流。{@code enabledTypes} 非空时，仅提取其中列出的实体类型
     * （见 TYPE_* 常量，如 POLYLINE/LINE/SPLINE 等）；为 null 时提取全部支持类型。
     * 一次调用即可完成解析 + 类型过滤 + 块展开。
     */
    public static CadData parse(InputStream in, Set<String> enabledTypes) throws IOException {
        CadData data = new CadData();
        // The whole stream is buffered as pairs before any parsing, so the passes below can index
        // forward and backward freely.
        List<String[]> pairs = readPairs(in);

        // 第一次扫描：收集原始 ENTITIES 实体 + 非匿名 BLOCK 内的实体。
        Map<String, List<RawEntity>> blocks = new HashMap<>();
        List<RawEntity> raw = new ArrayList<>();
        // scan fills both containers before any INSERT is expanded, so a top-level INSERT can
        // refer to a block defined anywhere in the file.
        scan(pairs, blocks, raw);

        // Top-level entities use the identity transform and start INSERT recursion at depth 0.
        Xform identity = Xform.IDENTITY;
        for (RawEntity re : raw) {
            // INSERT is checked by its raw type because typeName maps it to null, and
            // processEntity would otherwise drop it.
            if (re.type.equals("INSERT")) {
                expandInsert(data, re, blocks, identity, 0, enabledTypes);
            } else {
                processEntity(data, re, identity, enabledTypes);
            }
        }
        return data;
    }

    // ---------------- 块展开 ----------------

    /** 把原始实体归入 blocks（按块名）/ raw（顶层实体）。 */
    private static void scan(List<String[]> pairs, Map<String, List<RawEntity>> blocks,
                             List<RawEntity> raw) {
        int n = pairs.size();
        // section holds the name of the section being walked, or null outside one; entStart is the
        // index just past the ENTITIES header while inside that section, else -1.
        String section = null;
        int entStart = -1;
        int i = 0;
        while (i < n) {
            String[] p = pairs.get(i);
            int code;
            // A pair whose code is not an integer is skipped rather than aborting the scan.
            try { code = Integer.parseInt(p[0].trim()); } catch (NumberFormatException e) { i++; continue; }
            String val = p[1].trim();
            if (code == 0) {
                if (val.equals("SECTION")) {
                    // The section name is the value of the pair right after "0 SECTION", so the i
                    // += 2 below consumes that pair as well.
                    section = (i + 1 < n) ? pairs.get(i + 1)[1].trim() : null;
                    entStart = "ENTITIES".equals(section) ? i + 2 : -1;
                    i += 2;
                    continue;
                } else if (val.equals("ENDSEC")) {
                    // Entities are collected only when ENDSEC closes an ENTITIES section; other
                    // sections contribute nothing here.
                    if (entStart >= 0) { raw.addAll(collectRawEntities(pairs, entStart, i)); entStart = -1; }
                    i++;
                    section = null;
                    continue;
                } else if (val.equals("BLOCK") && "BLOCKS".equals(section)) {
                    int j = i + 1;
                    List<String[]> head = new ArrayList<>();
                    // The block header runs from after BLOCK up to the next code-0 pair; the block
                    // name (code 2) and base point (10/20) are read from it.
                    while (j < n && !pairs.get(j)[0].trim().equals("0")) { head.add(pairs.get(j)); j++; }
                    String bname = find(head, "2");
                    int end = j;
                    // Searches forward for the ENDBLK marker; everything between the header end j
                    // and that marker is the block body.
                    while (end < n) {
                        String[] q = pairs.get(end);
                        if (q[0].trim().equals("0") && q[1].trim().equals("ENDBLK")) break;
                        end++;
                    }
                    // 未找到 ENDBLK
                    if (end >= n) end = -1;
                    // A missing ENDBLK sets end to -1, which makes end > j false, so that block is
                    // dropped and the scan advances by one pair. Names starting with * and empty
                    // bodies are dropped the same way.
                    if (bname != null && end > j && !bname.trim().startsWith("*")) {
                        List<RawEntity> ents = collectRawEntities(pairs, j, end);
                        // 首项保存块头（含基点 10/20），展开时扣除基点
                        RawEntity base = new RawEntity("BLOCK");
                        base.header.addAll(head);
                        ents.add(0, base);
                        // A later block with the same trimmed name replaces the earlier one.
                        blocks.put(bname.trim(), ents);
                    }
                    // 跳到 ENDBLK 之后
                    if (end > j) i = end + 1; else i++;
                    continue;
                }
            }
            i++;
        }
        // 兜底：若 ENTITIES 段未 ENDSEC 闭合，按到文件尾收集
        if (entStart >= 0 && entStart < n) {
            raw.addAll(collectRawEntities(pairs, entStart, n));
        }
    }

    /** 收集 [start,end) 内的顶层实体，保留原始组码，多段线连同各 VERTEX 一并收集。 */
    private static List<RawEntity> collectRawEntities(List<String[]> pairs, int start, int end) {
        List<RawEntity> out = new ArrayList<>();
        // cur is the entity being filled. While inPolyline is set, cur is the POLYLINE, whose
        // pairs go to header until the first VERTEX and to the newest vertex group after it.
        RawEntity cur = null;   // 当前正在收集的顶层实体
        boolean inPolyline = false;
        for (int i = start; i < end; i++) {
            String[] p = pairs.get(i);
            int code;
            try { code = Integer.parseInt(p[0].trim()); } catch (NumberFormatException e) { continue; }
            String val = p[1].trim();
            if (code == 0) {
                if (inPolyline) {
                    // 多段线内部：等顶点 / SEQEND
                    if (val.equals("VERTEX")) {
                        // Each VERTEX opens a new group, and the vertex's own pairs, including its
                        // 10/20/30/42, land in that group.
                        cur.vertices.add(new ArrayList<>());
                        continue;
                    } else if (val.equals("SEQEND")) {
                        // SEQEND closes the polyline; the SEQEND's own pairs are then skipped
                        // because cur is null.
                        if (cur != null) { out.add(cur); cur = null; }
                        inPolyline = false;
                        continue;
                    } else {
                        // 其它实体开始：先交付当前多段线，再开始新实体
                        if (cur != null) { out.add(cur); cur = null; }
                        inPolyline = false;
                        if (val.equals("POLYLINE")) { cur = new RawEntity("POLYLINE"); inPolyline = true; }
                        else if (val.equals("VERTEX") || val.equals("SEQEND")) cur = null;
                        else cur = new RawEntity(val);
                        continue;
                    }
                } else {
                    // Any code-0 pair finishes the previous entity, so each entity's pairs end
                    // where the next one starts.
                    if (cur != null) out.add(cur);
                    cur = null;
                    // VERTEX or SEQEND outside a polyline leaves cur null, so their pairs are
                    // skipped until the next entity starts.
                    if (val.equals("POLYLINE")) { cur = new RawEntity("POLYLINE"); inPolyline = true; }
                    else if (val.equals("VERTEX") || val.equals("SEQEND")) { /* 孤立，忽略 */ }
                    else cur = new RawEntity(val);
                    continue;
                }
            } else if (cur != null) {
                // Pairs before the first VERTEX belong to the POLYLINE header (layer, flags);
                // later pairs go to the last vertex group.
                if (inPolyline && !cur.vertices.isEmpty()) {
                    cur.vertices.get(cur.vertices.size() - 1).add(p);
                } else {
                    cur.header.add(p);
                }
            }
        }
        // The last entity has no closing code-0 pair inside the range, so it is flushed here.
        if (cur != null) out.add(cur);
        return out;
    }

    /** 展开一个 INSERT（含缩放、旋转与阵列），递归处理嵌套 INSERT，受 depth 防循环。 */
    private static void expandInsert(CadData data, RawEntity ins, Map<String, List<RawEntity>> blocks,
                                     Xform parent, int depth, Set<String> enabled) {
        // depth counts nested INSERT levels. Levels 0 through 8 expand and deeper ones produce
        // nothing, which also ends a block that inserts itself directly or through other blocks.
        if (depth > 8) return;
        String bname = find(ins.header, "2");
        if (bname == null) return;
        List<RawEntity> inside = blocks.get(bname.trim());
        // Unknown block names produce nothing, including anonymous names, since scan never stores
        // those.
        if (inside == null || inside.isEmpty()) return;

        double ix = readDouble(ins.header, "10", 0);
        double iy = readDouble(ins.header, "20", 0);
        // A zero scale factor is treated as 1 so the block never collapses; negative factors are
        // kept and mirror the block.
        double sx = readDouble(ins.header, "41", 1); if (sx == 0) sx = 1;
        double sy = readDouble(ins.header, "42", 1); if (sy == 0) sy = 1;
        double rot = readDouble(ins.header, "50", 0);
        // Column and row counts (codes 70/71) default to 1, are truncated by the int cast, and are
        // clamped to at least 1.
        int cols = (int) readDouble(ins.header, "70", 1); if (cols < 1) cols = 1;
        int rows = (int) readDouble(ins.header, "71", 1); if (rows < 1) rows = 1;
        double colGap = readDouble(ins.header, "44", 0);
        double rowGap = readDouble(ins.header, "45", 0);
        // The base point comes from the synthetic BLOCK header that scan stores first; if that
        // header is absent, the origin is used.
        double bx = 0, by = 0;
        if (inside.get(0).type.equals("BLOCK")) {
            bx = readDouble(inside.get(0).header, "10", 0);
            by = readDouble(inside.get(0).header, "20", 0);
        }
        // bo is the base point after this insert's scale and rotation, so subtracting it from the
        // translation yields R·S·(p − base) + insertion point.
        double[] bo = new Xform(rot, sx, sy, 0, 0).applyVector(bx, by);

        // S/R 应用到「块内点 − 基点」（先缩放再旋转），再加上 (ix, iy) 平移。
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Array offsets are added to the translation in the enclosing frame and are not
                // rotated by this insert's angle. For example, ix = 100, colGap = 10 and cols = 3
                // place the copies at 100, 110 and 120, each before bo[0] is subtracted.
                Xform x = new Xform(rot, sx, sy, ix + c * colGap - bo[0], iy + r * rowGap - bo[1]);
                // Composing with parent maps block coordinates through this insert first and then
                // through every enclosing insert.
                Xform total = x.then(parent);
                for (RawEntity inner : inside) {
                    // Every inner entity is processed again for each array cell, so the output
                    // grows by cols × rows at each nesting level.
                    if (inner.type.equals("INSERT")) expandInsert(data, inner, blocks, total, depth + 1, enabled);
                    else processEntity(data, inner, total, enabled);
                }
            }
        }
    }

    // ---------------- 单实体处理 ----------------

    /** 实体类型 → 内部类型名映射（用于过滤判定）。LWPOLYLINE 归入 POLYLINE，MTEXT 归入 TEXT。 */
    private static String typeName(String raw) {
        // Maps raw DXF names to filter names. null marks any type not listed, such as INSERT or
        // BLOCK, and processEntity ignores those.
        switch (raw) {
            case "POINT": return TYPE_POINT;
            case "LINE": return TYPE_LINE;
            case "ARC": return TYPE_ARC;
            case "CIRCLE": return TYPE_CIRCLE;
            case "POLYLINE":
            case "LWPOLYLINE": return TYPE_POLYLINE;
            case "SPLINE": return TYPE_SPLINE;
            case "ELLIPSE": return TYPE_ELLIPSE;
            case "3DFACE": case "SOLID": case "TRACE": return TYPE_FACE;
            case "TEXT": case "MTEXT": return TYPE_TEXT;
            default: return null;
        }
    }

    /**
     * Converts one raw entity under transform x and appends it to data. Every position goes
     * through x.apply, and the result is stored swapped: result[0] (transformed DXF X) goes to the
     * y/lng field and result[1] to the x/lat field.
     */
    private static void processEntity(CadData data, RawEntity ent, Xform x, Set<String> enabled) {
        String t = typeName(ent.type);
        if (t == null) return;
        // 三维面/填充与文字实体不导入；其它实体按类型开关过滤。
        if (TYPE_FACE.equals(t) || TYPE_TEXT.equals(t)) return;
        // Filtering uses the mapped name, so "POLYLINE" in enabled admits both POLYLINE and
        // LWPOLYLINE.
        if (enabled != null && !enabled.contains(t)) return;
        // Entities without code 8 get an empty layer name.
        String layer = layerOf(ent.header);
        switch (ent.type) {
            case "POINT": {
                CadPoint p = new CadPoint();
                p.layer = layer;
                double[] q = x.apply(readDouble(ent.header, "10", 0), readDouble(ent.header, "20", 0));
                p.y = q[0]; p.x = q[1];
                // Z is copied as read; the block transform is planar and never scales or offsets
                // heights.
                p.z = readDouble(ent.header, "30", 0);
                data.points.add(p);
                break;
            }
            case "LINE": {
                CadLine l = new CadLine();
                l.layer = layer;
                double[] a = x.apply(readDouble(ent.header, "10", 0), readDouble(ent.header, "20", 0));
                double[] b = x.apply(readDouble(ent.header, "11", 0), readDouble(ent.header, "21", 0));
                l.y1 = a[0]; l.x1 = a[1]; l.z1 = readDouble(ent.header, "30", 0);
                l.y2 = b[0]; l.x2 = b[1]; l.z2 = readDouble(ent.header, "31", 0);
                data.lines.add(l);
                break;
            }
            case "ARC":
            case "CIRCLE": {
                CadArc a = new CadArc();
                a.layer = layer;
                double[] c = x.apply(readDouble(ent.header, "10", 0), readDouble(ent.header, "20", 0));
                a.cy = c[0]; a.cx = c[1];
                // The radius is scaled by the mean of |sx| and |sy|; for example, sx = 2 and sy =
                // 4 give a factor of 3, so an arc under unequal scaling stays circular.
                a.radius = readDouble(ent.header, "40", 0) * x.uniformScale();
                if (ent.type.equals("ARC")) {
                    // Start and end angles are both shifted by the accumulated rotation, and the
                    // end defaults to 360 when code 51 is absent.
                    double sa = readDouble(ent.header, "50", 0) + x.rotDeg();
                    // The sweep is wrapped into (0, 360]. For example, start 350 and end 10 give
                    // −340, which wraps to 20, and equal start and end give a full 360.
                    double d = readDouble(ent.header, "51", 360) + x.rotDeg() - sa;
                    while (d <= 0) d += 360;
                    while (d > 360) d -= 360;
                    a.startAngle = sa;
                    a.sweepAngle = d;
                    String zs = find(ent.header, "30");
                    // A missing code 30 leaves an arc's z as NaN, while a circle below defaults to
                    // 0.
                    a.z = (zs != null) ? parseDouble(zs) : Double.NaN;
                } else {
                    a.startAngle = 0;
                    a.sweepAngle = 360;
                    a.z = readDouble(ent.header, "30", 0);
                    data.circleCount++;
                }
                data.arcs.add(a);
                break;
            }
            case "LWPOLYLINE": {
                CadPolyline pl = new CadPolyline();
                pl.layer = layer;
                // Bit 1 of code 70 marks a closed polyline, so for example flag 129 is closed as
                // well.
                int flag = (int) readDouble(ent.header, "70", 0);
                pl.closed = (flag == 1) || ((flag & 1) != 0);
                // 多段线常带统一高程（组码 38），作为各顶点缺省 Z
                String eleStr = find(ent.header, "38");
                // Code 38 applies to every vertex. When it is absent, NaN keeps the elevation
                // field out of the packed string.
                double def = (eleStr != null) ? parseDouble(eleStr) : Double.NaN;
                StringBuilder sb = new StringBuilder();
                // lx, ly and bulge hold the vertex being built. Each code 10 flushes the previous
                // vertex and starts a new one, so a 20 or 42 attaches to the most recent 10.
                double lx = 0, ly = 0, bulge = 0; boolean has = false;
                for (String[] q : ent.header) {
                    String code = q[0].trim();
                    if (code.equals("10")) {
                        if (has) {
                            double[] v = x.apply(lx, ly);
                            appendVertex(sb, v[1], v[0], bulge, def);
                        }
                        // ly resets to 0, so a vertex lacking code 20 sits at DXF Y = 0.
                        lx = parseDouble(q[1]); ly = 0; bulge = 0; has = true;
                    } else if (code.equals("20") && has) {
                        ly = parseDouble(q[1]);
                    } else if (code.equals("42") && has) {
                        bulge = parseDouble(q[1]);
                    }
                }
                // Flushes the last vertex. For the pairs 10 0, 20 0, 42 0.5, 10 5, 20 0 under
                // identity, the packed string becomes "0,0,0.5;0,5".
                if (has) { double[] v = x.apply(lx, ly); appendVertex(sb, v[1], v[0], bulge, def); }
                pl.points = sb.toString();
                // An LWPOLYLINE with no vertices is not stored.
                if (!pl.points.isEmpty()) data.polylines.add(pl);
                break;
            }
            case "POLYLINE": {
                CadPolyline pl = new CadPolyline();
                pl.layer = layer;
                // Only bit 1 of code 70 is read here, and the POLYLINE header's own 10/20 are
                // never used as a vertex.
                pl.closed = ((int) readDouble(ent.header, "70", 0) & 1) != 0;
                StringBuilder sb = new StringBuilder();
                for (List<String[]> vg : ent.vertices) {
                    double vx = readDouble(vg, "10", 0);
                    double vy = readDouble(vg, "20", 0);
                    double b = readDouble(vg, "42", 0);
                    // 顶点级高程（组码 30），缺省为 NaN
                    String zs = find(vg, "30");
                    // A per-vertex code 30 becomes the fourth field. When it is present,
                    // appendVertex also writes the bulge, even a bulge of 0.
                    double z = (zs != null) ? parseDouble(zs) : Double.NaN;
                    double[] v = x.apply(vx, vy);
                    appendVertex(sb, v[1], v[0], b, z);
                }
                pl.points = sb.toString();
                if (!pl.points.isEmpty()) data.polylines.add(pl);
                break;
            }
            case "SPLINE": {
                CadSpline s = new CadSpline();
                s.layer = layer;
                // Fit points (11/21) are preferred; with fewer than two, control points (10/20)
                // are used instead.
                List<double[]> pts = extractPoints(ent.header, "11", "21");
                if (pts.size() < 2) pts = extractPoints(ent.header, "10", "20");
                StringBuilder sb = new StringBuilder();
                for (double[] pt : pts) {
                    double[] v = x.apply(pt[0], pt[1]);
                    if (sb.length() > 0) sb.append(';');
                    // Spline vertices are packed as lat,lng only, with no bulge or elevation
                    // field.
                    sb.append(fmt(v[1])).append(',').append(fmt(v[0]));
                }
                s.points = sb.toString();
                if (!s.points.isEmpty()) data.splines.add(s);
                break;
            }
            case "ELLIPSE": {
                CadEllipse e = new CadEllipse();
                e.layer = layer;
                double[] center = x.apply(readDouble(ent.header, "10", 0), readDouble(ent.header, "20", 0));
                e.cy = center[0]; e.cx = center[1];
                double mx = readDouble(ent.header, "11", 0), my = readDouble(ent.header, "21", 0);
                // The major-axis endpoint (11/21) is relative to the center, so it goes through
                // applyVector, which skips translation.
                double[] major = x.applyVector(mx, my);
                // The stored length is the center-to-endpoint distance, that is, the semi-major
                // length after scaling.
                e.majorAxis = Math.hypot(major[0], major[1]);
                double ratio = readDouble(ent.header, "40", 1);
                // Ratios outside (0, 1] fall back to 1, which makes a circle.
                e.ratio = (ratio <= 0 || ratio > 1) ? 1 : ratio;
                // 长轴方向即为旋转角
                e.rotation = Math.toDegrees(Math.atan2(major[1], major[0]));
                // 起止参数角（弧度转为度）：DXF 缺省 0 → 2π，即完整椭圆
                e.startAngle = Math.toDegrees(readDouble(ent.header, "41", 0));
                // Rotation is the angle of the transformed major axis, counterclockwise from DXF
                // X. Parameters are read in radians and stored in degrees, and the defaults 0 and
                // 2π give 0 and 360, a full ellipse.
                e.endAngle = Math.toDegrees(readDouble(ent.header, "42", 2 * Math.PI));
                // 组码 30 为 Z 高程，缺省为 0
                e.z = readDouble(ent.header, "30", 0);
                data.ellipses.add(e);
                break;
            }
            case "3DFACE":
            case "SOLID":
            case "TRACE": {
                CadFace f = new CadFace();
                f.layer = layer;
                // SOLID/TRACE 顶点顺序为 1,2,4,3（渲染成四边形易成"沙漏"），重排为 1,2,3,4 的平面多边形；
                // 3DFACE 保持原序（已是合法多边形路径）
                f.filled = !ent.type.equals("3DFACE");
                double[] p1 = x.apply(readDouble(ent.header, "10", 0), readDouble(ent.header, "20", 0));
                double[] p2 = x.apply(readDouble(ent.header, "11", 0), readDouble(ent.header, "21", 0));
                double[] p3 = x.apply(readDouble(ent.header, "12", 0), readDouble(ent.header, "22", 0));
                double[] p4 = x.apply(readDouble(ent.header, "13", 0), readDouble(ent.header, "23", 0));
                double[][] verts = { {p1[1], p1[0]}, {p2[1], p2[0]}, {p3[1], p3[0]}, {p4[1], p4[0]} };
                int[] order = f.filled ? new int[]{0, 1, 3, 2} : new int[]{0, 1, 2, 3};
                StringBuilder sb = new StringBuilder();
                double prevLx = Double.NaN, prevLy = Double.NaN;
                int kept = 0;
                for (int idx : order) {
                    double[] v = verts[idx];
                    if (!Double.isNaN(prevLx) && v[0] == prevLx && v[1] == prevLy) continue;
                    if (sb.length() > 0) sb.append(';');
                    sb.append(fmt(v[0])).append(',').append(fmt(v[1]));
                    prevLx = v[0]; prevLy = v[1]; kept++;
                }
                f.points = sb.toString();
                f.z = readDouble(ent.header, "30", 0);
                if (kept >= 3) data.faces.add(f);
                break;
            }
            case "TEXT":
            case "MTEXT": {
                CadText tx = new CadText();
                tx.layer = layer;
                double baseX = readDouble(ent.header, "10", 0), baseY = readDouble(ent.header, "20", 0);
                double px = baseX, py = baseY;
                if (ent.type.equals("TEXT")) {
                    // TEXT 默认点 (10,20) 通常为左下；对齐非默认时以对齐点 (11,21) 为锚。
                    int halign = (int) readDouble(ent.header, "72", 0);
                    int valign = (int) readDouble(ent.header, "73", 0);
                    if (halign != 0 || valign != 0) {
                        double ax = readDouble(ent.header, "11", Double.NaN);
                        double ay = readDouble(ent.header, "21", Double.NaN);
                        if (!Double.isNaN(ax) && !Double.isNaN(ay)) { px = ax; py = ay; }
                    }
                }
                double[] v = x.apply(px, py);
                tx.y = v[0]; tx.x = v[1];
                // 字高 & 旋转随整体缩放/旋转变换：高度 ×平均缩放，旋转累加块旋转角。
                tx.height = readDouble(ent.header, "40", 2.5) * x.uniformScale();
                if (ent.type.equals("TEXT")) {
                    tx.rotation = readDouble(ent.header, "50", 0) + x.rotDeg();
                } else {
                    // MTEXT 无旋转角时由方向向量 (11,21) 推算
                    double rot = readDouble(ent.header, "50", Double.NaN);
                    if (Double.isNaN(rot)) {
                        rot = Math.toDegrees(Math.atan2(readDouble(ent.header, "21", 0), readDouble(ent.header, "11", 0)));
                    }
                    tx.rotation = rot + x.rotDeg();
                }
                String content;
                if (ent.type.equals("TEXT")) {
                    content = find(ent.header, "1");
                    content = decodeText(content == null ? "" : content);
                } else {
                    // MTEXT：文本可能分散在 1（尾段）与 3（续段）中，按组内顺序拼接
                    StringBuilder sb = new StringBuilder();
                    for (String[] q : ent.header) {
                        String code = q[0].trim();
                        if (code.equals("1") || code.equals("3")) sb.append(q[1]);
                    }
                    content = stripMtext(sb.toString());
                }
                tx.text = content;
                if (!tx.text.isEmpty()) data.texts.add(tx);
                break;
            }
            default:
                break;
        }
    }

    // ---------------- 辅助 ----------------

    private static List<String[]> readPairs(InputStream in) throws IOException {
        // Each pair is {code line, value line}, kept untrimmed for callers to trim, and bytes are
        // decoded as UTF-8.
        List<String[]> pairs = new ArrayList<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String l1;
        while ((l1 = br.readLine()) != null) {
            String l2 = br.readLine();
            // An odd final line has no value and is dropped.
            if (l2 == null) break;
            pairs.add(new String[]{l1, l2});
        }
        return pairs;
    }

    /**
     * Pairs each xCode value with the next yCode value. A y without a preceding x is ignored, and
     * a second x before any y replaces the first.
     */
    private static List<double[]> extractPoints(List<String[]> pairs, String xCode, String yCode) {
        List<double[]> pts = new ArrayList<>();
        double lastX = 0; boolean hasX = false;
        for (String[] p : pairs) {
            String code = p[0].trim();
            if (code.equals(xCode)) { lastX = parseDouble(p[1]); hasX = true; }
            else if (code.equals(yCode) && hasX) {
                pts.add(new double[]{lastX, parseDouble(p[1])});
                hasX = false;
            }
        }
        return pts;
    }

    /** 顶点格式 "纬度,经度[,bulge[,elevation]]"，分号分隔；elevation 非 NaN 时才写出。 */
    private static void appendVertex(StringBuilder sb, double lat, double lng, double bulge) {
        appendVertex(sb, lat, lng, bulge, Double.NaN);
    }

    /** 同上，elevation 非 NaN 时写出以携带高程。 */
    private static void appendVertex(StringBuilder sb, double lat, double lng, double bulge, double elevation) {
        // Fields are lat,lng[,bulge[,elevation]]. With an elevation the bulge is always written so
        // elevation stays the fourth field, e.g. (3, 4, 0, 12.5) gives "3,4,0,12.5". Without one,
        // a bulge within 1e-12 of zero is omitted, giving "3,4".
        if (sb.length() > 0) sb.append(';');
        sb.append(fmt(lat)).append(',').append(fmt(lng));
        if (!Double.isNaN(elevation)) {
            sb.append(',').append(fmt(bulge)).append(',').append(fmt(elevation));
        } else if (Math.abs(bulge) > 1e-12) {
            sb.append(',').append(fmt(bulge));
        }
    }

    private static String layerOf(List<String[]> pairs) {
        String l = find(pairs, "8");
        return l != null ? l : "";
    }

    /**
     * Returns the first pair with the code, trimmed; later duplicates are never seen, and null
     * signals absence.
     */
    private static String find(List<String[]> pairs, String code) {
        for (String[] p : pairs) {
            if (p[0].trim().equals(code)) return p[1].trim();
        }
        return null;
    }

    /**
     * Missing or empty values give def, but a present value that fails to parse gives 0 rather
     * than def; e.g. code 40 holding "abc" yields a radius of 0.
     */
    private static double readDouble(List<String[]> pairs, String code, double def) {
        String v = find(pairs, code);
        if (v == null || v.isEmpty()) return def;
        return parseDouble(v);
    }

    /**
     * Non-numeric text becomes 0 instead of throwing.
     */
    private static double parseDouble(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * Whole finite values print without a fractional part, e.g. 5.0 as "5" while 2.5 stays "2.5",
     * which keeps packed strings short. NaN fails the equality and prints as "NaN".
     */
    private static String fmt(double v) {
        if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    /** 解码 CAD 特殊控制序列：%%d→°，%%c→Ø，%%p→±，其余取字面。 */
    private static String decodeText(String s) {
        if (s == null) return "";
        s = s.replace("%%d", "°").replace("%%D", "°");
        s = s.replace("%%c", "Ø").replace("%%C", "Ø");
        s = s.replace("%%p", "±").replace("%%P", "±");
        s = s.replace("%%%", "%");  // %%% → %
        return s.trim();
    }

    /** 去除 MTEXT 内联格式码（\P 换行→空格、{ }、\fArial; \H2.5; 等），得到纯文本。 */
    private static String stripMtext(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0, n = s.length();
        while (i < n) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < n) {
                char nx = s.charAt(i + 1);
                if (nx == 'P') { sb.append(' '); i += 2; continue; }       // 段落换行
                if (nx == '\\' || nx == '{' || nx == '}') { sb.append(nx); i += 2; continue; }
                int semi = s.indexOf(';', i);  // 其它 \X...; 控制码（字体/字高/颜色等）
                if (semi >= 0) { i = semi + 1; continue; }
                i += 2; continue;
            }
            if (ch == '{' || ch == '}') { i++; continue; }
            sb.append(ch); i++;
        }
        return decodeText(sb.toString()).trim();
    }

    // ---------------- 几何采样 ----------------

    /** 按约 1 个单位弧长一步（步长不超过 2°）采样圆弧；sweepDeg 可为负（顺时针），0 或超出 ±360 时按整圆。 */
    public static List<double[]> sampleArc(double cx, double cy, double r,
                                           double startDeg, double sweepDeg) {
        List<double[]> pts = new ArrayList<>();
        // A non-positive radius gives an empty list.
        if (r <= 0) return pts;
        double sweep = 360;
        // A zero sweep, or one beyond ±360, becomes a full counterclockwise circle; otherwise the
        // sign of the sweep sets the direction.
        if (!(sweepDeg == 0) && !(Math.abs(sweepDeg) > 360)) sweep = sweepDeg;
        // 每 1 单位弧长对应的角度（度）
        double unitStep = 1.0 / (0.017453292519943295 * r);
        double step = (unitStep > 0 && unitStep < 2) ? unitStep : 2;
        // Uses at least 2 and at most 1000 segments; r = 100 with a 90° sweep needs ceil(90 /
        // 0.573) = 158 segments, and r = 10 uses 45.
        int n = Math.max(2, (int) Math.ceil(Math.abs(sweep) / step));
        if (n > 1000) n = 1000;
        // Produces n + 1 points, including both ends.
        for (int i = 0; i <= n; i++) {
            double a = Math.toRadians(startDeg + i * sweep / n);
            double second = Math.cos(a) * r + cy;
            // The angle runs from the second coordinate's axis toward the first, giving cx + r·sin
            // a and cy + r·cos a, so a lat,lng center yields {lat, lng} points.
            pts.add(new double[]{ Math.sin(a) * r + cx, second });
        }
        return pts;
    }

    /**
     * Samples an ellipse into the same two-slot layout as sampleArc: cx is the center in the first
     * slot, and the parametric angle runs from startDeg over the computed sweep, returning n + 1
     * points.
     */
    public static List<double[]> sampleEllipse(double cx, double cy, double semiMajor,
                                               double ratio, double rotationDeg,
                                               double startDeg, double endDeg) {
        List<double[]> pts = new ArrayList<>();
        if (semiMajor <= 0) return pts;
        double semiMinor = semiMajor * ratio;
        // A non-positive ratio falls back to a circle with the semi-major radius.
        if (semiMinor <= 0) semiMinor = semiMajor;
        double rot = Math.toRadians(rotationDeg);
        double sin = Math.sin(rot), cos = Math.cos(rot);
        double span = endDeg - startDeg;
        double sweep;
        // Equal start and end mean a full ellipse from parameter 0. A negative span wraps forward,
        // e.g. start 300 and end 60 give a sweep of 120.
        if (Math.abs(span) < 1e-9) {
            // 起止相同：完整椭圆
            startDeg = 0;
            sweep = 360;
        } else {
            sweep = span < 0 ? span + 360 : span;
        }
        // Sweeps above 360 are cut to one turn.
        if (sweep > 360) sweep = 360;
        // Ramanujan 周长近似，用于按弧长确定步长
        double perimeter = ((semiMajor + semiMinor) * 3.0
                - Math.sqrt((semiMajor * 3.0 + semiMinor) * (semiMajor + 3.0 * semiMinor))) * Math.PI;
        // The step is 360/perimeter degrees, about one unit of length per step on average.
        // Semi-axes 10 and 5 give a perimeter near 48.4 and a 7.4° step, so the 2° cap applies and
        // a full ellipse uses 180 segments.
        double step = 2;
        if (perimeter > 0) {
            double unitStep = 1.0 / (perimeter / 360.0);
            if (unitStep > 0 && unitStep < 2) step = unitStep;
        }
        int n = Math.max(2, (int) Math.ceil(sweep / step));
        if (n > 1000) n = 1000;
        for (int i = 0; i <= n; i++) {
            double t = Math.toRadians(i * sweep / n + startDeg);
            double u = Math.cos(t) * semiMajor;
            double w = Math.sin(t) * semiMinor;
            // Rotation is applied in the DXF plane, with the first slot taking the DXF Y component
            // and the second the DXF X component.
            pts.add(new double[]{ cx + u * sin + w * cos, cy + u * cos - w * sin });
        }
        return pts;
    }

    /** 把 packed 多段线展开为 {lat,lng} 点列，凸度段采样为圆弧；closed 时补上末点到首点的一段。 */
    public static List<double[]> polylinePoints(String packed, boolean closed) {
        List<double[]> out = new ArrayList<>();
        if (packed == null || packed.isEmpty()) return out;
        List<double[]> vs = new ArrayList<>();
        // Only the first three fields are read, so an elevation in a fourth field is ignored, and
        // an entry with fewer than two fields is skipped.
        for (String seg : packed.split(";")) {
            if (seg.isEmpty()) continue;
            String[] parts = seg.split(",");
            if (parts.length >= 2) {
                vs.add(new double[]{
                    parseDouble(parts[0]), parseDouble(parts[1]),
                    parts.length >= 3 ? parseDouble(parts[2]) : 0
                });
            }
        }
        int n = vs.size();
        if (n == 0) return out;
        for (int i = 0; i < n; i++) {
            double[] a = vs.get(i);
            // The first vertex opens the list, and each segment then adds only its end point or
            // arc samples, so shared vertices are not repeated.
            if (i == 0) out.add(new double[]{a[0], a[1]});
            // An open polyline stops after its last vertex. A closed one continues with the
            // segment from the last vertex back to index 0 through the modulo.
            if (i == n - 1 && !closed) return out;
            double[] b = vs.get((i + 1) % n);
            // A vertex's bulge shapes the segment leaving it, and a near-zero bulge draws a
            // straight segment.
            if (Math.abs(a[2]) < 1e-9) {
                out.add(new double[]{b[0], b[1]});
            } else {
                List<double[]> arc = sampleBulgeArc(a[0], a[1], b[0], b[1], a[2]);
                // The arc's first sample equals the current vertex, so it is skipped.
                for (int k = 1; k < arc.size(); k++) out.add(arc.get(k));
            }
        }
        return out;
    }

    /** 按凸度采样两点间的圆弧，首点为起点。 */
    private static List<double[]> sampleBulgeArc(double lat1, double lng1, double lat2, double lng2, double bulge) {
        if (Math.abs(bulge) < 1e-9) return new ArrayList<>();
        // theta = 4·atan(bulge) is the signed included angle; bulge 1 gives 180°, a semicircle.
        double theta = 4 * Math.atan(bulge);
        double chordDx = lng2 - lng1, chordDy = lat2 - lat1;
        double chordLen = Math.hypot(chordDx, chordDy);
        // Coincident endpoints give no arc, so polylinePoints adds nothing for that segment.
        if (chordLen < 1e-9) return new ArrayList<>();
        double absTheta = Math.abs(theta);
        double half = absTheta / 2.0;
        double R = chordLen / (2 * Math.sin(half));
        if (R <= 0) return new ArrayList<>();
        // The center sits on the chord's left normal at distance R·cos(θ/2), flipped for a
        // negative bulge so that the arc turns clockwise.
        double offset = ((theta > 0) ? 1 : -1) * (R * Math.cos(half));
        double mx = (lng1 + lng2) / 2 + (-chordDy / chordLen) * offset;
        double my = (lat1 + lat2) / 2 + offset * (chordDx / chordLen);
        double startAngle = Math.toDegrees(Math.atan2(lat1 - my, lng1 - mx));
        // Example: (lat,lng) (0,0) to (0,2) with bulge 1 gives R = 1, center (0,1), start 180° and
        // sweep +180°. The center is passed lat first to match sampleArc's slot order.
        return sampleArc(my, mx, R, startAngle, theta > 0 ? absTheta : -absTheta);
    }

    // ---------- 变换（旋转 + 各向异性缩放 + 平移） ----------

    /**
     * 仿射变换（旋转 + 各向异性缩放 + 平移）。{@link #apply(double, double)} 把块内点 p
     * 映射为 {@code T(p) = R·S·p + (tx,ty)}，{@link #applyVector(double, double)} 仅对
     * 方向向量用（不平移），供椭圆长轴 / 块方向等使用。
     */
    private static class Xform {
        /**
         * Cosine and sine of the rotation are stored instead of the angle, and rotDeg recovers the
         * angle within (−180, 180].
         */
        final double cosR, sinR, sx, sy, tx, ty;
        static final Xform IDENTITY = new Xform(0, 1, 1, 0, 0);
        Xform(double rotDeg, double sx, double sy, double tx, double ty) {
            double rad = Math.toRadians(rotDeg);
            this.cosR = Math.cos(rad); this.sinR = Math.sin(rad);
            this.sx = sx; this.sy = sy; this.tx = tx; this.ty = ty;
        }
        double[] apply(double x, double y) {
            // Scales first, then rotates counterclockwise, then translates; e.g. rotation 90, unit
            // scale and t = (10, 0) map (1, 0) to (10, 1).
            double xs = x * sx, ys = y * sy;
            return new double[]{ xs * cosR - ys * sinR + tx,
                    xs * sinR + ys * cosR + ty };
        }
        double[] applyVector(double x, double y) {
            double xs = x * sx, ys = y * sy;
            return new double[]{ xs * cosR - ys * sinR, xs * sinR + ys * cosR };
        }
        double rotDeg() { return Math.toDegrees(Math.atan2(sinR, cosR)); }
        /** 半径/字高等标量用的等效缩放（假设缩放近乎各向同性）。 */
        double uniformScale() { return (Math.abs(sx) + Math.abs(sy)) * 0.5; }
        /** this.then(parent) ＝ "先应用 this（里层），再应用 parent（外层）"。 */
        Xform then(Xform p) {
            // The inner translation is carried through the outer linear part and then shifted by
            // the outer translation, matching p.apply(this.apply(0, 0)).
            double[] t = p.applyVector(tx, ty);
            // An outer uniform scale commutes with rotation, so rotations add. With a mirror (sx =
            // −sy) the inner rotation reverses, giving p.rot − this.rot, and in both cases scales
            // multiply per axis.
            if (p.sx == p.sy || p.sx == -p.sy) {
                // 外层各向同性（可含镜像）时可精确合成
                double r0 = (p.sx == p.sy) ? rotDeg() + p.rotDeg() : p.rotDeg() - rotDeg();
                return new Xform(r0, sx * p.sx, sy * p.sy, t[0] + p.tx, t[1] + p.ty);
            }
            // In other cases the result uses a uniform scale equal to the product of the mean
            // scales and the sum of the rotations, which drops unequal scaling and mirroring.
            double s = uniformScale() * p.uniformScale();
            double r = rotDeg() + p.rotDeg();
            return new Xform(r, s, s, t[0] + p.tx, t[1] + p.ty);
        }
    }

    /** 原始实体：组码对 + 多段线顶点组。 */
    private static class RawEntity {
        /**
         * type is the raw DXF name and header holds the entity's pairs in file order; vertices is
         * filled only for POLYLINE, one group per VERTEX.
         */
        final String type;
        final List<String[]> header = new ArrayList<>();
        final List<List<String[]>> vertices = new ArrayList<>();
        RawEntity(String type) { this.type = type; }
    }

    // ---------- 凸度圆弧 ----------

    /** 由凸度求圆弧参数：{圆心纬度, 圆心经度, 半径, 起始角(度), 扫角(度)}；凸度或弦长近零时全为 0。 */
    public static double[] bulgeArc(double lat1, double lng1, double lat2, double lng2, double bulge) {
        // Uses the same geometry as sampleBulgeArc but returns parameters instead of points; the
        // sweep keeps the sign of theta, e.g. bulge −1 gives −180°.
        double theta = 4 * Math.atan(bulge);
        double chordDx = lng2 - lng1, chordDy = lat2 - lat1;
        double chordLen = Math.hypot(chordDx, chordDy);
        // Zero bulge or coincident endpoints return all zeros, so a radius of 0 marks a straight
        // segment.
        if (Math.abs(bulge) < 1e-9 || chordLen < 1e-9) return new double[]{0, 0, 0, 0, 0};
        double half = Math.abs(theta) / 2.0;
        double R = chordLen / (2 * Math.sin(half));
        double sag = R * Math.cos(half);
        double sign = (theta > 0) ? 1 : -1;
        double mx = (lng1 + lng2) / 2 + sign * sag * (-chordDy / chordLen);
        double my = (lat1 + lat2) / 2 + sign * sag * (chordDx / chordLen);
        double startAngle = Math.toDegrees(Math.atan2(lat1 - my, lng1 - mx));
        return new double[]{my, mx, R, startAngle, Math.toDegrees(theta)};
    }

    // ---------- 查询 API ----------

    /** 解析 packed 多段线为 {lat, lng, bulge, elevation} 顶点列表。
     *  4 字段时第 4 个为顶点级高程；未携带时为 NaN。 */
    public static List<double[]> polylineVertices(String packed) {
        List<double[]> vs = new ArrayList<>();
        if (packed == null || packed.isEmpty()) return vs;
        for (String seg : packed.split(";")) {
            if (seg.isEmpty()) continue;
            String[] parts = seg.split(",");
            if (parts.length >= 2) {
                // A missing bulge reads as 0 and a missing elevation as NaN, matching the fields
                // appendVertex omits.
                double b = parts.length >= 3 ? parseDouble(parts[2]) : 0;
                double el = parts.length >= 4 ? parseDouble(parts[3]) : Double.NaN;
                vs.add(new double[]{
                    parseDouble(parts[0]), parseDouble(parts[1]), b, el
                });
            }
        }
        return vs;
    }

    /** 把 packed 的样条控制点还原为 {lat,lng} 顶点列表。 */
    public static List<double[]> splinePoints(String packed) {
        List<double[]> pts = new ArrayList<>();
        if (packed == null || packed.isEmpty()) return pts;
        for (String seg : packed.split(";")) {
            if (seg.isEmpty()) continue;
            String[] parts = seg.split(",");
            // Entries with fewer than two fields are skipped, and any extra fields are ignored.
            if (parts.length >= 2)
                pts.add(new double[]{ parseDouble(parts[0]), parseDouble(parts[1]) });
        }
        return pts;
    }

    /** 把 packed 三维面顶点还原为 {lat,lng} 多边形顶点列表。 */
    public static List<double[]> facePoints(String packed) {
        List<double[]> pts = new ArrayList<>();
        if (packed == null || packed.isEmpty()) return pts;
        for (String seg : packed.split(";")) {
            if (seg.isEmpty()) continue;
            String[] parts = seg.split(",");
            if (parts.length >= 2)
                pts.add(new double[]{ parseDouble(parts[0]), parseDouble(parts[1]) });
        }
        return pts;
    }
}
