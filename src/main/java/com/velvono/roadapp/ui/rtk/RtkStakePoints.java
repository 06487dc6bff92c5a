/*
 * Shared helpers for the RTK staking screens that move data between the database DAOs, dialogs,
 * text fields and PlaneMapView. Database reads and writes run on an executor the caller supplies,
 * and results return through runOnUiThread, so the Loaded and Consumer callbacks may touch views
 * directly. Coordinates pass through text fields as doubles, with NaN meaning "no value" in both
 * parse and fill. Centre-line drawing samples MidCenterPileCoord elements through
 * CenterLineCalculator, then builds key points from the same calculator.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.dao.ControlPointDao;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.survey.CenterLineCalculator;
import com.velvono.roadapp.util.StakeAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * RTK 点放样 / 线放样 / 面放样 / 点测量公用：激活坐标设置并取当前线路控制点、
 * 输入框坐标解析与回填、选控制点对话框、把若干点保存为控制点。
 * 选控制点与回填也供全站仪放样与 GPS 页使用，绘制中线也供全站仪点线面测量使用。
 */
public final class RtkStakePoints {

    private RtkStakePoints() {
    }

    /**
     * Runs on the UI thread after load, even when no line is set. The point list is never null: it
     * is empty when there is no positive line id or the DAO returns nothing.
     */
    interface Loaded {
        void onLoaded(RtkSection.LineData d, List<ControlPoint> points);
    }

    /** 后台激活当前项目坐标设置、查当前线路及其控制点，主线程回调；无线路时提示且 d.lineId 为 0 */
    static void load(AppCompatActivity a, ExecutorService executor, Loaded cb) {
        executor.execute(() -> {
            // Any exception is only printed, so cb is never called and the screen keeps whatever
            // state it had.
            try {
                WqxtDatabase db = WqxtDatabase.get(a);
                RtkSection.LineData d = RtkSection.load(db, PreferenceManager.getDefaultSharedPreferences(a));
                List<ControlPoint> pts = d.lineId > 0 ? db.controlPointDao().getByRoadLine(d.lineId) : null;
                final List<ControlPoint> points = pts != null ? pts : new ArrayList<>();
                a.runOnUiThread(() -> {
                    // The toast only appears when there is no line and an error text exists. cb
                    // still runs afterwards, so callers must check d.lineId themselves.
                    if (d.lineId == 0 && d.error != null) Toast.makeText(a, d.error, Toast.LENGTH_SHORT).show();
                    cb.onLoaded(d, points);
                });
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /** 状态行：当前线路名；无线路时为加载错误 */
    static String lineStatus(RtkSection.LineData d) {
        // With no line this returns d.error as is, which load already treats as possibly null.
        return d.lineId == 0 ? d.error : "当前线路：" + d.name;
    }

    /** 空、"-"、"." 或非法输入为 NaN */
    static double parse(EditText et) {
        String s = et.getText().toString().trim();
        // A lone sign or point gives NaN just as any other unparsable text does; for example "
        // 12.5 " gives 12.5 after trimming.
        if (s.isEmpty() || s.equals("-") || s.equals(".")) return Double.NaN;
        try { return Double.parseDouble(s); }
        catch (NumberFormatException e) { return Double.NaN; }
    }

    /** 回填三位小数坐标；高程 NaN 时留空 */
    public static void fill(EditText etX, EditText etY, EditText etZ, double x, double y, double z) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so parse can
        // read the text back; for example x 1234.5678 becomes "1234.568".
        etX.setText(String.format(Locale.US, "%.3f", x));
        etY.setText(String.format(Locale.US, "%.3f", y));
        etZ.setText(Double.isNaN(z) ? "" : String.format(Locale.US, "%.3f", z));
    }

    /** 读取点文件：每行「点名 X Y [H]」，以制表符、逗号或空格分隔；非数字行（标记行、表头）跳过 */
    public static List<PlaneMapView.MeasuredPoint> readPoints(Context context, Uri uri) throws IOException {
        List<PlaneMapView.MeasuredPoint> points = new ArrayList<>();
        // Both stream and reader are resources, so both close even when reading throws; an
        // IOException from opening or reading reaches the caller.
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Trimming first stops leading whitespace from producing an empty first field; for
                // example "P1, 100.5 ,200.25" splits into P1, 100.5 and 200.25, giving a point
                // with NaN height. A blank line yields one empty field and fails the length check.
                String[] f = line.trim().split("[\\s,]+");
                if (f.length < 3) continue;
                try {
                    double x = Double.parseDouble(f[1]), y = Double.parseDouble(f[2]);
                    // A fourth field that is not a number drops the whole line, not just its
                    // height, because the exception skips the add. Fields after the fourth are
                    // ignored.
                    double h = f.length > 3 ? Double.parseDouble(f[3]) : Double.NaN;
                    points.add(new PlaneMapView.MeasuredPoint(f[0], x, y, h));
                } catch (NumberFormatException ignored) {}
            }
        }
        return points;
    }

    /** 选控制点对话框 */
    public static void pick(AppCompatActivity a, List<ControlPoint> points, Consumer<ControlPoint> onPick) {
        if (points == null || points.isEmpty()) {
            Toast.makeText(a, "当前线路无控制点数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Labels follow list order, so the dialog's which index maps straight back to
        // points.get(which); the list must not change while the dialog is open.
        String[] items = new String[points.size()];
        for (int i = 0; i < items.length; i++) {
            ControlPoint p = points.get(i);
            items[i] = p.code + "  (" + DisplayFormatter.coord(a, p.x) + ", "
                    + DisplayFormatter.coord(a, p.y) + ", " + DisplayFormatter.coord(a, p.h) + ")";
        }
        new AlertDialog.Builder(a)
                .setTitle("选择控制点")
                .setItems(items, (d, which) -> onPick.accept(points.get(which)))
                .show();
    }

    /**
     * 输入名称后把各点保存为控制点「名称 + 点位名」（如 L1A、L1B），同名点先删除再写入；
     * 完成后以线路最新控制点列表回调。
     */
    static void save(AppCompatActivity a, ExecutorService executor, long lineId, String hint,
                     List<String> names, List<double[]> coords, Consumer<List<ControlPoint>> done) {
        // A line id of zero or less stops here before any dialog, so nothing is written without a
        // line.
        if (lineId <= 0) {
            Toast.makeText(a, "无当前线路，无法保存到控制点库", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText etName = new EditText(a);
        etName.setHint(hint);
        new AlertDialog.Builder(a)
                .setTitle("保存为控制点")
                .setView(etName)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> {
                    String prefix = etName.getText().toString().trim();
                    // The positive button has already dismissed the dialog, so an empty name only
                    // shows the toast and the user must open the dialog again.
                    if (prefix.isEmpty()) {
                        Toast.makeText(a, "名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // names and coords are read by the same index, so coords needs at least as
                    // many entries as names, each holding X, Y and height at indices 0 to 2.
                    executor.execute(() -> {
                        try {
                            ControlPointDao dao = WqxtDatabase.get(a).controlPointDao();
                            List<ControlPoint> points = new ArrayList<>();
                            for (int i = 0; i < names.size(); i++) {
                                String code = prefix + names.get(i);
                                // Replacing by code keeps one control point per code on the line:
                                // a match is deleted before the new point is queued for insertAll.
                                ControlPoint existing = dao.getByRoadLineAndCode(lineId, code);
                                if (existing != null) dao.delete(existing);
                                ControlPoint cp = new ControlPoint();
                                cp.roadLineId = lineId;
                                cp.code = code;
                                cp.x = coords.get(i)[0];
                                cp.y = coords.get(i)[1];
                                // A NaN height is stored as 0, so every saved point has a numeric
                                // height.
                                cp.h = Double.isNaN(coords.get(i)[2]) ? 0 : coords.get(i)[2];
                                points.add(cp);
                            }
                            dao.insertAll(points);
                            // Re-reading the whole line gives done the full list, including points
                            // saved earlier, not just the new ones.
                            List<ControlPoint> updated = dao.getByRoadLine(lineId);
                            a.runOnUiThread(() -> {
                                done.accept(updated);
                                StakeAlert.getInstance(a).notifyCollect();
                                Toast.makeText(a, "已保存控制点 " + prefix + names.get(0) + " 等 "
                                        + names.size() + " 个点", Toast.LENGTH_SHORT).show();
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            a.runOnUiThread(() -> Toast.makeText(a, "保存失败", Toast.LENGTH_SHORT).show());
                        }
                    });
                }).show();
    }

    /** 绘制线路中线（曲线约每米采样）与关键点并全图显示（全站仪点线面测量、RTK 点测量与点放样） */
    public static void drawCenterLine(PlaneMapView mapView, CenterLineCalculator calculator,
                                      List<MidCenterPileCoord> planeParams) {
        // A null or empty element list, or a missing calculator, leaves the map untouched, without
        // clearing a line drawn earlier.
        if (planeParams == null || planeParams.isEmpty() || calculator == null) return;
        List<double[]> pts = new ArrayList<>();
        for (MidCenterPileCoord e : planeParams) {
            int type = parseElementType(e.elementType, e.startRadius);
            double len = e.endStation - e.startStation;
            // Type 0 covers straight elements and any unrecognised label, and both are drawn as a
            // single chord between the two end stations.
            if (type == 0) {
                double[] s = calculator.calculate(e.startStation);
                double[] en = calculator.calculate(e.endStation);
                pts.add(new double[]{s[0], s[1], s[2], type, e.startStation});
                pts.add(new double[]{en[0], en[1], en[2], type, e.endStation});
            } else {
                // Non-straight elements are sampled about every 1 m of station, with at least 2
                // segments. For example, len 35.4 gives n = 36 (37 points) and len 0.5 gives n = 2
                // (3 points). Straight elements need only their two end points. Each point array
                // holds the calculator's three values, then the type and the station.
                int n = Math.max(2, (int)Math.ceil(len));
                for (int i = 0; i <= n; i++) {
                    // Stations are spread evenly, so with len 35.4 and n 36 the step is about
                    // 0.983 m, and i equal to n gives start plus len, which is the end station.
                    double st = e.startStation + i * len / n;
                    double[] xy = calculator.calculate(st);
                    pts.add(new double[]{xy[0], xy[1], xy[2], type, st});
                }
            }
        }
        mapView.setCenterLinePoints(pts);
        // Arcs are drawn through the sampled centre-line points, so the separate arc list is
        // cleared.
        mapView.setCircleArcs(new ArrayList<>());
        // showGlobalView comes last, after the centre line, arcs and key points have all been
        // replaced.
        mapView.setKeyPoints(generateKeyPoints(calculator, planeParams));
        mapView.showGlobalView();
    }

    private static List<double[]> generateKeyPoints(CenterLineCalculator calculator, List<MidCenterPileCoord> planeParams) {
        List<double[]> kp = new ArrayList<>();
        // planeParams is not null-checked here because drawCenterLine has already returned on null
        // or empty input.
        if (calculator == null || planeParams.isEmpty()) return kp;
        // These bounds come from the first and last elements, so they rely on planeParams being
        // sorted by startStation.
        double sMin = planeParams.get(0).startStation;
        double sMax = planeParams.get(planeParams.size()-1).endStation;
        double[] s = calculator.calculate(sMin);
        // The start point is added without the (0, 0) test applied to the points inside the loop.
        kp.add(new double[]{s[0], s[1], s[2], sMin});
        // Key points sit at every multiple of 100 from sMin up to sMax, after the start point. For
        // example, sMin 1234.5 and sMax 1550 give 1234.5, 1300, 1400 and 1500. A result of exactly
        // (0, 0) is treated as no position and skipped.
        double sta = Math.ceil(sMin/100.0)*100;
        while (sta <= sMax) {
            double[] xy = calculator.calculate(sta);
            if (xy[0] != 0 || xy[1] != 0) kp.add(new double[]{xy[0], xy[1], xy[2], sta});
            sta += 100;
        }
        return kp;
    }

    /**
     * Text labels and the numeric codes "0"–"2" map to element types. An arc label that names no
     * side falls back to the sign of the start radius: positive gives 2, anything else gives 1.
     * Null or unrecognised text counts as 0. 0 直线，1 左圆曲线，2 右圆曲线，3 缓入，4 缓出。
     */
    static int parseElementType(String t, double sr) {
        // Checks run in order, so a label containing 直 counts as straight even if it also names an
        // arc, and any 缓 label becomes a transition before arc tests are tried. For example "右圆曲线"
        // gives 2, "圆曲线" with start radius -300 gives 1, and "缓和曲线出" gives 4.
        if (t == null) return 0;
        String s = t.trim();
        if (s.contains("直") || s.equals("0")) return 0;
        if (s.contains("缓")) return (s.contains("出") || s.equals("4")) ? 4 : 3;
        if (s.contains("圆") || s.equals("1") || s.equals("2")) {
            if (s.contains("左") || s.equals("1")) return 1;
            if (s.contains("右") || s.equals("2")) return 2;
            return sr > 0 ? 2 : 1;
        }
        return 0;
    }
}
