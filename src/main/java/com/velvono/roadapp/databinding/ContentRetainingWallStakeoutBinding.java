/*
 * Wraps the content_retaining_wall_stakeout layout so callers get typed references to its 31 child
 * views and its root LinearLayout. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up every child by id in a fixed order and calls the private constructor only after
 * all of them are found, so every child field of a returned instance is non-null. If a lookup
 * fails, bind stops at that view and throws a NullPointerException naming its resource. Callers
 * that already have an inflated tree can call bind directly.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;
import com.velvono.roadapp.ui.rtk.RetainingWallMapView;

/**
 * Each instance belongs to one inflated tree. The fields are final and point into that tree, so
 * binding a new tree needs a new bind call rather than reusing an instance.
 */
public final class ContentRetainingWallStakeoutBinding implements ViewBinding {
    /**
     * No listeners are attached here. The binding only stores these references, so whoever holds
     * the instance must wire up click handling.
     */
    public final ImageButton btnImu;
    public final ImageButton btnStart;
    /**
     * The four input fields are exposed as plain EditText references. This class never reads or
     * parses their text.
     */
    public final EditText etFillHeight;
    public final EditText etOffset;
    public final EditText etPoleHeight;
    public final EditText etWallHeight;
    /**
     * The three status icons. Like every child field, each is non-null once constructed, because
     * bind checks it before calling the constructor.
     */
    public final ImageView ivDiffSource;
    public final ImageView ivRtkStatus;
    public final ImageView ivSatellite;
    /**
     * These container rows are bound as LinearLayout. If the layout gives any of these ids a
     * different view class, the cast in bind throws ClassCastException instead of the missing-view
     * NullPointerException.
     */
    public final LinearLayout llFillHeight;
    public final LinearLayout llInstrumentSelector;
    public final LinearLayout llOptions;
    public final LinearLayout llPoleHeight;
    /**
     * Held by its concrete type, so callers can reach its own methods without casting. It is
     * checked between the containers and the spinners in bind's lookup order.
     */
    public final RetainingWallMapView retainingWallView;
    /**
     * This is the inflated view itself, not a child. bind casts the view it receives, so the
     * layout's top element must be a LinearLayout. The field is private and reached only through
     * getRoot.
     */
    private final LinearLayout rootView;
    /**
     * Four selectors. This class sets no adapters or selection listeners on them.
     */
    public final Spinner spinnerSide;
    public final Spinner spinnerSlope;
    public final Spinner spinnerWallName;
    public final Spinner spinnerWallType;
    /**
     * Output labels. The binding stores them but never writes text, so their content at bind time
     * is whatever the layout declares.
     */
    public final TextView tvDesignZ;
    public final TextView tvDh;
    public final TextView tvDiff;
    public final TextView tvDiffSource;
    public final TextView tvInstrumentName;
    public final TextView tvInstrumentStatus;
    public final TextView tvOffset;
    public final TextView tvRtkStatus;
    public final TextView tvSatelliteCount;
    public final TextView tvSlopeDistance;
    public final TextView tvStation;
    public final TextView tvStatus;
    public final TextView tvX;

    /**
     * Private, so the only way to build an instance is bind, which checks each child for null
     * first. Adding a view means adding a field, a parameter here and a lookup in bind, with the
     * arguments in the same positional order.
     */
    private ContentRetainingWallStakeoutBinding(LinearLayout rootView, ImageButton btnImu, ImageButton btnStart, EditText etFillHeight, EditText etOffset, EditText etPoleHeight, EditText etWallHeight, ImageView ivDiffSource, ImageView ivRtkStatus, ImageView ivSatellite, LinearLayout llFillHeight, LinearLayout llInstrumentSelector, LinearLayout llOptions, LinearLayout llPoleHeight, RetainingWallMapView retainingWallView, Spinner spinnerSide, Spinner spinnerSlope, Spinner spinnerWallName, Spinner spinnerWallType, TextView tvDesignZ, TextView tvDh, TextView tvDiff, TextView tvDiffSource, TextView tvInstrumentName, TextView tvInstrumentStatus, TextView tvOffset, TextView tvRtkStatus, TextView tvSatelliteCount, TextView tvSlopeDistance, TextView tvStation, TextView tvStatus, TextView tvX) {
        this.rootView = rootView;
        this.btnImu = btnImu;
        this.btnStart = btnStart;
        this.etFillHeight = etFillHeight;
        this.etOffset = etOffset;
        this.etPoleHeight = etPoleHeight;
        this.etWallHeight = etWallHeight;
        this.ivDiffSource = ivDiffSource;
        this.ivRtkStatus = ivRtkStatus;
        this.ivSatellite = ivSatellite;
        this.llFillHeight = llFillHeight;
        this.llInstrumentSelector = llInstrumentSelector;
        this.llOptions = llOptions;
        this.llPoleHeight = llPoleHeight;
        this.retainingWallView = retainingWallView;
        this.spinnerSide = spinnerSide;
        this.spinnerSlope = spinnerSlope;
        this.spinnerWallName = spinnerWallName;
        this.spinnerWallType = spinnerWallType;
        this.tvDesignZ = tvDesignZ;
        this.tvDh = tvDh;
        this.tvDiff = tvDiff;
        this.tvDiffSource = tvDiffSource;
        this.tvInstrumentName = tvInstrumentName;
        this.tvInstrumentStatus = tvInstrumentStatus;
        this.tvOffset = tvOffset;
        this.tvRtkStatus = tvRtkStatus;
        this.tvSatelliteCount = tvSatelliteCount;
        this.tvSlopeDistance = tvSlopeDistance;
        this.tvStation = tvStation;
        this.tvStatus = tvStatus;
        this.tvX = tvX;
    }

    /**
     * Narrows the ViewBinding return type from View to LinearLayout, so callers can use
     * layout-specific methods on the root without a cast.
     */
    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is not
     * attached anywhere. The caller must add it to a hierarchy.
     */
    public static ContentRetainingWallStakeoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is used twice: it is passed to the inflater so the root's layout attributes are
     * resolved against it, and it receives the new view when attachToParent is true. A true flag
     * with a null parent fails with a NullPointerException at addView.
     */
    public static ContentRetainingWallStakeoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The inflater's own attach flag is always false here. With true, the inflater would
        // return the parent rather than the inflated root, and bind needs the root itself to cast
        // and search.
        View root = layoutInflater.inflate(R.layout.content_retaining_wall_stakeout, viewGroup, false);
        // Attachment happens before bind. If a required view is missing, the root has already been
        // added to the parent when the exception is thrown.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // Whichever overload is used, all lookups and the missing-view check happen in bind.
        return bind(root);
    }

    /**
     * Each lookup runs only if every earlier one returned non-null, so the nesting checks the 31
     * children in a fixed order and stops at the first one that is absent. findChildViewById
     * searches the descendants of view by id. Each result is cast to the field's type, so a view
     * with the right id but the wrong class throws ClassCastException here instead of reaching the
     * final throw.
     */
    public static ContentRetainingWallStakeoutBinding bind(View view) {
        // Holds the id of the first required view that is missing
        int id = R.id.btn_imu;

        // If this first lookup fails, no else branch runs and id still holds btn_imu from its
        // initial value. That is why the variable starts with this id.
        ImageButton btnImu = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (btnImu != null) {
            // The order of these lookups decides the error message. If both btn_start and tv_x
            // were missing, only btn_start would be reported, because the search never gets past
            // it.
            ImageButton btnStart = (ImageButton) ViewBindings.findChildViewById(view, R.id.btn_start);
            if (btnStart != null) {
                EditText etFillHeight = (EditText) ViewBindings.findChildViewById(view, R.id.et_fill_height);
                if (etFillHeight != null) {
                    EditText etOffset = (EditText) ViewBindings.findChildViewById(view, R.id.et_offset);
                    if (etOffset != null) {
                        EditText etPoleHeight = (EditText) ViewBindings.findChildViewById(view, R.id.et_pole_height);
                        if (etPoleHeight != null) {
                            EditText etWallHeight = (EditText) ViewBindings.findChildViewById(view, R.id.et_wall_height);
                            if (etWallHeight != null) {
                                ImageView ivDiffSource = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_diff_source);
                                if (ivDiffSource != null) {
                                    ImageView ivRtkStatus = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_rtk_status);
                                    if (ivRtkStatus != null) {
                                        ImageView ivSatellite = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_satellite);
                                        if (ivSatellite != null) {
                                            LinearLayout llFillHeight = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_fill_height);
                                            if (llFillHeight != null) {
                                                LinearLayout llInstrumentSelector = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_instrument_selector);
                                                if (llInstrumentSelector != null) {
                                                    LinearLayout llOptions = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_options);
                                                    if (llOptions != null) {
                                                        LinearLayout llPoleHeight = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_pole_height);
                                                        if (llPoleHeight != null) {
                                                            RetainingWallMapView retainingWallView = (RetainingWallMapView) ViewBindings.findChildViewById(view, R.id.retainingWallView);
                                                            if (retainingWallView != null) {
                                                                Spinner spinnerSide = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_side);
                                                                if (spinnerSide != null) {
                                                                    Spinner spinnerSlope = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_slope);
                                                                    if (spinnerSlope != null) {
                                                                        Spinner spinnerWallName = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_wall_name);
                                                                        if (spinnerWallName != null) {
                                                                            Spinner spinnerWallType = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_wall_type);
                                                                            if (spinnerWallType != null) {
                                                                                // Example trace: if the layout lacks tv_dh, the
                                                                                // first 19 lookups, from btn_imu through
                                                                                // tv_design_z, succeed. The 20th returns null, the
                                                                                // else branch sets id to tv_dh, and control falls
                                                                                // through every enclosing block to the throw at the
                                                                                // end.
                                                                                TextView tvDesignZ = (TextView) ViewBindings.findChildViewById(view, R.id.tv_design_z);
                                                                                if (tvDesignZ != null) {
                                                                                    TextView tvDh = (TextView) ViewBindings.findChildViewById(view, R.id.tv_dh);
                                                                                    if (tvDh != null) {
                                                                                        TextView tvDiff = (TextView) ViewBindings.findChildViewById(view, R.id.tv_diff);
                                                                                        if (tvDiff != null) {
                                                                                            TextView tvDiffSource = (TextView) ViewBindings.findChildViewById(view, R.id.tv_diff_source);
                                                                                            if (tvDiffSource != null) {
                                                                                                TextView tvInstrumentName = (TextView) ViewBindings.findChildViewById(view, R.id.tv_instrument_name);
                                                                                                if (tvInstrumentName != null) {
                                                                                                    TextView tvInstrumentStatus = (TextView) ViewBindings.findChildViewById(view, R.id.tv_instrument_status);
                                                                                                    if (tvInstrumentStatus != null) {
                                                                                                        TextView tvOffset = (TextView) ViewBindings.findChildViewById(view, R.id.tv_offset);
                                                                                                        if (tvOffset != null) {
                                                                                                            TextView tvRtkStatus = (TextView) ViewBindings.findChildViewById(view, R.id.tv_rtk_status);
                                                                                                            if (tvRtkStatus != null) {
                                                                                                                TextView tvSatelliteCount = (TextView) ViewBindings.findChildViewById(view, R.id.tv_satellite_count);
                                                                                                                if (tvSatelliteCount != null) {
                                                                                                                    TextView tvSlopeDistance = (TextView) ViewBindings.findChildViewById(view, R.id.tv_slope_distance);
                                                                                                                    if (tvSlopeDistance != null) {
                                                                                                                        TextView tvStation = (TextView) ViewBindings.findChildViewById(view, R.id.tv_station);
                                                                                                                        if (tvStation != null) {
                                                                                                                            TextView tvStatus = (TextView) ViewBindings.findChildViewById(view, R.id.tv_status);
                                                                                                                            if (tvStatus != null) {
                                                                                                                                TextView tvX = (TextView) ViewBindings.findChildViewById(view, R.id.tv_x);
                                                                                                                                if (tvX != null) {
                                                                                                                                    // Reached only when all 31 lookups returned
                                                                                                                                    // non-null. The arguments follow the constructor's
                                                                                                                                    // positional order. view is cast to LinearLayout, so
                                                                                                                                    // a root of another class throws ClassCastException
                                                                                                                                    // here even though every child was found.
                                                                                                                                    return new ContentRetainingWallStakeoutBinding((LinearLayout) view, btnImu, btnStart, etFillHeight, etOffset, etPoleHeight, etWallHeight, ivDiffSource, ivRtkStatus, ivSatellite, llFillHeight, llInstrumentSelector, llOptions, llPoleHeight, retainingWallView, spinnerSide, spinnerSlope, spinnerWallName, spinnerWallType, tvDesignZ, tvDh, tvDiff, tvDiffSource, tvInstrumentName, tvInstrumentStatus, tvOffset, tvRtkStatus, tvSatelliteCount, tvSlopeDistance, tvStation, tvStatus, tvX);
                                                                                                                                }
                                                                                                                                // Runs only when tv_x, the last lookup, is null.
                                                                                                                                // Each else branch below records the id of the
                                                                                                                                // lookup that failed at its own level, and none of
                                                                                                                                // them returns, so every path that gets here ends at
                                                                                                                                // the throw.
                                                                                                                                id = R.id.tv_x;
                                                                                                                            } else {
                                                                                                                                id = R.id.tv_status;
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            id = R.id.tv_station;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        id = R.id.tv_slope_distance;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    id = R.id.tv_satellite_count;
                                                                                                                }
                                                                                                            } else {
                                                                                                                id = R.id.tv_rtk_status;
                                                                                                            }
                                                                                                        } else {
                                                                                                            id = R.id.tv_offset;
                                                                                                        }
                                                                                                    } else {
                                                                                                        id = R.id.tv_instrument_status;
                                                                                                    }
                                                                                                } else {
                                                                                                    id = R.id.tv_instrument_name;
                                                                                                }
                                                                                            } else {
                                                                                                id = R.id.tv_diff_source;
                                                                                            }
                                                                                        } else {
                                                                                            id = R.id.tv_diff;
                                                                                        }
                                                                                    } else {
                                                                                        id = R.id.tv_dh;
                                                                                    }
                                                                                } else {
                                                                                    id = R.id.tv_design_z;
                                                                                }
                                                                            } else {
                                                                                id = R.id.spinner_wall_type;
                                                                            }
                                                                        } else {
                                                                            id = R.id.spinner_wall_name;
                                                                        }
                                                                    } else {
                                                                        id = R.id.spinner_slope;
                                                                    }
                                                                } else {
                                                                    id = R.id.spinner_side;
                                                                }
                                                            } else {
                                                                // A missing map view is reported like any other
                                                                // child, through its resource name, so the message
                                                                // ends in id/retainingWallView.
                                                                id = R.id.retainingWallView;
                                                            }
                                                        } else {
                                                            id = R.id.ll_pole_height;
                                                        }
                                                    } else {
                                                        id = R.id.ll_options;
                                                    }
                                                } else {
                                                    id = R.id.ll_instrument_selector;
                                                }
                                            } else {
                                                id = R.id.ll_fill_height;
                                            }
                                        } else {
                                            id = R.id.iv_satellite;
                                        }
                                    } else {
                                        id = R.id.iv_rtk_status;
                                    }
                                } else {
                                    id = R.id.iv_diff_source;
                                }
                            } else {
                                id = R.id.et_wall_height;
                            }
                        } else {
                            id = R.id.et_pole_height;
                        }
                    } else {
                        id = R.id.et_offset;
                    }
                } else {
                    id = R.id.et_fill_height;
                }
            } else {
                // Only a missing btn_start lands here. A missing btn_imu skips every else branch,
                // since the outermost if has none.
                id = R.id.btn_start;
            }
        }
        // getResourceName turns the int id into the package:type/entry form, so the message names
        // the view readably, for example ending in id/tv_dh for the trace above. If the id cannot
        // be resolved in view's resources, Resources.NotFoundException is thrown instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
