/*
 * Registration step where the user accepts the terms and privacy texts. On each resume,
 * updateAgreeConfirm takes the host's regulations for page 1 and renders those titled "terms" and
 * "privacy" as HTML into their text views. Tapping the label beside a checkbox toggles that
 * checkbox. checkAgreeConfirm passes only when both boxes are checked and otherwise shows a toast.
 * Regulations come from the RegisterCommunication host attached in onAttach, so rendering needs an
 * attached host.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.RegisterCommunication;
import com.cylanor.client.models.Regulation;

import java.util.ArrayList;

public class Register4Fragment extends Fragment {
    // Store instance variables
    @BindView(R.id.cbTermsAgree)
    public CheckBox cbTermsAgree;
    @BindView(R.id.cbPrivacyAgree)
    public CheckBox cbPrivacyAgree;
    @BindView(R.id.tvTermsAgree)
    public TextView tvTermsAgree;
    @BindView(R.id.tvPrivacyAgree)
    public TextView tvPrivacyAgree;
    @BindView(R.id.tvTerms)
    public TextView tvTerms;
    @BindView(R.id.tvPrivacy)
    public TextView tvPrivacy;

    private RegisterCommunication registerCommunication;

    /**
     * Builds a new list of the host's regulations whose page equals the argument, keeping their
     * order. It is empty when none match, and it needs the host to be attached.
     */
    private ArrayList<Regulation> getFragmentRegulations(int page) {
        ArrayList<Regulation> regulations = new ArrayList<>();

        for (Regulation regulation : registerCommunication.getRegulations()) {
            if (regulation.getPage() == page) {
                regulations.add(regulation);
            }
        }

        return regulations;
    }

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

    private int page;
    private String title;

    // newInstance constructor for creating fragment with arguments
    public static Register4Fragment newInstance(int page, String title) {
        Register4Fragment fragment = new Register4Fragment();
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
        // getArguments() is non-null only for instances made by newInstance.
        page = getArguments().getInt("page", 0);
        title = getArguments().getString("title", "");
    }


    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register4, container, false);
        // Binds the checkbox and text fields and wires the two label click handlers before
        // loadComponents runs.
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the texts are rebuilt from the host's current regulations each
        // time the step is shown.
        updateAgreeConfirm();
    }

    public boolean  checkAgreeConfirm(){

       // Both boxes are required; if either one is unchecked, the method shows
       // agree_confirm_not_selected and returns false.
       if(cbTermsAgree.isChecked() && cbPrivacyAgree.isChecked()){
           return true;

       } else {
           Toast.makeText(getActivity(), getString(R.string.agree_confirm_not_selected), Toast.LENGTH_SHORT).show();
           return false;
       }
    }

    @OnClick(R.id.tvTermsAgree)
    public void termsAgree(){
        // Flips the current state, so a second tap on the label unchecks the box.
        cbTermsAgree.setChecked(!cbTermsAgree.isChecked());

    }

    @OnClick(R.id.tvPrivacyAgree)
    public void privacyAgree(){
        cbPrivacyAgree.setChecked(!cbPrivacyAgree.isChecked());
    }

    private void updateAgreeConfirm() {
        // Only page-1 regulations are used. Titles match case-insensitively, so "Terms" or
        // "PRIVACY" also match. If several share a title, the last one's text stays, and with no
        // match the view keeps its existing text.
        for (Regulation regulation : getFragmentRegulations(1)) {
            if (regulation.getTitle().equalsIgnoreCase("terms")) {
                // API 24 and later use the overload with a flags argument (compact mode); older
                // versions fall back to the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvTerms.setText(Html.fromHtml(regulation.getHtml(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvTerms.setText(Html.fromHtml(regulation.getHtml()));
                }
            }
            if (regulation.getTitle().equalsIgnoreCase("privacy")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvPrivacy.setText(Html.fromHtml(regulation.getHtml(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvPrivacy.setText(Html.fromHtml(regulation.getHtml()));
                }
            }

        }
    }
}
