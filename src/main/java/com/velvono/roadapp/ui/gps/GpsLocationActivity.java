/*
 * Shows the phone's GPS fix next to the RTK receiver's status. Phone fixes arrive through the
 * GpsLocationService callback, and receiver data through BluetoothService LiveData observed under
 * this activity's lifecycle. Both paths write the same X/Y/Z views through showEngineering: RTK
 * updates always do, phone fixes only while no receiver is connected. The coordinate setting loads
 * on a worker thread, is published to App when it already exists in the database, and fills the
 * coordinate-system and zone lines.
 */
package com.velvono.roadapp.ui.gps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.coord.CoordTransformHelper;
import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.databinding.DialogNmeaBinding;
import com.velvono.roadapp.gps.GpsLocationService;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GPS设置 → GPS定位：手机内置 GPS 的经纬度、海拔、精度、卫星数；
 * 已连接 RTK 时显示解状态、差分源与当前坐标设置下的工程坐标；NMEA 按钮查看最近语句。
 */
public class GpsLocationActivity extends BaseSubActivity {

    /**
     * Matched again in onRequestPermissionsResult.
     */
    private static final int REQ_LOCATION = 1;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private GpsLocationService gpsService;
    private BluetoothService bt;
    /**
     * Filled in by the background load; the phone-fix path converts with it.
     */
    private CoordSetting setting;

    private TextView tvGpsStatus, tvLat, tvLon, tvAltitude, tvGeodeticAltitude, tvAccuracy, tvSatelliteCount;
    private TextView tvRtkStatus, tvDiffSource, tvX, tvY, tvH, tvZone, tvCoordSystem;
    private ImageView ivRtkStatus, ivDiffSource;

    @Override
    protected int getTitleRes() {
        return R.string.gps_location;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_gps_location;
    }

    @Override
    protected void onContentReady(View content) {
        tvGpsStatus = content.findViewById(R.id.tv_gps_status);
        tvLat = content.findViewById(R.id.tv_lat);
        tvLon = content.findViewById(R.id.tv_lon);
        tvAltitude = content.findViewById(R.id.tv_altitude);
        tvGeodeticAltitude = content.findViewById(R.id.tv_geodetic_altitude);
        tvAccuracy = content.findViewById(R.id.tv_accuracy);
        tvSatelliteCount = content.findViewById(R.id.tv_satellite_count);
        tvRtkStatus = content.findViewById(R.id.tv_rtk_status);
        tvDiffSource = content.findViewById(R.id.tv_diff_source);
        ivRtkStatus = content.findViewById(R.id.iv_rtk_status);
        ivDiffSource = content.findViewById(R.id.iv_diff_source);
        tvX = content.findViewById(R.id.tv_x);
        tvY = content.findViewById(R.id.tv_y);
        tvH = content.findViewById(R.id.tv_h);
        tvZone = content.findViewById(R.id.tv_zone);
        tvCoordSystem = content.findViewById(R.id.tv_coord_system);

        // Created for each activity instance and stopped in onDestroy.
        gpsService = new GpsLocationService(this);
        gpsService.setCallback(new GpsLocationService.LocationCallback() {
            @Override
            public void onLocationChanged(double lat, double lon, double alt, float accuracy, long time) {
                // startGps compares against this exact text to tell whether a fix already arrived.
                tvGpsStatus.setText("GPS: 已定位");
                tvLat.setText("纬度: " + CoordinateConverter.degToDmsString(lat));
                tvLon.setText("经度: " + CoordinateConverter.degToDmsString(lon));
                tvAltitude.setText("海拔: " + DisplayFormatter.coordM(GpsLocationActivity.this, alt));
                tvAccuracy.setText(String.format(Locale.US, "精度: %.1f m", accuracy));
                // 未连接 RTK 时，手机定位按当前坐标设置换算工程坐标
                if (!bt.isConnected()) {
                    // Converts the phone's own altitude with the current setting.
                    double[] neh = CoordTransformHelper.wgs84ToEngineering(setting, lat, lon, alt);
                    showEngineering(neh[0], neh[1], neh[2]);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status) {
            }

            @Override
            public void onSatelliteCountChanged(int count) {
                // The RTK observer writes this same view when its fix quality is above 0.
                tvSatelliteCount.setText(String.valueOf(count));
            }
        });
        content.findViewById(R.id.btn_start_gps).setOnClickListener(v -> startGps());
        content.findViewById(R.id.btn_stop_gps).setOnClickListener(v -> {
            gpsService.stop();
            tvGpsStatus.setText("GPS: 已停止");
        });
        content.findViewById(R.id.btn_nmea).setOnClickListener(v -> showNmea());

        // Must be set before bindRtk, which observes its LiveData, and before any phone fix
        // reaches the callback.
        bt = BluetoothService.getInstance(this);
        bindRtk(content);

        executor.execute(() -> {
            CoordSetting s = CoordCalcActivity.loadSetting(this);
            // 库中已有设置时激活，BluetoothService 随即按它重算工程坐标
            if (s.id > 0) App.updateCoordSetting(s);
            runOnUiThread(() -> {
                setting = s;
                tvCoordSystem.setText("坐标系: " + s.coordSystem);
                tvZone.setText("带号: " + s.zone + "  中央子午线: " + CoordCalcActivity.fmtCm(s.centralMeridian) + "°");
            });
        });
    }

    /** RTK：解状态、差分源、卫星数、工程坐标、仪器与杆高 */
    private void bindRtk(View content) {
        // Observed with this activity as owner, so updates stop with its lifecycle; null values
        // are skipped.
        bt.normalizedPosition.observe(this, np -> {
            if (np == null) return;
            int color = BluetoothService.buildQualityColor(np.qualityNum);
            tvRtkStatus.setText(BluetoothService.buildQualityText(np.qualityNum));
            tvRtkStatus.setTextColor(color);
            ivRtkStatus.setColorFilter(color);
            // Only a real fix overwrites the satellite count, so without one the phone's count
            // stays on screen.
            if (np.qualityNum > 0) tvSatelliteCount.setText(String.valueOf(np.satelliteCount));
            tvGeodeticAltitude.setText("大地高: " + DisplayFormatter.coordM(this, np.wgs84Alt));
            // RTK engineering coordinates overwrite any phone-derived values.
            showEngineering(np.engX, np.engY, np.engGroundH);
        });
        bt.diffSourceStatus.observe(this, ds -> {
            boolean active = ds != null && ds.active;
            // Opaque green when corrections are active, grey otherwise.
            int color = active ? 0xFF388E3C : 0xFF888888;
            // "--" covers a null status, a null type and an empty type.
            tvDiffSource.setText("差分: " + (ds == null || ds.type == null || ds.type.isEmpty() ? "--" : ds.type));
            tvDiffSource.setTextColor(color);
            ivDiffSource.setColorFilter(color);
        });

        TextView tvName = content.findViewById(R.id.tv_instrument_name);
        TextView tvState = content.findViewById(R.id.tv_instrument_status);
        // One runnable serves both observers, since either a state change or a name change
        // refreshes both views.
        Runnable conn = () -> {
            String name = bt.connectedDeviceName.getValue();
            tvName.setText(name == null || name.isEmpty() ? "未连接仪器" : name);
            tvState.setText(bt.isConnected() ? "已连接" : "未连接");
        };
        bt.state.observe(this, v -> conn.run());
        bt.connectedDeviceName.observe(this, v -> conn.run());
        content.findViewById(R.id.ll_instrument_selector).setOnClickListener(v ->
                startActivity(new Intent(this, DeviceConnectActivity.class)));

        EditText etPole = content.findViewById(R.id.et_pole_height);
        // Filled before the watcher is attached, so this first setText does not call
        // setPoleHeight.
        etPole.setText(bt.getPoleHeightLiveData().getValue());
        etPole.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void afterTextChanged(Editable s) {
                String v = s.toString().trim();
                // Writes back only when the trimmed text differs from the current value, so an
                // unchanged field never calls setPoleHeight.
                if (!v.equals(bt.getPoleHeightLiveData().getValue())) bt.setPoleHeight(v);
            }
        });
    }

    private void showEngineering(double x, double y, double h) {
        tvX.setText("X: " + DisplayFormatter.coord(this, x));
        tvY.setText("Y: " + DisplayFormatter.coord(this, y));
        tvH.setText("Z: " + DisplayFormatter.coord(this, h));
    }

    private void startGps() {
        // Without fine location it asks for both permissions and returns; the result callback
        // calls startGps again on grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_LOCATION);
            return;
        }
        // With the location service off, nothing is started and only the status text changes.
        if (!gpsService.isGpsEnabled()) {
            tvGpsStatus.setText("GPS: 未开启定位服务");
            return;
        }
        boolean ok = gpsService.start(1000, 0);
        // 最后已知位置可能已在 start 中回调
        if (!"GPS: 已定位".contentEquals(tvGpsStatus.getText())) {
            // Keeps "GPS: 已定位" if a fix already arrived during start; otherwise it shows whether
            // start succeeded.
            tvGpsStatus.setText(ok ? "GPS: 定位中" : "GPS: 启动失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, decides between starting and the no-permission
        // message.
        if (requestCode == REQ_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGps();
        } else if (requestCode == REQ_LOCATION) {
            tvGpsStatus.setText("GPS: 无定位权限");
        }
    }

    /** 标准 NMEA / 私有语句 / 二进制数据 三栏 */
    private void showNmea() {
        DialogNmeaBinding d = DialogNmeaBinding.inflate(getLayoutInflater());
        // Each pane shows "(无)" when its log is null or empty.
        d.tvStandardNmea.setText(orNone(bt.standardNmeaLog.getValue()));
        d.tvPrivateNmea.setText(orNone(bt.privateNmeaLog.getValue()));
        d.tvBinaryNmea.setText(orNone(bt.binaryNmeaLog.getValue()));
        new AlertDialog.Builder(this)
                .setTitle("NMEA")
                .setView(d.getRoot())
                .setPositiveButton("关闭", null)
                .show();
    }

    private static String orNone(String s) {
        return s == null || s.isEmpty() ? "(无)" : s;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops phone updates; the LiveData observers end with the activity's lifecycle.
        gpsService.stop();
        executor.shutdown();
    }
}
