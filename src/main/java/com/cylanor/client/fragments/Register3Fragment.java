/*
 * Registration step for entering the SMS verification code. The view setup makes the keyboard Done
 * action call RegisterActivity.next() and hides the resend button as soon as text is typed. Each
 * resume reopens the keyboard and resets the status text. Public setters let outside code fill in
 * the code, change the status text and toggle the resend button, and checkCode accepts exactly
 * four characters before storing them through RegisterCommunication. The resend button builds a
 * GenerateSMSManager from the activity's prefix and number and asks it for a new SMS.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.interfaces.RegisterCommunication;
import com.cylanor.client.rest.GenerateSMSManager;
import com.cylanor.client.utils.Utils;

import java.io.IOException;

public class Register3Fragment extends Fragment {
    // Store instance variables
    @BindView(R.id.etCode)
    public EditText etCode;
    @BindView(R.id.tvWaitForSMS)
    public TextView tvWaitForSMS;
    @BindView(R.id.btnRequestNextCode)
    public Button btnRequestNextCode;

    /**
     * Host callback, valid only between onAttach and onDetach; checkCode writes the accepted code
     * through it.
     */
    private RegisterCommunication registerCommunication;

    private int page;
    private String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement RegisterCommunication makes attachment fail with a
        // RuntimeException.
        if (context instanceof RegisterCommunication) {
            registerCommunication = (RegisterCommunication) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        registerCommunication = null;
    }


    // newInstance constructor for creating fragment with arguments
    public static Register3Fragment newInstance(int page, String title) {
        Register3Fragment fragment = new Register3Fragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Works only when the fragment was built by newInstance; otherwise getArguments() is null.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }


    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register3, container, false);
        // Views must be bound before loadComponents attaches listeners to etCode.
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {

        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done triggers the next step and consumes the event; any other action returns
                // false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((RegisterActivity) getActivity()).next();
                    handled = true;
                }
                return handled;
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text hides the resend button. Clearing the field does not bring it
                // back; only showRequestNextCode(true) shows it again.
                if (s.length() > 0) {
                    showRequestNextCode(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }


    private void showKeyboardOnRegisterField() {
        Utils.openKeyboard(getActivity(), etCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the keyboard reopens after returning to this step and the
        // status text reverts to confirm_phone_and_code, overwriting anything set earlier through
        // setWaitForSMS.
        showKeyboardOnRegisterField();

        tvWaitForSMS.setText(getString(R.string.confirm_phone_and_code));
    }


    public boolean checkCode() {
        // Checks run in order: null, empty, then length. Length counts characters rather than
        // digits, so "12a4" passes and "123" fails. Every failure shows the same
        // sms_code_not_valid toast, and the accepted text is stored untrimmed.
        if (etCode.getText() != null) {
            if (!etCode.getText().toString().isEmpty()) {
                if (etCode.getText().toString().length() == 4) {
                    registerCommunication.setCode(etCode.getText().toString());
                    return true;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sms_code_not_valid), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.sms_code_not_valid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.sms_code_not_valid), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Both setters write to bound views, so they must not be called before onCreateView has run
     * ButterKnife.bind.
     */
    public void setSmsCode(String smsCode){
        etCode.setText(smsCode);
    }

    public void setWaitForSMS(String waitForSMS){
        tvWaitForSMS.setText(waitForSMS);
    }
    
    public void showRequestNextCode(boolean show){
        if(show){
            btnRequestNextCode.setVisibility(View.VISIBLE);
            
        } else {
            // GONE removes the button from layout as well as hiding it, so the space it took
            // collapses.
            btnRequestNextCode.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnRequestNextCode)
    public void requestNextCode() {
        // The number is the prefix and the local number joined with no separator, e.g. "48" +
        // "600100200" gives "48600100200". The cast needs the host to be a RegisterActivity.
        GenerateSMSManager generateSMSManager = new GenerateSMSManager(getActivity(),
                ((RegisterActivity) getActivity()).getPhonePreNo() + ((RegisterActivity) getActivity()).getPhoneNo(), true);
        try {
            generateSMSManager.generateSMS();
        } catch (IOException e) {
            // An IOException is only printed; the user gets no message from this method.
            e.printStackTrace();
        }
    }
}
