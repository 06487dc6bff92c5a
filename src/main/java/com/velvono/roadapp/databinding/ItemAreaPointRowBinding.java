/*
 * Binds the item_area_point_row layout: a label, two Buttons and three EditTexts (point_x,
 * point_y, point_z) under a LinearLayout root. Inflating with a parent but without attaching gives
 * the row the parent's layout params and leaves adding it to the caller. bind resolves the six
 * children in order and throws on the first missing one.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ItemAreaPointRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * pointCapture and pointSelect are both plain Buttons with no handlers attached here, so each
   * caller wires its own.
   */
  @NonNull
  public final Button pointCapture;

  @NonNull
  public final TextView pointLabel;

  @NonNull
  public final Button pointSelect;

  @NonNull
  public final EditText pointX;

  @NonNull
  public final EditText pointY;

  @NonNull
  public final EditText pointZ;

  /**
   * Private, so every instance comes from bind with all six references already checked non-null.
   */
  private ItemAreaPointRowBinding(@NonNull LinearLayout rootView, @NonNull Button pointCapture,
      @NonNull TextView pointLabel, @NonNull Button pointSelect, @NonNull EditText pointX,
      @NonNull EditText pointY, @NonNull EditText pointZ) {
    this.rootView = rootView;
    this.pointCapture = pointCapture;
    this.pointLabel = pointLabel;
    this.pointSelect = pointSelect;
    this.pointX = pointX;
    this.pointY = pointY;
    this.pointZ = pointZ;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAreaPointRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAreaPointRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the row root is returned, not the parent; adding it happens only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_area_point_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAreaPointRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order of lookups decides the error: the capture button is checked first, then the label
      // and select button, before any coordinate field.
      id = R.id.point_capture;
      Button pointCapture = ViewBindings.findChildViewById(rootView, id);
      if (pointCapture == null) {
        break missingId;
      }

      id = R.id.point_label;
      TextView pointLabel = ViewBindings.findChildViewById(rootView, id);
      if (pointLabel == null) {
        break missingId;
      }

      id = R.id.point_select;
      Button pointSelect = ViewBindings.findChildViewById(rootView, id);
      if (pointSelect == null) {
        break missingId;
      }

      // X, Y and Z are resolved in that order, so a missing point_y is reported only when point_x
      // was found.
      id = R.id.point_x;
      EditText pointX = ViewBindings.findChildViewById(rootView, id);
      if (pointX == null) {
        break missingId;
      }

      id = R.id.point_y;
      EditText pointY = ViewBindings.findChildViewById(rootView, id);
      if (pointY == null) {
        break missingId;
      }

      id = R.id.point_z;
      EditText pointZ = ViewBindings.findChildViewById(rootView, id);
      if (pointZ == null) {
        break missingId;
      }

      // The cast needs the row's root to be a LinearLayout; otherwise it throws
      // ClassCastException.
      return new ItemAreaPointRowBinding((LinearLayout) rootView, pointCapture, pointLabel,
          pointSelect, pointX, pointY, pointZ);
    }
    // Reached only by a break, with id holding the first failed lookup, which is turned into a
    // readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
