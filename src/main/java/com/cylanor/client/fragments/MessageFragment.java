package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;

/**
 * Bottom panel showing a message for the passenger: a header and a text, taken from the
 * notificationMessage extra MainActivity receives. The host must implement MainCommunication.
 */
public class MessageFragment extends Fragment {

    private static final String ARG_HEADER = "header";
    private static final String ARG_TEXT = "text";

    @BindView(R.id.tvMessageMain)
    public TextView tvMessageMain;
    @BindView(R.id.tvMessageInfo)
    public TextView tvMessageInfo;

    private MainCommunication mainCommunication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mainCommunication = null;
    }

    public static MessageFragment newInstance(String header, String text) {
        MessageFragment fragment = new MessageFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_HEADER, header);
        bundle.putString(ARG_TEXT, text);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tvMessageMain.setText(bundle.getString(ARG_HEADER, ""));
            tvMessageInfo.setText(bundle.getString(ARG_TEXT, ""));
        }
    }

    /**
     * Closes the panel. Arguments 3 and 8 take the branch of closeBottomContainer written for a
     * MessageFragment: it removes the panel, shows the menu button and then refreshes the running
     * order (mode 8, states C/P/K) or re-applies the current mode.
     */
    @OnClick(R.id.btnOk)
    public void ok() {
        mainCommunication.closeBottomContainer(8);
    }

}
