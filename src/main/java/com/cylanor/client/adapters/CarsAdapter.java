/*
 * Lists the proposed cars from Storage.proposedCars with a type icon, arrival time, price and
 * price note, and highlights the car that MainCommunication reports as selected. A row tap then
 * steps through a fixed path. Tapping the selected car opens its attributes. For another car, a
 * card-only car is checked against the payment chosen in Storage and may stop with a dialog
 * leading to PaymentsActivity. A van is routed to passenger choice, and any other car becomes
 * selected, after which the list is re-sorted and redrawn. The adapter holds no rows of its own,
 * so outside changes to the shared list need updateData.
 */
package com.cylanor.client.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cylanor.client.R;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Payment;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.ViewHolder> {

    /**
     * Used for resources, Glide and dialogs; the payment-list button casts it to Activity, so it
     * has to be one.
     */
    private Context context;
    /**
     * Holds the selected car and the sort order; both the highlight and the tap path read its
     * current selection.
     */
    private MainCommunication mainCommunication;

    public void updateData() {
        notifyDataSetChanged();
    }

    public CarsAdapter(Context context, MainCommunication mainCommunication) {
        this.context = context;
        this.mainCommunication = mainCommunication;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlCarProposedItem;
        public View vSelectedPanel;
        public ImageView ivCarType;
        public TextView tvCarType;
        public TextView tvArrivalInfo;
        public TextView tvPrice;
        public TextView tvPriceInfo;

        public ViewHolder(View v) {
            super(v);
            rlCarProposedItem = v.findViewById(R.id.rlCarProposedItem);
            vSelectedPanel = v.findViewById(R.id.vSelectedPanel);
            ivCarType = v.findViewById(R.id.ivCarType);
            tvCarType = v.findViewById(R.id.tvCarType);
            tvArrivalInfo = v.findViewById(R.id.tvArrivalInfo);
            tvPrice = v.findViewById(R.id.tvPrice);
            tvPriceInfo = v.findViewById(R.id.tvPriceInfo);
        }
    }

    @Override
    public CarsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_proposed_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        vh.rlCarProposedItem = v.findViewById(R.id.rlCarProposedItem);
        vh.vSelectedPanel = v.findViewById(R.id.vSelectedPanel);
        vh.ivCarType = v.findViewById(R.id.ivCarType);
        vh.tvCarType = v.findViewById(R.id.tvCarType);
        vh.tvArrivalInfo = v.findViewById(R.id.tvArrivalInfo);
        vh.tvPrice = v.findViewById(R.id.tvPrice);
        vh.tvPriceInfo = v.findViewById(R.id.tvPriceInfo);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CarProposed carProposed = Storage.proposedCars.get(position);

        holder.tvArrivalInfo.setText(carProposed.getArrivalTime());

        holder.tvCarType.setText(carProposed.getTypeLabel());
        // A zero price shows as an empty field rather than "0.00".
        if (carProposed.getPrice() == 0) {
            holder.tvPrice.setText("");
        } else {
            // Two decimals in the default locale, e.g. 12.5 becomes "12.50" or "12,50" depending
            // on the locale, followed by a space and the currency.
            holder.tvPrice.setText(String.format("%.2f", carProposed.getPrice()) + " " + Config.getCurrency());
        }
        holder.tvPriceInfo.setText(carProposed.getPriceDescription());
        // Both branches set the flags because a recycled row may still carry another car's strike;
        // the else masks out STRIKE_THRU_TEXT_FLAG and adds LINEAR_TEXT_FLAG.
        if (carProposed.isDesctiptionStrikethrough()) {
            holder.tvPriceInfo.setPaintFlags(holder.tvPriceInfo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tvPriceInfo.setPaintFlags((holder.tvPriceInfo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG) | Paint.LINEAR_TEXT_FLAG);
        }

        // Type codes are compared case-insensitively and only choose the placeholder drawable; a
        // code not listed gets the taxi drawable, the same as "tx".
        if (carProposed.getType().equalsIgnoreCase("tx")) {
            Glide.with(context)
                    .load("")
                    .apply(new RequestOptions().placeholder(R.drawable.ic_car_taxi))
                    .into(holder.ivCarType);
        } else if (carProposed.getType().equalsIgnoreCase("va")) {
            Glide.with(context)
                    .load("")
                    .apply(new RequestOptions().placeholder(R.drawable.ic_car_van))
                    .into(holder.ivCarType);
        } else if (carProposed.getType().equalsIgnoreCase("ec")) {
            Glide.with(context)
                    .load("")
                    .apply(new RequestOptions().placeholder(R.drawable.ic_car_eco))
                    .into(holder.ivCarType);
        } else if (carProposed.getType().equalsIgnoreCase("li")) {
            Glide.with(context)
                    .load("")
                    .apply(new RequestOptions().placeholder(R.drawable.ic_car_lim))
                    .into(holder.ivCarType);
        } else {
            Glide.with(context)
                    .load("")
                    .apply(new RequestOptions().placeholder(R.drawable.ic_car_taxi))
                    .into(holder.ivCarType);
        }

        // Selection is matched by id, not by object, so a rebuilt list still highlights the car
        // with the same id; colour 0 resets both backgrounds to transparent for recycled rows.
        if (mainCommunication.getSelectedCar() != null) {
            if (mainCommunication.getSelectedCar().getId() == carProposed.getId()) {
                holder.vSelectedPanel.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.rlCarProposedItem.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreySuperUltraLight));
            } else {
                holder.vSelectedPanel.setBackgroundColor(0);
                holder.rlCarProposedItem.setBackgroundColor(0);
            }
        } else {
            holder.vSelectedPanel.setBackgroundColor(0);
            holder.rlCarProposedItem.setBackgroundColor(0);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainCommunication != null) {

                    if (mainCommunication.getSelectedCar() != null) {
                        if (mainCommunication.getSelectedCar().getId() == carProposed.getId()) {
                            // clicking the already selected car opens its attributes
                            mainCommunication.attributesOpen();
                        } else {

                            // usual click to select car - check if required (fix price)

                            if (carProposed.isCreditCardRequired()) {

                                Payment payment = Storage.getSelectedPayment();
                                // With no selected payment the tap ends in the else below with no
                                // message. With a payment whose code is not "e" in any case, a
                                // dialog opens and the car stays unselected.
                                if (payment != null) {

                                    if (!payment.getCode().equalsIgnoreCase("e")) {

                                        Utils.showAlertDialog(context,
                                                context.getString(R.string.payment_by_card_only),
                                                context.getString(R.string.select_credit_card_for_fix_price),
                                                context.getString(R.string.back),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                },
                                                true,
                                                context.getString(R.string.go_to_payment_list),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The payment list opens for a result under
                                                        // REQUEST_PAYMENT_SELECTED, so the hosting activity
                                                        // gets the answer in onActivityResult; the car still
                                                        // has to be tapped again afterwards.
                                                        Intent intent = new Intent(context, PaymentsActivity.class);
                                                        ((Activity) context).startActivityForResult(intent, ConstMain.REQUEST_PAYMENT_SELECTED);
                                                        dialog.dismiss();
                                                    }
                                                }
                                        );
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }

                            // if chosen car isn't required for fix-price and etc. then we continue

                            if (carProposed.getType().equalsIgnoreCase("va")) {
                                // a van asks for the number of passengers first
                                mainCommunication.choosePassengers(carProposed.getId());
                            } else {
                                // Selection, re-sort and full redraw run in this order so the
                                // redraw shows both the new highlight and the new order.
                                mainCommunication.setSelectedCar(carProposed);
                                mainCommunication.sortProposedCarsBySelected();
                                notifyDataSetChanged();
                            }
                        }
                    } else {

                        // usual click to select car - check if required (fix price)

                        if (carProposed.isCreditCardRequired()) {

                            // Same card check as in the branch above, reached when no car is
                            // selected yet.
                            Payment payment = Storage.getSelectedPayment();
                            if (payment != null) {

                                if (!payment.getCode().equalsIgnoreCase("e")) {

                                    Utils.showAlertDialog(context,
                                            context.getString(R.string.payment_by_card_only),
                                            context.getString(R.string.select_credit_card_for_fix_price),
                                            context.getString(R.string.back),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            },
                                            true,
                                            context.getString(R.string.go_to_payment_list),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(context, PaymentsActivity.class);
                                                    ((Activity) context).startActivityForResult(intent, ConstMain.REQUEST_PAYMENT_SELECTED);
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                    return;
                                }
                            } else {
                                return;
                            }
                        }

                        // if chosen car isn't required for fix-price and etc. then we continue

                        if (carProposed.getType().equalsIgnoreCase("va")) {
                            // a van asks for the number of passengers first
                            mainCommunication.choosePassengers(carProposed.getId());
                        } else {
                            mainCommunication.setSelectedCar(carProposed);
                            mainCommunication.sortProposedCarsBySelected();
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        holder.rlCarProposedItem.setOnClickListener(onClickListener);

        // The tag lets code that holds only the row view get back to its CarProposed.
        holder.itemView.setTag(carProposed);
    }

    @Override
    public int getItemCount() {
        if (Storage.proposedCars != null) {
            return Storage.proposedCars.size();
        } else {
            return 0;
        }
    }

    /**
     * Selects the first car with a matching id and re-sorts, but does not notify the view, so the
     * caller has to refresh with updateData. It does no card check or van passenger step, and an
     * unknown id or a null list changes nothing.
     */
    public void setSelectCarWithId(int carId) {
        if (mainCommunication != null &&
                Storage.proposedCars != null) {
            for (CarProposed carProposed : Storage.proposedCars) {
                if (carProposed.getId() == carId) {
                    mainCommunication.setSelectedCar(carProposed);
                    mainCommunication.sortProposedCarsBySelected();
                    break;
                }
            }
        }
    }
}
