/*
 * Holds typed references to the views of the layout R.layout.activity_device_connect, so callers
 * can reach them without repeated id lookups. Callers get an instance from one of the two inflate
 * methods, which inflate that layout and pass its root to bind, or by calling bind directly on a
 * view tree that is already inflated. bind looks up each required id under the root in a fixed
 * order. It then either hands every found view to the private constructor or throws a
 * NullPointerException naming the first id it could not find. A built instance only exposes those
 * views through its final fields and getRoot and keeps no other state.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * Instances can only come from bind, since the constructor is private. Every field is final, so a
 * binding stays tied to the one view tree it was built from and must be rebuilt if that tree is
 * inflated again.
 */
public final class ActivityDeviceConnectBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed only through getRoot. bind casts the root it is
   * given to ScrollView, so the layout's top-level element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Although named like buttons, btnApplyBase through btnScan are typed as TextView, so callers
   * get only the TextView API here. Click handling still works through setOnClickListener, which
   * every View offers.
   */
  @NonNull
  public final TextView btnApplyBase;

  @NonNull
  public final TextView btnDisconnect;

  @NonNull
  public final TextView btnModeBase;

  @NonNull
  public final TextView btnModeRover;

  @NonNull
  public final TextView btnScan;

  /**
   * These four are typed Button, unlike the btn fields above them. Changing a view's class in the
   * layout means changing its type here and in bind in step.
   */
  @NonNull
  public final Button btnSelectPoint;

  @NonNull
  public final Button btnSmoothCollect;

  @NonNull
  public final Button btnWifiConnect;

  @NonNull
  public final Button btnWifiWeb;

  /**
   * Plain EditText inputs that hold editable text only. Any numeric meaning, parsing or range
   * check belongs to the code that reads them, not to this binding.
   */
  @NonNull
  public final EditText etBaseH;

  @NonNull
  public final EditText etBaseHeight;

  @NonNull
  public final EditText etBaseKnownH;

  @NonNull
  public final EditText etBaseKnownLat;

  @NonNull
  public final EditText etBaseKnownLon;

  @NonNull
  public final EditText etBaseLat;

  @NonNull
  public final EditText etBaseLon;

  @NonNull
  public final EditText etBaseX;

  @NonNull
  public final EditText etBaseY;

  @NonNull
  public final EditText etBaseZ;

  @NonNull
  public final EditText etNtripIp;

  @NonNull
  public final EditText etNtripMount;

  @NonNull
  public final EditText etNtripPass;

  @NonNull
  public final EditText etNtripPort;

  @NonNull
  public final EditText etNtripUser;

  /**
   * etWifiHost and etWifiPort are AutoCompleteTextView rather than EditText, so callers can attach
   * an adapter of suggestions. They remain text inputs and are read the same way.
   */
  @NonNull
  public final AutoCompleteTextView etWifiHost;

  @NonNull
  public final AutoCompleteTextView etWifiPort;

  @NonNull
  public final ImageView icDevice;

  @NonNull
  public final ImageView ivStatusDot;

  /**
   * The ll fields are the containers themselves, so a caller can change a whole group's visibility
   * or children through one reference instead of through each child.
   */
  @NonNull
  public final LinearLayout llBaseParams;

  @NonNull
  public final LinearLayout llBlh;

  @NonNull
  public final LinearLayout llDeviceSelect;

  @NonNull
  public final LinearLayout llKnownParams;

  @NonNull
  public final LinearLayout llModelSelect;

  @NonNull
  public final LinearLayout llNez;

  @NonNull
  public final LinearLayout llNtripParams;

  @NonNull
  public final LinearLayout llRoverParams;

  @NonNull
  public final LinearLayout llSmoothParams;

  @NonNull
  public final LinearLayout llWifiParams;

  /**
   * The rb fields are single RadioButton views. Whether and how they are grouped is decided by the
   * layout, not by this binding.
   */
  @NonNull
  public final RadioButton rbBaseExternal;

  @NonNull
  public final RadioButton rbBaseHandheld;

  @NonNull
  public final RadioButton rbBaseNet;

  @NonNull
  public final RadioButton rbBaseUhf;

  @NonNull
  public final RadioButton rbBlh;

  @NonNull
  public final RadioButton rbBt;

  @NonNull
  public final RadioButton rbKnown;

  @NonNull
  public final RadioButton rbNet;

  @NonNull
  public final RadioButton rbNez;

  @NonNull
  public final RadioButton rbNtrip;

  @NonNull
  public final RadioButton rbSmooth;

  @NonNull
  public final RadioButton rbUhf;

  @NonNull
  public final RadioButton rbWifi;

  /**
   * Through a RadioGroup a caller can read getCheckedRadioButtonId or listen for changes on the
   * group instead of on each button. The value is a view id, or -1 when nothing in the group is
   * checked.
   */
  @NonNull
  public final RadioGroup rgBaseDiffSource;

  @NonNull
  public final RadioGroup rgConnType;

  @NonNull
  public final RadioGroup rgCoordMode;

  @NonNull
  public final RadioGroup rgDiffSource;

  @NonNull
  public final RadioGroup rgSetupMode;

  /**
   * Status and name labels. setText on them changes the screen directly, since this binding holds
   * no copy of their text.
   */
  @NonNull
  public final TextView tvConnStatus;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvModelName;

  @NonNull
  public final TextView tvSmoothStatus;

  private ActivityDeviceConnectBinding(@NonNull ScrollView rootView, @NonNull TextView btnApplyBase,
      @NonNull TextView btnDisconnect, @NonNull TextView btnModeBase,
      @NonNull TextView btnModeRover, @NonNull TextView btnScan, @NonNull Button btnSelectPoint,
      @NonNull Button btnSmoothCollect, @NonNull Button btnWifiConnect, @NonNull Button btnWifiWeb,
      @NonNull EditText etBaseH, @NonNull EditText etBaseHeight, @NonNull EditText etBaseKnownH,
      @NonNull EditText etBaseKnownLat, @NonNull EditText etBaseKnownLon,
      @NonNull EditText etBaseLat, @NonNull EditText etBaseLon, @NonNull EditText etBaseX,
      @NonNull EditText etBaseY, @NonNull EditText etBaseZ, @NonNull EditText etNtripIp,
      @NonNull EditText etNtripMount, @NonNull EditText etNtripPass, @NonNull EditText etNtripPort,
      @NonNull EditText etNtripUser, @NonNull AutoCompleteTextView etWifiHost,
      @NonNull AutoCompleteTextView etWifiPort, @NonNull ImageView icDevice,
      @NonNull ImageView ivStatusDot, @NonNull LinearLayout llBaseParams, @NonNull LinearLayout llBlh,
      @NonNull LinearLayout llDeviceSelect, @NonNull LinearLayout llKnownParams,
      @NonNull LinearLayout llModelSelect, @NonNull LinearLayout llNez,
      @NonNull LinearLayout llNtripParams, @NonNull LinearLayout llRoverParams,
      @NonNull LinearLayout llSmoothParams, @NonNull LinearLayout llWifiParams,
      @NonNull RadioButton rbBaseExternal, @NonNull RadioButton rbBaseHandheld,
      @NonNull RadioButton rbBaseNet, @NonNull RadioButton rbBaseUhf, @NonNull RadioButton rbBlh,
      @NonNull RadioButton rbBt, @NonNull RadioButton rbKnown, @NonNull RadioButton rbNet,
      @NonNull RadioButton rbNez, @NonNull RadioButton rbNtrip, @NonNull RadioButton rbSmooth,
      @NonNull RadioButton rbUhf, @NonNull RadioButton rbWifi,
      @NonNull RadioGroup rgBaseDiffSource, @NonNull RadioGroup rgConnType,
      @NonNull RadioGroup rgCoordMode, @NonNull RadioGroup rgDiffSource,
      @NonNull RadioGroup rgSetupMode, @NonNull TextView tvConnStatus,
      @NonNull TextView tvDeviceName, @NonNull TextView tvModelName,
      @NonNull TextView tvSmoothStatus) {
    // Each assignment stores the same reference bind found, so a field and the view in the tree
    // are one object with nothing to keep in sync.
    this.rootView = rootView;
    this.btnApplyBase = btnApplyBase;
    this.btnDisconnect = btnDisconnect;
    this.btnModeBase = btnModeBase;
    this.btnModeRover = btnModeRover;
    this.btnScan = btnScan;
    this.btnSelectPoint = btnSelectPoint;
    this.btnSmoothCollect = btnSmoothCollect;
    this.btnWifiConnect = btnWifiConnect;
    this.btnWifiWeb = btnWifiWeb;
    this.etBaseH = etBaseH;
    this.etBaseHeight = etBaseHeight;
    this.etBaseKnownH = etBaseKnownH;
    this.etBaseKnownLat = etBaseKnownLat;
    this.etBaseKnownLon = etBaseKnownLon;
    this.etBaseLat = etBaseLat;
    this.etBaseLon = etBaseLon;
    this.etBaseX = etBaseX;
    this.etBaseY = etBaseY;
    this.etBaseZ = etBaseZ;
    this.etNtripIp = etNtripIp;
    this.etNtripMount = etNtripMount;
    this.etNtripPass = etNtripPass;
    this.etNtripPort = etNtripPort;
    this.etNtripUser = etNtripUser;
    this.etWifiHost = etWifiHost;
    this.etWifiPort = etWifiPort;
    this.icDevice = icDevice;
    this.ivStatusDot = ivStatusDot;
    this.llBaseParams = llBaseParams;
    this.llBlh = llBlh;
    this.llDeviceSelect = llDeviceSelect;
    this.llKnownParams = llKnownParams;
    this.llModelSelect = llModelSelect;
    this.llNez = llNez;
    this.llNtripParams = llNtripParams;
    this.llRoverParams = llRoverParams;
    this.llSmoothParams = llSmoothParams;
    this.llWifiParams = llWifiParams;
    this.rbBaseExternal = rbBaseExternal;
    this.rbBaseHandheld = rbBaseHandheld;
    this.rbBaseNet = rbBaseNet;
    this.rbBaseUhf = rbBaseUhf;
    this.rbBlh = rbBlh;
    this.rbBt = rbBt;
    this.rbKnown = rbKnown;
    this.rbNet = rbNet;
    this.rbNez = rbNez;
    this.rbNtrip = rbNtrip;
    this.rbSmooth = rbSmooth;
    this.rbUhf = rbUhf;
    this.rbWifi = rbWifi;
    this.rgBaseDiffSource = rgBaseDiffSource;
    this.rgConnType = rgConnType;
    this.rgCoordMode = rgCoordMode;
    this.rgDiffSource = rgDiffSource;
    this.rgSetupMode = rgSetupMode;
    this.tvConnStatus = tvConnStatus;
    this.tvDeviceName = tvDeviceName;
    this.tvModelName = tvModelName;
    this.tvSmoothStatus = tvSmoothStatus;
  }

  /**
   * Returns the root stored at construction, typed as ScrollView rather than View, which the
   * ViewBinding interface allows through Java's covariant return types.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent: the root gets no layout params from a parent and is not attached,
   * so the caller must place it, for example through setContentView.
   */
  @NonNull
  public static ActivityDeviceConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, attachToParent must stay false, as it does here.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivityDeviceConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so LayoutInflater returns the layout's own root,
    // which bind casts to ScrollView, while a non-null parent still supplies layout params for
    // that root. Inflating with true would return the parent instead, and bind would search and
    // cast the wrong view.
    View root = inflater.inflate(R.layout.activity_device_connect, parent, false);
    // The view is added before bind runs. bind only searches under root, so attaching does not
    // change which views it finds.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding over a view tree already inflated from this layout. The lookups share one
   * labeled block, so any null result can jump past the constructor call to the error path, with
   * id still naming the lookup that failed.
   */
  @NonNull
  public static ActivityDeviceConnectBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The block ends either in the return below or in a break, so reaching the code after it
    // always means some lookup returned null.
    missingId: {
      // id is set before each lookup, not after, so that at a break it holds the id just searched
      // and not the previous one.
      id = R.id.btn_apply_base;
      // findChildViewById is generic, so its result is cast to TextView at this assignment. A view
      // of another class under this id throws ClassCastException here instead of being reported as
      // missing.
      TextView btnApplyBase = ViewBindings.findChildViewById(rootView, id);
      // A null here stops all further lookups. If both btn_apply_base and tv_smooth_status were
      // absent, only btn_apply_base would be reported, since lookups run top to bottom. Their
      // order matters only for which missing id is named.
      if (btnApplyBase == null) {
        break missingId;
      }

      id = R.id.btn_disconnect;
      TextView btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_mode_base;
      TextView btnModeBase = ViewBindings.findChildViewById(rootView, id);
      if (btnModeBase == null) {
        break missingId;
      }

      id = R.id.btn_mode_rover;
      TextView btnModeRover = ViewBindings.findChildViewById(rootView, id);
      if (btnModeRover == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      TextView btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btn_select_point;
      Button btnSelectPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectPoint == null) {
        break missingId;
      }

      id = R.id.btn_smooth_collect;
      Button btnSmoothCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnSmoothCollect == null) {
        break missingId;
      }

      id = R.id.btn_wifi_connect;
      Button btnWifiConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiConnect == null) {
        break missingId;
      }

      id = R.id.btn_wifi_web;
      Button btnWifiWeb = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiWeb == null) {
        break missingId;
      }

      id = R.id.et_base_h;
      EditText etBaseH = ViewBindings.findChildViewById(rootView, id);
      if (etBaseH == null) {
        break missingId;
      }

      id = R.id.et_base_height;
      EditText etBaseHeight = ViewBindings.findChildViewById(rootView, id);
      if (etBaseHeight == null) {
        break missingId;
      }

      id = R.id.et_base_known_h;
      EditText etBaseKnownH = ViewBindings.findChildViewById(rootView, id);
      if (etBaseKnownH == null) {
        break missingId;
      }

      id = R.id.et_base_known_lat;
      EditText etBaseKnownLat = ViewBindings.findChildViewById(rootView, id);
      if (etBaseKnownLat == null) {
        break missingId;
      }

      id = R.id.et_base_known_lon;
      EditText etBaseKnownLon = ViewBindings.findChildViewById(rootView, id);
      if (etBaseKnownLon == null) {
        break missingId;
      }

      id = R.id.et_base_lat;
      EditText etBaseLat = ViewBindings.findChildViewById(rootView, id);
      if (etBaseLat == null) {
        break missingId;
      }

      id = R.id.et_base_lon;
      EditText etBaseLon = ViewBindings.findChildViewById(rootView, id);
      if (etBaseLon == null) {
        break missingId;
      }

      id = R.id.et_base_x;
      EditText etBaseX = ViewBindings.findChildViewById(rootView, id);
      if (etBaseX == null) {
        break missingId;
      }

      id = R.id.et_base_y;
      EditText etBaseY = ViewBindings.findChildViewById(rootView, id);
      if (etBaseY == null) {
        break missingId;
      }

      id = R.id.et_base_z;
      EditText etBaseZ = ViewBindings.findChildViewById(rootView, id);
      if (etBaseZ == null) {
        break missingId;
      }

      id = R.id.et_ntrip_ip;
      EditText etNtripIp = ViewBindings.findChildViewById(rootView, id);
      if (etNtripIp == null) {
        break missingId;
      }

      id = R.id.et_ntrip_mount;
      EditText etNtripMount = ViewBindings.findChildViewById(rootView, id);
      if (etNtripMount == null) {
        break missingId;
      }

      id = R.id.et_ntrip_pass;
      EditText etNtripPass = ViewBindings.findChildViewById(rootView, id);
      if (etNtripPass == null) {
        break missingId;
      }

      id = R.id.et_ntrip_port;
      EditText etNtripPort = ViewBindings.findChildViewById(rootView, id);
      if (etNtripPort == null) {
        break missingId;
      }

      id = R.id.et_ntrip_user;
      EditText etNtripUser = ViewBindings.findChildViewById(rootView, id);
      if (etNtripUser == null) {
        break missingId;
      }

      // These two lookups are typed AutoCompleteTextView to match their fields, so a plain
      // EditText in the layout under et_wifi_host would fail the cast at this assignment.
      id = R.id.et_wifi_host;
      AutoCompleteTextView etWifiHost = ViewBindings.findChildViewById(rootView, id);
      if (etWifiHost == null) {
        break missingId;
      }

      id = R.id.et_wifi_port;
      AutoCompleteTextView etWifiPort = ViewBindings.findChildViewById(rootView, id);
      if (etWifiPort == null) {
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

      id = R.id.ll_base_params;
      LinearLayout llBaseParams = ViewBindings.findChildViewById(rootView, id);
      if (llBaseParams == null) {
        break missingId;
      }

      id = R.id.ll_blh;
      LinearLayout llBlh = ViewBindings.findChildViewById(rootView, id);
      if (llBlh == null) {
        break missingId;
      }

      id = R.id.ll_device_select;
      LinearLayout llDeviceSelect = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceSelect == null) {
        break missingId;
      }

      id = R.id.ll_known_params;
      LinearLayout llKnownParams = ViewBindings.findChildViewById(rootView, id);
      if (llKnownParams == null) {
        break missingId;
      }

      id = R.id.ll_model_select;
      LinearLayout llModelSelect = ViewBindings.findChildViewById(rootView, id);
      if (llModelSelect == null) {
        break missingId;
      }

      id = R.id.ll_nez;
      LinearLayout llNez = ViewBindings.findChildViewById(rootView, id);
      if (llNez == null) {
        break missingId;
      }

      id = R.id.ll_ntrip_params;
      LinearLayout llNtripParams = ViewBindings.findChildViewById(rootView, id);
      if (llNtripParams == null) {
        break missingId;
      }

      id = R.id.ll_rover_params;
      LinearLayout llRoverParams = ViewBindings.findChildViewById(rootView, id);
      if (llRoverParams == null) {
        break missingId;
      }

      id = R.id.ll_smooth_params;
      LinearLayout llSmoothParams = ViewBindings.findChildViewById(rootView, id);
      if (llSmoothParams == null) {
        break missingId;
      }

      id = R.id.ll_wifi_params;
      LinearLayout llWifiParams = ViewBindings.findChildViewById(rootView, id);
      if (llWifiParams == null) {
        break missingId;
      }

      id = R.id.rb_base_external;
      RadioButton rbBaseExternal = ViewBindings.findChildViewById(rootView, id);
      if (rbBaseExternal == null) {
        break missingId;
      }

      id = R.id.rb_base_handheld;
      RadioButton rbBaseHandheld = ViewBindings.findChildViewById(rootView, id);
      if (rbBaseHandheld == null) {
        break missingId;
      }

      id = R.id.rb_base_net;
      RadioButton rbBaseNet = ViewBindings.findChildViewById(rootView, id);
      if (rbBaseNet == null) {
        break missingId;
      }

      id = R.id.rb_base_uhf;
      RadioButton rbBaseUhf = ViewBindings.findChildViewById(rootView, id);
      if (rbBaseUhf == null) {
        break missingId;
      }

      id = R.id.rb_blh;
      RadioButton rbBlh = ViewBindings.findChildViewById(rootView, id);
      if (rbBlh == null) {
        break missingId;
      }

      id = R.id.rb_bt;
      RadioButton rbBt = ViewBindings.findChildViewById(rootView, id);
      if (rbBt == null) {
        break missingId;
      }

      id = R.id.rb_known;
      RadioButton rbKnown = ViewBindings.findChildViewById(rootView, id);
      if (rbKnown == null) {
        break missingId;
      }

      id = R.id.rb_net;
      RadioButton rbNet = ViewBindings.findChildViewById(rootView, id);
      if (rbNet == null) {
        break missingId;
      }

      id = R.id.rb_nez;
      RadioButton rbNez = ViewBindings.findChildViewById(rootView, id);
      if (rbNez == null) {
        break missingId;
      }

      id = R.id.rb_ntrip;
      RadioButton rbNtrip = ViewBindings.findChildViewById(rootView, id);
      if (rbNtrip == null) {
        break missingId;
      }

      id = R.id.rb_smooth;
      RadioButton rbSmooth = ViewBindings.findChildViewById(rootView, id);
      if (rbSmooth == null) {
        break missingId;
      }

      id = R.id.rb_uhf;
      RadioButton rbUhf = ViewBindings.findChildViewById(rootView, id);
      if (rbUhf == null) {
        break missingId;
      }

      id = R.id.rb_wifi;
      RadioButton rbWifi = ViewBindings.findChildViewById(rootView, id);
      if (rbWifi == null) {
        break missingId;
      }

      id = R.id.rg_base_diff_source;
      RadioGroup rgBaseDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (rgBaseDiffSource == null) {
        break missingId;
      }

      id = R.id.rg_conn_type;
      RadioGroup rgConnType = ViewBindings.findChildViewById(rootView, id);
      if (rgConnType == null) {
        break missingId;
      }

      id = R.id.rg_coord_mode;
      RadioGroup rgCoordMode = ViewBindings.findChildViewById(rootView, id);
      if (rgCoordMode == null) {
        break missingId;
      }

      id = R.id.rg_diff_source;
      RadioGroup rgDiffSource = ViewBindings.findChildViewById(rootView, id);
      if (rgDiffSource == null) {
        break missingId;
      }

      id = R.id.rg_setup_mode;
      RadioGroup rgSetupMode = ViewBindings.findChildViewById(rootView, id);
      if (rgSetupMode == null) {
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

      id = R.id.tv_model_name;
      TextView tvModelName = ViewBindings.findChildViewById(rootView, id);
      if (tvModelName == null) {
        break missingId;
      }

      // The last lookup. Passing it means every id was found and the binding can be built.
      id = R.id.tv_smooth_status;
      TextView tvSmoothStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSmoothStatus == null) {
        break missingId;
      }

      // The cast to ScrollView is the one check missingId does not cover. A root of another class
      // throws ClassCastException here rather than the missing-view error.
      return new ActivityDeviceConnectBinding((ScrollView) rootView, btnApplyBase, btnDisconnect,
          btnModeBase, btnModeRover, btnScan, btnSelectPoint, btnSmoothCollect, btnWifiConnect,
          btnWifiWeb, etBaseH, etBaseHeight, etBaseKnownH, etBaseKnownLat, etBaseKnownLon,
          etBaseLat, etBaseLon, etBaseX, etBaseY, etBaseZ, etNtripIp, etNtripMount, etNtripPass,
          etNtripPort, etNtripUser, etWifiHost, etWifiPort, icDevice, ivStatusDot, llBaseParams,
          llBlh, llDeviceSelect, llKnownParams, llModelSelect, llNez, llNtripParams, llRoverParams,
          llSmoothParams, llWifiParams, rbBaseExternal, rbBaseHandheld, rbBaseNet, rbBaseUhf,
          rbBlh, rbBt, rbKnown, rbNet, rbNez, rbNtrip, rbSmooth, rbUhf, rbWifi, rgBaseDiffSource,
          rgConnType, rgCoordMode, rgDiffSource, rgSetupMode, tvConnStatus, tvDeviceName,
          tvModelName, tvSmoothStatus);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, of
    // the form package:id/entry, so the message names the layout id (for example, ending in
    // id/btn_scan) instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // With btn_scan missing, the message is the fixed prefix followed by that resource name, and
    // no binding is returned to the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
