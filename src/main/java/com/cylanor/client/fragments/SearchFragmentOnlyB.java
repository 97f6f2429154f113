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
import com.cylanor.client.models.PointLocation;

/**
 * Header of a running order (modes 8 and 9) with a single destination row. It shows the
 * destination, or the "where to" prompt while there is none, and opens the destination search.
 * The host must implement MainCommunication.
 */
public class SearchFragmentOnlyB extends Fragment {

    @BindView(R.id.tvSearchDestination)
    public TextView tvSearchDestination;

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

    public static SearchFragmentOnlyB newInstance() {
        SearchFragmentOnlyB fragment = new SearchFragmentOnlyB();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_only_b, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        PointLocation pointLocationB = mainCommunication.getPointLocationB();
        if (pointLocationB != null && pointLocationB.getAddressStreet() != null
                && !pointLocationB.getAddressStreet().isEmpty()) {
            tvSearchDestination.setText(pointLocationB.getAddressStreet());
        } else {
            tvSearchDestination.setText(getString(R.string.where_to_pickup));
        }
    }

    /**
     * Does what a tap on the destination marker does: in mode 8 the screen first switches to
     * mode 9 (changing the destination of the running order), then the destination search opens.
     * Its result goes through MainActivity.onActivityResult to the route and
     * updateOrderByDestinationPoint. setMode(9) replaces this header, so the host is kept in a
     * local variable.
     */
    @OnClick(R.id.rlSearchDestination)
    public void searchDestination() {
        MainCommunication host = mainCommunication;
        if (host == null) {
            return;
        }

        if (host.getMode() == 8) {
            host.setMode(9);
        }
        host.searchPoint(false);
    }

}
