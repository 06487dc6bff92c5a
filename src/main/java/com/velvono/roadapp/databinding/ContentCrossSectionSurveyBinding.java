/*
 * Binds the views of the content_cross_section_survey layout to typed final fields. inflate loads
 * the layout, optionally under a parent, and passes the root to bind, which looks up twenty-eight
 * required child views by resource ID in a fixed order starting at btn_reset_view. Only bind calls
 * the private constructor, and only once all lookups have found a view, so every field is non-null
 * and never reassigned. The first lookup that finds nothing ends the walk with a
 * NullPointerException naming that ID. getRoot returns the root LinearLayout.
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
import com.velvono.roadapp.ui.rtk.CrossSectionMapView;

public final class ContentCrossSectionSurveyBinding implements ViewBinding {
  /**
   * The root passed to bind and cast there to LinearLayout. A layout whose root element is another
   * type makes bind throw ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  /**
   * Custom view type. A layout entry with this ID but another class makes the assignment in bind
   * throw ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final CrossSectionMapView crossSectionView;

  @NonNull
  public final EditText etMeasX;

  @NonNull
  public final EditText etMeasY;

  @NonNull
  public final EditText etMeasZ;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStation;

  @NonNull
  public final LinearLayout llInverseInput;

  @NonNull
  public final LinearLayout llRowNav;

  /**
   * One of two Spinner fields. spMode and spinnerSlope are told apart only by their IDs sp_mode
   * and spinner_slope, so the two lookups in bind depend on those IDs staying distinct.
   */
  @NonNull
  public final Spinner spMode;

  @NonNull
  public final Spinner spinnerSlope;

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

  /**
   * Copies each argument into its field unchecked. bind has already rejected nulls, which is why
   * the constructor is private.
   */
  private ContentCrossSectionSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnResetView, @NonNull ImageButton btnStart,
      @NonNull CrossSectionMapView crossSectionView, @NonNull EditText etMeasX,
      @NonNull EditText etMeasY, @NonNull EditText etMeasZ, @NonNull EditText etPrismHeight,
      @NonNull EditText etStation, @NonNull LinearLayout llInverseInput,
      @NonNull LinearLayout llRowNav, @NonNull Spinner spMode, @NonNull Spinner spinnerSlope,
      @NonNull TextView tvAzimuth, @NonNull TextView tvDesignZ, @NonNull TextView tvDh,
      @NonNull TextView tvDiffAngle, @NonNull TextView tvDiffDist, @NonNull TextView tvDiffH,
      @NonNull TextView tvDistance, @NonNull TextView tvHint, @NonNull TextView tvInstAngle,
      @NonNull TextView tvInstDist, @NonNull TextView tvInstH, @NonNull TextView tvOffset,
      @NonNull TextView tvPileX, @NonNull TextView tvPileY, @NonNull TextView tvPileZ,
      @NonNull TextView tvStation) {
    this.rootView = rootView;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.crossSectionView = crossSectionView;
    this.etMeasX = etMeasX;
    this.etMeasY = etMeasY;
    this.etMeasZ = etMeasZ;
    this.etPrismHeight = etPrismHeight;
    this.etStation = etStation;
    this.llInverseInput = llInverseInput;
    this.llRowNav = llRowNav;
    this.spMode = spMode;
    this.spinnerSlope = spinnerSlope;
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
  }

  /**
   * Returns the LinearLayout given to bind, narrower than the View type ViewBinding declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater creates no LayoutParams from the root element's layout
   * attributes, and nothing is attached. The caller adds the root to a container.
   */
  @NonNull
  public static ContentCrossSectionSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when present, only supplies LayoutParams to the inflater. Attaching is kept apart so
   * bind receives the layout's root rather than the parent that an attaching inflate would return.
   */
  @NonNull
  public static ContentCrossSectionSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_cross_section_survey, parent, false);
    // A true attachToParent needs a non-null parent, which is dereferenced here before any view is
    // bound.
    if (attachToParent) {
      parent.addView(root);
    }
    // Bound after attaching, so a missing view leaves the root already added to parent when the
    // exception is thrown.
    return bind(root);
  }

  /**
   * Returns a binding only if all twenty-eight lookups succeed. Otherwise no instance is built and
   * the exception carries the first missing ID.
   */
  @NonNull
  public static ContentCrossSectionSurveyBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so it still names the failing view after control leaves the
    // block.
    int id;
    // A break from any lookup skips the return and lands on the error path, so only the first
    // absent view is reported. With et_meas_y and tv_hint both missing, the walk stops at
    // et_meas_y and the message names just that one.
    missingId: {
      id = R.id.btn_reset_view;
      // findChildViewById searches beneath rootView, not rootView itself, and returns null if
      // rootView is not a ViewGroup. A bare view therefore fails at this first lookup with
      // btn_reset_view in the message.
      ImageButton btnResetView = ViewBindings.findChildViewById(rootView, id);
      if (btnResetView == null) {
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

      // The three measurement fields are looked up in X, Y, Z order. A missing one stops the walk
      // before the others are checked.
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

      id = R.id.ll_inverse_input;
      LinearLayout llInverseInput = ViewBindings.findChildViewById(rootView, id);
      if (llInverseInput == null) {
        break missingId;
      }

      id = R.id.ll_row_nav;
      LinearLayout llRowNav = ViewBindings.findChildViewById(rootView, id);
      if (llRowNav == null) {
        break missingId;
      }

      id = R.id.sp_mode;
      Spinner spMode = ViewBindings.findChildViewById(rootView, id);
      if (spMode == null) {
        break missingId;
      }

      id = R.id.spinner_slope;
      Spinner spinnerSlope = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSlope == null) {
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

      // Argument order must match the constructor's parameters. With so many TextView parameters,
      // a swap would compile yet wire the wrong views.
      return new ContentCrossSectionSurveyBinding((LinearLayout) rootView, btnResetView, btnStart,
          crossSectionView, etMeasX, etMeasY, etMeasZ, etPrismHeight, etStation, llInverseInput,
          llRowNav, spMode, spinnerSlope, tvAzimuth, tvDesignZ, tvDh, tvDiffAngle, tvDiffDist,
          tvDiffH, tvDistance, tvHint, tvInstAngle, tvInstDist, tvInstH, tvOffset, tvPileX,
          tvPileY, tvPileZ, tvStation);
    }
    // getResourceName returns the full "package:type/entry" name, for example
    // "com.velvono.roadapp:id/tv_station", to identify the missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The constructor is never reached once the block has been left, so no partly built binding
    // escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
