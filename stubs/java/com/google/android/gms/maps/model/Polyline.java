// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK, needs Play services).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polyline kept in memory by the GoogleMap stand-in, which makes it in addPolyline. */
public final class Polyline {

    private List<LatLng> points;
    private int color;
    private float width;
    private final Runnable onRemove;

    /** Used by GoogleMap.addPolyline; onRemove takes the polyline off the map's list. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.color;
        this.width = options.width;
        this.onRemove = onRemove;
    }

    /** A copy of the points, as in the SDK. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void remove() {
        onRemove.run();
    }
}
