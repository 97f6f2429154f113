package com.cylanor.client.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;
import com.cylanor.client.R;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.RouteFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.rest.GeocoderManager;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, MainCommunication {

    private GoogleMap map;
    private int actualRequest = 0;
    private Calendar calendarTerm = Calendar.getInstance();
    /**
     * optionTerm 1 is the default. Any other value makes point B mandatory before ordering.
     */
    private int optionTerm = 1;
    /**
     * Set from the attribute screen result.
     */
    private String CLIENT_COMMENT = "";

    @BindView(R.id.rlConnectionPanel) public RelativeLayout rlConnectionPanel;

    @BindView(R.id.fabCenterAll) public FloatingActionButton fabCenterAll;
    @BindView(R.id.rlAddressProposed1) public RelativeLayout rlAddressProposed1;
    @BindView(R.id.tvAddressProposed1) public TextView tvAddressProposed1;
    @BindView(R.id.rlAddressProposed2) public RelativeLayout rlAddressProposed2;
    @BindView(R.id.tvAddressProposed2) public TextView tvAddressProposed2;

    /**
     * Both rows are hidden and cleared first, so an empty list leaves both hidden. One entry shows
     * only row 1. Two or more show the first two, and the rest are ignored.
     */
    private void updatePickupPlacesProposed() {
        Log.i("TAG_POSITION", "updatePickupPlacesProposed 1");
        rlAddressProposed1.setVisibility(View.GONE);
        rlAddressProposed2.setVisibility(View.GONE);
        tvAddressProposed1.setText("");
        tvAddressProposed2.setText("");
        if (placeDestinations.size() > 1) {
            Log.i("TAG_POSITION", "updatePickupPlacesProposed 2");
            rlAddressProposed1.setVisibility(View.VISIBLE);
            rlAddressProposed2.setVisibility(View.VISIBLE);

            PlaceDestination placeDestination = getPlaceDestination(0);
            if (placeDestination != null) {
                tvAddressProposed1.setText(placeDestination.getAddressCity() + ", " + placeDestination.getAddressStreet());
            }

            PlaceDestination placeDestination2 = getPlaceDestination(1);
            if (placeDestination2 != null) {
                tvAddressProposed2.setText(placeDestination2.getAddressCity() + ", " + placeDestination2.getAddressStreet());
            }
        }
        else if (placeDestinations.size() == 1) {
            Log.i("TAG_POSITION", "updatePickupPlacesProposed 3");
            rlAddressProposed1.setVisibility(View.VISIBLE);
            rlAddressProposed2.setVisibility(View.GONE);

            PlaceDestination placeDestination = getPlaceDestination(0);
            if (placeDestination != null) {
                tvAddressProposed1.setText(placeDestination.getAddressCity() + ", " + placeDestination.getAddressStreet());
            }
        }
    }

    @OnClick(R.id.carsChooseTaxi)
    public void carsChooseTaxi() {

        int destinationRequired = Config.getDestinationRequired();
        // A destination is required when the config value is 1, or when optionTerm is not 1.
        // Without point B the search opens instead of continuing.
        if ((destinationRequired == 1 && getPointLocationB() == null)
                || (getOptionTerm() != 1 && getPointLocationB() == null)) {
            searchPoint(false);
        }
        else {

            // creditOk is true only when a car is selected and that car requires a card.
            boolean creditOk = false;
            if (selectedCar != null) {
                creditOk = selectedCar.isCreditCardRequired();
            }

            // fixed-price cars can only be paid by card ("e")
            if (creditOk) {
                Payment selectedPayment = Storage.getSelectedPayment();
                // With no stored payment the click is ignored silently.
                if (selectedPayment == null) {
                    return;
                }
                // The code is compared case-insensitively, so "E" is accepted as well.
                if (!selectedPayment.getCode().equalsIgnoreCase("e")) {
                    Utils.showAlertDialog(MainActivity.this, getString(R.string.payment_by_card_only),
                            getString(R.string.select_credit_card_for_fix_price),
                            getString(R.string.back), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                            true,
                            getString(R.string.go_to_payment_list), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(MainActivity.this, PaymentsActivity.class);
                                    // Result code 5555 is handled in onActivityResult, which
                                    // refreshes the selected payment.
                                    startActivityForResult(i, 5555);
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
            }

            // Reached only after the destination and payment checks pass.
            setMode(4);

        }
    }


    @OnClick(R.id.manualPointA)
    public void manualPointA() {
        backToPreviewIfTwoMarkers();
    }

    @OnClick(R.id.setAddressProposed1AsDestination)
    public void setAddressProposed1AsDestination() {
        PlaceDestination placeDestination = getPlaceDestination(0);
        if (placeDestination != null) {
            updatePointBFromPlaceDestination(placeDestination);
        }
    }

    @OnClick(R.id.setAddressProposed2AsDestination)
    public void setAddressProposed2AsDestination() {
        PlaceDestination placeDestination = getPlaceDestination(1);
        if (placeDestination != null) {
            updatePointBFromPlaceDestination(placeDestination);
        }
    }

    /**
     * Point B is created if missing and then overwritten from the place. A null place still
     * redraws the route with the existing B.
     */
    private void updatePointBFromPlaceDestination(PlaceDestination placeDestination) {

        if (pointLocationB == null) {
            pointLocationB = new PointLocation();
        }

        if (placeDestination != null) {
            pointLocationB.setPlaceId(placeDestination.getPlaceId());

            pointLocationB.setAddressStreet(placeDestination.getAddressStreet());
            pointLocationB.setAddressCity(placeDestination.getAddressCity());

            pointLocationB.setLatitude(placeDestination.getLatitude());
            pointLocationB.setLongitude(placeDestination.getLongitude());
        }

        // Both markers are removed before the polyline is rebuilt. The argument is -1 when an
        // order is selected and 3 otherwise.
        removeMaker(false);
        removeMaker(true);

        if (Storage.getSelectedOrder() != null) {
            createPolylineFromPoints(-1);
        }
        else {
            createPolylineFromPoints(3);
        }

        checkDestinationRequired();
        updateRouteFragment();

    }

    /**
     * Returns null when the index is beyond the list. For example, with one entry, index 1 gives
     * null.
     */
    private PlaceDestination getPlaceDestination(int location) {
        if (placeDestinations.size() >= location + 1) {
            return placeDestinations.get(location);
        }
        return null;
    }

    /**
     * This holds the built route. While it is null, no encoded route is sent with the car search.
     */
    private PolylineOptions globalPolylineOptions;


    private void searchProposedCars() {

        Payment selectedPayment = Storage.getSelectedPayment();

        if (selectedPayment == null) {
            // With no payment selected, the payment list is requested over the socket and the
            // search is aborted with a toast.
            SocketManager.getInstance(this).getPayments();

            Utils.showToast(this, getString(R.string.payment_not_selected));
            return;
        }

        String paymentCode = selectedPayment.getCode();

        String SELECTED_ATTRIBUTES_STR = "";
        // The attributes are joined with commas in HashSet order, which is not fixed. For example,
        // {"a","b"} may become "a,b" or "b,a". An empty set is sent as "NO".
        for (String attr : SELECTED_ATTRIBUTES) {
            if (!SELECTED_ATTRIBUTES_STR.isEmpty()) {
                SELECTED_ATTRIBUTES_STR += ",";
            }
            SELECTED_ATTRIBUTES_STR += attr;
        }
        if (SELECTED_ATTRIBUTES_STR.isEmpty()) { SELECTED_ATTRIBUTES_STR = "NO"; }

        // A missing point is sent as coordinates 0,0.
        double latitudeA = 0;
        double longitudeA = 0;
        if (pointLocationA != null) {
            latitudeA = pointLocationA.getLatitude();
            longitudeA = pointLocationA.getLongitude();
        }
        double latitudeB = 0;
        double longitudeB = 0;
        if (pointLocationB != null) {
            latitudeB = pointLocationB.getLatitude();
            longitudeB = pointLocationB.getLongitude();
        }

        // The route is sent in encoded polyline form. The string stays empty until a route exists.
        String encodedRoutePoints = "";
        if (globalPolylineOptions != null) {
            encodedRoutePoints = PolyUtil.encode(globalPolylineOptions.getPoints());
        }

        // When optionTerm is 1 the time comes from getCalendarTerm(). Otherwise it comes from
        // calendarTerm directly.
        String time = ConstMain.sdf.format(getCalendarTerm().getTime());
        if (optionTerm != 1) {
            time = ConstMain.sdf.format(calendarTerm.getTime());
        }
        // The old proposals are cleared and the list redrawn before the socket request, so stale
        // cars are not shown while waiting.
        Storage.proposedCars.clear();
        updateProposedCars();

        SocketManager.getInstance(this).getProposedCars(time, TOTAL_DISTANCE, TOTAL_DURATION, latitudeA, longitudeA, latitudeB, longitudeB, paymentCode,
                encodedRoutePoints, SELECTED_ATTRIBUTES_STR);
    }



    /**
     * These are the attributes chosen on screen 7777 and are sent with the car search.
     */
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    private int TOTAL_DURATION = 0;
    private int TOTAL_DISTANCE = 0;

    private CarProposed selectedCar = null;

    private int MODE = 0;

    private PointLocation pointLocationA;
    private PointLocation pointLocationB;
    private ArrayList<PlaceDestination> placeDestinations = new ArrayList<>();

    private boolean DONT_SHOW_PICKUP = false;

    private AlertDialog regionDialog = null;

    private void pickupTimeCheck(int pickupTime) {
        // regionDialog is assigned only here and never cleared, so the dialog is built and shown
        // at most once per activity instance. Pickup times below 100 never show it.
        if (regionDialog == null) {
            if (pickupTime >= 100) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Confirming sets DONT_SHOW_PICKUP and resets state before closing the
                            // dialog.
                            DONT_SHOW_PICKUP = true;
                            resetAll(false, false, false);
                            dialog.dismiss();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.does_not_operate1) + " " + getString(R.string.app_name) + " " + getString(R.string.does_not_operate2))
                        .setPositiveButton(getString(R.string.ok), listener);
                regionDialog = builder.create();
                regionDialog.show();
            }
        }
    }

    public void updateConnectionGUI() {
        // A null socket counts as disconnected and shows the panel.
        boolean ok = (SocketManager.getInstance(this).getSocket() != null) ? SocketManager.getInstance(this).getSocket().connected() : false;
        if (ok) {
            rlConnectionPanel.setVisibility(View.GONE);
        }
        else {
            rlConnectionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This only ever shows the button, never hides it. It requires a GPS fix, mode 0, a created
     * user marker, point A off 0,0, and point A more than 20 m from the GPS fix.
     */
    private void checkIfCenterShouldBeVisible() {
        if (Storage.gpsLocation != null) {
            if (pointLocationA != null) {
                if (MODE == 0) {
                    if (USER_MARKER_CREATED) {
                        if (pointLocationA.getLatitude() != 0 && pointLocationA.getLongitude() != 0) {
                            double distance = Utils.getDistanceInMetersBetweenLocations(pointLocationA.getLatitude(), pointLocationA.getLongitude(), Storage.gpsLocation.getLatitude(), Storage.gpsLocation.getLongitude());
                            if (distance > 20) {
                                fabCenterAll.show();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateAddressByGeocoder(final PointLocation pointLocation, final boolean updateOnlyStreetField) {
        updateConnectionGUI();

        if (pointLocation != null) {
            // The geocoding provider is chosen by Const.CORPO. "joemaxi" uses Google and every
            // other value uses Mapbox.
            if (Const.CORPO.equalsIgnoreCase("joemaxi")) {
                Utils.showLog("GEOCODING - GOOGLE");
                if (pointLocation != null) {
                    GeocoderManager manager = new GeocoderManager(this, null, pointLocation, updateOnlyStreetField);
                    try {
                        manager.getAddress("https://maps.google.com/maps/api/geocode/json?address="
                                + Double.toString(pointLocation.getLatitude()) + ","
                                + Double.toString(pointLocation.getLongitude()) + "&key="
                                + getString(R.string.google_maps_key));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                Utils.showLog("GEOCODING - MAPBOX");
                MapboxGeocoding.builder()
                        .accessToken(getString(R.string.mapbox_geocoding))
                        .query(Point.fromLngLat(pointLocation.getLongitude(), pointLocation.getLatitude()))
                        .build()
                        .enqueueCall(new Callback<GeocodingResponse>() {
                            @Override
                            public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                                List<CarmenFeature> features = response.body().features();
                                if (features.size() > 0) {
                                    CarmenFeature feature = features.get(0);
                                    try {
                                        String number = feature.address();
                                        // A leading "Ulica " is stripped from the street name
                                        // before it is stored.
                                        String street = feature.text().replace("Ulica ", "");
                                        String city = "";
                                        // The city comes from the last context entry whose id
                                        // contains "place". It stays empty if no entry matches.
                                        for (int i = 0; i < feature.context().size(); i++) {
                                            CarmenContext context = feature.context().get(i);
                                            if (context.id().contains("place")) {
                                                city = context.text();
                                            }
                                        }
                                        // A zero latitude or longitude is treated as no position,
                                        // so the geocoded address is dropped and the point is left
                                        // unchanged.
                                        if (pointLocation.getLatitude() != 0 && pointLocation.getLongitude() != 0) {
                                            // The house number is appended only when present. For
                                            // example, street "Main" with number "5" gives "Main
                                            // 5", and a null number gives "Main".
                                            String streetWithNumber = (number != null && !number.isEmpty()) ? street + " " + number : street;
                                            pointLocation.setAddressStreet(streetWithNumber);
                                            pointLocation.setAddressCity(city);
                                            // The place id is cleared because the address now
                                            // comes from reverse geocoding, not from a picked
                                            // place.
                                            pointLocation.setPlaceId("");
                                            // With updateOnlyStreetField set, the marker is not
                                            // touched, but the route header is still refreshed.
                                            if (!updateOnlyStreetField) {
                                                updateGeocodedMarker(pointLocation);
                                            }
                                            updateRouteFragment();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    // No features yields the unknown-address text, with an empty
                                    // city.
                                    try {
                                        String unknownAddress = getString(R.string.unknown_address);
                                        if (pointLocation.getLatitude() != 0 && pointLocation.getLongitude() != 0) {
                                            pointLocation.setAddressStreet(unknownAddress);
                                            pointLocation.setAddressCity("");
                                            pointLocation.setPlaceId("");
                                            if (!updateOnlyStreetField) {
                                                updateGeocodedMarker(pointLocation);
                                            }
                                            updateRouteFragment();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    private boolean USER_MARKER_CREATED = false;

    private void getCallPermission() {
        // Below Android M nothing is requested. On M and above, CALL_PHONE is requested under 3333
        // when not granted, and a grant leads to callToDriver in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            List<String> permissionsNeeded = new ArrayList<>();

            if (addPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            }
            else {
                permissionsNeeded.add("Call Phone");
            }

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    String message = getString(R.string.need_permission_for);
                    String permissionName = permissionsNeeded.get(0);
                    message += " " + permissionName;
                    for (int i = 1; i < permissionsNeeded.size(); i++) {
                        message = message + ", " + permissionsNeeded.get(i);
                    }
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 3333);
                    return;
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 3333);
                return;
            }
        }
    }


    private void getPermission() {
        // Requests any missing network and location permissions under 2222. Both branches request
        // the same list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            List<String> permissionsNeeded = new ArrayList<>();

            if (addPermission(permissionsList, Manifest.permission.INTERNET)) {

            }
            else {
                permissionsNeeded.add("Internet");
            }


            if (addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE)) {

            }
            else {
                permissionsNeeded.add("Access Network State");
            }


            if (addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            }
            else {
                permissionsNeeded.add("Access Coarse Location");
            }

            if (addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            }
            else {
                permissionsNeeded.add("Access Fine Location");
            }


            if (addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE)) {
            }
            else {
                permissionsNeeded.add("Access WIFI state");
            }

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    String message = getString(R.string.need_permission_for);
                    String permissionName = permissionsNeeded.get(0);
                    message += " " + permissionName;
                    for (int i = 1; i < permissionsNeeded.size(); i++) {
                        message = message + ", " + permissionsNeeded.get(i);
                    }
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2222);
                    return;
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2222);
                return;
            }
        }
    }

    /**
     * The permission is added to the list whenever it is not yet granted. Returns false only when
     * it is not granted and no rationale should be shown. Returns true when it is granted or when
     * a rationale applies.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2222) {

            // The map is prefilled with GRANTED for every permission, so any permission absent
            // from the result arrays counts as granted. Only entries actually returned overwrite
            // the defaults.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // Any denied network permission finishes the activity. If network is granted but a
            // location permission is denied, location updates are not started and the activity
            // stays open.
            if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED ) {

                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    startLocationUpdates();

                }
            } else {
                Toast.makeText(this, getString(R.string.some_permissions_are_not_available), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
        else if (requestCode == 3333) {

            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // A grant places the call right away. A denial only shows a toast and keeps the
            // activity open.
            if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                callToDriver();
            }
            else {
                Toast.makeText(this, getString(R.string.some_permissions_are_not_available), Toast.LENGTH_SHORT).show();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        if (requestCode == 8734) {
            if (resultCode == RESULT_OK) {

                // "setOnMap" means the user went back to picking on the map. That returns to mode
                // 0 for point A, and for point B to mode 9 with a selected order or mode 1 without
                // one.
                boolean setPointOnMapIsBackButton = data.getBooleanExtra("setOnMap", false);
                boolean pointA = data.getBooleanExtra("pointA", true);
                if (setPointOnMapIsBackButton) {
                    if (pointA) {
                        setMode(0);
                    }
                    else {
                        if (Storage.getSelectedOrder() != null) {
                            setMode(9);
                        }
                        else {
                            setMode(1);
                        }
                    }
                    return;
                }

                pointLocationA = data.getParcelableExtra("pointLocationA");
                pointLocationB = data.getParcelableExtra("pointLocationB");
                removeMaker(false);
                removeMaker(true);

                if (Storage.getSelectedOrder() != null) {
                    createPolylineFromPoints(-1);
                }
                else {
                    createPolylineFromPoints(3);
                }
            }
            // Runs for every result of 8734 except the setOnMap early return, including cancelled
            // results.
            checkDestinationRequired();
            updateRouteFragment();
        }
        else if (requestCode == 6666) {
            if(resultCode == RESULT_OK){
                // Missing extras give optionTerm 0 and a calendar set to epoch millisecond 0.
                optionTerm = data.getIntExtra("optionTerm", 0);
                calendarTerm.setTimeInMillis(data.getLongExtra("calendarTermTimeInMillis", 0));
            }

            // The search runs whether or not the term screen returned OK. On cancel the previous
            // term is kept.
            DialogManager.showProgressFragmentDialog(this);
            searchProposedCars();
        }
        else if (requestCode == 7777) {
            if(resultCode == RESULT_OK){

                String[] selectedAttributes = data.getStringArrayExtra("selectedAttributes");
                // The attribute set is replaced, not merged. Duplicate names collapse into one
                // entry.
                SELECTED_ATTRIBUTES = new HashSet<String>(Arrays.asList(selectedAttributes));

                CLIENT_COMMENT = data.getStringExtra("comment");
            }

            // The search re-runs whatever the result code was.
            searchProposedCars();
        }
        else if (requestCode == 5555) {
            updateSelectedPayment();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void updateProposedCars() {
        // Sorting runs before the fragment refresh so the list shows the new order. This also
        // hides any progress dialog.
        sortProposedCarsBySelected();

        Fragment f = fragmentFind(R.id.fContainerCars);
        if (f != null) {
            if (f instanceof CarsFragment) {
                ((CarsFragment)f).updateData();
            }
        }
        refreshMap();

        DialogManager.hideProgressDialog();
    }


    public void updateRouteFragment() {
        Fragment f = fragmentFind(R.id.fHeader);
        if (f != null) {
            if (f instanceof RouteFragment) {
                ((RouteFragment)f).updateData();
            }
        }
    }

    private void cropFile(Uri sourceUri, int requestCode) {
        // The request code is kept in actualRequest because UCrop starts with its own request
        // code.
        actualRequest = requestCode;

        try {
            // The crop output goes to a temp file in the cache directory. If the file cannot be
            // created, the crop is not started.
            File file = File.createTempFile("tmp_img", null, getCacheDir());
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            options.setToolbarTitle("");
            options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
            options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            // The output is a square JPEG of at most 400 by 400 pixels.
            options.withMaxResultSize(400, 400);

            UCrop.of(sourceUri, Uri.fromFile(file))
                    .withAspectRatio(1, 1)
                    .withOptions(options)
                    .start(this);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
