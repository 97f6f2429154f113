/*
 * Connects MessageFragment to its layout. The constructor assigns the two message text views to
 * the fragment's fields and sends taps on the OK button to ok through a debouncing listener.
 * unbind clears those fields and the listener, and may run only once per binding.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class MessageFragment_ViewBinding implements Unbinder {
    private MessageFragment target;

    private View btnOk;

    public MessageFragment_ViewBinding(final MessageFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from the layout or the view is not a TextView.
        target.tvMessageMain = Utils.findRequiredViewAsType(source, R.id.tvMessageMain, "field 'tvMessageMain'", TextView.class);
        target.tvMessageInfo = Utils.findRequiredViewAsType(source, R.id.tvMessageInfo, "field 'tvMessageInfo'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btnOk, "method 'ok'");
        btnOk = view;
        // Quick repeated taps are ignored, so ok runs once per tap burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });
    }

    @Override
    public void unbind() {
        MessageFragment target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMessageMain = null;
        target.tvMessageInfo = null;

        // Detaching the listener releases the anonymous class's reference to the fragment.
        btnOk.setOnClickListener(null);
        btnOk = null;
    }
}
