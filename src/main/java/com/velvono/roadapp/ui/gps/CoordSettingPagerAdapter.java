/*
 * Supplies the five coordinate-setting tabs to ViewPager2 and keeps one reference per page so the
 * activity loads and saves through the same instances the pager shows. createFragment and the
 * getters share these fields: whichever runs first creates the fragment, and the other returns it.
 * So a page can exist and receive settings before it is displayed. After a recreate the getters
 * first look up the fragment FragmentStateAdapter restored by tag instead of making an unattached
 * copy. Positions 0 to 4 must stay in the order of TAB_TITLES.
 */
package com.velvono.roadapp.ui.gps;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * 坐标转换页面Pager适配器 (5个Tab)
 * Tab顺序:
 * 0: 坐标系统(CoordProjectionFragment) ← 第一个Tab是投影
 * 1: 基准转换 (七参数)
 * 2: 平面转换 (四参数/TGO水平平差)
 * 3: 高程拟合
 * 4: 基站平移
 */
public class CoordSettingPagerAdapter extends FragmentStateAdapter {

    // 第0个Tab是投影
    public static final String[] TAB_TITLES = {"坐标系统", "基准转换", "平面转换", "高程拟合", "基站平移"};

    /**
     * Must equal the TAB_TITLES length and the cases in createFragment.
     */
    private static final int PAGE_COUNT = 5;

    private CoordProjectionFragment projectionFragment;
    private CoordSevenFragment sevenFragment;
    private CoordFourFragment fourFragment;
    private CoordVertFragment vertFragment;
    private CoordTranslateFragment translateFragment;

    /**
     * Used only to find restored pages in restoredOr.
     */
    private final FragmentManager fragmentManager;

    public CoordSettingPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the cached instance, so a fragment already obtained through a getter is the one
        // ViewPager2 shows.
        switch (position) {
            case 0:
                if (projectionFragment == null) {
                    projectionFragment = new CoordProjectionFragment();
                }
                return projectionFragment;
            case 1:
                if (sevenFragment == null) {
                    sevenFragment = new CoordSevenFragment();
                }
                return sevenFragment;
            case 2:
                if (fourFragment == null) {
                    fourFragment = new CoordFourFragment();
                }
                return fourFragment;
            case 3:
                if (vertFragment == null) {
                    vertFragment = new CoordVertFragment();
                }
                return vertFragment;
            case 4:
                if (translateFragment == null) {
                    translateFragment = new CoordTranslateFragment();
                }
                return translateFragment;
        }
        // Positions outside 0 to 4 fall back to the projection page.
        if (projectionFragment == null) {
            projectionFragment = new CoordProjectionFragment();
        }
        return projectionFragment;
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    /**
     * May create the fragment before ViewPager2 shows it. Settings passed through loadFromSetting
     * are then held until the view exists. After a recreate the page that ViewPager2 restored,
     * without calling createFragment, is returned instead.
     */
    public CoordProjectionFragment getProjectionFragment() {
        if (projectionFragment == null) {
            projectionFragment = restoredOr(0, new CoordProjectionFragment());
        }
        return projectionFragment;
    }

    public CoordSevenFragment getSevenFragment() {
        if (sevenFragment == null) {
            sevenFragment = restoredOr(1, new CoordSevenFragment());
        }
        return sevenFragment;
    }

    /**
     * Same lookup as getProjectionFragment for position 2; a fresh instance made here is the one
     * createFragment later returns.
     */
    public CoordFourFragment getFourFragment() {
        if (fourFragment == null) {
            fourFragment = restoredOr(2, new CoordFourFragment());
        }
        return fourFragment;
    }

    public CoordVertFragment getVertFragment() {
        if (vertFragment == null) {
            vertFragment = restoredOr(3, new CoordVertFragment());
        }
        return vertFragment;
    }

    public CoordTranslateFragment getTranslateFragment() {
        if (translateFragment == null) {
            translateFragment = restoredOr(4, new CoordTranslateFragment());
        }
        return translateFragment;
    }

    /** 重建后由 FragmentStateAdapter 恢复的页面（标签 "f"+id），没有时取 fresh */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredOr(int position, T fresh) {
        // With the default getItemId, which returns the position, the tags are "f0" to "f4".
        Fragment restored = fragmentManager.findFragmentByTag("f" + getItemId(position));
        // The unchecked cast relies on the page at that position being of T's class.
        return restored != null ? (T) restored : fresh;
    }
}
