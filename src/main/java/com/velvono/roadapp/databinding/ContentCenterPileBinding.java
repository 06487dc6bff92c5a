/*
 * Binds the content_center_pile layout, whose root is a ScrollView, to 20 typed child references.
 * Either inflate overload inflates R.layout.content_center_pile and passes the root to bind. bind
 * looks up each child id in order and calls the private constructor only when all are present; the
 * constructor stores them in final public fields beside the root that getRoot returns. A missing
 * id ends bind with a NullPointerException naming it, so no instance ever has a null field.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * Holds no state beyond the view references set once in the constructor, so one instance stays
 * bound to one inflated tree.
 */
public final class ContentCenterPileBinding implements ViewBinding {
  /**
   * Typed ScrollView to match both the layout's root and the cast in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnGenerate;

  @NonNull
  public final Button btnGoto;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final EditText etEndStation;

  @NonNull
  public final EditText etInterval;

  @NonNull
  public final EditText etManualStation;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStartStation;

  @NonNull
  public final LinearLayout llInterval;

  @NonNull
  public final LinearLayout llManualStation;

  @NonNull
  public final LinearLayout llNavigation;

  @NonNull
  public final LinearLayout llStartEnd;

  @NonNull
  public final TextView tvAzimuth;

  @NonNull
  public final TextView tvCurrentStation;

  @NonNull
  public final TextView tvDh;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvPileH;

  @NonNull
  public final TextView tvPileX;

  @NonNull
  public final TextView tvPileY;

  /**
   * Reachable only through bind, after all 20 lookups have succeeded.
   */
  private ContentCenterPileBinding(@NonNull ScrollView rootView, @NonNull Button btnGenerate,
      @NonNull Button btnGoto, @NonNull Button btnNext, @NonNull Button btnPrev,
      @NonNull EditText etEndStation, @NonNull EditText etInterval,
      @NonNull EditText etManualStation, @NonNull EditText etPrismHeight,
      @NonNull EditText etStartStation, @NonNull LinearLayout llInterval,
      @NonNull LinearLayout llManualStation, @NonNull LinearLayout llNavigation,
      @NonNull LinearLayout llStartEnd, @NonNull TextView tvAzimuth,
      @NonNull TextView tvCurrentStation, @NonNull TextView tvDh, @NonNull TextView tvDistance,
      @NonNull TextView tvPileH, @NonNull TextView tvPileX, @NonNull TextView tvPileY) {
    this.rootView = rootView;
    this.btnGenerate = btnGenerate;
    this.btnGoto = btnGoto;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.etEndStation = etEndStation;
    this.etInterval = etInterval;
    this.etManualStation = etManualStation;
    this.etPrismHeight = etPrismHeight;
    this.etStartStation = etStartStation;
    this.llInterval = llInterval;
    this.llManualStation = llManualStation;
    this.llNavigation = llNavigation;
    this.llStartEnd = llStartEnd;
    this.tvAzimuth = tvAzimuth;
    this.tvCurrentStation = tvCurrentStation;
    this.tvDh = tvDh;
    this.tvDistance = tvDistance;
    this.tvPileH = tvPileH;
    this.tvPileX = tvPileX;
    this.tvPileY = tvPileY;
  }

  /**
   * Returns the ScrollView given to bind; the 20 child fields sit somewhere below it.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root carries no parent-built layout params until a caller attaches
   * it.
   */
  @NonNull
  public static ContentCenterPileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since parent.addView is then called on it.
   */
  @NonNull
  public static ContentCenterPileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed through. With true, LayoutInflater would return parent, and
    // bind would receive the parent and cast it to ScrollView. Inflating with false and adding
    // root afterwards keeps root as what bind sees.
    View root = inflater.inflate(R.layout.content_center_pile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView whose descendants, not rootView itself, carry every listed id;
   * ViewBindings.findChildViewById only searches the children of rootView.
   */
  @NonNull
  public static ContentCenterPileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // Control leaves this block without returning only through a break, since its last statement
    // returns.
    missingId: {
      // The id is set before each lookup, so a break leaves the failing id in place. If both
      // btn_generate and tv_pile_y are missing, the error names btn_generate because it is checked
      // first.
      id = R.id.btn_generate;
      // The lookup's type comes from this variable. A view under btn_generate that is not a Button
      // throws ClassCastException here instead of reaching the missing-id path.
      Button btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btn_goto;
      Button btnGoto = ViewBindings.findChildViewById(rootView, id);
      if (btnGoto == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.et_end_station;
      EditText etEndStation = ViewBindings.findChildViewById(rootView, id);
      if (etEndStation == null) {
        break missingId;
      }

      id = R.id.et_interval;
      EditText etInterval = ViewBindings.findChildViewById(rootView, id);
      if (etInterval == null) {
        break missingId;
      }

      id = R.id.et_manual_station;
      EditText etManualStation = ViewBindings.findChildViewById(rootView, id);
      if (etManualStation == null) {
        break missingId;
      }

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
        break missingId;
      }

      id = R.id.et_start_station;
      EditText etStartStation = ViewBindings.findChildViewById(rootView, id);
      if (etStartStation == null) {
        break missingId;
      }

      id = R.id.ll_interval;
      LinearLayout llInterval = ViewBindings.findChildViewById(rootView, id);
      if (llInterval == null) {
        break missingId;
      }

      id = R.id.ll_manual_station;
      LinearLayout llManualStation = ViewBindings.findChildViewById(rootView, id);
      if (llManualStation == null) {
        break missingId;
      }

      id = R.id.ll_navigation;
      LinearLayout llNavigation = ViewBindings.findChildViewById(rootView, id);
      if (llNavigation == null) {
        break missingId;
      }

      id = R.id.ll_start_end;
      LinearLayout llStartEnd = ViewBindings.findChildViewById(rootView, id);
      if (llStartEnd == null) {
        break missingId;
      }

      id = R.id.tv_azimuth;
      TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuth == null) {
        break missingId;
      }

      id = R.id.tv_current_station;
      TextView tvCurrentStation = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentStation == null) {
        break missingId;
      }

      id = R.id.tv_dh;
      TextView tvDh = ViewBindings.findChildViewById(rootView, id);
      if (tvDh == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_pile_h;
      TextView tvPileH = ViewBindings.findChildViewById(rootView, id);
      if (tvPileH == null) {
        break missingId;
      }

      id = R.id.tv_pile_x;
      TextView tvPileX = ViewBindings.findChildViewById(rootView, id);
      if (tvPileX == null) {
        break missingId;
      }

      // This is the last of the 20 checks; reaching the return below means every field is
      // non-null.
      id = R.id.tv_pile_y;
      TextView tvPileY = ViewBindings.findChildViewById(rootView, id);
      if (tvPileY == null) {
        break missingId;
      }

      // A rootView that is not a ScrollView passes every lookup and fails only at this cast, with
      // ClassCastException. Argument order must match the constructor's parameters; many share a
      // type, so a swap would compile.
      return new ContentCenterPileBinding((ScrollView) rootView, btnGenerate, btnGoto, btnNext,
          btnPrev, etEndStation, etInterval, etManualStation, etPrismHeight, etStartStation,
          llInterval, llManualStation, llNavigation, llStartEnd, tvAzimuth, tvCurrentStation, tvDh,
          tvDistance, tvPileH, tvPileX, tvPileY);
    }
    // The message carries the full resource name, for example "com.velvono.roadapp:id/btn_next". Only
    // the first missing view is named.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind's @NonNull return. Because the constructor is called inside the block,
    // no partly filled binding is ever created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
