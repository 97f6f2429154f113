/*
 * Shows the arrival notice for the order selected in Storage: the car's roof number in the
 * heading, and a details line joining manufacturer, model and registration plate. On every resume
 * it asks the host to centerAll, and the OK button closes the host's bottom container with -1. The
 * host must implement MainCommunication, or attaching throws.
 */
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
import com.cylanor.client.models.Order;
import com.cylanor.client.utils.Storage;

public class ArrivedFragment extends Fragment {

    @BindView(R.id.tvArrivedInfo)
    public TextView tvArrivedInfo;
    @BindView(R.id.tvArrivedInfoDetails)
    public TextView tvArrivedInfoDetails;

    /**
     * Set in onAttach and cleared in onDetach; onResume and ok rely on it being present.
     */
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, not only the first time the fragment is shown.
        mainCommunication.centerAll();
    }

    public static ArrivedFragment newInstance() {
        ArrivedFragment fragment = new ArrivedFragment();

        Bundle bundle = new Bundle();
        // The arguments bundle is empty and nothing reads from it.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrived, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        Order order = Storage.getSelectedOrder();

        // With no selected order or a null roof number, nothing is filled and both texts keep
        // their layout values.
        if(order != null && order.getCarRoofNumber() != null) {
            if(!order.getCarRoofNumber().isEmpty()){
                // An empty roof number leaves the heading as it is, but the details line is still
                // built.
                tvArrivedInfo.setText(getString(R.string.driver_arrived_details)
                        + ": " + order.getCarRoofNumber());
            }
            // Empty parts are skipped together with their separators. Manufacturer "A", an empty
            // model and plate "P" give "A, P", and a model "M" alone gives "M".
            String carInfoDetails = "";
            if(!order.getCarManufacturer().isEmpty()) {
                carInfoDetails = order.getCarManufacturer();
            }
            if(!order.getCarModel().isEmpty()) {
                if(!carInfoDetails.isEmpty()) {
                    carInfoDetails += " " + order.getCarModel();
                } else {
                    carInfoDetails = order.getCarModel();
                }
            }
            if(!order.getCarRegisterPlate().isEmpty()) {
                if(!carInfoDetails.isEmpty()) {
                    carInfoDetails += ", " +order.getCarRegisterPlate();
                } else {
                    carInfoDetails = order.getCarRegisterPlate();
                }
            }
            tvArrivedInfoDetails.setText(carInfoDetails);
        }
    }

    @OnClick(R.id.btnOk)
    public void ok() {
        // The value -1 is passed to the host unchanged.
        mainCommunication.closeBottomContainer(-1);
    }

}
