/*
 * Holds typed references to the views of the line-stake survey layout, found once so callers need
 * not look each one up by id. Callers get an instance from inflate, which inflates
 * R.layout.content_line_stake_survey and hands the root to bind, or by calling bind on a view
 * already inflated from that layout. bind checks each id in a fixed order and throws on the first
 * one absent, so a built instance never holds a null view. The fields are final and set only by
 * the private constructor, so the bound views can't change after binding.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
 * Implements ViewBinding so generic code can reach the root through getRoot; the constructor is
 * private, so inflate and bind are the only ways to get an instance.
 */
public final class ContentLineStakeSurveyBinding implements ViewBinding {
  /**
   * Root of the layout, cast to LinearLayout in bind; it is returned by getRoot and otherwise kept
   * private, unlike the child views.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is assigned once in the constructor from the lookup of the same name
   * in bind, and none can be null because bind stops before construction when any lookup fails.
   */
  @NonNull
  public final Button btnCaptureA;

  @NonNull
  public final Button btnCaptureB;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final Button btnSaveLine;

  @NonNull
  public final Button btnSelectA;

  @NonNull
  public final Button btnSelectB;

  /**
   * btnStart and btnResetView are ImageButtons, not Buttons; if the layout changes their widget
   * type, the field type here must change too, or the typed assignment in bind throws
   * ClassCastException.
   */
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
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etRadius;

  @NonNull
  public final EditText etRadiusA;

  @NonNull
  public final EditText etRadiusB;

  @NonNull
  public final LinearLayout llParams;

  @NonNull
  public final LinearLayout llRadius;

  @NonNull
  public final LinearLayout llSpiral;

  @NonNull
  public final LinearLayout llTurn;

  /**
   * The layout must declare this exact class, or a subclass, under the mapView id for the typed
   * lookup in bind to succeed.
   */
  @NonNull
  public final PlaneMapView mapView;

  @NonNull
  public final Spinner spLineType;

  @NonNull
  public final Spinner spTurn;

  @NonNull
  public final TextView tvAzimuth;

  @NonNull
  public final TextView tvDh;

  @NonNull
  public final TextView tvDiffAngle;

  @NonNull
  public final TextView tvDiffDist;

  @NonNull
  public final TextView tvDiffH;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvElevDiff;

  @NonNull
  public final TextView tvH;

  @NonNull
  public final TextView tvInstAngle;

  @NonNull
  public final TextView tvInstDist;

  @NonNull
  public final TextView tvInstH;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  @NonNull
  public final TextView tvPileZ;

  @NonNull
  public final TextView tvStation;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  /**
   * Stores its arguments as given and checks none of them, relying on bind to have rejected every
   * null before calling it.
   */
  private ContentLineStakeSurveyBinding(@NonNull LinearLayout rootView, @NonNull Button btnCaptureA,
      @NonNull Button btnCaptureB, @NonNull ImageButton btnResetView, @NonNull Button btnSaveLine,
      @NonNull Button btnSelectA, @NonNull Button btnSelectB, @NonNull ImageButton btnStart,
      @NonNull EditText etLineAx, @NonNull EditText etLineAy, @NonNull EditText etLineAz,
      @NonNull EditText etLineBx, @NonNull EditText etLineBy, @NonNull EditText etLineBz,
      @NonNull EditText etPrismHeight, @NonNull EditText etRadius, @NonNull EditText etRadiusA,
      @NonNull EditText etRadiusB, @NonNull LinearLayout llParams, @NonNull LinearLayout llRadius,
      @NonNull LinearLayout llSpiral, @NonNull LinearLayout llTurn, @NonNull PlaneMapView mapView,
      @NonNull Spinner spLineType, @NonNull Spinner spTurn, @NonNull TextView tvAzimuth,
      @NonNull TextView tvDh, @NonNull TextView tvDiffAngle, @NonNull TextView tvDiffDist,
      @NonNull TextView tvDiffH, @NonNull TextView tvDistance, @NonNull TextView tvElevDiff,
      @NonNull TextView tvH, @NonNull TextView tvInstAngle, @NonNull TextView tvInstDist,
      @NonNull TextView tvInstH, @NonNull TextView tvOffset, @NonNull TextView tvPileX,
      @NonNull TextView tvPileY, @NonNull TextView tvPileZ, @NonNull TextView tvStation,
      @NonNull TextView tvStatus, @NonNull TextView tvX, @NonNull TextView tvY) {
    this.rootView = rootView;
    this.btnCaptureA = btnCaptureA;
    this.btnCaptureB = btnCaptureB;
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
    this.etPrismHeight = etPrismHeight;
    this.etRadius = etRadius;
    this.etRadiusA = etRadiusA;
    this.etRadiusB = etRadiusB;
    this.llParams = llParams;
    this.llRadius = llRadius;
    this.llSpiral = llSpiral;
    this.llTurn = llTurn;
    this.mapView = mapView;
    this.spLineType = spLineType;
    this.spTurn = spTurn;
    this.tvAzimuth = tvAzimuth;
    this.tvDh = tvDh;
    this.tvDiffAngle = tvDiffAngle;
    this.tvDiffDist = tvDiffDist;
    this.tvDiffH = tvDiffH;
    this.tvDistance = tvDistance;
    this.tvElevDiff = tvElevDiff;
    this.tvH = tvH;
    this.tvInstAngle = tvInstAngle;
    this.tvInstDist = tvInstDist;
    this.tvInstH = tvInstH;
    this.tvOffset = tvOffset;
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
    this.tvPileZ = tvPileZ;
    this.tvStation = tvStation;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
    this.tvY = tvY;
  }

  /**
   * Returns the same object that was passed to bind, so it sits in a parent only if inflate
   * attached it or the caller adds it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentLineStakeSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no LayoutParams from a
    // parent and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLineStakeSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attachToRoot: a given parent lets the inflater build
    // LayoutParams suited to it, and the call returns the layout's own root rather than the
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.content_line_stake_survey, parent, false);
    // Attaching is done by hand after inflating, so parent must be non-null whenever
    // attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * rootView must itself be a LinearLayout because the constructor call casts it, and a found view
   * whose type differs from its variable raises ClassCastException at that assignment.
   */
  @NonNull
  public static ContentLineStakeSurveyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups stop at the first null, so when several ids are missing only the earliest in this
    // order is reported; for example, if both btn_capture_b and tv_y are absent, the message names
    // btn_capture_b.
    missingId: {
      // id is reassigned before every lookup so that, after a break, it still holds the id that
      // failed.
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

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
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

      id = R.id.ll_params;
      LinearLayout llParams = ViewBindings.findChildViewById(rootView, id);
      if (llParams == null) {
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

      // This id is camel case, unlike the snake_case ids around it, and the R.id field name
      // follows it exactly as written.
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

      id = R.id.tv_azimuth;
      TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuth == null) {
        break missingId;
      }

      id = R.id.tv_dh;
      TextView tvDh = ViewBindings.findChildViewById(rootView, id);
      if (tvDh == null) {
        break missingId;
      }

      id = R.id.tv_diff_angle;
      TextView tvDiffAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffAngle == null) {
        break missingId;
      }

      id = R.id.tv_diff_dist;
      TextView tvDiffDist = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffDist == null) {
        break missingId;
      }

      id = R.id.tv_diff_h;
      TextView tvDiffH = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffH == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_elev_diff;
      TextView tvElevDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvElevDiff == null) {
        break missingId;
      }

      id = R.id.tv_h;
      TextView tvH = ViewBindings.findChildViewById(rootView, id);
      if (tvH == null) {
        break missingId;
      }

      id = R.id.tv_inst_angle;
      TextView tvInstAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstAngle == null) {
        break missingId;
      }

      id = R.id.tv_inst_dist;
      TextView tvInstDist = ViewBindings.findChildViewById(rootView, id);
      if (tvInstDist == null) {
        break missingId;
      }

      id = R.id.tv_inst_h;
      TextView tvInstH = ViewBindings.findChildViewById(rootView, id);
      if (tvInstH == null) {
        break missingId;
      }

      id = R.id.tv_offset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
        break missingId;
      }

      id = R.id.tv_pile_x;
      TextView tvPileX = ViewBindings.findChildViewById(rootView, id);
      if (tvPileX == null) {
        break missingId;
      }

      id = R.id.tv_pile_y;
      TextView tvPileY = ViewBindings.findChildViewById(rootView, id);
      if (tvPileY == null) {
        break missingId;
      }

      id = R.id.tv_pile_z;
      TextView tvPileZ = ViewBindings.findChildViewById(rootView, id);
      if (tvPileZ == null) {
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

      // Reached only when every lookup above found its view; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ContentLineStakeSurveyBinding((LinearLayout) rootView, btnCaptureA, btnCaptureB,
          btnResetView, btnSaveLine, btnSelectA, btnSelectB, btnStart, etLineAx, etLineAy, etLineAz,
          etLineBx, etLineBy, etLineBz, etPrismHeight, etRadius, etRadiusA, etRadiusB, llParams,
          llRadius, llSpiral, llTurn, mapView, spLineType, spTurn, tvAzimuth, tvDh, tvDiffAngle,
          tvDiffDist, tvDiffH, tvDistance, tvElevDiff, tvH, tvInstAngle, tvInstDist, tvInstH,
          tvOffset, tvPileX, tvPileY, tvPileZ, tvStation, tvStatus, tvX, tvY);
    }
    // Turns the numeric id back into its full resource name, in the form package:id/entry, so the
    // error names the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return promise: callers get either a
    // complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
