/*
 * Shows the car assigned to the order held in Storage (roof number, make, model and colour, driver
 * photo and car photo) and then closes itself after a countdown. The host activity must implement
 * MainCommunication; it is captured in onAttach and cleared in onDetach. onCreateView binds the
 * views and calls loadComponents, which starts a Handler countdown and fills the views. When the
 * countdown ends, or the OK button is tapped, ok() asks the host to close the bottom container.
 * onDestroy removes any pending countdown step.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;

public class CarFoundFragment extends Fragment {

    private MainCommunication mainCommunication;
    /**
     * Drives the auto-close countdown; the same instance schedules every tick, so one
     * removeCallbacksAndMessages call stops it.
     */
    private Handler closeFragmentHandler = new Handler();
    /**
     * Ticks left before auto-close. It is not reset in loadComponents, so a recreated view
     * continues from whatever count remains.
     */
    private int timeToClose = 6;

    @BindView(R.id.ivDriverPhoto)
    public ImageView ivDriverPhoto;

    @BindView(R.id.ivCarPhoto)
    public ImageView ivCarPhoto;

    @BindView(R.id.tvDriver)
    public TextView tvDriver;

    @BindView(R.id.tvCarInfo)
    public TextView tvCarInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host cast is checked here, so a host without MainCommunication fails as soon as the
        // fragment attaches rather than on first use.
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
        // Uses the host without a null check, which relies on onResume only running between
        // onAttach and onDetach.
        mainCommunication.centerAll();
    }

    public static CarFoundFragment newInstance() {
        CarFoundFragment fragment = new CarFoundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CarFoundFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the view. Binding must
        // happen before loadComponents because that method writes to the bound views.
        View view = inflater.inflate(R.layout.fragment_car_found, container, false);
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {

        // Clears any countdown already queued, so recreating the view does not run two countdowns
        // at once.
        if (closeFragmentHandler != null) {closeFragmentHandler.removeCallbacksAndMessages(null);}
        closeFragmentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace from 6: the ticks at 1 to 6 seconds count 6 down to 0, and the tick at 7
                // seconds sees 0 and calls ok(). Auto-close therefore happens about 7 seconds
                // after the view is built.
                if (timeToClose == 0) {
                    // Drops anything still queued so ok() runs only once per countdown.
                    if(closeFragmentHandler != null) {closeFragmentHandler.removeCallbacksAndMessages(null);}
                    ok();
                } else {
                    timeToClose--;
                    closeFragmentHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // With no selected order the views keep their layout defaults, but the countdown still
        // runs.
        if (Storage.getSelectedOrder() != null) {

            // The roof label is always shown; ": " and the number are appended only when a number
            // exists. For example, roof number 17 gives the roof_no text followed by ": 17".
            String roof = getString(R.string.roof_no);
            if (Storage.getSelectedOrder().getCarRoofNumber() != null) {
                roof += ": " + Storage.getSelectedOrder().getCarRoofNumber();
            }
            tvDriver.setText(roof);

            String carInfo = "";
            // The whole line depends only on the manufacturer being non-null. For example, make A,
            // model B and colour red give "A B - " plus the car_color text plus ": red".
            if (Storage.getSelectedOrder().getCarManufacturer() != null) {
                carInfo += Storage.getSelectedOrder().getCarManufacturer() + " " +
                        Storage.getSelectedOrder().getCarModel() + " - " + getString(R.string.car_color) + ": " +
                        Storage.getSelectedOrder().getCarColor();
            }
            tvCarInfo.setText(carInfo);

            // Photos load only for a non-null, non-empty file name. Both photos use the same base
            // URL, with the file name as the path and the session token as a query parameter.
            if (Storage.getSelectedOrder().getPhotoDriver() != null &&
                    !Storage.getSelectedOrder().getPhotoDriver().isEmpty()) {
                Glide.with(getActivity())
                        .load(ConstMain.showDriverPictureURL + "/" + Storage.getSelectedOrder().getPhotoDriver() + "?token=" + Config.getToken())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).centerInside().dontAnimate())
                        .into(ivDriverPhoto);
            }
            if (Storage.getSelectedOrder().getPhotoCar() != null &&
                    !Storage.getSelectedOrder().getPhotoCar().isEmpty()) {
                Glide.with(getActivity())
                        .load(ConstMain.showDriverPictureURL + "/" + Storage.getSelectedOrder().getPhotoCar() + "?token=" + Config.getToken())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).centerInside().dontAnimate())
                        .into(ivCarPhoto);
            }
        }
    }

    @OnClick(R.id.btnOk)
    public void ok() {
        // Shared by the OK button and the end of the countdown. It dereferences the host, so it
        // must not run after onDetach.
        mainCommunication.closeBottomContainer(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so a queued tick cannot call ok() after the fragment is gone and
        // mainCommunication has been cleared.
        if (closeFragmentHandler != null) {closeFragmentHandler.removeCallbacksAndMessages(null);}
    }
}
