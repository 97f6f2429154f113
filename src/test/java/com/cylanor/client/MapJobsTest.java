package com.cylanor.client;

import static com.cylanor.client.BookingJobsTest.ROEMERBERG;
import static com.cylanor.client.BookingJobsTest.ZEIL;
import static com.cylanor.client.BookingJobsTest.drag;
import static com.cylanor.client.BookingJobsTest.field;
import static com.cylanor.client.BookingJobsTest.fix;
import static com.cylanor.client.BookingJobsTest.located;
import static com.cylanor.client.BookingJobsTest.map;
import static com.cylanor.client.BookingJobsTest.pointA;
import static com.cylanor.client.BookingJobsTest.street;
import static com.cylanor.client.BookingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.models.Car;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The map jobs J9–J15, each run from the launcher after logging in, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void j9_mapShowsOwnPositionConnectionAndLocationPrompt() throws Exception {
        MainActivity main = located();
        GoogleMap map = map(main);

        assertEquals(View.GONE, main.rlConnectionPanel.getVisibility());
        assertEquals(1, map.getCircles().size());
        assertEquals(ROEMERBERG, map.getCircles().get(0).getCenter());
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getTag() == null && ROEMERBERG.equals(m.getPosition())));

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Backend.waitFor("location prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.location_enabled_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void j10_freeCarsAppearAndMoveOnTheNextRefresh() throws Exception {
        MainActivity main = located();
        GoogleMap map = map(main);

        Backend.waitFor("car markers", () -> { Backend.idle(1000); return !cars(map).isEmpty(); });
        Backend.idle(1000);
        List<LatLng> before = new ArrayList<>();
        for (Marker car : cars(map)) before.add(car.getPosition());

        Backend.waitFor("cars moved", () -> {
            Backend.idle(1000);
            List<Marker> now = cars(map);
            for (int i = 0; i < before.size(); i++) {
                if (!before.get(i).equals(now.get(i).getPosition())) return true;
            }
            return false;
        });
    }

    @Test
    public void j11_movingTheMapSetsThePickupAndCentreGoesBack() throws Exception {
        MainActivity main = located();
        View screen = main.getWindow().getDecorView();

        drag(main, ZEIL);
        Backend.waitFor("Zeil as pickup", () -> "Zeil 106".equals(text(screen, "tvAddressOrigin0")));
        assertEquals(ZEIL.latitude, pointA(main).getLatitude(), 1e-9);

        Host.click(main, "fabCenterAll");
        Backend.waitFor("Römerberg again", () -> "Römerberg 23".equals(text(screen, "tvAddressOrigin0")));
        assertEquals(ROEMERBERG.latitude, pointA(main).getLatitude(), 1e-9);
    }

    @Test
    public void j12_pickupEtaShowsAndOutsideTheAreaIsToldOnce() throws Exception {
        MainActivity main = located();
        View screen = main.getWindow().getDecorView();
        Backend.waitFor("ETA", () -> !text(screen, "tvAddressOriginArrivalTime").isEmpty());
        assertTrue(text(screen, "tvAddressOriginArrivalTime").matches("\\d+ " + main.getString(R.string.minutes)));
        assertEquals(main.getString(R.string.arrival_in), text(screen, "tvAddressOriginInfo"));

        drag(main, new LatLng(50.30, 8.68));
        Backend.waitFor("region dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(region).getMessage().toString().startsWith(main.getString(R.string.does_not_operate1)));

        drag(main, new LatLng(50.31, 8.68));
        Backend.idle(500);
        Backend.waitFor("second answer", () -> pointA(main).getLatitude() == 50.31);
        Backend.idle(1000);
        assertEquals(region, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static List<Marker> cars(GoogleMap map) {
        List<Marker> cars = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Car) cars.add(marker);
        }
        return cars;
    }
}
