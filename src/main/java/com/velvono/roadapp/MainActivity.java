/*
 * Hosts four panels in a ViewPager2 that appears endless: the adapter reports 800,000 pages and
 * maps each page to one of four fragments by position modulo 4, while a bottom navigation bar
 * mirrors the current panel. Swipes flow from the pager's page callback into the nav selection,
 * and nav taps flow back into the pager as a jump to that panel's page in the block starting at
 * 400,000. The activity also scales fonts from stored settings before inflation, reports resume
 * and pause to the analytics SDK, starts an update check, and shuts down the speech and
 * stake-alert instances when destroyed.
 */
package com.velvono.roadapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.analytics.MobclickAgent;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.databinding.ActivityMainBinding;
import com.velvono.roadapp.ui.gps.GpsFragment;
import com.velvono.roadapp.ui.roadparam.RoadParamFragment;
import com.velvono.roadapp.ui.rtk.RtkFragment;
import com.velvono.roadapp.ui.survey.SurveyFragment;
import com.velvono.roadapp.ui.user.MyActivity;
import com.velvono.roadapp.util.SpeechManager;
import com.velvono.roadapp.util.StakeAlert;
import com.velvono.roadapp.util.UpdateManager;

public class MainActivity extends AppCompatActivity {

    // 面板数（必须与 nav id 数量一致）
    private static final int PANEL_COUNT = 4;
    // 循环滑动：virtual = LOOP * PANEL_COUNT + realIndex；起始位于中间附近
    private static final int LOOP = 100_000;
    /**
     * 400,000 is the exact middle of the 800,000 pages and a multiple of PANEL_COUNT, so it maps
     * to panel 0 and leaves 400,000 pages of swiping room in each direction.
     */
    private static final int INITIAL_VIRTUAL = LOOP * PANEL_COUNT + 0;

    // 与底部导航索引一一对应
    private static final int[] NAV_IDS = {
            R.id.nav_road_param,
            R.id.nav_survey,
            R.id.nav_rtk,
            R.id.nav_gps
    };

    private ActivityMainBinding binding;
    private ViewPager2 pager;
    private BottomNavigationView bottomNav;

    // 上一个真实面板 index（0..3），用于横滑后同步底部导航
    private int lastRealIndex = -1;

    /**
     * The added PANEL_COUNT and the second modulo keep the result in 0..3 even for negative input;
     * for pager position 399,999 it gives 399,999 % 4 = 3, the GPS panel.
     */
    private int realOfVirtual(int virtual) {
        // 虚拟页码换算为真实面板索引
        return ((virtual % PANEL_COUNT) + PANEL_COUNT) % PANEL_COUNT;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 按设置中的 fontScale 放大整体字体
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // The configuration is copied so the base resources stay untouched, and the scale has to
        // be applied here, before super, because the activity's resources come from the context
        // attached at this point.
        config.fontScale = AppSettings.getInstance(base).getFontScale();
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        pager = binding.navHostPager;
        bottomNav = binding.bottomNav;

        // 顶栏"我的信息"按钮 → MyActivity
        View btnLogin = binding.toolbar.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> startActivity(new Intent(this, MyActivity.class)));

        pager.setAdapter(new CyclicPanelAdapter());

        // pager 页变化 → 同步底部导航（从横滑/程序化滚动引起）
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                int real = realOfVirtual(position);
                // Skips repeat events for the same panel; for example, a jump from 400,003 to
                // 399,999 keeps real index 3 and changes nothing.
                if (real == lastRealIndex) return;
                lastRealIndex = real;
                if (bottomNav.getSelectedItemId() != NAV_IDS[real]) {
                    bottomNav.setSelectedItemId(NAV_IDS[real]);
                }
            }
        });

        // bottomNav 点击 → pager 跳到该面板在起始区间内对应的虚拟页
        bottomNav.setOnItemSelectedListener(item -> {
            int realIndex = indexOfNavId(item.getItemId());
            // An unknown id gives -1, and returning false tells the nav bar not to show that item
            // as selected.
            if (realIndex < 0) return false;
            // Taps always land in the base block, even after a long swipe; for example, the RTK
            // item at index 2 targets 400,002, and false skips a smooth scroll across the gap.
            int target = virtualForReal(realIndex);
            if (pager.getCurrentItem() != target) {
                pager.setCurrentItem(target, false);
            }
            return true;
        });

        // 默认进入第一个面板 (real 0)
        pager.setCurrentItem(virtualForReal(0), false);

        // 检查更新
        UpdateManager.checkForUpdate(this);
    }

    private int indexOfNavId(int navId) {
        for (int i = 0; i < NAV_IDS.length; i++) if (NAV_IDS[i] == navId) return i;
        return -1;
    }
    private int virtualForReal(int realIndex) {
        // 固定基础偏移加上 realIndex
        return INITIAL_VIRTUAL + realIndex;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics SDK can time each foreground session of
        // this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Activity 销毁前释放语音播报与桩号提醒的全局资源。
     */
    @Override
    protected void onDestroy() {
        // Both shutdowns run before super.onDestroy, while the activity can still serve as the
        // context passed to getInstance.
        SpeechManager.getInstance(this).shutdown();
        StakeAlert.getInstance(this).shutdown();
        super.onDestroy();
    }

    /** 4 面板循环 Adapter；getItemCount 给一个非常大数字让 ViewPager2 看起来可无限滑动 */
    private final class CyclicPanelAdapter extends FragmentStateAdapter {

        /**
         * Passing the activity ties the fragments to MainActivity's FragmentManager and lifecycle.
         */
        CyclicPanelAdapter() { super(MainActivity.this); }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // This uses the same mapping as realOfVirtual, so real is always 0..3 and the default
            // branch is never reached. Because the adapter's item ids follow position, pages
            // 400,000 and 400,004 get separate RoadParamFragment instances rather than sharing
            // one.
            int real = ((position % PANEL_COUNT) + PANEL_COUNT) % PANEL_COUNT;
            switch (real) {
                case 0: return new RoadParamFragment();
                case 1: return new SurveyFragment();
                case 2: return new RtkFragment();
                case 3: return new GpsFragment();
                default: return new GpsFragment();
            }
        }

        @Override
        public int getItemCount() {
            return LOOP * 2 * PANEL_COUNT; // 800_000
        }
    }
}
