/*
 * Binds the sub-page layout, whose LinearLayout root holds a toolbar and a FrameLayout content
 * area, and gives callers typed access after a single lookup pass. The inflate overloads build the
 * tree and delegate to bind, which throws a NullPointerException naming the first missing id.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * 基础子页面布局绑定类 (ViewBinding)
 * 用于绑定 activity_base_sub.xml 布局文件
 *
 * 包含标题栏（Toolbar）和内容区域
 */
public final class ActivityBaseSubBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;  // 根布局：线性布局，包含工具栏和内容区域

  @NonNull
  public final FrameLayout flContent;  // 内容容器：FrameLayout

  /**
   * Held as a nested binding rather than a View, so the toolbar's child views are reached through
   * this field's own members.
   */
  @NonNull
  public final LayoutToolbarBinding toolbar;  // 工具栏：标题栏布局绑定

  private ActivityBaseSubBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flContent,
      @NonNull LayoutToolbarBinding toolbar) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseSubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that addView below controls attachment; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_base_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseSubBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because only its presence is checked here; the typed wrapping
      // happens in the next step.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      LayoutToolbarBinding binding_toolbar = LayoutToolbarBinding.bind(toolbar);

      return new ActivityBaseSubBinding((LinearLayout) rootView, flContent, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
