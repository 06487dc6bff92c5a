/*
 * Binds the views of the content_coord_calc layout, whose top-level view is a ScrollView, to typed
 * final fields so callers skip per-view lookups. The inflate overloads build the tree, optionally
 * add it to a parent and pass it to bind, which looks up 29 required child ids in a fixed order
 * and constructs the binding only when all are found. The first absent id is reported in a
 * NullPointerException. The views form three groups named four, seven and vert, each with its own
 * calc and apply buttons, a result container and result text views; only the four and seven groups
 * also have add-point buttons and point containers.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ContentCoordCalcBinding implements ViewBinding {
  /**
   * Top-level view of the inflated tree, reachable only through getRoot; it is typed ScrollView
   * because bind casts the incoming root to that class.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final, non-null after construction and tied to one id by name, for
   * example btnAddFourPoint to R.id.btn_add_four_point; nothing reassigns them, so they stay bound
   * to a single tree.
   */
  @NonNull
  public final Button btnAddFourPoint;

  @NonNull
  public final Button btnAddSevenPoint;

  @NonNull
  public final Button btnApplyFour;

  @NonNull
  public final Button btnApplySeven;

  @NonNull
  public final Button btnApplyVert;

  @NonNull
  public final Button btnCalcFour;

  @NonNull
  public final Button btnCalcSeven;

  @NonNull
  public final Button btnCalcVert;

  /**
   * The two point containers are typed LinearLayout, so ViewGroup methods such as addView and
   * removeAllViews can be called on them directly without a cast.
   */
  @NonNull
  public final LinearLayout containerFourPoints;

  @NonNull
  public final LinearLayout containerSevenPoints;

  /**
   * The three result views are also typed LinearLayout rather than View, so they keep their
   * layout-specific methods.
   */
  @NonNull
  public final LinearLayout resultFour;

  @NonNull
  public final LinearLayout resultSeven;

  @NonNull
  public final LinearLayout resultVert;

  @NonNull
  public final TextView tvFourDx;

  @NonNull
  public final TextView tvFourDy;

  @NonNull
  public final TextView tvFourRotate;

  @NonNull
  public final TextView tvFourScale;

  @NonNull
  public final TextView tvSevenDx;

  @NonNull
  public final TextView tvSevenDy;

  @NonNull
  public final TextView tvSevenDz;

  @NonNull
  public final TextView tvSevenRx;

  @NonNull
  public final TextView tvSevenRy;

  @NonNull
  public final TextView tvSevenRz;

  @NonNull
  public final TextView tvSevenScale;

  @NonNull
  public final TextView tvVertA0;

  @NonNull
  public final TextView tvVertA1;

  @NonNull
  public final TextView tvVertA2;

  @NonNull
  public final TextView tvVertA3;

  @NonNull
  public final TextView tvVertA4;

  /**
   * Private, so instances come only from bind; the constructor just copies references and performs
   * no null or type checks of its own.
   */
  private ContentCoordCalcBinding(@NonNull ScrollView rootView, @NonNull Button btnAddFourPoint,
      @NonNull Button btnAddSevenPoint, @NonNull Button btnApplyFour, @NonNull Button btnApplySeven,
      @NonNull Button btnApplyVert, @NonNull Button btnCalcFour, @NonNull Button btnCalcSeven,
      @NonNull Button btnCalcVert, @NonNull LinearLayout containerFourPoints,
      @NonNull LinearLayout containerSevenPoints, @NonNull LinearLayout resultFour,
      @NonNull LinearLayout resultSeven, @NonNull LinearLayout resultVert,
      @NonNull TextView tvFourDx, @NonNull TextView tvFourDy, @NonNull TextView tvFourRotate,
      @NonNull TextView tvFourScale, @NonNull TextView tvSevenDx, @NonNull TextView tvSevenDy,
      @NonNull TextView tvSevenDz, @NonNull TextView tvSevenRx, @NonNull TextView tvSevenRy,
      @NonNull TextView tvSevenRz, @NonNull TextView tvSevenScale, @NonNull TextView tvVertA0,
      @NonNull TextView tvVertA1, @NonNull TextView tvVertA2, @NonNull TextView tvVertA3,
      @NonNull TextView tvVertA4) {
    this.rootView = rootView;
    this.btnAddFourPoint = btnAddFourPoint;
    this.btnAddSevenPoint = btnAddSevenPoint;
    this.btnApplyFour = btnApplyFour;
    this.btnApplySeven = btnApplySeven;
    this.btnApplyVert = btnApplyVert;
    this.btnCalcFour = btnCalcFour;
    this.btnCalcSeven = btnCalcSeven;
    this.btnCalcVert = btnCalcVert;
    this.containerFourPoints = containerFourPoints;
    this.containerSevenPoints = containerSevenPoints;
    this.resultFour = resultFour;
    this.resultSeven = resultSeven;
    this.resultVert = resultVert;
    this.tvFourDx = tvFourDx;
    this.tvFourDy = tvFourDy;
    this.tvFourRotate = tvFourRotate;
    this.tvFourScale = tvFourScale;
    this.tvSevenDx = tvSevenDx;
    this.tvSevenDy = tvSevenDy;
    this.tvSevenDz = tvSevenDz;
    this.tvSevenRx = tvSevenRx;
    this.tvSevenRy = tvSevenRy;
    this.tvSevenRz = tvSevenRz;
    this.tvSevenScale = tvSevenScale;
    this.tvVertA0 = tvVertA0;
    this.tvVertA1 = tvVertA1;
    this.tvVertA2 = tvVertA2;
    this.tvVertA3 = tvVertA3;
    this.tvVertA4 = tvVertA4;
  }

  /**
   * Overrides the ViewBinding method with the narrower ScrollView return type, so callers can
   * scroll the root without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment; without a parent the inflater builds no
   * LayoutParams for the root, so its layout_ attributes are not honoured until it is added
   * somewhere.
   */
  @NonNull
  public static ContentCoordCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCoordCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed over only so the root gets LayoutParams of the parent's type; false defers
    // attachment to the explicit addView below.
    View root = inflater.inflate(R.layout.content_coord_calc, parent, false);
    // attachToParent true requires a non-null parent; with null, addView throws
    // NullPointerException before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so a missing view makes bind throw while root is already a child
    // of parent.
    return bind(root);
  }

  /**
   * Accepts any already inflated tree of this layout; rootView must be a ScrollView with all 29
   * ids somewhere beneath it, otherwise an exception is thrown rather than a binding returned.
   */
  @NonNull
  public static ContentCoordCalcBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // A lookup that misses breaks out of this block, skipping the return, so the code after the
    // block is reached only on failure; the label can share the name of the later String local
    // because Java keeps labels and variables in separate namespaces.
    missingId: {
      // Setting id before each search is what lets the code after the block report the right view;
      // for example, if btn_add_four_point is found and btn_add_seven_point is not, id holds
      // R.id.btn_add_seven_point at the break.
      id = R.id.btn_add_four_point;
      Button btnAddFourPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFourPoint == null) {
        break missingId;
      }

      id = R.id.btn_add_seven_point;
      Button btnAddSevenPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSevenPoint == null) {
        break missingId;
      }

      id = R.id.btn_apply_four;
      Button btnApplyFour = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyFour == null) {
        break missingId;
      }

      id = R.id.btn_apply_seven;
      Button btnApplySeven = ViewBindings.findChildViewById(rootView, id);
      if (btnApplySeven == null) {
        break missingId;
      }

      id = R.id.btn_apply_vert;
      Button btnApplyVert = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyVert == null) {
        break missingId;
      }

      id = R.id.btn_calc_four;
      Button btnCalcFour = ViewBindings.findChildViewById(rootView, id);
      if (btnCalcFour == null) {
        break missingId;
      }

      id = R.id.btn_calc_seven;
      Button btnCalcSeven = ViewBindings.findChildViewById(rootView, id);
      if (btnCalcSeven == null) {
        break missingId;
      }

      id = R.id.btn_calc_vert;
      Button btnCalcVert = ViewBindings.findChildViewById(rootView, id);
      if (btnCalcVert == null) {
        break missingId;
      }

      // Lookups go buttons first, then containers, results and text views, so the reported id
      // follows this sequence, not the layout's visual order: if both btn_calc_vert and tv_four_dx
      // are missing, only btn_calc_vert is named.
      id = R.id.container_four_points;
      LinearLayout containerFourPoints = ViewBindings.findChildViewById(rootView, id);
      if (containerFourPoints == null) {
        break missingId;
      }

      id = R.id.container_seven_points;
      LinearLayout containerSevenPoints = ViewBindings.findChildViewById(rootView, id);
      if (containerSevenPoints == null) {
        break missingId;
      }

      id = R.id.result_four;
      LinearLayout resultFour = ViewBindings.findChildViewById(rootView, id);
      if (resultFour == null) {
        break missingId;
      }

      id = R.id.result_seven;
      LinearLayout resultSeven = ViewBindings.findChildViewById(rootView, id);
      if (resultSeven == null) {
        break missingId;
      }

      id = R.id.result_vert;
      LinearLayout resultVert = ViewBindings.findChildViewById(rootView, id);
      if (resultVert == null) {
        break missingId;
      }

      id = R.id.tv_four_dx;
      // The generic findChildViewById gets its target type from this assignment, so a view with
      // this id that is not a TextView throws ClassCastException here instead of falling to the
      // null check.
      TextView tvFourDx = ViewBindings.findChildViewById(rootView, id);
      if (tvFourDx == null) {
        break missingId;
      }

      id = R.id.tv_four_dy;
      TextView tvFourDy = ViewBindings.findChildViewById(rootView, id);
      if (tvFourDy == null) {
        break missingId;
      }

      id = R.id.tv_four_rotate;
      TextView tvFourRotate = ViewBindings.findChildViewById(rootView, id);
      if (tvFourRotate == null) {
        break missingId;
      }

      id = R.id.tv_four_scale;
      TextView tvFourScale = ViewBindings.findChildViewById(rootView, id);
      if (tvFourScale == null) {
        break missingId;
      }

      id = R.id.tv_seven_dx;
      TextView tvSevenDx = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenDx == null) {
        break missingId;
      }

      id = R.id.tv_seven_dy;
      TextView tvSevenDy = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenDy == null) {
        break missingId;
      }

      id = R.id.tv_seven_dz;
      TextView tvSevenDz = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenDz == null) {
        break missingId;
      }

      id = R.id.tv_seven_rx;
      TextView tvSevenRx = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenRx == null) {
        break missingId;
      }

      id = R.id.tv_seven_ry;
      TextView tvSevenRy = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenRy == null) {
        break missingId;
      }

      id = R.id.tv_seven_rz;
      TextView tvSevenRz = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenRz == null) {
        break missingId;
      }

      id = R.id.tv_seven_scale;
      TextView tvSevenScale = ViewBindings.findChildViewById(rootView, id);
      if (tvSevenScale == null) {
        break missingId;
      }

      id = R.id.tv_vert_a0;
      TextView tvVertA0 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertA0 == null) {
        break missingId;
      }

      id = R.id.tv_vert_a1;
      TextView tvVertA1 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertA1 == null) {
        break missingId;
      }

      id = R.id.tv_vert_a2;
      TextView tvVertA2 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertA2 == null) {
        break missingId;
      }

      id = R.id.tv_vert_a3;
      TextView tvVertA3 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertA3 == null) {
        break missingId;
      }

      id = R.id.tv_vert_a4;
      TextView tvVertA4 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertA4 == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly; most are TextView or
      // Button, so a swap would compile yet bind the wrong views. The root cast throws
      // ClassCastException if the root is not a ScrollView, and it runs only after all 29 lookups
      // pass.
      return new ContentCoordCalcBinding((ScrollView) rootView, btnAddFourPoint, btnAddSevenPoint,
          btnApplyFour, btnApplySeven, btnApplyVert, btnCalcFour, btnCalcSeven, btnCalcVert,
          containerFourPoints, containerSevenPoints, resultFour, resultSeven, resultVert, tvFourDx,
          tvFourDy, tvFourRotate, tvFourScale, tvSevenDx, tvSevenDy, tvSevenDz, tvSevenRx,
          tvSevenRy, tvSevenRz, tvSevenScale, tvVertA0, tvVertA1, tvVertA2, tvVertA3, tvVertA4);
    }
    // getResourceName gives the package:type/entry form, so the message reads, for example,
    // "Missing required view with ID: com.velvono.roadapp:id/btn_calc_four" when btn_calc_four is the
    // first absent ID in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a binding never exists with a view missing: callers receive all 29
    // references or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
