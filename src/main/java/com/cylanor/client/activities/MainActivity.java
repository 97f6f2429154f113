package com.cylanor.client.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.cylanor.client.CoreApplication;
import com.cylanor.client.R;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.components.CustomSupportMapFragment;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.components.GPSLocationReceiver;
import com.cylanor.client.components.ResizeWidthAnimation;
import com.cylanor.client.dialogs.EspagoSecureDialog;
import com.cylanor.client.dialogs.PreviewDialog;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.DetailsFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        MainCommunication {

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;

    public static String pushToken = "";

    protected CoreApplication app;
    /**
     * This flag is static, so it is shared by every instance. It changes only through
     * activityResumed and activityPaused, and those calls must be paired by the caller.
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
    private AlertDialog alertVersionDialog;
    private AlertDialog choosePassengersDialog;
    private AlertDialog choosePaymentDialog;
    private AlertDialog orderWasCanceledDialog;
    private EspagoSecureDialog espagoSecureDialog;
    private GPSLocationReceiver gpsLocationReceiver;
    private Handler handlerIsAnimationEnd;
    private Handler handlerSplash;
    private String[] notificationMessage;
    private PolylineOptions globalPolylineOptions;
    private GoogleMap map;
    private CustomSupportMapFragment mapFragment;

    @BindView(R.id.fHeader)
    public FrameLayout fHeader;
    @BindView(R.id.fContainer)
    public FrameLayout fContainer;
    @BindView(R.id.fContainerCars)
    public FrameLayout fContainerCars;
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

    @BindView(R.id.rlConnectionPanel)
    public RelativeLayout rlConnectionPanel;
    @BindView(R.id.llCarsPanel)
    public LinearLayout llCarsPanel;
    private BottomSheetBehavior llCarsPanelBehavior;
    @BindView(R.id.rlSetDestinationSection)
    public RelativeLayout rlSetDestinationSection;
    @BindView(R.id.rlMarkerOriginPrecision)
    public RelativeLayout rlMarkerOriginPrecision;
    @BindView(R.id.rlPersonChange)
    public RelativeLayout rlPersonChange;
    @BindView(R.id.llOrderButtons)
    public LinearLayout llOrderButtons;
    @BindView(R.id.rlCarsButtons)
    public RelativeLayout rlCarsButtons;
    @BindView(R.id.rlMarkerDestinationPrecision)
    public RelativeLayout rlMarkerDestinationPrecision;
    @BindView(R.id.llDestinationButtons)
    public LinearLayout llDestinationButtons;
    @BindView(R.id.rlMarkerPrecise)
    public RelativeLayout rlMarkerPrecise;
    @BindView(R.id.rlAddressProposed1)
    public RelativeLayout rlAddressProposed1;
    @BindView(R.id.rlAddressProposed2)
    public RelativeLayout rlAddressProposed2;
    @BindView(R.id.rlSplashScreen)
    RelativeLayout rlSplashScreen;
    @BindView(R.id.rlSetDestination)
    public RelativeLayout rlSetDestination;

    @BindView(R.id.tvArrivedTimeInfo)
    public TextView tvArrivedTimeInfo;
    @BindView(R.id.tvPersonCount)
    public TextView tvPersonCount;
    @BindView(R.id.tvAddressProposed1)
    public TextView tvAddressProposed1;
    @BindView(R.id.tvAddressProposed2)
    public TextView tvAddressProposed2;
    @BindView(R.id.tvPaymentTypeChoosen)
    public TextView tvPaymentTypeChoosen;

    @BindView(R.id.btnOrderTaxi)
    public Button btnOrderTaxi;
    @BindView(R.id.btnSaveOrigin)
    public Button btnSaveOrigin;
    @BindView(R.id.btnCancelDestination)
    public Button btnCancelDestination;
    @BindView(R.id.btnSaveDestination)
    public Button btnSaveDestination;
    @BindView(R.id.llOriginButtons)
    public LinearLayout llOriginButtons;
    @BindView(R.id.llOrdersContainer)
    public LinearLayout llOrdersContainer;

    private ExpandableListView elv;
    private ExpandableListView elv2;

    private List<Marker> waitingCarsMarkers;
    private Marker waitingMarker;
    private Marker userMarker;
    private Marker taxiMarker;
    private Circle userCircle;

    private PointLocation pointLocationA;
    private PointLocation pointLocationB;
    private long pickupTime;
    /**
     * This field is not read by any of the methods in this class.
     */
    private int actualRequest = 0;
    private String LAST_ORDER_ROUTE = "";
    private int TOTAL_DURATION;
    private int TOTAL_DISTANCE;
    private boolean[] SHOW_DIALOG_ARRAY = {false, false, false, false};
    boolean IS_MAP_READY = false;
    private Calendar calendarTerm = Calendar.getInstance();
    private int optionTerm = 1;

    private Animation waitingRotation;
    private boolean USER_MARKER_CREATED = false;
    private boolean ON_NEW_INTENT = false;
    /**
     * These margins are in dp and are converted to pixels before use.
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
    private AlertDialog checkLocationDialog = null;
    boolean isSync = false;
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    private CarProposed selectedCar = null;
    private int SELECTED_PASSANGERS = 0;
    private String CLIENT_COMMENT = "";
    private int MODE = 0;
    private ArrayList<PlaceDestination> placeDestinations = new ArrayList<>();
    private List<LatLng> routeLatLng = new ArrayList<>();
    private Fragment fragmentHeader;
    private Fragment fragmentContainer;
    private PreviewDialog previewDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * tick runs on that thread.
     */
    Handler mainSyncHandler = new Handler();

    @Override
    public void refreshMap() {
        // The camera is only repositioned in mode 3. In every other mode this method does nothing.
        if (MODE == 3) {
            CameraUpdate cu = null;

            int mLeft = Utils.convertDpToPx(this, smallMargin);
            int mTop = Utils.convertDpToPx(this, smallPanelMargin);
            int mRight = Utils.convertDpToPx(this, smallMargin);
            // The bottom inset uses the largest panel margin, 370 dp, because the panel covers the
            // lower part of the map in this mode. Each margin is converted from dp to pixels for
            // the current screen.
            int mBottom = Utils.convertDpToPx(this, ultraPanelMargin);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (pointLocationA != null && pointLocationA.getMarker() != null)
                builder.include(pointLocationA.getMarker().getPosition());

            if (pointLocationB != null && pointLocationB.getMarker() != null)
                builder.include(pointLocationB.getMarker().getPosition());

            if (pointLocationA != null && map != null && pointLocationA.getMarker() != null) {
                // With only the pickup point known, the map centres on it at zoom 16. With both
                // points, it fits both markers.
                if (pointLocationB == null) {
                    if(pointLocationA.getMarker() != null){
                        cu = CameraUpdateFactory.newLatLngZoom(pointLocationA.getMarker().getPosition(), 16f);
                    }
                } else {

                    // This build cannot fail on an empty builder, since the enclosing check
                    // guarantees that marker A was included. The padding is 0 here because the
                    // panel margins come from setPadding below.
                    bounds = builder.build();
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                }

                if (cu != null){
                    map.moveCamera(cu);
                }

                // The same camera update is applied again after the padding is set, so the final
                // view keeps the markers clear of the header and the bottom panel.
                map.setPadding(mLeft, mTop, mRight, mBottom);

                bounds = builder.build();

                if (cu != null){
                    map.moveCamera(cu);
                }
            }
        }
    }
    /**
     * This holds the bounds last built by refreshMap.
     */
    private LatLngBounds bounds;

    // Runs every second; asks for waiting cars on every third run.
    private void mainSync() {
        if (mainSyncHandler != null) {
            mainSyncHandler.removeCallbacksAndMessages(null);
            if (waitingCarsRefreshCount <= 0) {
                socketRefreshWaitingCars();
                waitingCarsRefreshCount = 2;
            } else {
                waitingCarsRefreshCount--;
            }
            mainSyncHandler.postDelayed(mainSyncRunnable, 1000);
        }
    }

    /**
     * The counter starts at 1, so the first waiting-cars request goes out on the second tick.
     * After each request it is reset to 2, which gives the sequence 2, 1, 0, request.
     */
    private int waitingCarsRefreshCount = 1;

    Runnable mainSyncRunnable = new Runnable() {
        @Override
        public void run() {
            mainSync();
        }
    };

    /**
     * Waiting cars are requested only while no selected order exists in a state other than "D",
     * and never in mode 4. Otherwise the waiting-car markers are removed.
     */
    private void socketRefreshWaitingCars() {
        if (pointLocationA != null) {
            boolean refreshCondition = true;

            for (Order order : Storage.userOrders) {
                if (order.isSelected() && !order.getState().equalsIgnoreCase("D")) {
                    refreshCondition = false;
                }
            }

            if (MODE == 4) refreshCondition = false;

            if (!refreshCondition) removeWaitingCarsMarkersFromMap();

            // A latitude or longitude of exactly 0 is treated as unset, and no request is sent.
            // The coordinates are sent as decimal strings.
            if (refreshCondition
                    && pointLocationA.getLatitude() != 0
                    && pointLocationA.getLongitude() != 0) {

                SocketManager.getInstance(this).trackingCars(
                        Double.toString(pointLocationA.getLatitude()),
                        Double.toString(pointLocationA.getLongitude()));
            }
        }
    }

    private CustomReceiver brUpdateRateDialog = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DialogManager.hideProgressDialog();
            resetAll(true, false, true);
        }
    };

    private CustomReceiver brUpdateGPSReceiverChanged = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkProvidersEnabled();
        }
    };

    private CustomReceiver brUpdateOrderLocation = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            try {
                JSONObject json = new JSONObject(data.getStringExtra("jsonLocation"));

                Order order = Storage.getSelectedOrder();

                // A location update is applied only when its car number matches the car of the
                // selected order. Updates for other cars are ignored.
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

    private CustomReceiver brOrderSync = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DialogManager.hideProgressDialog();

            Order beforeOrder = Storage.getSelectedOrder();
            String link = "";
            String paymentMethod = "";
            if (beforeOrder != null) {
                link = beforeOrder.getEspagoLink();
                paymentMethod = beforeOrder.getPaymentMethodCode();
            }

            Order afterOrder = Storage.getSelectedOrder();

            if (afterOrder != null && (!link.equalsIgnoreCase(afterOrder.getEspagoLink())
                    || !paymentMethod.equalsIgnoreCase(afterOrder.getPaymentMethodCode()))) {

                showEspagoDialog();
                // The payment dialog stays open only for payment method "e" with a non-empty link.
                if (!afterOrder.getPaymentMethodCode().equalsIgnoreCase("e") || afterOrder.getEspagoLink().isEmpty()) {
                    removeEspagoDialog();
                }
            }

            isSync = intent.getBooleanExtra("isSync", false);

            boolean changeDestination = intent.getBooleanExtra("changeDestination", false);

            // A destination change switches to mode 8 and returns early. It skips the sync refresh
            // and the preview dialog update below.
            if (changeDestination) {
                setMode(8);
                return;
            }
            // In modes 8 and 9, an order in state "C", "P" or "K" refreshes the order execution
            // view, even without a sync flag. Otherwise the screen is rebuilt only when the intent
            // carries isSync.
            if (MODE == 8 || MODE == 9) {
                if (afterOrder != null) {
                    if (afterOrder.getState().equalsIgnoreCase("C") ||
                            afterOrder.getState().equalsIgnoreCase("P") ||
                            afterOrder.getState().equalsIgnoreCase("K")) {

                        refreshOrderExcution();
                    } else {
                        if (isSync) {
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

            // The open preview is refreshed with the stored order that has the same id. If no
            // stored order matches, the preview keeps its old data.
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

    private CustomReceiver brWaitingCars = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Waiting-car broadcasts are ignored in mode 8 and above.
            if(MODE<8){
                refreshWaitingCars();
            }
        }
    };

    private CustomReceiver brChangeSocketConnection = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            updateConnectionGUI();
        }
    };

    private CustomReceiver brUpdateUserDestinations = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // The whole destination list is replaced by the broadcast contents, not merged.
            placeDestinations = data.getParcelableArrayListExtra("placeDestinations");
            updatePickupPlacesProposed();
            updateConnectionGUI();
        }
    };

    private CustomReceiver brUpdateLoginParameters = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            enableExpandableList();
        }
    };

    private CustomReceiver brUpdateProfile = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.hasExtra("result")) {
                // The activity closes only for a positive result. A missing extra, zero or a
                // negative value leaves it open.
                if (data.getIntExtra("result", 0) > 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };
    private CustomReceiver brUpdateProposedCars = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            updateProposedCars();
        }
    };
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
                // An empty message shows no alert. Only the payment views are refreshed.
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

    private CustomReceiver brUpdatePickUpTime = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // This local variable shadows the pickupTime field, which this receiver never updates.
            // When the extra is missing, -1 is passed on unchanged to setPickUpTime and
            // pickupTimeCheck.
            int pickupTime = data.getIntExtra("pickupTime", -1);

            if (pointLocationA != null)
                pointLocationA.setPickUpTime(pickupTime);

            updateRouteFragment();

            Fragment fragmentContainer = fragmentFind(R.id.fContainer);
            if (fragmentContainer != null && fragmentContainer instanceof CarsFragment) {
                ((CarsFragment) fragmentContainer).updateData();
            }

            pickupTimeCheck(pickupTime);
        }
    };


    private AlertDialog regionDialog = null;
    private boolean DONT_SHOW_PICKUP = false;

    private CustomReceiver brInfoAboutVersion = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // The version dialog is built once and reused on later broadcasts. It cannot be
            // cancelled, so the user must choose download or cancel.
            if (alertVersionDialog == null) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(ConstMain.APP_IN_GOOGLE_PLAY_STORE_URL));
                                // A new-task flag is set because the store link is opened from a
                                // listener created with the receiver's context.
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
    private boolean MARKER_MOVING = false;
    private boolean IS_LOCATION_SETUP_BY_USER = false;
    private int LAST_LOCATION_TYPE = -1;
    private LocationCallback locationCallback = null;
    private HandlerThread handlerThread = null;
    private int estimationDistance = 0;
}
