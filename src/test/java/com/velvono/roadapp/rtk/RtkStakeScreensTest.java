/*
 * Exercises point, line and area stakeout and point measurement, along with direct calls on the
 * line and area calculators. Each screen takes its target from typed fields or saved preferences,
 * and fix posts a GNSS position through the Bluetooth service so the screen recomputes at once.
 * Database-backed screens are synchronised through drain, which waits on the activity's private
 * executor before idling the main looper. Expected values are hand-computed: right offsets are
 * positive Y along a line on the X axis, and the height differences checked here read design or
 * target minus measured.
 */
package com.velvono.roadapp.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.rtk.AreaStakeActivity;
import com.velvono.roadapp.ui.rtk.AreaStakeCalculator;
import com.velvono.roadapp.ui.rtk.LineStakeActivity;
import com.velvono.roadapp.ui.rtk.LineStakeCalculator;
import com.velvono.roadapp.ui.rtk.PointMeasureActivity;
import com.velvono.roadapp.ui.rtk.PointStakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

/** RTK 点放样、线放样、面放样与点测量：screens-rtk.md §5–§8 的算例 */
@RunWith(RobolectricTestRunner.class)
public class RtkStakeScreensTest {

    private static void fix(double x, double y, double h) {
        BluetoothService.NormalizedPosition np = new BluetoothService.NormalizedPosition();
        np.engX = x; np.engY = y; np.engGroundH = h; np.qualityNum = 4; np.satelliteCount = 20;
        BluetoothService.getInstance(RuntimeEnvironment.getApplication()).normalizedPosition.postValue(np);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等界面的单线程执行器跑完已提交的数据库任务，再执行其回到主线程的回调 */
    private static void drain(Activity a) throws Exception {
        // Reads the activity's private executor field, so any screen passed to drain must declare
        // a field of that name.
        Field f = a.getClass().getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(a)).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void pointStakeShowsDeviationToTypedTarget() {
        Activity a = Robolectric.buildActivity(PointStakeActivity.class).setup().get();
        type(a, R.id.et_stake_x, "1000");
        type(a, R.id.et_stake_y, "500");
        type(a, R.id.et_stake_z, "100");
        // ΔX = 1000.30 − 1000 = +0.300 and ΔY = 499.80 − 500 = −0.200. The fix is 0.1 m above
        // target, shown as ΔZ −0.100, and the distance is √(0.09 + 0.04) ≈ 0.361.
        fix(1000.30, 499.80, 100.10);
        String info = text(a, R.id.tv_measure_info);
        assertTrue(info, info.contains("ΔX: +0.300") && info.contains("ΔY: -0.200")
                && info.contains("ΔZ: -0.100") && info.contains("距离: 0.361"));
        assertTrue(text(a, R.id.tv_x).contains("1000.300"));
    }

    @Test
    public void pointStakeAlertsOnceWithinTheStakeTolerance() {
        Activity a = Robolectric.buildActivity(PointStakeActivity.class).setup().get();
        type(a, R.id.et_stake_x, "1000");
        type(a, R.id.et_stake_y, "500");
        fix(1000.30, 499.80, 100); // 0.361 m：限差 0.05 m 外
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        fix(1000.03, 500.02, 100); // 0.036 m：进入限差
        // This second fix is also inside the tolerance. ShadowToneGenerator records every tone
        // played, so a count of one means it stayed silent.
        fix(1000.01, 500.01, 100);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void lineStakeGivesStationOffsetAndGradeDifferenceOrTheCalculatorError() {
        Activity a = Robolectric.buildActivity(LineStakeActivity.class).setup().get();
        type(a, R.id.et_line_ax, "0");
        type(a, R.id.et_line_ay, "0");
        type(a, R.id.et_line_az, "100");
        type(a, R.id.et_line_bx, "100");
        type(a, R.id.et_line_by, "0");
        type(a, R.id.et_line_bz, "101");
        // Along A→B on the X axis the fix is 40 m in and 2 m right. Design is 100 + 40 × 1/100 =
        // 100.4, shown as 100.4 − 100.5 = −0.100.
        fix(40, 2, 100.5);
        assertTrue(text(a, R.id.tv_station), text(a, R.id.tv_station).contains("K0+040.000"));
        assertTrue(text(a, R.id.tv_offset), text(a, R.id.tv_offset).contains("右2.000"));
        assertTrue(text(a, R.id.tv_elev_diff), text(a, R.id.tv_elev_diff).contains("-0.100"));

        // 圆曲线 R 40：弦长 100 大于直径，显示计算器的错误
        ((Spinner) a.findViewById(R.id.sp_line_type)).setSelection(1);
        // The chord |AB| = 100 exceeds the diameter 2 × 40 = 80.
        type(a, R.id.et_radius, "40");
        assertTrue(text(a, R.id.tv_status), text(a, R.id.tv_status).contains("弦长大于直径"));
        // While the calculator reports its error, the readings fall back to --.
        assertTrue(text(a, R.id.tv_station).contains("--"));
    }

    @Test
    public void spiralWithoutRadiiStakesAsStraight() {
        // With the trailing numeric arguments at zero, inverse of (40, 2) must match the straight
        // case: station 40 and offset 2.
        LineStakeCalculator c = new LineStakeCalculator(LineStakeCalculator.LineType.SPIRAL,
                0, 0, 100, 0, 0, LineStakeCalculator.TURN_RIGHT, 0, 0);
        double[] inv = c.inverse(40, 2);
        assertEquals(40, inv[0], 1e-6);
        assertEquals(2, inv[1], 1e-6);
    }

    @Test
    public void areaStakeProjectsFixOntoSavedQuad() {
        // Seeds the screen's saved inputs: A (0,0,100), B (10,0,100), length 10, width 5, shape
        // index 0 and side index 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("rtk_area_stake", Context.MODE_PRIVATE).edit()
                .putString("as_ax", "0").putString("as_ay", "0").putString("as_az", "100")
                .putString("as_bx", "10").putString("as_by", "0").putString("as_bz", "100")
                .putString("as_length", "10").putString("as_width", "5")
                .putInt("as_shape", 0).putInt("as_side", 1).commit();
        Activity a = Robolectric.buildActivity(AreaStakeActivity.class).setup().get();
        // X 5 lies 5 m along AB, and Y −0.5 is 0.5 m left; flat design 100 minus 99.9 gives
        // +0.100.
        fix(5, -0.5, 99.9);
        assertTrue(text(a, R.id.tv_area_length), text(a, R.id.tv_area_length).contains("5.000"));
        assertTrue(text(a, R.id.tv_area_offset), text(a, R.id.tv_area_offset).contains("左0.500"));
        assertTrue(text(a, R.id.tv_area_elev_diff), text(a, R.id.tv_area_elev_diff).contains("+0.100"));
    }

    @Test
    public void quadLongerThanABKeepsBuiltVertexElevations() {
        AreaStakeCalculator c = new AreaStakeCalculator(AreaStakeCalculator.ShapeType.QUAD, 0, 0, 10, 5, 0, 20);
        c.setLength(10);
        c.setWidth(4);
        c.build();
        // After build with length 10 and width 4, point (10, 0) must return exactly 20.
        assertEquals(20, c.interpolateElev(10, 0), 1e-9);
    }

    @Test
    public void pointMeasureCapturesControlPointsAndGivesArea() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WqxtDatabase db = WqxtDatabase.get(ctx);
        // Creates a project with one active line and no alignment data; only the captured points
        // matter here.
        long pid = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            Project p = new Project();
            p.name = "P";
            long id = db.projectDao().insert(p);
            RoadLine l = new RoadLine();
            l.projectId = id; l.name = "L"; l.isActive = true;
            db.roadLineDao().insert(l);
            return id;
        }).get();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("current_project_id", pid).commit();

        Activity a = Robolectric.buildActivity(PointMeasureActivity.class).setup().get();
        // Lets the screen's startup load finish before the mode is changed.
        drain(a);
        ((Spinner) a.findViewById(R.id.sp_mode)).setSelection(2);
        type(a, R.id.et_point_name, "P");
        // The three vertices form a right triangle with legs 10 and 5, so the area is 10 × 5 / 2 =
        // 25.
        for (double[] p : new double[][]{{0, 0, 5.0}, {10, 0, 5.0}, {10, 5, 5.0}}) {
            fix(p[0], p[1], p[2]);
            a.findViewById(R.id.btn_capture).performClick();
            // Each capture goes through the executor, so drain follows every click.
            drain(a);
        }
        ListView lv = a.findViewById(R.id.lv_measured_points);
        // Point names are the typed prefix plus a counter that starts at 1.
        assertEquals("P1  X: 0.000  Y: 0.000  Z: 5.000", lv.getAdapter().getItem(0));
        assertTrue(text(a, R.id.tv_measure_info), text(a, R.id.tv_measure_info).contains("面积: 25.000 m²"));
    }
}
