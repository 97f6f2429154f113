package com.cylanor.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.utils.Storage;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The booking jobs J16–J21, each run from the launcher after logging in, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /** Römerberg 23 and Zeil 106 in the stand-in's address list (stubs/data/addresses.csv). */
    static final LatLng ROEMERBERG = new LatLng(50.11040, 8.68220);
    static final LatLng ZEIL = new LatLng(50.11435, 8.68165);

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * From a fresh start with location allowed: logs in, waits for the socket, hands the app a GPS
     * fix at Römerberg and returns the map screen once the pickup shows that address.
     */
    static MainActivity located() throws Exception {
        Storage.gpsLocation = null;
        Storage.userLocation = null;
        Storage.userLocationBefore = null;
        Storage.lastLocation = null;
        Storage.userOrders.clear();
        Storage.payments.clear();
        Storage.proposedCars.clear();
        Storage.discountInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Host.loggedIn();
        map(main);
        Backend.waitFor("socket", () -> main.rlConnectionPanel.getVisibility() == View.GONE);
        fix(ROEMERBERG);
        Backend.waitFor("pickup address", () -> "Römerberg 23".equals(street(pointA(main))));
        return main;
    }

    /** A GPS fix of 10 m accuracy, as the platform location manager reports it. */
    static void fix(LatLng at) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** A finger drags the map so that its centre comes to rest on the point. */
    static void drag(MainActivity main, LatLng to) {
        main.touchMapDown();
        map(main).moveCamera(CameraUpdateFactory.newLatLng(to));
        Backend.idle(0);
        main.touchMapUp();
    }

    static PointLocation pointA(MainActivity main) {
        return field(main, "pointLocationA");
    }

    static PointLocation pointB(MainActivity main) {
        return field(main, "pointLocationB");
    }

    static String street(PointLocation point) {
        return point == null ? null : point.getAddressStreet();
    }

    static String text(View screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getContext().getPackageName());
        TextView view = screen.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The value of a private field of the screen (the map, the points, the mode). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map stand-in of the main screen, once it is ready. */
    static GoogleMap map(MainActivity main) {
        Backend.waitFor("map", () -> field(main, "map") != null);
        return field(main, "map");
    }
}
