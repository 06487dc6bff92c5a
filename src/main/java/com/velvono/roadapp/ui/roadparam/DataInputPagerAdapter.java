/*
 * Supplies ViewPager2 with sixteen table-editing pages for one road line, and remembers each page
 * it creates in a list of sixteen slots indexed by position. setRoadLineId stores the id that
 * later pages are built with and empties the slots. getFragments refills empty slots from the
 * fragment manager using the "f"+item id tag, so a slot stays null for a page that was never
 * created or restored.
 */
package com.velvono.roadapp.ui.roadparam;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 16张表的 ViewPager2 适配器。
 * 每张表对应一个 TableEditFragment。
 */
public class DataInputPagerAdapter extends FragmentStateAdapter {

    private long roadLineId;
    private final List<TableEditFragment> fragments = new ArrayList<>();
    private final FragmentManager fragmentManager;

    public DataInputPagerAdapter(@NonNull FragmentActivity fa) {
        super(fa);
        fragmentManager = fa.getSupportFragmentManager();
        // 预先创建 16 个 null 占位，实际 fragment 懒加载
        for (int i = 0; i < 16; i++) {
            fragments.add(null);
        }
    }

    /**
     * Nothing is notified here, so pages that already exist keep the id they were built with; only
     * pages created afterwards receive the new id.
     */
    public void setRoadLineId(long id) {
        this.roadLineId = id;
        // 清空已缓存的 fragment 引用
        for (int i = 0; i < fragments.size(); i++) {
            fragments.set(i, null);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        TableEditFragment f = TableEditFragment.newInstance(position, roadLineId);
        // The position indexes the slot list directly, which works because getItemCount fixes the
        // page count at the same sixteen.
        fragments.set(position, f);
        return f;
    }

    public List<TableEditFragment> getFragments() {
        // 页面重建后由 FragmentStateAdapter 恢复的 fragment 不经过 createFragment，按其标签 "f"+id 取回
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == null) {
                fragments.set(i, (TableEditFragment) fragmentManager.findFragmentByTag("f" + getItemId(i)));
            }
        }
        return fragments;
    }

    @Override
    public int getItemCount() {
        return 16;
    }
}
