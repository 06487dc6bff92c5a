/*
 * Holds typed references to the views of the content_area_stake layout, so calling code can reach
 * each button, text field, spinner, label and map view without repeated id lookups. Either inflate
 * method builds the layout from R.layout.content_area_stake and hands the root to bind. Bind then
 * resolves every required child by its R.id constant in a fixed order. An instance is built only
 * when all lookups succeed, so each public field is set once and is non-null for the life of the
 * object. A single absent view stops binding with a NullPointerException that names that id.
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
 * Implements ViewBinding so that generic code can ask any binding for its root through getRoot.
 * Instances come only from the static inflate and bind factories, because the constructor is
 * private.
 */
public final class ContentAreaStakeBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy. It is typed as LinearLayout because bind casts the view it
   * receives to that class, and getRoot returns this exact object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and is filled once by the constructor with the view that bind
   * found for the matching R.id. Holding the binding therefore keeps the whole view tree
   * reachable, and callers read these fields directly instead of calling findViewById.
   */
  @NonNull
  public final Button btnAddPoint;

  @NonNull
  public final Button btnCaptureA;

  @NonNull
  public final Button btnCaptureB;

  @NonNull
  public final ImageButton btnImu;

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
   * The EditText fields hold whatever text the user types. This class neither reads nor checks
   * that text, so parsing and validating the entered numbers belong to the code that uses the
   * binding.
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
  public final EditText etPoleHeight;

  @NonNull
  public final ImageView ivDiffSource;

  @NonNull
  public final ImageView ivRtkStatus;

  @NonNull
  public final ImageView ivSatellite;

  /**
   * The LinearLayout fields are containers found by id like any other view. This class never
   * changes their visibility, so showing or hiding these groups is left to callers.
   */
  @NonNull
  public final LinearLayout llAreaPoints;

  @NonNull
  public final LinearLayout llCircle;

  @NonNull
  public final LinearLayout llInstrumentSelector;

  @NonNull
  public final LinearLayout llPoleHeight;

  @NonNull
  public final LinearLayout llPolygon;

  @NonNull
  public final LinearLayout llQuad;

  @NonNull
  public final LinearLayout llSide;

  /**
   * mapView is typed as PlaneMapView, so the view carrying R.id.mapView must be that class or a
   * subclass. A view of another type fails with ClassCastException when bind assigns it to this
   * type.
   */
  @NonNull
  public final PlaneMapView mapView;

  /**
   * Spinners are stored as found in the layout. Any adapter or selection listener must be attached
   * by the caller after binding.
   */
  @NonNull
  public final Spinner spAreaShape;

  @NonNull
  public final Spinner spCircleMode;

  @NonNull
  public final Spinner spSide;

  @NonNull
  public final ScrollView svAreaPoints;

  @NonNull
  public final TextView tvAreaElevDiff;

  @NonNull
  public final TextView tvAreaLength;

  @NonNull
  public final TextView tvAreaOffset;

  @NonNull
  public final TextView tvDiffSource;

  @NonNull
  public final TextView tvH;

  @NonNull
  public final TextView tvInstrumentName;

  @NonNull
  public final TextView tvInstrumentStatus;

  @NonNull
  public final TextView tvRadiusLabel;

  @NonNull
  public final TextView tvRtkStatus;

  @NonNull
  public final TextView tvSatelliteCount;

  @NonNull
  public final TextView tvSideLabel;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  /**
   * Stores the views in the order bind passes them. The parameter list here and the argument list
   * in bind must stay aligned one to one: many parameters share a type, so a swapped pair would
   * still compile while wiring the wrong view to a field.
   */
  private ContentAreaStakeBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddPoint,
      @NonNull Button btnCaptureA, @NonNull Button btnCaptureB, @NonNull ImageButton btnImu,
      @NonNull ImageButton btnResetView, @NonNull Button btnSaveArea, @NonNull Button btnSelectA,
      @NonNull Button btnSelectB, @NonNull ImageButton btnStart, @NonNull EditText etAreaAx,
      @NonNull EditText etAreaAy, @NonNull EditText etAreaAz, @NonNull EditText etAreaBx,
      @NonNull EditText etAreaBy, @NonNull EditText etAreaBz, @NonNull EditText etAreaEdge,
      @NonNull EditText etAreaLength, @NonNull EditText etAreaRadius, @NonNull EditText etAreaSides,
      @NonNull EditText etAreaSlopeP, @NonNull EditText etAreaSlopeQ, @NonNull EditText etAreaWidth,
      @NonNull EditText etPoleHeight, @NonNull ImageView ivDiffSource,
      @NonNull ImageView ivRtkStatus, @NonNull ImageView ivSatellite,
      @NonNull LinearLayout llAreaPoints, @NonNull LinearLayout llCircle,
      @NonNull LinearLayout llInstrumentSelector, @NonNull LinearLayout llPoleHeight,
      @NonNull LinearLayout llPolygon, @NonNull LinearLayout llQuad, @NonNull LinearLayout llSide,
      @NonNull PlaneMapView mapView, @NonNull Spinner spAreaShape, @NonNull Spinner spCircleMode,
      @NonNull Spinner spSide, @NonNull ScrollView svAreaPoints, @NonNull TextView tvAreaElevDiff,
      @NonNull TextView tvAreaLength, @NonNull TextView tvAreaOffset,
      @NonNull TextView tvDiffSource, @NonNull TextView tvH, @NonNull TextView tvInstrumentName,
      @NonNull TextView tvInstrumentStatus, @NonNull TextView tvRadiusLabel,
      @NonNull TextView tvRtkStatus, @NonNull TextView tvSatelliteCount,
      @NonNull TextView tvSideLabel, @NonNull TextView tvStatus, @NonNull TextView tvX,
      @NonNull TextView tvY) {
    this.rootView = rootView;
    this.btnAddPoint = btnAddPoint;
    this.btnCaptureA = btnCaptureA;
    this.btnCaptureB = btnCaptureB;
    this.btnImu = btnImu;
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
    this.etPoleHeight = etPoleHeight;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.llAreaPoints = llAreaPoints;
    this.llCircle = llCircle;
    this.llInstrumentSelector = llInstrumentSelector;
    this.llPoleHeight = llPoleHeight;
    this.llPolygon = llPolygon;
    this.llQuad = llQuad;
    this.llSide = llSide;
    this.mapView = mapView;
    this.spAreaShape = spAreaShape;
    this.spCircleMode = spCircleMode;
    this.spSide = spSide;
    this.svAreaPoints = svAreaPoints;
    this.tvAreaElevDiff = tvAreaElevDiff;
    this.tvAreaLength = tvAreaLength;
    this.tvAreaOffset = tvAreaOffset;
    this.tvDiffSource = tvDiffSource;
    this.tvH = tvH;
    this.tvInstrumentName = tvInstrumentName;
    this.tvInstrumentStatus = tvInstrumentStatus;
    this.tvRadiusLabel = tvRadiusLabel;
    this.tvRtkStatus = tvRtkStatus;
    this.tvSatelliteCount = tvSatelliteCount;
    this.tvSideLabel = tvSideLabel;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
    this.tvY = tvY;
  }

  /**
   * Returns the same root that bind received, so an activity can pass it to setContentView or a
   * fragment can return it from onCreateView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach. Without a parent, the root's layout
   * parameters have no container to be resolved against, so callers add the root to a container
   * themselves.
   */
  @NonNull
  public static ContentAreaStakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it, optionally adding the root to parent. When attachToParent is
   * true, parent must be non-null, because the root is added through parent.addView.
   */
  @NonNull
  public static ContentAreaStakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters for the
    // root from parent, while the check below handles attaching. The inflater therefore returns
    // the layout root rather than parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.content_area_stake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a layout missing a required id throws only once the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Resolves each required child of rootView in field order and builds the binding. It can also
   * wrap a view inflated elsewhere, as long as its subtree contains every id. The first lookup
   * that returns null ends the search, so with both tv_x and tv_y absent the error names only
   * tv_x.
   */
  @NonNull
  public static ContentAreaStakeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. It is declared outside the labeled block so that,
    // after a break, the error path below still knows which id failed.
    int id;
    // Each break missingId jumps past the constructor call to the error path. This keeps the
    // success path a straight run of lookups with one shared failure exit, instead of a nested if
    // for each view.
    missingId: {
      // The id is assigned before each lookup, so at a break it always names the view that was
      // just found missing.
      id = R.id.btn_add_point;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // matches. The check below turns that null into the break.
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

      id = R.id.ll_side;
      LinearLayout llSide = ViewBindings.findChildViewById(rootView, id);
      if (llSide == null) {
        break missingId;
      }

      // The R.id constant follows the layout's id spelling exactly. That is why this one is
      // R.id.mapView, while the other ids use underscores.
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

      id = R.id.tv_diff_source;
      TextView tvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffSource == null) {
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

      id = R.id.tv_radius_label;
      TextView tvRadiusLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRadiusLabel == null) {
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

      id = R.id.tv_side_label;
      TextView tvSideLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSideLabel == null) {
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

      // tv_y is the final check. If it passes, every required view was found, and the constructor
      // call below receives no null argument.
      id = R.id.tv_y;
      TextView tvY = ViewBindings.findChildViewById(rootView, id);
      if (tvY == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root class makes this
      // line throw ClassCastException instead of the missing-id error, since every lookup has
      // already passed by this point.
      return new ContentAreaStakeBinding((LinearLayout) rootView, btnAddPoint, btnCaptureA,
          btnCaptureB, btnImu, btnResetView, btnSaveArea, btnSelectA, btnSelectB, btnStart,
          etAreaAx, etAreaAy,etAreaAz, etAreaBx,etAreaBy, etAreaBz, etAreaEdge, etAreaLength,
          etAreaRadius, etAreaSides, etAreaSlopeP, etAreaSlopeQ,  etAreaWidth, etPoleHeight,
          ivDiffSource, ivRtkStatus, ivSatellite, llAreaPoints,  llCircle, llInstrumentSelector,
          llPoleHeight, llPolygon, llQuad, llSide, mapView, spAreaShape, spCircleMode, spSide,
          svAreaPoints, tvAreaElevDiff, tvAreaLength, tvAreaOffset, tvDiffSource, tvH,
          tvInstrumentName, tvInstrumentStatus, tvRadiusLabel, tvRtkStatus, tvSatelliteCount,
          tvSideLabel, tvStatus, tvX, tvY);
    }
    // getResourceName gives the full resource name, for example "com.velvono.roadapp:id/tv_y" when
    // the last lookup fails. That makes the message below point at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws a NullPointerException carrying the resource name, so a missing view fails at bind
    // time with the id in the message. Without this, the failure would come later, at the first
    // use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
