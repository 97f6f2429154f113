/*
 * Shows the discounts from Storage.discounts with amount, name, description, expiry date and a
 * radio button. A tap on a row sends that discount's id to the server through SocketManager. The
 * adapter does not change the shared list itself. Each bind sets the radio from the discount's
 * isSelected flag, so what the list shows after a tap depends on Storage.discounts being updated
 * and updateData being called.
 */
package com.cylanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.R;
import com.cylanor.client.models.Discount;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Storage;

public class DiscountsAdapter extends RecyclerView.Adapter<DiscountsAdapter.ViewHolder> {

    private Context context;

    public void updateData() {
        notifyDataSetChanged();
    }

    public DiscountsAdapter(Context context) {
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlEspagoItem;
        public RelativeLayout rlMain;
        public TextView tvName;
        public TextView tvDescription;
        public TextView tvDate;
        public TextView tvAmount;
        public RadioButton rbSelect;


        public ViewHolder(View v) {
            super(v);
            rlEspagoItem = v.findViewById(R.id.rlEspagoItem);
            rlMain = v.findViewById(R.id.rlMain);
            tvName = v.findViewById(R.id.tvName);
            tvDescription = v.findViewById(R.id.tvDescription);
            tvDate = v.findViewById(R.id.tvDate);
            tvAmount = v.findViewById(R.id.tvAmount);
            rbSelect = v.findViewById(R.id.rbSelect);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discount_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        vh.rlEspagoItem = v.findViewById(R.id.rlEspagoItem);
        vh.rlMain = v.findViewById(R.id.rlMain);
        vh.tvName = v.findViewById(R.id.tvName);
        vh.tvDescription = v.findViewById(R.id.tvDescription);
        vh.tvDate = v.findViewById(R.id.tvDate);
        vh.tvAmount = v.findViewById(R.id.tvAmount);
        vh.rbSelect = v.findViewById(R.id.rbSelect);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Discount discount = Storage.discounts.get(position);

        // The whole amount is followed directly by the currency with no space, e.g. 15 gives "15"
        // plus the currency text; a zero amount is then replaced with an empty field.
        holder.tvAmount.setText(Integer.toString(discount.getAmount()) + Config.getCurrency());
        if (discount.getAmount() == 0) {
            holder.tvAmount.setText("");
        }
        holder.tvName.setText(discount.getName());
        holder.tvDescription.setText(discount.getDescription());
        holder.tvDate.setText(context.getString(R.string.valid_until) + " " + discount.getExpiredDate());


        // For id 0 the name is replaced by a string resource, and the description and date are
        // hidden, whatever the model holds.
        if (discount.getId() == 0) {
            // this is "Not to use" - fake discount
            holder.tvName.setText(context.getString(R.string.do_not_use_discount));
            holder.tvDescription.setText("");
            holder.tvDescription.setVisibility(View.GONE);
            holder.tvDate.setText("");
            holder.tvDate.setVisibility(View.GONE);
        } else {
            // Visibility is set on every path because a recycled holder may still have views
            // hidden by the id 0 entry.
            holder.tvDescription.setVisibility(View.VISIBLE);

            // An empty expiry date hides the "valid until" line instead of showing the label
            // alone.
            if (discount.getExpiredDate().isEmpty()) {
                holder.tvDate.setText("");
                holder.tvDate.setVisibility(View.GONE);
            } else {
                holder.tvDate.setVisibility(View.VISIBLE);
            }
        }


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Row and radio share this listener; it only asks the server to switch to this
                // discount's id and does not touch the list or the views.
                SocketManager.getInstance(context).changeDiscount(discount.getId());
            }
        };

        holder.rlEspagoItem.setOnClickListener(onClickListener);
        holder.rbSelect.setOnClickListener(onClickListener);

        // Sets the radio from the model on each bind, replacing whatever checked state a tap on
        // the radio left behind.
        if (discount.isSelected()) {
            holder.rbSelect.setChecked(true);
        } else {
            holder.rbSelect.setChecked(false);
        }

        holder.itemView.setTag(discount);
    }

    @Override
    public int getItemCount() {
        if (Storage.discounts != null) {
            return Storage.discounts.size();
        } else {
            return 0;
        }
    }
}
