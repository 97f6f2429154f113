package com.cylanor.client.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.ui.IconGenerator;
import com.cylanor.client.R;
import com.cylanor.client.components.MapAnimator;
import com.cylanor.client.fragments.ArrivedFragment;
import com.cylanor.client.fragments.CarFoundFragment;
import com.cylanor.client.fragments.DetailsFragment;
import com.cylanor.client.fragments.DriverFragment;
import com.cylanor.client.fragments.FinishFragment;
import com.cylanor.client.fragments.MessageFragment;
import com.cylanor.client.fragments.OnboardFragment;
import com.cylanor.client.fragments.ThanksFragment;
import com.cylanor.client.interfaces.MainCommunication;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, MainCommunication {

    @BindView(R.id.fabMenu)
    public FloatingActionButton fabMenu;
    @BindView(R.id.fabCenterAll)
    public FloatingActionButton fabCenterAll;
    private GoogleMap map;
    /**
     * Four dialog flags, all cleared by resetAll.
     */
    private boolean[] SHOW_DIALOG_ARRAY = {false, false, false, false};
    private int TOTAL_DISTANCE;
    private int TOTAL_DURATION;
    //taxi location ----------------
    private Marker taxiMarker;
    private PointLocation pointLocationA;
    private PointLocation pointLocationB;
    private LatLngBounds bounds;
    //term ------------------------
    private Calendar calendarTerm = Calendar.getInstance();
    /**
     * getAttrDateTime also handles 0 and 3 as calendar-based terms.
     */
    private int optionTerm = 1; // 1=now, 2=in 30 minutes
    //flags ------------------------
    private boolean USER_MARKER_CREATED = false;
    //dialogs ----------------------
    private AlertDialog choosePaymentDialog;
    private AlertDialog choosePassengersDialog;
    // panel margins ----------------
    private int smallPanelMargin = 80;
    private int smallMargin = 45;
    private int mediumMargin = 170;
    private int bigPanelMargin = 294;
    private int masivePanelMargin = 320;
    private int ultraPanelMargin = 370;
    //flags ----------------------
    private boolean MUST_RETURN_TO_WIDTH = false;
    private HashSet<String> SELECTED_ATTRIBUTES = new HashSet<>();
    private CarProposed selectedCar = null;
    private int SELECTED_PASSANGERS = 0;
    private String CLIENT_COMMENT = "";
    /**
     * Selects the camera and padding layout in centerAll. 0 is the initial mode that resetAll
     * returns to.
     */
    private int MODE = 0;
    //----------------
    private List<LatLng> routeLatLng = new ArrayList<>();
    private PolylineOptions globalPolylineOptions;
    //-------------------
    private boolean MARKER_MOVING = false;
    private boolean IS_LOCATION_SETUP_BY_USER = false;
    private int estimationDistance = 0;

    private View getViewForMarker(int locationType, PointLocation location) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView;
        // The destination layout is used only when both points have a non-empty street. Otherwise
        // every type, including 1, gets the origin layout.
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

    private MarkerOptions addIcon(IconGenerator iconFactory, String label, View convertView, LatLng position, int locationType) {
        float anchorU = iconFactory.getAnchorU();
        float anchorV = iconFactory.getAnchorV();
        int d = 20;
        if (locationType == 0 || locationType == 1) {
            anchorU = iconFactory.getAnchorU();
            anchorV = iconFactory.getAnchorV();
        } else if (locationType == -1 || locationType == -2 || locationType == -3 || locationType == -4) {
            convertView.measure(0, 0);
            int iconWidth = convertView.getMeasuredWidth();
            // Integer percent of the icon width, truncated, then scaled to 0..1. For example, 20dp
            // at 2x density is 40px; on a 200px icon, 40*100/200 = 20, giving 0.2.
            anchorU = (((Utils.convertDpToPx(this, d) * 100) / iconWidth)) / 100f;
            // Anchor on the bottom edge, so the marker's tip sits on the position.
            anchorV = 1f;
        }
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(label)))
                .zIndex(1000f).position(position).anchor(anchorU, anchorV);
        return options;
    }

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
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), map.getCameraPosition().zoom);
                    map.setPadding(0, 0, 0, 0);
                    map.moveCamera(updateCam);
                    // Zeroing left and right keeps the shared padding call below at 0,0,0,0,
                    // matching the padding just set. The same camera update is applied again
                    // below.
                    left = 0;
                    right = 0;
                }
                break;
            case 1:
            case 9:
                if (pointLocationB != null) {
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationB.getLatitude(), pointLocationB.getLongitude()), 16f);
                    map.setPadding(left, 0, right, 0);
                    map.moveCamera(updateCam);
                } else if (pointLocationA != null) {
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), 16f);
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
                // With no destination, the view centres on the origin marker at zoom 16 instead of
                // fitting bounds.
                if (pointLocationB == null) {
                    if (pointLocationA.getMarker() != null) {
                        updateCam = CameraUpdateFactory.newLatLngZoom(pointLocationA.getMarker().getPosition(), 16f);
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
                    updateCam = CameraUpdateFactory.newLatLngZoom(new LatLng(pointLocationA.getLatitude(), pointLocationA.getLongitude()), 18f);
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
                updateCam = CameraUpdateFactory.newLatLngZoom(pointLocationA.getMarker().getPosition(), 16f);
                break;
            case 8:
                top = Utils.convertDpToPx(this, smallPanelMargin);
                // Bottom padding follows whichever panel fills the container, so the fitted bounds
                // stay above it. Taller panels get larger dp margins.
                fragment = fragmentFind(R.id.fContainer);
                if (fragment != null) {
                    if (fragment instanceof DetailsFragment || fragment instanceof DriverFragment) {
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
                    // Returns without touching padding or camera while the origin has no marker
                    // yet.
                    if (pointLocationA.getMarker() == null) // origin marker not drawn yet
                        return;
                    builder.include(pointLocationA.getMarker().getPosition());
                }
                if (pointLocationB != null && pointLocationB.getMarker() != null) {
                    builder.include(pointLocationB.getMarker().getPosition());
                }
                // The taxi marker is included so the driver stays in view alongside both points.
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

        // Padding is applied before moveCamera so that bounds and centre are fitted inside the
        // area not covered by panels. Cases 1, 4, 9 and 3 return early and skip this.
        map.setPadding(left, top, right, bottom);
        if (updateCam != null) map.moveCamera(updateCam);
        Utils.closeKeyboard(this);
    }

    public void updatePolylineData(PolylineOptions globalPolylineOptions_, int totalDistance, int totalDuration) {
        // Route data is stored before the car search starts.
        this.globalPolylineOptions = globalPolylineOptions_;
        this.TOTAL_DISTANCE = totalDistance;
        this.TOTAL_DURATION = totalDuration;
        searchProposedCars();
    }

    public void recreatePolylineFromOptions() {
        removePolylineFromMap();
        // The list is refilled from the stored options. An empty route stops the animation instead
        // of starting it.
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

    private void removePolylineWithData() {
        globalPolylineOptions = null;
        TOTAL_DISTANCE = 0;
        TOTAL_DURATION = 0;
        removePolylineFromMap();
    }

    private void removePolylineFromMap() {
        MapAnimator.getInstance().animateRouteStop();
    }

    @Override
    public void clearPoint(boolean isDest, int mode) {
        if (isDest) {
            // The marker is removed before the point is nulled, because removeMaker reaches the
            // marker through the point.
            removeMaker(true);
            pointLocationB = null;
        } else {
            removeMaker(false);
            pointLocationA = null;
        }
        // Any point change drops the stored route, distance and duration along with the drawn
        // polyline.
        removePolylineWithData();
        setMode(mode);
    }

    private void removeMaker(boolean isDest) {
        if (isDest) {
            if (pointLocationB != null) {
                Marker marker = pointLocationB.getMarker();
                if (marker != null) marker.remove();
                // Clearing the reference lets centerAll treat the point as not drawn and skip it.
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

    @Override
    public String getAttrDateTime() {
        // Terms 0, 2 and 3 show the stored calendar time, 1 shows the localised "now", and any
        // other value gives an empty string.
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

    @Override
    public void setOptionTerm(int optionTerm) {
        this.optionTerm = optionTerm;
        checkDestinationRequired();
    }

    @Override
    public void setCalendarTerm30Min() {
        // setOptionTerm runs checkDestinationRequired before calendarTerm is moved forward 30
        // minutes.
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

    @Override
    public void setSelectedCar(CarProposed carProposed) {
        selectedCar = carProposed;
        // The passenger count is kept only for car type "va" (any case) and reset to 0 for every
        // other type. carProposed and its type must be non-null.
        if (!carProposed.getType().equalsIgnoreCase("va")) {
            SELECTED_PASSANGERS = 0;
        }
        updatePassangersVisibility();
    }

    @Override
    public Set<String> getSelectedAttributes() {
        return SELECTED_ATTRIBUTES;
    }

    @Override
    public String getClientComment() {
        return CLIENT_COMMENT;
    }

    @Override
    public void closeBottomContainer(int mode) {
        Order order = Storage.getSelectedOrder();

        boolean resetMarker = false;
        Fragment fragmentContainerBottom = fragmentFind(R.id.fContainer);
        if (fragmentContainerBottom != null) {
            if (mode == -1 && (fragmentContainerBottom instanceof DetailsFragment || fragmentContainerBottom instanceof DriverFragment || fragmentContainerBottom instanceof ArrivedFragment)) {
                resetMarker = true;
            }
            // Modes 1 and 2 close the panel only if it is the matching fragment (Onboard or
            // CarFound). Otherwise nothing changes.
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
                    // When closing a message in mode 8 with order state C, P or K (any case),
                    // order execution is refreshed instead of re-applying the current mode.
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
        // With an empty container, the remove still runs and the menu button is shown again.
        fragmentRemove(R.id.fContainer);
        if (resetMarker) centerAll();
        setMenuButtonVisible(true);
    }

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

    @Override
    public void setCenterButtonVisible(boolean visible) {
        if (fabCenterAll == null) return;
        if (visible) {
            fabCenterAll.show();
        } else {
            // In mode 0 this method never hides the centre button.
            if (MODE == 0) return;
            fabCenterAll.hide();
        }
    }

    @Override
    public void resetAll(boolean showRate, boolean refreshMap_, boolean envType) {
        estimationDistance = 0;
        SocketManager.getInstance(this).getPayments();

        if (refreshMap_) {
            Fragment fragmentContainerBottom = fragmentFind(R.id.fContainer);
            // While the finish panel is showing, a map-refresh reset stops here. Only the estimate
            // is cleared and payments requested; points, markers and mode stay as they are.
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

        calendarTerm = Calendar.getInstance();
        // Runs after calendarTerm is replaced, so the "now" term starts from the fresh calendar.
        setOptionTerm(1);

        pointLocationB = null;

        if (globalPolylineOptions != null) {
            globalPolylineOptions = null;
            TOTAL_DISTANCE = 0;
            TOTAL_DURATION = 0;
        }
        removePolylineWithData();

        // Re-geocodes the user's current location as type -1. This needs Storage.userLocation to
        // be set.
        updateGeocoding(-1, Storage.userLocation.getLatitude(), Storage.userLocation.getLongitude());

        removeWaitingCarsMarkersFromMap();

        checkDestinationRequired();

        // Mode is reset only after all point, route and selection state is cleared. The thanks
        // panel is shown after that.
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
        // Set on every touch, whatever the mode.
        MUST_RETURN_TO_WIDTH = true;
        // Dragging the pickup marker is only possible in mode 0 with no destination set, and only
        // if a drag is not already running.
        if (MODE != 0 || (pointLocationB != null)) {
            //do nothing;
        } else {
            if (!MARKER_MOVING) {
                IS_LOCATION_SETUP_BY_USER = true;
                startMoveMarker();
                // Setting the listener replaces any earlier idle listener. The conditions are
                // checked again on idle because mode or destination may change while the camera
                // moves.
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
        fabCenterAll.show();
    }
}
