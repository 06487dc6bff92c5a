/*
 * Connects to a total station over Bluetooth and shows its live angles and distances. Paired
 * devices fill a spinner whose first entry is a prompt. Discovered devices are appended to the
 * spinner, and picking an entry starts a connection. Both connect and scan first check that
 * Bluetooth is on and the needed permissions are granted; pendingScan records which of the two to
 * resume once the enable dialog or permission prompt returns. Connection state and readings come
 * from BluetoothService and TotalStationParser LiveData, and the chosen instrument's brand is set
 * on the parser and stored in survey_station.
 */
package com.velvono.roadapp.ui.survey;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.InstrumentRegistry;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全站仪连接界面
 *
 * 已配对设备下拉选择即连接，「扫描」把发现的设备加入下拉列表；连接走 BluetoothService 的同一条链路
 * （Wi-Fi/TCP 仪器在「设备连接」中连接，本页同样显示为已连接）。
 * 仪器型号取自 InstrumentRegistry，按协议设置 TotalStationParser 的品牌，并存入 survey_station，
 * BluetoothService 创建时据此恢复品牌。
 */
public class TotalStationConnectActivity extends BaseSubActivity {

    /**
     * Request codes that let the permission callback and onActivityResult recognise this screen's
     * own requests.
     */
    private static final int REQ_PERMISSIONS = 2101;
    private static final int REQ_ENABLE_BT = 2102;

    /** survey_station 中保存的仪器型号（Instrument.toString()）与解析品牌 */
    public static final String KEY_INSTRUMENT = "ts_instrument";
    public static final String KEY_BRAND = "ts_brand";

    private ImageView ivStatusDot;
    private TextView tvConnStatus, tvDeviceName, tvInstrumentModel;
    private TextView tvHzAngle, tvVtAngle, tvSlopeDist, tvPrismHeight;
    private Spinner spinnerPairedDevices;

    private BluetoothService bluetoothService;
    private SharedPreferences prefs;
    /**
     * Kept in step with deviceAdapter: devices.get(i) is spinner position i + 1, because position
     * 0 holds the prompt.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Address of the last picked device, used to connect again after permissions are granted or
     * Bluetooth is enabled; empty means nothing has been picked.
     */
    private String selectedDeviceAddress = "";
    /**
     * True while a scan, rather than a connect, is waiting on the Bluetooth enable or permission
     * result.
     */
    private boolean pendingScan;

    @Override
    protected int getTitleRes() { return R.string.survey_total_station_connect; }

    @Override
    protected int getContentLayoutRes() { return R.layout.activity_total_station_connect; }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        prefs = getSharedPreferences("survey_station", MODE_PRIVATE);
        bluetoothService = BluetoothService.getInstance(this);

        ivStatusDot = content.findViewById(R.id.iv_status_dot);
        tvConnStatus = content.findViewById(R.id.tv_conn_status);
        tvDeviceName = content.findViewById(R.id.tv_device_name);
        tvInstrumentModel = content.findViewById(R.id.tv_instrument_model);
        tvHzAngle = content.findViewById(R.id.tv_hz_angle);
        tvVtAngle = content.findViewById(R.id.tv_vt_angle);
        tvSlopeDist = content.findViewById(R.id.tv_slope_dist);
        tvPrismHeight = content.findViewById(R.id.tv_prism_height);
        spinnerPairedDevices = content.findViewById(R.id.spinner_paired_devices);
        // 全站仪的固件、补偿器、精度没有任何协议提供
        ((TextView) content.findViewById(R.id.tv_firmware_ver)).setText("固件版本: --");
        ((TextView) content.findViewById(R.id.tv_compensator)).setText("补偿器: --");
        ((TextView) content.findViewById(R.id.tv_accuracy)).setText("精度: --");

        // 设备下拉：第 0 项为提示，选中其它项即连接
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<>());
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPairedDevices.setAdapter(deviceAdapter);
        loadPairedDevices();
        spinnerPairedDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // Position 0 is the prompt, which the spinner also selects when the adapter is
                // set, so that selection never connects.
                if (pos <= 0 || pos > devices.size()) return;
                BluetoothDevice device = devices.get(pos - 1);
                selectedDeviceAddress = device.getAddress();
                tvDeviceName.setText(deviceLabel(device));
                checkPermissionsAndConnect(device);
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        content.findViewById(R.id.btn_scan).setOnClickListener(v -> checkPermissionsAndScan());
        content.findViewById(R.id.btn_disconnect).setOnClickListener(v -> {
            if (bluetoothService.isConnected()) {
                bluetoothService.disconnect();
                Toast.makeText(this, "已断开连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "当前未连接", Toast.LENGTH_SHORT).show();
            }
        });

        // 仪器型号
        String saved = prefs.getString(KEY_INSTRUMENT, "");
        tvInstrumentModel.setText("仪器型号: " + (saved.isEmpty() ? "通用格式" : saved));
        tvInstrumentModel.setOnClickListener(v -> pickInstrument());

        // Both observers redraw from the current values of both LiveData fields, so the order in
        // which they fire does not matter.
        bluetoothService.state.observe(this, s -> updateConnectionStatus());
        bluetoothService.connectedDeviceName.observe(this, n -> updateConnectionStatus());
        // 扫描发现的设备追加到下拉列表
        bluetoothService.discoveredDevices.observe(this, found -> {
            if (found == null) return;
            // addDevice skips addresses already listed, so repeated discovery updates add no
            // duplicates.
            for (BluetoothDevice d : found) addDevice(d);
        });
        TotalStationParser.getInstance().measurementData.observe(this, data -> {
            if (data == null || !bluetoothService.isConnected()) return;
            // The parser's angles are converted from degrees to radians before formatting.
            tvHzAngle.setText("水平角: " + DisplayFormatter.angle(this, Math.toRadians(data.hzAngle)));
            tvVtAngle.setText("竖直角: " + DisplayFormatter.angle(this, Math.toRadians(data.vtAngle)));
            tvSlopeDist.setText("斜距: " + DisplayFormatter.distM(this, data.slopeDist));
            tvPrismHeight.setText("棱镜高: " + DisplayFormatter.distM(this, data.prismHeight));
        });
    }

    /** 协议 → TotalStationParser 品牌，其余协议用通用格式 */
    static int brandOf(String protocol) {
        // protocol must not be null, because a switch on a null String throws
        // NullPointerException. Example: SOUTH maps to BRAND_SOUTH, while NMEA or any unknown name
        // maps to BRAND_GENERIC.
        switch (protocol) {
            case "LEICA_GSI": return TotalStationParser.BRAND_LEICA;
            case "TRIMBLE_TSIP": return TotalStationParser.BRAND_TRIMBLE;
            case "TOPCON_RC": return TotalStationParser.BRAND_TOPCON;
            case "SOUTH": return TotalStationParser.BRAND_SOUTH;
            case "SOKKIA_SDR": return TotalStationParser.BRAND_SOKKIA;
            default: return TotalStationParser.BRAND_GENERIC;
        }
    }

    private void pickInstrument() {
        List<InstrumentRegistry.Instrument> list = new ArrayList<>();
        for (InstrumentRegistry.Instrument i : InstrumentRegistry.INSTRUMENTS) {
            if (!"NMEA".equals(i.protocol)) list.add(i); // 只列全站仪
        }
        // names[i] labels list.get(i), so the dialog's which index picks the matching instrument.
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) names[i] = list.get(i).toString();
        new AlertDialog.Builder(this)
                .setTitle("选择仪器型号")
                .setItems(names, (d, which) -> {
                    InstrumentRegistry.Instrument inst = list.get(which);
                    int brand = brandOf(inst.protocol);
                    // The brand takes effect on the parser at once and is saved so
                    // BluetoothService can restore it later; apply writes the preferences in the
                    // background.
                    TotalStationParser.getInstance().setBrand(brand);
                    prefs.edit().putString(KEY_INSTRUMENT, inst.toString()).putInt(KEY_BRAND, brand).apply();
                    tvInstrumentModel.setText("仪器型号: " + inst);
                })
                .show();
    }

    private void loadPairedDevices() {
        // Clears both the list and the adapter before re-adding the prompt, which keeps the
        // position offset at one.
        devices.clear();
        deviceAdapter.clear();
        deviceAdapter.add("请选择已配对设备");
        for (BluetoothDevice d : bluetoothService.getPairedDevices()) addDevice(d);
    }

    private void addDevice(BluetoothDevice d) {
        // Devices are matched by address, and a repeat is ignored.
        for (BluetoothDevice e : devices) if (e.getAddress().equals(d.getAddress())) return;
        devices.add(d);
        deviceAdapter.add(deviceLabel(d));
    }

    @SuppressWarnings("MissingPermission")
    private String deviceLabel(BluetoothDevice d) {
        String name = d.getName();
        // getName can return null, in which case 未知 is shown with the address.
        return (name != null ? name : "未知") + " (" + d.getAddress() + ")";
    }

    private void updateConnectionStatus() {
        Integer s = bluetoothService.state.getValue();
        String name = bluetoothService.connectedDeviceName.getValue();
        // Connected is shown only with a non-empty device name; a connected state without a name
        // falls to the last branch.
        if (s != null && s == BluetoothService.STATE_CONNECTED && name != null && !name.isEmpty()) {
            ivStatusDot.setImageResource(R.drawable.circle_green);
            tvConnStatus.setText("已连接");
            tvDeviceName.setText(name);
        } else if (s != null && s == BluetoothService.STATE_CONNECTING) {
            ivStatusDot.setImageResource(R.drawable.circle_red);
            tvConnStatus.setText("连接中...");
        } else {
            ivStatusDot.setImageResource(R.drawable.circle_red);
            tvConnStatus.setText("未连接");
        }
    }

    // ==================== 权限与蓝牙开启（同 DeviceConnectActivity） ====================

    private List<String> missingPermissions() {
        List<String> needed = new ArrayList<>();
        // Android 12 and later need the runtime scan and connect permissions; fine location is
        // checked on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                needed.add(Manifest.permission.BLUETOOTH_SCAN);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return needed;
    }

    private void checkPermissionsAndConnect(BluetoothDevice device) {
        // Marks the pending action as connect, so the result callbacks call connectSelected.
        pendingScan = false;
        if (!bluetoothService.isBluetoothEnabled()) {
            // With Bluetooth off, ask the system to enable it and resume in onActivityResult.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_ENABLE_BT);
            return;
        }
        List<String> needed = missingPermissions();
        if (!needed.isEmpty())
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), REQ_PERMISSIONS);
        else
            bluetoothService.connect(device);
    }

    private void checkPermissionsAndScan() {
        // Stays true until discovery actually starts, so a permission or enable detour comes back
        // to scanning.
        pendingScan = true;
        if (!bluetoothService.isBluetoothEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_ENABLE_BT);
            return;
        }
        List<String> needed = missingPermissions();
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), REQ_PERMISSIONS);
        } else {
            pendingScan = false;
            bluetoothService.startDiscovery();
            Toast.makeText(this, "正在扫描蓝牙设备...", Toast.LENGTH_SHORT).show();
        }
    }

    /** 授权或开启蓝牙后：刷新配对列表，并连接已选设备 */
    private void connectSelected() {
        // Reloads the paired list, which resets the spinner entries, then connects by the stored
        // address rather than by the old device object.
        loadPairedDevices();
        BluetoothAdapter a = bluetoothService.getAdapter();
        // Nothing happens without an adapter or a picked device.
        if (a == null || selectedDeviceAddress.isEmpty()) return;
        try { bluetoothService.connect(a.getRemoteDevice(selectedDeviceAddress)); }
        catch (Exception e) { Toast.makeText(this, "设备连接失败", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] res) {
        super.onRequestPermissionsResult(reqCode, perms, res);
        if (reqCode != REQ_PERMISSIONS) return;
        boolean ok = true;
        // Every requested permission must be granted; a single denial shows the toast.
        for (int r : res) if (r != PackageManager.PERMISSION_GRANTED) { ok = false; break; }
        // A pending scan re-enters checkPermissionsAndScan, which checks again and then starts
        // discovery.
        if (ok && pendingScan) { loadPairedDevices(); checkPermissionsAndScan(); }
        else if (ok) connectSelected();
        else Toast.makeText(this, "需要蓝牙和定位权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only a successful enable resumes the pending action; a refusal leaves the screen as it
        // was.
        if (req == REQ_ENABLE_BT && res == RESULT_OK) {
            if (pendingScan) { loadPairedDevices(); checkPermissionsAndScan(); }
            else connectSelected();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the status display from the service's current state whenever the screen
        // returns.
        updateConnectionStatus();
    }
}
