/*
 * Plays a short beep and/or vibration after a point is collected, and when a stakeout point comes
 * within tolerance. Which outputs fire is read from AppSettings on every call. Manual and
 * auto-line notifications call alert directly when their switch is on. Stakeout notifications
 * remember the last point alerted, so repeated distance updates for that point alert only once
 * until the distance leaves tolerance. The tone generator is created on the first sound and kept
 * until shutdown.
 */
package com.velvono.roadapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.velvono.roadapp.data.AppSettings;

/**
 * 测点提示：采集点后按设置播放提示音（声音）和/或震动（震动），
 * 手动测点受"手动测点提示"、连续采集受"自动追踪成线提示"总开关控制；
 * 点放样时到放样点的平距进入"放样限差"也提示一次。
 */
public class StakeAlert {

    private static final int TONE_MS = 150;
    private static final long VIBRATE_MS = 200;

    private static StakeAlert instance;

    private final Context appContext;
    /**
     * Created lazily by alert and reused for every later beep; released and nulled by shutdown.
     */
    private ToneGenerator tone;
    // 已提示的放样点；平距离开限差后清除
    private double stakeX = Double.NaN, stakeY = Double.NaN;

    private StakeAlert(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized StakeAlert getInstance(Context context) {
        if (instance == null) instance = new StakeAlert(context);
        return instance;
    }

    /** 手动采集一个点后的提示 */
    public void notifyCollect() {
        AppSettings settings = AppSettings.getInstance(appContext);
        if (settings.isAlertManualPoint()) alert(settings);
    }

    /** 自动追踪（连续采集）成线时的提示 */
    public void notifyAutoLine() {
        AppSettings settings = AppSettings.getInstance(appContext);
        if (settings.isAlertAutoLine()) alert(settings);
    }

    /** 到放样点 (x, y) 的平距首次进入放样限差时提示；离开限差或换放样点后再次提示 */
    public void notifyStakeDistance(double x, double y, double dist) {
        AppSettings settings = AppSettings.getInstance(appContext);
        // Beyond tolerance, the remembered point is reset to NaN, which never equals any
        // coordinate, so the next in-tolerance update alerts again. With a tolerance of 0.05,
        // updates of 0.04 and 0.03 alert once, 0.08 resets, and 0.02 alerts again.
        if (dist > settings.getStakeTolerance()) {
            stakeX = stakeY = Double.NaN;
        } else if (x != stakeX || y != stakeY) {
            // Coordinates are compared exactly, so any change in x or y counts as a new stakeout
            // point and alerts at once if it is in tolerance.
            stakeX = x;
            stakeY = y;
            alert(settings);
        }
    }

    private void alert(AppSettings settings) {
        if (settings.isSoundEnabled()) {
            try {
                // The beep uses volume 80 on the notification stream.
                if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, TONE_MS);
            } catch (RuntimeException ignored) {
                // 音频不可用时仅震动
            }
        }
        if (settings.isVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            // hasVibrator lets devices without a vibrator skip silently.
            if (vibrator != null && vibrator.hasVibrator()) vibrator.vibrate(VIBRATE_MS);
        }
    }

    /** 释放提示音资源；之后再次调用 notifyCollect 会重新创建 */
    public void shutdown() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
