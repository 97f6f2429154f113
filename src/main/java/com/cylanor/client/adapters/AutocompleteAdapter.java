/*
 * Fetches place suggestions from the Places SDK for typed text and shows each one as a street line
 * over a city line. updateAutocomplete builds a request biased toward the user's surroundings. Its
 * asynchronous answer replaces resultList and refreshes the view. A tapped row is reported through
 * PlaceAutocompleteInterface together with the whole list. The list is shared between the response
 * callback, binding and the click receiver.
 */
package com.cylanor.client.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.cylanor.client.R;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;

import java.util.ArrayList;

public class AutocompleteAdapter
        extends
        RecyclerView.Adapter<AutocompleteAdapter.PredictionHolder>
{

    /**
     * Normal-weight span passed to the prediction text getters, so matched parts of the text look
     * like the rest.
     */
    private static final CharacterStyle STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);


    private Context context;
    /**
     * Row layout resource inflated for each prediction; the holder looks up tvAddressStreet,
     * tvAddressCity, ivLocationIcon and rlRow in it.
     */
    private int layout;

    private PlacesClient placesClient;
    private ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
    /**
     * The newest request sent; replies are compared against it so that only its answer is used.
     */
    private FindAutocompletePredictionsRequest lastRequest;


    public interface PlaceAutocompleteInterface {
        void onPlaceClick(ArrayList<PlaceAutocomplete> resultList, int position);
    }

    private PlaceAutocompleteInterface placeClickInterface;



    public AutocompleteAdapter(Context context,
                               int resource,
                               PlacesClient placesClient,
                               PlaceAutocompleteInterface placeClickInterface) {
        this.context = context;
        this.layout = resource;
        this.placesClient = placesClient;
        this.placeClickInterface = placeClickInterface;
    }


    /**
     * Each call starts a new query without cancelling earlier ones; their replies are simply
     * ignored once a newer request exists.
     */
    public void updateAutocomplete (CharSequence constraint) {

            LatLng southwest = Const.AUTOCOMPLETE_LEFT_BOTTOM;
            LatLng northeast = Const.AUTOCOMPLETE_RIGHT_TOP;

            // Without a known user location the bias box stays at the fixed corners from Const.
            if (Storage.userLocation != null) {

                double latRange = 0.2;
                double lngRange = 0.2;

                // Builds a box 0.2 degrees each way around the user: at 50.0, 20.0 the corners
                // become 49.8, 19.8 and 50.2, 20.2.
                southwest = new LatLng(Storage.userLocation.getLatitude() - latRange, Storage.userLocation.getLongitude() - lngRange);
                northeast = new LatLng(Storage.userLocation.getLatitude() + latRange, Storage.userLocation.getLongitude() + lngRange);
            }

            final RectangularBounds bounds = RectangularBounds.newInstance(southwest, northeast);
            // Use the builder to create a FindAutocompletePredictionsRequest.
            final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(bounds)
                    .setQuery(constraint.toString())
                    .setCountry(Const.AUTOCOMPLETE_COUNTRY)
                    .build();

            // Only the answer to the latest request is shown: it replaces the old results, and the
            // view is refreshed with them.
            lastRequest = request;
            placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                @Override
                public void onSuccess(FindAutocompletePredictionsResponse response) {
                    // Reference comparison: a slow reply to an older query that arrives after a
                    // newer one was sent is dropped, so results never fall back to stale text.
                    if (request != lastRequest) {
                        return;
                    }
                    // Clearing and refilling the same list object means a list handed out earlier
                    // through onPlaceClick also shows the new results.
                    resultList.clear();
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {

                        resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                                prediction.getPrimaryText(STYLE_NORMAL), prediction.getSecondaryText(STYLE_NORMAL)));

                    }

                    notifyDataSetChanged();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Only ApiException failures are logged, with their status code; the previous
                    // results stay on screen.
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException) exception;
                        Log.e(ConstMain.TAG, "Place not found: " + apiException.getStatusCode());
                    }
                }
            });

    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(layout, viewGroup, false);
        return new PredictionHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PredictionHolder holder, final int position) {
        // Street comes from the prediction's primary text and city from its secondary text, as
        // stored by PlaceAutocomplete.
        holder.tvAddressStreet.setText(resultList.get(position).getPlaceDestination().getAddressStreet());
        holder.tvAddressCity.setText(resultList.get(position).getPlaceDestination().getAddressCity());

        holder.rlRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live list and the bound position, so the receiver can read the full
                // PlaceDestination of the tapped row.
                placeClickInterface.onPlaceClick(resultList, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        if (resultList != null)
            return resultList.size();
        else
            return 0;
    }


    /**
     * Wraps one prediction as a PlaceDestination whose place id, street and city are copied from
     * the prediction's texts as strings.
     */
    public class PlaceAutocomplete {

        private PlaceDestination placeDestination = new PlaceDestination();

        PlaceAutocomplete(CharSequence placeId, CharSequence primaryText, CharSequence secondaryText) {
            placeDestination.setPlaceId(placeId.toString());
            placeDestination.setAddressStreet(primaryText.toString());
            placeDestination.setAddressCity(secondaryText.toString());
        }

        @Override
        public String toString() {
            // Joins street and city with a comma and a space, e.g. "Main Street, Springfield".
            return placeDestination.getAddressStreet() + ", " + placeDestination.getAddressCity();
        }

        public PlaceDestination getPlaceDestination() {
            return placeDestination;
        }
    }


    public class PredictionHolder extends RecyclerView.ViewHolder {
        private TextView tvAddressStreet;
        private TextView tvAddressCity;
        private ImageView ivLocationIcon;
        private RelativeLayout rlRow;

        public PredictionHolder(View itemView) {
            super(itemView);
            tvAddressStreet = itemView.findViewById(R.id.tvAddressStreet);
            tvAddressCity = itemView.findViewById(R.id.tvAddressCity);
            ivLocationIcon = itemView.findViewById(R.id.ivLocationIcon);
            rlRow = itemView.findViewById(R.id.rlRow);
        }
    }


    /**
     * Returns the live entry; a position outside the current results throws
     * IndexOutOfBoundsException.
     */
    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

}
