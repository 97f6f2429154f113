/*
 * Connects an OnboardFragment's layout to it: the constructor sets a debouncing click listener on
 * btnOk that calls ok(), and unbind() removes it.
 */
package com.cylanor.client.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Routes OnboardFragment's btnOk to ok(). A layout without btnOk throws when binding.
 */
public class OnboardFragment_ViewBinding implements Unbinder {
    private OnboardFragment target;

    private View btnOkView;

    @UiThread
    public OnboardFragment_ViewBinding(final OnboardFragment target, View source) {
        this.target = target;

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
        // target is nulled before the listener is removed, so a second unbind() throws instead of
        // repeating the work; no view fields of the fragment are bound, so nothing on it is
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        btnOkView.setOnClickListener(null);
        btnOkView = null;
    }
}
