/*
 * Shows the booking screen for the order selected in Storage and lets the user cancel it with one
 * of three reasons. Loading the view needs no data; only the cancel button has behavior. That
 * button opens a list dialog and sends the chosen reason through SocketManager, and if the
 * selected order disappears while the list is open, the host is asked to reset instead. The host
 * must implement MainCommunication.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Storage;

public class BookingFragment extends Fragment {

    @BindView(R.id.tvBookingMain)
    public TextView tvBookingMain;
    @BindView(R.id.tvBookingInfo)
    public TextView tvBookingInfo;
    @BindView(R.id.btnCancelOrder)
    public Button btnCancelOrder;

    /**
     * Set in onAttach and cleared in onDetach; used only for the reset when the selection is gone.
     */
    private MainCommunication mainCommunication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    public static BookingFragment newInstance() {
        BookingFragment fragment = new BookingFragment();

        Bundle bundle = new Bundle();
        // The arguments bundle is empty and nothing reads from it.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    /**
     * Empty, so the view shows only what the layout defines.
     */
    private void loadComponents(View view) {

    }

    @OnClick(R.id.btnCancelOrder)
    public void cancelOrder() {

        // With no selected order, the tap does nothing.
        if(Storage.getSelectedOrder() != null) {

            CharSequence[] items = {getString(R.string.cancel_option1),
                    getString(R.string.cancel_option2),
                    getString(R.string.cancel_option3),
                    getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.choose_photo));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The selection is read again at tap time, because it may have changed while
                    // the list was open; the id sent is the one current at the tap.
                    if(Storage.getSelectedOrder() != null){
                        if (which == 0) {
                            // Positions 0 to 2 send codes "10", "20" and "30" with false as the
                            // last argument, whereas the preview dialog passes true. Position 3
                            // only closes the list.
                            SocketManager.getInstance(getActivity()).cancelOrder(Storage.getSelectedOrder().getId(), "10", false);
                        } else if (which == 1) {
                            SocketManager.getInstance(getActivity()).cancelOrder(Storage.getSelectedOrder().getId(), "20", false);
                        } else if (which == 2) {
                            SocketManager.getInstance(getActivity()).cancelOrder(Storage.getSelectedOrder().getId(), "30", false);
                        } else if (which == 3) {
                            dialog.dismiss();
                        }
                    } else {
                        // If the selection is gone, the list closes and the host resets with
                        // resetAll(false, true, true).
                        dialog.dismiss();
                        mainCommunication.resetAll(false, true, true);
                    }
                }
            });
            builder.show();
        }
    }

}
