/*
 * Binds the coordinate settings screen, whose LinearLayout root carries export, import and save
 * buttons plus a TabLayout and a ViewPager2. The inflate overloads create the tree and pass it to
 * bind, which finds all five views by id and throws a NullPointerException naming the first absent
 * one. The class only stores references; it adds no listeners or adapters to the tabs or the
 * pager.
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
 * 坐标设置页面布局绑定类 (ViewBinding)
 * 用于绑定 activity_coord_setting.xml 布局文件
 *
 * 使用ViewPager2和TabLayout实现Tab切换，提供保存、导入、导出按钮
 */
public final class ActivityCoordSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;  // 根布局：线性布局

  @NonNull
  public final MaterialButton btnExport;  // 按钮：导出

  @NonNull
  public final MaterialButton btnImport;  // 按钮：导入

  @NonNull
  public final MaterialButton btnSave;  // 按钮：保存

  @NonNull
  public final TabLayout tabLayout;  // 标签布局

  @NonNull
  public final ViewPager2 viewPager;  // 视图分页器：用于切换不同的Tab内容

  private ActivityCoordSettingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnExport, @NonNull MaterialButton btnImport,
      @NonNull MaterialButton btnSave, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnExport = btnExport;
    this.btnImport = btnImport;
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
  public static ActivityCoordSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoordSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; when attaching is requested it happens through addView,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_coord_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoordSettingBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its id.
    int id;
    // Lookups follow field order, export first and viewPager last, so when several views are
    // missing the reported id is the earliest in that order, for example btn_import rather than
    // tabLayout.
    missingId: {
      id = R.id.btn_export;
      MaterialButton btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_import;
      MaterialButton btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // These ids are written in camelCase, so R.id.tabLayout and R.id.viewPager match the field
      // names exactly, unlike the snake_case button ids above.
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

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException even after all lookups succeed.
      return new ActivityCoordSettingBinding((LinearLayout) rootView, btnExport, btnImport, btnSave,
          tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
