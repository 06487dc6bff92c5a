/*
 * Gives typed access to the coordinate-configuration dialog layout: four EditTexts, a Spinner and
 * a TextView under a LinearLayout root. Inflation and binding follow the same path as the screen
 * binding above. inflate builds the tree without attaching and adds it to the parent only on
 * request, then bind finds each view by ID in order. bind either returns a fully populated
 * instance or throws on the first absent ID.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class DialogCoordConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFalseEast;

  @NonNull
  public final EditText etFalseNorth;

  @NonNull
  public final EditText etMeridian;

  @NonNull
  public final EditText etProjHeight;

  @NonNull
  public final Spinner spEllipsoid;

  @NonNull
  public final TextView tvMeridianHint;

  /**
   * Reached only from bind after all six lookups succeed, so no field is ever null.
   */
  private DialogCoordConfigBinding(@NonNull LinearLayout rootView, @NonNull EditText etFalseEast,
      @NonNull EditText etFalseNorth, @NonNull EditText etMeridian,
      @NonNull EditText etProjHeight, @NonNull Spinner spEllipsoid,
      @NonNull TextView tvMeridianHint) {
    this.rootView = rootView;
    this.etFalseEast = etFalseEast;
    this.etFalseNorth = etFalseNorth;
    this.etMeridian = etMeridian;
    this.etProjHeight = etProjHeight;
    this.spEllipsoid = spEllipsoid;
    this.tvMeridianHint = tvMeridianHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCoordConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCoordConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout's root as the return value; a requested attach happens by
    // hand on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_coord_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCoordConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block is the only way to reach the throw below; success returns from
    // inside.
    missingId: {
      // Updated before every lookup so a break leaves id naming the view that was missing.
      id = R.id.et_false_east;
      EditText etFalseEast = ViewBindings.findChildViewById(rootView, id);
      if (etFalseEast == null) {
        break missingId;
      }

      id = R.id.et_false_north;
      EditText etFalseNorth = ViewBindings.findChildViewById(rootView, id);
      if (etFalseNorth == null) {
        break missingId;
      }

      id = R.id.et_meridian;
      EditText etMeridian = ViewBindings.findChildViewById(rootView, id);
      if (etMeridian == null) {
        break missingId;
      }

      // Lookups stop at the first null, so only the earliest missing ID in this order is reported.
      id = R.id.et_proj_height;
      EditText etProjHeight = ViewBindings.findChildViewById(rootView, id);
      if (etProjHeight == null) {
        break missingId;
      }

      id = R.id.sp_ellipsoid;
      Spinner spEllipsoid = ViewBindings.findChildViewById(rootView, id);
      if (spEllipsoid == null) {
        break missingId;
      }

      id = R.id.tv_meridian_hint;
      TextView tvMeridianHint = ViewBindings.findChildViewById(rootView, id);
      if (tvMeridianHint == null) {
        break missingId;
      }

      // The four EditTexts share a type, so their argument order must match the constructor's
      // parameter order or the fields will point at the wrong inputs without any compile error.
      // The root cast fails with ClassCastException if the root is not a LinearLayout.
      return new DialogCoordConfigBinding((LinearLayout) rootView, etFalseEast, etFalseNorth,
          etMeridian, etProjHeight, spEllipsoid, tvMeridianHint);
    }
    // Turns the integer ID left by the failed lookup into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
