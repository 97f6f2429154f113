/*
 * Binds an existing ReferralCodeActivity: the constructor looks up each view under a root, stores
 * three of them in the activity's fields and attaches click listeners to the two buttons, keeping
 * those button views here. unbind() later clears the fields and detaches the listeners, and may
 * run only once per binding.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts ReferralCodeActivity's code text, QR image and close button into its fields and routes
 * btnClose to close() and btnShare to share(). Every id is required, so a layout lacking one
 * throws when binding.
 */
public class ReferralCodeActivity_ViewBinding implements Unbinder {
    private ReferralCodeActivity target;

    private View btnCloseView;

    private View btnShareView;

    @UiThread
    public ReferralCodeActivity_ViewBinding(ReferralCodeActivity target) {
        // The decor view is the root, so the activity must have set its content view before this
        // constructor runs, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReferralCodeActivity_ViewBinding(final ReferralCodeActivity target, View source) {
        this.target = target;

        target.tvQRCode = Utils.findRequiredViewAsType(source, R.id.tvQRCode, "field 'tvQRCode'", TextView.class);
        target.ivQRCode = Utils.findRequiredViewAsType(source, R.id.ivQRCode, "field 'ivQRCode'", ImageView.class);
        // One lookup serves both the field and the click handler.
        View view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'close'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", Button.class);
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        // btnShare gets no field on the activity; its view is kept only so unbind can remove the
        // listener.
        view = Utils.findRequiredView(source, R.id.btnShare, "method 'share'");
        btnShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReferralCodeActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvQRCode = null;
        target.ivQRCode = null;
        target.btnClose = null;

        // Removing the listeners drops the anonymous classes' hold on the activity, which they
        // captured as target.
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
        btnShareView.setOnClickListener(null);
        btnShareView = null;
    }
}
