/*
 * Collects a payment card's number, expiry, security code and holder name, checks their format and
 * hands them to the socket manager for adding. Text watchers keep the number in groups of four and
 * move focus forward as each field fills, and the Done key on the last-name field submits the same
 * way the add button does. While a request is pending, a countdown timer and a progress dialog
 * run; both are cleared when the timer ends, when a new intent with extras arrives or when the
 * screen is destroyed. A new intent carrying wasAdded finishes the screen with an OK result, a
 * socket event also closes it, and broadcast messages are shown as alerts while it is visible.
 */
package com.cylanor.client.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.components.ProgressFragmentDialog;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

import io.socket.emitter.Emitter;

public class AddCardActivity extends AppCompatActivity {

    @BindView(R.id.etCreditCardNo)
    public EditText etCreditCardNo;
    @BindView(R.id.etCreditCardCVC2CVV2)
    public EditText etCreditCardCVC2CVV2;
    @BindView(R.id.etCreditCardExpire1)
    public EditText etCreditCardExpire1;
    @BindView(R.id.etCreditCardExpire2)
    public EditText etCreditCardExpire2;
    @BindView(R.id.etFirstname)
    public EditText etFirstname;
    @BindView(R.id.etLastname)
    public EditText etLastname;
    @BindView(R.id.btnCancel)
    public Button btnCancel;
    @BindView(R.id.btnAddCard)
    public Button btnAddCard;

    @Override
    protected void onPause() {
        super.onPause();

        dismissProgres();
    }

    private ProgressFragmentDialog progressFragmentDialog;

    /**
     * Timer that bounds the wait for an add-card answer; it is null when no request is pending.
     */
    private CountDownTimer loadingCounter;

    /**
     * Kept so that onDestroy can remove exactly this listener from the shared socket.
     */
    private Emitter.Listener closeAddCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_card);

        // Binding must come before loadComponents, which uses the bound fields.
        ButterKnife.bind(this);

        loadComponents();
    }

    private void loadComponents() {

        // Reformats the number after each edit. Edits made here fire the watcher again, so each
        // pass must leave text that is already formatted unchanged.
        etCreditCardNo.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // Drop spaces that are not at a group boundary (every 5th char) or are trailing
                int i = 0;
                while (i < s.length()) {
                    if (space == s.charAt(i)) {
                        int k = i + 1;
                        // Example: deleting a digit from "1234 5" leaves "1234 ". The space is at
                        // index 4 and k is 5, a group boundary, but k equals the length, so the
                        // space is removed and the text becomes "1234".
                        if (k % 5 == 0 && k != s.length()) {
                            i++;
                            continue;
                        }
                        s.delete(i, k);
                    } else {
                        i++;
                    }
                }
                String numbers = "0123456789";
                // Insert a space before each digit that sits where a group separator belongs
                for (int separatorIndex = 4; separatorIndex < s.length(); separatorIndex += 5) {
                    // Example: typing a fifth digit gives "12345". Index 4 holds '5', so a space
                    // is inserted there, giving "1234 5", and the next check is at index 9.
                    if (numbers.indexOf(s.charAt(separatorIndex)) >= 0) {
                        s.insert(separatorIndex, " ");
                    }
                }
                // 19 is sixteen digits plus three separators, the same length that addCard
                // demands.
                if (s.length() == 19){
                    etCreditCardExpire1.requestFocus();
                }
            }
        });
        etCreditCardExpire1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {
                // Two characters complete the month, so focus moves to the year field, which
                // passes focus on to the security code in the same way.
                if (editable.length() == 2) {
                    etCreditCardExpire2.requestFocus();
                }
            }
        });
        etCreditCardExpire2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() == 2) {
                    etCreditCardCVC2CVV2.requestFocus();
                }
            }
        });
        etCreditCardCVC2CVV2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {
                // Three characters, the only accepted code length, move focus to the first-name
                // field.
                if (editable.length() == 3) {
                    etFirstname.requestFocus();
                }
            }
        });
        etLastname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits the form. Returning false leaves the keyboard's default handling of
                // the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addCard();
                }
                return false;
            }
        });
        etCreditCardNo.requestFocus();
        // The close listener is attached only if a socket already exists at creation; without one,
        // no server event can close this screen.
        if (SocketManager.getInstance(AddCardActivity.this).getSocket() != null) {
            SocketManager.getInstance(AddCardActivity.this).getSocket().on("close add card view", closeAddCardView = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A server push of this event closes the screen without setting a result.
                    finish();
                }
            });
        }
    }

    @OnClick(R.id.btnCancel)
    public void cancel() {
        // Cancelling reports result 0 with RESULT_CANCELED to the caller.
        final Intent intent = new Intent();
        intent.putExtra("result", 0);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @OnClick(R.id.btnAddCard)
    public void addCard() {
        final String cardNo = etCreditCardNo.getText().toString();
        final String cardCVV2 = etCreditCardCVC2CVV2.getText().toString();
        final String expDate = etCreditCardExpire1.getText().toString() + "/" + etCreditCardExpire2.getText().toString();
        final String firstname = etFirstname.getText().toString();
        final String lastname = etLastname.getText().toString();

        if (firstname == null || lastname == null || cardNo == null || cardCVV2 == null || expDate == null) {
            Toast.makeText(this, getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();
            return;
        }
        if (firstname.isEmpty()) {
            Toast.makeText(this, getString(R.string.firstname) + " " + getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (lastname.isEmpty()) {
            Toast.makeText(this, getString(R.string.secondname) + " " + getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in order and stop at the first failure, showing one toast. 19 matches the
        // grouped form that the number watcher produces.
        if (cardNo.length() != 19) {
            Toast.makeText(this, getString(R.string.card_no_bad_format), Toast.LENGTH_SHORT).show();
            return;
        }
        if (cardCVV2.length() != 3) {
            Toast.makeText(this, getString(R.string.card_code_bad_format), Toast.LENGTH_SHORT).show();
            return;
        }
        if (expDate.length() != 5) {
            Toast.makeText(this, getString(R.string.expire_date_bad_format), Toast.LENGTH_SHORT).show();
            return;
        }
        // Length alone is not enough. A one-character month and a three-character year give
        // "1/234", which is also five characters, so the separator position is checked too.
        if (expDate.charAt(2) != '/') {
            Toast.makeText(this, getString(R.string.expire_date_bad_format), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!firstname.isEmpty() && !lastname.isEmpty() && !cardNo.isEmpty() && !cardCVV2.isEmpty() && !expDate.isEmpty()) {

            // Any earlier timer is cancelled first, so a repeated tap leaves only one countdown
            // running.
            clearLoadingCounter();
            loadingCounter = new CountDownTimer(ConstMain.ADD_CARD_COUNTER_IN_SECONDS * 1000, 1000) {
                //max wait 10 seconds
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // When the wait runs out, the timer and the progress dialog are cleared even
                    // if no answer has arrived.
                    clearLoadingCounter();
                }
            }.start();
            DialogManager.showProgressFragmentDialog(this);

            // Spaces are stripped so that sixteen digits are sent. The year is widened and the
            // month split off; for example, "08/27" is sent as year "2027" and month "08".
            SocketManager.getInstance(AddCardActivity.this).addEspagoCard(firstname, lastname, cardNo.replaceAll(" ", ""), cardCVV2, "20" + expDate.substring(3, 5), expDate.substring(0, 2));
        } else {
            Toast.makeText(AddCardActivity.this, getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {

        if (progressFragmentDialog != null) {
            progressFragmentDialog.dismiss();
            progressFragmentDialog = null;
        }
        // Cancels any pending countdown so its onFinish cannot run after the screen is gone.
        clearLoadingCounter();
        // The socket outlives this screen, so the screen's listener is taken off it.
        if (closeAddCardView != null && SocketManager.getInstance(AddCardActivity.this).getSocket() != null) {
            SocketManager.getInstance(AddCardActivity.this).getSocket().off("close add card view", closeAddCardView);
        }

        super.onDestroy();
    }

    public void dismissProgres() {
        if (progressFragmentDialog != null) {
            progressFragmentDialog.dismiss();
        }
    }

    /**
     * Handles an intent delivered to this running instance. Any extras end the wait, and a true
     * wasAdded also returns RESULT_OK with result 1 to the caller.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            if (intent.getBooleanExtra("wasAdded", false)) {
                final Intent i = new Intent();
                i.putExtra("result", 1);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
            clearLoadingCounter();
        }
    }

    /**
     * Leaves the timer alone when none is pending, but always asks the dialog manager to hide its
     * progress dialog.
     */
    private void clearLoadingCounter() {
        if (loadingCounter != null) {
            loadingCounter.cancel();
            loadingCounter = null;
        }
        DialogManager.hideProgressDialog();
    }

    /**
     * Shows any message broadcast on the update action in an alert that can only be dismissed;
     * intents without a message are ignored.
     */
    private CustomReceiver brUpdateEspagoMessage = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                Utils.showAlertDialog(AddCardActivity.this, "", message, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false, "", null);

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives from onStart to onStop, so messages arrive only while the screen is
        // visible.
        registerBroadcast();
    }

    @Override
    protected void onStop() {
        unregisterBroadcast();
        super.onStop();
    }

    private void registerBroadcast() {
        brUpdateEspagoMessage.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_ESPAGO_MESSAGE));

    }

    private void unregisterBroadcast() {
        brUpdateEspagoMessage.unregister(this);
    }
}
