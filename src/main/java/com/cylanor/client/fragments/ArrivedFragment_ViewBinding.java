/*
 * Binds ArrivedFragment's two text views and routes the OK button to ok() through a debouncing
 * listener. unbind clears the fields and the listener, and it throws if called a second time.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class ArrivedFragment_ViewBinding implements Unbinder {
  private ArrivedFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View btnOkView;

  @UiThread
  public ArrivedFragment_ViewBinding(final ArrivedFragment target, View source) {
    this.target = target;

    // Required lookups throw if an id is missing from the layout or has the wrong view type.
    target.tvArrivedInfo = Utils.findRequiredViewAsType(source, R.id.tvArrivedInfo, "field 'tvArrivedInfo'", TextView.class);
    target.tvArrivedInfoDetails = Utils.findRequiredViewAsType(source, R.id.tvArrivedInfoDetails, "field 'tvArrivedInfoDetails'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btnOk, "method 'ok'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArrivedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvArrivedInfo = null;
    target.tvArrivedInfoDetails = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
