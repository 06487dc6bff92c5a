/*
 * Drives each survey screen through Robolectric against the fixture's seeded line. setUp reseeds a
 * fresh database before every test, and tearDown closes the fixture's TCP instrument. Each test
 * stores its job settings, opens the activity, sends readings through fx.measure and compares the
 * displayed strings. The expected numbers follow from the geometry: station s at (1000 + s, 2000),
 * right of the line meaning larger Y, and the instrument at K1 (1000, 1990).
 */
package com.velvono.roadapp.ui.survey;

import static com.velvono.roadapp.ui.survey.SurveyFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.SlopeDesign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** 全站仪各界面：测站设置、放样偏差与点线面测量，每个作业一条，经界面与 TCP 读数走通 */
@RunWith(RobolectricTestRunner.class)
public class SurveyScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SurveyFixture fx = new SurveyFixture(ctx);
    /**
     * Id of the seeded line, used to attach extra design rows and to read back captured points.
     */
    private long lineId;

    @Before
    public void setUp() throws Exception {
        lineId = fx.putLine();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every item is scanned, so the last label starting with prefix wins. With no match, the
     * selection is left unchanged.
     */
    private static void select(Spinner sp, String prefix) {
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).toString().startsWith(prefix)) sp.setSelection(i);
        }
    }

    @Test
    public void stationSetupTakesUnsavedHeightsFromSettings() {
        AppSettings settings = AppSettings.getInstance(ctx);
        settings.setInstrumentHeight(1.62f);
        settings.setPrismHeight(1.8f);
        try {
            Activity a = Robolectric.buildActivity(StationSetupActivity.class).setup().get();
            assertEquals("1.62", text(a, R.id.et_instrument_height));
            assertEquals("1.80", text(a, R.id.et_prism_height));
        } finally {
            // 设置单例跨测试保留：还原默认值
            settings.setInstrumentHeight(AppSettings.DEFAULT_INSTRUMENT_HEIGHT);
            settings.setPrismHeight(AppSettings.DEFAULT_PRISM_HEIGHT);
        }
    }

    @Test
    public void stationSetupRestoresGridCoordinatesToTheMillimetre() {
        Activity a = Robolectric.buildActivity(StationSetupActivity.class).setup().get();
        String[][] typed = {{"3912345.678", "512345.678", "100"}, {"3912375.678", "512385.678", "101"}};
        int[][] ids = {{R.id.et_station_x, R.id.et_station_y, R.id.et_station_h},
                {R.id.et_backsight_x, R.id.et_backsight_y, R.id.et_backsight_h}};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) ((EditText) a.findViewById(ids[i][j])).setText(typed[i][j]);
        }
        // 再次进入：从保存值恢复
        Activity b = Robolectric.buildActivity(StationSetupActivity.class).setup().get();
        // A float cannot hold this value: near 3.9 million its spacing is 0.25, so 3912345.678
        // would come back as 3912345.75. No save action precedes the second activity, so the typed
        // text must already be stored, and at more than float precision.
        assertEquals("3912345.6780", text(b, R.id.et_station_x));
        assertEquals("512345.6780", text(b, R.id.et_station_y));
    }

    @Test
    public void stationSetupFromTwoControlPointsStoresStationAndShowsAzimuth() {
        Activity a = Robolectric.buildActivity(StationSetupActivity.class).setup().get();
        Spinner st = a.findViewById(R.id.spinner_station_point);
        Spinner bs = a.findViewById(R.id.spinner_backsight_point);
        // Three entries means one more than the two seeded control points. Waiting for that count
        // lets the load finish before selecting.
        waitUntil(() -> st.getCount() == 3);
        select(st, "K1");
        select(bs, "K2");
        waitUntil(() -> text(a, R.id.tv_azimuth).contains("°"));

        // K1 (1000, 1990) → K2 (1030, 2030)：ΔX(北) 30，ΔY(东) 40
        assertEquals("后视方位角: 53°07′48.37″", text(a, R.id.tv_azimuth));
        assertEquals("后视距离: 50.000 m", text(a, R.id.tv_distance));
        SharedPreferences sp = ctx.getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        assertEquals(1000, StationSetupActivity.stationCoord(sp, "station_x"), 0);
        assertEquals(1990, StationSetupActivity.stationCoord(sp, "station_y"), 0);
        assertEquals(100, StationSetupActivity.stationCoord(sp, "station_h"), 0);
        assertEquals("K1", sp.getString("station_point_code", ""));
        assertEquals("K2", sp.getString("backsight_point_code", ""));
    }

    @Test
    public void centerPileMeasurementGivesDeviationsToNearestPile() throws Exception {
        fx.putStation();
        Activity a = Robolectric.buildActivity(CenterSidePileActivity.class).setup().get();
        // A filled start station means the line has loaded before the reading arrives.
        waitUntil(() -> !text(a, R.id.et_start_station).isEmpty());

        // 实测点在 K0+050 中桩右 1 m、高 0.2 m
        fx.measure(1050, 2001, 100.2);
        // The nearest pile is K0+050 at (1050, 2000). From the station, the measured point lies at
        // azimuth atan2(11, 50) = 12.4074° and 51.196 m; the pile lies at 11.3099° and 50.990 m.
        // Measured minus design is therefore +1.0975° (1°05′50.95″) and +0.206 m.
        assertEquals("X: 1050.000", text(a, R.id.tv_pile_x));
        assertEquals("Y: 2000.000", text(a, R.id.tv_pile_y));
        assertEquals("角差: +1°05′50.95″", text(a, R.id.tv_diff_angle));
        assertEquals("距差: +0.206 m", text(a, R.id.tv_diff_dist));
        assertEquals("高差: +0.200 m", text(a, R.id.tv_diff_h));
    }

    @Test
    public void crossSectionInverseGivesStationOffsetAndDesignHeight() throws Exception {
        fx.putStation().edit().putInt("cs_mode", 1).commit();
        Activity a = Robolectric.buildActivity(CrossSectionSurveyActivity.class).setup().get();
        waitUntil(() -> text(a, R.id.et_station).startsWith("K"));

        fx.measure(1050, 2003, 100.1);
        // (1050, 2003) is 50 m along and 3 m east of the line, hence right 3.000. Inside the 3.75
        // m lane at -2%, the design height is 100 - 3 × 0.02 = 99.940.
        assertEquals("桩号: K0+050.000", text(a, R.id.tv_station));
        assertEquals("偏距: 右3.000 m", text(a, R.id.tv_offset));
        assertEquals("设计高: 99.940 m", text(a, R.id.tv_design_z));
    }

    @Test
    public void crossSectionBeyondDitchKeepsDitchTopHeight() throws Exception {
        // A ditch 0.6 wide and 0.5 deep is added to this line; offMain keeps the insert off the
        // main thread.
        SlopeDesign d = new SlopeDesign();
        d.roadLineId = lineId; d.name = "S1"; d.ditchWidth = 0.6; d.ditchDepth = 0.5;
        SurveyFixture.offMain(() -> WqxtDatabase.get(ctx).slopeDesignDao().insert(d));
        fx.putStation().edit().putInt("cs_mode", 1).commit();
        Activity a = Robolectric.buildActivity(CrossSectionSurveyActivity.class).setup().get();
        waitUntil(() -> text(a, R.id.et_station).startsWith("K"));

        fx.measure(1050, 2006, 99.9);
        // Offset 6 lies beyond lane 3.75, shoulder 0.75 and ditch 0.6 (edge at 5.1). The shoulder
        // edge is 100 - 3.75 × 0.02 - 0.75 × 0.04 = 99.895, and the design height stays there
        // rather than dropping by the ditch depth.
        assertEquals("设计高: 99.895 m", text(a, R.id.tv_design_z));
    }

    @Test
    public void retainingWallMeasurementGivesDeviationsToWallFront() throws Exception {
        fx.putStation().edit().putString("rw_survey_station", "K0+050.000").commit();
        Activity a = Robolectric.buildActivity(RetainingWallSurveyActivity.class).setup().get();
        // 左侧路肩墙：墙前缘在左 4.5 m，墙顶 = 路肩外缘 99.895
        waitUntil(() -> text(a, R.id.tv_pile_z).equals("Z: 99.895"));
        // Left of a northbound line is smaller Y, so a front edge 4.5 m left is at Y 2000 - 4.5 =
        // 1995.5.
        assertEquals("Y: 1995.500", text(a, R.id.tv_pile_y));

        fx.measure(1050, 1995.3, 99.995);
        // From the station, (1050, 1995.3) is at 6.0506° and 50.2801 m, and the wall front (1050,
        // 1995.5) is at 6.2773° and 50.3016 m. That gives -0.2266° (-0°13′35.55″) and -0.021, and
        // the height difference is 99.995 - 99.895 = +0.100.
        assertEquals("角差: -0°13′35.55″", text(a, R.id.tv_diff_angle));
        assertEquals("距差: -0.021", text(a, R.id.tv_diff_dist));
        assertEquals("高差: +0.100", text(a, R.id.tv_diff_h));
    }

    @Test
    public void tunnelMeasurementGivesDeviationsToCrown() throws Exception {
        fx.putStation().edit().putString("ts_station", "K0+050.000").commit();
        Activity a = Robolectric.buildActivity(TunnelSurveyActivity.class).setup().get();
        // 拱顶 = 路面 100 + 拱心高 1.5 + 半径 5.5
        waitUntil(() -> text(a, R.id.tv_pile_z).equals("Z: 107.000"));

        fx.measure(1050.5, 2000, 106.95);
        // The crown (1050, 2000) is at 11.3099° and 50.990 m; the point (1050.5, 2000) is at
        // 11.2012° and 51.481 m. That gives -0.1087° (-0°06′32.88″), +0.490 m, and 106.95 - 107 =
        // -0.050.
        assertEquals("角差: -0°06′32.88″", text(a, R.id.tv_diff_angle));
        assertEquals("距差: +0.490", text(a, R.id.tv_diff_dist));
        assertEquals("高差: -0.050", text(a, R.id.tv_diff_h));
    }

    @Test
    public void areaStakeMeasurementProjectsOntoQuadEdge() throws Exception {
        // 两点四边形：A (1050, 2000)、B (1060, 2000)，长 10、宽 6，向右
        fx.putStation().edit().putString("as_ax", "1050").putString("as_ay", "2000").putString("as_az", "100")
                .putString("as_bx", "1060").putString("as_by", "2000").putString("as_bz", "100")
                .putInt("as_shape", 0).putInt("as_side", 1)
                .putString("as_length", "10").putString("as_width", "6").commit();
        Activity a = Robolectric.buildActivity(AreaStakeSurveyActivity.class).setup().get();

        // (1055, 1999.5) is 5 m from A along AB and 0.5 m west, which is left of a northbound
        // edge. A point 0.2 above the design 100 shows -0.200, so the sign here is design minus
        // measured.
        fx.measure(1055, 1999.5, 100.2);
        assertEquals("长度: 5.000m", text(a, R.id.tv_area_length));
        assertEquals("偏距: 左0.500m", text(a, R.id.tv_area_offset));
        assertEquals("高差: -0.200m", text(a, R.id.tv_area_elev_diff));

        // 仪器已带棱镜高：改棱镜高不再改实测高程
        ((EditText) a.findViewById(R.id.et_prism_height)).setText("2.00");
        assertEquals("高差: -0.200m", text(a, R.id.tv_area_elev_diff));
    }

    @Test
    public void pointLineAreaCapturesNamedPointsShowsLengthAreaAndExports() throws Exception {
        // Point names come from prefix P (P1, P2, P3); mode 1 is the one the first assertion
        // expects to show line length.
        fx.putStation().edit().putString("pm_name", "P").putInt("pm_mode", 1).commit();
        Activity a = Robolectric.buildActivity(PointLineAreaSurveyActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_measured_points);
        double[][] pts = {{1050, 2000, 100}, {1060, 2000, 100}, {1060, 2005, 100}};
        for (int i = 0; i < pts.length; i++) {
            fx.measure(pts[i][0], pts[i][1], pts[i][2]);
            a.findViewById(R.id.btn_capture).performClick();
            // n is copied into a final local so the lambda can capture it. Each capture must add
            // exactly one row before the next reading.
            int n = i + 1;
            waitUntil(() -> list.getCount() == n);
        }
        // The polyline length is 10 + 5 = 15. Mode index 2 then gives the area of triangle (1050,
        // 2000), (1060, 2000), (1060, 2005): ½ × 10 × 5 = 25.
        assertEquals("线长: 15.000 m", text(a, R.id.tv_measure_info));
        ((Spinner) a.findViewById(R.id.sp_mode)).setSelection(2);
        waitUntil(() -> text(a, R.id.tv_measure_info).startsWith("面积"));
        assertEquals("面积: 25.000 m²", text(a, R.id.tv_measure_info));

        List<ControlPoint> saved = SurveyFixture.offMain(() -> WqxtDatabase.get(ctx).controlPointDao().getByRoadLine(lineId));
        assertTrue(saved.stream().anyMatch(p -> "P3".equals(p.code) && Math.abs(p.x - 1060) < 1e-6 && Math.abs(p.y - 2005) < 1e-6));

        // 导出：勾选默认分组 → 系统建档界面返回一个 Uri → 写入制表符分隔的文本
        a.findViewById(R.id.btn_export).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        Uri uri = Uri.parse("content://test/points.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The shadow resolver returns this stream for the Uri, so whatever the activity writes to
        // the document lands in out. It must be registered before the result is delivered.
        shadowOf(a.getContentResolver()).registerOutputStream(uri, out);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil(() -> out.size() > 0);
        String txt = out.toString(StandardCharsets.UTF_8.name());
        assertTrue(txt, txt.contains("点名\tX(北,m)\tY(东,m)\tH(高程,m)\n"));
        assertTrue(txt, txt.contains("P1\t1050.000\t2000.000\t100.000\n"));
        assertTrue(txt, txt.contains("P3\t1060.000\t2005.000\t100.000\n"));
    }
}
