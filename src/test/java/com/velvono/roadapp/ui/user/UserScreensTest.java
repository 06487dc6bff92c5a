/*
 * Walks the user screens. Registration sends a code that is read back from the latest toast. Login
 * rejects a wrong code and accepts the right one. The My page then shows the nickname until
 * logout, and its rows open settings and help or report that update checking is not configured.
 * Each click idles the main looper so that the assertion after it sees the finished result.
 */
package com.velvono.roadapp.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的、注册、登录：本机验证码流程与"我的"页各行。 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // 内容区查找：顶栏也有 btn_login
        a.findViewById(R.id.fl_content).findViewById(id).performClick();
        // Idling after each click lets posted work and toasts finish before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownCode() {
        String toast = ShadowToast.getTextOfLatestToast().toString();
        // Relies on the toast text ending with the six-character code.
        return toast.substring(toast.length() - 6);
    }

    @Test
    public void registerThenLoginPutsNicknameOnMyAndLogoutKeepsRegistration() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_username, "张工");
        type(register, R.id.et_phone, "13800000000");
        click(register, R.id.btn_send_code);
        String code = shownCode();
        type(register, R.id.et_code, code);
        click(register, R.id.btn_register_submit);
        assertTrue(register.isFinishing());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000000");
        // Chooses a code guaranteed to differ from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_code, code);
        click(login, R.id.btn_login);
        assertTrue(login.isFinishing());

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals("张工", ((TextView) my.findViewById(R.id.tv_username)).getText().toString());
        // While logged in, this row opens a confirmation dialog, and its positive button logs out.
        click(my, R.id.row_login);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(my.getString(R.string.my_not_logged_in),
                ((TextView) my.findViewById(R.id.tv_username)).getText().toString());
        // Logging out must keep the number registered.
        assertTrue(new UserManager(my).isRegistered("13800000000"));
    }

    @Test
    public void loginWithEmptyPhoneShowsItsMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing has been typed, so the phone field is empty.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_hint_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myRowsOpenSettingsAndHelpAndUpdateCheckIsNotConfigured() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        click(my, R.id.row_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        click(my, R.id.row_help);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        click(my, R.id.row_check_update);
        assertEquals(my.getString(R.string.update_not_configured),
                ((TextView) my.findViewById(R.id.tv_check_update_status)).getText().toString());
    }
}
