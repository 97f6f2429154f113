/*
 * Fills Register2Fragment's country code picker and phone number field from the inflated layout,
 * and nulls both in unbind(). No listeners are set here.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylanor.client.R;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * Binds Register2Fragment's country code picker and phone number field.
 */
public class Register2Fragment_ViewBinding implements Unbinder {
    private Register2Fragment target;

    @UiThread
    public Register2Fragment_ViewBinding(Register2Fragment target, View source) {
        this.target = target;

        // The picker view must be a CountryCodePicker from the picker library; another type or a
        // missing id makes the constructor throw.
        target.ccp = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'ccp'", CountryCodePicker.class);
        target.etPhoneNo = Utils.findRequiredViewAsType(source, R.id.etPhoneNo, "field 'etPhoneNo'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Register2Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A repeated unbind() throws because target is already null.
        this.target = null;

        target.ccp = null;
        target.etPhoneNo = null;
    }
}
