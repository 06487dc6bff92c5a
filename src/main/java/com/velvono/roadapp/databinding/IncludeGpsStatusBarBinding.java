/*
 * Binds the include_gps_status_bar layout: three ImageViews and four TextViews under a
 * LinearLayout root. Either inflate method ends in bind, or a caller can pass an already inflated
 * tree to bind directly. bind resolves all seven children, images first and then texts, and throws
 * on the first one missing. The binding holds only references, so the status shown changes only
 * when callers write to these views.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class IncludeGpsStatusBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding does not link the image fields to the text fields, so each icon and its text must
   * be updated separately.
   */
  @NonNull
  public final ImageView ivDiffSource;

  @NonNull
  public final ImageView ivRtkStatus;

  @NonNull
  public final ImageView ivSatellite;

  @NonNull
  public final TextView tvDiffSource;

  @NonNull
  public final TextView tvRtkStatus;

  @NonNull
  public final TextView tvSatelliteCount;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so bind, after its null checks, is the only path that builds an instance.
   */
  private IncludeGpsStatusBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivDiffSource, @NonNull ImageView ivRtkStatus,
      @NonNull ImageView ivSatellite, @NonNull TextView tvDiffSource,
      @NonNull TextView tvRtkStatus, @NonNull TextView tvSatelliteCount,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.tvDiffSource = tvDiffSource;
    this.tvRtkStatus = tvRtkStatus;
    this.tvSatelliteCount = tvSatelliteCount;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeGpsStatusBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeGpsStatusBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this bar's root, not the parent; the parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.include_gps_status_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeGpsStatusBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before each lookup so the error path can report the exact id that was not found.
      id = R.id.iv_diff_source;
      ImageView ivDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (ivDiffSource == null) {
        break missingId;
      }

      id = R.id.iv_rtk_status;
      ImageView ivRtkStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivRtkStatus == null) {
        break missingId;
      }

      id = R.id.iv_satellite;
      ImageView ivSatellite = ViewBindings.findChildViewById(rootView, id);
      if (ivSatellite == null) {
        break missingId;
      }

      // Text views follow the three image views, so a missing tv_diff_source is reported only when
      // every image lookup succeeded.
      id = R.id.tv_diff_source;
      TextView tvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffSource == null) {
        break missingId;
      }

      id = R.id.tv_rtk_status;
      TextView tvRtkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRtkStatus == null) {
        break missingId;
      }

      id = R.id.tv_satellite_count;
      TextView tvSatelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSatelliteCount == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type throws
      // ClassCastException after all seven lookups pass.
      return new IncludeGpsStatusBarBinding((LinearLayout) rootView, ivDiffSource, ivRtkStatus,
          ivSatellite, tvDiffSource, tvRtkStatus, tvSatelliteCount, tvStatus);
    }
    // Reached only by a break; getResourceName turns id into the full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
