/*
 * Panel that inflates fragment_thanks and lets ButterKnife connect btnOk to ok(). The host
 * reference is set in onAttach and cleared in onDetach, so ok() can reach the host only while the
 * fragment is attached.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;

/**
 * Thank-you panel shown by resetAll(true, ...) after the driver rating was sent. The host must
 * implement MainCommunication.
 */
public class ThanksFragment extends Fragment {

    private MainCommunication mainCommunication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is checked at attach time, so a host of the wrong type fails at once rather
        // than on the first tap.
        if (context instanceof MainCommunication) {
            mainCommunication = (MainCommunication) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once it is detached.
        mainCommunication = null;
    }

    /**
     * The Bundle is empty, and this fragment reads no arguments from it.
     */
    public static ThanksFragment newInstance() {
        ThanksFragment fragment = new ThanksFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thanks, container, false);
        // bind goes through ThanksFragment_ViewBinding, which sets the click listener that calls
        // ok().
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * -1 makes closeBottomContainer remove the panel and show the menu button again.
     */
    @OnClick(R.id.btnOk)
    public void ok() {
        mainCommunication.closeBottomContainer(-1);
    }

}
