/*
 * First login step: shows an email field filled from the host and, on next, stores the trimmed
 * email in the host and runs a CheckEmailManager check for it. The host activity must implement
 * LoginCommunication, which keeps the email between login steps. onResume moves focus to the email
 * field each time the fragment comes back to the front.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.LoginCommunication;
import com.cylanor.client.rest.CheckEmailManager;

import java.io.IOException;

public class Login1Fragment extends Fragment {
    @BindView(R.id.etEmail)
    public EditText etEmail;

    /**
     * Set in onAttach and cleared in onDetach; next and loadComponents depend on it being set.
     */
    private LoginCommunication loginCommunication;
    private int page;
    private String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginCommunication) {
            loginCommunication = (LoginCommunication) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loginCommunication = null;
    }

    public Login1Fragment() {}

    /**
     * page and title are stored under the keys that onCreate reads back.
     */
    public static Login1Fragment newInstance(int page, String title) {
        Login1Fragment fragment = new Login1Fragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, as newInstance provides; with none, getArguments() returns null and
        // this line throws.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login1, container, false);
        // Binding comes first so that loadComponents can use etEmail.
        ButterKnife.bind(this, root);
        loadComponents(root);
        return root;
    }

    private void loadComponents(View root) {
        // The field is refilled from the host's stored email every time the view is created.
        etEmail.setText(loginCommunication.getEmail());
    }

    private void focusEmailField() {
        etEmail.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        focusEmailField();
    }

    @OnClick(R.id.btnNext)
    public void next() {
        loginCommunication.setEmail(etEmail.getText().toString().trim());
        CheckEmailManager checkEmailManager = new CheckEmailManager(getActivity(), loginCommunication.getEmail());
        try {
            // An IOException from the check is only printed, and the screen stays as it is.
            checkEmailManager.check();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
