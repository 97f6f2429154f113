// Stand-in for com.mapbox.api.geocoding.v5.MapboxGeocoding (Mapbox geocoding, needs Mapbox's
// servers): reverse-geocodes against the address list stubs/data/addresses.csv (class-path
// resource /addresses.csv). Point is the real mapbox-sdk-geojson one, Call/Callback/Response the
// real retrofit ones.
package com.mapbox.api.geocoding.v5;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.Addresses;

public final class MapboxGeocoding {

    /** A point farther than this from every row of the list has no address. */
    private static final double MAX_DISTANCE_METERS = 300;

    private final String accessToken;
    private final Point query;

    private MapboxGeocoding(Builder builder) {
        this.accessToken = builder.accessToken;
        this.query = builder.query;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Answers, on the main thread (posted), with Response.success: one feature for the nearest row
     * within 300 m of the query point, or no features. The access token is not checked.
     */
    public void enqueueCall(Callback<GeocodingResponse> callback) {
        new LocalCall().enqueue(callback);
    }

    private GeocodingResponse reverseGeocode() {
        List<CarmenFeature> features = new ArrayList<>();
        Addresses.Row row = Addresses.nearest(query.latitude(), query.longitude(), MAX_DISTANCE_METERS);
        if (row != null) {
            List<CarmenContext> context = Arrays.asList(
                    new CarmenContext("place." + row.id, row.city),
                    new CarmenContext("country." + row.country.toLowerCase(), row.country));
            features.add(new CarmenFeature(row.street, row.number, context));
        }
        return new GeocodingResponse(features);
    }

    public static final class Builder {
        private String accessToken;
        private Point query;

        private Builder() {
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /** A point to reverse-geocode. */
        public Builder query(Point point) {
            this.query = point;
            return this;
        }

        public MapboxGeocoding build() {
            if (query == null) {
                throw new IllegalStateException("Missing required properties: query");
            }
            return new MapboxGeocoding(this);
        }
    }

    /** The retrofit call handed to the callback: it answers locally, nothing goes on the network. */
    private final class LocalCall implements Call<GeocodingResponse> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<GeocodingResponse> execute() {
            executed = true;
            return Response.success(reverseGeocode());
        }

        @Override
        public void enqueue(final Callback<GeocodingResponse> callback) {
            executed = true;
            mainHandler.post(() -> {
                if (!canceled) {
                    callback.onResponse(this, Response.success(reverseGeocode()));
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<GeocodingResponse> clone() {
            return new LocalCall();
        }

        @Override
        public okhttp3.Request request() {
            return new okhttp3.Request.Builder()
                    .url("https://api.mapbox.com/geocoding/v5/mapbox.places/" + query.longitude() + "," + query.latitude()
                            + ".json?access_token=" + accessToken)
                    .build();
        }
    }
}
