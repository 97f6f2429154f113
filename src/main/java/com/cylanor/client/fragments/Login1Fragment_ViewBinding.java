/*
 * Wires a Login1Fragment to its inflated layout: the constructor fills the e-mail field and sets a
 * click listener that calls next(), and unbind() undoes both. unbind() may run only once per
 * binding; a second call throws.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Binds Login1Fragment's e-mail field and routes btnNext to next().
 */
public class Login1Fragment_ViewBinding implements Unbinder {
    private Login1Fragment target;

    /**
     * Kept only so unbind() can remove the listener.
     */
    private View btnNextView;

    @UiThread
    public Login1Fragment_ViewBinding(final Login1Fragment target, View source) {
        this.target = target;

        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.btnNext, "method 'next'");
        btnNextView = view;
        // The debouncing listener drops further clicks until the next frame, so a quick double tap
        // calls next() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Login1Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etEmail = null;

        btnNextView.setOnClickListener(null);
        btnNextView = null;
    }
}
