/*
 * Keeps one receiver connection at a time, over Bluetooth RFCOMM or TCP, and publishes what the
 * receiver sends through the public LiveData fields. connect or connectTcp opens the socket,
 * resets the runtime state, starts the read thread and schedules a 3-second heartbeat. The read
 * thread feeds NmeaParser for standard fixes and splits the same bytes into lines for
 * processNmeaLine, which queues private sentences on a single-thread executor. There, private
 * fixes are cross-checked against a recent GGA before they are published. Every new gpsResult
 * reruns the ground-height and coordinate chain. A loss the user did not ask for starts a
 * token-guarded reconnect chain.
 */
package com.velvono.roadapp.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import com.velvono.roadapp.App;
import com.velvono.roadapp.coord.CoordTransformHelper;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.util.SpeechManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Several threads share this object's fields: the connect thread, the read thread, the
 * private-parse executor, the heartbeat executor, the reconnect thread, the auto-NTRIP threads and
 * the main thread. Most cross-thread flags are volatile. LiveData values are posted from worker
 * threads, so getValue() only shows a value after the main thread has applied the post.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";

    /**
     * isConnected() treats only STATE_CONNECTED as connected. connect and connectTcp post
     * STATE_CONNECTING before their thread starts. disconnectInternal posts STATE_NONE on every
     * teardown.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * This service record is tried first. If it fails, connect falls back to RFCOMM channel 1
     * through createRfcommSocketByChannel.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process. Only
     * the application context is stored, not the caller's context.
     */
    private static BluetoothService instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Only one transport is in use at a time. Wherever the code picks a transport
     * (currentInputStream, isTransportActive, the heartbeat's timeout check), a non-null tcpSocket
     * means TCP. Otherwise the Bluetooth socket is used.
     */
    private BluetoothSocket socket;
    private volatile Socket tcpSocket;
    private OutputStream outputStream;
    private volatile Thread readThread;
    private Thread connectThread;
    private BroadcastReceiver discoveryReceiver;

    // 最近一次成功连接的目标（用于断线重连）
    private volatile BluetoothDevice lastConnectedDevice;
    /**
     * Each successful connect records its target and clears the other kind: connect clears
     * lastTcpHost, and connectTcp clears lastConnectedDevice. The reconnect loop retries the
     * Bluetooth device first, then the TCP host, and gives up if neither is set.
     */
    private volatile String lastTcpHost;
    private volatile int lastTcpPort;

    public final MutableLiveData<Integer> state = new MutableLiveData<>(STATE_NONE);
    public final MutableLiveData<NmeaParser.GpsResult> gpsResult = new MutableLiveData<>();
    /** 归一化后的解算坐标：原生解算 + 立杆高处理 + 配置坐标转换 */
    public final MutableLiveData<NormalizedPosition> normalizedPosition = new MutableLiveData<>();
    public final MutableLiveData<List<BluetoothDevice>> discoveredDevices =
            new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<String> connectedDeviceName = new MutableLiveData<>("");
    /**
     * The byte count comes from a local total inside each read thread. A new connection therefore
     * restarts it from zero, while the line and sentence counters go through inc() and are only
     * cleared by kickstartRtk.
     */
    public final MutableLiveData<Long> rawBytesReceived = new MutableLiveData<>(0L);
    public final MutableLiveData<Long> nmeaLineCount = new MutableLiveData<>(0L);
    public final MutableLiveData<Long> ggaCount = new MutableLiveData<>(0L);
    public final MutableLiveData<Long> gnposCount = new MutableLiveData<>(0L);
    public final MutableLiveData<Long> gnposParsedCount = new MutableLiveData<>(0L);
    public final MutableLiveData<Long> gnposValidCount = new MutableLiveData<>(0L);
    public final MutableLiveData<String> latestGga = new MutableLiveData<>("");
    public final MutableLiveData<String> latestGnpos = new MutableLiveData<>("");
    public final MutableLiveData<String> nmeaTypes = new MutableLiveData<>("");
    public final MutableLiveData<String> detectedProtocol = new MutableLiveData<>("");
    public final MutableLiveData<String> recentNmeaLines = new MutableLiveData<>("");
    // Separate logs for debug panes
    public final MutableLiveData<String> standardNmeaLog = new MutableLiveData<>("");
    public final MutableLiveData<String> privateNmeaLog = new MutableLiveData<>("");
    public final MutableLiveData<String> binaryNmeaLog = new MutableLiveData<>("");
    /** 各日志的文本由读线程持有：一次读到的几行连续 postValue 时 getValue() 还是旧值 */
    private final Map<MutableLiveData<String>, String> logTexts = new ConcurrentHashMap<>();
    /** 各计数由写入线程持有，原因同上 */
    private final Map<MutableLiveData<Long>, Long> counters = new ConcurrentHashMap<>();
    /** 当前连接接收机厂商（通过设备名、语句头或查询回执识别） */
    public final MutableLiveData<Integer> detectedBrand = new MutableLiveData<>(RtkCommandBuilder.BRAND_GENERIC);

    /** IMU 支持开关（见 refreshImuSupport）。 */
    public final MutableLiveData<Boolean> imuSupported = new MutableLiveData<>(false);

    // 工作模式/差分源状态（基站/流动站）
    public final MutableLiveData<DeviceWorkMode> deviceWorkMode = new MutableLiveData<>(new DeviceWorkMode());

    /** 设备基础信息；重新开始采集时清空。 */
    public final MutableLiveData<NmeaParser.DeviceInfo> deviceInfo = new MutableLiveData<>(null);
    // IMU 姿态数据
    public final MutableLiveData<NmeaParser.ImuResult> imuResult = new MutableLiveData<>();

    // 差分源状态（用于电台/网络是否连接提示）
    public final MutableLiveData<DiffSourceStatus> diffSourceStatus = new MutableLiveData<>(new DiffSourceStatus());

    /** 立杆高（键 rtk_pole_height，默认 1.25） */
    private final MutableLiveData<String> poleHeight = new MutableLiveData<>("1.25");

    /**
     * The read thread uses this one parser through feed/parseNext, the private-parse executor uses
     * it through parseDeviceStatus/parsePrivateLine, and kickstartRtk resets it from the caller's
     * thread.
     */
    private final NmeaParser nmeaParser = new NmeaParser();
    // 设备是否上报过 IMU 语句（参与 refreshImuSupport 判定）
    private volatile boolean imuSentenceSeen = false;
    // 连接状态
    private volatile boolean standardNmeaReceived = false;
    /**
     * Set on every GGA and on connect. The heartbeat compares it with STANDARD_GGA_RESEND_MS to
     * decide whether to resend the standard NMEA enable commands. disconnectInternal sets it to 0.
     */
    private volatile long lastStandardGgaTime = 0L;

    // 断线检测：最后一次收到数据的时间
    private volatile long lastDataTime = 0L;
    /** 上次发送标准 NMEA 开启命令的时间（心跳节流） */
    private volatile long lastJascSendTime = 0L;
    // 断线后自动重连所需状态
    private volatile boolean userIntendedDisconnect = false;
    /** 重连宽限期 deadline（ms 时间戳）；==0 表示当前不在重连链中 */
    private volatile long reconnectDeadlineMs = 0;
    /** 下一次重连等待时长；按退避 2x 放大, 上限 5s */
    private volatile long reconnectWaitMs = 1000;
    /** 单调递增 token; 用户主动 connect/disconnect 时 +1, 让旧 reconnectLoop 线程自行退出 */
    private volatile int reconnectToken = 0;
    // 指令阶段标志：为 true 时 send() 不受 RTCM 转发抑制，writeBytes() 被拒绝
    private volatile boolean commandPhase = false;
    // ---- MODE 同步查询状态（sendModeQueryAndWait 用）----
    /** 非 null 表示有待响应的查询 */
    private volatile String pendingModeQuery = null;
    /** 当前查询期望的回执，null=任意回执 */
    private volatile String pendingModeQueryExpected = null;
    /** 同步锁（wait/notify） */
    private final Object modeQueryLock = new Object();
    /** 本轮查询收到的回执 */
    private volatile String lastModeQueryReply = null;

    // 自动启动外网差分的标志
    private volatile boolean autoNtripStarted = false;

    // 分包（fragmented）NMEA 组装缓冲
    private final StringBuilder pendingNmea = new StringBuilder();
    /** 为 true 时由读线程在处理下一块数据前清空 pendingNmea */
    private volatile boolean pendingNmeaResetRequested = false;
    /**
     * When the fragment buffer grows past this many characters without forming a sentence with a
     * valid checksum, the read thread moves it to the binary log and starts over.
     */
    private static final int NMEA_FRAGMENT_MAX = 512;

    // 厂商识别 / 查询状态
    private volatile int brandConfirmedBySentence = RtkCommandBuilder.BRAND_GENERIC;   // 查询回执已确认的品牌
    /**
     * brandQueryTarget only changes when a sentence points to a different brand. This keeps a run
     * of same-brand sentences from restarting the query count.
     */
    private volatile int brandQueryTarget = RtkCommandBuilder.BRAND_GENERIC;           // 待查询确认的品牌
    private volatile int brandQuerySendCount = 0;        // 已发次数（上限 BRAND_MAX_QUERY_COUNT）
    /**
     * Compared against BRAND_QUERY_RESEND_MS by the heartbeat. It is written only when
     * sendBrandQuery actually goes past its guards.
     */
    private volatile long brandQueryLastSendTime = 0L;   // 上次发送时间（心跳节流）

    // 单线程执行器：私有 NMEA 解析在此队列串行处理，避免阻塞 readThread 接收循环
    private final ExecutorService privateParseExecutor =
            Executors.newSingleThreadExecutor();

    // 单线程执行器：RTK 心跳、状态重发、断线检测统一调度在这里
    private final ScheduledExecutorService rtkHeartbeatExecutor =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Only one periodic task exists at a time: scheduleRtkHeartbeat always cancels the previous
     * one before scheduling a new one.
     */
    private ScheduledFuture<?> rtkHeartbeatTask;
    /**
     * Reading this field and setting it to null both happen in cancelReconnectLoopInternal. The
     * loop thread also sets it to null when it ends on its own.
     */
    private Thread reconnectThread;

    /**
     * This works together with JASC_RESEND_MIN_MS. If GGA stops at t=0, the first heartbeat tick
     * after t=10 s sends the enable commands. No further send happens until 60 s after that send,
     * even if GGA is still missing.
     */
    private static final long STANDARD_GGA_RESEND_MS = 10_000L;
    // 等待有效 GGA 后再启动外网差分的最长时间
    private static final long AUTO_NTRIP_WAIT_GGA_MS = 30_000L;
    // 标准 NMEA 开启命令的重发节流窗口
    private static final long JASC_RESEND_MIN_MS = 60_000L;
    // 品牌查询后等待回执的窗口（超时才重发，到上限则停止）
    private static final long BRAND_QUERY_RESEND_MS = 5_000L;
    /**
     * sendBrandQuery refuses to send once the count reaches this cap. A confirming query reply
     * sets the count straight to the cap, which also stops the heartbeat from resending.
     */
    private static final int BRAND_MAX_QUERY_COUNT = 3;
    // 连接超时：连续多久未收到任何数据，认为连接已断
    private static final long CONNECTION_LOST_TIMEOUT_MS = 15_000L;
    // 有效 POS 到达后，此时长内的标准语句结果不再发布
    private static final long POS_ACTIVE_MS = 2000L;

    /**
     * Quality text comes from the parser, so this and buildQualityColor use the same
     * classification.
     */
    public static String buildQualityText(int q) {
        return NmeaParser.qualityText(q);
    }

    /**
     * Maps NmeaParser.classifyQuality classes 4, 3 and 2 to three fixed color ints. Every other
     * class, including 0, falls to the default color.
     */
    public static int buildQualityColor(int q) {
        switch (NmeaParser.classifyQuality(q)) {
            case 4:
                return 0xFF388E3C;
            case 3:
                return 0xFFFF9800;
            case 2:
                return 0xFFE53935;
            default:
                return 0xFF888888;
        }
    }

    /**
     * Set before adapter.startDiscovery(). It is cleared by ACTION_DISCOVERY_FINISHED or
     * cancelDiscovery, and while it is set, repeated startDiscovery calls do nothing.
     */
    private boolean discovering;

    // SharedPreferences 只弱引用监听器，需在此持有
    private final SharedPreferences.OnSharedPreferenceChangeListener baseTranslateListener;
    /**
     * Reacts only to the key diff_source in the default preferences. Other keys in that file do
     * not recompute the status.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener diffSourceListener;

    /**
     * Runs once, from getInstance. observeForever and setValue must run on the main thread, so the
     * first getInstance call has to come from the main thread.
     */
    private BluetoothService(Context context) {
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String saved = prefs.getString("rtk_pole_height", "1.25");
        // A missing or empty stored pole height falls back to "1.25". Any other text is kept as
        // is, and getPoleHeight turns unparsable text into 0.
        poleHeight.setValue(saved != null && !saved.isEmpty() ? saved : "1.25");
        // 全站仪品牌只存在解析器单例里：按「全站仪连接」中保存的型号恢复
        TotalStationParser.getInstance().setBrand(this.context.getSharedPreferences("survey_station",
                Context.MODE_PRIVATE).getInt("ts_brand", TotalStationParser.BRAND_GENERIC));
        // 每次原生解算更新都跑归一化链路
        gpsResult.observeForever(this::recomputeNormalizedPosition);
        // 坐标配置或立杆高变化时，对最新原生解算重新跑归一化链路
        App.setCoordSettingListener(setting -> {
            // A coordinate-setting change reruns the chain on the last raw fix, so the engineering
            // coordinates follow the new setting without waiting for the next sentence.
            NmeaParser.GpsResult raw = gpsResult.getValue();
            if (raw != null) recomputeNormalizedPosition(raw);
        });
        // Any key change in the base_translate preferences reruns the chain on the last raw fix.
        baseTranslateListener = (sp, key) -> {
            NmeaParser.GpsResult raw = gpsResult.getValue();
            if (raw != null) recomputeNormalizedPosition(raw);
        };
        context.getSharedPreferences("base_translate", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(baseTranslateListener);
        // Pole height changes the ground correction, so each new value reruns the chain on the
        // last fix.
        poleHeight.observeForever(v -> {
            NmeaParser.GpsResult raw = gpsResult.getValue();
            if (raw != null) recomputeNormalizedPosition(raw);
        });
        // Forwarder status changes drive the network-differential (外网) flag in diffSourceStatus.
        NtripForwarder.getInstance().status.observeForever(s -> computeDiffSourceStatus());
        diffSourceListener = (sp, key) -> {
            if ("diff_source".equals(key)) computeDiffSourceStatus();
        };
        PreferenceManager.getDefaultSharedPreferences(this.context).registerOnSharedPreferenceChangeListener(diffSourceListener);
    }

    /**
     * 归一化链路：地面高改正 → 按当前坐标配置把 WGS84 转换到工程坐标 → 发布。
     */
    private void recomputeNormalizedPosition(NmeaParser.GpsResult raw) {
        // Copies the raw fix, subtracts the active ground correction and transforms it with the
        // current setting. Example: altitude 105.30, pole 1.25 and antenna offset 0.10 give a
        // correction of 1.35 and a ground altitude of 103.95. For a POS source judged to be at the
        // pole tip, the correction is 0 and the ground altitude stays 105.30.
        if (raw == null) return;
        NormalizedPosition np = new NormalizedPosition();
        np.wgs84Lat = raw.latitude;
        np.wgs84Lon = raw.longitude;
        np.wgs84Alt = raw.altitude;
        np.qualityNum = raw.qualityNum;
        np.satelliteCount = raw.satelliteCount;
        np.timestamp = System.currentTimeMillis();

        // 地面高 = 原生高程 - 当前地面高改正（见 getActiveGroundCorrection）
        double groundCorr = getActiveGroundCorrection();
        np.wgs84GroundAlt = raw.altitude - groundCorr;

        // 按当前坐标配置把 WGS84 坐标转换为工程坐标
        CoordSetting cs = App.getCurrentCoordSetting();
        // A latitude or longitude within 1e-8 degrees of zero is treated as no fix. In that case,
        // or with no setting, the engineering fields stay NaN while the WGS84 fields are still
        // published.
        if (cs != null && Math.abs(raw.latitude) > 1e-8 && Math.abs(raw.longitude) > 1e-8) {
            try {
                // The transform is called twice: once with the raw altitude for X, Y and the raw
                // height, and once with the ground altitude, keeping only its height.
                double[] enh = CoordTransformHelper.wgs84ToEngineering(
                        cs, raw.latitude, raw.longitude, raw.altitude);
                np.engX = enh[0];
                np.engY = enh[1];
                np.engRawH = enh[2];
                np.engGroundH = CoordTransformHelper.wgs84ToEngineering(
                        cs, raw.latitude, raw.longitude, np.wgs84GroundAlt)[2];
                np.coordSettingProjectId = cs.projectId;
            } catch (Throwable t) {
                Log.w(TAG, "归一化坐标转换失败: " + t.getMessage());
            }
        }

        // postValue is used because this runs both from main-thread observers and from preference
        // listeners.
        normalizedPosition.postValue(np);
    }

    /**
     * 归一化后的解算结果：WGS84 原生解算 + 地面高 + 配置坐标系下的工程坐标
     */
    public static class NormalizedPosition {
        // ---- 原始 WGS84 ----
        /** WGS84 原生纬度 (°) */
        public double wgs84Lat = Double.NaN;
        /** WGS84 原生经度 (°) */
        public double wgs84Lon = Double.NaN;
        /** WGS84 原生高程 */
        public double wgs84Alt = Double.NaN;
        /** WGS84 地面高（原生高程减地面高改正） */
        public double wgs84GroundAlt = Double.NaN;

        // ---- 配置坐标投影系 ----
        /** 配置投影系 X (m) */
        public double engX = Double.NaN;
        /** 配置投影系 Y (m) */
        public double engY = Double.NaN;
        /** 配置投影系原始高 H (m) */
        public double engRawH = Double.NaN;
        /** 配置投影系地面高 H (m) */
        public double engGroundH = Double.NaN;

        // ---- 元数据 ----
        /** 定位质量 */
        public int qualityNum = 0;
        /** 卫星数 */
        public int satelliteCount = 0;
        /** 构造时戳 (ms) */
        public long timestamp = 0;
        /** 所用坐标配置的 projectId */
        public long coordSettingProjectId = 0;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized BluetoothService getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothService(context.getApplicationContext());
        }
        return instance;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns an empty list when there is no adapter. On Android 12 (API 31) and later, it also
     * returns an empty list when BLUETOOTH_CONNECT is not granted. Below that level, the
     * permission result is ignored.
     */
    @SuppressLint("MissingPermission")
    public List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> list = new ArrayList<>();
        if (adapter == null) return list;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return list;
        }

        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        if (paired != null) {
            list.addAll(paired);
        }
        return list;
    }

    @SuppressLint("MissingPermission")
    public void startDiscovery() {
        // Returns early without an adapter or while a scan is already marked as running, so the
        // list is not cleared mid-scan.
        if (adapter == null || discovering) return;

        // Clears the current list in place and posts the same instance, so observers see an empty
        // list before new results arrive.
        discoveredDevices.getValue().clear();
        discoveredDevices.postValue(discoveredDevices.getValue());

        if (discoveryReceiver == null) {
            // The receiver is registered only once, on the first scan, and reused for later scans.
            // destroy unregisters it.
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Devices with no name are skipped, and duplicates are found by address.
                        // Each new device is added to a copy of the list, so every post carries a
                        // new list instance.
                        if (device != null && device.getName() != null) {
                            List<BluetoothDevice> current = new ArrayList<>(discoveredDevices.getValue());
                            boolean already = false;
                            for (BluetoothDevice d : current) {
                                if (d.getAddress().equals(device.getAddress())) {
                                    already = true;
                                    break;
                                }
                            }
                            if (!already) {
                                current.add(device);
                                discoveredDevices.postValue(current);
                            }
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        discovering = false;
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(discoveryReceiver, filter);
        }

        discovering = true;
        adapter.startDiscovery();
    }

    @SuppressLint("MissingPermission")
    public void cancelDiscovery() {
        // Does nothing unless the discovering flag is set. The flag is cleared even if
        // cancelDiscovery throws.
        if (adapter != null && discovering) {
            try {
                adapter.cancelDiscovery();
            } catch (Exception e) {
                Log.e(TAG, "cancelDiscovery error", e);
            }
            discovering = false;
        }
    }

    @SuppressLint("MissingPermission")
    public void connect(BluetoothDevice device) {
        // Order matters. Bumping the token makes any running reconnect loop exit, clearing
        // userIntendedDisconnect lets later losses reconnect, and disconnectInternal tears down
        // the old link, posting STATE_NONE, before STATE_CONNECTING is posted. When the reconnect
        // loop itself calls this, the bump also ends that loop; a failure here starts the next
        // attempt.
        cancelDiscovery();
        // 用户主动连接: 取消所有进行中的重连链(旧 token 让旧链自然退出)
        reconnectToken++;
        userIntendedDisconnect = false;
        cancelReconnectLoopInternal();
        disconnectInternal();
        state.postValue(STATE_CONNECTING);

        connectThread = new Thread(() -> {
            BluetoothSocket tmp = null;
            try {
                // If permission is missing, the state goes back to NONE and the method returns
                // without starting a reconnect.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    state.postValue(STATE_NONE);
                    return;
                }
                String deviceName = device.getName();
                if (deviceName == null) {
                    deviceName = device.getAddress();
                }
                // 连接时先按设备名识别厂商
                detectedBrand.postValue(RtkCommandBuilder.detectBrandFromName(deviceName));
                refreshImuSupport();

                // 蓝牙连接两路兜底：
                //   1) 首选标准 SPP UUID
                //   2) 失败时通过反射回退到 RFCOMM channel 1
                Exception lastException = null;
                // First attempt: the standard SPP service record. Any exception clears tmp, so the
                // channel-1 fallback runs.
                try {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    tmp.connect();
                    Log.i(TAG, ">>> SPP_UUID connected SUCCESS <<<");
                } catch (Exception e) {
                    lastException = e;
                    tmp = null;
                    Log.w(TAG, "SPP_UUID connect fail: " + e.getMessage());
                }
                if (tmp == null) {
                    try {
                        // createRfcommSocketByChannel returns null on reflection failure. Then tmp
                        // stays null and the IOException below is thrown with the last recorded
                        // error.
                        BluetoothSocket fallback = createRfcommSocketByChannel(device, 1);
                        if (fallback != null) {
                            fallback.connect();
                            tmp = fallback;
                            Log.i(TAG, ">>> RFCOMM ch=1 connected SUCCESS (fallback) <<<");
                        }
                    } catch (Exception e2) {
                        lastException = e2;
                        Log.w(TAG, "RFCOMM ch=1 fallback fail: " + e2.getMessage());
                    }
                }
                if (tmp == null) {
                    throw new IOException("BT connect fail" + (lastException != null
                            ? ": " + lastException.getMessage() : ""));
                }

                // The socket and output stream are set before startReadThread, because the read
                // thread gets its input stream from these fields. resetAllPrivateRuntimeState also
                // runs before any data is read.
                socket = tmp;
                outputStream = tmp.getOutputStream();
                resetAllPrivateRuntimeState();
                startReadThread();
                connectedDeviceName.postValue(deviceName);
                acquireKeepAwake();
                state.postValue(STATE_CONNECTED);
                Log.d(TAG, "Connected to " + deviceName);
                // Recording the device and resetting the backoff after a success ends the current
                // reconnect chain. The next loss starts a fresh 60 s grace period.
                lastConnectedDevice = device;
                lastTcpHost = null;
                // 连接成功 → 重置退避状态
                reconnectDeadlineMs = 0;
                reconnectWaitMs = 1000;
                autoNtripStarted = false;
                computeDiffSourceStatus();
                // 状态发布后（主线程）按已保存的手簿差分参数自动启动外网差分
                new Handler(Looper.getMainLooper()).post(this::autoStartNtripIfConfigured);
                // Seeded here so the heartbeat's 15 s silence check counts from the connection.
                // While lastDataTime is 0, the check is skipped.
                lastDataTime = System.currentTimeMillis();
                lastStandardGgaTime = System.currentTimeMillis();
                scheduleRtkHeartbeat();
            } catch (IOException e) {
                Log.e(TAG, "Connect failed", e);
                // A socket that was created but failed to connect is closed.
                // handleUnexpectedDisconnect then tears down and starts or continues the reconnect
                // chain.
                if (tmp != null) { try { tmp.close(); } catch (IOException ignored) {} }
                socket = null;
                handleUnexpectedDisconnect("连接失败：" + e.getMessage());
            }
        }, "BluetoothConnectThread");
        connectThread.start();
    }

    /**
     * Same sequence as connect, but with a plain socket and an 8000 ms connect timeout. This path
     * does not cancel Bluetooth discovery, and the heartbeat is scheduled before STATE_CONNECTED
     * is posted; its first tick comes 3 s later.
     */
    public void connectTcp(final String host, final int port) {
        // 用户主动连接: 取消所有进行中的重连链
        reconnectToken++;
        userIntendedDisconnect = false;
        cancelReconnectLoopInternal();
        disconnectInternal();
        state.postValue(STATE_CONNECTING);

        connectThread = new Thread(() -> {
            Socket tmp = new Socket();
            try {
                tmp.connect(new InetSocketAddress(host, port), 8000);
                tcpSocket = tmp;
                outputStream = tcpSocket.getOutputStream();
                resetAllPrivateRuntimeState();
                startReadThread();
                connectedDeviceName.postValue(host + ":" + port);
                lastDataTime = System.currentTimeMillis();
                lastStandardGgaTime = System.currentTimeMillis();
                scheduleRtkHeartbeat();
                acquireKeepAwake();
                state.postValue(STATE_CONNECTED);
                Log.d(TAG, "TCP connected to " + host + ":" + port);
                // Recording the TCP target and clearing the device makes the reconnect loop choose
                // connectTcp next time.
                lastConnectedDevice = null;
                lastTcpHost = host;
                lastTcpPort = port;
                // 连接成功 → 重置退避状态
                reconnectDeadlineMs = 0;
                reconnectWaitMs = 1000;
                autoNtripStarted = false;
                computeDiffSourceStatus();
                new Handler(Looper.getMainLooper()).post(this::autoStartNtripIfConfigured);
            } catch (IOException e) {
                Log.e(TAG, "TCP connect failed", e);
                try { tmp.close(); } catch (IOException ignored) {}
                tcpSocket = null;
                handleUnexpectedDisconnect("连接失败：" + e.getMessage());
            }
        }, "TcpConnectThread");
        connectThread.start();
    }

    /** 复位品牌查询、分包缓冲与 POS 高程语义等运行期状态 */
    private void resetAllPrivateRuntimeState() {
        brandConfirmedBySentence = RtkCommandBuilder.BRAND_GENERIC;
        brandQueryTarget = RtkCommandBuilder.BRAND_GENERIC;
        brandQuerySendCount = 0;
        brandQueryLastSendTime = 0;
        lastJascSendTime = 0;      // 允许立即重发标准 NMEA 开启命令
        pendingNmeaResetRequested = true;
        posSemantic = RtkElevationProfile.posIsPoleTip(getDeviceModel(), getEffectiveBrand())
                ? SEM_POLE_TIP : SEM_ANTENNA;
        // Sample windows and retry counters restart, so a classification from a previous device
        // cannot carry over.
        posDiffAcc = 0; posDiffCount = 0; posDiffRetry = 0; posDiffLastGuess = SEM_ANTENNA;
        activeSourceType = "GGA";
    }

    /**
     * Reset parser, counters and all parsed state; when connected,
     * restart the RTK heartbeat.
     */
    public void kickstartRtk() {
        // 1) 清空解析器与定位相关状态
        nmeaParser.reset();
        lastValidPositionTime = 0;
        standardNmeaReceived = false;
        lastStandardGgaTime = System.currentTimeMillis();
        resetAllPrivateRuntimeState();
        // 清空所有解析/统计 LiveData，让 UI 立刻显示"无数据"状态
        rawBytesReceived.postValue(0L);
        nmeaLineCount.postValue(0L);
        ggaCount.postValue(0L);
        gnposCount.postValue(0L);
        gnposParsedCount.postValue(0L);
        gnposValidCount.postValue(0L);
        latestGga.postValue("");
        latestGnpos.postValue("");
        nmeaTypes.postValue("");
        detectedProtocol.postValue("");
        recentNmeaLines.postValue("");
        standardNmeaLog.postValue("");
        privateNmeaLog.postValue("");
        binaryNmeaLog.postValue("");
        logTexts.clear();
        counters.clear();
        imuSentenceSeen = false;
        imuSupported.postValue(false);
        imuResult.postValue(null);
        // POS/GGA 交叉检查状态
        lastValidPosTime = 0; lastGgaResult = null; lastGgaTimeMs = 0;
        posAltAcc = 0; posLatAcc = 0; posLonAcc = 0;
        posBaselineCount = 0; posAltOffsetBase = 0; posLatOffsetBase = 0; posLonOffsetBase = 0;
        // 工作模式与设备信息：清空残留
        deviceWorkMode.postValue(new DeviceWorkMode());
        deviceInfo.postValue(null);

        if (!isConnected()) return;

        // 2) 重新启动周期心跳
        scheduleRtkHeartbeat();
    }

    /** 发送标准 NMEA 开启命令，不改设备模式。 */
    public void sendStandardNmeaEnableCommands() {
        // Each command goes through send, so all of them are dropped while RTCM forwarding is
        // active outside the command phase.
        for (String c : RtkCommandBuilder.buildStandardNmeaEnableCommands()) {
            send(c);
        }
    }

    /**
     * 用户是否在设置里手动选择了具体品牌（非"自动"/"通用"）。
     */
    private boolean userBrandSelected() {
        // Empty, "自动", "auto", "通用" and "generic" count as not selected. The comparison is made
        // after trimming, and the English words are matched case-insensitively.
        String code = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("device_model", "自动");
        if (code == null) return false;
        String t = code.trim();
        return !(t.isEmpty() || t.equals("自动") || t.equalsIgnoreCase("auto")
                || t.equals("通用") || t.equalsIgnoreCase("generic"));
    }

    /**
     * 向设备发送品牌查询命令；用户已手动选择品牌时不发送。
     */
    private void sendBrandQuery(int brand) {
        // Stops early for BRAND_GENERIC, a manual brand choice, the send cap or a brand with no
        // query command. The count and time are updated after send, whatever send returned.
        if (brand == RtkCommandBuilder.BRAND_GENERIC) return;
        if (userBrandSelected()) return;
        // 达到上限后停止重发
        if (brandQuerySendCount >= BRAND_MAX_QUERY_COUNT) return;
        String q = RtkCommandBuilder.buildBrandQueryCommand(brand);
        if (q == null) return;
        send(q);
        brandQuerySendCount++;
        brandQueryLastSendTime = System.currentTimeMillis();
        Log.d(TAG, "Brand query " + brandQuerySendCount + "/" + BRAND_MAX_QUERY_COUNT
                + " -> " + RtkCommandBuilder.getModelDisplay(brand));
    }

    /**
     * 当前生效品牌：由 RtkCommandBuilder.resolveBrand 按用户设置与识别结果决定。
     */
    public int getEffectiveBrand() {
        // Reads the preference on every call, so a settings change takes effect at the next call
        // without a restart.
        String code = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("device_model", "自动");
        Integer det = detectedBrand.getValue();
        return RtkCommandBuilder.resolveBrand(code, det == null ? RtkCommandBuilder.BRAND_GENERIC : det);
    }

    /**
     * 重新计算 IMU 支持：设备上报过 IMU 语句，或生效品牌支持 IMU。
     */
    public void refreshImuSupport() {
        // IMU support stays on once an IMU sentence has been seen on this connection, even if the
        // effective brand does not support IMU. kickstartRtk clears that flag.
        boolean val = imuSentenceSeen
                || RtkCommandBuilder.supportsImu(getEffectiveBrand());
        imuSupported.postValue(val);
    }

    public MutableLiveData<String> getPoleHeightLiveData() { return poleHeight; }

    /**
     * Unparsable or empty text gives 0. For example, " 1.25 " gives 1.25, while "" or "abc" gives
     * 0, which also drops the pole from the ground correction.
     */
    public double getPoleHeight() {
        String s = poleHeight.getValue();
        if (s == null) return 0;
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }

    /**
     * Uses setValue, so it must be called on the main thread. The poleHeight observer then reruns
     * the chain, and a null value is stored as "".
     */
    public void setPoleHeight(String v) {
        if (v == null) v = "";
        poleHeight.setValue(v);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("rtk_pole_height", v).apply();
    }

    /** 当前设备型号名（键 device_model） */
    private String getDeviceModel() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("device_model", "自动");
    }

    /** 天线偏移量（按设备型号与生效品牌） */
    public double getAntennaOffset() {
        return RtkElevationProfile.antennaOffset(getDeviceModel(), getEffectiveBrand());
    }

    // ====== 立杆高语义 ======

    /** 语句类型是否属于 POS 类定位语句。 */
    private static boolean isPosSentence(String st) {
        // Examples: "GNPOS" matches by its suffix, and "GPNTR" matches exactly. "PTNL,GGK" matches
        // but "PTNL,PJK" does not, and "XX,POS" matches by the field after the first comma. "GGA"
        // does not match.
        if (st == null || st.isEmpty()) return false;
        int comma = st.indexOf(',');
        String head = comma > 0 ? st.substring(0, comma) : st;
        if (head.endsWith("POS")) return true;
        if (head.equals("GPNTR")) return true;
        if (head.equals("PTNL")) {                     // 仅 PTNL,GGK 计入
            String rest = comma > 0 ? st.substring(comma + 1) : "";
            int c2 = rest.indexOf(',');
            String sub = c2 > 0 ? rest.substring(0, c2) : rest;
            return sub.equals("GGK");
        }
        if (comma > 0 && st.substring(comma + 1).equals("POS")) return true;
        return false;
    }

    /** true=当前 POS 高程按杆尖处理 */
    public boolean isCurrentPosPoleTip() { return posSemantic == SEM_POLE_TIP; }

    /** 最近一条有效定位的源语句类型（默认 "GGA"）。 */
    public String getActiveSourceType() { return activeSourceType; }

    /**
     * 当前地面高改正：立杆高 + 天线偏移；POS 源且按杆尖处理时为 0。
     */
    public double getActiveGroundCorrection() {
        // Example: pole 2.00 and offset 0.10 give 2.10. If the active source is a POS sentence and
        // the POS height is judged to be at the pole tip, the result is 0.0 and the height is used
        // as is.
        double pole = getPoleHeight(), antennaOffset = getAntennaOffset();
        if (isPosSentence(activeSourceType) && isCurrentPosPoleTip()) return 0.0;
        return antennaOffset + pole;
    }

    // POS 高程语义分类：每 POS_DIFF_SAMPLES 个样本求 |GGA高-POS高| 均值，
    // ≤POS_DIFF_RX_MAX_M 判为天线，否则判为杆尖；连续 POS_DIFF_CONFIRM 个窗口同判才切换。
    private static final int SEM_ANTENNA = 0, SEM_POLE_TIP = 1;
    /**
     * Example window: differences of 0.05, 0.08, 0.10 and 0.09 average 0.08, which is at or below
     * 0.12, so the window is judged antenna height. A mean of 1.3 would be judged pole tip.
     */
    private static final int POS_DIFF_SAMPLES = 4;
    private static final int POS_DIFF_CONFIRM = 2;
    private static final double POS_DIFF_RX_MAX_M = 0.12;

    /**
     * Read from any thread through isCurrentPosPoleTip. The accumulators below are only changed on
     * the private-parse executor and by resetAllPrivateRuntimeState.
     */
    private volatile int posSemantic = SEM_ANTENNA;
    private double posDiffAcc = 0;
    private int posDiffCount = 0;
    private int posDiffRetry = 0, posDiffLastGuess = SEM_ANTENNA;
    // 最近一条有效定位的源语句类型
    private volatile String activeSourceType = "GGA";

    /**
     * 用 GGA 与 POS 高程差对 POS 高程语义（天线/杆尖）分类；不可靠帧跳过。
     */
    private void classifyPosSemantic(double ggaAlt, double posAlt, boolean hasDiff) {
        // Example: the current state is ANTENNA. A window mean of 1.4 guesses POLE_TIP and sets
        // retry to 1. A second POLE_TIP window raises retry to 2, which switches. A window that
        // agrees with the current state resets retry, so only two disagreeing windows in a row
        // switch.
        if (!hasDiff) return;
        if (!Double.isFinite(ggaAlt) || !Double.isFinite(posAlt)) return;
        posDiffAcc += Math.abs(ggaAlt - posAlt);
        posDiffCount++;
        if (posDiffCount < POS_DIFF_SAMPLES) return;
        double mean = posDiffAcc / posDiffCount;
        posDiffAcc = 0; posDiffCount = 0;
        int guess = (mean <= POS_DIFF_RX_MAX_M) ? SEM_ANTENNA : SEM_POLE_TIP;
        if (guess == posSemantic) { posDiffLastGuess = guess; posDiffRetry = 0; return; }
        if (guess == posDiffLastGuess) posDiffRetry++; else posDiffRetry = 1;
        posDiffLastGuess = guess;
        if (posDiffRetry >= POS_DIFF_CONFIRM) {
            Log.i(TAG, "POS elevation semantic -> " + (guess == SEM_POLE_TIP ? "POLE_TIP" : "ANTENNA")
                    + " (avgDiff=" + String.format(Locale.US, "%.3f", mean) + "m)");
            posSemantic = guess;
            posDiffRetry = 0;
        }
    }

    /** 设备工作模式状态 */
    public static class DeviceWorkMode {
        /**
         * handlePrivateNmea replaces the instance instead of changing it. computeDiffSourceStatus
         * compares mode with "base" ignoring case.
         */
        public String mode = "";
        public String diffSource = "";
    }

    /** 差分源状态（用于电台/网络是否连接提示） */
    public static class DiffSourceStatus {
        /**
         * type stays empty when not connected, in base mode, or when the preference value is not
         * recognised.
         */
        public String type = "";    // 内网 / 外网 / 电台
        public boolean active = false;
    }

    /**
     * Runs on the single scheduled executor, first after 3 s and then every 3 s. It cancels itself
     * when isConnected() turns false. Commands are only sent while no RTCM forwarding is active.
     */
    private void scheduleRtkHeartbeat() {
        stopRtkHeartbeat();
        rtkHeartbeatTask = rtkHeartbeatExecutor.scheduleAtFixedRate(() -> {
            if (!isConnected()) {
                stopRtkHeartbeat();
                return;
            }

            long now = System.currentTimeMillis();
            // RTCM 转发期间不发送任何命令
            if (!NtripForwarder.isForwarding()) {
                // A resend needs an unconfirmed brand, a target, at least one earlier send, fewer
                // than the cap and more than 5 s since the last send. With 3 s ticks, each resend
                // lands on the first tick past 5 s, and at most two follow the first query.
                if (brandConfirmedBySentence == RtkCommandBuilder.BRAND_GENERIC
                        && brandQueryTarget != RtkCommandBuilder.BRAND_GENERIC
                        && brandQuerySendCount > 0
                        && brandQuerySendCount < BRAND_MAX_QUERY_COUNT
                        && now - brandQueryLastSendTime > BRAND_QUERY_RESEND_MS) {
                    sendBrandQuery(brandQueryTarget);
                }
                // 长时间未收到 GGA 时重发标准 NMEA 开启命令（节流）
                if (now - lastStandardGgaTime > STANDARD_GGA_RESEND_MS
                        && now - lastJascSendTime > JASC_RESEND_MIN_MS) {
                    sendStandardNmeaEnableCommands();
                    lastJascSendTime = now;
                }
            }

            // Only Bluetooth gets the silence timeout, since tcpSocket == null. Example: data last
            // arrived at t, so the first tick after t+15 s calls handleUnexpectedDisconnect on
            // this executor. That call cancels this same task with cancel(false), letting the
            // current run finish.
            if (lastDataTime != 0 && tcpSocket == null && now - lastDataTime > CONNECTION_LOST_TIMEOUT_MS) {
                Log.w(TAG, "Bluetooth data timeout, treating as connection lost");
                handleUnexpectedDisconnect("数据超时（无响应超过15秒）");
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    private void stopRtkHeartbeat() {
        // Copied to a local because the field may be cleared by another thread between the null
        // check and cancel.
        ScheduledFuture<?> task = rtkHeartbeatTask;
        if (task != null) {
            task.cancel(false);
            rtkHeartbeatTask = null;
        }
    }

    /** 统一获取当前活跃连接的输入流 */
    private InputStream currentInputStream() throws IOException {
        // Assumes the connect thread has set either tcpSocket or socket before startReadThread.
        return tcpSocket != null ? tcpSocket.getInputStream() : socket.getInputStream();
    }

    /** 统一判断当前传输层是否存活 */
    private boolean isTransportActive() {
        // TCP counts as alive until closed. Bluetooth counts as alive while the socket reports
        // connected.
        return tcpSocket != null ? !tcpSocket.isClosed()
                                 : (socket != null && socket.isConnected());
    }

    /**
     * 通过反射 {@code BluetoothDevice.createRfcommSocket(int channel)} 指定 RFCOMM 通道创建 socket。
     */
    private static BluetoothSocket createRfcommSocketByChannel(BluetoothDevice dev, int channel) {
        // Any reflection or invocation failure is logged and turned into null, which connect
        // treats as no fallback.
        try {
            java.lang.reflect.Method m = BluetoothDevice.class
                    .getMethod("createRfcommSocket", int.class);
            return (BluetoothSocket) m.invoke(dev, channel);
        } catch (Throwable t) {
            Log.w("BtRfcomm", "createRfcommSocket(ch=" + channel + ") fail: " + t.getMessage());
            return null;
        }
    }

    /**
     * 在 socket 上发送指定命令，在 timeoutMs 内收集回复，判断是否含命令回执特征。
     */
    private static boolean probeCommandChannel(BluetoothSocket sock, String cmd, int timeoutMs) {
        // Drains stale input in chunks of at most 256 bytes, stopping once 500 or more have been
        // read (two full chunks make 512). It then writes the command and polls every 60 ms for
        // the whole timeout, even after a reply has arrived.
        try {
            InputStream in = sock.getInputStream();
            // 排干
            int drained = 0;
            while (in.available() > 0 && drained < 500) {
                int n = Math.min(in.available(), 256);
                in.read(new byte[n]);
                drained += n;
            }
            OutputStream out = sock.getOutputStream();
            out.write(cmd.getBytes());
            out.flush();

            long deadline = System.currentTimeMillis() + timeoutMs;
            StringBuilder resp = new StringBuilder();
            while (System.currentTimeMillis() < deadline) {
                int av = in.available();
                if (av > 0) {
                    byte[] buf = new byte[av];
                    in.read(buf);
                    // Bytes are decoded with the platform default charset. Data in a command reply
                    // is just appended text.
                    resp.append(new String(buf));
                }
                Thread.sleep(60);
            }
            String r = resp.toString();
            Log.d("BtProbe", "Probe response(" + r.length() + " bytes): "
                    + r.replace("\r", "\u21b5").replace("\n", "\u21b5"));
            // 回执含典型字样即认为是命令通道
            String rl = r.toLowerCase();
            // "response" is matched ignoring case. The other markers must appear exactly as
            // written.
            return rl.contains("response")
                    || r.contains("UM980")
                    || r.contains("PARSING FAILED")
                    || r.contains("command,VERSION")
                    || r.contains("#MODE,")
                    || r.contains("$command,");
        } catch (Exception e) {
            Log.w("BtProbe", "probe fail: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each read thread keeps its own buffers and byte total. The same chunk goes to three
     * consumers: the raw logger, NmeaParser and the line splitter, each keeping its own
     * partial-line state.
     */
    private void startReadThread() {
        readThread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            StringBuilder lineBuilder = new StringBuilder();
            StringBuilder lineAssembly = new StringBuilder();
            long totalBytes = 0;
            try {
                InputStream inputStream = currentInputStream();
                // The loop ends on interrupt, closed transport, EOF or IOException; the loss is
                // reported below only if disconnectInternal has not already replaced this thread.
                while (!Thread.interrupted() && isTransportActive()) {
                    // A blocking socket read does not end on interrupt. Closing the socket in
                    // disconnectInternal makes it throw, which reaches the catch below.
                    int n = inputStream.read(buffer);
                    if (n < 0) {
                        // read()=-1：对端已关闭连接
                        Log.w(TAG, "Read EOF: remote closed the connection");
                        break;
                    }
                    if (n > 0) {
                        // 记录最后数据接收时间
                        lastDataTime = System.currentTimeMillis();

                        totalBytes += n;
                        rawBytesReceived.postValue(totalBytes);

                        updateProtocol(buffer, n);

                        // ---- 原始接收日志：按行输出，非 '$' 开头的行另输出 hex ----
                        for (int i = 0; i < n; i++) {
                            byte b = buffer[i];
                            if (b == '\n') {
                                String line = lineBuilder.toString();
                                if (!line.isEmpty()) {
                                    Log.d("BtRx", "<< " + line);
                                    // Lines that do not start with '$' are also dumped as hex.
                                    // (char) b sign-extends bytes at or above 0x80, and & 0xFF
                                    // gives back the byte value.
                                    if (line.charAt(0) != '$') {
                                        StringBuilder hx = new StringBuilder();
                                        for (int k = 0; k < line.length(); k++) {
                                            hx.append(String.format("%02X ", line.charAt(k) & 0xFF));
                                        }
                                        Log.d("BtRxHex", "<< hex(" + line.length() + "): " + hx.toString().trim());
                                    }
                                }
                                lineBuilder.setLength(0);
                            } else if (b != '\r') {
                                lineBuilder.append((char) b);
                            }
                        }

                        // ---- NMEA 解析喂入 ----
                        nmeaParser.feed(buffer, n);
                        NmeaParser.GpsResult r;
                        // All finished results in the parser are handled here. Counts, latest GGA
                        // and the type list are updated before the publishing filters, so
                        // suppressed sentences are still counted.
                        while ((r = nmeaParser.parseNext()) != null) {
                            standardNmeaReceived = true;
                            if (r.valid) {
                                lastValidPositionTime = System.currentTimeMillis();
                            }
                            String st = r.sentenceType;
                            if ("GGA".equals(st)) {
                                lastStandardGgaTime = System.currentTimeMillis();
                                ggaCount.postValue(inc(ggaCount));
                                if (r.valid) {
                                    lastGgaResult = r;
                                    lastGgaTimeMs = System.currentTimeMillis();
                                    activeSourceType = "GGA";
                                }
                                if (r.rawLine != null && !r.rawLine.isEmpty()) {
                                    latestGga.postValue(r.rawLine);
                                }
                            }
                            updateNmeaTypes(st);
                            // 有效 POS 最近刚到达时，不发布标准语句结果
                            if (System.currentTimeMillis() - lastValidPosTime < BluetoothService.POS_ACTIVE_MS) continue;
                            // RMC/GLL 不带定位质量与高程：有效 GGA 近期到达时不发布，避免覆盖 GGA 结果
                            if (!"GGA".equals(st) && System.currentTimeMillis() - lastGgaTimeMs < GGA_CROSS_CHECK_WINDOW_MS) continue;
                            gpsResult.postValue(r);
                            speakPositionQuality(r);
                            computeDiffSourceStatus();
                        }

                        // ---- 行切分：完整 NMEA 直接处理，分包交给 pendingNmea 拼接，其余记为二进制 ----
                        if (pendingNmeaResetRequested) {
                            pendingNmeaResetRequested = false;
                            pendingNmea.setLength(0);
                        }
                        lineAssembly.append(new String(buffer, 0, n));
                        int idx;
                        // Splits on either '\r' or '\n'. A "\r\n" pair therefore yields an empty
                        // segment, which is skipped.
                        while ((idx = indexOfNewline(lineAssembly)) >= 0) {
                            String segment = lineAssembly.substring(0, idx);
                            segment = segment.trim();
                            lineAssembly.delete(0, idx + 1);   // 删除含换行
                            if (segment.isEmpty()) continue;

                            // Drops junk before the first '$'. For example, "xy$GPGGA,…" becomes
                            // "$GPGGA,…", while a segment starting with '#' or with no '$' stays
                            // unchanged.
                            String clean = stripPrefixBeforeDollar(segment);
                            // While a fragment is pending, a new '$' line moves the old fragment
                            // to the binary log. Any other non-'#' line is joined to the fragment
                            // until the checksum matches or the length passes the cap. '#' lines
                            // skip this branch and leave the fragment waiting.
                            if (pendingNmea.length() > 0 && !clean.startsWith("#")) {
                                if (clean.startsWith("$")) {
                                    appendBinaryLine(pendingNmea.toString());
                                    pendingNmea.setLength(0);
                                    if (isCompleteNmea(clean)) {
                                        processNmeaLine(clean);
                                    } else {
                                        pendingNmea.append(clean);
                                    }
                                } else {
                                    pendingNmea.append(clean);
                                    if (pendingNmea.length() > NMEA_FRAGMENT_MAX) {
                                        appendBinaryLine(pendingNmea.toString());
                                        pendingNmea.setLength(0);
                                    } else if (isCompleteNmea(pendingNmea.toString())) {
                                        String full = pendingNmea.toString();
                                        pendingNmea.setLength(0);
                                        processNmeaLine(full);
                                    }
                                }
                                continue;
                            }
                            // A '$' line with a bad or missing checksum starts a new fragment. '#'
                            // lines are processed without any checksum test. Anything else is
                            // logged as binary, using the unstripped segment.
                            if (clean.startsWith("$")) {
                                if (isCompleteNmea(clean)) {
                                    processNmeaLine(clean);
                                } else {
                                    pendingNmea.append(clean);
                                }
                            } else if (clean.startsWith("#")) {
                                processNmeaLine(clean);
                            } else {
                                appendBinaryLine(segment);
                            }
                        }
                        // 防止缓冲无限增长（异常数据保护）
                        if (lineAssembly.length() > 16384) {
                            lineAssembly.setLength(0);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Read error", e);
            }
            // Only the current read thread reports the loss. With userIntendedDisconnect set this
            // only cleans up; otherwise it starts reconnecting.
            if (readThread == Thread.currentThread()) handleUnexpectedDisconnect("连接已断开");
        }, "BluetoothReadThread");
        readThread.start();
    }

    /**
     * merge adds atomically per key and returns the new total. The first call after kickstartRtk
     * clears the map returns 1.
     */
    private long inc(MutableLiveData<Long> ld) {
        // Counts are kept here, because getValue() does not yet hold values still being posted.
        return counters.merge(ld, 1L, Long::sum);
    }

    /** 处理单条完整行：MODE 查询回执、统计与日志、品牌识别、私有语句解析、全站仪解析 */
    private void processNmeaLine(String line) {
        if (line == null || line.isEmpty()) return;

        // ---- MODE 查询回执捕获 ----
        // expected 为 null 时任意回执都算命中；否则需与回执一致才唤醒等待方
        if (pendingModeQuery != null) {
            String reply = RtkCommandBuilder.parseModeQueryReply(line);
            if (reply != null) {
                boolean matched = pendingModeQueryExpected == null
                        || pendingModeQueryExpected.equalsIgnoreCase(reply);
                lastModeQueryReply = reply;
                synchronized (modeQueryLock) {
                    pendingModeQuery = null;
                    if (matched) {
                        modeQueryLock.notifyAll();
                    } else {
                        Log.w(TAG, "MODE query got unexpected " + reply
                                + " (expected " + pendingModeQueryExpected + ")");
                    }
                }
            }
        }

        nmeaLineCount.postValue(inc(nmeaLineCount));
        appendRecentLine(line);

        // ---- 厂商识别：查询回执优先，其次按语句头识别 ----
        int brand = RtkCommandBuilder.detectBrandFromQueryReply(line);
        if (brand != RtkCommandBuilder.BRAND_GENERIC) {
            Integer cur = detectedBrand.getValue();
            if (cur == null || cur != brand) {
                detectedBrand.postValue(brand);
                refreshImuSupport();
            }
            // 查询回执已确认品牌 —— 锁定, 不再发查询
            brandConfirmedBySentence = brand;
            brandQueryTarget = RtkCommandBuilder.BRAND_GENERIC;
            brandQuerySendCount = BRAND_MAX_QUERY_COUNT;
        } else {
            // A new query cycle starts only when no reply has confirmed a brand and the sentence
            // names a brand other than the current target. Repeated sentences do not reset the
            // count.
            brand = RtkCommandBuilder.detectBrandFromSentence(line);
            if (brand != RtkCommandBuilder.BRAND_GENERIC) {
                Integer cur = detectedBrand.getValue();
                if (cur == null || cur != brand) {
                    detectedBrand.postValue(brand);
                    refreshImuSupport();
                }
                // 尚未确认时，向语句识别出的品牌发送查询
                if (brandConfirmedBySentence == RtkCommandBuilder.BRAND_GENERIC
                        && brandQueryTarget != brand) {
                    brandQueryTarget = brand;
                    brandQuerySendCount = 0;
                    sendBrandQuery(brand);
                }
            }
        }

        // ---- 非标准 NMEA：交给私有解析线程 ----
        if (isPrivateNmea(line)) {
            privateParseExecutor.execute(() -> handlePrivateNmea(line));
        }

        // ---- 全站仪数据解析 ----
        // Every line, standard or private, is also offered to the total-station parser.
        TotalStationParser.MeasurementData data = TotalStationParser.getInstance().parse(line);
        if (data != null) {
            TotalStationParser.getInstance().measurementData.postValue(data);
        }
    }

    /** NMEA 完整性校验：$ 开头、含 *、XOR 与 checksum 一致 */
    private boolean isCompleteNmea(String s) {
        // The '*' must be exactly two characters from the end, and the XOR covers the characters
        // between '$' and '*'. Example: "$AB*03" has 'A'^'B' = 0x41^0x42 = 0x03, so it passes.
        // "$AB*3" fails the position test.
        if (s == null || s.length() < 6 || s.charAt(0) != '$') return false;
        int star = s.lastIndexOf('*');
        if (star < 0 || star + 3 != s.length()) return false;
        int xor = 0;
        for (int i = 1; i < star; i++) xor ^= s.charAt(i);
        try {
            int expected = Integer.parseInt(s.substring(star + 1), 16);
            return xor == expected;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 上次播报的定位质量分类（-1=尚未播报）与播报时间 */
    private volatile int lastSpokenQuality = -1;
    private volatile long lastQualitySpeakTime = 0L;
    private static final long QUALITY_SPEAK_MIN_MS = 2500L;

    /**
     * 定位质量分类变化时语音播报；两次播报间隔不少于 2.5s。
     * 从未有效过时的"无效"不播报。
     */
    private void speakPositionQuality(NmeaParser.GpsResult r) {
        // Called from both the read thread and the private-parse executor. The 2.5 s gap uses
        // elapsedRealtime, so wall-clock changes do not affect it. The gap timestamp is also set
        // when a class change produces no speech.
        if (r == null) return;
        int q = NmeaParser.classifyQuality(r.qualityNum);
        if (q == lastSpokenQuality) return;
        long now = SystemClock.elapsedRealtime();
        if (now - lastQualitySpeakTime < QUALITY_SPEAK_MIN_MS) return;
        lastQualitySpeakTime = now;
        if (q == 0) {
            if (lastSpokenQuality > 0) {
                lastSpokenQuality = q;
                SpeechManager.getInstance(context).speak("定位无效");
            }
        } else {
            // Example: from -1 or 0, class 4 says the fixed-success text and class 2 or 3 says the
            // plain success text. A later change from 4 to 3 speaks the quality text for class 3.
            if (lastSpokenQuality <= 0) {                            // 从无效/未播报变为有效
                lastSpokenQuality = q;
                SpeechManager.getInstance(context).speak(q == 4 ? "定位成功，固定" : "定位成功");
            } else {
                lastSpokenQuality = q;
                SpeechManager.getInstance(context).speak("定位质量，" + NmeaParser.qualityText(q));
            }
        }
    }

    /** 在私有解析线程中处理私有 NMEA 行：工作模式、设备信息、私有定位与 IMU。 */
    private void handlePrivateNmea(String line) {
        // 工作模式与差分源，变化时通知 UI
        NmeaParser.DeviceStatus ds = nmeaParser.parseDeviceStatus(line);
        if (ds != null) {
            DeviceWorkMode old = deviceWorkMode.getValue();
            String newMode = ds.mode.isEmpty() ? (old != null ? old.mode : "") : ds.mode;
            String newDs = ds.diffSource.isEmpty() ? (old != null ? old.diffSource : "") : ds.diffSource;
            if (old == null || !newMode.equals(old.mode) || !newDs.equals(old.diffSource)) {
                DeviceWorkMode next = new DeviceWorkMode();
                next.mode = newMode;
                next.diffSource = newDs;
                deviceWorkMode.postValue(next);
                computeDiffSourceStatus();
            }
        }

        // 设备基础信息
        NmeaParser.DeviceInfo di = NmeaParser.parseDeviceInfo(line);
        if (di != null) deviceInfo.postValue(di);

        // 私有定位与 IMU 语句
        NmeaParser.PrivateParseResult r = nmeaParser.parsePrivateLine(line);
        if (r == null) return;

        // The parsed and valid totals come from counters kept inside the parser. Only the received
        // count goes through inc().
        if (r.gnpos != null) {
            gnposCount.postValue(inc(gnposCount));
            if (r.gnpos.rawLine != null && !r.gnpos.rawLine.isEmpty()) {
                latestGnpos.postValue(r.gnpos.rawLine);
            }
            gnposParsedCount.postValue((long) nmeaParser.getGnposParsedCount());
            gnposValidCount.postValue((long) nmeaParser.getGnposValidCount());
            updateNmeaTypes("GNPOS");

            // 有效私有定位：与 GGA 交叉检查后发布
            long nowMs = System.currentTimeMillis();
            // crossCheckPosWithGga may overwrite fields of r.gnpos before it is published.
            // lastValidPosTime then suppresses standard results on the read thread for
            // POS_ACTIVE_MS. activeSourceType switches the ground correction to the POS rule.
            if (r.gnpos.valid) {
                crossCheckPosWithGga(r.gnpos);
                lastValidPositionTime = nowMs;
                lastValidPosTime = nowMs;
                activeSourceType = r.gnpos.sentenceType;
                gpsResult.postValue(r.gnpos);
                speakPositionQuality(r.gnpos);
                computeDiffSourceStatus();
            }
        }
        // ---- IMU ----
        if (r.imu != null) {
            // Seeing any IMU sentence turns IMU support on for the rest of this session, whatever
            // the brand.
            imuSentenceSeen = true;
            imuResult.postValue(r.imu);
            refreshImuSupport();
            updateNmeaTypes(r.imu.source);
        }
    }

    /**
     * Only changed on the private-parse executor and in kickstartRtk. The offsets are volatile,
     * the accumulators are not.
     */
    private double posAltAcc = 0, posLatAcc = 0, posLonAcc = 0;
    private int posBaselineCount = 0;
    private volatile double posAltOffsetBase = 0, posLatOffsetBase = 0, posLonOffsetBase = 0;

    /** 最近一次有效 POS 的时间；此后 POS_ACTIVE_MS 内不发布标准语句结果 */
    private volatile long lastValidPosTime = 0;
    /** 最近一次有效定位（任意来源）的时间 */
    private volatile long lastValidPositionTime = 0;

    /** 最近一次有效 GGA 的解析结果（用于交叉检查，见 crossCheckPosWithGga） */
    private volatile NmeaParser.GpsResult lastGgaResult = null;
    /** lastGgaResult 的更新时间 */
    private volatile long lastGgaTimeMs = 0;

    /** GGA 超过此时长未更新时不参与交叉检查 */
    private static final long GGA_CROSS_CHECK_WINDOW_MS = 5_000L;

    // --- 交叉检查容差：基线建立前用宽容差，建立后用紧容差 ---
    private static final double ALT_INITIAL_TOL_M = 200.0, COORD_INITIAL_TOL_DEG = 0.005;
    /**
     * Once the baseline is set, altitude may differ from GGA by 60 m and each coordinate by 0.002°
     * after the baseline offset is removed. Before that, the limits are 200 m and 0.005°.
     */
    private static final double ALT_TIGHT_TOL_M = 60.0, COORD_TIGHT_TOL_DEG = 0.002;
    private static final int POS_BASELINE_SAMPLES = 5;

    /**
     * 用最近的 GGA 检查 POS：各项与 GGA 的差值扣除基线偏移后超出容差时，
     * 用 GGA 的对应值替换。通过检查的帧用于高程语义分类和基线偏移更新
     * （前 POS_BASELINE_SAMPLES 帧取平均，之后指数平滑）。
     */
    private void crossCheckPosWithGga(NmeaParser.GpsResult d) {
        // Returns without changes when there is no valid GGA or it is older than 5 s. A GGA
        // altitude of exactly 0 counts as missing, which skips the altitude test and the semantic
        // classification.
        NmeaParser.GpsResult g = lastGgaResult;
        if (g == null || !g.valid) return;
        long gAge = System.currentTimeMillis() - lastGgaTimeMs;
        if (gAge > GGA_CROSS_CHECK_WINDOW_MS) return;   // GGA 太旧不参与比对

        boolean ready = posBaselineCount >= POS_BASELINE_SAMPLES;
        double baseAlt = ready ? posAltOffsetBase : 0.0;
        double baseLat = ready ? posLatOffsetBase : 0.0;
        double baseLon = ready ? posLonOffsetBase : 0.0;
        double tAlt = ready ? ALT_TIGHT_TOL_M : ALT_INITIAL_TOL_M;
        double tCo = ready ? COORD_TIGHT_TOL_DEG : COORD_INITIAL_TOL_DEG;
        double dAlt = d.altitude - g.altitude;
        double dLat = d.latitude - g.latitude;
        double dLon = d.longitude - g.longitude;
        boolean hasGgaAlt = g.altitude != 0;
        // Example with a baseline of -1.30 m: GGA at 50.0 and POS at 120.0 give dAlt 70.0, and
        // 70.0 - (-1.30) = 71.3, which is above 60. The POS altitude is replaced by 50.0.
        boolean altBad = hasGgaAlt && Math.abs(dAlt - baseAlt) > tAlt;
        boolean latBad = Math.abs(dLat - baseLat) > tCo;
        boolean lonBad = Math.abs(dLon - baseLon) > tCo;

        if (altBad) d.altitude = g.altitude;
        if (latBad) d.latitude = g.latitude;
        if (lonBad) d.longitude = g.longitude;

        if (altBad || latBad || lonBad) {
            Log.w(TAG, "POS cross-check fallback: alt" + (altBad ? "(" + (int) dAlt + "m)" : "(ok)")
                    + " lat" + (latBad ? "(bad)" : "(ok)")
                    + " lon" + (lonBad ? "(bad)" : "(ok)")
                    + " posAlt=" + d.altitude + " ggaAlt=" + g.altitude);
        }
        // 有任一项被替换的帧不参与分类与基线更新
        if (altBad || latBad || lonBad) return;
        classifyPosSemantic(g.altitude, d.altitude, hasGgaAlt);

        // The first five accepted frames are averaged into the baseline. After that, each accepted
        // frame moves it 10% toward the new difference. Example: baseline -1.30 and dAlt -1.20
        // give -1.29.
        posBaselineCount++;
        if (ready) {
            posAltOffsetBase = posAltOffsetBase * 0.9 + dAlt * 0.1;
            posLatOffsetBase = posLatOffsetBase * 0.9 + dLat * 0.1;
            posLonOffsetBase = posLonOffsetBase * 0.9 + dLon * 0.1;
        } else {
            posAltAcc += dAlt;
            posLatAcc += dLat;
            posLonAcc += dLon;
            if (posBaselineCount >= POS_BASELINE_SAMPLES) {
                posAltOffsetBase = posAltAcc / POS_BASELINE_SAMPLES;
                posLatOffsetBase = posLatAcc / POS_BASELINE_SAMPLES;
                posLonOffsetBase = posLonAcc / POS_BASELINE_SAMPLES;
            }
        }
    }

    /**
     * 记录出现过的语句类型（逗号分隔、去重）。
     */
    private void updateNmeaTypes(String sentenceType) {
        // Set iteration order decides the joined order, so the list is not in order of first
        // arrival. A post is made only when the type is new.
        if (sentenceType == null || sentenceType.isEmpty()) return;
        String cur = nmeaTypes.getValue();
        if (cur == null || cur.isEmpty()) {
            nmeaTypes.postValue(sentenceType);
            return;
        }
        // 用 Set 简单去重
        Set<String> set = new HashSet<>();
        for (String s : cur.split(",")) {
            if (!s.trim().isEmpty()) set.add(s.trim());
        }
        if (set.add(sentenceType)) {
            nmeaTypes.postValue(String.join(",", set));
        }
    }

    /**
     * 记录最近的可打印行（最多 8 行、1200 字符），新行在前。
     */
    private void appendRecentLine(String line) {
        // Non-printable lines are dropped here before reaching the per-kind logs. The newest line
        // goes first; at most 8 lines are kept, cut at 1200 characters.
        if (!isPrintableText(line)) return;
        appendNmeaLog(line);
        String old = logTexts.get(recentNmeaLines);
        String newLine = (old == null || old.isEmpty()) ? line : line + "\n" + old;
        // 只保留前 8 行
        String[] parts = newLine.split("\n");
        int max = Math.min(parts.length, 8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < max; i++) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(parts[i]);
            // 控制最大总长
            if (sb.length() > 1200) break;
        }
        if (sb.length() > 1200) sb.setLength(1200);
        logTexts.put(recentNmeaLines, sb.toString());
        recentNmeaLines.postValue(sb.toString());
    }

    private void appendNmeaLog(String line) {
        if (line == null || line.isEmpty()) return;
        if (!isPrintableText(line)) return;
        MutableLiveData<String> target = isStandardNmea(line)
                ? standardNmeaLog
                : privateNmeaLog;
        String old = logTexts.get(target);
        String newLine = (old == null || old.isEmpty()) ? line : line + "\n" + old;
        // The cut happens at the first line break at or after 8000 characters, so whole lines are
        // kept. Example: 8100 characters with a break at 8050 are cut to 8050. With no break, the
        // cut is at exactly 8000.
        if (newLine.length() > 8000) {
            int idx = newLine.indexOf('\n', 8000);
            newLine = idx >= 0 ? newLine.substring(0, idx) : newLine.substring(0, 8000);
        }
        logTexts.put(target, newLine);
        target.postValue(newLine);
    }

    private void appendBinaryLine(String line) {
        if (line == null || line.isEmpty()) return;
        String old = logTexts.get(binaryNmeaLog);
        String newLine = (old == null || old.isEmpty()) ? line : line + "\n" + old;
        if (newLine.length() > 8000) {
            int idx = newLine.indexOf('\n', 8000);
            newLine = idx >= 0 ? newLine.substring(0, idx) : newLine.substring(0, 8000);
        }
        logTexts.put(binaryNmeaLog, newLine);
        binaryNmeaLog.postValue(newLine);
    }

    /**
     * Accepts only characters from 0x20 to 0x7E. An empty string passes.
     */
    private boolean isPrintableText(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c > 0x7E) return false;
        }
        return true;
    }

    /**
     * Returns the input unchanged when '$' is missing or already first. It also does so when
     * nothing is left after trimming the '$' part.
     */
    private String stripPrefixBeforeDollar(String s) {
        if (s == null || s.isEmpty()) return s;
        int idx = s.indexOf('$');
        if (idx <= 0) return s;
        String t = s.substring(idx).trim();
        return t.isEmpty() ? s : t;
    }

    /**
     * Takes the three letters after a two-letter talker ID. For example, "$GNGGA,…" gives "GGA". A
     * proprietary "$PTNL,GGK" gives "NL,", which is not listed, so it counts as private.
     */
    private boolean isStandardNmea(String line) {
        if (line == null || line.length() < 7) return false;
        String t = line.trim().toUpperCase(Locale.US);
        if (!t.startsWith("$")) return false;
        String type = t.substring(3, 6);
        switch (type) {
            case "GGA":
            case "RMC":
            case "GSA":
            case "GSV":
            case "VTG":
            case "GLL":
            case "GNS":
            case "GST":
            case "GRS":
            case "ZDA":
            case "DTM":
            case "GBS":
            case "HDT":
            case "THS":
            case "RRE":
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否私有/扩展 NMEA：以 $ 开头且不是标准 NMEA。
     */
    private boolean isPrivateNmea(String line) {
        // The line must start with '$' after trimming. isStandardNmea rejects lines shorter than 7
        // characters, so they also count as private.
        if (line == null || line.isEmpty()) return false;
        String t = line.trim();
        if (!t.startsWith("$")) return false;
        return !isStandardNmea(t);
    }

    // ---- 协议检测 ----
    private String detectProtocol(byte[] data, int length) {
        // Only the first byte of each read chunk is looked at. A chunk that starts mid-sentence
        // therefore counts as BINARY.
        if (length <= 0) return "";
        int b0 = data[0] & 0xFF;
        if (b0 == '$') return "NMEA";
        if (b0 == 0xB5 && length > 1) {
            int b1 = data[1] & 0xFF;
            if (b1 == 0x62) return "UBX";
        }
        if (b0 == 0xD3) return "RTCM";
        return "BINARY";
    }

    /**
     * BINARY is sticky. Any non-NMEA chunk sets it, and an NMEA chunk only fills an empty value,
     * so only kickstartRtk's clear lets NMEA show again.
     */
    private void updateProtocol(byte[] data, int length) {
        // 非 NMEA 数据块直接置为 BINARY；NMEA 仅在尚未有结果时设置
        if (length <= 0) return;
        String newProto = detectProtocol(data, length);
        if (newProto == null || newProto.isEmpty()) return;
        if (!"NMEA".equals(newProto)) {
            detectedProtocol.postValue("BINARY");
            return;
        }
        String cur = detectedProtocol.getValue();
        if (cur == null || cur.isEmpty()) {
            detectedProtocol.postValue("NMEA");
        }
    }

    private int indexOfNewline(StringBuilder sb) {
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == '\n' || c == '\r') return i;
        }
        return -1;
    }

    // ====== 指令阶段管理 ======

    /**
     * 标记指令阶段开始：停止 NTRIP 转发，期间 send() 不受转发抑制。
     * 应与 {@link #endCommandPhase()} 成对调用。
     */
    public void beginCommandPhase() {
        // Stopping the forwarder here, and letting send ignore the forwarding check, lets
        // configuration commands through. writeBytes is refused until endCommandPhase.
        commandPhase = true;
        NtripForwarder.getInstance().stop();
        Log.i(TAG, "=== 指令阶段开始：RTCM 转发暂停 ===");
    }

    /**
     * 标记指令阶段结束。
     */
    public void endCommandPhase() {
        commandPhase = false;
        Log.i(TAG, "=== 指令阶段结束：RTCM 转发恢复 ===");
    }

    /**
     * 当前是否处于指令阶段。
     */
    public boolean isInCommandPhase() {
        return commandPhase;
    }

    /**
     * Returns false without a stream, or while forwarding is active outside the command phase. The
     * text is encoded with the platform default charset.
     */
    public boolean send(String command) {
        if (outputStream == null) return false;
        if (!commandPhase && NtripForwarder.isForwarding()) {
            Log.d(TAG, "send() suppressed during RTCM forwarding: " +
                    (command.length() > 80 ? command.substring(0, 80) + "..." : command));
            return false;
        }
        byte[] data = command.getBytes();
        try {
            // The lock on this is shared with writeBytes, so a command and a raw write never
            // interleave. outputStream is read once here because disconnectInternal may clear
            // it at any time.
            synchronized (this) {
                OutputStream os = outputStream;
                if (os == null) return false;
                os.write(data);
                os.flush();
            }
            Log.d(TAG, "send OK: " + command.trim() + "  [hex=" + bytesToHex(data) + "]");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Send error", e);
            return false;
        }
    }

    /** 将字节数组转为十六进制字符串，仅用于日志 */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    /**
     * 发送设备 MODE 查询并阻塞等待回执；不要在主线程调用。
     *
     * @param brand      设备品牌
     * @param expectKind 期望的回执（null=任意回执）
     * @param timeoutMs  发送完成后的最长等待时间
     * @return 收到的回执；超时或未收到返回 null
     */
    public String sendModeQueryAndWait(int brand, String expectKind, long timeoutMs) {
        // The pending flag is set under the lock before any command goes out, so a reply that
        // arrives during the sends is still captured. Each command is followed by 300 ms. Example:
        // two commands with timeoutMs 3000 can take about 3.6 s in total.
        String[] queries = RtkCommandBuilder.buildModeQueryCommand(brand);
        if (queries == null || queries.length == 0) return null;
        synchronized (modeQueryLock) {
            pendingModeQuery = "ANY";   // 标志位：有等待进行
            pendingModeQueryExpected = expectKind;
            lastModeQueryReply = null;
        }
        boolean anySent = false;
        try {
            for (String cmd : queries) {
                if (send(cmd)) anySent = true;
                try { Thread.sleep(300); } catch (InterruptedException ignored) {}
            }
            if (!anySent) {
                synchronized (modeQueryLock) { pendingModeQuery = null; }
                Log.w(TAG, "MODE query send failed (device not ready?)");
                return null;
            }
            long deadline = System.currentTimeMillis() + timeoutMs;
            synchronized (modeQueryLock) {
                while (pendingModeQuery != null) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) break;
                    modeQueryLock.wait(remaining);
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method still returns whatever reply was
            // captured before the interrupt.
            Thread.currentThread().interrupt();
        }
        String reply = lastModeQueryReply;
        Log.d(TAG, "MODE query result: " + reply
                + (expectKind != null ? " (expected " + expectKind + ")" : ""));
        return reply;
    }

    /** 直接写入原始字节；指令阶段内拒绝写入。 */
    public boolean writeBytes(byte[] data) {
        // Refuses empty arrays and writes during the command phase. It is not blocked by RTCM
        // forwarding, and it shares the lock with send, so raw bytes and commands never
        // interleave.
        if (outputStream == null || data.length == 0) return false;
        if (commandPhase) return false;
        try {
            synchronized (this) {
                OutputStream os = outputStream;
                if (os == null) return false;
                os.write(data);
                os.flush();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "writeBytes error", e);
            return false;
        }
    }

    /**
     * The flag is set first, so read-thread exits and timeouts only clean up instead of
     * reconnecting. The reconnect chain is cancelled with its backoff reset, and the forwarder
     * stops before the link is closed.
     */
    public void disconnect() {
        userIntendedDisconnect = true;
        reconnectDeadlineMs = 0;
        cancelReconnectLoop();
        stopNtripForwarderInternal();
        disconnectInternal();
    }

    private void disconnectInternal() {
        // Can be called from any of the worker threads and after a teardown has already happened.
        // Threads are interrupted and their fields set to null before the sockets are closed.
        stopRtkHeartbeat();
        // NMEA 状态复位
        lastValidPositionTime = 0;
        standardNmeaReceived = false;
        lastStandardGgaTime = 0;
        resetAllPrivateRuntimeState();
        deviceWorkMode.postValue(new DeviceWorkMode());
        if (connectThread != null) { connectThread.interrupt(); connectThread = null; }
        if (readThread != null) { readThread.interrupt(); readThread = null; }
        if (socket != null) {
            try { socket.close(); } catch (IOException ignored) {}
            socket = null;
        }
        if (tcpSocket != null) {
            try { tcpSocket.close(); } catch (IOException ignored) {}
            tcpSocket = null;
        }
        outputStream = null;
        connectedDeviceName.postValue("");
        autoNtripStarted = false;
        state.postValue(STATE_NONE);
        computeDiffSourceStatus();
        releaseKeepAwake();
    }

    /**
     * 非用户主动的断开（连接失败、读错误、数据超时）：
     *   1) disconnectInternal 清理状态 + state→STATE_NONE
     *   2) 启动重连循环（60s 宽限，1s 起步指数退避 ≤5s）
     * 断开前处于已连接状态时语音提示一次。
     */
    private void handleUnexpectedDisconnect(String reason) {
        // wasConnected comes from the last state the main thread applied. A failed first connect
        // reports CONNECTING, so it is not announced.
        if (userIntendedDisconnect) {
            disconnectInternal();
            return;
        }
        // 只在曾连接时播报，避免初始连接失败也触发
        boolean wasConnected = state.getValue() != null
                && state.getValue() == STATE_CONNECTED;
        disconnectInternal();
        if (wasConnected) {
            try { SpeechManager.getInstance(context).speak("GPS设备已断开"); } catch (Throwable ignored) {}
        }
        startReconnectLoop();
    }

    private void stopNtripForwarderInternal() {
        try { NtripForwarder.getInstance().stop(); } catch (Throwable ignored) {}
    }

    /** 启动重连循环: 60s 宽限 + 1s→5s 指数退避; 用户主动 connect/disconnect 时自动退出 */
    private void startReconnectLoop() {
        // Repeated failures in one chain keep the first deadline. Example: a loss at t=0 sets the
        // deadline at t+60 s, and the waits between attempts run 1, 2, 4, 5, 5… seconds until a
        // success resets the deadline to 0 and the wait to 1000.
        if (userIntendedDisconnect) return;
        // 不在重连链中时, 开始新一轮 60s 宽限
        if (reconnectDeadlineMs == 0) {
            reconnectDeadlineMs = System.currentTimeMillis() + 60_000;
            reconnectWaitMs = 1000;
        }
        // Any connect, connectTcp, disconnect or newer loop bumps the token, and this thread then
        // leaves at its next check.
        final int token = ++reconnectToken;
        final long deadline = reconnectDeadlineMs;
        cancelReconnectLoopInternal();
        reconnectThread = new Thread(() -> {
            Log.i(TAG, "BtReconnectLoop start, deadline=" + (deadline - System.currentTimeMillis()) + "ms");
            // Usually only one pass runs. The connect call bumps the token and ends this loop, and
            // if that attempt fails, its handleUnexpectedDisconnect starts the next loop with the
            // doubled wait.
            while (!userIntendedDisconnect && reconnectToken == token) {
                if (isConnected()) {
                    Log.i(TAG, "BtReconnectLoop: already connected, exit");
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    Log.w(TAG, "BtReconnectLoop: deadline reached, giving up");
                    stopNtripForwarderInternal();
                    reconnectThread = null;
                    return;
                }
                long wait = reconnectWaitMs;
                reconnectWaitMs = Math.min(reconnectWaitMs * 2, 5000);
                try { Thread.sleep(wait); }
                catch (InterruptedException e) { reconnectThread = null; return; }
                if (reconnectToken != token || userIntendedDisconnect) break;
                try {
                    if (lastConnectedDevice != null) {
                        Log.i(TAG, "BtReconnectLoop: retry BT connect in " + wait + "ms");
                        connect(lastConnectedDevice);
                    } else if (lastTcpHost != null) {
                        Log.i(TAG, "BtReconnectLoop: retry TCP connect in " + wait + "ms");
                        connectTcp(lastTcpHost, lastTcpPort);
                    } else {
                        Log.w(TAG, "BtReconnectLoop: no saved device, give up");
                        reconnectThread = null;
                        return;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "BtReconnectLoop retry failed: " + e.getMessage());
                }
            }
            reconnectThread = null;
        }, "BtReconnectThread");
        // A daemon thread, so a pending retry does not keep the JVM alive.
        reconnectThread.setDaemon(true);
        reconnectThread.start();
    }

    /**
     * Unlike cancelReconnectLoopInternal, this also ends the chain: the next unexpected loss gets
     * a fresh 60 s deadline and a 1 s first wait.
     */
    private void cancelReconnectLoop() {
        reconnectToken++;
        cancelReconnectLoopInternal();
        reconnectDeadlineMs = 0;
        reconnectWaitMs = 1000;
    }

    private void cancelReconnectLoopInternal() {
        Thread t = reconnectThread;
        reconnectThread = null;
        if (t != null) {
            try { t.interrupt(); } catch (Exception ignored) {}
        }
    }

    /**
     * 计算差分源状态：
     * 未连接或基站模式=空状态；按设置 diff_source 分为内网/外网/电台。
     *   - 外网：转发已连接且正在转发
     *   - 内网：设备差分源为 NTRIP 且质量≥2
     *   - 电台：设备差分源为 UHF/EXTERNAL 且质量≥2
     */
    private void computeDiffSourceStatus() {
        // Example: diff_source "内置网络" with a device differential source of "NTRIP" and quality 4
        // is active. With quality 1 it is not. Base mode or an unrecognised preference value posts
        // an empty status.
        DiffSourceStatus out = new DiffSourceStatus();
        if (!isConnected()) { diffSourceStatus.postValue(out); return; }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String diffSource = prefs.getString("diff_source", "手簿差分");
        boolean isRadio = "内置电台".equals(diffSource) || "外置电台".equals(diffSource);
        boolean isNetwork = "内置网络".equals(diffSource);
        boolean isExternal = "手簿差分".equals(diffSource) || "网络NTRIP".equals(diffSource);
        if (isRadio) out.type = "电台";
        else if (isNetwork) out.type = "内网";
        else if (isExternal) out.type = "外网";
        else { diffSourceStatus.postValue(out); return; }
        DeviceWorkMode wm = deviceWorkMode.getValue();
        if (wm != null && "base".equalsIgnoreCase(wm.mode)) {
            out = new DiffSourceStatus();
            diffSourceStatus.postValue(out);
            return;
        }
        NmeaParser.GpsResult gr = gpsResult.getValue();
        int qualityNum = gr != null ? gr.qualityNum : 0;
        String ds = wm != null ? wm.diffSource : "";
        if ("外网".equals(out.type)) {
            NtripForwarder.Status ns = NtripForwarder.getInstance().status.getValue();
            out.active = ns != null && ns.connected && ns.forwarding;
        } else if ("内网".equals(out.type)) {
            out.active = ("NTRIP".equalsIgnoreCase(ds) && qualityNum >= 2);
        } else {
            out.active = ("UHF".equalsIgnoreCase(ds) || "EXTERNAL".equalsIgnoreCase(ds)) && qualityNum >= 2;
        }
        diffSourceStatus.postValue(out);
    }

    /**
     * 自动启动外网差分转发。
     * 触发条件：差分源为手簿差分/网络NTRIP；NTRIP 参数完整；未在转发中。
     * 先等待接收机输出有效 GGA，再发送流动站命令，然后启动转发。
     */
    private void autoStartNtripIfConfigured() {
        // Runs on the main thread and returns at once unless the differential source is 手簿差分 or
        // 网络NTRIP, forwarding is off and all five NTRIP fields are set. The brand is fixed before
        // the worker thread starts.
        if (userIntendedDisconnect) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String diffSource = prefs.getString("diff_source", "");
        if (diffSource.isEmpty()) return;
        if (!"手簿差分".equals(diffSource) && !"网络NTRIP".equals(diffSource)) return;
        if (NtripForwarder.isForwarding()) return;
        String ip = prefs.getString("ntrip_ip", "");
        String port = prefs.getString("ntrip_port", "");
        String username = prefs.getString("ntrip_user", "");
        String password = prefs.getString("ntrip_pass", "");
        String mountpoint = prefs.getString("ntrip_mount", "");
        if (ip.isEmpty() || port.isEmpty() || username.isEmpty() || password.isEmpty() || mountpoint.isEmpty()) {
            Log.w(TAG, "autoStartNtrip: NTRIP参数不完整，跳过");
            return;
        }
        final int effectiveBrand = getEffectiveBrand();

        // 守护线程：
        //   1) 等待接收机输出有效 GGA（最多 AUTO_NTRIP_WAIT_GGA_MS）
        //   2) 断开/超时 → 直接退出
        //   3) 发完流动站命令后再等 500ms，启动转发
        final long autoStartTime = System.currentTimeMillis();
        new Thread(() -> {
            // ---- 等待有效 GGA ----
            while (!userIntendedDisconnect && isConnected()
                    && System.currentTimeMillis() - autoStartTime < AUTO_NTRIP_WAIT_GGA_MS) {
                String gga = latestGga.getValue();
                if (gga != null && !gga.trim().isEmpty() && gga.startsWith("$")) {
                    String[] p = gga.split(",");
                    // A GGA counts as ready when field 6, the quality, is non-empty and not "0",
                    // and fields 2 and 4, latitude and longitude, are non-empty. For example,
                    // "$GNGGA,t,lat,N,lon,E,4,…" passes.
                    if (p.length > 7
                            && !p[6].trim().isEmpty() && !"0".equals(p[6].trim())
                            && !p[2].trim().isEmpty() && !p[4].trim().isEmpty()) {
                        break;
                    }
                }
                try { Thread.sleep(500); } catch (InterruptedException e) { return; }
            }
            if (userIntendedDisconnect || !isConnected()) return;
            long waited = System.currentTimeMillis() - autoStartTime;
            if (waited >= AUTO_NTRIP_WAIT_GGA_MS) {
                Log.w(TAG, "autoStartNtrip: 等待有效GGA超时(" + (AUTO_NTRIP_WAIT_GGA_MS / 1000) + "s)");
                return;
            }

            // ---- GGA 就绪，发送流动站命令 ----
            try {
                // The forwarder is stopped first because send drops commands while forwarding is
                // active. The rover commands need to reach the receiver before forwarding starts
                // again.
                stopNtripForwarderInternal();
                String[] commands = RtkCommandBuilder.buildRoverStationCommands(
                        effectiveBrand, "外置电台", ip, port, username, password,
                        prefs.getString("ntrip_mount_backup", ""));
                // 品牌 BRAND_HC/BRAND_SOUTH 命令间隔 300ms，其余 150ms
                int txGapMs = (effectiveBrand == RtkCommandBuilder.BRAND_HC || effectiveBrand == RtkCommandBuilder.BRAND_SOUTH) ? 300 : 150;
                for (String command : commands) {
                    send(command);
                    Thread.sleep(txGapMs);
                }
                Thread.sleep(500);
            } catch (InterruptedException e) { return; }

            autoNtripStarted = true;
            NtripForwarder.Params params = new NtripForwarder.Params(ip, port, username, password, mountpoint)
                    .brand(effectiveBrand);
            NtripForwarder.getInstance().start(context, params, this);
            monitorForwarderHandshake();
        }, "BtAutoNtripThread").start();
    }

    /**
     * 监视 NTRIP 握手：15s 内未连上且 5s 后已有错误时，提示一次。
     */
    private void monitorForwarderHandshake() {
        // Polls once a second for up to 15 s. It stops quietly when the forwarder stops or
        // connects. An error seen after 5 s shows one toast, posted to the main thread.
        final long startMs = System.currentTimeMillis();
        new Thread(() -> {
            while (autoNtripStarted && !userIntendedDisconnect
                    && System.currentTimeMillis() - startMs < 15000) {
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
                NtripForwarder fw = NtripForwarder.getInstance();
                if (!NtripForwarder.isForwarding()) return;     // 已停止
                NtripForwarder.Status s = fw.status.getValue();
                if (s == null) continue;
                if (s.connected) return;                        // 成功
                if (!s.lastError.isEmpty()
                        && System.currentTimeMillis() - startMs > 5000) {
                    final String msg = "网络差分连接失败：" + s.lastError;
                    new Handler(Looper.getMainLooper()).post(
                            () -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
                    return;
                }
            }
        }, "BtNtripHandshakeMonitor").start();
    }

    /**
     * Reads the LiveData value, so a STATE_CONNECTED posted from a worker thread only counts once
     * the main thread has applied it.
     */
    public boolean isConnected() {
        Integer s = state.getValue();
        return s != null && s == STATE_CONNECTED;
    }

    // ====== 长连接保活：防息屏 CPU 休眠 / Wi-Fi 休眠导致连接静默断开 ======
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    @SuppressLint("WakelockTimeout")
    private void acquireKeepAwake() {
        // Returns early while the wake lock is held, and this also skips the Wi-Fi lock. Both
        // locks are not reference-counted, so one release undoes them no matter how often they
        // were acquired.
        if (wakeLock != null && wakeLock.isHeld()) return;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wqxt:rtk");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        } catch (Exception e) {
            Log.e(TAG, "WakeLock acquire error", e);
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wqxt:rtk");
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
            }
        } catch (Exception e) {
            Log.e(TAG, "WifiLock acquire error", e);
        }
    }

    /**
     * Called from every disconnectInternal. Fields are set to null even when the locks were not
     * held.
     */
    private void releaseKeepAwake() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try { wakeLock.release(); } catch (Exception ignored) {}
        }
        wakeLock = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            try { wifiLock.release(); } catch (Exception ignored) {}
        }
        wifiLock = null;
    }

    /**
     * disconnect runs before the executors shut down, so its heartbeat cancellation happens while
     * the executor still exists. The discovery receiver is unregistered last.
     */
    public void destroy() {
        cancelDiscovery();
        stopRtkHeartbeat();
        disconnect();
        rtkHeartbeatExecutor.shutdownNow();
        privateParseExecutor.shutdownNow();
        if (discoveryReceiver != null) {
            try { context.unregisterReceiver(discoveryReceiver); } catch (Exception ignored) {}
            discoveryReceiver = null;
        }
    }
}
