/*
 * Robolectric tests that drive the app's order handling through server pushes and check the
 * resulting state, activity starts, broadcasts and emits. Each test first calls socketFor, which
 * puts a recording socket under SocketManager and lets the app attach its handlers to it; push
 * then calls those handlers directly and idles the backend so posted work runs. started and
 * lastBroadcast read what the app asked the shadowed Application for, and stored and order build
 * orders on the app side and the payload side. Storage is static and shared, so setUp empties it
 * before each test.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.fragments.CarFoundFragment;
import com.cylanor.client.fragments.WaitingFragment;
import com.cylanor.client.models.Order;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.WhistleParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The rules the order jobs rest on: SocketManager's handling of the order events (merging,
 * selection, when the map screen is brought back), Storage.checkOrder/clearOrders, the map screen's
 * state → panel mapping and cancel notices, and WhistleParser's order parsing. Server pushes are
 * handed to the handlers the app registered on its socket; what the app sends is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** What the app emitted, each as [event, args...]. */
    private final List<List<Object>> sent = new ArrayList<>();
    /**
     * Set in setUp; started and lastBroadcast read its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Storage keeps static lists, so orders and payments left by an earlier test would
        // otherwise change which order is followed here.
        Storage.userOrders.clear();
        Storage.payments.clear();
        // Cleared so the cancel-notice test can wait for a freshly reported position.
        Storage.userLocation = null;
    }

    // ------------------------------------------------------------------ SocketManager

    @Test
    public void orderStateReplacesTheOrderInFrontAndBringsTheMapBackOnlyOnAChange() throws Exception {
        // Must come before any push, because push looks up listeners on the socket the manager
        // holds.
        socketFor(app, sent);
        // Order 1 is followed and first in the list; order 2 is behind it and not selected.
        Storage.userOrders.add(stored(1, "D", true));
        Storage.userOrders.add(stored(2, "D", false));

        // Order 2 changes state, so it moves to the front while selection stays on order 1, and
        // the map screen is started with isSync true and orderCanceled false.
        push("update order state", array(order(2, "C")), 1);
        assertEquals(2, Storage.userOrders.get(0).getId());
        assertFalse(Storage.userOrders.get(0).isSelected());
        assertEquals(1, Storage.getSelectedOrder().getId());
        Intent main = started();
        assertTrue(main.getBooleanExtra("isSync", false));
        assertFalse(main.getBooleanExtra("orderCanceled", true));

        // Order 1 comes back in the same state D, so there is no start, only an ORDER_SYNC
        // broadcast with isSync false; order 1 is now in front, selected and active.
        push("update order state", array(order(1, "D")), 1);
        assertNull(started());
        assertFalse(lastBroadcast(ConstMain.BROADCAST.ORDER_SYNC).getBooleanExtra("isSync", true));
        assertTrue(Storage.userOrders.get(0).isSelected());
        assertTrue(Storage.userOrders.get(0).isActive());

        // State A with a cancellation code starts the map screen with orderCanceled and copies
        // "02" onto the followed order.
        push("update order state", array(order(1, "A").put("cancellation_code", "02")), 1);
        assertTrue(started().getBooleanExtra("orderCanceled", false));
        assertEquals("02", Storage.getSelectedOrder().getCancelCode());

        // An empty list, pushed without the trailing argument, is also reported as a cancel.
        push("update order state", new JSONArray());
        assertTrue(started().getBooleanExtra("orderCanceled", false));

        // Cleared so the next check sees only what the push for an unknown id sends.
        shadowOf(app).clearBroadcastIntents();
        push("update order state", array(order(-3, "C")), 1);
        assertNull(started());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void orderSyncKeepsTheFollowedOrderOrPicksTheFirstActiveOne() throws Exception {
        socketFor(app, sent);
        Storage.userOrders.add(stored(1, "D", true));

        // Order 1 keeps the same state, so nothing is started; it stays followed and reported
        // active even though the payload marks it "f".
        push("update order sync", array(order(1, "D").put("aktywne", "f"), order(2, "C")));
        assertEquals(1, Storage.getSelectedOrder().getId());
        assertTrue(Storage.getSelectedOrder().isActive());
        assertNull(started());
        assertTrue(lastBroadcast(ConstMain.BROADCAST.ORDER_SYNC).getBooleanExtra("isSync", false));

        // Order 1 changes from D to C, which now starts the map screen with isSync.
        push("update order sync", array(order(1, "C"), order(2, "C")));
        assertEquals(1, Storage.getSelectedOrder().getId());
        assertTrue(started().getBooleanExtra("isSync", false));

        Storage.userOrders.clear();
        // With nothing followed, order 3 is skipped (type "ZC", marked "f") and order 4 becomes
        // the followed one; no start, since no followed order changed state.
        push("update order sync", array(order(3, "D").put("typ_zlecenia", "ZC").put("aktywne", "f"), order(4, "D")));
        assertEquals(4, Storage.getSelectedOrder().getId());
        assertNull(started());
    }

    @Test
    public void addOrderFollowsTheFirstActiveOrderAndPreviewsANewPreBooking() throws Exception {
        socketFor(app, sent);

        // A single inactive "zc" order is not followed; instead it is handed to the map screen as
        // newTempOrder, with isSync false.
        push("update add order", array(order(7, "D").put("typ_zlecenia", "zc").put("aktywne", "f")));
        assertNull(Storage.getSelectedOrder());
        Intent main = started();
        assertFalse(main.getBooleanExtra("isSync", true));
        assertEquals(7, ((Order) main.getParcelableExtra("newTempOrder")).getId());

        // Once an active order is in the list, it is followed and no newTempOrder extra is sent.
        push("update add order", array(order(7, "D").put("typ_zlecenia", "zc").put("aktywne", "f"), order(8, "D")));
        assertEquals(8, Storage.getSelectedOrder().getId());
        assertNull(started().getParcelableExtra("newTempOrder"));
    }

    @Test
    public void carPositionsOfOtherCarsAreIgnored() throws Exception {
        socketFor(app, sent);
        Order followed = stored(1, "C", true);
        // Car number 101 is what the location handler matches against.
        followed.setCarNo(101);
        Storage.userOrders.add(followed);

        // Car 102 is not the followed order's car, so the position is ignored and nothing is
        // broadcast.
        push("driver - location changed", new JSONObject().put("number", 102).put("lat", 50.2).put("lng", 8.7));
        assertEquals(0, followed.getCarLatitude(), 0);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Car 101 matches: the coordinates land on the followed order and the raw JSON is
        // broadcast, carrying the car number.
        push("driver - location changed", new JSONObject().put("number", 101).put("lat", 50.2).put("lng", 8.7));
        assertEquals(50.2, followed.getCarLatitude(), 0);
        assertEquals(8.7, followed.getCarLongitude(), 0);
        assertTrue(lastBroadcast(ConstMain.BROADCAST.UPDATE_ORDER_LOCATION).getStringExtra("jsonLocation").contains("101"));
    }

    // ------------------------------------------------------------------ Storage

    @Test
    public void somethingChangedAsksForTheFollowedOrderAndSyncsAPreBooking() throws Exception {
        socketFor(app, sent);
        // Order 1 is followed in state D; order 7 is a not-followed "zc" pre-booking.
        Storage.userOrders.add(stored(1, "D", true));
        Order preBooked = stored(7, "D", false);
        preBooked.setType("zc");
        Storage.userOrders.add(preBooked);

        push("dispatcher - something changed", 99);
        // An event with an id that matches no order still asks for the followed order's state; the
        // flag after its id is 1 while it is in state D.
        assertEquals(Arrays.asList(Arrays.asList("order state", 1, 1)), sent);

        sent.clear();
        Storage.userOrders.get(0).setState("C");
        // After the state becomes C the flag drops to 0; this push, from the driver side with the
        // pre-booking's id as a string, also records an order sync.
        push("driver - something changed", "7");
        assertEquals(Arrays.asList(Arrays.asList("order state", 1, 0), Arrays.asList("order sync", 0)), sent);

        sent.clear();
        // Zero and a non-numeric value both produce no emits at all.
        push("dispatcher - something changed", 0);
        push("dispatcher - something changed", "x");
        assertTrue(sent.isEmpty());
    }

    @Test
    public void clearOrdersDropsFinishedAndCancelledOnes() {
        // Ids run 1 to 8 from the list size; the lowercase "f" and "a" check that letter case does
        // not keep an order.
        for (String state : new String[]{"D", "F", "C", "A", "P", "f", "K", "a"}) {
            Storage.userOrders.add(stored(Storage.userOrders.size() + 1, state, false));
        }
        Storage.clearOrders();
        List<String> left = new ArrayList<>();
        for (Order order : Storage.userOrders) left.add(order.getState());
        // F, A and their lowercase forms are dropped; D, C, P and K remain in their original
        // order.
        assertEquals(Arrays.asList("D", "C", "P", "K"), left);
    }

    // ------------------------------------------------------------------ the map screen

    @Test
    public void cancelNoticeTellsTheReasonOfItsCode() throws Exception {
        // A logged-in map screen with a position, now listening to the recording socket.
        MainActivity main = followingFakeServer();
        // Each row pairs a cancellation code with the text the notice must show; "99" and the
        // empty code fall back to the generic cancel text.
        String[][] texts = {
                {"10", main.getString(R.string.cancel_code_10)}, {"20", main.getString(R.string.cancel_code_20)},
                {"30", main.getString(R.string.cancel_code_30)}, {"01", main.getString(R.string.cancel_code_01)},
                {"02", main.getString(R.string.cancel_code_02)}, {"03", main.getString(R.string.cancel_code_03)},
                {"99", main.getString(R.string.your_order_was_canceled)}, {"", main.getString(R.string.your_order_was_canceled)},
        };
        // Incremented before use, so the rounds use ids 101 to 108 and never reuse an order.
        int id = 100;
        for (String[] code : texts) {
            id++;
            // the phone reports its position again (the map screen drops it when it comes back in mode 0)
            OrderJobsTest.fix();
            // The add below needs a known position, so the round waits until one is stored again.
            Backend.waitFor("position", () -> Storage.userLocation != null);
            push("update add order", array(order(id, "D")));
            // A final copy of id, because the lambda below cannot read the changing loop variable.
            int waiting = id;
            // Host.follow is called on each poll so that work posted by the screen runs while
            // waiting.
            Backend.waitFor("order " + id, () -> { Host.follow(); return Storage.getSelectedOrder() != null && Storage.getSelectedOrder().getId() == waiting; });
            // Cleared so the contains check below sees only emits caused by this cancel.
            sent.clear();
            push("update order state", array(order(id, "A").put("cancellation_code", code[0])), 1);
            Host.follow();
            assertEquals(code[1], OrderJobsTest.message());
            // After a cancel the screen asks for a sync with argument 1.
            assertTrue(sent.contains(Arrays.asList("order sync", 1)));
            // The screen is back in mode 0, which is why the next round must report the position
            // again.
            assertEquals(0, (int) OrderJobsTest.field(main, "MODE"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the screen settle after the notice is dismissed before the next order is added.
            Backend.idle(0);
        }
    }

    @Test
    public void eachPanelShowsOncePerOrderAndTheCountdownFollowsSyncs() throws Exception {
        MainActivity main = followingFakeServer();
        // timer_left is in seconds: 100 shows as "1:40".
        push("update add order", array(order(201, "D").put("timer_left", 100)));
        OrderJobsTest.await(main, WaitingFragment.class);
        WaitingFragment waiting = (WaitingFragment) OrderJobsTest.container(main);
        assertEquals("1:40", OrderJobsTest.text(main, "tvWaitingTimer"));
        // A sync with 50 seconds left updates the same fragment instance to "0:50" rather than
        // showing a new panel.
        push("update order sync", array(order(201, "D").put("timer_left", 50)));
        Backend.idle(0);
        assertSame(waiting, OrderJobsTest.container(main));
        assertEquals("0:50", OrderJobsTest.text(main, "tvWaitingTimer"));

        push("update order state", array(order(201, "C")), 1);
        OrderJobsTest.await(main, CarFoundFragment.class);
        // Idling 8000 ms lets the car-found panel go away by itself.
        Backend.idle(8000);
        assertNull(OrderJobsTest.container(main));
        // the map screen is brought back for the same state (a payment change): no panel again
        push("update payment method", array(new JSONObject().put("jobID", 201).put("payment_method", 1).put("cardID", 0).put("kod", "g")));
        // The screen is brought back for an unchanged state C; the panel stays hidden and MODE
        // stays 8.
        Host.follow();
        assertNull(OrderJobsTest.container(main));
        assertEquals(8, (int) OrderJobsTest.field(main, "MODE"));

        // Cancelling order 201 and dismissing its notice clears the way for a new order.
        push("update order state", array(order(201, "A")), 1);
        Host.follow();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new order id shows the waiting panel again, and its car-found panel too: panels are
        // tracked per order.
        push("update add order", array(order(202, "D")));
        OrderJobsTest.await(main, WaitingFragment.class);
        push("update order state", array(order(202, "C")), 1);
        OrderJobsTest.await(main, CarFoundFragment.class);
    }

    /**
     * A sync that turns the followed order's payment into an unconfirmed card shows the 3-D Secure
     * prompt, and one that turns it back into cash removes it.
     */
    @Test
    public void aSyncThatChangesThePaymentShowsOrRemovesThe3DSecurePrompt() throws Exception {
        MainActivity main = followingFakeServer();
        push("update add order", array(order(301, "C")));
        OrderJobsTest.await(main, CarFoundFragment.class);
        assertNull(OrderJobsTest.espago(main));

        // Payment code "e" with a 3-D Secure link makes the screen show the prompt after the sync.
        push("update order sync", array(order(301, "C").put("kod_sposobu_platnosci", "e").put("Espago_3DSecure_link", "http://3ds/301")));
        Host.follow();
        assertNotNull(OrderJobsTest.espago(main));
        // A sync with the default code "g" removes it again.
        push("update order sync", array(order(301, "C")));
        Host.follow();
        assertNull(OrderJobsTest.espago(main));
    }

    // ------------------------------------------------------------------ WhistleParser

    @Test
    public void orderListIsParsedWithDefaultsAndKeepsCarMovementAndUnchangedRoutes() throws Exception {
        // Order 1 as parsed once, then given a route the payload will not repeat.
        Order before = WhistleParser.getOrders(new ArrayList<>(), array(order(1, "C"), order(2, "C")).toString()).get(0);
        before.setRoute("old route");
        // The previous list holds order 1 and a separately parsed order 2, each with its own
        // route.
        ArrayList<Order> previous = new ArrayList<>(Arrays.asList(before, WhistleParser.getOrders(new ArrayList<>(), array(order(2, "C")).toString()).get(0)));
        previous.get(1).setRoute("route to the old B");

        // Order 1 moves: new latitude, azimuth as a string, and a different route in the payload.
        JSONObject moved = order(1, "C").put("driver_Lat", 50.2).put("azymut_wozu", "90").put("szacowana_trasa", "new route");
        // Only a handful of fields, padded with spaces, to check defaults and trimming.
        JSONObject bare = new JSONObject().put("job_id", 3).put("kod_sposobu_platnosci", " g ").put("arrival_date", "2030-01-02T03:04:05.000")
                .put("typ_zlecenia", " ZC ").put("aktywne", " T ");
        // Order 2 with a different B latitude and an empty route.
        JSONObject otherB = order(2, "C").put("B_Lat", 50.3).put("szacowana_trasa", "");
        ArrayList<Order> orders = WhistleParser.getOrders(previous, array(moved, bare, otherB).toString());

        // getOrders empties the list it is given as previous.
        assertTrue(previous.isEmpty());
        Order first = orders.get(0);
        assertEquals(50.2, first.getCarLatitude(), 0);
        // The previous car latitude is the latitude before this update, 50.1150.
        assertEquals(order(1, "C").getDouble("driver_Lat"), first.getCarPrevLatitude(), 0);
        assertEquals(90f, first.getCarAzimuth(), 0);
        // Order 1's B point is unchanged, so the stored route is kept over the payload's "new
        // route"; order 2's B point changed, so its route is taken from the payload.
        assertEquals("old route", first.getRoute());
        assertEquals("", orders.get(2).getRoute());

        Order third = orders.get(1);
        // " ZC " is trimmed and lowercased and " T " counts as active, yet the payment code keeps
        // its spaces.
        assertEquals("zc", third.getType());
        assertTrue(third.isActive());
        assertEquals(" g ", third.getPaymentMethodCode());
        // A missing car id and car number both default to -1, and a missing timer_total to 0.
        assertEquals(-1, third.getCarId());
        assertEquals(-1, third.getCarNo());
        assertEquals(0, third.getTimerTotal());
        assertEquals(ConstMain.sdfWithT.parse("2030-01-02T03:04:05.000").getTime(), third.getArrivalTime());
        // An order with no type gets "zn".
        assertEquals("zn", WhistleParser.getOrders(new ArrayList<>(), "[{\"job_id\":4}]").get(0).getType());
    }

    @Test
    public void singleOrderIsParsedWithItsRouteOnlyWhenAskedAndNoOrderWithoutAnId() throws Exception {
        // With no previous order and a last argument of 1, the payload's route is taken.
        Order shown = WhistleParser.getOrder(null, array(order(1, "C").put("szacowana_trasa", "route A-B")).toString(), 1);
        assertEquals("route A-B", shown.getRoute());
        // Without a previous order the previous car latitude equals the current one.
        assertEquals(shown.getCarLatitude(), shown.getCarPrevLatitude(), 0);

        // With a previous order and 0, the route is kept from it, while the state and position are
        // updated.
        Order again = WhistleParser.getOrder(shown, array(order(1, "P").put("szacowana_trasa", "other").put("driver_Lat", 50.2)).toString(), 0);
        assertEquals("route A-B", again.getRoute());
        assertEquals("P", again.getState());
        assertEquals(order(1, "C").getDouble("driver_Lat"), again.getCarPrevLatitude(), 0);
        // The order passed in as previous now carries the new latitude itself.
        assertEquals(50.2, shown.getCarLatitude(), 0);

        // With no previous order and 0, the route is left empty.
        assertEquals("", WhistleParser.getOrder(null, array(order(1, "C").put("szacowana_trasa", "x")).toString(), 0).getRoute());
        // Null for an empty list, for an entry without job_id, and for text that is not JSON.
        assertNull(WhistleParser.getOrder(null, "[]", 1));
        assertNull(WhistleParser.getOrder(null, "[{\"job_state\":\"C\"}]", 1));
        assertNull(WhistleParser.getOrder(null, "not json", 1));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Puts a socket that reaches no server under the app's SocketManager (built for this context,
     * or the one already there) and lets the app attach its handlers to it; what the app emits is
     * recorded in sent.
     */
    static void socketFor(android.content.Context context, List<List<Object>> sent) throws Exception {
        // The context is used only if no manager exists yet.
        SocketManager manager = SocketManager.getInstance(context);
        Socket old = manager.getSocket();
        // The old socket's handlers are removed and it is disconnected, so that only the recording
        // socket feeds the app.
        if (old != null) {
            old.off();
            old.disconnect();
        }
        Manager.Options options = new Manager.Options();
        // Any Manager works here, because every call that would use the network is overridden
        // below.
        Socket fake = new Socket(new Manager(URI.create("http://127.0.0.1:9"), options), "/client", options) {
            @Override
            public Emitter emit(String event, Object... args) {
                // Stored as [event, args...] so that tests can compare it with Arrays.asList.
                List<Object> one = new ArrayList<>();
                one.add(event);
                one.addAll(Arrays.asList(args));
                sent.add(one);
                return this;
            }

            @Override
            public boolean connected() {
                // Always reports connected, so app code that checks the connection before emitting
                // still emits.
                return true;
            }

            @Override
            public Socket disconnect() {
                // A no-op, so app code that disconnects does not tear down the recording socket.
                return this;
            }
        };
        set(manager, "socket", fake);
        set(manager, "socketWasInit", false);
        // With socketWasInit reset, connectSocket attaches the app's handlers to the recording
        // socket.
        manager.connectSocket();
    }

    /**
     * The map screen of a logged-in user with a pickup, whose socket is then swapped for one that
     * reaches no server: order events come only from the test.
     */
    private MainActivity followingFakeServer() throws Exception {
        // Builds the located map screen and then swaps its socket.
        MainActivity main = OrderJobsTest.located();
        socketFor(main, sent);
        return main;
    }

    /** Hands a server push to the app's handlers, as its socket does, and runs what they posted. */
    private void push(String event, Object... args) {
        // getInstance(null) returns the manager that socketFor set up; each handler gets the
        // arguments as the socket would pass them.
        for (Emitter.Listener listener : SocketManager.getInstance(null).getSocket().listeners(event)) {
            listener.call(args);
        }
        // Runs what the handlers posted, so the asserts that follow see its effects.
        Backend.idle(0);
    }

    /** The next activity start the app asked for, or null. */
    private Intent started() {
        // Robolectric removes each start as it returns it, so successive calls walk through the
        // starts and null means none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Searches from the end so the newest broadcast with this action wins; it fails the test when
     * there is none.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) return all.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** An order as the app keeps it. */
    private static Order stored(int id, String state, boolean selected) {
        // Type "zn" and active, so the order counts for selection unless a test changes it.
        Order order = new Order();
        order.setId(id);
        order.setState(state);
        order.setType("zn");
        order.setSelected(selected);
        order.setActive(true);
        return order;
    }

    /** An order as the server sends it (the stand-in's fields), for now at Römerberg 23. */
    private static JSONObject order(int id, String state) throws Exception {
        // Only the states C, P, K and F get car and driver fields; the rest send nulls for them.
        boolean car = "CPKF".contains(state);
        // timer_left is full (120) only in state D and 0 otherwise.
        return new JSONObject().put("job_id", id).put("job_hash", "h" + id).put("typ_zlecenia", "zn").put("aktywne", "t")
                .put("job_state", state).put("timer_total", 120).put("timer_left", "D".equals(state) ? 120 : 0)
                .put("seconds_to_locked_in", 120).put("arrival_date", "2030-01-02T03:04:05.000")
                .put("A_adres", "Römerberg 23").put("A_adres_miasto", "Frankfurt am Main").put("A_Lat", 50.1104).put("A_Long", 8.6822)
                .put("B_adres", "").put("B_adres_miasto", "").put("B_Lat", JSONObject.NULL).put("B_Long", JSONObject.NULL)
                .put("szacowana_trasa", "").put("attributes", "").put("info_for_driver", "").put("vehicle_type", "TX")
                .put("payment_method", 1).put("kod_sposobu_platnosci", "g").put("id_card", JSONObject.NULL)
                .put("Espago_payment_id", "").put("Espago_3DSecure_link", "").put("estimated_price", 0).put("price_paid", 0)
                .put("amount_paid_by_customer", 0).put("rate_for_driver", 0).put("cancellation_code", "")
                .put("car_id", car ? 201 : JSONObject.NULL).put("car_no", car ? 101 : JSONObject.NULL)
                .put("roof_number", car ? "101" : "").put("make", car ? "Mercedes-Benz" : "").put("model", car ? "E 220" : "")
                .put("colour", car ? "ivory" : "").put("plate_number", car ? "F-TX 101" : "").put("driver_name", car ? "Jonas Becker" : "")
                .put("driver_phone", car ? "+4915550000101" : "").put("driver_current_rating", car ? 48 : 0)
                .put("driver_photo_url", "").put("car_photo_url", "")
                .put("driver_Lat", car ? 50.1150 : JSONObject.NULL).put("driver_Long", car ? 8.6850 : JSONObject.NULL)
                .put("azymut_wozu", car ? 180 : JSONObject.NULL);
    }

    /**
     * Wraps the given payloads in a JSONArray, keeping their order.
     */
    private static JSONArray array(JSONObject... orders) {
        JSONArray array = new JSONArray();
        for (JSONObject order : orders) array.put(order);
        return array;
    }
}
