/*
 * Drives three stakeout screens under Robolectric against one synthetic alignment and checks their
 * readouts. putLine seeds a project whose single straight element runs 100 m from (1000,500) with
 * a 100→101 profile, then stores its id as the current project. fix pushes a GNSS position through
 * the Bluetooth service's normalized-position value and idles the main looper so the screens
 * redraw. Because loading runs in the background, each test first awaits a status text, then posts
 * a fix and compares station, offset, design height and differences. The CAD test rebuilds the
 * same line from a DXF file, so its expected numbers match the plane test.
 */
package com.velvono.roadapp.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.ui.rtk.CadStakeActivity;
import com.velvono.roadapp.ui.rtk.PlaneMapView;
import com.velvono.roadapp.ui.rtk.PlaneStakeoutActivity;
import com.velvono.roadapp.ui.rtk.RtkStructureStakingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** RTK 平面放样、CAD 放样与构造物放样：screens-rtk.md §1.7 / §4 与 jobs.md J28 */
@RunWith(RobolectricTestRunner.class)
public class RtkPlaneStakeoutTest {

    /** 直线 K0+000→K0+100 自 (1000,500) 向北，纵断面 100→101；withCulvert 时 K0+050 处一道正交涵洞 */
    private void putLine(boolean withCulvert) throws Exception {
        WqxtDatabase db = WqxtDatabase.get(RuntimeEnvironment.getApplication());
        // Inserts run on a separate thread, and get() blocks until the project id comes back, so
        // the data is in place before any screen is built.
        long pid = Executors.newSingleThreadExecutor().submit(() -> {
            Project p = new Project();
            // nanoTime keeps project names distinct across tests that share the one database
            // instance.
            p.name = "P" + System.nanoTime();
            long projectId = db.projectDao().insert(p);
            RoadLine l = new RoadLine();
            l.projectId = projectId;
            l.name = "L";
            l.isActive = true;
            long lineId = db.roadLineDao().insert(l);
            MidCenterPileCoord c = new MidCenterPileCoord();
            c.roadLineId = lineId;
            c.elementType = "直线";
            c.endStation = 100;
            // With X as north the element runs from X 1000 to 1100 at Y 500, so station equals X −
            // 1000 and positive Y offsets lie to the right.
            c.startX = 1000; c.startY = 500; c.endX = 1100; c.endY = 500;
            db.midCenterPileCoordDao().insert(c);
            // Two grade points give a constant +1% grade, so K0+050 has design height 100 + 50 ×
            // 0.01 = 100.5.
            for (double[] v : new double[][]{{0, 100.0}, {100, 101.0}}) {
                VerticalProfile vp = new VerticalProfile();
                vp.roadLineId = lineId; vp.station = v[0]; vp.elevation = v[1];
                db.verticalProfileDao().insert(vp);
            }
            if (withCulvert) {
                Structure s = new Structure();
                s.roadLineId = lineId; s.station = "K0+050"; s.type = "涵洞";
                // The culvert centre sits at K0+050 with elevation 100.5, and the structure test
                // measures its height difference against this value.
                s.leftLength = 6; s.rightLength = 6; s.width = 2; s.intersectionAngle = 90; s.centerElev = 100.5;
                db.structureDao().insert(s);
            }
            return projectId;
        }).get();
        // commit() writes synchronously, so the screen reads this project id when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("current_project_id", pid).commit();
    }

    private static void fix(double x, double y, double h) {
        BluetoothService.NormalizedPosition np = new BluetoothService.NormalizedPosition();
        // qualityNum 4 is the value the plane test expects to show as 固定 in green, and the 20
        // satellites are echoed in the satellite count.
        np.engX = x; np.engY = y; np.engGroundH = h; np.qualityNum = 4; np.satelliteCount = 20;
        BluetoothService.getInstance(RuntimeEnvironment.getApplication()).normalizedPosition.postValue(np);
        // Idling lets the posted value reach the main-thread observers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台任务与主线程消息，直到条件成立 */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        boolean ok = cond.getAsBoolean();
        // Polls up to 250 times at 20 ms, about five seconds, and runs queued main-thread work
        // between checks; it fails if the condition never held.
        for (int i = 0; i < 250 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = cond.getAsBoolean();
        }
        assertTrue(ok);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 在最新弹框中点击以 prefix 开头的文字（自身不可点时点其所在行） */
    private static boolean clickInDialog(String prefix) {
        // Returns false when no dialog or no matching text exists, so a call wrapped in await
        // keeps retrying until the dialog content appears.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View v = d == null ? null : find(d.getWindow().getDecorView(), prefix);
        if (v == null) return false;
        // When the matched TextView has no listener, the click goes to its parent, which is where
        // a list row carries it.
        if (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static View find(View v, String prefix) {
        // Depth-first search in child order; the first TextView whose text starts with prefix is
        // returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), prefix);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        // The field is always looked up on PlaneMapView, so o must be a map view; the tests read
        // private listeners and deviations this way.
        Field f = PlaneMapView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void planeStakeoutGivesStationOffsetAndHeightDifference() throws Exception {
        putLine(false);
        Activity a = Robolectric.buildActivity(PlaneStakeoutActivity.class).setup().get();
        // Waiting for the line status ensures the alignment is loaded before the fix below is
        // projected onto it.
        await(() -> text(a, R.id.tv_status).contains("当前线路"));
        // Worked example: 1050 − 1000 = 50 gives K0+050, 503 − 500 = 3 m to the right, design
        // 100.5, and 100.2 − 100.5 = −0.3.
        fix(1050, 503, 100.2);
        assertEquals("桩号: K0+050.000", text(a, R.id.tv_station));
        assertEquals("偏距: 右 3.000 m", text(a, R.id.tv_offset));
        assertEquals("设计高: 100.500", text(a, R.id.tv_design_z));
        assertEquals("高差: -0.300", text(a, R.id.tv_dh));
        assertEquals("X: 1050.000", text(a, R.id.tv_x));
        assertEquals("Y: 503.000", text(a, R.id.tv_y));
        TextView rtk = a.findViewById(R.id.tv_rtk_status);
        assertEquals("固定", rtk.getText().toString());
        // 0xFF388E3C is an opaque green.
        assertEquals(0xFF388E3C, rtk.getCurrentTextColor());
        assertEquals("20", text(a, R.id.tv_satellite_count));
        // 无坐标设置时工程坐标为 NaN：读数显示 "--"
        fix(Double.NaN, Double.NaN, Double.NaN);
        assertEquals("X: --", text(a, R.id.tv_x));
        assertEquals("桩号: --", text(a, R.id.tv_station));
    }

    @Test
    public void cadDxfImportedOrganisedChosenAndStaked() throws Exception {
        // DXF：X 东 / Y 北，一条向北 100 m 的直线，高程 100→101
        File dxf = File.createTempFile("midline", ".dxf");
        // Group codes 10/20/30 and 11/21/31 hold the start and end points. DXF X 500 with Y
        // 1000→1100 becomes engineering X 1000→1100 at Y 500, which is the same line putLine
        // builds.
        Files.write(dxf.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nZX\n"
                + "10\n500\n20\n1000\n30\n100\n11\n500\n21\n1100\n31\n101\n0\nENDSEC\n0\nEOF\n")
                .getBytes(StandardCharsets.US_ASCII));
        CadStakeActivity a = Robolectric.buildActivity(CadStakeActivity.class).setup().get();
        // 导入：弹框「导入新文件」→ 文件选择器 → 结果回送
        click(a, R.id.btn_import_cad);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button must start an activity for result, which the next lines pick up and
        // answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Sending a file URI back with RESULT_OK imports the temp DXF without a real picker.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dxf)));
        await(() -> text(a, R.id.tv_status).startsWith("已导入CAD图纸"));
        // 线元整理：自动识别 → 选用 → 设起点 → 命名保存
        click(a, R.id.btn_line_organize);
        await(() -> text(a, R.id.tv_midline_status).startsWith("已载入可建中线图元 1 个"));
        click(a, R.id.btn_midline_auto);
        // Retries until the auto-recognised midline list offers 中线1, then selects it.
        await(() -> clickInDialog("中线1"));
        click(a, R.id.btn_midline_start);
        // The start is set by calling the map's private tap listener directly with an endpoint tap
        // at X 1000, Y 500, the line's southern end. Stations therefore count from there, and X
        // 1050 gives K0+050.
        PlaneMapView map = a.findViewById(R.id.mapView);
        ((PlaneMapView.OnCadTapListener) field(map, "cadTapListener"))
                .onCadTap(PlaneMapView.OnCadTapListener.TAP_ENDPOINT, "LINE", null, 1000, 500);
        ((EditText) a.findViewById(R.id.et_midline_name)).setText("主线");
        click(a, R.id.btn_midline_save);
        await(() -> text(a, R.id.tv_midline_status).startsWith("已保存中线"));
        // 选择线路 → 放样
        click(a, R.id.btn_select_line);
        // Picks the 放样 entry in the line-selection dialog, which makes the saved 主线 the active
        // alignment.
        await(() -> clickInDialog("放样"));
        await(() -> text(a, R.id.tv_status).startsWith("已选择中线「主线」"));
        // The same fix as the plane test must give the same four readings, so the DXF route
        // reproduces the database alignment.
        fix(1050, 503, 100.2);
        assertEquals("桩号: K0+050.000", text(a, R.id.tv_station));
        assertEquals("偏距: 右 3.000 m", text(a, R.id.tv_offset));
        assertEquals("设计高: 100.500", text(a, R.id.tv_design_z));
        assertEquals("高差: -0.300", text(a, R.id.tv_dh));
    }

    @Test
    public void structureTargetGivesFrontBackLeftRightAndDz() throws Exception {
        putLine(true);
        Activity a = Robolectric.buildActivity(RtkStructureStakingActivity.class).setup().get();
        // A status reporting one structure shows the culvert has loaded before a target is picked.
        await(() -> text(a, R.id.tv_status).startsWith("构造物 1 个"));
        PlaneMapView map = a.findViewById(R.id.mapView);
        // 点选涵洞中心（激活点 5）为目标
        ((PlaneMapView.OnStructureTapListener) field(map, "onStructureTapListener")).onStructureTap(0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // 沿路线差 0.3 m、偏右 0.2 m：目标在前方、左侧
        fix(1049.7, 500.2, 100.4);
        assertTrue(text(a, R.id.tv_status), text(a, R.id.tv_status).contains("前 0.300 m  左 0.200 m"));
        assertEquals("高差: -0.100", text(a, R.id.tv_dh));
        assertEquals("平差: 0.361 m", text(a, R.id.tv_diff));
        // The map stores both deviations as positive magnitudes in this case: 0.3 along the line
        // and 0.2 across it.
        assertEquals(0.3, (double) field(map, "deviationX"), 1e-9);
        assertEquals(0.2, (double) field(map, "deviationY"), 1e-9);
    }
}
