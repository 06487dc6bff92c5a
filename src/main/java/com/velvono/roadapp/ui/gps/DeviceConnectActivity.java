/*
 * Lets the user pick a positioning receiver (the built-in GPS, a Bluetooth device or a TCP host
 * over WiFi), connect to it and configure it as a base or rover station by sending brand-specific
 * command strings from RtkCommandBuilder. Settings persist in the default SharedPreferences under
 * string keys: onContentReady restores them into the views and wires the listeners, and LiveData
 * observers on the shared BluetoothService keep the status and model rows current. Command batches
 * go out through sendCommands on a worker thread. Its callback then runs syncForwarder, which
 * starts or stops NtripForwarder from the saved rtk_mode and diff_source. Permission and
 * enable-Bluetooth results resume a pending scan or reconnect, depending on pendingScan and
 * selectedDeviceAddress.
 */
package com.velvono.roadapp.ui.gps;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.NmeaParser;
import com.velvono.roadapp.bluetooth.NtripForwarder;
import com.velvono.roadapp.bluetooth.RtkCommandBuilder;
import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.util.SpeechManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Supplies its title and layout to BaseSubActivity through the two overrides below and does all
 * view binding and restoration in onContentReady, so every view field stays null until that call
 * has run.
 */
public class DeviceConnectActivity extends BaseSubActivity {

    /**
     * Request codes let onRequestPermissionsResult and onActivityResult tell their own callbacks
     * apart; they are compared by value only.
     */
    private static final int REQ_PERMISSIONS = 2001;
    private static final int REQ_ENABLE_BT = 2002;
    /**
     * Preference key for the connection history: entries of the form "address::name" joined by
     * "|", newest first, with at most 10 entries kept by addToDeviceHistory.
     */
    private static final String PREFS_DEVICE_HISTORY = "device_history";

    /**
     * Set to 1 by every Bluetooth, history and WiFi connect path and by updateConnectionStatus
     * while connected; reset to 0 only when the built-in entry is chosen. When disconnected it
     * decides whether the name row says "内置GPS" or "未连接", and it sets the model text colour.
     */
    private int deviceType = 0; // 0=内置GPS, 1=蓝牙设备
    /**
     * Holds a Bluetooth MAC, or "host:port" after connectWifi, and is empty when nothing is
     * chosen. After a permission grant or Bluetooth enable it is passed to getRemoteDevice to
     * reconnect, and on a successful connection it is written to the history.
     */
    private String selectedDeviceAddress = "";
    /**
     * Previous connection state seen by updateConnectionStatus; -1 matches no state constant, so
     * the first real state always counts as a change.
     */
    private int lastConnState = -1;
    /**
     * Stays false until the first updateConnectionStatus call, so opening the screen while already
     * connected does not announce a new connection or stop forwarding.
     */
    private boolean connStateInited = false;
    /**
     * True when the permission or enable request came from the scan button and false when it came
     * from a connect attempt; the two result callbacks use it to choose between scanning and
     * reconnecting.
     */
    private boolean pendingScan = false;

    private BluetoothService bluetoothService;
    private SharedPreferences prefs;
    /**
     * Single background thread used only by loadControlPoints for database reads; onDestroy shuts
     * it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 坐标点位数据
    private List<RoadLine> roadLines = new ArrayList<>();
    /**
     * Starts empty and is replaced on the UI thread when loadControlPoints finishes, so the
     * control point dialog reports "no data" until the load completes.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();

    @Override
    protected int getTitleRes() { return R.string.gps_device; }

    @Override
    protected int getContentLayoutRes() { return R.layout.activity_device_connect; }

    // ===== 型号列表 =====
    private static final String[] MODEL_OPTIONS = {
        "自动",
        "通用",
        "中海达",
        "华测",
        "南方",
        "思拓力",
        "合众思壮",
        "司南导航",
        "北斗海达",
        "海星达",
        "华星北斗",
        "科力达",
        "瑞得",
        "三鼎",
        "千寻",
        "中纬",
        "苏州一光",
        "集思宝",
        "UFO",
        "华易",
        "双微",
        "Trimble",
        "Leica",
        "Topcon",
        "索佳",
        "宾得",
        "Septentrio",
        "Stonex",
        "天硕",
        "北斗中移",
        "Emlid",
        "U-blox",
    };

    /**
     * Smoothed base coordinates: latitude and longitude in decimal degrees written with eight
     * decimals by startSmoothCollect, height with three, all read back with Double.parseDouble.
     */
    private EditText etBaseLat, etBaseLon, etBaseH;
    private EditText etNtripIp, etNtripPort, etNtripMount, etNtripUser, etNtripPass;
    /**
     * Antenna height in the same units the command builder expects; a blank field is sent as 0.
     */
    private EditText etBaseHeight;
    /**
     * Plain TextViews used as a two-way toggle; applyWorkMode tints the active one and prefixes it
     * with a check mark.
     */
    private TextView btnModeBase, btnModeRover;
    private LinearLayout llBaseParams;
    private Button btnSmoothCollect;
    private TextView tvSmoothStatus;

    // 执行基准站设置按钮
    private TextView btnApplyBase;

    // 基准站设置模式
    private RadioGroup rgSetupMode;
    private RadioButton rbSmooth, rbKnown;
    private LinearLayout llSmoothParams, llKnownParams;

    // 基准站坐标录入方式
    private RadioGroup rgCoordMode;
    private RadioButton rbNez, rbBlh;
    private LinearLayout llNez, llBlh;
    private Button btnSelectPoint;

    // 已知点参数
    private EditText etBaseX, etBaseY, etBaseZ;
    /**
     * Known-point BLH fields; latitude and longitude go through
     * CoordinateConverter.parseBlorLInput rather than Double.parseDouble, so they accept whatever
     * formats that parser allows.
     */
    private EditText etBaseKnownLat, etBaseKnownLon, etBaseKnownH;

    // 基准站差分源
    private RadioGroup rgBaseDiffSource;
    private RadioButton rbBaseUhf, rbBaseExternal, rbBaseNet, rbBaseHandheld;

    // 移动站
    private LinearLayout llRoverParams;

    // 移动站差分源
    private RadioGroup rgDiffSource;
    /**
     * Rover differential source radios, mapped to the labels "内置电台", "内置网络" and "手簿差分" both when
     * saving and when building commands.
     */
    private RadioButton rbUhf, rbNet, rbNtrip;
    private LinearLayout llNtripParams;

    // 状态引用
    private ImageView ivStatusDot;
    private TextView tvConnStatus;
    private TextView tvDeviceName;
    private TextView tvModelName;

    // 选中的设置模式：0=平滑采集，1=已知点
    private final int[] selectedSetupMode = {0};
    // 选中的坐标模式：0=北东天，1=BLH
    private final int[] selectedCoordMode = {0};
    // 选中的控制点
    private ControlPoint selectedPoint = null;

    // ── WiFi连接 ──────────────────────────────────────────────────
    private RadioGroup rgConnType;
    private LinearLayout llWifiParams;
    /**
     * Host and port fields offer dropdowns built from previously successful values plus common
     * defaults.
     */
    private AutoCompleteTextView etWifiHost;
    private AutoCompleteTextView etWifiPort;
    private Button btnWifiConnect;

    /**
     * Order matters here: prefs and bluetoothService are assigned first because every helper
     * called below reads them. The saved values are restored before the radio-group listeners are
     * attached, so restoring does not fire listeners that would write prefs back.
     */
    @Override
    protected void onContentReady(View contentView) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bluetoothService = BluetoothService.getInstance(this);

        // 绑定视图
        ivStatusDot = contentView.findViewById(R.id.iv_status_dot);
        tvConnStatus = contentView.findViewById(R.id.tv_conn_status);
        tvDeviceName = contentView.findViewById(R.id.tv_device_name);
        tvModelName = contentView.findViewById(R.id.tv_model_name);

        // ── WiFi连接绑定 ──────────────────────────────────────────
        rgConnType     = contentView.findViewById(R.id.rg_conn_type);
        llWifiParams   = contentView.findViewById(R.id.ll_wifi_params);
        etWifiHost     = contentView.findViewById(R.id.et_wifi_host);
        etWifiPort     = contentView.findViewById(R.id.et_wifi_port);
        btnWifiConnect = contentView.findViewById(R.id.btn_wifi_connect);

        // 模式切换
        btnModeBase = contentView.findViewById(R.id.btn_mode_base);
        btnModeRover = contentView.findViewById(R.id.btn_mode_rover);
        llBaseParams = contentView.findViewById(R.id.ll_base_params);

        // 基准站设置模式
        rgSetupMode = contentView.findViewById(R.id.rg_setup_mode);
        rbSmooth = contentView.findViewById(R.id.rb_smooth);
        rbKnown = contentView.findViewById(R.id.rb_known);
        llSmoothParams = contentView.findViewById(R.id.ll_smooth_params);
        llKnownParams = contentView.findViewById(R.id.ll_known_params);
        etBaseLat = contentView.findViewById(R.id.et_base_lat);
        etBaseLon = contentView.findViewById(R.id.et_base_lon);
        etBaseH = contentView.findViewById(R.id.et_base_h);
        etBaseHeight = contentView.findViewById(R.id.et_base_height);
        btnSmoothCollect = contentView.findViewById(R.id.btn_smooth_collect);
        tvSmoothStatus = contentView.findViewById(R.id.tv_smooth_status);

        // 基准站坐标录入方式
        rgCoordMode = contentView.findViewById(R.id.rg_coord_mode);
        rbNez = contentView.findViewById(R.id.rb_nez);
        rbBlh = contentView.findViewById(R.id.rb_blh);
        llNez = contentView.findViewById(R.id.ll_nez);
        llBlh = contentView.findViewById(R.id.ll_blh);
        btnSelectPoint = contentView.findViewById(R.id.btn_select_point);
        etBaseX = contentView.findViewById(R.id.et_base_x);
        etBaseY = contentView.findViewById(R.id.et_base_y);
        etBaseZ = contentView.findViewById(R.id.et_base_z);
        etBaseKnownLat = contentView.findViewById(R.id.et_base_known_lat);
        etBaseKnownLon = contentView.findViewById(R.id.et_base_known_lon);
        etBaseKnownH = contentView.findViewById(R.id.et_base_known_h);
        btnApplyBase = contentView.findViewById(R.id.btn_apply_base);

        // 基准站差分源
        rgBaseDiffSource = contentView.findViewById(R.id.rg_base_diff_source);
        rbBaseUhf = contentView.findViewById(R.id.rb_base_uhf);
        rbBaseExternal = contentView.findViewById(R.id.rb_base_external);
        rbBaseNet = contentView.findViewById(R.id.rb_base_net);
        rbBaseHandheld = contentView.findViewById(R.id.rb_base_handheld);

        // 移动站
        llRoverParams = contentView.findViewById(R.id.ll_rover_params);
        rgDiffSource = contentView.findViewById(R.id.rg_diff_source);
        rbUhf = contentView.findViewById(R.id.rb_uhf);
        rbNet = contentView.findViewById(R.id.rb_net);
        rbNtrip = contentView.findViewById(R.id.rb_ntrip);
        llNtripParams = contentView.findViewById(R.id.ll_ntrip_params);
        etNtripIp = contentView.findViewById(R.id.et_ntrip_ip);
        etNtripPort = contentView.findViewById(R.id.et_ntrip_port);
        etNtripMount = contentView.findViewById(R.id.et_ntrip_mount);
        etNtripUser = contentView.findViewById(R.id.et_ntrip_user);
        etNtripPass = contentView.findViewById(R.id.et_ntrip_pass);
        // 加载设备类型和型号
        deviceType = prefs.getInt("device_type", 0);
        selectedDeviceAddress = prefs.getString("device_address", "");

        // 立即刷新型号显示
        updateModelDisplay();

        // Restores base or rover mode, defaulting to rover. applyWorkMode also writes rtk_mode
        // back, with the same value here.
        applyWorkMode("base".equals(prefs.getString("rtk_mode", "rover")));

        // 恢复基准站设置模式
        int setupMode = prefs.getInt("base_setup_mode", 0);
        // Only the value 1 changes the radios and panels here; any other stored value leaves them
        // as the layout declares them.
        if (setupMode == 1) {
            rbKnown.setChecked(true);
            selectedSetupMode[0] = 1;
            llSmoothParams.setVisibility(View.GONE);
            llKnownParams.setVisibility(View.VISIBLE);
        }
        int coordMode = prefs.getInt("base_coord_mode", 0);
        // Same pattern as the setup mode: only 1 switches to BLH input and shows its panel.
        if (coordMode == 1) {
            rbBlh.setChecked(true);
            selectedCoordMode[0] = 1;
            llNez.setVisibility(View.GONE);
            llBlh.setVisibility(View.VISIBLE);
        }
        // The fields are filled even when their panel is hidden, so switching modes later shows
        // the last saved values. The BLH known-point fields are not restored here.
        etBaseLat.setText(prefs.getString("base_lat", ""));
        etBaseLon.setText(prefs.getString("base_lon", ""));
        etBaseH.setText(prefs.getString("base_h", ""));
        etBaseHeight.setText(prefs.getString("base_height", ""));
        etBaseX.setText(prefs.getString("base_x", ""));
        etBaseY.setText(prefs.getString("base_y", ""));
        etBaseZ.setText(prefs.getString("base_z", ""));

        // 基准站差分源默认选内置电台
        rbBaseUhf.setChecked(true);

        // 恢复移动站差分源
        String diffSource = prefs.getString("diff_source", "手簿差分");
        // Both radio labels map to rbUhf. An unknown stored label, like the default "手簿差分",
        // selects rbNtrip. No listener is attached yet, so checking a radio here does not rewrite
        // diff_source.
        switch (diffSource) {
            case "内置电台":
            case "外置电台": rbUhf.setChecked(true); break;
            case "内置网络": rbNet.setChecked(true); break;
            case "网络NTRIP": case "手簿差分": rbNtrip.setChecked(true); break;
            default: rbNtrip.setChecked(true); break;
        }
        // The port and mount fields get defaults when nothing is saved; the host, user and
        // password fields start blank.
        etNtripIp.setText(prefs.getString("ntrip_ip", ""));
        etNtripPort.setText(prefs.getString("ntrip_port", "8003"));
        etNtripMount.setText(prefs.getString("ntrip_mount", "RTCM32_GGB"));
        etNtripUser.setText(prefs.getString("ntrip_user", ""));
        etNtripPass.setText(prefs.getString("ntrip_pass", ""));
        // NTRIP参数区：只有"手簿差分/内置网络"才显示，内置电台不显示
        llNtripParams.setVisibility(isNetOrHandheldDiff() ? View.VISIBLE : View.GONE);

        // ── WiFi连接恢复 ──────────────────────────────────────────
        String connType = prefs.getString("device_conn_type", "bt");
        // The host and port are restored only for the WiFi type; a Bluetooth start leaves the WiFi
        // fields empty.
        if ("wifi".equals(connType)) {
            ((RadioButton) contentView.findViewById(R.id.rb_wifi)).setChecked(true);
            etWifiHost.setText(prefs.getString("wifi_host", ""));
            etWifiPort.setText(prefs.getString("wifi_port", ""));
        } else {
            ((RadioButton) contentView.findViewById(R.id.rb_bt)).setChecked(true);
        }
        // applyConnTypeUi also persists device_conn_type, so every toggle of the connection type
        // is saved immediately.
        rgConnType.setOnCheckedChangeListener((g, id) -> applyConnTypeUi(id));
        btnWifiConnect.setOnClickListener(v -> connectWifi());
        // 初始化显隐（不依赖恢复分支是否执行）
        applyConnTypeUi(rgConnType.getCheckedRadioButtonId());

        // ── WiFi输入框下拉搜索配置 ────────────────────────────────
        // 系统默认常用值
        final String[] defaultIps   = {"192.168.1.1", "192.168.20.1", "10.1.1.1"};
        // Default candidates appended after the saved ones; they are shown whether or not any
        // connection has used them.
        final String[] defaultPorts = {"9901", "2101", "4545"};

        // 读取用户已保存的IP和端口（成功连过才保存）
        Set<String> savedIps   = new HashSet<>(prefs.getStringSet("wifi_saved_ips", new HashSet<>()));
        // Copied into new sets because the set returned by getStringSet must not be modified.
        // HashSet iteration order is unspecified, so saved entries come first but in no fixed
        // order among themselves.
        Set<String> savedPorts = new HashSet<>(prefs.getStringSet("wifi_saved_ports", new HashSet<>()));

        // IP列表：保存的IP排前面，再追加尚未包含的常用IP
        List<String> ipList = new ArrayList<>(savedIps);
        for (String s : defaultIps) if (!ipList.contains(s)) ipList.add(s);

        // 端口列表：保存的端口排前面，再追加尚未包含的常用端口
        List<String> portList = new ArrayList<>(savedPorts);
        for (String s : defaultPorts) if (!portList.contains(s)) portList.add(s);

        // IP 下拉适配器
        String[] ipStrings = ipList.toArray(new String[0]);
        // Together with the focus listener below, this lets the full candidate list appear as soon
        // as the field gains focus, without typing.
        etWifiHost.setThreshold(0);
        etWifiHost.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, ipStrings));
        // 点击输入框时立刻弹出全部候选值
        etWifiHost.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) etWifiHost.showDropDown();
        });
        etWifiHost.setOnItemClickListener((parent, view, pos, id) ->
                etWifiHost.setText(ipStrings[pos]));

        // ── 端口下拉：显示"端口号（高级设置可查）"，选中后写入纯端口号 ──
        // 以 String[] 持有纯端口号值，单独维护 portValues 供点击回填用
        final String[] portValues = portList.toArray(new String[0]);
        // portDisplay：显示 "端口号（高级设置可查）"
        String[] portDisplay = new String[portValues.length];
        // Display and value arrays share indices: portDisplay[i] is portValues[i] with a hint
        // suffix, e.g. "9901（高级设置可查）" shown and "9901" written into the field.
        for (int i = 0; i < portValues.length; i++) {
            portDisplay[i] = portValues[i] + "（高级设置可查）";
        }
        etWifiPort.setThreshold(0);
        etWifiPort.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, portDisplay));
        etWifiPort.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) etWifiPort.showDropDown();
        });
        // 点击候选项时只取纯端口号（portValues[pos]），写入输入框
        etWifiPort.setOnItemClickListener((parent, view, pos, id) ->
                etWifiPort.setText(portValues[pos]));

        // ── Web设置按钮 ───────────────────────────────────────────
        contentView.findViewById(R.id.btn_wifi_web).setOnClickListener(v -> openWifiWeb());

        // Opens the list of built-in, history and paired devices; the row is hidden while WiFi is
        // the selected connection type.
        contentView.findViewById(R.id.ll_device_select).setOnClickListener(v -> showDeviceSelectDialog());
        contentView.findViewById(R.id.ll_model_select).setOnClickListener(v -> showModelSelectDialog());

        // 基准站 / 移动站切换
        btnModeBase.setOnClickListener(v -> { applyWorkMode(true); applyBaseStation(); });
        // Each mode button both switches the UI and immediately sends the configuration for that
        // mode; there is no separate confirm step for rover mode.
        btnModeRover.setOnClickListener(v -> { applyWorkMode(false); applyRoverStation(); });

        // 设置模式切换：平滑采集 / 已知点
        rgSetupMode.setOnCheckedChangeListener((g, id) -> {
            // The single-element arrays let these lambdas update state that applyBaseStation and
            // the point dialog read later.
            selectedSetupMode[0] = (id == R.id.rb_known) ? 1 : 0;
            llSmoothParams.setVisibility(selectedSetupMode[0] == 0 ? View.VISIBLE : View.GONE);
            llKnownParams.setVisibility(selectedSetupMode[0] == 1 ? View.VISIBLE : View.GONE);
        });

        // 坐标模式切换：北东天 / BLH
        rgCoordMode.setOnCheckedChangeListener((g, id) -> {
            selectedCoordMode[0] = (id == R.id.rb_blh) ? 1 : 0;
            llNez.setVisibility(selectedCoordMode[0] == 0 ? View.VISIBLE : View.GONE);
            llBlh.setVisibility(selectedCoordMode[0] == 1 ? View.VISIBLE : View.GONE);
        });

        // 移动站差分源切换
        rgDiffSource.setOnCheckedChangeListener((g, id) -> {
            // The parameter panel is shown for both network sources because both need the caster
            // host, port, mount and login.
            boolean showNtrip = (id == R.id.rb_net || id == R.id.rb_ntrip);
            llNtripParams.setVisibility(showNtrip ? View.VISIBLE : View.GONE);
            // 移动站选差分源时只持久化，不发送任何命令到仪器
            String src = (id == R.id.rb_ntrip) ? "手簿差分"
                    : (id == R.id.rb_net) ? "内置网络"
                    : "内置电台";
            // Only the preference changes here. Forwarding adjusts later, when a rover apply runs
            // or the GGA observer calls syncForwarder, which reads this same key.
            prefs.edit().putString("diff_source", src).apply();
        });

        // 平滑采集
        btnSmoothCollect.setOnClickListener(v -> startSmoothCollect());

        // 选择控制点
        btnSelectPoint.setOnClickListener(v -> showSelectPointDialog());

        // 执行按钮
        btnApplyBase.setOnClickListener(v -> applyBaseStation());

        // 扫描按钮
        contentView.findViewById(R.id.btn_scan).setOnClickListener(v -> checkPermissionsAndScan());

        // 断开按钮
        contentView.findViewById(R.id.btn_disconnect).setOnClickListener(v -> disconnect());

        // 加载控制点数据
        loadControlPoints();

        // 观察蓝牙状态
        bluetoothService.state.observe(this, state -> updateConnectionStatus());
        // Both the state and the device name feed the connected display, which needs a non-empty
        // name, so changes to either refresh it.
        bluetoothService.connectedDeviceName.observe(this, name -> updateConnectionStatus());
        // 型号检测：观察检测结果，更新型号显示
        bluetoothService.detectedBrand.observe(this, brand -> updateModelDisplay());
        // IMU 支持检测结果：当前不做处理
        bluetoothService.imuSupported.observe(this, supported -> {
        });

        // 观察 GGA 数据，已定位时同步 Forwarder 状态
        bluetoothService.latestGga.observe(this, gga -> {
            // This observer lets saved handheld parameters start forwarding once a fix arrives
            // after a later connection. It needs a non-blank sentence, a live connection and
            // quality above 0, so -1 (no result) and 0 (no fix) never trigger it.
            if (gga != null && !gga.trim().isEmpty() && bluetoothService.isConnected()) {
                if (getCurrentGgaQuality() > 0) {
                    syncForwarder();
                }
            }
        });

        // 初始化状态显示
        updateConnectionStatus();
    }

    /**
     * Shows only the rover panel in rover mode and hides the base panel in both modes, then saves
     * rtk_mode, which syncForwarder and the next restore read.
     */
    private void applyWorkMode(boolean isBase) {
        btnModeBase.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(isBase ? R.color.primary : R.color.text_secondary)));
        btnModeRover.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(isBase ? R.color.text_secondary : R.color.primary)));
        btnModeBase.setText((isBase ? "✓ " : "") + "基准站");
        btnModeRover.setText((isBase ? "" : "✓ ") + "移动站");
        llBaseParams.setVisibility(View.GONE);
        llRoverParams.setVisibility(isBase ? View.GONE : View.VISIBLE);
        // 持久化工作模式
        prefs.edit().putString("rtk_mode", isBase ? "base" : "rover").apply();
    }

    /** 根据连接方式单选框显示/隐藏对应参数区 */
    private void applyConnTypeUi(int checkedId) {
        // Any id other than rb_wifi counts as Bluetooth, including -1 when no radio is checked.
        boolean isWifi = (checkedId == R.id.rb_wifi);
        prefs.edit().putString("device_conn_type", isWifi ? "wifi" : "bt").apply();
        llWifiParams.setVisibility(isWifi ? View.VISIBLE : View.GONE);
        // WiFi选中时隐藏"点击选择设备"行
        View llDevSelect = findViewById(R.id.ll_device_select);
        // Looked up on the activity rather than the content view, with a null guard in case the
        // row is absent.
        if (llDevSelect != null)
            llDevSelect.setVisibility(isWifi ? View.GONE : View.VISIBLE);
    }

    /**
     * 平滑采集：采集有效定位后取平均坐标
     */
    private void startSmoothCollect() {
        // Sampling reads the service's latest fix, so without a connection there is nothing to
        // average and the method exits before disabling the button.
        if (!checkConnected()) return;

        // The button stays disabled until the 20-second run ends, so a second click cannot start
        // another loop writing the same fields.
        btnSmoothCollect.setEnabled(false);
        tvSmoothStatus.setText("平滑采集中... 0s");

        // 采集20秒
        final int durationMs = 20000;
        // Single-element arrays let the anonymous Runnable accumulate across its repeated runs;
        // each click gets its own set.
        final double[] sumLat = {0}, sumLon = {0}, sumH = {0};
        final int[] count = {0};
        final long startTime = System.currentTimeMillis();

        // Posting to the main looper keeps the sampling and all text updates on the UI thread;
        // each run samples once and reschedules itself one second later.
        Handler handler = new Handler(Looper.getMainLooper());
        // The array gives the Runnable a reference to itself, so it can repost itself from inside
        // run.
        final Runnable[] task = {null};
        task[0] = new Runnable() {
            @Override
            public void run() {
                // 从BluetoothService中获取最新位置
                NmeaParser.GpsResult res = bluetoothService.gpsResult.getValue();
                // Only one sample is taken per tick, however many fixes arrived in between, and
                // results with invalid flags or a zero latitude or longitude are skipped.
                if (res != null && res.valid && res.latitude != 0 && res.longitude != 0) {
                    sumLat[0] += res.latitude;
                    sumLon[0] += res.longitude;
                    sumH[0] += res.altitude;
                    count[0]++;
                }

                long elapsed = System.currentTimeMillis() - startTime;
                // The sample is taken before this check, so the final tick at or after 20 s is
                // still counted. With exact one-second ticks that gives about 21 samples: t = 0,
                // 1, ... 20.
                if (elapsed < durationMs) {
                    long sec = elapsed / 1000;
                    tvSmoothStatus.setText("平滑采集中... " + sec + "s / 20s, 有效点 " + count[0]);
                    handler.postDelayed(task[0], 1000);
                } else {
                    // 采集完成，计算平均值
                    btnSmoothCollect.setEnabled(true);
                    // Guards the division below; with zero samples the averages would be NaN and
                    // be written into the fields.
                    if (count[0] == 0) {
                        tvSmoothStatus.setText("未采集到有效定位，请确认RTK已定位");
                        Toast.makeText(DeviceConnectActivity.this, "未采集到有效定位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Plain arithmetic mean, e.g. latitudes 30.1 and 30.3 over two samples give
                    // 30.2.
                    double avgLat = sumLat[0] / count[0];
                    double avgLon = sumLon[0] / count[0];
                    double avgH = sumH[0] / count[0];

                    // Locale.US forces a '.' decimal separator so Double.parseDouble in
                    // applyBaseStation can read the text back on any device locale.
                    etBaseLat.setText(String.format(Locale.US, "%.8f", avgLat));
                    etBaseLon.setText(String.format(Locale.US, "%.8f", avgLon));
                    etBaseH.setText(String.format(Locale.US, "%.3f", avgH));
                    tvSmoothStatus.setText("平滑完成: 共采集 " + count[0] + " 个有效点，已取平均");
                    Toast.makeText(DeviceConnectActivity.this, "平滑坐标完成", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The first run is posted immediately, so sampling starts at elapsed 0 instead of one
        // second in.
        handler.post(task[0]);
    }

    /**
     * 选择控制点弹窗
     */
    private void showSelectPointDialog() {
        // The list is filled only by loadControlPoints, so this also triggers while the load is
        // still running.
        if (controlPoints.isEmpty()) {
            Toast.makeText(this, "暂无控制点数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Index 0 is the manual-entry choice, so dialog position which maps to
        // controlPoints.get(which - 1).
        String[] names = new String[controlPoints.size() + 1];
        names[0] = "手动输入";
        for (int i = 0; i < controlPoints.size(); i++) {
            names[i + 1] = controlPoints.get(i).code;
        }
        new AlertDialog.Builder(this)
                .setTitle("选择控制点")
                .setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        // Manual entry only clears the selection; the coordinate fields keep
                        // whatever they already hold.
                        selectedPoint = null;
                    } else {
                        selectedPoint = controlPoints.get(which - 1);
                        // The coordinate mode at the time of picking decides which fields are
                        // filled; switching modes afterwards does not refill the other set.
                        if (selectedCoordMode[0] == 0) {
                            // 北东天模式：复用 x/y/z 三输入框
                            etBaseX.setText(String.valueOf(selectedPoint.x));
                            etBaseY.setText(String.valueOf(selectedPoint.y));
                            // The point's h value fills the third field in both modes.
                            etBaseZ.setText(String.valueOf(selectedPoint.h));
                        } else {
                            // BLH 模式：填经纬度+椭球高
                            etBaseKnownLat.setText(String.valueOf(selectedPoint.latitude));
                            etBaseKnownLon.setText(String.valueOf(selectedPoint.longitude));
                            etBaseKnownH.setText(String.valueOf(selectedPoint.h));
                        }
                    }
                })
                .show();
    }

    /**
     * 执行基准站设置
     */
    private void applyBaseStation() {
        // Builds one command batch: the coordinate commands for the chosen setup and coordinate
        // mode, followed by the differential-port commands. It sends the batch and saves the
        // inputs. Each validation failure shows a toast and returns before anything is sent or
        // saved.
        if (!checkConnected()) return;

        // 天线高
        String heightStr = etBaseHeight.getText().toString().trim();
        // A blank antenna height is sent as 0; a non-numeric one aborts the whole apply.
        double antennaHeight = 0;
        if (!heightStr.isEmpty()) {
            try { antennaHeight = Double.parseDouble(heightStr); }
            catch (NumberFormatException e) {
                Toast.makeText(this, "天线高格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String[] brandCmds;
        // Resolved once and used for every command built below and in the log line.
        int brand = getCurrentBrand();

        // Mode 0 uses the smoothed or live fix; mode 1 uses a known point in NEZ or BLH form.
        if (selectedSetupMode[0] == 0) {
            // ===== 平滑采集模式 =====
            String latStr = etBaseLat.getText().toString().trim();
            String lonStr = etBaseLon.getText().toString().trim();
            String hStr = etBaseH.getText().toString().trim();

            // 如果平滑坐标栏为空，自动使用当前GPS实时位置
            if (latStr.isEmpty() || lonStr.isEmpty() || hStr.isEmpty()) {
                NmeaParser.GpsResult gps = bluetoothService.gpsResult.getValue();
                // If any of the three fields is blank, all three are replaced from the current
                // fix. That needs a valid result with quality above 0, and the values are written
                // back so the user sees what was used.
                if (gps != null && gps.valid && gps.qualityNum > 0) {
                    latStr = String.valueOf(gps.latitude);
                    lonStr = String.valueOf(gps.longitude);
                    hStr   = String.valueOf(gps.altitude);
                    etBaseLat.setText(latStr);
                    etBaseLon.setText(lonStr);
                    etBaseH.setText(hStr);
                } else {
                    Toast.makeText(this, "尚未获得有效定位，无法自设基准站", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            double lat, lon, h;
            try {
                // All three are parsed together; one malformed value aborts with a single generic
                // message.
                lat = Double.parseDouble(latStr);
                lon = Double.parseDouble(lonStr);
                h   = Double.parseDouble(hStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "坐标格式错误", Toast.LENGTH_SHORT).show();
                return;
            }

            // brandCmds 只含坐标设置，差分口指令在下方合并
            brandCmds = RtkCommandBuilder.buildBaseStationCommands(
                    brand, lat, lon, h, antennaHeight, "蓝牙");

            // 保存模式参数
            prefs.edit()
                    .putString("base_lat", latStr)
                    .putString("base_lon", lonStr)
                    .putString("base_h", hStr)
                    .apply();

        } else {
            // ===== 已知点模式 =====
            if (selectedCoordMode[0] == 0) {
                // 北东天模式：输入 X、Y、Z 坐标
                String xStr = etBaseX.getText().toString().trim();
                String yStr = etBaseY.getText().toString().trim();
                String zStr = etBaseZ.getText().toString().trim();
                // All three fields are required; no default is substituted for a blank one.
                if (xStr.isEmpty() || yStr.isEmpty() || zStr.isEmpty()) {
                    Toast.makeText(this, "请填写X、Y、Z坐标", Toast.LENGTH_SHORT).show();
                    return;
                }
                double x, y, z;
                try {
                    x = Double.parseDouble(xStr);
                    y = Double.parseDouble(yStr);
                    z = Double.parseDouble(zStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "坐标格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 坐标直接交给指令构建器，App层不做换算
                brandCmds = RtkCommandBuilder.buildBaseStationNeCommands(
                        brand, x, y, z, antennaHeight);

                // 保存NE参数
                prefs.edit()
                        .putString("base_x", xStr)
                        .putString("base_y", yStr)
                        .putString("base_z", zStr)
                        .apply();

            } else {
                // BLH模式：输入经纬度+椭球高
                String latStr = etBaseKnownLat.getText().toString().trim();
                String lonStr = etBaseKnownLon.getText().toString().trim();
                String hStr = etBaseKnownH.getText().toString().trim();
                if (latStr.isEmpty() || lonStr.isEmpty() || hStr.isEmpty()) {
                    Toast.makeText(this, "请填写经纬度和椭球高", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 解析失败返回 NaN
                double lat = CoordinateConverter.parseBlorLInput(latStr, Double.NaN);
                double lon = CoordinateConverter.parseBlorLInput(lonStr, Double.NaN);
                double h;
                try { h = Double.parseDouble(hStr); }
                catch (NumberFormatException e) {
                    Toast.makeText(this, "椭球高格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The height is parsed first, so when both are malformed the height message is the
                // one shown.
                if (Double.isNaN(lat) || Double.isNaN(lon)) {
                    Toast.makeText(this, "经纬度格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // BLH known points use the same builder as smoothed collection. The converted
                // decimal degrees are then saved under base_lat and base_lon, the keys that fill
                // the smoothed-coordinate fields on the next screen open.
                brandCmds = RtkCommandBuilder.buildBaseStationCommands(
                        brand, lat, lon, h, antennaHeight, "蓝牙");

                // 保存解析后的经纬度
                prefs.edit()
                        .putString("base_lat", String.valueOf(lat))
                        .putString("base_lon", String.valueOf(lon))
                        .putString("base_h", hStr)
                        .apply();
            }
        }

        // 基准站差分源
        String diffSource = getBaseDiffSourceLabel();

        // 合并品牌基准站指令 + 差分口配置指令，一次发送
        String[] allCmds = RtkCommandBuilder.concat(
                brandCmds,
                RtkCommandBuilder.buildBaseDiffPortCommands(brand, diffSource)
        );
        // 诊断日志
        Log.d("BaseStation", "brand=" + brand + "(" + RtkCommandBuilder.getModelDisplay(brand) + ")"
                + "  diffSource=" + diffSource + "  totalCmds=" + allCmds.length);
        // Logs each command with a 1-based position out of the total.
        for (int i = 0; i < allCmds.length; i++) {
            Log.d("BaseStation", "  [" + (i+1) + "/" + allCmds.length + "] " + allCmds[i].trim());
        }
        // Commands go out 350 ms apart with a 1500 ms settle. The preferences below, including
        // rtk_mode "base", are applied before the callback runs on the main thread, so the
        // syncForwarder it calls sees base mode and stops any forwarding.
        sendCommands(allCmds, 350, 1500, () -> syncForwarder());

        // 保存基准站设置
        prefs.edit()
                .putString("base_height", heightStr)
                .putString("rtk_mode", "base")
                .putInt("base_setup_mode", selectedSetupMode[0])
                .putInt("base_coord_mode", selectedCoordMode[0])
                .putString("base_diff_source", diffSource)
                .apply();
    }

    /**
     * 执行移动站设置
     */
    private void applyRoverStation() {
        // Reads the rover parameters and branches on the checked radio. The network branches
        // validate host and port before anything else; the handheld branch saves its parameters
        // even when no device is connected, so they are kept for later.
        int brand = getCurrentBrand();
        String diffSource = getRoverDiffSourceLabel();
        String ip   = etNtripIp.getText().toString().trim();
        String port = etNtripPort.getText().toString().trim();
        String mount = etNtripMount.getText().toString().trim();
        String user = etNtripUser.getText().toString().trim();
        String pass = etNtripPass.getText().toString().trim();

        // For the built-in network source the host and port are checked before the connection, so
        // a missing field is reported even when disconnected.
        if (rbNet.isChecked()) {
            // 内置网络：需要CORS参数
            if (ip.isEmpty() || port.isEmpty()) {
                Toast.makeText(this, "请填写 CORS 服务器 IP 和端口", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!checkConnected()) return;
            prefs.edit()
                    .putString("ntrip_ip",    ip)
                    .putString("ntrip_port",  port)
                    .putString("ntrip_mount", mount)
                    .putString("ntrip_user",  user)
                    .putString("ntrip_pass",  pass)
                    .putString("diff_source", diffSource)
                    .putString("rtk_mode",    "rover")
                    .apply();
            sendCommands(RtkCommandBuilder.buildRoverStationCommands(
                    brand, diffSource, ip, port, user, pass, mount), 300, 1000, () -> syncForwarder());
        } else if (rbNtrip.isChecked()) {
            // Saved before the connection check. When disconnected, syncForwarder returns without
            // starting because it also requires a connection; the GGA observer starts forwarding
            // once a fixed device is connected.
            if (ip.isEmpty() || port.isEmpty()) {
                Toast.makeText(this, "请填写 CORS 服务器 IP 和端口", Toast.LENGTH_SHORT).show();
                return;
            }
            prefs.edit()
                    .putString("ntrip_ip",    ip)
                    .putString("ntrip_port",  port)
                    .putString("ntrip_mount", mount)
                    .putString("ntrip_user",  user)
                    .putString("ntrip_pass",  pass)
                    .putString("diff_source", diffSource)
                    .putString("rtk_mode",    "rover")
                    .apply();
            // The builder receives the literal "手簿差分" label, which is the same value
            // getRoverDiffSourceLabel returns for this radio.
            if (checkConnected()) {
                sendCommands(RtkCommandBuilder.buildRoverStationCommands(
                        brand, "手簿差分", ip, port, user, pass, mount), 300, 1000, () -> syncForwarder());
            } else {
                syncForwarder();
                Toast.makeText(this, "未连接蓝牙，已保存手簿差分参数，连上后自动配置", Toast.LENGTH_LONG).show();
            }
        } else {
            // 内置电台：发差分口协议指令
            if (!checkConnected()) return;
            // The radio source needs no caster parameters, so empty strings are passed for all
            // five.
            prefs.edit()
                    .putString("diff_source", diffSource)
                    .putString("rtk_mode",    "rover")
                    .apply();
            sendCommands(RtkCommandBuilder.buildRoverStationCommands(
                    brand, diffSource, "", "", "", "", ""), 300, 1000, () -> syncForwarder());
        }
    }

    /**
     * 统一发送指令序列：后台线程逐条发送，发完后校验是否生效，并在主线程提示结果
     */
    private void sendCommands(String[] commands, long interMs, long postDelayMs, Runnable onComplete) {
        // Returns without running onComplete, so a caller that depends on its callback gets none
        // for an empty batch.
        if (commands == null || commands.length == 0) {
            return;
        }

        // 过滤：跳过 null 和空字符串
        List<String> cmdList = new ArrayList<>();
        // Blank entries are skipped, but the original untrimmed string is kept so any trailing
        // line terminators are still sent.
        for (String c : commands) {
            if (c == null) continue;
            String s = c.trim();
            if (!s.isEmpty()) cmdList.add(c);
        }
        if (cmdList.isEmpty()) {
            Log.w("RtCmdSeq", "所有命令都是 null/空，跳过");
            return;
        }
        final String[] sendCommands = cmdList.toArray(new String[]{});

        // Logs each command with CR and LF shown as escapes so terminators are visible in one log
        // line.
        Log.i("RtCmdSeq", "===== 本次将发送 " + sendCommands.length + " 条指令 =====");
        for (int i = 0; i < sendCommands.length; i++) {
            Log.i("RtCmdSeq", String.format("  [%02d] %s", i,
                    sendCommands[i].replace("\r", "\\r").replace("\n", "\\n")));
        }

        // 进入命令阶段
        bluetoothService.beginCommandPhase();

        // 在独立线程中发送命令（避免阻塞主线程）
        new Thread(() -> {
            // Counts nulls, false returns and exceptions alike as failures; a failure does not
            // stop the remaining commands from being sent.
            int failCount = 0;
            try {
                for (int i = 0; i < sendCommands.length; i++) {
                    try {
                        String cmd = sendCommands[i];
                        if (cmd == null) {
                            failCount++;
                            continue;
                        }
                        // 直接发送 String 指令
                        boolean sent = bluetoothService.send(cmd);
                        if (!sent) failCount++;
                    } catch (Exception e) {
                        Log.e("RtCmdSeq", "send fail [" + i + "]: " + e.getMessage());
                        failCount++;
                    }
                    // 指令间隔等待
                    if (i < sendCommands.length - 1) {
                        // The pause is skipped after the last command; e.g. five commands at 300
                        // ms take four gaps, 1200 ms, before the post-delay starts.
                        try {
                            Thread.sleep(interMs);
                        } catch (InterruptedException ignored) {}
                    }
                }

                // 所有指令发完后再等待一段时间
                if (postDelayMs > 0) {
                    // Gives the device time to apply the batch before the command phase ends and
                    // verification starts.
                    try {
                        Thread.sleep(postDelayMs);
                    } catch (InterruptedException ignored) {}
                }
            } finally {
                // 命令阶段结束
                bluetoothService.endCommandPhase();
            }

            // Copied to an effectively final local so the lambda posted below can read it.
            final int finalFailCount = failCount;

            // 命令全部发完且未报错时，尝试通过回读校验指令是否真正生效
            boolean verifiedBySync = false;
            String syncDetail = "";
            // Verification is attempted only when every send succeeded and the link is still up;
            // otherwise the result falls through to the failure or "pending" message.
            if (finalFailCount == 0 && bluetoothService.isConnected()) {
                // Reads prefs and service LiveData from this worker thread; getCurrentBrand
                // touches no views.
                int brand = getCurrentBrand();
                // 推断本次设置的目标模式（以最后一条模式指令为准）
                String expectedState = null;
                // The last matching command wins. A command containing both words counts as ROVER
                // because that test comes first. Example: a MODE BASE command followed by a MODE
                // ROVER command gives ROVER. No match leaves null.
                for (String cmd : sendCommands) {
                    String up = cmd.toUpperCase();
                    if (up.contains("MODE") && up.contains("ROVER")) expectedState = "ROVER";
                    else if (up.contains("MODE") && up.contains("BASE")) expectedState = "BASE";
                }

                // 方式1：品牌模式查询指令
                // 方式2：GGA quality 观察——等设备真正切到新模式后GGA会变化
                try { Thread.sleep(300); } catch (InterruptedException ignored) {}
                // First check: a brand-specific mode query with a 3000 ms wait; any non-null reply
                // counts as confirmed.
                if (bluetoothService.sendModeQueryAndWait(brand, expectedState, 3000) != null) {
                    verifiedBySync = true; syncDetail = "MODE查询";
                } else {
                    // 方式2：等GGA quality发生合理变化（证明设备真的生效了）
                    long ggaWaitMs = 5000;  // 最多等5秒
                    long ggaDeadline = System.currentTimeMillis() + ggaWaitMs;
                    // The starting quality is only logged; the loop below compares absolute
                    // quality, not a change from this value.
                    int initialQuality = getCurrentGgaQuality();
                    Log.d("RtCmdVerify", "初始 GGA quality=" + initialQuality
                            + "，最多等 " + (ggaWaitMs/1000) + "s 观察差分状态变化");
                    // Polls every 200 ms for up to 5 s, reading the latest parsed quality each
                    // time.
                    while (System.currentTimeMillis() < ggaDeadline) {
                        int q = getCurrentGgaQuality();
                        // 移动站：quality >= 2 视为差分生效
                        // 基准站：quality >= 1 视为已定位
                        boolean isRover = "ROVER".equalsIgnoreCase(expectedState);
                        // Rover needs quality 2 or more; anything else, including a null expected
                        // state, needs only 1. Example: q = 1 passes for a base batch but not for
                        // a rover one.
                        boolean rtkOk = isRover ? (q >= 2) : (q >= 1);
                        if (rtkOk) {
                            verifiedBySync = true;
                            syncDetail = isRover ? "GGA quality=" + q : "GGA quality=" + q + "（基准站已定位）";
                            break;
                        }
                        try { Thread.sleep(200); } catch (InterruptedException ignored) {}
                    }
                    if (!verifiedBySync) {
                        // 5秒没等到quality变化，降级为"有GGA就算成功"
                        Long gc = bluetoothService.ggaCount.getValue();
                        // Last resort: any GGA sentence received since the service started
                        // counting is accepted as proof of output.
                        if (gc != null && gc > 0) { verifiedBySync = true; syncDetail = "设备有 GGA 输出"; }
                    }
                }
            }

            // Snapshots the outcome so the posted lambda captures final values.
            final boolean finalVerified = verifiedBySync;
            final String finalSyncDetail = syncDetail;

            // The toast, the speech and the callback all need the main thread, so the results are
            // posted to it.
            new Handler(Looper.getMainLooper()).post(() -> {
                String tip;
                String speechText;
                // Send failures take precedence over verification, which did not run in that case
                // anyway.
                if (finalFailCount > 0) {
                    tip = "指令发送失败 " + finalFailCount + "/" + sendCommands.length + "，请检查蓝牙";
                    speechText = "指令下发失败，请检查蓝牙连接";
                } else if (finalVerified) {
                    // 判断是基准站还是移动站
                    boolean isBase = false, isRover = false;
                    // Base wins when both modes appear; neither gives the generic word used in the
                    // spoken message.
                    for (String cmd : sendCommands) {
                        String up = cmd.toUpperCase();
                        if (up.contains("MODE") && up.contains("BASE"))  isBase  = true;
                        if (up.contains("MODE") && up.contains("ROVER")) isRover = true;
                    }
                    String modeStr = isBase ? "基准站" : (isRover ? "移动站" : "设备");
                    tip = "✓ 指令已下发（" + finalSyncDetail + "）";
                    speechText = modeStr + "设置成功";
                } else {
                    tip = "指令已下发，等待生效中...（建议观察 GGA quality 是否变为差分）";
                    speechText = "指令已下发";
                }
                Toast.makeText(this, tip, Toast.LENGTH_LONG).show();

                // 播放语音
                try { SpeechManager.getInstance(this).speak(speechText); } catch (Exception ignored) {}

                // The callback runs in all three outcomes, including send failures, so
                // syncForwarder is re-evaluated even when commands failed.
                if (onComplete != null) onComplete.run();
            });
        }, "RtCmdSender").start();
    }

    /** 重载：兼容无回调调用 */
    private void sendCommands(String[] commands) {
        // Defaults of 300 ms between commands and 800 ms settle, with no completion callback.
        sendCommands(commands, 300, 800, null);
    }

    /** 获取当前 GGA 定位质量，无数据返回 -1 */
    private int getCurrentGgaQuality() {
        // Returns -1 when there is no parsed result, so every caller's threshold (above 0, at
        // least 1, at least 2) treats it as no fix.
        NmeaParser.GpsResult res = bluetoothService.gpsResult.getValue();
        if (res == null) return -1;
        return res.qualityNum;
    }

    /** 获取当前基准站差分源标签 */
    private String getBaseDiffSourceLabel() {
        // A fixed label; it is passed to buildBaseDiffPortCommands and saved as base_diff_source.
        return "内置电台";
    }

    /** 获取当前移动站差分源标签 */
    private String getRoverDiffSourceLabel() {
        // Network is checked first, then handheld; anything else, including no checked radio, maps
        // to the radio label.
        if (rbNet.isChecked())   return "内置网络";
        if (rbNtrip.isChecked()) return "手簿差分";
        return "内置电台";
    }

    /** 仅在"手簿差分/内置网络"时显示 NTRIP 参数区，内置电台不显示 */
    private boolean isNetOrHandheldDiff() {
        // Returns false if the radios are not bound yet; after binding, either network source
        // counts.
        if (rbNet == null) return false;
        return rbNet.isChecked() || rbNtrip.isChecked();
    }

    /** 检查蓝牙是否已连接，未连接则 Toast 提示返回 false */
    private boolean checkConnected() {
        // A null state is treated as disconnected, and only CONN_CONNECTED passes, so a connection
        // still in progress is rejected.
        int st = bluetoothService.state.getValue() != null ? bluetoothService.state.getValue() : CONN_DISCONNECTED;
        if (st != CONN_CONNECTED) {
            Toast.makeText(this, "请先连接蓝牙RTK设备", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** 获取当前设备品牌常量 */
    private int getCurrentBrand() {
        // "自动" defers to the brand the service detected; any other saved name is mapped through
        // RtkCommandBuilder.getBrand.
        String model = prefs.getString("device_model", "自动");
        if ("自动".equals(model)) return bluetoothService.getEffectiveBrand();
        return RtkCommandBuilder.getBrand(model);
    }

    /**
     * 根据工作模式和差分源启停 NTRIP 转发（一键固定）
     */
    private void syncForwarder() {
        // The decision comes from the saved preferences, not the radios, so it reflects the last
        // saved mode and source. Only rover plus "手簿差分" keeps forwarding running.
        String rtkMode = prefs.getString("rtk_mode", "rover");
        String diffSource = prefs.getString("diff_source", "手簿差分");
        boolean shouldForward = "rover".equals(rtkMode) && "手簿差分".equals(diffSource);

        NtripForwarder forwarder = NtripForwarder.getInstance();
        if (shouldForward) {
            // A forwarder already running keeps its original parameters even if the fields have
            // since been edited; it also starts only while a device is connected.
            if (!NtripForwarder.isForwarding() && bluetoothService.isConnected()) {
                // 从当前输入框读取 NTRIP 参数启动转发
                String ip   = etNtripIp.getText().toString().trim();
                String port = etNtripPort.getText().toString().trim();
                String mount = etNtripMount.getText().toString().trim();
                String user = etNtripUser.getText().toString().trim();
                String pass = etNtripPass.getText().toString().trim();
                // The parameters come from the current text fields, not the saved prefs; a blank
                // host or port only shows a hint.
                if (!ip.isEmpty() && !port.isEmpty()) {
                    forwarder.start(this, new NtripForwarder.Params(ip, port, user, pass, mount), bluetoothService);
                    Toast.makeText(this, "已自动启动一键固定（手簿差分）", Toast.LENGTH_SHORT).show();
                } else {
                    // 参数为空时提示，不自动启动
                    Toast.makeText(this, "手簿差分模式：请填写 CORS IP/端口后重新切换", Toast.LENGTH_LONG).show();
                }
            }
            // 已经在转发则保持不变
        } else {
            // Any other combination of mode and source stops a running forwarder.
            if (NtripForwarder.isForwarding()) {
                forwarder.stop();
                Log.d("SyncForwarder", "停一键固定: rtk_mode=" + rtkMode + " diff_source=" + diffSource);
            }
        }
    }

    /**
     * Called by the state and name observers, by onResume and after device selection. It first
     * handles the connect and disconnect transitions, then redraws the status row.
     */
    private void updateConnectionStatus() {
        // 安全获取连接状态（防止LiveData为null导致NPE）
        int currentState = bluetoothService.state.getValue() != null
                ? bluetoothService.state.getValue() : CONN_DISCONNECTED;
        // A null name becomes empty, which keeps the connected branch below from being taken.
        String connectedName = bluetoothService.connectedDeviceName.getValue() != null
                ? bluetoothService.connectedDeviceName.getValue() : "";

        // 蓝牙连接成功语音播报（只在初始化完成后、从非CONNECTED变为CONNECTED时播报）
        if (connStateInited && currentState == CONN_CONNECTED
                && lastConnState != CONN_CONNECTED) {
            // Announced only on the transition into connected, e.g. from CONNECTING (1) to
            // CONNECTED (2), not on later refreshes while it stays connected.
            SpeechManager.getInstance(this).speak("GPS设备已连接");
            // WiFi模式：连接成功后持久化IP和端口，下次自动补全
            String connType = prefs.getString("device_conn_type", "bt");
            // The host and port come from what connectWifi saved, so only addresses that actually
            // connected join the dropdown history.
            if ("wifi".equals(connType)) {
                String ip   = prefs.getString("wifi_host", "");
                String port = prefs.getString("wifi_port", "");
                rememberWifiSuccess(ip, port);
            }
        }
        // 设备断开：停止固定
        else if (connStateInited && lastConnState == CONN_CONNECTED
                && currentState != CONN_CONNECTED) {
            // Leaving the connected state stops forwarding, since the forwarder has no device to
            // feed.
            if (NtripForwarder.isForwarding()) {
                NtripForwarder.getInstance().stop();
            }
        }
        // Updated after the transition checks so the next call compares against this state.
        lastConnState = currentState;
        connStateInited = true;

        // Connected with an empty name falls to the last branch and is drawn as not connected.
        if (currentState == CONN_CONNECTED && !connectedName.isEmpty()) {
            ivStatusDot.setImageResource(R.drawable.circle_green);
            tvConnStatus.setText("设备已连接");
            tvConnStatus.setTextColor(getResources().getColor(R.color.gps_color));
            tvDeviceName.setText(connectedName);
            tvDeviceName.setTextColor(getResources().getColor(R.color.text_primary));
            deviceType = 1;
            // Runs on every refresh while connected, so the device type, the address and the
            // history entry are rewritten each time.
            prefs.edit().putInt("device_type", 1).putString("device_address", selectedDeviceAddress).apply();
            // 连接成功时将设备写入历史记录
            if (!selectedDeviceAddress.isEmpty()) {
                addToDeviceHistory(selectedDeviceAddress, connectedName);
            }
        } else if (currentState == CONN_CONNECTING) {
            // Connecting keeps the red dot and does not change the device name text.
            ivStatusDot.setImageResource(R.drawable.circle_red);
            tvConnStatus.setText("连接中...");
            tvConnStatus.setTextColor(getResources().getColor(R.color.text_secondary));
        } else {
            ivStatusDot.setImageResource(R.drawable.circle_red);
            tvConnStatus.setText("设备未连接");
            tvConnStatus.setTextColor(0xFFE53935);
            // Not connected shows "内置GPS" only when the built-in device was chosen; otherwise it
            // shows "未连接".
            tvDeviceName.setText(deviceType == 0 ? "内置GPS" : "未连接");
            tvDeviceName.setTextColor(getResources().getColor(R.color.text_primary));
        }
    }

    // 连接状态值：0=未连接，1=连接中，2=已连接
    private static final int CONN_DISCONNECTED = 0;
    /**
     * Compared against the integers published by bluetoothService.state.
     */
    private static final int CONN_CONNECTING   = 1;
    private static final int CONN_CONNECTED    = 2;

    /**
     * Redraws the model row from the saved model name, or in automatic mode from the detected
     * brand, the connection state and the saved differential source.
     */
    private void updateModelDisplay() {
        String model = prefs.getString("device_model", "自动");
        if ("自动".equals(model)) {
            Integer detectedBrand = bluetoothService.detectedBrand.getValue();
            // No detection result yet is treated as the generic brand.
            int brand = detectedBrand != null ? detectedBrand : RtkCommandBuilder.BRAND_GENERIC;

            int connState = bluetoothService.state.getValue() != null
                    ? bluetoothService.state.getValue() : CONN_DISCONNECTED;
            boolean isConnected = (connState == CONN_CONNECTED);
            // 手簿差分模式下品牌未识别时提示手动选择型号
            String diffSourceLabel = prefs.getString("diff_source", "");
            boolean isHandheldDiff = "手簿差分".equals(diffSourceLabel);

            if (brand == RtkCommandBuilder.BRAND_GENERIC) {
                // 品牌未知
                String text;
                int color;
                // The red warning appears only when the brand is still generic, a device is
                // connected and the handheld source is saved; otherwise the generic text is shown
                // in grey.
                if (isConnected && isHandheldDiff) {
                    text = "⚠️ 请手动选择型号";
                    color = 0xFFE53935; // 红色
                } else {
                    text = "自动（通用）";
                    color = getResources().getColor(R.color.text_secondary);
                }
                tvModelName.setText(text);
                tvModelName.setTextColor(color);
            } else {
                tvModelName.setText("自动（检测:" + RtkCommandBuilder.getModelDisplay(brand) + "）");
                // In both manual and detected cases the colour depends on deviceType, grey for the
                // built-in device.
                tvModelName.setTextColor(deviceType == 0
                        ? getResources().getColor(R.color.text_secondary)
                        : getResources().getColor(R.color.text_primary));
            }
        } else {
            tvModelName.setText(model);
            tvModelName.setTextColor(deviceType == 0
                    ? getResources().getColor(R.color.text_secondary)
                    : getResources().getColor(R.color.text_primary));
        }
    }

    /**
     * Saves the chosen name, including "自动", which switches getCurrentBrand back to detection.
     */
    private void showModelSelectDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择型号")
                .setItems(MODEL_OPTIONS, (dialog, which) -> {
                    String prev = prefs.getString("device_model", "自动");
                    String newModel = MODEL_OPTIONS[which];
                    prefs.edit().putString("device_model", newModel).apply();
                    // 立即刷新页面型号显示
                    updateModelDisplay();
                    // Reselecting the current model refreshes the row but shows no toast.
                    if (!prev.equals(newModel))
                        Toast.makeText(this, "型号已保存: " + newModel, Toast.LENGTH_SHORT).show();
                }).show();
    }

    private void showDeviceSelectDialog() {
        // 构建选项列表
        List<String> names = new ArrayList<>();
        // targets runs parallel to names: null means built-in, a String is a history address and a
        // BluetoothDevice is a paired device; the click handler branches on that type.
        List<Object> targets = new ArrayList<>(); // null=内置GPS / BluetoothDevice=已配对 / String地址=历史
        names.add("内置GPS"); targets.add(null);
        // 连接历史（最多10条）
        List<String[]> historyList = getDeviceHistory();
        Set<String> historyAddrs = new HashSet<>();
        // Duplicate history addresses are shown once, and historyAddrs also keeps paired devices
        // already listed from history out of the dialog.
        for (String[] h : historyList) {
            if (historyAddrs.contains(h[0])) continue;
            historyAddrs.add(h[0]);
            names.add("↻ " + h[1]);
            targets.add(h[0]);
        }
        // 已配对设备
        for (BluetoothDevice d : bluetoothService.getPairedDevices()) {
            if (historyAddrs.contains(d.getAddress())) continue;
            // Paired devices with no name are listed as "未知设备", with the address on a second line.
            String n = d.getName() != null && !d.getName().isEmpty() ? d.getName() : "未知设备";
            names.add(n + "\n" + d.getAddress());
            targets.add(d);
        }
        new AlertDialog.Builder(this)
                .setTitle("选择设备")
                .setItems(names.toArray(new String[0]), (d, w) -> {
                    Object t = targets.get(w);

                    if (t == null) {
                        // 内置GPS
                        deviceType = 0; selectedDeviceAddress = "";
                        // Choosing the built-in device drops any external connection and clears
                        // the saved address.
                        bluetoothService.disconnect();
                        prefs.edit().putInt("device_type", 0).putString("device_address", "").apply();
                        tvDeviceName.setText("内置GPS");
                    } else if (t instanceof String) {
                        // 历史记录：地址字符串，尝试按地址连接
                        String addr = (String) t;
                        try {
                            BluetoothAdapter btAdapter = bluetoothService.getAdapter();
                            // An address that is not a valid Bluetooth MAC, such as a "host:port"
                            // entry saved after a WiFi connection, makes getRemoteDevice throw and
                            // lands in the catch.
                            BluetoothDevice histDev = btAdapter != null ? btAdapter.getRemoteDevice(addr) : null;
                            if (histDev != null) {
                                deviceType = 1; selectedDeviceAddress = addr;
                                prefs.edit().putInt("device_type", 1).putString("device_address", selectedDeviceAddress).apply();
                                checkPermissionsAndConnect(histDev);
                            }
                        } catch (Exception e) {
                            // 地址无效等情况，提示用户
                            Toast.makeText(this, "该历史记录无法通过蓝牙重连", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        BluetoothDevice dev = (BluetoothDevice) t;
                        deviceType = 1; selectedDeviceAddress = dev.getAddress();
                        prefs.edit().putInt("device_type", 1).putString("device_address", selectedDeviceAddress).apply();
                        checkPermissionsAndConnect(dev);
                    }
                    // Refreshes right away so the row reflects the choice before any state change
                    // arrives.
                    updateConnectionStatus();
                }).show();
    }

    /** 记录设备连接历史（最多10条，存 SharedPreferences） */
    private void addToDeviceHistory(String address, String name) {
        // Skips empty addresses and substitutes a placeholder for a missing name.
        if (address == null || address.isEmpty()) return;
        if (name == null || name.isEmpty()) name = "未知设备";
        String raw = prefs.getString(PREFS_DEVICE_HISTORY, "");
        // The pipe is escaped because String.split takes a regular expression.
        String[] items = raw.split("\\|");
        // 移到最前，去重，保留10条
        StringBuilder sb = new StringBuilder(address).append("::").append(name);
        // The new entry plus at most 9 older ones gives 10. Example: 10 stored entries of other
        // devices means the new one is prepended and the oldest is dropped.
        int count = 0;
        for (String item : items) {
            if (item.isEmpty()) continue;
            // An entry without "::" is compared as a bare address.
            String addr = item.contains("::") ? item.substring(0, item.indexOf("::")) : item;
            if (addr.equals(address)) continue;
            // The limit is checked after duplicates are skipped, so a re-added address does not
            // use up a slot.
            if (count >= 9) break;
            sb.append("|").append(item);
            count++;
        }
        prefs.edit().putString(PREFS_DEVICE_HISTORY, sb.toString()).apply();
    }

    /** 读取设备连接历史，返回 {地址, 名称} 列表 */
    private List<String[]> getDeviceHistory() {
        // Entries without a "::" separator or with an empty address are dropped; the limit of -1
        // keeps an empty trailing name instead of discarding it.
        List<String[]> result = new ArrayList<>();
        String raw = prefs.getString(PREFS_DEVICE_HISTORY, "");
        for (String item : raw.split("\\|")) {
            if (item.isEmpty()) continue;
            String[] parts = item.split("::", -1);
            if (parts.length >= 2 && !parts[0].isEmpty())
                result.add(new String[]{parts[0], parts[1]});
        }
        return result;
    }

    // ===== WiFi连接 =====

    private void connectWifi() {
        // Validates the host and port, saves them as the current WiFi target, then starts a TCP
        // connection through the same service used for Bluetooth.
        String host    = etWifiHost.getText().toString().trim();
        String portStr = etWifiPort.getText().toString().trim();
        if (host.isEmpty()) {
            Toast.makeText(this, "请输入设备IP地址", Toast.LENGTH_SHORT).show();
            return;
        }
        int port;
        // A blank or non-numeric port is rejected here; the numeric range is not checked.
        try { port = Integer.parseInt(portStr.trim()); }
        catch (NumberFormatException e) {
            Toast.makeText(this, "端口号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // 保存连接方式和参数，先不写 wifi_saved_*，待连接成功后 updateConnectionStatus 写入
        prefs.edit()
                .putString("device_conn_type", "wifi")
                .putString("wifi_host", host)
                .putString("wifi_port", portStr.trim())
                .apply();
        // Marks an external device as in use before the connection result arrives.
        deviceType = 1;
        prefs.edit().putInt("device_type", 1).apply();
        // Stored as "host:port", so a successful WiFi connection is also written to the device
        // history under this string.
        selectedDeviceAddress = host + ":" + port;
        // 收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a view has focus, since a window token is needed.
        if (imm != null && getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        // The outcome arrives through the state observer, which then remembers the host and port
        // on success.
        bluetoothService.connectTcp(host, port);
    }

    /**
     * 记录一次 WiFi 连接成功的 IP 和端口到 SharedPreferences。
     * 保存最多10个，加入后下次下拉列表会首先显示这些值。
     */
    private void rememberWifiSuccess(String host, String portStr) {
        // Moves the host and port to the end of their sets and keeps at most 10 of each.
        SharedPreferences.Editor ed = prefs.edit();
        // IP 记录
        Set<String> ips = new LinkedHashSet<>(prefs.getStringSet("wifi_saved_ips", new HashSet<>()));
        // Removing before adding moves an existing value to the end of the LinkedHashSet; a new
        // value is simply appended.
        ips.remove(host); ips.add(host);
        // Drops from the front until 10 remain, e.g. 11 entries lose the first one. The order
        // comes from the set loaded from prefs, which keeps no saved order between calls.
        while (ips.size() > 10) { Iterator<String> it = ips.iterator(); it.next(); it.remove(); }
        ed.putStringSet("wifi_saved_ips", ips);
        // 端口记录
        Set<String> ports = new LinkedHashSet<>(prefs.getStringSet("wifi_saved_ports", new HashSet<>()));
        ports.remove(portStr); ports.add(portStr);
        while (ports.size() > 10) { Iterator<String> it = ports.iterator(); it.next(); it.remove(); }
        ed.putStringSet("wifi_saved_ports", ports);
        ed.apply();
    }

    /**
     * 先做无认证探测：
     *   - 无密码设备直接打开浏览器，不弹任何框；
     *   - 有密码（返回401/403）弹用户名+密码框，支持下拉候选值。
     */
    private void openWifiWeb() {
        // Activity 正在结束则不启动任务
        if (isFinishing()) return;
        // The probe and the browser both use this host with port 80; the WiFi port field is not
        // used here.
        String host = etWifiHost.getText().toString().trim();
        if (host.isEmpty()) {
            Toast.makeText(this, "请先输入设备IP", Toast.LENGTH_SHORT).show();
            return;
        }
        // 后台线程探测设备是否需要认证
        ExecutorService probe = Executors.newSingleThreadExecutor();
        // Each click creates its own single-thread executor, which its task shuts down after one
        // probe, so the network call stays off the main thread.
        probe.execute(() -> {
            Integer statusCode = probeHttp(host);
            runOnUiThread(() -> {
                // Only 401 or 403 asks for credentials; a timeout (null) or any other code opens
                // the page directly.
                if (statusCode != null && (statusCode == 401 || statusCode == 403)) {
                    showWifiLoginDialog(host);
                } else {
                    launchWifiWeb(host, null, null);
                }
            });
            probe.shutdown();
        });
    }

    /** 探测设备 HTTP 响应码，超时或无响应返回null */
    private Integer probeHttp(String host) {
        // Plain GET on port 80 with 3 s connect and read timeouts; any exception, including an
        // unreachable host, returns null.
        try {
            HttpURLConnection conn = (HttpURLConnection)
                    new URL("http://" + host + ":80/").openConnection();
            try {
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("GET");
                // Reading the response code sends the request; the connection is closed in the
                // finally block whatever the outcome.
                return conn.getResponseCode();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** 用可选的账号密码拼接到URL里交给系统浏览器打开 */
    private void launchWifiWeb(String host, String user, String pass) {
        StringBuilder url = new StringBuilder("http://");
        // With an empty user no credentials are added, even if a password was given.
        if (user != null && !user.isEmpty()) {
            url.append(Uri.encode(user));
            if (pass != null && !pass.isEmpty()) {
                url.append(':').append(Uri.encode(pass));
            }
            url.append('@');
        }
        url.append(host).append(":80/");
        // The catch turns a missing handler for the view intent into a toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开设备设置页：无可用浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the two input fields in code inside a vertical layout and saves both values whenever
     * the user proceeds.
     */
    private void showWifiLoginDialog(String host) {
        // 用户名：可编辑 + 常用账号下拉（admin）
        AutoCompleteTextView etUser = new AutoCompleteTextView(this);
        etUser.setHint("用户名（可选，如 admin）");
        etUser.setSingleLine(true);
        etUser.setThreshold(1);
        etUser.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line,
                new String[]{"admin"}));
        // Prefilled with the last entered values, defaulting to "admin" for the user and empty for
        // the password.
        etUser.setText(prefs.getString("wifi_web_user", "admin"));

        // 密码：可编辑 + 常用密码下拉（password / admin / 111 / xxx）
        AutoCompleteTextView etPass = new AutoCompleteTextView(this);
        etPass.setHint("密码");
        etPass.setSingleLine(true);
        etPass.setThreshold(1);
        // The visible-password variation shows the typed characters.
        etPass.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etPass.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line,
                new String[]{"password", "admin", "111", "xxx"}));
        etPass.setText(prefs.getString("wifi_web_pass", ""));

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(48, 24, 48, 12);
        ll.addView(etUser);
        ll.addView(etPass);

        new AlertDialog.Builder(this)
                .setTitle("设备 Web 登录")
                .setMessage(host + " : 80\n\n如需账号密码，通常：\n用户名 admin / 密码 admin\n或 用户名 admin / 密码 password")
                .setView(ll)
                .setPositiveButton("进入", (dialog, which) -> {
                    // The user name is trimmed but the password is kept exactly as typed.
                    String user = etUser.getText().toString().trim();
                    String pass = etPass.getText().toString();
                    prefs.edit().putString("wifi_web_user", user).putString("wifi_web_pass", pass).apply();
                    launchWifiWeb(host, user, pass);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Sets pendingScan to false so the result callbacks reconnect to selectedDeviceAddress instead
     * of scanning; every caller sets that address before calling.
     */
    private void checkPermissionsAndConnect(BluetoothDevice device) {
        if (!bluetoothService.isBluetoothEnabled()) {
            pendingScan = false;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_ENABLE_BT);
            return;
        }
        List<String> needed = new ArrayList<>();
        // From API 31 Bluetooth scan and connect are runtime permissions; fine location is checked
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                needed.add(Manifest.permission.BLUETOOTH_SCAN);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Requesting permissions defers the connect to onRequestPermissionsResult; with everything
        // granted it connects at once.
        if (!needed.isEmpty()) {
            pendingScan = false;
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), REQ_PERMISSIONS);
        } else
            bluetoothService.connect(device);
    }

    /**
     * Same checks as checkPermissionsAndConnect, but it marks pendingScan so an enable or grant
     * result continues into discovery.
     */
    private void checkPermissionsAndScan() {
        if (!bluetoothService.isBluetoothEnabled()) {
            pendingScan = true;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_ENABLE_BT);
            return;
        }
        List<String> needed = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                needed.add(Manifest.permission.BLUETOOTH_SCAN);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!needed.isEmpty()) {
            pendingScan = true;
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), REQ_PERMISSIONS);
        } else
            startDiscovery();
    }

    /**
     * Earlier observers are removed first so repeated scans don't stack listeners. Each later
     * non-empty list emission opens a fresh dialog.
     */
    private void startDiscovery() {
        bluetoothService.startDiscovery();
        Toast.makeText(this, "正在扫描蓝牙设备...", Toast.LENGTH_SHORT).show();
        bluetoothService.discoveredDevices.removeObservers(this);
        bluetoothService.discoveredDevices.observe(this, devices -> {
            if (devices != null && !devices.isEmpty()) {
                String[] names = new String[devices.size()];
                for (int i = 0; i < devices.size(); i++) {
                    BluetoothDevice d = devices.get(i);
                    names[i] = (d.getName() != null ? d.getName() : "未知") + "\n" + d.getAddress();
                }
                new AlertDialog.Builder(this)
                        .setTitle("发现设备")
                        .setItems(names, (dialog, which) -> {
                            BluetoothDevice selected = devices.get(which);
                            // Any current connection is dropped before connecting to the chosen
                            // device.
                            if (bluetoothService.isConnected()) bluetoothService.disconnect();
                            deviceType = 1;
                            selectedDeviceAddress = selected.getAddress();
                            prefs.edit().putInt("device_type", 1).putString("device_address", selectedDeviceAddress).apply();
                            bluetoothService.connect(selected);
                            tvDeviceName.setText(selected.getName());
                            Toast.makeText(this, "正在连接 " + selected.getName(), Toast.LENGTH_SHORT).show();
                        }).show();
            }
        });
    }

    private void disconnect() {
        if (bluetoothService.isConnected()) {
            bluetoothService.disconnect();
            Toast.makeText(this, "已断开连接", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "当前未连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] res) {
        super.onRequestPermissionsResult(reqCode, perms, res);
        if (reqCode == REQ_PERMISSIONS) {
            boolean ok = true;
            // Every requested permission must be granted; one denial makes the whole request fail.
            for (int r : res) if (r != PackageManager.PERMISSION_GRANTED) { ok = false; break; }
            // A grant requested by the scan button starts discovery. Otherwise, with no stored
            // address, a grant does nothing further.
            if (ok && pendingScan) {
                pendingScan = false;
                startDiscovery();
            } else if (ok && !selectedDeviceAddress.isEmpty()) {
                // Without an adapter nothing happens; an invalid stored address raises an
                // exception that becomes the failure toast.
                BluetoothAdapter a = bluetoothService.getAdapter();
                if (a != null)
                    try { bluetoothService.connect(a.getRemoteDevice(selectedDeviceAddress)); }
                    catch (Exception e) { Toast.makeText(this, "设备连接失败", Toast.LENGTH_SHORT).show(); }
            } else if (!ok) {
                Toast.makeText(this, "需要蓝牙和定位权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Bluetooth enabled for the scan button goes on to scan. Otherwise it only reconnects
        // when an address is stored. Connection errors show a toast.
        if (req == REQ_ENABLE_BT && res == RESULT_OK && pendingScan) {
            // Re-enters the scan check so that permissions are still verified after Bluetooth has
            // been turned on.
            pendingScan = false;
            checkPermissionsAndScan();
        } else if (req == REQ_ENABLE_BT && res == RESULT_OK && !selectedDeviceAddress.isEmpty()) {
            BluetoothAdapter a = bluetoothService.getAdapter();
            if (a != null)
                try { bluetoothService.connect(a.getRemoteDevice(selectedDeviceAddress)); }
                catch (Exception e) { Toast.makeText(this, "设备连接失败", Toast.LENGTH_SHORT).show(); }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return because the connection may have changed while the screen was not
        // visible.
        updateConnectionStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The caster fields are saved whenever the screen stops, even if the user never applied
        // rover settings.
        saveNtripParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the database executor; a load still queued or running is not cancelled by
        // shutdown.
        executor.shutdown();
    }

    private void saveNtripParams() {
        // The null guard covers a stop before onContentReady has bound the views.
        if (prefs != null && etNtripIp != null && etNtripPort != null && etNtripMount != null
                && etNtripUser != null && etNtripPass != null)
            prefs.edit()
                    .putString("ntrip_ip",    etNtripIp.getText().toString().trim())
                    .putString("ntrip_port",  etNtripPort.getText().toString().trim())
                    .putString("ntrip_mount", etNtripMount.getText().toString().trim())
                    .putString("ntrip_user",  etNtripUser.getText().toString().trim())
                    .putString("ntrip_pass",  etNtripPass.getText().toString().trim())
                    .apply();
    }

    private void loadControlPoints() {
        // Loads the control points of the first road line returned by the DAO; with no road lines
        // it queries with id 0.
        executor.execute(() -> {
            try {
                WqxtDatabase db = WqxtDatabase.get(this);
                List<RoadLine> lines = db.roadLineDao().getAll();
                List<ControlPoint> points;
                if (lines != null && !lines.isEmpty()) {
                    points = db.controlPointDao().getByRoadLine(lines.get(0).id);
                } else {
                    points = db.controlPointDao().getByRoadLine(0L);
                }
                final List<RoadLine> fLines = lines != null ? lines : new ArrayList<>();
                final List<ControlPoint> fPoints = points != null ? points : new ArrayList<>();
                // The fields are assigned on the UI thread, where showSelectPointDialog reads
                // them, so the dialog sees either the old list or the new one.
                runOnUiThread(() -> { roadLines = fLines; controlPoints = fPoints; });
            } catch (Exception e) {
                // Any database error leaves both lists empty, so the point dialog reports that
                // there is no data.
                runOnUiThread(() -> { roadLines = new ArrayList<>(); controlPoints = new ArrayList<>(); });
            }
        });
    }
}
