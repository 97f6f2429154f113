/*
 * Fills Recovery1Fragment's etCode with the view from the inflated layout and clears it again in
 * unbind(); there are no click listeners, so no views are kept here.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Binds Recovery1Fragment's code field.
 */
public class Recovery1Fragment_ViewBinding implements Unbinder {
    private Recovery1Fragment target;

    @UiThread
    public Recovery1Fragment_ViewBinding(Recovery1Fragment target, View source) {
        this.target = target;

        // Throws if etCode is missing from the layout or is not an EditText.
        target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Recovery1Fragment target = this.target;
        // A second unbind() finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etCode = null;
    }
}
