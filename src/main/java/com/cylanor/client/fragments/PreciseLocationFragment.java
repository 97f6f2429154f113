package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.utils.Utils;

/**
 * Mode 4 panel, shown under the precise pickup pin: the pickup address, a comment for the driver
 * and the button that places the order. The host must implement MainCommunication.
 */
public class PreciseLocationFragment extends Fragment {

    @BindView(R.id.tvPreciseAddress)
    public TextView tvPreciseAddress;
    @BindView(R.id.etComment)
    public EditText etComment;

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

    public static PreciseLocationFragment newInstance() {
        PreciseLocationFragment fragment = new PreciseLocationFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_precise_location, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    /**
     * The comment field starts with the host's current comment (typed here before, or on the
     * attributes screen), so leaving mode 4 and coming back keeps it.
     */
    private void loadComponents(View view) {
        PointLocation pointLocationA = mainCommunication.getPointLocationA();
        if (pointLocationA != null) {
            tvPreciseAddress.setText(pointLocationA.getAddressStreet());
        }

        etComment.setText(mainCommunication.getClientComment());
    }

    /**
     * The comment for the driver as typed. Before the view exists it is the host's comment.
     */
    public String getComment() {
        if (etComment != null && etComment.getText() != null) {
            return etComment.getText().toString();
        }
        return mainCommunication != null ? mainCommunication.getClientComment() : "";
    }

    /**
     * Stores the comment in the host and switches to mode 5, where MainActivity sends the order.
     * Mode 5 removes this fragment, so the host is kept in a local variable first.
     */
    @OnClick(R.id.btnConfirm)
    public void confirm() {
        MainCommunication host = mainCommunication;
        if (host == null) {
            return;
        }

        Utils.closeKeyboard(getActivity());
        host.setOrderComment(getComment());
        host.setMode(5);
    }

}
