/*
 * Fills LoginActivity's vpFragments field from a root view and nulls it on unbind. The
 * one-argument constructor uses the window's decor view as the root, and a layout without
 * vpFragments throws while binding.
 */
package com.cylanor.client.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylanor.client.R;
import com.cylanor.client.components.CustomViewPager;

/**
 * Puts LoginActivity's pager into its field. The pages bind their own buttons.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.vpFragments = Utils.findRequiredViewAsType(source, R.id.vpFragments, "field 'vpFragments'", CustomViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // target is null after the first unbind, so calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vpFragments = null;
    }
}
