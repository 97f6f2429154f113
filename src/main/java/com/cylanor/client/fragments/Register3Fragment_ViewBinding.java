/*
 * Wires a Register3Fragment to its layout: the code field, the waiting text and the request button
 * go into its fields, and the button gets a debouncing listener that calls requestNextCode().
 * unbind() clears the three fields and the listener, and throws if called twice.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Binds Register3Fragment's code field, waiting text and request button, and routes the button
 * to requestNextCode().
 */
public class Register3Fragment_ViewBinding implements Unbinder {
    private Register3Fragment target;

    private View btnRequestNextCodeView;

    @UiThread
    public Register3Fragment_ViewBinding(final Register3Fragment target, View source) {
        this.target = target;

        View view;
        target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
        target.tvWaitForSMS = Utils.findRequiredViewAsType(source, R.id.tvWaitForSMS, "field 'tvWaitForSMS'", TextView.class);
        // One lookup serves both the field and the click handler; the description names both, so a
        // missing id reports each use.
        view = Utils.findRequiredView(source, R.id.btnRequestNextCode, "field 'btnRequestNextCode' and method 'requestNextCode'");
        // castView throws if the view with this id is not a Button.
        target.btnRequestNextCode = Utils.castView(view, R.id.btnRequestNextCode, "field 'btnRequestNextCode'", Button.class);
        btnRequestNextCodeView = view;
        // The debounce drops further taps until the next frame, so one tap requests one code.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestNextCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Register3Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etCode = null;
        target.tvWaitForSMS = null;
        target.btnRequestNextCode = null;

        btnRequestNextCodeView.setOnClickListener(null);
        btnRequestNextCodeView = null;
    }
}
