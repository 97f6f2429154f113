/*
 * Shows place destinations, street above city, as rows in a RecyclerView. Tapping a row hands that
 * PlaceDestination to the AutocompleteActivity, which the adapter reaches by casting its context.
 * The list can be replaced through updateData(), which redraws all rows, and a null list yields
 * none.
 */
package com.cylanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.R;
import com.cylanor.client.activities.AutocompleteActivity;
import com.cylanor.client.models.PlaceDestination;

import java.util.List;

public class PlaceDestinationsAdapter extends RecyclerView.Adapter<PlaceDestinationsAdapter.ViewHolder>{

    /**
     * Must be an AutocompleteActivity, because the row click casts it to that type; any other
     * context throws ClassCastException on the first tap.
     */
    private Context context;
    private List<PlaceDestination> placeDestinations;

    public void updateData(List<PlaceDestination> placeDestinations) {
        this.placeDestinations = placeDestinations;
        notifyDataSetChanged();
    }

    public PlaceDestinationsAdapter(Context context, List<PlaceDestination> placeDestinations) {
        this.context = context;
        this.placeDestinations = placeDestinations;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAddressStreet, tvAddressCity;
        public RelativeLayout rlRow;

        public ViewHolder(Context context, View v) {
            super(v);
            rlRow = v.findViewById(R.id.rlRow);
            tvAddressStreet = v.findViewById(R.id.tvAddressStreet);
            tvAddressCity = v.findViewById(R.id.tvAddressCity);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.places_autocomplete_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, v);

        viewHolder.rlRow = v.findViewById(R.id.rlRow);
        viewHolder.tvAddressStreet = v.findViewById(R.id.tvAddressStreet);
        viewHolder.tvAddressCity = v.findViewById(R.id.tvAddressCity);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PlaceDestination placeDestination = placeDestinations.get(position);

        holder.tvAddressStreet.setText(placeDestination.getAddressStreet());
        holder.tvAddressCity.setText(placeDestination.getAddressCity());
        // A new click listener is set on each bind, so a recycled row always reports the
        // destination it currently shows.
        holder.rlRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutocompleteActivity)context).finishActivityWithPlaceDestinations(placeDestination);
            }
        });
        // The tag lets code holding only the row view recover the bound destination.
        holder.itemView.setTag(placeDestination);
    }

    @Override
    public int getItemCount() {
        if (placeDestinations != null)
            return placeDestinations.size();
        return 0;
    }
}
