/*
 * Robolectric tests for device connection, base and rover commands, coordinate parameter storage
 * and files, and NTRIP checks and forwarding, with loopback sockets standing in for the receiver
 * and the caster. startReceiver accepts one connection, writes a GGA+RMC pair every 200 ms and
 * keeps every byte sent back in received; caster answers each connection with a status line and
 * prebuilt RTCM3 frames. Tests connect either through the screens or directly through
 * BluetoothService, then poll with waitFor until sockets, LiveData, toasts, files or the database
 * show the expected result. setUp and tearDown both reset the BluetoothService singleton; tearDown
 * also stops NtripForwarder, clears the current coordinate setting and closes the receiver socket,
 * which ends its writer loop.
 */
package com.velvono.roadapp.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.NtripForwarder;
import com.velvono.roadapp.bluetooth.NtripVerifier;
import com.velvono.roadapp.bluetooth.RtkCommandBuilder;
import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.ui.gps.DeviceConnectActivity;
import com.velvono.roadapp.ui.gps.GpsParamSettingActivity;
import com.velvono.roadapp.ui.gps.QuickFixActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** GPS 模块：设备连接（TCP/蓝牙）、基准站/移动站指令、坐标参数、NTRIP 验证与转发。 */
@RunWith(RobolectricTestRunner.class)
public class GpsScreensTest {

    /** 30°N 117°E，大地高 50 m，固定解 */
    private static final String GGA = RtkCommandBuilder.nmea(
            "GPGGA,012345.00,3000.0000000,N,11700.0000000,E,4,18,0.8,50.000,M,0.000,M,1.0,0000");
    /**
     * An RMC sentence at the same position and time as GGA, sent with it in each burst.
     */
    private static final String RMC = RtkCommandBuilder.nmea(
            "GPRMC,012345.00,A,3000.0000000,N,11700.0000000,E,0.00,0.00,010125,,,R");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can close it; that ends the writer loop in startReceiver.
     */
    private ServerSocket receiver;
    /**
     * Written by the reader thread and read by the test thread, so every access synchronizes on
     * this object.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        resetBluetoothService();
    }

    @After
    public void tearDown() throws Exception {
        // Stops a relay started by an earlier test so it does not keep writing into the next
        // receiver.
        NtripForwarder.getInstance().stop();
        resetBluetoothService();
        App.updateCoordSetting(null);
        if (receiver != null) receiver.close();
    }

    /** BluetoothService 是进程单例，每个测试用本测试的 Application 重新创建 */
    private static void resetBluetoothService() throws Exception {
        Field f = BluetoothService.class.getDeclaredField("instance");
        f.setAccessible(true);
        BluetoothService old = (BluetoothService) f.get(null);
        if (old != null) old.destroy();
        f.set(null, null);
    }

    @Test
    public void tcpConnectShowsConnectedFixAndEngineeringCoords() throws Exception {
        long projectId = newProject();
        int port = startReceiver();
        DeviceConnectActivity dc = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        // Choosing the Wi-Fi option switches the form to TCP host and port.
        dc.findViewById(R.id.rb_wifi).performClick();
        ((EditText) dc.findViewById(R.id.et_wifi_host)).setText("127.0.0.1");
        ((EditText) dc.findViewById(R.id.et_wifi_port)).setText(String.valueOf(port));
        dc.findViewById(R.id.btn_wifi_connect).performClick();

        TextView status = dc.findViewById(R.id.tv_conn_status);
        BluetoothService bt = BluetoothService.getInstance(app);
        waitFor(() -> "设备已连接".equals(status.getText().toString()));
        waitFor(() -> bt.gpsResult.getValue() != null);
        // 4 is the fix-quality field of the GGA sentence being streamed.
        assertEquals(4, bt.gpsResult.getValue().qualityNum);
        // 同一次读到的 GGA 与 RMC 都记入 NMEA 日志
        waitFor(() -> bt.standardNmeaLog.getValue().split("\\$GPRMC").length > 3);
        assertTrue(bt.standardNmeaLog.getValue().contains("$GPGGA,012345.00"));

        // 保存坐标参数（默认 CGCS2000、中央子午线 117°）后，实时位置换算为工程坐标
        GpsParamSettingActivity gp = Robolectric.buildActivity(GpsParamSettingActivity.class).setup().get();
        // 117.0 in the meridian field shows the screen has finished loading before Save is
        // pressed.
        waitFor(() -> "117.0".equals(text(gp, R.id.et_central_meridian)));
        gp.findViewById(R.id.btn_save).performClick();
        // Waits until positions are recomputed with this project's setting, not just until any
        // position exists.
        waitFor(() -> bt.normalizedPosition.getValue() != null
                && bt.normalizedPosition.getValue().coordSettingProjectId == projectId);
        BluetoothService.NormalizedPosition np = bt.normalizedPosition.getValue();
        assertEquals(3320113.398, np.engX, 0.01);   // 30° 子午线弧长
        assertEquals(500000.0, np.engY, 0.001);     // 中央子午线上
        assertEquals(50.0, np.engRawH, 0.001);
        assertEquals(4, np.qualityNum);
    }

    @Test
    public void baseAndRoverButtonsSendBrandCommands() throws Exception {
        // The device model preference selects the command set; here it gives "$CHC" sentences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_model", "华测").apply();
        int port = startReceiver();
        // Connecting through the service skips the connect form; the screen then uses the shared
        // connection.
        BluetoothService.getInstance(app).connectTcp("127.0.0.1", port);
        DeviceConnectActivity dc = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        waitFor(() -> BluetoothService.getInstance(app).gpsResult.getValue() != null);

        dc.findViewById(R.id.btn_mode_base).performClick();
        // The RTCM line is awaited before the other checks; BASEPOS carries the streamed GGA
        // position 30°, 117°, 50 m.
        waitFor(() -> receivedText().contains("$CHC,RTCM,32,1*"));
        assertTrue(receivedText().contains("$CHC,MODE,BASE*"));
        assertTrue(receivedText().contains("$CHC,BASEPOS,30.00000000,117.00000000,50.0000*"));
        // 等发送线程校验完毕（结果提示）再发下一组
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("基准站已定位））"));

        // Selecting the UHF radio option is what yields "$CHC,DIFSRC,UHF*" in the rover commands.
        dc.findViewById(R.id.rb_uhf).performClick();
        dc.findViewById(R.id.btn_mode_rover).performClick();
        waitFor(() -> receivedText().contains("$CHC,DIFSRC,UHF*"));
        assertTrue(receivedText().contains("$CHC,MODE,ROVER*"));
        // The toast reports the GGA quality read back after sending, here 4.
        waitFor(() -> "✓ 指令已下发（GGA quality=4）".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void coordParamsSaveReloadExportAndImport() throws Exception {
        long projectId = newProject();
        ActivityController<GpsParamSettingActivity> c = Robolectric.buildActivity(GpsParamSettingActivity.class).setup();
        waitFor(() -> "117.0".equals(text(c.get(), R.id.et_central_meridian)));
        // 旋转重建：ViewPager2 恢复的页面不经过 createFragment，读入完成后保存仍要取到它们的表单
        c.recreate();
        // Sets 116 and saves on every poll until it is stored, so the test does not depend on when
        // loading after recreate finishes.
        waitFor(() -> {
            ((EditText) c.get().findViewById(R.id.et_central_meridian)).setText("116");
            c.get().findViewById(R.id.btn_save).performClick();
            return meridianInDb(projectId) == 116.0;
        });
        ((EditText) c.get().findViewById(R.id.et_central_meridian)).setText("114");
        c.get().findViewById(R.id.btn_save).performClick();
        waitFor(() -> meridianInDb(projectId) == 114.0);
        // Runs the first screen through teardown so the next one must read the value back from the
        // database.
        c.pause().stop().destroy();

        // 重新进入：从库中读回
        GpsParamSettingActivity gp = Robolectric.buildActivity(GpsParamSettingActivity.class).setup().get();
        waitFor(() -> "114.0".equals(text(gp, R.id.et_central_meridian)));

        // 导出 TXT
        Uri file = Uri.parse("content://gps.test/params.txt");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        // Everything the screen writes to this uri lands in exported.
        shadowOf(app.getContentResolver()).registerOutputStream(file, exported);
        gp.findViewById(R.id.btn_export).performClick();
        answerPicker(gp, file);
        // Waits for the "baseTranslateDh=" key to appear before the full text is checked.
        waitFor(() -> exported.toString().contains("baseTranslateDh="));
        String txt = exported.toString(StandardCharsets.UTF_8);
        assertTrue(txt.startsWith("全线通坐标参数\n"));
        assertTrue(txt.contains("\ncentralMeridian=114.0\n"));

        // 改成 120 保存，再导入刚才的文件：恢复为 114
        ((EditText) gp.findViewById(R.id.et_central_meridian)).setText("120");
        gp.findViewById(R.id.btn_save).performClick();
        waitFor(() -> meridianInDb(projectId) == 120.0);
        // The import reads back the exact bytes just exported.
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(exported.toByteArray()));
        gp.findViewById(R.id.btn_import).performClick();
        answerPicker(gp, file);
        waitFor(() -> meridianInDb(projectId) == 114.0);
        // Import updates the form as well as the database.
        assertEquals("114.0", text(gp, R.id.et_central_meridian));
    }

    @Test
    public void ntripCheckSeesRtkAndForwarderRelaysFramesToReceiver() throws Exception {
        // Frames of message types 1005 and 1077 with 19 and 40 payload bytes, each len + 6 bytes
        // long: 25 + 46 = 71 bytes.
        byte[] frames = concat(rtcm3(1005, 19), rtcm3(1077, 40));
        ServerSocket caster = caster("HTTP/1.1 200 OK\r\n\r\n", frames);
        int port = startReceiver();
        BluetoothService bt = BluetoothService.getInstance(app);
        bt.connectTcp("127.0.0.1", port);
        // Waits for a live connection and a non-empty latest GGA before the NTRIP check starts.
        waitFor(() -> bt.isConnected() && !bt.latestGga.getValue().isEmpty());

        QuickFixActivity qf = Robolectric.buildActivity(QuickFixActivity.class).setup().get();
        ((EditText) qf.findViewById(R.id.et_qf_ip)).setText("127.0.0.1");
        ((EditText) qf.findViewById(R.id.et_qf_port)).setText(String.valueOf(caster.getLocalPort()));
        ((EditText) qf.findViewById(R.id.et_qf_user)).setText("user");
        ((EditText) qf.findViewById(R.id.et_qf_pass)).setText("pass");
        ((EditText) qf.findViewById(R.id.et_qf_mount)).setText("RTCM32");
        qf.findViewById(R.id.btn_qf_verify).performClick();
        waitFor(() -> text(qf, R.id.tv_qf_verify_result).startsWith("✓"));
        // The result names the message numbers found in the caster's stream, in arrival order.
        assertTrue(text(qf, R.id.tv_qf_verify_result).contains("[1005, 1077]"));

        qf.findViewById(R.id.btn_qf_send).performClick();
        // Passes only when the caster's frames reach the receiver byte for byte and in order.
        waitFor(() -> indexOf(receivedBytes(), frames) >= 0);
        caster.close();
    }

    @Test
    public void spaceSeparatedLatLonKeepSignAndTakeDegreesMinutes() {
        // The sign applies to the whole value: −(30 + 30/60 + 0/3600) = −30.5.
        assertEquals(-30.5, CoordinateConverter.parseBlorLInput("-30 30 0", Double.NaN), 1e-12);
        // With two parts the second is minutes: 30 + 30/60 = 30.5.
        assertEquals(30.5, CoordinateConverter.parseBlorLInput("30 30", Double.NaN), 1e-12);
    }

    @Test
    public void ntripCheckAcceptsNtrip1IcyReply() throws Exception {
        // An NTRIP 1 caster answers "ICY 200 OK" with one line break and no blank line before the
        // frames.
        ServerSocket caster = caster("ICY 200 OK\r\n", concat(rtcm3(1005, 19), rtcm3(1077, 40)));
        NtripVerifier.Outcome o = NtripVerifier.verify("127.0.0.1", String.valueOf(caster.getLocalPort()),
                "u", "p", "RTCM32", 2, null);
        caster.close();
        // Message types 1005 and 1077 in the stream make the check report RTK correction.
        assertEquals(NtripVerifier.Status.RTK_CORRECTION, o.status);
    }

    @Test
    public void bluetoothConnectsToPairedDevice() throws Exception {
        // Connect and scan permissions are granted up front so the paired device list can be read.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(dev).setName("RTK-X9");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dev));

        DeviceConnectActivity dc = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        dc.findViewById(R.id.ll_device_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The paired device is at position 1 and is shown as name, newline, address.
        assertEquals("RTK-X9\n00:11:22:33:44:55", dialog.getListView().getItemAtPosition(1).toString());
        dialog.getListView().performItemClick(null, 1, 1);

        // A paired device is enough to reach the connected status, and its name is then shown.
        waitFor(() -> "设备已连接".equals(text(dc, R.id.tv_conn_status)));
        assertEquals("RTK-X9", text(dc, R.id.tv_device_name));
    }

    // ───────── helpers ─────────

    /** 本地"接收机"：连上后每 200 ms 发一组 GGA+RMC，收到的字节记入 received */
    private int startReceiver() throws Exception {
        // Port 0 picks a free port; backlog 1 on the loopback address, since only one client
        // connects.
        receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerSocket ss = receiver;
        // Handles a single connection; the socket closes when this thread's try block ends.
        Thread t = new Thread(() -> {
            try (Socket s = ss.accept()) {
                // Copies every incoming byte into received until end of stream or an error.
                Thread reader = new Thread(() -> {
                    try {
                        InputStream in = s.getInputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            synchronized (received) { received.write(buf, 0, n); }
                        }
                    } catch (Exception ignored) {
                    }
                });
                // Both threads are daemons so they never keep the JVM alive after the tests end.
                reader.setDaemon(true);
                reader.start();
                OutputStream out = s.getOutputStream();
                // Writes stop once tearDown closes the server socket, or earlier if a write fails
                // and the catch ends the thread.
                while (!ss.isClosed()) {
                    out.write((GGA + RMC).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    private byte[] receivedBytes() {
        // Returns a copy taken under the lock, so later writes do not change it.
        synchronized (received) { return received.toByteArray(); }
    }

    private String receivedText() {
        // ISO-8859-1 maps each byte to one char, so binary bytes cannot break the text search.
        return new String(receivedBytes(), StandardCharsets.ISO_8859_1);
    }

    /** 只含消息号的 RTCM3 帧：D3、10 位长度、载荷（前 12 位为消息号）、3 字节 CRC 位置 */
    /** 回环 NTRIP 播发端：每个连接读完请求头后回 statusLine 与 frames */
    private static ServerSocket caster(String statusLine, byte[] frames) throws Exception {
        // Backlog 5 and a loop, since the verifier and the forwarder each open their own
        // connection.
        ServerSocket caster = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!caster.isClosed()) {
                try (Socket s = caster.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads one byte at a time until the request header ends with a blank line or
                    // the stream ends.
                    for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                        head.append((char) b);
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(statusLine.getBytes(StandardCharsets.US_ASCII));
                    out.write(frames);
                    out.flush();
                    // Holds the connection open for 300 ms so the client can read the reply before
                    // it is closed.
                    Thread.sleep(300);
                } catch (Exception ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return caster;
    }

    /**
     * Total length is len + 6: 0xD3, a 10-bit length split over bytes 1 and 2, then the 12-bit
     * message number in byte 3 and the top half of byte 4. For 1005 (0x3ED) and len 19 the header
     * is D3 00 13 3E D0; every other byte stays zero.
     */
    private static byte[] rtcm3(int type, int len) {
        byte[] f = new byte[len + 6];
        f[0] = (byte) 0xD3;
        f[1] = (byte) (len >> 8);
        f[2] = (byte) len;
        f[3] = (byte) (type >> 4);
        f[4] = (byte) ((type & 0x0F) << 4);
        return f;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Plain search; returns the first match's start, or −1 when needle is longer than hay or not
     * found.
     */
    private static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private long newProject() throws Exception {
        Project p = new Project();
        p.name = "GPS测试" + System.nanoTime();
        // The insert runs through bg because Room rejects it on the main thread.
        long id = bg(() -> WqxtDatabase.get(app).projectDao().insert(p));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("current_project_id", id).apply();
        return id;
    }

    private double meridianInDb(long projectId) {
        try {
            CoordSetting s = bg(() -> WqxtDatabase.get(app).coordSettingDao().getByProject(projectId));
            // NaN when nothing is saved yet; NaN equals no number, so waitFor keeps polling.
            return s == null ? Double.NaN : s.centralMeridian;
        } catch (Exception e) {
            // BooleanSupplier cannot throw checked exceptions, so failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /** 系统文件选择器的回答：把 uri 交回给等待结果的页面 */
    private static void answerPicker(Activity a, Uri uri) {
        // Takes the intent the screen started for a result and answers it with RESULT_OK and the
        // uri as data.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns "" when the view is missing, so waitFor keeps polling rather than failing.
        return v == null ? "" : v.getText().toString();
    }

    /** Room 不允许在主线程查询 */
    private static <T> T bg(Callable<T> c) throws Exception {
        // A new executor per call; get blocks until the query ends and rethrows its failure
        // wrapped.
        return Executors.newSingleThreadExecutor().submit(c).get();
    }

    /**
     * Polls for up to 20 s, idling the main looper before each check and sleeping 50 ms between
     * checks.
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
