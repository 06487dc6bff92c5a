/*
 * Binds the coordinate calculation screen, holding typed references to its ScrollView root, four
 * buttons, four LinearLayout containers, two spinners and two text views. Either inflate overload
 * builds the tree and hands it to bind, and bind may also be called on a tree inflated elsewhere.
 * bind resolves all twelve child views in a fixed order and constructs the object only when every
 * one is present. The containers are exposed as plain LinearLayouts, so callers can fill them
 * directly with addView.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * 坐标计算布局绑定类 (ViewBinding)
 * 用于绑定 activity_coord_calc.xml 布局文件
 */
public final class ActivityCoordCalcBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;  // 根布局：滚动视图

  @NonNull
  public final Button btnAddPoint;  // 按钮：添加点位

  @NonNull
  public final Button btnApply;  // 按钮：应用

  @NonNull
  public final Button btnCalc;  // 按钮：计算

  @NonNull
  public final Button btnEditConfig;  // 按钮：编辑配置

  @NonNull
  public final LinearLayout containerPoints;  // 容器：点位列表

  @NonNull
  public final LinearLayout containerTransformResult;  // 容器：转换结果

  @NonNull
  public final LinearLayout containerVertResult;  // 容器：高程拟合结果

  @NonNull
  public final LinearLayout resultContainer;  // 容器：计算结果

  @NonNull
  public final Spinner spinnerTransformMethod;  // 下拉选择器：转换方法

  @NonNull
  public final Spinner spinnerVertFitMethod;  // 下拉选择器：高程拟合方法

  @NonNull
  public final TextView tvCoordConfig;  // 文本视图：坐标配置

  @NonNull
  public final TextView tvPointHint;  // 文本视图：点位提示

  /**
   * Private, so an instance exists only after bind has verified all twelve views; the fields are
   * final and never reassigned afterwards.
   */
  private ActivityCoordCalcBinding(@NonNull ScrollView rootView, @NonNull Button btnAddPoint,
      @NonNull Button btnApply, @NonNull Button btnCalc, @NonNull Button btnEditConfig,
      @NonNull LinearLayout containerPoints, @NonNull LinearLayout containerTransformResult,
      @NonNull LinearLayout containerVertResult, @NonNull LinearLayout resultContainer,
      @NonNull Spinner spinnerTransformMethod, @NonNull Spinner spinnerVertFitMethod,
      @NonNull TextView tvCoordConfig, @NonNull TextView tvPointHint) {
    this.rootView = rootView;
    this.btnAddPoint = btnAddPoint;
    this.btnApply = btnApply;
    this.btnCalc = btnCalc;
    this.btnEditConfig = btnEditConfig;
    this.containerPoints = containerPoints;
    this.containerTransformResult = containerTransformResult;
    this.containerVertResult = containerVertResult;
    this.resultContainer = resultContainer;
    this.spinnerTransformMethod = spinnerTransformMethod;
    this.spinnerVertFitMethod = spinnerVertFitMethod;
    this.tvCoordConfig = tvCoordConfig;
    this.tvPointHint = tvPointHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the root unchanged; the ScrollView return type narrows ViewBinding's View, so no
    // cast is needed.
    return rootView;
  }

  @NonNull
  public static ActivityCoordCalcBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the tree is built detached and without layout
    // parameters taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoordCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent's LayoutParams apply to the root
    // while attachment stays under the flag below; a null parent with attachToParent true makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_coord_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoordCalcBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its id.
    int id;
    // Each lookup writes id first, so a break leaves id naming the failing view; if btn_add_point
    // and btn_apply exist but btn_calc is absent, control leaves the block with id equal to
    // R.id.btn_calc and the later lookups are skipped.
    missingId: {
      id = R.id.btn_add_point;
      Button btnAddPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPoint == null) {
        break missingId;
      }

      id = R.id.btn_apply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_calc;
      Button btnCalc = ViewBindings.findChildViewById(rootView, id);
      if (btnCalc == null) {
        break missingId;
      }

      id = R.id.btn_edit_config;
      Button btnEditConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnEditConfig == null) {
        break missingId;
      }

      id = R.id.container_points;
      LinearLayout containerPoints = ViewBindings.findChildViewById(rootView, id);
      if (containerPoints == null) {
        break missingId;
      }

      id = R.id.container_transform_result;
      LinearLayout containerTransformResult = ViewBindings.findChildViewById(rootView, id);
      if (containerTransformResult == null) {
        break missingId;
      }

      id = R.id.container_vert_result;
      LinearLayout containerVertResult = ViewBindings.findChildViewById(rootView, id);
      if (containerVertResult == null) {
        break missingId;
      }

      id = R.id.result_container;
      LinearLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
        break missingId;
      }

      id = R.id.spinner_transform_method;
      Spinner spinnerTransformMethod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTransformMethod == null) {
        break missingId;
      }

      id = R.id.spinner_vert_fit_method;
      Spinner spinnerVertFitMethod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVertFitMethod == null) {
        break missingId;
      }

      id = R.id.tv_coord_config;
      TextView tvCoordConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvCoordConfig == null) {
        break missingId;
      }

      id = R.id.tv_point_hint;
      TextView tvPointHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPointHint == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the cast throws ClassCastException if the
      // root passed to bind is not a ScrollView.
      return new ActivityCoordCalcBinding((ScrollView) rootView, btnAddPoint, btnApply, btnCalc,
          btnEditConfig, containerPoints, containerTransformResult, containerVertResult,
          resultContainer, spinnerTransformMethod, spinnerVertFitMethod, tvCoordConfig,
          tvPointHint);
    }
    // getResourceName gives the qualified package:id/entry name, so the message identifies the
    // layout entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
