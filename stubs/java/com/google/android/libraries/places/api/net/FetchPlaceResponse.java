// Stand-in for com.google.android.libraries.places.api.net.FetchPlaceResponse (Places SDK, needs Google's servers).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {

    private final Place place;

    /** Made by the PlacesClient stand-in. */
    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
