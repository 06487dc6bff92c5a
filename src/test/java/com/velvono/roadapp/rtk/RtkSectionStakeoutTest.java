/*
 * Checks the cross-section and retaining-wall screens against one seeded straight alignment that
 * carries a lane and shoulder template. putLine stores the line, the profile and a superelevation
 * row, optionally adds a wall shape, and marks the project current. fix posts a GNSS position and
 * idles the main looper. Tests poll with awaitText until the background load produces the station
 * reading, then compare design heights derived from the template. The cross-section test also taps
 * the drawn section to capture a breakpoint and checks that the capture follows later fixes.
 */
package com.velvono.roadapp.rtk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RetainingWallShape;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.ui.rtk.CrossSectionActivity;
import com.velvono.roadapp.ui.rtk.CrossSectionMapView;
import com.velvono.roadapp.ui.rtk.RetainingWallStakingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

/** RTK 横断面放样与挡墙放样：screens-rtk.md §2 / §3 的算例 */
@RunWith(RobolectricTestRunner.class)
public class RtkSectionStakeoutTest {

    /** 直线 K0+000→K0+100 自 (1000,500) 向北，纵坡 100→101，车道 3.5 m −2%，硬路肩 0.5 m −4% */
    private void putLine(boolean withWall) throws Exception {
        WqxtDatabase db = WqxtDatabase.get(RuntimeEnvironment.getApplication());
        long pid = Executors.newSingleThreadExecutor().submit(() -> {
            Project p = new Project();
            p.name = "P" + System.nanoTime();   // 库为进程内单例，各用例项目名须不同
            long projectId = db.projectDao().insert(p);
            RoadLine l = new RoadLine();
            l.projectId = projectId;
            l.name = "L";
            l.isActive = true;
            long lineId = db.roadLineDao().insert(l);
            MidCenterPileCoord c = new MidCenterPileCoord();
            c.roadLineId = lineId;
            c.elementType = "直线";
            c.endStation = 100;
            c.startX = 1000; c.startY = 500; c.endX = 1100; c.endY = 500;
            db.midCenterPileCoordDao().insert(c);
            for (double[] v : new double[][]{{0, 100.0}, {100, 101.0}}) {
                VerticalProfile vp = new VerticalProfile();
                vp.roadLineId = lineId; vp.station = v[0]; vp.elevation = v[1];
                db.verticalProfileDao().insert(vp);
            }
            MidSuperelevationCalc r = new MidSuperelevationCalc();
            r.roadLineId = lineId;
            // Both sides use a 3.5 m lane at −2% and then a 0.5 m shoulder at −4%, so the shoulder
            // edge at 4.0 m sits 3.5 × 0.02 + 0.5 × 0.04 = 0.09 m below the centreline.
            r.leftLaneW = r.rightLaneW = 3.5;
            r.leftLaneS = r.rightLaneS = -0.02;
            r.leftShoulderW = r.rightShoulderW = 0.5;
            r.leftShoulderS = r.rightShoulderS = -0.04;
            db.midSuperelevationCalcDao().insert(r);
            if (withWall) {
                RetainingWallShape w = new RetainingWallShape();
                w.roadLineId = lineId; w.name = "W1";
                w.topWidth = 0.5; w.frontSlope = 0.05; w.backSlopeHigh = 0.25; w.baseThick = 0.5;
                db.retainingWallShapeDao().insert(w);
            }
            return projectId;
        }).get();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("current_project_id", pid).commit();
    }

    private static void fix(double x, double y, double h) {
        BluetoothService.NormalizedPosition np = new BluetoothService.NormalizedPosition();
        np.engX = x; np.engY = y; np.engGroundH = h; np.qualityNum = 4; np.satelliteCount = 20;
        BluetoothService.getInstance(RuntimeEnvironment.getApplication()).normalizedPosition.postValue(np);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台加载完成（桩号读数出现）后返回该读数 */
    private static String awaitText(Activity a, int id, String part) throws InterruptedException {
        TextView tv = a.findViewById(id);
        // Stops after 200 tries, about 4 s, without failing; the caller's assertion decides, so
        // the returned text may lack part.
        for (int i = 0; i < 200 && !tv.getText().toString().contains(part); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tv.getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart reach the view as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crossSectionShowsDesignAndFollowsCapturedBreakpoint() throws Exception {
        putLine(false);
        Activity a = Robolectric.buildActivity(CrossSectionActivity.class).setup().get();
        // Worked example: the centreline at K0+050 is 100.5, and 3 m right on the −2% lane gives
        // 100.5 − 0.06 = 100.44, so 100.2 − 100.44 = −0.24.
        fix(1050, 503, 100.2);
        assertTrue(awaitText(a, R.id.tv_station, "K0+050.000").contains("K0+050.000"));
        assertTrue(text(a, R.id.tv_offset).contains("右3.000"));
        assertTrue(text(a, R.id.tv_design_z).contains("100.440"));
        assertTrue(text(a, R.id.tv_dh).contains("-0.240"));

        // 点按右侧硬路肩外缘 (4.0, 100.410)：先把它移到视图中心
        CrossSectionMapView v = a.findViewById(R.id.crossSectionView);
        // An explicit 800×600 layout gives the view a size, so its centre is (400, 300), where the
        // tap lands after centring.
        v.layout(0, 0, 800, 600);
        v.centerOnPoint(4.0, 100.41);
        tap(v, 400, 300);
        // The captured breakpoint is 100.5 − 0.09 = 100.41. Its difference reads 4.0 − 3.0 = 1.000
        // m across and 100.2 − 100.41 = −0.210 in height.
        assertTrue(text(a, R.id.tv_capture), text(a, R.id.tv_capture).contains("100.410"));
        String diff = text(a, R.id.tv_capture_diff);
        assertTrue(diff, diff.contains("1.000") && diff.contains("-0.210"));

        // 换到 K0+060：目标跟随同一折点（100.510）；点按空白取消
        fix(1060, 503, 100.2);
        // At K0+060 the centreline rises to 100.6, so the same breakpoint becomes 100.6 − 0.09 =
        // 100.51.
        assertTrue(text(a, R.id.tv_capture).contains("100.510"));
        // (5, 5) is a corner away from the drawn section, so this tap clears the capture.
        tap(v, 5, 5);
        assertTrue(text(a, R.id.tv_capture).contains("--"));
    }

    @Test
    public void retainingWallGivesDistanceToWallFrontAndHeightToTarget() throws Exception {
        putLine(true);
        Activity a = Robolectric.buildActivity(RetainingWallStakingActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.spinner_side)).setSelection(1);   // 右侧路肩墙，偏移 0
        // Y 503.5 puts the fix 3.5 m right. The design height 100.410 equals the shoulder edge at
        // 4.0 m, which gives 3.5 − 4.0 = −0.500 and 100.2 − 100.41 = −0.210.
        fix(1050, 503.5, 100.2);
        // The return value is ignored; the assertions below fail if loading never finished.
        awaitText(a, R.id.tv_station, "K0+050.000");
        assertTrue(text(a, R.id.tv_design_z).contains("100.410"));
        assertTrue(text(a, R.id.tv_diff), text(a, R.id.tv_diff).contains("-0.500"));
        assertTrue(text(a, R.id.tv_dh), text(a, R.id.tv_dh).contains("-0.210"));
    }
}
