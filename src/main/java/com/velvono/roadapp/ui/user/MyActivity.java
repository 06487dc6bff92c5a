/*
 * Shows the user's profile screen: avatar, login state, and links to settings, help, about, the
 * update check and the platform rows. refresh reads the name, login state and avatar path from
 * UserManager and runs on every resume, so changes made in the login screen appear on return. A
 * picked image is copied into app storage through a temporary file and checked by decoding before
 * it replaces the avatar.
 */
package com.velvono.roadapp.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.imageview.ShapeableImageView;
import com.velvono.roadapp.R;
import com.velvono.roadapp.data.UserManager;
import com.velvono.roadapp.ui.BaseSubActivity;
import com.velvono.roadapp.util.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 我的：头像、登录状态、系统设置、帮助、关于、检查更新、平台账号。
 */
public class MyActivity extends BaseSubActivity {

    private UserManager userManager;
    private ShapeableImageView ivAvatar;
    private TextView tvUsername, tvLoginState, tvCheckUpdateStatus;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; the picked Uri goes to saveAvatar.
     */
    private final ActivityResultLauncher<String> pickAvatar =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::saveAvatar);

    @Override
    protected int getTitleRes() {
        return R.string.my;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_my;
    }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        userManager = new UserManager(this);
        ivAvatar = content.findViewById(R.id.iv_avatar);
        tvUsername = content.findViewById(R.id.tv_username);
        tvLoginState = content.findViewById(R.id.tv_login_state);
        tvCheckUpdateStatus = content.findViewById(R.id.tv_check_update_status);

        ivAvatar.setOnClickListener(v -> pickAvatar.launch("image/*"));
        content.findViewById(R.id.row_login).setOnClickListener(v -> onLoginRow());
        content.findViewById(R.id.row_settings).setOnClickListener(
                v -> startActivity(new Intent(this, SettingsActivity.class)));
        content.findViewById(R.id.row_help).setOnClickListener(
                v -> startActivity(new Intent(this, HelpActivity.class)));
        content.findViewById(R.id.row_about).setOnClickListener(v -> showAbout());
        content.findViewById(R.id.row_check_update).setOnClickListener(
                v -> UpdateManager.checkManually(this, tvCheckUpdateStatus));
        // 平台地址未配置
        for (int id : new int[]{R.id.row_website, R.id.row_bilibili, R.id.row_douyin, R.id.row_shipinhao}) {
            content.findViewById(id).setOnClickListener(v ->
                    Toast.makeText(this, R.string.platform_not_configured, Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        boolean loggedIn = userManager.isLoggedIn();
        // When logged out, the name shows the not-logged-in text and the state row shows the login
        // hint.
        tvUsername.setText(loggedIn ? userManager.getUsername() : getString(R.string.my_not_logged_in));
        tvLoginState.setText(loggedIn ? R.string.my_logout : R.string.my_login_hint);
        String path = userManager.getAvatarPath();
        // An empty path skips decoding; a file that fails to decode leaves the image view as it
        // was.
        Bitmap avatar = path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        if (avatar != null) ivAvatar.setImageBitmap(avatar);
    }

    private void onLoginRow() {
        // When logged out, the row opens login; when logged in, it asks for confirmation before
        // logging out.
        if (!userManager.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.my_logout_confirm)
                .setPositiveButton(R.string.my_logout, (d, w) -> {
                    // Refreshes right away, because showing the dialog does not trigger onResume.
                    userManager.logout();
                    refresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showAbout() {
        String version;
        try {
            // Any failure reading the package info falls back to the version string resource.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = getString(R.string.about_version_value);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.about_title)
                .setMessage(getString(R.string.about_app_name) + "\n"
                        + getString(R.string.about_version) + " " + version + "\n"
                        + getString(R.string.about_desc))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** 选中的图片复制到应用目录后作为头像 */
    private void saveAvatar(Uri uri) {
        // A cancelled picker delivers null.
        if (uri == null) return;
        File file = new File(getFilesDir(), "avatar.img");
        // Copying into a temporary file first means a failed copy or a non-image file never
        // overwrites the current avatar.
        File tmp = new File(getFilesDir(), "avatar.img.tmp");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (Exception e) {
            // On any copy error, the partial temporary file is removed.
            tmp.delete();
            Toast.makeText(this, R.string.my_avatar_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy must decode as a bitmap and then be renamed to avatar.img; if either step
        // fails, the temporary file is deleted and an error is shown.
        if (BitmapFactory.decodeFile(tmp.getPath()) == null || !tmp.renameTo(file)) {
            tmp.delete();
            Toast.makeText(this, R.string.my_avatar_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The stored path always names avatar.img, so every later pick reuses the same path.
        userManager.setAvatarPath(file.getPath());
        refresh();
    }
}
