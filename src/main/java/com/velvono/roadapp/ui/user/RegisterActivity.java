/*
 * Registers a new user on this device from a nickname, phone number and SMS code, each entered in
 * its own field. Submitting runs four checks in a fixed order: phone format, non-empty code, phone
 * not yet registered, and code verified. The first failing check shows a toast and stops. When
 * every check passes, the user is saved through UserManager and the screen closes. Sending the
 * code, the phone-format check and the toasts all come from static helpers on LoginActivity.
 */
package com.velvono.roadapp.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.SmsCodeManager;
import com.velvono.roadapp.data.UserManager;
import com.velvono.roadapp.ui.BaseSubActivity;

/**
 * 注册：昵称 + 手机号 + 验证码，保存在本机。
 */
public class RegisterActivity extends BaseSubActivity {

    private EditText etUsername, etPhone, etCode;

    @Override
    protected int getTitleRes() {
        return R.string.register_title;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_register;
    }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        etUsername = content.findViewById(R.id.et_username);
        etPhone = content.findViewById(R.id.et_phone);
        etCode = content.findViewById(R.id.et_code);
        TextView btnSendCode = content.findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(v -> LoginActivity.sendCode(this, etPhone, btnSendCode, true));
        content.findViewById(R.id.btn_register_submit).setOnClickListener(v -> register());
    }

    private void register() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // One UserManager instance serves both the duplicate check and the final save.
        UserManager users = new UserManager(this);
        if (!LoginActivity.isPhoneValid(phone)) {
            LoginActivity.toast(this, R.string.phone_invalid);
        } else if (code.isEmpty()) {
            LoginActivity.toast(this, R.string.code_empty);
        } else if (users.isRegistered(phone)) {
            // This check comes before code verification, so a phone that is already registered
            // never reaches SmsCodeManager.verify.
            LoginActivity.toast(this, R.string.my_user_exists);
        } else if (!new SmsCodeManager(this).verify(phone, code)) {
            LoginActivity.toast(this, R.string.code_invalid);
        } else {
            // The nickname is only trimmed, never validated, so an empty nickname is saved as-is.
            users.saveRegisteredUser(phone, etUsername.getText().toString().trim());
            LoginActivity.toast(this, R.string.my_register_success);
            finish();
        }
    }
}
