package com.cylanor.client.components;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves map markers (the user, waiting cars, the taxi) smoothly to a new position and heading.
 * Must be used on the main thread, like every map object.
 */
public class MarkerAnimator {

    // one position update of the user or of the cars arrives every few seconds
    private static final long ANIMATION_DURATION_MS = 1000;

    private static MarkerAnimator instance;

    private final Map<Marker, ValueAnimator> running = new HashMap<>();

    private MarkerAnimator() {
    }

    public static MarkerAnimator getInstance() {
        if (instance == null) {
            instance = new MarkerAnimator();
        }
        return instance;
    }

    /**
     * Animates the marker from its current position to the given one and its rotation from
     * rotationFrom to rotationTo (degrees, e.g. the -180..180 of Location.bearingTo) the short way
     * round. A non-null circle (the user's accuracy circle) is moved along with the marker. A
     * running animation of the same marker is stopped first, so the new one starts where the
     * marker is.
     */
    public void animateAndRotateMarker(final Marker marker, final LatLng to, final float rotationFrom, final float rotationTo, final Circle circle) {
        ValueAnimator previous = running.remove(marker);
        if (previous != null) {
            previous.cancel();
        }

        final LatLng from = marker.getPosition();
        // shortest turn, e.g. from 170 to -170 turns 20 degrees, not 340
        final float rotationDelta = ((rotationTo - rotationFrom) % 360 + 540) % 360 - 180;

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                LatLng position = new LatLng(
                        from.latitude + (to.latitude - from.latitude) * fraction,
                        from.longitude + (to.longitude - from.longitude) * fraction);
                try {
                    marker.setPosition(position);
                    marker.setRotation(rotationFrom + rotationDelta * fraction);
                    if (circle != null) {
                        circle.setCenter(position);
                    }
                } catch (IllegalArgumentException e) {
                    // the marker was removed from the map meanwhile
                    fraction = 1f;
                    animation.cancel();
                }
                if (fraction >= 1f && running.get(marker) == animator) {
                    running.remove(marker);
                }
            }
        });
        running.put(marker, animator);
        animator.start();
    }
}
