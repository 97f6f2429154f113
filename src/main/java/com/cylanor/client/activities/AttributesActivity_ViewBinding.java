/*
 * Binding object that fills AttributesActivity's view fields from a root view and later clears
 * them again. The one-argument constructor hands the decor view to the two-argument one, which
 * does all lookups and sets the click listener. unbind reverses this exactly once: it nulls the
 * fields and detaches the listener.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts AttributesActivity's views into its fields and routes btnDone to ok(). Every id is
 * required, so a layout lacking one throws when binding.
 */
public class AttributesActivity_ViewBinding implements Unbinder {
    private AttributesActivity target;

    /**
     * Held only so unbind can take the listener off again; btnDone has no field on the target.
     */
    private View btnDoneView;

    /**
     * Uses the window's decor view as the root, so every id is looked up in the whole activity
     * layout.
     */
    @UiThread
    public AttributesActivity_ViewBinding(AttributesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AttributesActivity_ViewBinding(final AttributesActivity target, View source) {
        this.target = target;

        target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
        target.rvAttributes = Utils.findRequiredViewAsType(source, R.id.rvAttributes, "field 'rvAttributes'", RecyclerView.class);
        target.tvLabelTop = Utils.findRequiredViewAsType(source, R.id.tvLabelTop, "field 'tvLabelTop'", TextView.class);
        target.tvLabelBottom = Utils.findRequiredViewAsType(source, R.id.tvLabelBottom, "field 'tvLabelBottom'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        // The message names the method rather than a field, because btnDone is looked up only to
        // attach ok().
        View view = Utils.findRequiredView(source, R.id.btnDone, "method 'ok'");
        btnDoneView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap does not run ok()
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AttributesActivity target = this.target;
        // A second unbind throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etComment = null;
        target.rvAttributes = null;
        target.tvLabelTop = null;
        target.tvLabelBottom = null;
        target.tvTitle = null;

        // Removing the listener drops the anonymous class's hold on the activity.
        btnDoneView.setOnClickListener(null);
        btnDoneView = null;
    }
}
