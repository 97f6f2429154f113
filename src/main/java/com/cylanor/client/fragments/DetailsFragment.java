/*
 * Shows the details of the order held by Storage.getSelectedOrder() (payment, comment, date/time
 * and a cancel button) inside a bottom panel. The panel is hosted by an activity that must
 * implement MainCommunication. onAttach stores that host and throws if it is missing. onCreateView
 * binds the views with ButterKnife and fills them through updateData, and onResume sets the cancel
 * label and recentres the host. The binding routes clicks on payment, comment, cancel and close to
 * the annotated methods, which open dialogs here or call back into the host or SocketManager, and
 * every read of the order goes through the shared Storage.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.dialogs.CommentsDialog;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Payment;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class DetailsFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PAGE = "page";
    private static final String ARG_TITLE = "title";

    /**
     * Taken from the arguments in onCreate; page falls back to 0 when the key is absent.
     */
    private int page;
    private String title;

    @BindView(R.id.llVehicleType)
    public LinearLayout llVehicleType;

    @BindView(R.id.llDateTime)
    public LinearLayout llDateTime;

    @BindView(R.id.llPayment)
    public LinearLayout llPayment;

    @BindView(R.id.llAttribute)
    public LinearLayout llAttribute;

    @BindView(R.id.tvComment)
    public TextView tvComment;

    @BindView(R.id.tvPayment)
    public TextView tvPayment;

    @BindView(R.id.tvVehicleType)
    public TextView tvVehicleType;

    @BindView(R.id.tvAttributes)
    public TextView tvAttributes;

    @BindView(R.id.tvDateTime)
    public TextView tvDateTime;

    @BindView(R.id.btnCancelOrder)
    public Button btnCancelOrder;

    private CommentsDialog commentsDialog;
    /**
     * Set in onAttach and cleared in onDetach; onResume, close, updateDateTime and the cancel
     * dialog's fallback dereference it without a check, so they assume the fragment is attached.
     */
    private MainCommunication mainCommunication;

    public DetailsFragment() {
    }

    /**
     * Use this instead of the constructor: the values travel in the arguments bundle, which the
     * framework keeps when it recreates the fragment, while fields set directly would be lost.
     */
    public static DetailsFragment newInstance(int page, String title) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host type is checked here so a wrong activity fails at attach time rather than at
        // the first callback.
        if (context instanceof MainCommunication) {
            mainCommunication = (MainCommunication) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainCommunication = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = getArguments().getInt(ARG_PAGE, 0);
            title = getArguments().getString(ARG_TITLE, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        // Binding must come before loadComponents, since updateData writes to the bound TextViews.
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        updateData();
        // The date/time row is hidden only when the config value is exactly 0; updateData has
        // already filled it before this check.
        if(Config.getPrebookingsAllowed() == 0){
            llDateTime.setVisibility(View.GONE);
        }
    }

    public void updateInfo(){
        if ( Storage.getSelectedOrder() != null) {
            // A positive countdown selects the free-cancellation label, and zero or negative
            // selects the plain one; with no selected order the label is left as it was.
            if (Storage.getSelectedOrder().getSecondsToLockedIn() > 0) {
                btnCancelOrder.setText(getString(R.string.cancel_for_free));
            } else {
                btnCancelOrder.setText(getString(R.string.cancel));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label depends on a countdown, so it is refreshed on every resume rather than once at
        // view creation.
        updateInfo();
        mainCommunication.centerAll();
    }

    @OnClick(R.id.llPayment)
    public void summaryPayment(){
        if(Storage.getSelectedOrder() != null)
            if (mainCommunication != null)
                mainCommunication.changePaymentInOrder();
    }

    @OnClick(R.id.llSummaryComment)
    public void summaryComment(){
       // Opens the comment dialog only for a non-null, non-empty comment, so the dialog never
       // appears without a message.
       if (Storage.getSelectedOrder() != null && Storage.getSelectedOrder().getComments() != null)
            if (!Storage.getSelectedOrder().getComments().isEmpty())
                showComment();
    }

    public void updateData(){
        updateAttributes();
        updateComment();
        updateDateTime();
        updateVehicleType();
        updatePayment();
    }

    @OnClick(R.id.btnCancelOrder)
    public void cancelOrder() {
        showCancelDialog();
    }

    @OnClick(R.id.fabClose)
    public void close() {
        mainCommunication.closeBottomContainer(-1);
    }

    private void showCancelDialog() {
        if (Storage.getSelectedOrder() != null) {
            CharSequence[] items = {
                    getString(R.string.cancel_option1),
                    getString(R.string.cancel_option2),
                    getString(R.string.cancel_option3),
                    getString(R.string.back)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.options));

            // Item indexes follow the items array: 0, 1 and 2 send the reason codes "10", "20" and
            // "30" with false for the selected order id, and 3 (back) only closes the dialog.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The order is checked again at click time rather than captured when the
                    // dialog was built; if none is selected by then, the dialog closes and the
                    // host is reset with (false, true, true).
                    if (Storage.getSelectedOrder() != null) {
                        if (item == 0)
                            SocketManager.getInstance(getActivity()).cancelOrder(Storage.getSelectedOrder().getId(), "10", false);
                        else if (item == 1)
                            SocketManager.getInstance(getActivity()).cancelOrder(Storage.getSelectedOrder().getId(), "20", false);
                        else if (item == 2)
                            SocketManager.getInstance(getActivity()).cancelOrder(Storage.getSelectedOrder().getId(), "30", false);
                        else if (item == 3)
                            dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        mainCommunication.resetAll(false,true,true);
                    }
                }
            });
            builder.show();
        }
    }

    public void updatePayment() {
        // Scans the known payments for one whose code matches the order's code, ignoring case. For
        // any code other than "e" the first match wins and its name is shown, shortened by
        // StringUtils.abbreviate to ConstMain.PAYMENT_MAX_SIZE characters with an ellipsis. For
        // "e" a code match alone is not enough: the loop goes on until an entry's card id equals
        // the order's, then shows company and last four digits. If nothing matches, the text keeps
        // its previous value.
        for (Payment p : Storage.payments) {
            if (Storage.getSelectedOrder() != null)
                if (p.getCode().equalsIgnoreCase(Storage.getSelectedOrder().getPaymentMethodCode())) {
                    if (!Storage.getSelectedOrder().getPaymentMethodCode().equalsIgnoreCase("e")) {
                        String paymentName = Utils.getPaymentNameByCode(getActivity(), p.getCode());
                        tvPayment.setText(StringUtils.abbreviate(paymentName, ConstMain.PAYMENT_MAX_SIZE));
                        break;
                    } else {
                        if (p.getEspago().getId() == Storage.getSelectedOrder().getCardId()) {
                            tvPayment.setText(p.getEspago().getCompany() + "  **** " + p.getEspago().getLast4());
                            break;
                        }
                    }
                }
        }
    }

    public void updateDateTime() {
        // Guarded so this public method does nothing when the view is not bound; the text itself
        // comes from the host.
        if(tvDateTime != null){
            tvDateTime.setText(mainCommunication.getAttrDateTime());
        }
    }

    public void updateComment() {
        if ( Storage.getSelectedOrder() != null) {
            if ( Storage.getSelectedOrder().getComments() != null) {
                if (!Storage.getSelectedOrder().getComments().isEmpty()) {
                    if (tvComment != null) {
                        // Comments longer than 20 characters are replaced by "..." and read in
                        // full through showComment; a 21-character comment shows "...", while one
                        // of exactly 20 is shown as is.
                        if ( Storage.getSelectedOrder().getComments().length() > 20)
                            tvComment.setText("...");
                        else
                            tvComment.setText(Storage.getSelectedOrder().getComments());
                        // The accent colour marks that a comment is present; for a missing or
                        // empty comment the view keeps its layout text and colour.
                        tvComment.setTextColor(ContextCompat.getColor(getActivity(),
                                R.color.colorAccent));
                    }
                }
            }
        }
    }

    private void showComment() {
        // Only the positive (Close) button is handled; with setCancelable(false) below, it is the
        // only way to dismiss the dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.comment));
        // Repeats summaryComment's check; without a comment the dialog shows only its title and
        // button.
        if ( Storage.getSelectedOrder() != null && Storage.getSelectedOrder().getComments() != null)
            if (!Storage.getSelectedOrder().getComments().isEmpty())
                builder.setMessage( Storage.getSelectedOrder().getComments());
        builder.setPositiveButton(getString(R.string.close),
                dialogClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void updateAttributes() {
    }

    public void updateVehicleType() {
    }

}
