package com.cylanor.client.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts the address and comment views into PreciseLocationFragment's fields and routes btnConfirm
 * to confirm(). Every id is required, so a layout lacking one throws when binding.
 */
public class PreciseLocationFragment_ViewBinding implements Unbinder {
    private PreciseLocationFragment target;

    private View btnConfirmView;

    @UiThread
    public PreciseLocationFragment_ViewBinding(final PreciseLocationFragment target, View source) {
        this.target = target;

        target.tvPreciseAddress = Utils.findRequiredViewAsType(source, R.id.tvPreciseAddress, "field 'tvPreciseAddress'", TextView.class);
        target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.btnConfirm, "method 'confirm'");
        btnConfirmView = view;
        // The debouncing listener keeps a double tap from sending the order twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PreciseLocationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPreciseAddress = null;
        target.etComment = null;

        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
    }
}
