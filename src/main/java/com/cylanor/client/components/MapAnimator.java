package com.cylanor.client.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.cylanor.client.R;
import com.cylanor.client.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the route of the order on the map, growing it from the pickup to the destination. It
 * holds the only route polyline: animateRouteStop is how the app removes it. Main thread only.
 */
public class MapAnimator {

    private static final long ANIMATION_DURATION_MS = 1500;
    private static final int ROUTE_WIDTH_DP = 4;

    private static MapAnimator instance;

    private Polyline routePolyline;
    private ValueAnimator routeAnimator;

    private MapAnimator() {
    }

    public static MapAnimator getInstance() {
        if (instance == null) {
            instance = new MapAnimator();
        }
        return instance;
    }

    /**
     * Removes any route drawn before, then adds the new one and reveals it point by point; when
     * the animation ends the polyline holds every point. The list is copied, as the caller reuses
     * it.
     */
    public void animateRouteStart(Context context, GoogleMap map, List<LatLng> route) {
        animateRouteStop();
        if (map == null || route == null || route.isEmpty()) {
            return;
        }

        final List<LatLng> points = new ArrayList<>(route);
        PolylineOptions options = new PolylineOptions()
                .add(points.get(0))
                .color(ContextCompat.getColor(context, R.color.colorPrimary))
                .width(Utils.convertDpToPx(context, ROUTE_WIDTH_DP));
        routePolyline = map.addPolyline(options);

        final Polyline polyline = routePolyline;
        routeAnimator = ValueAnimator.ofInt(1, points.size());
        routeAnimator.setDuration(ANIMATION_DURATION_MS);
        routeAnimator.setInterpolator(new DecelerateInterpolator());
        routeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int count = (Integer) animation.getAnimatedValue();
                polyline.setPoints(new ArrayList<>(points.subList(0, count)));
            }
        });
        routeAnimator.start();
    }

    /**
     * Stops the animation and removes the route; does nothing when no route is drawn.
     */
    public void animateRouteStop() {
        if (routeAnimator != null) {
            routeAnimator.cancel();
            routeAnimator = null;
        }
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
    }
}
