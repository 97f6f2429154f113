/*
 * Fills the driver panel from the order in Storage.getSelectedOrder(): driver name and read-only
 * rating, driver and car photos fetched with Glide, roof number, vehicle text and the call button.
 * The host activity must implement MainCommunication; onAttach stores it and throws otherwise, and
 * close and call delegate to it. All view filling happens once in onCreateView through
 * loadComponents. A later change of the selected order therefore shows only after the view is
 * rebuilt, or, for rating and name, when updateDriver is called again.
 */
package com.cylanor.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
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

public class DriverFragment extends Fragment {

    @BindView(R.id.tvDriver)
    public TextView tvDriver;

    @BindView(R.id.tvCarInfo)
    public TextView tvCarInfo;

    @BindView(R.id.tvDriverName)
    public TextView tvDriverName;

    @BindView(R.id.btnCall)
    public Button btnCall;

    @BindView(R.id.ivDriverPhoto)
    public ImageView ivDriverPhoto;

    @BindView(R.id.ivCarPhoto)
    public ImageView ivCarPhoto;

    @BindView(R.id.acrbRateDriver)
    public AppCompatRatingBar acrbRateDriver;

    private MainCommunication mainCommunication;

    public DriverFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment reads everything it shows from Storage.
     */
    public static DriverFragment newInstance() {
        DriverFragment fragment = new DriverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver, container, false);
        // Views must be bound before loadComponents writes to them.
        ButterKnife.bind(this, view);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view) {
        // RATE DRIVER
        updateDriver();
        // DRIVER PICTURE
        if ( Storage.getSelectedOrder() != null) {
            // Photos are loaded only for a non-null, non-empty value; otherwise the ImageView
            // keeps its layout content.
            if (Storage.getSelectedOrder().getPhotoDriver() != null) {
                if (!Storage.getSelectedOrder().getPhotoDriver().isEmpty()) {
                    // The URL is the shared picture base, a slash, the photo value and the session
                    // token as a query parameter; DiskCacheStrategy.ALL keeps the image in Glide's
                    // disk cache, and dontAnimate shows it without a fade.
                    Glide.with(getActivity())
                            .load(ConstMain.showDriverPictureURL + "/" + Storage.getSelectedOrder().getPhotoDriver() + "?token=" + Config.getToken())
                            .apply(new RequestOptions()
                                    .centerInside()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate())
                            .into(ivDriverPhoto);
                }
            }
            // CAR PICTURE
            if ( Storage.getSelectedOrder().getPhotoCar() != null) {
                if (!Storage.getSelectedOrder().getPhotoCar().isEmpty()) {
                    // Car photos use the same base URL and token as driver photos, differing only
                    // in the photo value.
                    Glide.with(getActivity())
                            .load(ConstMain.showDriverPictureURL + "/" + Storage.getSelectedOrder().getPhotoCar() + "?token=" + Config.getToken())
                            .apply(new RequestOptions()
                                    .centerInside()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate())
                            .into(ivCarPhoto);
                }
            }
            // CALL
            if ( Storage.getSelectedOrder().getCarDriverPhone() != null) {
                // The button stays enabled only when a non-empty phone number exists; call()
                // repeats the same checks before asking the host to dial.
                if (Storage.getSelectedOrder().getCarDriverPhone().isEmpty()) {
                    btnCall.setEnabled(false);
                }
            } else
                btnCall.setEnabled(false);
            // DRIVER
            String roof = getString(R.string.roof_no);
            // Without a roof number the label is the bare roof string; with one it becomes that
            // string, a colon and the number.
            if ( Storage.getSelectedOrder().getCarRoofNumber() != null)
                roof = getString(R.string.roof_no) + ": " + Storage.getSelectedOrder().getCarRoofNumber();
            tvDriver.setText(roof);
            // VEHICLE
            String info = "";
            // Vehicle text is built only when a manufacturer is present, as manufacturer, model, a
            // dash and the colour label; otherwise it stays empty.
            if ( Storage.getSelectedOrder().getCarManufacturer() != null)
                info = Storage.getSelectedOrder().getCarManufacturer() + " " + Storage.getSelectedOrder().getCarModel() + " - "
                        + getString(R.string.car_color) + ": " + Storage.getSelectedOrder().getCarColor();
            tvCarInfo.setText(info);

            String callTo = getString(R.string.call_to);
            if ( Storage.getSelectedOrder().getCarRoofNumber() != null)
                callTo = getString(R.string.call_to) + " " + Storage.getSelectedOrder().getCarDriverName();
            btnCall.setText(callTo);
        } else
            btnCall.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recentres the host on each resume; this relies on onAttach having set mainCommunication.
        mainCommunication.centerAll();
    }

    public void updateDriver() {
        // Disabled so the bar only displays the rating and the user cannot change it.
        acrbRateDriver.setEnabled(false);
        if ( Storage.getSelectedOrder() != null) {
            // The stored rating is divided by ten before display; a value of zero or less leaves
            // the bar at its layout default.
            if ( Storage.getSelectedOrder().getDriverCurrentRating() > 0) {
                float rating = Storage.getSelectedOrder().getDriverCurrentRating() / 10;
                acrbRateDriver.setRating(rating);
            }
            tvDriverName.setText( Storage.getSelectedOrder().getCarDriverName());
        }
    }

    @OnClick(R.id.fabClose)
    public void close() {
        mainCommunication.closeBottomContainer(-1);
    }

    @OnClick(R.id.btnCall)
    public void call(){
        if(Storage.getSelectedOrder() != null)
            if(Storage.getSelectedOrder().getCarDriverPhone() != null)
                if(!Storage.getSelectedOrder().getCarDriverPhone().isEmpty())
                    mainCommunication.callToDriver();
    }
}
