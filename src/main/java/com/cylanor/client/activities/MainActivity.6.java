package com.cylanor.client.activities;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.cylanor.client.R;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.components.GPSLocationReceiver;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

/**
 * Map screen for picking an origin and a destination. MODE decides which overlays, buttons and
 * marker clicks are active, and the code uses values 0 to 9.
 */
public class MainActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        MainCommunication {

    @BindView(R.id.btnCancelDestination) public Button btnCancelDestination;
    @BindView(R.id.btnSaveDestination) public Button btnSaveDestination;
    @BindView(R.id.btnSaveOrigin) public Button btnSaveOrigin;
    @BindView(R.id.llDestinationButtons) public LinearLayout llDestinationButtons;
    @BindView(R.id.llOriginButtons) public LinearLayout llOriginButtons;
    @BindView(R.id.rlMarkerOriginPrecision) public RelativeLayout rlMarkerOriginPrecision;
    @BindView(R.id.rlMarkerDestinationPrecision) public RelativeLayout rlMarkerDestinationPrecision;
    @BindView(R.id.rlMarkerPrecise) public RelativeLayout rlMarkerPrecise;
    @BindView(R.id.rlSetDestinationSection) public RelativeLayout rlSetDestinationSection;

    boolean IS_MAP_READY = false;
    private boolean USER_MARKER_CREATED = false;
    /**
     * Screen mode, changed through setMode. Waiting cars refresh only below 8. Marker clicks are
     * handled only in modes 0, 1, 2, 3, 8 and 9.
     */
    private int MODE = 0;

    private GoogleMap map;

    private PointLocation pointLocationA;
    private PointLocation pointLocationB;

    private boolean MARKER_MOVING = false;
    private GPSLocationReceiver gpsLocationReceiver;

    private Marker taxiMarker;


    private CustomReceiver brUpdateRateDialog = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DialogManager.hideProgressDialog();

            resetAll(true, false,true);
        }
    };

    private CustomReceiver brUpdateGPSReceiverChanged = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkProvidersEnabled();
        }
    };


    private CustomReceiver brWaitingCars = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waiting cars are redrawn only while MODE is below 8, so in modes 8 and 9 this
            // broadcast does nothing.
            if (MODE < 8) {
                refreshWaitingCars();
            }
        }
    };

    private CustomReceiver brChangeSocketConnection = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionGUI();
        }
    };

    private CustomReceiver brUpdateUserDestinations = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            placeDestinations = intent.getParcelableArrayListExtra("placeDestinations");
            updatePickupPlacesProposed();

            updateConnectionGUI();
        }
    };


    private CustomReceiver brUpdateLoginParameters = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            enableExpandableList();
        }
    };

    private CustomReceiver brUpdateProposedCars = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateProposedCars();
        }
    };


    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i("TAG_POSITION","OnMapReady");
        map = googleMap;
        IS_MAP_READY = true;

        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException ex) {
            Log.e("MapsActivityRaw", "Can't find style.", ex);
        }

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click and skips the map's default marker behaviour.
                // Returning false lets that default run after the handling below.
                if (MODE == 0 || MODE == 1 || MODE == 2 || MODE == 3 || MODE == 8 || MODE == 9) {
                    if (marker != null) {
                        // Untagged markers are swallowed. Tagged ones fall through and return
                        // false.
                        if (marker.getTag() == null) {
                            return true;
                        } else if (marker.getTag() != null && marker.getTag() instanceof Integer) {
                            // Tags come from updatePointOnMap (0 for the origin, 1 for the
                            // destination) and updateTaxiMarker (100). The taxi tag matches
                            // neither branch, so it only gets the default behaviour.
                            int order = Integer.parseInt(marker.getTag().toString());
                            if (pointLocationA != null && pointLocationA.getMarker() != null && order == 0 &&
                                    (MODE == 0 || MODE == 1 || MODE == 2 || MODE == 3)) {
                                searchPoint(true);
                            }
                            if (pointLocationB != null && pointLocationB.getMarker() != null && order == 1) {
                                // A destination click in mode 8 moves the screen to mode 9 before
                                // searching the destination point.
                                if (MODE == 8) {
                                    setMode(9);
                                    searchPoint(false);
                                } else if (MODE == 9) {
                                    searchPoint(false);
                                } else {
                                    searchPoint(false);
                                }
                            }
                        }
                    }
                } else {
                    return true;
                }
                return false;
            }
        });

        // The start location is set up only once, and only while the socket is connected at the
        // time the map becomes ready.
        if (!USER_MARKER_CREATED) {
            if (pointLocationA == null) {
                pointLocationA = new PointLocation();
            }

            if ((SocketManager.getInstance(this).getSocket() != null && SocketManager.getInstance(this).getSocket().connected())) {
                setUpStartLocation();
            }
        }
    }

    public void setUpStartLocation() {

        // Below API 23 permissions are granted at install time. Either fine or coarse location is
        // enough to continue.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Once Storage.gpsLocation is set, this method does nothing, so repeated calls keep
            // the first position.
            if (Storage.gpsLocation == null) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider's cached fix is read. It is null when that provider has no
                // fix yet.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // Set before geocoding so a later onMapReady does not run the start-location setup
                // again.
                USER_MARKER_CREATED = true;
                // A stored user location takes priority over the device's last known fix.
                if (Storage.userLocation != null) {
                    updateGeocoding(0, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());
                } else {
                    if (location != null) {
                        // Only latitude and longitude are copied. The provider string marks the
                        // location as coming from the last known fix.
                        Location newLocation = new Location("PROVIDER_LAST_KNOWN_LOCATION");
                        newLocation.setLatitude(location.getLatitude());
                        newLocation.setLongitude(location.getLongitude());
                        Storage.gpsLocation = newLocation;
                        Storage.userLocation = Storage.gpsLocation;
                        updateGeocoding(0, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());

                    } else {
                        // With no fix at all the map falls back to Const.MAP_DEFAULT_CENTER_POINT,
                        // and geocoding is requested with code 1 instead of 0.
                        Location defaultLocation = new Location("PROVIDER_DEFAULT_POINT");
                        defaultLocation.setLatitude(Const.MAP_DEFAULT_CENTER_POINT.latitude);
                        defaultLocation.setLongitude(Const.MAP_DEFAULT_CENTER_POINT.longitude);
                        Storage.gpsLocation = defaultLocation;
                        Storage.userLocation = Storage.gpsLocation;
                        updateGeocoding(1, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());
                    }
                }
            }
        } else {
            getPermission();
        }
    }


    private void startMoveMarker() {
        MARKER_MOVING = true;
        updateButtonsWhileMarkerMoves();
    }

    /**
     * Clearing the camera-idle listener makes the stop run once per drag. The point under the
     * camera centre is then geocoded with code 3.
     */
    private void stopMoveMarker() {
        if (map != null) {
            map.setOnCameraIdleListener(null);
            MARKER_MOVING = false;
            updateButtonsWhileMarkerMoves();
            updateGeocoding(3, map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
        }
    }

    /**
     * While the map is dragged, the save and cancel buttons are disabled so a position that is
     * still changing cannot be saved.
     */
    public void updateButtonsWhileMarkerMoves() {

        if (MARKER_MOVING) {
            btnSaveOrigin.setBackground(ContextCompat.getDrawable(this, R.drawable.disabled_round_button));
            btnSaveDestination.setBackground(ContextCompat.getDrawable(this, R.drawable.disabled_round_button));
            btnCancelDestination.setBackground(ContextCompat.getDrawable(this, R.drawable.disabled_round_button));
            btnSaveOrigin.setEnabled(false);
            btnSaveDestination.setEnabled(false);
            btnCancelDestination.setEnabled(false);
        } else {
            btnSaveOrigin.setBackground(ContextCompat.getDrawable(this, R.drawable.default_round_button));
            btnSaveDestination.setBackground(ContextCompat.getDrawable(this, R.drawable.default_round_button));
            btnCancelDestination.setBackground(ContextCompat.getDrawable(this, R.drawable.default_round_button));
            btnSaveOrigin.setEnabled(true);
            btnSaveDestination.setEnabled(true);
            btnCancelDestination.setEnabled(true);
        }
    }


    /**
     * Every receiver registered here must be released in unregisterBroadcast, or it keeps a
     * reference to this activity.
     */
    private void registerBroadcast() {

        brUpdateLoginParameters.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_LOGIN_PARAMETERS));
        brUpdateProfile.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_PROFILE));
        brChangeSocketConnection.register(this, new IntentFilter(ConstMain.BROADCAST.CHANGE_SOCKET_CONNECTION));
        brUpdatePickUpTime.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_PICK_UP_TIME));
        brWaitingCars.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_CARS_WAITING));
        brOrderSync.register(this, new IntentFilter(ConstMain.BROADCAST.ORDER_SYNC));
        brUpdatePayments.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_PAYMENTS));
        brInfoAboutVersion.register(this, new IntentFilter(ConstMain.BROADCAST.INFO_ABOUT_VERSION));
        brUpdateRateDialog.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_RATE_DRIVER));
        brUpdateGPSReceiverChanged.register(this, new IntentFilter(ConstMain.BROADCAST.GPS_RECEIVER_CHANGED));
        brUpdateOrderLocation.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_ORDER_LOCATION));
        brUpdateUserDestinations.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_USER_DESTINATIONS));
        brUpdateProposedCars.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_PROPOSED_CARS));

        gpsLocationReceiver = new GPSLocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // System broadcast sent when location providers are turned on or off.
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(gpsLocationReceiver, intentFilter);
    }

    private void unregisterBroadcast() {

        brUpdateLoginParameters.unregister(this);
        brUpdateProfile.unregister(this);
        brChangeSocketConnection.unregister(this);
        brUpdatePickUpTime.unregister(this);
        brWaitingCars.unregister(this);
        brOrderSync.unregister(this);
        brUpdatePayments.unregister(this);
        brInfoAboutVersion.unregister(this);
        brUpdateRateDialog.unregister(this);
        brUpdateGPSReceiverChanged.unregister(this);
        brUpdateOrderLocation.unregister(this);
        brUpdateUserDestinations.unregister(this);
        brUpdateProposedCars.unregister(this);

        // The field is never cleared, so this pass must follow a registerBroadcast. Android throws
        // IllegalArgumentException when a receiver is unregistered twice.
        if (gpsLocationReceiver != null) {
            unregisterReceiver(gpsLocationReceiver);
        }
    }

    @Override
    public void updateGeocodedMarker(PointLocation pointLocation) {
        Log.i("TAG_POSITION", "updateGeocodedMarker 1");
        // Mode 0 replaces the origin, and modes 1 and 9 replace the destination. In other modes
        // neither point changes, but the route fragment is still refreshed.
        if(MODE == 0){
            // The old map marker is removed before the point object is overwritten, so it is not
            // left on the map without a reference.
            removeMaker(false);
        } else if(MODE == 1 || MODE == 9){
            removeMaker(true);
        }


        Log.i("TAG_POSITION", "updateGeocodedMarker 2");

        if (MODE == 0) {
            pointLocationA = pointLocation;
        } else if (MODE == 1 || MODE == 9) {
            pointLocationB = pointLocation;
        }

        if (MODE == 0) {
            Log.i("TAG_POSITION", "updateGeocodedMarker 3");
            createOriginStaticMarker();
        } else if ( MODE == 1) {
            createDestinationStaticMarker();
        } else if (MODE == 9) {
            createDestinationStaticMarker();
        }

        updateRouteFragment();
    }

    /**
     * The progress dialog is shown first. If either point is missing, the route is cleared and
     * proposed cars are searched instead. A newMode of 0 or below keeps the current mode.
     */
    public void createPolylineFromPoints(int newMode) {
        DialogManager.showProgressFragmentDialog(this);
        if (map != null) {
            if (pointLocationA == null || pointLocationB == null) {
                removePolylineWithData();
                searchProposedCars();
                if (newMode > 0) {
                    setMode(newMode);
                }
                return;
            }
            Utils.getPolyline(this, pointLocationA, pointLocationB, newMode);
        }
    }

    private void createPreciseMarker() {
        if (MODE == 4) {
            if (pointLocationA != null) {
                rlMarkerPrecise.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deletePreciseMarker() {
        rlMarkerPrecise.setVisibility(View.GONE);
    }

    /**
     * Shows the origin pin overlay, then hides the destination overlay and clears map markers, so
     * only one static overlay is visible.
     */
    private void createOriginStaticMarker() {

        // In modes 0 to 2 the destination section stays visible until a destination exists. After
        // that the origin buttons are shown instead.
        if (MODE == 0 || MODE == 1 || MODE == 2) {
            if (pointLocationB == null) {
                rlSetDestinationSection.setVisibility(View.VISIBLE);
                llOriginButtons.setVisibility(View.GONE);
            } else {
                rlSetDestinationSection.setVisibility(View.GONE);
                llOriginButtons.setVisibility(View.VISIBLE);
            }
        }

        Log.i("TAG_POSITION", "MARKER CREATE 0");
        if (pointLocationA != null) {
            Log.i("TAG_POSITION", "MARKER CREATE 1");
            if (pointLocationA.getAddressStreet() != null) {
                Log.i("TAG_POSITION", "MARKER CREATE 2");
                // A coordinate of exactly 0 is treated as unset, so the pin is shown only for a
                // geocoded point with a street.
                if (pointLocationA.getLatitude() != 0 && pointLocationA.getLongitude() != 0) {
                    Log.i("TAG_POSITION", "MARKER CREATE 3");
                    rlMarkerOriginPrecision.setVisibility(View.VISIBLE);
                }
            }
        }

        deleteDestinationStaticMarker();
        removeAllMarkers();
    }

    private void deleteOriginStaticMarker() {
        Log.i("TAG_POSITION", "MARKER DELETE");
        rlMarkerOriginPrecision.setVisibility(View.GONE);
    }

    /**
     * The destination overlay is shown when the destination has a non-empty street and non-zero
     * coordinates. Otherwise the same test is applied to the origin, so the overlay can appear
     * with only an origin set.
     */
    private void createDestinationStaticMarker() {

        if (MODE == 2 || MODE == 0) {
            if (pointLocationB == null) {
                rlSetDestinationSection.setVisibility(View.VISIBLE);
            } else {
                rlSetDestinationSection.setVisibility(View.GONE);
            }
        } else if (MODE == 1) {
            llDestinationButtons.setVisibility(View.VISIBLE);
        }

        if (pointLocationB != null) {
            if (pointLocationB.getAddressStreet() != null) {
                if (pointLocationB.getLatitude() != 0 && pointLocationB.getLongitude() != 0 && !pointLocationB.getAddressStreet().isEmpty()) {
                    rlMarkerDestinationPrecision.setVisibility(View.VISIBLE);
                } else if (pointLocationA != null && pointLocationA.getAddressStreet() != null) {
                    if (pointLocationA.getLatitude() != 0 && pointLocationA.getLongitude() != 0 && !pointLocationA.getAddressStreet().isEmpty()) {
                        rlMarkerDestinationPrecision.setVisibility(View.VISIBLE);
                    }
                }
            } else if (pointLocationA != null && pointLocationA.getAddressStreet() != null) {
                if (pointLocationA.getLatitude() != 0 && pointLocationA.getLongitude() != 0 && !pointLocationA.getAddressStreet().isEmpty()) {
                    rlMarkerDestinationPrecision.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (pointLocationA != null && pointLocationA.getAddressStreet() != null) {
                if (pointLocationA.getLatitude() != 0 && pointLocationA.getLongitude() != 0 && !pointLocationA.getAddressStreet().isEmpty()) {
                    rlMarkerDestinationPrecision.setVisibility(View.VISIBLE);
                }
            }
        }

        deleteOriginStaticMarker();
        removeAllMarkers();
    }

    private void deleteDestinationStaticMarker() {
        rlMarkerDestinationPrecision.setVisibility(View.GONE);
    }

    /**
     * Task type 100 is the only type that accepts a null point. Other types need a point with
     * non-zero coordinates. The tag and z-index equal taskType, so the destination (1) draws above
     * the origin (0) and the click listener can tell them apart.
     */
    private void updatePointOnMap(int taskType, PointLocation pointLocation, boolean estimationUpdate) {
        if (pointLocation == null && taskType != 100) {
            return;
        }

        if (map == null) {
            return;
        }

        Order selectedOrder = Storage.getSelectedOrder();
        if (selectedOrder != null) {

            // Type 100 moves the taxi marker of the selected order
            if (taskType == 100) {
                updateTaxiMarker(selectedOrder);
            } else {

                if (pointLocation.getLatitude() == 0 || pointLocation.getLongitude() == 0) {
                    return;
                }

                Marker marker = pointLocation.getMarker();

                if (marker != null) {
                    // Exact double comparison: any change in position redraws the marker, and an
                    // identical position keeps it.
                    if (pointLocation.getLatitude() != marker.getPosition().latitude
                            || pointLocation.getLongitude() != marker.getPosition().longitude) {
                        marker.remove();
                    } else {
                        return;
                    }
                }

                IconGenerator iconFactory = new IconGenerator(this);

                View view = createMarkerView(taskType != 0, pointLocation);

                if (view == null) {
                    return;
                }

                iconFactory.setContentView(view);
                iconFactory.setBackground(null);

                MarkerOptions markerOptions = addIcon(iconFactory,
                        "A", view, new LatLng(pointLocation.getLatitude(),
                                pointLocation.getLongitude()), taskType);

                marker = map.addMarker(markerOptions);
                marker.setTag(taskType);
                marker.setZIndex(taskType);
                pointLocation.setMarker(marker);
                pointLocation.setPointFromOrder(true);
            }
        } else {

            if (pointLocation.getLatitude() == 0 || pointLocation.getLongitude() == 0) {
                return;
            }

            Marker marker = pointLocation.getMarker();

            if (marker != null) {
                if (pointLocation.getLatitude() != marker.getPosition().latitude
                        || pointLocation.getLongitude() != marker.getPosition().longitude) {
                    marker.remove();
                } else if (!estimationUpdate) {
                    return;
                } else {
                    marker.remove();
                }
            }

            IconGenerator iconFactory = new IconGenerator(this);

            View view = createMarkerView(taskType != 0, pointLocation);

            if (view == null) {
                return;
            }

            iconFactory.setContentView(view);
            iconFactory.setBackground(null);

            MarkerOptions markerOptions = addIcon(iconFactory,
                    "A", view, new LatLng(pointLocation.getLatitude(),
                            pointLocation.getLongitude()), taskType);
            marker = map.addMarker(markerOptions);
            marker.setTag(taskType);
            marker.setZIndex(taskType);
            pointLocation.setMarker(marker);
            pointLocation.setPointFromOrder(false);
        }
    }

    private void updateTaxiMarker(Order order) {
        if (order != null) {
            // The taxi is drawn only for order states K, C and P, and only when both car
            // coordinates are non-zero.
            if (order.getState().equalsIgnoreCase("K") ||
                    order.getState().equalsIgnoreCase("C") ||
                    order.getState().equalsIgnoreCase("P")) {

                if (order.getCarLatitude() != 0) {
                    if (order.getCarLongitude() != 0) {

                        // The marker is created once. Later updates only animate the existing
                        // marker to the new position and azimuth.
                        if (taxiMarker == null) {
                            BitmapDescriptor markerBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_waiting_car_marker);
                            MarkerOptions options = new MarkerOptions()
                                    .position(new LatLng(order.getCarLatitude(), order.getCarLongitude()))
                                    .zIndex(1f)
                                    .icon(markerBitmapDescriptor)
                                    .anchor(0.5f, 0.5f);

                            if (taxiMarker != null) {
                                taxiMarker.remove();
                            }

                            taxiMarker = map.addMarker(options);
                            // Tag and z-index 100 keep the taxi above the point markers, whose
                            // z-index is their task type.
                            taxiMarker.setTag(100);
                            taxiMarker.setZIndex(100f);
                        }
                        animateAndRotateMarkerFunction(taxiMarker, new LatLng(order.getCarLatitude(), order.getCarLongitude()),
                                order.getCarPrevAzimuth(), order.getCarAzimuth(), false);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null point. Callers then skip drawing. The flag picks view type 1 for
     * destinations and 0 for origins.
     */
    private View createMarkerView(boolean destinationCreate, PointLocation pointLocation) {
        if (pointLocation == null) {
            return null;
        }

        View view;

        if (destinationCreate) {
            view = getViewForMarker(1, pointLocation);
        } else {
            view = getViewForMarker(0, pointLocation);

            Storage.getSelectedOrder();
        }

        return view;
    }
}
