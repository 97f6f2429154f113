/*
 * Binds the car-found layout to CarFoundFragment. The constructor looks up four required views and
 * stores them in the fragment's fields, then wires the OK button to ok() through a debouncing
 * click listener. unbind clears those fields and the listener, and it can succeed only once.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class CarFoundFragment_ViewBinding implements Unbinder {
  private CarFoundFragment target;

  private View viewBtnOk;

  public CarFoundFragment_ViewBinding(final CarFoundFragment target, View source) {
    this.target = target;

    // A required lookup fails immediately if the id is missing from the layout or the view has a
    // different type.
    target.ivDriverPhoto = Utils.findRequiredViewAsType(source, R.id.ivDriverPhoto, "field 'ivDriverPhoto'", ImageView.class);
    target.ivCarPhoto = Utils.findRequiredViewAsType(source, R.id.ivCarPhoto, "field 'ivCarPhoto'", ImageView.class);
    target.tvDriver = Utils.findRequiredViewAsType(source, R.id.tvDriver, "field 'tvDriver'", TextView.class);
    target.tvCarInfo = Utils.findRequiredViewAsType(source, R.id.tvCarInfo, "field 'tvCarInfo'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'ok'");
    viewBtnOk = view;
    // The debouncing listener ignores rapid repeat taps, so one burst of taps calls ok() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  public void unbind() {
    CarFoundFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDriverPhoto = null;
    target.ivCarPhoto = null;
    target.tvDriver = null;
    target.tvCarInfo = null;

    // Removing the listener drops the listener's reference to the fragment held by the button
    // view.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
