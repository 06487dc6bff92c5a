/*
 * Exercises the road line, control point and coordinate setting DAOs against a fresh database in
 * each test. Every DAO call runs on one background executor, and the test waits for its result.
 * The tests pin per-project and per-line behaviour: which line is active in a project, how control
 * points are found by line and code and kept unique within a line, and that a coordinate setting
 * belongs to one project. Small helpers insert fixture rows and return their generated ids.
 */
package com.velvono.roadapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.survey.SurveyFixture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 手写 DAO 实现对运行时表结构（road_line、kzd_file、coord_setting）的查询与约束。 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * A static single thread, so calls run in submission order across all tests in the class.
     */
    private static final ExecutorService BG = Executors.newSingleThreadExecutor();

    private WqxtDatabase db;

    @Before
    public void setUp() throws Exception {
        db = SurveyFixture.freshDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void activeLineFollowsSetAndClearPerProject() throws Exception {
        long p1 = project("P1"), p2 = project("P2");
        long a = line(p1), b = line(p1), other = line(p2);
        // other in P2 is activated before a in P1, which shows that activating a line in one
        // project leaves the other project's active line alone.
        bg(() -> { db.roadLineDao().setActive(other); db.roadLineDao().setActive(a); return null; });
        assertEquals(a, (long) bg(() -> db.roadLineDao().getActiveByProject(p1).id));

        bg(() -> { db.roadLineDao().clearActive(p1); db.roadLineDao().setActive(b); return null; });
        assertEquals(b, (long) bg(() -> db.roadLineDao().getActiveByProject(p1).id));
        // Clearing and re-setting within P1 does not touch P2's active line.
        assertEquals(other, (long) bg(() -> db.roadLineDao().getActiveByProject(p2).id));

        bg(() -> { db.roadLineDao().clearActive(p1); return null; });
        // After a clear with no new set, the lookup returns null rather than throwing.
        assertNull(bg(() -> db.roadLineDao().getActiveByProject(p1)));
        assertEquals(other, (long) bg(() -> db.roadLineDao().getActiveByProject(p2).id));
    }

    @Test
    public void controlPointLookupExistsIdAndUniqueCodePerLine() throws Exception {
        long p = project("P");
        long l1 = line(p), l2 = line(p);
        // insert returns the generated row id, which the existsId checks reuse below.
        long id = bg(() -> db.controlPointDao().insert(point(l1, "K1", 3500000.5)));

        // Zero tolerance, because the stored double must come back exactly.
        assertEquals(3500000.5, bg(() -> db.controlPointDao().getByRoadLineAndCode(l1, "K1")).x, 0);
        assertNull(bg(() -> db.controlPointDao().getByRoadLineAndCode(l2, "K1")));
        assertEquals(Long.valueOf(id), bg(() -> db.controlPointDao().existsId(id)));
        // The boxed id is returned when the row exists and null when it does not; id + 1 is unused
        // because this is the only control point inserted so far.
        assertNull(bg(() -> db.controlPointDao().existsId(id + 1)));

        // The same code on another line is accepted, so uniqueness is per line.
        bg(() -> db.controlPointDao().insert(point(l2, "K1", 1)));
        try {
            bg(() -> db.controlPointDao().insert(point(l1, "K1", 2)));
            fail("同一线路的重复点号应被唯一索引拒绝");
        } catch (ExecutionException e) {
            // ExecutionException wraps what the DAO threw on the executor thread; its cause must
            // be exactly SQLiteConstraintException.
            assertEquals(SQLiteConstraintException.class, e.getCause().getClass());
        }
    }

    @Test
    public void coordSettingIsFoundByItsProject() throws Exception {
        long p1 = project("P1"), p2 = project("P2");
        // Only the project and central meridian are set; every other field keeps its default.
        CoordSetting s = new CoordSetting();
        s.projectId = p1;
        s.centralMeridian = 114;
        bg(() -> db.coordSettingDao().insert(s));

        assertEquals(114, bg(() -> db.coordSettingDao().getByProject(p1)).centralMeridian, 0);
        assertNull(bg(() -> db.coordSettingDao().getByProject(p2)));
    }

    private long project(String name) throws Exception {
        Project p = new Project();
        p.name = name;
        return bg(() -> db.projectDao().insert(p));
    }

    private long line(long projectId) throws Exception {
        RoadLine l = new RoadLine();
        l.projectId = projectId;
        return bg(() -> db.roadLineDao().insert(l));
    }

    private static ControlPoint point(long lineId, String code, double x) {
        ControlPoint cp = new ControlPoint();
        cp.roadLineId = lineId;
        cp.code = code;
        cp.x = x;
        return cp;
    }

    /** Room 不允许在主线程访问数据库，与应用一样放到后台线程执行 */
    private static <T> T bg(Callable<T> c) throws Exception {
        // get blocks the test thread until the call finishes, and rethrows a failure wrapped in
        // ExecutionException.
        return BG.submit(c).get();
    }
}
