/*
 * Binds the content_cad_stake layout to typed references, so callers reach its views without their
 * own id lookups. Control runs one way: either inflate overload creates the view tree from
 * R.layout.content_cad_stake and hands its root to bind. bind resolves 41 child ids in a fixed
 * order and calls the private constructor only when every one is found. The constructor copies
 * them into final public fields, and getRoot returns the LinearLayout the tree starts at.
 * Instances hold no other state, and a layout lacking any listed id yields a NullPointerException
 * instead of a binding with null fields.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.PlaneMapView;

/**
 * Implements ViewBinding, whose getRoot contract lets generic code take the root of any binding.
 * Every field is assigned once in the constructor and never changes, so a binding stays tied to
 * the one view tree it was built from.
 */
public final class ContentCadStakeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its declared type LinearLayout matches the cast bind
   * applies to the view it receives.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnImportCad;

  @NonNull
  public final ImageButton btnImu;

  @NonNull
  public final ImageButton btnLayerManage;

  @NonNull
  public final ImageButton btnLineOrganize;

  @NonNull
  public final TextView btnMidlineAuto;

  @NonNull
  public final TextView btnMidlineClear;

  @NonNull
  public final TextView btnMidlineClose;

  @NonNull
  public final TextView btnMidlineList;

  @NonNull
  public final TextView btnMidlineManual;

  @NonNull
  public final TextView btnMidlineSave;

  @NonNull
  public final TextView btnMidlineStart;

  @NonNull
  public final ImageButton btnResetView;

  @NonNull
  public final ImageButton btnSelectLine;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final EditText etMidlineName;

  @NonNull
  public final EditText etMidlineStartStation;

  @NonNull
  public final EditText etPoleHeight;

  @NonNull
  public final ImageView ivDiffSource;

  @NonNull
  public final ImageView ivRtkStatus;

  @NonNull
  public final ImageView ivSatellite;

  @NonNull
  public final LinearLayout llInstrumentSelector;

  @NonNull
  public final LinearLayout llMidlinePanel;

  @NonNull
  public final LinearLayout llPoleHeight;

  /**
   * The one field of an app-defined view type. bind fetches it like the platform widgets, so the
   * view with id mapView must be a PlaneMapView or a subclass, or the assignment in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final PlaneMapView mapView;

  @NonNull
  public final TextView tvCadFile;

  @NonNull
  public final TextView tvDesignZ;

  @NonNull
  public final TextView tvDh;

  @NonNull
  public final TextView tvDiff;

  @NonNull
  public final TextView tvDiffSource;

  @NonNull
  public final TextView tvInstrumentName;

  @NonNull
  public final TextView tvInstrumentStatus;

  @NonNull
  public final TextView tvMidlineName;

  @NonNull
  public final TextView tvMidlineStatus;

  @NonNull
  public final TextView tvOffset;

  @NonNull
  public final TextView tvRtkStatus;

  @NonNull
  public final TextView tvSatelliteCount;

  @NonNull
  public final TextView tvStation;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvX;

  @NonNull
  public final TextView tvY;

  private ContentCadStakeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnImportCad, @NonNull ImageButton btnImu,
      @NonNull ImageButton btnLayerManage, @NonNull ImageButton btnLineOrganize,
      @NonNull TextView btnMidlineAuto, @NonNull TextView btnMidlineClear,
      @NonNull TextView btnMidlineClose, @NonNull TextView btnMidlineList,
      @NonNull TextView btnMidlineManual, @NonNull TextView btnMidlineSave,
      @NonNull TextView btnMidlineStart, @NonNull ImageButton btnResetView,
      @NonNull ImageButton btnSelectLine, @NonNull ImageButton btnSettings,
      @NonNull ImageButton btnStart, @NonNull EditText etMidlineName,
      @NonNull EditText etMidlineStartStation, @NonNull EditText etPoleHeight,
      @NonNull ImageView ivDiffSource, @NonNull ImageView ivRtkStatus,
      @NonNull ImageView ivSatellite, @NonNull LinearLayout llInstrumentSelector,
      @NonNull LinearLayout llMidlinePanel, @NonNull LinearLayout llPoleHeight,
      @NonNull PlaneMapView mapView, @NonNull TextView tvCadFile, @NonNull TextView tvDesignZ,
      @NonNull TextView tvDh, @NonNull TextView tvDiff, @NonNull TextView tvDiffSource,
      @NonNull TextView tvInstrumentName, @NonNull TextView tvInstrumentStatus,
      @NonNull TextView tvMidlineName, @NonNull TextView tvMidlineStatus,
      @NonNull TextView tvOffset, @NonNull TextView tvRtkStatus, @NonNull TextView tvSatelliteCount,
      @NonNull TextView tvStation, @NonNull TextView tvStatus, @NonNull TextView tvX,
      @NonNull TextView tvY) {
    this.rootView = rootView;
    this.btnImportCad = btnImportCad;
    this.btnImu = btnImu;
    this.btnLayerManage = btnLayerManage;
    this.btnLineOrganize = btnLineOrganize;
    this.btnMidlineAuto = btnMidlineAuto;
    this.btnMidlineClear = btnMidlineClear;
    this.btnMidlineClose = btnMidlineClose;
    this.btnMidlineList = btnMidlineList;
    this.btnMidlineManual = btnMidlineManual;
    this.btnMidlineSave = btnMidlineSave;
    this.btnMidlineStart = btnMidlineStart;
    this.btnResetView = btnResetView;
    this.btnSelectLine = btnSelectLine;
    this.btnSettings = btnSettings;
    this.btnStart = btnStart;
    this.etMidlineName = etMidlineName;
    this.etMidlineStartStation = etMidlineStartStation;
    this.etPoleHeight = etPoleHeight;
    this.ivDiffSource = ivDiffSource;
    this.ivRtkStatus = ivRtkStatus;
    this.ivSatellite = ivSatellite;
    this.llInstrumentSelector = llInstrumentSelector;
    this.llMidlinePanel = llMidlinePanel;
    this.llPoleHeight = llPoleHeight;
    this.mapView = mapView;
    this.tvCadFile = tvCadFile;
    this.tvDesignZ = tvDesignZ;
    this.tvDh = tvDh;
    this.tvDiff = tvDiff;
    this.tvDiffSource = tvDiffSource;
    this.tvInstrumentName = tvInstrumentName;
    this.tvInstrumentStatus = tvInstrumentStatus;
    this.tvMidlineName = tvMidlineName;
    this.tvMidlineStatus = tvMidlineStatus;
    this.tvOffset = tvOffset;
    this.tvRtkStatus = tvRtkStatus;
    this.tvSatelliteCount = tvSatelliteCount;
    this.tvStation = tvStation;
    this.tvStatus = tvStatus;
    this.tvX = tvX;
    this.tvY = tvY;
  }

  /**
   * Returns the same view that was passed to bind, not the parent given to inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static ContentCadStakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method then calls
   * parent.addView and a null parent throws NullPointerException there.
   */
  @NonNull
  public static ContentCadStakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for the root
    // from parent while still returning the inflated root. Had true been passed, LayoutInflater
    // would return parent instead, and bind would receive parent rather than the layout's root.
    View root = inflater.inflate(R.layout.content_cad_stake, parent, false);
    // Attaching by hand after inflation keeps root as the view handed to bind, whatever
    // attachToParent says.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a tree from any source, such as one inflated elsewhere, as long as every listed id
   * sits below rootView and rootView itself is a LinearLayout. ViewBindings.findChildViewById
   * searches the children of rootView, so rootView's own id is never matched.
   */
  @NonNull
  public static ContentCadStakeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // The block ends in return, so it never completes normally. The code after it runs only after
    // a break, with id holding the id whose lookup came back null.
    missingId: {
      // id is assigned before each lookup, not after, so a break always reports the lookup that
      // just failed. The lookup order therefore decides which id the error names when several are
      // missing: btn_import_cad is checked first and tv_y last.
      id = R.id.btn_import_cad;
      // The target type is inferred from the local variable. A view found under this id that is
      // not an ImageButton throws ClassCastException on this line rather than breaking to the
      // error below.
      ImageButton btnImportCad = ViewBindings.findChildViewById(rootView, id);
      if (btnImportCad == null) {
        break missingId;
      }

      id = R.id.btn_imu;
      ImageButton btnImu = ViewBindings.findChildViewById(rootView, id);
      if (btnImu == null) {
        break missingId;
      }

      id = R.id.btn_layer_manage;
      ImageButton btnLayerManage = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerManage == null) {
        break missingId;
      }

      id = R.id.btn_line_organize;
      ImageButton btnLineOrganize = ViewBindings.findChildViewById(rootView, id);
      if (btnLineOrganize == null) {
        break missingId;
      }

      id = R.id.btn_midline_auto;
      // The btnMidline fields are looked up as TextView, so a Button or any other TextView
      // subclass under these ids satisfies the assignment.
      TextView btnMidlineAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineAuto == null) {
        break missingId;
      }

      id = R.id.btn_midline_clear;
      TextView btnMidlineClear = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineClear == null) {
        break missingId;
      }

      id = R.id.btn_midline_close;
      TextView btnMidlineClose = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineClose == null) {
        break missingId;
      }

      id = R.id.btn_midline_list;
      TextView btnMidlineList = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineList == null) {
        break missingId;
      }

      id = R.id.btn_midline_manual;
      TextView btnMidlineManual = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineManual == null) {
        break missingId;
      }

      id = R.id.btn_midline_save;
      TextView btnMidlineSave = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineSave == null) {
        break missingId;
      }

      id = R.id.btn_midline_start;
      TextView btnMidlineStart = ViewBindings.findChildViewById(rootView, id);
      if (btnMidlineStart == null) {
        break missingId;
      }

      id = R.id.btn_reset_view;
      ImageButton btnResetView = ViewBindings.findChildViewById(rootView, id);
      if (btnResetView == null) {
        break missingId;
      }

      id = R.id.btn_select_line;
      ImageButton btnSelectLine = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectLine == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_midline_name;
      EditText etMidlineName = ViewBindings.findChildViewById(rootView, id);
      if (etMidlineName == null) {
        break missingId;
      }

      id = R.id.et_midline_start_station;
      EditText etMidlineStartStation = ViewBindings.findChildViewById(rootView, id);
      if (etMidlineStartStation == null) {
        break missingId;
      }

      id = R.id.et_pole_height;
      EditText etPoleHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPoleHeight == null) {
        break missingId;
      }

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

      id = R.id.ll_instrument_selector;
      LinearLayout llInstrumentSelector = ViewBindings.findChildViewById(rootView, id);
      if (llInstrumentSelector == null) {
        break missingId;
      }

      id = R.id.ll_midline_panel;
      LinearLayout llMidlinePanel = ViewBindings.findChildViewById(rootView, id);
      if (llMidlinePanel == null) {
        break missingId;
      }

      id = R.id.ll_pole_height;
      LinearLayout llPoleHeight = ViewBindings.findChildViewById(rootView, id);
      if (llPoleHeight == null) {
        break missingId;
      }

      id = R.id.mapView;
      PlaneMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tv_cad_file;
      TextView tvCadFile = ViewBindings.findChildViewById(rootView, id);
      if (tvCadFile == null) {
        break missingId;
      }

      id = R.id.tv_design_z;
      TextView tvDesignZ = ViewBindings.findChildViewById(rootView, id);
      if (tvDesignZ == null) {
        break missingId;
      }

      id = R.id.tv_dh;
      TextView tvDh = ViewBindings.findChildViewById(rootView, id);
      if (tvDh == null) {
        break missingId;
      }

      id = R.id.tv_diff;
      TextView tvDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvDiff == null) {
        break missingId;
      }

      id = R.id.tv_diff_source;
      TextView tvDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffSource == null) {
        break missingId;
      }

      id = R.id.tv_instrument_name;
      TextView tvInstrumentName = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentName == null) {
        break missingId;
      }

      id = R.id.tv_instrument_status;
      TextView tvInstrumentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentStatus == null) {
        break missingId;
      }

      id = R.id.tv_midline_name;
      TextView tvMidlineName = ViewBindings.findChildViewById(rootView, id);
      if (tvMidlineName == null) {
        break missingId;
      }

      id = R.id.tv_midline_status;
      TextView tvMidlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMidlineStatus == null) {
        break missingId;
      }

      id = R.id.tv_offset;
      TextView tvOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvOffset == null) {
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

      id = R.id.tv_station;
      TextView tvStation = ViewBindings.findChildViewById(rootView, id);
      if (tvStation == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Each lookup searches rootView's subtree again, so bind costs one search per field, 41 in
      // all. Binding once per tree and keeping the result avoids repeating that work.
      id = R.id.tv_x;
      TextView tvX = ViewBindings.findChildViewById(rootView, id);
      if (tvX == null) {
        break missingId;
      }

      id = R.id.tv_y;
      TextView tvY = ViewBindings.findChildViewById(rootView, id);
      if (tvY == null) {
        break missingId;
      }

      // The root's type is checked only here: a rootView that holds every id but is not a
      // LinearLayout passes all lookups and then throws ClassCastException on this cast. Arguments
      // follow the constructor's parameter order, and many share a type, so swapping two of them
      // would compile and mix up the fields.
      return new ContentCadStakeBinding((LinearLayout) rootView, btnImportCad, btnImu,
          btnLayerManage, btnLineOrganize, btnMidlineAuto, btnMidlineClear, btnMidlineClose,
          btnMidlineList, btnMidlineManual, btnMidlineSave, btnMidlineStart, btnResetView,
          btnSelectLine, btnSettings, btnStart, etMidlineName, etMidlineStartStation, etPoleHeight,
          ivDiffSource, ivRtkStatus, ivSatellite, llInstrumentSelector, llMidlinePanel,
          llPoleHeight, mapView, tvCadFile, tvDesignZ, tvDh, tvDiff, tvDiffSource,
          tvInstrumentName, tvInstrumentStatus, tvMidlineName, tvMidlineStatus, tvOffset,
          tvRtkStatus, tvSatelliteCount, tvStation, tvStatus, tvX, tvY);
    }
    // getResourceName returns "package:type/entry", for example "com.velvono.roadapp:id/tv_x" when
    // tv_x is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so bind keeps its @NonNull return. No partial binding is
    // ever built, since the constructor is called only inside the block above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
