/*
 * Holds typed references to the views of the content_point_stake_survey layout, so callers reach
 * them through fields instead of id lookups. A caller either inflates the layout through one of
 * the two inflate methods, which both end in bind, or passes an already inflated root straight to
 * bind. bind resolves every required child by id and hands them all, with the root cast to
 * LinearLayout, to the private constructor. If any one is absent it throws instead of returning a
 * partial binding. The resulting object only keeps these references and exposes the root through
 * getRoot.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

public final class ContentPointStakeSurveyBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. bind casts the passed root to LinearLayout, so a root of any
   * other type fails with ClassCastException before this is set.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is assigned once in the constructor. Because bind returns only after
   * every lookup has succeeded, each field is non-null on any instance it produces.
   */
  @NonNull
  public final Button btnControlPoint;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStakeX;

  @NonNull
  public final EditText etStakeY;

  @NonNull
  public final EditText etStakeZ;

  @NonNull
  public final ListView lvStakePoints;

  @NonNull
  public final PlaneMapView mapView;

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
  public final TextView tvH;

  @NonNull
  public final TextView tvInstAngle;

  @NonNull
  public final TextView tvInstDist;

  @NonNull
  public final TextView tvInstH;

  @NonNull
  public final TextView tvMeasureInfo;

  @NonNull
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  @NonNull
  public final TextView tvPileZ;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  /**
   * Private, so instances come only from bind; it stores its arguments without checking them and
   * relies on bind's null checks.
   */
  private ContentPointStakeSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnControlPoint, @NonNull Button btnImport,
      @NonNull ImageButton btnResetView, @NonNull ImageButton btnStart,
      @NonNull EditText etPrismHeight, @NonNull EditText etStakeX, @NonNull EditText etStakeY,
      @NonNull EditText etStakeZ, @NonNull ListView lvStakePoints, @NonNull PlaneMapView mapView,
      @NonNull TextView tvAzimuth, @NonNull TextView tvDh, @NonNull TextView tvDiffAngle,
      @NonNull TextView tvDiffDist, @NonNull TextView tvDiffH, @NonNull TextView tvDistance,
      @NonNull TextView tvH, @NonNull TextView tvInstAngle, @NonNull TextView tvInstDist,
      @NonNull TextView tvInstH, @NonNull TextView tvMeasureInfo, @NonNull TextView tvPileX,
      @NonNull TextView tvPileY, @NonNull TextView tvPileZ, @NonNull TextView tvStatus,
      @NonNull TextView tvX, @NonNull TextView tvY) {
    this.rootView = rootView;
    this.btnControlPoint = btnControlPoint;
    this.btnImport = btnImport;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.etPrismHeight = etPrismHeight;
    this.etStakeX = etStakeX;
    this.etStakeY = etStakeY;
    this.etStakeZ = etStakeZ;
    this.lvStakePoints = lvStakePoints;
    this.mapView = mapView;
    this.tvAzimuth = tvAzimuth;
    this.tvDh = tvDh;
    this.tvDiffAngle = tvDiffAngle;
    this.tvDiffDist = tvDiffDist;
    this.tvDiffH = tvDiffH;
    this.tvDistance = tvDistance;
    this.tvH = tvH;
    this.tvInstAngle = tvInstAngle;
    this.tvInstDist = tvInstDist;
    this.tvInstH = tvInstH;
    this.tvMeasureInfo = tvMeasureInfo;
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
    this.tvPileZ = tvPileZ;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
    this.tvY = tvY;
  }

  /**
   * Returns the same root view that bind received, not a copy, so callers can hand it to
   * setContentView or to a parent directly.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPointStakeSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPointStakeSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with false, so the parent is used only to build the root's layout params.
    // Attaching is done by hand below, which keeps the returned view the layout root rather than
    // the parent.
    View root = inflater.inflate(R.layout.content_point_stake_survey, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not it was attached, the root is checked and wrapped by bind, so a layout missing
    // a required id throws here.
    return bind(root);
  }

  /**
   * Accepts any already inflated view with this layout's structure. Lookups search rootView's
   * descendants by id, and each one must succeed for a binding to be returned.
   */
  @NonNull
  public static ContentPointStakeSurveyBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    // Labeled block: the only normal exit is the return at its end. Any break skips the remaining
    // lookups and falls through to the error path below.
    missingId: {
      // Lookups run in this fixed order, so the error names the first absent id in it. For
      // example, if btn_import and tv_y are both missing, the break happens at btn_import and the
      // message reports only that one.
      id = R.id.btn_control_point;
      Button btnControlPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnControlPoint == null) {
        break missingId;
      }

      id = R.id.btn_import;
      Button btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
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

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
        break missingId;
      }

      id = R.id.et_stake_x;
      EditText etStakeX = ViewBindings.findChildViewById(rootView, id);
      if (etStakeX == null) {
        break missingId;
      }

      id = R.id.et_stake_y;
      EditText etStakeY = ViewBindings.findChildViewById(rootView, id);
      if (etStakeY == null) {
        break missingId;
      }

      id = R.id.et_stake_z;
      EditText etStakeZ = ViewBindings.findChildViewById(rootView, id);
      if (etStakeZ == null) {
        break missingId;
      }

      id = R.id.lv_stake_points;
      ListView lvStakePoints = ViewBindings.findChildViewById(rootView, id);
      if (lvStakePoints == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The result is assigned to a PlaneMapView variable, so a view with this id but of another
      // type fails with ClassCastException rather than causing a null break.
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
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

      id = R.id.tv_measure_info;
      TextView tvMeasureInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasureInfo == null) {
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

      // Every view is confirmed present at this point. The root is cast rather than looked up,
      // since it is the layout's top element itself.
      return new ContentPointStakeSurveyBinding((LinearLayout) rootView, btnControlPoint, btnImport,
          btnResetView, btnStart, etPrismHeight, etStakeX, etStakeY, etStakeZ, lvStakePoints,
          mapView, tvAzimuth, tvDh, tvDiffAngle, tvDiffDist, tvDiffH, tvDistance, tvH, tvInstAngle,
          tvInstDist, tvInstH, tvMeasureInfo, tvPileX, tvPileY, tvPileZ, tvStatus, tvX, tvY);
    }
    // Converts the numeric id kept from the failed lookup into its resource name, giving a
    // readable message such as one naming tv_status.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, so callers see the same unchecked type
    // whichever id is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
