/*
 * Gives the shared sub-activity frame the data processing title and a placeholder content layout,
 * with nothing else.
 */
package com.velvono.roadapp.ui.roadparam;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.BaseSubActivity;

/**
 * 数据处理 —— 占位页。
 */
public class DataProcessActivity extends BaseSubActivity {

    @Override
    protected int getTitleRes() {
        return R.string.road_data_process;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_placeholder;
    }
}
