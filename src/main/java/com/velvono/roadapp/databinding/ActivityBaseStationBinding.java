/*
 * Wraps the inflated base station screen in one object that holds typed references to its scroll
 * root, four buttons, nine text input fields, a result container and three text views. Callers get
 * an instance from either inflate overload, which builds the view tree and then hands it to bind,
 * or they call bind directly on a tree that already exists. bind looks up every view by id once,
 * so later code reads fields instead of repeating lookups. If any view is absent, no instance is
 * created and a NullPointerException names the first missing id in lookup order.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.velvono.roadapp.R;

/**
 * 基站页面布局绑定类 (ViewBinding)
 * 用于绑定 activity_base_station.xml 布局文件
 */
public final class ActivityBaseStationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;  // 根布局：滚动视图

  @NonNull
  public final Button btnBsApply;  // 按钮：应用

  @NonNull
  public final Button btnBsCalc;  // 按钮：计算

  @NonNull
  public final Button btnBsCollect;  // 按钮：采集

  @NonNull
  public final Button btnBsPick;  // 按钮：拾取

  @NonNull
  public final TextInputEditText etBsCtE;  // 输入框：基站E坐标

  @NonNull
  public final TextInputEditText etBsCtN;  // 输入框：基站N坐标

  @NonNull
  public final TextInputEditText etBsCtZ;  // 输入框：基站Z坐标

  @NonNull
  public final TextInputEditText etBsH;  // 输入框：高程

  @NonNull
  public final TextInputEditText etBsKnownE;  // 输入框：已知点E坐标

  @NonNull
  public final TextInputEditText etBsKnownN;  // 输入框：已知点N坐标

  @NonNull
  public final TextInputEditText etBsKnownZ;  // 输入框：已知点Z坐标

  @NonNull
  public final TextInputEditText etBsLat;  // 输入框：纬度

  @NonNull
  public final TextInputEditText etBsLon;  // 输入框：经度

  @NonNull
  public final LinearLayout layoutBsResult;  // 布局容器：结果显示区域

  @NonNull
  public final TextView tvBsDe;  // 文本视图：E方向偏差

  @NonNull
  public final TextView tvBsDn;  // 文本视图：N方向偏差

  @NonNull
  public final TextView tvBsDz;  // 文本视图：Z方向偏差

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null; the constructor only stores references and does no lookups of its own.
   */
  private ActivityBaseStationBinding(@NonNull ScrollView rootView, @NonNull Button btnBsApply,
      @NonNull Button btnBsCalc, @NonNull Button btnBsCollect, @NonNull Button btnBsPick,
      @NonNull TextInputEditText etBsCtE, @NonNull TextInputEditText etBsCtN,
      @NonNull TextInputEditText etBsCtZ, @NonNull TextInputEditText etBsH,
      @NonNull TextInputEditText etBsKnownE, @NonNull TextInputEditText etBsKnownN,
      @NonNull TextInputEditText etBsKnownZ, @NonNull TextInputEditText etBsLat,
      @NonNull TextInputEditText etBsLon, @NonNull LinearLayout layoutBsResult,
      @NonNull TextView tvBsDe, @NonNull TextView tvBsDn, @NonNull TextView tvBsDz) {
    this.rootView = rootView;
    this.btnBsApply = btnBsApply;
    this.btnBsCalc = btnBsCalc;
    this.btnBsCollect = btnBsCollect;
    this.btnBsPick = btnBsPick;
    this.etBsCtE = etBsCtE;
    this.etBsCtN = etBsCtN;
    this.etBsCtZ = etBsCtZ;
    this.etBsH = etBsH;
    this.etBsKnownE = etBsKnownE;
    this.etBsKnownN = etBsKnownN;
    this.etBsKnownZ = etBsKnownZ;
    this.etBsLat = etBsLat;
    this.etBsLon = etBsLon;
    this.layoutBsResult = layoutBsResult;
    this.tvBsDe = tvBsDe;
    this.tvBsDn = tvBsDn;
    this.tvBsDz = tvBsDz;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView passed at construction, narrowing the ViewBinding return type so
    // callers can use it as a ScrollView without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityBaseStationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the result is a detached tree whose
    // root, taken from getRoot, can for example be handed to an activity's setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters and
    // attaching is done by the explicit addView below. When attachToParent is true, parent must be
    // non-null, otherwise addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_base_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a view is missing the inflated root is still added to
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityBaseStationBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its id.
    int id;
    // id is assigned before each lookup so that on a break it still holds the id that failed; for
    // example, if btn_bs_apply is found but btn_bs_calc is not, id equals R.id.btn_bs_calc when
    // control leaves the block and the remaining lookups are skipped.
    missingId: {
      id = R.id.btn_bs_apply;
      Button btnBsApply = ViewBindings.findChildViewById(rootView, id);
      if (btnBsApply == null) {
        break missingId;
      }

      id = R.id.btn_bs_calc;
      Button btnBsCalc = ViewBindings.findChildViewById(rootView, id);
      if (btnBsCalc == null) {
        break missingId;
      }

      id = R.id.btn_bs_collect;
      Button btnBsCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnBsCollect == null) {
        break missingId;
      }

      id = R.id.btn_bs_pick;
      Button btnBsPick = ViewBindings.findChildViewById(rootView, id);
      if (btnBsPick == null) {
        break missingId;
      }

      id = R.id.et_bs_ct_e;
      TextInputEditText etBsCtE = ViewBindings.findChildViewById(rootView, id);
      if (etBsCtE == null) {
        break missingId;
      }

      id = R.id.et_bs_ct_n;
      TextInputEditText etBsCtN = ViewBindings.findChildViewById(rootView, id);
      if (etBsCtN == null) {
        break missingId;
      }

      id = R.id.et_bs_ct_z;
      TextInputEditText etBsCtZ = ViewBindings.findChildViewById(rootView, id);
      if (etBsCtZ == null) {
        break missingId;
      }

      id = R.id.et_bs_h;
      TextInputEditText etBsH = ViewBindings.findChildViewById(rootView, id);
      if (etBsH == null) {
        break missingId;
      }

      id = R.id.et_bs_known_e;
      TextInputEditText etBsKnownE = ViewBindings.findChildViewById(rootView, id);
      if (etBsKnownE == null) {
        break missingId;
      }

      id = R.id.et_bs_known_n;
      TextInputEditText etBsKnownN = ViewBindings.findChildViewById(rootView, id);
      if (etBsKnownN == null) {
        break missingId;
      }

      id = R.id.et_bs_known_z;
      TextInputEditText etBsKnownZ = ViewBindings.findChildViewById(rootView, id);
      if (etBsKnownZ == null) {
        break missingId;
      }

      id = R.id.et_bs_lat;
      TextInputEditText etBsLat = ViewBindings.findChildViewById(rootView, id);
      if (etBsLat == null) {
        break missingId;
      }

      id = R.id.et_bs_lon;
      TextInputEditText etBsLon = ViewBindings.findChildViewById(rootView, id);
      if (etBsLon == null) {
        break missingId;
      }

      id = R.id.layout_bs_result;
      LinearLayout layoutBsResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutBsResult == null) {
        break missingId;
      }

      id = R.id.tv_bs_de;
      TextView tvBsDe = ViewBindings.findChildViewById(rootView, id);
      if (tvBsDe == null) {
        break missingId;
      }

      id = R.id.tv_bs_dn;
      TextView tvBsDn = ViewBindings.findChildViewById(rootView, id);
      if (tvBsDn == null) {
        break missingId;
      }

      id = R.id.tv_bs_dz;
      TextView tvBsDz = ViewBindings.findChildViewById(rootView, id);
      if (tvBsDz == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast assumes the root is a
      // ScrollView and throws ClassCastException otherwise.
      return new ActivityBaseStationBinding((ScrollView) rootView, btnBsApply, btnBsCalc,
          btnBsCollect, btnBsPick, etBsCtE, etBsCtN, etBsCtZ, etBsH, etBsKnownE, etBsKnownN,
          etBsKnownZ, etBsLat, etBsLon, layoutBsResult, tvBsDe, tvBsDn, tvBsDz);
    }
    // getResourceName returns the full package:type/entry form, so the message shows something
    // like <package>:id/btn_bs_calc instead of the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
