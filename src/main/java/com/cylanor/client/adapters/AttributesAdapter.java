/*
 * Shows the attribute list held in Storage.attributes as rows with a name, an optional description
 * and a checkbox, and passes each row tap to AttributesActivity. The adapter keeps no copy of the
 * data: the count and every row are read from the shared list at bind time, so after that list
 * changes updateData must be called to redraw. A tap does not flip the checkbox here; the activity
 * is asked to store the opposite state, and the row shows it on the next bind.
 */
package com.cylanor.client.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.R;
import com.cylanor.client.activities.AttributesActivity;
import com.cylanor.client.models.Attribute;
import com.cylanor.client.utils.Storage;

public class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.ViewHolder> {
    
    /**
     * Receives every row tap, since the adapter itself never changes an attribute's checked state.
     */
    private AttributesActivity attributesActivity;

    public void updateData() {
        notifyDataSetChanged();
    }
    
    public AttributesAdapter(AttributesActivity attributesActivity) {
        this.attributesActivity = attributesActivity;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvDescription;
        public CheckBox cbSelect;
        public LinearLayout llContent;

        public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            tvDescription = v.findViewById(R.id.tvDescription);
            cbSelect = v.findViewById(R.id.cbSelect);
            llContent = v.findViewById(R.id.llContent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attribute_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        vh.tvName = v.findViewById(R.id.tvName);
        vh.tvDescription = v.findViewById(R.id.tvDescription);
        vh.cbSelect = v.findViewById(R.id.cbSelect);
        vh.llContent = v.findViewById(R.id.llContent);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Attribute attribute = Storage.attributes.get(position);

        // Both branches set visibility because a recycled holder may still have the description
        // hidden by an earlier attribute.
        if (attribute.getDescription().isEmpty()) {
            holder.tvDescription.setVisibility(View.GONE);
        } else {
            holder.tvDescription.setVisibility(View.VISIBLE);
        }

        holder.tvName.setText(attribute.getName());
        holder.tvDescription.setText(attribute.getDescription());
        // Clearing any checked-change listener before setChecked keeps the bound state from firing
        // a callback left on a recycled checkbox.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(attribute.isChecked());

        holder.cbSelect.setEnabled(true);
        holder.tvName.setEnabled(true);
        holder.tvDescription.setEnabled(true);

        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the negated current state, so a checked attribute sends false.
                attributesActivity.updateSelectedAttribute(attribute.getCode(), !attribute.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return Storage.attributes.size();
    }
}
