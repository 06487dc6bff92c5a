/*
 * Gives the shared sub-activity frame the data output title and a placeholder content layout.
 */
package com.velvono.roadapp.ui.roadparam;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.BaseSubActivity;

/**
 * 数据输出 —— 占位页。
 */
public class DataOutputActivity extends BaseSubActivity {

    @Override
    protected int getTitleRes() {
        return R.string.road_data_output;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_placeholder;
    }
}
