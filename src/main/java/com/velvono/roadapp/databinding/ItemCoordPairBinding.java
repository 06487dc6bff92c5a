/*
 * Holds the views of one coordinate pair row: six text fields split between source and target, a
 * point index field, a button for each side and a delete image. The inflate overloads build the
 * row from R.layout.item_coord_pair and pass it to bind. bind resolves all ten children by id in a
 * fixed order and fails on the first one missing. A finished instance only keeps references to the
 * found views. Reading, parsing or writing their text is left to whoever holds the binding.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.velvono.roadapp.R;

/**
 * Coordinate pair row.
 * Source: B / L / H; Target: E / N / Z.
 */
public final class ItemCoordPairBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is the same view bind searched, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnCollectSrc;

    @NonNull
    public final ImageView btnDelete;

    @NonNull
    public final Button btnPickDst;

    @NonNull
    public final TextInputEditText etDstE;

    @NonNull
    public final TextInputEditText etDstN;

    @NonNull
    public final TextInputEditText etDstZ;

    @NonNull
    public final TextInputEditText etSrcB;

    @NonNull
    public final TextInputEditText etSrcH;

    @NonNull
    public final TextInputEditText etSrcL;

    @NonNull
    public final EditText tvPointIndex;

    private ItemCoordPairBinding(@NonNull LinearLayout rootView, @NonNull Button btnCollectSrc,
            @NonNull ImageView btnDelete, @NonNull Button btnPickDst,
            @NonNull TextInputEditText etDstE, @NonNull TextInputEditText etDstN,
            @NonNull TextInputEditText etDstZ, @NonNull TextInputEditText etSrcB,
            @NonNull TextInputEditText etSrcH, @NonNull TextInputEditText etSrcL,
            @NonNull EditText tvPointIndex) {
        this.rootView = rootView;
        this.btnCollectSrc = btnCollectSrc;
        this.btnDelete = btnDelete;
        this.btnPickDst = btnPickDst;
        this.etDstE = etDstE;
        this.etDstN = etDstN;
        this.etDstZ = etDstZ;
        this.etSrcB = etSrcB;
        this.etSrcH = etSrcH;
        this.etSrcL = etSrcL;
        this.tvPointIndex = tvPointIndex;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCoordPairBinding inflate(@NonNull LayoutInflater inflater) {
        // Yields a detached row. The root's layout_ attributes are not applied until it is added
        // to a container.
        return inflate(inflater, null, false);
    }

    /**
     * If parent is given, it only supplies layout params during inflation. The view is added to it
     * afterwards by addView, and only if attachToParent is true, in which case parent must not be
     * null.
     */
    @NonNull
    public static ItemCoordPairBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false here keeps the inflater's return value the inflated root, which is what bind must
        // receive.
        View root = inflater.inflate(R.layout.item_coord_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on a root from this layout however it was inflated. Views are matched by id, not by
     * position in the hierarchy.
     */
    @NonNull
    public static ItemCoordPairBinding bind(@NonNull View rootView) {
        // On a missing view, break out with its id for the error message.
        int id;
        // id is updated before each of the ten lookups, so after a break it names the first view
        // missing in this order. For example, if both et_dst_e and et_src_b are absent, only
        // et_dst_e is reported.
        missingId:
        {
            id = R.id.btn_collect_src;
            Button btnCollectSrc = ViewBindings.findChildViewById(rootView, id);
            if (btnCollectSrc == null) {
                break missingId;
            }

            id = R.id.btn_delete;
            ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btn_pick_dst;
            Button btnPickDst = ViewBindings.findChildViewById(rootView, id);
            if (btnPickDst == null) {
                break missingId;
            }

            id = R.id.et_dst_e;
            TextInputEditText etDstE = ViewBindings.findChildViewById(rootView, id);
            if (etDstE == null) {
                break missingId;
            }

            id = R.id.et_dst_n;
            TextInputEditText etDstN = ViewBindings.findChildViewById(rootView, id);
            if (etDstN == null) {
                break missingId;
            }

            id = R.id.et_dst_z;
            TextInputEditText etDstZ = ViewBindings.findChildViewById(rootView, id);
            if (etDstZ == null) {
                break missingId;
            }

            id = R.id.et_src_b;
            TextInputEditText etSrcB = ViewBindings.findChildViewById(rootView, id);
            if (etSrcB == null) {
                break missingId;
            }

            id = R.id.et_src_h;
            TextInputEditText etSrcH = ViewBindings.findChildViewById(rootView, id);
            if (etSrcH == null) {
                break missingId;
            }

            id = R.id.et_src_l;
            TextInputEditText etSrcL = ViewBindings.findChildViewById(rootView, id);
            if (etSrcL == null) {
                break missingId;
            }

            // The result is assigned to an EditText, so whatever the layout declares under
            // tv_point_index must be an EditText or a subclass, or the assignment fails with a
            // ClassCastException.
            id = R.id.tv_point_index;
            EditText tvPointIndex = ViewBindings.findChildViewById(rootView, id);
            if (tvPointIndex == null) {
                break missingId;
            }

            return new ItemCoordPairBinding((LinearLayout) rootView, btnCollectSrc, btnDelete,
                    btnPickDst, etDstE, etDstN, etDstZ, etSrcB, etSrcH, etSrcL, tvPointIndex);
        }
        // Reached only through a break, so id always names a view that findChildViewById returned
        // null for.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
