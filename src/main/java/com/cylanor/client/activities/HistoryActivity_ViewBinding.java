/*
 * Binds HistoryActivity's list field and sends clicks on the clear and close buttons to clear and
 * close through debounced listeners, looking up each view as required under a root view. The two
 * buttons are kept here so unbind, which may run only once, can detach their listeners after
 * nulling rvHistory.
 */
package com.cylanor.client.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class HistoryActivity_ViewBinding implements Unbinder {
    private HistoryActivity target;

    private View btnClearView;
    private View btnCloseView;

    /**
     * Uses the window's decor view as the root, so the content view must already be set.
     */
    public HistoryActivity_ViewBinding(HistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
        this.target = target;

        View view;
        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btnClear, "method 'clear'");
        btnClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        HistoryActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvHistory = null;

        btnClearView.setOnClickListener(null);
        btnClearView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
