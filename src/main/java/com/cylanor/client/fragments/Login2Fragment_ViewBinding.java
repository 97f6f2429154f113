/*
 * Wires a Login2Fragment to its layout: the constructor fills the password field and gives three
 * buttons debouncing listeners that call login(), recovery() and back(), and unbind() clears the
 * field and the listeners. Any required id missing from the layout makes the constructor throw,
 * and the message names the field or method.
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
 * Binds Login2Fragment's password field and routes btnLogin to login(), btnRecovery to
 * recovery() and btnBack to back().
 */
public class Login2Fragment_ViewBinding implements Unbinder {
    private Login2Fragment target;

    /**
     * These views are held only so unbind() can detach their listeners; each listener reaches the
     * fragment through the final constructor parameter it captures.
     */
    private View btnLoginView;
    private View btnRecoveryView;
    private View btnBackView;

    @UiThread
    public Login2Fragment_ViewBinding(final Login2Fragment target, View source) {
        this.target = target;

        // One local is reused for each button, and its value is copied into the matching field
        // before the next lookup overwrites it.
        View view;
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnLogin, "method 'login'");
        btnLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.login();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRecovery, "method 'recovery'");
        btnRecoveryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recovery();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'back'");
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Login2Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the views means a second unbind() fails the null check above.
        this.target = null;

        target.etPassword = null;

        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        btnRecoveryView.setOnClickListener(null);
        btnRecoveryView = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
