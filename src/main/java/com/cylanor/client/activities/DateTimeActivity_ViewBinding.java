/*
 * Wires DateTimeActivity to its layout. Each required view is looked up under a root view and cast
 * into the matching activity field, and each clickable view gets a debounced listener that calls
 * an activity method. The three preset labels both fill a field and call now, thirtyMin or
 * sixtyMin, and the three pickers only fill fields. The cancel and save buttons have no field and
 * only call cancel and save. All five clickable views are kept here so unbind can detach them;
 * unbind works once.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class DateTimeActivity_ViewBinding implements Unbinder {
    private DateTimeActivity target;

    private View tvNowView;
    private View tvThirtyminView;
    private View tvSixtyminView;
    private View btnCancelView;
    private View btnSaveView;

    /**
     * Binds against the window's decor view, so setContentView must already have run;
     * DateTimeActivity binds right after it.
     */
    public DateTimeActivity_ViewBinding(DateTimeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DateTimeActivity_ViewBinding(final DateTimeActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tvNow, "field 'tvNow' and method 'now'");
        target.tvNow = Utils.castView(view, R.id.tvNow, "field 'tvNow'", TextView.class);
        tvNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.now();
            }
        });
        // The description says field tv30min although the view id is tvThirtymin; this text only
        // appears in the error thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.tvThirtymin, "field 'tv30min' and method 'thirtyMin'");
        target.tv30min = Utils.castView(view, R.id.tvThirtymin, "field 'tv30min'", TextView.class);
        tvThirtyminView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.thirtyMin();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSixtymin, "field 'tv60min' and method 'sixtyMin'");
        target.tv60min = Utils.castView(view, R.id.tvSixtymin, "field 'tv60min'", TextView.class);
        tvSixtyminView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sixtyMin();
            }
        });
        // The pickers take no click listener and are only assigned, so they are not kept for
        // unbind.
        target.npDate = Utils.findRequiredViewAsType(source, R.id.npDate, "field 'npDate'", NumberPicker.class);
        target.npHour = Utils.findRequiredViewAsType(source, R.id.npHour, "field 'npHour'", NumberPicker.class);
        target.npMinute = Utils.findRequiredViewAsType(source, R.id.npMinute, "field 'npMinute'", NumberPicker.class);
        // Buttons bound only for clicks are still required, so a layout without them fails binding
        // with this description.
        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancel'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSave, "method 'save'");
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
    }

    @Override
    public void unbind() {
        DateTimeActivity target = this.target;
        // target is cleared on the first call, so unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvNow = null;
        target.tv30min = null;
        target.tv60min = null;
        target.npDate = null;
        target.npHour = null;
        target.npMinute = null;

        // Detaching the listeners removes the references from these views to the activity.
        tvNowView.setOnClickListener(null);
        tvNowView = null;
        tvThirtyminView.setOnClickListener(null);
        tvThirtyminView = null;
        tvSixtyminView.setOnClickListener(null);
        tvSixtyminView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
    }
}
