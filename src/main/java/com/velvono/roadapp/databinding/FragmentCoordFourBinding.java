/*
 * Binds the views of the fragment_coord_four layout into one object whose final fields give typed
 * access to fifteen child views under a ScrollView root. Callers either let inflate build the tree
 * from the layout resource or hand an already inflated tree to bind; both paths end in bind, which
 * finds every required child by id before the private constructor runs. The fields are set once
 * and never reassigned, so each binding stays tied to the one tree it was built from.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class FragmentCoordFourBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which is how the ViewBinding contract hands the
   * whole tree to a caller.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etDx2;

  @NonNull
  public final EditText etDy2;

  @NonNull
  public final EditText etOriginX;

  @NonNull
  public final EditText etOriginY;

  @NonNull
  public final EditText etRotate2;

  @NonNull
  public final EditText etScale2;

  @NonNull
  public final LinearLayout rowOriginX;

  @NonNull
  public final LinearLayout rowOriginY;

  @NonNull
  public final LinearLayout rowRotate2;

  @NonNull
  public final Spinner spTransformMethod;

  @NonNull
  public final TextView tvLabelDx2;

  @NonNull
  public final TextView tvLabelDy2;

  @NonNull
  public final TextView tvLabelRotate2;

  @NonNull
  public final TextView tvLabelScale2;

  @NonNull
  public final TextView tvOriginTitle;

  private FragmentCoordFourBinding(@NonNull ScrollView rootView, @NonNull EditText etDx2,
      @NonNull EditText etDy2, @NonNull EditText etOriginX, @NonNull EditText etOriginY,
      @NonNull EditText etRotate2, @NonNull EditText etScale2, @NonNull LinearLayout rowOriginX,
      @NonNull LinearLayout rowOriginY, @NonNull LinearLayout rowRotate2,
      @NonNull Spinner spTransformMethod, @NonNull TextView tvLabelDx2,
      @NonNull TextView tvLabelDy2, @NonNull TextView tvLabelRotate2,
      @NonNull TextView tvLabelScale2, @NonNull TextView tvOriginTitle) {
    this.rootView = rootView;
    this.etDx2 = etDx2;
    this.etDy2 = etDy2;
    this.etOriginX = etOriginX;
    this.etOriginY = etOriginY;
    this.etRotate2 = etRotate2;
    this.etScale2 = etScale2;
    this.rowOriginX = rowOriginX;
    this.rowOriginY = rowOriginY;
    this.rowRotate2 = rowRotate2;
    this.spTransformMethod = spTransformMethod;
    this.tvLabelDx2 = tvLabelDx2;
    this.tvLabelDy2 = tvLabelDy2;
    this.tvLabelRotate2 = tvLabelRotate2;
    this.tvLabelScale2 = tvLabelScale2;
    this.tvOriginTitle = tvOriginTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has nothing to build layout params from, so the root's own
   * layout attributes from the XML are not applied.
   */
  @NonNull
  public static FragmentCoordFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the returned view is the layout's root and not the
    // parent; the parent, when given, is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_coord_four, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order and stops at the first one absent; rootView must itself
   * be a ScrollView or the cast before the constructor throws ClassCastException.
   */
  @NonNull
  public static FragmentCoordFourBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that after a break it still names the view that was not found.
    int id;
    // Labeled block: a null lookup breaks out past the return to the error path below, and the
    // remaining lookups are skipped.
    missingId: {
      id = R.id.et_dx2;
      // findChildViewById searches the descendants of rootView and skips rootView itself.
      EditText etDx2 = ViewBindings.findChildViewById(rootView, id);
      if (etDx2 == null) {
        break missingId;
      }

      id = R.id.et_dy2;
      EditText etDy2 = ViewBindings.findChildViewById(rootView, id);
      if (etDy2 == null) {
        break missingId;
      }

      id = R.id.et_origin_x;
      EditText etOriginX = ViewBindings.findChildViewById(rootView, id);
      if (etOriginX == null) {
        break missingId;
      }

      id = R.id.et_origin_y;
      EditText etOriginY = ViewBindings.findChildViewById(rootView, id);
      if (etOriginY == null) {
        break missingId;
      }

      id = R.id.et_rotate2;
      EditText etRotate2 = ViewBindings.findChildViewById(rootView, id);
      if (etRotate2 == null) {
        break missingId;
      }

      id = R.id.et_scale2;
      EditText etScale2 = ViewBindings.findChildViewById(rootView, id);
      if (etScale2 == null) {
        break missingId;
      }

      id = R.id.row_origin_x;
      LinearLayout rowOriginX = ViewBindings.findChildViewById(rootView, id);
      if (rowOriginX == null) {
        break missingId;
      }

      id = R.id.row_origin_y;
      LinearLayout rowOriginY = ViewBindings.findChildViewById(rootView, id);
      if (rowOriginY == null) {
        break missingId;
      }

      id = R.id.row_rotate2;
      LinearLayout rowRotate2 = ViewBindings.findChildViewById(rootView, id);
      if (rowRotate2 == null) {
        break missingId;
      }

      id = R.id.sp_transform_method;
      Spinner spTransformMethod = ViewBindings.findChildViewById(rootView, id);
      if (spTransformMethod == null) {
        break missingId;
      }

      id = R.id.tv_label_dx2;
      TextView tvLabelDx2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelDx2 == null) {
        break missingId;
      }

      id = R.id.tv_label_dy2;
      TextView tvLabelDy2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelDy2 == null) {
        break missingId;
      }

      id = R.id.tv_label_rotate2;
      TextView tvLabelRotate2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelRotate2 == null) {
        break missingId;
      }

      id = R.id.tv_label_scale2;
      TextView tvLabelScale2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelScale2 == null) {
        break missingId;
      }

      id = R.id.tv_origin_title;
      TextView tvOriginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded.
      return new FragmentCoordFourBinding((ScrollView) rootView, etDx2, etDy2, etOriginX, etOriginY,
          etRotate2, etScale2, rowOriginX, rowOriginY, rowRotate2, spTransformMethod, tvLabelDx2,
          tvLabelDy2, tvLabelRotate2, tvLabelScale2, tvOriginTitle);
    }
    // Example: if et_dy2 is absent, the break fires with id equal to R.id.et_dy2, and the message
    // ends with com.velvono.roadapp:id/et_dy2, the package:type/entry form that getResourceName
    // returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
