/*
 * Provides typed access to the NMEA dialog layout, whose eight required views are five
 * LinearLayouts and three TextViews under a LinearLayout root. inflate builds the tree without
 * attaching it, adds it to the parent only when asked, and passes the root to bind. bind searches
 * for each ID in a fixed order. It either constructs the binding with every view present or throws
 * naming the first one that is absent.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class DialogNmeaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dividerNmea;

  @NonNull
  public final LinearLayout dividerNmea2;

  @NonNull
  public final LinearLayout panelBinary;

  @NonNull
  public final LinearLayout panelPrivate;

  @NonNull
  public final LinearLayout panelStandard;

  @NonNull
  public final TextView tvBinaryNmea;

  @NonNull
  public final TextView tvPrivateNmea;

  @NonNull
  public final TextView tvStandardNmea;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so all eight fields
   * are guaranteed present for the binding's lifetime.
   */
  private DialogNmeaBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dividerNmea,
      @NonNull LinearLayout dividerNmea2, @NonNull LinearLayout panelBinary,
      @NonNull LinearLayout panelPrivate, @NonNull LinearLayout panelStandard,
      @NonNull TextView tvBinaryNmea, @NonNull TextView tvPrivateNmea,
      @NonNull TextView tvStandardNmea) {
    this.rootView = rootView;
    this.dividerNmea = dividerNmea;
    this.dividerNmea2 = dividerNmea2;
    this.panelBinary = panelBinary;
    this.panelPrivate = panelPrivate;
    this.panelStandard = panelStandard;
    this.tvBinaryNmea = tvBinaryNmea;
    this.tvPrivateNmea = tvPrivateNmea;
    this.tvStandardNmea = tvStandardNmea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNmeaBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied until the returned root is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNmeaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, which keeps the layout root as the result. Attaching is
    // done below with addView and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_nmea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNmeaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each missing view breaks out of this block to the throw; the all-present case returns inside
    // it and never reaches the code below.
    missingId: {
      // id tracks the ID currently being searched so the error after a break can name it.
      id = R.id.divider_nmea;
      LinearLayout dividerNmea = ViewBindings.findChildViewById(rootView, id);
      if (dividerNmea == null) {
        break missingId;
      }

      // Five lookups in a row return LinearLayouts, so the assignments compile whichever of them
      // is under each ID; only a view of a non-LinearLayout class would fail, with
      // ClassCastException.
      id = R.id.divider_nmea_2;
      LinearLayout dividerNmea2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerNmea2 == null) {
        break missingId;
      }

      id = R.id.panel_binary;
      LinearLayout panelBinary = ViewBindings.findChildViewById(rootView, id);
      if (panelBinary == null) {
        break missingId;
      }

      id = R.id.panel_private;
      LinearLayout panelPrivate = ViewBindings.findChildViewById(rootView, id);
      if (panelPrivate == null) {
        break missingId;
      }

      id = R.id.panel_standard;
      LinearLayout panelStandard = ViewBindings.findChildViewById(rootView, id);
      if (panelStandard == null) {
        break missingId;
      }

      id = R.id.tv_binary_nmea;
      TextView tvBinaryNmea = ViewBindings.findChildViewById(rootView, id);
      if (tvBinaryNmea == null) {
        break missingId;
      }

      id = R.id.tv_private_nmea;
      TextView tvPrivateNmea = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivateNmea == null) {
        break missingId;
      }

      // Final lookup; reaching the return below means all eight IDs were found.
      id = R.id.tv_standard_nmea;
      TextView tvStandardNmea = ViewBindings.findChildViewById(rootView, id);
      if (tvStandardNmea == null) {
        break missingId;
      }

      // Five LinearLayout arguments followed by three TextView arguments; within each run the
      // order must match the constructor exactly, since a swap is type-correct and would compile
      // unnoticed. A root that is not a LinearLayout throws ClassCastException here.
      return new DialogNmeaBinding((LinearLayout) rootView, dividerNmea, dividerNmea2, panelBinary,
          panelPrivate, panelStandard, tvBinaryNmea, tvPrivateNmea, tvStandardNmea);
    }
    // Only reached after a break, with id holding the first ID not found; its resource name makes
    // the message identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
