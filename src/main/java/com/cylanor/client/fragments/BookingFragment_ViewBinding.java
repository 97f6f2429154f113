package com.cylanor.client.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts BookingFragment's two texts and its cancel button into its fields and routes
 * btnCancelOrder to cancelOrder(). Every id is required, so a layout lacking one throws when
 * binding.
 */
public class BookingFragment_ViewBinding implements Unbinder {
    private BookingFragment target;

    private View btnCancelOrderView;

    @UiThread
    public BookingFragment_ViewBinding(final BookingFragment target, View source) {
        this.target = target;

        target.tvBookingMain = Utils.findRequiredViewAsType(source, R.id.tvBookingMain, "field 'tvBookingMain'", TextView.class);
        target.tvBookingInfo = Utils.findRequiredViewAsType(source, R.id.tvBookingInfo, "field 'tvBookingInfo'", TextView.class);
        // One lookup serves both the field and the click handler.
        View view = Utils.findRequiredView(source, R.id.btnCancelOrder, "field 'btnCancelOrder' and method 'cancelOrder'");
        target.btnCancelOrder = Utils.castView(view, R.id.btnCancelOrder, "field 'btnCancelOrder'", Button.class);
        btnCancelOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelOrder();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBookingMain = null;
        target.tvBookingInfo = null;
        target.btnCancelOrder = null;

        btnCancelOrderView.setOnClickListener(null);
        btnCancelOrderView = null;
    }
}
