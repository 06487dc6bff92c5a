/*
 * Binds the views of the content_gps_param layout to typed fields, so callers reach each button,
 * text field, spinner and label without their own id lookups. A caller either inflates the layout
 * through one of the inflate methods, which hand the new root to bind, or passes an
 * already-inflated root straight to bind. bind looks up every required child by id in a fixed
 * order and builds the object only when all of them exist; otherwise it throws, naming the first
 * one missing. The fields never change after construction, so one instance stays tied to one view
 * tree.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velvono.roadapp.R;

/**
 * Holds one ScrollView root and 40 child views found beneath it; instances come only from bind,
 * since the constructor is private.
 */
public final class ContentGpsParamBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public field below, this is set once by the constructor and is non-null in any
   * instance built by bind, because bind returns only after each lookup succeeds. If the layout
   * puts a view of a different class under the same id, bind fails with a ClassCastException when
   * assigning it to its typed local.
   */
  @NonNull
  public final Button btnBsApply;

  @NonNull
  public final Button btnBsCalc;

  @NonNull
  public final Button btnBsCollect;

  @NonNull
  public final Button btnBsPick;

  /**
   * These two are typed as MaterialButton while the four above are plain Button, so the layout
   * must declare them with matching classes or bind fails on the cast.
   */
  @NonNull
  public final MaterialButton btnCalculateCentralMeridian;

  @NonNull
  public final MaterialButton btnSaveParams;

  @NonNull
  public final TextInputEditText etBsH;

  @NonNull
  public final TextInputEditText etBsKnownE;

  @NonNull
  public final TextInputEditText etBsKnownN;

  @NonNull
  public final TextInputEditText etBsKnownZ;

  @NonNull
  public final TextInputEditText etBsLat;

  @NonNull
  public final TextInputEditText etBsLon;

  @NonNull
  public final TextInputEditText etCentralMeridian;

  @NonNull
  public final TextInputEditText etDx;

  @NonNull
  public final TextInputEditText etDx2;

  @NonNull
  public final TextInputEditText etDy;

  @NonNull
  public final TextInputEditText etDy2;

  @NonNull
  public final TextInputEditText etDz;

  @NonNull
  public final TextInputEditText etFalseEast;

  @NonNull
  public final TextInputEditText etFalseNorth;

  @NonNull
  public final TextInputEditText etOriginX;

  @NonNull
  public final TextInputEditText etOriginY;

  @NonNull
  public final TextInputEditText etProjHeight;

  @NonNull
  public final TextInputEditText etRotate2;

  @NonNull
  public final TextInputEditText etRx;

  @NonNull
  public final TextInputEditText etRy;

  @NonNull
  public final TextInputEditText etRz;

  @NonNull
  public final TextInputEditText etScale;

  @NonNull
  public final TextInputEditText etScale2;

  @NonNull
  public final TextInputEditText etVertParam1;

  @NonNull
  public final TextInputEditText etVertParam2;

  @NonNull
  public final TextInputEditText etVertParam3;

  @NonNull
  public final TextInputEditText etVertParam4;

  @NonNull
  public final TextInputEditText etVertParam5;

  @NonNull
  public final TextInputEditText etZone;

  @NonNull
  public final LinearLayout layoutBsResult;

  @NonNull
  public final Spinner spCoordSystem;

  @NonNull
  public final TextView tvBsDe;

  @NonNull
  public final TextView tvBsDn;

  @NonNull
  public final TextView tvBsDz;

  /**
   * Private so that bind is the only way in, which ensures every argument was actually found.
   * Argument order follows field order and the lookup order in bind; swapping two arguments of the
   * same type, such as etDx and etDx2, would still compile but would wire the wrong views.
   */
  private ContentGpsParamBinding(@NonNull ScrollView rootView, @NonNull Button btnBsApply,
      @NonNull Button btnBsCalc, @NonNull Button btnBsCollect, @NonNull Button btnBsPick,
      @NonNull MaterialButton btnCalculateCentralMeridian, @NonNull MaterialButton btnSaveParams,
      @NonNull TextInputEditText etBsH, @NonNull TextInputEditText etBsKnownE,
      @NonNull TextInputEditText etBsKnownN, @NonNull TextInputEditText etBsKnownZ,
      @NonNull TextInputEditText etBsLat, @NonNull TextInputEditText etBsLon,
      @NonNull TextInputEditText etCentralMeridian, @NonNull TextInputEditText etDx,
      @NonNull TextInputEditText etDx2, @NonNull TextInputEditText etDy,
      @NonNull TextInputEditText etDy2, @NonNull TextInputEditText etDz,
      @NonNull TextInputEditText etFalseEast, @NonNull TextInputEditText etFalseNorth,
      @NonNull TextInputEditText etOriginX, @NonNull TextInputEditText etOriginY,
      @NonNull TextInputEditText etProjHeight, @NonNull TextInputEditText etRotate2,
      @NonNull TextInputEditText etRx, @NonNull TextInputEditText etRy,
      @NonNull TextInputEditText etRz, @NonNull TextInputEditText etScale,
      @NonNull TextInputEditText etScale2, @NonNull TextInputEditText etVertParam1,
      @NonNull TextInputEditText etVertParam2, @NonNull TextInputEditText etVertParam3,
      @NonNull TextInputEditText etVertParam4, @NonNull TextInputEditText etVertParam5,
      @NonNull TextInputEditText etZone, @NonNull LinearLayout layoutBsResult,
      @NonNull Spinner spCoordSystem, @NonNull TextView tvBsDe, @NonNull TextView tvBsDn,
      @NonNull TextView tvBsDz) {
    // Stores references only and reads or changes no view state, so building a binding has no side
    // effects on the tree.
    this.rootView = rootView;
    this.btnBsApply = btnBsApply;
    this.btnBsCalc = btnBsCalc;
    this.btnBsCollect = btnBsCollect;
    this.btnBsPick = btnBsPick;
    this.btnCalculateCentralMeridian = btnCalculateCentralMeridian;
    this.btnSaveParams = btnSaveParams;
    this.etBsH = etBsH;
    this.etBsKnownE = etBsKnownE;
    this.etBsKnownN = etBsKnownN;
    this.etBsKnownZ = etBsKnownZ;
    this.etBsLat = etBsLat;
    this.etBsLon = etBsLon;
    this.etCentralMeridian = etCentralMeridian;
    this.etDx = etDx;
    this.etDx2 = etDx2;
    this.etDy = etDy;
    this.etDy2 = etDy2;
    this.etDz = etDz;
    this.etFalseEast = etFalseEast;
    this.etFalseNorth = etFalseNorth;
    this.etOriginX = etOriginX;
    this.etOriginY = etOriginY;
    this.etProjHeight = etProjHeight;
    this.etRotate2 = etRotate2;
    this.etRx = etRx;
    this.etRy = etRy;
    this.etRz = etRz;
    this.etScale = etScale;
    this.etScale2 = etScale2;
    this.etVertParam1 = etVertParam1;
    this.etVertParam2 = etVertParam2;
    this.etVertParam3 = etVertParam3;
    this.etVertParam4 = etVertParam4;
    this.etVertParam5 = etVertParam5;
    this.etZone = etZone;
    this.layoutBsResult = layoutBsResult;
    this.spCoordSystem = spCoordSystem;
    this.tvBsDe = tvBsDe;
    this.tvBsDn = tvBsDn;
    this.tvBsDz = tvBsDz;
  }

  /**
   * Meets the ViewBinding contract with the narrower ScrollView return type, which Java allows as
   * a covariant override.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout params from a parent and the
   * caller must add it to a hierarchy itself.
   */
  @NonNull
  public static ContentGpsParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced for addView.
   */
  @NonNull
  public static ContentGpsParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot as false even when attaching. Supplying parent still lets the inflater
    // build layout params suited to it, and false makes inflate return the layout's own root
    // instead of parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.content_gps_param, parent, false);
    // Attaching happens only after inflation. bind then runs on the same root either way, so
    // attached and detached bindings are built alike.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root inflated elsewhere and never inflates anything itself. The root must be a
   * ScrollView that holds all 40 required ids, or this throws.
   */
  @NonNull
  public static ContentGpsParamBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // Breaking out of this labeled block skips the return and lands on the error path below, with
    // id still holding the id whose lookup just failed. Lookups run in alphabetical field order,
    // so if both et_dx and et_zone are missing, only et_dx is reported.
    missingId: {
      id = R.id.btn_bs_apply;
      // findChildViewById searches beneath rootView, not rootView itself, so the root's own id
      // never counts as a match for any of these lookups.
      Button btnBsApply = ViewBindings.findChildViewById(rootView, id);
      if (btnBsApply == null) {
        break missingId;
      }

      id = R.id.btn_bs_calc;
      Button btnBsCalc = ViewBindings.findChildViewById(rootView, id);
      if (btnBsCalc == null) {
        break missingId;
      }

      id = R.id.btn_bs_collect;
      Button btnBsCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnBsCollect == null) {
        break missingId;
      }

      id = R.id.btn_bs_pick;
      Button btnBsPick = ViewBindings.findChildViewById(rootView, id);
      if (btnBsPick == null) {
        break missingId;
      }

      id = R.id.btn_calculate_central_meridian;
      MaterialButton btnCalculateCentralMeridian = ViewBindings.findChildViewById(rootView, id);
      if (btnCalculateCentralMeridian == null) {
        break missingId;
      }

      id = R.id.btn_save_params;
      MaterialButton btnSaveParams = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveParams == null) {
        break missingId;
      }

      id = R.id.et_bs_h;
      TextInputEditText etBsH = ViewBindings.findChildViewById(rootView, id);
      if (etBsH == null) {
        break missingId;
      }

      id = R.id.et_bs_known_e;
      TextInputEditText etBsKnownE = ViewBindings.findChildViewById(rootView, id);
      if (etBsKnownE == null) {
        break missingId;
      }

      id = R.id.et_bs_known_n;
      TextInputEditText etBsKnownN = ViewBindings.findChildViewById(rootView, id);
      if (etBsKnownN == null) {
        break missingId;
      }

      id = R.id.et_bs_known_z;
      TextInputEditText etBsKnownZ = ViewBindings.findChildViewById(rootView, id);
      if (etBsKnownZ == null) {
        break missingId;
      }

      id = R.id.et_bs_lat;
      TextInputEditText etBsLat = ViewBindings.findChildViewById(rootView, id);
      if (etBsLat == null) {
        break missingId;
      }

      id = R.id.et_bs_lon;
      TextInputEditText etBsLon = ViewBindings.findChildViewById(rootView, id);
      if (etBsLon == null) {
        break missingId;
      }

      id = R.id.et_central_meridian;
      TextInputEditText etCentralMeridian = ViewBindings.findChildViewById(rootView, id);
      if (etCentralMeridian == null) {
        break missingId;
      }

      id = R.id.et_dx;
      TextInputEditText etDx = ViewBindings.findChildViewById(rootView, id);
      if (etDx == null) {
        break missingId;
      }

      id = R.id.et_dx2;
      TextInputEditText etDx2 = ViewBindings.findChildViewById(rootView, id);
      if (etDx2 == null) {
        break missingId;
      }

      id = R.id.et_dy;
      TextInputEditText etDy = ViewBindings.findChildViewById(rootView, id);
      if (etDy == null) {
        break missingId;
      }

      id = R.id.et_dy2;
      TextInputEditText etDy2 = ViewBindings.findChildViewById(rootView, id);
      if (etDy2 == null) {
        break missingId;
      }

      id = R.id.et_dz;
      TextInputEditText etDz = ViewBindings.findChildViewById(rootView, id);
      if (etDz == null) {
        break missingId;
      }

      id = R.id.et_false_east;
      TextInputEditText etFalseEast = ViewBindings.findChildViewById(rootView, id);
      if (etFalseEast == null) {
        break missingId;
      }

      id = R.id.et_false_north;
      TextInputEditText etFalseNorth = ViewBindings.findChildViewById(rootView, id);
      if (etFalseNorth == null) {
        break missingId;
      }

      id = R.id.et_origin_x;
      TextInputEditText etOriginX = ViewBindings.findChildViewById(rootView, id);
      if (etOriginX == null) {
        break missingId;
      }

      id = R.id.et_origin_y;
      TextInputEditText etOriginY = ViewBindings.findChildViewById(rootView, id);
      if (etOriginY == null) {
        break missingId;
      }

      id = R.id.et_proj_height;
      TextInputEditText etProjHeight = ViewBindings.findChildViewById(rootView, id);
      if (etProjHeight == null) {
        break missingId;
      }

      id = R.id.et_rotate2;
      TextInputEditText etRotate2 = ViewBindings.findChildViewById(rootView, id);
      if (etRotate2 == null) {
        break missingId;
      }

      id = R.id.et_rx;
      TextInputEditText etRx = ViewBindings.findChildViewById(rootView, id);
      if (etRx == null) {
        break missingId;
      }

      id = R.id.et_ry;
      TextInputEditText etRy = ViewBindings.findChildViewById(rootView, id);
      if (etRy == null) {
        break missingId;
      }

      id = R.id.et_rz;
      TextInputEditText etRz = ViewBindings.findChildViewById(rootView, id);
      if (etRz == null) {
        break missingId;
      }

      id = R.id.et_scale;
      TextInputEditText etScale = ViewBindings.findChildViewById(rootView, id);
      if (etScale == null) {
        break missingId;
      }

      id = R.id.et_scale2;
      TextInputEditText etScale2 = ViewBindings.findChildViewById(rootView, id);
      if (etScale2 == null) {
        break missingId;
      }

      id = R.id.et_vert_param1;
      TextInputEditText etVertParam1 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam1 == null) {
        break missingId;
      }

      id = R.id.et_vert_param2;
      TextInputEditText etVertParam2 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam2 == null) {
        break missingId;
      }

      id = R.id.et_vert_param3;
      TextInputEditText etVertParam3 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam3 == null) {
        break missingId;
      }

      id = R.id.et_vert_param4;
      TextInputEditText etVertParam4 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam4 == null) {
        break missingId;
      }

      id = R.id.et_vert_param5;
      TextInputEditText etVertParam5 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam5 == null) {
        break missingId;
      }

      id = R.id.et_zone;
      TextInputEditText etZone = ViewBindings.findChildViewById(rootView, id);
      if (etZone == null) {
        break missingId;
      }

      id = R.id.layout_bs_result;
      LinearLayout layoutBsResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutBsResult == null) {
        break missingId;
      }

      id = R.id.sp_coord_system;
      Spinner spCoordSystem = ViewBindings.findChildViewById(rootView, id);
      if (spCoordSystem == null) {
        break missingId;
      }

      id = R.id.tv_bs_de;
      TextView tvBsDe = ViewBindings.findChildViewById(rootView, id);
      if (tvBsDe == null) {
        break missingId;
      }

      id = R.id.tv_bs_dn;
      TextView tvBsDn = ViewBindings.findChildViewById(rootView, id);
      if (tvBsDn == null) {
        break missingId;
      }

      id = R.id.tv_bs_dz;
      TextView tvBsDz = ViewBindings.findChildViewById(rootView, id);
      if (tvBsDz == null) {
        break missingId;
      }

      // The ScrollView cast comes only after every lookup has passed, so a root of another class
      // that does hold all 40 ids fails here with a ClassCastException rather than with the
      // missing-view message.
      return new ContentGpsParamBinding((ScrollView) rootView, btnBsApply, btnBsCalc, btnBsCollect,
          btnBsPick, btnCalculateCentralMeridian, btnSaveParams, etBsH, etBsKnownE, etBsKnownN,
          etBsKnownZ, etBsLat, etBsLon, etCentralMeridian, etDx, etDx2, etDy, etDy2, etDz,
          etFalseEast, etFalseNorth, etOriginX, etOriginY, etProjHeight, etRotate2, etRx, etRy,
          etRz, etScale, etScale2, etVertParam1, etVertParam2, etVertParam3, etVertParam4,
          etVertParam5, etZone, layoutBsResult, spCoordSystem, tvBsDe, tvBsDn, tvBsDz);
    }
    // This is the full resource name. For example, if et_zone is the first view not found, the
    // message ends with "com.velvono.roadapp:id/et_zone".
    String missingId = rootView.getResources().getResourceName(id);
    // The string missingId shares its name with the block label above; Java keeps labels apart
    // from variables, so the two do not clash. The exception is unchecked, so bind and both
    // inflate methods need no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
