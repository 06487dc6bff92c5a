/*
 * Robolectric tests that drive the total-station connect screen and the point, line and structure
 * staking screens, feeding readings through BluetoothService. setUp resets the shared state: the
 * BluetoothService singleton (cleared by reflection), the database and the shared
 * TotalStationParser. It also writes the station position and instrument height to preferences.
 * measure() turns a ground point into an instrument text line, sends it over a loopback TCP link
 * that BluetoothService opens on first use, and waits until the parser publishes a new value.
 * tearDown disconnects and closes both sockets, then joins the reader and connect threads so no
 * live link carries into the next test.
 */
package com.velvono.roadapp.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.ui.rtk.PlaneMapView;
import com.velvono.roadapp.ui.survey.LineStakeSurveyActivity;
import com.velvono.roadapp.ui.survey.PointStakeSurveyActivity;
import com.velvono.roadapp.ui.survey.StructureStakingActivity;
import com.velvono.roadapp.ui.survey.SurveyFixture;
import com.velvono.roadapp.ui.survey.TotalStationConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * 全站仪连接、点放样、线放样、结构物放样：测站 (1000, 2000, 100)，仪器高 1.5；
 * 读数经 BluetoothService 的链路送入（蓝牙走 Robolectric 的蓝牙影子，其余走 127.0.0.1 上的 TCP）。
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyStakeScreensTest {

    /**
     * SX, SY and SH are written as the station_x, station_y and station_h preferences, and IH as
     * instrument_height. PH is both the prism height sent in each reading and the height added to
     * a target's elevation in measure().
     */
    private static final double SX = 1000, SY = 2000, SH = 100, IH = 1.5, PH = 1.5;

    /**
     * Application context, shared by setUp, the tests and tearDown.
     */
    private Context ctx;
    /**
     * Loopback listener that accepts exactly one connection from BluetoothService; null until the
     * first measure() call.
     */
    private ServerSocket server;
    /**
     * Server-side end of the TCP link, standing in for the instrument; tearDown null-checks it
     * because tests that never call measure() leave it unset.
     */
    private Socket instrument;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // 单例跨测试保留：换新的 BluetoothService（它按本测试的设置恢复全站仪品牌）与数据库
        setStatic(BluetoothService.class, "instance", null);
        // Each test starts from an empty database, so rows inserted by one test are not seen by
        // the next.
        SurveyFixture.freshDatabase(ctx);
        // The parser is a process-wide singleton, so a brand chosen in an earlier test would
        // otherwise persist.
        TotalStationParser.getInstance().setBrand(TotalStationParser.BRAND_GENERIC);
        // Clearing the value lets measure() treat any non-null, different object as the reply to
        // its own line.
        TotalStationParser.getInstance().measurementData.setValue(null);
        // commit() writes synchronously, so the station and instrument height are already stored
        // when the activities are built.
        ctx.getSharedPreferences("survey_station", Context.MODE_PRIVATE).edit()
                .putFloat("station_x", (float) SX).putFloat("station_y", (float) SY)
                .putFloat("station_h", (float) SH).putFloat("instrument_height", (float) IH).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Disconnecting first ends the read loop before its socket is closed underneath it.
        BluetoothService.getInstance(ctx).disconnect();
        if (instrument != null) instrument.close();
        if (server != null) server.close();
        // Joins each thread named BluetoothReadThread or ending in ConnectThread, for up to 3 s
        // each, so background I/O does not overlap the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("BluetoothReadThread") || t.getName().endsWith("ConnectThread")) t.join(3000);
        }
        // Runs whatever those threads posted to the main looper before they stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectShowsDeviceAndReadingsWithSavedBrand() throws Exception {
        // Grants the Bluetooth connect and scan permissions and fine location before either
        // connect screen is created.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // 选型号：徕卡（GSI）
        TotalStationConnectActivity first = Robolectric.buildActivity(TotalStationConnectActivity.class).setup().get();
        // Opens the model chooser; item 0 of the dialog's list is the one the existing comment
        // names.
        first.findViewById(R.id.tv_instrument_model).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);

        // 下次启动：解析器回到默认品牌，新的 BluetoothService 从设置恢复徕卡
        TotalStationParser.getInstance().setBrand(TotalStationParser.BRAND_GENERIC);
        setStatic(BluetoothService.class, "instance", null);
        // The adapter is taken from the freshly created service, whose brand was restored from the
        // saved setting.
        BluetoothAdapter adapter = BluetoothService.getInstance(ctx).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // One bonded device named TS16 at a fixed address; the spinner lists the adapter's bonded
        // devices.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("TS16");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        TotalStationConnectActivity a = Robolectric.buildActivity(TotalStationConnectActivity.class).setup().get();
        // 用户在下拉中选中该设备（Robolectric 的 setSelection 会把选中事件派发两次，故直接派发一次）
        Spinner devices = a.findViewById(R.id.spinner_paired_devices);
        // Passes position 1 as both position and row id.
        devices.getOnItemSelectedListener().onItemSelected(devices, null, 1, 1);
        // Connecting runs on a background thread, so the main looper must be pumped until the
        // service reports a link.
        waitUntil(() -> BluetoothService.getInstance(ctx).isConnected());
        // The standard serial-port UUID; the GSI line written into this socket's input feeder is
        // what the read thread parses.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Word 21 carries Hz 90.5, word 22 V 88.0 and word 31 slope distance 25.5, each with a
        // decimal point.
        shadowOf(socket).getInputStreamFeeder().write("#*21.324+90.5*22.324+88.0*31..00+25.5\r\n".getBytes(StandardCharsets.US_ASCII));
        TextView sd = a.findViewById(R.id.tv_slope_dist);
        // The slope-distance view is the last to change visibly, so waiting on it means the whole
        // reading has reached the screen.
        waitUntil(() -> sd.getText().toString().contains("25.5"));

        assertEquals("TS16", text(a, R.id.tv_device_name));
        assertEquals("已连接", text(a, R.id.tv_conn_status));
        // The horizontal angle is shown through DisplayFormatter from radians, so the expected
        // text is built the same way rather than hard-coded.
        assertEquals("水平角: " + DisplayFormatter.angle(ctx, Math.toRadians(90.5)), text(a, R.id.tv_hz_angle));
        assertEquals("斜距: 25.500 m", sd.getText().toString());
    }

    @Test
    public void leicaGsiReadsNegativeCoordinates() {
        // A separate parser instance, so the shared singleton used by the other tests is
        // untouched.
        TotalStationParser p = new TotalStationParser();
        p.setBrand(TotalStationParser.BRAND_LEICA);
        // Words 81, 82 and 83 map to north, east and elevation, each keeping its own sign.
        TotalStationParser.MeasurementData m = p.parse("#*21.324+90.5*81..00+1000.5*82..00-2000.25*83..00-3.5");
        assertEquals(1000.5, m.north, 1e-9);
        assertEquals(-2000.25, m.east, 1e-9);
        assertEquals(-3.5, m.elev, 1e-9);
        // 仪器原样输出的 GSI 数字不带小数点，按单位码：度分秒、400 gon、毫米
        m = p.parse("#*21.324+09030000*22.322+10000000*31..00+00025500");
        // 09030000 read as degrees, minutes and seconds is 90°30'00" = 90.5°.
        assertEquals(90.5, m.hzAngle, 1e-9);
        // 10000000 on the 400-gon scale is 100 gon, and 100 × 0.9 = 90.0°.
        assertEquals(90.0, m.vtAngle, 1e-9);
        // 00025500 read in millimetres is 25.5 m.
        assertEquals(25.5, m.slopeDist, 1e-9);
    }

    @Test
    public void pointStakeShowsDeviations() throws Exception {
        PointStakeSurveyActivity a = Robolectric.buildActivity(PointStakeSurveyActivity.class).setup().get();
        type(a, R.id.et_stake_x, "1010");
        type(a, R.id.et_stake_y, "2005");
        type(a, R.id.et_stake_z, "100.2");
        // The measured point lies 0.3 m north of and 0.2 m west of the stake, and 0.1 m below it.
        measure(1010.3, 2004.8, 100.1);
        assertEquals("X: 1010.300", text(a, R.id.tv_x));
        // The distance is horizontal only: √(0.3² + 0.2²) = √0.13 = 0.361.
        assertEquals("放样点  ΔX: +0.300 m  ΔY: -0.200 m  ΔZ: +0.100 m  距离: 0.361 m", text(a, R.id.tv_measure_info));
    }

    @Test
    public void lineStakeGivesStationAndOffsetOnStraightAndArc() throws Exception {
        LineStakeSurveyActivity a = Robolectric.buildActivity(LineStakeSurveyActivity.class).setup().get();
        type(a, R.id.et_line_ax, "1000");
        type(a, R.id.et_line_ay, "2000");
        type(a, R.id.et_line_az, "100");
        type(a, R.id.et_line_bx, "1100");
        type(a, R.id.et_line_by, "2000");
        type(a, R.id.et_line_bz, "101");
        // Along A→B (due north from (1000, 2000)), the point (1040, 2002) is at chainage 40 and 2
        // m east, which is right of the direction of travel.
        measure(1040, 2002, 100.5);
        assertEquals("桩号: K0+040.000", text(a, R.id.tv_station));
        assertEquals("偏距: 右2.000 m", text(a, R.id.tv_offset));
        // The design elevation at 40 m is 100 + 0.4 = 100.4, and 100.4 − 100.5 gives −0.100.
        assertEquals("高差: -0.100 m", text(a, R.id.tv_elev_diff));

        // 右转圆曲线 R=100，弦 AB=100：弧长 104.720，圆心在东侧；弧中点外侧（西）2 m
        ((Spinner) a.findViewById(R.id.sp_line_type)).setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_turn)).setSelection(1);
        type(a, R.id.et_radius, "100");
        // Chord midpoint (1050, 2000); the centre lies √(100² − 50²) = 86.603 east of it. The arc
        // midpoint is 100 m west of the centre, and 2 m further west gives 1984.603. The arc
        // midpoint's chainage is half of 104.720, which is 52.360.
        measure(1050, 2000 + 86.603 - 100 - 2, 100.5);
        assertEquals("桩号: K0+052.360", text(a, R.id.tv_station));
        assertEquals("偏距: 左2.000 m", text(a, R.id.tv_offset));
    }

    @Test
    public void structureTargetDeviations() throws Exception {
        WqxtDatabase db = WqxtDatabase.get(ctx);
        // Rows are inserted off the main thread, and get() blocks until the project id is
        // returned.
        long projectId = Executors.newSingleThreadExecutor().submit(() -> {
            Project p = new Project();
            p.name = "P";
            long pid = db.projectDao().insert(p);
            RoadLine line = new RoadLine();
            line.projectId = pid; line.name = "L1"; line.isActive = true;
            long id = db.roadLineDao().insert(line);
            MidCenterPileCoord e = new MidCenterPileCoord();
            e.roadLineId = id; e.elementType = "直线";
            // One straight element from K0+000 at (1000, 2000) to K0+200 at (1200, 2000), so
            // K0+100 sits at (1100, 2000).
            e.startStation = 0; e.startX = 1000; e.startY = 2000;
            e.endStation = 200; e.endX = 1200; e.endY = 2000;
            db.midCenterPileCoordDao().insert(e);
            Structure s = new Structure();
            s.roadLineId = id; s.station = "K0+100"; s.type = "涵洞";
            // Width 4 puts the front midpoint 2 m ahead of the centre, at (1102, 2000).
            s.intersectionAngle = 90; s.leftLength = 6; s.rightLength = 6; s.width = 4;
            s.centerElev = 100; s.longitudinalSlope = 0.02;
            db.structureDao().insert(s);
            return pid;
        }).get();
        // StructureStakingActivity takes its project from this default-preferences key.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("current_project_id", projectId).commit();

        StructureStakingActivity a = Robolectric.buildActivity(StructureStakingActivity.class).setup().get();
        // Structures load asynchronously; the label reports the count once they are in.
        waitUntil(() -> text(a, R.id.tv_start_label).startsWith("结构物 1 个"));
        // 点前端中点 (1102, 2000)：设计高程 100 + 0.02 × 2
        PlaneMapView map = a.findViewById(R.id.mapView);
        // The map is measured, laid out and drawn at 600×600, then centred on the front midpoint,
        // so a tap at the view centre (300, 300) lands on that point.
        map.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 600, 600);
        map.centerOnPointSpan(1102, 2000, 40);
        map.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same pixel form a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals("K0+100 涵洞 前端中点", text(a, R.id.tv_start_label));

        // The point lies 0.5 m past the target along the line and 0.3 m to its left; the label
        // reads back 0.500 and right 0.300.
        measure(1102.5, 1999.7, 100.1);
        assertEquals("  后0.500 m  右0.300 m", text(a, R.id.tv_interval_label));
        // Design 100 + 0.02 × 2 = 100.04, and 100.04 − 100.1 gives −0.060.
        assertEquals("Δz: -0.060 m  ", text(a, R.id.tv_offset_label));
    }

    /** 仪器照准地面点 (x, y, z)：按 X=北 算出 Hz/V/SD（带棱镜高），以全站仪文本行经 TCP 发出，等界面收到 */
    private void measure(double x, double y, double z) throws Exception {
        // The link is opened lazily on the first call and reused by later calls in the same test.
        BluetoothService bt = BluetoothService.getInstance(ctx);
        if (instrument == null) {
            // Port 0 picks a free port, with a backlog of one on the loopback address only.
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // accept() gives up after 5 s if connectTcp never reaches the server, instead of
            // hanging the test.
            server.setSoTimeout(5000);
            bt.connectTcp("127.0.0.1", server.getLocalPort());
            instrument = server.accept();
            waitUntil(bt::isConnected);
        }
        // dz runs from the instrument axis (SH + IH) to the prism top (z + PH). For (1040, 2002,
        // 100.5): dx = 40, dy = 2 and dz = 0.5.
        double dx = x - SX, dy = y - SY, dz = z + PH - SH - IH, hd = Math.hypot(dx, dy);
        // Hz is the bearing from north (X), shifted into 0–360; atan2(2, 40) gives about 2.862°. V
        // = atan2(hd, dz) is the zenith angle, 90° for a level sight. SD is the slope distance.
        String line = String.format(Locale.US, "#Hz=%.9f V=%.9f SD=%.6f PH=%.3f\r\n",
                (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360, Math.toDegrees(Math.atan2(hd, dz)), Math.hypot(hd, dz), PH);
        // Compared by reference, so the wait below ends only when a different object is published
        // after this send.
        Object before = TotalStationParser.getInstance().measurementData.getValue();
        OutputStream os = instrument.getOutputStream();
        os.write(line.getBytes(StandardCharsets.US_ASCII));
        os.flush();
        waitUntil(() -> {
            Object now = TotalStationParser.getInstance().measurementData.getValue();
            return now != null && now != before;
        });
    }

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Returns the view's current text as a String for equality checks.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets a static field regardless of its access modifier; the null receiver is what makes this
     * static access.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** 处理主线程消息直到条件成立（至多 10 s，超时由随后的断言报告） */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // The deadline is measured in wall-clock time, because the reader thread runs in real
        // time, not on the paused looper clock.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper by 20 ms of simulated time, so posted UI updates
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            // Gives the background read and connect threads real time to deliver the next bytes.
            Thread.sleep(10);
        }
    }
}
