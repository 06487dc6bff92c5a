/*
 * Binds the shared status controls of an RTK screen to the LiveData of the BluetoothService
 * singleton. Each control is looked up by id and null-checked, so a layout may leave any of them
 * out. Most controls only follow observers; the pole-height field also writes back, and the IMU
 * icon and instrument selector react to taps. Green 0xFF388E3C marks a good state and grey
 * 0xFF888888 an inactive one.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.NmeaParser;
import com.velvono.roadapp.ui.gps.DeviceConnectActivity;

import java.util.Locale;

/**
 * RTK 放样界面公共状态栏：解状态、卫星数、差分源、杆高、IMU 按钮、仪器选择。
 * 所有 RTK 内容布局都含这些控件；tv_status / tv_x / btn_start 由各界面自己处理。
 */
final class RtkStatusBar {

    private RtkStatusBar() {
    }

    /** 绑定 content 中的公共状态控件，LiveData 以 owner 为生命周期观察 */
    static void bind(AppCompatActivity owner, View content) {
        BluetoothService bt = BluetoothService.getInstance(owner);

        TextView tvRtk = content.findViewById(R.id.tv_rtk_status);
        ImageView ivRtk = content.findViewById(R.id.iv_rtk_status);
        TextView tvSat = content.findViewById(R.id.tv_satellite_count);
        ImageView ivSat = content.findViewById(R.id.iv_satellite);
        // Null positions are ignored, so the last shown quality and satellite count stay until a
        // non-null value arrives.
        bt.normalizedPosition.observe(owner, np -> {
            if (np == null) return;
            int color = BluetoothService.buildQualityColor(np.qualityNum);
            if (tvRtk != null) {
                tvRtk.setText(BluetoothService.buildQualityText(np.qualityNum));
                tvRtk.setTextColor(color);
            }
            if (ivRtk != null) ivRtk.setColorFilter(color);
            if (tvSat != null) tvSat.setText(String.valueOf(np.satelliteCount));
            // The satellite icon turns green as soon as one satellite is reported, whatever the
            // fix quality.
            if (ivSat != null) ivSat.setColorFilter(np.satelliteCount > 0 ? 0xFF388E3C : 0xFF888888);
        });

        // 差分源：内网 / 外网 / 电台，未连通时灰色
        TextView tvDiff = content.findViewById(R.id.tv_diff_source);
        ImageView ivDiff = content.findViewById(R.id.iv_diff_source);
        bt.diffSourceStatus.observe(owner, ds -> {
            boolean active = ds != null && ds.active;
            // A null status, or one without type text, shows "无差分" in grey; an inactive status
            // still shows its type name, only greyed.
            String type = ds == null || ds.type == null || ds.type.isEmpty() ? "无差分" : ds.type;
            int color = active ? 0xFF388E3C : 0xFF888888;
            if (tvDiff != null) {
                tvDiff.setText(type);
                tvDiff.setTextColor(color);
            }
            if (ivDiff != null) ivDiff.setColorFilter(color);
        });

        // 杆高：输入即写回 BluetoothService（持久化并重算地面高），其他界面修改时同步显示
        EditText etPole = content.findViewById(R.id.et_pole_height);
        if (etPole != null) {
            // The initial text is set before the watcher is added, so it is not written back to
            // the service.
            etPole.setText(bt.getPoleHeightLiveData().getValue());
            etPole.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
                @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
                @Override public void afterTextChanged(Editable s) {
                    String v = s.toString().trim();
                    // When the observer below sets the field from the LiveData value, this
                    // comparison sees equal text and skips setPoleHeight, which keeps the two from
                    // feeding each other.
                    if (!v.equals(bt.getPoleHeightLiveData().getValue())) bt.setPoleHeight(v);
                }
            });
            bt.getPoleHeightLiveData().observe(owner, v -> {
                // The field is only overwritten when the trimmed text differs, so typing is not
                // disturbed by the same value coming back; a null value leaves the field
                // unchanged.
                if (v != null && !v.equals(etPole.getText().toString().trim())) etPole.setText(v);
            });
        }

        // IMU：按支持与姿态状态着色，点击显示当前姿态
        ImageView btnImu = content.findViewById(R.id.btn_imu);
        if (btnImu != null) {
            // The tint depends on both imuSupported and imuResult, so one runnable reads both
            // current values and each observer reruns it. Lack of support takes precedence;
            // otherwise a valid result gives imu_on and anything else gives imu_off.
            Runnable tint = () -> {
                Boolean sup = bt.imuSupported.getValue();
                NmeaParser.ImuResult imu = bt.imuResult.getValue();
                int res = sup == null || !sup ? R.color.imu_unsupported
                        : (imu != null && imu.valid ? R.color.imu_on : R.color.imu_off);
                btnImu.setColorFilter(ContextCompat.getColor(owner, res));
            };
            bt.imuSupported.observe(owner, v -> tint.run());
            bt.imuResult.observe(owner, v -> tint.run());
            btnImu.setOnClickListener(v -> {
                Boolean sup = bt.imuSupported.getValue();
                NmeaParser.ImuResult imu = bt.imuResult.getValue();
                String msg;
                // The message follows the same order as the tint: support first, then a valid
                // attitude, then roll, pitch and yaw to two decimals.
                if (sup == null || !sup) msg = "当前设备不支持IMU";
                else if (imu == null || !imu.valid) msg = "IMU未就绪（未收到有效姿态）";
                else msg = String.format(Locale.US, "IMU已启用  横滚 %.2f°  俯仰 %.2f°  航向 %.2f°",
                            imu.roll, imu.pitch, imu.yaw);
                Toast.makeText(owner, msg, Toast.LENGTH_SHORT).show();
            });
        }

        // 仪器：连接状态与设备名，点击进入设备连接
        TextView tvName = content.findViewById(R.id.tv_instrument_name);
        TextView tvState = content.findViewById(R.id.tv_instrument_status);
        Runnable conn = () -> {
            Integer st = bt.state.getValue();
            String name = bt.connectedDeviceName.getValue();
            // A null state counts as STATE_NONE; any state other than connected or connecting
            // reads "未连接".
            int s = st == null ? BluetoothService.STATE_NONE : st;
            if (tvName != null) tvName.setText(name == null || name.isEmpty() ? "未连接设备" : name);
            if (tvState != null) {
                tvState.setText(s == BluetoothService.STATE_CONNECTED ? "已连接"
                        : s == BluetoothService.STATE_CONNECTING ? "连接中" : "未连接");
                tvState.setTextColor(s == BluetoothService.STATE_CONNECTED ? 0xFF388E3C : 0xFF888888);
            }
        };
        // As with the IMU icon, a change in either LiveData redraws both name and state from the
        // current values.
        bt.state.observe(owner, v -> conn.run());
        bt.connectedDeviceName.observe(owner, v -> conn.run());
        View selector = content.findViewById(R.id.ll_instrument_selector);
        if (selector != null) {
            selector.setOnClickListener(v ->
                    owner.startActivity(new Intent(owner, DeviceConnectActivity.class)));
        }
    }
}
