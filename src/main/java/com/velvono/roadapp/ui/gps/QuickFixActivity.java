/*
 * Screen for setting up network correction on a Bluetooth RTK receiver and starting or stopping
 * the phone's correction forwarding. NTRIP fields are filled from SharedPreferences in
 * onContentReady and written back both in startForward and in onStop, so the same keys are shared
 * by load and save. The verify button runs NtripVerifier on a single background executor and posts
 * the outcome back to the UI thread. The send button either stops the forwarder or sends
 * brand-specific rover commands over Bluetooth on a worker thread and then starts NtripForwarder.
 * The forwarder's status LiveData drives both the status text and the send button.
 */
package com.velvono.roadapp.ui.gps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.NtripForwarder;
import com.velvono.roadapp.bluetooth.NtripVerifier;
import com.velvono.roadapp.bluetooth.RtkCommandBuilder;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 一键固定页：填好网络参数，下发流动站指令并启动手机差分转发。 */
public class QuickFixActivity extends BaseSubActivity {

    private SharedPreferences prefs;
    private BluetoothService bluetoothService;
    private NtripForwarder forwarder;

    private EditText etIp, etUser, etPass, etPort, etMount, etMountBackup;
    private Button btnSend, btnVerify;
    private TextView tvVerifyResult, tvFwdStatus;

    /**
     * Single-threaded, so verification jobs run one after another; onDestroy shuts it down.
     */
    private final ExecutorService verifyExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // These three fields are set before super.onCreate, so they already hold values if the
            // base class calls back into onContentReady during it; any Throwable here or in the
            // base setup replaces the screen with the error view.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            bluetoothService = BluetoothService.getInstance(this);
            forwarder = NtripForwarder.getInstance();
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            // 初始化期异常时把异常及其引起链显示在屏幕上，便于定位
            showInitError(t);
        }
    }

    private void showInitError(Throwable t) {
        StringBuilder sb = new StringBuilder();
        sb.append("进入一键固定失败:\n").append(t).append("\n\n");
        // Caps the cause walk at six entries, starting with t itself, so a long or circular cause
        // chain cannot loop forever; for a chain of t and one cause, the loop writes two "引起"
        // lines and stops when getCause returns null.
        int d = 0;
        Throwable cur = t;
        while (cur != null && d++ < 6) {
            sb.append("引起: ").append(cur).append('\n');
            cur = cur.getCause();
        }
        sb.append("\n请把以上内容反馈给开发者");
        android.widget.ScrollView sv = new android.widget.ScrollView(this);
        sv.setBackgroundColor(android.graphics.Color.parseColor("#F5F5F5"));
        TextView tv = new TextView(this);
        tv.setText(sb);
        tv.setTextSize(13f);
        tv.setTextColor(0xFF444444);
        tv.setTypeface(android.graphics.Typeface.MONOSPACE);
        tv.setPadding(24, 24, 24, 24);
        // Selectable text lets the user copy the error details.
        tv.setTextIsSelectable(true);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setGravity(android.view.Gravity.START);
        android.widget.LinearLayout wrap = new android.widget.LinearLayout(this);
        wrap.setOrientation(android.widget.LinearLayout.VERTICAL);
        wrap.addView(tv, lp);
        sv.addView(wrap);
        setContentView(sv);
    }

    @Override protected int getTitleRes() { return R.string.gps_quick_fix; }
    @Override protected int getSubtitleRes() { return R.string.gps_quick_fix_subtitle; }
    @Override protected int getContentLayoutRes() { return R.layout.activity_quick_fix; }

    @Override
    protected void onContentReady(View contentView) {
        super.onContentReady(contentView);
        etIp = contentView.findViewById(R.id.et_qf_ip);
        etUser = contentView.findViewById(R.id.et_qf_user);
        etPass = contentView.findViewById(R.id.et_qf_pass);
        etPort = contentView.findViewById(R.id.et_qf_port);
        etMount = contentView.findViewById(R.id.et_qf_mount);
        etMountBackup = contentView.findViewById(R.id.et_qf_mount_backup);
        // The port and mount point fall back to "8003" and "2" when nothing was saved; all other
        // fields start empty.
        etIp.setText(prefs.getString("ntrip_ip", ""));
        etUser.setText(prefs.getString("ntrip_user", ""));
        etPass.setText(prefs.getString("ntrip_pass", ""));
        etPort.setText(prefs.getString("ntrip_port", "8003"));
        etMount.setText(prefs.getString("ntrip_mount", "2"));
        etMountBackup.setText(prefs.getString("ntrip_mount_backup", ""));

        // Same view id as btnSend below; the click listener is attached before the field is
        // assigned, and both refer to one button.
        contentView.findViewById(R.id.btn_qf_send).setOnClickListener(v -> toggleForward());

        btnSend = contentView.findViewById(R.id.btn_qf_send);

        btnVerify = contentView.findViewById(R.id.btn_qf_verify);
        tvVerifyResult = contentView.findViewById(R.id.tv_qf_verify_result);
        tvFwdStatus = contentView.findViewById(R.id.tv_qf_fwd_status);

        btnVerify.setOnClickListener(v -> verifyAccount());

        // Every status change from the forwarder updates the status text and the button label
        // together, for as long as this activity's lifecycle is active.
        forwarder.status.observe(this, status -> {
            renderForwardStatus(status);
            updateSendButton(status);
        });
        // Renders the value already held by the LiveData right away instead of waiting for the
        // observer's first callback.
        renderForwardStatus(forwarder.status.getValue());
        updateSendButton(forwarder.status.getValue());
    }

    private void updateSendButton(NtripForwarder.Status status) {
        if (btnSend == null) return;
        // A null status is treated like a stopped forwarder, so the button shows the start label
        // and colour.
        if (status != null && status.running) {
            btnSend.setText("停止转发");
            btnSend.setBackgroundTintList(android.content.res.ColorStateList.valueOf(getColorCompat(R.color.text_secondary)));
        } else {
            btnSend.setText(R.string.quick_fix_send);
            btnSend.setBackgroundTintList(android.content.res.ColorStateList.valueOf(getColorCompat(R.color.gps_color)));
        }
    }

    private void renderForwardStatus(NtripForwarder.Status s) {
        if (tvFwdStatus == null || s == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("【手机转发】").append(s.running ? "运行中" : "未启动").append('\n');
        sb.append("状态：").append(s.phase == null ? "" : s.phase).append('\n');
        if (s.connected) {
            sb.append("连接：已挂载")
              .append(s.forwarding ? " · 正在灌差分给RTK" : " · 等待数据")
              .append('\n');
        } else {
            sb.append("连接：未挂载")
              .append(s.btConnected ? "" : " · 蓝牙未连")
              .append('\n');
        }
        sb.append("转发字节：").append(s.totalBytes);
        // Received bytes and ring-buffer drops are appended only when above zero, so a fresh run
        // shows just the forwarded total.
        if (s.bytesReceived > 0) sb.append(" / 收到").append(s.bytesReceived);
        if (s.ringDropped > 0) sb.append(" / 溢出丢弃").append(s.ringDropped);
        sb.append('\n');
        // RTCM 分析摘要与原始数据样本
        if (s.rtcmSummary != null && !s.rtcmSummary.isEmpty()) {
            sb.append("").append(s.rtcmSummary).append('\n');
        }
        if (s.rawSample != null && !s.rawSample.isEmpty()) {
            sb.append("").append(s.rawSample).append('\n');
        }
        if (s.reconnectCount > 0) sb.append("累计重连：").append(s.reconnectCount).append(" 次\n");
        // The last error is shown only while forwarding runs, so an old error disappears once the
        // forwarder stops.
        if (s.lastError != null && !s.lastError.isEmpty() && s.running) {
            sb.append("最近异常：").append(s.lastError).append('\n');
        }
        tvFwdStatus.setText(sb.toString());
        tvFwdStatus.setTextColor(getColorCompat(s.running ? R.color.gps_color : R.color.text_secondary));
    }

    /** 启动/停止手机差分转发。 */
    public void toggleForward() {
        // Uses the static forwarding flag rather than the observed status to choose between stop
        // and start.
        if (NtripForwarder.isForwarding()) {
            forwarder.stop();
            Toast.makeText(this, "已停止手机差分转发", Toast.LENGTH_SHORT).show();
        } else {
            startForward();
        }
    }

    /**
     * 验证 NTRIP 账号：连接挂载点约 15 秒，按收到的 RTCM 消息给出
     * "账号有效/无效/是 RTK 还是 DGPS 改正"的结论。
     */
    private void verifyAccount() {
        String ip = etIp.getText().toString().trim();
        String port = etPort.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String pass = etPass.getText().toString().trim();
        String mount = etMount.getText().toString().trim();
        // 必填：服务器 + 挂载点
        if (ip.isEmpty() || mount.isEmpty()) {
            Toast.makeText(this, "请先填写服务器IP和挂载点", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isRtkConnected()) {
            Toast.makeText(this, "请先连接RTK设备后再验证账号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until the result is posted back, which prevents a second
        // verification from being queued while one runs.
        btnVerify.setEnabled(false);
        tvVerifyResult.setTextColor(getColorCompat(R.color.text_secondary));
        tvVerifyResult.setText("正在验证 NTRIP 账号（约15秒，按5s/位移20m上报GGA）...");
        final String accountLabel = user.isEmpty() ? "(匿名)" : user;
        verifyExecutor.execute(() -> {
            // Blocks the executor thread for the verification window; buildGga is passed as the
            // position source, so the verifier can read the receiver's latest GGA while connected.
            NtripVerifier.Outcome o = NtripVerifier.verify(ip, port, user, pass, mount, 15, this::buildGga);
            runOnUiThread(() -> {
                btnVerify.setEnabled(true);
                renderVerifyResult(o, accountLabel);
            });
        });
    }

    private boolean isRtkConnected() {
        Integer state = bluetoothService.state.getValue();
        // Only STATE_CONNECTED counts as connected; a null state counts as not connected.
        return state != null && state == BluetoothService.STATE_CONNECTED;
    }

    /** 取 RTK 最新的 GGA 语句；无数据返回空串。 */
    private String buildGga() {
        try {
            String g = bluetoothService.latestGga.getValue();
            // Returns the trimmed sentence, or "" when the value is null or only whitespace; any
            // Throwable while reading also yields "".
            return (g == null || g.trim().isEmpty()) ? "" : g.trim();
        } catch (Throwable t) {
            return "";
        }
    }

    /** 把验证结论渲染到结论框：账号有效性 + 是否 RTK 改正。 */
    private void renderVerifyResult(NtripVerifier.Outcome o, String account) {
        String text;
        int color;
        // Only the 401 case adds the account and a credentials hint; 403 and 404 show just the
        // verifier's detail, and any status not listed falls into the error style.
        switch (o.status) {
            case RTK_CORRECTION:
                text = "✓ 账号有效，收到 RTK(载波)改正，可固定\n账号: " + account
                        + "\n数据量: " + o.bytesRead + " 字节 | 消息: " + o.rtcmTypes;
                color = R.color.gps_color;
                break;
            case DGPS_CORRECTION:
                text = "△ 账号有效，但仅 DGPS(伪距)改正，无法固定\n账号: " + account
                        + "\n数据量: " + o.bytesRead + " 字节 | 消息: " + o.rtcmTypes;
                color = R.color.text_secondary;
                break;
            case AUTH_FAILED_401:
                text = "✕ " + o.detail + "\n账号: " + account + "\n请核对 用户名/密码，或账号是否已开通/到期";
                color = R.color.error;
                break;
            case FORBIDDEN_403:
            case MOUNTPOINT_NOT_FOUND_404:
                text = "✕ " + o.detail;
                color = R.color.error;
                break;
            case NO_DATA:
                text = "△ " + o.detail;
                color = R.color.text_secondary;
                break;
            default:
                text = "✕ " + o.detail;
                color = R.color.error;
                break;
        }
        tvVerifyResult.setText(text);
        tvVerifyResult.setTextColor(getColorCompat(color));
    }

    private int getColorCompat(int colorRes) {
        return androidx.core.content.ContextCompat.getColor(this, colorRes);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 离开页面时持久化 NTRIP 凭据，下次进入自动回显；字段未初始化时跳过
        if (prefs == null || etIp == null || etUser == null || etPass == null
                || etPort == null || etMount == null || etMountBackup == null) {
            return;
        }
        prefs.edit()
                .putString("ntrip_ip", etIp.getText().toString().trim())
                .putString("ntrip_port", etPort.getText().toString().trim())
                .putString("ntrip_user", etUser.getText().toString().trim())
                .putString("ntrip_pass", etPass.getText().toString().trim())
                .putString("ntrip_mount", etMount.getText().toString().trim())
                .putString("ntrip_mount_backup", etMountBackup.getText().toString().trim())
                .apply();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a verification already running finish but accepts no new jobs.
        verifyExecutor.shutdown();
        super.onDestroy();
    }

    private void startForward() {
        // Forwarding needs a live Bluetooth link because both the rover commands and the
        // corrections go through bluetoothService.
        if (!isRtkConnected()) {
            Toast.makeText(this, R.string.quick_fix_conn_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String ip = etIp.getText().toString().trim();
        String port = etPort.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String pass = etPass.getText().toString().trim();
        String mount = etMount.getText().toString().trim();
        String mountBackup = etMountBackup.getText().toString().trim();

        // Unlike verification, all five fields are required here; only the backup mount point may
        // stay empty.
        if (ip.isEmpty() || port.isEmpty() || user.isEmpty() || pass.isEmpty() || mount.isEmpty()) {
            Toast.makeText(this, "请填写完整的网络参数(IP/用户名/密码/端口/挂载点)", Toast.LENGTH_SHORT).show();
            return;
        }
        // 记好，下次直接回显
        prefs.edit()
                .putString("ntrip_ip", ip)
                .putString("ntrip_port", port)
                .putString("ntrip_user", user)
                .putString("ntrip_pass", pass)
                .putString("ntrip_mount", mount)
                .putString("ntrip_mount_backup", mountBackup)
                .putString("diff_source", "手簿差分")
                .putString("rtk_mode", "rover")
                .apply();

        // The effective brand selects both the command set and the pause between commands.
        int brand = bluetoothService.getEffectiveBrand();
        // 按品牌构建流动站指令
        String[] cmds = RtkCommandBuilder.buildRoverStationCommands(
                brand, "手簿差分", ip, port, user, pass, mountBackup);

        // 每条指令间隔：品牌 2、7 用 300ms，其余 150ms
        int delay = (brand == RtkCommandBuilder.BRAND_HC || brand == RtkCommandBuilder.BRAND_SOUTH) ? 300 : 150;

        // Runs on a plain thread because of the sleeps; for example, four commands at 150 ms each
        // take 600 ms, then the 500 ms wait, so the forwarder starts about 1.1 s after the tap.
        new Thread(() -> {
            for (String cmd : cmds) {
                bluetoothService.send(cmd);
                // An interrupt only cuts the current pause short; the remaining commands are still
                // sent.
                try { Thread.sleep(delay); } catch (InterruptedException ignored) {}
            }
            // 指令发完后等 500ms 再启动转发
            try { Thread.sleep(500); } catch (InterruptedException ignored) {}
            NtripForwarder.Params p = new NtripForwarder.Params(ip, port, user, pass, mount).brand(brand);
            // The activity is passed as the context, and the start is followed by a toast posted
            // back to the UI thread.
            forwarder.start(this, p, bluetoothService);
            runOnUiThread(() -> Toast.makeText(this, "已启动手机差分转发，等待RTK固定...", Toast.LENGTH_SHORT).show());
        }).start();
    }
}
