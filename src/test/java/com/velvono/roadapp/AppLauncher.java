/*
 * A JUnit test that hosts the app under Robolectric, with native graphics and a 360x640 dp xhdpi
 * screen, and asserts nothing. Its product is the PNG file. The steps are strictly sequential:
 * resolve the launcher activity, start it, wait for real data, let the main looper settle, copy
 * the window into a bitmap, then write it.
 */
package com.velvono.roadapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.velvono.roadapp.ui.survey.SurveyFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动命令（README）：在 Robolectric 宿主中以 App 为 Application 启动清单中的启动 Activity，
 * 等道路数据页的项目列表加载出条目后把首屏截图写到 target/screenshots/start.png 并打印路径。
 * 运行：mvn -B test -Dtest=AppLauncher（不属于默认测试集）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the launch intent, so the test follows whatever activity the
        // manifest marks as launcher. Without one, the intent is null and the test fails here.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // 项目列表在后台线程加载：真实等待（至多 10 s）到道路数据页的项目列表有了条目
        androidx.recyclerview.widget.RecyclerView projects = activity.findViewById(R.id.rv_projects);
        SurveyFixture.waitUntil(() -> projects.getChildCount() > 0);
        // Advances the simulated clock by 2 s so that posted main-thread work, such as adapter
        // updates and layout, runs after the rows appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view, which is why layout must have finished
        // first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The empty callback ignores the copy result; the idle that follows lets the callback
        // posted to the main looper run.
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();

        // A relative path resolved against the process working directory; mkdirs creates the
        // folder if it is missing.
        File out = new File("target/screenshots/start.png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("截图: " + out);
    }
}
