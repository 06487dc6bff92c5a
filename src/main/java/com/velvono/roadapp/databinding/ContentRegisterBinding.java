/*
 * Binds the content_register layout: inflate or bind resolves each required child of a ScrollView
 * root by id and wraps them in an instance whose fields give typed access, throwing if any id is
 * absent. It works the same way as the point stake survey binding, differing only in the layout,
 * the root type and the views.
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

public final class ContentRegisterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRegisterSubmit;

  /**
   * Typed as TextView although named like a button, so only TextView methods are available on it
   * without a cast.
   */
  @NonNull
  public final TextView btnSendCode;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final TextView tvSubtitle;

  /**
   * Only reached from bind after all six lookups succeed, so each stored field is non-null.
   */
  private ContentRegisterBinding(@NonNull ScrollView rootView, @NonNull Button btnRegisterSubmit,
      @NonNull TextView btnSendCode, @NonNull EditText etCode, @NonNull EditText etPhone,
      @NonNull EditText etUsername, @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.btnRegisterSubmit = btnRegisterSubmit;
    this.btnSendCode = btnSendCode;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.etUsername = etUsername;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The attach step, if requested, is done next and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.content_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRegisterBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    // Lookup order decides which id the error reports: if et_code and et_phone are both missing,
    // the break occurs at et_code and the message names only that one.
    missingId: {
      id = R.id.btn_register_submit;
      Button btnRegisterSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterSubmit == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      TextView btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Casting the root to ScrollView fails with ClassCastException if the bound view has a
      // different top element type.
      return new ContentRegisterBinding((ScrollView) rootView, btnRegisterSubmit, btnSendCode,
          etCode, etPhone, etUsername, tvSubtitle);
    }
    // Builds the message from the resource name of the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
