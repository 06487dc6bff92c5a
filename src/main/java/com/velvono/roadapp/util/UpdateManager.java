/*
 * Reads a JSON version manifest over HTTP and offers to open the download link when its
 * versionCode is higher than the installed one. Both entry points first test whether the manifest
 * address is still the unconfigured value. If it is, the startup path returns silently and the
 * manual path writes a not-configured message. Otherwise check fetches and parses on a shared
 * single-thread executor, then posts the outcome to the UI thread. There it updates the optional
 * status view and shows a dialog unless the activity is finishing.
 */
package com.velvono.roadapp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 版本更新检查。版本信息地址为占位符时视为未配置：启动检查静默跳过，手动检查提示未配置。
 * 已配置时后台读取 {"versionCode":n,"versionName":"x","url":"apk 下载地址"}，有新版本则提示下载。
 */
public final class UpdateManager {

    private static final String UPDATE_URL = "UPDATE_URL_PLACEHOLDER";

    /**
     * A single background thread for the whole process, so overlapping checks run one after
     * another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UpdateManager() {
    }

    /** 启动时检查：未配置地址时什么也不做 */
    public static void checkForUpdate(Activity activity) {
        if ("UPDATE_URL_PLACEHOLDER".equals(UPDATE_URL)) return;
        check(activity, null);
    }

    /** "我的"页手动检查，结果写入 status */
    public static void checkManually(Activity activity, TextView status) {
        if ("UPDATE_URL_PLACEHOLDER".equals(UPDATE_URL)) {
            status.setText(R.string.update_not_configured);
            return;
        }
        status.setText(R.string.my_check_update_checking);
        check(activity, status);
    }

    private static void check(Activity activity, TextView status) {
        executor.execute(() -> {
            try {
                JSONObject info = new JSONObject(fetch(UPDATE_URL));
                // Fetch, parse and package lookup all run on the executor thread; any exception
                // from them lands in the catch below.
                long current = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
                // The comparison is strict, so an equal code reports latest. A manifest without
                // versionCode throws JSONException and is treated as a failed check.
                boolean newer = info.getLong("versionCode") > current;
                // View and dialog work must run on the UI thread, so the result is posted there.
                activity.runOnUiThread(() -> {
                    if (status != null) {
                        status.setText(newer ? R.string.my_check_update_available
                                : R.string.my_check_update_latest);
                    }
                    // The dialog is skipped when the activity is already finishing, since it could
                    // not be shown on it.
                    if (newer && !activity.isFinishing()) showDialog(activity, info);
                });
            } catch (Exception e) {
                // Startup checks pass a null status, so a failure there, whether network, JSON or
                // package lookup, ends silently.
                if (status != null) {
                    activity.runOnUiThread(() -> status.setText(R.string.my_check_update_failed));
                }
            }
        });
    }

    private static void showDialog(Activity activity, JSONObject info) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_new_version) + " "
                        + info.optString("versionName"))
                .setPositiveButton(R.string.update_now, (d, w) -> {
                    try {
                        // Hands the manifest url to whichever app handles ACTION_VIEW; if none can
                        // open it, the catch shows a toast instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(info.optString("url"))));
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read timeouts of 8 s each make a stalled server fail the check instead of
        // holding the executor thread.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        // An HTTP error status makes getInputStream throw, which check reports as a failure.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is copied in chunks of up to 4096 bytes until read signals the end, then
            // decoded as UTF-8.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Runs after try-with-resources has closed the stream, whether the read succeeded or
            // threw.
            conn.disconnect();
        }
    }
}
