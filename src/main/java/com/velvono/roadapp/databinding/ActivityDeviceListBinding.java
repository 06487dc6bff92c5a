/*
 * Binds the device list layout to typed, non-null view references so screen code avoids repeated
 * ID lookups. Either inflate overload builds the layout and passes its root to bind, which finds
 * four required children by ID and then constructs the holder. If any child is absent, bind throws
 * instead, naming the first one missing. getRoot returns the LinearLayout that callers hand to the
 * window or a parent.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ActivityDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final ListView lvDiscovered;

  @NonNull
  public final ListView lvPaired;

  @NonNull
  public final TextView tvDiscoveredLabel;

  private ActivityDeviceListBinding(@NonNull LinearLayout rootView, @NonNull Button btnScan,
      @NonNull ListView lvDiscovered, @NonNull ListView lvPaired,
      @NonNull TextView tvDiscoveredLabel) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.lvDiscovered = lvDiscovered;
    this.lvPaired = lvPaired;
    this.tvDiscoveredLabel = tvDiscoveredLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout parameters. Attaching
    // is done below, and a true attachToParent with a null parent would throw NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming the view that came back
    // null. The return inside the block is the only way past the throw.
    missingId: {
      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.lv_discovered;
      ListView lvDiscovered = ViewBindings.findChildViewById(rootView, id);
      if (lvDiscovered == null) {
        break missingId;
      }

      id = R.id.lv_paired;
      ListView lvPaired = ViewBindings.findChildViewById(rootView, id);
      if (lvPaired == null) {
        break missingId;
      }

      id = R.id.tv_discovered_label;
      TextView tvDiscoveredLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveredLabel == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; otherwise ClassCastException is
      // thrown.
      return new ActivityDeviceListBinding((LinearLayout) rootView, btnScan, lvDiscovered,
          lvPaired, tvDiscoveredLabel);
    }
    // getResourceName gives a package:type/entry string, so a missing paired list yields a message
    // ending in ":id/lv_paired".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
