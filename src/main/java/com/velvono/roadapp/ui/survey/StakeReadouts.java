/*
 * Shared station and prism-height readouts for the total-station stake screens. It reads station
 * coordinates, instrument height and prism height from the "survey_station" preferences.
 * showTarget computes azimuth, horizontal distance and height difference from the station to the
 * target and caches them. showReading later compares each measurement against that cache, so the
 * target must be shown first for angle, distance and height differences to appear. Static helpers
 * choose the active road line and format stations as K-notation.
 */
package com.velvono.roadapp.ui.survey;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.bluetooth.BluetoothService;
import com.velvono.roadapp.bluetooth.TotalStationParser;
import com.velvono.roadapp.data.DisplayFormatter;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

import java.util.List;
import java.util.Locale;

/**
 * 全站仪放样页（点放样、线放样、结构物放样）共用部分，做法同 AreaStakeSurveyActivity：
 * 测站取自 survey_station（(0,0) 视为未设站）；放样点 → 测站方位角/距离/高差；
 * 每次测量 → 仪角/仪距/仪高与角差/距差/高差；棱镜高输入框存 staking_prism_height。
 */
final class StakeReadouts {

    /**
     * Package-private so the screens share the same preference file as the helper.
     */
    final SharedPreferences prefs;
    private final Activity activity;
    private final TextView tvPileX, tvPileY, tvPileZ, tvAzimuth, tvDistance, tvDh;
    private final TextView tvInstAngle, tvInstDist, tvInstH, tvDiffAngle, tvDiffDist, tvDiffH;
    private EditText etPrismHeight;

    /**
     * Cache written by showTarget and read by showReading; NaN means there is no target or no
     * station.
     */
    private double lastAzimuthDeg = Double.NaN, lastDistance = Double.NaN, lastDesignH = Double.NaN;

    StakeReadouts(Activity activity, View content) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("survey_station", Context.MODE_PRIVATE);
        tvPileX = content.findViewById(R.id.tv_pile_x);
        tvPileY = content.findViewById(R.id.tv_pile_y);
        tvPileZ = content.findViewById(R.id.tv_pile_z);
        tvAzimuth = content.findViewById(R.id.tv_azimuth);
        tvDistance = content.findViewById(R.id.tv_distance);
        tvDh = content.findViewById(R.id.tv_dh);
        tvInstAngle = content.findViewById(R.id.tv_inst_angle);
        tvInstDist = content.findViewById(R.id.tv_inst_dist);
        tvInstH = content.findViewById(R.id.tv_inst_h);
        tvDiffAngle = content.findViewById(R.id.tv_diff_angle);
        tvDiffDist = content.findViewById(R.id.tv_diff_dist);
        tvDiffH = content.findViewById(R.id.tv_diff_h);
    }

    private double sx() { return StationSetupActivity.stationCoord(prefs, "station_x"); }
    private double sy() { return StationSetupActivity.stationCoord(prefs, "station_y"); }

    /**
     * A station at exactly (0, 0) counts as not set up, so no azimuth or instrument readouts are
     * computed.
     */
    boolean hasStation() { return sx() != 0 || sy() != 0; }

    /** 棱镜高输入框：恢复保存值，修改即保存并回调 */
    void bindPrism(EditText et, Runnable onChange) {
        etPrismHeight = et;
        // Restores the saved height, 1.5 when none is stored, before the watcher is attached, so
        // the restore does not save again or call back.
        et.setText(String.format(Locale.US, "%.2f", prefs.getFloat("staking_prism_height", 1.5f)));
        et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                try {
                    // Blank or unparseable text is not saved, but the callback still runs and
                    // prism() then falls back to 1.5.
                    if (s != null && !s.toString().trim().isEmpty()) {
                        prefs.edit().putFloat("staking_prism_height", Float.parseFloat(s.toString().trim())).apply();
                    }
                } catch (NumberFormatException ignored) {}
                onChange.run();
            }
        });
    }

    /** 空或非法时按 1.5 */
    double prism() {
        // Both an empty field and invalid text throw NumberFormatException here, giving 1.5.
        try { return Double.parseDouble(etPrismHeight.getText().toString().trim()); }
        catch (NumberFormatException e) { return 1.5; }
    }

    /** 测量 → {X, Y, 棱镜处高程}；null 表示无法解算 */
    double[] target(TotalStationParser.MeasurementData data) {
        // Instrument height defaults to 0 when it was never stored.
        return TotalStationParser.computeTargetCoords(sx(), sy(), StationSetupActivity.stationCoord(prefs, "station_h"),
                prefs.getFloat("instrument_height", 0f), data);
    }

    /** 仪器未带棱镜高时减去输入的棱镜高 */
    double groundH(double rawH, TotalStationParser.MeasurementData data) {
        // Example: raw 102.000 with no prism height in the reading and 1.5 typed gives 100.500; if
        // the instrument reports its own prism height, the raw value is returned unchanged.
        return rawH - (Double.isNaN(data.prismHeight) ? prism() : 0);
    }

    String statusText(BluetoothService bt) {
        if (bt.isConnected()) {
            String name = bt.connectedDeviceName.getValue();
            return "全站仪已连接: " + (name != null ? name : "未知设备");
        }
        return "全站仪未连接，请在「全站仪连接」中连接设备";
    }

    /** 测站与后视点画到地图（后视点在 points 中按点号查找） */
    void showStation(PlaneMapView map, List<ControlPoint> points) {
        // Without a station, NaN coordinates clear the station marker.
        if (hasStation()) {
            map.setStationPoint(sx(), sy(), StationSetupActivity.stationCoord(prefs, "station_h"),
                    prefs.getString("station_point_code", ""));
            map.setStationVertical(prism(), prefs.getFloat("instrument_height", 0f));
        } else {
            map.setStationPoint(Double.NaN, Double.NaN, Double.NaN);
        }
        String bCode = prefs.getString("backsight_point_code", "");
        ControlPoint back = null;
        // The backsight is matched by code, and a later point with the same code overrides an
        // earlier one.
        if (points != null) for (ControlPoint p : points) if (p.code != null && p.code.equals(bCode)) back = p;
        if (back != null) map.setBacksightPoint(back.x, back.y, back.h, bCode);
        else map.setBacksightPoint(Double.NaN, Double.NaN, Double.NaN);
    }

    /** 放样点：坐标、测站到放样点的方位角/距离/高差 */
    void showTarget(PlaneMapView map, double tx, double ty, double designH) {
        tvPileX.setText("X: " + DisplayFormatter.coord(activity, tx));
        tvPileY.setText("Y: " + DisplayFormatter.coord(activity, ty));
        tvPileZ.setText("Z: " + DisplayFormatter.coord(activity, designH));
        map.setTargetPoint(tx, ty, designH);
        lastDesignH = designH;
        // No station or no target clears both the cache and the three station-to-target texts.
        if (!hasStation() || Double.isNaN(tx) || Double.isNaN(ty)) {
            lastAzimuthDeg = Double.NaN; lastDistance = Double.NaN;
            tvAzimuth.setText("方位角: --"); tvDistance.setText("距离: --"); tvDh.setText("高差: --");
            return;
        }
        double dx = tx - sx(), dy = ty - sy();
        // atan2(dy, dx) is taken from the X axis toward Y and shifted into [0, 2π); e.g. dx 0, dy
        // −10 gives −π/2, stored as 3π/2 (270°).
        double az = Math.atan2(dy, dx); if (az < 0) az += 2 * Math.PI;
        double dist = Math.hypot(dx, dy);
        double ih = prefs.getFloat("instrument_height", 0f);
        map.setStationVertical(prism(), ih);
        tvAzimuth.setText("方位角: " + DisplayFormatter.angle(activity, az));
        tvDistance.setText("距离: " + DisplayFormatter.distM(activity, dist));
        // Design plus prism height minus station height and instrument height; e.g. 100 + 1.5 − 98
        // − 1.6 = 1.9.
        tvDh.setText("高差: " + DisplayFormatter.coordSM(activity,
                designH + prism() - StationSetupActivity.stationCoord(prefs, "station_h") - ih));
        // Cached in degrees because showReading compares it with the instrument's horizontal angle
        // in degrees.
        lastAzimuthDeg = Math.toDegrees(az); lastDistance = dist;
    }

    /** 仪角/仪距/仪高及与放样点的角差/距差/高差 */
    void showReading(TotalStationParser.MeasurementData data, double[] xyz) {
        double mHz = data.hzAngle;
        // Slope distance multiplied by the sine of the vertical angle in degrees; this value is
        // both shown and compared with the cached distance.
        double mSl = data.slopeDist * Math.sin(Math.toRadians(data.vtAngle));
        double mH = xyz[2];
        if (Double.isNaN(mHz) || Double.isNaN(mSl) || Double.isNaN(mH) || !hasStation()) {
            tvInstAngle.setText("仪角: --"); tvInstDist.setText("仪距: --"); tvInstH.setText("仪高: --");
            tvDiffAngle.setText("角差: --"); tvDiffDist.setText("距差: --"); tvDiffH.setText("高差: --");
            return;
        }
        tvInstAngle.setText("仪角: " + DisplayFormatter.angle(activity, Math.toRadians(mHz)));
        tvInstDist.setText("仪距: " + DisplayFormatter.distM(activity, mSl));
        tvInstH.setText("仪高: " + DisplayFormatter.coordM(activity, mH));
        if (!Double.isNaN(lastAzimuthDeg) && !Double.isNaN(lastDistance) && !Double.isNaN(lastDesignH)) {
            // Wraps the angle difference into [−180, 180); e.g. reading 359°, target 1°: (358 +
            // 180) % 360 = 178, minus 180 gives −2°.
            double dA = ((mHz - lastAzimuthDeg + 180) % 360 + 360) % 360 - 180;
            tvDiffAngle.setText("角差: " + DisplayFormatter.angleS(activity, Math.toRadians(dA)));
            tvDiffDist.setText("距差: " + DisplayFormatter.distSM(activity, mSl - lastDistance));
            // Here the difference is measured ground minus design, the opposite sign of the
            // screens' own elevation difference.
            tvDiffH.setText("高差: " + DisplayFormatter.coordSM(activity, groundH(mH, data) - lastDesignH));
        } else {
            tvDiffAngle.setText("角差: --"); tvDiffDist.setText("距差: --"); tvDiffH.setText("高差: --");
        }
    }

    /** 当前项目的有效线路，其次任一有效线路，再次第一条线路（同 StationSetupActivity）；在工作线程调用 */
    static RoadLine activeLine(Context ctx, WqxtDatabase db) {
        // Project id 0 skips the project lookup and goes straight to the fallbacks.
        long projectId = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("current_project_id", 0);
        RoadLine line = projectId > 0 ? db.roadLineDao().getActiveByProject(projectId) : null;
        if (line == null) {
            List<RoadLine> all = db.roadLineDao().getAll();
            for (RoadLine l : all) if (l.isActive) { line = l; break; }
            // Returns null only when there are no road lines at all.
            if (line == null && !all.isEmpty()) line = all.get(0);
        }
        return line;
    }

    /** 1050.5 → K1+050.500 */
    static String formatStation(double station) {
        // Example 1050.5: km 1, m 50.5, giving "K1+050.500"; a negative value such as −20
        // truncates to km 0, m −20, then becomes K-1+980.000.
        int km = (int) (station / 1000);
        double m = station % 1000;
        if (m < 0) { km--; m += 1000; }
        // Rounds to millimetres; 999.9996 rounds to 1000.0 and carries into the next kilometre,
        // and %07.3f pads the metres to three integer digits.
        m = Math.round(m * 1000) / 1000.0;
        if (m >= 1000) { km++; m -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", km, m);
    }
}
