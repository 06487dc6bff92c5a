/*
 * Binds the fragment_module layout, whose LinearLayout root holds a title TextView and the
 * llSubmenuContainer LinearLayout. inflate and bind work as in the other bindings here, and bind
 * throws if either child is absent.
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

public final class FragmentModuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSubmenuContainer;

  @NonNull
  public final TextView tvModuleTitle;

  private FragmentModuleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llSubmenuContainer, @NonNull TextView tvModuleTitle) {
    this.rootView = rootView;
    this.llSubmenuContainer = llSubmenuContainer;
    this.tvModuleTitle = tvModuleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, because with attachment the inflater would return the parent, not the new
    // root that bind must search.
    View root = inflater.inflate(R.layout.fragment_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModuleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so if both children are missing the message names ll_submenu_container.
      id = R.id.ll_submenu_container;
      LinearLayout llSubmenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSubmenuContainer == null) {
        break missingId;
      }

      id = R.id.tv_module_title;
      TextView tvModuleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModuleTitle == null) {
        break missingId;
      }

      // The cast needs the tree's root to be a LinearLayout; any other type throws
      // ClassCastException.
      return new FragmentModuleBinding((LinearLayout) rootView, llSubmenuContainer, tvModuleTitle);
    }
    // Reached only by a break, with id still holding the first id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
