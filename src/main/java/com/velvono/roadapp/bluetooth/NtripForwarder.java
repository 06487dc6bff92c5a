/*
 * Forwards RTCM correction data from an NTRIP caster to an RTK receiver over Bluetooth, on a
 * worker thread that outlives any one screen. start() checks the parameters, picks a per-brand
 * delay between frames and launches runLoop. runLoop waits for the Bluetooth link, opens a TCP
 * socket, sends an NTRIP GET with Basic authentication and checks the status line before handing
 * the streams to stream(). stream() uploads the receiver's latest GGA sentence, reads correction
 * bytes and passes them to streamFramesAndSend(), which splits them into RTCM3 frames and writes
 * each frame to Bluetooth. All progress lives in the shared cur record, which post() copies into a
 * fresh Status for LiveData observers.
 */
package com.velvono.roadapp.bluetooth;

import android.content.Context;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 全局单例 NTRIP 转发器（APP 生命周期，不随页面销毁而停止）。
 */
public final class NtripForwarder {

    private static final String TAG = "NtripForwarder";
    /**
     * Used by parsePort whenever the port text is missing, not a number, or outside 1..65535.
     */
    private static final int DEFAULT_NTRIP_PORT = 2101;
    private static final int CONNECT_TIMEOUT_MS = 8000;
    /**
     * Makes each socket read give up after 4 s, so stream() can re-check running, Bluetooth and
     * GGA validity even when the caster sends nothing.
     */
    private static final int SOCKET_READ_TIMEOUT_MS = 4000;
    // 单次转发GGA位移阈值(米)：<阈值且未满间隔不重复发送
    private static final long GGA_REPORT_INTERVAL_MS = 1000;
    /**
     * Within the 1 s interval, a new GGA still goes out if it lies more than 20 m (great-circle
     * distance) from the last position sent.
     */
    private static final double GGA_MOVE_THRESHOLD_M = 20.0;

    /**
     * Reconnect waits double after each failure: 2 s, 4 s, 8 s, then 15 s from then on; a
     * successful connection resets the wait to 2 s.
     */
    private static final long BACKOFF_INIT_MS = 2000;
    private static final long BACKOFF_MAX_MS = 15000;

    private static final int RTCM_BUFFER_CAP = 8192;
    /**
     * Longest tail of unparsed bytes kept between reads for an RTCM frame split across reads; a
     * longer tail keeps only its first 2048 bytes.
     */
    private static final int RTCM_CARRY_CAP = 2048;

    private static final int RTCM_SENDER_SLICE = 512;       // 发送线程 512B 切片/tick
    // 逐帧发送间隔(ms)，按品牌选择
    private static final int FRAME_INTERVAL_P1_MS = 3;
    private static final int FRAME_INTERVAL_BD_MS = 2;

    /**
     * Volatile so that isForwarding and getInstance, both synchronized on the class, see the
     * instance once it has been published.
     */
    private static volatile NtripForwarder INSTANCE;

    public static synchronized NtripForwarder getInstance() {
        if (INSTANCE == null) INSTANCE = new NtripForwarder();
        return INSTANCE;
    }

    /**
     * Returns false until getInstance has created the instance, and otherwise reflects the
     * worker's volatile running flag.
     */
    public static synchronized boolean isForwarding() {
        return INSTANCE != null && INSTANCE.running;
    }

    /**
     * Port is kept as text and parsed later by parsePort; user and password may be null and are
     * then sent as empty strings.
     */
    public static final class Params {
        public String ip, port, user, password, mount;
        public int brand = RtkCommandBuilder.BRAND_GENERIC; // 品牌，决定逐帧发送间隔
        public Params(String ip, String port, String user, String password, String mount) {
            this.ip = ip; this.port = port; this.user = user;
            this.password = password; this.mount = mount;
        }
        public Params brand(int b) { this.brand = b; return this; }
        /**
         * Only the server address and mount point are required; surrounding whitespace does not
         * count as content.
         */
        boolean valid() {
            return ip != null && !ip.trim().isEmpty()
                    && mount != null && !mount.trim().isEmpty();
        }
    }

    /**
     * Snapshot handed to observers; post() builds a new one each time, so an observer never shares
     * the object the worker keeps changing.
     */
    public static final class Status {
        public boolean running;
        public boolean connected;
        public boolean forwarding;
        public boolean btConnected;
        public String phase = "";
        public long totalBytes = 0;
        public long bytesSinceConnect = 0;
        public long bytesReceived = 0;
        public long ringDropped = 0;
        public boolean ringOverflow = false;
        public int reconnectCount = 0;
        public String lastError = "";
        public long lastActivityMs = 0;
        public String rtcmSummary = "";
        public String rawSample = "";
    }

    public final MutableLiveData<Status> status = new MutableLiveData<>(new Status());
    /**
     * Guards the socket field between the worker and stop(), and makes post() copy cur as one
     * step.
     */
    private final Object lock = new Object();

    /**
     * Working status written by the worker thread and by start/stop; observers only ever see
     * copies of it.
     */
    private final Status cur = new Status();
    /**
     * Per-message-type frame counts, kept sorted so the summary lists the lowest type numbers
     * first; its monitor also guards the counters below when they are reset or summarised.
     */
    private final TreeMap<Integer, Integer> rtcmCounts = new TreeMap<>();
    private long rtcm3Frames = 0;
    private long rtcmOtherFrames = 0;
    private long carrierFrames = 0;

    private long statOnlyFrames = 0;
    private boolean rawCaptured = false;

    /**
     * Volatile because start/stop change it on the caller's thread while the worker polls it to
     * decide when to exit.
     */
    private volatile boolean running;
    private Thread worker;
    private Context appContext;

    private BluetoothService bluetoothService;
    private RingByteBuffer ringBuf;
    private Thread senderThread;
    private final Object senderLock = new Object();
    /**
     * Holds the start of an RTCM frame that did not fully arrive in the last read; it is prepended
     * to the next read.
     */
    private final byte[] carry = new byte[RTCM_CARRY_CAP];
    private int carryLen = 0;
    /**
     * Milliseconds slept after each frame written to Bluetooth; set from the brand in start().
     */
    private int frameIntervalMs = 1;
    private Socket socket;

    private NtripForwarder() {}

    /**
     * Synchronized with stop(), so only one caller at a time can replace the worker.
     */
    public synchronized void start(Context ctx, Params p, BluetoothService btService) {
        // Only the first caller's application context is kept; it is used later to obtain the wake
        // lock.
        if (appContext == null) appContext = ctx.getApplicationContext();
        // 设备处于命令阶段时拒绝启动转发
        if (btService != null && btService.isInCommandPhase()) {
            // The rejection comes before stopLocked, so a forwarding session that is already
            // running keeps going.
            Log.w(TAG, "NtripForwarder.start() rejected: device in command phase");
            return;
        }
        // Any previous worker is stopped before the parameters are checked, so a call with bad
        // parameters still ends the current session.
        stopLocked();
        if (p == null || !p.valid()) {
            cur.phase = "参数缺失：服务器IP或挂载点为空";
            cur.lastError = cur.phase;
            post();
            return;
        }
        bluetoothService = btService;
        resetCur();
        cur.running = true;
        cur.phase = "准备连接服务器...";
        post();
        // Set before the thread starts so runLoop's while condition is true on its first check.
        running = true;
        switch (p.brand) {
            case RtkCommandBuilder.BRAND_HC: frameIntervalMs = FRAME_INTERVAL_BD_MS; break;
            // BRAND_HC and BRAND_SOUTH use 2 ms between frames, BRAND_TRIMBLE and BRAND_LEICA use
            // 3 ms, and all others use 1 ms.
            case RtkCommandBuilder.BRAND_TRIMBLE: case RtkCommandBuilder.BRAND_LEICA: frameIntervalMs = FRAME_INTERVAL_P1_MS; break;
            case RtkCommandBuilder.BRAND_SOUTH: frameIntervalMs = FRAME_INTERVAL_BD_MS; break;
            // Any brand not listed above, for example the generic default, gets a 1 ms gap between
            // frames.
            default: frameIntervalMs = 1; break;
        }
        worker = new Thread(() -> runLoop(p), "NtripForward");
        // Daemon status keeps this thread from holding the process alive, and minimum priority
        // keeps it behind UI work.
        worker.setDaemon(true);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    public synchronized void stop() {
        stopLocked();
    }

    /**
     * Needs the instance monitor, which start() and stop() both hold. It clears running,
     * interrupts the worker and closes the socket so a blocked connect or read returns, then waits
     * for the old worker to finish so it cannot write cur after a new run begins.
     */
    private void stopLocked() {
        running = false;
        Thread old = worker;
        if (worker != null) { worker.interrupt(); worker = null; }
        closeSocket();
        // The join is skipped when the worker itself calls this, because a thread that joins
        // itself would wait forever; the join has no timeout.
        if (old != null && old != Thread.currentThread()) {
            try { old.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        // Posts "stopped" only when a run was active, so repeated stop() calls do not post
        // duplicates.
        if (cur.running) {
            cur.running = false;
            cur.connected = false;
            cur.forwarding = false;
            cur.phase = "已停止";
            post();
        }
    }

    /**
     * Clears the byte counters, errors and RTCM statistics for a new run; lastActivityMs starts at
     * the current time rather than zero.
     */
    private void resetCur() {
        cur.totalBytes = 0;
        cur.bytesSinceConnect = 0;
        cur.bytesReceived = 0;
        cur.ringDropped = 0;
        cur.ringOverflow = false;
        cur.reconnectCount = 0;
        cur.lastError = "";
        cur.phase = "";
        cur.connected = false;
        cur.forwarding = false;
        cur.lastActivityMs = System.currentTimeMillis();
        cur.rtcmSummary = "";
        resetRtcmStats();
    }

    private void resetRtcmStats() {
        synchronized (rtcmCounts) {
            rtcmCounts.clear();
            rtcm3Frames = 0;
            rtcmOtherFrames = 0;
            carrierFrames = 0;
            statOnlyFrames = 0;
        }
    }

    /**
     * Frames for which this returns true are counted as carrier frames. Example: 1077 gives base
     * 134 and offset 5, so true; 1074 gives offset 2, so false; 1004 matches the 1001..1012 range.
     */
    private static boolean isCarrierRtcm(int mt) {
        int base = mt / 8;
        if (base >= 134 && base <= 140) {
            int offset = mt % 8;
            return offset >= 4 && offset <= 7;
        }
        if (mt >= 1001 && mt <= 1012) return true;
        if (mt >= 1015 && mt <= 1017) return true;
        return false;
    }

    /**
     * Only consulted for types that isCarrierRtcm rejects, so listed types that also fall in
     * 1001..1012 are counted as carrier frames instead.
     */
    private static boolean isStationaryRtcm(int mt) {
        switch (mt) {
            case 1005: case 1006: case 1007: case 1008: case 1009:
                return true;
            case 1013: case 1019: case 1020: case 1033: case 1042:
                return true;
            case 1044: case 1045: case 1046:
                return true;
            case 1088: case 1089:
                return true;
            default:
                return false;
        }
    }

    /**
     * Scans for the 0xD3 preamble, reads a 10-bit length from the low two bits of the next byte
     * and the byte after it, and treats header, payload and 3 trailing bytes as one frame (len +
     * 6). Example: D3 00 13 gives len 19 and frame size 25. Bytes left over after the last
     * complete frame are saved in carry for the next call.
     */
    private void streamFramesAndSend(byte[] buf, int total) {
        byte[] work = buf;
        int totalSize = total;
        if (carryLen > 0) {
            byte[] merged = new byte[totalSize + carryLen];
            System.arraycopy(carry, 0, merged, 0, carryLen);
            System.arraycopy(buf, 0, merged, carryLen, totalSize);
            work = merged;
            totalSize += carryLen;
        }
        int i = 0;
        // byte i+4 is read only after the whole frame is known to fit, and a frame is at least 9
        // bytes long.
        while (i + 3 < totalSize) {
            if ((work[i] & 0xFF) != 0xD3) { i++; continue; }
            int len = ((work[i + 1] & 0x03) << 8) | (work[i + 2] & 0xFF);
            int frameSize = len + 6;
            // A byte that cannot start a frame moves the scan forward by one, so it resynchronises
            // on the next 0xD3.
            if (len < 3 || len > 2047) { i++; continue; }
            // An incomplete frame stops the scan; its bytes become the carry below.
            if (i + frameSize > totalSize) break;
            // The message type is the first 12 bits of the payload; example: payload bytes 3E D0
            // give 0x3ED0 >> 4 = 1005.
            int rawType = (((work[i + 3] & 0xFF) << 8) | (work[i + 4] & 0xFF)) >> 4;
            rtcm3Frames++;
            Integer count0 = rtcmCounts.get(rawType);
            rtcmCounts.put(rawType, count0 == null ? 1 : count0 + 1);
            if (isCarrierRtcm(rawType)) carrierFrames++;
            else if (isStationaryRtcm(rawType)) statOnlyFrames++;
            // 转发
            BluetoothService svc = bluetoothService;
            // Frames are still counted while Bluetooth is down, but they are dropped rather than
            // written.
            if (svc != null && svc.isConnected()) {
                boolean sent = false;
                byte[] chunk = new byte[frameSize];
                System.arraycopy(work, i, chunk, 0, frameSize);
                try {
                    sent = bluetoothService.writeBytes(chunk);
                    // The sleep after each write spaces frames by frameIntervalMs; if writeBytes
                    // throws, the sleep is skipped.
                    try { Thread.sleep(frameIntervalMs); } catch (Exception ignored) {}
                } catch (Exception ignored) {}
                if (sent) {
                    cur.totalBytes += frameSize;
                    cur.bytesSinceConnect += frameSize;
                    cur.lastActivityMs = System.currentTimeMillis();
                    cur.forwarding = true;
                    cur.phase = "转发RTCM(~" + kbText(cur.totalBytes) + ")";
                } else {
                    cur.forwarding = false;
                    cur.lastError = "蓝牙写入失败";
                }
            }
            i += frameSize;
        }
        int remain = totalSize - i;
        if (remain > 0) {
            // If the tail is longer than the carry buffer, only its first RTCM_CARRY_CAP bytes are
            // kept.
            if (remain > RTCM_CARRY_CAP) remain = RTCM_CARRY_CAP;
            System.arraycopy(work, i, carry, 0, remain);
            carryLen = remain;
        } else {
            carryLen = 0;
        }
    }

    /**
     * Lists at most 8 message types in ascending order, then "..."; for example, with 10 types
     * seen the two highest are left out.
     */
    private String rtcmSummaryText() {
        StringBuilder sb = new StringBuilder(120);
        synchronized (rtcmCounts) {
            long total = rtcm3Frames + rtcmOtherFrames;
            if (total <= 0) return "RTCM: 尚无帧";
            sb.append("RTCM总帧≈").append(total)
                    .append(" 载波观测MSM=").append(carrierFrames)
                    .append(" 站描述/历书=").append(statOnlyFrames)
                    .append(" 其他=").append(rtcmOtherFrames);
            if (!rtcmCounts.isEmpty()) {
                sb.append("\n消息=");
                int showN = 8, n = 0;
                for (Map.Entry<Integer, Integer> e : rtcmCounts.entrySet()) {
                    if (++n > showN) { sb.append("..."); break; }
                    sb.append(e.getKey()).append(":").append(e.getValue()).append(" ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Takes the first 96 bytes at most (fewer if the read was shorter) and shows them twice: as
     * ASCII with '.' for unprintable bytes, and as hex.
     */
    private String sampleText(byte[] buf, int total) {
        int sampleN = Math.min(96, total);
        StringBuilder ascii = new StringBuilder("字节采样(" + sampleN + "B):\n");
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < sampleN; i++) {
            int v = buf[i] & 0xFF;
            hex.append(String.format(Locale.US, "%02X ", v));
            ascii.append(v >= 32 && v < 127 ? (char) v : '.');
        }
        return ascii.toString().trim() + "\n" + hex.toString().trim();
    }

    private boolean btConnected() {
        return bluetoothService != null && bluetoothService.isConnected();
    }

    /**
     * A GGA is valid only if it starts with '$', has a non-empty fix-quality field (index 6) that
     * is not "0", and gives a position whose latitude and longitude both exceed 0.1 degrees in
     * magnitude. Example: a sentence with quality "0" is rejected.
     */
    private boolean hasValidGga() {
        String gga = bluetoothService == null ? null : bluetoothService.latestGga.getValue();
        if (gga == null) return false;
        String t = gga.trim();
        if (t.isEmpty() || !t.startsWith("$")) return false;
        String[] p = t.split(",");
        if (p.length < 7) return false;
        String q0 = p[6].trim();
        if (q0.isEmpty() || q0.equals("0")) return false;
        double[] pos = parseGgaPosition(t);
        if (pos == null) return false;
        if (Math.abs(pos[0]) <= 0.1 || Math.abs(pos[1]) <= 0.1) return false;

        return true;
    }

    /**
     * Returns the raw fix-quality field, or "?" when there is no sentence or it has too few
     * fields.
     */
    private String ggaQuality() {
        String gga = bluetoothService == null ? null : bluetoothService.latestGga.getValue();
        if (gga == null) return "?";
        String[] p = gga.trim().split(",");
        return p.length > 6 ? p[6] : "?";
    }

    /**
     * Holds a partial wake lock for the whole loop and releases it in the outer finally, whichever
     * way the loop ends.
     */
    private void runLoop(Params p) {
        int port = parsePort(p.port);
        PowerManager.WakeLock wl = acquireWakeLock();
        long backoff = BACKOFF_INIT_MS;
        try {
            while (running) {
                // Clears any interrupt flag left set by sleepSafe, so the next connect and sleeps
                // do not fail at once; stop() is detected through running instead.
                Thread.interrupted();
                // 等待 RTK 蓝牙连接：1秒轮询，超过60秒则停止转发
                if (bluetoothService == null || !btConnected()) {
                    long w0 = System.currentTimeMillis();
                    boolean timedOut = false;
                    while (running && bluetoothService != null && !btConnected()) {
                        cur.btConnected = false;
                        cur.connected = false;
                        cur.forwarding = false;
                        cur.phase = "等待蓝牙RTK连接...";
                        post();
                        sleepSafe(1000);
                        // Checked after each 1 s sleep, so the loop gives up after a little more
                        // than 60 s without Bluetooth.
                        if (System.currentTimeMillis() - w0 > 60_000) {
                            cur.lastError = "蓝牙RTK断开超时(>60s)，已自动停止转发";
                            cur.phase = "已停止（蓝牙断开）";
                            cur.running = false;
                            post();
                            running = false;
                            timedOut = true;
                            break;
                        }
                    }
                    if (timedOut) break;
                }
                if (!running) break;
                // Reached when no Bluetooth service was given; the wait loop above does not run in
                // that case.
                if (bluetoothService == null) {
                    cur.lastError = "蓝牙服务未初始化";
                    cur.phase = "已停止";
                    cur.running = false;
                    post();
                    running = false;
                    break;
                }
                cur.btConnected = true;
                Socket s = null;
                boolean fatal = false;
                boolean wasConnected = false;
                try {
                    s = new Socket();
                    // Published before connecting, so closeSocket() in stop() also ends a pending
                    // connect or handshake read and stop() need not wait out their timeouts.
                    synchronized (lock) {
                        if (!running) throw new InterruptedException();
                        socket = s;
                    }
                    s.connect(new InetSocketAddress(p.ip.trim(), port), CONNECT_TIMEOUT_MS);
                    s.setSoTimeout(SOCKET_READ_TIMEOUT_MS);
                    BufferedInputStream br = new BufferedInputStream(s.getInputStream());
                    BufferedOutputStream bw = new BufferedOutputStream(s.getOutputStream());
                    bw.write(buildGetRequest(p.ip.trim(), port, p.user, p.password, p.mount)
                            .getBytes(StandardCharsets.UTF_8));
                    bw.flush();
                    // NTRIP 1 casters answer "ICY 200 OK", while NTRIP 2 casters answer with an
                    // HTTP status line. Example: "HTTP/1.1 401 Unauthorized" parses to 401, and
                    // its message contains "(401)", which the catch below treats as a fatal error.
                    String first = readLine(br);
                    if (first == null) throw new IOException("服务器响应异常(无状态行)");
                    if (!first.contains("ICY 200 OK")) {
                        if (first.startsWith("HTTP/")) {
                            int code;
                            try {
                                code = Integer.parseInt(first.split(" ")[1]);
                            } catch (Exception ignored) {
                                throw new IOException("响应码解析失败: " + first);
                            }
                            if (code != 200) {
                                throw new IOException(httpCodeMeaning(code));
                            }
                        } else {
                            throw new IOException("未识别的服务器响应: " + first);
                        }
                    }
                    String ln;
                    // Skips the response headers up to the blank line, or to end of stream.
                    while ((ln = readLine(br)) != null) { if (ln.isEmpty()) break; }
                    cur.connected = true;
                    cur.bytesSinceConnect = 0;
                    cur.reconnectCount = 0;
                    cur.phase = "已连接NTRIP，等待有效GGA后转发...";
                    cur.lastError = "";
                    // Statistics, the raw sample and the carry are reset for each connection, so
                    // bytes from an earlier stream are never merged with new data.
                    resetRtcmStats();
                    rawCaptured = false;
                    cur.rawSample = "";
                    carryLen = 0;
                    post();
                    wasConnected = true;
                    backoff = BACKOFF_INIT_MS;
                    startSender();
                    // stream() returns normally on end of stream or after a 60 s Bluetooth outage;
                    // the code then continues to the reconnect wait below.
                    stream(p, br, bw);
                    stopSender();
                } catch (InterruptedException ie) {
                    // 被中断：结束转发循环
                    fatal = true;
                } catch (Exception e) {
                    // Errors raised after stop() has cleared running, such as a socket closed by
                    // stop(), are not reported.
                    if (running) {
                        cur.lastError = e.getMessage() == null ? e.toString() : e.getMessage();
                        cur.connected = false;
                        cur.forwarding = false;
                        String err = cur.lastError;
                        // These markers are the texts produced by httpCodeMeaning, so changing
                        // those messages changes which errors stop forwarding.
                        if (err.contains("(401)") || err.contains("(403)")
                                || err.contains("(404)") || err.contains("认证失败")
                                || err.contains("被拒绝") || err.contains("挂载点不存在")) {
                            // 用户/挂载点配置类错误：重试无意义，立即停止转发并保留真实原因显示。
                            cur.running = false;
                            cur.phase = "已停止（账号/挂载点配置错误）";
                            cur.lastError = err + "（重试无意义，已停止，请检查账号/挂载点）";
                            post();
                            running = false;
                            fatal = true;
                        } else {
                            cur.phase = wasConnected ? "差分流中断，准备重连" : "连接失败，准备重连";
                            post();
                        }
                    }
                } finally {
                    if (s != null) {
                        try { s.close(); } catch (Exception ignored) {}
                    }
                    // Clears the shared field only if it still refers to this connection's socket.
                    synchronized (lock) { if (socket == s) socket = null; }
                    cur.connected = false;
                    cur.forwarding = false;
                    if (fatal) break;
                }
                if (!running) break;
                // reconnectCount keeps growing across failed attempts and is set back to zero by
                // the next successful connection.
                if (running) {
                    cur.reconnectCount++;
                    cur.phase = "断线，等待重连(" + (backoff / 1000) + "s)...";
                    post();
                    sleepSafe(backoff);
                    backoff = Math.min(backoff * 2, BACKOFF_MAX_MS);
                }
            }
        } finally {
            if (wl != null && wl.isHeld()) wl.release();
        }
    }

    /**
     * Each pass checks Bluetooth, may upload the latest GGA, updates the forwarding state from GGA
     * validity, then reads up to 8 KB with the socket timeout.
     */
    private void stream(Params p, BufferedInputStream br, BufferedOutputStream bw) throws Exception {
        byte[] buf = new byte[8192];
        long lastGgaSendMs = 0;
        boolean ggaSentOnce = false;
        double lastGgaLat = Double.NaN, lastGgaLon = Double.NaN;
        while (running) {
            boolean btOk = bluetoothService != null && bluetoothService.isConnected();
            if (!btOk) {
                cur.btConnected = false;
                cur.forwarding = false;
                cur.phase = "蓝牙断开，等待重连...";
                post();
                long b0 = System.currentTimeMillis();
                // Waits up to 60 s for Bluetooth to return; if it does not, the method returns and
                // runLoop reconnects to the caster.
                while (running && !bluetoothService.isConnected()) {
                    sleepSafe(1000);
                    if (System.currentTimeMillis() - b0 > 60_000) return;
                }
                if (!running) return;
                cur.btConnected = true;
                cur.phase = "蓝牙已恢复，继续转发...";
                post();
                continue;
            }

            String gga = bluetoothService.latestGga.getValue();
            if (gga != null && !gga.trim().isEmpty()) {
                gga = gga.trim();
                double[] ggaPos = parseGgaPosition(gga);
                long nowMs = System.currentTimeMillis();
                // The first GGA on each connection is sent at once. Example: 400 ms after the last
                // send, a move of 25 m sends again and a move of 5 m waits.
                boolean shouldSend = !ggaSentOnce;
                if (!shouldSend) {
                    if (nowMs - lastGgaSendMs >= GGA_REPORT_INTERVAL_MS) {
                        shouldSend = true;
                    } else if (ggaPos != null && !Double.isNaN(lastGgaLat) && !Double.isNaN(lastGgaLon)
                            && haversineM(lastGgaLat, lastGgaLon, ggaPos[0], ggaPos[1]) > GGA_MOVE_THRESHOLD_M) {
                        shouldSend = true;
                    }
                }
                if (shouldSend) {
                    // The sentence was trimmed above, so it never ends in a newline here and CRLF
                    // is always appended.
                    if (!gga.endsWith("\n")) gga += "\r\n";
                    byte[] out = gga.getBytes(StandardCharsets.US_ASCII);
                    // Write failures are ignored here; a broken connection shows up in the read
                    // below.
                    try { bw.write(out); bw.flush(); } catch (Exception ignored) {}
                    lastGgaSendMs = System.currentTimeMillis();
                    if (ggaPos != null) { lastGgaLat = ggaPos[0]; lastGgaLon = ggaPos[1]; ggaSentOnce = true; }
                    else { ggaSentOnce = true; }
                }
            }
            // Forwarding depends on the receiver having a real fix; phase changes are posted only
            // when the state flips.
            boolean valid = hasValidGga();
            if (valid && !cur.forwarding) {
                cur.forwarding = true;
                cur.phase = "已连接NTRIP，转发RTCM差分...";
                post();
            } else if (!valid && cur.forwarding) {
                cur.forwarding = false;
                cur.phase = "已连接NTRIP，等待有效GGA后转发...";
                post();
            }
            int n;
            try {
                n = br.read(buf);
            } catch (SocketTimeoutException st) {
                // A timeout is not an error; it returns to the top of the loop so the checks above
                // run again.
                continue;
            }
            if (n == -1) { cur.lastError = "服务器断开(EOF)"; return; }
            if (n <= 0) continue;
            cur.bytesReceived += n;
            // Without a valid GGA, received bytes are counted but discarded, and the carry is
            // cleared so a partial frame is not joined to later data.
            if (!valid) { carryLen = 0; post(); continue; }
            streamFramesAndSend(buf, n);
            cur.rtcmSummary = rtcmSummaryText();
            // The raw sample is captured once per connection, from the first block that is
            // forwarded.
            if (!rawCaptured) {
                rawCaptured = true;
                cur.rawSample = sampleText(buf, n);
            }
            post();
        }
    }

    private void startSender() {

    }

    /**
     * Clears the sender fields under senderLock and interrupts any sender thread outside the lock.
     */
    private void stopSender() {
        Thread t;
        synchronized (senderLock) {
            t = senderThread;
            senderThread = null;
            ringBuf = null;
        }
        if (t != null) try { t.interrupt(); } catch (Exception ignored) {}
    }

    private void sendLoop() {
        byte[] tmp = new byte[RTCM_SENDER_SLICE];
        while (running && senderThread != null && !Thread.currentThread().isInterrupted()) {
            if (ringBuf == null) { sleepSafe(10); continue; }
            int n;
            synchronized (senderLock) {
                if (ringBuf == null) { sleepSafe(10); continue; }
                n = ringBuf.read(tmp, RTCM_SENDER_SLICE);
            }
            if (n <= 0) { sleepSafe(10); continue; }
            boolean sent = false;
            BluetoothService svc = bluetoothService;
            if (svc != null && svc.isConnected()) {
                byte[] out = Arrays.copyOf(tmp, n);
                try {
                    sent = bluetoothService.writeBytes(out);
                } catch (Exception ignored) {}
                if (sent) {
                    cur.totalBytes += n;
                    cur.bytesSinceConnect += n;
                    cur.lastActivityMs = System.currentTimeMillis();
                    cur.forwarding = true;
                    cur.phase = "转发RTCM(~" + kbText(cur.totalBytes) + ")";
                } else {
                    cur.forwarding = false;
                    cur.phase = "转发失败(蓝牙写入失败)";
                    cur.lastError = "蓝牙写入失败";
                }
            } else {
                sleepSafe(20);
            }
            post();
        }
    }

    /**
     * Example: "2101 " parses to 2101, while "abc", "0" or "70000" all fall back to
     * DEFAULT_NTRIP_PORT.
     */
    private int parsePort(String s) {
        try {
            int v = Integer.parseInt(s == null ? "" : s.trim());
            if (v > 0 && v <= 65535) return v;
        } catch (Exception ignored) {}
        return DEFAULT_NTRIP_PORT;
    }

    /**
     * Builds an NTRIP 2 request with Basic credentials, base64 of "user:password" with null parts
     * sent as empty. NO_WRAP keeps the value on a single header line. Leading slashes on the mount
     * are removed so the path has exactly one; for example "//RTCM32" becomes "GET /RTCM32".
     */
    private String buildGetRequest(String ip, int port, String user, String pass, String mount) {
        String auth = Base64.encodeToString(
                ((user == null ? "" : user) + ":" + (pass == null ? "" : pass)).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        String m = mount.trim();
        if (m.startsWith("/")) m = m.replaceAll("^/+", "");
        return "GET /" + m + " HTTP/1.1\r\n"
                + "Host: " + ip + ":" + port + "\r\n"
                + "User-Agent: NTRIP ExampleClient/1.0\r\n"
                + "Accept: */*\r\n"
                + "Authorization: Basic " + auth + "\r\n"
                + "Ntrip-Version: Ntrip/2.0\r\n"
                + "\r\n";
    }

    /**
     * The 401, 403 and 404 texts contain the markers runLoop matches to stop retrying.
     */
    private String httpCodeMeaning(int code) {
        switch (code) {
            case 401: return "认证失败(401)：用户名/密码错误或账号无效";
            case 403: return "被拒绝(403)：账号无权访问该挂载点或已到期";
            case 404: return "挂载点不存在(404)：请核对挂载点名";
            default: return "服务器返回 " + code;
        }
    }

    /**
     * A partial wake lock keeps the CPU running while the screen is off. Because it is not
     * reference counted, the single release in runLoop frees it. Any failure, including a missing
     * context, returns null and the loop runs without it.
     */
    private PowerManager.WakeLock acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return null;
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NtripForwarder:keep");
            wl.setReferenceCounted(false);
            wl.acquire();
            return wl;
        } catch (Exception e) {
            return null;
        }
    }

    private void closeSocket() {
        synchronized (lock) {
            if (socket != null) { try { socket.close(); } catch (Exception ignored) {} socket = null; }
        }
    }

    /**
     * Restores the interrupt flag that Thread.sleep clears, so callers can still see the
     * interrupt.
     */
    private void sleepSafe(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    /**
     * postValue may be called from any thread; if several posts happen before the main thread
     * runs, observers get only the latest snapshot.
     */
    private void post() {
        synchronized (lock) {
            Status s = new Status();
            s.running = cur.running;
            s.connected = cur.connected;
            s.forwarding = cur.forwarding;
            s.btConnected = cur.btConnected;
            s.phase = cur.phase;
            s.totalBytes = cur.totalBytes;
            s.bytesSinceConnect = cur.bytesSinceConnect;
            s.bytesReceived = cur.bytesReceived;
            s.ringDropped = cur.ringDropped;
            s.ringOverflow = cur.ringOverflow;
            s.reconnectCount = cur.reconnectCount;
            s.lastError = cur.lastError;
            s.lastActivityMs = cur.lastActivityMs;
            s.rtcmSummary = cur.rtcmSummary;
            s.rawSample = cur.rawSample;
            status.postValue(s);
        }
    }

    /**
     * Example: 900 gives "900B" and 1536 gives "1.5KB".
     */
    private static String kbText(long b) {
        if (b >= 1024) return String.format(Locale.US, "%.1fKB", b / 1024.0);
        return String.valueOf(b) + "B";
    }

    /**
     * Reads latitude, hemisphere, longitude and hemisphere from fields 2 to 5. Example:
     * "4807.038,N,01131.000,E" gives about 48.1173 and 11.5167; S and W make the value negative,
     * and any parse failure returns null.
     */
    private static double[] parseGgaPosition(String sentence) {
        try {
            if (sentence == null || !sentence.startsWith("$")) return null;
            String[] a = sentence.split(",");
            if (a.length < 6) return null;
            String latStr = a[2], latHemi = a[3], lonStr = a[4], lonHemi = a[5];
            if (latStr.isEmpty() || latHemi.isEmpty() || lonStr.isEmpty() || lonHemi.isEmpty()) return null;
            double lat = ddmToDeg(latStr);
            double lon = ddmToDeg(lonStr);
            if ("S".equalsIgnoreCase(latHemi)) lat = -lat;
            if ("W".equalsIgnoreCase(lonHemi)) lon = -lon;
            return new double[]{lat, lon};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts degrees-and-minutes text to decimal degrees; example: 4807.038 gives 48 degrees
     * plus 7.038/60, about 48.1173.
     */
    private static double ddmToDeg(String ddm) {
        double v = Double.parseDouble(ddm);
        int dd = (int) (v / 100);
        double mm = v - dd * 100.0;
        return dd + (mm / 60.0);
    }

    /**
     * Great-circle distance in metres on a sphere of radius 6,371 km.
     */
    private static double haversineM(double lat1, double lon1, double lat2, double lon2) {
        final double R = 6371000.0;
        double rl1 = Math.toRadians(lat1), rl2 = Math.toRadians(lat2);
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(rl1) * Math.cos(rl2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return R * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Reads one byte at a time, drops CR and stops at LF, casting each byte to a char without
     * charset decoding. It returns null only when the stream ends before any character is read.
     */
    private static String readLine(BufferedInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder(64);
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c == '\r') continue;
            sb.append((char) c);
        }
        if (sb.length() == 0 && c == -1) return null;
        return sb.toString();
    }
}
