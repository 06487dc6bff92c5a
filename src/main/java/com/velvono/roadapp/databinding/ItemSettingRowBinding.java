/*
 * Binds one settings row made of a title, a value text and an arrow image. inflate builds the row
 * from R.layout.item_setting_row, and bind looks up the three children by id. If any of them is
 * absent, bind throws and no binding is created.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * Binding for item_setting_row.xml.
 */
public final class ItemSettingRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivSettingArrow;

    @NonNull
    public final TextView tvSettingTitle;

    @NonNull
    public final TextView tvSettingValue;

    /**
     * Only bind calls this, once every lookup has returned a view.
     */
    private ItemSettingRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSettingArrow,
            @NonNull TextView tvSettingTitle, @NonNull TextView tvSettingValue) {
        this.rootView = rootView;
        this.ivSettingArrow = ivSettingArrow;
        this.tvSettingTitle = tvSettingTitle;
        this.tvSettingValue = tvSettingValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSettingRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent. A given parent is also used to build the
     * root's layout params.
     */
    @NonNull
    public static ItemSettingRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so this method returns the row itself. Attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.item_setting_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSettingRowBinding bind(@NonNull View rootView) {
        // On a missing view, break out with its id for the error message.
        int id;
        // On a break, id is the first of the three ids that was not found. For example, a row
        // lacking only tv_setting_value reaches the throw with id set by the third assignment.
        missingId:
        {
            id = R.id.iv_setting_arrow;
            ImageView ivSettingArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivSettingArrow == null) {
                break missingId;
            }

            id = R.id.tv_setting_title;
            TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSettingTitle == null) {
                break missingId;
            }

            id = R.id.tv_setting_value;
            TextView tvSettingValue = ViewBindings.findChildViewById(rootView, id);
            if (tvSettingValue == null) {
                break missingId;
            }

            // A ClassCastException here means the layout root is not a LinearLayout.
            return new ItemSettingRowBinding((LinearLayout) rootView, ivSettingArrow, tvSettingTitle,
                    tvSettingValue);
        }
        // Only a failed lookup leads here, so id is always one of the three view ids.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
