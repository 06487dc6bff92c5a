/*
 * Binds the content_file_ops layout's three buttons and two RecyclerViews to typed final fields.
 * inflate loads the layout and passes the root to bind. bind finds each view by ID and calls the
 * private constructor only when all five exist; otherwise it throws a NullPointerException naming
 * the first missing ID.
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

public final class ContentFileOpsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnImport;

  @NonNull
  public final MaterialButton btnNewLine;

  @NonNull
  public final MaterialButton btnNewProject;

  @NonNull
  public final RecyclerView rvProjects;

  @NonNull
  public final RecyclerView rvRoadLines;

  private ContentFileOpsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnImport,
      @NonNull MaterialButton btnNewLine, @NonNull MaterialButton btnNewProject,
      @NonNull RecyclerView rvProjects, @NonNull RecyclerView rvRoadLines) {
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
  public static ContentFileOpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFileOpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here. Attaching happens below so bind gets the layout's
    // root, not the parent. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.content_file_ops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFileOpsBinding bind(@NonNull View rootView) {
    // Holds the current lookup's ID so the error path can name the failed view.
    int id;
    // The first null lookup breaks out, so only one missing ID is reported. If btn_new_line and
    // rv_road_lines were both absent, only btn_new_line is named.
    missingId: {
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

      // Throws ClassCastException if the layout's root element is not a LinearLayout, even after
      // all five lookups pass.
      return new ContentFileOpsBinding((LinearLayout) rootView, btnImport, btnNewLine,
          btnNewProject, rvProjects, rvRoadLines);
    }
    // Builds a message such as "Missing required view with ID: com.velvono.roadapp:id/rv_projects".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so no binding with a null field is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
