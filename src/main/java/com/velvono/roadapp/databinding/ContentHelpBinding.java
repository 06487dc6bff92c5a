/*
 * Binds the content_help layout, whose root is a ScrollView, and exposes its single TextView so
 * callers can set help text without an id lookup; inflate builds the tree and passes its root to
 * bind, which checks for the view and builds the object.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ContentHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView tvHelpContent;

  private ContentHelpBinding(@NonNull ScrollView rootView, @NonNull TextView tvHelpContent) {
    this.rootView = rootView;
    this.tvHelpContent = tvHelpContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself, not parent; attaching
    // happens just below.
    View root = inflater.inflate(R.layout.content_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentHelpBinding bind(@NonNull View rootView) {
    // With only one required view no labeled block is needed, and the exception names
    // tv_help_content directly.
    int id = R.id.tv_help_content;
    TextView tvHelpContent = ViewBindings.findChildViewById(rootView, id);
    if (tvHelpContent == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    return new ContentHelpBinding((ScrollView) rootView, tvHelpContent);
  }
}
