/*
 * Binding runs once per inflated layout on the UI thread. The constructor writes each view found
 * under source into the fragment's fields and hangs a click listener on the three address rows. It
 * keeps those rows in its own fields so unbind can detach them later. The target field doubles as
 * the "still bound" flag: it is set here and cleared by the first unbind, so unbind works only
 * once per binding.
 */
package com.cylanor.client.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

/**
 * Puts RouteFragment's views into its fields and routes the three address rows to addressOrigin,
 * addressOrigin0 and addressDestination. Every id is required, so a layout lacking one throws
 * when binding.
 */
public class RouteFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until the first unbind, which checks it to refuse a second
     * call.
     */
    private RouteFragment target;

    /**
     * The three row views are held here rather than read back from the fragment, because unbind
     * nulls the fragment's fields before it removes the listeners.
     */
    private View rlAddressOrigin0View;

    private View rlAddressOriginView;

    private View rlAddressDestinationView;

    @UiThread
    public RouteFragment_ViewBinding(final RouteFragment target, View source) {
        this.target = target;

        // A missing id or a view of another class makes this throw; the quoted text only names the
        // field in that error.
        target.rlRouteComponent = Utils.findRequiredViewAsType(source, R.id.rlRouteComponent, "field 'rlRouteComponent'", RelativeLayout.class);
        target.rlRouteManualA = Utils.findRequiredViewAsType(source, R.id.rlRouteManualA, "field 'rlRouteManualA'", RelativeLayout.class);
        // One lookup serves both the field and the click handler of each address row.
        View view = Utils.findRequiredView(source, R.id.rlAddressOrigin0, "field 'rlAddressOrigin0' and method 'addressOrigin0'");
        // The row was looked up once as a plain View and is now checked against RelativeLayout, so
        // the field and the listener get the same object.
        target.rlAddressOrigin0 = Utils.castView(view, R.id.rlAddressOrigin0, "field 'rlAddressOrigin0'", RelativeLayout.class);
        rlAddressOrigin0View = view;
        // The listener reaches the fragment through the final target parameter, so it keeps the
        // fragment reachable from the view until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addressOrigin0();
            }
        });
        target.tvAddressOrigin0 = Utils.findRequiredViewAsType(source, R.id.tvAddressOrigin0, "field 'tvAddressOrigin0'", TextView.class);
        target.tvAddressOriginArrivalTime = Utils.findRequiredViewAsType(source, R.id.tvAddressOriginArrivalTime, "field 'tvAddressOriginArrivalTime'", TextView.class);
        target.tvAddressOriginInfo = Utils.findRequiredViewAsType(source, R.id.tvAddressOriginInfo, "field 'tvAddressOriginInfo'", TextView.class);
        target.llRouteTwoPoints = Utils.findRequiredViewAsType(source, R.id.llRouteTwoPoints, "field 'llRouteTwoPoints'", LinearLayout.class);
        // The local view is reused for each row; the previous row is already saved in
        // rlAddressOrigin0View, so overwriting it loses nothing.
        view = Utils.findRequiredView(source, R.id.rlAddressOrigin, "field 'rlAddressOrigin' and method 'addressOrigin'");
        target.rlAddressOrigin = Utils.castView(view, R.id.rlAddressOrigin, "field 'rlAddressOrigin'", RelativeLayout.class);
        rlAddressOriginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addressOrigin();
            }
        });
        target.tvAddressOrigin = Utils.findRequiredViewAsType(source, R.id.tvAddressOrigin, "field 'tvAddressOrigin'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlAddressDestination, "field 'rlAddressDestination' and method 'addressDestination'");
        target.rlAddressDestination = Utils.castView(view, R.id.rlAddressDestination, "field 'rlAddressDestination'", RelativeLayout.class);
        rlAddressDestinationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addressDestination();
            }
        });
        target.tvAddressDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressDestination, "field 'tvAddressDestination'", TextView.class);
        target.ivAddressOrigin = Utils.findRequiredViewAsType(source, R.id.ivAddressOrigin, "field 'ivAddressOrigin'", ImageView.class);
        target.ivAddressDestination = Utils.findRequiredViewAsType(source, R.id.ivAddressDestination, "field 'ivAddressDestination'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RouteFragment target = this.target;
        // A second unbind on the same binding, for example from two onDestroyView paths, fails
        // here instead of touching the already-nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields are null until the next bind, so fragment code
        // that runs between the two must not read them.
        target.rlRouteComponent = null;
        target.rlRouteManualA = null;
        target.rlAddressOrigin0 = null;
        target.tvAddressOrigin0 = null;
        target.tvAddressOriginArrivalTime = null;
        target.tvAddressOriginInfo = null;
        target.llRouteTwoPoints = null;
        target.rlAddressOrigin = null;
        target.tvAddressOrigin = null;
        target.rlAddressDestination = null;
        target.tvAddressDestination = null;
        target.ivAddressOrigin = null;
        target.ivAddressDestination = null;

        // Removing the listeners drops the views' last link to the fragment; the saved row fields
        // are then nulled as well.
        rlAddressOrigin0View.setOnClickListener(null);
        rlAddressOrigin0View = null;
        rlAddressOriginView.setOnClickListener(null);
        rlAddressOriginView = null;
        rlAddressDestinationView.setOnClickListener(null);
        rlAddressDestinationView = null;
    }
}
