/*
 * Edits the signed-in user's profile: it shows the stored profile, collects edits and hands them
 * to SocketManager, and reacts to three broadcasts for profile updates, phone-change requests and
 * SMS-code checks. The receivers exist only between onStart and onStop. onStart asks for the
 * profile right after registering them, so a broadcast sent in reply finds them, and
 * brUpdateProfile then fills the form from Storage.profile. Changing the phone goes through
 * PhoneDialog: a result of 1 on the change broadcast switches the dialog to save mode, and a
 * result of 1 on the check broadcast copies the dialog's number into tvPhone and then calls
 * save().
 */
package com.cylanor.client.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.dialogs.PhoneDialog;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

public class ProfileActivity extends AppCompatActivity {

    //actual
    private int actualRequest = 0;

    //components
    @BindView(R.id.btnSave)
    public Button btnSave;
    @BindView(R.id.btnClose)
    public Button btnClose;
    @BindView(R.id.etFirstname)
    public EditText etFirstname;
    @BindView(R.id.etLastname)
    public EditText etLastname;
    @BindView(R.id.etRefferalCode)
    public EditText etRefferalCode;
    @BindView(R.id.tvPhone)
    public TextView tvPhone;
    @BindView(R.id.cbBlockEmails)
    public CheckBox cbBlockEmails;
    @BindView(R.id.llRefferalCode)
    public LinearLayout llRefferalCode;
    @BindView(R.id.tvEmail)
    public TextView tvEmail;

    //DIALOG
    private PhoneDialog phoneDialog;

    /**
     * Leaving by the back key stores the same timestamp as close(), so the preference holds the
     * exit time whichever way the screen is left.
     */
    @Override
    public void onBackPressed() {
        //zapisz czas bycia w innej aplikacji
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        super.onBackPressed();
    }

    @OnClick(R.id.tvPhone)
    public void phone() {
        // An earlier dialog is dismissed and dropped first, so phoneDialog refers only to the
        // dialog now on screen, and the phone receivers below act on that field.
        if (phoneDialog != null) {
            phoneDialog.dismiss();
            phoneDialog = null;
        }
        phoneDialog = PhoneDialog.newInstance();
        // The back key or an outside tap cannot close it; in this class it is dismissed only by a
        // new phone() call or by a code check with result 1.
        phoneDialog.setCancelable(false);
        phoneDialog.show(getSupportFragmentManager(), "PhoneDialog");
    }

    /**
     * A null Editable is read as an empty string. The checkbox is encoded as 1 when checked and 0
     * otherwise, which matches updateData, where any value above 0 counts as blocked.
     */
    @OnClick(R.id.btnSave)
    public void save() {
        String firstname = "";
        if(etFirstname.getText() != null) {
            firstname = etFirstname.getText().toString();
        }
        String lastname = "";
        if(etLastname.getText() != null) {
            lastname = etLastname.getText().toString();
        }
        String phone = "";
        if(tvPhone.getText() != null) {
            phone = tvPhone.getText().toString();
        }
        String referral_code = "";
        if(etRefferalCode.getText() != null) {
            referral_code = etRefferalCode.getText().toString();
        }
        int emails_blocked = 0;
        if(cbBlockEmails.isChecked()) {
            emails_blocked = 1;
        }
        // First name, last name and phone must be non-empty, but the referral code may be empty.
        // Example: first "Ann", last "", phone "123" fails the check, so only the toast appears
        // and nothing is sent.
        if(!firstname.isEmpty() && !lastname.isEmpty() && !phone.isEmpty()) {
            // No reply is read here; the screen changes only through the receivers below.
            SocketManager.getInstance(this).changeProfile(firstname, lastname, phone, emails_blocked, referral_code);
        } else {
            //blad pol
            Toast.makeText(this, getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btnClose)
    public void close() {
        //zapisz czas bycia w innej aplikacji
        Utils.saveLong(this, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME, System.currentTimeMillis());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Binding must come before loadComponents, because tvEmail is null until ButterKnife
        // assigns it.
        ButterKnife.bind(this);
        loadComponents();
    }

    /**
     * The email comes from Config, not from Storage.profile, so updateData never overwrites it.
     */
    private void loadComponents() {
        //email
        tvEmail.setText(Config.getEmail());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are registered before the profile request, so a broadcast sent in reply finds
        // them.
        registerBroadcast();
        //zapytaj o profil
        SocketManager.getInstance(this).getProfile();
    }

    @Override
    protected void onStop() {
        // This pairs with the registration in onStart. Broadcasts that arrive while the activity
        // is stopped are not handled, and the next onStart requests the profile again.
        unregisterBroadcast();
        super.onStop();
    }

    //BROADCAST
    private CustomReceiver brUpdateProfile = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Traced cases: a result of 1 shows "saved" and returns without refreshing the form. A
            // result of 0 or below shows "not saved" and then reloads the form from
            // Storage.profile, which overwrites the user's edits. With no result extra the
            // broadcast is a plain update and only reloads the form.
            if(intent.hasExtra("result")) {
                int result = intent.getIntExtra("result", 0);
                if(result > 0) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.data_not_saved), Toast.LENGTH_SHORT).show();
                }
            }
            //update data
            updateData();
        }
    };
    private CustomReceiver brUpdateChangeProfilePhone = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which matches no branch, so nothing happens; only 1, -1
            // and 2 give feedback.
            int result = intent.getIntExtra("result", 0);
            if(result == 1) {
                //wyslij zmiane
                if (phoneDialog != null) {
                    // Save mode is switched on only if the dialog is still open, but the toast
                    // shows either way.
                    phoneDialog.changeSaveMode(true);
                }
                Toast.makeText(ProfileActivity.this, getString(R.string.sms_code_sended), Toast.LENGTH_LONG).show();
            } else if(result == -1) {
                //numer jest juz w bazie
                Toast.makeText(ProfileActivity.this, getString(R.string.this_number_is_already_in_database), Toast.LENGTH_LONG).show();
            } else if(result == 2) {
                //za duza ilosc prob
                Toast.makeText(ProfileActivity.this, getString(R.string.too_many_attempts_try_later), Toast.LENGTH_LONG).show();
            }
        }
    };
    private CustomReceiver brUpdateCheckProfilePhone = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", 0);
            // On success, the dialog's number is written to tvPhone before save() runs, because
            // save() reads the phone from tvPhone. If no dialog is open, save() sends the phone
            // already shown.
            if (phoneDialog != null) {
                if (result == 1) {
                    tvPhone.setText(phoneDialog.getPhone());
                    phoneDialog.dismiss();
                    phoneDialog = null;
                }
            }
            // Any result other than 1, including a missing extra read as 0, counts as an invalid
            // code and leaves the dialog open.
            if (result == 1) {
                //wyslij zapis
                save();
            } else {
                //kod sie nie zganza
                Toast.makeText(ProfileActivity.this, getString(R.string.sms_code_not_valid), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void registerBroadcast() {
        // Each receiver listens to one action. These three calls must stay paired with the three
        // in unregisterBroadcast.
        brUpdateProfile.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_PROFILE));
        brUpdateChangeProfilePhone.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_CHANGE_PROFILE_PHONE));
        brUpdateCheckProfilePhone.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_CHECK_PROFILE_PHONE));
    }
    private void unregisterBroadcast() {
        brUpdateProfile.unregister(this);
        brUpdateChangeProfilePhone.unregister(this);
        brUpdateCheckProfilePhone.unregister(this);
    }

    //UPDATE
    private void updateData() {
        // Until a profile has been stored, the form keeps whatever it currently shows.
        if(Storage.profile != null) {
            //checkbox
            if(Storage.profile.getEmailsBlocked() > 0) {
                cbBlockEmails.setChecked(true);
            } else {
                cbBlockEmails.setChecked(false);
            }
            //data
            etFirstname.setText(Storage.profile.getFirstname());
            etLastname.setText(Storage.profile.getLastname());
            tvPhone.setText(Storage.profile.getPhone());
            //referral code
            etRefferalCode.setText(Storage.profile.getReferralCode());
            // A referral code of "1" keeps the referral row visible and clears the field so it
            // starts empty. Any other value is written into the field and the row is hidden.
            // Example: "ABC" leaves "ABC" in the hidden field, and save() still reads and sends
            // it.
            if(!Storage.profile.getReferralCode().equalsIgnoreCase("1")) {
                //ukryj
                llRefferalCode.setVisibility(View.GONE);
            } else {
                etRefferalCode.setText("");
            }
        }
    }
}
