/*
 * Shows a module page: a title over a three-column grid of submenu cells that the user can reorder
 * by long-press drag, with the order saved per subclass in the default shared preferences.
 * onBindView builds the grid and calls renderGrid, which inflates one cell per slot from cellMap;
 * a posted pass may then add rows to fill the page height, reloading the map and rendering again.
 * A long press starts a drag carrying the source slot, and each cell's drag listener swaps entries
 * on drop, saves, and schedules one re-render when the drag ends. The items, totalSlots, cellMap
 * and grid fields are first set in onBindView, so it must run before the other steps. Page start
 * and end are reported to the analytics agent on resume and pause.
 */
package com.velvono.roadapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;
import com.velvono.roadapp.R;
import com.velvono.roadapp.databinding.FragmentModuleBinding;
import com.velvono.roadapp.databinding.ItemSubmenuBinding;

import java.util.List;

/**
 * 模块内容区基类：标题 + 子菜单宫格 + 点击跳转 + 长按拖拽交换。
 *
 * <p>子类只需实现 {@link #getModuleTitle()} 与 {@link #getSubmenuItems()}，
 * 无需关心拖拽、持久化与点击实现。
 *
 * <p><b>拖拽：</b>长按子项进入拖拽，拖到任一格即与该格交换位置，布局写入偏好（按模块类名区分）。
 *
 * <p><b>可用性：</b>启动目标 Activity 抛错时弹「模块暂不可用」，不奔溃。
 */
public abstract class ModuleFragment extends Fragment {

    /**
     * The full preference key is this prefix plus the subclass's simple name, so each module
     * subclass keeps its own layout.
     */
    private static final String PREF_DRAG_LAYOUT_PREFIX = "module_drag_layout_";
    /**
     * Used for the grid's column count, for rounding up the row count, and for splitting a slot
     * index into row and column.
     */
    private static final int COLUMNS = 3;

    protected FragmentModuleBinding binding;

    /** 当前模块的子项列表（onBindView 中赋值，供拖拽与点击共用）。 */
    private List<SubmenuItem> items;
    /** 视觉槽数 = 行数×COLUMNS。 */
    private int totalSlots;
    /** 已应用的格位映射：cellMap[格位] = 子项原下标，-1=空。 */
    private int[] cellMap;
    /** 拖拽结束后 grid.post 渲染的合并标记，保证只渲染一次。 */
    private boolean renderPending;
    /** 宫格容器（拖拽后/扩行后 复用与重建）。 */
    private GridLayout grid;

    /**
     * 模块标题。
     */
    protected abstract String getModuleTitle();

    /**
     * 该模块下的子菜单项列表。
     */
    protected abstract List<SubmenuItem> getSubmenuItems();

    /**
     * 视图创建完成后绑定数据。
     */
    protected void onBindView(FragmentModuleBinding binding) {
        binding.tvModuleTitle.setText(getModuleTitle());
        LinearLayout container = binding.llSubmenuContainer;
        // Clearing first means a repeated bind replaces the old grid instead of stacking a second
        // one.
        container.removeAllViews();

        // cellMap values index into this list, so every non-negative entry must stay below
        // items.size().
        items = getSubmenuItems();
        // 行数：至少容纳全部子项，向上取整到整行。
        int rows = (items.size() + COLUMNS - 1) / COLUMNS;
        // With 7 items, rows = (7 + 2) / 3 = 3, giving 9 slots with two empty; zero items give
        // zero rows and zero slots.
        totalSlots = rows * COLUMNS;
        // totalSlots must be set before this call, because it sizes the map and is the length a
        // saved layout must match.
        cellMap = loadCellMap();

        grid = new GridLayout(requireContext());
        grid.setColumnCount(COLUMNS);
        grid.setRowCount(rows);
        grid.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(grid);
        renderGrid();
        // The first render shows only the minimal rows; the posted pass may grow the grid after
        // layout.
        fillGridToScreenHeight(container);
    }

    /**
     * 视图布局完成后，按父视图高度扩充行数，
     * 行数由 ceil(可用高/单格高) 得出，尽量铺满第一屏。
     */
    private void fillGridToScreenHeight(LinearLayout container) {
        // Posting defers the work until after layout, so the parent page has a real height; each
        // guard simply leaves the minimal grid.
        container.post(() -> {
            if (!isAdded()) return;
            View page = (View) container.getParent();
            if (page == null) return;
            int available = page.getHeight();
            if (available <= 0) return;
            int itemH = measureCellHeight();
            if (itemH <= 0) return;
            int vPad = container.getPaddingTop() + container.getPaddingBottom();
            // Ceiling division: available 1000, padding 40, cell height 200 gives (960 + 199) /
            // 200 = 5 rows, 15 slots.
            int rows = (available - vPad + itemH - 1) / itemH; // 尽量铺满一屏
            int min = (items.size() + COLUMNS - 1) / COLUMNS;  // 至少容纳全部子项
            if (rows < min) rows = min;
            int newTotal = rows * COLUMNS;
            if (newTotal == totalSlots) return;
            totalSlots = newTotal;
            grid.setRowCount(rows);
            // A saved layout whose length differs from the new slot count fails the length check
            // and falls back to the default order.
            cellMap = loadCellMap();
            renderGrid();
        });
    }

    /** 测量单个子菜单格高（每格高度由内容决定，与列宽无关）。 */
    private int measureCellHeight() {
        // The probe has no parent and is measured unconstrained in both directions, so the result
        // is the cell's natural content height.
        ItemSubmenuBinding probe = ItemSubmenuBinding.inflate(getLayoutInflater());
        View v = probe.getRoot();
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    /**
     * 根据 cellMap 渲染宫格（总槽位 = 真实子项 + 空格）。每格等分列宽 + 内容自适应高。
     */
    private void renderGrid() {
        // All cell views are rebuilt on each call; this also restores the cell hidden by startDrag
        // and clears drag highlights.
        grid.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int slot = 0; slot < totalSlots; slot++) {
            ItemSubmenuBinding cb = ItemSubmenuBinding.inflate(inflater, grid, false);
            // 等分列宽（0 基准 + weight），行高内容自适应。
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(slot / COLUMNS), GridLayout.spec(slot % COLUMNS, 1f));
            // Width 0 plus column weight 1 splits the grid width evenly among the three columns.
            lp.width = 0;
            cb.getRoot().setLayoutParams(lp);

            final int cell = slot;
            int idx = cellMap[slot];
            if (idx >= 0) {
                SubmenuItem item = items.get(idx);
                cb.ivIcon.setImageResource(item.iconRes);
                cb.tvTitle.setText(item.titleRes);
                // 跳转包进 try-catch：目标 Activity 启动抛错时也不奔溃。
                cb.getRoot().setOnClickListener(v -> {
                    // A null target makes the click do nothing.
                    if (item.targetActivity == null) return;
                    try {
                        startActivity(new Intent(requireContext(), item.targetActivity));
                    } catch (Throwable t) {
                        Toast.makeText(requireContext(),
                                "模块暂不可用(" + t.getClass().getSimpleName() + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // Only filled cells can start a drag; empty cells only accept drops.
                cb.getRoot().setOnLongClickListener(v -> startDrag(cell, v));
                cb.getRoot().setOnDragListener((v, event) -> onCellDrag(cell, v, event));
            } else {
                // 空格：不绑图标/标题，仅注册 drop 接收拖入。
                cb.ivIcon.setVisibility(View.INVISIBLE);
                cb.tvTitle.setVisibility(View.INVISIBLE);
                cb.getRoot().setOnDragListener((v, event) -> onCellDrag(cell, v, event));
            }
            grid.addView(cb.getRoot());
        }
    }

    /** 长按启动拖拽：自定义截图拖影 + 隐藏当前格。本地数据仅含源格位。 */
    private boolean startDrag(int slot, View cellView) {
        // Falls back to the default shadow when the cell has no size yet or the bitmap cannot be
        // made.
        Bitmap snapshot = createViewSnapshot(cellView);
        View.DragShadowBuilder shadow;
        if (snapshot != null) {
            shadow = new BitmapDragShadowBuilder(cellView, snapshot);
        } else {
            shadow = new View.DragShadowBuilder(cellView);
        }
        // The local state is the boxed source slot, which onCellDrag reads on drop; no clip data
        // and no flags are passed.
        cellView.startDragAndDrop(null, shadow, slot, 0);
        // The cell reappears when renderGrid rebuilds the views after ACTION_DRAG_ENDED.
        cellView.setVisibility(View.INVISIBLE); // 拖影跟随手指，隐藏原格 = "被拿起"
        return true;
    }

    /** 把 View 渲染为 Bitmap（用于自定义拖影）。 */
    private static Bitmap createViewSnapshot(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view that has not been laid out yet has zero size here.
        if (w <= 0 || h <= 0) return null;
        try {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            return b;
        } catch (Throwable t) {
            return null;
        }
    }

    /** 拖影：把截图绘制在整个拖影区域（shadow = snapshot size），触点在中心。 */
    private static class BitmapDragShadowBuilder extends View.DragShadowBuilder {
        private final Bitmap bitmap;

        BitmapDragShadowBuilder(View view, Bitmap bitmap) {
            super(view);
            this.bitmap = bitmap;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            outShadowSize.set(bitmap.getWidth(), bitmap.getHeight());
            // A 300×200 snapshot gives touch point (150, 100), so the shadow stays centred under
            // the finger wherever the cell was pressed.
            outShadowTouchPoint.set(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /** 投放交换：ACTION_DROP 在主线程同步交换数组 + 持久化；ACTION_DRAG_ENDED 标记 renderPending，
     *  由 grid.post 只触发一次 renderGrid。 */
    private boolean onCellDrag(int slot, View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_LOCATION:
                // Returning true for ACTION_DRAG_STARTED is what makes this cell receive the rest
                // of the events for this drag.
                return true; // 接收我们自己的拖拽
            case DragEvent.ACTION_DRAG_ENTERED:
                v.setBackgroundResource(R.drawable.bg_item_stroke);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                v.setBackground(null);
                return true;
            case DragEvent.ACTION_DROP:
                Object state = event.getLocalState();
                // A null or non-Integer local state skips the swap and only clears the highlight.
                if (state instanceof Integer) {
                    int from = (Integer) state;
                    if (from != slot) { // 忽略源格
                        // Dragging slot 0 onto empty slot 4 with map [0,1,2,3,-1,-1] gives
                        // [-1,1,2,3,0,-1], so dropping on an empty cell moves the item.
                        int tmp = cellMap[slot];
                        cellMap[slot] = cellMap[from];
                        cellMap[from] = tmp;
                        // Saved at once; the views are not updated until the render posted on
                        // ACTION_DRAG_ENDED.
                        saveCellMap();
                    }
                }
                v.setBackground(null);
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                if (!renderPending) {
                    renderPending = true;
                    // 每个格都会收到 ENDED，renderPending 合并为一次渲染。
                    grid.post(() -> {
                        renderPending = false;
                        // The posted render can run after the fragment is detached, so it is
                        // skipped then.
                        if (isAdded()) renderGrid();
                    });
                }
                return true;
            default:
                // Unhandled actions return false.
                return false;
        }
    }

    /**
     * 读偏好，返回 cellMap（长度 totalSlots，totalSlots 随行数动态，不能写死常量）。
     * 缺省/格数不符/值越界/重复 → init［0..n-1, -1...］。
     */
    private int[] loadCellMap() {
        int[] map = new int[totalSlots];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String saved = prefs.getString(PREF_DRAG_LAYOUT_PREFIX + getClass().getSimpleName(), null);
        if (saved != null) {
            String[] parts = saved.split(",");
            if (parts.length == totalSlots) {
                // seen catches duplicate indices; any negative value is accepted and counts as
                // empty, since renderGrid only binds entries of 0 or more.
                boolean[] seen = new boolean[items.size()];
                boolean valid = true;
                for (int s = 0; s < totalSlots; s++) {
                    try {
                        int idx = Integer.parseInt(parts[s].trim());
                        // With 3 items, the saved entries "2,0,-1,2,…" fail at the second 2, and
                        // "3" fails as out of range.
                        if (idx >= items.size() || (idx >= 0 && seen[idx])) { valid = false; break; }
                        map[s] = idx;
                        if (idx >= 0) seen[idx] = true;
                    } catch (NumberFormatException e) { valid = false; break; }
                }
                if (valid) {
                    // Items absent from the saved map, such as newly added ones, take the first empty cells.
                    int free = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (seen[i]) continue;
                        while (map[free] >= 0) free++;
                        map[free] = i;
                    }
                    return map;
                }
            }
        }
        // 默认：子项按原序置前，其余格空
        for (int i = 0; i < items.size(); i++) map[i] = i;
        // With 7 items and 9 slots, the default map is [0,1,2,3,4,5,6,-1,-1].
        for (int i = items.size(); i < totalSlots; i++) map[i] = -1;
        return map;
    }

    /** cellMap 写回偏好（逗号分隔列表），id = 模块类名。 */
    private void saveCellMap() {
        // Produces text such as "0,2,1,-1,-1,-1", the same format loadCellMap splits and parses.
        StringBuilder sb = new StringBuilder();
        for (int s = 0; s < totalSlots; s++) {
            if (s > 0) sb.append(',');
            sb.append(cellMap[s]);
        }
        // apply writes to disk in the background; the in-memory cellMap is already updated.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString(PREF_DRAG_LAYOUT_PREFIX + getClass().getSimpleName(), sb.toString())
                .apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 手动记录页面启动/结束统计。
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
