/*
 * Holds typed references to the views of the content_my layout so callers can reach them without
 * repeated lookups. Callers get an instance from one of the inflate overloads, which build the
 * view tree and hand it to bind, or they call bind directly on a tree inflated elsewhere. bind
 * resolves every required child id once. Any absent id stops construction with a
 * NullPointerException naming that id, so a returned binding has all fourteen view fields set.
 * getRoot exposes the ScrollView at the top of the tree.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.velvono.roadapp.R;

public final class ContentMyBinding implements ViewBinding {
  /**
   * Top of the inflated tree; it is private and handed out only through getRoot, which narrows the
   * return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final LinearLayout rowAbout;

  @NonNull
  public final LinearLayout rowBilibili;

  @NonNull
  public final LinearLayout rowCheckUpdate;

  @NonNull
  public final LinearLayout rowDouyin;

  @NonNull
  public final LinearLayout rowHelp;

  @NonNull
  public final LinearLayout rowLogin;

  @NonNull
  public final LinearLayout rowSettings;

  @NonNull
  public final LinearLayout rowShipinhao;

  @NonNull
  public final LinearLayout rowWebsite;

  @NonNull
  public final TextView tvCheckUpdateStatus;

  @NonNull
  public final TextView tvLoginState;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvUsername;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor just stores them.
   */
  private ContentMyBinding(@NonNull ScrollView rootView, @NonNull ShapeableImageView ivAvatar,
      @NonNull LinearLayout rowAbout, @NonNull LinearLayout rowBilibili,
      @NonNull LinearLayout rowCheckUpdate, @NonNull LinearLayout rowDouyin,
      @NonNull LinearLayout rowHelp, @NonNull LinearLayout rowLogin,
      @NonNull LinearLayout rowSettings, @NonNull LinearLayout rowShipinhao,
      @NonNull LinearLayout rowWebsite, @NonNull TextView tvCheckUpdateStatus,
      @NonNull TextView tvLoginState, @NonNull TextView tvSubtitle, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.rowAbout = rowAbout;
    this.rowBilibili = rowBilibili;
    this.rowCheckUpdate = rowCheckUpdate;
    this.rowDouyin = rowDouyin;
    this.rowHelp = rowHelp;
    this.rowLogin = rowLogin;
    this.rowSettings = rowSettings;
    this.rowShipinhao = rowShipinhao;
    this.rowWebsite = rowWebsite;
    this.tvCheckUpdateStatus = tvCheckUpdateStatus;
    this.tvLoginState = tvLoginState;
    this.tvSubtitle = tvSubtitle;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root gets no layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params for the root
    // from parent, while attaching is left to the explicit addView below, so the same bind path
    // runs either way.
    View root = inflater.inflate(R.layout.content_my, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives one failure exit: each lookup stores its id before searching, so on
    // break the id variable names exactly the view that was not found.
    missingId: {
      id = R.id.iv_avatar;
      // The found view is cast to the declared type at assignment, so a view with this id but
      // another class fails with a ClassCastException instead of being reported as missing.
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.row_about;
      LinearLayout rowAbout = ViewBindings.findChildViewById(rootView, id);
      if (rowAbout == null) {
        break missingId;
      }

      id = R.id.row_bilibili;
      LinearLayout rowBilibili = ViewBindings.findChildViewById(rootView, id);
      if (rowBilibili == null) {
        break missingId;
      }

      id = R.id.row_check_update;
      LinearLayout rowCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (rowCheckUpdate == null) {
        break missingId;
      }

      id = R.id.row_douyin;
      LinearLayout rowDouyin = ViewBindings.findChildViewById(rootView, id);
      if (rowDouyin == null) {
        break missingId;
      }

      id = R.id.row_help;
      LinearLayout rowHelp = ViewBindings.findChildViewById(rootView, id);
      if (rowHelp == null) {
        break missingId;
      }

      id = R.id.row_login;
      LinearLayout rowLogin = ViewBindings.findChildViewById(rootView, id);
      if (rowLogin == null) {
        break missingId;
      }

      id = R.id.row_settings;
      LinearLayout rowSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowSettings == null) {
        break missingId;
      }

      id = R.id.row_shipinhao;
      LinearLayout rowShipinhao = ViewBindings.findChildViewById(rootView, id);
      if (rowShipinhao == null) {
        break missingId;
      }

      id = R.id.row_website;
      LinearLayout rowWebsite = ViewBindings.findChildViewById(rootView, id);
      if (rowWebsite == null) {
        break missingId;
      }

      id = R.id.tv_check_update_status;
      TextView tvCheckUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckUpdateStatus == null) {
        break missingId;
      }

      id = R.id.tv_login_state;
      TextView tvLoginState = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginState == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast requires the layout root to be
      // a ScrollView.
      return new ContentMyBinding((ScrollView) rootView, ivAvatar, rowAbout, rowBilibili,
          rowCheckUpdate, rowDouyin, rowHelp, rowLogin, rowSettings, rowShipinhao, rowWebsite,
          tvCheckUpdateStatus, tvLoginState, tvSubtitle, tvUsername);
    }
    // Lookups run in a fixed order, so only the first absent id is reported; for example, if both
    // tv_subtitle and tv_username are missing, the message names tv_subtitle, in the
    // package:id/name form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
