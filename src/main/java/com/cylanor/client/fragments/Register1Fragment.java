/*
 * Collects the first registration page: a marketing consent box and fields for first name, last
 * name, password and its confirmation, where Done on the confirmation calls
 * RegisterActivity.next(). Each check method reads one view and either stores the value through
 * the RegisterCommunication host obtained in onAttach and returns true, or shows a toast and
 * returns false. The host is cleared in onDetach, so the checks must run while the fragment is
 * attached and its views are bound.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylanor.client.R;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.interfaces.RegisterCommunication;

/**
 * First registration step: marketing consent, first name, last name, password and its
 * confirmation. RegisterActivity calls the getters in one && chain; each stores its value through
 * RegisterCommunication and returns true, or shows a toast and returns false.
 */
public class Register1Fragment extends Fragment {
    @BindView(R.id.cbMarketingAllowed)
    public CheckBox cbMarketingAllowed;
    @BindView(R.id.etName)
    public EditText etName;
    @BindView(R.id.etSurname)
    public EditText etSurname;
    @BindView(R.id.etPassword)
    public EditText etPassword;
    @BindView(R.id.etPasswordConfirm)
    public EditText etPasswordConfirm;

    private RegisterCommunication registerCommunication;

    private int page;
    private String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Page and title are kept in the arguments bundle so they survive recreation, and onCreate
     * reads them back.
     */
    public static Register1Fragment newInstance(int page, String title) {
        Register1Fragment fragment = new Register1Fragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register1, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        // Done on the last field acts like the activity's next button.
        etPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; other actions return false and are handled as
                // usual. The cast requires the host to be a RegisterActivity, beyond the interface
                // check in onAttach.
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
        // Focus goes to the first name field on each resume, not to the field last edited.
        etName.requestFocus();
    }

    /**
     * The consent is optional, so this always stores the box's state and returns true.
     */
    public boolean checkMarketingAllowed() {
        registerCommunication.setMarketingAllowed(cbMarketingAllowed.isChecked());
        return true;
    }

    public boolean checkName() {
        String name = etName.getText().toString().trim();
        // The name is trimmed before the check, so whitespace alone counts as empty; the stored
        // name is the trimmed text, e.g. "  Ann " is stored as "Ann".
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.firstname) + " " + getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // On a failure nothing is stored, and the host keeps its earlier value, if any.
        registerCommunication.setName(name);
        return true;
    }

    public boolean checkSurname() {
        String surname = etSurname.getText().toString().trim();
        // Same rule as the first name: a blank surname shows a toast and nothing is stored.
        if (surname.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.secondname) + " " + getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        registerCommunication.setSurname(surname);
        return true;
    }

    /**
     * The password is trimmed as Login2Fragment trims it, so the same text logs in later.
     */
    public boolean checkPassword() {
        String password = etPassword.getText().toString().trim();
        if (password.isEmpty()) {
            // A password of only spaces is rejected as empty; otherwise leading and trailing
            // spaces are dropped before storing.
            Toast.makeText(getActivity(), getString(R.string.password) + " " + getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        registerCommunication.setPassword(password);
        return true;
    }

    /**
     * Compares the confirmation with the password field, both trimmed.
     */
    public boolean checkPasswordConfirm() {
        String passwordConfirm = etPasswordConfirm.getText().toString().trim();
        // Only the ends are trimmed, so "pass " confirms "pass" while "pa ss" does not; an empty
        // confirmation passes when the password is empty too.
        if (!passwordConfirm.equals(etPassword.getText().toString().trim())) {
            Toast.makeText(getActivity(), getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }
        registerCommunication.setPasswordConfirm(passwordConfirm);
        return true;
    }
}
