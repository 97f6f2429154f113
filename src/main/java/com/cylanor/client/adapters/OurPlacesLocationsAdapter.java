/*
 * Shows a list of PointLocation entries in a RecyclerView, one row per location with its street
 * address. The list is supplied to the constructor and can be swapped through updateData(), which
 * redraws every row. A null list shows no rows.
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
import com.cylanor.client.models.PointLocation;

import java.util.List;

public class OurPlacesLocationsAdapter extends RecyclerView.Adapter<OurPlacesLocationsAdapter.ViewHolder>{

    private Context context;
    private List<PointLocation> ourPlacesLocations;

    public void updateData(List<PointLocation> ourPlacesLocations) {
        // Replaces the reference instead of copying, and the full refresh below is needed because
        // no per-item change is reported.
        this.ourPlacesLocations = ourPlacesLocations;
        notifyDataSetChanged();
    }

    public OurPlacesLocationsAdapter(Context context, List<PointLocation> ourPlacesLocations) {
        this.context = context;
        this.ourPlacesLocations = ourPlacesLocations;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAddress;
        public RelativeLayout rlItem;

        public ViewHolder(View v) {
            super(v);
            rlItem = v.findViewById(R.id.rlItem);
            tvAddress = v.findViewById(R.id.tvAddress);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.point_location_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.rlItem = v.findViewById(R.id.rlItem);
        viewHolder.tvAddress = v.findViewById(R.id.tvAddress);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PointLocation pointLocation = ourPlacesLocations.get(position);

        holder.tvAddress.setText(pointLocation.getAddressStreet());
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        // The row's tag carries the bound PointLocation, so anything holding the row view can read
        // which location it shows.
        holder.itemView.setTag(pointLocation);
    }

    @Override
    public int getItemCount() {
        if (ourPlacesLocations != null)
            return ourPlacesLocations.size();
        return 0;
    }
}
