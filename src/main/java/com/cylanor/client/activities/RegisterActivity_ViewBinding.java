/*
 * Binds the register screen's views into RegisterActivity's fields. Clicks on Back and Next go to
 * back() and next() through debouncing listeners that drop rapid repeat clicks. The one-argument
 * constructor searches the window's decor view. unbind clears the fields and detaches both
 * listeners, and throws if it is called a second time.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;
import com.cylanor.client.components.CustomViewPager;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View btnBackView;
  private View btnNextView;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.vpFragments = Utils.findRequiredViewAsType(source, R.id.vpFragments, "field 'vpFragments'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", Button.class);
    // The view is kept so unbind can remove its listener after the target field has been cleared.
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'next'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // Bound without a type check, because the field is declared as a plain View.
    target.vSeparator = Utils.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // target is set to null on the first call, so this check makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpFragments = null;
    target.btnBack = null;
    target.btnNext = null;
    target.vSeparator = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
