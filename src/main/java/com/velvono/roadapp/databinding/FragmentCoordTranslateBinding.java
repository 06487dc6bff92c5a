/*
 * Binds the fragment_coord_translate layout into an object holding its ScrollView root plus seven
 * children: three EditText fields, three LinearLayout rows and one Spinner. inflate turns the
 * layout resource into a view tree and passes it to bind; bind can also be called on a tree that
 * already exists. bind resolves each child by id in a fixed order and builds the binding only when
 * all are present, otherwise it throws before any object is made.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class FragmentCoordTranslateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etTranslateDe;

  @NonNull
  public final EditText etTranslateDh;

  @NonNull
  public final EditText etTranslateDn;

  @NonNull
  public final LinearLayout rowTranslateDe;

  @NonNull
  public final LinearLayout rowTranslateDh;

  @NonNull
  public final LinearLayout rowTranslateDn;

  @NonNull
  public final Spinner spTranslateMethod;

  /**
   * Private so that no instance exists without the checks in bind.
   */
  private FragmentCoordTranslateBinding(@NonNull ScrollView rootView,
      @NonNull EditText etTranslateDe, @NonNull EditText etTranslateDh,
      @NonNull EditText etTranslateDn, @NonNull LinearLayout rowTranslateDe,
      @NonNull LinearLayout rowTranslateDh, @NonNull LinearLayout rowTranslateDn,
      @NonNull Spinner spTranslateMethod) {
    this.rootView = rootView;
    this.etTranslateDe = etTranslateDe;
    this.etTranslateDh = etTranslateDh;
    this.etTranslateDn = etTranslateDn;
    this.rowTranslateDe = rowTranslateDe;
    this.rowTranslateDh = rowTranslateDh;
    this.rowTranslateDn = rowTranslateDn;
    this.spTranslateMethod = spTranslateMethod;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoordTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoordTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the returned view is the layout root; the parent, if any, only lends its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_coord_translate, parent, false);
    // On this branch parent is dereferenced, so it must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be a ScrollView whose descendants carry all seven ids.
   */
  @NonNull
  public static FragmentCoordTranslateBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup; after a break it still holds the id that failed.
    int id;
    // Any null lookup breaks out here, skips the later lookups and the return, and lands on the
    // error path.
    missingId: {
      id = R.id.et_translate_de;
      // Looks only among the descendants of rootView, never at rootView itself.
      EditText etTranslateDe = ViewBindings.findChildViewById(rootView, id);
      if (etTranslateDe == null) {
        break missingId;
      }

      id = R.id.et_translate_dh;
      EditText etTranslateDh = ViewBindings.findChildViewById(rootView, id);
      if (etTranslateDh == null) {
        break missingId;
      }

      id = R.id.et_translate_dn;
      EditText etTranslateDn = ViewBindings.findChildViewById(rootView, id);
      if (etTranslateDn == null) {
        break missingId;
      }

      id = R.id.row_translate_de;
      LinearLayout rowTranslateDe = ViewBindings.findChildViewById(rootView, id);
      if (rowTranslateDe == null) {
        break missingId;
      }

      id = R.id.row_translate_dh;
      LinearLayout rowTranslateDh = ViewBindings.findChildViewById(rootView, id);
      if (rowTranslateDh == null) {
        break missingId;
      }

      id = R.id.row_translate_dn;
      LinearLayout rowTranslateDn = ViewBindings.findChildViewById(rootView, id);
      if (rowTranslateDn == null) {
        break missingId;
      }

      id = R.id.sp_translate_method;
      Spinner spTranslateMethod = ViewBindings.findChildViewById(rootView, id);
      if (spTranslateMethod == null) {
        break missingId;
      }

      // Only reached when all seven lookups returned views; the cast throws ClassCastException if
      // the root is not a ScrollView.
      return new FragmentCoordTranslateBinding((ScrollView) rootView, etTranslateDe, etTranslateDh,
          etTranslateDn, rowTranslateDe, rowTranslateDh, rowTranslateDn, spTranslateMethod);
    }
    // For example, if row_translate_dh is missing, the first four lookups succeed, id is left at
    // R.id.row_translate_dh, and the message ends with com.velvono.roadapp:id/row_translate_dh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
