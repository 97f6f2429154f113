/*
 * Fills Register1Fragment's consent box and its name, surname, password and confirmation fields
 * from the inflated layout, and nulls all five in unbind(). No click listeners are set, so the
 * target is the only state this binding keeps.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Binds Register1Fragment's consent box and its four fields.
 */
public class Register1Fragment_ViewBinding implements Unbinder {
    private Register1Fragment target;

    @UiThread
    public Register1Fragment_ViewBinding(Register1Fragment target, View source) {
        this.target = target;

        // Each call throws if its id is missing or the view has another type; fields assigned
        // earlier stay assigned when a later lookup fails.
        target.cbMarketingAllowed = Utils.findRequiredViewAsType(source, R.id.cbMarketingAllowed, "field 'cbMarketingAllowed'", CheckBox.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        target.etSurname = Utils.findRequiredViewAsType(source, R.id.etSurname, "field 'etSurname'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        target.etPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.etPasswordConfirm, "field 'etPasswordConfirm'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Register1Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind() throws at the check above.
        this.target = null;

        target.cbMarketingAllowed = null;
        target.etName = null;
        target.etSurname = null;
        target.etPassword = null;
        target.etPasswordConfirm = null;
    }
}
