/*
 * Wires CancelDialog's buttons when ButterKnife.bind runs in its onCreateView: the constructor
 * looks up each view by id and attaches a listener that calls the matching method, and unbind
 * detaches them. Each view is kept in a field only so unbind can clear its listener.
 */
package com.cylanor.client.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Routes CancelDialog's three reason buttons and btnBack to their methods. Every id is required,
 * so a layout lacking one throws when binding.
 */
public class CancelDialog_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to tell whether it has already run.
     */
    private CancelDialog target;

    private View btnCancelOption1View;

    private View btnCancelOption2View;

    private View btnCancelOption3View;

    private View btnBackView;

    @UiThread
    public CancelDialog_ViewBinding(final CancelDialog target, View source) {
        this.target = target;

        // The description string appears only in the exception message thrown when the id is
        // absent from the layout.
        View view = Utils.findRequiredView(source, R.id.btnCancelOption1, "method 'cancelOption1'");
        btnCancelOption1View = view;
        // The debouncing listener keeps a double tap from sending the cancellation twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelOption1();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancelOption2, "method 'cancelOption2'");
        btnCancelOption2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelOption2();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancelOption3, "method 'cancelOption3'");
        btnCancelOption3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelOption3();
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
        // A second unbind throws here; without this check it would fail on the view fields, which
        // are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners drops their references to the dialog, so the buttons no longer
        // call into a fragment whose bindings were released.
        btnCancelOption1View.setOnClickListener(null);
        btnCancelOption1View = null;
        btnCancelOption2View.setOnClickListener(null);
        btnCancelOption2View = null;
        btnCancelOption3View.setOnClickListener(null);
        btnCancelOption3View = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
