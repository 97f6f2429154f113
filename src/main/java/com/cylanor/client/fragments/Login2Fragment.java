/*
 * Second login step: a password field plus buttons to log in, open recovery or go back, each of
 * which hands control to the host through LoginCommunication. login stores the trimmed password in
 * the host before calling next, so the host can read it when it handles next. The host activity
 * must implement LoginCommunication, and onResume focuses the password field each time the
 * fragment returns.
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

public class Login2Fragment extends Fragment {
    @BindView(R.id.etPassword)
    public EditText etPassword;

    /**
     * Set in onAttach and cleared in onDetach; every button handler calls into it.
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

    public Login2Fragment() {}

    /**
     * page and title are stored under the keys that onCreate reads back.
     */
    public static Login2Fragment newInstance(int page, String title) {
        Login2Fragment fragment = new Login2Fragment();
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
        View root = inflater.inflate(R.layout.fragment_login2, container, false);
        // Binds etPassword and the three button handlers declared with OnClick.
        ButterKnife.bind(this, root);
        loadComponents(root);
        return root;
    }

    private void loadComponents(View root) {

    }

    private void focusPasswordField() {
        etPassword.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        focusPasswordField();
    }

    @OnClick(R.id.btnLogin)
    public void login() {
        // Trimming removes leading and trailing spaces, so "secret " is stored as "secret"; it
        // must run before next so the host sees the new value.
        loginCommunication.setPassword(etPassword.getText().toString().trim());
        loginCommunication.next();
    }

    @OnClick(R.id.btnRecovery)
    public void recovery() {
        // Recovery and back are left entirely to the host; this fragment keeps no state for them.
        loginCommunication.recovery();
    }

    @OnClick(R.id.btnBack)
    public void back() {
        loginCommunication.back();
    }

}
