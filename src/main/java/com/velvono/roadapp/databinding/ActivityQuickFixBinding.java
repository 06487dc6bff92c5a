/*
 * Binds the quick-fix form layout, rooted in a ScrollView, to twelve view fields: two buttons, six
 * text inputs and four text labels. Callers create it through inflate, which inflates the layout,
 * optionally adds it to a parent and delegates to bind. bind may also be called on a view
 * hierarchy already inflated elsewhere. It looks up the twelve IDs in a fixed order, stops at the
 * first absent one and throws, so a returned instance always has every field set.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ActivityQuickFixBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnQfSend;

  @NonNull
  public final Button btnQfVerify;

  @NonNull
  public final EditText etQfIp;

  @NonNull
  public final EditText etQfMount;

  @NonNull
  public final EditText etQfMountBackup;

  @NonNull
  public final EditText etQfPass;

  @NonNull
  public final EditText etQfPort;

  @NonNull
  public final EditText etQfUser;

  @NonNull
  public final TextView tvQfFwdStatus;

  @NonNull
  public final TextView tvQfHint;

  @NonNull
  public final TextView tvQfVerifyResult;

  @NonNull
  public final TextView tvSubtitle;

  private ActivityQuickFixBinding(@NonNull ScrollView rootView, @NonNull Button btnQfSend,
      @NonNull Button btnQfVerify, @NonNull EditText etQfIp, @NonNull EditText etQfMount,
      @NonNull EditText etQfMountBackup, @NonNull EditText etQfPass, @NonNull EditText etQfPort,
      @NonNull EditText etQfUser, @NonNull TextView tvQfFwdStatus, @NonNull TextView tvQfHint,
      @NonNull TextView tvQfVerifyResult, @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.btnQfSend = btnQfSend;
    this.btnQfVerify = btnQfVerify;
    this.etQfIp = etQfIp;
    this.etQfMount = etQfMount;
    this.etQfMountBackup = etQfMountBackup;
    this.etQfPass = etQfPass;
    this.etQfPort = etQfPort;
    this.etQfUser = etQfUser;
    this.tvQfFwdStatus = tvQfFwdStatus;
    this.tvQfHint = tvQfHint;
    this.tvQfVerifyResult = tvQfVerifyResult;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuickFixBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the result is detached and the caller places
    // getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuickFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps control of attachment here, and the parent, when given,
    // only informs the root's layout parameters. attachToParent true with a null parent fails with
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_quick_fix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuickFixBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets every failed lookup jump to the single error path below with one
    // break. id always holds the ID of the last lookup attempted.
    missingId: {
      id = R.id.btn_qf_send;
      Button btnQfSend = ViewBindings.findChildViewById(rootView, id);
      if (btnQfSend == null) {
        break missingId;
      }

      id = R.id.btn_qf_verify;
      Button btnQfVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnQfVerify == null) {
        break missingId;
      }

      // For example, if et_qf_ip is absent, the two buttons before it were found, id is left as
      // R.id.et_qf_ip, and the thrown message ends with ":id/et_qf_ip".
      id = R.id.et_qf_ip;
      EditText etQfIp = ViewBindings.findChildViewById(rootView, id);
      if (etQfIp == null) {
        break missingId;
      }

      id = R.id.et_qf_mount;
      EditText etQfMount = ViewBindings.findChildViewById(rootView, id);
      if (etQfMount == null) {
        break missingId;
      }

      id = R.id.et_qf_mount_backup;
      EditText etQfMountBackup = ViewBindings.findChildViewById(rootView, id);
      if (etQfMountBackup == null) {
        break missingId;
      }

      id = R.id.et_qf_pass;
      EditText etQfPass = ViewBindings.findChildViewById(rootView, id);
      if (etQfPass == null) {
        break missingId;
      }

      id = R.id.et_qf_port;
      EditText etQfPort = ViewBindings.findChildViewById(rootView, id);
      if (etQfPort == null) {
        break missingId;
      }

      id = R.id.et_qf_user;
      EditText etQfUser = ViewBindings.findChildViewById(rootView, id);
      if (etQfUser == null) {
        break missingId;
      }

      id = R.id.tv_qf_fwd_status;
      TextView tvQfFwdStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvQfFwdStatus == null) {
        break missingId;
      }

      id = R.id.tv_qf_hint;
      TextView tvQfHint = ViewBindings.findChildViewById(rootView, id);
      if (tvQfHint == null) {
        break missingId;
      }

      id = R.id.tv_qf_verify_result;
      TextView tvQfVerifyResult = ViewBindings.findChildViewById(rootView, id);
      if (tvQfVerifyResult == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the field declarations.
      // The cast fails with ClassCastException if rootView is not a ScrollView.
      return new ActivityQuickFixBinding((ScrollView) rootView, btnQfSend, btnQfVerify, etQfIp,
          etQfMount, etQfMountBackup, etQfPass, etQfPort, etQfUser, tvQfFwdStatus, tvQfHint,
          tvQfVerifyResult, tvSubtitle);
    }
    // getResourceName turns the numeric ID into a readable package:id/name string for the message.
    // It throws Resources.NotFoundException if the ID is unknown to those resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
