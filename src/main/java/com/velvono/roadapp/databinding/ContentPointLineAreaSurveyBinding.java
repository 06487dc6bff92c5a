/*
 * Provides typed references to the views of the content_point_line_area_survey layout under a
 * LinearLayout root: buttons, two text inputs, a list, a spinner, a PlaneMapView and several
 * TextViews. The inflate overloads build the tree and pass it to bind, which resolves fourteen
 * required ids in a fixed order. The first absent id ends construction with a NullPointerException
 * naming it, so a returned binding has no null fields.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

public final class ContentPointLineAreaSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCapture;

  @NonNull
  public final Button btnExport;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etPointName;

  @NonNull
  public final EditText etPrismHeight;

  /**
   * Declared as ListView, so bind requires the lv_measured_points view to be a ListView or
   * subclass; any adapter is set elsewhere, not by this binding.
   */
  @NonNull
  public final ListView lvMeasuredPoints;

  @NonNull
  public final PlaneMapView mapView;

  /**
   * Declared as Spinner, so the sp_mode view must be a Spinner or subclass or the lookup fails
   * with a ClassCastException.
   */
  @NonNull
  public final Spinner spMode;

  @NonNull
  public final TextView tvH;

  @NonNull
  public final TextView tvMeasureInfo;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  /**
   * Private so instances come only through bind, after every argument has been checked for null.
   */
  private ContentPointLineAreaSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCapture, @NonNull Button btnExport, @NonNull ImageButton btnResetView,
      @NonNull ImageButton btnStart, @NonNull EditText etPointName, @NonNull EditText etPrismHeight,
      @NonNull ListView lvMeasuredPoints, @NonNull PlaneMapView mapView, @NonNull Spinner spMode,
      @NonNull TextView tvH, @NonNull TextView tvMeasureInfo, @NonNull TextView tvStatus,
      @NonNull TextView tvX, @NonNull TextView tvY) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.btnExport = btnExport;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.etPointName = etPointName;
    this.etPrismHeight = etPrismHeight;
    this.lvMeasuredPoints = lvMeasuredPoints;
    this.mapView = mapView;
    this.spMode = spMode;
    this.tvH = tvH;
    this.tvMeasureInfo = tvMeasureInfo;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
    this.tvY = tvY;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPointLineAreaSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root keeps only the layout params the layout itself supplies and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPointLineAreaSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from parent,
    // while attachment is handled by the explicit addView below.
    View root = inflater.inflate(R.layout.content_point_line_area_survey, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPointLineAreaSurveyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so a null result breaks out of this block with id naming
    // the missing view.
    missingId: {
      id = R.id.btn_capture;
      Button btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_export;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_reset_view;
      ImageButton btnResetView = ViewBindings.findChildViewById(rootView, id);
      if (btnResetView == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_point_name;
      EditText etPointName = ViewBindings.findChildViewById(rootView, id);
      if (etPointName == null) {
        break missingId;
      }

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
        break missingId;
      }

      id = R.id.lv_measured_points;
      ListView lvMeasuredPoints = ViewBindings.findChildViewById(rootView, id);
      if (lvMeasuredPoints == null) {
        break missingId;
      }

      id = R.id.mapView;
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.sp_mode;
      Spinner spMode = ViewBindings.findChildViewById(rootView, id);
      if (spMode == null) {
        break missingId;
      }

      id = R.id.tv_h;
      TextView tvH = ViewBindings.findChildViewById(rootView, id);
      if (tvH == null) {
        break missingId;
      }

      id = R.id.tv_measure_info;
      TextView tvMeasureInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasureInfo == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_x;
      TextView tvX = ViewBindings.findChildViewById(rootView, id);
      if (tvX == null) {
        break missingId;
      }

      id = R.id.tv_y;
      TextView tvY = ViewBindings.findChildViewById(rootView, id);
      if (tvY == null) {
        break missingId;
      }

      // All fourteen lookups succeeded; the cast requires the layout root to be a LinearLayout,
      // otherwise a ClassCastException is thrown.
      return new ContentPointLineAreaSurveyBinding((LinearLayout) rootView, btnCapture, btnExport,
          btnResetView, btnStart, etPointName, etPrismHeight, lvMeasuredPoints, mapView, spMode,
          tvH, tvMeasureInfo, tvStatus, tvX, tvY);
    }
    // Only the first absent id in lookup order is reported; for example, if btn_capture is
    // missing, the message names it even when later views are also missing, in the package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
