package com.cylanor.client.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.maps.android.PolyUtil;
import com.cylanor.client.R;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Storage;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, MainCommunication {

    @BindView(R.id.tvArrivedTimeInfo) public TextView tvArrivedTimeInfo;
    @BindView(R.id.fContainer) public FrameLayout fContainer;
    @BindView(R.id.fHeader) public FrameLayout fHeader;

    private String LAST_ORDER_ROUTE = "";
    private Animation waitingRotation;
    private int MODE = 0;

    private PointLocation pointLocationA;
    private PointLocation pointLocationB;

    private PolylineOptions globalPolylineOptions;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;

    private LocationCallback locationCallback = null;
    private HandlerThread handlerThread = null;

    private Fragment fragmentHeader;
    private Fragment fragmentContainer;

    /**
     * Aktualizowanie TextView informacji o przybyciu
     */
    private void updateArrivalTime() {
        // Pobierz zamówienie
        Order selectedOrder = Storage.getSelectedOrder();

        // Jeśli zamówienie nie jest puste
        if (selectedOrder != null) {
            // Only orders in state "C" show the arrival line; every other state, or no order,
            // hides and clears it.
            if (selectedOrder.getState().equalsIgnoreCase("C")) {
                // Arrival time and now are both epoch milliseconds. toMinutes truncates toward
                // zero, so 150000 ms shows 2 and a time 30000 ms past shows 0.
                long arrivedLong = selectedOrder.getArrivalTime() - Calendar.getInstance().getTimeInMillis();

                String minutesInText = String.format("%d", TimeUnit.MILLISECONDS.toMinutes(arrivedLong));
                tvArrivedTimeInfo.setVisibility(View.VISIBLE);
                tvArrivedTimeInfo.setText(getString(R.string.arrival_in) + " " + minutesInText + getString(R.string.minutes));
            } else {
                tvArrivedTimeInfo.setVisibility(View.GONE);
                tvArrivedTimeInfo.setText("");
            }
        } else {
            tvArrivedTimeInfo.setVisibility(View.GONE);
            tvArrivedTimeInfo.setText("");
        }
    }

    /**
     * Zatrzymanie animacji oczekiwania
     */
    private void stopWaitingRotation() {
        if (waitingRotation != null) {
            waitingRotation.cancel();
            waitingRotation = null;
        }
    }

    /**
     * Rysowanie wielokształta z zamówienia
     */
    private void createPolylineFromOrder() {
        // Routes are drawn only while MODE is 8.
        if (MODE != 8) return;

        if (Storage.getSelectedOrder() != null) {
            String route = Storage.getSelectedOrder().getRoute();

            // The line is redrawn only when the encoded route differs from the last one drawn,
            // compared case-insensitively.
            if (!route.isEmpty() && !route.equalsIgnoreCase(LAST_ORDER_ROUTE)) {
                LAST_ORDER_ROUTE = route;
                removePolylineWithData();

                try {
                    if (globalPolylineOptions == null) {
                        globalPolylineOptions = new PolylineOptions();
                    }
                    // Decoded points are appended to globalPolylineOptions, which is created only
                    // when it is null.
                    List<LatLng> decodeList = PolyUtil.decode(route);

                    for (LatLng point : decodeList) {
                        globalPolylineOptions.add(point);
                    }

                    recreatePolylineFromOptions();
                } catch (Exception e) {
                    // LAST_ORDER_ROUTE is already set, so a route that fails to decode is not
                    // retried until the route changes.
                    e.printStackTrace();
                }
            } else if (route.equalsIgnoreCase("") && !LAST_ORDER_ROUTE.equalsIgnoreCase("")) {
                LAST_ORDER_ROUTE = "";
                removePolylineWithData();
            } else if (route.equalsIgnoreCase("") && LAST_ORDER_ROUTE.equalsIgnoreCase("")) {
                removePolylineWithData();
            }
        }
    }

    /**
     * Tworzenie punktu z zamówienia
     */
    private void createPointFromOrder(final boolean destination) {
        Order order = Storage.getSelectedOrder();

        if (order != null) {
            if (destination) {
                // A zero latitude or longitude is taken to mean the order has no destination, and
                // point B is dropped.
                if (order.getLatitudeB() != 0 && order.getLongitudeB() != 0) {
                    // A point the user placed loses its marker and is replaced. A point already
                    // taken from the order is updated in place.
                    if (pointLocationB != null && !pointLocationB.isPointFromOrder()) {
                        removeMaker(true);
                        pointLocationB = null;
                    }

                    if (pointLocationB == null) {
                        pointLocationB = new PointLocation();
                    }

                    pointLocationB.setLatitude(order.getLatitudeB());
                    pointLocationB.setLongitude(order.getLongitudeB());
                    // A null street leaves any earlier street on the point.
                    if (order.getAddressStreetB() != null) {
                        pointLocationB.setAddressStreet(order.getAddressStreetB());
                    }
                    pointLocationB.setDestinationPoint(true);
                    pointLocationB.setPointFromOrder(true);
                } else {
                    pointLocationB = null;
                }
            } else {
                // Point A has no zero-coordinate check and always follows the order.
                if (pointLocationA != null && !pointLocationA.isPointFromOrder()) {
                    removeMaker(false);
                    pointLocationA = null;
                }

                if (pointLocationA == null) {
                    pointLocationA = new PointLocation();
                }

                pointLocationA.setLatitude(order.getLatitudeA());
                pointLocationA.setLongitude(order.getLongitudeA());
                if (order.getAddressStreetA() != null) {
                    pointLocationA.setAddressStreet(order.getAddressStreetA());
                }
                pointLocationA.setDestinationPoint(false);
                pointLocationA.setPointFromOrder(true);
            }
        }
    }

    /**
     * Removes whatever fragment sits in the container and also the tracked reference, then hides
     * the container. commitAllowingStateLoss lets this run after the state is saved without
     * throwing.
     */
    @Override
    public void fragmentRemove(int code) {
        Fragment fragment;

        fragment = getSupportFragmentManager().findFragmentById(code);

        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        if (code == R.id.fHeader && fragmentHeader != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragmentHeader);
            fragmentTransaction.commitAllowingStateLoss();

            fHeader.invalidate();
            fHeader.setVisibility(View.GONE);
        }

        if (code == R.id.fContainer && fragmentContainer != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragmentContainer);
            fragmentTransaction.commitAllowingStateLoss();

            fContainer.invalidate();
            fContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The old fragment is removed first. The new one is tagged with its simple class name and not
     * added to the back stack.
     */
    private void fragmentShow(int component, Fragment fragment) {
        fragmentRemove(component);

        getSupportFragmentManager().beginTransaction().replace(component, fragment, fragment.getClass().getSimpleName()).disallowAddToBackStack().commitAllowingStateLoss();

        if (component == R.id.fHeader) {
            fragmentHeader = fragment;
            fHeader.setVisibility(View.VISIBLE);
            fHeader.invalidate();
        }

        if (component == R.id.fContainer) {
            fragmentContainer = fragment;
            fContainer.setVisibility(View.VISIBLE);
            fContainer.invalidate();
        }
    }

    private Fragment fragmentFind(int component) {
        return getSupportFragmentManager().findFragmentById(component);
    }

    /**
     * Pickup time is requested only once point A exists. Coordinates are sent as decimal strings.
     */
    public void askForPickupTime() {
        if (pointLocationA != null) {
            SocketManager.getInstance(this).pickUpTime(Double.toString(pointLocationA.getLatitude()), Double.toString(pointLocationA.getLongitude()), null, null, null, null, null);
        }
    }

    private int estimationDistance = 0;

    public void updateEstimationDistance(int distance) {
        estimationDistance = distance;
    }

    /**
     * Zatrzymywanie pętli zdobywania pozycji
     */
    public void stopLocationUpdates() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        if (fusedLocationProviderClient != null) {
            if (locationCallback != null) {
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                locationCallback = null;
            }

            if (locationRequest != null) {
                locationRequest = null;
            }
        }
    }

    /**
     * Uruchamianie co kilka sekund zdobywanie nowej pozycji
     */
    @SuppressWarnings("deprecation")
    public void startLocationUpdates() {
        try {
            // Returns quietly unless fine or coarse location is granted; either one is enough.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // A non-null locationRequest means updates are already running. This guard keeps
            // start() from being called twice on the same HandlerThread, which would throw.
            // stopLocationUpdates clears it so a later call builds a new thread.
            if (locationRequest != null) {
                return;
            }

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates are asked for every 5 s but may come as often as every 3 s.
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(3000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(getApplicationContext());
            settingsClient.checkLocationSettings(locationSettingsRequest);

            if (handlerThread == null) {
                handlerThread = new HandlerThread("RequestLocation");
            }
            handlerThread.start();

            if (locationCallback == null) {
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);

                        Log.i("TAG_POSITION", "JEST LAST GPS - locationGPS");

                        locationGPS(locationResult.getLastLocation());
                    }
                };
            }

            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

            // The update callback runs on the HandlerThread looper, not on the main thread.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, handlerThread.getLooper());

            // A one-shot fix so the first position does not wait for the periodic stream. This
            // token never reports cancellation.
            fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, new CancellationToken() {
                @Override
                public boolean isCancellationRequested() {
                    return false;
                }

                @Override
                public CancellationToken onCanceledRequested(OnTokenCanceledListener onTokenCanceledListener) {
                    return null;
                }
            }).addOnSuccessListener(location -> {
                Log.i("TAG_POSITION", "LOCATION - addOnSuccessListener");

                locationGPS(location);
            });

            Log.i("TAG_POSITION", "LOCATION - START");
        } catch (Exception e) {
            Log.i("TAG_POSITION", "LOCATION - PROBLEM");

            e.printStackTrace();
        }
    }

    /**
     * Obsługa informacji o pozycji uzyskanej z GPS
     */
    private void locationGPS(Location location) {

        // Fixes arrive on the HandlerThread looper or through a task listener, so Storage and view
        // updates are moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location != null) {
                    // Fixes whose accuracy radius is over 40 metres are dropped before anything in
                    // Storage changes, so a rough first fix never becomes userLocation.
                    if (location.getAccuracy() > 40) return;

                    Storage.gpsLocation = location;

                    // userLocation is assigned here only while it is still null, so after the
                    // first fix userLocationBefore and userLocation hold the same object.
                    Storage.userLocationBefore = Storage.userLocation;

                    boolean firstPosition = false;
                    if (Storage.userLocation == null) {
                        firstPosition = true;
                        Storage.userLocation = Storage.gpsLocation;
                    }

                    updateCircleUserMarker();
                    updateGeocoding(2, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());

                    checkIfCenterShouldBeVisible();

                    updateConnectionGUI();

                    // resetAll runs once, for the first accepted fix only.
                    if (firstPosition) {
                        resetAll(false, false, true);
                    }
                }
            }
        });
    }

    /**
     * Zero coordinates count as an unset point.
     */
    public boolean isTwoPointsAvailable() {
        return pointLocationA != null &&
                pointLocationB != null &&
                pointLocationA.getLatitude() != 0 &&
                pointLocationA.getLongitude() != 0 &&
                pointLocationB.getLatitude() != 0 &&
                pointLocationB.getLongitude() != 0;
    }
}
