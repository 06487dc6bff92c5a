/*
 * Drives MainActivity under Robolectric and checks it through the interface. Bottom-navigation
 * clicks and direct pager moves are checked against each other. The first card of three module
 * pages, and the toolbar button, are checked by the intent each one starts. A card drag is
 * simulated with hand-built drag events, and the swapped order must survive a fresh activity.
 * After every interaction the main looper is idled so fragment transactions, page changes and
 * listeners settle before assertions. Pages are found through the tags the pager adapter assigns,
 * and cards through the first child of each page's submenu container.
 */
package com.velvono.roadapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velvono.roadapp.ui.gps.DeviceConnectActivity;
import com.velvono.roadapp.ui.roadparam.RoadParamFragment;
import com.velvono.roadapp.ui.rtk.PlaneStakeoutActivity;
import com.velvono.roadapp.ui.survey.SurveyFragment;
import com.velvono.roadapp.ui.survey.TotalStationConnectActivity;
import com.velvono.roadapp.ui.user.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** 启动页（J1/J2）：四个模块页循环翻页与底部导航同步、卡片跳转、顶栏"我的"、拖拽换位后顺序保留。 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;
    private ViewPager2 pager;
    private BottomNavigationView nav;

    @Before
    public void setUp() {
        // setup takes the activity through its lifecycle to resumed; the idle then runs work the
        // pages posted during creation.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        pager = main.findViewById(R.id.nav_host_pager);
        nav = main.findViewById(R.id.bottom_nav);
    }

    @Test
    public void startsOnRoadDataPage() {
        assertEquals(R.id.nav_road_param, nav.getSelectedItemId());
        assertEquals(RoadParamFragment.class, currentPage().getClass());
        assertNotNull(currentPage().requireView().findViewById(R.id.btn_new_project));
    }

    @Test
    public void bottomNavigationAndPagerStayInStepAcrossTheWrap() {
        main.findViewById(R.id.nav_rtk).performClick();
        idle();
        // Compared mod 4 because the looping pager's raw index need not lie in 0..3; the RTK page
        // sits at remainder 2.
        assertEquals(2, pager.getCurrentItem() % 4);
        // 从道路数据页向左翻：绕回到 GPS 页
        main.findViewById(R.id.nav_road_param).performClick();
        idle();
        // Moves the pager directly, without animation, to test the page-to-navigation sync rather
        // than the click path.
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        idle();
        assertEquals(R.id.nav_gps, nav.getSelectedItemId());
        // Road data sits at remainder 0, so if it is at index 4k, one step left is 4k-1, which has
        // remainder 3, the GPS page.
        assertEquals(3, pager.getCurrentItem() % 4);
        // 从 GPS 页向右翻：绕回到道路数据页
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        idle();
        assertEquals(R.id.nav_road_param, nav.getSelectedItemId());
        assertEquals(RoadParamFragment.class, currentPage().getClass());
    }

    @Test
    public void firstCardOfSurveyRtkAndGpsPagesOpensItsScreen() {
        int[] navIds = {R.id.nav_survey, R.id.nav_rtk, R.id.nav_gps};
        List<Class<?>> expected = Arrays.asList(
                TotalStationConnectActivity.class, PlaneStakeoutActivity.class, DeviceConnectActivity.class);
        for (int i = 0; i < navIds.length; i++) {
            main.findViewById(navIds[i]).performClick();
            idle();
            // Clicks the first cell of the current page's grid, which must already exist after the
            // idle above.
            grid().getChildAt(0).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(expected.get(i).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void toolbarButtonOpensMy() {
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(MyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swappedCardOrderIsKept() {
        main.findViewById(R.id.nav_survey).performClick();
        idle();
        // Titles are captured before the drag so the order afterwards can be compared by text.
        String first = title(0), second = title(1);
        // 长按第 1 张卡起拖，经窗口根视图放到第 2 格上（拖拽的本地数据即源格位）
        grid().getChildAt(0).performLongClick();
        View decor = main.getWindow().getDecorView();
        View target = grid().getChildAt(1);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        decor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0, 0));
        // The drop point is the centre of the second cell in window coordinates, so dispatching
        // through the decor view routes the event to that cell.
        decor.dispatchDragEvent(drag(DragEvent.ACTION_DROP,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f));
        decor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 0, 0));
        idle();
        // Only the first two cells are compared, and they must have swapped places.
        assertEquals(Arrays.asList(second, first), Arrays.asList(title(0), title(1)));

        // 重新启动后顺序仍在
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A new activity instance must rebuild its pages, so the pager reference is refreshed
        // because currentPage reads it.
        pager = main.findViewById(R.id.nav_host_pager);
        main.findViewById(R.id.nav_survey).performClick();
        idle();
        assertEquals(SurveyFragment.class, currentPage().getClass());
        // The same swapped order after a fresh start shows the order was persisted, not just held
        // in the old views.
        assertEquals(Arrays.asList(second, first), Arrays.asList(title(0), title(1)));
    }

    /**
     * Returns null when no fragment carries that tag yet, so callers idle the looper first.
     */
    private Fragment currentPage() {
        // FragmentStateAdapter 以 "f" + 页码 标记各页
        return main.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
    }

    private ViewGroup grid() {
        ViewGroup container = currentPage().requireView().findViewById(R.id.ll_submenu_container);
        // The grid is taken to be the container's first child; title reads each cell's tv_title
        // from it.
        return (ViewGroup) container.getChildAt(0);
    }

    private String title(int cell) {
        return ((TextView) grid().getChildAt(cell).findViewById(R.id.tv_title)).getText().toString();
    }

    /** 本地数据 0 = 源格位（第 1 格） */
    private static DragEvent drag(int action, float x, float y) {
        return DragEvent.obtain(action, x, y, 0, 0, 0, 0, null, null, null, null, true);
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
