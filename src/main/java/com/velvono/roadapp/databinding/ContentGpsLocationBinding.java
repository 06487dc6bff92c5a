/*
 * Holds typed references to the views of the content_gps_location layout, so callers can reach
 * them without repeated lookups. Callers get an instance from one of the inflate overloads, which
 * inflate the layout and pass its root to bind, or by calling bind directly on a root that is
 * already inflated. bind resolves twenty-six child views by resource id in a fixed order and
 * passes them, with the root cast to LinearLayout, to the private constructor. The first id that
 * is not found ends the search and raises a NullPointerException naming that id. Every field is
 * final, so once built, a binding's references never change.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvono.roadapp.R;

/**
 * Instances come only from bind, because the constructor is private; both inflate overloads end in
 * bind.
 */
public final class ContentGpsLocationBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot so the ViewBinding contract is met; it is the same
   * object that was passed to bind, narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNmea;

  @NonNull
  public final MaterialButton btnStartGps;

  @NonNull
  public final MaterialButton btnStopGps;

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
  public final LinearLayout llSatelliteStatus;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvAltitude;

  @NonNull
  public final TextView tvCoordSystem;

  @NonNull
  public final TextView tvDiffSource;

  @NonNull
  public final TextView tvGeodeticAltitude;

  @NonNull
  public final TextView tvGpsStatus;

  @NonNull
  public final TextView tvH;

  @NonNull
  public final TextView tvInstrumentName;

  @NonNull
  public final TextView tvInstrumentStatus;

  @NonNull
  public final TextView tvLat;

  @NonNull
  public final TextView tvLon;

  @NonNull
  public final TextView tvRtkStatus;

  @NonNull
  public final TextView tvSatelliteCount;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  @NonNull
  public final TextView tvZone;

  /**
   * Parameter order must match the argument order of the single call in bind; several parameters
   * share a type, so swapping two TextView arguments would still compile but would wire the wrong
   * views.
   */
  private ContentGpsLocationBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNmea,
      @NonNull MaterialButton btnStartGps, @NonNull MaterialButton btnStopGps,
      @NonNull EditText etPoleHeight, @NonNull ImageView ivDiffSource,
      @NonNull ImageView ivRtkStatus, @NonNull ImageView ivSatellite,
      @NonNull LinearLayout llInstrumentSelector, @NonNull LinearLayout llPoleHeight,
      @NonNull LinearLayout llSatelliteStatus, @NonNull TextView tvAccuracy,
      @NonNull TextView tvAltitude, @NonNull TextView tvCoordSystem, @NonNull TextView tvDiffSource,
      @NonNull TextView tvGeodeticAltitude, @NonNull TextView tvGpsStatus, @NonNull TextView tvH,
      @NonNull TextView tvInstrumentName, @NonNull TextView tvInstrumentStatus,
      @NonNull TextView tvLat, @NonNull TextView tvLon, @NonNull TextView tvRtkStatus,
      @NonNull TextView tvSatelliteCount, @NonNull TextView tvX, @NonNull TextView tvY,
      @NonNull TextView tvZone) {
    this.rootView = rootView;
    this.btnNmea = btnNmea;
    this.btnStartGps = btnStartGps;
    this.btnStopGps = btnStopGps;
    this.etPoleHeight = etPoleHeight;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.llInstrumentSelector = llInstrumentSelector;
    this.llPoleHeight = llPoleHeight;
    this.llSatelliteStatus = llSatelliteStatus;
    this.tvAccuracy = tvAccuracy;
    this.tvAltitude = tvAltitude;
    this.tvCoordSystem = tvCoordSystem;
    this.tvDiffSource = tvDiffSource;
    this.tvGeodeticAltitude = tvGeodeticAltitude;
    this.tvGpsStatus = tvGpsStatus;
    this.tvH = tvH;
    this.tvInstrumentName = tvInstrumentName;
    this.tvInstrumentStatus = tvInstrumentStatus;
    this.tvLat = tvLat;
    this.tvLon = tvLon;
    this.tvRtkStatus = tvRtkStatus;
    this.tvSatelliteCount = tvSatelliteCount;
    this.tvX = tvX;
    this.tvY = tvY;
    this.tvZone = tvZone;
  }

  /**
   * Returns the layout's top-level view, which callers hand to setContentView or return from a
   * fragment's view creation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent, so the root gets no layout parameters from any
   * container and is not attached anywhere.
   */
  @NonNull
  public static ContentGpsLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ContentGpsLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, even when parent is given; the parent is still
    // used to build the root's layout parameters, and attaching is done separately below so that
    // bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.content_gps_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws if any expected child is absent, so a layout edit that removes or renames one of these
   * ids fails here at bind time rather than later at use. A view that has a matching id but a
   * different class fails with a ClassCastException at its assignment instead.
   */
  @NonNull
  public static ContentGpsLocationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup that finds nothing breaks out of this labeled block. Control then falls through
    // to the throw below, so the return at the end of the block is reached only when all
    // twenty-six views were found.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed.
      // For example, if et_pole_height is missing, id is R.id.et_pole_height when control leaves
      // the block, and the three views already found are discarded.
      id = R.id.btn_nmea;
      TextView btnNmea = ViewBindings.findChildViewById(rootView, id);
      if (btnNmea == null) {
        break missingId;
      }

      id = R.id.btn_start_gps;
      MaterialButton btnStartGps = ViewBindings.findChildViewById(rootView, id);
      if (btnStartGps == null) {
        break missingId;
      }

      id = R.id.btn_stop_gps;
      MaterialButton btnStopGps = ViewBindings.findChildViewById(rootView, id);
      if (btnStopGps == null) {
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

      id = R.id.ll_satellite_status;
      LinearLayout llSatelliteStatus = ViewBindings.findChildViewById(rootView, id);
      if (llSatelliteStatus == null) {
        break missingId;
      }

      id = R.id.tv_accuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_altitude;
      TextView tvAltitude = ViewBindings.findChildViewById(rootView, id);
      if (tvAltitude == null) {
        break missingId;
      }

      id = R.id.tv_coord_system;
      TextView tvCoordSystem = ViewBindings.findChildViewById(rootView, id);
      if (tvCoordSystem == null) {
        break missingId;
      }

      id = R.id.tv_diff_source;
      TextView tvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffSource == null) {
        break missingId;
      }

      id = R.id.tv_geodetic_altitude;
      TextView tvGeodeticAltitude = ViewBindings.findChildViewById(rootView, id);
      if (tvGeodeticAltitude == null) {
        break missingId;
      }

      id = R.id.tv_gps_status;
      TextView tvGpsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsStatus == null) {
        break missingId;
      }

      id = R.id.tv_h;
      TextView tvH = ViewBindings.findChildViewById(rootView, id);
      if (tvH == null) {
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

      id = R.id.tv_lat;
      TextView tvLat = ViewBindings.findChildViewById(rootView, id);
      if (tvLat == null) {
        break missingId;
      }

      id = R.id.tv_lon;
      TextView tvLon = ViewBindings.findChildViewById(rootView, id);
      if (tvLon == null) {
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

      id = R.id.tv_zone;
      TextView tvZone = ViewBindings.findChildViewById(rootView, id);
      if (tvZone == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout. Calling bind on some other kind of
      // view throws ClassCastException here, after all the child lookups have succeeded.
      return new ContentGpsLocationBinding((LinearLayout) rootView, btnNmea, btnStartGps,
          btnStopGps, etPoleHeight, ivDiffSource, ivRtkStatus, ivSatellite, llInstrumentSelector,
          llPoleHeight, llSatelliteStatus, tvAccuracy, tvAltitude, tvCoordSystem, tvDiffSource,
          tvGeodeticAltitude, tvGpsStatus, tvH, tvInstrumentName, tvInstrumentStatus, tvLat, tvLon,
          tvRtkStatus, tvSatelliteCount, tvX, tvY, tvZone);
    }
    // getResourceName yields the full "package:type/entry" form; for example, a missing tv_zone
    // produces "Missing required view with ID: com.velvono.roadapp:id/tv_zone".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported. Ids checked after it are never looked
    // up, so one failure can hide others.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
