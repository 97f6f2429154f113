/*
 * Connects AutocompleteActivity's fields to views in its layout and routes clicks to its methods.
 * The constructor looks up each required view under a root view and stores it in the matching
 * activity field. For the three clickable views it also attaches a debounced listener that calls
 * setOnMap, back or clearDestination; the two text fields and two lists are only assigned. The
 * clickable views are kept in this object so unbind can detach their listeners later; unbind nulls
 * the activity's fields and the kept views and may run only once.
 */
package com.cylanor.client.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.client.R;

public class AutocompleteActivity_ViewBinding implements Unbinder {
    private AutocompleteActivity target;

    private View btnSetOnMapView;
    private View btnDoneView;
    private View ivClearDestinationView;

    /**
     * Uses the activity window's decor view as the search root, so the activity's content view
     * must already be set when this runs.
     */
    public AutocompleteActivity_ViewBinding(AutocompleteActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AutocompleteActivity_ViewBinding(final AutocompleteActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception whose message includes this description when the id
        // is absent, so a layout without this button fails at bind time instead of leaving a null
        // field.
        view = Utils.findRequiredView(source, R.id.btnSetOnMap, "field 'btnSetOnMap' and method 'setOnMap'");
        target.btnSetOnMap = Utils.castView(view, R.id.btnSetOnMap, "field 'btnSetOnMap'", Button.class);
        btnSetOnMapView = view;
        // DebouncingOnClickListener drops further clicks that arrive before the current one has
        // been handled, so a quick double tap calls setOnMap once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setOnMap();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'back'");
        target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", Button.class);
        btnDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivClearDestination, "field 'ivClearDestination' and method 'clearDestination'");
        target.ivClearDestination = Utils.castView(view, R.id.ivClearDestination, "field 'ivClearDestination'", ImageView.class);
        ivClearDestinationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearDestination();
            }
        });
        // These four views get no listeners, so they are not kept here, and unbind only has to
        // null the activity's fields for them.
        target.etPointA = Utils.findRequiredViewAsType(source, R.id.etPointA, "field 'etPointA'", EditText.class);
        target.etPointB = Utils.findRequiredViewAsType(source, R.id.etPointB, "field 'etPointB'", EditText.class);
        target.rvPlaces = Utils.findRequiredViewAsType(source, R.id.rvPlaces, "field 'rvPlaces'", RecyclerView.class);
        target.rvPlaceDestinations = Utils.findRequiredViewAsType(source, R.id.rvPlaceDestinations, "field 'rvPlaceDestinations'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AutocompleteActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSetOnMap = null;
        target.btnDone = null;
        target.ivClearDestination = null;
        target.etPointA = null;
        target.etPointB = null;
        target.rvPlaces = null;
        target.rvPlaceDestinations = null;

        // Removing the listeners stops these views from holding the anonymous listeners, which
        // reference the activity.
        btnSetOnMapView.setOnClickListener(null);
        btnSetOnMapView = null;
        btnDoneView.setOnClickListener(null);
        btnDoneView = null;
        ivClearDestinationView.setOnClickListener(null);
        ivClearDestinationView = null;
    }
}
