// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, needs Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory: a target with a zoom, or bounds to fit. */
public final class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Width of the whole world, in dp, at zoom 0. */
    private static final double WORLD_DP = 256.0;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int boundsPadding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.boundsPadding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = 0;
        this.bounds = bounds;
        this.boundsPadding = padding;
    }

    /**
     * The camera after this update on a map of the given size in pixels. Bounds are fitted, as
     * in the SDK, into the map less its padding and the update's own padding (Web Mercator, 256 dp
     * world at zoom 0), centred in Mercator; zoom is kept within [2, 21].
     */
    CameraPosition resolve(int widthPx, int heightPx, float density, int[] mapPadding) {
        if (bounds == null) {
            return new CameraPosition(target, clampZoom(zoom));
        }
        double availableWidth = Math.max(1, widthPx - mapPadding[0] - mapPadding[2] - 2 * boundsPadding) / density;
        double availableHeight = Math.max(1, heightPx - mapPadding[1] - mapPadding[3] - 2 * boundsPadding) / density;

        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double mercatorSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);

        double zoomX = lngSpan == 0 ? MAX_ZOOM : log2(availableWidth * 360.0 / (lngSpan * WORLD_DP));
        double zoomY = mercatorSpan == 0 ? MAX_ZOOM : log2(availableHeight * 2 * Math.PI / (mercatorSpan * WORLD_DP));

        double centreY = (mercatorY(bounds.northeast.latitude) + mercatorY(bounds.southwest.latitude)) / 2.0;
        double centreLat = Math.toDegrees(Math.atan(Math.sinh(centreY)));
        LatLng centre = new LatLng(centreLat, bounds.getCenter().longitude);
        return new CameraPosition(centre, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
