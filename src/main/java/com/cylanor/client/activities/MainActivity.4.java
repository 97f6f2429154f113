package com.cylanor.client.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cylanor.client.CoreApplication;
import com.cylanor.client.R;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.dialogs.EspagoSecureDialog;
import com.cylanor.client.dialogs.PreviewDialog;
import com.cylanor.client.fragments.ArrivedFragment;
import com.cylanor.client.fragments.CarFoundFragment;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.DetailsFragment;
import com.cylanor.client.fragments.FinishFragment;
import com.cylanor.client.fragments.MessageFragment;
import com.cylanor.client.fragments.OnboardFragment;
import com.cylanor.client.fragments.WaitingFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Espago;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.rest.PushTokenManager;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, MainCommunication {

    @BindView(R.id.drawerLayout) public DrawerLayout drawerLayout;

    @BindView(R.id.tvPaymentTypeChoosen) public TextView tvPaymentTypeChoosen;


    // Navigation view
    @BindView(R.id.navigationView) public NavigationView navigationView;


    @BindView(R.id.llOrdersContainer) public LinearLayout llOrdersContainer;



    // Floating action button
    @BindView(R.id.fabMenu) public FloatingActionButton fabMenu;
    @BindView(R.id.fabCenterAll) public FloatingActionButton fabCenterAll;





    // Other components
    private PreviewDialog previewDialog;
    private EspagoSecureDialog espagoSecureDialog;
    private AlertDialog checkLocationDialog = null;
    protected CoreApplication app;

    /**
     * Once-only flags for the order-state fragments. Index 0 is ArrivedFragment ("P"), 1 is
     * CarFoundFragment ("C") and 2 is OnboardFragment ("K"). Once a flag is set, repeated syncs in
     * that state do not show the fragment again or recenter the map.
     */
    private boolean[] SHOW_DIALOG_ARRAY = new boolean[]{false, false, false, false};
    private boolean ON_NEW_INTENT = false;
    boolean isSync = false;

    /**
     * Static, so the value is shared by every instance of this activity. It is restored from saved
     * state in onCreate.
     */
    private static boolean IS_ACTIVITY_VISIBLE = false;


    // Geocoded location
    private PointLocation pointLocationA;
    private PointLocation pointLocationB;
    private boolean IS_LOCATION_SETUP_BY_USER = false;

    // Waiting markers
    private Marker waitingMarker;
    private List<Marker> waitingCarsMarkers;

    // Order options
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    private CarProposed selectedCar = null;
    private String CLIENT_COMMENT = "";
    /**
     * The values used in this file are 0, 1, 7 and 8, set through setMode.
     */
    private int MODE = 0;

    // Message received with the last intent: title and content
    private String[] notificationMessage;

    // Cached variables
    public static String pushToken = "";


    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Stores the bitmap in the shared media store under the title "Title". The returned string
        // is parsed into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override protected void onStart() { super.onStart(); registerBroadcast(); updateViewByMode(); }
    /**
     * Unregistered before super.onStop, mirroring the registration in onStart.
     */
    @Override protected void onStop() { unregisterBroadcast(); super.onStop(); }


    private void checkProvidersEnabled() {

        // When location is on, any open prompt is closed.
        if (!Utils.isLocationEnabled(getApplicationContext())) {

            // The prompt cannot be cancelled. "Settings" opens the location source settings, and
            // "Close" finishes the activity.
            if (checkLocationDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.location_enabled_info));
                builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismissLocationDialog();
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(intent);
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
                // Keeping the shown dialog here lets later calls find and dismiss it.
                checkLocationDialog = builder.show();
            } else {
                dismissLocationDialog();
            }
        } else {
            dismissLocationDialog();
        }
    }

    private void dismissLocationDialog() {

        if (checkLocationDialog != null) {
            checkLocationDialog.dismiss();
            // Clearing the field lets the next check build a fresh prompt.
            checkLocationDialog = null;
        }
    }

    private void removeWaitingCarsMarkersFromMap() {

        if (waitingCarsMarkers != null) {
            // Null entries are skipped. The stored list is cleared even when no markers exist.
            for (Marker marker : waitingCarsMarkers) {
                if (marker != null) {
                    marker.remove();
                }
            }
        }
        Storage.removeWaitingCarsList();
    }

    private void removeWaitingMarker() {

        if (waitingMarker != null) {
            waitingMarker.remove();
            // Nulled so the next marker starts from a clean state.
            waitingMarker = null;
        }
    }


    @Override protected void onPause() { super.onPause(); activityPaused(); }
    @Override protected void onResume() {
        super.onResume();
        getPermission();
        activityResumed();

        setHeader();

        // onNewIntent runs before onResume, so it only raises this flag and the order views are
        // rebuilt here with updateAll(false). Clearing the flag afterwards keeps a plain resume
        // from repeating that work.
        if(ON_NEW_INTENT) {
            updateAll(false);
        }
        ON_NEW_INTENT = false;

        showClientMessage();
        updateConnectionGUI();
        checkProvidersEnabled();

        // Only while nothing is ordered and no destination is set. The stored user positions are
        // dropped and the start point is seeded again from the last GPS fix. If there is no fix,
        // pointLocationA stays null.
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

    private void updateCarsFragment() {

        // Proposed cars are searched again only when the cars container holds a CarsFragment.
        Fragment fragment = fragmentFind(R.id.fContainerCars);
        if (fragment != null && fragment instanceof CarsFragment) {
            searchProposedCars();
        }
    }

    private void updateSelectedPayment() {

        Payment selectedPayment = Storage.getSelectedPayment();

        if(selectedPayment != null) {

            // Codes are single letters compared case-insensitively. An unknown code leaves the
            // label unchanged.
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

                // For "e", the label shows the card company and last four digits, but only when
                // card details are attached.
                if (espago != null) {
                    tvPaymentTypeChoosen.setText(espago.getCompany() + " - **** " + espago.getLast4());
                }
            }
        }
    }

    private void updateOrder() {
        if (Storage.getSelectedOrder() != null) {
            // Asks the socket layer to sync the selected order. Without a selected order, nothing
            // is sent.
            SocketManager.getInstance(this).orderSync(0);
        }
    }

    private void showClientMessage() {

        if (notificationMessage != null) {
            fragmentShow(R.id.fContainer, MessageFragment.newInstance(notificationMessage[0], notificationMessage[1]));
            notificationMessage = null;
        }
    }


    private void setHeader() {

        // The first header view shows the configured email when one is set.
        if(navigationView.getHeaderCount() > 0){

            View headerView = navigationView.getHeaderView(0);

            if (headerView != null) {
                TextView tvUserName = headerView.findViewById(R.id.tvUserName);
                if (tvUserName != null && Config.getEmail() != null) {
                    tvUserName.setText(Config.getEmail().toString());
                }
            }
        }
    }

    @Override
    public void scheduleOpen() {

        Intent intent = new Intent(this, DateTimeActivity.class);
        intent.putExtra("optionTerm", getOptionTerm());
        intent.putExtra("calendarTermTimeInMillis", getCalendarTerm().getTimeInMillis());

        // This request code identifies the result in onActivityResult, as do 7777 and 5555 below.
        startActivityForResult(intent, 6666);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }


    @Override @OnClick(R.id.llAttributes)
    public void attributesOpen() {

        Intent intent = new Intent(this, AttributesActivity.class);
        // copyOf with String[].class turns the Object[] from toArray into a real String[]. Without
        // it, the extra could not be read back with getStringArrayExtra. The extra holds an empty
        // array when nothing is selected.
        intent.putExtra("selectedAttributes", Arrays.copyOf(SELECTED_ATTRIBUTES.toArray(), SELECTED_ATTRIBUTES.toArray().length, String[].class));
        intent.putExtra("comment", CLIENT_COMMENT);
        if(selectedCar != null) {

            intent.putExtra("label_top", selectedCar.getDescriptionTop());
            intent.putExtra("label_bottom", selectedCar.getDescriptionBottom());
        }

        startActivityForResult(intent, 7777);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    @OnClick(R.id.llPayment)
    public void paymentOpen() {

        Intent intent = new Intent(this, PaymentsActivity.class);

        startActivityForResult(intent, 5555);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);

    }


    private void removeEspagoDialog() {

        if (espagoSecureDialog != null) {
            espagoSecureDialog.dismiss();
            espagoSecureDialog = null;
        }
    }

    private void showEspagoDialog() {

        Order order = Storage.getSelectedOrder();
        if (order != null) {

            // The secure-payment dialog exists only while the selected order pays with "e" and has
            // a non-empty link. In every other case it is removed.
            if (order.getPaymentMethodCode().equalsIgnoreCase("e")) {

                if (!order.getEspagoLink().isEmpty()) {

                    String espagoLink = order.getEspagoLink();

                    // An existing dialog only gets the new link, so repeated resumes never stack
                    // copies. It cannot be cancelled, so only this method closes it.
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
            // Kept until onResume, where showClientMessage reads entries 0 and 1 and then clears
            // it. The array needs at least two entries.
            notificationMessage  = intent.getStringArrayExtra("notificationMessage");

            if(isSync) {
                boolean orderCanceled = intent.getBooleanExtra("orderCanceled", false);
                if (orderCanceled) {
                    removePreviewDialog();
                }

                updateAll(orderWasChanged);
            } else if(newTempOrder != null) {
                // A new temporary order resets the screen before its preview is shown. If a
                // preview is already open, it is kept, and returning here also skips
                // Storage.clearOrders() below.
                resetAll(false, true, true);
                if(previewDialog != null) {
                    return;
                }

                previewDialog = PreviewDialog.newInstance(newTempOrder);
                previewDialog.show(getSupportFragmentManager(), "PreviewDialog");
            }
        }

        // Runs for every new intent that does not return early above, including one without
        // extras.
        Storage.clearOrders();
    }

    private void updateAll(boolean orderWasChanged) {
        Order order = Storage.getSelectedOrder();
        if(order != null) {



            DialogManager.hideProgressDialog();

            if(orderWasChanged) {
                removeAllMarkers();
            }

            if(order.getState().equalsIgnoreCase("A")) {
                orderCanceledDialog();
            }

            else if(order.getState().equalsIgnoreCase("C")) {

                setMode(8);
                if(!SHOW_DIALOG_ARRAY[1]) {
                    Utils.hideAlertDialog();
                    fragmentShow(R.id.fContainer, CarFoundFragment.newInstance());
                    SHOW_DIALOG_ARRAY[1] = true;
                    centerAll();
                }
            }

            else if(order.getState().equalsIgnoreCase("D")) {

                // During a sync, a visible WaitingFragment only refreshes its timer. Calling
                // setMode(7) would change the mode again while that fragment is already on screen.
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
                // The finish screen gets a new Order built from the selected one, not the stored
                // instance.
                fragmentShow(R.id.fContainer, FinishFragment.newInstance(new Order(order)));
                fabMenu.setVisibility(View.GONE);
                removePreviewDialog();
            }

            // Runs for every state, including "A", so an open DetailsFragment refreshes its
            // payment.
            checkPaymentMethod();
        }

        // Runs even when no order is selected, so the button row still mirrors Storage.userOrders.
        updateOrderList();
    }

    private void removePreviewDialog() {

        if(previewDialog != null) {
            previewDialog.dismiss();
            previewDialog = null;
        }
    }

    private void removeCancelAndFinishedOrdersFromList() {

        Iterator<Order> iterator = Storage.userOrders.iterator();
        Order order;
        while (iterator.hasNext()) {

            order = iterator.next();
            if(order.getState().equalsIgnoreCase("A") ||
               order.getState().equalsIgnoreCase("F")) {
               // Removing through the iterator avoids ConcurrentModificationException while
               // walking the list.
               iterator.remove();
            }

        }
    }

    private void updateOrderList() {


        // The row is rebuilt from scratch on each call, so old buttons never pile up.
        llOrdersContainer.removeAllViews();

        for(final Order order: Storage.userOrders) {

            // Orders of type "zc" are always listed. Other orders are listed unless their state is
            // "F", "A" or "D".
            if((order.getType().equalsIgnoreCase("zc") ||
                (!order.getState().equalsIgnoreCase("F") &&
                !order.getState().equalsIgnoreCase("A") &&
                !order.getState().equalsIgnoreCase("D")
                ))) {


                FloatingActionButton fBtn = new FloatingActionButton(this);
                // Each button is 48dp square with an 8dp margin on every side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(this, 48), Utils.convertDpToPx(this, 48));
                layoutParams.setMargins(Math.round(Utils.convertDpToPx(this, 8)), Math.round(Utils.convertDpToPx(this, 8)), Math.round(Utils.convertDpToPx(this, 8)), Math.round(Utils.convertDpToPx(this, 8)));
                fBtn.setLayoutParams(layoutParams);
                fBtn.setCustomSize(Utils.convertDpToPx(this, 48));

                // The selected order gets the accent tint and white icons. Every other order, or
                // all orders when none is selected, gets a white tint and black icons.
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
                        // Any open preview is dismissed first, so previewDialog only ever tracks
                        // the dialog on screen.
                        removePreviewDialog();
                        previewDialog = PreviewDialog.newInstance(order);
                        previewDialog.show(getSupportFragmentManager(), "PreviewDialog");
                    }
                });

                llOrdersContainer.addView(fBtn);
            }
        }
    }

    private void checkPaymentMethod() {
        if(Storage.getSelectedOrder() != null) {
            Fragment fragment = fragmentFind(R.id.fContainer);

            if(fragment != null && fragment instanceof DetailsFragment) {
                ((DetailsFragment) fragment).updatePayment();
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IS_LOCATION_SETUP_BY_USER = false;
        Utils.updateLanguage(this);

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, or the @BindView fields stay null.
        ButterKnife.bind(this);
        // A failure here is swallowed, which leaves app null.
        try {
            this.app = (CoreApplication) getApplication();
            this.app.setMainActivity(this);
        } catch (Exception e) {}
        if (savedInstanceState!=null) {
            IS_ACTIVITY_VISIBLE = savedInstanceState.getBoolean("IS_ACTIVITY_VISIBLE",false);
        }

        loadComponents();

        FirebaseApp.initializeApp(this);
        // This listener is tied to the activity and is dropped when the activity stops. The token
        // is cached in the static pushToken and sent only if it is non-empty.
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






    @OnClick(R.id.fabMenu)
    public void menu() {
        // The profile is requested on every tap, whether the drawer opens or closes.
        SocketManager.getInstance(this).getProfile();

        if(drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawers();
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.tvAddressChooseA)
    public void setDestination() {
        searchPoint(false);
    }

    @OnClick(R.id.tvAddressChooseB)
    public void setDestination2() {
        // Both address fields open the same search with searchPoint(false).
        setDestination();
    }


    @OnClick(R.id.fabCenterAll)
    public void center(){
        Log.i("TAG_POSITION", "center");
        // In any mode except 0, the centering button hides itself after a tap.
        if (MODE != 0) {
            fabCenterAll.hide();
        }
        // Mode 1 sets the destination to a fresh copy of the start coordinates, so later changes
        // to B do not touch A.
        if (MODE == 1) {
            removeAllMarkers();
            pointLocationB = new PointLocation();
            pointLocationB.setLatitude(pointLocationA.getLatitude());
            pointLocationB.setLongitude(pointLocationA.getLongitude());

            updateGeocodedMarker(pointLocationB);
            centerAll();
        } else if (MODE == 0) {
            // Mode 0 moves the user location back to the GPS fix and geocodes it. Without a fix,
            // only the markers are cleared.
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


}
