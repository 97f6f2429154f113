package com.cylanor.client.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.cylanor.client.R;
import com.cylanor.client.adapters.ExpandableListAdapter;
import com.cylanor.client.components.MarkerAnimator;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.Car;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.NavigationMenuItem;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.rest.LogoutManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        OnMapReadyCallback, MainCommunication {

    @BindView(R.id.drawerLayout)
    public DrawerLayout drawerLayout;

    private GoogleMap map;

    private PointLocation pointLocationA;
    private PointLocation pointLocationB;
    /**
     * Starts at the time the activity instance is created until something changes it.
     */
    private Calendar calendarTerm = Calendar.getInstance();
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    private CarProposed selectedCar = null;
    private int MODE = 0;

    private ExpandableListView elv;
    private ExpandableListView elv2;

    // Circle on the map centered on the user's current location.
    private Circle userCircle;
    private Marker taxiMarker;

    // Icon on the map showing the user's location.
    private Marker userMarker;

    private List<Marker> waitingCarsMarkers;

    private Marker waitingMarker;

    private void enableExpandableList() {
        List<NavigationMenuItem> listParent = new ArrayList<NavigationMenuItem>();
        List<NavigationMenuItem> listSubParent = new ArrayList<NavigationMenuItem>();
        List<NavigationMenuItem> listParent1 = new ArrayList<NavigationMenuItem>();
        elv = (ExpandableListView) findViewById(R.id.elv);
        elv2 = (ExpandableListView) findViewById(R.id.elv2);

        // The two branches differ only by the invite-friends entry inserted at index 5. The click
        // handler below relies on this exact order.
        if (Config.getRefferalCode().isEmpty()) {
            listParent.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getString(R.string.profile), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_history_black_24dp, getString(R.string.menu_history), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_payment_black_24dp, getString(R.string.menu_payments), new ArrayList<NavigationMenuItem>()));
            // The regulations, privacy and invite entries share the same listParent1 instance as
            // their child list, so anything added to it appears under all of them.
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.regulations), listParent1));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.privacy_policy), listParent1));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.language), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_arrow_forward_black_24dp, getString(R.string.logout), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_clear_black_24dp, getString(R.string.close), new ArrayList<NavigationMenuItem>()));
        } else {
            listParent.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getString(R.string.profile), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_history_black_24dp, getString(R.string.menu_history), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_payment_black_24dp, getString(R.string.menu_payments), new ArrayList<NavigationMenuItem>()));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.regulations), listParent1));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.privacy_policy), listParent1));
            listParent.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getString(R.string.invite_friends), listParent1));
            listParent.add(new NavigationMenuItem(R.drawable.ic_subject_black_24dp, getString(R.string.language), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_arrow_forward_black_24dp, getString(R.string.logout), new ArrayList<NavigationMenuItem>()));
            listSubParent.add(new NavigationMenuItem(R.drawable.ic_clear_black_24dp, getString(R.string.close), new ArrayList<NavigationMenuItem>()));
        }

        ExpandableListAdapter adapter = new ExpandableListAdapter(MainActivity.this, listParent);
        elv.setAdapter(adapter);
        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // The drawer closes first on any click, including positions that start nothing.
                drawerLayout.closeDrawers();
                if (Config.getRefferalCode().isEmpty()) {
                    // Positions follow the order of listParent built above. Without a referral
                    // code, language is at 5; with one, invite friends takes 5 and language moves
                    // to 6. Reordering the menu means updating both branches here.
                    if (position == 2) {
                        Intent intent = new Intent(MainActivity.this, PaymentsActivity.class);
                        // Request code 5555 identifies the result coming back from
                        // PaymentsActivity.
                        startActivityForResult(intent, 5555);
                        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                    } else if (position == 1) {
                        Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                        startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent(MainActivity.this, RegulationsActivity.class);
                        startActivity(intent);
                    } else if (position == 4) {
                        Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                        startActivity(intent);
                    } else if (position == 5) {
                        changeLanguage();
                    } else if (position == 0) {
                        Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (position == 2) {
                        Intent intent = new Intent(MainActivity.this, PaymentsActivity.class);
                        startActivityForResult(intent, 5555);
                        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                    } else if (position == 1) {
                        Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                        startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent(MainActivity.this, RegulationsActivity.class);
                        startActivity(intent);
                    } else if (position == 4) {
                        Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                        startActivity(intent);
                    } else if (position == 5) {
                        Intent intent = new Intent(MainActivity.this, ReferralCodeActivity.class);
                        startActivity(intent);
                    } else if (position == 6) {
                        changeLanguage();
                    } else if (position == 0) {
                        Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                        startActivity(intent);
                    }
                }
                // Returning false leaves the click unconsumed, so ExpandableListView still runs
                // its default expand/collapse handling.
                return false;
            }
        });

        ExpandableListAdapter adapter1 = new ExpandableListAdapter(MainActivity.this, listSubParent);
        elv2.setAdapter(adapter1);
        elv2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                drawerLayout.closeDrawers();
                if (position == 1) {
                    // In MODE 8 closing goes through the variant with an extra alert.
                    if (MODE == 8) {
                        closingDialogWithAlert();
                    } else {
                        closingDialog();
                    }
                } else if (position == 0) {
                    LogoutManager lm = new LogoutManager(MainActivity.this, ConstMain.logoutURL);
                    // An IOException from logout is only printed. The drawer is already closed and
                    // the user stays on this screen.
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

    private void changeLanguage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = getLayoutInflater().inflate(R.layout.language_chooser, null);

        final Spinner sLanguage = (Spinner) view1.findViewById(R.id.sLanguage);

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Spinner index maps to a language code. This order must match plantsArray below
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
        builder.setView(view1);

        // Index order here defines the mapping used by the save button and the preselection.
        String[] plantsArray = new String[5];
        plantsArray[0] = "Polish ";
        plantsArray[1] = "English";
        plantsArray[2] = "Ukrainian ";
        plantsArray[3] = "Czech";
        plantsArray[4] = "German";

        ArrayAdapter adapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, plantsArray);
        sLanguage.setAdapter(adapter);

        AlertDialog alert = builder.create();
        Window window = alert.getWindow();
        // getWindow is non-null once create() has run, so the dialog can be sized to full width
        // before it is shown.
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
        // If the stored code matches none of the five, no selection is made and the spinner stays
        // on its first entry.
        String language = Utils.loadString(this, "pref_app_lang");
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

    public boolean chooseAttribute(MenuItem item) {
        // Toggles the item's check state. The condensed title is the key in SELECTED_ATTRIBUTES,
        // so two items with the same condensed title share one entry. Returning true consumes the
        // click.
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        if (checked) {
            SELECTED_ATTRIBUTES.add(item.getTitleCondensed().toString());
        } else {
            SELECTED_ATTRIBUTES.remove(item.getTitleCondensed().toString());
        }
        return true;
    }

    private void updateCircleUserMarker() {
        Log.i("TAG_POSITION", "updateCircleUserMarker 1");
        // Without a GPS fix or a ready map there is nothing to draw. The map objects are then
        // touched inside runOnUiThread, since Google Maps objects may only be changed on the main
        // thread.
        if (Storage.gpsLocation == null) return;
        if (map == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Order order = Storage.getSelectedOrder();
                Log.i("TAG_POSITION", "updateCircleUserMarker 2");
                if (order != null) {
                    Log.i("TAG_POSITION", "updateCircleUserMarker 3");
                    // An order in state "K" hides the user's location. The marker and circle are
                    // removed and nothing is redrawn until the state changes.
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
                    // CircleOptions radius is in meters, so this is a 30 m ring around the user.
                    // It is created once and afterwards only re-centred.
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
                    Bitmap bitmap = Utils.resizeMapIcons(MainActivity.this, "user_location", 80, 80);
                    BitmapDescriptor bmDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

                    MarkerOptions options = new MarkerOptions()
                            .position(latLng)
                            .zIndex(999)
                            .icon(bmDescriptor)
                            .anchor(0.5f, 0.5f);
                    userMarker = map.addMarker(options);
                    // This overrides the zIndex(999) set in the options, so the user marker ends
                    // up at z-index 0.
                    userMarker.setZIndex(0);
                } else {
                    Log.i("TAG_POSITION", "updateCircleUserMarker 8");
                    if (Storage.userLocationBefore != null) {
                        Log.i("TAG_POSITION", "updateCircleUserMarker 9");
                        // bearingTo returns degrees east of true north, in the range -180 to 180.
                        // The marker rotates from its current rotation to this heading, and the
                        // circle moves with it because animateUserCircle is true.
                        float azimuth = Storage.userLocationBefore.bearingTo(Storage.gpsLocation);
                        animateAndRotateMarkerFunction(userMarker, latLng, userMarker.getRotation(), azimuth, true);
                    }
                    else {
                        // With no previous location there is no heading to rotate to, so the
                        // marker and circle jump straight to the new position.
                        userMarker.setPosition(latLng);
                        userCircle.setCenter(latLng);
                    }
                }
            }
        });
    }

    /**
     * Merges Storage.waitingCars into the existing markers by car id. Known cars are updated and
     * new cars get a marker. Markers whose car is no longer in the list stay on the map.
     */
    private void refreshWaitingCars() {
        if (map == null) return;

        if (waitingCarsMarkers == null) {
            waitingCarsMarkers = new ArrayList<>();
        }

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
                    Car carPrev = (Car) marker.getTag();
                    // Matching is by id only, so a car keeps its marker between refreshes even if
                    // its position changed.
                    if (carPrev != null && carPrev.getId() == car.getId()) {
                        updated = true;
                        // The new Car object receives the old position and azimuth before it
                        // replaces the tag. The animation below then starts from the previous
                        // heading instead of jumping.
                        car.setPrevPosition(carPrev.getPosition());
                        car.setPrevAzimuth(carPrev.getAzimuth());
                        marker.setTag(car);
                        // Using the id as z-index gives overlapping cars a stable stacking order
                        // across refreshes.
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
                    // This replaces the zIndex(1) from the options with the car id, matching
                    // updated markers.
                    marker.setZIndex(car.getId());
                    waitingCarsMarkers.add(marker);
                }
            }


            //
            // 2. Animate on road
            //
            for (Marker marker : waitingCarsMarkers) {
                // The instanceof check also skips markers with a null tag. Every tagged marker is
                // animated on each refresh, even if its car did not move.
                if (marker.getTag() instanceof Car) {
                    Car car = (Car) marker.getTag();

                    if (car != null) {
                        animateAndRotateMarkerFunction(marker, car.getPosition(), car.getPrevAzimuth(), car.getAzimuth(), false);
                    }
                }
            }
        }
    }



    /**
     * Silently ignores a null marker or target position. The user circle is passed to the animator
     * only when animateUserCircle is true, so car animations never move it.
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
     * Acts only in MODE 7 and builds the marker once. The order's pickup point is preferred over
     * pointLocationA. If neither exists, no marker is made and the next call tries again.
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
                    markerOptions = addIcon(iconFactory, "YOU", view, new LatLng(order.getLatitudeA(), order.getLongitudeA()), -2);

                    waitingMarker = map.addMarker(markerOptions);
                    // A z-index of -1 keeps the waiting marker below the user and car markers.
                    waitingMarker.setZIndex(-1);
                }
                else if (pointLocationA != null) {
                    markerOptions = addIcon(iconFactory, "YOU", view, new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), -2);
                    waitingMarker = map.addMarker(markerOptions);
                    waitingMarker.setZIndex(-1);
                }

                // pointLocationA takes the marker even when it was positioned from the order, so
                // clearing the point also reaches this marker.
                if (pointLocationA != null) {
                    pointLocationA.setMarker(waitingMarker);
                }
            }
        }
    }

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
     * Nothing is redrawn in MODE 9. Point coordinates are refreshed from the order before the
     * points and polyline are rebuilt, so they draw at the latest positions. centerAll runs even
     * when there is no order.
     */
    private void refreshOrderExcution() {
        if (map == null) return;

        if (MODE == 9) {
            return;
        }

        updatePointsLocations();

        Order order = Storage.getSelectedOrder();
        if (order != null) {
            createPointFromOrder(false);
            createPointFromOrder(true);

            updatePointOnMap(0, pointLocationA, false);
            updatePointOnMap(1, pointLocationB, false);
            updatePointOnMap(100, null, false);
            createPolylineFromOrder();
            checkPaymentMethod();
        }

        centerAll();
    }

    private void updatePointsLocations() {
        Order order = Storage.getSelectedOrder();

        if (order != null) {

            // A zero latitude or longitude is treated as missing. The order then does not
            // overwrite the point, so a coordinate lying exactly on the equator or prime meridian
            // is never applied.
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
        // Does nothing while no car is selected. Otherwise Storage.proposedCars is sorted in
        // place.
        if (selectedCar != null) {
            Collections.sort(Storage.proposedCars, new Comparator<CarProposed>() {
                @Override
                public int compare(CarProposed o1, CarProposed o2) {
                    return o1.getId() == selectedCar.getId() ? -1 : 0;
                }
            });
        }
    }

    @Override
    public void backToPreviewIfTwoMarkers() {
        // Point B counts as unset when it is null or either coordinate is 0. Then the screen
        // returns to mode 0. Otherwise only point B is cleared.
        if (pointLocationB == null || ( pointLocationB.getLatitude() == 0 || pointLocationB.getLongitude() == 0)) {
            setMode(0);
        }
        else {
            clearPoint(true, 0);
        }
    }

    public Calendar getCalendarTerm() {
        return calendarTerm;
    }

    @Override
    public void callToDriver() {

        // Android make sure you have the permission before making the call
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // No call is placed on this pass. The user has to trigger the call again after
            // granting the permission.
            getCallPermission();
        } else {
            String phoneNumber = null;
            Order order = Storage.getSelectedOrder();
            // Without a selected order nothing happens. ACTION_CALL dials immediately, which is
            // why the CALL_PHONE check is required.
            if (order != null) {
                phoneNumber = order.getCarDriverPhone();

                Intent in = new Intent(Intent.ACTION_CALL);
                in.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(in);
            }
        }
    }

}
