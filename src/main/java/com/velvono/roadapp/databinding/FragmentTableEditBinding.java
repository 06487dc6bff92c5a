/*
 * Binds the fragment_table_edit layout, whose FrameLayout root holds a header row, a RecyclerView,
 * a HorizontalScrollView and a FloatingActionButton. inflate builds the tree and passes it to
 * bind. bind checks the four children in order and either returns a complete binding or throws,
 * naming the first one absent.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvono.roadapp.R;

public final class FragmentTableEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * No click handler is attached by the binding, so the caller must set one for this button to do
   * anything.
   */
  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final HorizontalScrollView viewScrollContainer;

  private FragmentTableEditBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton fabAdd, @NonNull LinearLayout headerRow,
      @NonNull RecyclerView recyclerView, @NonNull HorizontalScrollView viewScrollContainer) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.headerRow = headerRow;
    this.recyclerView = recyclerView;
    this.viewScrollContainer = viewScrollContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTableEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes get no container to produce layout params from
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTableEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, since that would make the inflater return the parent and bind
    // would search from it.
    View root = inflater.inflate(R.layout.fragment_table_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTableEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids here are camelCase and match the field names; fabAdd is checked first, so it is
      // the one reported if several are missing.
      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.viewScrollContainer;
      HorizontalScrollView viewScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewScrollContainer == null) {
        break missingId;
      }

      // The cast needs the root to be a FrameLayout; another root type throws ClassCastException
      // here.
      return new FragmentTableEditBinding((FrameLayout) rootView, fabAdd, headerRow, recyclerView,
          viewScrollContainer);
    }
    // Only a break reaches this point, so id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
