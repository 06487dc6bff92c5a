/*
 * Wraps the views of the content_retaining_wall_survey layout in one object whose final fields
 * hold direct references, so callers reach each input, spinner, label and the map view without
 * repeated lookups. Both inflate overloads build the view tree and hand its root to bind, which is
 * the only place an instance is created. bind fetches every required child by id in a fixed order
 * and either returns a fully filled binding or throws, so a caller never receives a binding with
 * some fields unset.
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
import com.velvono.roadapp.ui.rtk.RetainingWallMapView;

/**
 * Every public field is final and set once by the private constructor, so the references stay
 * fixed for the life of the binding; a freshly inflated layout needs a new binding from bind or
 * inflate.
 */
public final class ContentRetainingWallSurveyBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind fills it with the view it was given, cast
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field maps to the layout child with the matching id, for example btnResetView to
   * R.id.btn_reset_view and tvWallTopZ to R.id.tv_wall_top_z; the NonNull marks hold because bind
   * throws before construction if any of them is absent.
   */
  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etFillHeight;

  @NonNull
  public final EditText etOffset;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStation;

  @NonNull
  public final EditText etWallHeight;

  @NonNull
  public final LinearLayout llFillHeight;

  @NonNull
  public final LinearLayout llRowNav;

  /**
   * The view under R.id.retainingWallView must be of this class, since the local variable in bind
   * fixes the type it is read as.
   */
  @NonNull
  public final RetainingWallMapView retainingWallView;

  @NonNull
  public final Spinner spinnerSide;

  @NonNull
  public final Spinner spinnerSlope;

  @NonNull
  public final Spinner spinnerWallName;

  @NonNull
  public final Spinner spinnerWallType;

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
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  @NonNull
  public final TextView tvPileZ;

  @NonNull
  public final TextView tvStation;

  @NonNull
  public final TextView tvWallDist;

  @NonNull
  public final TextView tvWallTopDiff;

  @NonNull
  public final TextView tvWallTopZ;

  /**
   * Private so that bind is the only way in; it stores the arguments without checking them and
   * relies on bind to have found every view first.
   */
  private ContentRetainingWallSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnResetView, @NonNull ImageButton btnStart,
      @NonNull EditText etFillHeight, @NonNull EditText etOffset, @NonNull EditText etPrismHeight,
      @NonNull EditText etStation, @NonNull EditText etWallHeight,
      @NonNull LinearLayout llFillHeight, @NonNull LinearLayout llRowNav,
      @NonNull RetainingWallMapView retainingWallView, @NonNull Spinner spinnerSide,
      @NonNull Spinner spinnerSlope, @NonNull Spinner spinnerWallName,
      @NonNull Spinner spinnerWallType, @NonNull TextView tvAzimuth, @NonNull TextView tvDesignZ,
      @NonNull TextView tvDh, @NonNull TextView tvDiffAngle, @NonNull TextView tvDiffDist,
      @NonNull TextView tvDiffH, @NonNull TextView tvDistance, @NonNull TextView tvHint,
      @NonNull TextView tvInstAngle, @NonNull TextView tvInstDist, @NonNull TextView tvInstH,
      @NonNull TextView tvOffset, @NonNull TextView tvPileX, @NonNull TextView tvPileY,
      @NonNull TextView tvPileZ, @NonNull TextView tvStation, @NonNull TextView tvWallDist,
      @NonNull TextView tvWallTopDiff, @NonNull TextView tvWallTopZ) {
    this.rootView = rootView;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.etFillHeight = etFillHeight;
    this.etOffset = etOffset;
    this.etPrismHeight = etPrismHeight;
    this.etStation = etStation;
    this.etWallHeight = etWallHeight;
    this.llFillHeight = llFillHeight;
    this.llRowNav = llRowNav;
    this.retainingWallView = retainingWallView;
    this.spinnerSide = spinnerSide;
    this.spinnerSlope = spinnerSlope;
    this.spinnerWallName = spinnerWallName;
    this.spinnerWallType = spinnerWallType;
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
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
    this.tvPileZ = tvPileZ;
    this.tvStation = tvStation;
    this.tvWallDist = tvWallDist;
    this.tvWallTopDiff = tvWallTopDiff;
    this.tvWallTopZ = tvWallTopZ;
  }

  /**
   * Returns the same view bind received, so after inflate(inflater, parent, true) this is the root
   * that was added to parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no container for layout parameters and
   * stays detached, so the caller must attach getRoot itself.
   */
  @NonNull
  public static ContentRetainingWallSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRetainingWallSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that parent only supplies layout parameters; passing true would
    // make inflate return parent instead of the layout root, and bind would then search from the
    // wrong view. When attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.content_retaining_wall_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so when a child is missing the exception comes after the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any root, not only one made by inflate, as long as it is a LinearLayout holding every
   * id looked up below.
   */
  @NonNull
  public static ContentRetainingWallSurveyBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the id of the view that came
    // back null.
    int id;
    // The labeled block is a single failure exit: any null lookup breaks out to the throw, while
    // full success returns from inside, so the code after the block runs only for a missing view.
    missingId: {
      // Lookups run in this fixed order and the first null ends them; if both tv_dh and tv_hint
      // were absent, only tv_dh is reported because it is checked first.
      id = R.id.btn_reset_view;
      // findChildViewById returns its result as the declared variable type, so a view with this id
      // but of another class fails with ClassCastException at this assignment rather than giving
      // null.
      ImageButton btnResetView = ViewBindings.findChildViewById(rootView, id);
      if (btnResetView == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_fill_height;
      EditText etFillHeight = ViewBindings.findChildViewById(rootView, id);
      if (etFillHeight == null) {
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

      id = R.id.et_wall_height;
      EditText etWallHeight = ViewBindings.findChildViewById(rootView, id);
      if (etWallHeight == null) {
        break missingId;
      }

      id = R.id.ll_fill_height;
      LinearLayout llFillHeight = ViewBindings.findChildViewById(rootView, id);
      if (llFillHeight == null) {
        break missingId;
      }

      id = R.id.ll_row_nav;
      LinearLayout llRowNav = ViewBindings.findChildViewById(rootView, id);
      if (llRowNav == null) {
        break missingId;
      }

      id = R.id.retainingWallView;
      RetainingWallMapView retainingWallView = ViewBindings.findChildViewById(rootView, id);
      if (retainingWallView == null) {
        break missingId;
      }

      id = R.id.spinner_side;
      Spinner spinnerSide = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSide == null) {
        break missingId;
      }

      id = R.id.spinner_slope;
      Spinner spinnerSlope = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSlope == null) {
        break missingId;
      }

      id = R.id.spinner_wall_name;
      Spinner spinnerWallName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWallName == null) {
        break missingId;
      }

      id = R.id.spinner_wall_type;
      Spinner spinnerWallType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWallType == null) {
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

      id = R.id.tv_wall_dist;
      TextView tvWallDist = ViewBindings.findChildViewById(rootView, id);
      if (tvWallDist == null) {
        break missingId;
      }

      id = R.id.tv_wall_top_diff;
      TextView tvWallTopDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvWallTopDiff == null) {
        break missingId;
      }

      // This is the last of the 33 lookups, so reaching the return means every child was found.
      id = R.id.tv_wall_top_z;
      TextView tvWallTopZ = ViewBindings.findChildViewById(rootView, id);
      if (tvWallTopZ == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all children are found, so a root of another class
      // that holds every id throws ClassCastException instead of the missing-view error.
      return new ContentRetainingWallSurveyBinding((LinearLayout) rootView, btnResetView, btnStart,
          etFillHeight, etOffset, etPrismHeight, etStation, etWallHeight, llFillHeight, llRowNav,
          retainingWallView, spinnerSide, spinnerSlope, spinnerWallName, spinnerWallType, tvAzimuth,
          tvDesignZ, tvDh, tvDiffAngle, tvDiffDist, tvDiffH, tvDistance, tvHint, tvInstAngle,
          tvInstDist, tvInstH, tvOffset, tvPileX, tvPileY, tvPileZ, tvStation, tvWallDist,
          tvWallTopDiff, tvWallTopZ);
    }
    // getResourceName gives the full "package:type/entry" form, so a missing tv_hint reports
    // "com.velvono.roadapp:id/tv_hint".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown although nothing was dereferenced, so code handling a
    // layout mismatch must catch that type; the message is the fixed prefix followed by the
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
