package com.cylanor.client.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.services.SocketManager;

/**
 * Changing the profile phone number in two steps, driven by ProfileActivity's receivers:
 * <ol>
 * <li>the new number (country code and number, digits only) is sent with changeProfilePhone;</li>
 * <li>when the server has sent the SMS code, ProfileActivity calls changeSaveMode(true); the
 * number is then fixed and the 4-character code is sent with checkProfilePhone. On success
 * ProfileActivity copies getPhone() into the profile and dismisses this dialog.</li>
 * </ol>
 * ProfileActivity makes it non-cancelable, so it has its own cancel button.
 */
public class PhoneDialog extends AppCompatDialogFragment {

    @BindView(R.id.etPhone)
    public EditText etPhone;
    @BindView(R.id.etCode)
    public EditText etCode;
    @BindView(R.id.btnSave)
    public Button btnSave;

    /**
     * The number last sent with changeProfilePhone, the one the SMS code belongs to.
     */
    private String phone = "";
    /**
     * False: btnSave sends the number. True: btnSave sends the SMS code.
     */
    private boolean codeMode = false;

    public static PhoneDialog newInstance() {
        PhoneDialog dialog = new PhoneDialog();

        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_dialog, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        updateSaveMode();
    }

    /**
     * Switches btnSave between sending the number (false) and sending the SMS code (true).
     */
    public void changeSaveMode(boolean codeMode) {
        this.codeMode = codeMode;
        updateSaveMode();
    }

    private void updateSaveMode() {
        if (etPhone == null || etCode == null || btnSave == null) {
            return;
        }

        etPhone.setEnabled(!codeMode);
        etCode.setVisibility(codeMode ? View.VISIBLE : View.GONE);
        btnSave.setText(getString(codeMode ? R.string.save : R.string.next));
        if (codeMode) {
            etCode.requestFocus();
        }
    }

    /**
     * The number being verified: the one sent with changeProfilePhone.
     */
    public String getPhone() {
        return phone;
    }

    @OnClick(R.id.btnSave)
    public void save() {
        if (!codeMode) {
            String newPhone = etPhone.getText() != null ? etPhone.getText().toString().trim() : "";
            if (newPhone.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.phone_not_valid), Toast.LENGTH_SHORT).show();
                return;
            }
            phone = newPhone;
            SocketManager.getInstance(getActivity()).changeProfilePhone(phone);
        } else {
            String code = etCode.getText() != null ? etCode.getText().toString() : "";
            // Exactly 4 characters, as for the registration code (Register3Fragment.getCode).
            if (code.length() != 4) {
                Toast.makeText(getActivity(), getString(R.string.sms_code_not_valid), Toast.LENGTH_SHORT).show();
                return;
            }
            SocketManager.getInstance(getActivity()).checkProfilePhone(phone, code);
        }
    }

    @OnClick(R.id.btnCancel)
    public void cancel() {
        dismiss();
    }

}
