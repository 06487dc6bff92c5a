/*
 * Shows the help screen; the base sub-activity builds the frame, and this class only supplies the
 * help title and layout.
 */
package com.velvono.roadapp.ui.user;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.BaseSubActivity;

/** 帮助：content_help 中的说明文字 */
public class HelpActivity extends BaseSubActivity {

    @Override
    protected int getTitleRes() {
        return R.string.help_title;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_help;
    }
}
