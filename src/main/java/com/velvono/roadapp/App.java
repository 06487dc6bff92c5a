/*
 * Keeps the process-wide application object and a shared current CoordSetting with one
 * change-listener slot, and applies the saved night-mode preference when the process starts.
 * onCreate stores the instance first, so getContext returns null until it has run.
 * updateCoordSetting writes the volatile field and then calls whichever listener is registered at
 * that moment, on the caller's own thread.
 */
package com.velvono.roadapp;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.umeng.commonsdk.UMConfigure;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.data.db.entity.CoordSetting;

/**
 * Application 入口：
 *  1) 启动时把持久化的深色模式偏好应用到 AppCompatDelegate；
 *  2) 初始化友盟统计 SDK。
 */
public class App extends Application {

    private static App instance;

    /** 当前激活的坐标设置（全局共享） */
    private static volatile CoordSetting currentCoordSetting;

    /** 坐标设置变更回调 */
    private static OnCoordSettingChangedListener coordSettingListener;

    /** 获取当前坐标设置 */
    public static CoordSetting getCurrentCoordSetting() {
        return currentCoordSetting;
    }

    /** 更新当前坐标设置并通知监听器 */
    public static void updateCoordSetting(CoordSetting cs) {
        currentCoordSetting = cs;
        // The listener is read once into a local, so a concurrent setCoordSettingListener(null)
        // cannot clear it between the null check and the call.
        OnCoordSettingChangedListener listener = coordSettingListener;
        if (listener != null) {
            // The new setting is already stored when the listener runs. Anything the listener
            // throws reaches the caller.
            listener.onCoordSettingChanged(cs);
        }
    }

    /** 设置坐标设置变更监听器 */
    public static void setCoordSettingListener(OnCoordSettingChangedListener l) {
        // There is only one slot: a new listener replaces the old one, and passing null stops
        // notifications.
        coordSettingListener = l;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any other step, so code reached from the calls below can already use
        // getContext.
        instance = this;
        // 应用持久化的主题偏好
        applyThemeMode(AppSettings.getInstance(this).getTheme());
        // 初始化友盟统计 SDK（APPKEY 为占位符时跳过）
        initUmeng();
    }

    private static final String UMENG_APPKEY = "UMENG_APPKEY_PLACEHOLDER";

    private void initUmeng() {
        // 若未配置真实 APPKEY，跳过初始化，避免友盟输出缺失 key 的错误日志。
        if ("UMENG_APPKEY_PLACEHOLDER".equals(UMENG_APPKEY)) return;
        // 调试包开启 SDK debug 日志，正式包关闭
        UMConfigure.setLogEnabled(isDebuggable());
        UMConfigure.init(this, UMENG_APPKEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    private boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit in the installed app's flags, which follows the manifest's
        // debuggable attribute.
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getContext() {
        // The static is read once into a local; the result is the application context rather than
        // the App object, and null before onCreate.
        App app = instance;
        return app != null ? app.getApplicationContext() : null;
    }

    /**
     * 应用深色/浅色模式偏好：1 = 深色，2 = 跟随系统，其他 = 浅色。
     */
    public static void applyThemeMode(int themeMode) {
        switch (themeMode) {
            case AppSettings.THEME_DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case AppSettings.THEME_SYSTEM:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    public interface OnCoordSettingChangedListener {
        void onCoordSettingChanged(CoordSetting cs);
    }
}
