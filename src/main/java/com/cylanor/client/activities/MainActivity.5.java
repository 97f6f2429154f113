package com.cylanor.client.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.cylanor.client.R;
import com.cylanor.client.components.CustomSupportMapFragment;
import com.cylanor.client.fragments.BookingFragment;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.DetailsFragment;
import com.cylanor.client.fragments.DriverFragment;
import com.cylanor.client.fragments.PreciseLocationFragment;
import com.cylanor.client.fragments.RouteFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, MainCommunication {
    ///////////////////////////// START COMPONENTS /////////////////////////////////
    @BindView(R.id.drawerLayout)
    public DrawerLayout drawerLayout;

    @BindView(R.id.fHeader)
    public FrameLayout fHeader;

    @BindView(R.id.fContainerCars)
    public FrameLayout fContainerCars;

    @BindView(R.id.llCarsPanel)
    public LinearLayout llCarsPanel;

    @BindView(R.id.fabMenu)
    public FloatingActionButton fabMenu;

    @BindView(R.id.rlPersonChange)
    public RelativeLayout rlPersonChange;

    @BindView(R.id.btnOrderTaxi)
    public Button btnOrderTaxi;

    @BindView(R.id.tvPersonCount)
    public TextView tvPersonCount;

    private GoogleMap map;
    private CustomSupportMapFragment mapFragment;
    private BottomSheetBehavior llCarsPanelBehavior;
    ///////////////////////////// END COMPONENTS /////////////////////////////////

    ////////////////////////////// START SPLASH SCREEN COMPONENTS //////////////////////////////////
    @BindView(R.id.rlSplashScreen)
    RelativeLayout rlSplashScreen;
    private Handler handlerSplash;
    private AlertDialog orderWasCanceledDialog;

    ////////////////////////////// END SPLASH SCREEN COMPONENTS //////////////////////////////////

    private PointLocation pointLocationA, pointLocationB;
    private PolylineOptions globalPolylineOptions;
    private long pickupTime = 0; //UTC in miliseconds
    private AlertDialog choosePassengersDialog, choosePaymentDialog;
    private int optionTerm = 1;
    private CarProposed selectedCar = null;

    ////////// Start Order info //////////
    private int SELECTED_PASSANGERS = 0;
    private String CLIENT_COMMENT = "";
    ////////// End Order info //////////

    //////  Flow Control  ////////
    private int MODE = 0;
    Handler mainSyncHandler = new Handler();

    Runnable mainSyncRunnable = new Runnable() {
        @Override
        public void run() {
            mainSync();
        }
    };
    private boolean DONT_SHOW_PICKUP = false;

    private void orderCanceledDialog() {
        // Only one cancel notice is shown at a time. The field is cleared in the OK handler so the
        // next cancellation can show again.
        if (orderWasCanceledDialog == null) {
            Order order = Storage.getSelectedOrder();
            String cancelMessage = getString(R.string.your_order_was_canceled);
            // Codes "10", "20" and "30" are the same ones cancelOrder sends. An empty, null or
            // unknown code keeps the generic message.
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
            // Not cancelable, so OK is the only way to close it. A back press would dismiss it
            // without nulling the field, and every later cancel message would then be dropped by
            // the null check above.
            builder.setCancelable(false);
            orderWasCanceledDialog = builder.create();
            orderWasCanceledDialog.show();
            resetAll(false, true, true);
            SocketManager.getInstance(this).orderSync(1);
        }
    }

    @Override
    public void changePaymentInOrder() {
        clearPaymentDialog();

        if (choosePaymentDialog == null && Storage.getSelectedOrder() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // One slot more than there are payments, so the final entry always exists and holds
            // Cancel, since the list may be empty. The guard below therefore always passes.
            int payCount = Storage.payments.size() + 1;
            if (payCount > 0) {
                CharSequence[] paysNames = new CharSequence[payCount];
                int paymentCount = 0;
                for (Payment payment : Storage.payments) {
                    String paymentNameByCode = Utils.getPaymentNameByCode(this, payment.getCode());

                    // Payments with code "e" are listed by card company and last four digits.
                    // Every other code uses the name looked up from its code.
                    if (payment.getCode().equalsIgnoreCase("e")) {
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
                                // The clicked index maps back to a payment by position, so
                                // Storage.payments must keep its order while the dialog is open.
                                // Picking Cancel (index payCount - 1) matches no payment, so
                                // nothing is sent.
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

    @OnClick(R.id.rlPersonChange)
    public void personChange() {
        // Only cars of type "va" let the passenger count be changed.
        if (selectedCar != null && selectedCar.getType().equalsIgnoreCase("va")) {
            choosePassengers(selectedCar.getId());
        }
    }

    @Override
    public void choosePassengers(int selectedCarId) {
        clearPassengersDialog();

        if (choosePassengersDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Positions 0 to 3 map to 5 to 8 passengers. Position 4 is Cancel, which leaves
            // SELECTED_PASSANGERS unchanged.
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

                    // Only a real count reselects the car, which refreshes the cars list. Cancel
                    // just restores the passenger row visibility.
                    if (which >= 0 && which <= 3) {
                        Fragment fragfirst = fragmentFind(R.id.fContainerCars);

                        if (fragfirst != null && fragfirst instanceof CarsFragment) {
                            ((CarsFragment) fragfirst).setSelectCarWithIdAndUpdate(selectedCarId);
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

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed so the splash and sync runnables cannot touch views after
        // destroy.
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

        // The socket is dropped with the activity. connectToSocket reconnects it on the next
        // start.
        SocketManager.getInstance(this).disconnect();

        stopLocationUpdates();
    }

    @Override
    public void onBackPressed() {
        // Back behaviour depends on MODE. The final else steps MODE down by one for every mode not
        // listed here.
        if (MODE == 0) {
            closingDialog();
        } else if (MODE == 2) {
            // In mode 2, a chosen destination means back asks to quit. Without one, the view is
            // only redrawn.
            if (pointLocationB != null) {
                closingDialog();
            } else {
                updateViewByMode();
            }
        } else if (MODE == 3) {
            // In mode 3, going back without a destination returns to mode 0.
            if (pointLocationB == null) {
                setMode(0);
            } else {
                closingDialog();
            }
        } else if (MODE == 5 || MODE == 6) {
            Fragment fragfirst = fragmentFind(R.id.fContainer);
            if (fragfirst != null && fragfirst instanceof BookingFragment) {
                ((BookingFragment) fragfirst).cancelOrder();
            }
        } else if (MODE == 7) {
            cancelOrder(Storage.getSelectedOrder());
        } else if (MODE == 8) {
            // In mode 8, a visible details or driver panel is closed first. Otherwise the user may
            // quit, go to the background or stay.
            Fragment fragFirst = fragmentFind(R.id.fContainer);
            if (fragFirst != null) {
                if (fragFirst.isVisible()) {
                    if (fragFirst instanceof DetailsFragment || fragFirst instanceof DriverFragment) {
                        fragmentRemove(R.id.fContainer);
                    }
                } else {
                    closingDialogWithAlert();
                }
            } else {
                closingDialogWithAlert();
            }
        } else if (MODE == 4) {
            // The comment typed in the precise-location screen is saved before stepping back, so
            // it is kept when that screen is left.
            Fragment fragFirst = fragmentFind(R.id.fContainerAnchor);
            if (fragFirst != null && fragFirst instanceof PreciseLocationFragment) {
                CLIENT_COMMENT = ((PreciseLocationFragment) fragFirst).getComment();
            }
            MODE--;
            updateViewByMode();
        } else {
            MODE--;
            updateViewByMode();
        }
    }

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
        AlertDialog dialogStatusVehicles = builder.create();
        dialogStatusVehicles.show();
    }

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
                        // Moves the task to the background without finishing, so the activity and
                        // its socket stay alive.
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
        AlertDialog dialogStatusVehicles = builder.create();
        dialogStatusVehicles.show();
    }

    public void close() {
        // The app's notification is removed before finishAffinity, so it does not outlive the
        // closed activities.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(ConstMain.NOTIFICATION_ID);
        finishAffinity();
    }

    /////////////////////////////////// START INIT //////////////////////////////////////////
    private void loadComponents() {
        startLocationUpdates();

        // A map initialisation failure is only logged. The map is still requested below.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The R.id.map fragment must be a CustomSupportMapFragment or this cast throws.
        mapFragment = (CustomSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        CLIENT_COMMENT = "";

        // Default pickup is 17 minutes from now, e.g. opened at 10:00 it starts as 10:17.
        // getTimeInMillis is milliseconds since the epoch.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 17);
        pickupTime = cal.getTimeInMillis();
        enableExpandableList();
        setMode(0);
        // An empty token opens login and finishes this activity. The setup below still runs, and
        // onDestroy removes what it posted.
        signInCheck();
        splashScreenTimer();

        // The first sync runs one second after setup.
        mainSyncHandler.postDelayed(mainSyncRunnable, 1000);

        checkDestinationRequired();

        fillDefaultVehicleType();

        llCarsPanelBehavior = BottomSheetBehavior.from(llCarsPanel);
        llCarsPanelBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // While the sheet is open or moving, the menu button and header are hidden and the
                // map is centred.
                if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_SETTLING ||
                        newState == BottomSheetBehavior.STATE_DRAGGING) {
                    fabMenu.setVisibility(View.GONE);
                    center();
                    fragmentRemove(R.id.fHeader);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    fabMenu.setVisibility(View.VISIBLE);

                    RouteFragment routeFragment = RouteFragment.newInstance();
                    fragmentShow(R.id.fHeader, routeFragment);
                }

                // On collapse, the selected car is sorted first before the list is redrawn, so the
                // list shows the new order.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Fragment fragfirst = fragmentFind(R.id.fContainerCars);
                    if (fragfirst != null && fragfirst instanceof CarsFragment) {
                        sortProposedCarsBySelected();
                        ((CarsFragment) fragfirst).updateData();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        Utils.checkServer(this);
    }

    private void fillDefaultVehicleType() {
        updatePassangersVisibility();
    }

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

        // The count is written even while the row is hidden. It stays 0 until the dialog sets 5 to
        // 8.
        tvPersonCount.setText(Integer.toString(SELECTED_PASSANGERS));
    }

    public void checkDestinationRequired() {
        // Must match the test in orderTaxi: the button reads "where to pickup" exactly when
        // pressing it opens the destination search.
        if ((Config.getDestinationRequired() == 1 && pointLocationB == null)
                || (optionTerm != 1 && pointLocationB == null)) {
            btnOrderTaxi.setText(getString(R.string.where_to_pickup));
        } else {
            btnOrderTaxi.setText(getString(R.string.order_taxi));
        }
    }

    private void splashScreenTimer() {
        handlerSplash = new Handler();
        handlerSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlSplashScreen.setVisibility(View.GONE);
                // The splash stays for two seconds before the connection state is shown.
                updateConnectionGUI();
            }
        }, 2000);
    }

    private void signInCheck() {
        Config.init(getApplicationContext());
        if (Config.getToken().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            connectToSocket();
        }
    }

    public void connectToSocket() {
        SocketManager.getInstance(this).connectSocket();
    }
    /////////////////////////////////// END INIT //////////////////////////////////////////

    @Override
    public void searchPoint(boolean myPlaceForChangeIt) {
        // A pickup point is needed before searching for either point.
        if (pointLocationA == null) {
            Toast.makeText(this, getString(R.string.pickup_point_is_required), Toast.LENGTH_LONG).show();
            return;
        }

        // Both markers are removed before the search screen opens.
        removeMaker(false);
        removeMaker(true);

        Intent intent2 = new Intent(this, AutocompleteActivity.class);
        intent2.putExtra("pointA", myPlaceForChangeIt);
        intent2.putExtra("pointLocationA", pointLocationA);
        intent2.putExtra("pointLocationB", pointLocationB);
        // The request code 8734 must match the one checked when the search result comes back.
        startActivityForResult(intent2, 8734);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    @OnClick(R.id.btnOrderTaxi)
    public void orderTaxi() {
        if ((Config.getDestinationRequired() == 1 && pointLocationB == null)
                || (optionTerm != 1 && pointLocationB == null)) {
            searchPoint(false);
        } else {
            // With three or more orders already held, a new one is refused, so at most three at
            // once.
            if (Storage.userOrders != null && Storage.userOrders.size() > 2) {
                Utils.showToast(this, getString(R.string.you_have_reached_the_maximum_number_of_orders));
            } else {
                createPolylineFromPoints(3);
            }
        }
    }

    @OnClick(R.id.imgDestinationRemove)
    public void cancelDestination() {
        // During an ongoing order, removing the destination is sent to the server. Otherwise it is
        // only cleared locally.
        if (Storage.getSelectedOrder() != null) {
            clearDestinationPoint();
            updateOrderByDestinationPoint();
        } else {
            clearPoint(true, 0);
        }
    }

    @OnClick(R.id.tvDestinationSearch)
    public void saveDestination() {
        if (Storage.getSelectedOrder() != null) {
            createPolylineFromPoints(-1);
        } else {
            createPolylineFromPoints(3);
        }
    }

    @OnClick(R.id.tvOriginSearch)
    public void saveOrigin() {
        createPolylineFromPoints(3);
    }

    @OnClick(R.id.btnPreciseAnchor)
    public void markerOriginPrecise() {
        searchPoint(true);
    }

    @OnClick(R.id.btnPreciseDestinationAnchor)
    public void markerDestinationPrecise() {
        searchPoint(false);
    }

    //////////////////////////// WHEN ORDERING ///////////////////////////

    @Override
    public void clearDestinationPoint() {
        clearPoint(true, -1);
    }

    //When changing address order destination in ongoing order
    @Override
    public void updateOrderByDestinationPoint() {
        if (Storage.getSelectedOrder() != null) {
            // The route is sent as an encoded polyline string, or as an empty string when there is
            // no route.
            String points = globalPolylineOptions != null ? PolyUtil.encode(globalPolylineOptions.getPoints()) : "";
            SocketManager.getInstance(this).changeDestination(Storage.getSelectedOrder().getId(), pointLocationB, points, false);
        } else {
            setMode(3);
        }
    }

    @Override
    public void cancelOrder(final Order order) {
        if (order != null) {
            // Items 0 to 2 send cancel codes "10", "20" and "30". Item 3 only dismisses, so the
            // order list and the codes must stay aligned.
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
    @OnClick(R.id.rlStatus)
    public void driver() {
        DriverFragment driverFragment = DriverFragment.newInstance();
        fragmentShow(R.id.fContainer, driverFragment);
    }

    @OnClick(R.id.rlInformation)
    public void details() {
        DetailsFragment detailsFragment = DetailsFragment.newInstance(2, "DetailsFragment");
        fragmentShow(R.id.fContainer, detailsFragment);
    }
}
