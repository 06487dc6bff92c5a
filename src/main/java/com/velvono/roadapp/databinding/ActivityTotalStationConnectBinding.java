/*
 * Binds the total station connection layout, rooted in a ScrollView, to fifteen typed view fields:
 * action labels, two images, a spinner of paired devices and readout text views. inflate builds
 * the layout from its resource and passes the root to bind, which resolves every field by ID in
 * declaration order. A missing ID aborts bind with a NullPointerException naming it, so callers
 * get either all fifteen references or none. getRoot hands back the ScrollView for setContentView
 * or a parent container.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ActivityTotalStationConnectBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as TextView though named as a button, so callers attach click handling through the View
   * API rather than Button methods.
   */
  @NonNull
  public final TextView btnDisconnect;

  /**
   * Also a TextView, while the same btn_scan ID is bound as a Button in the device list binding;
   * each binding's field type follows its own layout.
   */
  @NonNull
  public final TextView btnScan;

  @NonNull
  public final ImageView icDevice;

  @NonNull
  public final ImageView ivStatusDot;

  /**
   * The binding only supplies this Spinner reference; its items and selection are left to the
   * screen code.
   */
  @NonNull
  public final Spinner spinnerPairedDevices;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvCompensator;

  @NonNull
  public final TextView tvConnStatus;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvFirmwareVer;

  @NonNull
  public final TextView tvHzAngle;

  @NonNull
  public final TextView tvInstrumentModel;

  @NonNull
  public final TextView tvPrismHeight;

  @NonNull
  public final TextView tvSlopeDist;

  @NonNull
  public final TextView tvVtAngle;

  /**
   * Receives the fifteen views in the same order bind finds them. Being private, it is reachable
   * only after every lookup has succeeded.
   */
  private ActivityTotalStationConnectBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnDisconnect, @NonNull TextView btnScan, @NonNull ImageView icDevice,
      @NonNull ImageView ivStatusDot, @NonNull Spinner spinnerPairedDevices,
      @NonNull TextView tvAccuracy, @NonNull TextView tvCompensator, @NonNull TextView tvConnStatus,
      @NonNull TextView tvDeviceName, @NonNull TextView tvFirmwareVer, @NonNull TextView tvHzAngle,
      @NonNull TextView tvInstrumentModel, @NonNull TextView tvPrismHeight,
      @NonNull TextView tvSlopeDist, @NonNull TextView tvVtAngle) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.btnScan = btnScan;
    this.icDevice = icDevice;
    this.ivStatusDot = ivStatusDot;
    this.spinnerPairedDevices = spinnerPairedDevices;
    this.tvAccuracy = tvAccuracy;
    this.tvCompensator = tvCompensator;
    this.tvConnStatus = tvConnStatus;
    this.tvDeviceName = tvDeviceName;
    this.tvFirmwareVer = tvFirmwareVer;
    this.tvHzAngle = tvHzAngle;
    this.tvInstrumentModel = tvInstrumentModel;
    this.tvPrismHeight = tvPrismHeight;
    this.tvSlopeDist = tvSlopeDist;
    this.tvVtAngle = tvVtAngle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTotalStationConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the hierarchy without a parent, leaving placement of getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTotalStationConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so the inflater never adds the root itself. Adding happens only in the
    // explicit branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_total_station_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTotalStationConnectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each of the fifteen lookups. The first null result breaks with id
    // still holding that view's ID, and later lookups are skipped.
    missingId: {
      id = R.id.btn_disconnect;
      TextView btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      TextView btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.ic_device;
      ImageView icDevice = ViewBindings.findChildViewById(rootView, id);
      if (icDevice == null) {
        break missingId;
      }

      id = R.id.iv_status_dot;
      ImageView ivStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusDot == null) {
        break missingId;
      }

      // For example, if spinner_paired_devices is absent, the four earlier views were found, the
      // ten later ones are never looked up, and the message ends with
      // ":id/spinner_paired_devices".
      id = R.id.spinner_paired_devices;
      Spinner spinnerPairedDevices = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPairedDevices == null) {
        break missingId;
      }

      id = R.id.tv_accuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_compensator;
      TextView tvCompensator = ViewBindings.findChildViewById(rootView, id);
      if (tvCompensator == null) {
        break missingId;
      }

      id = R.id.tv_conn_status;
      TextView tvConnStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnStatus == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_firmware_ver;
      TextView tvFirmwareVer = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareVer == null) {
        break missingId;
      }

      id = R.id.tv_hz_angle;
      TextView tvHzAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvHzAngle == null) {
        break missingId;
      }

      id = R.id.tv_instrument_model;
      TextView tvInstrumentModel = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentModel == null) {
        break missingId;
      }

      id = R.id.tv_prism_height;
      TextView tvPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvPrismHeight == null) {
        break missingId;
      }

      id = R.id.tv_slope_dist;
      TextView tvSlopeDist = ViewBindings.findChildViewById(rootView, id);
      if (tvSlopeDist == null) {
        break missingId;
      }

      id = R.id.tv_vt_angle;
      TextView tvVtAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvVtAngle == null) {
        break missingId;
      }

      // Returning here bypasses the throw. The cast demands a ScrollView root and otherwise throws
      // ClassCastException.
      return new ActivityTotalStationConnectBinding((ScrollView) rootView, btnDisconnect, btnScan,
          icDevice, ivStatusDot, spinnerPairedDevices, tvAccuracy, tvCompensator, tvConnStatus,
          tvDeviceName, tvFirmwareVer, tvHzAngle, tvInstrumentModel, tvPrismHeight, tvSlopeDist,
          tvVtAngle);
    }
    // The resource name lookup runs only on failure, so a successful bind never touches Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
