/*
 * Holds typed references to the views of the fragment_coord_vert layout so callers can reach them
 * without repeated lookups. Both inflate methods end in bind, which resolves sixteen children by
 * id in a fixed order and hands them, with the root, to the private constructor. bind can also
 * wrap a tree inflated elsewhere, as long as its root is a ScrollView and every id is present.
 * Otherwise it throws instead of returning a partial binding.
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

public final class FragmentCoordVertBinding implements ViewBinding {
  /**
   * Root of the tree, kept private and exposed only through getRoot, which returns it typed as a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public view field here, this is non-null once bind returns, since bind throws
   * before the constructor runs if any lookup fails.
   */
  @NonNull
  public final EditText etVertParam1;

  @NonNull
  public final EditText etVertParam2;

  @NonNull
  public final EditText etVertParam3;

  @NonNull
  public final EditText etVertParam4;

  @NonNull
  public final EditText etVertParam5;

  @NonNull
  public final LinearLayout rowVert1;

  @NonNull
  public final LinearLayout rowVert2;

  @NonNull
  public final LinearLayout rowVert3;

  @NonNull
  public final LinearLayout rowVert4;

  @NonNull
  public final LinearLayout rowVert5;

  @NonNull
  public final Spinner spVertFitMethod;

  @NonNull
  public final TextView tvVertLabel1;

  @NonNull
  public final TextView tvVertLabel2;

  @NonNull
  public final TextView tvVertLabel3;

  @NonNull
  public final TextView tvVertLabel4;

  @NonNull
  public final TextView tvVertLabel5;

  /**
   * Private, so bind is the only way to get an instance; it only stores what it is given and does
   * no lookups itself.
   */
  private FragmentCoordVertBinding(@NonNull ScrollView rootView, @NonNull EditText etVertParam1,
      @NonNull EditText etVertParam2, @NonNull EditText etVertParam3,
      @NonNull EditText etVertParam4, @NonNull EditText etVertParam5,
      @NonNull LinearLayout rowVert1, @NonNull LinearLayout rowVert2,
      @NonNull LinearLayout rowVert3, @NonNull LinearLayout rowVert4,
      @NonNull LinearLayout rowVert5, @NonNull Spinner spVertFitMethod,
      @NonNull TextView tvVertLabel1, @NonNull TextView tvVertLabel2,
      @NonNull TextView tvVertLabel3, @NonNull TextView tvVertLabel4,
      @NonNull TextView tvVertLabel5) {
    this.rootView = rootView;
    this.etVertParam1 = etVertParam1;
    this.etVertParam2 = etVertParam2;
    this.etVertParam3 = etVertParam3;
    this.etVertParam4 = etVertParam4;
    this.etVertParam5 = etVertParam5;
    this.rowVert1 = rowVert1;
    this.rowVert2 = rowVert2;
    this.rowVert3 = rowVert3;
    this.rowVert4 = rowVert4;
    this.rowVert5 = rowVert5;
    this.spVertFitMethod = spVertFitMethod;
    this.tvVertLabel1 = tvVertLabel1;
    this.tvVertLabel2 = tvVertLabel2;
    this.tvVertLabel3 = tvVertLabel3;
    this.tvVertLabel4 = tvVertLabel4;
    this.tvVertLabel5 = tvVertLabel5;
  }

  /**
   * Narrows the ViewBinding return type so callers need no cast to use ScrollView methods.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container until a caller
   * adds it somewhere.
   */
  @NonNull
  public static FragmentCoordVertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordVertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns the parent, and bind would
    // then search from the wrong root; the parent is still passed so the root's layout_ attributes
    // become layout params.
    View root = inflater.inflate(R.layout.fragment_coord_vert, parent, false);
    // The root is appended as the parent's last child before the binding is built.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoordVertBinding bind(@NonNull View rootView) {
    // Set just before each lookup so that, when the block is left early, it still holds the id
    // that failed.
    int id;
    // A break skips the return and falls through to the error path, so reaching the end of the
    // block means every lookup succeeded.
    missingId: {
      // Lookups stop at the first miss: if the five et_vert_param views resolve but row_vert_1
      // does not, the message names row_vert_1 and the remaining ten ids are never searched.
      id = R.id.et_vert_param1;
      EditText etVertParam1 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam1 == null) {
        break missingId;
      }

      id = R.id.et_vert_param2;
      EditText etVertParam2 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam2 == null) {
        break missingId;
      }

      id = R.id.et_vert_param3;
      EditText etVertParam3 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam3 == null) {
        break missingId;
      }

      id = R.id.et_vert_param4;
      EditText etVertParam4 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam4 == null) {
        break missingId;
      }

      id = R.id.et_vert_param5;
      EditText etVertParam5 = ViewBindings.findChildViewById(rootView, id);
      if (etVertParam5 == null) {
        break missingId;
      }

      id = R.id.row_vert_1;
      LinearLayout rowVert1 = ViewBindings.findChildViewById(rootView, id);
      if (rowVert1 == null) {
        break missingId;
      }

      id = R.id.row_vert_2;
      LinearLayout rowVert2 = ViewBindings.findChildViewById(rootView, id);
      if (rowVert2 == null) {
        break missingId;
      }

      id = R.id.row_vert_3;
      LinearLayout rowVert3 = ViewBindings.findChildViewById(rootView, id);
      if (rowVert3 == null) {
        break missingId;
      }

      id = R.id.row_vert_4;
      LinearLayout rowVert4 = ViewBindings.findChildViewById(rootView, id);
      if (rowVert4 == null) {
        break missingId;
      }

      id = R.id.row_vert_5;
      LinearLayout rowVert5 = ViewBindings.findChildViewById(rootView, id);
      if (rowVert5 == null) {
        break missingId;
      }

      id = R.id.sp_vert_fit_method;
      Spinner spVertFitMethod = ViewBindings.findChildViewById(rootView, id);
      if (spVertFitMethod == null) {
        break missingId;
      }

      id = R.id.tv_vert_label1;
      TextView tvVertLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_vert_label2;
      TextView tvVertLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_vert_label3;
      TextView tvVertLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertLabel3 == null) {
        break missingId;
      }

      id = R.id.tv_vert_label4;
      TextView tvVertLabel4 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertLabel4 == null) {
        break missingId;
      }

      id = R.id.tv_vert_label5;
      TextView tvVertLabel5 = ViewBindings.findChildViewById(rootView, id);
      if (tvVertLabel5 == null) {
        break missingId;
      }

      // The cast needs the root to be a ScrollView; any other root type fails here with
      // ClassCastException even after every lookup succeeds.
      return new FragmentCoordVertBinding((ScrollView) rootView, etVertParam1, etVertParam2,
          etVertParam3, etVertParam4, etVertParam5, rowVert1, rowVert2, rowVert3, rowVert4, rowVert5,
          spVertFitMethod, tvVertLabel1, tvVertLabel2, tvVertLabel3, tvVertLabel4, tvVertLabel5);
    }
    // Turns the numeric id back into its full resource name for the message; this throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
