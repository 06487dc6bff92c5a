/*
 * Builds the GPS settings module page from the ModuleFragment base: it inflates the shared module
 * layout, hands the binding to onBindView, and supplies a title and six submenu entries, each
 * opening one GPS screen.
 */
package com.velvono.roadapp.ui.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.roadapp.R;
import com.velvono.roadapp.databinding.FragmentModuleBinding;
import com.velvono.roadapp.ui.ModuleFragment;
import com.velvono.roadapp.ui.SubmenuItem;

import java.util.Arrays;
import java.util.List;

/**
 * GPS 设置模块页面：设备连接、坐标参数、一键固定、基站平移、坐标计算、GPS 定位。
 */
public class GpsFragment extends ModuleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated binding is stored in the inherited binding field, which onViewCreated
        // passes on to onBindView.
        binding = FragmentModuleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base class has finished its own view setup first.
        onBindView(binding);
    }

    @Override
    protected String getModuleTitle() {
        return "GPS设置";
    }

    @Override
    protected List<SubmenuItem> getSubmenuItems() {
        // Entries appear in list order, each pairing an icon and label with the activity it
        // starts.
        return Arrays.asList(
                new SubmenuItem(R.drawable.ic_device, R.string.gps_device, DeviceConnectActivity.class),
                new SubmenuItem(R.drawable.ic_settings, R.string.gps_param_setting, GpsParamSettingActivity.class),
                new SubmenuItem(R.drawable.ic_lock, R.string.gps_quick_fix, QuickFixActivity.class),
                new SubmenuItem(R.drawable.ic_base_station, R.string.gps_base_station, BaseStationActivity.class),
                new SubmenuItem(R.drawable.ic_transform, R.string.gps_coord, CoordCalcActivity.class),
                new SubmenuItem(R.drawable.ic_location, R.string.gps_location, GpsLocationActivity.class)
        );
    }
}
