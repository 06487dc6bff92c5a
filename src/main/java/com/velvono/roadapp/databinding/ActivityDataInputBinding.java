/*
 * Binds the data input screen: a LinearLayout root containing cancel and save buttons, a TabLayout
 * and a ViewPager2. Callers use an inflate overload, which builds the tree and calls bind, or call
 * bind directly on an existing tree. bind fetches the four children by id in order and throws a
 * NullPointerException naming the first one it cannot find, in which case no instance is created.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.velvono.roadapp.R;

/**
 * 数据输入页面布局绑定类 (ViewBinding)
 * 用于绑定 activity_data_input.xml 布局文件
 *
 * 使用ViewPager2和TabLayout实现Tab切换，提供取消和保存按钮
 */
public final class ActivityDataInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;  // 根布局：线性布局

  @NonNull
  public final MaterialButton btnCancel;  // 按钮：取消

  @NonNull
  public final MaterialButton btnSave;  // 按钮：保存

  @NonNull
  public final TabLayout tabLayout;  // 标签布局

  @NonNull
  public final ViewPager2 viewPager;  // 视图分页器：用于切换不同的Tab内容

  /**
   * Private; bind is the only path that creates an instance, after checking all four views.
   */
  private ActivityDataInputBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnSave,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; addView below does that and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_data_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataInputBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its id.
    int id;
    missingId: {
      // These ids are camelCase, such as R.id.btnCancel and R.id.btnSave, unlike R.id.btn_save in
      // the coordinate settings binding, so the two bindings look up different ids even though
      // both expose a btnSave field.
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new ActivityDataInputBinding((LinearLayout) rootView, btnCancel, btnSave, tabLayout,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
