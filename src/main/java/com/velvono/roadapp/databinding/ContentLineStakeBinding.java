/*
 * Inflates the content_line_stake layout and resolves each of its forty-one required child views
 * into a public final field, so callers reach views without calling findViewById themselves.
 * Control runs from either inflate overload into bind, which looks up every child ID in a fixed
 * order and then hands all of them to the private constructor. If any lookup fails, no binding is
 * built and a NullPointerException names the first missing view's resource. The instance holds no
 * state beyond these references, which are set once at construction and never reassigned.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.velvono.roadapp.ui.rtk.PlaneMapView;

/**
 * Implements ViewBinding, so generic code can reach the inflated hierarchy through getRoot without
 * knowing the concrete layout.
 */
public final class ContentLineStakeBinding implements ViewBinding {
  /**
   * The outer LinearLayout that bind received and cast; getRoot returns this same instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCaptureA;

  @NonNull
  public final Button btnCaptureB;

  @NonNull
  public final ImageButton btnImu;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final Button btnSaveLine;

  @NonNull
  public final Button btnSelectA;

  @NonNull
  public final Button btnSelectB;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etLineAx;

  @NonNull
  public final EditText etLineAy;

  @NonNull
  public final EditText etLineAz;

  @NonNull
  public final EditText etLineBx;

  @NonNull
  public final EditText etLineBy;

  @NonNull
  public final EditText etLineBz;

  @NonNull
  public final EditText etPoleHeight;

  @NonNull
  public final EditText etRadius;

  @NonNull
  public final EditText etRadiusA;

  @NonNull
  public final EditText etRadiusB;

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
  public final LinearLayout llRadius;

  @NonNull
  public final LinearLayout llSpiral;

  @NonNull
  public final LinearLayout llTurn;

  /**
   * Unlike the other fields, this uses the app's own PlaneMapView type, so the layout must declare
   * that class at the mapView ID or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final PlaneMapView mapView;

  @NonNull
  public final Spinner spLineType;

  @NonNull
  public final Spinner spTurn;

  @NonNull
  public final TextView tvDiffSource;

  @NonNull
  public final TextView tvElevDiff;

  @NonNull
  public final TextView tvH;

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
   * Private, so bind is the only way to build an instance and no field can start out null; the
   * parameter order matches bind's call argument for argument, and every parameter shares one of
   * four widget types with its neighbours, so a swap would still compile.
   */
  private ContentLineStakeBinding(@NonNull LinearLayout rootView, @NonNull Button btnCaptureA,
      @NonNull Button btnCaptureB, @NonNull ImageButton btnImu,
      @NonNull ImageButton btnResetView, @NonNull Button btnSaveLine,
      @NonNull Button btnSelectA, @NonNull Button btnSelectB, @NonNull ImageButton btnStart,
      @NonNull EditText etLineAx, @NonNull EditText etLineAy, @NonNull EditText etLineAz,
      @NonNull EditText etLineBx, @NonNull EditText etLineBy, @NonNull EditText etLineBz,
      @NonNull EditText etPoleHeight, @NonNull EditText etRadius, @NonNull EditText etRadiusA,
      @NonNull EditText etRadiusB, @NonNull ImageView ivDiffSource, @NonNull ImageView ivRtkStatus,
      @NonNull ImageView ivSatellite, @NonNull LinearLayout llInstrumentSelector,
      @NonNull LinearLayout llPoleHeight, @NonNull LinearLayout llRadius,
      @NonNull LinearLayout llSpiral, @NonNull LinearLayout llTurn, @NonNull PlaneMapView mapView,
      @NonNull Spinner spLineType, @NonNull Spinner spTurn, @NonNull TextView tvDiffSource,
      @NonNull TextView tvElevDiff, @NonNull TextView tvH, @NonNull TextView tvInstrumentName,
      @NonNull TextView tvInstrumentStatus, @NonNull TextView tvOffset,
      @NonNull TextView tvRtkStatus, @NonNull TextView tvSatelliteCount,
      @NonNull TextView tvStation, @NonNull TextView tvStatus, @NonNull TextView tvX,
      @NonNull TextView tvY) {
    // Plain reference assignments; the constructor makes no further checks because bind has
    // already done them.
    this.rootView = rootView;
    this.btnCaptureA = btnCaptureA;
    this.btnCaptureB = btnCaptureB;
    this.btnImu = btnImu;
    this.btnResetView = btnResetView;
    this.btnSaveLine = btnSaveLine;
    this.btnSelectA = btnSelectA;
    this.btnSelectB = btnSelectB;
    this.btnStart = btnStart;
    this.etLineAx = etLineAx;
    this.etLineAy = etLineAy;
    this.etLineAz = etLineAz;
    this.etLineBx = etLineBx;
    this.etLineBy = etLineBy;
    this.etLineBz = etLineBz;
    this.etPoleHeight = etPoleHeight;
    this.etRadius = etRadius;
    this.etRadiusA = etRadiusA;
    this.etRadiusB = etRadiusB;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.llInstrumentSelector = llInstrumentSelector;
    this.llPoleHeight = llPoleHeight;
    this.llRadius = llRadius;
    this.llSpiral = llSpiral;
    this.llTurn = llTurn;
    this.mapView = mapView;
    this.spLineType = spLineType;
    this.spTurn = spTurn;
    this.tvDiffSource = tvDiffSource;
    this.tvElevDiff = tvElevDiff;
    this.tvH = tvH;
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

  /**
   * Part of the ViewBinding contract; callers typically pass this view to setContentView or add it
   * to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view bind was given, not a copy and not the parent from inflate.
    return rootView;
  }

  /**
   * Convenience form for callers that will attach the root themselves, such as an activity passing
   * getRoot to setContentView.
   */
  @NonNull
  public static ContentLineStakeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means the inflated root is returned detached and
    // without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static ContentLineStakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so it can build matching layout params for the
    // root, while attaching is always left to the step below; because attach is false here, the
    // inflater returns the inflated root itself and not the parent.
    View root = inflater.inflate(R.layout.content_line_stake, parent, false);
    if (attachToParent) {
      // Attaching manually after inflation keeps root pointing at the layout's own root, which is
      // what bind needs.
      parent.addView(root);
    }
    // Binding runs on the inflated root, so a missing child surfaces as the exception from bind
    // even after the view was added to parent.
    return bind(root);
  }

  /**
   * rootView must be this layout's root and a LinearLayout, since it is cast at construction;
   * lookups search its descendants by ID, and each assignment casts the found view to the field's
   * type.
   */
  @NonNull
  public static ContentLineStakeBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one ends the lookup.
    int id;
    // The labeled block turns every failed lookup into a jump past the return to the error path
    // below; the later String local shares the label's name, which Java allows because labels and
    // variables live in separate namespaces.
    missingId: {
      // id is assigned before each lookup so that, at any break, it still holds the ID of the view
      // that was just found missing.
      id = R.id.btn_capture_a;
      Button btnCaptureA = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureA == null) {
        break missingId;
      }

      id = R.id.btn_capture_b;
      Button btnCaptureB = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureB == null) {
        break missingId;
      }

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

      id = R.id.btn_save_line;
      Button btnSaveLine = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveLine == null) {
        break missingId;
      }

      id = R.id.btn_select_a;
      Button btnSelectA = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectA == null) {
        break missingId;
      }

      id = R.id.btn_select_b;
      Button btnSelectB = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectB == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_line_ax;
      EditText etLineAx = ViewBindings.findChildViewById(rootView, id);
      if (etLineAx == null) {
        break missingId;
      }

      id = R.id.et_line_ay;
      EditText etLineAy = ViewBindings.findChildViewById(rootView, id);
      if (etLineAy == null) {
        break missingId;
      }

      id = R.id.et_line_az;
      EditText etLineAz = ViewBindings.findChildViewById(rootView, id);
      if (etLineAz == null) {
        break missingId;
      }

      id = R.id.et_line_bx;
      EditText etLineBx = ViewBindings.findChildViewById(rootView, id);
      if (etLineBx == null) {
        break missingId;
      }

      id = R.id.et_line_by;
      EditText etLineBy = ViewBindings.findChildViewById(rootView, id);
      if (etLineBy == null) {
        break missingId;
      }

      id = R.id.et_line_bz;
      EditText etLineBz = ViewBindings.findChildViewById(rootView, id);
      if (etLineBz == null) {
        break missingId;
      }

      id = R.id.et_pole_height;
      EditText etPoleHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPoleHeight == null) {
        break missingId;
      }

      id = R.id.et_radius;
      EditText etRadius = ViewBindings.findChildViewById(rootView, id);
      if (etRadius == null) {
        break missingId;
      }

      id = R.id.et_radius_a;
      EditText etRadiusA = ViewBindings.findChildViewById(rootView, id);
      if (etRadiusA == null) {
        break missingId;
      }

      id = R.id.et_radius_b;
      EditText etRadiusB = ViewBindings.findChildViewById(rootView, id);
      if (etRadiusB == null) {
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

      id = R.id.ll_radius;
      LinearLayout llRadius = ViewBindings.findChildViewById(rootView, id);
      if (llRadius == null) {
        break missingId;
      }

      id = R.id.ll_spiral;
      LinearLayout llSpiral = ViewBindings.findChildViewById(rootView, id);
      if (llSpiral == null) {
        break missingId;
      }

      id = R.id.ll_turn;
      LinearLayout llTurn = ViewBindings.findChildViewById(rootView, id);
      if (llTurn == null) {
        break missingId;
      }

      // This ID is written in camel case unlike the others, so an error for it would read as
      // ending in id/mapView.
      id = R.id.mapView;
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.sp_line_type;
      Spinner spLineType = ViewBindings.findChildViewById(rootView, id);
      if (spLineType == null) {
        break missingId;
      }

      id = R.id.sp_turn;
      Spinner spTurn = ViewBindings.findChildViewById(rootView, id);
      if (spTurn == null) {
        break missingId;
      }

      id = R.id.tv_diff_source;
      TextView tvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffSource == null) {
        break missingId;
      }

      id = R.id.tv_elev_diff;
      TextView tvElevDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvElevDiff == null) {
        break missingId;
      }

      // A worked case: if the layout lacks tv_status, every lookup up to tv_station succeeds,
      // tv_status returns null, id holds R.id.tv_status at the break, and tv_x and tv_y are never
      // searched.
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

      // Last required view; passing this check is the only route to the return below.
      id = R.id.tv_y;
      TextView tvY = ViewBindings.findChildViewById(rootView, id);
      if (tvY == null) {
        break missingId;
      }

      // Reached only when all forty-one lookups succeeded; the cast of rootView to LinearLayout
      // fails with a ClassCastException if the root passed in is some other view type.
      return new ContentLineStakeBinding((LinearLayout) rootView, btnCaptureA, btnCaptureB, btnImu,
          btnResetView, btnSaveLine, btnSelectA, btnSelectB, btnStart, etLineAx, etLineAy, etLineAz,
          etLineBx, etLineBy, etLineBz, etPoleHeight, etRadius, etRadiusA, etRadiusB, ivDiffSource,
          ivRtkStatus, ivSatellite, llInstrumentSelector, llPoleHeight, llRadius, llSpiral, llTurn,
          mapView, spLineType, spTurn, tvDiffSource, tvElevDiff, tvH, tvInstrumentName,
          tvInstrumentStatus, tvOffset, tvRtkStatus, tvSatelliteCount, tvStation, tvStatus, tvX,
          tvY);
    }
    // The numeric ID is resolved to its full resource name so the message names the view, in the
    // form "package:id/entry", for example "com.velvono.roadapp:id/tv_x".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns null, so callers need no null check on the binding
    // itself; the message carries the resolved name, not the raw integer ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
