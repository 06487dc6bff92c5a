/*
 * Builds the total-station survey module screen. It inflates the shared module layout, passes the
 * binding to the inherited onBindView once the view exists, and supplies the module title and the
 * submenu entries, each of which opens a survey activity.
 */
package com.velvono.roadapp.ui.survey;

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

public class SurveyFragment extends ModuleFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is kept in the inherited field so that onViewCreated can pass it on.
        binding = FragmentModuleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the view is created, because the views it reaches come from
        // the layout inflated in onCreateView.
        onBindView(binding);
    }

    @Override
    protected String getModuleTitle() {
        return "全站仪放样";
    }

    @Override
    protected List<SubmenuItem> getSubmenuItems() {
        // Eleven entries, each pairing an icon, a title string resource and the activity class to
        // open. Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
            new SubmenuItem(R.drawable.ic_total_station, R.string.survey_total_station_connect, TotalStationConnectActivity.class),
            new SubmenuItem(R.drawable.ic_station_setup, R.string.survey_station_setup, StationSetupActivity.class),
            new SubmenuItem(R.drawable.ic_center_pile, R.string.survey_center_side_pile, CenterSidePileActivity.class),
            new SubmenuItem(R.drawable.ic_slope, R.string.survey_cross_section, CrossSectionSurveyActivity.class),
            new SubmenuItem(R.drawable.ic_retaining_wall_survey, R.string.survey_retaining_wall, RetainingWallSurveyActivity.class),
            new SubmenuItem(R.drawable.ic_structure_ts, R.string.survey_structure, StructureStakingActivity.class),
            new SubmenuItem(R.drawable.ic_tunnel, R.string.survey_tunnel, TunnelSurveyActivity.class),
            new SubmenuItem(R.drawable.ic_point_stake_ts, R.string.survey_point_stake, PointStakeSurveyActivity.class),
            new SubmenuItem(R.drawable.ic_line_stake_ts, R.string.survey_line_stake, LineStakeSurveyActivity.class),
            new SubmenuItem(R.drawable.ic_area_stake_ts, R.string.survey_area_stake, AreaStakeSurveyActivity.class),
            new SubmenuItem(R.drawable.ic_point_measure, R.string.survey_point_line_area, PointLineAreaSurveyActivity.class)
        );
    }
}
