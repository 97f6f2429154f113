// Stand-in for com.mapbox.api.geocoding.v5.models.CarmenFeature (Mapbox geocoding, needs Mapbox's servers).
package com.mapbox.api.geocoding.v5.models;

import java.util.List;

/** An address: text is the street, address the house number, context the city and country. */
public final class CarmenFeature {

    private final String text;
    private final String address;
    private final List<CarmenContext> context;

    /** Made by the MapboxGeocoding stand-in. */
    public CarmenFeature(String text, String address, List<CarmenContext> context) {
        this.text = text;
        this.address = address;
        this.context = context;
    }

    public String text() {
        return text;
    }

    public String address() {
        return address;
    }

    public List<CarmenContext> context() {
        return context;
    }
}
