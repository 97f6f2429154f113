/*
 * Registration step that collects the phone number and its country dialing code. onAttach takes
 * the host as a RegisterCommunication. onCreateView binds the views, links the country picker to
 * the number field, preselects the country from the host's stored prefix, and maps the keyboard
 * Done action to RegisterActivity.next(). The public check methods validate one value each, show a
 * toast on failure, and on success hand the value back through the same interface. They read the
 * bound views and the attached host, so they work only after onCreateView and before onDetach.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.cylanor.client.R;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.interfaces.RegisterCommunication;

public class Register2Fragment extends Fragment {
    // Store instance variables
    @BindView(R.id.ccp)
    public CountryCodePicker ccp;
    @BindView(R.id.etPhoneNo)
    public EditText etPhoneNo;

    /**
     * Host callback, set in onAttach and cleared in onDetach; loadComponents and the check methods
     * dereference it, so they need the fragment to be attached.
     */
    private  RegisterCommunication registerCommunication;

    private int page;
    private String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement RegisterCommunication; any other host makes attachment
        // fail at once with a RuntimeException.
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
    public static Register2Fragment newInstance(int page, String title) {
        // Page and title go into the arguments bundle rather than fields, because the framework
        // keeps arguments when it recreates the fragment.
        Register2Fragment fragment = new Register2Fragment();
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
        // getArguments() is non-null only if the fragment came from newInstance; the defaults 0
        // and "" cover missing keys, not a missing bundle.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }


    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register2, container, false);
        // Binding must come before loadComponents, which reads ccp and etPhoneNo.
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view){
       ccp.registerPhoneNumberTextView(etPhoneNo);
       // The host's prefix must be a numeric string: "48" becomes 48 and selects that code's
       // country, while null or non-numeric text throws NumberFormatException during view
       // creation.
       ccp.setCountryForPhoneCode(Integer.parseInt(registerCommunication.getPhonePreNo()));

       etPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               boolean handled = false;
               // Only the Done action advances; other actions return false so the default editor
               // handling still runs. The cast needs the host to be a RegisterActivity.
               if (actionId == EditorInfo.IME_ACTION_DONE) {
                   ((RegisterActivity) getActivity()).next();
                   handled = true;
               }
               return handled;
           }
       });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Shows a toast and returns false when the field is empty or blank. Otherwise it stores the
     * number with surrounding whitespace removed.
     */
    public boolean checkPhoneNo(){
        if(etPhoneNo.getText() != null){
            if(!etPhoneNo.getText().toString().trim().isEmpty()) {
                registerCommunication.setPhoneNo(etPhoneNo.getText().toString().trim());
                return true;
            } else {
                Toast.makeText(getActivity(), getString(R.string.phone_not_valid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.phone_not_valid), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean checkPhonePreNo(){

        // The selected code is stored as the picker's string; only a null code fails, with the
        // same phone_not_valid toast used for the number.
        if(ccp.getSelectedCountryCode() != null){
            registerCommunication.setPhonePreNo(ccp.getSelectedCountryCode());
            return true;

        } else {
            Toast.makeText(getActivity(), getString(R.string.phone_not_valid), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
