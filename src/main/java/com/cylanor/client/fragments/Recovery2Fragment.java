/*
 * Holds the new-password page of the recovery flow: two fields, where Done on the confirmation
 * calls RecoveryActivity.next(). checkPassword() and checkPasswordConfirm() each read their field
 * and either show a toast and return false, or store the trimmed value through the
 * RecoveryCommunication host and return true. The host is set in onAttach and cleared in onDetach,
 * so both checks need the fragment attached.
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

import com.cylanor.client.R;
import com.cylanor.client.activities.RecoveryActivity;
import com.cylanor.client.interfaces.RecoveryCommunication;

/**
 * Second recovery step: the new password and its confirmation. RecoveryActivity calls both
 * getters before combining their results.
 */
public class Recovery2Fragment extends Fragment {
    @BindView(R.id.etPassword)
    public EditText etPassword;
    @BindView(R.id.etPasswordConfirm)
    public EditText etPasswordConfirm;

    private RecoveryCommunication recoveryCommunication;

    private int page;
    private String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RecoveryCommunication) {
            recoveryCommunication = (RecoveryCommunication) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recoveryCommunication = null;
    }

    /**
     * The page and title travel in the arguments bundle, which onCreate reads back.
     */
    public static Recovery2Fragment newInstance(int page, String title) {
        Recovery2Fragment fragment = new Recovery2Fragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check on getArguments(), so the fragment must come from newInstance.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recovery2, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        // Done on the last field acts like the activity's finish button.
        etPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; other actions return false and keep their
                // default handling. The cast assumes the host is a RecoveryActivity, not just a
                // RecoveryCommunication.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((RecoveryActivity) getActivity()).next();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only focus is requested here; the keyboard is not opened explicitly as it is on the code
        // page.
        etPassword.requestFocus();
    }

    /**
     * The password is trimmed as Login2Fragment trims it, so the same text logs in later.
     */
    public boolean checkPassword() {
        String password = etPassword.getText().toString().trim();
        // The check runs after trimming, so a password of only spaces counts as empty.
        if (password.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.password) + " " + getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // A value is stored only when it is non-empty; on failure the host keeps whatever it held
        // before.
        recoveryCommunication.setPassword(password);
        return true;
    }

    /**
     * Compares with the password field rather than the stored password, so an empty password does
     * not also raise a mismatch toast.
     */
    public boolean checkPasswordConfirm() {
        String passwordConfirm = etPasswordConfirm.getText().toString().trim();
        // Both sides are trimmed, so "abc " confirms " abc" but "a bc" does not confirm "abc"; the
        // stored confirmation is the trimmed text.
        if (!passwordConfirm.equals(etPassword.getText().toString().trim())) {
            Toast.makeText(getActivity(), getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }
        recoveryCommunication.setPasswordConfirm(passwordConfirm);
        return true;
    }
}
