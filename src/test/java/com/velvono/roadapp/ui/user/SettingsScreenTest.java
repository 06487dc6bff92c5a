/*
 * Checks that choosing values in SettingsActivity updates AppSettings and switches the global
 * night mode at once. Also checks that StakeAlert.notifyCollect plays a tone or vibrates only as
 * the sound, vibrate and manual-point settings allow. Both singletons are cleared before and after
 * each test so that each test builds them on its own application.
 */
package com.velvono.roadapp.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.util.StakeAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

/** 系统设置：改动写入 AppSettings、主题立即生效；测点提示按声音/震动/手动测点提示三项设置。 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test. The default night mode is static, so it is set back to
     * off.
     */
    @Before
    @After
    public void resetSingletons() throws Exception {
        // 单例跨测试保留：换成本测试应用的设置，并免得深色主题留给后面的测试
        for (Class<?> c : new Class<?>[]{AppSettings.class, StakeAlert.class}) {
            // Both classes keep their singleton in a private static field named instance.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void changedSettingIsWhatAppSettingsReturnsAndThemeApplies() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The dialog item index equals the value here: item 5 gives 5 decimals, and THEME_DARK
        // serves as both the list position and the stored theme.
        choose(a, R.string.settings_coord_decimal, 5);
        assertEquals(5, AppSettings.getInstance(ctx).getCoordDecimal());
        assertEquals("5", row(a, R.string.settings_coord_decimal).<TextView>findViewById(R.id.tv_setting_value).getText().toString());

        choose(a, R.string.settings_theme, AppSettings.THEME_DARK);
        assertEquals(AppSettings.THEME_DARK, AppSettings.getInstance(ctx).getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void collectAlertHonoursSoundVibrateAndManualPointSettings() {
        AppSettings s = AppSettings.getInstance(ctx);
        StakeAlert alert = StakeAlert.getInstance(ctx);

        s.setSoundEnabled(false);
        alert.notifyCollect();
        // With sound off and vibrate on, no tone plays but a 200 ms vibration is recorded.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(200, shadowOf(ctx.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        // The vibrator shadow is reset between cases but played tones are not, so later tone
        // counts are cumulative.
        ShadowVibrator.reset();
        s.setSoundEnabled(true);
        s.setVibrateEnabled(false);
        alert.notifyCollect();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, shadowOf(ctx.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        s.setVibrateEnabled(true);
        s.setAlertManualPoint(false);
        alert.notifyCollect();
        // With manual-point alerts off nothing new fires: the tone count stays at the 1 from the
        // previous call, and no vibration is recorded.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, shadowOf(ctx.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    /**
     * Returns the child of ll_settings whose title text matches the resource string, and fails the
     * test if no row has it.
     */
    private static View row(Activity a, int titleRes) {
        ViewGroup list = a.findViewById(R.id.ll_settings);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_setting_title);
            if (title != null && title.getText().toString().equals(a.getString(titleRes))) return list.getChildAt(i);
        }
        throw new AssertionError("无设置行 " + a.getString(titleRes));
    }

    /** 点设置行，在弹出的单选列表里点第 index 项 */
    private static void choose(Activity a, int titleRes, int index) {
        row(a, titleRes).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Idling runs work the click posted to the main thread before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
