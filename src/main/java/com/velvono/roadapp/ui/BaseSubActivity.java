/*
 * Base class for secondary screens. attachBaseContext applies the stored font scale before any
 * view exists. onCreate then builds the shared toolbar, inflates the subclass's content layout
 * into fl_content and passes its root to onContentReady. Subclasses supply resource ids and bind
 * their views in onContentReady.
 */
package com.velvono.roadapp.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.databinding.ActivityBaseSubBinding;

/**
 * 二级页面基类：顶栏（标题、副标题、返回键）+ 内容区 fl_content。
 * 子类提供标题与内容布局，内容布局根视图在 onContentReady 中交给子类绑定。
 */
public abstract class BaseSubActivity extends AppCompatActivity {

    protected abstract int getTitleRes();

    protected abstract int getContentLayoutRes();

    /** 副标题，0 表示无 */
    protected int getSubtitleRes() {
        return 0;
    }

    /** 内容布局已加入 fl_content，参数为内容布局的根视图 */
    protected void onContentReady(View contentView) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 与 MainActivity 一致：按设置中的 fontScale 放大整体字体
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.fontScale = AppSettings.getInstance(base).getFontScale();
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBaseSubBinding binding = ActivityBaseSubBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.toolbar.setTitle(getTitleRes());
        if (getSubtitleRes() != 0) binding.toolbar.toolbar.setSubtitle(getSubtitleRes());
        binding.toolbar.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        binding.toolbar.toolbar.setNavigationOnClickListener(v -> finish());
        // 二级页面不显示"我的信息"按钮及其文字
        ((View) binding.toolbar.btnLogin.getParent()).setVisibility(View.GONE);

        // Inflating with flContent as the parent but without attaching gives the root the
        // container's layout params; addView then attaches it once.
        View content = getLayoutInflater().inflate(getContentLayoutRes(), binding.flContent, false);
        binding.flContent.addView(content);
        // Runs after the view is attached, so subclasses can find the content's child views here.
        onContentReady(content);
    }
}
