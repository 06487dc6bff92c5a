/*
 * Holds the views of one road line list row: name and info texts, an active label, an indicator
 * view and a more button. The inflate overloads create the row from R.layout.item_road_line and
 * call bind. bind resolves the five children by id and stops at the first absent one with a
 * NullPointerException naming it. Apart from these view references, an instance keeps no state.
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
 * Binding for item_road_line.xml.
 */
public final class ItemRoadLineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnMore;

    @NonNull
    public final TextView tvActiveLabel;

    @NonNull
    public final TextView tvLineInfo;

    @NonNull
    public final TextView tvLineName;

    /**
     * A plain View, so any view class declared under v_active_indicator satisfies the lookup.
     */
    @NonNull
    public final View vActiveIndicator;

    private ItemRoadLineBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
            @NonNull TextView tvActiveLabel, @NonNull TextView tvLineInfo,
            @NonNull TextView tvLineName, @NonNull View vActiveIndicator) {
        this.rootView = rootView;
        this.btnMore = btnMore;
        this.tvActiveLabel = tvActiveLabel;
        this.tvLineInfo = tvLineInfo;
        this.tvLineName = tvLineName;
        this.vActiveIndicator = vActiveIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRoadLineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent must be non-null if attachToParent is true. Even when it is not attached, a given
     * parent still shapes the root's layout params.
     */
    @NonNull
    public static ItemRoadLineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding the view afterwards makes the method return the row
        // rather than the parent.
        View root = inflater.inflate(R.layout.item_road_line, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRoadLineBinding bind(@NonNull View rootView) {
        // On a missing view, break out with its id for the error message.
        int id;
        // Because id is reassigned before every lookup, a row lacking tv_line_name but having the
        // earlier views leaves id equal to R.id.tv_line_name at the break.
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

            id = R.id.tv_line_info;
            TextView tvLineInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvLineInfo == null) {
                break missingId;
            }

            id = R.id.tv_line_name;
            TextView tvLineName = ViewBindings.findChildViewById(rootView, id);
            if (tvLineName == null) {
                break missingId;
            }

            id = R.id.v_active_indicator;
            View vActiveIndicator = ViewBindings.findChildViewById(rootView, id);
            if (vActiveIndicator == null) {
                break missingId;
            }

            // Only reached once all five views were found. A non-LinearLayout root throws a
            // ClassCastException on the cast.
            return new ItemRoadLineBinding((LinearLayout) rootView, btnMore, tvActiveLabel,
                    tvLineInfo, tvLineName, vActiveIndicator);
        }
        // The full resource name, rather than the raw int, makes the failing id readable in the
        // exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
