/*
 * Robolectric tests that drive the GPS screens through their views and check what they show, open
 * and store. Each test builds a fragment or activity, clicks its controls, then polls with waitFor
 * until asynchronous work shows up in views, in the app-wide coordinate setting, or in the Room
 * database, which bg reads on a worker thread. Tests that need a project create one through
 * newProject, which also writes its id under "current_project_id" in default preferences. tearDown
 * destroys and clears the BluetoothService singleton by reflection and resets the current
 * coordinate setting to null, so no position or setting carries over to the next test.
 */
package com.velvono.roadapp.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.coord.CoordTransformHelper;
import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.data.BaseTranslate;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.gps.BaseStationActivity;
import com.velvono.roadapp.ui.gps.CoordCalcActivity;
import com.velvono.roadapp.ui.gps.DeviceConnectActivity;
import com.velvono.roadapp.ui.gps.GpsFragment;
import com.velvono.roadapp.ui.gps.GpsLocationActivity;
import com.velvono.roadapp.ui.gps.GpsParamSettingActivity;
import com.velvono.roadapp.ui.gps.QuickFixActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** GPS 模块页面与基站平移、坐标计算、GPS 定位三个界面 */
@RunWith(RobolectricTestRunner.class)
public class GpsPageTest {

    /**
     * Robolectric's application, used for string resources, the database, preferences and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // The singleton lives in a private static field "instance", so reflection is the only way
        // to reach and clear it from here.
        Field f = BluetoothService.class.getDeclaredField("instance");
        f.setAccessible(true);
        BluetoothService old = (BluetoothService) f.get(null);
        // Destroy the old instance before nulling the field so its work stops rather than being
        // orphaned.
        if (old != null) old.destroy();
        f.set(null, null);
        App.updateCoordSetting(null);
    }

    @Test
    public void gpsPageListsSixCardsThatOpenTheirScreens() {
        // 不进入 resumed：ModuleFragment.onResume 的友盟统计类在 JVM 上无法通过字节码校验
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GpsFragment()).commitNow();
        // The cards sit in the first child of the submenu container, not in the container itself.
        ViewGroup grid = (ViewGroup) ((ViewGroup) host.findViewById(R.id.ll_submenu_container)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView title = cell.findViewById(R.id.tv_title);
            // Cells whose title is hidden are skipped, so only visible cards are counted and
            // clicked; exactly six must remain.
            if (title.getVisibility() != View.VISIBLE) continue;
            titles.add(title.getText().toString());
            cell.performClick();
            // Each click records one started intent, and getNextStartedActivity takes it off the
            // queue, so opened follows grid order.
            opened.add(classOf(shadowOf(host).getNextStartedActivity().getComponent().getClassName()));
        }
        assertEquals(Arrays.asList(app.getString(R.string.gps_device), app.getString(R.string.gps_param_setting),
                app.getString(R.string.gps_quick_fix), app.getString(R.string.gps_base_station),
                app.getString(R.string.gps_coord), app.getString(R.string.gps_location)), titles);
        assertEquals(Arrays.asList(DeviceConnectActivity.class, GpsParamSettingActivity.class, QuickFixActivity.class,
                BaseStationActivity.class, CoordCalcActivity.class, GpsLocationActivity.class), opened);
    }

    @Test
    public void baseStationShiftIsShownInTranslateTab() throws Exception {
        long pid = newProject();
        // Inserts a road line and control point KZ1 on a worker thread; Room rejects these calls
        // on the main thread.
        bg(() -> {
            RoadLine l = new RoadLine();
            l.projectId = pid; l.name = "L"; l.isActive = true;
            ControlPoint cp = new ControlPoint();
            // The road line's generated row id becomes the control point's roadLineId.
            cp.roadLineId = WqxtDatabase.get(app).roadLineDao().insert(l);
            cp.code = "KZ1"; cp.x = 3320114.632; cp.y = 500001.0; cp.h = 50.0;
            return WqxtDatabase.get(app).controlPointDao().insert(cp);
        });
        // 已有平移不得计入新的平移量
        BaseTranslate.save(pid, BaseTranslate.METHOD_BASE, 10, 10, 10);
        // A fix at 30°N 117°E with ellipsoidal height 50 m, ground height 48.75 m and quality 4 is
        // published as the live position the screen collects from.
        BluetoothService.NormalizedPosition np = new BluetoothService.NormalizedPosition();
        np.wgs84Lat = 30; np.wgs84Lon = 117; np.wgs84Alt = 50; np.wgs84GroundAlt = 48.75; np.qualityNum = 4;
        BluetoothService.getInstance(app).normalizedPosition.setValue(np);

        BaseStationActivity bs = Robolectric.buildActivity(BaseStationActivity.class).setup().get();
        // Collect is clicked on every poll until the north field fills, since the first click may
        // come before the live position reaches the screen.
        waitFor(() -> {
            bs.findViewById(R.id.btn_bs_collect).performClick();
            return !text(bs, R.id.et_bs_ct_n).isEmpty();
        });
        // A point on the central meridian has easting 500000, so the control point's E of 500001.0
        // gives ΔE = 1.0.
        assertEquals(500000.0, Double.parseDouble(text(bs, R.id.et_bs_ct_e)), 1e-4);
        // The control point list comes from the database, so the pick dialog is retried until it
        // opens.
        waitFor(() -> {
            bs.findViewById(R.id.btn_bs_pick).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        bs.findViewById(R.id.btn_bs_calc).performClick();
        // ΔZ = control h 50.0 − collected ground height 48.75 = +1.250, which shows the collected
        // Z uses wgs84GroundAlt, not wgs84Alt.
        assertEquals("ΔZ: +1.250 m", text(bs, R.id.tv_bs_dz));
        bs.findViewById(R.id.btn_bs_apply).performClick();

        GpsParamSettingActivity gp = Robolectric.buildActivity(GpsParamSettingActivity.class).setup().get();
        // ΔE 1.000000 = 500001.0 − 500000.0, and not 11, so the earlier shift of 10 was not added.
        waitFor(() -> "1.000000".equals(text(gp, R.id.et_translate_de)));
        // ΔN ≈ 3320114.632 − 3320113.398 (the collected north at 30°) = 1.234, checked to 0.01.
        assertEquals(1.234, Double.parseDouble(text(gp, R.id.et_translate_dn)), 0.01);
        assertEquals("1.250000", text(gp, R.id.et_translate_dh));
        // Applying from the base station screen leaves the translate method spinner at its first
        // entry.
        assertEquals(0, ((Spinner) gp.findViewById(R.id.sp_translate_method)).getSelectedItemPosition());
    }

    /**
     * Three point pairs are built from a known four-parameter model (shift 120.5, −340.25,
     * rotation 0.01°, scale 1.00002) plus a height offset, and the fit must recover them.
     */
    @Test
    public void fourParamAndHeightFitsFromThreePairsRecoverTheirModelsAndApplyStoresThem() throws Exception {
        long pid = newProject();
        CoordSetting identity = CoordTransformHelper.defaultSetting();
        // fourParamTransform takes the rotation in radians, but rotate2 is checked against 0.01 in
        // degrees below.
        double rot = Math.toRadians(0.01), scale = 1.00002;
        double[][] blh = {{30.0, 117.0, 50}, {30.02, 117.01, 52}, {29.99, 117.03, 48}};

        CoordCalcActivity cc = Robolectric.buildActivity(CoordCalcActivity.class).setup().get();
        // The configuration label ends with "--" until the project's setting has loaded.
        waitFor(() -> !text(cc, R.id.tv_coord_config).endsWith("--"));
        ((Spinner) cc.findViewById(R.id.spinner_transform_method)).setSelection(0);   // 四参数
        ((Spinner) cc.findViewById(R.id.spinner_vert_fit_method)).setSelection(1);    // 固定差改正
        // The loop below reads rows 0 to 2, so the container must hold at least three rows after
        // this click.
        cc.findViewById(R.id.btn_add_point).performClick();
        ViewGroup rows = cc.findViewById(R.id.container_points);
        double[][] dst = new double[3][];
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            // Source plane coordinates come from the default setting, and each target is the same
            // point moved by the known model.
            double[] src = CoordTransformHelper.wgs84ToEngineering(identity, blh[i][0], blh[i][1], blh[i][2], false);
            dst[i] = CoordinateConverter.fourParamTransform(src[0], src[1], 120.5, -340.25, rot, scale);
            set(row, R.id.et_src_b, blh[i][0]); set(row, R.id.et_src_l, blh[i][1]); set(row, R.id.et_src_h, blh[i][2]);
            set(row, R.id.et_dst_n, dst[i][0]); set(row, R.id.et_dst_e, dst[i][1]); set(row, R.id.et_dst_z, blh[i][2] + 2.5);
        }
        cc.findViewById(R.id.btn_calc).performClick();
        // The calculation is only counted as done when it fills more than three result rows.
        assertTrue(((ViewGroup) cc.findViewById(R.id.container_transform_result)).getChildCount() > 3);
        cc.findViewById(R.id.btn_apply).performClick();

        // Apply is asynchronous; the current setting switching to this project marks that it has
        // been stored.
        waitFor(() -> App.getCurrentCoordSetting() != null && App.getCurrentCoordSetting().projectId == pid);
        CoordSetting s = bg(() -> WqxtDatabase.get(app).coordSettingDao().getByProject(pid));
        // The four-parameter choice, spinner position 0, is stored as transformMethod 1, while the
        // fixed-difference fit keeps its position 1 as vertFitMethod.
        assertEquals(1, s.transformMethod);
        assertEquals(120.5, s.dx2, 1e-3);
        assertEquals(-340.25, s.dy2, 1e-3);
        assertEquals(0.01, s.rotate2, 1e-9);
        assertEquals(scale, s.scale2, 1e-9);
        assertEquals(1, s.vertFitMethod);
        // Every target Z is the source height + 2.5, so the fixed difference comes out as 2.5.
        assertEquals(2.5, s.fixedDiff, 1e-6);

        // TGO垂直平差：高程异常为倾斜平面 2.5 + 1e-4·(N − N̄) − 2e-4·(E − Ē)，拟合后原样取回
        waitFor(() -> "坐标参数已应用".equals(ShadowToast.getTextOfLatestToast()));
        ((Spinner) cc.findViewById(R.id.spinner_vert_fit_method)).setSelection(0);
        // nc and ec are the centroid of the three target points; the tilted-plane anomaly is
        // written relative to them.
        double nc = (dst[0][0] + dst[1][0] + dst[2][0]) / 3, ec = (dst[0][1] + dst[1][1] + dst[2][1]) / 3;
        for (int i = 0; i < 3; i++) {
            set(rows.getChildAt(i), R.id.et_dst_z, blh[i][2] + 2.5 + 1e-4 * (dst[i][0] - nc) - 2e-4 * (dst[i][1] - ec));
        }
        cc.findViewById(R.id.btn_calc).performClick();
        cc.findViewById(R.id.btn_apply).performClick();
        // vertFitMethod 0 shows that the TGO fit has replaced the stored fixed-difference setting.
        waitFor(() -> App.getCurrentCoordSetting().vertFitMethod == 0);
        CoordSetting tgo = bg(() -> WqxtDatabase.get(app).coordSettingDao().getByProject(pid));
        // The fit returns the plane's terms: constant 2.5, north slope 1e-4, east slope −2e-4, and
        // the north centroid nc.
        assertEquals(2.5, tgo.vertTgo1, 1e-6);
        assertEquals(1e-4, tgo.vertTgo2, 1e-9);
        assertEquals(-2e-4, tgo.vertTgo3, 1e-9);
        assertEquals(nc, tgo.vertTgo4, 1e-3);
    }

    /**
     * Permission is granted and the GPS provider enabled before the screen starts, so Start can
     * begin location updates.
     */
    @Test
    public void gpsLocationShowsPhoneFixAndDashesForEmptyPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsLocationActivity gl = Robolectric.buildActivity(GpsLocationActivity.class).setup().get();
        gl.findViewById(R.id.btn_start_gps).performClick();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(29.95); loc.setLongitude(117.25); loc.setAltitude(60); loc.setAccuracy(3f);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        // Idling the main looper delivers the simulated fix to the screen's listener.
        shadowOf(Looper.getMainLooper()).idle();
        // 秒的舍入进位到分（曾显示为 29°56'59.100000000"）
        assertEquals("纬度: 29°57'00.00000000\"", text(gl, R.id.tv_lat));
        // 0.25° × 60 = 15' exactly, printed with 8 decimals of seconds.
        assertEquals("经度: 117°15'00.00000000\"", text(gl, R.id.tv_lon));
        assertEquals("精度: 3.0 m", text(gl, R.id.tv_accuracy));
        assertEquals("GPS: 已定位", text(gl, R.id.tv_gps_status));
        // Only the leading digit of Y is checked, not the full easting.
        assertTrue(text(gl, R.id.tv_y).startsWith("Y: 5"));

        // A position with no fields set must show dashes for X and Z, not zeros.
        BluetoothService.getInstance(app).normalizedPosition.setValue(new BluetoothService.NormalizedPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("X: --", text(gl, R.id.tv_x));
        assertEquals("Z: --", text(gl, R.id.tv_h));
    }

    // ───────── helpers ─────────

    private long newProject() throws Exception {
        // The nanoTime suffix keeps project names distinct between runs sharing a database.
        Project p = new Project();
        p.name = "GPS页测试" + System.nanoTime();
        long id = bg(() -> WqxtDatabase.get(app).projectDao().insert(p));
        // Screens read the current project from this preference key; apply updates the in-memory
        // value at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("current_project_id", id).apply();
        return id;
    }

    /**
     * Uses Double's string form, so 30.0 is typed as "30.0".
     */
    private static void set(View row, int id, double v) {
        ((EditText) row.findViewById(id)).setText(String.valueOf(v));
    }

    /**
     * Turns a started component's class name into a Class for comparison; an unknown name fails
     * the test.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name);
        }
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // A missing view fails here at once, rather than as a NullPointerException later.
        assertNotNull(v);
        return v.getText().toString();
    }

    /** Room 不允许在主线程查询 */
    private static <T> T bg(Callable<T> c) throws Exception {
        // A new single-threaded executor is made for each call; get blocks the test thread until
        // the task ends and rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(c).get();
    }

    /**
     * Polls for up to 20 s: it idles the main looper so posted callbacks run, checks the
     * condition, fails with "等待超时" after the deadline, otherwise sleeps 50 ms.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("等待超时", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
