/*
 * The constructor wires the destination row of SearchFragmentOnlyB, and unbind undoes it exactly
 * once, using the target field as the bound flag.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts the destination text into SearchFragmentOnlyB's field and routes the destination row to
 * searchDestination(). Every id is required, so a layout lacking one throws when binding.
 */
public class SearchFragmentOnlyB_ViewBinding implements Unbinder {
    private SearchFragmentOnlyB target;

    private View rlSearchDestinationView;

    @UiThread
    public SearchFragmentOnlyB_ViewBinding(final SearchFragmentOnlyB target, View source) {
        this.target = target;

        target.tvSearchDestination = Utils.findRequiredViewAsType(source, R.id.tvSearchDestination, "field 'tvSearchDestination'", TextView.class);
        // Only the click is bound for this id, and the fragment has no field for the row, so the
        // view is kept only in rlSearchDestinationView for unbind.
        View view = Utils.findRequiredView(source, R.id.rlSearchDestination, "method 'searchDestination'");
        rlSearchDestinationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchDestination();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchFragmentOnlyB target = this.target;
        // A second unbind throws, because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSearchDestination = null;

        rlSearchDestinationView.setOnClickListener(null);
        rlSearchDestinationView = null;
    }
}
