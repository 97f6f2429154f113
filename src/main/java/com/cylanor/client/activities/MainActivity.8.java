package com.cylanor.client.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.cylanor.client.R;
import com.cylanor.client.fragments.BookingFragment;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.PreciseLocationFragment;
import com.cylanor.client.fragments.RouteFragment;
import com.cylanor.client.fragments.SearchFragmentOnlyB;
import com.cylanor.client.fragments.WaitingFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Map screen whose layout is driven by MODE (0 to 9). setMode changes it and updateViewByMode
 * rebuilds the views, markers and fragments for the new value.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, MainCommunication {

    private String LAST_ORDER_ROUTE = "";
    /**
     * Only index 3 is used here. It records that WaitingFragment has already been shown in mode 7.
     */
    private boolean[] SHOW_DIALOG_ARRAY = {false, false, false, false};

    private Calendar calendarTerm = Calendar.getInstance();
    /**
     * 1 means order now: mode 5 resets calendarTerm to the current time. Any other value keeps
     * calendarTerm and requires point B.
     */
    private int optionTerm = 1;
    private boolean USER_MARKER_CREATED = false;
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    private CarProposed selectedCar = null;
    private int SELECTED_PASSANGERS = 0;

    private String CLIENT_COMMENT = "";

    private int MODE = 0;

    private AlertDialog regionDialog = null;

    private boolean DONT_SHOW_PICKUP = false;
    /**
     * Source type of the last position accepted by updateGeocoding. -1 until the first one is
     * accepted.
     */
    private int LAST_LOCATION_TYPE = -1;
    private int estimationDistance = 0;

    private PointLocation pointLocationA;
    private PointLocation pointLocationB;


    // Map
    private GoogleMap map;

    private PolylineOptions globalPolylineOptions;

    private Animation waitingRotation;

    private BottomSheetBehavior llCarsPanelBehavior;

    private long pickupTime;

    @BindView(R.id.fContainer)
    public FrameLayout fContainer;
    @BindView(R.id.fContainerCars)
    public FrameLayout fContainerCars;
    @BindView(R.id.fContainerAnchor)
    public FrameLayout fContainerAnchor;
    @BindView(R.id.fHeader)
    public FrameLayout fHeader;

    @BindView(R.id.llCarsPanel)
    public LinearLayout llCarsPanel;
    @BindView(R.id.rlCarsButtons)
    public RelativeLayout rlCarsButtons;

    @BindView(R.id.rlSetDestinationSection)
    public RelativeLayout rlSetDestinationSection;

    @BindView(R.id.llOriginButtons)
    public LinearLayout llOriginButtons;
    @BindView(R.id.llDestinationButtons)
    public LinearLayout llDestinationButtons;
    @BindView(R.id.llOrderButtons)
    public LinearLayout llOrderButtons;

    @BindView(R.id.btnOrderTaxi)
    public Button btnOrderTaxi;

    @BindView(R.id.fabMenu)
    public FloatingActionButton fabMenu;

    @BindView(R.id.fabCenterAll)
    public FloatingActionButton fabCenterAll;



    /**
     * Posts to the UI thread. MODE and locationType decide whether the position is taken; if so,
     * the camera moves to zoom 16 and the point for the current mode is updated.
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
                    // A point at exactly (0, 0) counts as no location.
                    boolean hasLocation = pointLocationA != null && (pointLocationA.getLatitude() != 0 || pointLocationA.getLongitude() != 0);
                    // Types 3 and -1 are always taken in mode 0.
                    if (locationType == 3 || locationType == -1) {
                        //NO EXECUTE
                    } else if (locationType == 0) {
                        // Type 0 replaces an existing pickup only if the previous accepted type
                        // was 1.
                        if (hasLocation && LAST_LOCATION_TYPE != 1) {
                            return;
                        }
                    } else if (locationType == 1) {
                        // Type 1 never overrides an existing pickup.
                        if (hasLocation) {
                            return;
                        }
                    } else if (locationType == 2) {
                        Log.i("TAG_POSITION", "x1");
                        // Type 2 is dropped only when the existing pickup was last set by type 3,
                        // so it cannot overwrite that point.
                        if (hasLocation) {
                            Log.i("TAG_POSITION", "x2");
                            if (LAST_LOCATION_TYPE == 3) {
                                Log.i("TAG_POSITION", "x3");
                                return;
                            }
                        }
                    } else {
                        // Any type other than -1 to 3 is ignored in mode 0.
                        return;
                    }
                } else if (MODE == 1) {
                    // In mode 1 only type 3 moves the destination.
                    if (locationType != 3) {
                        return;
                    }
                } else if (MODE == 2) {
                    // Modes 2 to 9 never take a position here. A MODE outside 0 to 9 falls through
                    // and does.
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

                // Recorded before the map check, so an accepted type counts as last even when map
                // is null and nothing moves.
                LAST_LOCATION_TYPE = locationType;

                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeNew, longitudeNew),
                                16.0F);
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
                        updateAddressByGeocoder(pointLocationA, true);
                        // With DONT_SHOW_PICKUP set, the pickup-time prompt is skipped and
                        // regionDialog is only cleared.
                        if (DONT_SHOW_PICKUP) {
                            Log.i("TAG_POSITION", "geo 6");
                            regionDialog = null;
                        } else {
                            Log.i("TAG_POSITION", "geo 7");
                            askForPickupTime();
                        }
                        // Emitted whenever a socket object exists. connected() is only logged, not
                        // checked.
                        if (SocketManager.getInstance(MainActivity.this).getSocket() != null) {
                            Log.i("TAG_POSITION", "geo 8");
                            Log.i("TAG_POSITION", "socket: " + Boolean.toString(SocketManager.getInstance(MainActivity.this).getSocket().connected()));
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


    @Override
    public void setOrderComment(String comment) {
        this.CLIENT_COMMENT = comment;
        Fragment frag = fragmentFind(R.id.fContainer);
        if (frag != null) {
            if (frag instanceof CarsFragment) {
            }
        }
    }

    @Override
    public void setMode(int modeNew) {
        // The connection UI and the menu button refresh even for -1, which changes nothing else.
        updateConnectionGUI();
        fabMenu.setVisibility(View.VISIBLE);
        // In mode 8 the menu button is hidden when the selected order's state is "F" (any case).
        if (modeNew == 8 && Storage.getSelectedOrder() != null && Storage.getSelectedOrder().getState().equalsIgnoreCase("F")) {
            fabMenu.setVisibility(View.GONE);
        }
        if (modeNew == -1) {
            return;
        }
        // Leaving mode 0 clears USER_MARKER_CREATED so the user marker can be created again later.
        if (modeNew != 0) {
            USER_MARKER_CREATED = false;
        }
        boolean goToVerification = true;
        // If the current mode is 0 and the pickup is still exactly Const.MAP_DEFAULT_CENTER_POINT,
        // the switch is refused. The compare is exact on doubles.
        if (pointLocationA != null) {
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
            // Not cancelable on either the builder or the dialog, so only OK closes it. MODE is
            // left unchanged.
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
     * First clears every view, marker and fragment any mode may use, then builds the layout for
     * MODE. A mode branch may call back into setMode.
     */
    public void updateViewByMode() {
        Log.i("TAG_POSITION", "updateViewByMode - " + Integer.toString(MODE));
        setCenterButtonVisible(false);
        LAST_ORDER_ROUTE = "";
        //CLEAR POSSIBLE ALL VIEW COMPONENT THAT USED IN ANY MODE
        rlSetDestinationSection.setVisibility(View.GONE);
        llOrderButtons.setVisibility(View.GONE);
        llDestinationButtons.setVisibility(View.GONE);
        llOriginButtons.setVisibility(View.GONE);
        btnOrderTaxi.setVisibility(View.VISIBLE);
        llCarsPanel.setVisibility(View.GONE);
        rlCarsButtons.setVisibility(View.GONE);
        // The bottom sheet behavior may not exist yet, so it is collapsed only when present.
        if (llCarsPanelBehavior != null) {
            llCarsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        fragmentRemove(R.id.fContainerCars);
        deleteDestinationStaticMarker();
        deleteOriginStaticMarker();
        deletePreciseMarker();
        removeWaitingMarker();

        updateArrivalTime();

        if (MODE == 0) {
            removeAllMarkers();
            setMenuButtonVisible(true);
            fragmentShow(R.id.fHeader, RouteFragment.newInstance());
            fragmentRemove(R.id.fContainerAnchor);
            fragmentRemove(R.id.fContainer);
            removePolylineFromMap();
            // With no destination, the set-destination section is shown; otherwise the origin
            // buttons are shown.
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
            // Without a pickup, the state is reset, but the cars panel below is still built.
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
            // Seeded from the pickup before the null check, and only when no last location exists
            // yet.
            if (Storage.lastLocation == null && pointLocationA != null) {
                Storage.lastLocation = new Location("");
                Storage.lastLocation.setLatitude(pointLocationA.getLatitude());
                Storage.lastLocation.setLongitude(pointLocationA.getLongitude());
            }

            // With no pickup, the screen goes back to mode 0 and no order is sent.
            if (pointLocationA == null) {
                Toast.makeText(MainActivity.this, getString(R.string.problem_pickup_place_is_not_selected), Toast.LENGTH_LONG).show();
                setMode(0);
                return;
            }
            Payment selectedPayment = null;
            // If several payments are selected, the last one in the list wins.
            for (Payment payment : Storage.payments) {
                if (payment.isSelected()) {
                    selectedPayment = new Payment(payment);
                }
            }
            // With no selected payment, no order is sent, but the header and anchor fragments are
            // still removed below.
            if (selectedPayment != null) {
                String selectedType = selectedCar != null ? selectedCar.getType() : "";
                // Stays -1 when no proposed car type matches the selected type (case-insensitive).
                // With several matches, the last price wins.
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
                    // The route travels as a polyline string encoded by PolyUtil. It is empty when
                    // no polyline exists.
                    route = PolyUtil.encode(globalPolylineOptions.getPoints());
                }
                // 0 is sent when no discount is stored.
                int discountId = 0;
                if (Storage.discountInfo != null) {
                    discountId = Storage.discountInfo.getId();
                }

                if (optionTerm == 1) {
                    calendarTerm = Calendar.getInstance();
                    // For an immediate order the term is set to now, so a stale calendarTerm is
                    // never sent.
                    SocketManager.getInstance(MainActivity.this).addOrder(pointLocationA, pointLocationB, SELECTED_ATTRIBUTES, CLIENT_COMMENT, ConstMain.sdf.format(calendarTerm.getTime()), selectedPayment, false, Storage.lastLocation, SELECTED_PASSANGERS, null, selectedType, price, route, estimationDistance, discountId);
                } else {
                    // A scheduled order needs a destination; without one it is not sent.
                    if (pointLocationB != null) {
                        SocketManager.getInstance(MainActivity.this).addOrder(pointLocationA, pointLocationB, SELECTED_ATTRIBUTES, CLIENT_COMMENT, ConstMain.sdf.format(calendarTerm.getTime()), selectedPayment, false, Storage.lastLocation, SELECTED_PASSANGERS, null, selectedType, price, route, estimationDistance, discountId);
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int operation) {
                                // OK switches to mode 1 to pick the destination. Cancel only
                                // closes the dialog and stays in mode 5.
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
            // Both points are rebuilt from the stored order when the pickup is unknown.
            if (pointLocationA == null) {
                createPointFromOrder(false);
                createPointFromOrder(true);
            }
            createUserWaitingMarkerIfNotExist();
            fragmentRemove(R.id.fHeader);
            fragmentRemove(R.id.fContainerAnchor);
            fragmentShow(R.id.fContainer, BookingFragment.newInstance());
            if (pointLocationA != null) {
                // Calls on map are inside the try, so a null map only logs the exception.
                try {
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()),
                            18.0F);
                    // Padding is cleared so the zoom 18 centering uses the whole map.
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
            // The previous rotation is stopped before a new one replaces waitingRotation.
            stopWaitingRotation();
            waitingRotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
            // The rotation keeps its final transform when it ends.
            waitingRotation.setFillAfter(true);
            // Once the flag is set, later entries into mode 7 do not add WaitingFragment again.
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
            // The destination search header appears only while no destination is set.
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
            // Both point markers are removed so that only the destination static marker remains.
            removeMaker(false);
            removeMaker(true);
            createDestinationStaticMarker();
            llDestinationButtons.setVisibility(View.VISIBLE);
            fragmentRemove(R.id.fContainer);
            centerAll();
        }
    }

}
