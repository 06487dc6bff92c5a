/*
 * Declares the RTK stakeout module page as a ModuleFragment. The page inflates the shared module
 * layout, hands the binding to the base class once the view exists, and supplies a title and the
 * list of submenu entries, each of which links an icon and a label to an activity class.
 */
package com.velvono.roadapp.ui.rtk;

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
 * RTK 放样模块页面
 */
public class RtkFragment extends ModuleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding field is inherited from ModuleFragment and is assigned here, before
        // onViewCreated reads it.
        binding = FragmentModuleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so the base class has finished its own setup before
        // it binds the title and submenu into the inflated layout.
        onBindView(binding);
    }

    @Override
    protected String getModuleTitle() {
        return "RTK放样";
    }

    @Override
    protected List<SubmenuItem> getSubmenuItems() {
        // Each entry pairs a drawable, a string resource and the activity class for one tool.
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
                new SubmenuItem(R.drawable.ic_plane_stakeout, R.string.rtk_plane, PlaneStakeoutActivity.class),
                new SubmenuItem(R.drawable.ic_cross_section, R.string.rtk_cross_section, CrossSectionActivity.class),
                new SubmenuItem(R.drawable.ic_retaining_wall, R.string.rtk_retaining_wall, RetainingWallStakingActivity.class),
                new SubmenuItem(R.drawable.ic_structure, R.string.rtk_structure, RtkStructureStakingActivity.class),
                new SubmenuItem(R.drawable.ic_point_stake, R.string.rtk_point_stake, PointStakeActivity.class),
                new SubmenuItem(R.drawable.ic_line_stake, R.string.rtk_line_stake, LineStakeActivity.class),
                new SubmenuItem(R.drawable.ic_area_stake, R.string.rtk_area_stake, AreaStakeActivity.class),
                new SubmenuItem(R.drawable.ic_cad_stake, R.string.rtk_cad_stake, CadStakeActivity.class),
                new SubmenuItem(R.drawable.ic_point_measure, R.string.rtk_point_measure, PointMeasureActivity.class)
        );
    }
}
