/*
 * Binds the fragment_coord_projection layout to an object that holds its ScrollView root and eight
 * typed child views: two buttons, five text fields and a spinner. inflate builds the tree from the
 * layout resource and then defers to bind, while bind can also be given a tree inflated elsewhere.
 * bind checks each child in turn and either builds the binding or throws, so a caller never gets a
 * binding with a null field.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class FragmentCoordProjectionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCalculateCentralMeridian;

  @NonNull
  public final ImageButton btnLocateMeridian;

  @NonNull
  public final EditText etCentralMeridian;

  @NonNull
  public final EditText etFalseEast;

  @NonNull
  public final EditText etFalseNorth;

  @NonNull
  public final EditText etProjHeight;

  @NonNull
  public final EditText etZone;

  @NonNull
  public final Spinner spCoordSystem;

  /**
   * Private so that every instance passes through bind's checks first.
   */
  private FragmentCoordProjectionBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCalculateCentralMeridian, @NonNull ImageButton btnLocateMeridian,
      @NonNull EditText etCentralMeridian, @NonNull EditText etFalseEast,
      @NonNull EditText etFalseNorth, @NonNull EditText etProjHeight, @NonNull EditText etZone,
      @NonNull Spinner spCoordSystem) {
    this.rootView = rootView;
    this.btnCalculateCentralMeridian = btnCalculateCentralMeridian;
    this.btnLocateMeridian = btnLocateMeridian;
    this.etCentralMeridian = etCentralMeridian;
    this.etFalseEast = etFalseEast;
    this.etFalseNorth = etFalseNorth;
    this.etProjHeight = etProjHeight;
    this.etZone = etZone;
    this.spCoordSystem = spCoordSystem;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoordProjectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordProjectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view equal to the layout root; the parent only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.fragment_coord_projection, parent, false);
    // parent must not be null on this branch, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView, because the final step casts it to one.
   */
  @NonNull
  public static FragmentCoordProjectionBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the error path can name the first missing view.
    int id;
    // Any failed lookup breaks out of this block and skips both the remaining lookups and the
    // return.
    missingId: {
      id = R.id.btn_calculate_central_meridian;
      // Only descendants of rootView are searched; a match on rootView itself is not returned.
      Button btnCalculateCentralMeridian = ViewBindings.findChildViewById(rootView, id);
      if (btnCalculateCentralMeridian == null) {
        break missingId;
      }

      id = R.id.btn_locate_meridian;
      ImageButton btnLocateMeridian = ViewBindings.findChildViewById(rootView, id);
      if (btnLocateMeridian == null) {
        break missingId;
      }

      id = R.id.et_central_meridian;
      EditText etCentralMeridian = ViewBindings.findChildViewById(rootView, id);
      if (etCentralMeridian == null) {
        break missingId;
      }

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

      id = R.id.et_proj_height;
      EditText etProjHeight = ViewBindings.findChildViewById(rootView, id);
      if (etProjHeight == null) {
        break missingId;
      }

      id = R.id.et_zone;
      EditText etZone = ViewBindings.findChildViewById(rootView, id);
      if (etZone == null) {
        break missingId;
      }

      id = R.id.sp_coord_system;
      Spinner spCoordSystem = ViewBindings.findChildViewById(rootView, id);
      if (spCoordSystem == null) {
        break missingId;
      }

      // Reached only when all eight views were found.
      return new FragmentCoordProjectionBinding((ScrollView) rootView,
          btnCalculateCentralMeridian, btnLocateMeridian, etCentralMeridian, etFalseEast,
          etFalseNorth, etProjHeight, etZone, spCoordSystem);
    }
    // For example, a missing et_zone leaves id at R.id.et_zone, and the thrown message ends with
    // com.velvono.roadapp:id/et_zone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
