/*
 * Drives the app's booking screens end to end under Robolectric, against the local backend that
 * Backend starts and reseeds before every test. Most tests begin from located(), which clears the
 * shared Storage state, grants location permission, logs in, waits for the socket and feeds a GPS
 * fix; offered() goes one step further, tapping the first suggested destination and waiting for
 * priced cars. The helpers find views by resource-id name, read list rows by scrolling and laying
 * out each RecyclerView, and read or set private fields by reflection. Checks that depend on
 * socket, HTTP or geocoding answers poll through Backend.waitFor, which idles the main looper
 * between tries.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.activities.AttributesActivity;
import com.cylanor.client.activities.AutocompleteActivity;
import com.cylanor.client.activities.DateTimeActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.utils.Storage;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The booking jobs J16–J21, each run from the launcher after logging in, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /** Römerberg 23 and Zeil 106 in the stand-in's address list (stubs/data/addresses.csv). */
    static final LatLng ROEMERBERG = new LatLng(50.11040, 8.68220);
    static final LatLng ZEIL = new LatLng(50.11435, 8.68165);

    @Before
    public void setUp() throws Exception {
        // Backend.start drops any socket left from an earlier test and resets the backend's data,
        // so orders placed by one test don't remain for the next.
        Backend.start();
    }

    @Test
    public void j16_routeAndOfferedCarsWithPricesAndTheNoPaymentToast() throws Exception {
        MainActivity main = located();
        // With no payment methods stored, none is selected, so the order button shows the
        // payment_not_selected toast; the app then fetches the methods again, which the next wait
        // relies on to refill the selection.
        Storage.payments.clear();
        Host.click(main, "btnOrderTaxi");
        assertEquals(main.getString(R.string.payment_not_selected), ShadowToast.getTextOfLatestToast());
        Backend.waitFor("payments asked again", () -> Storage.getSelectedPayment() != null);

        Host.click(main, "rlAddressDestination");
        AutocompleteActivity search = Host.await(AutocompleteActivity.class);
        Backend.waitFor("previous places", () -> row(search, "rvPlaceDestinations", "tvAddressStreet", "Zeil 106") != null);
        // The row view itself isn't the click target; its rlRow child is, and choosing a place
        // closes the search screen so the same MainActivity instance comes back on top.
        row(search, "rvPlaceDestinations", "tvAddressStreet", "Zeil 106").findViewById(R.id.rlRow).performClick();
        assertEquals(main, Host.await(MainActivity.class));

        // A text such as "12.40 EUR" matches, while an empty price does not, so the wait ends only
        // once the offer for the route is bound to the car list.
        Backend.waitFor("priced cars", () -> price(main, "Taxi").matches("\\d+\\.\\d\\d EUR"));
        // One polyline means the route between pickup and destination was drawn once.
        assertEquals(1, map(main).getPolylines().size());
        assertEquals("Zeil 106", text(main.getWindow().getDecorView(), "tvAddressDestination"));
        assertEquals(4, Storage.proposedCars.size());
        assertFalse(price(main, "Limousine").isEmpty());
    }

    @Test
    public void j17_anotherCarTypeAVanWithPassengersAndACardOnlyCar() throws Exception {
        MainActivity main = offered();
        // The offer starts with the Taxi car selected, whose type code is TX.
        assertEquals("TX", main.getSelectedCar().getType());

        click(row(main, "rvCars", "tvCarType", "Eco"), "rlCarProposedItem");
        assertEquals("EC", main.getSelectedCar().getType());
        // Choosing a car also moves it to the first row of the list.
        assertEquals("Eco", text(rows(main, "rvCars").get(0), "tvCarType"));

        // Van asks for a passenger count in a list dialog with five entries; clicking entry 1
        // gives the count shown as 6 in tvPersonCount, and Backend.idle(0) runs the queued UI work
        // before the checks.
        click(row(main, "rvCars", "tvCarType", "Van"), "rlCarProposedItem");
        AlertDialog passengers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, passengers.getListView().getAdapter().getCount());
        shadowOf(passengers).clickOnItem(1);
        Backend.idle(0);
        assertEquals("VA", main.getSelectedCar().getType());
        assertTrue(Host.hasView(main, "rlPersonChange"));
        assertEquals("6", text(main.getWindow().getDecorView(), "tvPersonCount"));

        // With cash selected, Limousine is refused with a dialog naming
        // select_credit_card_for_fix_price, and Van stays the selected car.
        click(row(main, "rvCars", "tvCarType", "Limousine"), "rlCarProposedItem");
        assertTrue(dialogText().contains(main.getString(R.string.select_credit_card_for_fix_price)));
        assertEquals("VA", main.getSelectedCar().getType());
    }

    @Test
    public void j18_nowThirtyMinutesLaterAndARefusedDate() throws Exception {
        MainActivity main = offered();
        // The expected time is taken before the click, so the 60000 ms tolerance covers a minute
        // boundary crossed in between.
        Calendar inThirty = Calendar.getInstance();
        inThirty.add(Calendar.MINUTE, 30);

        Host.click(main, "tvTimeFastPicker30");
        // By these assertions, getOptionTerm is 2 for the 30-minute shortcut, 1 for now and 0 for
        // a date saved on the later screen.
        assertEquals(2, main.getOptionTerm());
        assertEquals(inThirty.getTimeInMillis(), main.getCalendarTerm().getTimeInMillis(), 60000);
        assertEquals(Color.WHITE, ((TextView) Host.view(main, "tvTimeFastPicker30")).getCurrentTextColor());
        Host.click(main, "tvTimeFastPickerNow");
        assertEquals(1, main.getOptionTerm());
        assertEquals(main.getString(R.string.now), main.getAttrDateTime());

        Host.click(main, "tvTimeFastPickerLater");
        DateTimeActivity later = Host.await(DateTimeActivity.class);
        Calendar now = Calendar.getInstance();
        // Date index 0 with the current hour and the current minute divided by 5 (minute 47 gives
        // index 9) picks a time at or just before now, which the screen refuses with the
        // temporary_info_alert dialog.
        pick(Host.view(later, "npDate"), 0);
        pick(Host.view(later, "npHour"), now.get(Calendar.HOUR_OF_DAY));
        pick(Host.view(later, "npMinute"), now.get(Calendar.MINUTE) / 5);
        Host.click(later, "btnSave");
        Backend.waitFor("closest date alert", () -> dialogText().startsWith(later.getString(R.string.temporary_info_alert)));
        // Dismissing only the alert keeps the later screen open, so its date can be changed and
        // saved again.
        ShadowDialog.getLatestDialog().dismiss();

        // Index 2 is checked below as two days after now by day of year; this time the save is
        // accepted and the map screen returns.
        pick(Host.view(later, "npDate"), 2);
        Host.click(later, "btnSave");
        assertEquals(main, Host.await(MainActivity.class));
        Calendar inTwoDays = (Calendar) now.clone();
        inTwoDays.add(Calendar.DATE, 2);
        assertEquals(0, main.getOptionTerm());
        assertEquals(inTwoDays.get(Calendar.DAY_OF_YEAR), main.getCalendarTerm().get(Calendar.DAY_OF_YEAR));
        // A booking ahead shows "Pre-booking" in the Taxi row where an arrival time would be.
        Backend.waitFor("pre-booking offer", () -> "Pre-booking".equals(arrival(main, "Taxi")));
    }

    @Test
    public void j19_optionsAndCommentChangeTheOffer() throws Exception {
        MainActivity main = offered();
        // Prices read as "<amount> EUR", so the amount before the space is what gets compared
        // below.
        String before = price(main, "Taxi");

        Host.click(main, "rlSttributesSection");
        AttributesActivity options = Host.await(AttributesActivity.class);
        Backend.waitFor("options", () -> row(options, "rvAttributes", "tvName", "Bicycle") != null);
        // The row's llContent child takes the click; the Bicycle option is kept under the code
        // BIK.
        click(row(options, "rvAttributes", "tvName", "Bicycle"), "llContent");
        Host.type(options, "etComment", "Two bags");
        Host.click(options, "btnDone");
        assertEquals(main, Host.await(MainActivity.class));

        // Waiting for a non-empty price that differs from the old one skips the moment the list is
        // empty while the new offer loads.
        Backend.waitFor("new prices", () -> !price(main, "Taxi").isEmpty() && !price(main, "Taxi").equals(before));
        assertTrue(Double.parseDouble(price(main, "Taxi").split(" ")[0]) > Double.parseDouble(before.split(" ")[0]));
        assertEquals("Two bags", main.getClientComment());
        assertTrue(main.getSelectedAttributes().contains("BIK"));
    }

    @Test
    public void j20_aPaymentMethodChosenShowsOnTheMainScreen() throws Exception {
        MainActivity main = offered();
        // Cash is the method the app selects once the payment methods arrive in located().
        assertEquals(main.getString(R.string.payment_cash), text(main.getWindow().getDecorView(), "tvPaymentTypeChoosen"));

        Host.click(main, "rlPaymentSection");
        PaymentsActivity payments = Host.await(PaymentsActivity.class);
        String bankCard = main.getString(R.string.payment_bank_card_driver);
        Backend.waitFor("payment rows", () -> row(payments, "rvCards", "tvName", bankCard) != null);
        // Bank card to driver has payment code "b"; the wait covers the selection being stored
        // asynchronously.
        click(row(payments, "rvCards", "tvName", bankCard), "rlEspagoItem");
        Backend.waitFor("chosen", () -> "b".equals(Storage.getSelectedPayment().getCode()));
        Host.click(payments, "btnClose");

        assertEquals(main, Host.await(MainActivity.class));
        assertEquals(bankCard, text(main.getWindow().getDecorView(), "tvPaymentTypeChoosen"));
    }

    @Test
    public void j21_placingTheOrderReachesTheStandInAndWaitsForADriver() throws Exception {
        MainActivity main = offered();
        Host.click(main, "btnCarsChooseTaxi");
        assertEquals("Römerberg 23", text(main.getWindow().getDecorView(), "tvPreciseAddress"));
        Host.type(main, "etComment", "At the fountain");
        Host.click(main, "btnConfirm");

        // Both conditions are needed: the map screen must be the one Host.follow() yields and the
        // waiting timer must be on it.
        Backend.waitFor("waiting for a driver", () -> Host.follow() == main && Host.hasView(main, "tvWaitingTimer"));
        JSONArray orders = new JSONArray(Backend.get("/stub/orders"));
        // The order placed last is taken to be the backend's last entry; its fields show what the
        // app sent: state D, both streets, the comment for the driver and vehicle type TX.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("D", order.getString("job_state"));
        assertEquals("Römerberg 23", order.getString("A_adres"));
        assertEquals("Zeil 106", order.getString("B_adres"));
        assertEquals("At the fountain", order.getString("info_for_driver"));
        assertEquals("TX", order.getString("vehicle_type"));
    }

    @Test
    public void j21_threeRidesBookedAheadThenTheOrderButtonRefusesAFourth() throws Exception {
        MainActivity main = located();
        // Each round books one more ride an hour ahead; after the third, the order button shows
        // the maximum-orders toast and the screen stays in mode 0.
        for (int i = 1; i <= 3; i++) {
            preBook(main, i);
        }
        Host.click(main, "btnOrderTaxi");
        assertEquals(main.getString(R.string.you_have_reached_the_maximum_number_of_orders), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getMode());
    }

    /**
     * Books a ride an hour ahead from the map screen as the GPS reports in again: suggested
     * destination, later, +60 min, choose taxi, confirm.
     */
    private static void preBook(MainActivity main, int orders) {
        // The fix is reported again each round so the pickup address and the suggested destination
        // are looked up anew after the previous confirm.
        fix(ROEMERBERG);
        Backend.waitFor("pickup address", () -> "Römerberg 23".equals(street(pointA(main))));
        Backend.waitFor("suggested destination", () -> Host.hasView(main, "rlAddressProposed1"));
        Host.click(main, "rlAddressProposed1");
        Backend.waitFor("offered cars", () -> price(main, "Taxi").matches("\\d+\\.\\d\\d EUR"));
        Host.click(main, "tvTimeFastPickerLater");
        DateTimeActivity later = Host.await(DateTimeActivity.class);
        Host.click(later, "tvSixtymin");
        Host.click(later, "btnSave");
        assertEquals(main, Host.await(MainActivity.class));
        Backend.waitFor("pre-booking offer", () -> "Pre-booking".equals(arrival(main, "Taxi")));
        Host.click(main, "btnCarsChooseTaxi");
        Host.click(main, "btnConfirm");
        // Round n waits for exactly n stored orders and mode 0, so round 2 ends only when two
        // bookings are stored; the newest must have type "zc".
        Backend.waitFor("booked ahead", () -> Host.follow() == main && Storage.userOrders.size() == orders && main.getMode() == 0);
        assertEquals("zc", Storage.userOrders.get(orders - 1).getType());
    }

    /** From a fresh start: located at Römerberg, the first suggested destination tapped, cars offered. */
    static MainActivity offered() throws Exception {
        MainActivity main = located();
        Backend.waitFor("suggested destination", () -> Host.hasView(main, "rlAddressProposed1"));
        Host.click(main, "rlAddressProposed1");
        Backend.waitFor("offered cars", () -> price(main, "Taxi").matches("\\d+\\.\\d\\d EUR"));
        return main;
    }

    /** The price a row of the car list shows for that car type name, "" when none or no row. */
    static String price(MainActivity main, String type) {
        // Gives "" when no row shows that car type; text gives null when the row has no tvPrice
        // view.
        View row = row(main, "rvCars", "tvCarType", type);
        return row == null ? "" : text(row, "tvPrice");
    }

    /** The arrival a row of the car list shows for that car type name, "" when no row. */
    static String arrival(MainActivity main, String type) {
        View row = row(main, "rvCars", "tvCarType", type);
        return row == null ? "" : text(row, "tvArrivalInfo");
    }

    /** The rows of a list of the screen in their order, each scrolled into view as a finger would. */
    static List<View> rows(Activity screen, String listId) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = Host.view(screen, listId);
        if (list == null || list.getAdapter() == null) {
            return rows;
        }
        // Only rows that are laid out have view holders, so each position is scrolled to and the
        // list is measured and laid out at its current size to bind it; a holder still missing is
        // skipped, so the result can be shorter than the item count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /** The row of a list whose text view shows the text, or null. */
    static View row(Activity screen, String listId, String textId, String shown) {
        // The rows are rebuilt on every call and the first row whose text matches is returned.
        for (View row : rows(screen, listId)) {
            if (shown.equals(text(row, textId))) {
                return row;
            }
        }
        return null;
    }

    static void click(View parent, String idName) {
        // The id is looked up by name in the app's package; a name not found in the row makes
        // findViewById return null and the click throw. Backend.idle(0) then runs the queued
        // main-looper work without moving the clock.
        parent.findViewById(parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName())).performClick();
        Backend.idle(0);
    }

    /** Turns a number picker to a value as a finger does (its change listener is told). */
    static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        // setValue alone does not tell the change listener, so the listener is read from
        // NumberPicker's private mOnValueChangeListener and called with the old and new values, as
        // a finger turn would.
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = field(picker, NumberPicker.class, "mOnValueChangeListener");
        listener.onValueChange(picker, old, value);
    }

    /** All texts of the dialog shown last, one a line. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        // A dismissed dialog yields "", so a startsWith check keeps polling until a new dialog
        // shows.
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Only visible, non-empty texts are collected, depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * From a fresh start with location allowed: logs in, waits for the socket, hands the app a GPS
     * fix at Römerberg and returns the map screen once the pickup shows that address and the
     * payment methods (asked for on the first fix) are in.
     */
    static MainActivity located() throws Exception {
        // Storage keeps location, orders, payments, cars and discount in static fields; they are
        // cleared before logging in so an earlier test's values can't satisfy the waits below
        // early.
        Storage.gpsLocation = null;
        Storage.userLocation = null;
        Storage.userLocationBefore = null;
        Storage.lastLocation = null;
        Storage.userOrders.clear();
        Storage.payments.clear();
        Storage.proposedCars.clear();
        Storage.discountInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the login so the map screen can receive the fix
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Host.loggedIn();
        // Waiting for the map first means the fix below reaches a screen whose map is ready.
        map(main);
        // The connection panel disappears once the socket is connected.
        Backend.waitFor("socket", () -> main.rlConnectionPanel.getVisibility() == View.GONE);
        fix(ROEMERBERG);
        Backend.waitFor("pickup address", () -> "Römerberg 23".equals(street(pointA(main))));
        Backend.waitFor("payment method", () -> Storage.getSelectedPayment() != null);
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
        // simulateLocation hands the fix to the listeners registered with Robolectric's location
        // manager.
        shadowOf(manager).simulateLocation(location);
    }

    /** A finger drags the map so that its centre comes to rest on the point. */
    static void drag(MainActivity main, LatLng to) {
        main.touchMapDown();
        // The camera move happens between touch down and touch up, and Backend.idle(0) runs its
        // callbacks before the release is reported; zoom 16 is used for the move.
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(to, 16f));
        Backend.idle(0);
        main.touchMapUp();
    }

    static PointLocation pointA(MainActivity main) {
        // The pickup point is a private field of MainActivity, read by reflection.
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
    static <T> T field(Object owner, String name) {
        // The field is looked up on the object's runtime class only; a field declared on a
        // superclass needs the overload below with that class.
        return field(owner, owner.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) {
        try {
            // getDeclaredField sees only fields declared by that exact class; any reflection
            // failure becomes an IllegalStateException.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            // Like field, this only reaches fields declared on the owner's own runtime class.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map stand-in of the main screen, once it is ready. */
    static GoogleMap map(MainActivity main) {
        // Waits until the map field is set, then reads it again to return it.
        Backend.waitFor("map", () -> field(main, "map") != null);
        return field(main, "map");
    }
}
