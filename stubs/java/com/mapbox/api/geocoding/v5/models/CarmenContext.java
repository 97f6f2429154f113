// Stand-in for com.mapbox.api.geocoding.v5.models.CarmenContext (Mapbox geocoding, needs Mapbox's servers).
package com.mapbox.api.geocoding.v5.models;

/** One level of a feature's hierarchy, e.g. id "place.fra-02", text "Frankfurt am Main". */
public final class CarmenContext {

    private final String id;
    private final String text;

    /** Made by the MapboxGeocoding stand-in. */
    public CarmenContext(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String id() {
        return id;
    }

    public String text() {
        return text;
    }
}
