/*
 * Sends a request to a caller-supplied geocoder URL and, when the JSON reply arrives, writes the
 * street, city and place id from its first result into a PointLocation, then refreshes the main
 * screen. The constructor builds the HTTP client once, and getAddress enqueues the request with a
 * callback. The callback parses the body on the HTTP thread and moves all field reading and UI
 * work onto the UI thread. The PointLocation is held by reference and updated in place, so the
 * caller sees the new address only after that UI-thread step has run.
 */
package com.cylanor.client.rest;

import android.view.View;
import android.widget.ImageButton;

import com.cylanor.client.R;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.utils.Utils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * GeocoderManager - calls a geocoder API to get the address from latitude and longitude
 */
public class GeocoderManager {

    /**
     * Static, so it is shared by all instances; it goes up by one for each reply received, before
     * the body is parsed.
     */
    private static int count = 0;

    /**
     * Stays null when any of the exceptions caught in the constructor is thrown; getAddress still
     * passes it to Utils.enqueue.
     */
    private OkHttpClient client = null;

    private MainActivity mainActivity;
    private ImageButton ibClearPoint;
    private PointLocation pointLocation;
    /**
     * When updateOnlyStreetField is true, the geocoded marker is not redrawn, but the point's
     * fields and the route fragment are still updated.
     */
    private boolean updateOnlyStreetField, destination;


    public GeocoderManager(MainActivity mainActivity, ImageButton ibClearPoint, PointLocation pointLocation, boolean updateOnlyStreetField) {

        this.mainActivity = mainActivity;
        this.updateOnlyStreetField = updateOnlyStreetField;
        this.ibClearPoint = ibClearPoint;

        this.destination = destination;
        this.pointLocation = pointLocation;

        try {
            // Any failure here is only printed, and construction still completes.
            client = Utils.getHttpClient(true, true, mainActivity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns as soon as the request is enqueued, and the point is updated later on the UI thread.
     * The url must already be the complete geocoder request, because the method adds no parameters
     * to it.
     */
    public void getAddress(final String url) throws IOException {


        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.isNetworkAvailable(mainActivity);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This is counted even when the body later turns out not to be valid JSON.
                count++;

                try {
                    // If the body is not JSON, the JSONException is caught below and printed, and
                    // neither the point nor the UI is touched.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    // The activity methods and the clear button are views and activity calls, so
                    // all work from here runs on the UI thread.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                int geocoderResults = 0;
                                // A reply with no "results" key throws here and goes to the catch
                                // below, so nothing is updated. An empty array skips the parsing
                                // and leaves every field empty.
                                geocoderResults = jsonObject.getJSONArray("results").length();

                                String buildingNumber = "";
                                String streetName = "";
                                String cityName = "";
                                String countryName = "";
                                String placeId = "";
                                String addressType = "";


                                if (geocoderResults > 0) {
                                    // Only the first result is read, and any later matches in the
                                    // array are ignored.
                                    JSONObject jsonGeocoderDetails = jsonObject.getJSONArray("results").getJSONObject(0);
                                    JSONArray jsonGeocoderDetailsAddress = jsonGeocoderDetails.getJSONArray("address_components");

                                    placeId = jsonGeocoderDetails.getString("place_id");

                                    // Every component is checked against every one of its types.
                                    // The isEmpty guards keep the first match for each field. For
                                    // example, if two components both list "locality", the city
                                    // comes from the earlier one.
                                    for (int i = 0; i < jsonGeocoderDetailsAddress.length(); i++) {
                                        JSONObject geocoderDetail = jsonGeocoderDetailsAddress.getJSONObject(i);
                                        JSONArray types = geocoderDetail.getJSONArray("types");

                                        for (int m = 0; m < types.length(); m++) {
                                            addressType = types.getString(m);

                                            if (addressType != null) {
                                                if (!addressType.isEmpty()) {

                                                    // The street and building number use short_name, and
                                                    // the country uses long_name. The country is
                                                    // collected but never written to the point.
                                                    if (addressType.equalsIgnoreCase("route") && streetName.isEmpty())
                                                        streetName = geocoderDetail.getString("short_name");


                                                    if (addressType.equalsIgnoreCase("street_number") && buildingNumber.isEmpty())
                                                        buildingNumber = geocoderDetail.getString("short_name");


                                                    if (addressType.equalsIgnoreCase("country") && countryName.isEmpty())
                                                        countryName = geocoderDetail.getString("long_name");

                                                    if (addressType.equalsIgnoreCase("locality") && cityName.isEmpty())
                                                        cityName = geocoderDetail.getString("short_name");

                                                }
                                            }

                                        }

                                    }


                                }

                                // A point with a latitude or longitude of exactly 0 gets no
                                // address and no UI refresh, even if the reply had results.
                                if (pointLocation.getLatitude() == 0 || pointLocation.getLongitude() == 0) {
                                    //NOP
                                } else {


                                    // For example, "Main St" with no number gives "Main St " (the
                                    // trailing space is kept). With both parts empty the result is
                                    // " ", which trims to empty and becomes the your_position
                                    // text.
                                    String addressStreetTmp = streetName + " " + buildingNumber;

                                    if (addressStreetTmp.trim().isEmpty()) {
                                        addressStreetTmp = mainActivity.getString(R.string.your_position);
                                    }


                                    // The match is case-insensitive and made after trimming, so
                                    // "Unnamed Road " also matches. In that case the city is
                                    // cleared along with the street.
                                    if (addressStreetTmp.trim().equalsIgnoreCase("Unnamed road") || addressStreetTmp.isEmpty()) {
                                        addressStreetTmp = mainActivity.getString(R.string.unknown_address);
                                        cityName = "";
                                    }

                                    pointLocation.setAddressStreet(addressStreetTmp);
                                    pointLocation.setAddressCity(cityName);

                                    // placeId is "" when there were no results, which replaces any
                                    // earlier id on the point.
                                    pointLocation.setPlaceId(placeId);

                                    if (!updateOnlyStreetField) {
                                        mainActivity.updateGeocodedMarker(pointLocation);
                                    }

                                    // The clear button is optional, and passing null skips this
                                    // step.
                                    if (ibClearPoint != null) {
                                        ibClearPoint.setVisibility(View.VISIBLE);
                                    }

                                    // This runs on every successful update, whatever the value of
                                    // updateOnlyStreetField.
                                    mainActivity.updateRouteFragment();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };


        // No method is set on the builder, so this is a GET with no body, even though it carries a
        // form content-type header.
        Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);
    }


}
