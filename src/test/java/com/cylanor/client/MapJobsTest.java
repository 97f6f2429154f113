/*
 * Robolectric tests that drive the map screen as a user would, each starting from a logged-in
 * MainActivity with a GPS fix, reached through the BookingJobsTest helpers. They act on views, map
 * markers or the shadow LocationManager, and every check that depends on posted or network work
 * polls through Backend.waitFor instead of asserting at once. Reverse geocoding is answered by the
 * DeviceGeocoder shadow, which the class-level @Config installs for every test. Its static trouble
 * switch is shared by all tests, so setUp resets it. Free cars are told apart from other markers
 * by their Car tag in cars().
 */
package com.cylanor.client;

import static com.cylanor.client.BookingJobsTest.ROEMERBERG;
import static com.cylanor.client.BookingJobsTest.ZEIL;
import static com.cylanor.client.BookingJobsTest.click;
import static com.cylanor.client.BookingJobsTest.drag;
import static com.cylanor.client.BookingJobsTest.fix;
import static com.cylanor.client.BookingJobsTest.located;
import static com.cylanor.client.BookingJobsTest.map;
import static com.cylanor.client.BookingJobsTest.offered;
import static com.cylanor.client.BookingJobsTest.pointA;
import static com.cylanor.client.BookingJobsTest.pointB;
import static com.cylanor.client.BookingJobsTest.row;
import static com.cylanor.client.BookingJobsTest.rows;
import static com.cylanor.client.BookingJobsTest.street;
import static com.cylanor.client.BookingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;

import com.cylanor.client.activities.AutocompleteActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** The map jobs J9–J15, each run from the launcher after logging in, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.DeviceGeocoder.class)
public class MapJobsTest {

    /**
     * Runs before each test. Backend.start() comes first because the login in located() needs it.
     * The geocoder switch is then put back to its normal answer, because j13 changes it in the
     * middle of a test and it is a static.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Any value other than none or fail makes getFromLocation return one address at the asked
        // point.
        DeviceGeocoder.trouble = "";
    }

    /**
     * The own-position marker is found as one with no tag at ROEMERBERG. A null tag rules out car
     * markers, which carry a Car tag, as cars() shows.
     */
    @Test
    public void j9_mapShowsOwnPositionConnectionAndLocationPrompt() throws Exception {
        MainActivity main = located();
        GoogleMap map = map(main);

        assertEquals(View.GONE, main.rlConnectionPanel.getVisibility());
        assertEquals(1, map.getCircles().size());
        assertEquals(ROEMERBERG, map.getCircles().get(0).getCenter());
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getTag() == null && ROEMERBERG.equals(m.getPosition())));
        // the pickup follows the phone's next fixes
        fix(ZEIL);
        // street(pointA(main)) is read again on every poll, so the wait passes only once the
        // pickup itself has been geocoded at the new fix, not merely moved.
        Backend.waitFor("pickup at the next fix", () -> "Zeil 106".equals(street(pointA(main))));

        // Both the global location switch and the GPS provider are turned off. The prompt wait
        // below checks isShowing as well as non-null, because getLatestAlertDialog also returns a
        // dialog that is no longer showing.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Backend.waitFor("location prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared as plain text through toString, so it must equal
        // location_enabled_info exactly.
        assertEquals(main.getString(R.string.location_enabled_info), shadowOf(prompt).getMessage().toString());
        // back from another app with location still off: the prompt stays
        Host.leaveAndReturn(main);
        // leaveAndReturn runs pause, stop, restart and resume on the same activity instance. This
        // checks that the resume path does not dismiss the prompt while location is still off.
        assertTrue(prompt.isShowing());
    }

    /**
     * Advances the looper clock 1 s per poll until car markers exist, then takes their positions
     * as a baseline. It passes once any marker has moved.
     */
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
            // Markers are paired by index, which relies on getMarkers keeping the same order
            // between refreshes. If there are fewer markers than before, now.get(i) throws instead
            // of returning false.
            for (int i = 0; i < before.size(); i++) {
                if (!before.get(i).equals(now.get(i).getPosition())) return true;
            }
            return false;
        });
    }

    /**
     * drag comes from BookingJobsTest. The pickup label and pointA must both follow the new map
     * centre, and the 1e-9 delta means the latitudes must be the same double.
     */
    @Test
    public void j11_movingTheMapSetsThePickupAndCentreGoesBack() throws Exception {
        MainActivity main = located();
        View screen = main.getWindow().getDecorView();

        drag(main, ZEIL);
        Backend.waitFor("Zeil as pickup", () -> "Zeil 106".equals(text(screen, "tvAddressOrigin0")));
        assertEquals(ZEIL.latitude, pointA(main).getLatitude(), 1e-9);

        // fabCenterAll must bring the pickup back to the GPS fix, so both the label and pointA's
        // latitude return to ROEMERBERG.
        Host.click(main, "fabCenterAll");
        Backend.waitFor("Römerberg again", () -> "Römerberg 23".equals(text(screen, "tvAddressOrigin0")));
        assertEquals(ROEMERBERG.latitude, pointA(main).getLatitude(), 1e-9);
    }

    @Test
    public void j12_pickupEtaShowsAndOutsideTheAreaIsToldOnce() throws Exception {
        MainActivity main = located();
        View screen = main.getWindow().getDecorView();
        Backend.waitFor("ETA", () -> !text(screen, "tvAddressOriginArrivalTime").isEmpty());
        // The ETA must be digits, a space and the minutes string, for example "7 " followed by
        // R.string.minutes. The label above it must read arrival_in.
        assertTrue(text(screen, "tvAddressOriginArrivalTime").matches("\\d+ " + main.getString(R.string.minutes)));
        assertEquals(main.getString(R.string.arrival_in), text(screen, "tvAddressOriginInfo"));

        // A point north of the fix is expected to bring up the region dialog. Its message is
        // checked only by its does_not_operate1 prefix.
        drag(main, new LatLng(50.30, 8.68));
        Backend.waitFor("region dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(region).getMessage().toString().startsWith(main.getString(R.string.does_not_operate1)));

        // Records the pickup time answered at the first far point, then drags further north. A
        // larger pickup time proves the second answer arrived. The latest dialog still being the
        // same instance shows that no second region dialog was created.
        int minutes = pointA(main).getPickUpTime();
        drag(main, new LatLng(50.32, 8.68));
        Backend.waitFor("second answer", () -> pointA(main).getPickUpTime() > minutes);
        assertEquals(region, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The platform geocoder of a device that has a geocoding backend: one address at the asked
     * point (Robolectric's own answers nothing unless set on the very instance the app makes).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /** "none": it finds no address; "fail": the lookup fails with an I/O error. */
        static String trouble = "";

        /**
         * Ignores maxResults and never returns more than one Address. That Address carries only
         * Locale.GERMANY and the asked coordinates, with no address lines.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // The fail check comes first. In that mode every lookup throws IOException, while none
            // returns an empty list instead.
            if (trouble.equals("fail")) throw new IOException("no connection");
            if (trouble.equals("none")) return Collections.emptyList();
            Address address = new Address(Locale.GERMANY);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Covers typed search, failed lookups, choosing a previous place, and the set-on-map button,
     * all from the same map screen instance.
     */
    @Test
    public void j13_searchTypedPreviousPlaceAndSetOnMap() throws Exception {
        MainActivity main = located();

        Host.click(main, "rlSetDestination");
        AutocompleteActivity search = Host.await(AutocompleteActivity.class);
        // typed faster than the answers come: only the last text's places, each once
        Host.type(search, "etPointB", "Frankfurt");
        Host.type(search, "etPointB", "Kaiser");
        // Waits for the row of the second text's results. Every listed street must then start with
        // Kaiser, and the list size must equal its HashSet size, which proves no street is listed
        // twice.
        Backend.waitFor("places", () -> row(search, "rvPlaces", "tvAddressStreet", "Kaiserstraße 29") != null);
        List<String> places = new ArrayList<>();
        for (View place : rows(search, "rvPlaces")) places.add(text(place, "tvAddressStreet"));
        assertTrue(places.toString(), places.stream().allMatch(p -> p.startsWith("Kaiser")));
        assertEquals(places.size(), new HashSet<>(places).size());
        // no address for the place (none found, or the lookup failed): the search stays open
        for (String trouble : new String[]{"none", "fail"}) {
            DeviceGeocoder.trouble = trouble;
            click(row(search, "rvPlaces", "tvAddressStreet", "Kaiserstraße 29"), "rlRow");
            // follow() returning the same search activity means the tap neither finished it nor
            // started another screen.
            assertEquals(search, Host.follow());
        }
        // With the normal one-address answer restored, tapping the same row closes the search and
        // returns to the MainActivity instance already on Host's stack.
        DeviceGeocoder.trouble = "";
        click(row(search, "rvPlaces", "tvAddressStreet", "Kaiserstraße 29"), "rlRow");
        assertEquals(main, Host.await(MainActivity.class));
        // getMode() reaching 3 together with exactly one polyline is the sign that the destination
        // is set and the route is drawn. The destination latitude must match 50.1092 to 1e-9.
        Backend.waitFor("destination and route", () -> main.getMode() == 3 && map(main).getPolylines().size() == 1);
        assertEquals("Kaiserstraße 29", street(pointB(main)));
        assertEquals(50.1092, pointB(main).getLatitude(), 1e-9);

        // The pickup search offers earlier destinations in rvPlaceDestinations. Picking one and
        // tapping Done must replace only pointA and leave pointB as it was.
        Host.click(main, "rlAddressOrigin");
        AutocompleteActivity origin = Host.await(AutocompleteActivity.class);
        Backend.waitFor("previous places", () -> row(origin, "rvPlaceDestinations", "tvAddressStreet", "Zeil 106") != null);
        click(row(origin, "rvPlaceDestinations", "tvAddressStreet", "Zeil 106"), "rlRow");
        Host.click(origin, "btnDone");
        assertEquals(main, Host.await(MainActivity.class));
        assertEquals("Zeil 106", street(pointA(main)));
        assertEquals("Kaiserstraße 29", street(pointB(main)));

        // btnSetOnMap must return to the map screen in mode 1, with llDestinationButtons actually
        // shown, since hasView requires isShown.
        Host.click(main, "rlAddressDestination");
        Host.click(Host.await(AutocompleteActivity.class), "btnSetOnMap");
        assertEquals(main, Host.await(MainActivity.class));
        assertEquals(1, main.getMode());
        assertTrue(Host.hasView(main, "llDestinationButtons"));
    }

    /**
     * The suggestion rows show city and street. One tap on the first must set pointB and draw one
     * polyline, whose first and last latitudes are checked to 1e-5.
     */
    @Test
    public void j14_oneTapOnASuggestedDestinationDrawsTheRoute() throws Exception {
        MainActivity main = located();
        Backend.waitFor("suggestions", () -> Host.hasView(main, "rlAddressProposed1"));
        assertEquals("Frankfurt am Main, Zeil 106", text(main.getWindow().getDecorView(), "tvAddressProposed1"));
        assertEquals("Frankfurt am Main, Flughafen Terminal 1", text(main.getWindow().getDecorView(), "tvAddressProposed2"));

        Host.click(main, "rlAddressProposed1");
        Backend.waitFor("route", () -> map(main).getPolylines().size() == 1 && main.getMode() == 3);
        assertEquals("Zeil 106", street(pointB(main)));
        List<LatLng> route = map(main).getPolylines().get(0).getPoints();
        assertEquals(50.1104, route.get(0).latitude, 1e-5);
        assertEquals(50.1155, route.get(route.size() - 1).latitude, 1e-5);
    }

    /**
     * Starts from BookingJobsTest.offered(), where a destination and a car offer exist.
     * fabManualPointA must drop straight back to mode 0 with no pointB, no route, the
     * set-destination section visible and the order button reading order_taxi.
     */
    @Test
    public void j15_removingTheDestinationGoesBackToPickupOnly() throws Exception {
        MainActivity main = offered();
        Host.click(main, "fabManualPointA");
        assertEquals(0, main.getMode());
        assertNull(pointB(main));
        assertTrue(map(main).getPolylines().isEmpty());
        assertTrue(Host.hasView(main, "rlSetDestinationSection"));
        assertEquals("Römerberg 23", text(main.getWindow().getDecorView(), "tvAddressOrigin0"));
        assertEquals(main.getString(R.string.order_taxi), ((Button) Host.view(main, "btnOrderTaxi")).getText().toString());
    }

    /** The markers of free cars on the map. */
    static List<Marker> cars(GoogleMap map) {
        // instanceof is false for null tags and for non-Car tags, so only car markers are
        // collected, in the map's own marker order.
        List<Marker> cars = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Car) cars.add(marker);
        }
        return cars;
    }
}
