/*
 * Binds trip history entries from the shared Storage.histories list into RecyclerView rows. Each
 * row shows the two addresses, start and arrival dates, price with currency, distance and a static
 * map image loaded with Glide. The adapter keeps no copy of the data and reads the static list on
 * every count and bind, so updateData() only tells the view to redraw after that list has changed.
 * It also records which positions are unfolded, in a set that the toggle, fold and unfold methods
 * edit.
 */
package com.cylanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cylanor.client.R;
import com.cylanor.client.models.History;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;

import java.util.Calendar;
import java.util.HashSet;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>{

    private Context context;
    /**
     * Positions, not entries, are stored, so the set keeps an index even after the list is
     * replaced or reordered.
     */
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void updateData() {
        notifyDataSetChanged();
    }

    public void registerToggle(int position)
    {
        // Calling this twice on the same position returns the set to its earlier content.
        if(unfoldedIndexes.contains(position))
            registerFold(position);
        else
            registerUnfold(position);
    }

    public void registerFold(int position)
    {
        unfoldedIndexes.remove(position);
    }

    public void registerUnfold(int position)
    {
        unfoldedIndexes.add(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPrice, tvDistance, tvDateStart, tvDateFinish, tvPointA, tvPointB;
        public Context context;
        public Button btnOptions;
        public ImageView ivMap;

        public ViewHolder(Context context, View v) {
            super(v);
            tvPrice = v.findViewById(R.id.tvPrice);
            tvDistance = v.findViewById(R.id.tvDistance);
            tvDateStart = v.findViewById(R.id.tvDateStart);
            tvDateFinish = v.findViewById(R.id.tvDateFinish);
            tvPointA = v.findViewById(R.id.tvPointA);
            tvPointB = v.findViewById(R.id.tvPointB);
            btnOptions = v.findViewById(R.id.btnOptions);
            ivMap = v.findViewById(R.id.ivMap);
            this.context = context;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.history_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, v);

        viewHolder.tvPrice = v.findViewById(R.id.tvPrice);
        viewHolder.tvDistance = v.findViewById(R.id.tvDistance);
        viewHolder.tvDateStart = v.findViewById(R.id.tvDateStart);
        viewHolder.tvDateFinish = v.findViewById(R.id.tvDateFinish);
        viewHolder.tvPointA = v.findViewById(R.id.tvPointA);
        viewHolder.tvPointB = v.findViewById(R.id.tvPointB);
        viewHolder.btnOptions = v.findViewById(R.id.btnOptions);
        viewHolder.ivMap = v.findViewById(R.id.ivMap);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final History history = Storage.histories.get(position);

        // A fresh Calendar is built for each timestamp; both are millisecond epoch values
        // formatted with the same shared pattern.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(history.getAddedAt());
        String dateStart = ConstMain.sdfTermCheck.format(cal.getTime());
        cal = Calendar.getInstance();
        cal.setTimeInMillis(history.getArrivalDate());
        String dateFinish = ConstMain.sdfTermCheck.format(cal.getTime());

        String fullAddressA = history.getAddressCityA() + ", " + history.getAddressStreetA();
        String fullAddressB = history.getAddressCityB() + ", " + history.getAddressStreetB();

        // When both destination parts are empty the joined text is ", ", which trims to "," and is
        // replaced by the not-specified string; an empty city with a street still shows as ",
        // street".
        if (fullAddressB.trim().equalsIgnoreCase(","))
            fullAddressB = context.getString(R.string.not_specified);

        // Static map preview with start/destination markers and the encoded route
        String imageMapQuery = ConstMain.MAP_STATIC;
        // A marker is appended only when both of its coordinates are strictly positive, so a zero
        // or negative latitude or longitude leaves that marker out. For a start at 52.2, 21.0 the
        // query gains "&markers=color:green%7Clabel:A%7C52.2,21.0", where %7C is the URL-encoded
        // pipe separator.
        if (history.getLatitudeA() > 0 && history.getLongitudeA() > 0)
            imageMapQuery = imageMapQuery + "&markers=color:green%7Clabel:A%7C" + Double.toString(history.getLatitudeA()) + "," + Double.toString(history.getLongitudeA());
        if (history.getLatitudeB() > 0 && history.getLongitudeB() > 0)
            imageMapQuery = imageMapQuery + "&markers=color:blue%7Clabel:B%7C" + Double.toString(history.getLatitudeB()) + "," + Double.toString(history.getLongitudeB());
        // The route is appended as is after "enc:"; an empty route adds no path parameter at all.
        if (!history.getRoute().isEmpty())
            imageMapQuery = imageMapQuery + "&path=color:black%7Cweight:4%7Cenc:" + history.getRoute();
        // The key goes last, after whichever optional parameters were included above.
        imageMapQuery = imageMapQuery + "&key=" + context.getString(R.string.google_maps_key);

        Glide.with(context).load(imageMapQuery).apply(new RequestOptions()).into(holder.ivMap);

        holder.tvPointA.setText(fullAddressA);
        holder.tvPointB.setText(fullAddressB);
        holder.tvDateStart.setText(dateStart);
        holder.tvDateFinish.setText(dateFinish);
        holder.tvPrice.setText(Double.toString(history.getPricePaid()) + " " + history.getCurrency());
        holder.tvDistance.setText(history.getDistance());
        // Stores the bound History as the row's tag, so code holding only the view can get the
        // entry back.
        holder.itemView.setTag(history);
    }

    @Override
    public int getItemCount() {
        // A null shared list counts as empty rather than failing.
        if (Storage.histories != null)
            return Storage.histories.size();
        return 0;
    }
}
