// Stand-in for com.mapbox.api.geocoding.v5.models.GeocodingResponse (Mapbox geocoding, needs Mapbox's servers).
package com.mapbox.api.geocoding.v5.models;

import java.util.List;

public final class GeocodingResponse {

    private final List<CarmenFeature> features;

    /** Made by the MapboxGeocoding stand-in. */
    public GeocodingResponse(List<CarmenFeature> features) {
        this.features = features;
    }

    /** The matches, best first; empty when nothing was found. */
    public List<CarmenFeature> features() {
        return features;
    }
}
