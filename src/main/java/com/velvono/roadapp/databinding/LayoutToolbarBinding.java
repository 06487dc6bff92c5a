/*
 * Binds a toolbar layout whose root is a MaterialToolbar holding an image button. bind finds only
 * btn_login by id. The toolbar is not looked up but taken from the root itself, so getRoot and
 * toolbar return the same object.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.velvono.roadapp.R;

/**
 * Binding for layout/layout_toolbar.xml.
 */
public final class LayoutToolbarBinding implements ViewBinding {
    @NonNull
    private final MaterialToolbar rootView;

    /**
     * The login title-bar button.
     */
    @NonNull
    public final ImageButton btnLogin;

    /**
     * The surrounding toolbar itself (same view as {@code rootView}, exposed for clarity).
     */
    @NonNull
    public final MaterialToolbar toolbar;

    private LayoutToolbarBinding(@NonNull MaterialToolbar rootView, @NonNull ImageButton btnLogin,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public MaterialToolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true. It also supplies layout params during
     * inflation.
     */
    @NonNull
    public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind receives the toolbar itself rather than the parent.
        View root = inflater.inflate(R.layout.layout_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutToolbarBinding bind(@NonNull View rootView) {
        // With only one required child, a plain check replaces a labeled block. A missing
        // btn_login throws with its full resource name.
        int id = R.id.btn_login;
        ImageButton btnLogin = ViewBindings.findChildViewById(rootView, id);
        if (btnLogin == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast comes after the lookup, so a missing button is reported before a wrong root
        // type. A root that is not a MaterialToolbar throws a ClassCastException here.
        MaterialToolbar toolbar = (MaterialToolbar) rootView;
        // The same toolbar fills both the root and the toolbar slot.
        return new LayoutToolbarBinding(toolbar, btnLogin, toolbar);
    }
}
