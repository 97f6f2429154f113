/*
 * Lists the user's payment methods from the shared Storage.payments list as selectable rows. Each
 * row's name, logo, buttons and radio state are chosen from the payment's code. Single letters map
 * to fixed labels, while code "e" is a saved card whose Espago details give a masked number, a
 * brand logo and 3-D Secure actions. Row clicks and card actions go to the SocketManager singleton
 * or to the hosting PaymentsActivity. updateData() only redraws, so the shared list must already
 * hold the new state when it is called.
 */
package com.cylanor.client.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cylanor.client.R;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.models.Espago;
import com.cylanor.client.models.Payment;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.ViewHolder>{

    /**
     * Used for resources, Glide, starting activities and the socket manager; the remove-card
     * button casts it to PaymentsActivity, so the adapter must be created with that activity as
     * its context.
     */
    private Context context;

    public void updateData() {
        notifyDataSetChanged();
    }

    public PaymentsAdapter(Context context) {
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlEspagoItem, rlMain;
        public TextView tvName;
        public ImageView ivCardLogo;
        public RadioButton rbSelect;
        public Button btnRemoveCard, btnActivate;

        public ViewHolder(View v) {
            super(v);
            rlEspagoItem = v.findViewById(R.id.rlEspagoItem);
            btnRemoveCard = v.findViewById(R.id.btnRemoveCard);
            ivCardLogo = v.findViewById(R.id.ivCardLogo);
            rlMain = v.findViewById(R.id.rlMain);
            tvName = v.findViewById(R.id.tvName);
            btnActivate = v.findViewById(R.id.btnActivate);
            rbSelect = v.findViewById(R.id.rbSelect);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.espago_card_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.rlEspagoItem = v.findViewById(R.id.rlEspagoItem);
        viewHolder.btnRemoveCard = v.findViewById(R.id.btnRemoveCard);
        viewHolder.ivCardLogo = v.findViewById(R.id.ivCardLogo);
        viewHolder.rlMain = v.findViewById(R.id.rlMain);
        viewHolder.tvName = v.findViewById(R.id.tvName);
        viewHolder.btnActivate = v.findViewById(R.id.btnActivate);
        viewHolder.rbSelect = v.findViewById(R.id.rbSelect);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Payment payment = Storage.payments.get(position);

        // Rows are recycled, so the buttons, the button label, the name, its colour and the logo
        // are reset first. The branches below then only change what their payment code needs.
        holder.btnActivate.setVisibility(View.GONE);
        holder.btnRemoveCard.setVisibility(View.GONE);
        holder.btnActivate.setText(context.getString(R.string.activate));
        holder.tvName.setText("");
        holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
        Glide.with(context).clear(holder.ivCardLogo);
        holder.ivCardLogo.setColorFilter(context.getResources().getColor(R.color.black));
        // Codes are compared ignoring case, so "G" and "g" give the same row. Every branch sets
        // the logo visibility itself because the reset above does not, and a recycled row would
        // otherwise keep the previous payment's setting.
        if (payment.getCode().equalsIgnoreCase("g")){
            holder.tvName.setText(context.getString(R.string.payment_cash));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("b")){
            holder.tvName.setText(context.getString(R.string.payment_bank_card_driver));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("v")){
            holder.tvName.setText(context.getString(R.string.payment_voucher));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("k")){
            holder.tvName.setText(context.getString(R.string.payment_client_card));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("l")){
            holder.tvName.setText(context.getString(R.string.payment_blik));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("f")){
            holder.tvName.setText(context.getString(R.string.payment_invoice));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("w")){
            holder.tvName.setText(context.getString(R.string.payment_card_ekk));
            holder.ivCardLogo.setVisibility(View.GONE);
        }
        else if (payment.getCode().equalsIgnoreCase("e")){
            holder.ivCardLogo.setVisibility(View.VISIBLE);
            // With code "e" but no Espago object, the row keeps the empty name from the reset and
            // a visible, cleared logo, and no activate button is shown.
            final Espago espago = payment.getEspago();
            if (espago != null) {
                // For a company name "Bank" and last four digits 1234 this shows "Bank **** ****
                // **** 1234".
                holder.tvName.setText(payment.getCompanyName() + " **** **** **** " + espago.getLast4());
                // A non-empty 3-D Secure link greys out the name and logo and shows the activate
                // button; an empty link leaves the black reset colours and the button hidden.
                if (!payment.getLink3dSecure().isEmpty()){
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.grey));
                    holder.ivCardLogo.setColorFilter(context.getResources().getColor(R.color.grey));
                    // The literal value "expired", in any case, is not opened as a link; instead
                    // the button asks the SocketManager for a new link for this card's id.
                    if (payment.getLink3dSecure().equalsIgnoreCase("expired")){
                        holder.btnActivate.setVisibility(View.VISIBLE);
                        holder.btnActivate.setText(context.getString(R.string.generate_new_3d_secure));
                        holder.btnActivate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.showToast(context, "New 3d secure to: " + Integer.toString(espago.getId()));
                                SocketManager.getInstance(context).newEspago3DSecureLink(espago.getId());
                            }
                        });
                    }
                    else{
                        // Any other link value is treated as a URL and opened with an ACTION_VIEW
                        // intent, keeping the default activate label set in the reset.
                        holder.btnActivate.setVisibility(View.VISIBLE);
                        holder.btnActivate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payment.getLink3dSecure()));
                                context.startActivity(intent);
                            }
                        });
                    }
                }
                // The logo is picked by case-insensitive brand name; a brand not in this chain
                // leaves the logo cleared by the reset, so the row shows no image.
                if (espago.getCompany().equalsIgnoreCase("visa"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_visa)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("mastercard"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_mc)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("maestro"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_maestro)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("american express"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_ae)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("diners club"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_dc)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("jcb"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_jbc)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("switch"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_switch)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("solo"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_solo)).into(holder.ivCardLogo);
                else if (espago.getCompany().equalsIgnoreCase("laser"))
                    Glide.with(context).load("").apply(new RequestOptions().placeholder(R.drawable.ic_cc_laser)).into(holder.ivCardLogo);
            }
        }
        else{
            holder.tvName.setText("");
            // An unknown code gets an empty name and an invisible logo, which, unlike GONE, still
            // takes up its space in the layout.
            holder.ivCardLogo.setVisibility(View.INVISIBLE);
        }

        // The remove button is shown only for card rows; the Espago check inside the click means a
        // card row without details does nothing when tapped.
        if (payment.getCode().equalsIgnoreCase("e")){
            holder.btnRemoveCard.setVisibility(View.VISIBLE);
            holder.btnRemoveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (payment.getEspago() != null)
                        ((PaymentsActivity)context).showRemoveCardDialog(payment.getEspago().getId());
                }
            });
        }

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                // Row and radio button share one listener. It sends the payment code and the card
                // id as the new default method, with -1 as the id when there is no Espago object.
                SocketManager.getInstance(context).changeDefaultPaymentMethod(payment.getCode(), payment.getEspago() != null ? payment.getEspago().getId() : -1);
            }
        };

        holder.rlEspagoItem.setOnClickListener(listener);
        holder.rbSelect.setOnClickListener(listener);
        // The radio state is set on every bind from isSelected() and never left over from a
        // previous row, so the checked row follows what the shared list reports.
        if (payment.isSelected())
            holder.rbSelect.setChecked(true);
        else
            holder.rbSelect.setChecked(false);
        holder.itemView.setTag(payment);
    }

    @Override
    public int getItemCount() {
        // A null shared list counts as zero rows.
        if (Storage.payments != null)
            return Storage.payments.size();
        return 0;
    }
}
