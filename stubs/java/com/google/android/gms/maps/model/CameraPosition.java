// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK, needs Play services).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /** The point at the centre of the (padded) map. */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
