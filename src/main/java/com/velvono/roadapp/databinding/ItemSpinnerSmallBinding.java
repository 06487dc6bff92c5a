/*
 * Wraps the lone TextView of item_spinner_small.xml. inflate creates it, and bind just rejects
 * null and casts the root, since there are no child ids to resolve.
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
 * Inflater helper for item_spinner_small.xml.
 */
public final class ItemSpinnerSmallBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * The only field, so callers reach the text view through getRoot.
     */
    private ItemSpinnerSmallBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpinnerSmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent is required when attachToParent is true. A given parent shapes the root's
     * layout params either way.
     */
    @NonNull
    public static ItemSpinnerSmallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeps the return value the TextView by not attaching during inflation.
        View root = inflater.inflate(R.layout.item_spinner_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSpinnerSmallBinding bind(@NonNull View rootView) {
        // Casting null would not fail, so this check is what stops a null root from being stored.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A ClassCastException follows if the root is not a TextView.
        return new ItemSpinnerSmallBinding((TextView) rootView);
    }
}
