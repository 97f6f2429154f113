// Stand-in for com.google.android.libraries.places.api.Places (Places SDK 2.x API with
// initialize(Context,String), needs Google's servers): its client searches the address list
// stubs/data/addresses.csv (class-path resource /addresses.csv) instead of Google's servers.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.Addresses;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    /** The key is not checked: nothing is sent anywhere. */
    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** As in the SDK, throws IllegalStateException before initialize. */
    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new AddressListClient();
    }

    /**
     * Answers from the address list. Task listeners run on the main thread, posted, as with the
     * SDK's tasks.
     */
    private static final class AddressListClient implements PlacesClient {

        /** The SDK returns at most five predictions. */
        private static final int MAX_PREDICTIONS = 5;

        /**
         * Rows whose "street number" or city contains the query (ignoring case), that lie in the
         * request's bounds (the location bias is applied as a limit) and in its country. A blank
         * query gives no predictions.
         */
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            if (!query.isEmpty()) {
                String needle = query.toLowerCase(Locale.ROOT);
                RectangularBounds bias = request.getLocationBias();
                LatLngBounds bounds = bias == null ? null : new LatLngBounds(bias.getSouthwest(), bias.getNortheast());
                for (Addresses.Row row : Addresses.all()) {
                    if (predictions.size() == MAX_PREDICTIONS) break;
                    boolean matches = row.streetWithNumber().toLowerCase(Locale.ROOT).contains(needle)
                            || row.city.toLowerCase(Locale.ROOT).contains(needle);
                    boolean inBounds = bounds == null || bounds.contains(new LatLng(row.lat, row.lng));
                    boolean inCountry = request.getCountry() == null || request.getCountry().equalsIgnoreCase(row.country);
                    if (matches && inBounds && inCountry) {
                        predictions.add(new AutocompletePrediction(row.id, row.streetWithNumber(), row.city, query));
                    }
                }
            }
            return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
        }

        /** The row with that id as a Place; an unknown id fails with an ApiException. */
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            Addresses.Row row = Addresses.byId(request.getPlaceId());
            if (row == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.getPlaceId())));
            }
            return Tasks.forResult(new FetchPlaceResponse(new Place(new LatLng(row.lat, row.lng))));
        }
    }
}
