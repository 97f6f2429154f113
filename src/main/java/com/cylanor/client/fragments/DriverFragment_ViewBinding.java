/*
 * Connects DriverFragment's annotated fields to the views of its layout and wires debounced clicks
 * on btnCall and fabClose to call and close. unbind clears those fields and removes both
 * listeners, and throws if called a second time.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class DriverFragment_ViewBinding implements Unbinder {
  private DriverFragment target;

  /**
   * Kept only so unbind can detach the listeners; fabClose has no field on the fragment.
   */
  private View btnCallView;

  private View fabCloseView;

  public DriverFragment_ViewBinding(final DriverFragment target, View source) {
    this.target = target;

    View view;
    target.tvDriver = Utils.findRequiredViewAsType(source, R.id.tvDriver, "field 'tvDriver'", TextView.class);
    target.tvCarInfo = Utils.findRequiredViewAsType(source, R.id.tvCarInfo, "field 'tvCarInfo'", TextView.class);
    target.tvDriverName = Utils.findRequiredViewAsType(source, R.id.tvDriverName, "field 'tvDriverName'", TextView.class);
    // A single lookup both fills btnCall and receives the click listener; a missing id or wrong
    // view type throws with this description.
    view = Utils.findRequiredView(source, R.id.btnCall, "field 'btnCall' and method 'call'");
    target.btnCall = Utils.castView(view, R.id.btnCall, "field 'btnCall'", Button.class);
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.call();
      }
    });
    target.ivDriverPhoto = Utils.findRequiredViewAsType(source, R.id.ivDriverPhoto, "field 'ivDriverPhoto'", ImageView.class);
    target.ivCarPhoto = Utils.findRequiredViewAsType(source, R.id.ivCarPhoto, "field 'ivCarPhoto'", ImageView.class);
    target.acrbRateDriver = Utils.findRequiredViewAsType(source, R.id.acrbRateDriver, "field 'acrbRateDriver'", AppCompatRatingBar.class);
    view = Utils.findRequiredView(source, R.id.fabClose, "method 'close'");
    fabCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    DriverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDriver = null;
    target.tvCarInfo = null;
    target.tvDriverName = null;
    target.btnCall = null;
    target.ivDriverPhoto = null;
    target.ivCarPhoto = null;
    target.acrbRateDriver = null;

    // Listeners are cleared before the references are dropped so the views no longer call into the
    // fragment.
    btnCallView.setOnClickListener(null);
    btnCallView = null;
    fabCloseView.setOnClickListener(null);
    fabCloseView = null;
  }
}
