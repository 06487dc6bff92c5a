/*
 * Robolectric tests for DataInputActivity's tabbed table editor. setUp builds a fresh database
 * holding one project, line L1 with three intersection points, a standard cross-section and one
 * superelevation band. Each test opens the activity for that line and uses table() to switch tabs
 * and wait for rows. It edits cells through editCell's dialog and presses save, then reads the
 * computed tables back with bg(). bg() runs each query on a single-use background executor. idle()
 * and waitUntil() advance the main looper, which never runs by itself under Robolectric.
 */
package com.velvono.roadapp.ui.roadparam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.IntersectionPoint;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidLineElement;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.StandardCrossSection;
import com.velvono.roadapp.data.db.entity.SuperelevationParam;
import com.velvono.roadapp.ui.survey.SurveyFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * 线路数据录入（DataInputActivity）：表格编辑后"保存并计算"写出平面、超高、路基表；无线路时退出；
 * 插入行后编辑落在所点的行上。
 * 线路：交点 JD0 (1000, 2000) K0+000、JD1 (1200, 2000)、JD2 (1200, 2200)，X=北，Y=东；
 * 标准断面车道 3.75 m / -2%，路肩 0.75 m / -4%；超高分级 R 50~200 m。
 */
@RunWith(RobolectricTestRunner.class)
public class RoadDataScreensTest {

    /**
     * Fresh per test; setUp assigns it from SurveyFixture.
     */
    private WqxtDatabase db;
    /**
     * Id of L1; every test opens the activity with it as EXTRA_ROAD_LINE_ID.
     */
    private long lineId;

    @Before
    public void setUp() throws Exception {
        db = SurveyFixture.freshDatabase(RuntimeEnvironment.getApplication());
        lineId = bg(() -> {
            Project p = new Project();
            p.name = "P";
            RoadLine line = new RoadLine();
            line.projectId = db.projectDao().insert(p);
            line.name = "L1";
            long id = db.roadLineDao().insert(line);
            // JD0 → JD1 runs 200 m north and JD1 → JD2 runs 200 m east, a 90° right turn at JD1.
            double[][] jd = {{1000, 2000}, {1200, 2000}, {1200, 2200}};
            for (int i = 0; i < jd.length; i++) {
                IntersectionPoint ip = new IntersectionPoint();
                ip.roadLineId = id; ip.code = "JD" + i; ip.x = jd[i][0]; ip.y = jd[i][1];
                db.intersectionPointDao().insert(ip);
            }
            StandardCrossSection cs = new StandardCrossSection();
            cs.roadLineId = id;
            // Chained assignment gives both sides the same lane width and cross slope.
            cs.leftLaneW = cs.rightLaneW = 3.75; cs.leftLaneS = cs.rightLaneS = -0.02;
            cs.leftShoulderW = cs.rightShoulderW = 0.75; cs.leftShoulderS = cs.rightShoulderS = -0.04;
            db.standardCrossSectionDao().insert(cs);
            SuperelevationParam se = new SuperelevationParam();
            // A single band covering radii 50–200 m with 2% superelevation, so the 100 m curve
            // entered later falls inside it.
            se.roadLineId = id; se.radiusMin = 50; se.radiusMax = 200; se.superelev = 0.02;
            db.superelevationParamDao().insert(se);
            return id;
        });
    }

    @Test
    public void editedTablesSaveAndCalculatePlaneSuperelevationAndSubgrade() throws Exception {
        // 交点表：给 JD1 填半径 100 → 平面重算：直线 100 m、90° 圆曲线、直线 100 m
        Activity a = open();
        // Row 1 is JD1, and column 4 is its radius.
        editCell(table(a, 0), 1, 4, "100");
        a.findViewById(R.id.btnSave).performClick();
        // The activity finishes once save and calculation are done, which is why every save is
        // awaited through isFinishing.
        waitUntil(a::isFinishing);
        List<MidCenterPileCoord> plane = bg(() -> db.midCenterPileCoordDao().getByRoadLine(lineId));
        assertEquals(3, plane.size());
        MidCenterPileCoord arc = plane.get(1);
        assertEquals("圆曲线", arc.elementType);
        // Tangent length T = R·tan(45°) = 100, so the curve runs from 100 m before JD1, at (1100,
        // 2000), to 100 m after it, at (1200, 2100).
        assertEquals(1100, arc.startX, 1e-6);
        assertEquals(1200, arc.endX, 1e-6);
        assertEquals(2100, arc.endY, 1e-6);
        // 100 m straight + 50π (the quarter circle) + 100 m straight = 200 + 50π.
        assertEquals(200 + 50 * Math.PI, plane.get(2).endStation, 1e-6);

        // 超高表：超高横坡改为 4% → 选"覆盖" → 超高加宽表与路基设计表
        a = open();
        // Row 0 is the only superelevation band, and column 2 its cross slope.
        editCell(table(a, 4), 0, 2, "0.04");
        a.findViewById(R.id.btnSave).performClick();
        // Saving this tab asks, in a dialog with this title, whether to compute the
        // superelevation/widening and subgrade tables; the test waits for that dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "计算超高加宽表和路基设计表".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(a::isFinishing);
        List<MidLineElement> se = bg(() -> db.midLineElementDao().getByRoadLine(lineId));
        assertEquals(1, se.size());
        assertEquals(0.04, se.get(0).superelevation, 1e-9);
        // 渐变段 (0.04 + 0.02) × 3.75 / 0.006 = 37.5 m，全超高自圆曲线起点 K0+100 起
        assertEquals(62.5, se.get(0).gradStartStation, 1e-6);
        assertEquals(100, se.get(0).fullSupStartStation, 1e-6);
        MidSuperelevationCalc full = null;
        // Picks the computed section at chainage 100 within 1e-6. full stays null, and the next
        // assert throws, if no such row exists.
        for (MidSuperelevationCalc s : bg(() -> db.midSuperelevationCalcDao().getByRoadLine(lineId))) {
            if (Math.abs(s.station - 100) < 1e-6) full = s;
        }
        assertEquals(0.04, Math.abs(full.leftLaneS), 1e-9);
        // Left and right lanes carry equal slopes of opposite sign at full superelevation.
        assertEquals(-full.leftLaneS, full.rightLaneS, 1e-9);
        // The shoulder width keeps the 0.75 m from the standard cross-section.
        assertEquals(0.75, full.leftShoulderW, 1e-9);
    }

    @Test
    public void afterRecreateSaveStillWritesTheEditedTable() throws Exception {
        // 重建（如旋转）后恢复的页面不经过 createFragment，保存仍要取到它们
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DataInputActivity.class)
                .putExtra(DataInputActivity.EXTRA_ROAD_LINE_ID, lineId);
        // recreate() rebuilds the activity, and its restored pages come back without
        // createFragment being called.
        Activity a = Robolectric.buildActivity(DataInputActivity.class, i).setup().recreate().get();
        editCell(table(a, 0), 1, 4, "100");
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(a::isFinishing);
        // Three plane elements are written only if the radius edit made on the restored page
        // reached the save.
        assertEquals(3, bg(() -> db.midCenterPileCoordDao().getByRoadLine(lineId)).size());
    }

    @Test
    public void editingControlPointsKeepsTheirImportedLatitudeLongitude() throws Exception {
        bg(() -> {
            ControlPoint cp = new ControlPoint();
            cp.roadLineId = lineId; cp.code = "K1"; cp.x = 1000; cp.y = 2000; cp.h = 50;
            cp.latitude = 30.5; cp.longitude = 117.25; cp.srcH = 60;
            return db.controlPointDao().insert(cp);
        });
        Activity a = open();
        // Tab 6 is control points, and column 3 is h, changed from 50 to 51.
        editCell(table(a, 6), 0, 3, "51");
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(a::isFinishing);
        ControlPoint cp = bg(() -> db.controlPointDao().getByRoadLineAndCode(lineId, "K1"));
        assertEquals(51, cp.h, 1e-9);
        // Latitude, longitude and srcH must survive, because the save rewrites the row from the
        // table.
        assertEquals(30.5, cp.latitude, 1e-9);
        assertEquals(117.25, cp.longitude, 1e-9);
        assertEquals(60, cp.srcH, 1e-9);
    }

    @Test
    public void withoutRoadLineToastsAndCloses() {
        // No EXTRA_ROAD_LINE_ID, so there is no line to load.
        Activity a = Robolectric.buildActivity(DataInputActivity.class).setup().get();
        assertEquals("请先选择线路", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void stationCellShowsChainageWithThreeMetreDigits() {
        TableEditFragment t = table(open(), 0);
        // The chainage 50 in column 1 is displayed as K0+050.000.
        editCell(t, 0, 1, "50");
        RecyclerView rv = t.requireView().findViewById(R.id.recyclerView);
        TextView cell = (TextView) ((ViewGroup) rv.findViewHolderForAdapterPosition(0).itemView).getChildAt(1);
        assertEquals("K0+050.000", cell.getText().toString());
    }

    @Test
    public void afterInsertingRowEditHitsTheTappedRow() {
        TableEditFragment t = table(open(), 0);
        // 长按首行 →"插入行"：原 JD2 移到第 4 行
        RecyclerView rv = t.requireView().findViewById(R.id.recyclerView);
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Item 0 inserts a blank row below the pressed one, giving JD0, new, JD1, JD2; JD1 moves
        // to index 2 and JD2 to index 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // Renaming index 3 checks that the edit lands on the row as it stands after the insert,
        // turning the former JD2 into JD9.
        editCell(t, 3, 0, "JD9");
        List<Map<String, Object>> rows = t.getData();
        assertEquals("JD1", rows.get(2).get("code"));
        assertEquals("JD9", rows.get(3).get("code"));
    }

    private Activity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DataInputActivity.class)
                .putExtra(DataInputActivity.EXTRA_ROAD_LINE_ID, lineId);
        return Robolectric.buildActivity(DataInputActivity.class, i).setup().get();
    }

    /** 切到第 tab 页，等该页载入库中数据并排好行 */
    private static TableEditFragment table(Activity a, int tab) {
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        // The change is instant, so no page animation has to be pumped.
        pager.setCurrentItem(tab, false);
        DataInputPagerAdapter adapter = (DataInputPagerAdapter) pager.getAdapter();
        // Ready only when the page's fragment exists, has loaded its data and has a view. Its
        // RecyclerView must also have bound one child per data row, so
        // findViewHolderForAdapterPosition finds any row used later.
        waitUntil(() -> {
            TableEditFragment f = adapter.getFragments().get(tab);
            if (f == null || !f.isDataLoaded() || f.getView() == null) return false;
            RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
            return rv.getChildCount() > 0 && rv.getChildCount() == f.getData().size();
        });
        return adapter.getFragments().get(tab);
    }

    /** 点单元格 → 编辑框填值 → 确定 */
    private static void editCell(TableEditFragment f, int row, int col, String value) {
        RecyclerView rv = f.requireView().findViewById(R.id.recyclerView);
        ((ViewGroup) rv.findViewHolderForAdapterPosition(row).itemView).getChildAt(col).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(value);
        // The positive button commits the value; idle() then lets the table redraw.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // A fixed 50 ms step of looper time; callers loop it while waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 推进主线程直到条件成立（至多 10 s） */
    private static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the first idle, so an already-true condition returns at
        // once; on timeout the method returns silently and the caller's assert fails.
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static <T> T bg(Callable<T> c) throws Exception {
        ExecutorService e = Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the callable ends and wraps anything it throws in
            // ExecutionException; shutdown in finally stops the executor's thread either way.
            return e.submit(c).get();
        } finally {
            e.shutdown();
        }
    }
}
