/*
 * Connects RecoveryActivity to its layout. It finds and casts the pager, both buttons and the
 * separator into the activity's fields, and attaches debounced listeners that call back() and
 * next(). unbind() may run only once; it clears those fields and removes both listeners so the
 * views stop referring to the activity.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;
import com.cylanor.client.components.CustomViewPager;

/**
 * Binds RecoveryActivity's pager, buttons and separator. btnBackView and btnNextView keep the
 * clicked buttons for unbind().
 */
public class RecoveryActivity_ViewBinding implements Unbinder {
  private RecoveryActivity target;

  private View btnBackView;

  private View btnNextView;

  public RecoveryActivity_ViewBinding(RecoveryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecoveryActivity_ViewBinding(final RecoveryActivity target, View source) {
    this.target = target;

    View view;
    // The pager view must be a CustomViewPager, or the cast fails at bind time with the given
    // description.
    target.vpFragments = Utils.findRequiredViewAsType(source, R.id.vpFragments, "field 'vpFragments'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", Button.class);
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
    // vSeparator is declared as a plain View, so it is stored without a cast.
    target.vSeparator = Utils.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
  }

  @Override
  public void unbind() {
    RecoveryActivity target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpFragments = null;
    target.btnBack = null;
    target.btnNext = null;
    target.vSeparator = null;

    // Each listener captures target, so removing the listeners keeps the buttons from holding the
    // activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
