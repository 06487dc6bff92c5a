/*
 * Issues and checks one-time 6-digit codes, keeping only the latest code, its phone number and its
 * send time in private SharedPreferences. sendCode enforces a 60-second cooldown and overwrites
 * the previous entry. resendWaitMillis reports the remaining cooldown from the same send time.
 * verify accepts a code only for the stored phone and only within five minutes of sending. The
 * cooldown is shared across all phone numbers, not kept per phone.
 */
package com.velvono.roadapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class SmsCodeManager {
    private static final String PREFS = "sms_code_prefs";
    private static final String KEY_CODE = "code";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_SEND_TIME = "send_time";

    // 验证码有效期 5 分钟
    private static final long VALID_MILLIS = 5 * 60 * 1000L;
    // 重发间隔 60 秒
    private static final long RESEND_INTERVAL = 60 * 1000L;

    private final SharedPreferences prefs;

    public SmsCodeManager(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 生成并"发送"验证码。
     * @return 生成的 6 位验证码，若仍在重发冷却期内则返回 null
     */
    public String sendCode(String phone) {
        long now = System.currentTimeMillis();
        long lastSend = prefs.getLong(KEY_SEND_TIME, 0);
        // With no earlier send, lastSend is 0, so the check passes; a send 30 s ago makes this
        // return null.
        if (now - lastSend < RESEND_INTERVAL) {
            return null;
        }

        // nextInt(1000000) yields 0–999999 and %06d pads it, so 42 becomes 000042.
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        prefs.edit()
                .putString(KEY_CODE, code)
                .putString(KEY_PHONE, phone)
                .putLong(KEY_SEND_TIME, now)
                .apply();
        return code;
    }

    /**
     * 距可以重新发送的剩余毫秒数
     */
    public long resendWaitMillis() {
        long now = System.currentTimeMillis();
        long lastSend = prefs.getLong(KEY_SEND_TIME, 0);
        // Example: a send 45 000 ms ago gives 15 000; once the interval has passed the result
        // clamps to 0.
        return Math.max(0, RESEND_INTERVAL - (now - lastSend));
    }

    /**
     * 校验验证码是否正确且未过期
     */
    public boolean verify(String phone, String inputCode) {
        long now = System.currentTimeMillis();
        long sendTime = prefs.getLong(KEY_SEND_TIME, 0);
        String savedCode = prefs.getString(KEY_CODE, null);
        String savedPhone = prefs.getString(KEY_PHONE, null);

        // The expiry bound is inclusive, so exactly 300 000 ms after sending still passes. A null
        // inputCode or phone fails the equals checks.
        return savedCode != null
                && savedCode.equals(inputCode)
                && savedPhone != null
                && savedPhone.equals(phone)
                && (now - sendTime) <= VALID_MILLIS;
    }
}
