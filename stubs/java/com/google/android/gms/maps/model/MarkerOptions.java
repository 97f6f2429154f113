// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, needs Play services).
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK, there are no getters, and Marker copies only position and zIndex.
 */
public final class MarkerOptions {

    LatLng position;
    float zIndex;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }
}
