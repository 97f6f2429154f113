/*
 * Binds the cars layout to CarsFragment. The constructor stores the list, the three time choices
 * and the discount panel in the fragment's fields. It also gives each time choice a debouncing
 * click listener that calls the matching timePicker method. unbind clears the fields, detaches the
 * three listeners and can succeed only once.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class CarsFragment_ViewBinding implements Unbinder {
  private CarsFragment target;

  private View viewTimeFastPickerNow;

  private View viewTimeFastPicker30;

  private View viewTimeFastPickerLater;

  public CarsFragment_ViewBinding(final CarsFragment target, View source) {
    this.target = target;

    // A required lookup fails immediately when the id is missing or the view has the wrong type.
    target.rvCars = Utils.findRequiredViewAsType(source, R.id.rvCars, "field 'rvCars'", RecyclerView.class);
    View view;
    // The time-choice view is both a field and a click target, so it is looked up once, cast to
    // TextView for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvTimeFastPickerNow, "field 'tvTimeFastPickerNow' and method 'timePickerNow'");
    target.tvTimeFastPickerNow = Utils.castView(view, R.id.tvTimeFastPickerNow, "field 'tvTimeFastPickerNow'", TextView.class);
    viewTimeFastPickerNow = view;
    // The debouncing listener collapses rapid repeat taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.timePickerNow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTimeFastPicker30, "field 'tvTimeFastPicker30' and method 'timePicker30'");
    target.tvTimeFastPicker30 = Utils.castView(view, R.id.tvTimeFastPicker30, "field 'tvTimeFastPicker30'", TextView.class);
    viewTimeFastPicker30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.timePicker30();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTimeFastPickerLater, "field 'tvTimeFastPickerLater' and method 'timePickerLater'");
    target.tvTimeFastPickerLater = Utils.castView(view, R.id.tvTimeFastPickerLater, "field 'tvTimeFastPickerLater'", TextView.class);
    viewTimeFastPickerLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.timePickerLater();
      }
    });
    // The discount panel is only a field and gets no click listener.
    target.tvDiscountPanel = Utils.findRequiredViewAsType(source, R.id.tvDiscountPanel, "field 'tvDiscountPanel'", TextView.class);
  }

  @Override
  public void unbind() {
    CarsFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCars = null;
    target.tvTimeFastPickerNow = null;
    target.tvTimeFastPicker30 = null;
    target.tvTimeFastPickerLater = null;
    target.tvDiscountPanel = null;

    // Removing each listener drops the views' references to the fragment held through those
    // listeners.
    viewTimeFastPickerNow.setOnClickListener(null);
    viewTimeFastPickerNow = null;
    viewTimeFastPicker30.setOnClickListener(null);
    viewTimeFastPicker30 = null;
    viewTimeFastPickerLater.setOnClickListener(null);
    viewTimeFastPickerLater = null;
  }
}
