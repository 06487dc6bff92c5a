/*
 * Binds the views of the content_cross_section_stakeout layout to typed final fields. inflate
 * loads the layout, optionally under a parent, and hands the root to bind, which looks up
 * twenty-five required child views by resource ID in a fixed order. The private constructor is
 * reached only from bind after every lookup succeeds, so each field of an instance is non-null and
 * set once. A failed lookup creates no instance and throws a NullPointerException naming the first
 * missing ID. getRoot returns the root LinearLayout the views were found under.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.CrossSectionMapView;

public final class ContentCrossSectionStakeoutBinding implements ViewBinding {
  /**
   * Root handed to bind. The cast there means the layout's root element must be a LinearLayout, or
   * bind throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnImu;

  @NonNull
  public final ImageButton btnStart;

  /**
   * Typed by the custom view class. If the layout declares crossSectionView with another view
   * class, the assignment in bind fails with ClassCastException, not with the missing-view error.
   */
  @NonNull
  public final CrossSectionMapView crossSectionView;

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

  @NonNull
  public final Spinner spinnerSlope;

  @NonNull
  public final TextView tvCapture;

  @NonNull
  public final TextView tvCaptureDiff;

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
  public final TextView tvSlopeDistance;

  @NonNull
  public final TextView tvStation;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  /**
   * Stores references as given without checking them. bind has already rejected every null, which
   * is why the constructor is private.
   */
  private ContentCrossSectionStakeoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnImu, @NonNull ImageButton btnStart,
      @NonNull CrossSectionMapView crossSectionView, @NonNull EditText etPoleHeight,
      @NonNull ImageView ivDiffSource, @NonNull ImageView ivRtkStatus,
      @NonNull ImageView ivSatellite, @NonNull LinearLayout llInstrumentSelector,
      @NonNull LinearLayout llPoleHeight, @NonNull Spinner spinnerSlope, @NonNull TextView tvCapture,
      @NonNull TextView tvCaptureDiff, @NonNull TextView tvDesignZ, @NonNull TextView tvDh,
      @NonNull TextView tvDiff, @NonNull TextView tvDiffSource, @NonNull TextView tvInstrumentName,
      @NonNull TextView tvInstrumentStatus, @NonNull TextView tvOffset,
      @NonNull TextView tvRtkStatus, @NonNull TextView tvSatelliteCount,
      @NonNull TextView tvSlopeDistance, @NonNull TextView tvStation, @NonNull TextView tvStatus,
      @NonNull TextView tvX) {
    this.rootView = rootView;
    this.btnImu = btnImu;
    this.btnStart = btnStart;
    this.crossSectionView = crossSectionView;
    this.etPoleHeight = etPoleHeight;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.llInstrumentSelector = llInstrumentSelector;
    this.llPoleHeight = llPoleHeight;
    this.spinnerSlope = spinnerSlope;
    this.tvCapture = tvCapture;
    this.tvCaptureDiff = tvCaptureDiff;
    this.tvDesignZ = tvDesignZ;
    this.tvDh = tvDh;
    this.tvDiff = tvDiff;
    this.tvDiffSource = tvDiffSource;
    this.tvInstrumentName = tvInstrumentName;
    this.tvInstrumentStatus = tvInstrumentStatus;
    this.tvOffset = tvOffset;
    this.tvRtkStatus = tvRtkStatus;
    this.tvSatelliteCount = tvSatelliteCount;
    this.tvSlopeDistance = tvSlopeDistance;
    this.tvStation = tvStation;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
  }

  /**
   * Returns the LinearLayout that bind received, a narrower type than the View that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater builds no LayoutParams from the root element's layout
   * attributes and nothing is attached. The caller must add the root to a container.
   */
  @NonNull
  public static ContentCrossSectionStakeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When given, parent is used only to build LayoutParams for the root. Attaching is done
   * separately so the view passed to bind is the layout's own root, not the parent the inflater
   * would return had it attached.
   */
  @NonNull
  public static ContentCrossSectionStakeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_cross_section_stakeout, parent, false);
    // parent must be non-null when attachToParent is true, since it is dereferenced here before
    // any binding.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if bind throws, the root stays added to parent.
    return bind(root);
  }

  /**
   * A binding is returned only if every lookup succeeds. The first failure skips straight to
   * building the error message.
   */
  @NonNull
  public static ContentCrossSectionStakeoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the return, so only the first
    // missing view is reported. If tv_dh and tv_x were both absent, the walk stops at tv_dh and
    // the message names that ID alone.
    missingId: {
      id = R.id.btn_imu;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself. It yields null when rootView is not a ViewGroup, so such a root fails here with
      // btn_imu reported.
      ImageButton btnImu = ViewBindings.findChildViewById(rootView, id);
      if (btnImu == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.crossSectionView;
      CrossSectionMapView crossSectionView = ViewBindings.findChildViewById(rootView, id);
      if (crossSectionView == null) {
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

      id = R.id.spinner_slope;
      Spinner spinnerSlope = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSlope == null) {
        break missingId;
      }

      id = R.id.tv_capture;
      TextView tvCapture = ViewBindings.findChildViewById(rootView, id);
      if (tvCapture == null) {
        break missingId;
      }

      id = R.id.tv_capture_diff;
      TextView tvCaptureDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvCaptureDiff == null) {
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

      id = R.id.tv_slope_distance;
      TextView tvSlopeDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeDistance == null) {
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

      // Arguments must follow the constructor's parameter order. Many share a type, so a swap
      // would compile but bind the wrong views.
      return new ContentCrossSectionStakeoutBinding((LinearLayout) rootView, btnImu, btnStart,
          crossSectionView, etPoleHeight, ivDiffSource, ivRtkStatus, ivSatellite,
          llInstrumentSelector, llPoleHeight, spinnerSlope, tvCapture, tvCaptureDiff, tvDesignZ,
          tvDh, tvDiff, tvDiffSource, tvInstrumentName, tvInstrumentStatus, tvOffset, tvRtkStatus,
          tvSatelliteCount, tvSlopeDistance, tvStation, tvStatus, tvX);
    }
    // getResourceName yields a full "package:type/entry" name, for example
    // "com.velvono.roadapp:id/tv_x", which makes the message point at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly built binding escapes, because the constructor is unreachable once the block has
    // been left by a break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
