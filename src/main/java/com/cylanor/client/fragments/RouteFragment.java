/*
 * Route panel that shows pickup and destination addresses from a MainCommunication host.
 * updateData chooses the layout from the host's mode: mode 0 shows a single origin row with an
 * arrival time, and any other mode shows the two-point origin and destination layout. Tapping an
 * address row asks the host to search for a point, with true for the origin and false for the
 * destination. updateData returns without effect while the views are unbound or the host is
 * detached, so it can be called at any point in the lifecycle.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;

public class RouteFragment extends Fragment {
    @BindView(R.id.rlRouteComponent)
    public RelativeLayout rlRouteComponent;
    @BindView(R.id.rlRouteManualA)
    public RelativeLayout rlRouteManualA;
    @BindView(R.id.rlAddressOrigin0)
    public RelativeLayout rlAddressOrigin0;
    @BindView(R.id.tvAddressOrigin0)
    public TextView tvAddressOrigin0;
    @BindView(R.id.tvAddressOriginArrivalTime)
    public TextView tvAddressOriginArrivalTime;
    @BindView(R.id.tvAddressOriginInfo)
    public TextView tvAddressOriginInfo;
    @BindView(R.id.llRouteTwoPoints)
    public LinearLayout llRouteTwoPoints;
    @BindView(R.id.rlAddressOrigin)
    public RelativeLayout rlAddressOrigin;
    @BindView(R.id.tvAddressOrigin)
    public TextView tvAddressOrigin;
    @BindView(R.id.rlAddressDestination)
    public RelativeLayout rlAddressDestination;
    @BindView(R.id.tvAddressDestination)
    public TextView tvAddressDestination;
    @BindView(R.id.ivAddressOrigin)
    public ImageView ivAddressOrigin;
    @BindView(R.id.ivAddressDestination)
    public ImageView ivAddressDestination;

    /**
     * Null before onAttach and after onDetach; the click handlers check it, so taps while detached
     * do nothing.
     */
    private MainCommunication mainCommunication;

    @OnClick(R.id.rlAddressOrigin)
    public void addressOrigin() {
        if (mainCommunication != null) {
            mainCommunication.searchPoint(true);
        }
    }

    @OnClick(R.id.rlAddressOrigin0)
    public void addressOrigin0() {
        // The single-point origin row leads to the same origin search as the two-point origin row.
        addressOrigin();
    }

    @OnClick(R.id.rlAddressDestination)
    public void addressDestination() {
        if (mainCommunication != null) {
            mainCommunication.searchPoint(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement MainCommunication makes attachment fail with a
        // RuntimeException.
        if (context instanceof MainCommunication) {
            mainCommunication = (MainCommunication) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainCommunication = null;
    }

    public static RouteFragment newInstance() {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        // Takes no parameters, so the arguments bundle stays empty.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        // onAttach runs before onCreateView, so the host is normally available for this first
        // fill.
        updateData();
    }

    public void updateData() {
        // Returns silently if the listed views are still null because the view has not been bound
        // yet.
        if (rlRouteManualA != null && llRouteTwoPoints != null && tvAddressOrigin0 != null
                && tvAddressOriginArrivalTime != null && tvAddressOriginInfo != null) {
            if (mainCommunication != null) {
                // Mode 0 uses the single-origin layout; every other mode value uses the two-point
                // layout.
                if (mainCommunication.getMode() == 0) {
                    rlRouteManualA.setVisibility(View.VISIBLE);
                    llRouteTwoPoints.setVisibility(View.GONE);

                    if (mainCommunication.getPointLocationA() != null) {
                        int arrivalTime = mainCommunication.getPointLocationA().getPickUpTime();

                        // The street must be non-null, since isEmpty is called on it directly.
                        if (!mainCommunication.getPointLocationA().getAddressStreet().isEmpty()) {
                            tvAddressOrigin0.setText(mainCommunication.getPointLocationA().getAddressStreet());

                            // The address is shown only with a positive arrival time. For street
                            // "Main St" and time 5, the views show "Main St", "5 minutes" and the
                            // arrival_in text. With time 0, all three are cleared, including the
                            // street just set.
                            if (arrivalTime > 0) {
                                tvAddressOriginArrivalTime.setText(Integer.toString(arrivalTime)
                                        + " " + getString(R.string.minutes));
                                tvAddressOriginInfo.setText(getString(R.string.arrival_in));

                            } else {
                                tvAddressOrigin0.setText("");
                                tvAddressOriginArrivalTime.setText("");
                                tvAddressOriginInfo.setText("");
                            }

                        } else {
                            // An empty street clears all three single-origin texts.
                            tvAddressOrigin0.setText("");
                            tvAddressOriginArrivalTime.setText("");
                            tvAddressOriginInfo.setText("");
                        }

                    } else {
                        // Without point A, all three single-origin texts are cleared.
                        tvAddressOrigin0.setText("");
                        tvAddressOriginArrivalTime.setText("");
                        tvAddressOriginInfo.setText("");
                    }

                } else {
                    rlRouteManualA.setVisibility(View.GONE);
                    llRouteTwoPoints.setVisibility(View.VISIBLE);

                    if (mainCommunication.getPointLocationA() != null) {
                        if (!mainCommunication.getPointLocationA().getAddressStreet().isEmpty()) {
                            // The origin row shows the street of point A, or stays blank when A is
                            // missing or its street is empty.
                            tvAddressOrigin.setText(mainCommunication.getPointLocationA().getAddressStreet());
                        } else {
                            tvAddressOrigin.setText("");
                        }

                    } else {
                        tvAddressOrigin.setText("");
                    }

                    // Unlike the origin, a missing destination or empty street shows the
                    // where_to_pickup prompt rather than a blank field.
                    if (mainCommunication.getPointLocationB() != null) {
                        if (!mainCommunication.getPointLocationB().getAddressStreet().isEmpty()) {
                            tvAddressDestination.setText(mainCommunication.getPointLocationB().getAddressStreet());
                        } else {
                            tvAddressDestination.setText(getString(R.string.where_to_pickup));
                        }

                    } else {
                        tvAddressDestination.setText(getString(R.string.where_to_pickup));
                    }
                }
            }
        }
    }
}
