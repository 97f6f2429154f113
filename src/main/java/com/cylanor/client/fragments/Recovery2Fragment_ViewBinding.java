/*
 * Fills Recovery2Fragment's two password fields from the inflated layout and nulls them in
 * unbind(); with no click listeners, the target is the only state kept.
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
 * Binds Recovery2Fragment's password and confirmation fields.
 */
public class Recovery2Fragment_ViewBinding implements Unbinder {
    private Recovery2Fragment target;

    @UiThread
    public Recovery2Fragment_ViewBinding(Recovery2Fragment target, View source) {
        this.target = target;

        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        // Each lookup throws when its id is missing or the view is not an EditText, and the
        // message names the field.
        target.etPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.etPasswordConfirm, "field 'etPasswordConfirm'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Recovery2Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a repeated unbind() throw.
        this.target = null;

        target.etPassword = null;
        target.etPasswordConfirm = null;
    }
}
