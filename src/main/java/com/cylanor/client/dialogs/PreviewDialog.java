/*
 * Shows a non-cancelable preview of one order passed in as a parcelable argument: pickup time,
 * start and destination addresses, car and driver details with photos, and buttons to make the
 * order the selected one, cancel it, or close the dialog. onCreateView reads the argument and
 * renders it through updateData, which callers can also invoke later with a fresh order to refresh
 * the same dialog. Activation goes out as a broadcast, and cancellation goes through SocketManager
 * or a child CancelDialog depending on the order type. Every resume asks SocketManager for an
 * order sync, and the host activity must implement MainCommunication.
 */
package com.cylanor.client.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Order;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;

import java.util.Calendar;

public class PreviewDialog extends AppCompatDialogFragment {

    /**
     * Set in onAttach and cleared in onDetach; used only when the cancel list is tapped after the
     * order has become null.
     */
    private MainCommunication mainCommunication;

    /**
     * Inflated once and reused if onCreateView runs again for the same instance.
     */
    private View view;
    private Context context;
    /**
     * Held so onDestroy can dismiss a CancelDialog that is still showing.
     */
    private CancelDialog cancelDialog;

    /**
     * Replaced by every updateData call and read by the button handlers.
     */
    private Order order;

    @BindView(R.id.tvPreviewOrderDate)
    public TextView tvPreviewOrderDate;
    @BindView(R.id.tvPointA)
    public TextView tvPointA;
    @BindView(R.id.tvPointB)
    public TextView tvPointB;
    @BindView(R.id.btnActivate)
    public Button btnActivate;
    @BindView(R.id.tvPreviewDriverInfo)
    public TextView tvPreviewDriverInfo;
    @BindView(R.id.llDriverDetails)
    public LinearLayout llDriverDetails;
    @BindView(R.id.ivDriverPhoto)
    public ImageView ivDriverPhoto;
    @BindView(R.id.ivCarPhoto)
    public ImageView ivCarPhoto;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without MainCommunication fails here with a RuntimeException, not later at the
        // first callback.
        if (context instanceof MainCommunication) {
            mainCommunication = (MainCommunication) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainCommunication = null;
    }

    /**
     * The order travels in the arguments under the key "order" so it survives recreation of the
     * fragment; onCreateView reads it back.
     */
    public static PreviewDialog newInstance(Order order) {
        PreviewDialog dialog = new PreviewDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_preview_dialog, container, false);
        }

        // Binding runs on every onCreateView, including when the cached view is reused, so the
        // annotated fields point at the current view.
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        // Without arguments, order keeps its previous value, and loadComponents dismisses if that
        // is null.
        if (bundle != null) {
            order = bundle.getParcelable("order");
        }

        loadComponents();

        return view;
    }

    private void loadComponents() {
        context = getActivity();

        // Back press and outside touches no longer close the dialog; only fabClose or a dismiss
        // from code does.
        setCancelable(false);

        if(order == null) {
            dismiss();
            return;
        }

        updateData(order);
    }

    public Order getPreviewOrder(){
        return order;
    }

    public void updateData(Order order) {
        // updateData can be called from outside after the fragment has detached; with no activity
        // the strings and Glide calls below cannot run, so the dialog closes.
        if(getActivity() == null) {
            dismiss();
            return;
        }

        this.order = order;

        if(order == null) {
            dismiss();
            return;
        }

        // State "a" (in any case) dismisses the dialog, but there is no return, so the fields
        // below are still filled.
        if(order.getState().equalsIgnoreCase("a"))
            dismiss();

        // activate button
        if(order.getType().equalsIgnoreCase("zc")) {
            btnActivate.setVisibility(View.GONE);
        } else {
            if(Storage.getSelectedOrder() != null) {
                if (Storage.getSelectedOrder().getId() != order.getId()) {
                    btnActivate.setVisibility(View.VISIBLE);
                } else {
                    btnActivate.setVisibility(View.GONE);
                }
            } else {
                btnActivate.setVisibility(View.VISIBLE);
            }
        }

        // If either car field is empty, the info text stays visible with whatever text it already
        // has, and the photo row is hidden.
        if(order.getCarManufacturer().isEmpty() || order.getCarModel().isEmpty()){
            tvPreviewDriverInfo.setVisibility(View.VISIBLE);
            llDriverDetails.setVisibility(View.GONE);
        } else {
            String driverInfo = getActivity().getString(R.string.preview_driver_info1) + " "
                    + order.getCarManufacturer() + " " + order.getCarModel()
                    + "\n" + getActivity().getString(R.string.preview_driver_info2);
            tvPreviewDriverInfo.setText(driverInfo);
            tvPreviewDriverInfo.setVisibility(View.VISIBLE);
            llDriverDetails.setVisibility(View.VISIBLE);

            // Both photos come from one endpoint: the base URL, then "/", the photo name, then
            // "?token=" and the current token. Glide keeps the results in its disk cache.
            if (order.getPhotoDriver() != null && !order.getPhotoDriver().isEmpty()) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.centerInside().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();
                Glide.with(getActivity()).
                        load(ConstMain.showDriverPictureURL + "/" + order.getPhotoDriver() + "?" + "token=" + Config.getToken()).
                        apply(requestOptions).
                        into(ivDriverPhoto);
            }

            if (order.getPhotoCar() != null && !order.getPhotoCar().isEmpty()) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.centerInside().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();
                Glide.with(getActivity()).
                        load(ConstMain.showDriverPictureURL + "/" + order.getPhotoCar() + "?" + "token=" + Config.getToken()).
                        apply(requestOptions).
                        into(ivCarPhoto);
            }

        }

        // calendar
        Calendar calendar = Calendar.getInstance();
        // arrivalTime is read as epoch milliseconds and formatted with the shared sdfTerm pattern.
        calendar.setTimeInMillis(order.getArrivalTime());
        tvPreviewOrderDate.setText(ConstMain.sdfTerm.format(calendar.getTime()));

        // A coordinate of exactly 0.0 on either axis, or an empty street, counts as no start point
        // and leaves tvPointA unchanged. The destination falls back to the not_set string instead.
        if(order.getLatitudeA() != 0.0 && order.getLongitudeA() != 0.0 && !order.getAddressStreetA().isEmpty()) {
            tvPointA.setText(order.getAddressStreetA());
        }

        if(order.getLatitudeB() != 0.0 && order.getLongitudeB() != 0.0 && !order.getAddressStreetB().isEmpty()) {
            tvPointB.setText(order.getAddressStreetB());
        } else {
            tvPointB.setText(getActivity().getString(R.string.not_set));
        }

    }

    @OnClick(R.id.btnCancel)
    public void cancel() {
        showCancelDialog();
    }

    @OnClick(R.id.fabClose)
    public void close() {
        dismiss();
    }

    @OnClick(R.id.btnActivate)
    public void activate() {
        // The dialog does not change the selection itself; it broadcasts the id under "orderId"
        // for whoever receives CHANGE_SELECTED_ORDER.
        Intent intent = new Intent(ConstMain.BROADCAST.CHANGE_SELECTED_ORDER);
        intent.putExtra("orderId", order.getId());
        getActivity().sendBroadcast(intent);
    }

    private void showCancelDialog() {
        if(order != null) {
            // "zc" orders are cancelled through a child CancelDialog, which is kept for cleanup.
            // All other types get a four-item list handled here.
            if (order.getType().equalsIgnoreCase("zc")) {
                cancelDialog = null;
                cancelDialog = CancelDialog.newInstance(order);
                cancelDialog.show(
                        getChildFragmentManager(),
                        "PreviewDialog");
            } else {
                CharSequence[] items = {getActivity().getString(R.string.cancel_option1),
                        getActivity().getString(R.string.cancel_option2),
                        getActivity().getString(R.string.cancel_option3),
                        getActivity().getString(R.string.back)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.choose_photo));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is re-read at tap time. Positions 0, 1 and 2 send cancelOrder
                        // with codes "10", "20" and "30" and true as the last argument, while
                        // position 3 only closes the list.
                        if (order != null) {
                            if (which == 0) {
                                SocketManager.getInstance(getActivity()).cancelOrder(order.getId(), "10", true);
                            } else if (which == 1) {
                                SocketManager.getInstance(getActivity()).cancelOrder(order.getId(), "20", true);
                            } else if (which == 2) {
                                SocketManager.getInstance(getActivity()).cancelOrder(order.getId(), "30", true);
                            } else if (which == 3) {
                                dialog.dismiss();
                            }
                        } else {
                            // If the order was cleared while the list was open, the list closes
                            // and the host is asked to reset with resetAll(false, true, true).
                            dialog.dismiss();
                            mainCommunication.resetAll(false, true, true);
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A child CancelDialog still on screen is closed along with this fragment.
        removeCancelDialog();
    }

    private void removeCancelDialog() {
        if (cancelDialog != null) {
            if(cancelDialog.isVisible())
                cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the dialog returns to the foreground, not only on first display.
        SocketManager.getInstance(getActivity()).orderSync(0);
    }

}
