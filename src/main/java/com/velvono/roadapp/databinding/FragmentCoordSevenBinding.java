/*
 * Binds the fragment_coord_seven layout into an object exposing its ScrollView root, seven
 * EditText fields and one Spinner. Both inflate overloads build the tree and hand it to bind,
 * which finds each view by id in a fixed order and only then calls the private constructor. A
 * missing view ends the process with a NullPointerException naming that view's resource, so every
 * field of a returned binding is non-null.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class FragmentCoordSevenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etDx;

  @NonNull
  public final EditText etDy;

  @NonNull
  public final EditText etDz;

  @NonNull
  public final EditText etRx;

  @NonNull
  public final EditText etRy;

  @NonNull
  public final EditText etRz;

  @NonNull
  public final EditText etScale;

  @NonNull
  public final Spinner spBenchmark;

  /**
   * Private; bind is the only caller, after confirming all eight views exist.
   */
  private FragmentCoordSevenBinding(@NonNull ScrollView rootView, @NonNull EditText etDx,
      @NonNull EditText etDy, @NonNull EditText etDz, @NonNull EditText etRx, @NonNull EditText etRy,
      @NonNull EditText etRz, @NonNull EditText etScale, @NonNull Spinner spBenchmark) {
    this.rootView = rootView;
    this.etDx = etDx;
    this.etDy = etDy;
    this.etDz = etDz;
    this.etRx = etRx;
    this.etRy = etRy;
    this.etRz = etRz;
    this.etScale = etScale;
    this.spBenchmark = spBenchmark;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoordSevenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordSevenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself, not the parent.
    View root = inflater.inflate(R.layout.fragment_coord_seven, parent, false);
    // The root is added by hand, which needs a non-null parent on this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoordSevenBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so that, once the block is left early, it identifies the missing
    // view.
    int id;
    // A null result at any step jumps out of this block to the error path below.
    missingId: {
      id = R.id.et_dx;
      EditText etDx = ViewBindings.findChildViewById(rootView, id);
      if (etDx == null) {
        break missingId;
      }

      id = R.id.et_dy;
      EditText etDy = ViewBindings.findChildViewById(rootView, id);
      if (etDy == null) {
        break missingId;
      }

      id = R.id.et_dz;
      EditText etDz = ViewBindings.findChildViewById(rootView, id);
      if (etDz == null) {
        break missingId;
      }

      id = R.id.et_rx;
      EditText etRx = ViewBindings.findChildViewById(rootView, id);
      if (etRx == null) {
        break missingId;
      }

      id = R.id.et_ry;
      EditText etRy = ViewBindings.findChildViewById(rootView, id);
      if (etRy == null) {
        break missingId;
      }

      id = R.id.et_rz;
      EditText etRz = ViewBindings.findChildViewById(rootView, id);
      if (etRz == null) {
        break missingId;
      }

      id = R.id.et_scale;
      EditText etScale = ViewBindings.findChildViewById(rootView, id);
      if (etScale == null) {
        break missingId;
      }

      id = R.id.sp_benchmark;
      Spinner spBenchmark = ViewBindings.findChildViewById(rootView, id);
      if (spBenchmark == null) {
        break missingId;
      }

      // The cast requires the bound tree's root to be a ScrollView, otherwise a ClassCastException
      // is thrown.
      return new FragmentCoordSevenBinding((ScrollView) rootView, etDx, etDy, etDz, etRx, etRy, etRz,
          etScale, spBenchmark);
    }
    // Example: without sp_benchmark in the tree, the first seven lookups pass, id is left at
    // R.id.sp_benchmark, and the message ends with com.velvono.roadapp:id/sp_benchmark.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
