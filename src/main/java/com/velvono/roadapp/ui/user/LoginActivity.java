/*
 * Logs a registered user in with a phone number and a code created on the device. The static
 * helpers for phone checks, toasts and sendCode take a register flag, so the same code-sending
 * flow can serve sign-up. login checks the fields in a fixed order and calls UserManager.login
 * only after the code verifies.
 */
package com.velvono.roadapp.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.SmsCodeManager;
import com.velvono.roadapp.data.UserManager;
import com.velvono.roadapp.ui.BaseSubActivity;

/**
 * 登录：手机号 + 验证码（验证码在本机生成并显示，无短信服务器）。
 */
public class LoginActivity extends BaseSubActivity {

    private EditText etPhone, etCode;

    @Override
    protected int getTitleRes() {
        return R.string.login_title;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_login;
    }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        etPhone = content.findViewById(R.id.et_phone);
        etCode = content.findViewById(R.id.et_code);
        TextView btnSendCode = content.findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(v -> sendCode(this, etPhone, btnSendCode, false));
        content.findViewById(R.id.btn_login).setOnClickListener(v -> login());
        content.findViewById(R.id.btn_register).setOnClickListener(
                v -> startActivity(new Intent(this, RegisterActivity.class)));
        content.findViewById(R.id.btn_settings).setOnClickListener(
                v -> startActivity(new Intent(this, SettingsActivity.class)));
    }

    private void login() {
        // Fields are trimmed, so an entry of only spaces counts as empty.
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        UserManager users = new UserManager(this);
        // Checks run in order: empty fields, then an unregistered phone, then a wrong code; the
        // first failure shows its message and stops.
        if (phone.isEmpty() || code.isEmpty()) {
            toast(this, R.string.login_hint_empty);
        } else if (!users.isRegistered(phone)) {
            toast(this, R.string.phone_not_registered);
        } else if (!new SmsCodeManager(this).verify(phone, code)) {
            toast(this, R.string.code_invalid);
        } else {
            // Logs in under the stored registered nickname, then closes the screen.
            users.login(phone, users.getRegisteredNickname());
            toast(this, R.string.my_login_success);
            finish();
        }
    }

    static boolean isPhoneValid(String phone) {
        // Matches the whole string: 1 followed by exactly ten digits, so 13800000000 passes while
        // +8613800000000 or a 10-digit number fails.
        return phone.matches("1\\d{10}");
    }

    static void toast(Activity activity, int res) {
        Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * 生成验证码并显示，按钮进入重发倒计时。登录要求手机号已注册，注册要求未注册。
     */
    static void sendCode(Activity activity, EditText etPhone, TextView btnSendCode, boolean register) {
        String phone = etPhone.getText().toString().trim();
        if (!isPhoneValid(phone)) {
            toast(activity, R.string.phone_invalid);
            return;
        }
        // With register true the phone must be unregistered; with register false it must already
        // be registered.
        boolean registered = new UserManager(activity).isRegistered(phone);
        if (register && registered) {
            toast(activity, R.string.phone_registered);
            return;
        }
        if (!register && !registered) {
            toast(activity, R.string.phone_not_registered);
            return;
        }
        SmsCodeManager sms = new SmsCodeManager(activity);
        String code = sms.sendCode(phone);
        // A null code is treated as the resend wait not yet being over.
        if (code == null) {
            toast(activity, R.string.code_wait_retry);
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.code_sent) + "：" + code,
                Toast.LENGTH_LONG).show();
        // Original button text, restored when the countdown ends.
        CharSequence label = btnSendCode.getText();
        btnSendCode.setEnabled(false);
        new CountDownTimer(sms.resendWaitMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 59001 ms shows 60 and 1 ms shows
                // 1.
                btnSendCode.setText(activity.getString(R.string.resend_countdown,
                        (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                btnSendCode.setEnabled(true);
                btnSendCode.setText(label);
            }
        }.start();
    }
}
