/*
 * Holds typed references to the views of the content_center_side_pile layout, so callers reach
 * them without their own findViewById calls. Both inflate overloads build the view tree from that
 * layout, optionally add it to a parent, and hand it to bind. bind looks up 27 required child ids
 * in a fixed order and builds the binding only when every lookup succeeds; otherwise it throws,
 * naming the first id it could not find. The only state is these final references, set once in the
 * private constructor, with the top-level LinearLayout returned by getRoot.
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

public final class ContentCenterSidePileBinding implements ViewBinding {
  /**
   * The tree's top-level view, kept private and exposed only through getRoot; it is typed
   * LinearLayout because bind casts the view it is given to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and non-null once constructed, and comes from the child whose
   * id matches its name, for example btnNext from R.id.btn_next, so a binding always points into
   * the one tree it was built from.
   */
  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etCurrentStation;

  @NonNull
  public final EditText etInterval;

  @NonNull
  public final EditText etOffset;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStartStation;

  @NonNull
  public final LinearLayout llRowNav;

  @NonNull
  public final PlaneMapView mapView;

  @NonNull
  public final Spinner spMode;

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
  public final TextView tvInstAngle;

  @NonNull
  public final TextView tvInstDist;

  @NonNull
  public final TextView tvInstH;

  @NonNull
  public final TextView tvIntervalLabel;

  @NonNull
  public final TextView tvOffsetLabel;

  @NonNull
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  @NonNull
  public final TextView tvPileZ;

  @NonNull
  public final TextView tvStartLabel;

  /**
   * Private, so bind is the only way to get an instance; it only stores references and checks
   * nothing, relying on bind to have found every view first.
   */
  private ContentCenterSidePileBinding(@NonNull LinearLayout rootView, @NonNull Button btnNext,
      @NonNull Button btnPrev, @NonNull ImageButton btnResetView, @NonNull ImageButton btnStart,
      @NonNull EditText etCurrentStation, @NonNull EditText etInterval, @NonNull EditText etOffset,
      @NonNull EditText etPrismHeight, @NonNull EditText etStartStation,
      @NonNull LinearLayout llRowNav, @NonNull PlaneMapView mapView, @NonNull Spinner spMode,
      @NonNull TextView tvAzimuth, @NonNull TextView tvDh, @NonNull TextView tvDiffAngle,
      @NonNull TextView tvDiffDist, @NonNull TextView tvDiffH, @NonNull TextView tvDistance,
      @NonNull TextView tvInstAngle, @NonNull TextView tvInstDist, @NonNull TextView tvInstH,
      @NonNull TextView tvIntervalLabel, @NonNull TextView tvOffsetLabel, @NonNull TextView tvPileX,
      @NonNull TextView tvPileY, @NonNull TextView tvPileZ, @NonNull TextView tvStartLabel) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnResetView = btnResetView;
    this.btnStart = btnStart;
    this.etCurrentStation = etCurrentStation;
    this.etInterval = etInterval;
    this.etOffset = etOffset;
    this.etPrismHeight = etPrismHeight;
    this.etStartStation = etStartStation;
    this.llRowNav = llRowNav;
    this.mapView = mapView;
    this.spMode = spMode;
    this.tvAzimuth = tvAzimuth;
    this.tvDh = tvDh;
    this.tvDiffAngle = tvDiffAngle;
    this.tvDiffDist = tvDiffDist;
    this.tvDiffH = tvDiffH;
    this.tvDistance = tvDistance;
    this.tvInstAngle = tvInstAngle;
    this.tvInstDist = tvInstDist;
    this.tvInstH = tvInstH;
    this.tvIntervalLabel = tvIntervalLabel;
    this.tvOffsetLabel = tvOffsetLabel;
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
    this.tvPileZ = tvPileZ;
    this.tvStartLabel = tvStartLabel;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout so callers can use LinearLayout methods
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build LayoutParams from, so the root's own
   * layout_ attributes in the XML are not applied.
   */
  @NonNull
  public static ContentCenterSidePileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCenterSidePileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams of the parent's type for
    // the root; false stops the inflater from attaching it, since attaching is done explicitly
    // below.
    View root = inflater.inflate(R.layout.content_center_side_pile, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a required view is missing, the exception is thrown
    // with root already added to parent.
    return bind(root);
  }

  /**
   * Works on any tree already inflated from this layout; rootView must be a LinearLayout and must
   * have every listed id among its descendants, or the call throws instead of returning.
   */
  @NonNull
  public static ContentCenterSidePileBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // The labeled block gives every failed lookup one exit: break skips the return and drops to
    // the code after the block, which therefore runs only on a miss; the label and the later
    // String local share a name legally because labels and variables are separate namespaces.
    missingId: {
      // id is written before each lookup so that at a break it holds the id that just failed; for
      // example, if btn_next is found but btn_prev is not, id equals R.id.btn_prev when control
      // leaves the block.
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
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

      id = R.id.et_current_station;
      EditText etCurrentStation = ViewBindings.findChildViewById(rootView, id);
      if (etCurrentStation == null) {
        break missingId;
      }

      id = R.id.et_interval;
      EditText etInterval = ViewBindings.findChildViewById(rootView, id);
      if (etInterval == null) {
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

      id = R.id.et_start_station;
      EditText etStartStation = ViewBindings.findChildViewById(rootView, id);
      if (etStartStation == null) {
        break missingId;
      }

      id = R.id.ll_row_nav;
      LinearLayout llRowNav = ViewBindings.findChildViewById(rootView, id);
      if (llRowNav == null) {
        break missingId;
      }

      id = R.id.mapView;
      // findChildViewById is generic, so the PlaneMapView type is enforced only by the implicit
      // cast at this assignment; a view with this id of another class throws ClassCastException
      // here instead of reaching the null check.
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.sp_mode;
      Spinner spMode = ViewBindings.findChildViewById(rootView, id);
      if (spMode == null) {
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

      id = R.id.tv_interval_label;
      TextView tvIntervalLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervalLabel == null) {
        break missingId;
      }

      id = R.id.tv_offset_label;
      TextView tvOffsetLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetLabel == null) {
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

      id = R.id.tv_start_label;
      TextView tvStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStartLabel == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; because many share the type
      // TextView, swapping two would still compile but bind the wrong views. The root cast runs
      // only after all 27 lookups succeed.
      return new ContentCenterSidePileBinding((LinearLayout) rootView, btnNext, btnPrev,
          btnResetView, btnStart, etCurrentStation, etInterval, etOffset, etPrismHeight,
          etStartStation, llRowNav, mapView, spMode, tvAzimuth, tvDh, tvDiffAngle, tvDiffDist,
          tvDiffH, tvDistance, tvInstAngle, tvInstDist, tvInstH, tvIntervalLabel, tvOffsetLabel,
          tvPileX, tvPileY, tvPileZ, tvStartLabel);
    }
    // Turns the integer id into its full resource name for the message, for example "Missing
    // required view with ID: com.velvono.roadapp:id/tv_pile_z" when tv_pile_z is the first absent ID
    // in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is ever built with some views absent: callers get either all 27 references or
    // this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
