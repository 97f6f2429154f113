package com.cylanor.client.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.models.Order;
import com.cylanor.client.services.SocketManager;

/**
 * Cancellation of a pre-booked order (type "zc"), opened from PreviewDialog. The passenger picks
 * one of the three reasons, sent as codes "10", "20" and "30" like the other cancel lists, or goes
 * back. The server answers with the order in state A, which MainActivity reports and which closes
 * the preview.
 */
public class CancelDialog extends AppCompatDialogFragment {

    private Order order;

    /**
     * The order travels in the arguments under "order", like PreviewDialog's.
     */
    public static CancelDialog newInstance(Order order) {
        CancelDialog dialog = new CancelDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cancel_dialog, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            order = bundle.getParcelable("order");
        }

        if (order == null) {
            dismiss();
        }

        return view;
    }

    @OnClick(R.id.btnCancelOption1)
    public void cancelOption1() {
        cancelOrder("10");
    }

    @OnClick(R.id.btnCancelOption2)
    public void cancelOption2() {
        cancelOrder("20");
    }

    @OnClick(R.id.btnCancelOption3)
    public void cancelOption3() {
        cancelOrder("30");
    }

    @OnClick(R.id.btnBack)
    public void back() {
        dismiss();
    }

    /**
     * Sends the cancellation with a progress dialog (third argument true, as PreviewDialog does)
     * and closes this dialog.
     */
    private void cancelOrder(String reason) {
        if (order != null && getActivity() != null) {
            SocketManager.getInstance(getActivity()).cancelOrder(order.getId(), reason, true);
        }
        dismiss();
    }

}
