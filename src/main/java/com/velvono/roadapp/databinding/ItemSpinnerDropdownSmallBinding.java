/*
 * Wraps the single TextView that makes up item_spinner_dropdown_small.xml. With no child views
 * there is nothing to look up, so bind only checks for null and casts the root.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvono.roadapp.R;

/**
 * Inflater helper for item_spinner_dropdown_small.xml.
 */
public final class ItemSpinnerDropdownSmallBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * The root is the only field, so text is set through getRoot.
     */
    private ItemSpinnerDropdownSmallBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpinnerDropdownSmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must not be null when attachToParent is true. It also provides layout params during
     * inflation.
     */
    @NonNull
    public static ItemSpinnerDropdownSmallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the TextView itself, not the parent, is passed to bind.
        View root = inflater.inflate(R.layout.item_spinner_dropdown_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSpinnerDropdownSmallBinding bind(@NonNull View rootView) {
        // Checked by hand, since the cast below would let a null through and store it.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other view type throws a ClassCastException here.
        return new ItemSpinnerDropdownSmallBinding((TextView) rootView);
    }
}
