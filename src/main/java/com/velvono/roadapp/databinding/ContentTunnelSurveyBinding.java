/*
 * Wraps the tunnel-survey screen layout so code can reach its 35 child views through typed fields
 * instead of repeated lookups. Either inflate overload builds the view tree from the layout
 * resource and then hands the root to bind, which looks up each required view by ID in a fixed
 * order. If every lookup succeeds, bind passes the root and all 35 views to the private
 * constructor. The first missing ID stops the lookups, and bind throws with that ID's resource
 * name. The result is immutable: a maintainer who adds a view to the layout must add a field, a
 * constructor parameter, a lookup and a constructor argument in matching order.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velvono.roadapp.ui.survey.TunnelMapView;

public final class ContentTunnelSurveyBinding implements ViewBinding {
  /**
   * The same LinearLayout object that bind received; every public field below was found somewhere
   * under it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etCenterOffset;

  @NonNull
  public final EditText etMeasX;

  @NonNull
  public final EditText etMeasY;

  @NonNull
  public final EditText etMeasZ;

  @NonNull
  public final EditText etOffset;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStation;

  @NonNull
  public final LinearLayout llDiff;

  @NonNull
  public final LinearLayout llInverseInput;

  @NonNull
  public final LinearLayout llRadial;

  @NonNull
  public final LinearLayout llRowNav;

  @NonNull
  public final LinearLayout llStakeoutAz;

  @NonNull
  public final Spinner spMode;

  @NonNull
  public final Spinner spinnerTunnel;

  /**
   * Typed as the app's own TunnelMapView, so the layout must declare that exact class (or a
   * subclass) under this ID.
   */
  @NonNull
  public final TunnelMapView tunnelView;

  @NonNull
  public final TextView tvAzimuth;

  @NonNull
  public final TextView tvDesignZ;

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
  public final TextView tvHint;

  @NonNull
  public final TextView tvInstAngle;

  @NonNull
  public final TextView tvInstDist;

  @NonNull
  public final TextView tvInstH;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvPavement;

  @NonNull
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  @NonNull
  public final TextView tvPileZ;

  @NonNull
  public final TextView tvRadial;

  @NonNull
  public final TextView tvStation;

  private ContentTunnelSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnResetView, @NonNull ImageButton btnStart,
      @NonNull EditText etCenterOffset, @NonNull EditText etMeasX, @NonNull EditText etMeasY,
      @NonNull EditText etMeasZ, @NonNull EditText etOffset, @NonNull EditText etPrismHeight,
      @NonNull EditText etStation, @NonNull LinearLayout llDiff, @NonNull LinearLayout llInverseInput,
      @NonNull LinearLayout llRadial, @NonNull LinearLayout llRowNav,
      @NonNull LinearLayout llStakeoutAz, @NonNull Spinner spMode, @NonNull Spinner spinnerTunnel,
      @NonNull TunnelMapView tunnelView, @NonNull TextView tvAzimuth, @NonNull TextView tvDesignZ,
      @NonNull TextView tvDh, @NonNull TextView tvDiffAngle, @NonNull TextView tvDiffDist,
      @NonNull TextView tvDiffH, @NonNull TextView tvDistance, @NonNull TextView tvHint,
      @NonNull TextView tvInstAngle, @NonNull TextView tvInstDist, @NonNull TextView tvInstH,
      @NonNull TextView tvOffset, @NonNull TextView tvPavement, @NonNull TextView tvPileX,
      @NonNull TextView tvPileY, @NonNull TextView tvPileZ, @NonNull TextView tvRadial,
      @NonNull TextView tvStation) {
    this.rootView = rootView;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.etCenterOffset = etCenterOffset;
    this.etMeasX = etMeasX;
    this.etMeasY = etMeasY;
    this.etMeasZ = etMeasZ;
    this.etOffset = etOffset;
    this.etPrismHeight = etPrismHeight;
    this.etStation = etStation;
    this.llDiff = llDiff;
    this.llInverseInput = llInverseInput;
    this.llRadial = llRadial;
    this.llRowNav = llRowNav;
    this.llStakeoutAz = llStakeoutAz;
    this.spMode = spMode;
    this.spinnerTunnel = spinnerTunnel;
    this.tunnelView = tunnelView;
    this.tvAzimuth = tvAzimuth;
    this.tvDesignZ = tvDesignZ;
    this.tvDh = tvDh;
    this.tvDiffAngle = tvDiffAngle;
    this.tvDiffDist = tvDiffDist;
    this.tvDiffH = tvDiffH;
    this.tvDistance = tvDistance;
    this.tvHint = tvHint;
    this.tvInstAngle = tvInstAngle;
    this.tvInstDist = tvInstDist;
    this.tvInstH = tvInstH;
    this.tvOffset = tvOffset;
    this.tvPavement = tvPavement;
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
    this.tvPileZ = tvPileZ;
    this.tvRadial = tvRadial;
    this.tvStation = tvStation;
  }

  /**
   * Returns the root passed to bind, which is the view to put on screen or into a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot resolve the root element's layout_ attributes against a
   * container, so the root has no layout params until something adds it to a parent.
   */
  @NonNull
  public static ContentTunnelSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTunnelSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. That way the
    // call returns the layout's own root rather than the parent. The parent, when given, still
    // supplies layout params for that root.
    View root = inflater.inflate(R.layout.content_tunnel_survey, parent, false);
    // Attaching is done here by hand; attachToParent true with a null parent reaches addView on
    // null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated views still go through bind, so a layout resource that lacks a required ID fails
    // here just as a hand-built view tree would.
    return bind(root);
  }

  /**
   * Accepts any view, but the root must be a LinearLayout and must contain every ID below. A
   * missing view throws NullPointerException, and a root of another type throws ClassCastException
   * at the constructor call.
   */
  @NonNull
  public static ContentTunnelSurveyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block. A full success returns from inside it,
    // so the code after the block runs only when a view is missing.
    missingId: {
      // id is reassigned before each lookup so that, after a break, it still holds the ID of the
      // view that was not found; the error message depends on this.
      id = R.id.btn_reset_view;
      // Lookups run in this fixed order and stop at the first null. A layout missing several views
      // reports only the earliest one in this sequence.
      ImageButton btnResetView = ViewBindings.findChildViewById(rootView, id);
      if (btnResetView == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_center_offset;
      EditText etCenterOffset = ViewBindings.findChildViewById(rootView, id);
      if (etCenterOffset == null) {
        break missingId;
      }

      id = R.id.et_meas_x;
      EditText etMeasX = ViewBindings.findChildViewById(rootView, id);
      if (etMeasX == null) {
        break missingId;
      }

      id = R.id.et_meas_y;
      EditText etMeasY = ViewBindings.findChildViewById(rootView, id);
      if (etMeasY == null) {
        break missingId;
      }

      id = R.id.et_meas_z;
      EditText etMeasZ = ViewBindings.findChildViewById(rootView, id);
      if (etMeasZ == null) {
        break missingId;
      }

      id = R.id.et_offset;
      EditText etOffset = ViewBindings.findChildViewById(rootView, id);
      if (etOffset == null) {
        break missingId;
      }

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
        break missingId;
      }

      id = R.id.et_station;
      EditText etStation = ViewBindings.findChildViewById(rootView, id);
      if (etStation == null) {
        break missingId;
      }

      id = R.id.ll_diff;
      LinearLayout llDiff = ViewBindings.findChildViewById(rootView, id);
      if (llDiff == null) {
        break missingId;
      }

      id = R.id.ll_inverse_input;
      LinearLayout llInverseInput = ViewBindings.findChildViewById(rootView, id);
      if (llInverseInput == null) {
        break missingId;
      }

      id = R.id.ll_radial;
      LinearLayout llRadial = ViewBindings.findChildViewById(rootView, id);
      if (llRadial == null) {
        break missingId;
      }

      id = R.id.ll_row_nav;
      LinearLayout llRowNav = ViewBindings.findChildViewById(rootView, id);
      if (llRowNav == null) {
        break missingId;
      }

      id = R.id.ll_stakeout_az;
      LinearLayout llStakeoutAz = ViewBindings.findChildViewById(rootView, id);
      if (llStakeoutAz == null) {
        break missingId;
      }

      id = R.id.sp_mode;
      Spinner spMode = ViewBindings.findChildViewById(rootView, id);
      if (spMode == null) {
        break missingId;
      }

      id = R.id.spinner_tunnel;
      Spinner spinnerTunnel = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTunnel == null) {
        break missingId;
      }

      // The generic result is cast to TunnelMapView on assignment, so a view of some other class
      // under this ID throws ClassCastException instead of taking the missing-view path.
      id = R.id.tunnelView;
      TunnelMapView tunnelView = ViewBindings.findChildViewById(rootView, id);
      if (tunnelView == null) {
        break missingId;
      }

      id = R.id.tv_azimuth;
      TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuth == null) {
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

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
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

      id = R.id.tv_pavement;
      TextView tvPavement = ViewBindings.findChildViewById(rootView, id);
      if (tvPavement == null) {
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

      id = R.id.tv_radial;
      TextView tvRadial = ViewBindings.findChildViewById(rootView, id);
      if (tvRadial == null) {
        break missingId;
      }

      // Last of the 35 lookups; getting past it means every field the constructor needs is
      // present.
      id = R.id.tv_station;
      TextView tvStation = ViewBindings.findChildViewById(rootView, id);
      if (tvStation == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Long runs share a
      // type (seven EditTexts, eighteen TextViews), so two swapped views would compile and
      // silently bind to the wrong fields.
      return new ContentTunnelSurveyBinding((LinearLayout) rootView, btnResetView, btnStart,
          etCenterOffset, etMeasX, etMeasY, etMeasZ, etOffset, etPrismHeight, etStation, llDiff,
          llInverseInput, llRadial, llRowNav, llStakeoutAz, spMode, spinnerTunnel, tunnelView,
          tvAzimuth, tvDesignZ, tvDh, tvDiffAngle, tvDiffDist, tvDiffH, tvDistance, tvHint,
          tvInstAngle, tvInstDist, tvInstH, tvOffset, tvPavement, tvPileX, tvPileY, tvPileZ,
          tvRadial, tvStation);
    }
    // Converts the numeric ID into its full resource name (package:type/entry) so the message
    // names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name appended, matching the @NonNull
    // contract the fields would otherwise break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
