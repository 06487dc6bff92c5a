/*
 * Holds typed references to the content_station_setup layout, whose root is a ScrollView rather
 * than a LinearLayout. inflate builds the tree and passes its root to bind, which looks up
 * fourteen required children by id in a fixed order. The binding is constructed only when all of
 * them are present; otherwise bind throws with the first missing id. The point spinners, the
 * coordinate and height inputs, the calculate button and the three result labels all sit under
 * that root.
 */
package com.velvono.roadapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.roadapp.R;

public final class ContentStationSetupBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as ScrollView, so callers can use scroll methods without
   * casting.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field is set once in the private constructor from the view bind found for the matching
   * id, for example etStationX from R.id.et_station_x.
   */
  @NonNull
  public final Button btnCalculate;

  @NonNull
  public final EditText etBacksightH;

  @NonNull
  public final EditText etBacksightX;

  @NonNull
  public final EditText etBacksightY;

  @NonNull
  public final EditText etInstrumentHeight;

  @NonNull
  public final EditText etPrismHeight;

  @NonNull
  public final EditText etStationH;

  @NonNull
  public final EditText etStationX;

  @NonNull
  public final EditText etStationY;

  @NonNull
  public final Spinner spinnerBacksightPoint;

  @NonNull
  public final Spinner spinnerStationPoint;

  @NonNull
  public final TextView tvAzimuth;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvElevation;

  /**
   * Stores its arguments without checks; only bind calls it, after all fourteen lookups have
   * succeeded.
   */
  private ContentStationSetupBinding(@NonNull ScrollView rootView, @NonNull Button btnCalculate,
      @NonNull EditText etBacksightH, @NonNull EditText etBacksightX, @NonNull EditText etBacksightY,
      @NonNull EditText etInstrumentHeight, @NonNull EditText etPrismHeight,
      @NonNull EditText etStationH, @NonNull EditText etStationX, @NonNull EditText etStationY,
      @NonNull Spinner spinnerBacksightPoint, @NonNull Spinner spinnerStationPoint,
      @NonNull TextView tvAzimuth, @NonNull TextView tvDistance, @NonNull TextView tvElevation) {
    this.rootView = rootView;
    this.btnCalculate = btnCalculate;
    this.etBacksightH = etBacksightH;
    this.etBacksightX = etBacksightX;
    this.etBacksightY = etBacksightY;
    this.etInstrumentHeight = etInstrumentHeight;
    this.etPrismHeight = etPrismHeight;
    this.etStationH = etStationH;
    this.etStationX = etStationX;
    this.etStationY = etStationY;
    this.spinnerBacksightPoint = spinnerBacksightPoint;
    this.spinnerStationPoint = spinnerStationPoint;
    this.tvAzimuth = tvAzimuth;
    this.tvDistance = tvDistance;
    this.tvElevation = tvElevation;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStationSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached with no parent layout parameters, so the caller must attach getRoot
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentStationSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the ScrollView root, not parent; parent, if
    // given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.content_station_setup, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(root);
    }
    // If a child is missing, bind throws even though the root may already have been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ContentStationSetupBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after a break, it holds the id that came back null.
    int id;
    // A null lookup breaks out to the throw below and success returns from inside, so the code
    // past the block runs only for a missing view.
    missingId: {
      // Checks run in this order; if both btn_calculate and tv_elevation were absent, only
      // btn_calculate is reported because the first break ends the search.
      id = R.id.btn_calculate;
      Button btnCalculate = ViewBindings.findChildViewById(rootView, id);
      if (btnCalculate == null) {
        break missingId;
      }

      id = R.id.et_backsight_h;
      EditText etBacksightH = ViewBindings.findChildViewById(rootView, id);
      if (etBacksightH == null) {
        break missingId;
      }

      id = R.id.et_backsight_x;
      EditText etBacksightX = ViewBindings.findChildViewById(rootView, id);
      if (etBacksightX == null) {
        break missingId;
      }

      id = R.id.et_backsight_y;
      EditText etBacksightY = ViewBindings.findChildViewById(rootView, id);
      if (etBacksightY == null) {
        break missingId;
      }

      id = R.id.et_instrument_height;
      EditText etInstrumentHeight = ViewBindings.findChildViewById(rootView, id);
      if (etInstrumentHeight == null) {
        break missingId;
      }

      id = R.id.et_prism_height;
      EditText etPrismHeight = ViewBindings.findChildViewById(rootView, id);
      if (etPrismHeight == null) {
        break missingId;
      }

      id = R.id.et_station_h;
      EditText etStationH = ViewBindings.findChildViewById(rootView, id);
      if (etStationH == null) {
        break missingId;
      }

      id = R.id.et_station_x;
      EditText etStationX = ViewBindings.findChildViewById(rootView, id);
      if (etStationX == null) {
        break missingId;
      }

      id = R.id.et_station_y;
      EditText etStationY = ViewBindings.findChildViewById(rootView, id);
      if (etStationY == null) {
        break missingId;
      }

      id = R.id.spinner_backsight_point;
      Spinner spinnerBacksightPoint = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBacksightPoint == null) {
        break missingId;
      }

      id = R.id.spinner_station_point;
      Spinner spinnerStationPoint = ViewBindings.findChildViewById(rootView, id);
      if (spinnerStationPoint == null) {
        break missingId;
      }

      id = R.id.tv_azimuth;
      TextView tvAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuth == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_elevation;
      TextView tvElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvElevation == null) {
        break missingId;
      }

      // The ScrollView cast runs only after every child is found, so a root of another class that
      // holds all the ids fails with ClassCastException instead.
      return new ContentStationSetupBinding((ScrollView) rootView, btnCalculate, etBacksightH,
          etBacksightX, etBacksightY, etInstrumentHeight, etPrismHeight, etStationH, etStationX,
          etStationY, spinnerBacksightPoint, spinnerStationPoint, tvAzimuth, tvDistance,
          tvElevation);
    }
    // Reports the full resource name, such as "com.velvono.roadapp:id/btn_calculate" when the button
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the fixed prefix and the resource name, so
    // callers must catch it as that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
