// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, needs Play services).
package com.google.android.gms.maps.model;

/** A marker kept in memory by the GoogleMap stand-in, which makes it in addMarker. */
public final class Marker {

    private LatLng position;
    private float rotation;
    private float zIndex;
    private Object tag;
    private final Runnable onRemove;

    /** Used by GoogleMap.addMarker; onRemove takes the marker off the map's list. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.position;
        this.zIndex = options.zIndex;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.run();
    }
}
