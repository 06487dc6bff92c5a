/*
 * Stores one registered account (phone and nickname), the current session username and an avatar
 * path in private SharedPreferences. Registration and session are independent. saveRegisteredUser
 * replaces any earlier account and isRegistered compares a phone against it. login only records a
 * display username, and isLoggedIn checks whether that username is present. Getters return an
 * empty string instead of null when nothing is stored.
 */
package com.velvono.roadapp.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserManager {
    private static final String PREFS = "user_prefs";
    private static final String KEY_CURRENT_USERNAME = "current_username";
    private static final String KEY_AVATAR_PATH = "avatar_path";
    private static final String KEY_REG_PHONE = "registered_phone";
    private static final String KEY_REG_NICKNAME = "registered_nickname";

    private final SharedPreferences prefs;

    public UserManager(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------- 注册 ----------

    /**
     * 保存已注册的用户信息（手机号 + 昵称）
     */
    public void saveRegisteredUser(String phone, String nickname) {
        prefs.edit()
                .putString(KEY_REG_PHONE, phone)
                .putString(KEY_REG_NICKNAME, nickname)
                .apply();
    }

    /**
     * 检查该手机号是否已注册
     */
    public boolean isRegistered(String phone) {
        String saved = prefs.getString(KEY_REG_PHONE, null);
        // Exact, case-sensitive match against the single stored phone; a null phone returns false.
        return saved != null && saved.equals(phone);
    }

    /**
     * 获取已注册的昵称
     */
    public String getRegisteredNickname() {
        String name = prefs.getString(KEY_REG_NICKNAME, null);
        return name != null ? name : "";
    }

    /**
     * 检查是否存在已注册用户
     */
    public boolean hasRegistered() {
        return prefs.getString(KEY_REG_PHONE, null) != null;
    }

    // ---------- 登录会话 ----------

    /**
     * 登录：设置当前用户名（昵称优先，无则用手机号）
     */
    public void login(String phoneNumber, String nickname) {
        // Example: nickname "  Ann " stores Ann; a null or blank nickname stores phoneNumber
        // instead.
        String username = (nickname != null && !nickname.trim().isEmpty())
                ? nickname.trim()
                : phoneNumber;
        // If phoneNumber is null as well, putString with null removes the key, so isLoggedIn stays
        // false.
        prefs.edit().putString(KEY_CURRENT_USERNAME, username).apply();
    }

    public void logout() {
        // Only the session is cleared; the registered account and avatar path remain.
        prefs.edit().remove(KEY_CURRENT_USERNAME).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getString(KEY_CURRENT_USERNAME, null) != null;
    }

    public String getUsername() {
        String name = prefs.getString(KEY_CURRENT_USERNAME, null);
        return name != null ? name : "";
    }

    public String getAvatarPath() {
        String path = prefs.getString(KEY_AVATAR_PATH, null);
        return path != null ? path : "";
    }

    public void setAvatarPath(String path) {
        // Passing null removes the stored path, after which getAvatarPath returns an empty string.
        prefs.edit().putString(KEY_AVATAR_PATH, path).apply();
    }
}
