package com.cylanor.client;

import static com.cylanor.client.BookingJobsTest.ROEMERBERG;
import static com.cylanor.client.BookingJobsTest.ZEIL;
import static com.cylanor.client.BookingJobsTest.click;
import static com.cylanor.client.BookingJobsTest.dialogText;
import static com.cylanor.client.BookingJobsTest.drag;
import static com.cylanor.client.BookingJobsTest.located;
import static com.cylanor.client.BookingJobsTest.map;
import static com.cylanor.client.BookingJobsTest.offered;
import static com.cylanor.client.BookingJobsTest.pointA;
import static com.cylanor.client.BookingJobsTest.price;
import static com.cylanor.client.BookingJobsTest.row;
import static com.cylanor.client.BookingJobsTest.rows;
import static com.cylanor.client.BookingJobsTest.text;
import static com.cylanor.client.MapJobsTest.cars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.cylanor.client.activities.AttributesActivity;
import com.cylanor.client.activities.AutocompleteActivity;
import com.cylanor.client.activities.DateTimeActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.WhistleParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/** The rules the map and booking jobs rest on, each group run on the logged-in map screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * updateGeocoding takes a position by mode and source: in mode 0 a finger (3) and a reset (-1)
     * always, a last known fix (0) only over the default point or no point, the default point (1)
     * only over no point, GPS (2) unless a finger placed the pickup; in mode 1 only a finger;
     * in modes 2 to 9 nothing. A taken position moves the camera there.
     */
    @Test
    public void updateGeocodingTakesAPositionByModeAndSource() throws Exception {
        MainActivity main = located();
        assertTrue(takes(main, 0, 3, 3));
        assertTrue(takes(main, 0, 3, -1));
        assertFalse(takes(main, 0, 2, 0));
        assertTrue(takes(main, 0, 1, 0));
        assertFalse(takes(main, 0, 1, 1));
        assertFalse(takes(main, 0, 3, 2));
        assertTrue(takes(main, 0, 0, 2));
        assertFalse(takes(main, 0, 2, 4));
        pointA(main).setLatitude(0);
        pointA(main).setLongitude(0);
        assertTrue(takes(main, 0, 2, 1));
        pointA(main).setLatitude(0);
        pointA(main).setLongitude(0);
        assertTrue(takes(main, 0, 2, 0));
        assertTrue(takes(main, 1, 2, 3));
        assertFalse(takes(main, 1, 3, 2));
        for (int mode = 2; mode <= 9; mode++) {
            assertFalse(takes(main, mode, 2, 3));
            assertFalse(takes(main, mode, 2, -1));
        }
    }

    /** Leaving mode 0 is refused while the pickup is still the default centre (no fix yet). */
    @Test
    public void setModeRefusesToLeaveTheDefaultCentre() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Storage.gpsLocation = null;
        Storage.userLocation = null;
        MainActivity main = Host.loggedIn();
        Backend.waitFor("default pickup", () -> pointA(main) != null
                && pointA(main).getLatitude() == Const.MAP_DEFAULT_CENTER_POINT.latitude && !pointA(main).getAddressStreet().isEmpty());

        Host.click(main, "btnOrderTaxi");
        assertTrue(dialogText().contains(main.getString(R.string.please_choose_your_pick_up_place)));
        assertEquals(0, main.getMode());

        drag(main, ZEIL);
        Backend.waitFor("Zeil as pickup", () -> "Zeil 106".equals(pointA(main).getAddressStreet()));
        Host.click(main, "btnOrderTaxi");
        assertEquals(3, main.getMode());
    }

    /**
     * Free cars are asked for and shown only while no selected order is past "D" and the screen
     * is not in mode 4; otherwise their markers go, and they come back when the rule holds again.
     */
    @Test
    public void freeCarsShowOnlyWithoutARunningOrderAndOutsideMode4() throws Exception {
        MainActivity main = offered();
        GoogleMap map = map(main);
        Backend.waitFor("cars", () -> { Backend.idle(1000); return !cars(map).isEmpty(); });

        Host.click(main, "btnCarsChooseTaxi");
        assertEquals(4, main.getMode());
        Backend.waitFor("cars gone in mode 4", () -> { Backend.idle(1000); return cars(map).isEmpty(); });

        Host.click(main, "btnConfirm");
        Backend.waitFor("waiting", () -> Host.follow() == main && main.getMode() == 7);
        Backend.waitFor("cars while searching", () -> { Backend.idle(1000); return !cars(map).isEmpty(); });

        Backend.post("/stub/order/state", "{\"state\":\"C\"}");
        Backend.waitFor("car found", () -> Host.follow() == main && main.getMode() == 8);
        Backend.waitFor("cars gone", () -> { Backend.idle(1000); return cars(map).isEmpty(); });
        Backend.idle(3000);
        assertTrue(cars(map).isEmpty());
    }

    /**
     * The offer selects the last car of the default type, else the first car; a chosen car is
     * moved to the top and the others keep their order.
     */
    @Test
    public void proposedCarsSelectTheDefaultTypeAndSortTheChosenFirst() throws Exception {
        MainActivity main = located();
        Config.setDefaultSelectedVehicleType("va");
        Backend.waitFor("suggested destination", () -> Host.hasView(main, "rlAddressProposed1"));
        Host.click(main, "rlAddressProposed1");
        Backend.waitFor("offered cars", () -> !price(main, "Taxi").isEmpty());
        assertEquals("VA", main.getSelectedCar().getType());

        java.util.List<String> others = shown(main);
        others.remove("Eco");
        click(row(main, "rvCars", "tvCarType", "Eco"), "rlCarProposedItem");
        others.add(0, "Eco");
        assertEquals(others, shown(main));

        // no car of the default type: the first one
        Config.setDefaultSelectedVehicleType("XX");
        BookingJobsTest.setField(main, "selectedCar", null);
        Host.click(main, "tvTimeFastPickerLater");
        Host.click(Host.await(DateTimeActivity.class), "btnCancel");
        Host.await(MainActivity.class);
        Backend.waitFor("offer again", () -> !price(main, "Taxi").isEmpty());
        assertEquals("TX", main.getSelectedCar().getType());
    }

    /**
     * A destination is required when the server says so or when the time is not "now": the order
     * buttons then say "where to" and open the destination search instead of going on.
     */
    @Test
    public void aDestinationIsRequiredForALaterTimeOrWhenTheServerAsks() throws Exception {
        MainActivity main = located();
        Button order = Host.view(main, "btnOrderTaxi");
        assertEquals(main.getString(R.string.order_taxi), order.getText().toString());
        Host.click(main, "btnOrderTaxi");
        Backend.waitFor("offer without destination", () -> !rows(main, "rvCars").isEmpty());

        Host.click(main, "tvTimeFastPicker30");
        assertEquals(main.getString(R.string.where_to_pickup), order.getText().toString());
        Host.click(main, "btnCarsChooseTaxi");
        AutocompleteActivity search = Host.await(AutocompleteActivity.class);
        search.onBackPressed();
        assertEquals(main, Host.await(MainActivity.class));
        assertEquals(3, main.getMode());

        Host.click(main, "tvTimeFastPickerNow");
        assertEquals(main.getString(R.string.order_taxi), order.getText().toString());
        Config.setDestinationRequired(1);
        Host.click(main, "tvTimeFastPickerNow");
        assertEquals(main.getString(R.string.where_to_pickup), order.getText().toString());
        Host.click(main, "btnCarsChooseTaxi");
        Host.await(AutocompleteActivity.class).onBackPressed();
        Host.await(MainActivity.class);
        Config.setDestinationRequired(0);
        Host.click(main, "tvTimeFastPickerNow");
        Host.click(main, "btnCarsChooseTaxi");
        assertEquals(4, main.getMode());
    }

    /**
     * addOrder sends an unknown pickup address as empty, the options as a list or "NO", and an
     * unset destination as no coordinates at all.
     */
    @Test
    public void addOrderSendsAddressesOptionsAndTheDestinationAsTheServerReadsThem() throws Exception {
        MainActivity main = located();
        Backend.waitFor("payments", () -> Storage.getSelectedPayment() != null);
        Location last = new Location("");
        last.setLatitude(ROEMERBERG.latitude);
        last.setLongitude(ROEMERBERG.longitude);
        String now = ConstMain.sdf.format(Calendar.getInstance().getTime());

        PointLocation unknown = point(ROEMERBERG, main.getString(R.string.unknown_address));
        SocketManager.getInstance(main).addOrder(unknown, null, new HashSet<>(Arrays.asList("PET", "BIK")), "", now,
                Storage.getSelectedPayment(), true, last, 0, null, "TX", -1, "", 0, 0);
        JSONObject first = newOrder(1);
        assertEquals("", first.getString("A_adres"));
        assertEquals("", first.getString("A_adres_miasto"));
        assertTrue(first.isNull("B_Lat"));
        assertEquals(new HashSet<>(Arrays.asList("PET", "BIK")), new HashSet<>(Arrays.asList(first.getString("attributes").split(","))));

        SocketManager.getInstance(main).addOrder(point(ROEMERBERG, "Römerberg 23"), point(ZEIL, "Zeil 106"), new HashSet<>(), "", now,
                Storage.getSelectedPayment(), true, last, 0, null, "TX", -1, "", 0, 0);
        JSONObject second = newOrder(2);
        assertEquals("Römerberg 23", second.getString("A_adres"));
        assertEquals("Zeil 106", second.getString("B_adres"));
        assertEquals(ZEIL.latitude, second.getDouble("B_Lat"), 1e-9);
        assertEquals("", second.getString("attributes"));
        assertEquals(1, second.getInt("payment_method"));
    }

    /**
     * An offered car shows the server's arrival description when it sends one, else its arrival
     * time.
     */
    @Test
    public void anOfferedCarKeepsItsArrivalTimeWhenNoDescriptionComes() {
        assertEquals("7", WhistleParser.getProposedCars("[{\"id\":1,\"arrival_time\":\"7\",\"arrival_time_description\":null}]").get(0).getArrivalTime());
        assertEquals("7 min", WhistleParser.getProposedCars("[{\"id\":1,\"arrival_time\":\"7\",\"arrival_time_description\":\"7 min\"}]").get(0).getArrivalTime());
    }

    /**
     * The options screen opens before any car is offered (no labels come with it), and opened with
     * nothing at all it closes at once, handing back an empty choice.
     */
    @Test
    public void optionsScreenOpensWithoutACarAndClosesWithoutExtras() {
        Intent noCar = new Intent(RuntimeEnvironment.getApplication(), AttributesActivity.class)
                .putExtra("selectedAttributes", new String[]{"PET"}).putExtra("comment", "");
        AttributesActivity options = Robolectric.buildActivity(AttributesActivity.class, noCar).setup().get();
        assertTrue(Host.hasView(options, "tvTitle"));
        assertTrue(options.getSelectedAttributes().contains("PET"));

        AttributesActivity bare = Robolectric.buildActivity(AttributesActivity.class).setup().get();
        assertTrue(bare.isFinishing());
        assertEquals(0, shadowOf(bare).getResultIntent().getStringArrayExtra("selectedAttributes").length);
    }

    /** Whether updateGeocoding takes a point in this mode after that source, for this source. */
    private static boolean takes(MainActivity main, int mode, int last, int type) throws Exception {
        LatLng point = new LatLng(50.1 + 0.001 * (++asked), 8.68);
        BookingJobsTest.setField(main, "MODE", mode);
        BookingJobsTest.setField(main, "LAST_LOCATION_TYPE", last);
        Method updateGeocoding = MainActivity.class.getDeclaredMethod("updateGeocoding", int.class, double.class, double.class);
        updateGeocoding.setAccessible(true);
        updateGeocoding.invoke(main, type, point.latitude, point.longitude);
        Backend.idle(0);
        boolean taken = point.equals(map(main).getCameraPosition().target);
        BookingJobsTest.setField(main, "MODE", 0);
        return taken;
    }

    private static int asked;

    private static PointLocation point(LatLng at, String street) {
        PointLocation point = new PointLocation();
        point.setLatitude(at.latitude);
        point.setLongitude(at.longitude);
        point.setAddressStreet(street);
        point.setAddressCity("Frankfurt am Main");
        point.setPlaceId("");
        return point;
    }

    /** The n-th order the app placed at the stand-in in this test (the seeded history has ids below 5001). */
    private static JSONObject newOrder(int n) throws Exception {
        JSONObject[] found = new JSONObject[1];
        Backend.waitFor("order " + n, () -> {
            try {
                JSONArray orders = new JSONArray(Backend.get("/stub/orders"));
                for (int i = 0; i < orders.length(); i++) {
                    if (orders.getJSONObject(i).getInt("job_id") == 5000 + n) {
                        found[0] = orders.getJSONObject(i);
                    }
                }
                return found[0] != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return found[0];
    }

    private static java.util.List<String> shown(MainActivity main) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (View row : rows(main, "rvCars")) {
            names.add(text(row, "tvCarType"));
        }
        return names;
    }
}
