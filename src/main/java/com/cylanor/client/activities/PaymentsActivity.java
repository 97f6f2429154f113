/*
 * Shows the user's saved payment cards and, when vouchers are enabled, their discount codes. It
 * lets the user add a card, add a discount code by typing or scanning it, remove a card or choose
 * the default one. Requests go to the server through the SocketManager singleton. Replies arrive
 * as broadcasts, which brUpdatePayments and brUpdateEspagoMessage handle only between onStart and
 * onStop. A payments update closes any open remove-card dialog, refreshes both lists and prompts
 * for 3-D Secure activation of the first card that needs it. Results from the add-card screen and
 * from the barcode scanner both arrive in onActivityResult, which tells them apart by the
 * scanner's parse result.
 */
package com.cylanor.client.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.cylanor.client.R;
import com.cylanor.client.adapters.DiscountsAdapter;
import com.cylanor.client.adapters.PaymentsAdapter;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.models.Espago;
import com.cylanor.client.models.Payment;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

public class PaymentsActivity extends AppCompatActivity {

    /**
     * Shows the server's message in a dialog with a single OK button; an empty message shows
     * nothing.
     */
    private CustomReceiver brUpdateEspagoMessage = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if(!message.isEmpty()) {
                Utils.showAlertDialog(PaymentsActivity.this, "", message, PaymentsActivity.this.getString(R.string.ok),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                }, false, "", null);

            }
        }
    };

    /**
     * Any message is shown first, then the cached remove-card dialog is dropped, the lists are
     * refreshed and the activation prompt is checked. Dropping the dialog here means a card that
     * was just removed cannot be removed again from the same dialog, and the next
     * showRemoveCardDialog call builds a fresh one.
     */
    private CustomReceiver brUpdatePayments = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("message")){
                String message = intent.getStringExtra("message");
                if(!message.isEmpty()) {
                    Utils.showAlertDialog(context, "", message, context.getString(R.string.ok),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                    }, false, "", null);
                }
            }

            closeRemoveCardDialog();
            updatePayments();
            showActivationDialog();
        }
    };

    @BindView(R.id.tvPaymentInfo)public TextView tvPaymentInfo;
    @BindView(R.id.btnClose)public Button btnClose;
    @BindView(R.id.btnAddCard)public Button btnAddCard;
    @BindView(R.id.rvCards)public RecyclerView rvCards;
    @BindView(R.id.rvDiscounts)public RecyclerView rvDiscounts;
    @BindView(R.id.rlDiscountInfo)public RelativeLayout rlDiscountInfo;
    @BindView(R.id.rlAddDiscount)public RelativeLayout rlAddDiscount;

    /**
     * Cached remove-card dialog. Null means none has been built yet or the last one was closed,
     * and the next showRemoveCardDialog call builds a new one.
     */
    private AlertDialog alertDialogRemoveCard;
    /**
     * Read by the delete button when it is clicked, not when the dialog is built, so the reused
     * dialog removes whichever card id was passed in last.
     */
    private int removeCardId;
    /**
     * Request code for AddCardActivity. onActivityResult matches it only when the scanner parser
     * does not claim the result.
     */
    private final int ADD_CARD_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_payments);
        ButterKnife.bind(this);

        loadComponents();
    }

    /**
     * Records the leave time under BACK_FROM_ACTIVITY_TIME, returns RESULT_OK with an empty intent
     * and plays the slide-down exit. overridePendingTransition comes right after finish so that it
     * applies to this exit.
     */
    private void closeActivity(){
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
        this.overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    public void onBackPressed() {
        // Records the same timestamp as closeActivity, but the back path sets no explicit result.
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        super.onBackPressed();
        this.overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the server for the payment list on every resume, including on return from
        // AddCardActivity or from the browser.
        SocketManager.getInstance(PaymentsActivity.this).getPayments();

    }

    private void showActivationDialog(){
        for(final Payment payment: Storage.payments){
            if(!payment.getLink3dSecure().isEmpty()){
                Utils.showAlertDialog(PaymentsActivity.this, getString(R.string.info), getString(R.string.card_need_activate), getString(R.string.activate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Espago espago = payment.getEspago();
                        // This check guards the whole if/else below. When the payment has no
                        // Espago object, pressing activate opens nothing and only dismisses the
                        // dialog.
                        if( espago != null)
                        // An expired link is renewed through the socket instead of being opened
                        if(payment.getLink3dSecure().equalsIgnoreCase("expired")){
                            Utils.showToast(PaymentsActivity.this, "New 3d secure to: " + Integer.toString(espago.getId()));
                            SocketManager.getInstance(PaymentsActivity.this).newEspago3DSecureLink(espago.getId());
                        }else{
                            // Any other non-empty link is opened in a browser through ACTION_VIEW.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payment.getLink3dSecure()));
                            startActivity(browserIntent);
                        }
                        dialog.dismiss();
                    }
                }, true, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are registered here and removed in onStop, so broadcasts sent while the
        // activity is hidden are not handled by this screen.
        registerBroadcast();
    }

    @Override
    protected void onStop() {
        unregisterBroadcast();
        super.onStop();
    }

    private void registerBroadcast(){
        brUpdatePayments.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_PAYMENTS));
        brUpdateEspagoMessage.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_ESPAGO_MESSAGE));
    }

    private void unregisterBroadcast(){
        brUpdatePayments.unregister(this);
        brUpdateEspagoMessage.unregister(this);
    }

    /**
     * The dialog is built once and reused until closeRemoveCardDialog clears it. Its delete button
     * acts on the cardId of the latest call.
     */
    public void showRemoveCardDialog(final int cardId){
        removeCardId = cardId;
        if ( alertDialogRemoveCard == null ){

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // The positive case only sends the removal request. The dialog itself
                            // is cleared by closeRemoveCardDialog when brUpdatePayments receives
                            // the next payments update.
                            SocketManager.getInstance(PaymentsActivity.this).removeEspagoCard(removeCardId);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.ask_to_remove_card))
                    .setPositiveButton(getString(R.string.delete), dialogClickListener)
                    .setNegativeButton(getString(R.string.cancel), dialogClickListener);
            // The builder and the dialog are both non-cancelable, so only the two buttons close
            // it.
            builder.setCancelable(false);

            alertDialogRemoveCard = builder.create();
            alertDialogRemoveCard.setCancelable(false);
        }

        alertDialogRemoveCard.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a remove-card dialog that is still showing as the activity goes away.
        closeRemoveCardDialog();
    }

    private void closeRemoveCardDialog(){
        if(alertDialogRemoveCard != null) {
            alertDialogRemoveCard.dismiss();
            // Clearing the field forces the next showRemoveCardDialog call to build a new dialog.
            alertDialogRemoveCard = null;
        }
    }

    private void loadComponents() {
            rvDiscounts.setHasFixedSize(true);
            rvCards.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            LinearLayoutManager layoutManagerDiscounts = new LinearLayoutManager(this);

            tvPaymentInfo.setText(getString(R.string.payment_info2));

            rvCards.setLayoutManager(layoutManager);
            PaymentsAdapter paymentsAdapter = new PaymentsAdapter(this);
            rvCards.setAdapter(paymentsAdapter);

            // The discount section appears only when the vouchers flag equals 1. Otherwise
            // rvDiscounts gets no adapter, and updatePayments skips it because its adapter is
            // null.
            if(Config.getVouchersEnabled() == 1){
                rlDiscountInfo.setVisibility(View.VISIBLE);
                rlAddDiscount.setVisibility(View.VISIBLE);
                rvDiscounts.setVisibility(View.VISIBLE);
                rvDiscounts.setLayoutManager(layoutManagerDiscounts);
                DiscountsAdapter discountsAdapter = new DiscountsAdapter(this);
                rvDiscounts.setAdapter(discountsAdapter);
            }else{
                rlDiscountInfo.setVisibility(View.GONE);
                rlAddDiscount.setVisibility(View.GONE);
                rvDiscounts.setVisibility(View.GONE);
            }

        // The button is hidden first, so it appears only once checkIfCardsAllowed sees the card
        // flag equal to 1.
        btnAddCard.setVisibility(View.GONE);
        checkIfCardsAllowed();
    }

    /**
     * This runs again on every payments update, so a change in Config's card flag shows or hides
     * the add button without reopening the screen.
     */
    private void checkIfCardsAllowed(){
        if(Config.getCreditCardsAllowed() == 1){
            btnAddCard.setVisibility(View.VISIBLE);
        }else{
            btnAddCard.setVisibility(View.GONE);
        }
    }

    /**
     * Each list redraws through its adapter's updateData. The null checks skip a list that is
     * absent or has no adapter, such as rvDiscounts when vouchers are off.
     */
    public void updatePayments(){
        if(rvCards != null) {
            PaymentsAdapter paymentsAdapter = (PaymentsAdapter) rvCards.getAdapter();
            if(paymentsAdapter != null) paymentsAdapter.updateData();
        }


        if(rvDiscounts != null) {
            DiscountsAdapter discountsAdapter = (DiscountsAdapter) rvDiscounts.getAdapter();
            if (discountsAdapter != null) discountsAdapter.updateData();
        }

        checkIfCardsAllowed();
    }

    @OnClick(R.id.btnClose)
    public void close(){
        closeActivity();
    }

    @OnClick({R.id.btnAddCard})
    public void addCard(){
        Intent intent = new Intent(this, AddCardActivity.class);
        // The outcome comes back to onActivityResult under ADD_CARD_REQUEST.
        startActivityForResult(intent, ADD_CARD_REQUEST);
    }

    @OnClick({R.id.btnAddDiscount})
    public void addDiscount(){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.add_discount));

        final EditText input = new EditText(this);
        alertDialogBuilder.setView(input);

        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                String code = input.getText().toString();

                // An empty code is ignored and no request is sent.
                if(!code.isEmpty()){
                    SocketManager.getInstance(PaymentsActivity.this).addDiscount(false, code);
                }
            }
        });

        alertDialogBuilder.setNeutralButton(getString(R.string.scan), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The scanned code returns through onActivityResult, which sends it the same way
                // as a typed one.
                dialog.cancel();
                IntentIntegrator integrator = new IntentIntegrator(PaymentsActivity.this);

                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for results that did not come from the scanner, so the
        // scanner is checked first and the card screen is handled in the else branch. A cancelled
        // scan gives a non-null result with null contents and is ignored.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                String code = scanningResult.getContents();
                if(!code.isEmpty()){
                    SocketManager.getInstance(PaymentsActivity.this).addDiscount(false, code);
                }
            }
        }else if (requestCode == ADD_CARD_REQUEST){
            // Closes a keyboard that may still be open from the card form.
            Utils.closeKeyboard(this);

            if(resultCode == RESULT_OK){
                // Only result 1 together with RESULT_OK shows the confirm-card message. Any other
                // value, or a missing extra that defaults to 0, shows nothing.
                int result = data.getIntExtra("result",0);
                if(result == 1){
                    Utils.showAlertDialog(PaymentsActivity.this, "", getString(R.string.confirm_card_message), PaymentsActivity.this.getString(R.string.ok),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                    }, false, "", null);
                }
            }
        }
    }

    /**
     * Sends the selected payment's code and its Espago id as the new default, or -1 when it has no
     * Espago. Nothing is sent if no payment is selected.
     */
    public void chooseCard() {
        Payment payment = Storage.getSelectedPayment();
        if (payment != null){
            SocketManager.getInstance(this).changeDefaultPaymentMethod(payment.getCode(), payment.getEspago() != null ? payment.getEspago().getId() : -1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.getExtras() != null) {

            // Only an intent with extras and wasUpdated set to true triggers a fresh fetch and the
            // link-updated notice. setIntent is not called, so getIntent still returns the intent
            // that started the activity.
            boolean wasUpdated = intent.getBooleanExtra("wasUpdated", false);

            if (wasUpdated) {
                SocketManager.getInstance(PaymentsActivity.this).getPayments();
                Utils.showAlertDialog(PaymentsActivity.this, "", PaymentsActivity.this.getString(R.string.link_updated), PaymentsActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false, "", null);
            }
        }
    }
}
