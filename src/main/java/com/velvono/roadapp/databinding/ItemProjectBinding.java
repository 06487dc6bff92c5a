/*
 * Holds the views of one project list row: a name, an info line, an active label with its
 * indicator view, and a more button. Both inflate overloads create the row from
 * R.layout.item_project and defer to bind. bind finds the five children by id and throws, naming
 * the first one absent. Instances keep no state apart from these view references.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * Binding for item_project.xml.
 */
public final class ItemProjectBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnMore;

    @NonNull
    public final TextView tvActiveLabel;

    @NonNull
    public final TextView tvProjectInfo;

    @NonNull
    public final TextView tvProjectName;

    /**
     * Typed as plain View, so the lookup accepts whatever view class the layout uses for
     * v_active_indicator.
     */
    @NonNull
    public final View vActiveIndicator;

    private ItemProjectBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
            @NonNull TextView tvActiveLabel, @NonNull TextView tvProjectInfo,
            @NonNull TextView tvProjectName, @NonNull View vActiveIndicator) {
        this.rootView = rootView;
        this.btnMore = btnMore;
        this.tvActiveLabel = tvActiveLabel;
        this.tvProjectInfo = tvProjectInfo;
        this.tvProjectName = tvProjectName;
        this.vActiveIndicator = vActiveIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used during inflation to build the root's layout params. It must be non-null when
     * attachToParent is true.
     */
    @NonNull
    public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the return value the inflated row, and addView below does the attaching
        // instead.
        View root = inflater.inflate(R.layout.item_project, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProjectBinding bind(@NonNull View rootView) {
        // On a missing view, break out with its id for the error message.
        int id;
        // id is set before each lookup. For example, a layout missing both tv_project_info and
        // v_active_indicator reports tv_project_info, the earlier check.
        missingId:
        {
            id = R.id.btn_more;
            ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
            if (btnMore == null) {
                break missingId;
            }

            id = R.id.tv_active_label;
            TextView tvActiveLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvActiveLabel == null) {
                break missingId;
            }

            id = R.id.tv_project_info;
            TextView tvProjectInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvProjectInfo == null) {
                break missingId;
            }

            id = R.id.tv_project_name;
            TextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
            if (tvProjectName == null) {
                break missingId;
            }

            id = R.id.v_active_indicator;
            View vActiveIndicator = ViewBindings.findChildViewById(rootView, id);
            if (vActiveIndicator == null) {
                break missingId;
            }

            // Built only after all five checks pass. The root cast throws a ClassCastException if
            // the layout root is not a LinearLayout.
            return new ItemProjectBinding((LinearLayout) rootView, btnMore, tvActiveLabel,
                    tvProjectInfo, tvProjectName, vActiveIndicator);
        }
        // Only a break reaches here, so id names a real resource and the message carries its full
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
