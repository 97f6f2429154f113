/*
 * Robolectric tests that follow taxi orders from placement to their end states, driving
 * MainActivity as a user and moving each order on the backend through Backend.post calls to /stub
 * endpoints. Tests start from located(), which logs in through Host, feeds GPS fixes to the shadow
 * LocationManager and waits for pointA at ROEMERBERG, or from ordered(), which also places an
 * order. Progress is judged by the fragment in fContainer, by dialogs found through ShadowDialog,
 * and by private MainActivity fields such as MODE and map, read by reflection in field(). What the
 * app sent is checked against the backend's order list through order() and stub(). Storage keeps
 * its data in static fields, so setUp clears them before each test.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.activities.AddCardActivity;
import com.cylanor.client.activities.AutocompleteActivity;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.dialogs.CancelDialog;
import com.cylanor.client.dialogs.EspagoSecureDialog;
import com.cylanor.client.dialogs.PreviewDialog;
import com.cylanor.client.fragments.ArrivedFragment;
import com.cylanor.client.fragments.CarFoundFragment;
import com.cylanor.client.fragments.CarsFragment;
import com.cylanor.client.fragments.DetailsFragment;
import com.cylanor.client.fragments.DriverFragment;
import com.cylanor.client.fragments.ThanksFragment;
import com.cylanor.client.fragments.FinishFragment;
import com.cylanor.client.fragments.OnboardFragment;
import com.cylanor.client.fragments.PreciseLocationFragment;
import com.cylanor.client.fragments.WaitingFragment;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.models.Payment;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The order jobs J22–J29, each run from the launcher after logging in and placing an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** Römerberg 23 in the stand-in's address list (stubs/data/addresses.csv). */
    static final LatLng ROEMERBERG = new LatLng(50.11040, 8.68220);

    /**
     * Clears every Storage value the helpers branch on, so no location, order, payment or car from
     * an earlier test is carried over. For example, paymentsLoaded only taps Order twice when
     * Storage.getSelectedPayment() is null.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Storage.gpsLocation = null;
        Storage.userLocation = null;
        Storage.userLocationBefore = null;
        Storage.lastLocation = null;
        Storage.userOrders.clear();
        Storage.payments.clear();
        Storage.proposedCars.clear();
        Storage.discountInfo = null;
    }

    @Test
    public void j22_followTheOrderThroughItsStates() throws Exception {
        MainActivity main = ordered("");
        assertTrue(container(main) instanceof WaitingFragment);
        ProgressBar bar = Host.view(main, "pbWaitingTimer");
        assertEquals(120, bar.getMax());
        // Right after placement the timer reads 2:00, or a value from 1:50 to 1:59 if a few
        // seconds have passed. The bar's max is 120, and its progress counts seconds, as the
        // format check below shows.
        assertTrue(text(main, "tvWaitingTimer").matches("2:00|1:5\\d"));
        // Each poll advances the clock 1 s. The wait passes once progress is below 118 and the
        // label equals progress written as m:ss. For example, 117 gives 117/60 = 1 and 117%60 =
        // 57, so the label must read "1:57".
        Backend.waitFor("countdown", () -> idled(1000) && bar.getProgress() < 118
                && text(main, "tvWaitingTimer").equals(String.format("%d:%02d", bar.getProgress() / 60, bar.getProgress() % 60)));

        // Moving the order to state C returns it. Its driver_Lat and driver_Long must be exactly
        // where the taxi marker, tagged 100, is drawn.
        JSONObject found = Backend.post("/stub/order/state", "{\"state\":\"C\"}").getJSONObject("order");
        await(main, CarFoundFragment.class);
        assertEquals(main.getString(R.string.roof_no) + ": 101", text(main, "tvDriver"));
        assertTrue(text(main, "tvArrivedTimeInfo").matches(main.getString(R.string.arrival_in) + " \\d+" + main.getString(R.string.minutes)));
        assertEquals(new LatLng(found.getDouble("driver_Lat"), found.getDouble("driver_Long")), taxi(main).getPosition());
        // Asks the backend to move the driver 300 metres and reads the new point from its answer.
        // The marker must reach that exact LatLng, with 100 ms of looper time per poll.
        JSONObject moved = Backend.post("/stub/order/move", "{\"metres\":300}");
        LatLng there = new LatLng(moved.getDouble("lat"), moved.getDouble("lng"));
        Backend.waitFor("taxi moved", () -> idled(100) && there.equals(taxi(main).getPosition()));

        state("P");
        await(main, ArrivedFragment.class);
        assertEquals(main.getString(R.string.driver_arrived_details) + ": 101", text(main, "tvArrivedInfo"));
        assertEquals("Mercedes-Benz E 220, F-TX 101", text(main, "tvArrivedInfoDetails"));

        state("K");
        await(main, OnboardFragment.class);
        // After state K, five seconds of looper time pass, and then fContainer must hold no
        // fragment at all.
        Backend.idle(5000);
        assertNull(container(main));

        Backend.post("/stub/order/state", "{\"state\":\"F\",\"amount\":23.5}");
        await(main, FinishFragment.class);
        assertEquals("23.5 EUR", text(main, "tvPaymentPrice"));
        assertEquals(main.getString(R.string.payment_cash), text(main, "tvPaymentInfo"));
        assertEquals(View.GONE, main.fabMenu.getVisibility());
    }

    @Test
    public void j23_driverDetailsAndCall() throws Exception {
        MainActivity main = ordered("");
        state("C");
        await(main, CarFoundFragment.class);
        Host.click(main, "btnDriver");
        // text() returns null while a view is missing or not shown, so this wait also covers the
        // panel's views not yet being shown.
        Backend.waitFor("driver panel", () -> container(main) instanceof DriverFragment && text(main, "tvDriverName") != null);
        assertEquals("Jonas Becker", text(main, "tvDriverName"));
        assertEquals(main.getString(R.string.roof_no) + ": 101", text(main, "tvDriver"));
        // A delta of 0 means the rating bar must show exactly 4.
        assertEquals(4f, ((RatingBar) Host.view(main, "acrbRateDriver")).getRating(), 0f);
        ImageView photo = Host.view(main, "ivDriverPhoto");
        // Each poll runs 50 ms of looper time, until the photo view holds a BitmapDrawable.
        Backend.waitFor("driver picture", () -> idled(50) && photo.getDrawable() instanceof BitmapDrawable);

        Host.click(main, "btnCall");
        // btnCall only asks for CALL_PHONE. The test grants it in the shadow application, then
        // delivers the result itself by calling onRequestPermissionsResult with request code 3333.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(3333, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // follow() puts the started ACTION_CALL intent into Host.outside, because Host keeps there
        // any intent with no component or a component in another package. The newest entry is the
        // call.
        Host.follow();
        Intent call = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4915550000101", call.getDataString());
    }

    @Test
    public void j24_orderDetailsAndChangeOfPayment() throws Exception {
        MainActivity main = ordered("Two suitcases, please");
        state("C");
        await(main, CarFoundFragment.class);
        Host.click(main, "btnDetails");
        Backend.waitFor("details", () -> container(main) instanceof DetailsFragment && text(main, "tvPayment") != null);
        assertEquals(main.getString(R.string.payment_cash), text(main, "tvPayment"));
        // With a comment set, the details show "..." in its place. The full text only appears in
        // the dialog that llSummaryComment opens.
        assertEquals("...", text(main, "tvComment"));
        assertEquals(main.getString(R.string.now), text(main, "tvDateTime"));
        Host.click(main, "llSummaryComment");
        assertEquals("Two suitcases, please", message());
        ShadowDialog.getLatestDialog().dismiss();

        Host.click(main, "llPayment");
        // llPayment opens a list dialog. Entry 1 must be the bank-card-to-driver option, and
        // choose() clicks it through the ListView as a tap would.
        assertEquals(main.getString(R.string.payment_bank_card_driver), items().get(1));
        choose(1);
        String bankCard = main.getString(R.string.payment_bank_card_driver);
        // The label shows the option cut to its first 10 characters plus "...", so "ABCDEFGHIJKL"
        // would read "ABCDEFGHIJ...". substring(0, 10) throws if the string is shorter than 10
        // characters. follow() on each poll brings up any screen the change starts.
        Backend.waitFor("payment changed", () -> { Host.follow(); return (bankCard.substring(0, 10) + "...").equals(text(main, "tvPayment")); });
        assertEquals(main.getString(R.string.payment_method_was_changed) + " " + bankCard, message());
        // The backend's newest order must now carry payment code b.
        assertEquals("b", order().getString("kod_sposobu_platnosci"));
    }

    @Test
    public void j25_cancelWithAReasonAndBeToldOfADispatcherCancellation() throws Exception {
        MainActivity main = ordered("");
        Host.click(main, "btnCancelOrder");
        // Entry 0 of the cancel list must be cancel_option1. Choosing it must clear the selected
        // order and show cancel_code_10, while the backend records state A with code 10.
        assertEquals(main.getString(R.string.cancel_option1), items().get(0));
        choose(0);
        Backend.waitFor("cancel notice", () -> { Host.follow(); return Storage.getSelectedOrder() == null
                && main.getString(R.string.cancel_code_10).equals(message()); });
        assertEquals("A", order().getString("job_state"));
        assertEquals("10", order().getString("cancellation_code"));
        assertEquals(0, (int) field(main, "MODE"));
        assertNull(container(main));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A second order is cancelled from the backend side with code 02. The app must show
        // cancel_code_02 and fall back to MODE 0, just as for the user's own cancellation.
        placeAgain(main);
        Backend.post("/stub/order/state", "{\"state\":\"A\",\"code\":\"02\"}");
        Backend.waitFor("dispatcher's notice", () -> { Host.follow(); return main.getString(R.string.cancel_code_02).equals(message()); });
        assertEquals(0, (int) field(main, "MODE"));
    }

    @Test
    public void j26_rateTheDriverThenThanks() throws Exception {
        MainActivity main = ordered("");
        state("C");
        await(main, CarFoundFragment.class);
        Backend.post("/stub/order/state", "{\"state\":\"F\",\"amount\":12}");
        await(main, FinishFragment.class);
        // Rating 4 and a typed comment must reach the backend order as rate_for_driver and
        // rate_comment once btnFinish is tapped.
        Host.click(main, "ivRate4");
        Host.type(main, "etComment", "Friendly driver");
        Host.click(main, "btnFinish");
        await(main, ThanksFragment.class);
        assertEquals(4, order().getInt("rate_for_driver"));
        assertEquals("Friendly driver", order().getString("rate_comment"));

        placeAgain(main);
        state("C");
        await(main, CarFoundFragment.class);
        state("F");
        await(main, FinishFragment.class);
        Host.click(main, "btnFinish");
        await(main, ThanksFragment.class);
        // no star tapped: the five stars shown are sent
        assertEquals(5, order().getInt("rate_for_driver"));
        // When no comment is typed, the everything_was_ok string is what gets sent as the comment.
        assertEquals(main.getString(R.string.everything_was_ok), order().getString("rate_comment"));
    }

    @Test
    public void j28_addChangeAndRemoveTheDestinationDuringARide() throws Exception {
        MainActivity main = ordered("");
        state("C");
        await(main, CarFoundFragment.class);
        // Before any destination is set during the ride, the search label reads where_to_pickup
        // and no route is drawn.
        assertEquals(main.getString(R.string.where_to_pickup), text(main, "tvSearchDestination"));
        assertTrue(map(main).getPolylines().isEmpty());

        Host.click(main, "rlSearchDestination");
        pickPlace("Zeil 106");
        LatLng zeil = destinationFollowed(main, "Zeil 106");
        // Once the ride follows a destination, fHeader must hold no fragment.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fHeader));

        // Tapping the destination pin, tagged 1, reopens the search with MODE 9. Picking another
        // place must move the route's end away from the first point.
        map(main).performMarkerClick(destinationMarker(main));
        assertEquals(9, (int) field(main, "MODE"));
        pickPlace("Flughafen Terminal 1");
        LatLng airport = destinationFollowed(main, "Flughafen Terminal 1");
        assertTrue(!airport.equals(zeil));

        map(main).performMarkerClick(destinationMarker(main));
        // Backing out of the search leaves the destination as it was. btnCancelDestination must
        // then clear B_Lat on the backend, remove the route and return to MODE 8.
        Host.await(AutocompleteActivity.class).onBackPressed();
        Host.await(MainActivity.class);
        Host.click(main, "btnCancelDestination");
        Backend.waitFor("destination removed", () -> { Host.follow(); return idled(50) && (int) field(main, "MODE") == 8
                && order().isNull("B_Lat") && map(main).getPolylines().isEmpty(); });
        assertEquals(main.getString(R.string.where_to_pickup), text(main, "tvSearchDestination"));
    }

    @Test
    public void j27_twoOrdersOnePreBookedPreviewActivateAndCancel() throws Exception {
        MainActivity main = located();
        paymentsLoaded(main);
        Host.click(main, "rlSetDestination");
        pickPlace("Zeil 106");
        carList(main);
        // tvTimeFastPicker30 turns the order into a pre-booking. The backend must record type zc,
        // and the preview shows arrival_date reparsed with sdfWithT and reformatted with sdfTerm.
        Host.click(main, "tvTimeFastPicker30");
        confirm(main, "");
        PreviewDialog preview = preview(main);
        int preBooked = preview.getPreviewOrder().getId();
        assertEquals("zc", order().getString("typ_zlecenia"));
        assertEquals(ConstMain.sdfTerm.format(ConstMain.sdfWithT.parse(order().getString("arrival_date"))), text(preview, "tvPreviewOrderDate"));
        assertEquals("Römerberg 23", text(preview, "tvPointA"));
        assertEquals("Zeil 106", text(preview, "tvPointB"));
        // A pre-booking's preview keeps btnActivate hidden.
        assertEquals(View.GONE, in(preview, "btnActivate").getVisibility());
        tap(preview, "fabClose");

        // Places a second order for now through the map-screen helper. Its id is the selected
        // order afterwards.
        order(main, "");
        int first = Storage.getSelectedOrder().getId();
        // a second order for now, taken by the dispatcher on the phone: the app learns of it on
        // the next sync, when its car is found
        int second = Backend.post("/stub/order", "{\"email\":\"demo@example.com\"}").getJSONObject("order").getInt("job_id");
        Backend.post("/stub/order/state", "{\"id\":" + second + ",\"state\":\"C\"}");
        // Two children in llOrdersContainer show that the app has picked up both running orders.
        // The selection must still be the first order.
        Backend.waitFor("two order buttons", () -> { Host.follow(); return main.llOrdersContainer.getChildCount() == 2; });
        assertEquals(first, Storage.getSelectedOrder().getId());

        // Activating the dispatcher's order from its preview must select it, show
        // CarFoundFragment, remove the PreviewDialog and leave MODE at 8.
        preview = openPreview(main, second);
        assertTrue(text(preview, "tvPreviewDriverInfo").contains("Mercedes-Benz E 220"));
        tap(preview, "btnActivate");
        Backend.waitFor("second order followed", () -> { Host.follow(); return Storage.getSelectedOrder().getId() == second
                && container(main) instanceof CarFoundFragment && main.getSupportFragmentManager().findFragmentByTag("PreviewDialog") == null; });
        assertEquals(8, (int) field(main, "MODE"));

        preview = openPreview(main, preBooked);
        tap(preview, "btnCancel");
        // CancelDialog is looked up among the preview's child fragments, because the preview opens
        // it itself. get() throws if it is not there.
        CancelDialog cancel = (CancelDialog) preview.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CancelDialog).findFirst().get();
        tap(cancel, "btnCancelOption2");
        Backend.waitFor("pre-booking cancelled", () -> { Host.follow(); return main.llOrdersContainer.getChildCount() == 1; });
        // stub() finds the pre-booking by id, because it is no longer the newest order. Option 2
        // must be recorded as code 20, and the selection stays on the dispatcher's order.
        assertEquals("20", stub(preBooked).getString("cancellation_code"));
        assertEquals(second, Storage.getSelectedOrder().getId());
    }

    @Test
    public void j29_unconfirmedCardOrderShowsThreeDSecureUntilPaidInCash() throws Exception {
        MainActivity main = located();
        paymentsLoaded(main);
        // The card is added from the car list, which is why carList is awaited a second time after
        // Payments closes. confirm then places an order paid by that card.
        Host.click(main, "btnOrderTaxi");
        carList(main);
        cardSaved(main);
        carList(main);
        confirm(main, "");
        Backend.waitFor("order followed", () -> Host.follow() == main && Storage.getSelectedOrder() != null && (int) field(main, "MODE") == 7);
        // The backend gives the order a 3-D Secure link. EspagoSecureDialog must appear with its
        // view created, and its button must send an ACTION_VIEW intent for exactly that link,
        // which Host.outside collects.
        String link = order().getString("Espago_3DSecure_link");
        assertTrue(link.contains("/stub/3ds/"));
        Backend.waitFor("3-D Secure prompt", () -> { Host.follow(); return espago(main) != null && espago(main).getView() != null; });
        tap(espago(main), "btnOpenEspagoLink");
        Host.follow();
        Intent page = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(link, page.getDataString());

        state("C");
        await(main, CarFoundFragment.class);
        Host.click(main, "btnDetails");
        // Switching to cash, entry 0 of the payment list in the order details, must remove the
        // prompt, set payment code g and clear the link to an empty string.
        Host.click(main, "llPayment");
        assertEquals(main.getString(R.string.payment_cash), items().get(0));
        choose(0);
        Backend.waitFor("prompt gone", () -> { Host.follow(); return espago(main) == null; });
        assertEquals("g", order().getString("kod_sposobu_platnosci"));
        assertEquals("", order().getString("Espago_3DSecure_link"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * From a fresh start with a GPS fix at Römerberg and location allowed: logs in, orders the
     * default car for now as a user does (Order, the car list's Choose, the comment, Confirm) and
     * returns the map screen once it follows the new order.
     */
    static MainActivity ordered(String comment) throws Exception {
        // Uses the same path as a user: located(), then order() with the given comment, which may
        // be empty.
        MainActivity main = located();
        order(main, comment);
        return main;
    }

    /**
     * From a fresh start with a GPS fix at Römerberg: logs in and returns the map screen once the
     * pickup is there.
     */
    static MainActivity located() throws Exception {
        // what Android grants at install (normal permissions) and what the user allowed (location)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One fix is sent before login and another once the socket and map are up. The wait that
        // follows needs pointA at exactly ROEMERBERG's latitude, compared with == on doubles, and
        // its street geocoded.
        fix();
        MainActivity main = Host.loggedIn();
        // map is a private MainActivity field read through field(). The wait treats a null value
        // as the map not being ready yet.
        Backend.waitFor("socket", () -> main.rlConnectionPanel.getVisibility() == View.GONE && field(main, "map") != null);
        fix();
        Backend.waitFor("pickup", () -> Storage.userLocation != null && field(main, "pointLocationA") != null
                && ((PointLocation) field(main, "pointLocationA")).getLatitude() == ROEMERBERG.latitude
                && "Römerberg 23".equals(((PointLocation) field(main, "pointLocationA")).getAddressStreet()));
        return main;
    }

    /** The phone's GPS reports a fix at Römerberg (10 m accuracy), as it does every few seconds. */
    static void fix() {
        // simulateLocation hands the fix to the shadow LocationManager, stamped with the current
        // wall-clock time and an accuracy of 10 m.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(ROEMERBERG.latitude);
        location.setLongitude(ROEMERBERG.longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Lets the main looper's clock run on (for waits on posted work); always true. */
    static boolean idled(long millis) {
        // Returning true lets it sit inside && chains in waitFor conditions, advancing time on
        // every poll without changing the result.
        Backend.idle(millis);
        return true;
    }

    /**
     * On the destination search screen the app has just opened, taps one of the previous places
     * (the account's earlier destinations) and goes back to the map screen.
     */
    static void pickPlace(String street) {
        AutocompleteActivity search = Host.await(AutocompleteActivity.class);
        RecyclerView places = Host.view(search, "rvPlaceDestinations");
        View[] row = new View[1];
        Backend.waitFor(street + " among previous places", () -> {
            // A RecyclerView only has child rows after layout, so each poll measures it 1080 px
            // wide and at most 1920 px high and lays it out before scanning. A row that would fall
            // beyond that height is never created.
            places.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            places.layout(0, 0, 1080, places.getMeasuredHeight());
            for (int i = 0; i < places.getChildCount(); i++) {
                TextView name = places.getChildAt(i).findViewById(R.id.tvAddressStreet);
                // If the street appears in more than one row, the last matching row is the one
                // clicked.
                if (street.equals(name.getText().toString())) row[0] = places.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        Host.await(MainActivity.class);
    }

    /**
     * Waits until the stand-in's running order goes to this destination and the map screen, back
     * in mode 8, draws the route to it; returns where the route ends.
     */
    static LatLng destinationFollowed(MainActivity main, String street) {
        // The wait passes only when MODE is 8, the backend's newest order has B_adres equal to the
        // street (optString gives "" when it is absent), and exactly one route is drawn. The
        // route's end must then lie within 1e-4 degrees of B_Lat and B_Long.
        Backend.waitFor("route to " + street, () -> { Host.follow(); return idled(50) && (int) field(main, "MODE") == 8
                && street.equals(order().optString("B_adres")) && map(main).getPolylines().size() == 1; });
        List<LatLng> route = map(main).getPolylines().get(0).getPoints();
        JSONObject order = order();
        LatLng end = route.get(route.size() - 1);
        assertEquals(order.optDouble("B_Lat"), end.latitude, 1e-4);
        assertEquals(order.optDouble("B_Long"), end.longitude, 1e-4);
        return end;
    }

    /** The destination pin of the map screen (tag 1). */
    static Marker destinationMarker(MainActivity main) {
        for (Marker marker : map(main).getMarkers()) {
            // Integer.valueOf(1).equals(tag) is false for null or non-Integer tags, so only the
            // pin tagged with the Integer 1 matches.
            if (Integer.valueOf(1).equals(marker.getTag())) return marker;
        }
        throw new AssertionError("no destination pin");
    }

    /** Taps the order buttons until the preview of this order opens and returns it. */
    static PreviewDialog openPreview(MainActivity main, int orderId) {
        for (int i = 0; i < main.llOrdersContainer.getChildCount(); i++) {
            // Buttons are tried in child order. A preview that does not match is closed with
            // fabClose before the next button is tapped, so only one preview is open at a time. If
            // no button matches, AssertionError is thrown.
            main.llOrdersContainer.getChildAt(i).performClick();
            PreviewDialog preview = preview(main);
            if (preview.getPreviewOrder().getId() == orderId) return preview;
            tap(preview, "fabClose");
        }
        throw new AssertionError("no order button for " + orderId);
    }

    /** An order as the stand-in keeps it. */
    static JSONObject stub(int orderId) throws Exception {
        // Searches every order the backend lists for the given job_id. Unlike order(), which
        // returns only the last entry, this can find an older order.
        JSONArray all = new JSONArray(Backend.get("/stub/orders"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("job_id") == orderId) return all.getJSONObject(i);
        }
        throw new AssertionError("no order " + orderId);
    }

    static String text(DialogFragment dialog, String idName) {
        return ((TextView) in(dialog, idName)).getText().toString();
    }

    /**
     * From the car list: Payment, Add card, the card's details, Add; then the new card's row to
     * make it the default, and Close. The stand-in keeps the card unconfirmed (3-D Secure).
     */
    static void cardSaved(MainActivity main) {
        Host.click(main, "rlPaymentSection");
        PaymentsActivity payments = Host.await(PaymentsActivity.class);
        Host.click(payments, "btnAddCard");
        AddCardActivity add = Host.await(AddCardActivity.class);
        // Each field is typed directly with setText. The expiry month and year are separate
        // fields.
        Host.type(add, "etCreditCardNo", "4111111111111111");
        Host.type(add, "etCreditCardExpire1", "12");
        Host.type(add, "etCreditCardExpire2", "30");
        Host.type(add, "etCreditCardCVC2CVV2", "123");
        Host.type(add, "etFirstname", "Demo");
        Host.type(add, "etLastname", "Kunde");
        Host.click(add, "btnAddCard");
        Host.await(PaymentsActivity.class);
        RecyclerView cards = Host.view(payments, "rvCards");
        View[] row = new View[1];
        Backend.waitFor("card row", () -> {
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            cards.layout(0, 0, 1080, cards.getMeasuredHeight());
            for (int i = 0; i < cards.getChildCount(); i++) {
                // Rows carry their Payment as a tag. The row whose code is e is taken as the new
                // card, and if several rows match, the last one wins.
                if (((Payment) cards.getChildAt(i).getTag()).getCode().equals("e")) row[0] = cards.getChildAt(i);
            }
            return row[0] != null;
        });
        // The click goes to rlEspagoItem inside the row, not to the row view itself. The wait then
        // needs Storage's selected payment to have code e.
        row[0].findViewById(R.id.rlEspagoItem).performClick();
        Backend.waitFor("card chosen", () -> Storage.getSelectedPayment() != null && Storage.getSelectedPayment().getCode().equals("e"));
        Host.click(payments, "btnClose");
        Host.await(MainActivity.class);
    }

    static EspagoSecureDialog espago(MainActivity main) {
        return (EspagoSecureDialog) main.getSupportFragmentManager().findFragmentByTag("EspagoSecureDialog");
    }

    /** Waits for the order preview the app shows and returns it. */
    static PreviewDialog preview(MainActivity main) {
        // The fragment must be a PreviewDialog with its view already created, because text(),
        // tap() and in() go through requireView, which throws before that.
        Backend.waitFor("preview", () -> { Host.follow(); return main.getSupportFragmentManager().findFragmentByTag("PreviewDialog") instanceof PreviewDialog
                && ((PreviewDialog) main.getSupportFragmentManager().findFragmentByTag("PreviewDialog")).getView() != null; });
        return (PreviewDialog) main.getSupportFragmentManager().findFragmentByTag("PreviewDialog");
    }

    /** Taps a view of a dialog fragment and runs what the tap posted. */
    static void tap(DialogFragment dialog, String idName) {
        in(dialog, idName).performClick();
        Backend.idle(0);
    }

    /** A view of a dialog fragment's window by id name. */
    @SuppressWarnings("unchecked")
    static <T extends View> T in(DialogFragment dialog, String idName) {
        // The id is looked up by name in the app's package, and the search runs from the dialog's
        // root view, not the activity's.
        return (T) dialog.requireView().findViewById(dialog.getResources().getIdentifier(idName, "id", dialog.requireContext().getPackageName()));
    }

    static GoogleMap map(MainActivity main) {
        // map is a private MainActivity field read by reflection. It stays null until the map is
        // ready.
        return field(main, "map");
    }

    /** Orders again from the map screen it is on (the pickup stays where it was). */
    static void placeAgain(MainActivity main) {
        // Sends a new fix and waits until Storage has a user location again before ordering.
        fix();
        Backend.waitFor("position", () -> Storage.userLocation != null);
        order(main, "");
    }

    /** Orders the default car for now from the map screen: Order, Choose in the car list, the comment, Confirm. */
    static void order(MainActivity main, String comment) {
        paymentsLoaded(main);
        Host.click(main, "btnOrderTaxi");
        carList(main);
        confirm(main, comment);
        // The order counts as followed only when Host shows this map screen on top, the selected
        // order is in state D and MODE is 7, all in the same poll.
        Backend.waitFor("order followed", () -> Host.follow() == main && Storage.getSelectedOrder() != null && "D".equals(Storage.getSelectedOrder().getState())
                && (int) field(main, "MODE") == 7);
    }

    /**
     * Payments asked for before the socket was up are lost; Order then says "payment not
     * selected" and asks again, and the user goes back to tap Order once more.
     */
    static void paymentsLoaded(MainActivity main) {
        if (Storage.getSelectedPayment() == null) {
            Host.click(main, "btnOrderTaxi");
            Backend.waitFor("payment", () -> Storage.getSelectedPayment() != null);
            // Backs out of the screen that the first Order tap brought up, so the caller's own
            // Order tap starts from the map screen.
            main.onBackPressed();
        }
    }

    /** Waits for the car list with the default car chosen. */
    static void carList(MainActivity main) {
        // Polls in 100 ms steps until fContainerCars holds a CarsFragment, selectedCar is set and
        // MODE is 3.
        Backend.waitFor("car list", () -> idled(100) && main.getSupportFragmentManager().findFragmentById(R.id.fContainerCars) instanceof CarsFragment
                && field(main, "selectedCar") != null && (int) field(main, "MODE") == 3);
    }

    /** Choose in the car list, then the comment and Confirm under the precise pickup pin. */
    static void confirm(MainActivity main, String comment) {
        Host.click(main, "btnCarsChooseTaxi");
        // The comment field is typed only after PreciseLocationFragment sits in fContainerAnchor.
        // An empty comment is still set, as "".
        Backend.waitFor("precise pickup", () -> main.getSupportFragmentManager().findFragmentById(R.id.fContainerAnchor) instanceof PreciseLocationFragment);
        Host.type(main, "etComment", comment);
        Host.click(main, "btnConfirm");
    }

    /** The newest order as the stand-in keeps it. */
    static JSONObject order() {
        try {
            JSONArray all = new JSONArray(Backend.get("/stub/orders"));
            // The newest order is the last entry in the backend's list. An empty list makes
            // getJSONObject(-1) throw, and that error is wrapped in IllegalStateException together
            // with any parse or request failure.
            return all.getJSONObject(all.length() - 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the dialog on screen (platform or AppCompat), or null. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is not showing counts as having no message.
        // android.R.id.message is looked up because both platform and AppCompat alert dialogs use
        // that id.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The entries of the list dialog on screen. */
    static List<String> items() {
        ListView list = list();
        List<String> items = new ArrayList<>();
        // Each entry's text is its adapter item's toString().
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /** Taps an entry of the list dialog on screen. */
    static void choose(int position) {
        ListView list = list();
        // performItemClick needs a view, so the adapter builds one for the position without a
        // recycled view. idle(0) then runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Backend.idle(0);
    }

    private static ListView list() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any latest dialog that is not a platform AlertDialog is cast to the AppCompat one, so a
        // dialog of any other type throws ClassCastException.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
    }

    /** Waits, following the screens the app brings up, until the bottom panel shows this fragment. */
    static void await(MainActivity main, Class<? extends Fragment> panel) {
        // Calling follow() on each poll brings up any activity the app started, so the wait does
        // not stall behind a screen change.
        Backend.waitFor(panel.getSimpleName(), () -> { Host.follow(); return panel.isInstance(container(main)); });
    }

    /** Moves the newest running order to a state as the dispatcher or driver does. */
    static void state(String state) throws Exception {
        // The state string goes into the JSON body unescaped, so it must not contain quotes.
        // Without an id, the backend picks the order it moves.
        Backend.post("/stub/order/state", "{\"state\":\"" + state + "\"}");
    }

    static Fragment container(MainActivity main) {
        // The bottom panel is whatever fragment fContainer holds, and null when it holds none.
        return main.getSupportFragmentManager().findFragmentById(R.id.fContainer);
    }

    static String text(MainActivity main, String idName) {
        TextView view = Host.view(main, idName);
        // Returns null rather than empty text for a missing or hidden view, so waits can tell a
        // view that is not shown yet from an empty label.
        return view == null || !view.isShown() ? null : view.getText().toString();
    }

    static Marker taxi(MainActivity main) {
        GoogleMap map = field(main, "map");
        for (Marker marker : map.getMarkers()) {
            // The taxi is the marker tagged with the Integer 100. The method returns null while no
            // such marker is drawn.
            if (Integer.valueOf(100).equals(marker.getTag())) return marker;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField only sees fields declared on the runtime class itself, not
            // inherited ones. A missing name or an access failure becomes IllegalStateException,
            // and a wrong expected type only fails at the caller's cast.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
