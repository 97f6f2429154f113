/*
 * Runs the ride-ordering flow on one map screen. The user sets pickup point A and an optional
 * destination B, a route and car proposals are fetched, and the order goes out through
 * SocketManager. After that the screen follows the selected order's state from the server. Server
 * replies arrive as broadcasts on CustomReceiver fields registered in onStart and dropped in
 * onStop; their handlers read the static Storage fields (orders, payments, cars, locations) and
 * call updateAll, refreshWaitingCars or a fragment updater. Location readings flow from the fused
 * provider through locationGPS into updateGeocoding, which decides by mode and source whether a
 * position becomes A or B and then reverse geocodes it. Sub-screens for search, term, attributes
 * and payments report back through onActivityResult, and a one-second handler loop drives the
 * waiting-car requests until onDestroy.
 */
package com.cylanor.client.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;
import com.cylanor.client.CoreApplication;
import com.cylanor.client.R;
import com.cylanor.client.adapters.ExpandableListAdapter;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.components.CustomSupportMapFragment;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.components.GPSLocationReceiver;
import com.cylanor.client.components.MapAnimator;
import com.cylanor.client.components.MarkerAnimator;
import com.cylanor.client.components.ResizeWidthAnimation;
import com.cylanor.client.dialogs.EspagoSecureDialog;
import com.cylanor.client.dialogs.PreviewDialog;
import com.cylanor.client.fragments.ArrivedFragment;
import com.cylanor.client.fragments.BookingFragment;
import com.cylanor.client.fragments.CarFoundFragment;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.DetailsFragment;
import com.cylanor.client.fragments.DriverFragment;
import com.cylanor.client.fragments.FinishFragment;
import com.cylanor.client.fragments.MessageFragment;
import com.cylanor.client.fragments.OnboardFragment;
import com.cylanor.client.fragments.PreciseLocationFragment;
import com.cylanor.client.fragments.RouteFragment;
import com.cylanor.client.fragments.SearchFragmentOnlyB;
import com.cylanor.client.fragments.ThanksFragment;
import com.cylanor.client.fragments.WaitingFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Car;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Espago;
import com.cylanor.client.models.NavigationMenuItem;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.rest.GeocoderManager;
import com.cylanor.client.rest.LogoutManager;
import com.cylanor.client.rest.PushTokenManager;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import com.yalantis.ucrop.UCrop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map screen for picking an origin and a destination. MODE (0 to 9) decides which overlays, buttons
 * and marker clicks are active; setMode changes it and updateViewByMode rebuilds the views, markers
 * and fragments for the new value.
 */
public class MainActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        MainCommunication {

    /**
     * Created in startLocationUpdates. stopLocationUpdates needs it to unregister
     * locationCallback, so it is kept after the request starts.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Non-null while location updates are requested. startLocationUpdates returns early while it
     * is set, so stopLocationUpdates must null it before updates can be started again.
     */
    private LocationRequest locationRequest;

    /**
     * Instance-id token saved by the success listener in onCreate. It is static, so every instance
     * of this activity shares the last value; an empty token is never sent to PushTokenManager.
     */
    public static String pushToken = "";

    protected CoreApplication app;
    /**
     * Static visibility flag set by onResume through activityResumed and cleared by onPause
     * through activityPaused; onCreate also reads it back from savedInstanceState when one is
     * given.
     */
    private static boolean IS_ACTIVITY_VISIBLE;
    public static boolean isActivityVisible() {
        return IS_ACTIVITY_VISIBLE;
    }
    public static void activityResumed() {
        IS_ACTIVITY_VISIBLE = true;
    }
    public static void activityPaused() {
        IS_ACTIVITY_VISIBLE = false;
    }
    /**
     * Built on the first version broadcast and shown again on later ones. It is never set back to
     * null, so the builder context of that first broadcast stays in use.
     */
    private AlertDialog alertVersionDialog;
    /**
     * Non-null while the passenger-count picker is open; clearPassengersDialog dismisses it and
     * nulls it so choosePassengers can build a fresh one.
     */
    private AlertDialog choosePassengersDialog;
    /**
     * Set by changePaymentInOrder, which first calls clearPaymentDialog, so each call replaces any
     * earlier picker instead of stacking a second one.
     */
    private AlertDialog choosePaymentDialog;
    /**
     * Guards orderCanceledDialog: while it is non-null, repeated state "A" syncs show nothing new.
     * Only the dialog's OK button clears it.
     */
    private AlertDialog orderWasCanceledDialog;
    /**
     * The single card-payment dialog. showEspagoDialog creates it or updates its link, and
     * removeEspagoDialog dismisses it and nulls the field.
     */
    private EspagoSecureDialog espagoSecureDialog;
    /**
     * Listens for location-provider changes. registerBroadcast makes a new instance on every
     * onStart, and unregisterBroadcast removes it on onStop.
     */
    private GPSLocationReceiver gpsLocationReceiver;
    private Handler handlerIsAnimationEnd;
    /**
     * Posts the runnable that hides the splash overlay; onDestroy removes its pending messages so
     * the hide does not run after teardown.
     */
    private Handler handlerSplash;
    // Message received with the last intent: title and content
    private String[] notificationMessage;
    /**
     * Current route from A to B. updatePolylineData sets it after a route request, and
     * createPolylineFromOrder decodes it from the order's route. Its points are encoded into
     * proposal, order and destination-change requests, and it is null when no route exists.
     */
    private PolylineOptions globalPolylineOptions;
    /**
     * Null until onMapReady; most map-drawing methods return early or skip their camera moves
     * while it is null.
     */
    private GoogleMap map;
    /**
     * Map host fragment found by id in loadComponents; getMapAsync on it later delivers
     * onMapReady.
     */
    private CustomSupportMapFragment mapFragment;

    /**
     * ButterKnife fills these views in onCreate right after setContentView; they are null before
     * that. fHeader hosts RouteFragment or SearchFragmentOnlyB.
     */
    @BindView(R.id.fHeader)
    public FrameLayout fHeader;
    /**
     * Bottom panel for order-state fragments (CarFound, Arrived, Onboard, Finish, Details, Driver,
     * Message, Thanks, Waiting, Booking); its visibility follows fragmentShow and fragmentRemove.
     */
    @BindView(R.id.fContainer)
    public FrameLayout fContainer;
    /**
     * Hosts CarsFragment in mode 3; updateViewByMode removes it on every mode change.
     */
    @BindView(R.id.fContainerCars)
    public FrameLayout fContainerCars;
    /**
     * Hosts PreciseLocationFragment in mode 4; onBackPressed reads the comment from it before
     * stepping back.
     */
    @BindView(R.id.fContainerAnchor)
    public FrameLayout fContainerAnchor;

    @BindView(R.id.clMainLayout)
    public CoordinatorLayout clMainLayout;
    @BindView(R.id.drawerLayout)
    public DrawerLayout drawerLayout;
    @BindView(R.id.navigationView)
    public NavigationView navigationView;

    @BindView(R.id.fabMenu)
    public FloatingActionButton fabMenu;
    @BindView(R.id.fabCenterAll)
    public FloatingActionButton fabCenterAll;

    /**
     * Shown by updateConnectionGUI whenever the socket is absent or not connected.
     */
    @BindView(R.id.rlConnectionPanel)
    public RelativeLayout rlConnectionPanel;
    @BindView(R.id.llCarsPanel)
    public LinearLayout llCarsPanel;
    /**
     * Bottom-sheet controller of llCarsPanel, created in loadComponents. updateViewByMode
     * collapses it on each mode change, which fires the collapsed-state callback.
     */
    private BottomSheetBehavior llCarsPanelBehavior;
    /**
     * Shown in modes 0 and 2 while B is null, offering the destination search and the two
     * saved-address shortcuts.
     */
    @BindView(R.id.rlSetDestinationSection)
    public RelativeLayout rlSetDestinationSection;
    /**
     * Fixed pin overlay for A. While it is shown, createOriginStaticMarker removes the map markers
     * of A and B, and a pin drag sets A from the camera target.
     */
    @BindView(R.id.rlMarkerOriginPrecision)
    public RelativeLayout rlMarkerOriginPrecision;
    @BindView(R.id.rlPersonChange)
    public RelativeLayout rlPersonChange;
    @BindView(R.id.llOrderButtons)
    public LinearLayout llOrderButtons;
    @BindView(R.id.rlCarsButtons)
    public RelativeLayout rlCarsButtons;
    /**
     * Fixed pin overlay for B in modes 1 and 9; tapping it reopens the destination search.
     */
    @BindView(R.id.rlMarkerDestinationPrecision)
    public RelativeLayout rlMarkerDestinationPrecision;
    @BindView(R.id.llDestinationButtons)
    public LinearLayout llDestinationButtons;
    /**
     * Pin overlay shown in mode 4 when A exists.
     */
    @BindView(R.id.rlMarkerPrecise)
    public RelativeLayout rlMarkerPrecise;
    /**
     * Shortcut rows for the first two entries of placeDestinations; tapping one makes it point B
     * and computes the route.
     */
    @BindView(R.id.rlAddressProposed1)
    public RelativeLayout rlAddressProposed1;
    @BindView(R.id.rlAddressProposed2)
    public RelativeLayout rlAddressProposed2;
    /**
     * Covers the map at start and is hidden after ConstMain.SPLASH_DISPLAY_LENGTH by
     * splashScreenTimer.
     */
    @BindView(R.id.rlSplashScreen)
    RelativeLayout rlSplashScreen;
    @BindView(R.id.rlSetDestination)
    public RelativeLayout rlSetDestination;

    /**
     * Only visible while the selected order is in state "C"; updateArrivalTime fills it with the
     * minutes left.
     */
    @BindView(R.id.tvArrivedTimeInfo)
    public TextView tvArrivedTimeInfo;
    /**
     * Passenger count; it shows 0 unless a "va" car got a count from choosePassengers.
     */
    @BindView(R.id.tvPersonCount)
    public TextView tvPersonCount;
    @BindView(R.id.tvAddressProposed1)
    public TextView tvAddressProposed1;
    @BindView(R.id.tvAddressProposed2)
    public TextView tvAddressProposed2;
    /**
     * Label of the selected payment, written by updateSelectedPayment.
     */
    @BindView(R.id.tvPaymentTypeChoosen)
    public TextView tvPaymentTypeChoosen;

    /**
     * Its text is switched by checkDestinationRequired, and its click handler orderTaxi uses the
     * same condition to decide between the search and the route.
     */
    @BindView(R.id.btnOrderTaxi)
    public Button btnOrderTaxi;
    /**
     * These three buttons are greyed and disabled by updateButtonsWhileMarkerMoves while
     * MARKER_MOVING is set, so they cannot be pressed during a pin drag.
     */
    @BindView(R.id.btnSaveOrigin)
    public Button btnSaveOrigin;
    @BindView(R.id.btnCancelDestination)
    public Button btnCancelDestination;
    @BindView(R.id.btnSaveDestination)
    public Button btnSaveDestination;
    @BindView(R.id.llOriginButtons)
    public LinearLayout llOriginButtons;
    /**
     * Holds one floating button per active order, rebuilt by updateOrderList on every updateAll.
     */
    @BindView(R.id.llOrdersContainer)
    public LinearLayout llOrdersContainer;

    /**
     * Drawer menus built by enableExpandableList: elv holds the screens, elv2 holds logout and
     * close.
     */
    private ExpandableListView elv;
    private ExpandableListView elv2;

    /**
     * Markers of nearby waiting cars, each tagged with its Car. refreshWaitingCars matches tags by
     * car id to move an existing marker rather than add a second one;
     * removeWaitingCarsMarkersFromMap empties the list.
     */
    private List<Marker> waitingCarsMarkers;
    /**
     * The "YOU" marker made in mode 7; it also becomes A's marker there, so centerAll zooms to it.
     */
    private Marker waitingMarker;
    // Icon on the map showing the user's location.
    private Marker userMarker;
    /**
     * Car of the followed order, tagged 100 so marker clicks ignore it; made once by
     * updateTaxiMarker and then only animated.
     */
    private Marker taxiMarker;
    // Circle on the map centered on the user's current location.
    private Circle userCircle;

    /**
     * Pickup point. A latitude or longitude of exactly 0 counts as "not set" in most checks, and
     * onMapReady or updateGeocoding creates it when it is null.
     */
    private PointLocation pointLocationA;
    /**
     * Destination point; null means no destination. clearPoint, resetAll and createPointFromOrder
     * (for an order without B) set it to null.
     */
    private PointLocation pointLocationB;
    //UTC in miliseconds
    private long pickupTime;
    private int actualRequest = 0;
    /**
     * Encoded route last drawn by createPolylineFromOrder. An equal route is not redrawn, and
     * updateViewByMode clears it so the next mode-8 draw starts over.
     */
    private String LAST_ORDER_ROUTE = "";
    /**
     * Duration and distance of the current route from updatePolylineData, sent with the proposal
     * search; removePolylineWithData sets both to 0.
     */
    private int TOTAL_DURATION;
    private int TOTAL_DISTANCE;
    /**
     * Once-only flags for the order-state fragments, all cleared by resetAll. Index 0 is
     * ArrivedFragment ("P"), 1 is CarFoundFragment ("C"), 2 is OnboardFragment ("K") and 3 is
     * WaitingFragment in mode 7. Once a flag is set, repeated syncs in that state do not show the
     * fragment again or recenter the map.
     */
    private boolean[] SHOW_DIALOG_ARRAY = {false, false, false, false};
    boolean IS_MAP_READY = false;
    /**
     * Chosen order time. getCalendarTerm returns this same object, so a caller that changes it
     * changes the term; resetAll replaces it with a new Calendar at the current time.
     */
    private Calendar calendarTerm = Calendar.getInstance();
    /**
     * 1 = now (the default: mode 5 resets calendarTerm to the current time), 2 = in 30 minutes;
     * getAttrDateTime also handles 0 and 3 as calendar-based terms. Any value but 1 keeps
     * calendarTerm and makes point B mandatory before ordering.
     */
    private int optionTerm = 1;

    /**
     * Rotation animation loaded in mode 7 and cancelled by stopWaitingRotation before a new one is
     * loaded or on destroy.
     */
    private Animation waitingRotation;
    /**
     * Set when setUpStartLocation seeds the start point. Any setMode to a non-zero mode and
     * resetAll clear it; onMapReady skips the start-up only while it is set, and
     * checkIfCenterShouldBeVisible needs it set.
     */
    private boolean USER_MARKER_CREATED = false;
    /**
     * Set by onNewIntent so the following onResume runs updateAll; onResume and the order-sync
     * handler clear it once updateAll has run.
     */
    private boolean ON_NEW_INTENT = false;
    /**
     * Map padding sizes in dp, turned into pixels with Utils.convertDpToPx; centerAll and
     * refreshMap choose among them by mode and by the fragment shown at the bottom.
     */
    private int smallPanelMargin = 80;
    private int smallMargin = 45;

    private int mediumMargin = 170;
    private int bigPanelMargin = 294;
    private int masivePanelMargin=320;

    private int ultraPanelMargin=370;
    private ResizeWidthAnimation animOrigin = null;
    private ResizeWidthAnimation animDestination = null;
    private boolean MUST_RETURN_TO_WIDTH = false;
    /**
     * The single location-off dialog; checkProvidersEnabled reuses it, and dismissLocationDialog
     * dismisses it and nulls it.
     */
    private AlertDialog checkLocationDialog = null;
    /**
     * Last "isSync" value from an order-sync broadcast or a new intent. In state "D" it decides
     * whether an open WaitingFragment only refreshes its timer.
     */
    boolean isSync = false;
    /**
     * Attribute codes sent with the proposal search. chooseAttribute toggles single codes, and the
     * AttributesActivity result replaces the whole set.
     */
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    /**
     * Car chosen in CarsFragment through setSelectedCar; it decides the passenger row, card-only
     * payment and the price sent with the order.
     */
    private CarProposed selectedCar = null;
    /**
     * Stays 0 unless the selected car has type "va", in which case choosePassengers sets 5 to 8.
     */
    private int SELECTED_PASSANGERS = 0;
    /**
     * Free-text order comment from AttributesActivity, PreciseLocationFragment or setOrderComment;
     * sent with addOrder and emptied by resetAll.
     */
    private String CLIENT_COMMENT = "";
    /**
     * Screen mode, changed through setMode. Waiting cars refresh only below 8. Marker clicks are
     * handled only in modes 0, 1, 2, 3, 8 and 9.
     * Selects the camera and padding layout in centerAll. 0 is the initial mode that resetAll
     * returns to.
     */
    private int MODE = 0;
    /**
     * Saved destinations last received by brUpdateUserDestinations; only the first two are offered
     * as shortcuts.
     */
    private ArrayList<PlaceDestination> placeDestinations = new ArrayList<>();
    /**
     * List passed to MapAnimator; recreatePolylineFromOptions clears it and refills it from
     * globalPolylineOptions.
     */
    private List<LatLng> routeLatLng = new ArrayList<>();
    /**
     * Last fragments that fragmentShow put into fHeader and fContainer. fragmentRemove removes
     * them too, which also reaches a fragment whose add transaction is still pending and not yet
     * found by id.
     */
    private Fragment fragmentHeader;
    private Fragment fragmentContainer;
    /**
     * Order preview dialog. removePreviewDialog dismisses it and nulls it; onNewIntent does not
     * open a second preview while one is set.
     */
    private PreviewDialog previewDialog;

    /**
     * Main-thread handler for the one-second sync loop; onDestroy removes its callbacks.
     */
    Handler mainSyncHandler = new Handler();

    /**
     * Mode 3 only: it fits the camera around the A and B markers, or zooms to A at USER_ZOOM when
     * B is null. Both build calls run inside the check that A has a marker, so the builder always
     * holds at least that point and cannot be empty when built.
     */
    @Override
    public void refreshMap() {
        if (MODE == 3) {
            CameraUpdate cu = null;

            // Padding in pixels: 45 dp on the sides, 80 dp at the top and 370 dp at the bottom to
            // clear the cars panel.
            int mLeft = Utils.convertDpToPx(this, smallMargin);
            int mTop = Utils.convertDpToPx(this, smallPanelMargin);
            int mRight = Utils.convertDpToPx(this, smallMargin);
            int mBottom = Utils.convertDpToPx(this, ultraPanelMargin);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (pointLocationA != null && pointLocationA.getMarker() != null)
                builder.include(pointLocationA.getMarker().getPosition());

            if (pointLocationB != null && pointLocationB.getMarker() != null)
                builder.include(pointLocationB.getMarker().getPosition());

            if (pointLocationA != null && map != null && pointLocationA.getMarker() != null) {
                if (pointLocationB == null) {
                    if(pointLocationA.getMarker() != null){
                        cu = CameraUpdateFactory.newLatLngZoom(pointLocationA.getMarker().getPosition(), ConstMain.USER_ZOOM);
                    }
                } else {

                    bounds = builder.build();
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                }

                if (cu != null){
                    map.moveCamera(cu);
                }

                // The same camera update is applied again after setPadding, so the final view uses
                // the new padding.
                map.setPadding(mLeft, mTop, mRight, mBottom);

                bounds = builder.build();

                if (cu != null){
                    map.moveCamera(cu);
                }
            }
        }
    }
    /**
     * This holds the bounds last built by refreshMap or centerAll.
     */
    private LatLngBounds bounds;

    // Runs every second; asks for waiting cars on every third run.
    private void mainSync() {
        // Without the handler the loop stops for good; onDestroy clears its callbacks and the null
        // check guards later calls.
        if (mainSyncHandler != null) {
            // Dropping pending callbacks first keeps one loop running even if mainSync is started
            // from two places.
            mainSyncHandler.removeCallbacksAndMessages(null);
            // The counter drops by one each tick; at zero or below it asks for cars and reloads
            // ConstMain.WAITING_CARS_REFRESH_INTERVAL.
            if (waitingCarsRefreshCount <= 0) {
                socketRefreshWaitingCars();
                waitingCarsRefreshCount = ConstMain.WAITING_CARS_REFRESH_INTERVAL;
            } else {
                waitingCarsRefreshCount--;
            }
            mainSyncHandler.postDelayed(mainSyncRunnable, 1000);
        }
    }

    /**
     * Starts at 1, so the first tick (posted one second after loadComponents) only lowers it to 0
     * and the first car request goes out on the second tick, about two seconds after start.
     */
    private int waitingCarsRefreshCount = 1;

    /**
     * Re-enters mainSync, which posts this runnable again after 1000 ms.
     */
    Runnable mainSyncRunnable = new Runnable() {
        @Override
        public void run() {
            mainSync();
        }
    };

    /**
     * Asks the socket for cars around A unless an order is being followed. A selected order in any
     * state other than "D", or mode 4, blocks the request and clears the car markers on the map.
     * An A with a zero coordinate sends nothing.
     */
    private void socketRefreshWaitingCars() {
        if (pointLocationA != null) {
            boolean refreshCondition = true;

            // e.g. a selected order in state "C" sets refreshCondition to false, so every request
            // tick clears the car markers instead of asking for cars.
            for (Order order : Storage.userOrders) {
                if (order.isSelected() && !order.getState().equalsIgnoreCase("D")) {
                    refreshCondition = false;
                }
            }

            if (MODE == 4) refreshCondition = false;

            if (!refreshCondition) removeWaitingCarsMarkersFromMap();

            if (refreshCondition
                    && pointLocationA.getLatitude() != 0
                    && pointLocationA.getLongitude() != 0) {

                SocketManager.getInstance(this).trackingCars(
                        Double.toString(pointLocationA.getLatitude()),
                        Double.toString(pointLocationA.getLongitude()));
            }
        }
    }

    /**
     * On the driver-rating broadcast it closes the progress dialog and calls resetAll with
     * showRate, which returns to mode 0 and shows ThanksFragment.
     */
    private CustomReceiver brUpdateRateDialog = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DialogManager.hideProgressDialog();
            resetAll(true, false, true);
        }
    };

    /**
     * Re-checks whether location is enabled whenever the GPS-change broadcast arrives.
     */
    private CustomReceiver brUpdateGPSReceiverChanged = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkProvidersEnabled();
        }
    };

    /**
     * Moves the taxi marker when "jsonLocation" names the car of the selected order ("number" must
     * equal getCarNo). The new coordinates are stored on the order before the marker and the
     * arrival text are updated. A JSON error is only printed and leaves the marker in place.
     */
    private CustomReceiver brUpdateOrderLocation = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            try {
                JSONObject json = new JSONObject(data.getStringExtra("jsonLocation"));

                Order order = Storage.getSelectedOrder();

                if ((order != null) && (order.getCarNo() == json.getInt("number"))) {

                    order.setCarLatitude(json.getDouble("lat"));
                    order.setCarLongitude(json.getDouble("lng"));

                    updateTaxiMarker(order);
                    updateArrivalTime();
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };

    // The followed order's payment link and method as the last order sync showed them.
    private String syncedEspagoLink = "";
    private String syncedPaymentMethod = "";

    /**
     * Handles each order-sync broadcast. It shows or removes the card-payment dialog when the link
     * or method changed, switches to mode 8 on a destination change, and otherwise runs updateAll
     * or refreshOrderExcution depending on mode and state. Last, it refreshes an open preview.
     */
    private CustomReceiver brOrderSync = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DialogManager.hideProgressDialog();

            // Storage already holds the synced order, so it is compared with what the last sync
            // showed.
            String link = syncedEspagoLink;
            String paymentMethod = syncedPaymentMethod;

            Order afterOrder = Storage.getSelectedOrder();
            // The snapshot moves on only while an order is selected; with no selection the
            // previous values stay for the next comparison.
            if (afterOrder != null) {
                syncedEspagoLink = afterOrder.getEspagoLink();
                syncedPaymentMethod = afterOrder.getPaymentMethodCode();
            }

            // e.g. the first sync of an "e" order with a link compares against "" and opens the
            // dialog; a second identical sync finds no change and leaves the dialog alone.
            if (afterOrder != null && (!link.equalsIgnoreCase(afterOrder.getEspagoLink())
                    || !paymentMethod.equalsIgnoreCase(afterOrder.getPaymentMethodCode()))) {

                showEspagoDialog();
                // The dialog stays only for payment code "e" with a non-empty link.
                if (!afterOrder.getPaymentMethodCode().equalsIgnoreCase("e") || afterOrder.getEspagoLink().isEmpty()) {
                    removeEspagoDialog();
                }
            }

            // A broadcast without the extra counts as not a full sync, so the updateAll calls
            // below are skipped.
            isSync = intent.getBooleanExtra("isSync", false);

            boolean changeDestination = intent.getBooleanExtra("changeDestination", false);

            // A destination change goes straight to mode 8 and returns, skipping the preview
            // refresh at the end.
            if (changeDestination) {
                setMode(8);
                return;
            }
            // In the order-following modes 8 and 9, states "C", "P" and "K" only redraw points,
            // taxi and route; other states, or no order, go through updateAll on a full sync.
            if (MODE == 8 || MODE == 9) {
                if (afterOrder != null) {
                    if (afterOrder.getState().equalsIgnoreCase("C") ||
                            afterOrder.getState().equalsIgnoreCase("P") ||
                            afterOrder.getState().equalsIgnoreCase("K")) {

                        refreshOrderExcution();
                    } else {
                        if (isSync) {
                            // Clearing the flag stops onResume from running updateAll a second
                            // time for the same change.
                            ON_NEW_INTENT = false;
                            updateAll(false);
                        }
                    }
                } else {
                    if (isSync) {
                        ON_NEW_INTENT = false;
                        updateAll(false);
                    }
                }
            } else if (isSync) {
                ON_NEW_INTENT = false;
                updateAll(false);
            }

            // An open preview gets the refreshed copy of its order, matched by id.
            if (previewDialog != null
                    && previewDialog.getPreviewOrder() != null) {
                for (Order o : Storage.userOrders) {
                    if (o.getId() == previewDialog.getPreviewOrder().getId()) {
                        previewDialog.updateData(o);
                    }
                }
            }
        }
    };

    /**
     * Car positions are drawn only in modes 0 to 7; in modes 8 and 9 the broadcast is ignored.
     */
    private CustomReceiver brWaitingCars = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if(MODE<8){
                refreshWaitingCars();
            }
        }
    };

    /**
     * Shows or hides the connection panel on every socket connect or disconnect broadcast.
     */
    private CustomReceiver brChangeSocketConnection = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            updateConnectionGUI();
        }
    };

    /**
     * Replaces placeDestinations with the broadcast list and refreshes the two shortcut rows.
     */
    private CustomReceiver brUpdateUserDestinations = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            placeDestinations = data.getParcelableArrayListExtra("placeDestinations");
            updatePickupPlacesProposed();
            updateConnectionGUI();
        }
    };

    /**
     * Rebuilds the drawer menus, because the referral code decides whether the invite entry
     * exists.
     */
    private CustomReceiver brUpdateLoginParameters = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            enableExpandableList();
        }
    };

    /**
     * A positive "result" extra shows the data_saved toast and finishes the activity; zero or an
     * absent extra does nothing.
     */
    private CustomReceiver brUpdateProfile = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.hasExtra("result")) {
                if (data.getIntExtra("result", 0) > 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };
    /**
     * Re-sorts and redraws the car proposals when a new list has arrived in Storage.
     */
    private CustomReceiver brUpdateProposedCars = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            updateProposedCars();
        }
    };
    /**
     * Refreshes every payment display after the payment list changes: the DetailsFragment, the
     * card dialog and the payment label. A non-empty "message" extra is then shown in an alert
     * with one OK button.
     */
    private CustomReceiver brUpdatePayments = new CustomReceiver() {
        @Override
        public void onReceive(final Context context, Intent data) {

            Fragment fragment = fragmentFind(R.id.fContainer);

            if (fragment != null) {
                if (fragment instanceof DetailsFragment) {
                    ((DetailsFragment) fragment).updatePayment();
                } else if (fragment instanceof CarsFragment) {

                }
            }

            showEspagoDialog();
            updateSelectedPayment();
            if (data.hasExtra("message")) {
                String message = data.getStringExtra("message");
                if (!message.isEmpty()) {
                    Utils.showAlertDialog(context, "", message,
                            context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, "", null);
                }
            }
        }
    };

    /**
     * Stores the pickup-time estimate on A, refreshes the route header and the cars list, then
     * checks for the out-of-area value. The local pickupTime hides the field of the same name,
     * which is left unchanged.
     */
    private CustomReceiver brUpdatePickUpTime = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // An absent extra reads as -1, which stays below the out-of-area limit.
            int pickupTime = data.getIntExtra("pickupTime", -1);

            if (pointLocationA != null)
                pointLocationA.setPickUpTime(pickupTime);

            updateRouteFragment();

            Fragment fragmentContainer = fragmentFind(R.id.fContainer);
            if (fragmentContainer != null && fragmentContainer instanceof CarsFragment) {
                ((CarsFragment) fragmentContainer).updateData();
            }

            // Values of 100 or more open the out-of-area dialog, at most once while regionDialog
            // holds it.
            pickupTimeCheck(pickupTime);
        }
    };


    /**
     * Non-null once the out-of-area dialog was built. While DONT_SHOW_PICKUP is set, a mode-0
     * geocode nulls it and skips the pickup-time request.
     */
    private AlertDialog regionDialog = null;
    /**
     * Set by the OK button of the out-of-area dialog; from then on mode-0 geocoding no longer asks
     * for pickup times. Only onDestroy clears it.
     */
    private boolean DONT_SHOW_PICKUP = false;

    /**
     * Shows a non-cancellable dialog on each version broadcast: Download opens
     * ConstMain.APP_IN_GOOGLE_PLAY_STORE_URL in a new task, Cancel closes it.
     */
    private CustomReceiver brInfoAboutVersion = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (alertVersionDialog == null) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(ConstMain.APP_IN_GOOGLE_PLAY_STORE_URL));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.check_app))
                        .setPositiveButton(context.getString(R.string.download), onClickListener)
                        .setNegativeButton(context.getString(R.string.cancel), onClickListener);
                alertVersionDialog = builder.create();
                alertVersionDialog.setCancelable(false);
            }
            alertVersionDialog.show();
        }
    };
    /**
     * PreviewDialog's "activate": the order with the broadcast id becomes the only selected one, and
     * MainActivity is brought back with isSync and orderWasChanged, so onNewIntent closes the preview
     * and the screen follows that order.
     */
    private CustomReceiver brChangeSelectedOrder = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // An absent id (-1) matches no order, so every order ends up deselected.
            int orderId = data.getIntExtra("orderId", -1);
            for (Order order : Storage.userOrders) {
                order.setSelected(order.getId() == orderId);
            }
            Intent goMain = new Intent(context, MainActivity.class);
            // SINGLE_TOP hands the intent to the running instance through onNewIntent instead of
            // creating another one.
            goMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goMain.putExtra("isSync", true);
            goMain.putExtra("orderWasChanged", true);
            context.startActivity(goMain);
        }
    };
    /**
     * True from the start of a pin drag in touchMapDown until stopMoveMarker; the save and cancel
     * buttons stay disabled meanwhile.
     */
    private boolean MARKER_MOVING = false;
    private boolean IS_LOCATION_SETUP_BY_USER = false;
    /**
     * Source of the last location that updateGeocoding accepted: 0 stored or last known start
     * location, 1 default map centre, 2 GPS, 3 pin drag or recenter, -1 initially and after
     * resetAll. A GPS reading is refused while this is 3 and A is set, which keeps a dragged
     * pickup in place.
     */
    private int LAST_LOCATION_TYPE = -1;
    /**
     * Created once by startLocationUpdates and passed to the fused client; stopLocationUpdates
     * removes it and nulls it.
     */
    private LocationCallback locationCallback = null;
    /**
     * Background looper for fused-location callbacks; locationGPS moves the work back to the UI
     * thread.
     */
    private HandlerThread handlerThread = null;
    /**
     * Distance set through updateEstimationDistance and sent with addOrder; resetAll sets it back
     * to 0.
     */
    private int estimationDistance = 0;

    /**
     * Rebuilds both drawer lists. Group positions stand for screens by index, and the referral
     * branch adds an invite entry at 5 that pushes language to 6, so the click handler has to
     * branch the same way.
     */
    private void enableExpandableList() {
        List<NavigationMenuItem> listParent = new ArrayList<NavigationMenuItem>();
        List<NavigationMenuItem> listSubParent = new ArrayList<NavigationMenuItem>();
        List<NavigationMenuItem> sharedChildren = new ArrayList<NavigationMenuItem>();
        elv = findViewById(R.id.elv);
        elv2 = findViewById(R.id.elv2);

        // Without a referral code the first menu has six entries and no invite item.
        if (Config.getRefferalCode().isEmpty()) {
            listParent.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getString(R.string.profile), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_history_black_24dp, getString(R.string.menu_history), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_payment_black_24dp, getString(R.string.menu_payments), new ArrayList<NavigationMenuItem>()));
            // The regulations, privacy and invite entries share the same sharedChildren instance as
            // their child list, so anything added to it appears under all of them.
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.regulations), sharedChildren));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.privacy_policy), sharedChildren));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.language), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_arrow_forward_black_24dp, getString(R.string.logout), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_clear_black_24dp, getString(R.string.close), new ArrayList<NavigationMenuItem>()));
        } else {
            listParent.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getString(R.string.profile), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_history_black_24dp, getString(R.string.menu_history), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_payment_black_24dp, getString(R.string.menu_payments), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.regulations), sharedChildren));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.privacy_policy), sharedChildren));
            listParent.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getString(R.string.invite_friends), sharedChildren));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.language), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_arrow_forward_black_24dp, getString(R.string.logout), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_clear_black_24dp, getString(R.string.close), new ArrayList<NavigationMenuItem>()));
        }

        // The adapter gets the parent list only; the click listener below maps group positions to
        // screens.
        elv.setAdapter(new ExpandableListAdapter(MainActivity.this, listParent));
        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                drawerLayout.closeDrawers();
                if (Config.getRefferalCode().isEmpty()) {
                    // Payments opens for a result so that onActivityResult can refresh the payment
                    // label.
                    if (position == 2) {
                        Intent intent = new Intent(MainActivity.this, PaymentsActivity.class);
                        startActivityForResult(intent, ConstMain.REQUEST_PAYMENT_SELECTED);
                        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                    } else if (position == 1) {
                        startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                    } else if (position == 3) {
                        startActivity(new Intent(MainActivity.this, RegulationsActivity.class));
                    } else if (position == 4) {
                        startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                    } else if (position == 5) {
                        changeLanguage();
                    } else if (position == 0) {
                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    }
                } else {
                    if (position == 2) {
                        Intent intent = new Intent(MainActivity.this, PaymentsActivity.class);
                        startActivityForResult(intent, ConstMain.REQUEST_PAYMENT_SELECTED);
                        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                    } else if (position == 1) {
                        startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                    } else if (position == 3) {
                        startActivity(new Intent(MainActivity.this, RegulationsActivity.class));
                    } else if (position == 4) {
                        startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                    } else if (position == 5) {
                        startActivity(new Intent(MainActivity.this, ReferralCodeActivity.class));
                    } else if (position == 6) {
                        changeLanguage();
                    } else if (position == 0) {
                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    }
                }
                // Returning false lets ExpandableListView do its default group handling as well.
                return false;
            }
        });

        // Second list: position 0 logs out through LogoutManager, position 1 asks to close the
        // app.
        elv2.setAdapter(new ExpandableListAdapter(MainActivity.this, listSubParent));
        elv2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                drawerLayout.closeDrawers();
                if (position == 1) {
                    // In mode 8 an order is being followed, so the close question also offers
                    // background mode.
                    if (MODE == 8) {
                        closingDialogWithAlert();
                    } else {
                        closingDialog();
                    }
                } else if (position == 0) {
                    LogoutManager lm = new LogoutManager(MainActivity.this, ConstMain.logoutURL);
                    try {
                        lm.logout();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a dialog with a five-language spinner, preselects the saved APP_LANG and, on Save,
     * passes the language code for the chosen index to Utils.changeLanguage.
     */
    private void changeLanguage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View languageChooserView = getLayoutInflater().inflate(R.layout.language_chooser, null);

        final Spinner sLanguage = languageChooserView.findViewById(R.id.sLanguage);

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Spinner index maps to a language code. This order must match languageNames below
                // and the selection block at the end. Any other index saves nothing and only
                // closes the dialog.
                if (sLanguage.getSelectedItemPosition() == 0) {
                    Utils.changeLanguage(MainActivity.this, "pl");
                } else if (sLanguage.getSelectedItemPosition() == 1) {
                    Utils.changeLanguage(MainActivity.this, "en");
                } else if (sLanguage.getSelectedItemPosition() == 2) {
                    Utils.changeLanguage(MainActivity.this, "uk");
                } else if (sLanguage.getSelectedItemPosition() == 3) {
                    Utils.changeLanguage(MainActivity.this, "cs");
                } else if (sLanguage.getSelectedItemPosition() == 4) {
                    Utils.changeLanguage(MainActivity.this, "de");
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(languageChooserView);

        // Display names, index-aligned with the codes pl, en, uk, cs and de used in the Save
        // handler and in the preselection below.
        String[] languageNames = new String[5];
        languageNames[0] = "Polish ";
        languageNames[1] = "English";
        languageNames[2] = "Ukrainian ";
        languageNames[3] = "Czech";
        languageNames[4] = "German";

        ArrayAdapter adapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, languageNames);
        sLanguage.setAdapter(adapter);

        AlertDialog alert = builder.create();
        Window window = alert.getWindow();
        // The window is sized after create and before show, so the dialog spans the screen width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        sLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // An unknown or empty saved code leaves the spinner on its first entry.
        String language = Utils.loadString(this, ConstMain.PREF.APP_LANG);
        if (language.equalsIgnoreCase("pl")) {
            sLanguage.setSelection(0);
        } else if (language.equalsIgnoreCase("en")) {
            sLanguage.setSelection(1);
        } else if (language.equalsIgnoreCase("uk")) {
            sLanguage.setSelection(2);
        } else if (language.equalsIgnoreCase("cs")) {
            sLanguage.setSelection(3);
        } else if (language.equalsIgnoreCase("de")) {
            sLanguage.setSelection(4);
        }

        alert.show();
    }

    /**
     * Menu toggle: it flips the check mark and adds or removes the item's condensed title as an
     * attribute code. It always returns true, so the click is consumed.
     */
    public boolean chooseAttribute(MenuItem item) {
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        if (checked) {
            SELECTED_ATTRIBUTES.add(item.getTitleCondensed().toString());
        } else {
            SELECTED_ATTRIBUTES.remove(item.getTitleCondensed().toString());
        }
        return true;
    }

    /**
     * Draws or moves the user's marker and its 30 m circle from Storage.gpsLocation on the UI
     * thread. The first reading creates both; later readings animate the marker, and the circle
     * with it, from the previous location using the bearing as rotation, or jump when there is no
     * previous location.
     */
    private void updateCircleUserMarker() {
        Log.i("TAG_POSITION", "updateCircleUserMarker 1");
        // Both a GPS location and the map are needed; without them nothing is drawn until the next
        // reading.
        if (Storage.gpsLocation == null) return;
        if (map == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Order order = Storage.getSelectedOrder();
                Log.i("TAG_POSITION", "updateCircleUserMarker 2");
                if (order != null) {
                    Log.i("TAG_POSITION", "updateCircleUserMarker 3");
                    // While the selected order is in state "K" the user marker and circle are
                    // removed and not drawn again.
                    if (order.getState().equalsIgnoreCase("K")) {
                        Log.i("TAG_POSITION", "updateCircleUserMarker 4");
                        if (userMarker != null) {
                            userCircle.remove();
                            userCircle = null;
                            userMarker.remove();
                            userMarker = null;
                        }
                        return;
                    }
                }

                LatLng latLng = new LatLng(Storage.gpsLocation.getLatitude(), Storage.gpsLocation.getLongitude());

                Log.i("TAG_POSITION", "updateCircleUserMarker 5");
                // a) user circle
                if (userCircle == null) {
                    Log.i("TAG_POSITION", "updateCircleUserMarker 6");
                    userCircle = map.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(30)
                            .strokeWidth(1)
                            .strokeColor(ContextCompat.getColor(MainActivity.this, R.color.colorCircleMarker))
                            .fillColor(ContextCompat.getColor(MainActivity.this, R.color.colorCircleMarkerTransparent)));
                }

                // b) user marker
                if (userMarker == null) {
                    Log.i("TAG_POSITION", "updateCircleUserMarker 7");
                    // The user_location icon is scaled to 80 by 80 before it becomes the marker
                    // bitmap.
                    Bitmap bitmap = Utils.resizeMapIcons(MainActivity.this, "user_location", 80, 80);
                    BitmapDescriptor bmDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

                    MarkerOptions options = new MarkerOptions()
                            .position(latLng)
                            .zIndex(999)
                            .icon(bmDescriptor)
                            .anchor(0.5f, 0.5f);
                    userMarker = map.addMarker(options);
                    // The 999 from the options is replaced by 0 right after adding, which puts the
                    // user marker below the taxi marker (100).
                    userMarker.setZIndex(0);
                } else {
                    Log.i("TAG_POSITION", "updateCircleUserMarker 8");
                    if (Storage.userLocationBefore != null) {
                        Log.i("TAG_POSITION", "updateCircleUserMarker 9");
                        // bearingTo gives the heading in degrees east of true north from the
                        // previous location to the new one; it becomes the target rotation.
                        float azimuth = Storage.userLocationBefore.bearingTo(Storage.gpsLocation);
                        // Passing true makes MarkerAnimator move userCircle along with the marker.
                        animateAndRotateMarkerFunction(userMarker, latLng, userMarker.getRotation(), azimuth, true);
                    }
                    else {
                        userMarker.setPosition(latLng);
                        userCircle.setCenter(latLng);
                    }
                }
            }
        });
    }

    /**
     * Syncs waiting-car markers with Storage.waitingCars in two passes. Cars already shown (same
     * id in a marker tag) take over the previous position and azimuth, and new cars get a new
     * marker. Then every tagged marker is animated toward its car. Markers are only added here;
     * removal happens in removeWaitingCarsMarkersFromMap.
     */
    private void refreshWaitingCars() {
        if (map == null) return;

        if (waitingCarsMarkers == null) {
            waitingCarsMarkers = new ArrayList<>();
        }

        // In mode 7 this also places the "YOU" marker at the pickup.
        createUserWaitingMarkerIfNotExist();

        // Create icon
        BitmapDescriptor bmDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_waiting_car_marker);

        if (Storage.waitingCars != null) {

            //
            // 1. Add new
            //
            for (Car car : Storage.waitingCars) {
                boolean updated = false;

                // Check if exists on the screen. Check if new id is equal to not empty tag.
                for (Marker marker : waitingCarsMarkers) {
                    // Each tag still holds the Car from the previous refresh, which supplies the
                    // start point of the animation.
                    Car carPrev = (Car) marker.getTag();
                    if (carPrev != null && carPrev.getId() == car.getId()) {
                        updated = true;
                        // e.g. car id 12, shown earlier at P1 and now reported at P2: the new Car
                        // gets prevPosition P1 and the old azimuth, replaces the tag, and the
                        // marker later glides from P1 to P2.
                        car.setPrevPosition(carPrev.getPosition());
                        car.setPrevAzimuth(carPrev.getAzimuth());
                        marker.setTag(car);
                        // The z-index is the car id, so overlapping cars stack in a fixed order.
                        marker.setZIndex(car.getId());
                        break;
                    }
                }

                if (!updated) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(car.getPosition().latitude, car.getPosition().longitude))
                            .zIndex(1)
                            .icon(bmDescriptor)
                            .anchor(0.5f, 0.5f);

                    Marker marker = map.addMarker(markerOptions);
                    marker.setTag(car);
                    marker.setZIndex(car.getId());
                    waitingCarsMarkers.add(marker);
                }
            }


            //
            // 2. Animate on road
            //
            for (Marker marker : waitingCarsMarkers) {
                if (marker.getTag() instanceof Car) {
                    Car car = (Car) marker.getTag();

                    if (car != null) {
                        // Rotation goes from the previous azimuth to the current one, and false
                        // leaves the user circle in place.
                        animateAndRotateMarkerFunction(marker, car.getPosition(), car.getPrevAzimuth(), car.getAzimuth(), false);
                    }
                }
            }
        }
    }

    /**
     * Null-safe wrapper around MarkerAnimator: nothing happens without a marker or a target. With
     * animateUserCircle the shared userCircle is passed so that it follows the marker.
     */
    public void animateAndRotateMarkerFunction(Marker marker, final LatLng position, float rotationFrom, float rotationTo, boolean animateUserCircle) {
        if (marker == null) return;
        if (position == null) return;

        if (animateUserCircle) {
            MarkerAnimator.getInstance().animateAndRotateMarker(marker, position, rotationFrom, rotationTo, userCircle);
        } else {
            MarkerAnimator.getInstance().animateAndRotateMarker(marker, position, rotationFrom, rotationTo, null);
        }
    }

    /**
     * Acts in mode 7 only, so calls from modes 5 and 6 do nothing. It renders the waiting-user
     * layout as an icon at the selected order's pickup, or at A without an order. The marker then
     * becomes A's marker, so centerAll in mode 7 zooms to it and removeAllMarkers takes it off the
     * map.
     */
    private void createUserWaitingMarkerIfNotExist() {
        if (MODE == 7) {
            if (waitingMarker == null) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.marker_waiting_user, null);

                Order order = Storage.getSelectedOrder();
                MarkerOptions markerOptions = null;
                IconGenerator iconFactory = new IconGenerator(this);
                iconFactory.setContentView(view);
                iconFactory.setBackground(null);

                if (order != null) {
                    // Type -2 makes addIcon anchor the icon at its bottom edge, 20 dp from the
                    // left; z-index -1 puts it below the other markers.
                    markerOptions = addIcon(iconFactory, "YOU", view, new LatLng(order.getLatitudeA(), order.getLongitudeA()), -2);

                    waitingMarker = map.addMarker(markerOptions);
                    waitingMarker.setZIndex(-1);
                }
                else if (pointLocationA != null) {
                    markerOptions = addIcon(iconFactory, "YOU", view, new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), -2);
                    waitingMarker = map.addMarker(markerOptions);
                    waitingMarker.setZIndex(-1);
                }

                if (pointLocationA != null) {
                    pointLocationA.setMarker(waitingMarker);
                }
            }
        }
    }

    /**
     * Removes only the markers attached to A and B plus the taxi marker; waiting-car and user
     * markers stay.
     */
    private void removeAllMarkers() {
        removeMaker(true);
        removeMaker(false);
        removeTaxiMarker();
    }

    private void removeTaxiMarker() {
        if (taxiMarker != null) {
            taxiMarker.remove();
            taxiMarker = null;
        }
    }

    /**
     * Redraws the followed order: it copies the order's coordinates into the points, rebuilds A
     * and B from the order, places their markers (types 0 and 1) and the taxi (type 100), redraws
     * the route in mode 8 and refreshes the payment view, then recenters. In mode 9 it returns
     * early so the new destination being chosen is not overwritten.
     */
    private void refreshOrderExcution() {
        if (map == null) return;

        if (MODE == 9) {
            return;
        }

        updatePointsLocations();

        Order order = Storage.getSelectedOrder();
        if (order != null) {
            // A is rebuilt before B; each call replaces a point that was not built from the order
            // with a fresh one.
            createPointFromOrder(false);
            createPointFromOrder(true);

            updatePointOnMap(0, pointLocationA, false);
            updatePointOnMap(1, pointLocationB, false);
            // Type 100 needs no point; updatePointOnMap only moves the taxi marker for it.
            updatePointOnMap(100, null, false);
            createPolylineFromOrder();
            checkPaymentMethod();
        }

        centerAll();
    }

    /**
     * Copies the order's A and B coordinates into existing points, skipping zero coordinates so an
     * absent value does not move a point to 0.
     */
    private void updatePointsLocations() {
        Order order = Storage.getSelectedOrder();

        if (order != null) {

            if (pointLocationA != null && order.getLatitudeA() != 0 && order.getLongitudeA() != 0) {
                pointLocationA.setLatitude(order.getLatitudeA());
                pointLocationA.setLongitude(order.getLongitudeA());
            }

            if (pointLocationB != null && order.getLatitudeB() != 0 && order.getLongitudeB() != 0) {
                pointLocationB.setLatitude(order.getLatitudeB());
                pointLocationB.setLongitude(order.getLongitudeB());
            }
        }
    }

    @Override
    public void sortProposedCarsBySelected() {
        // Without a selected car the list keeps the order in which it arrived.
        if (selectedCar != null) {
            Collections.sort(Storage.proposedCars, new Comparator<CarProposed>() {
                @Override
                public int compare(CarProposed o1, CarProposed o2) {
                    // The selected car comes first; the others keep their order (the sort is stable).
                    return Boolean.compare(o2.getId() == selectedCar.getId(), o1.getId() == selectedCar.getId());
                }
            });
        }
    }

    /**
     * Without a usable B (null or a zero coordinate) it goes back to mode 0; otherwise clearPoint
     * drops B and its route and also lands in mode 0.
     */
    @Override
    public void backToPreviewIfTwoMarkers() {
        if (pointLocationB == null || ( pointLocationB.getLatitude() == 0 || pointLocationB.getLongitude() == 0)) {
            setMode(0);
        }
        else {
            clearPoint(true, 0);
        }
    }

    /**
     * Returns the shared Calendar itself, not a copy.
     */
    public Calendar getCalendarTerm() {
        return calendarTerm;
    }

    /**
     * Calls the selected order's driver with ACTION_CALL. Without CALL_PHONE permission it asks
     * first, and a grant in onRequestPermissionsResult calls this method again.
     */
    @Override
    public void callToDriver() {

        // Android make sure you have the permission before making the call
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            getCallPermission();
        } else {
            String phoneNumber = null;
            Order order = Storage.getSelectedOrder();
            if (order != null) {
                phoneNumber = order.getCarDriverPhone();

                Intent in = new Intent(Intent.ACTION_CALL);
                in.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(in);
            }
        }
    }

    /**
     * Shows up to two saved destinations as "city, street" rows: two rows for two or more entries,
     * one row for exactly one, none for an empty list. Both rows are reset first, so a shorter
     * list hides a stale row.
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

    /**
     * Confirms the car choice. Without B, when the config requires a destination or the term is
     * not "now", it opens the destination search instead. A car that requires a card needs payment
     * code "e" before the order moves to mode 4.
     */
    @OnClick(R.id.btnCarsChooseTaxi)
    public void carsChooseTaxi() {

        int destinationRequired = Config.getDestinationRequired();
        if ((destinationRequired == 1 && getPointLocationB() == null)
                || (getOptionTerm() != 1 && getPointLocationB() == null)) {
            searchPoint(false);
        }
        else {

            // creditOk means "this car needs a card", not "the card check passed".
            boolean creditOk = false;
            if (selectedCar != null) {
                creditOk = selectedCar.isCreditCardRequired();
            }

            // fixed-price cars can only be paid by card ("e")
            if (creditOk) {
                Payment selectedPayment = Storage.getSelectedPayment();
                // With no payment selected it stops without a message.
                if (selectedPayment == null) {
                    return;
                }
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
                                    startActivityForResult(i, ConstMain.REQUEST_PAYMENT_SELECTED);
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
            }

            // Mode 4 shows PreciseLocationFragment and zooms to A at PRECISE_ZOOM.
            setMode(4);

        }
    }

    @OnClick(R.id.fabManualPointA)
    public void manualPointA() {
        // Same path as the back step from two points: with a usable B it is cleared, and either
        // way the screen returns to mode 0.
        backToPreviewIfTwoMarkers();
    }

    @OnClick(R.id.rlAddressProposed1)
    public void setAddressProposed1AsDestination() {
        // Nothing happens when fewer saved destinations exist than the row index needs.
        PlaceDestination placeDestination = getPlaceDestination(0);
        if (placeDestination != null) {
            updatePointBFromPlaceDestination(placeDestination);
        }
    }

    @OnClick(R.id.rlAddressProposed2)
    public void setAddressProposed2AsDestination() {
        PlaceDestination placeDestination = getPlaceDestination(1);
        if (placeDestination != null) {
            updatePointBFromPlaceDestination(placeDestination);
        }
    }

    /**
     * Fills B, creating it when absent, from a saved destination and then computes the route.
     * Without an order it passes 3 so the cars panel follows; with an order it passes -1, which
     * setMode ignores.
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

        // Both point markers are dropped so that the next drawing starts clean.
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
     * Returns the entry at the given index, or null when the list is too short, e.g. index 1 of a
     * one-entry list.
     */
    private PlaceDestination getPlaceDestination(int location) {
        if (placeDestinations.size() >= location + 1) {
            return placeDestinations.get(location);
        }
        return null;
    }

    /**
     * Requests car proposals for the current route. Without a selected payment it asks the server
     * for payments and shows a toast instead. Absent points go out as 0,0, the route is encoded
     * with PolyUtil, and the shown list is cleared before the request.
     */
    private void searchProposedCars() {

        Payment selectedPayment = Storage.getSelectedPayment();

        if (selectedPayment == null) {
            SocketManager.getInstance(this).getPayments();

            Utils.showToast(this, getString(R.string.payment_not_selected));
            return;
        }

        String paymentCode = selectedPayment.getCode();

        // Joins the set with commas in set iteration order, e.g. {a, b} gives "a,b"; an empty set
        // sends "NO".
        String SELECTED_ATTRIBUTES_STR = "";
        for (String attr : SELECTED_ATTRIBUTES) {
            if (!SELECTED_ATTRIBUTES_STR.isEmpty()) {
                SELECTED_ATTRIBUTES_STR += ",";
            }
            SELECTED_ATTRIBUTES_STR += attr;
        }
        if (SELECTED_ATTRIBUTES_STR.isEmpty()) { SELECTED_ATTRIBUTES_STR = "NO"; }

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

        String encodedRoutePoints = "";
        if (globalPolylineOptions != null) {
            encodedRoutePoints = PolyUtil.encode(globalPolylineOptions.getPoints());
        }

        // Either branch sends calendarTerm formatted with ConstMain.sdf.
        String time = ConstMain.sdf.format(getCalendarTerm().getTime());
        if (optionTerm != 1) {
            time = ConstMain.sdf.format(calendarTerm.getTime());
        }
        // Clearing first leaves the cars list empty until the answer arrives.
        Storage.proposedCars.clear();
        updateProposedCars();

        SocketManager.getInstance(this).getProposedCars(time, TOTAL_DISTANCE, TOTAL_DURATION, latitudeA, longitudeA, latitudeB, longitudeB, paymentCode,
                encodedRoutePoints, SELECTED_ATTRIBUTES_STR);
    }

    /**
     * Shows the out-of-area message for pickup times of 100 or more, at most once while
     * regionDialog holds it. Its OK sets DONT_SHOW_PICKUP and resets the order form.
     */
    private void pickupTimeCheck(int pickupTime) {
        if (regionDialog == null) {
            if (pickupTime >= 100) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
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

    /**
     * The panel is hidden only when a socket exists and reports connected.
     */
    public void updateConnectionGUI() {
        boolean ok = (SocketManager.getInstance(this).getSocket() != null) ? SocketManager.getInstance(this).getSocket().connected() : false;
        if (ok) {
            rlConnectionPanel.setVisibility(View.GONE);
        }
        else {
            rlConnectionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In mode 0, after a start location was placed, it shows the center button when A lies more
     * than 20 m from the GPS location, e.g. a pin dragged 35 m away. It never hides the button.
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

    /**
     * Reverse-geocodes a point and refreshes the route header. For one Const.CORPO value it asks
     * GeocoderManager with the Google key; otherwise Mapbox fills street, number and city into the
     * point and clears placeId. Unless updateOnlyStreetField is set, the matching static pin is
     * redrawn.
     */
    private void updateAddressByGeocoder(final PointLocation pointLocation, final boolean updateOnlyStreetField) {
        updateConnectionGUI();

        if (pointLocation != null) {
            // Const.CORPO is the build's setting that picks the geocoder.
            if (Const.CORPO.equalsIgnoreCase("joemaxi")) {
                Utils.showLog("GEOCODING - GOOGLE");
                if (pointLocation != null) {
                    GeocoderManager manager = new GeocoderManager(this, null, pointLocation, updateOnlyStreetField);
                    try {
                        manager.getAddress(ConstMain.geocoderURL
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
                                // A refused request (no body) leaves the point as it is.
                                if (response.body() == null) {
                                    return;
                                }
                                // Only the first, best-matching feature is used.
                                List<CarmenFeature> features = response.body().features();
                                if (features.size() > 0) {
                                    CarmenFeature feature = features.get(0);
                                    try {
                                        String number = feature.address();
                                        // The street is the feature text with the "Ulica " prefix
                                        // removed.
                                        String street = feature.text().replace("Ulica ", "");
                                        String city = "";
                                        // The city is the text of the last context entry whose id
                                        // contains "place"; without one it stays empty.
                                        for (int i = 0; feature.context() != null && i < feature.context().size(); i++) {
                                            CarmenContext context = feature.context().get(i);
                                            if (context.id().contains("place")) {
                                                city = context.text();
                                            }
                                        }
                                        // A point set back to 0,0 before the answer arrived is
                                        // left as it is.
                                        if (pointLocation.getLatitude() != 0 && pointLocation.getLongitude() != 0) {
                                            // e.g. street "Main" with number "5" gives "Main 5";
                                            // an absent or empty number gives "Main".
                                            String streetWithNumber = (number != null && !number.isEmpty()) ? street + " " + number : street;
                                            pointLocation.setAddressStreet(streetWithNumber);
                                            pointLocation.setAddressCity(city);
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
                                else {
                                    try {
                                        // No features: the point gets the unknown_address text and
                                        // an empty city.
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
                                // A network failure is only logged; the point keeps its previous
                                // address.
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    /**
     * On API 23 and up it requests CALL_PHONE when not granted; onRequestPermissionsResult then
     * places the call.
     */
    private void getCallPermission() {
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
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ConstMain.REQUEST_CODE_ASK_CALL_PERMISSIONS);
                    return;
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ConstMain.REQUEST_CODE_ASK_CALL_PERMISSIONS);
                return;
            }
        }
    }

    /**
     * Requests whichever of internet, network state, both location permissions and Wi-Fi state are
     * not granted, under REQUEST_CODE_ASK_PERMISSIONS. Nothing is requested when all are granted.
     * It runs on every onResume.
     */
    private void getPermission() {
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
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ConstMain.REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ConstMain.REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }
    }

    /**
     * Adds an ungranted permission to the list. It returns false only when the permission is
     * ungranted and no rationale should be shown, and true otherwise, including when it is
     * granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Handles both permission requests. For the main request, internet, network state and Wi-Fi
     * state must all be granted or the activity finishes, and location updates start only when
     * both location permissions are granted. For the call request, a grant calls callToDriver
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ConstMain.REQUEST_CODE_ASK_PERMISSIONS) {

            // Defaults count a permission left out of this request as granted, since only absent
            // permissions were requested.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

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
        else if (requestCode == ConstMain.REQUEST_CODE_ASK_CALL_PERMISSIONS) {

            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                callToDriver();
            }
            else {
                Toast.makeText(this, getString(R.string.some_permissions_are_not_available), Toast.LENGTH_SHORT).show();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches the results of the four sub-screens by request code and passes every result on to
     * super.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        if (requestCode == ConstMain.REQUEST_PLACE_AUTOCOMPLETE_POINT_CODE) {
            if (resultCode == RESULT_OK) {

                // A "setOnMap" result switches to the pin mode for that point: mode 0 for A; for
                // B, mode 9 with a selected order and mode 1 without one.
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

                // Both points are taken from the result extras and any markers attached to them
                // are removed before the route is computed.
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
            // These also run for a cancelled search, so the button text and the header are
            // refreshed either way.
            checkDestinationRequired();
            updateRouteFragment();
        }
        else if (requestCode == ConstMain.REQUEST_DATE_TIME_SELECTED) {
            if(resultCode == RESULT_OK){
                // On RESULT_OK the term type and time come from DateTimeActivity; a cancel keeps
                // them. Proposals are searched again in both cases.
                optionTerm = data.getIntExtra("optionTerm", 0);
                calendarTerm.setTimeInMillis(data.getLongExtra("calendarTermTimeInMillis", 0));
            }

            DialogManager.showProgressFragmentDialog(this);
            searchProposedCars();
        }
        else if (requestCode == ConstMain.REQUEST_ATTRIBUTES_SELECTED) {
            if(resultCode == RESULT_OK){

                String[] selectedAttributes = data.getStringArrayExtra("selectedAttributes");
                // The returned array replaces the whole set.
                SELECTED_ATTRIBUTES = new HashSet<String>(Arrays.asList(selectedAttributes));

                CLIENT_COMMENT = data.getStringExtra("comment");
            }

            searchProposedCars();
        }
        else if (requestCode == ConstMain.REQUEST_PAYMENT_SELECTED) {
            // The payments screen picks the selection itself, so only the label needs refreshing.
            updateSelectedPayment();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts the selected car first, refreshes CarsFragment, refits the map (which only acts in mode
     * 3) and hides the progress dialog opened for the search.
     */
    private void updateProposedCars() {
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

    /**
     * Only a RouteFragment in the header is refreshed; SearchFragmentOnlyB is left alone.
     */
    public void updateRouteFragment() {
        Fragment f = fragmentFind(R.id.fHeader);
        if (f != null) {
            if (f instanceof RouteFragment) {
                ((RouteFragment)f).updateData();
            }
        }
    }

    /**
     * Starts a square UCrop session writing a JPEG into a new temp file in the cache dir, with
     * output capped at MAX_BITMAP_SIZE. The request code is kept in actualRequest. If the temp
     * file cannot be created, nothing starts.
     */
    private void cropFile(Uri sourceUri, int requestCode) {
        actualRequest = requestCode;

        try {
            File file = File.createTempFile("tmp_img", null, getCacheDir());
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            options.setToolbarTitle("");
            options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
            options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            options.withMaxResultSize(ConstMain.MAX_BITMAP_SIZE, ConstMain.MAX_BITMAP_SIZE);

            UCrop.of(sourceUri, Uri.fromFile(file))
                    .withAspectRatio(1, 1)
                    .withOptions(options)
                    .start(this);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the bitmap in MediaStore through insertImage and returns the URI string it gives
     * back, parsed.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Receivers live from onStart to onStop, so broadcasts sent while stopped are not received;
     * updateViewByMode then rebuilds the screen for the current mode.
     */
    @Override protected void onStart() { super.onStart(); registerBroadcast(); updateViewByMode(); }

    @Override protected void onStop() { unregisterBroadcast(); super.onStop(); }

    /**
     * Keeps one non-cancellable dialog up while location is off. Settings opens the location
     * settings and Close finishes the activity. Once location is on, the dialog is dismissed.
     */
    private void checkProvidersEnabled() {

        if (!Utils.isLocationEnabled(getApplicationContext())) {

            if (checkLocationDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.location_enabled_info));
                builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismissLocationDialog();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismissLocationDialog();
                        finish();
                    }
                });
                builder.setCancelable(false);
                checkLocationDialog = builder.show();
            } else {
                checkLocationDialog.show();
            }
        } else {
            dismissLocationDialog();
        }
    }

    private void dismissLocationDialog() {

        if (checkLocationDialog != null) {
            checkLocationDialog.dismiss();
            checkLocationDialog = null;
        }
    }

    private void removeWaitingCarsMarkersFromMap() {

        if (waitingCarsMarkers != null) {
            for (Marker marker : waitingCarsMarkers) {
                if (marker != null) {
                    marker.remove();
                }
            }
            // Forgotten too, so that the next refresh draws the cars anew.
            waitingCarsMarkers.clear();
        }
        Storage.removeWaitingCarsList();
    }

    /**
     * Removes the "YOU" marker and forgets it so createUserWaitingMarkerIfNotExist can make a new
     * one.
     */
    private void removeWaitingMarker() {

        if (waitingMarker != null) {
            waitingMarker.remove();
            waitingMarker = null;
        }
    }

    /**
     * Marks the screen hidden for isActivityVisible.
     */
    @Override protected void onPause() { super.onPause(); activityPaused(); }

    /**
     * Runs on every return. It requests absent permissions, refreshes the drawer header, runs the
     * updateAll left pending by onNewIntent, shows a queued notification message, checks the
     * socket and location, may re-seed A from GPS, and refreshes the card dialog, order, payment
     * and cars.
     */
    @Override protected void onResume() {
        super.onResume();
        getPermission();
        activityResumed();

        setHeader();

        if(ON_NEW_INTENT) {
            updateAll(false);
        }
        ON_NEW_INTENT = false;

        showClientMessage();
        updateConnectionGUI();
        checkProvidersEnabled();

        // In mode 0 with no destination and Utils.refreshPosition true, A restarts from the
        // current GPS location and the earlier user locations are dropped.
        if(MODE == 0 && pointLocationB == null && Utils.refreshPosition(this)) {


            Storage.userLocationBefore = null;
            pointLocationA = null;
            Storage.userLocation = null;

            if (Storage.gpsLocation!=null) {

                if(pointLocationA == null) {
                    pointLocationA = new PointLocation();
                }

                pointLocationA.setLatitude(Storage.gpsLocation.getLatitude());
                pointLocationA.setLongitude(Storage.gpsLocation.getLongitude());
            }
        }

        showEspagoDialog();
        updateOrder();
        updateSelectedPayment();
        updateCarsFragment();
    }

    /**
     * Requests proposals again while CarsFragment is shown, so a return to the cars panel lists
     * current offers.
     */
    private void updateCarsFragment() {

        Fragment fragment = fragmentFind(R.id.fContainerCars);
        if (fragment != null && fragment instanceof CarsFragment) {
            searchProposedCars();
        }
    }

    /**
     * Maps the selected payment code to its label string; code "e" shows the card company and last
     * four digits. Unknown codes, or no selection, keep the previous text.
     */
    private void updateSelectedPayment() {

        Payment selectedPayment = Storage.getSelectedPayment();

        if(selectedPayment != null) {

            if (selectedPayment.getCode().equalsIgnoreCase("g")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_cash));
            } else if (selectedPayment.getCode().equalsIgnoreCase("b")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_bank_card_driver));
            } else if (selectedPayment.getCode().equalsIgnoreCase("l")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_blik));
            } else if (selectedPayment.getCode().equalsIgnoreCase("v")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_voucher));
            } else if (selectedPayment.getCode().equalsIgnoreCase("k")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_client_card));
            } else if (selectedPayment.getCode().equalsIgnoreCase("f")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_invoice));
            } else if (selectedPayment.getCode().equalsIgnoreCase("w")) {
                tvPaymentTypeChoosen.setText(getString(R.string.payment_card_ekk));
            } else if (selectedPayment.getCode().equalsIgnoreCase("e")) {

                Espago espago = selectedPayment.getEspago();

                if (espago != null) {
                    tvPaymentTypeChoosen.setText(espago.getCompany() + " - **** " + espago.getLast4());
                }
            }
        }
    }

    /**
     * Asks the server for a sync only while an order is selected.
     */
    private void updateOrder() {
        if (Storage.getSelectedOrder() != null) {
            SocketManager.getInstance(this).orderSync(0);
        }
    }

    /**
     * Shows the title and content of the last notification intent once in a MessageFragment, then
     * forgets them.
     */
    private void showClientMessage() {

        if (notificationMessage != null) {
            fragmentShow(R.id.fContainer, MessageFragment.newInstance(notificationMessage[0], notificationMessage[1]));
            notificationMessage = null;
        }
    }

    /**
     * Puts the account email into the drawer header's tvUserName when a header view exists.
     */
    private void setHeader() {

        if(navigationView.getHeaderCount() > 0){

            View headerView = navigationView.getHeaderView(0);

            if (headerView != null) {
                TextView tvUserName = headerView.findViewById(R.id.tvUserName);
                if (tvUserName != null && Config.getEmail() != null) {
                    tvUserName.setText(Config.getEmail());
                }
            }
        }
    }

    /**
     * Opens DateTimeActivity with the current term type and time; the answer comes back under
     * REQUEST_DATE_TIME_SELECTED.
     */
    @Override
    public void scheduleOpen() {

        Intent intent = new Intent(this, DateTimeActivity.class);
        intent.putExtra("optionTerm", getOptionTerm());
        intent.putExtra("calendarTermTimeInMillis", getCalendarTerm().getTimeInMillis());

        startActivityForResult(intent, ConstMain.REQUEST_DATE_TIME_SELECTED);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    /**
     * Opens AttributesActivity with the current codes, comment and the selected car's two
     * description labels; the answer replaces attributes and comment.
     */
    @Override @OnClick(R.id.rlSttributesSection)
    public void attributesOpen() {

        Intent intent = new Intent(this, AttributesActivity.class);
        // Arrays.copyOf with String[].class turns the Object[] from toArray into the String[] the
        // extra needs.
        intent.putExtra("selectedAttributes", Arrays.copyOf(SELECTED_ATTRIBUTES.toArray(), SELECTED_ATTRIBUTES.toArray().length, String[].class));
        intent.putExtra("comment", CLIENT_COMMENT);
        if(selectedCar != null) {

            intent.putExtra("label_top", selectedCar.getDescriptionTop());
            intent.putExtra("label_bottom", selectedCar.getDescriptionBottom());
        }

        startActivityForResult(intent, ConstMain.REQUEST_ATTRIBUTES_SELECTED);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    /**
     * Opens the payment list for a result; onActivityResult then refreshes the label.
     */
    @OnClick(R.id.rlPaymentSection)
    public void paymentOpen() {

        Intent intent = new Intent(this, PaymentsActivity.class);

        startActivityForResult(intent, ConstMain.REQUEST_PAYMENT_SELECTED);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);

    }

    /**
     * Dismisses and forgets the card dialog so the next showEspagoDialog builds a new one.
     */
    private void removeEspagoDialog() {

        if (espagoSecureDialog != null) {
            espagoSecureDialog.dismiss();
            espagoSecureDialog = null;
        }
    }

    /**
     * Keeps one non-cancellable card dialog while the selected order pays with code "e" and has a
     * non-empty link; a changed link goes into the open dialog. Any other case dismisses it.
     */
    private void showEspagoDialog() {

        Order order = Storage.getSelectedOrder();
        if (order != null) {

            if (order.getPaymentMethodCode().equalsIgnoreCase("e")) {

                if (!order.getEspagoLink().isEmpty()) {

                    String espagoLink = order.getEspagoLink();

                    if (espagoSecureDialog == null) {
                        espagoSecureDialog = EspagoSecureDialog.newInstance(espagoLink);
                        espagoSecureDialog.setCancelable(false);
                        espagoSecureDialog.show(getSupportFragmentManager(), "EspagoSecureDialog");
                    } else {
                        espagoSecureDialog.updateEspagoLink(espagoLink);
                    }

                } else {
                    removeEspagoDialog();
                }

            } else {
                removeEspagoDialog();
            }
        } else {
            removeEspagoDialog();
        }
    }

    /**
     * Handles intents delivered to the running activity. A sync intent runs updateAll, closing the
     * preview when the order changed or was cancelled. An intent with newTempOrder resets the form
     * and opens a preview unless one is already open. ON_NEW_INTENT makes the next onResume run
     * updateAll too.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean orderWasChanged = false;

        ON_NEW_INTENT = true;

        if(intent.getExtras() != null) {

            isSync = intent.getBooleanExtra("isSync", false);

            if (intent.hasExtra("orderWasChanged")) {
                orderWasChanged  = intent.getBooleanExtra("orderWasChanged", false);

                if(orderWasChanged) {
                    removePreviewDialog();
                }
            }

            Order newTempOrder  = intent.getParcelableExtra("newTempOrder");

            if(notificationMessage != null) {
                notificationMessage = null;
            }
            // The message is read from every intent with extras, so one without it clears a queued
            // message.
            notificationMessage  = intent.getStringArrayExtra("notificationMessage");

            if(isSync) {
                boolean orderCanceled = intent.getBooleanExtra("orderCanceled", false);
                if (orderCanceled) {
                    removePreviewDialog();
                }

                updateAll(orderWasChanged);
            } else if(newTempOrder != null) {
                // resetAll with refreshMap true leaves everything as it is while FinishFragment is
                // shown.
                resetAll(false, true, true);
                if(previewDialog != null) {
                    return;
                }

                previewDialog = PreviewDialog.newInstance(newTempOrder);
                previewDialog.show(getSupportFragmentManager(), "PreviewDialog");
            }
        }

        // Runs for every delivered intent, after the branches above.
        Storage.clearOrders();
    }

    /**
     * Drives the screen from the selected order's state: "A" cancel dialog, "C" car found, "D"
     * waiting, "P" arrived, "K" onboard, "F" finish. "C", "P" and "K" all use mode 8 and show
     * their fragment once per order through SHOW_DIALOG_ARRAY. The order buttons are rebuilt even
     * without a selected order.
     */
    private void updateAll(boolean orderWasChanged) {
        Order order = Storage.getSelectedOrder();
        if(order != null) {



            DialogManager.hideProgressDialog();

            if(orderWasChanged) {
                // A different order was chosen, so the point and taxi markers of the previous one
                // are dropped.
                removeAllMarkers();
            }

            if(order.getState().equalsIgnoreCase("A")) {
                orderCanceledDialog();
            }

            else if(order.getState().equalsIgnoreCase("C")) {

                setMode(8);
                if(!SHOW_DIALOG_ARRAY[1]) {
                    // Any open alert from Utils is hidden before the car-found panel appears.
                    Utils.hideAlertDialog();
                    fragmentShow(R.id.fContainer, CarFoundFragment.newInstance());
                    SHOW_DIALOG_ARRAY[1] = true;
                    centerAll();
                }
            }

            else if(order.getState().equalsIgnoreCase("D")) {

                // On a full sync an open WaitingFragment only updates its timer; anything else
                // switches to mode 7.
                if(isSync) {
                    Fragment fragment = fragmentFind(R.id.fContainer);

                    if(fragment != null) {

                        if(fragment instanceof WaitingFragment) {
                            ((WaitingFragment) fragment).updateTimer();
                        } else {
                            setMode(7);
                        }

                    } else {
                        setMode(7);
                    }

                } else {
                    DialogManager.hideProgressDialog();
                    setMode(7);
                }
            }

            else if(order.getState().equalsIgnoreCase("P")) {
                setMode(8);

                if(!SHOW_DIALOG_ARRAY[0]) {
                    fragmentShow(R.id.fContainer, ArrivedFragment.newInstance());
                    SHOW_DIALOG_ARRAY[0] = true;
                    centerAll();
                }
            }

            else if(order.getState().equalsIgnoreCase("K")) {

                setMode(8);

                if(!SHOW_DIALOG_ARRAY[2]) {
                    fragmentShow(R.id.fContainer, OnboardFragment.newInstance());
                    SHOW_DIALOG_ARRAY[2] = true;
                    centerAll();
                }
            }

            else if(order.getState().equalsIgnoreCase("F")) {

                removeEspagoDialog();
                // FinishFragment gets its own copy of the order and the menu button is hidden.
                fragmentShow(R.id.fContainer, FinishFragment.newInstance(new Order(order)));
                fabMenu.setVisibility(View.GONE);
                removePreviewDialog();
            }

            checkPaymentMethod();
        }

        updateOrderList();
    }

    private void removePreviewDialog() {

        if(previewDialog != null) {
            previewDialog.dismiss();
            previewDialog = null;
        }
    }

    /**
     * Drops orders in states "A" and "F" from the shared list, using the iterator's remove so the
     * walk stays valid.
     */
    private void removeCancelAndFinishedOrdersFromList() {

        Iterator<Order> iterator = Storage.userOrders.iterator();
        Order order;
        while (iterator.hasNext()) {

            order = iterator.next();
            if(order.getState().equalsIgnoreCase("A") ||
               order.getState().equalsIgnoreCase("F")) {
               iterator.remove();
            }

        }
    }

    /**
     * One floating button per order of type "zc" or in a state other than "F", "A" or "D". The
     * selected order is tinted with the accent color; "zc" orders get the invitation icon and
     * others the car icon. Tapping a button opens that order's preview and replaces an open one.
     */
    private void updateOrderList() {


        llOrdersContainer.removeAllViews();

        for(final Order order: Storage.userOrders) {

            // e.g. a "zc" order in state "F" still gets a button, while a non-"zc" order in "D"
            // does not.
            if((order.getType().equalsIgnoreCase("zc") ||
                (!order.getState().equalsIgnoreCase("F") &&
                !order.getState().equalsIgnoreCase("A") &&
                !order.getState().equalsIgnoreCase("D")
                ))) {


                FloatingActionButton fBtn = new FloatingActionButton(this);
                // 48 dp buttons with 8 dp margins on every side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(this, 48), Utils.convertDpToPx(this, 48));
                layoutParams.setMargins(Utils.convertDpToPx(this, 8), Utils.convertDpToPx(this, 8), Utils.convertDpToPx(this, 8), Utils.convertDpToPx(this, 8));
                fBtn.setLayoutParams(layoutParams);
                fBtn.setCustomSize(Utils.convertDpToPx(this, 48));

                if(Storage.getSelectedOrder() != null) {

                    if(order.getId() == Storage.getSelectedOrder().getId()) {
                        fBtn.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorAccent));

                        if (order.getType().equalsIgnoreCase("zc")) {
                            fBtn.setImageResource(R.drawable.ic_insert_invitation_white_24dp);
                        } else {
                            fBtn.setImageResource(R.drawable.ic_directions_car_white_24dp);
                        }
                    }
                    else {
                        fBtn.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));

                        if (order.getType().equalsIgnoreCase("zc")) {
                            fBtn.setImageResource(R.drawable.ic_insert_invitation_black_24dp);
                        } else {
                            fBtn.setImageResource(R.drawable.ic_directions_car_black_24dp);
                        }
                    }
                }
                else {
                    fBtn.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));

                    if (order.getType().equalsIgnoreCase("zc")) {
                        fBtn.setImageResource(R.drawable.ic_insert_invitation_black_24dp);
                    } else {
                        fBtn.setImageResource(R.drawable.ic_directions_car_black_24dp);
                    }
                }




                fBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePreviewDialog();
                        previewDialog = PreviewDialog.newInstance(order);
                        previewDialog.show(getSupportFragmentManager(), "PreviewDialog");
                    }
                });

                llOrdersContainer.addView(fBtn);
            }
        }
    }

    /**
     * Refreshes the payment line of an open DetailsFragment while an order is selected.
     */
    private void checkPaymentMethod() {
        if(Storage.getSelectedOrder() != null) {
            Fragment fragment = fragmentFind(R.id.fContainer);

            if(fragment != null && fragment instanceof DetailsFragment) {
                ((DetailsFragment) fragment).updatePayment();
            }
        }
    }

    /**
     * Language is applied before setContentView, and the views are bound before loadComponents,
     * which uses them. A failed cast of the application is ignored.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IS_LOCATION_SETUP_BY_USER = false;
        Utils.updateLanguage(this);

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        try {
            this.app = (CoreApplication) getApplication();
            this.app.setMainActivity(this);
        } catch (Exception e) {}
        if (savedInstanceState!=null) {
            IS_ACTIVITY_VISIBLE = savedInstanceState.getBoolean("IS_ACTIVITY_VISIBLE",false);
        }

        loadComponents();

        FirebaseApp.initializeApp(this);
        // Once Firebase returns the instance id, the token is stored and, when not empty, sent
        // through PushTokenManager; a send error is only printed.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        pushToken = instanceIdResult.getToken();

                        if(!pushToken.isEmpty()){

                            PushTokenManager pushTokenManager = new PushTokenManager(MainActivity.this, pushToken);

                            try {
                                pushTokenManager.execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Asks the socket for the profile on every press, then toggles the drawer.
     */
    @OnClick(R.id.fabMenu)
    public void menu() {
        SocketManager.getInstance(this).getProfile();

        if(drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawers();
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.rlSetDestination)
    public void setDestination() {
        searchPoint(false);
    }

    @OnClick(R.id.tvSetDestination)
    public void setDestination2() {
        setDestination();
    }

    /**
     * Recenter button. Mode 1 places B on A and shows the destination pin. Mode 0 re-seeds A from
     * the GPS location as type 3, which mode 0 always accepts. Other modes fit the map with
     * centerAll. The button stays visible only in mode 0.
     */
    @OnClick(R.id.fabCenterAll)
    public void center(){
        Log.i("TAG_POSITION", "center");
        if (MODE != 0) {
            fabCenterAll.hide();
        }
        if (MODE == 1) {
            removeAllMarkers();
            pointLocationB = new PointLocation();
            pointLocationB.setLatitude(pointLocationA.getLatitude());
            pointLocationB.setLongitude(pointLocationA.getLongitude());

            updateGeocodedMarker(pointLocationB);
            centerAll();
        } else if (MODE == 0) {
            removeAllMarkers();
            if (Storage.gpsLocation!=null) {

                Storage.userLocation = Storage.gpsLocation;
                Storage.userLocationBefore = Storage.userLocation;
                updateGeocoding(3, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());
            }
        }  else {
            centerAll();
        }
    }

    /**
     * Shows why the selected order was cancelled: codes 10, 20, 30, 01, 02 and 03 have their own
     * texts, any other code the generic one. It then resets the form and asks for a sync. Only one
     * such dialog exists at a time.
     */
    private void orderCanceledDialog() {
        if (orderWasCanceledDialog == null) {
            Order order = Storage.getSelectedOrder();
            String cancelMessage = getString(R.string.your_order_was_canceled);
            if (order.getCancelCode() != null && !order.getCancelCode().isEmpty()) {
                if (order.getCancelCode().equalsIgnoreCase("10")) {
                    cancelMessage = getString(R.string.cancel_code_10);
                }
                else if (order.getCancelCode().equalsIgnoreCase("20")) {
                    cancelMessage = getString(R.string.cancel_code_20);
                }
                else if (order.getCancelCode().equalsIgnoreCase("30")) {
                    cancelMessage = getString(R.string.cancel_code_30);
                }
                else if (order.getCancelCode().equalsIgnoreCase("01")) {
                    cancelMessage = getString(R.string.cancel_code_01);
                }
                else if (order.getCancelCode().equalsIgnoreCase("02")) {
                    cancelMessage = getString(R.string.cancel_code_02);
                }
                else if (order.getCancelCode().equalsIgnoreCase("03")) {
                    cancelMessage = getString(R.string.cancel_code_03);
                }
            }

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            orderWasCanceledDialog = null;
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(cancelMessage)
                    .setPositiveButton(getString(R.string.ok), dialogClickListener);
            builder.setCancelable(false);
            orderWasCanceledDialog = builder.create();
            orderWasCanceledDialog.show();
            resetAll(false, true, true);
            SocketManager.getInstance(this).orderSync(1);
        }
    }

    /**
     * Lists the saved payments plus a final Cancel item. Choosing index i sends payment i for the
     * selected order, while Cancel, at an index equal to the list size, matches no payment. e.g.
     * with two payments, items 0 and 1 send and item 2 only closes.
     */
    @Override
    public void changePaymentInOrder() {
        clearPaymentDialog();

        if (choosePaymentDialog == null && Storage.getSelectedOrder() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // One slot per payment plus the Cancel entry.
            int payCount = Storage.payments.size() + 1;
            if (payCount > 0) {
                CharSequence[] paysNames = new CharSequence[payCount];
                int paymentCount = 0;
                for (Payment payment : Storage.payments) {
                    String paymentNameByCode = Utils.getPaymentNameByCode(this, payment.getCode());

                    if (payment.getCode().equalsIgnoreCase("e")) {
                        // Card payments show the company and the last four digits behind masked
                        // groups.
                        paysNames[paymentCount] = payment.getEspago().getCompany() + "  **** **** **** " + payment.getEspago().getLast4();
                    } else {
                        paysNames[paymentCount] = paymentNameByCode;
                    }
                    paymentCount++;
                }
                paysNames[payCount - 1] = getString(R.string.cancel);

                builder.setTitle(getString(R.string.select_payment_method)).setItems(paysNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Storage.getSelectedOrder() != null) {
                            int countPay = 0;
                            for (Payment payment : Storage.payments) {
                                if (countPay == which) {
                                    SocketManager.getInstance(MainActivity.this).changePaymentMethod(Storage.getSelectedOrder().getId(), payment);
                                }
                                countPay++;
                            }
                        }

                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                choosePaymentDialog = builder.show();
                choosePaymentDialog.setCancelable(false);
            }
        }
    }

    /**
     * The passenger picker opens only for a selected car of type "va".
     */
    @OnClick(R.id.rlPersonChange)
    public void personChange() {
        if (selectedCar != null && selectedCar.getType().equalsIgnoreCase("va")) {
            choosePassengers(selectedCar.getId());
        }
    }

    /**
     * Items 0 to 3 set 5 to 8 passengers and reselect the car in CarsFragment so its data refresh;
     * Cancel only redraws the counter.
     */
    @Override
    public void choosePassengers(int selectedCarId) {
        clearPassengersDialog();

        if (choosePassengersDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CharSequence[] countNames = {"5", "6", "7", "8", getString(R.string.cancel)};

            builder.setTitle(getString(R.string.select_the_number_of_passengers)).setItems(countNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        SELECTED_PASSANGERS = 5;
                    } else if (which == 1) {
                        SELECTED_PASSANGERS = 6;
                    } else if (which == 2) {
                        SELECTED_PASSANGERS = 7;
                    } else if (which == 3) {
                        SELECTED_PASSANGERS = 8;
                    }

                    if (which >= 0 && which <= 3) {
                        Fragment fragment = fragmentFind(R.id.fContainerCars);

                        if (fragment != null && fragment instanceof CarsFragment) {
                            ((CarsFragment) fragment).setSelectCarWithIdAndUpdate(selectedCarId);
                        }
                    } else {
                        updatePassangersVisibility();
                    }

                    clearPassengersDialog();
                }
            });
            builder.setCancelable(false);
            choosePassengersDialog = builder.show();
            choosePassengersDialog.setCancelable(false);
        }
    }

    /**
     * Clears the pickup-dialog flag, dismisses the dialogs, stops the rotation, splash and sync
     * handlers and the pin drag, disconnects the socket and stops location updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DONT_SHOW_PICKUP = false;
        removePreviewDialog();
        removeEspagoDialog();
        stopWaitingRotation();
        clearPassengersDialog();
        clearPaymentDialog();

        if (handlerSplash != null) {
            handlerSplash.removeCallbacksAndMessages(null);
        }

        stopMoveMarker();

        if (mainSyncHandler != null) {
            mainSyncHandler.removeCallbacksAndMessages(null);
        }

        SocketManager.getInstance(this).disconnect();

        stopLocationUpdates();
    }

    /**
     * Back walks the modes. 0 asks to quit; 2 asks only with B set, otherwise redraws; 3 returns
     * to 0 without B, otherwise asks; 5 and 6 cancel through BookingFragment; 7 offers cancel
     * reasons; 8 closes a visible Details or Driver panel, otherwise asks with a background
     * option. 4 keeps the precise comment and steps to 3, and the rest step down one, e.g. 9 to 8.
     */
    @Override
    public void onBackPressed() {
        if (MODE == 0) {
            closingDialog();
        } else if (MODE == 2) {
            if (pointLocationB != null) {
                closingDialog();
            } else {
                updateViewByMode();
            }
        } else if (MODE == 3) {
            if (pointLocationB == null) {
                setMode(0);
            } else {
                closingDialog();
            }
        } else if (MODE == 5 || MODE == 6) {
            Fragment fragment = fragmentFind(R.id.fContainer);
            if (fragment != null && fragment instanceof BookingFragment) {
                ((BookingFragment) fragment).cancelOrder();
            }
        } else if (MODE == 7) {
            cancelOrder(Storage.getSelectedOrder());
        } else if (MODE == 8) {
            Fragment fragment = fragmentFind(R.id.fContainer);
            if (fragment != null) {
                if (fragment.isVisible()) {
                    if (fragment instanceof DetailsFragment || fragment instanceof DriverFragment) {
                        fragmentRemove(R.id.fContainer);
                    }
                } else {
                    closingDialogWithAlert();
                }
            } else {
                closingDialogWithAlert();
            }
        } else if (MODE == 4) {
            Fragment fragment = fragmentFind(R.id.fContainerAnchor);
            if (fragment != null && fragment instanceof PreciseLocationFragment) {
                CLIENT_COMMENT = ((PreciseLocationFragment) fragment).getComment();
            }
            // MODE is lowered directly, bypassing setMode's checks, and the screen is rebuilt.
            MODE--;
            updateViewByMode();
        } else {
            MODE--;
            updateViewByMode();
        }
    }

    /**
     * Yes closes the whole task through close(); No only dismisses.
     */
    private void closingDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        close();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ask_to_quit))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener);
        builder.create().show();
    }

    /**
     * Close anyway ends the task, Background mode closes the drawer and moves the task to the
     * back, Cancel dismisses.
     */
    private void closingDialogWithAlert() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        close();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        drawerLayout.closeDrawers();
                        moveTaskToBack(true);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ask_to_quit_alert))
                .setPositiveButton(getString(R.string.close_anyway), dialogClickListener)
                .setNegativeButton(getString(R.string.background_mode), dialogClickListener)
                .setNeutralButton(getString(R.string.cancel), dialogClickListener);
        builder.create().show();
    }

    /**
     * Cancels the app notification with ConstMain.NOTIFICATION_ID and finishes every activity of
     * the task.
     */
    public void close() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(ConstMain.NOTIFICATION_ID);
        finishAffinity();
    }

    /////////////////////////////////// START INIT //////////////////////////////////////////
    private void loadComponents() {
        // Starts location updates (they return early without permission), initializes the map
        // asynchronously, then sets up the form in mode 0, checks the login, starts the splash
        // timer and the one-second sync loop, and wires the cars bottom sheet.
        startLocationUpdates();

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapFragment = (CustomSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        CLIENT_COMMENT = "";

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 17);
        // Now plus 17 minutes, in epoch milliseconds.
        pickupTime = cal.getTimeInMillis();
        enableExpandableList();
        // setMode(0) runs before the map is ready, so its map steps return early until onMapReady.
        setMode(0);
        signInCheck();
        splashScreenTimer();

        mainSyncHandler.postDelayed(mainSyncRunnable, 1000);

        checkDestinationRequired();

        fillDefaultVehicleType();

        llCarsPanelBehavior = BottomSheetBehavior.from(llCarsPanel);
        // Expanding, dragging or settling hides the menu and the route header and recenters;
        // collapsing brings them back and re-sorts the list so the selected car comes first.
        llCarsPanelBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_SETTLING ||
                        newState == BottomSheetBehavior.STATE_DRAGGING) {
                    fabMenu.setVisibility(View.GONE);
                    center();
                    fragmentRemove(R.id.fHeader);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    fabMenu.setVisibility(View.VISIBLE);

                    fragmentShow(R.id.fHeader, RouteFragment.newInstance());
                }

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Fragment fragment = fragmentFind(R.id.fContainerCars);
                    if (fragment != null && fragment instanceof CarsFragment) {
                        sortProposedCarsBySelected();
                        ((CarsFragment) fragment).updateData();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        Utils.checkServer(this);
    }

    /**
     * The default vehicle state is "no car chosen", which hides the passenger row.
     */
    private void fillDefaultVehicleType() {
        updatePassangersVisibility();
    }

    /**
     * Shows the passenger row only for a selected car of type "va", and always writes the count, 0
     * by default.
     */
    private void updatePassangersVisibility() {
        if (selectedCar != null) {
            if (selectedCar.getType().equalsIgnoreCase("va")) {
                rlPersonChange.setVisibility(View.VISIBLE);
            } else {
                rlPersonChange.setVisibility(View.GONE);
            }
        } else {
            rlPersonChange.setVisibility(View.GONE);
        }

        tvPersonCount.setText(Integer.toString(SELECTED_PASSANGERS));
    }

    /**
     * The order button reads where_to_pickup while B is absent and either the config requires a
     * destination or the term is not "now"; otherwise it reads order_taxi. orderTaxi and
     * carsChooseTaxi use the same condition.
     */
    public void checkDestinationRequired() {
        if ((Config.getDestinationRequired() == 1 && pointLocationB == null)
                || (optionTerm != 1 && pointLocationB == null)) {
            btnOrderTaxi.setText(getString(R.string.where_to_pickup));
        } else {
            btnOrderTaxi.setText(getString(R.string.order_taxi));
        }
    }

    /**
     * Hides the splash after ConstMain.SPLASH_DISPLAY_LENGTH and then updates the connection
     * panel.
     */
    private void splashScreenTimer() {
        handlerSplash = new Handler();
        handlerSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlSplashScreen.setVisibility(View.GONE);
                updateConnectionGUI();
            }
        }, ConstMain.SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Loads the config first; an empty token sends the user to LoginActivity and finishes this
     * screen.
     */
    private void signInCheck() {
        Config.init(getApplicationContext());
        if (Config.getToken().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Posted, so it runs after onStart has registered the receivers: the server answers a
            // new connection at once (login parameters, app version, orders).
            new Handler().post(this::connectToSocket);
        }
    }

    /**
     * Opens the socket through the shared SocketManager instance.
     */
    public void connectToSocket() {
        SocketManager.getInstance(this).connectSocket();
    }

    /////////////////////////////////// END INIT //////////////////////////////////////////

    @Override
    public void searchPoint(boolean myPlaceForChangeIt) {
        // Opens AutocompleteActivity with both points. The flag goes out as "pointA" to say which
        // point is being edited. Without A only a toast is shown.
        if (pointLocationA == null) {
            Toast.makeText(this, getString(R.string.pickup_point_is_required), Toast.LENGTH_LONG).show();
            return;
        }

        // Point markers are removed before the search screen opens.
        removeMaker(false);
        removeMaker(true);

        Intent intent = new Intent(this, AutocompleteActivity.class);
        intent.putExtra("pointA", myPlaceForChangeIt);
        intent.putExtra("pointLocationA", pointLocationA);
        intent.putExtra("pointLocationB", pointLocationB);
        startActivityForResult(intent, ConstMain.REQUEST_PLACE_AUTOCOMPLETE_POINT_CODE);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    @OnClick(R.id.btnOrderTaxi)
    public void orderTaxi() {
        // B is demanded under the same rule as checkDestinationRequired. With more than two orders
        // in Storage, e.g. three, a toast blocks a new one; otherwise the route is computed and
        // the screen moves to mode 3.
        if ((Config.getDestinationRequired() == 1 && pointLocationB == null)
                || (optionTerm != 1 && pointLocationB == null)) {
            searchPoint(false);
        } else {
            if (Storage.userOrders != null && Storage.userOrders.size() > 2) {
                Utils.showToast(this, getString(R.string.you_have_reached_the_maximum_number_of_orders));
            } else {
                createPolylineFromPoints(3);
            }
        }
    }

    @OnClick(R.id.btnCancelDestination)
    public void cancelDestination() {
        // With an order it clears B (mode -1 keeps the mode) and sends the change to the server;
        // without one it clears B and returns to mode 0.
        if (Storage.getSelectedOrder() != null) {
            clearDestinationPoint();
            updateOrderByDestinationPoint();
        } else {
            clearPoint(true, 0);
        }
    }

    @OnClick(R.id.btnSaveDestination)
    public void saveDestination() {
        // Computes the route; with an order the mode stays (-1), without one it moves to the cars
        // panel (3).
        if (Storage.getSelectedOrder() != null) {
            createPolylineFromPoints(-1);
        } else {
            createPolylineFromPoints(3);
        }
    }

    @OnClick(R.id.btnSaveOrigin)
    public void saveOrigin() {
        // Confirms A and computes the route toward mode 3; without B the route is skipped and
        // proposals are searched at once.
        createPolylineFromPoints(3);
    }

    @OnClick(R.id.rlMarkerOriginPrecision)
    public void markerOriginPrecise() {
        // Reopens the search for A; markerDestinationPrecise below does the same for B.
        searchPoint(true);
    }

    @OnClick(R.id.rlMarkerDestinationPrecision)
    public void markerDestinationPrecise() {
        searchPoint(false);
    }

    //////////////////////////// WHEN ORDERING ///////////////////////////

    @Override
    public void clearDestinationPoint() {
        // Mode -1 leaves MODE as it is, since setMode returns on -1.
        clearPoint(true, -1);
    }

    //When changing address order destination in ongoing order
    @Override
    public void updateOrderByDestinationPoint() {
        // Sends B and the encoded route (empty when there is none) to the server; without an order
        // it just moves to mode 3.
        if (Storage.getSelectedOrder() != null) {
            String points = globalPolylineOptions != null ? PolyUtil.encode(globalPolylineOptions.getPoints()) : "";
            SocketManager.getInstance(this).changeDestination(Storage.getSelectedOrder().getId(), pointLocationB, points, false);
        } else {
            setMode(3);
        }
    }

    @Override
    public void cancelOrder(final Order order) {
        // Reasons 0 to 2 send cancel codes "10", "20" and "30", and the last item dismisses. The
        // same codes choose the text in orderCanceledDialog.
        if (order != null) {
            CharSequence[] items = {getString(R.string.cancel_option1), getString(R.string.cancel_option2), getString(R.string.cancel_option3), getString(R.string.cancel)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.options));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (order == null) {
                        dialog.dismiss();
                    } else {
                        if (item == 0) {
                            SocketManager.getInstance(MainActivity.this).cancelOrder(order.getId(), "10", false);
                        } else if (item == 1) {
                            SocketManager.getInstance(MainActivity.this).cancelOrder(order.getId(), "20", false);
                        } else if (item == 2) {
                            SocketManager.getInstance(MainActivity.this).cancelOrder(order.getId(), "30", false);
                        } else if (item == 3) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            builder.show();
        }
    }

    ////////////////////////////// END DIALOG CANCEL ORDER //////////////////////////////////
    @OnClick(R.id.btnDriver)
    public void driver() {
        // Shows the driver panel; centerAll in mode 8 then uses the 320 dp bottom padding.
        fragmentShow(R.id.fContainer, DriverFragment.newInstance());
    }

    /**
     * Shows order details with the arguments 2 and its tag name.
     */
    @OnClick(R.id.btnDetails)
    public void details() {
        fragmentShow(R.id.fContainer, DetailsFragment.newInstance(2, "DetailsFragment"));
    }

    /**
     * Stores the map and applies the raw style; a style failure is only logged. It turns off the
     * toolbar and zoom buttons, installs the marker-click rules and makes sure A exists. The start
     * location is seeded only when the socket is already connected.
     */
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
                // Marker taps act only in modes 0 to 3, 8 and 9; elsewhere returning true consumes
                // the tap so the map does nothing.
                if (MODE == 0 || MODE == 1 || MODE == 2 || MODE == 3 || MODE == 8 || MODE == 9) {
                    if (marker != null) {
                        if (marker.getTag() == null) {
                            return true;
                        } else if (marker.getTag() != null && marker.getTag() instanceof Integer) {
                            // Tag 0 marks A's marker and tag 1 marks B's, as set in
                            // updatePointOnMap. Untagged markers are consumed, and Car or taxi
                            // tags fall through without action.
                            int tag = Integer.parseInt(marker.getTag().toString());
                            if (pointLocationA != null && pointLocationA.getMarker() != null && tag == 0 &&
                                    (MODE == 0 || MODE == 1 || MODE == 2 || MODE == 3)) {
                                searchPoint(true);
                            }
                            if (pointLocationB != null && pointLocationB.getMarker() != null && tag == 1) {
                                if (MODE == 8) {
                                    // Tapping B in mode 8 switches to mode 9 before the search
                                    // opens.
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
                // false lets the map also run its default tap behavior.
                return false;
            }
        });

        if (!USER_MARKER_CREATED) {
            if (pointLocationA == null) {
                pointLocationA = new PointLocation();
            }

            if ((SocketManager.getInstance(this).getSocket() != null && SocketManager.getInstance(this).getSocket().connected())) {
                setUpStartLocation();
            }
        }
    }

    /**
     * With a location permission and no GPS location yet, it seeds the start point. A stored user
     * location or the GPS provider's last known location go in as type 0, or else the default map
     * centre as type 1. The placeholder Location objects use providers starting with "PROVIDER_",
     * which locationGPS checks for.
     */
    public void setUpStartLocation() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Storage.gpsLocation == null) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // Set before geocoding so a later onMapReady does not seed again.
                USER_MARKER_CREATED = true;
                if (Storage.userLocation != null) {
                    updateGeocoding(0, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());
                } else {
                    if (location != null) {
                        Location newLocation = new Location("PROVIDER_LAST_KNOWN_LOCATION");
                        newLocation.setLatitude(location.getLatitude());
                        newLocation.setLongitude(location.getLongitude());
                        Storage.gpsLocation = newLocation;
                        Storage.userLocation = Storage.gpsLocation;
                        updateGeocoding(0, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());

                    } else {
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

    /**
     * Marks a drag in progress and disables the save and cancel buttons.
     */
    private void startMoveMarker() {
        MARKER_MOVING = true;
        updateButtonsWhileMarkerMoves();
    }

    /**
     * Ends a pin drag: it removes the idle listener, re-enables the buttons and geocodes the
     * camera target as a finger move (type 3).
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
     * Swaps the background drawable and the enabled state of the three point buttons together.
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
     * Each receiver listens for one ConstMain.BROADCAST action; unregisterBroadcast must mirror
     * this list.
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
        brChangeSelectedOrder.register(this, new IntentFilter(ConstMain.BROADCAST.CHANGE_SELECTED_ORDER));

        gpsLocationReceiver = new GPSLocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(gpsLocationReceiver, intentFilter);
    }

    /**
     * Unregisters every receiver registered in registerBroadcast, including the provider-change
     * receiver.
     */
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
        brChangeSelectedOrder.unregister(this);

        if (gpsLocationReceiver != null) {
            unregisterReceiver(gpsLocationReceiver);
        }
    }

    /**
     * Stores a geocoded point as A in mode 0, or as B in modes 1 and 9, replacing the point
     * object, then shows the matching static pin. Other modes only refresh the header.
     */
    @Override
    public void updateGeocodedMarker(PointLocation pointLocation) {
        Log.i("TAG_POSITION", "updateGeocodedMarker 1");
        if(MODE == 0){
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
     * Opens the progress dialog and, when the map exists and both points are set, asks
     * Utils.getPolyline for the route with newMode. With a point absent, the route is cleared,
     * proposals are searched and a positive newMode is applied at once.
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

    /**
     * The precise pin shows only in mode 4 with a pickup point.
     */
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
     * In modes 0 to 2 it shows the destination section or the origin buttons depending on whether
     * B exists. The origin pin shows when A has an address and non-zero coordinates. The
     * destination pin and all point markers are then removed, so only the overlay marks A.
     */
    private void createOriginStaticMarker() {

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
     * Shows the destination pin when B has a non-empty street and non-zero coordinates, or
     * otherwise when A does, e.g. B with an empty street and A with a street still shows it. It
     * hides the origin pin and removes point markers.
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
     * Draws or moves the marker of A (type 0), B (type 1) or the taxi (type 100), tagging and
     * z-ordering it by type. An unchanged position keeps the marker, except that an estimation
     * update outside an order forces a redraw. Points with a zero coordinate are skipped.
     * pointFromOrder records whether the marker was made while an order was selected.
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
                    // Positions are compared exactly; any difference removes the old marker and
                    // adds a new one.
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
                // The tag lets the marker-click listener tell A from B.
                marker.setTag(taskType);
                marker.setZIndex(taskType);
                pointLocation.setMarker(marker);
                pointLocation.setPointFromOrder(true);
            }
        } else {

            if (pointLocation == null || pointLocation.getLatitude() == 0 || pointLocation.getLongitude() == 0) {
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

    /**
     * In states "K", "C" and "P" with non-zero car coordinates, it creates the taxi marker once
     * (tag 100, z-index 100), then animates it to the car position while rotating from the
     * previous to the current azimuth.
     */
    private void updateTaxiMarker(Order order) {
        if (order != null) {
            if (order.getState().equalsIgnoreCase("K") ||
                    order.getState().equalsIgnoreCase("C") ||
                    order.getState().equalsIgnoreCase("P")) {

                if (order.getCarLatitude() != 0) {
                    if (order.getCarLongitude() != 0) {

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
     * destinationCreate picks layout type 1, otherwise type 0; a null point gives no view.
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

    /**
     * The destination layout is used only when both points have non-empty streets; in every other
     * case the origin layout comes back, even for B.
     */
    private View getViewForMarker(int locationType, PointLocation location) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView;
        if (pointLocationA != null && pointLocationB != null && pointLocationA.getAddressStreet() != null && pointLocationB.getAddressStreet() != null
                && !pointLocationA.getAddressStreet().isEmpty() && !pointLocationB.getAddressStreet().isEmpty()) {
            if (locationType == 1) {
                convertView = inflater.inflate(R.layout.marker_destination, null);
            } else {
                convertView = inflater.inflate(R.layout.marker_origin, null);
            }
        } else {
            convertView = inflater.inflate(R.layout.marker_origin, null);
        }
        return convertView;
    }

    /**
     * Builds marker options from the rendered icon at z-index 1000. Types 0 and 1 keep the
     * generator's anchor, and types -1 to -4 anchor at the bottom edge, 20 dp from the left. e.g.
     * a 200 px wide view with 20 dp = 60 px gives (60 * 100 / 200) / 100 = 0.30.
     */
    private MarkerOptions addIcon(IconGenerator iconFactory, String label, View convertView, LatLng position, int locationType) {
        float anchorU = iconFactory.getAnchorU();
        float anchorV = iconFactory.getAnchorV();
        int d = 20;
        if (locationType == 0 || locationType == 1) {
            anchorU = iconFactory.getAnchorU();
            anchorV = iconFactory.getAnchorV();
        } else if (locationType == -1 || locationType == -2 || locationType == -3 || locationType == -4) {
            // measure(0, 0) measures with unspecified size to get the view's natural width.
            convertView.measure(0, 0);
            int iconWidth = convertView.getMeasuredWidth();
            anchorU = (((Utils.convertDpToPx(this, d) * 100) / iconWidth)) / 100f;
            anchorV = 1f;
        }
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(label)))
                .zIndex(1000f).position(position).anchor(anchorU, anchorV);
    }

    /**
     * Fits camera and padding to the mode: A at its current zoom in 0, B or else A at USER_ZOOM in
     * 1 and 9, A and B in 2, A at PRECISE_ZOOM in 4, A's marker in 7, and A, B and the taxi in 8
     * with a bottom padding sized to the bottom fragment. Mode 3 goes to refreshMap.
     */
    @Override
    public void centerAll() {
        if (map == null) return;
        CameraUpdate updateCam = null;
        // left, top, right, bottom
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        left = Utils.convertDpToPx(this, smallMargin);
        right = Utils.convertDpToPx(this, smallMargin);
        Fragment fragment;
        switch (MODE) {
            case 0:
                if (pointLocationA != null) {
                    Log.i("TAG_POSITION", "x5 center all");
                    // Mode 0 keeps the current zoom and clears the padding; the shared padding
                    // call at the end then sets it to zero sides.
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), map.getCameraPosition().zoom);
                    map.setPadding(0, 0, 0, 0);
                    map.moveCamera(updateCam);
                    left = 0;
                    right = 0;
                }
                break;
            case 1:
            case 9:
                if (pointLocationB != null) {
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationB.getLatitude(), pointLocationB.getLongitude()), ConstMain.USER_ZOOM);
                    map.setPadding(left, 0, right, 0);
                    map.moveCamera(updateCam);
                } else if (pointLocationA != null) {
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), ConstMain.USER_ZOOM);
                    map.setPadding(left, 0, right, 0);
                    map.moveCamera(updateCam);
                }
                return; //don't set padding!
            case 2:
                top = Utils.convertDpToPx(this, smallMargin);
                bottom = Utils.convertDpToPx(this, mediumMargin);
                LatLngBounds.Builder builderOrder = new LatLngBounds.Builder();
                if (pointLocationA != null && pointLocationA.getMarker() != null) {
                    builderOrder.include(pointLocationA.getMarker().getPosition());
                }
                if (pointLocationB != null && pointLocationB.getMarker() != null) {
                    builderOrder.include(pointLocationB.getMarker().getPosition());
                }
                if (pointLocationB == null) {
                    if (pointLocationA != null && pointLocationA.getMarker() != null) {
                        updateCam = CameraUpdateFactory.newLatLngZoom(pointLocationA.getMarker().getPosition(), ConstMain.USER_ZOOM);
                    }
                } else {
                    int padding = 0; // offset from edges of the map in pixels
                    bounds = builderOrder.build();
                    updateCam = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                }
                break;
            case 4:
                if (pointLocationA != null) {
                    map.setPadding(0, 0, 0, 0);
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), ConstMain.PRECISE_ZOOM);
                    map.moveCamera(updateCam);
                }
                return; //don't set padding!
            case 5:
                bottom = Utils.convertDpToPx(this, smallPanelMargin);
                break;
            case 6:
                bottom = Utils.convertDpToPx(this, smallPanelMargin);
                break;
            case 7:
                bottom = Utils.convertDpToPx(this, smallPanelMargin);
                if (pointLocationA != null && pointLocationA.getMarker() != null) {
                    updateCam = CameraUpdateFactory.newLatLngZoom(pointLocationA.getMarker().getPosition(), ConstMain.USER_ZOOM);
                }
                break;
            case 8:
                top = Utils.convertDpToPx(this, smallPanelMargin);
                fragment = fragmentFind(R.id.fContainer);
                if (fragment != null) {
                    if (fragment instanceof DetailsFragment || fragment instanceof DriverFragment) {
                        // e.g. with DetailsFragment open the bottom padding is 320 dp, so the
                        // route fits above the panel.
                        bottom = Utils.convertDpToPx(this, masivePanelMargin);
                    } else if (fragment instanceof CarFoundFragment) {
                        bottom = Utils.convertDpToPx(this, bigPanelMargin);
                    } else if (fragment instanceof ArrivedFragment || fragment instanceof OnboardFragment) {
                        bottom = Utils.convertDpToPx(this, mediumMargin);
                    } else if (fragment instanceof FinishFragment) {
                        bottom = Utils.convertDpToPx(this, ultraPanelMargin);
                    } else {
                        bottom = Utils.convertDpToPx(this, smallPanelMargin);
                    }
                } else {
                    bottom = Utils.convertDpToPx(this, smallPanelMargin);
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (pointLocationA != null) {
                    if (pointLocationA.getMarker() == null) // origin marker not drawn yet
                        return;
                    builder.include(pointLocationA.getMarker().getPosition());
                }
                if (pointLocationB != null && pointLocationB.getMarker() != null) {
                    builder.include(pointLocationB.getMarker().getPosition());
                }
                if (taxiMarker != null) {
                    builder.include(taxiMarker.getPosition());
                }
                int padding = 0; // offset from edges of the map in pixels
                bounds = builder.build();
                updateCam = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                break;
            case 3:
                refreshMap();
                return;
        }

        // Modes that break out of the switch share this tail; modes 5 and 6 only change the
        // padding.
        map.setPadding(left, top, right, bottom);
        if (updateCam != null) map.moveCamera(updateCam);
        Utils.closeKeyboard(this);
    }

    /**
     * Route result: it stores the route, distance and duration, then searches proposals with them.
     */
    public void updatePolylineData(PolylineOptions globalPolylineOptions_, int totalDistance, int totalDuration) {
        this.globalPolylineOptions = globalPolylineOptions_;
        this.TOTAL_DISTANCE = totalDistance;
        this.TOTAL_DURATION = totalDuration;
        searchProposedCars();
    }

    /**
     * Stops any drawn route and, with a map and a route, animates it again from routeLatLng; an
     * empty route stays stopped.
     */
    public void recreatePolylineFromOptions() {
        removePolylineFromMap();
        routeLatLng.clear();
        if (map != null && globalPolylineOptions != null) {
            routeLatLng.addAll(globalPolylineOptions.getPoints());
            if (routeLatLng.size() == 0) {
                MapAnimator.getInstance().animateRouteStop();
            } else {
                MapAnimator.getInstance().animateRouteStart(this, map, routeLatLng);
            }
        }
    }

    /**
     * Drops the route data, so searches send zero distance and an empty route, and stops its
     * drawing.
     */
    private void removePolylineWithData() {
        globalPolylineOptions = null;
        TOTAL_DISTANCE = 0;
        TOTAL_DURATION = 0;
        removePolylineFromMap();
    }

    private void removePolylineFromMap() {
        MapAnimator.getInstance().animateRouteStop();
    }

    /**
     * Removes A or B with its marker, drops the route and switches to mode; -1 keeps the current
     * mode.
     */
    @Override
    public void clearPoint(boolean isDest, int mode) {
        if (isDest) {
            removeMaker(true);
            pointLocationB = null;
        } else {
            removeMaker(false);
            pointLocationA = null;
        }
        removePolylineWithData();
        setMode(mode);
    }

    /**
     * Takes the point's marker off the map and unlinks it; the point itself stays.
     */
    private void removeMaker(boolean isDest) {
        if (isDest) {
            if (pointLocationB != null) {
                Marker marker = pointLocationB.getMarker();
                if (marker != null) marker.remove();
                pointLocationB.setMarker(null);
            }
        } else {
            if (pointLocationA != null) {
                Marker marker = pointLocationA.getMarker();
                if (marker != null) marker.remove();
                pointLocationA.setMarker(null);
            }
        }
    }

    //********************************************************************************************************************************************************************
    //********************************************************************************************************************************************************************
    //****************************************************************** NEW INTERFACE MAIN COMMUNICATION ********************************************************
    //********************************************************************************************************************************************************************
    //********************************************************************************************************************************************************************

    @Override
    public int getMode() {
        return MODE;
    }

    /**
     * Term label: "now" for 1, calendarTerm formatted with sdfTerm for 0, 2 and 3, empty for
     * anything else.
     */
    @Override
    public String getAttrDateTime() {
        if (optionTerm == 0) return ConstMain.sdfTerm.format(calendarTerm.getTime());
        if (optionTerm == 1) return getString(R.string.now);
        if (optionTerm == 2) return ConstMain.sdfTerm.format(calendarTerm.getTime());
        if (optionTerm == 3) return ConstMain.sdfTerm.format(calendarTerm.getTime());
        return "";
    }

    @Override
    public int getOptionTerm() {
        return optionTerm;
    }

    /**
     * Also refreshes the order button, since B becomes mandatory for a term other than "now".
     */
    @Override
    public void setOptionTerm(int optionTerm) {
        this.optionTerm = optionTerm;
        checkDestinationRequired();
    }

    /**
     * e.g. at 14:05 the term becomes 14:35 with optionTerm 2.
     */
    @Override
    public void setCalendarTerm30Min() {
        setOptionTerm(2);
        Calendar cal30Min = Calendar.getInstance();
        cal30Min.add(Calendar.MINUTE, +30);
        calendarTerm.setTime(cal30Min.getTime());
    }

    @Override
    public int getSelectedPassengers() {
        return SELECTED_PASSANGERS;
    }

    @Override
    public CarProposed getSelectedCar() {
        return selectedCar;
    }

    /**
     * carProposed must not be null. A car of any type but "va" resets the passenger count to 0.
     */
    @Override
    public void setSelectedCar(CarProposed carProposed) {
        selectedCar = carProposed;
        if (!carProposed.getType().equalsIgnoreCase("va")) {
            SELECTED_PASSANGERS = 0;
        }
        updatePassangersVisibility();
    }

    /**
     * Returns the live set, so a caller's changes become the order's attributes.
     */
    @Override
    public Set<String> getSelectedAttributes() {
        return SELECTED_ATTRIBUTES;
    }

    @Override
    public String getClientComment() {
        return CLIENT_COMMENT;
    }

    /**
     * Closes the bottom fragment as mode says. 1 and 2 close only OnboardFragment or
     * CarFoundFragment and recenter. 3 and 8 close only a MessageFragment and then redraw. Any
     * other value closes whatever is shown and recenters for -1 with Details, Driver or Arrived.
     */
    @Override
    public void closeBottomContainer(int mode) {
        Order order = Storage.getSelectedOrder();

        boolean resetMarker = false;
        Fragment fragmentContainerBottom = fragmentFind(R.id.fContainer);
        if (fragmentContainerBottom != null) {
            if (mode == -1 && (fragmentContainerBottom instanceof DetailsFragment || fragmentContainerBottom instanceof DriverFragment || fragmentContainerBottom instanceof ArrivedFragment)) {
                resetMarker = true;
            }
            if (mode == 1) {
                if (!(fragmentContainerBottom instanceof OnboardFragment)) {
                    return;
                }
                resetMarker = true;
            } else if (mode == 2) {
                if (!(fragmentContainerBottom instanceof CarFoundFragment)) {
                    return;
                }
                resetMarker = true;
            } else if (mode == 3 || mode == 8) {
                if (fragmentContainerBottom instanceof MessageFragment) {
                    fragmentRemove(R.id.fContainer);
                    setMenuButtonVisible(true);
                    // In mode 8 with a running order the order is redrawn; otherwise setMode(MODE)
                    // rebuilds the current mode.
                    if (MODE == 8 && (order.getState().equalsIgnoreCase("C") || order.getState().equalsIgnoreCase("P") || order.getState().equalsIgnoreCase("K"))) {
                        refreshOrderExcution();
                    } else {
                        setMode(MODE);
                    }
                    return;
                } else {
                    return;
                }
            }
        }
        fragmentRemove(R.id.fContainer);
        if (resetMarker) centerAll();
        setMenuButtonVisible(true);
    }

    /**
     * show and hide animate the button, unlike setVisibility.
     */
    @Override
    public void setMenuButtonVisible(boolean visible) {
        if (fabMenu != null) {
            if (visible) {
                fabMenu.show();
            } else {
                fabMenu.hide();
            }
        }
    }

    /**
     * In mode 0 the center button is never hidden through here.
     */
    @Override
    public void setCenterButtonVisible(boolean visible) {
        if (fabCenterAll == null) return;
        if (visible) {
            fabCenterAll.show();
        } else {
            if (MODE == 0) return;
            fabCenterAll.hide();
        }
    }

    /**
     * Returns to an empty order form in mode 0. It clears markers, once-only flags, finished
     * orders, attributes, passengers, comment, term, B and route, re-geocodes A from
     * Storage.userLocation (which must be set), clears waiting cars and may show ThanksFragment.
     * With refreshMap set it does nothing while FinishFragment is shown.
     */
    @Override
    public void resetAll(boolean showRate, boolean refreshMap, boolean envType) {
        estimationDistance = 0;
        // Payments are requested again so the next order starts from the server's list.
        SocketManager.getInstance(this).getPayments();

        if (refreshMap) {
            Fragment fragmentContainerBottom = fragmentFind(R.id.fContainer);
            if (fragmentContainerBottom != null) {
                if (fragmentContainerBottom instanceof FinishFragment) return;
            }
        }
        removeWaitingMarker();
        removeAllMarkers();
        Arrays.fill(SHOW_DIALOG_ARRAY, false);
        removeCancelAndFinishedOrdersFromList();
        updateButtonsWhileMarkerMoves();

        USER_MARKER_CREATED = false;
        SELECTED_ATTRIBUTES.clear();
        fillDefaultVehicleType();

        SELECTED_PASSANGERS = 0;
        updatePassangersVisibility();

        CLIENT_COMMENT = "";

        // A fresh Calendar at the current time; term 1 stands for "now".
        calendarTerm = Calendar.getInstance();
        setOptionTerm(1);

        pointLocationB = null;

        if (globalPolylineOptions != null) {
            globalPolylineOptions = null;
            TOTAL_DISTANCE = 0;
            TOTAL_DURATION = 0;
        }
        removePolylineWithData();

        // updateGeocoding checks MODE when its runnable runs, which on the UI thread is at once,
        // before setMode(0) below. An accepted -1 also sets LAST_LOCATION_TYPE to -1, so GPS may
        // move A again after a drag.
        updateGeocoding(-1, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());

        removeWaitingCarsMarkersFromMap();

        checkDestinationRequired();

        setMode(0);

        if (showRate) {
            fragmentShow(R.id.fContainer, ThanksFragment.newInstance());
        }

        clearPassengersDialog();
    }

    private void clearPassengersDialog() {
        if (choosePassengersDialog != null) {
            choosePassengersDialog.dismiss();
            choosePassengersDialog = null;
        }
    }

    private void clearPaymentDialog() {
        if (choosePaymentDialog != null) {
            choosePaymentDialog.dismiss();
            choosePaymentDialog = null;
        }
    }

    //************************************************************************************************************************
    //************************************************** TAP BAR ********************************************** MARKER ******
    //***********************************************************************************************************************
    public void touchMapDown() {
        // Starts a pin drag only in mode 0 without B and when no drag is running; the camera-idle
        // listener ends it and geocodes the new centre.
        MUST_RETURN_TO_WIDTH = true;
        if (MODE != 0 || (pointLocationB != null)) {
            //do nothing;
        } else {
            if (!MARKER_MOVING) {
                IS_LOCATION_SETUP_BY_USER = true;
                startMoveMarker();
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (MODE == 0 && (pointLocationB == null) && MARKER_MOVING) {
                            IS_LOCATION_SETUP_BY_USER = true;
                            stopMoveMarker();
                        }
                    }
                });
            }
        }
    }

    public void touchMapUp() {
        // Lifting the finger brings back the center button in any mode.
        fabCenterAll.show();
    }

    /**
     * Filters new positions on the UI thread. In mode 0, drags and recenters (3) and resets (-1)
     * always pass. A start location (0) passes only when A is unset or on the default point, the
     * default point (1) only when A is unset, GPS (2) unless A came from a drag; other types drop.
     * Mode 1 takes only type 3, and modes 2 to 9 take nothing.
     */
    private void updateGeocoding(final int locationType, final double latitudeNew, final double longitudeNew) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LAST_LOCATION_TYPE == 0) {
                    Log.i("TAG_POSITION", "LAST_LOCATION_TYPE:reset");
                } else if (LAST_LOCATION_TYPE == 0) {
                    Log.i("TAG_POSITION", "LAST_LOCATION_TYPE: known location");
                } else if (LAST_LOCATION_TYPE == 1) {
                    Log.i("TAG_POSITION", "LAST_LOCATION_TYPE: default location");
                } else if (LAST_LOCATION_TYPE == 2) {
                    Log.i("TAG_POSITION", "LAST_LOCATION_TYPE: gps location");
                } else if (LAST_LOCATION_TYPE == 3) {
                    Log.i("TAG_POSITION", "LAST_LOCATION_TYPE: move finger");
                } else if (LAST_LOCATION_TYPE == 4) {
                    Log.i("TAG_POSITION", "LAST_LOCATION_TYPE: from autocomplete screen");
                }
                if (locationType == 0) {
                    Log.i("TAG_POSITION", "locationType:reset");
                } else if (locationType == 0) {
                    Log.i("TAG_POSITION", "locationType: known location");
                } else if (locationType == 1) {
                    Log.i("TAG_POSITION", "locationType: default location");
                } else if (locationType == 2) {
                    Log.i("TAG_POSITION", "locationType: gps location");
                } else if (locationType == 3) {
                    Log.i("TAG_POSITION", "locationType: move finger");
                } else if (locationType == 4) {
                    Log.i("TAG_POSITION", "locationType: from autocomplete screen");
                }
                // Decide by mode and location source whether the new position is taken
                if (MODE == 0) {
                    // hasLocation is true when either coordinate of A is non-zero.
                    boolean hasLocation = pointLocationA != null && (pointLocationA.getLatitude() != 0 || pointLocationA.getLongitude() != 0);
                    if (locationType == 3 || locationType == -1) {
                        //NO EXECUTE
                    } else if (locationType == 0) {
                        if (hasLocation && LAST_LOCATION_TYPE != 1) {
                            return;
                        }
                    } else if (locationType == 1) {
                        if (hasLocation) {
                            return;
                        }
                    } else if (locationType == 2) {
                        Log.i("TAG_POSITION", "x1");
                        if (hasLocation) {
                            Log.i("TAG_POSITION", "x2");
                            // e.g. in mode 0 with A last set by GPS, each new reading moves A
                            // again; after a drag (3) readings no longer do.
                            if (LAST_LOCATION_TYPE == 3) {
                                Log.i("TAG_POSITION", "x3");
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else if (MODE == 1) {
                    if (locationType != 3) {
                        return;
                    }
                } else if (MODE == 2) {
                    return;
                } else if (MODE == 3) {
                    return;
                } else if (MODE == 4) {
                    return;
                } else if (MODE == 5) {
                    return;
                } else if (MODE == 6) {
                    return;
                } else if (MODE == 7) {
                    return;
                } else if (MODE == 8) {
                    return;
                } else if (MODE == 9) {
                    return;
                }

                // Only accepted positions are recorded, so a refused GPS reading leaves the drag
                // as the last source.
                LAST_LOCATION_TYPE = locationType;

                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeNew, longitudeNew),
                                ConstMain.USER_ZOOM);
                Log.i("TAG_POSITION", "geo 1");
                if (map != null) {
                    map.moveCamera(center);
                    Log.i("TAG_POSITION", "geo 2");
                    Log.i("TAG_POSITION", "geo 3");
                    if (MODE == 0) {
                        Log.i("TAG_POSITION", "geo 4");
                        Log.i("TAG_POSITION", "geo 5");
                        if (pointLocationA == null) {
                            pointLocationA = new PointLocation();
                        }
                        pointLocationA.setLatitude(latitudeNew);
                        pointLocationA.setLongitude(longitudeNew);
                        // true fills only the address fields; createOriginStaticMarker below shows
                        // the pin.
                        updateAddressByGeocoder(pointLocationA, true);
                        if (DONT_SHOW_PICKUP) {
                            Log.i("TAG_POSITION", "geo 6");
                            regionDialog = null;
                        } else {
                            Log.i("TAG_POSITION", "geo 7");
                            askForPickupTime();
                        }
                        if (SocketManager.getInstance(MainActivity.this).getSocket() != null) {
                            Log.i("TAG_POSITION", "geo 8");
                            Log.i("TAG_POSITION", "socket: " + Boolean.toString(SocketManager.getInstance(MainActivity.this).getSocket().connected()));
                            // Asks the server for the user's saved destinations whenever A
                            // changes.
                            SocketManager.getInstance(MainActivity.this).getSocket().emit("autocomplete user destinations");
                        }
                        createOriginStaticMarker();
                    } else if (MODE == 1) {
                        if (pointLocationB == null) {
                            pointLocationB = new PointLocation();
                        }
                        pointLocationB.setLatitude(latitudeNew);
                        pointLocationB.setLongitude(longitudeNew);
                        updateAddressByGeocoder(pointLocationB, true);
                    } else if (MODE == 9) {
                        if (pointLocationB == null) {
                            pointLocationB = new PointLocation();
                        }
                        pointLocationB.setLatitude(latitudeNew);
                        pointLocationB.setLongitude(longitudeNew);
                        updateAddressByGeocoder(pointLocationB, false);
                    } else if (MODE == 4) {
                        if (Storage.lastLocation == null) {
                            Storage.lastLocation = new Location("");
                        }
                        Storage.lastLocation.setLatitude(latitudeNew);
                        Storage.lastLocation.setLongitude(longitudeNew);

                    }
                }
            }
        });
    }

    /**
     * Stores the comment that the next addOrder sends.
     */
    @Override
    public void setOrderComment(String comment) {
        this.CLIENT_COMMENT = comment;
        Fragment frag = fragmentFind(R.id.fContainer);
        if (frag != null) {
            if (frag instanceof CarsFragment) {
            }
        }
    }

    /**
     * Refreshes the connection panel and the menu button, hiding it in mode 8 for a finished
     * order, returns on -1 and clears USER_MARKER_CREATED for non-zero modes. In mode 0 with A
     * exactly on the default map centre it refuses any switch, even to 0, and shows a prompt to
     * choose a pickup place. Otherwise it stores the mode and rebuilds the view.
     */
    @Override
    public void setMode(int modeNew) {
        updateConnectionGUI();
        fabMenu.setVisibility(View.VISIBLE);
        if (modeNew == 8 && Storage.getSelectedOrder() != null && Storage.getSelectedOrder().getState().equalsIgnoreCase("F")) {
            fabMenu.setVisibility(View.GONE);
        }
        if (modeNew == -1) {
            return;
        }
        if (modeNew != 0) {
            USER_MARKER_CREATED = false;
        }
        boolean goToVerification = true;
        if (pointLocationA != null) {
            // e.g. with no GPS and no last known location, setUpStartLocation put A on
            // MAP_DEFAULT_CENTER_POINT, so ordering is blocked until A changes.
            if (pointLocationA.getLongitude() == Const.MAP_DEFAULT_CENTER_POINT.longitude && pointLocationA.getLatitude() == Const.MAP_DEFAULT_CENTER_POINT.latitude && MODE == 0) {
                goToVerification = false;
            }
        }
        if (!goToVerification) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.please_choose_your_pick_up_place))
                    .setPositiveButton(getString(R.string.ok), dialogClickListener);
            AlertDialog dlg = alertDialog.create();
            dlg.setCancelable(false);
            dlg.show();
        } else {
            MODE = modeNew;
            updateViewByMode();
        }
    }

    @Override
    public long getPickUpTime() {
        return this.pickupTime;
    }

    @Override
    public PointLocation getPointLocationA() {
        return this.pointLocationA;
    }

    @Override
    public PointLocation getPointLocationB() {
        return this.pointLocationB;
    }

    /**
     * Each call first hides the shared overlays and pins, collapses the cars sheet and removes the
     * cars fragment, then builds the current mode. Mode 5 also sends the order.
     */
    public void updateViewByMode() {
        Log.i("TAG_POSITION", "updateViewByMode - " + Integer.toString(MODE));
        setCenterButtonVisible(false);
        // Cleared so createPolylineFromOrder redraws the route after a mode change.
        LAST_ORDER_ROUTE = "";
        //CLEAR POSSIBLE ALL VIEW COMPONENT THAT USED IN ANY MODE
        rlSetDestinationSection.setVisibility(View.GONE);
        llOrderButtons.setVisibility(View.GONE);
        llDestinationButtons.setVisibility(View.GONE);
        llOriginButtons.setVisibility(View.GONE);
        btnOrderTaxi.setVisibility(View.VISIBLE);
        llCarsPanel.setVisibility(View.GONE);
        rlCarsButtons.setVisibility(View.GONE);
        if (llCarsPanelBehavior != null) {
            llCarsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        fragmentRemove(R.id.fContainerCars);
        deleteDestinationStaticMarker();
        deleteOriginStaticMarker();
        deletePreciseMarker();
        removeWaitingMarker();

        updateArrivalTime();

        // Mode 0: pickup chosen with the fixed pin; the route and point markers are removed.
        if (MODE == 0) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            fragmentShow(R.id.fHeader, RouteFragment.newInstance());
            fragmentRemove(R.id.fContainerAnchor);
            fragmentRemove(R.id.fContainer);
            removePolylineFromMap();
            if (pointLocationB == null) {
                rlSetDestinationSection.setVisibility(View.VISIBLE);
            } else {
                llOriginButtons.setVisibility(View.VISIBLE);
            }
            checkIfCenterShouldBeVisible();
            refreshWaitingCars();
            fabCenterAll.show();
            centerAll();
            createOriginStaticMarker();
        } else if (MODE == 1) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            fragmentShow(R.id.fHeader, RouteFragment.newInstance());
            fragmentRemove(R.id.fContainer);
            fragmentRemove(R.id.fContainerAnchor);
            createDestinationStaticMarker();
            removePolylineFromMap();
            llDestinationButtons.setVisibility(View.VISIBLE);
            centerAll();
            refreshWaitingCars();
        } else if (MODE == 2) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            fragmentShow(R.id.fHeader, RouteFragment.newInstance());
            updatePointOnMap(0, pointLocationA, false);
            updatePointOnMap(1, pointLocationB, false);
            fragmentRemove(R.id.fContainer);
            fragmentRemove(R.id.fContainerAnchor);
            if (pointLocationB == null) {
                rlSetDestinationSection.setVisibility(View.VISIBLE);
            }
            recreatePolylineFromOptions();
            centerAll();
            refreshWaitingCars();
        } else if (MODE == 3) {
            llCarsPanel.setVisibility(View.VISIBLE);
            rlCarsButtons.setVisibility(View.VISIBLE);
            removeAllMarkers();
            if (pointLocationA == null) {
                Toast.makeText(MainActivity.this, getString(R.string.problem_pickup_place_is_not_selected), Toast.LENGTH_LONG).show();
                resetAll(false, true, true);
            }
            setMenuButtonVisible(true);
            fragmentShow(R.id.fHeader, RouteFragment.newInstance());
            fragmentRemove(R.id.fContainer);
            fragmentRemove(R.id.fContainerAnchor);
            fragmentShow(R.id.fContainerCars, CarsFragment.newInstance());
            updatePointOnMap(0, pointLocationA, false);
            updatePointOnMap(1, pointLocationB, false);
            recreatePolylineFromOptions();
            centerAll();
            refreshWaitingCars();
        } else if (MODE == 4) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            removePolylineFromMap();
            fragmentRemove(R.id.fHeader);
            fragmentRemove(R.id.fContainer);
            fragmentShow(R.id.fContainerAnchor, PreciseLocationFragment.newInstance());
            createPreciseMarker();
            centerAll();
        } else if (MODE == 5) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            removePolylineFromMap();
            createUserWaitingMarkerIfNotExist();
            // Storage.lastLocation is seeded from A while it is still null.
            if (Storage.lastLocation == null && pointLocationA != null) {
                Storage.lastLocation = new Location("");
                Storage.lastLocation.setLatitude(pointLocationA.getLatitude());
                Storage.lastLocation.setLongitude(pointLocationA.getLongitude());
            }

            if (pointLocationA == null) {
                Toast.makeText(MainActivity.this, getString(R.string.problem_pickup_place_is_not_selected), Toast.LENGTH_LONG).show();
                setMode(0);
                return;
            }
            Payment selectedPayment = null;
            // The last selected payment wins, and a copy of it is sent.
            for (Payment payment : Storage.payments) {
                if (payment.isSelected()) {
                    selectedPayment = new Payment(payment);
                }
            }
            if (selectedPayment != null) {
                String selectedType = selectedCar != null ? selectedCar.getType() : "";
                double price = -1;
                if (Storage.proposedCars != null) {
                    for (CarProposed car : Storage.proposedCars) {
                        if (car.getType().equalsIgnoreCase(selectedType)) {
                            price = car.getPrice();
                        }
                    }
                }
                String route = "";
                if (globalPolylineOptions != null) {
                    route = PolyUtil.encode(globalPolylineOptions.getPoints());
                }
                int discountId = 0;
                if (Storage.discountInfo != null) {
                    discountId = Storage.discountInfo.getId();
                }

                // For "now" the time is reset to the current moment just before sending.
                if (optionTerm == 1) {
                    calendarTerm = Calendar.getInstance();
                    SocketManager.getInstance(MainActivity.this).addOrder(pointLocationA, pointLocationB, SELECTED_ATTRIBUTES, CLIENT_COMMENT, ConstMain.sdf.format(calendarTerm.getTime()), selectedPayment, false, Storage.lastLocation, SELECTED_PASSANGERS, null, selectedType, price, route, estimationDistance, discountId);
                } else {
                    if (pointLocationB != null) {
                        SocketManager.getInstance(MainActivity.this).addOrder(pointLocationA, pointLocationB, SELECTED_ATTRIBUTES, CLIENT_COMMENT, ConstMain.sdf.format(calendarTerm.getTime()), selectedPayment, false, Storage.lastLocation, SELECTED_PASSANGERS, null, selectedType, price, route, estimationDistance, discountId);
                    } else {
                        // For a later term without B the dialog offers mode 1 to pick one.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int operation) {
                                if (operation == DialogInterface.BUTTON_POSITIVE) {
                                    setMode(1);
                                    dialog.dismiss();
                                } else if (operation == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        };
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.address_b_is_required))
                                .setPositiveButton(getString(R.string.ok), dialogClickListener)
                                .setNegativeButton(getString(R.string.cancel), dialogClickListener);
                        AlertDialog dlg = alertDialog.create();
                        dlg.setCancelable(false);
                        dlg.show();
                    }
                }
            }
            fragmentRemove(R.id.fHeader);
            fragmentRemove(R.id.fContainerAnchor);
            refreshWaitingCars();
        } else if (MODE == 6) {
            removeAllMarkers();
            removePolylineFromMap();
            setMenuButtonVisible(true);
            // Points are rebuilt from the selected order when A is null.
            if (pointLocationA == null) {
                createPointFromOrder(false);
                createPointFromOrder(true);
            }
            createUserWaitingMarkerIfNotExist();
            fragmentRemove(R.id.fHeader);
            fragmentRemove(R.id.fContainerAnchor);
            fragmentShow(R.id.fContainer, BookingFragment.newInstance());
            if (pointLocationA != null) {
                try {
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()),
                            ConstMain.PRECISE_ZOOM);
                    // The try also catches a map that is not ready yet.
                    map.setPadding(0, 0, 0, 0);
                    map.animateCamera(center);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshWaitingCars();
        } else if (MODE == 7) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            removePolylineFromMap();
            if (pointLocationA == null) {
                createPointFromOrder(false);
                createPointFromOrder(true);
            }
            fragmentRemove(R.id.fHeader);
            fragmentRemove(R.id.fContainerAnchor);
            stopWaitingRotation();
            waitingRotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
            waitingRotation.setFillAfter(true);
            if (!SHOW_DIALOG_ARRAY[3]) {
                fragmentShow(R.id.fContainer, WaitingFragment.newInstance());
                SHOW_DIALOG_ARRAY[3] = true;
            }
            refreshWaitingCars();
            centerAll();
        } else if (MODE == 8) {
            removeWaitingCarsMarkersFromMap();
            setMenuButtonVisible(true);
            refreshOrderExcution();
            fragmentRemove(R.id.fContainerAnchor);
            if (pointLocationB == null) {
                fragmentShow(R.id.fHeader, SearchFragmentOnlyB.newInstance());
            } else {
                fragmentRemove(R.id.fHeader);
            }
            llOrderButtons.setVisibility(View.VISIBLE);
        } else if (MODE == 9) {
            removeWaitingCarsMarkersFromMap();
            removeAllMarkers();
            setMenuButtonVisible(true);
            fragmentShow(R.id.fHeader, SearchFragmentOnlyB.newInstance());
            fragmentRemove(R.id.fContainer);
            fragmentRemove(R.id.fContainerAnchor);
            removePolylineFromMap();
            removeMaker(false);
            removeMaker(true);
            createDestinationStaticMarker();
            llDestinationButtons.setVisibility(View.VISIBLE);
            fragmentRemove(R.id.fContainer);
            centerAll();
        }
    }

    /**
     * Aktualizowanie TextView informacji o przybyciu
     */
    private void updateArrivalTime() {
        // Pobierz zamówienie
        Order selectedOrder = Storage.getSelectedOrder();

        // Jeśli zamówienie nie jest puste
        if (selectedOrder != null) {
            // State "C" only: whole minutes until getArrivalTime, truncated toward zero, e.g. 570
            // 000 ms left shows 9 and 90 000 ms past shows -1.
            if (selectedOrder.getState().equalsIgnoreCase("C")) {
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
        // Cancels the mode-7 rotation and forgets it.
        if (waitingRotation != null) {
            waitingRotation.cancel();
            waitingRotation = null;
        }
    }

    /**
     * Rysowanie wielokształta z zamówienia
     */
    private void createPolylineFromOrder() {
        // Mode 8 only. A new non-empty route replaces the drawn one and is decoded into
        // globalPolylineOptions; an unchanged route is left alone; an empty route clears the
        // polyline and its data.
        if (MODE != 8) return;

        if (Storage.getSelectedOrder() != null) {
            String route = Storage.getSelectedOrder().getRoute();

            if (!route.isEmpty() && !route.equalsIgnoreCase(LAST_ORDER_ROUTE)) {
                LAST_ORDER_ROUTE = route;
                removePolylineWithData();

                try {
                    // removePolylineWithData has just nulled the options, so a fresh
                    // PolylineOptions is made here.
                    if (globalPolylineOptions == null) {
                        globalPolylineOptions = new PolylineOptions();
                    }
                    List<LatLng> decodeList = PolyUtil.decode(route);

                    for (LatLng point : decodeList) {
                        globalPolylineOptions.add(point);
                    }

                    recreatePolylineFromOptions();
                } catch (Exception e) {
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
        // Rebuilds A or B from the selected order. A point not built from the order is discarded
        // first, an order without B coordinates sets B to null, and the street is copied only when
        // the order has one.
        Order order = Storage.getSelectedOrder();

        if (order != null) {
            if (destination) {
                if (order.getLatitudeB() != 0 && order.getLongitudeB() != 0) {
                    if (pointLocationB != null && !pointLocationB.isPointFromOrder()) {
                        removeMaker(true);
                        pointLocationB = null;
                    }

                    if (pointLocationB == null) {
                        pointLocationB = new PointLocation();
                    }

                    pointLocationB.setLatitude(order.getLatitudeB());
                    pointLocationB.setLongitude(order.getLongitudeB());
                    if (order.getAddressStreetB() != null) {
                        pointLocationB.setAddressStreet(order.getAddressStreetB());
                    }
                    pointLocationB.setDestinationPoint(true);
                    pointLocationB.setPointFromOrder(true);
                } else {
                    pointLocationB = null;
                }
            } else {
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
     * Removes the fragment found in the container and, for fHeader and fContainer, also the last
     * one shown there, then hides the frame. commitAllowingStateLoss lets this run after state was
     * saved.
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
     * Clears the container, then replaces its content with the new fragment tagged by its class
     * name. Only fHeader and fContainer are tracked and made visible.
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

    /**
     * Finds the committed fragment in a container; one whose transaction is still pending is not
     * found yet.
     */
    private Fragment fragmentFind(int component) {
        return getSupportFragmentManager().findFragmentById(component);
    }

    /**
     * Asks for the pickup time at A, leaving the other arguments null.
     */
    public void askForPickupTime() {
        if (pointLocationA != null) {
            SocketManager.getInstance(this).pickUpTime(Double.toString(pointLocationA.getLatitude()), Double.toString(pointLocationA.getLongitude()), null, null, null, null, null);
        }
    }

    /**
     * Stores the distance for the next addOrder.
     */
    public void updateEstimationDistance(int distance) {
        estimationDistance = distance;
    }

    /**
     * Zatrzymywanie pętli zdobywania pozycji
     */
    public void stopLocationUpdates() {
        // Quits the location thread and unregisters the callback; nulling locationRequest lets
        // startLocationUpdates run again.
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
        // Needs fine or coarse location and runs once while locationRequest is set. It requests
        // high-accuracy updates at the ConstMain intervals on a background HandlerThread and also
        // asks once for the current location; both go to locationGPS. Any error is only logged.
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (locationRequest != null) {
                return;
            }

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(ConstMain.LOCATION_UPDATE_INTERVAL);
            locationRequest.setFastestInterval(ConstMain.LOCATION_FASTEST_INTERVAL);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(getApplicationContext());
            // The settings check runs without waiting for its result, and the request goes ahead
            // either way.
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

            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, handlerThread.getLooper());

            // The token never reports cancellation, so the one-off request always runs to the end.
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

        // Readings less accurate than 40 m are dropped. An accepted one becomes gpsLocation and
        // userLocation, moves the user marker and goes to updateGeocoding as type 2. On the first
        // real reading the form is reset so A starts at the user.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location != null) {
                    // getAccuracy is a radius in metres, so 40 is the largest one accepted.
                    if (location.getAccuracy() > 40) return;

                    Storage.gpsLocation = location;

                    // userLocation follows every fix (replacing a start placeholder), and
                    // userLocationBefore keeps the previous one for the marker's heading.
                    Storage.userLocationBefore = Storage.userLocation;

                    // The start placeholders of setUpStartLocation (providers "PROVIDER_...") are
                    // not a position yet, so the first real fix still counts as the first.
                    boolean firstPosition = false;
                    if (Storage.userLocation == null || String.valueOf(Storage.userLocation.getProvider()).startsWith("PROVIDER_")) {
                        firstPosition = true;
                    }
                    Storage.userLocation = Storage.gpsLocation;

                    updateCircleUserMarker();
                    updateGeocoding(2, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());

                    checkIfCenterShouldBeVisible();

                    updateConnectionGUI();

                    // e.g. after a start on the default point, a 15 m reading makes firstPosition
                    // true and resetAll re-centres the form on it.
                    if (firstPosition) {
                        resetAll(false, false, true);
                    }
                }
            }
        });
    }

    /**
     * True only when both points exist with non-zero coordinates.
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
