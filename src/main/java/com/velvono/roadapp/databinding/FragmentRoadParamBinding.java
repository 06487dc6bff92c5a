/*
 * Binds the fragment_road_param layout: three MaterialButtons and two RecyclerViews under a
 * LinearLayout root. Either inflate method leads into bind, which looks up the five children in a
 * fixed order and will not build a binding if any is missing. No adapter, layout manager or click
 * handler is set here. That setup falls to whoever holds the binding.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvono.roadapp.R;

public final class FragmentRoadParamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnImport;

  @NonNull
  public final MaterialButton btnNewLine;

  @NonNull
  public final MaterialButton btnNewProject;

  /**
   * rvProjects and rvRoadLines are separate RecyclerViews, so each needs its own adapter and
   * layout manager.
   */
  @NonNull
  public final RecyclerView rvProjects;

  @NonNull
  public final RecyclerView rvRoadLines;

  /**
   * Private, so instances come only from bind, after every reference has been checked non-null.
   */
  private FragmentRoadParamBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnImport, @NonNull MaterialButton btnNewLine,
      @NonNull MaterialButton btnNewProject, @NonNull RecyclerView rvProjects,
      @NonNull RecyclerView rvRoadLines) {
    this.rootView = rootView;
    this.btnImport = btnImport;
    this.btnNewLine = btnNewLine;
    this.btnNewProject = btnNewProject;
    this.rvProjects = rvProjects;
    this.rvRoadLines = rvRoadLines;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoadParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoadParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root, not the parent; the parent still
    // supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_road_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoadParamBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Buttons are resolved before the lists, and the first missing id in this order is the one
      // reported.
      id = R.id.btn_import;
      MaterialButton btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btn_new_line;
      MaterialButton btnNewLine = ViewBindings.findChildViewById(rootView, id);
      if (btnNewLine == null) {
        break missingId;
      }

      id = R.id.btn_new_project;
      MaterialButton btnNewProject = ViewBindings.findChildViewById(rootView, id);
      if (btnNewProject == null) {
        break missingId;
      }

      id = R.id.rv_projects;
      RecyclerView rvProjects = ViewBindings.findChildViewById(rootView, id);
      if (rvProjects == null) {
        break missingId;
      }

      id = R.id.rv_road_lines;
      RecyclerView rvRoadLines = ViewBindings.findChildViewById(rootView, id);
      if (rvRoadLines == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other type throws ClassCastException
      // after all lookups pass.
      return new FragmentRoadParamBinding((LinearLayout) rootView, btnImport, btnNewLine,
          btnNewProject, rvProjects, rvRoadLines);
    }
    // Reached only by a break; for example, if all three buttons resolve but rv_projects does not,
    // id still holds rv_projects and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
