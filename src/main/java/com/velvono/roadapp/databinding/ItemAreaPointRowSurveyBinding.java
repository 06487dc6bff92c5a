/*
 * Wraps the views of one survey point row so callers can reach the label, the X, Y and Z fields
 * and the two buttons without repeated lookups. Both inflate overloads create the row from
 * R.layout.item_area_point_row_survey and hand it to bind. bind looks up all six children by id
 * and builds the instance. bind can also be called directly on a row inflated elsewhere. An
 * instance is only built after all six views are found, so its view fields are never null.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

/**
 * Binding for item_area_point_row_survey.xml: a point row with a label, X / Y / Z inputs and
 * capture / select buttons.
 */
public final class ItemAreaPointRowSurveyBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the given root to LinearLayout, so a layout whose root is
     * another type fails there with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button pointCapture;

    @NonNull
    public final TextView pointLabel;

    @NonNull
    public final Button pointSelect;

    @NonNull
    public final EditText pointX;

    @NonNull
    public final EditText pointY;

    @NonNull
    public final EditText pointZ;

    /**
     * Private, so instances come only from bind, after every view has been checked.
     */
    private ItemAreaPointRowSurveyBinding(@NonNull LinearLayout rootView,
                                          @NonNull Button pointCapture,
                                          @NonNull TextView pointLabel,
                                          @NonNull Button pointSelect,
                                          @NonNull EditText pointX,
                                          @NonNull EditText pointY,
                                          @NonNull EditText pointZ) {
        this.rootView = rootView;
        this.pointCapture = pointCapture;
        this.pointLabel = pointLabel;
        this.pointSelect = pointSelect;
        this.pointX = pointX;
        this.pointY = pointY;
        this.pointZ = pointZ;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes from the XML are not turned into layout params
     * until the row is added to a container.
     */
    @NonNull
    public static ItemAreaPointRowSurveyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAreaPointRowSurveyBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The parent is passed only so the root's layout params are built for it. Passing false
        // and calling addView below keeps the returned view the inflated root rather than the
        // parent.
        View root = inflater.inflate(R.layout.item_area_point_row_survey, parent, false);
        // parent must be non-null whenever attachToParent is true, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAreaPointRowSurveyBinding bind(@NonNull View rootView) {
        // On a missing view, break out with its id for the error message.
        int id;
        // Each id is written just before its lookup, so after a break id holds the first view not
        // found. If several are missing, the check order decides which one is named; for example,
        // point_capture is reported ahead of point_label.
        missingId:
        {
            id = R.id.point_capture;
            Button pointCapture = ViewBindings.findChildViewById(rootView, id);
            if (pointCapture == null) {
                break missingId;
            }

            id = R.id.point_label;
            TextView pointLabel = ViewBindings.findChildViewById(rootView, id);
            if (pointLabel == null) {
                break missingId;
            }

            id = R.id.point_select;
            Button pointSelect = ViewBindings.findChildViewById(rootView, id);
            if (pointSelect == null) {
                break missingId;
            }

            id = R.id.point_x;
            EditText pointX = ViewBindings.findChildViewById(rootView, id);
            if (pointX == null) {
                break missingId;
            }

            id = R.id.point_y;
            EditText pointY = ViewBindings.findChildViewById(rootView, id);
            if (pointY == null) {
                break missingId;
            }

            id = R.id.point_z;
            EditText pointZ = ViewBindings.findChildViewById(rootView, id);
            if (pointZ == null) {
                break missingId;
            }

            return new ItemAreaPointRowSurveyBinding((LinearLayout) rootView, pointCapture,
                    pointLabel, pointSelect, pointX, pointY, pointZ);
        }
        // getResourceName gives the full package:type/entry name, so the message names the exact
        // view id the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
