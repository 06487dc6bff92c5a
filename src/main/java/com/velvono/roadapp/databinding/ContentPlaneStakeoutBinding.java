/*
 * Gives typed access to the views of the content_plane_stakeout layout, all under a LinearLayout
 * root: a PlaneMapView, image buttons, an editable text field, image views, nested layouts and a
 * set of TextViews. An instance comes from inflate, which builds the tree and passes it to bind,
 * or from calling bind on a tree already inflated. bind looks up all twenty-three required ids in
 * a fixed order and stops at the first one absent with a NullPointerException naming it, so every
 * public field of a returned binding is non-null. The fields are final, so a binding stays tied to
 * the tree it was built from, and a new tree needs a new binding.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

public final class ContentPlaneStakeoutBinding implements ViewBinding {
  /**
   * Top of the inflated tree; it is private and reached through getRoot, which returns it typed as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnImu;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  /**
   * Declared as EditText, so bind requires the et_pole_height view to be an EditText or a
   * subclass, or the assignment fails with a ClassCastException.
   */
  @NonNull
  public final EditText etPoleHeight;

  @NonNull
  public final ImageView ivDiffSource;

  @NonNull
  public final ImageView ivRtkStatus;

  @NonNull
  public final ImageView ivSatellite;

  @NonNull
  public final LinearLayout llInstrumentSelector;

  @NonNull
  public final LinearLayout llPoleHeight;

  /**
   * Unlike the other ids, this one is camel-cased in the layout, so it is looked up as
   * R.id.mapView rather than in the underscore style.
   */
  @NonNull
  public final PlaneMapView mapView;

  @NonNull
  public final TextView tvDesignZ;

  @NonNull
  public final TextView tvDh;

  @NonNull
  public final TextView tvDiff;

  @NonNull
  public final TextView tvDiffSource;

  @NonNull
  public final TextView tvInstrumentName;

  @NonNull
  public final TextView tvInstrumentStatus;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvRtkStatus;

  @NonNull
  public final TextView tvSatelliteCount;

  @NonNull
  public final TextView tvStation;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  /**
   * Private so that the only way in is bind, which has verified all twenty-three views before
   * passing them here in the same order as the fields.
   */
  private ContentPlaneStakeoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnImu, @NonNull ImageButton btnResetView,
      @NonNull ImageButton btnStart, @NonNull EditText etPoleHeight,
      @NonNull ImageView ivDiffSource, @NonNull ImageView ivRtkStatus,
      @NonNull ImageView ivSatellite, @NonNull LinearLayout llInstrumentSelector,
      @NonNull LinearLayout llPoleHeight, @NonNull PlaneMapView mapView, @NonNull TextView tvDesignZ,
      @NonNull TextView tvDh, @NonNull TextView tvDiff, @NonNull TextView tvDiffSource,
      @NonNull TextView tvInstrumentName, @NonNull TextView tvInstrumentStatus,
      @NonNull TextView tvOffset, @NonNull TextView tvRtkStatus, @NonNull TextView tvSatelliteCount,
      @NonNull TextView tvStation, @NonNull TextView tvStatus, @NonNull TextView tvX,
      @NonNull TextView tvY) {
    this.rootView = rootView;
    this.btnImu = btnImu;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.etPoleHeight = etPoleHeight;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.llInstrumentSelector = llInstrumentSelector;
    this.llPoleHeight = llPoleHeight;
    this.mapView = mapView;
    this.tvDesignZ = tvDesignZ;
    this.tvDh = tvDh;
    this.tvDiff = tvDiff;
    this.tvDiffSource = tvDiffSource;
    this.tvInstrumentName = tvInstrumentName;
    this.tvInstrumentStatus = tvInstrumentStatus;
    this.tvOffset = tvOffset;
    this.tvRtkStatus = tvRtkStatus;
    this.tvSatelliteCount = tvSatelliteCount;
    this.tvStation = tvStation;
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
  public static ContentPlaneStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout params come only from the
    // layout itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPlaneStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from parent, while attaching is done explicitly below, so bind always receives the root view
    // itself.
    View root = inflater.inflate(R.layout.content_plane_stakeout, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPlaneStakeoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step assigns id before searching, so when a lookup returns null and breaks out of this
    // block, id still holds the resource id of the missing view for the message below.
    missingId: {
      id = R.id.btn_imu;
      ImageButton btnImu = ViewBindings.findChildViewById(rootView, id);
      if (btnImu == null) {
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

      id = R.id.et_pole_height;
      EditText etPoleHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPoleHeight == null) {
        break missingId;
      }

      id = R.id.iv_diff_source;
      ImageView ivDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (ivDiffSource == null) {
        break missingId;
      }

      id = R.id.iv_rtk_status;
      ImageView ivRtkStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivRtkStatus == null) {
        break missingId;
      }

      id = R.id.iv_satellite;
      ImageView ivSatellite = ViewBindings.findChildViewById(rootView, id);
      if (ivSatellite == null) {
        break missingId;
      }

      id = R.id.ll_instrument_selector;
      LinearLayout llInstrumentSelector = ViewBindings.findChildViewById(rootView, id);
      if (llInstrumentSelector == null) {
        break missingId;
      }

      id = R.id.ll_pole_height;
      LinearLayout llPoleHeight = ViewBindings.findChildViewById(rootView, id);
      if (llPoleHeight == null) {
        break missingId;
      }

      // The generic return of findChildViewById is cast to PlaneMapView at this assignment; a view
      // with this id of another class throws a ClassCastException here and is not reported as
      // missing.
      id = R.id.mapView;
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tv_design_z;
      TextView tvDesignZ = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignZ == null) {
        break missingId;
      }

      id = R.id.tv_dh;
      TextView tvDh = ViewBindings.findChildViewById(rootView, id);
      if (tvDh == null) {
        break missingId;
      }

      id = R.id.tv_diff;
      TextView tvDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvDiff == null) {
        break missingId;
      }

      id = R.id.tv_diff_source;
      TextView tvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffSource == null) {
        break missingId;
      }

      id = R.id.tv_instrument_name;
      TextView tvInstrumentName = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentName == null) {
        break missingId;
      }

      id = R.id.tv_instrument_status;
      TextView tvInstrumentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentStatus == null) {
        break missingId;
      }

      id = R.id.tv_offset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      id = R.id.tv_rtk_status;
      TextView tvRtkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRtkStatus == null) {
        break missingId;
      }

      id = R.id.tv_satellite_count;
      TextView tvSatelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSatelliteCount == null) {
        break missingId;
      }

      id = R.id.tv_station;
      TextView tvStation = ViewBindings.findChildViewById(rootView, id);
      if (tvStation == null) {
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

      // Reached only after all twenty-three lookups returned non-null; the cast requires the
      // layout root to be a LinearLayout.
      return new ContentPlaneStakeoutBinding((LinearLayout) rootView, btnImu, btnResetView,
          btnStart, etPoleHeight, ivDiffSource, ivRtkStatus, ivSatellite, llInstrumentSelector,
          llPoleHeight, mapView, tvDesignZ, tvDh, tvDiff, tvDiffSource, tvInstrumentName,
          tvInstrumentStatus, tvOffset, tvRtkStatus, tvSatelliteCount, tvStation, tvStatus, tvX,
          tvY);
    }
    // Only the first missing id in lookup order is named; for example, if every view from btn_imu
    // through tv_status exists but tv_x is absent, id still holds R.id.tv_x at the break, and the
    // message ends in id/tv_x even if tv_y is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
