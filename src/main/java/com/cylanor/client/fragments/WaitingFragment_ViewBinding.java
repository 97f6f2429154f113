/*
 * The constructor binds the progress bar and text of the countdown, then the cancel button, and
 * unbind clears all of them once. The target field marks whether the binding is still live.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts the countdown views into WaitingFragment's fields and routes btnCancelOrder to
 * cancelOrder(). Every id is required, so a layout lacking one throws when binding.
 */
public class WaitingFragment_ViewBinding implements Unbinder {
    private WaitingFragment target;

    private View btnCancelOrderView;

    @UiThread
    public WaitingFragment_ViewBinding(final WaitingFragment target, View source) {
        this.target = target;

        // The ids must resolve to a ProgressBar and a TextView. WaitingFragment.showTimer returns
        // early while either field is null, so after unbind a late tick draws nothing.
        target.pbWaitingTimer = Utils.findRequiredViewAsType(source, R.id.pbWaitingTimer, "field 'pbWaitingTimer'", ProgressBar.class);
        target.tvWaitingTimer = Utils.findRequiredViewAsType(source, R.id.tvWaitingTimer, "field 'tvWaitingTimer'", TextView.class);
        // The cancel button is bound only for its click, so it is kept here rather than in the
        // fragment.
        View view = Utils.findRequiredView(source, R.id.btnCancelOrder, "method 'cancelOrder'");
        btnCancelOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelOrder();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WaitingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these turns any showTimer call that runs after the views are gone into a no-op.
        target.pbWaitingTimer = null;
        target.tvWaitingTimer = null;

        btnCancelOrderView.setOnClickListener(null);
        btnCancelOrderView = null;
    }
}
