// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK, needs Play services).
package com.google.android.gms.maps.model;

/** A circle kept in memory by the GoogleMap stand-in, which makes it in addCircle. */
public final class Circle {

    private LatLng center;
    private final double radius;
    private final Runnable onRemove;

    /** Used by GoogleMap.addCircle; onRemove takes the circle off the map's list. */
    public Circle(CircleOptions options, Runnable onRemove) {
        if (options.center == null) {
            throw new IllegalArgumentException("center cannot be null");
        }
        this.center = options.center;
        this.radius = options.radius;
        this.onRemove = onRemove;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void remove() {
        onRemove.run();
    }
}
