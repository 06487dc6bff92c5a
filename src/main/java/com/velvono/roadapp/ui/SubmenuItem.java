package com.velvono.roadapp.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 模块子菜单项：图标 + 标题 + 点击跳转目标。
 *
 * <p>{@code targetActivity} 为 {@code null} 表示占位卡（点击无反应），
 * 非 null 则点击启动目标 Activity。绑定时跳转在 try-catch 中执行，
 * 即使目标 Activity 无法启动也不会奔溃。
 */
public class SubmenuItem {
    /** 图标资源 id，供 ModuleFragment 绑定 ivIcon 使用。 */
    public final int iconRes;
    /** 标题字符串资源 id，供 ModuleFragment 绑定 tvTitle 使用。 */
    public final int titleRes;
    /** 点击跳转的目标 Activity；占位卡为 {@code null}。 */
    public final Class<? extends AppCompatActivity> targetActivity;

    /**
     * Arguments are not checked. A null targetActivity makes a placeholder, and ModuleFragment
     * ignores clicks on it.
     */
    public SubmenuItem(int iconRes, int titleRes, Class<? extends AppCompatActivity> targetActivity) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.targetActivity = targetActivity;
    }
}
