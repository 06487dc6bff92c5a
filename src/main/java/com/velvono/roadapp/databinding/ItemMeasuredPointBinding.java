/*
 * Gives typed access to a measured point list item whose layout is a single TextView. inflate
 * creates it from R.layout.item_measured_point, and bind wraps that root directly without any id
 * lookup.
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
 * Binding for item_measured_point.xml. The root TextView is also the bound
 * {@code tvMeasuredPoint} view.
 */
public final class ItemMeasuredPointBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvMeasuredPoint;

    /**
     * bind passes the same object for both parameters, so getRoot and tvMeasuredPoint are
     * interchangeable.
     */
    private ItemMeasuredPointBinding(@NonNull TextView rootView, @NonNull TextView tvMeasuredPoint) {
        this.rootView = rootView;
        this.tvMeasuredPoint = tvMeasuredPoint;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMeasuredPointBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMeasuredPointBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_measured_point, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMeasuredPointBinding bind(@NonNull View rootView) {
        // An explicit check, because casting null does not throw. Without it, a null root would
        // pass the casts and be stored in both fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView fails here with a ClassCastException.
        return new ItemMeasuredPointBinding((TextView) rootView, (TextView) rootView);
    }
}
