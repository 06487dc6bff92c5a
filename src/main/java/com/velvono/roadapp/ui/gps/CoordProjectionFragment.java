/*
 * Shows and edits the projection part of a CoordSetting: coordinate system name from a fixed list,
 * central meridian, zone, false easting and northing, and projection height. A setting from
 * loadFromSetting is kept in pendingSetting and applied once onCreateView has bound the views,
 * whichever happens last. One button derives the central meridian from the entered zone; the other
 * takes a single GPS fix and derives zone and meridian by 3-degree zones, first requesting
 * location permission and retrying after it is granted. The pending location request is removed in
 * onDestroyView.
 */
package com.velvono.roadapp.ui.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.entity.CoordSetting;

import java.util.Locale;

/**
 * 第一Tab: 投影(坐标系选择 + 投影参数)
 */
public class CoordProjectionFragment extends Fragment {

    /**
     * onRequestPermissionsResult matches this code to retry locateMeridian.
     */
    private static final int REQ_LOCATION = 1001;

    private Spinner spCoordSystem;
    private EditText etCentralMeridian;
    private EditText etZone;
    private EditText etFalseEast;      // 假东
    private EditText etFalseNorth;     // 假北
    private EditText etProjHeight;     // 投影面高程H

    private LocationManager locationManager;

    private CoordSetting pendingSetting;
    private boolean isLoading = false;

    /**
     * coordSystem is matched against these strings exactly and saveToSetting writes the selected
     * string back, so stored names must equal them.
     */
    private final String[] COORD_SYSTEMS = {
            "CGCS2000", "WGS84", "西安80", "北京54"
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coord_projection, container, false);
        bindViews(root);
        setupCoordinateSystemSpinner();
        // Runs after the adapter is set, because setSelection needs the spinner's items.
        applySetting();

        // 绑定按钮
        root.findViewById(R.id.btn_calculate_central_meridian).setOnClickListener(v -> calculateCentralMeridian());
        root.findViewById(R.id.btn_locate_meridian).setOnClickListener(v -> locateMeridian());

        return root;
    }

    private void bindViews(View root) {
        spCoordSystem = root.findViewById(R.id.sp_coord_system);
        etCentralMeridian = root.findViewById(R.id.et_central_meridian);
        etZone = root.findViewById(R.id.et_zone);
        etFalseEast = root.findViewById(R.id.et_false_east);
        etFalseNorth = root.findViewById(R.id.et_false_north);
        etProjHeight = root.findViewById(R.id.et_proj_height);
    }

    private void setupCoordinateSystemSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_item, COORD_SYSTEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCoordSystem.setAdapter(adapter);
    }

    public void loadFromSetting(CoordSetting setting) {
        this.pendingSetting = setting;
        applySetting();
    }

    private void applySetting() {
        // 以已绑定的视图判断（onCreateView 返回前 getView() 仍为 null）
        if (pendingSetting == null || etCentralMeridian == null) return;

        // 坐标系
        for (int i = 0; i < COORD_SYSTEMS.length; i++) {
            // If no name matches, the spinner keeps its current selection (the first entry on a
            // fresh view), and a later save writes that entry.
            if (COORD_SYSTEMS[i].equals(pendingSetting.coordSystem)) {
                spCoordSystem.setSelection(i);
                break;
            }
        }
        // String.valueOf shows 117.0 as "117.0", unlike formatCm.
        etCentralMeridian.setText(String.valueOf(pendingSetting.centralMeridian));
        etZone.setText(String.valueOf(pendingSetting.zone));
        etFalseEast.setText(String.format(Locale.US, "%.6f", pendingSetting.falseEast));
        etFalseNorth.setText(String.format(Locale.US, "%.6f", pendingSetting.falseNorth));
        etProjHeight.setText(String.format(Locale.US, "%.6f", pendingSetting.projHeight));
    }

    public void saveToSetting(CoordSetting setting) {
        if (setting == null || getView() == null) return;
        setting.coordSystem = spCoordSystem.getSelectedItem().toString();
        // Blank or unparseable fields fall back to the setting's current value, so a bad entry
        // leaves it unchanged.
        setting.centralMeridian = parseDouble(etCentralMeridian, setting.centralMeridian);
        setting.zone = parseInt(etZone, setting.zone);
        setting.falseEast = parseDouble(etFalseEast, setting.falseEast);
        setting.falseNorth = parseDouble(etFalseNorth, setting.falseNorth);
        setting.projHeight = parseDouble(etProjHeight, setting.projHeight);
    }

    // ========== 按钮事件 ==========

    /**
     * 根据输入的带号计算中央子午线
     */
    private void calculateCentralMeridian() {
        // Example: zone 39 gives 117.0; zero, negative or unparseable input leaves the meridian
        // unchanged.
        int zone = parseInt(etZone, 0);
        if (zone > 0) {
            etCentralMeridian.setText(String.valueOf(zone * 3.0));
        }
    }

    /**
     * GPS定位按三度带计算中央子午线
     */
    private void locateMeridian() {
        // Without permission the request is made and this call ends; the result handler calls this
        // method again.
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_LOCATION);
            return;
        }
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
            }
            // No location service means a silent return.
            if (locationManager == null) return;
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(requireContext(), "请先开启GPS", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(requireContext(), "正在获取GPS定位...", Toast.LENGTH_SHORT).show();
            // A null looper delivers the one callback on the calling thread.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        } catch (SecurityException e) {
            Toast.makeText(requireContext(), "无定位权限", Toast.LENGTH_SHORT).show();
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 三度带计算
            int zone = (int)Math.round(location.getLongitude() / 3.0);
            double cm = zone * 3.0;
            etZone.setText(String.valueOf(zone));
            etCentralMeridian.setText(formatCm(cm));
            Toast.makeText(requireContext(), "按三度带计算：带号 " + zone + "，中央子午线 " + formatCm(cm) + "°",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    @Override
    public void onDestroyView() {
        if (locationManager != null) {
            // Cancels a pending single update so its callback does not reach the destroyed views.
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a denial ends the attempt.
        if (requestCode == REQ_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locateMeridian();
        }
    }

    /** 格式化中央子午线值：整数值不带小数部分 */
    private String formatCm(double cm) {
        // Whole numbers drop the ".0" (117.0 gives "117", 117.5 stays "117.5"); infinity is
        // excluded because floor(∞) equals ∞.
        if (cm == Math.floor(cm) && !Double.isInfinite(cm)) {
            return String.valueOf((long) cm);
        }
        return String.valueOf(cm);
    }

    private double parseDouble(EditText et, double defVal) {
        try {
            String txt = et.getText().toString().trim();
            if (!txt.isEmpty()) return Double.parseDouble(txt);
        } catch (NumberFormatException ignored) {}
        return defVal;
    }

    private int parseInt(EditText et, int defVal) {
        try {
            String txt = et.getText().toString().trim();
            // Integer parsing rejects "39.0", which falls back to defVal.
            if (!txt.isEmpty()) return Integer.parseInt(txt);
        } catch (NumberFormatException ignored) {}
        return defVal;
    }
}
