/*
 * Shows a single code field for a page of the password-recovery pager. Its Done key calls
 * RecoveryActivity.next(), and checkCode(), called from outside, validates the trimmed code and
 * stores it through the RecoveryCommunication host obtained in onAttach. The host reference exists
 * only between onAttach and onDetach, so checkCode() must run while the fragment is attached.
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
import com.cylanor.client.utils.Utils;

/**
 * First recovery step: the code the backend sent to the user's e-mail address.
 */
public class Recovery1Fragment extends Fragment {
    @BindView(R.id.etCode)
    public EditText etCode;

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
     * Page index and title go into the arguments so they survive the system recreating the
     * fragment.
     */
    public static Recovery1Fragment newInstance(int page, String title) {
        Recovery1Fragment fragment = new Recovery1Fragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment must be created through newInstance
        // or otherwise given arguments.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recovery1, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        // Done on the keyboard acts like the activity's next button.
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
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
        // Runs on every resume, so the keyboard reappears for the code field each time the page
        // comes back.
        Utils.openKeyboard(getActivity(), etCode);
    }

    /**
     * The code, trimmed, must have exactly 4 characters like the SMS code of the registration.
     * It is stored through setCode, which is what RecoveryActivity then sends.
     */
    public boolean checkCode() {
        // trim only strips the ends: " 1234 " passes as "1234", while "12 34" stays 5 characters
        // and is rejected with a toast.
        String code = etCode.getText().toString().trim();
        if (code.length() == 4) {
            recoveryCommunication.setCode(code);
            return true;
        }
        Toast.makeText(getActivity(), getString(R.string.code_not_valid), Toast.LENGTH_SHORT).show();
        return false;
    }
}
