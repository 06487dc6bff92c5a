/*
 * Binds the views of the content_area_stake_survey layout to typed fields, so callers can reach
 * each widget without looking it up by ID themselves. Callers use one of the two inflate methods,
 * or call bind on a view that is already inflated; both routes end in bind. Bind looks up every
 * required child by resource ID in a fixed order and passes all of them to the private
 * constructor. If any lookup returns null, it stops at once and throws, so a binding never exists
 * with some views missing. All fields are final and set once in that constructor, and there is no
 * other shared state.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

/**
 * Implements ViewBinding through getRoot, and holds one public final field for each child view of
 * the layout that has an ID. Instances only come from bind, so every field is non-null while the
 * object is alive.
 */
public final class ContentAreaStakeSurveyBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. Its type is LinearLayout because bind casts the view it
   * is given to that type before building the binding.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Button and ImageButton fields come from bind's lookups of the matching btn_ IDs. Bind
   * reads them as the declared type, so a layout change that swaps a Button for another view type
   * fails in bind with a ClassCastException, not the missing-view exception.
   */
  @NonNull
  public final Button btnAddPoint;

  @NonNull
  public final Button btnCaptureA;

  @NonNull
  public final Button btnCaptureB;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final Button btnSaveArea;

  @NonNull
  public final Button btnSelectA;

  @NonNull
  public final Button btnSelectB;

  @NonNull
  public final ImageButton btnStart;

  /**
   * The EditText fields follow the same rule: each is found under its et_ ID, and the binding
   * holds a reference to the live widget, not a copy of its text. Reading the text therefore
   * always gives what the user has typed at that moment.
   */
  @NonNull
  public final EditText etAreaAx;

  @NonNull
  public final EditText etAreaAy;

  @NonNull
  public final EditText etAreaAz;

  @NonNull
  public final EditText etAreaBx;

  @NonNull
  public final EditText etAreaBy;

  @NonNull
  public final EditText etAreaBz;

  @NonNull
  public final EditText etAreaEdge;

  @NonNull
  public final EditText etAreaLength;

  @NonNull
  public final EditText etAreaRadius;

  @NonNull
  public final EditText etAreaSides;

  @NonNull
  public final EditText etAreaSlopeP;

  @NonNull
  public final EditText etAreaSlopeQ;

  @NonNull
  public final EditText etAreaWidth;

  @NonNull
  public final EditText etPrismHeight;

  /**
   * The four LinearLayout containers are looked up directly from the root, like every other field.
   * Bind does not check that a container holds any particular children.
   */
  @NonNull
  public final LinearLayout llAreaPoints;

  @NonNull
  public final LinearLayout llCircle;

  @NonNull
  public final LinearLayout llPolygon;

  @NonNull
  public final LinearLayout llQuad;

  /**
   * Typed as the project's PlaneMapView. Bind's lookup assigns the found view to this type, so the
   * view with ID mapView in the layout must be that class or a subclass.
   */
  @NonNull
  public final PlaneMapView mapView;

  @NonNull
  public final Spinner spAreaShape;

  @NonNull
  public final Spinner spCircleMode;

  @NonNull
  public final Spinner spSide;

  /**
   * Found separately from llAreaPoints. Bind fails if either one is absent, whatever the nesting
   * between the two in the layout.
   */
  @NonNull
  public final ScrollView svAreaPoints;

  /**
   * The TextView fields are filled in bind in the order they are declared here. A missing one
   * stops the lookups at that point, and no later ones are tried.
   */
  @NonNull
  public final TextView tvAreaElevDiff;

  @NonNull
  public final TextView tvAreaLength;

  @NonNull
  public final TextView tvAreaOffset;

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
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  @NonNull
  public final TextView tvPileZ;

  @NonNull
  public final TextView tvRadiusLabel;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  /**
   * Private, so bind is the only way to build an instance, and bind only calls this after every
   * lookup has returned non-null. The parameters are matched by position. Many share a type, so
   * passing two TextViews in swapped order would compile without error and bind each field to the
   * wrong widget.
   */
  private ContentAreaStakeSurveyBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddPoint,
      @NonNull Button btnCaptureA, @NonNull Button btnCaptureB,
      @NonNull ImageButton btnResetView, @NonNull Button btnSaveArea, @NonNull Button btnSelectA,
      @NonNull Button btnSelectB, @NonNull ImageButton btnStart, @NonNull EditText etAreaAx,
      @NonNull EditText etAreaAy, @NonNull EditText etAreaAz, @NonNull EditText etAreaBx,
      @NonNull EditText etAreaBy, @NonNull EditText etAreaBz, @NonNull EditText etAreaEdge,
      @NonNull EditText etAreaLength, @NonNull EditText etAreaRadius, @NonNull EditText etAreaSides,
      @NonNull EditText etAreaSlopeP, @NonNull EditText etAreaSlopeQ, @NonNull EditText etAreaWidth,
      @NonNull EditText etPrismHeight, @NonNull LinearLayout llAreaPoints,
      @NonNull LinearLayout llCircle, @NonNull LinearLayout llPolygon, @NonNull LinearLayout llQuad,
      @NonNull PlaneMapView mapView, @NonNull Spinner spAreaShape, @NonNull Spinner spCircleMode,
      @NonNull Spinner spSide, @NonNull ScrollView svAreaPoints, @NonNull TextView tvAreaElevDiff,
      @NonNull TextView tvAreaLength, @NonNull TextView tvAreaOffset, @NonNull TextView tvAzimuth,
      @NonNull TextView tvDh, @NonNull TextView tvDiffAngle, @NonNull TextView tvDiffDist,
      @NonNull TextView tvDiffH, @NonNull TextView tvDistance, @NonNull TextView tvH,
      @NonNull TextView tvInstAngle, @NonNull TextView tvInstDist, @NonNull TextView tvInstH,
      @NonNull TextView tvPileX, @NonNull TextView tvPileY, @NonNull TextView tvPileZ,
      @NonNull TextView tvRadiusLabel, @NonNull TextView tvStatus, @NonNull TextView tvX,
      @NonNull TextView tvY) {
    // Plain field assignments with no validation. Non-null status relies entirely on the checks in
    // bind.
    this.rootView = rootView;
    this.btnAddPoint = btnAddPoint;
    this.btnCaptureA = btnCaptureA;
    this.btnCaptureB = btnCaptureB;
    this.btnResetView = btnResetView;
    this.btnSaveArea = btnSaveArea;
    this.btnSelectA = btnSelectA;
    this.btnSelectB = btnSelectB;
    this.btnStart = btnStart;
    this.etAreaAx = etAreaAx;
    this.etAreaAy = etAreaAy;
    this.etAreaAz = etAreaAz;
    this.etAreaBx = etAreaBx;
    this.etAreaBy = etAreaBy;
    this.etAreaBz = etAreaBz;
    this.etAreaEdge = etAreaEdge;
    this.etAreaLength = etAreaLength;
    this.etAreaRadius = etAreaRadius;
    this.etAreaSides = etAreaSides;
    this.etAreaSlopeP = etAreaSlopeP;
    this.etAreaSlopeQ = etAreaSlopeQ;
    this.etAreaWidth = etAreaWidth;
    this.etPrismHeight = etPrismHeight;
    this.llAreaPoints = llAreaPoints;
    this.llCircle = llCircle;
    this.llPolygon = llPolygon;
    this.llQuad = llQuad;
    this.mapView = mapView;
    this.spAreaShape = spAreaShape;
    this.spCircleMode = spCircleMode;
    this.spSide = spSide;
    this.svAreaPoints = svAreaPoints;
    this.tvAreaElevDiff = tvAreaElevDiff;
    this.tvAreaLength = tvAreaLength;
    this.tvAreaOffset = tvAreaOffset;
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
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
    this.tvPileZ = tvPileZ;
    this.tvRadiusLabel = tvRadiusLabel;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
    this.tvY = tvY;
  }

  /**
   * Returns the root LinearLayout that was handed to bind, so it is the same view the binding was
   * built from.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The caller must add the returned root to a view
   * hierarchy itself.
   */
  @NonNull
  public static ContentAreaStakeSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because the root is added through
   * parent.addView. With attachToParent false, parent may be null and is only passed on to the
   * inflater.
   */
  @NonNull
  public static ContentAreaStakeSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching is wanted, so that the inflated root itself
    // is returned, not the parent. A non-null parent still lets the inflater build layout params
    // for the root.
    View root = inflater.inflate(R.layout.content_area_stake_survey, parent, false);
    // Attaches by hand after inflating, and before bind runs. If bind then throws, the root has
    // already been added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and binding share the same lookup path, so a missing view fails here exactly as it
    // would for a direct bind call.
    return bind(root);
  }

  /**
   * Validates the layout and builds the binding in a single pass. It returns only when every
   * required ID resolves; otherwise it throws. The given view must be a LinearLayout, or the final
   * cast fails after all lookups succeed.
   */
  @NonNull
  public static ContentAreaStakeSurveyBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and updated before each lookup. After a break it still
    // holds the ID that failed, which the error message after the block uses.
    int id;
    // Each lookup breaks out of this labeled block on null, skipping the return at the end of the
    // block. Control then falls through to the throw, so reaching the code after the block always
    // means a view was missing.
    missingId: {
      // Lookups run in field order. For example, if the first seven IDs resolve but btn_start does
      // not, id is set to R.id.btn_start, the null check breaks, and no et_, ll_, sp_ or tv_ IDs
      // are tried.
      id = R.id.btn_add_point;
      Button btnAddPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPoint == null) {
        break missingId;
      }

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

      id = R.id.btn_save_area;
      Button btnSaveArea = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveArea == null) {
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

      id = R.id.et_area_ax;
      EditText etAreaAx = ViewBindings.findChildViewById(rootView, id);
      if (etAreaAx == null) {
        break missingId;
      }

      id = R.id.et_area_ay;
      EditText etAreaAy = ViewBindings.findChildViewById(rootView, id);
      if (etAreaAy == null) {
        break missingId;
      }

      id = R.id.et_area_az;
      EditText etAreaAz = ViewBindings.findChildViewById(rootView, id);
      if (etAreaAz == null) {
        break missingId;
      }

      id = R.id.et_area_bx;
      EditText etAreaBx = ViewBindings.findChildViewById(rootView, id);
      if (etAreaBx == null) {
        break missingId;
      }

      id = R.id.et_area_by;
      EditText etAreaBy = ViewBindings.findChildViewById(rootView, id);
      if (etAreaBy == null) {
        break missingId;
      }

      id = R.id.et_area_bz;
      EditText etAreaBz = ViewBindings.findChildViewById(rootView, id);
      if (etAreaBz == null) {
        break missingId;
      }

      id = R.id.et_area_edge;
      EditText etAreaEdge = ViewBindings.findChildViewById(rootView, id);
      if (etAreaEdge == null) {
        break missingId;
      }

      id = R.id.et_area_length;
      EditText etAreaLength = ViewBindings.findChildViewById(rootView, id);
      if (etAreaLength == null) {
        break missingId;
      }

      id = R.id.et_area_radius;
      EditText etAreaRadius = ViewBindings.findChildViewById(rootView, id);
      if (etAreaRadius == null) {
        break missingId;
      }

      id = R.id.et_area_sides;
      EditText etAreaSides = ViewBindings.findChildViewById(rootView, id);
      if (etAreaSides == null) {
        break missingId;
      }

      id = R.id.et_area_slope_p;
      EditText etAreaSlopeP = ViewBindings.findChildViewById(rootView, id);
      if (etAreaSlopeP == null) {
        break missingId;
      }

      id = R.id.et_area_slope_q;
      EditText etAreaSlopeQ = ViewBindings.findChildViewById(rootView, id);
      if (etAreaSlopeQ == null) {
        break missingId;
      }

      id = R.id.et_area_width;
      EditText etAreaWidth = ViewBindings.findChildViewById(rootView, id);
      if (etAreaWidth == null) {
        break missingId;
      }

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
        break missingId;
      }

      id = R.id.ll_area_points;
      LinearLayout llAreaPoints = ViewBindings.findChildViewById(rootView, id);
      if (llAreaPoints == null) {
        break missingId;
      }

      id = R.id.ll_circle;
      LinearLayout llCircle = ViewBindings.findChildViewById(rootView, id);
      if (llCircle == null) {
        break missingId;
      }

      id = R.id.ll_polygon;
      LinearLayout llPolygon = ViewBindings.findChildViewById(rootView, id);
      if (llPolygon == null) {
        break missingId;
      }

      id = R.id.ll_quad;
      LinearLayout llQuad = ViewBindings.findChildViewById(rootView, id);
      if (llQuad == null) {
        break missingId;
      }

      // This ID is written in camel case, unlike the snake-case IDs around it. The field name and
      // the layout must keep this exact spelling for the lookup to succeed.
      id = R.id.mapView;
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.sp_area_shape;
      Spinner spAreaShape = ViewBindings.findChildViewById(rootView, id);
      if (spAreaShape == null) {
        break missingId;
      }

      id = R.id.sp_circle_mode;
      Spinner spCircleMode = ViewBindings.findChildViewById(rootView, id);
      if (spCircleMode == null) {
        break missingId;
      }

      id = R.id.sp_side;
      Spinner spSide = ViewBindings.findChildViewById(rootView, id);
      if (spSide == null) {
        break missingId;
      }

      // The ScrollView is required here even though llAreaPoints has already been found. Removing
      // the ScrollView from the layout makes bind throw even if the inner list remains.
      id = R.id.sv_area_points;
      ScrollView svAreaPoints = ViewBindings.findChildViewById(rootView, id);
      if (svAreaPoints == null) {
        break missingId;
      }

      id = R.id.tv_area_elev_diff;
      TextView tvAreaElevDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaElevDiff == null) {
        break missingId;
      }

      id = R.id.tv_area_length;
      TextView tvAreaLength = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaLength == null) {
        break missingId;
      }

      id = R.id.tv_area_offset;
      TextView tvAreaOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaOffset == null) {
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

      id = R.id.tv_radius_label;
      TextView tvRadiusLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRadiusLabel == null) {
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

      // Reached only when all lookups returned non-null. The cast of rootView is the last check,
      // and it fails with ClassCastException if the root is not a LinearLayout.
      return new ContentAreaStakeSurveyBinding((LinearLayout) rootView, btnAddPoint, btnCaptureA,
          btnCaptureB, btnResetView, btnSaveArea, btnSelectA, btnSelectB, btnStart, etAreaAx,
          etAreaAy, etAreaAz, etAreaBx, etAreaBy, etAreaBz, etAreaEdge, etAreaLength, etAreaRadius,
          etAreaSides, etAreaSlopeP, etAreaSlopeQ, etAreaWidth, etPrismHeight, llAreaPoints,
          llCircle, llPolygon, llQuad, mapView, spAreaShape, spCircleMode, spSide, svAreaPoints,
          tvAreaElevDiff, tvAreaLength, tvAreaOffset, tvAzimuth, tvDh, tvDiffAngle, tvDiffDist,
          tvDiffH, tvDistance, tvH, tvInstAngle, tvInstDist, tvInstH, tvPileX, tvPileY, tvPileZ,
          tvRadiusLabel, tvStatus, tvX, tvY);
    }
    // Turns the numeric ID into its resource name, in package:id/entry form, so the message shows
    // which view was missing, for example one ending in id/btn_start.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name attached. Callers of inflate see the
    // same exception, since inflate delegates to bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
