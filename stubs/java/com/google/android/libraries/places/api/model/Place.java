// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK 2.x API, needs
// Google's servers): a place of the stand-in address list (stubs/data/addresses.csv).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    /** The fields a fetch can ask for; this stand-in knows only the coordinates. */
    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    /** Made by the PlacesClient stand-in. */
    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
