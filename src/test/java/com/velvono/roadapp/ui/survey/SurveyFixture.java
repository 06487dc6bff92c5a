/*
 * Builds the shared setup for the survey screen tests. freshDatabase swaps in a new database.
 * putLine seeds one project with a straight northbound line and its design data and makes it
 * current. putStation stores a saved station setup. measure turns a ground point into the angles
 * and slope distance seen from the station, sends them as one text line over a loopback TCP socket
 * that BluetoothService connects to on first use, and waits for TotalStationParser to publish a
 * new reading. close must follow each test so that no socket, read thread or reading reaches the
 * next one.
 */
package com.velvono.roadapp.ui.survey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RetainingWallShape;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.TunnelShape;
import com.velvono.roadapp.data.db.entity.VerticalProfile;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * 全站仪测量界面测试共用夹具：一条向北的直线线路（X=北，Y=东，K0+000 在 (1000, 2000)，长 200 m），
 * 平坡 100 m、路基（车道 3.75 m / -2%，路肩 0.75 m / -4%）、控制点 K1/K2、一个隧道断面和一个挡墙断面；
 * 测站 K1 (1000, 1990, 100)，仪器高与棱镜高 1.5 m；读数经 127.0.0.1 上的 TCP 连接送入 BluetoothService。
 */
public final class SurveyFixture {

    /**
     * Station X (north), Y (east) and height, plus instrument and prism heights. They equal
     * control point K1, and both measure and putStation use them.
     */
    static final double SX = 1000, SY = 1990, SH = 100, IH = 1.5, PH = 1.5;

    private final Context ctx;
    /**
     * Both stay null until the first measure call opens them. Later calls reuse the same
     * connection, and close shuts both.
     */
    private ServerSocket server;
    private Socket instrument;

    public SurveyFixture(Context ctx) {
        this.ctx = ctx;
    }

    /** 数据库单例跨测试保留：关闭旧库，返回本测试应用目录下的新库 */
    public static WqxtDatabase freshDatabase(Context ctx) throws Exception {
        // The private static INSTANCE is cleared through reflection. The old database is closed
        // first so that it is not left open once the field no longer refers to it.
        Field f = WqxtDatabase.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        WqxtDatabase old = (WqxtDatabase) f.get(null);
        if (old != null) old.close();
        f.set(null, null);
        return WqxtDatabase.get(ctx);
    }

    /** 新库中写入线路数据并设为当前项目；返回线路 id */
    public long putLine() throws Exception {
        WqxtDatabase db = freshDatabase(ctx);
        // The lambda returns both generated ids in one array because it cannot assign locals of
        // putLine: index 0 is the project, index 1 the line.
        long[] ids = offMain(() -> {
            Project p = new Project();
            p.name = "测试项目";
            p.createTime = System.currentTimeMillis();
            long projectId = db.projectDao().insert(p);
            RoadLine line = new RoadLine();
            line.projectId = projectId;
            line.name = "L1";
            line.isActive = true;
            long id = db.roadLineDao().insert(line);

            // Only X changes between start and end, so the line runs due north and station s lies
            // at (1000 + s, 2000). Points with larger Y are right of it.
            MidCenterPileCoord e = new MidCenterPileCoord();
            e.roadLineId = id;
            e.elementType = "直线";
            e.startStation = 0; e.startX = 1000; e.startY = 2000;
            e.endStation = 200; e.endX = 1200; e.endY = 2000;
            db.midCenterPileCoordDao().insert(e);
            // Identical rows at both ends give elevation 100 and the same lane and shoulder
            // cross-falls at every station in between.
            for (double st : new double[]{0, 200}) {
                VerticalProfile vp = new VerticalProfile();
                vp.roadLineId = id; vp.station = st; vp.elevation = 100;
                db.verticalProfileDao().insert(vp);
                MidSuperelevationCalc s = new MidSuperelevationCalc();
                s.roadLineId = id; s.station = st;
                s.leftLaneW = s.rightLaneW = 3.75;
                s.leftLaneS = s.rightLaneS = -0.02;
                s.leftShoulderW = s.rightShoulderW = 0.75;
                s.leftShoulderS = s.rightShoulderS = -0.04;
                db.midSuperelevationCalcDao().insert(s);
            }
            db.controlPointDao().insert(point(id, "K1", SX, SY, SH));
            db.controlPointDao().insert(point(id, "K2", 1030, 2030, 100));

            TunnelShape t = new TunnelShape();
            t.roadLineId = id; t.name = "S1";
            t.straightWallHeight = 2; t.topCpY = 1.5; t.topRadius = 5.5; t.topAngle = 180;
            db.tunnelShapeDao().insert(t);
            RetainingWallShape w = new RetainingWallShape();
            w.roadLineId = id; w.name = "W1"; w.form = "普通";
            w.topWidth = 0.5; w.frontSlope = 0.05;
            w.backSlopeLow = w.backSlopeMid = w.backSlopeHigh = 0.25;
            w.baseThick = 0.5; w.frontToe = 0.3; w.backToe = 0.3;
            db.retainingWallShapeDao().insert(w);
            return new long[]{projectId, id};
        });
        // commit writes synchronously, so the current project id is stored before the caller
        // starts an activity.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("current_project_id", ids[0]).commit();
        return ids[1];
    }

    private static ControlPoint point(long lineId, String code, double x, double y, double h) {
        ControlPoint cp = new ControlPoint();
        cp.roadLineId = lineId; cp.code = code; cp.x = x; cp.y = y; cp.h = h;
        return cp;
    }

    /** 测站设置已保存的值（与 StationSetupActivity 写入的键一致） */
    SharedPreferences putStation() {
        SharedPreferences sp = ctx.getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        sp.edit().putFloat("station_x", (float) SX).putFloat("station_y", (float) SY)
                .putFloat("station_h", (float) SH).putFloat("instrument_height", (float) IH)
                .putFloat("staking_prism_height", (float) PH).commit();
        return sp;
    }

    /** 仪器照准地面点 (x, y, z)：按 X=北 算出 Hz/V/SD，以全站仪文本行经 TCP 发出，等到界面收到 */
    void measure(double x, double y, double z) throws Exception {
        BluetoothService bt = BluetoothService.getInstance(ctx);
        if (instrument == null) {
            // Port 0 lets the system choose a free port. A backlog of 1 covers the single app
            // connection, and accept gives up after 5 s instead of blocking the test.
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            server.setSoTimeout(5000);
            // The server is already listening, so connectTcp can connect at once. accept then
            // returns the socket that readings are written to.
            bt.connectTcp("127.0.0.1", server.getLocalPort());
            instrument = server.accept();
            waitUntil(bt::isConnected);
        }
        // The prism sits PH above the ground point and the instrument axis IH above the station,
        // so dz compares z + PH with SH + IH. For (1050, 2001, 100.2) this gives dx = 50, dy = 11,
        // dz = 0.2 and hd = 51.196.
        double dx = x - SX, dy = y - SY, dz = z + PH - SH - IH, hd = Math.hypot(dx, dy);
        // This is the azimuth from north (X) turning toward east (Y), folded into 0 to 360. A
        // point due west (dx = 0, dy = -10) gives atan2 = -90 and so 270.
        double hz = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        // V is the zenith angle: 90 for a level sight, smaller when looking up. Locale.US keeps
        // the decimal separator a dot.
        String line = String.format(Locale.US, "#Hz=%.9f V=%.9f SD=%.6f PH=%.3f\r\n",
                hz, Math.toDegrees(Math.atan2(hd, dz)), Math.hypot(hd, dz), PH);
        // The wait below compares references, so it ends only when the parser publishes a
        // different object from the one held before this write, even if the values match.
        Object before = TotalStationParser.getInstance().measurementData.getValue();
        OutputStream os = instrument.getOutputStream();
        os.write(line.getBytes(StandardCharsets.US_ASCII));
        os.flush();
        waitUntil(() -> {
            Object now = TotalStationParser.getInstance().measurementData.getValue();
            return now != null && now != before;
        });
    }

    /** 断开仪器并等读线程结束，免得其 LiveData 投递留到下一个测试 */
    void close() throws Exception {
        BluetoothService bt = BluetoothService.getInstance(ctx);
        bt.disconnect();
        if (instrument != null) instrument.close();
        if (server != null) server.close();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("BluetoothReadThread") || t.getName().equals("TcpConnectThread")) t.join(3000);
        }
        waitUntil(() -> !bt.isConnected());
        // Idling delivers updates already posted. Clearing measurementData afterwards means the
        // next test's measure starts from null.
        shadowOf(Looper.getMainLooper()).idle();
        TotalStationParser.getInstance().measurementData.setValue(null);
    }

    /**
     * Runs the callable on a new single-thread executor and blocks for its result. A failure
     * inside surfaces as an ExecutionException, and the executor is shut down on every path.
     */
    public static <T> T offMain(Callable<T> c) throws Exception {
        ExecutorService e = Executors.newSingleThreadExecutor();
        try {
            return e.submit(c).get();
        } finally {
            e.shutdown();
        }
    }

    /** 轮流处理主线程消息直到条件成立（至多 10 s；超时后由调用方的断言报告实际值） */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled before each check so that posted UI and LiveData work is applied
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean() || System.currentTimeMillis() > end) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
