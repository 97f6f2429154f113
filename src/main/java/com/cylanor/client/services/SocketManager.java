/*
 * Keeps one process-wide Socket.IO connection to the ride server, turns incoming server events
 * into app state and UI signals, and wraps each outgoing request as an emit. connectSocket drives
 * setup: initSocket builds the socket once with the token in its query, initEmits attaches the
 * event listeners, then the socket connects. Most listeners parse payloads through WhistleParser,
 * write the results into Storage's static fields, and notify screens with a broadcast or an
 * activity start; outgoing methods add the client id from Config where the server needs it. The
 * socket, the listener flag and the singleton are shared state, so reconnectSocket and disconnect
 * reset them together.
 */
package com.cylanor.client.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cylanor.client.R;
import com.cylanor.client.activities.AddCardActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.models.Profile;
import com.cylanor.client.rest.RefreshTokenManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.DeprecatedUtils;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import com.cylanor.client.utils.WhistleParser;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {
    /**
     * Single shared manager. getInstance fills it lazily, and disconnect clears it so the next
     * call builds a fresh one.
     */
    private static SocketManager instance;
    /**
     * Null until initSocket succeeds, and null again after reconnectSocket or disconnect; every
     * request method returns early while it is null.
     */
    private Socket socket;
    /**
     * True once initEmits has attached the listeners to the current socket. Socket.on adds
     * listeners rather than replacing them, so without this guard a second connectSocket would run
     * each handler twice per event.
     */
    private boolean socketWasInit = false;
    /**
     * Context from the first getInstance call. It is the target of every broadcast and
     * startActivity, and several handlers cast it to Activity or MainActivity, so those paths
     * depend on which kind of context created the manager.
     */
    private Context context;

    /**
     * Default notification sound, resolved once here and played by the order state handler when an
     * order reaches state C or P.
     */
    private Uri uri;

    /**
     * Protected rather than private, so code in the same package or a subclass can build a manager
     * outside the singleton.
     */
    protected SocketManager(Context context) {
        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        this.context = context;
    }

    /**
     * The context argument matters only on the first call after startup or after disconnect. Later
     * calls return the existing manager and ignore the context they pass.
     */
    public static SocketManager getInstance(Context context) {
        if (null == instance) {
            instance = new SocketManager(context);
        }
        return instance;
    }

    /**
     * Builds the socket when the field is null and returns the field. It returns null when no host
     * is configured or when construction throws. URISyntaxException and any other Throwable are
     * both caught here, so callers must check the returned value rather than expect an exception.
     */
    private Socket initSocket() {
        try {
            // An existing socket is returned untouched, together with its listeners and the URL
            // that holds the token it was built with.
            if (socket == null){
                /* No host address - socket can't be created */
                String address = Const.HOST_ADDRESS;
                if (null == address) {
                    return socket;
                }
                // For an https host, a default OkHttp client is installed as the library-wide
                // factory for both WebSocket and HTTP polling. Because these setters are static on
                // IO, the client applies to every socket built afterwards in the process.
                if (address.contains("https")){
                    /* Default client - certificates and host names are verified */
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .build();

                    IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
                    IO.setDefaultOkHttpCallFactory(okHttpClient);
                }

                // With reconnection enabled, the library retries after a drop on the same socket
                // object, so listeners attached in initEmits stay in place across those retries.
                IO.Options opts = new IO.Options();
                opts.reconnection = true;
                // The token is read once and fixed in the query string. After a token refresh,
                // only a new socket, as built by reconnectSocket, carries the new value.
                socket = IO.socket(address+"?token="+ Config.getToken(), opts);
                // Connect and disconnect both broadcast CHANGE_SOCKET_CONNECTION through
                // refreshGUI, so screens can re-read the connection state.
                socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        refreshGUI();
                    }
                });
                socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        refreshGUI();
                        /* If connect to server - set user start location */
                        if (socket != null) {
                            if (context instanceof MainActivity) {
                                final MainActivity mainActivity = (MainActivity) context;
                                // setUpStartLocation is posted to the UI thread because socket
                                // callbacks arrive on the library's own event thread.
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("TAG_POSITION", "socket: CONNECTED!!!");
                                        mainActivity.setUpStartLocation();
                                    }
                                });
                            }
                        }
                    }
                });
                // Recovery runs only when the payload is JSON with type UnauthorizedError, the
                // context is a MainActivity and a refresh token is stored. In that case the socket
                // is disconnected, the listener flag is reset and RefreshTokenManager requests a
                // new token. A payload that is not JSON ends in the JSONException catch and is
                // only logged.
                socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (context != null) {
                            if(context instanceof MainActivity) {
                                try {
                                    JSONObject object = new JSONObject(args[0].toString());
                                    if (object.has("type") && object.getString("type").equalsIgnoreCase("UnauthorizedError")){
                                        // An empty refresh token means no recovery is attempted
                                        // and the error is left as it is.
                                        if (!Config.getRefreshToken().isEmpty()) {
                                            if (socket != null) {
                                                socket.disconnect();
                                                socketWasInit = false;
                                            }
                                            RefreshTokenManager refreshTokenManager = new RefreshTokenManager((MainActivity) context, ConstMain.tokenURL);
                                            try {
                                                refreshTokenManager.token();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            /* Any other failure while creating the socket is ignored */
        }

        return socket;
    }

    /**
     * Attaches every server-event listener to the current socket. It skips the work when
     * socketWasInit says that was already done, and does nothing when the socket is null. Each
     * listener follows one pattern: read args, store the result, then notify through a broadcast
     * or an activity start. Most put the notification in finally, so screens hear back even when
     * parsing fails.
     */
    private void initEmits() {
        if (socket != null) {
            if (!socketWasInit) {
                // Hides the progress dialog, stores the parsed list with an empty list in place of
                // null, and broadcasts UPDATE_ATTRIBUTES from finally. If the parser throws, the
                // previous Storage.attributes stays and the broadcast still goes out.
                socket.on("update attributes", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        DialogManager.hideProgressDialog();
                        try {
                            DialogManager.hideProgressDialog();

                            Storage.attributes = WhistleParser.getAttributes(args[0].toString());
                            if (Storage.attributes == null) {
                                Storage.attributes = new ArrayList<>();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            context.sendBroadcast(new Intent(ConstMain.BROADCAST.UPDATE_ATTRIBUTES));
                        }
                    }
                });
                // Expects the car list in args[0] and optional discount info in args[2].
                // discountInfo is cleared before the read, so a null third argument leaves it
                // null. With fewer than three args the index failure is caught, and
                // UPDATE_PROPOSED_CARS is still broadcast.
                socket.on("update proposed cars", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            Storage.proposedCars = WhistleParser.getProposedCars(args[0].toString());
                            if (Storage.proposedCars == null) {
                                Storage.proposedCars = new ArrayList<>();
                            }


                            Storage.discountInfo = null;
                            if (args[2] != null){
                                Storage.discountInfo = WhistleParser.getDiscountInfo(args[2].toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            context.sendBroadcast(new Intent(ConstMain.BROADCAST.UPDATE_PROPOSED_CARS));
                        }
                    }
                });
                // Copies each optional server setting into Config, and keys that are absent leave
                // the stored value alone. A value that getInt cannot read as a number throws,
                // which skips every later key, yet UPDATE_LOGIN_PARAMETERS is still broadcast from
                // finally.
                socket.on("update login parameters", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            JSONObject object = new JSONObject(args[0].toString());
                            /* Get default currency */
                            if (object.has("waluta")) {
                                Config.setCurrency(object.getString("waluta"));
                            }
                            /* Get destination required */
                            if (object.has("destination_required")){
                                Config.setDestinationRequired(object.getInt("destination_required"));
                            }
                            /* If 1 user can book a ride at a given time */
                            if (object.has("prebookings_allowed")){
                                Config.setPrebookingsAllowed(object.getInt("prebookings_allowed"));
                            }
                            /* If 1 user can add another credit cards to account */
                            if (object.has("credit_cards_allowed")) {
                                Config.setCreditCardsAllowed(object.getInt("credit_cards_allowed"));
                            }
                            /* Get user hash */
                            if (object.has("customerHash")) {
                                Config.setClientHash(object.getString("customerHash"));
                            }
                            /* Get default selected vehicle type */
                            if (object.has("default_vehicle_type")) {
                                Config.setDefaultSelectedVehicleType(object.getString("default_vehicle_type"));
                            }
                            if (object.has("refferal_code")) {
                                Config.setRefferalCode(object.getString("refferal_code"));
                            }
                            if (object.has("gift_description")) {
                                Config.setGiftDescription(object.getString("gift_description"));
                            }
                            if (object.has("vouchers_enabled")) {
                                Config.setVouchersEnabled(object.getInt("vouchers_enabled"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            context.sendBroadcast(new Intent(ConstMain.BROADCAST.UPDATE_LOGIN_PARAMETERS));
                        }
                    }
                });
                // The payload is only an order id, and Storage.checkOrder does the rest. A
                // non-numeric id fails parseInt and is only logged.
                socket.on("dispatcher - something changed", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            int orderId = Integer.parseInt(args[0].toString());

                            Storage.checkOrder(context, orderId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Handled exactly like the dispatcher notice: parse the order id, then hand it to
                // Storage.checkOrder.
                socket.on("driver - something changed", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            int orderId = Integer.parseInt(args[0].toString());


                            Storage.checkOrder(context, orderId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Updates the car position only for the selected order, and only when the
                // payload's number equals that order's car number. The Order is changed in place,
                // and the raw JSON is forwarded as jsonLocation. Payloads missing number, lat or
                // lng produce no broadcast.
                socket.on("driver - location changed", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            JSONObject object = new JSONObject(args[0].toString());
                            Order order = Storage.getSelectedOrder();
                            if (order != null) {
                                if (object.has("number") && object.has("lat") && object.has("lng")) {
                                    if (order.getCarNo() == object.getInt("number")) {
                                        order.setCarLatitude(object.getDouble("lat"));
                                        order.setCarLongitude(object.getDouble("lng"));

                                        Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_ORDER_LOCATION);
                                        intent.putExtra("jsonLocation", args[0].toString());
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                });
                // result defaults to 0, so a missing or non-numeric first argument still produces
                // an UPDATE_CHANGE_PROFILE_PHONE broadcast, with result 0.
                socket.on("update change profile phone", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        int result = 0;
                        try {
                            result = Integer.parseInt(args[0].toString());


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_CHANGE_PROFILE_PHONE);
                            intent.putExtra("result", result);
                            context.sendBroadcast(intent);
                        }
                    }
                });
                // Same shape as the change-phone handler: result stays 0 unless args[0] parses,
                // and the broadcast is sent from finally either way.
                socket.on("update check profile phone", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        int result = 0;
                        try {
                            result = Integer.parseInt(args[0].toString());


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_CHECK_PROFILE_PHONE);
                            intent.putExtra("result", result);
                            context.sendBroadcast(intent);
                        }
                    }
                });
                // Shows a system notification only when both header and text were read. If a key
                // is missing, getString throws and the later value stays empty. For example,
                // {"header":"H"} sets the header, but text stays "", so nothing is shown.
                socket.on("notification message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        String header = "";
                        String message = "";
                        try {
                            header = new JSONObject(args[0].toString()).getString("header");
                            message = new JSONObject(args[0].toString()).getString("text");


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (!header.isEmpty() && !message.isEmpty()) {
                                Utils.showNotification(context, header, message);
                            }
                        }
                    }
                });
                // Reads result and closest_date from the first object of a JSON array. With no
                // args or a bad payload, the broadcast carries result 0 and an empty closestDate.
                socket.on("update check temporary date", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        int result = 0;
                        String closest_date = "";
                        try {
                            if (args.length > 0) {
                                result = new JSONArray(args[0].toString()).getJSONObject(0).getInt("result");
                                closest_date = new JSONArray(args[0].toString()).getJSONObject(0).getString("closest_date");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_CHECK_TEMPORARY_DATE);
                            intent.putExtra("result", result);
                            intent.putExtra("closestDate", closest_date);
                            context.sendBroadcast(intent);
                        }
                    }
                });
                // Reads result from the first element of a JSON array. It stays 0 when args are
                // empty or the payload does not parse, and the broadcast is sent in every case.
                socket.on("update rate driver", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        int result = 0;
                        try {
                            if (args.length > 0) {
                                result = new JSONArray(args[0].toString()).getJSONObject(0).getInt("result");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_RATE_DRIVER);
                            intent.putExtra("result", result);
                            context.sendBroadcast(intent);
                        }
                    }
                });
                // Forwards the parsed destinations as an intent extra. Unlike most handlers here,
                // no broadcast is sent when args[0] is null or parsing throws.
                socket.on("update autocomplete user destinations", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (args != null) {
                            if (args[0] != null) {
                                try {
                                    Log.i("TAG_POSITION", "updatePickupPlacesProposed 0");
                                    ArrayList<PlaceDestination> placeDestinations = WhistleParser.getPlaceDestinations(args[0].toString());
                                    Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_USER_DESTINATIONS);
                                    intent.putExtra("placeDestinations", placeDestinations);
                                    context.sendBroadcast(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // Replaces payments from args[0] and discounts from args[1], each with an
                // empty-list fallback. The optional third argument is an array of status objects.
                // For each one, discountAdded 0 sets the discount warning and paymentSelected 0
                // then overwrites it with the card warning, so the last match wins. For example,
                // [{"discountAdded":0,"paymentSelected":0}] yields the card_not_active text. With
                // no match, the message extra is empty.
                socket.on("update payments", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        DialogManager.hideProgressDialog();
                        String message = "";
                        try {
                            DialogManager.hideProgressDialog();
                            Storage.payments = WhistleParser.getPayments(args[0].toString());
                            Storage.discounts = WhistleParser.getDiscounts(args[1].toString());
                            if (Storage.payments == null) {
                                Storage.payments = new ArrayList<>();
                            }

                            if (Storage.discounts == null) {
                                Storage.discounts = new ArrayList<>();
                            }

                            if (args.length > 2) {
                                if (args[2] != null) {
                                    JSONArray array = new JSONArray(args[2].toString());
                                    for (int i=0; i<array.length(); i++){
                                        JSONObject object = array.getJSONObject(i);
                                        if (object.has("discountAdded") && object.getInt("discountAdded") == 0) {
                                            message = context.getString(R.string.discount_not_valid);
                                        }

                                        if (object.has("paymentSelected") && object.getInt("paymentSelected") == 0) {
                                            message = context.getString(R.string.card_not_active);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_PAYMENTS);
                            intent.putExtra("message", message);
                            context.sendBroadcast(intent);
                        }
                    }
                });
                // A null parse result becomes an empty Profile. If the parser throws, the old
                // Storage.profile stays. UPDATE_PROFILE is broadcast in both cases.
                socket.on("update get profile", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            DialogManager.hideProgressDialog();
                            Storage.profile = WhistleParser.getProfile(args[0].toString());
                            if (Storage.profile == null) {
                                Storage.profile = new Profile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            context.sendBroadcast(new Intent(ConstMain.BROADCAST.UPDATE_PROFILE));
                        }
                    }
                });
                // Handles the card-link result. When success is true, the server message is shown
                // and PaymentsActivity opens with wasUpdated true. When it is false, result 0 or
                // -1 joins the message of each error_data entry, result -2, -3 or -4 shows the
                // top-level message, and any other result shows nothing. A payload without success
                // shows the generic wrong-response text.
                socket.on("update espago link", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            if (args.length > 0) {
                                final JSONObject jsonObject = new JSONObject(args[0].toString());
                                if (jsonObject.has("success")) {
                                    if (jsonObject.getBoolean("success")) {
                                        // Toasts are posted to the main looper because this
                                        // listener runs on the socket library's event thread,
                                        // which cannot show a Toast itself.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        Intent intentUpdated = new Intent(context, PaymentsActivity.class);
                                        // NEW_TASK is needed to start an activity from a context
                                        // that may not be an Activity. SINGLE_TOP hands the intent
                                        // to a PaymentsActivity that is already on top instead of
                                        // stacking a second copy.
                                        intentUpdated.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intentUpdated.putExtra("wasUpdated", true);
                                        context.startActivity(intentUpdated);
                                    } else {
                                        // getInt is called again for each comparison. A missing
                                        // result key throws JSONException, which the outer catch
                                        // logs, and no toast is shown.
                                        if (jsonObject.getInt("result") == 0 || jsonObject.getInt("result") == -1) {
                                            JSONArray arr = jsonObject.getJSONArray("error_data");
                                            String messageFinal = "";
                                            // For example, error_data
                                            // [{"message":"a"},{"message":"b"}] yields "a\nb". An
                                            // empty array leaves "", and the top-level message is
                                            // used instead.
                                            for (int i = 0; i < arr.length(); i++) {
                                                JSONObject object = arr.getJSONObject(i);
                                                if (!messageFinal.isEmpty()) {
                                                    messageFinal += "\n";
                                                }
                                                messageFinal += object.getString("message");
                                            }

                                            if (messageFinal.isEmpty()) {
                                                messageFinal = jsonObject.getString("message");
                                            }

                                            if (!messageFinal.isEmpty()) {
                                                final String finalMessages = messageFinal;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, finalMessages, Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        } else if (jsonObject.getInt("result") == -2 || jsonObject.getInt("result") == -3 || jsonObject.getInt("result") == -4) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getString(R.string.wrong_respons_from_server), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every path, after the success start above as well, so
                            // PaymentsActivity also receives a start with wasUpdated false. It
                            // also runs when args is empty.
                            Intent intent = new Intent(context, PaymentsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("wasUpdated", false);
                            context.startActivity(intent);
                        }
                    }
                });
                // Mirrors the card-link handler for adding a card: same success flag, same result
                // codes and same message joining, but it opens AddCardActivity with wasAdded.
                socket.on("update add espago card", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            if (args.length > 0) {
                                final JSONObject jsonObject = new JSONObject(args[0].toString());
                                if (jsonObject.has("success")) {
                                    if (jsonObject.getBoolean("success")) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        Intent intentAdded = new Intent(context, AddCardActivity.class);
                                        intentAdded.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intentAdded.putExtra("wasAdded", true);
                                        context.startActivity(intentAdded);
                                    } else {
                                        if (jsonObject.getInt("result") == 0 || jsonObject.getInt("result") == -1) {
                                            JSONArray arr = jsonObject.getJSONArray("error_data");
                                            String messageFinal = "";
                                            // Error messages are joined one per line in array
                                            // order. An empty join falls back to the top-level
                                            // message, and nothing is shown if that is empty too.
                                            for (int i = 0; i < arr.length(); i++) {
                                                JSONObject object = arr.getJSONObject(i);
                                                if (!messageFinal.isEmpty()) {
                                                    messageFinal += "\n";
                                                }
                                                messageFinal += object.getString("message");
                                            }

                                            if (messageFinal.isEmpty()) {
                                                messageFinal = jsonObject.getString("message");
                                            }

                                            if (!messageFinal.isEmpty()) {
                                                final String finalMessages = messageFinal;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, finalMessages, Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        } else if (jsonObject.getInt("result") == -2 || jsonObject.getInt("result") == -3 || jsonObject.getInt("result") == -4) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getString(R.string.wrong_respons_from_server), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // As in the link handler, finally starts AddCardActivity with wasAdded
                            // false on every path, after any success start made above.
                            Intent intent = new Intent(context, AddCardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("wasAdded", false);
                            context.startActivity(intent);
                        }
                    }
                });
                // Waiting cars are parsed with the context and stored with an empty-list fallback.
                // UPDATE_CARS_WAITING goes out even when parsing fails.
                socket.on("update tracking cars", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            Storage.waitingCars = WhistleParser.getWaitingCars(context, args[0].toString());
                            if(Storage.waitingCars == null) {
                                Storage.waitingCars = new ArrayList<>();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            context.sendBroadcast(new Intent(ConstMain.BROADCAST.UPDATE_CARS_WAITING));
                        }
                    }
                });
                // The broadcast carries -1 when args[0] is null; otherwise it carries the value
                // the parser returns.
                socket.on("update pick up time", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        int pickupTime = -1;
                        if (args[0] != null) {
                            pickupTime = WhistleParser.getPickupTime(args[0].toString());
                        }
                        Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_PICK_UP_TIME);
                        intent.putExtra("pickupTime", pickupTime);
                        context.sendBroadcast(intent);
                    }
                });
                // Replaces the history list, hides the progress dialog opened by getHistory, and
                // broadcasts UPDATE_HISTORY even when parsing fails.
                socket.on("update history2", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            DialogManager.hideProgressDialog();
                            Storage.histories = WhistleParser.getHistories(context, args[0].toString());
                            if(Storage.histories == null) {
                                Storage.histories = new ArrayList<>();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            context.sendBroadcast(new Intent(ConstMain.BROADCAST.UPDATE_HISTORY));
                        }
                    }
                });
                // Merges the returned orders into Storage.userOrders, may auto-select an order,
                // opens MainActivity with any new order of type zc, and may show a server dialog
                // built from args[1].
                socket.on("update add order", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        DialogManager.hideProgressDialog();
                        // selectedOrderId stays 0 unless the selected order reports isSelected,
                        // and only a 0 here allows auto-selection below.
                        int selectedOrderId = 0;

                        int sizeCurrent = Storage.userOrders.size();
                        Order order = Storage.getSelectedOrder();
                        if(order != null) {
                            if(order.isSelected()) {
                                selectedOrderId = order.getId();
                            }
                        }

                        // A copy of the old list is taken before the parse, so new ids can be
                        // found afterwards by comparing against it.
                        ArrayList<Order> userOrdersCurrent = new ArrayList<>(Storage.userOrders);
                        Storage.userOrders = WhistleParser.getOrders(Storage.userOrders, args[0].toString());
                        // Auto-selection needs both a longer list and no current selection. For
                        // example, with 2 orders before, 3 after and nothing selected, the first
                        // active order in list order becomes selected.
                        if(sizeCurrent < Storage.userOrders.size()) {
                            if (selectedOrderId == 0) {
                                /* Auto select first active order */
                                for (Order ord : Storage.userOrders) {
                                    if (ord.isActive()) {
                                        ord.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        /* Check if order is new */
                        Order newOrder = null;
                        // Each order's id is checked against every old id. The first new order
                        // whose type equals zc, ignoring case, is sent as newTempOrder. For
                        // example, old ids 5 and 7 and new ids 5, 7 and 9, where 9 has type zc,
                        // give newOrder 9.
                        for (Order ord : Storage.userOrders) {
                            boolean isNewOrder = true;
                            for (Order orderCurrent : userOrdersCurrent) {
                                if (ord.getId() == orderCurrent.getId()) {
                                    isNewOrder = false;
                                }
                            }

                            if (isNewOrder) {
                                /* Keep the first new order of type zc */
                                if (ord.getType().equalsIgnoreCase("zc")) {
                                    newOrder = ord;
                                    break;
                                }
                            }
                        }
                        // This start uses isSync false, and it happens before the optional dialog
                        // below is posted.
                        Intent goMain = new Intent(context, MainActivity.class);
                        goMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        goMain.putExtra("isSync", false);
                        if (newOrder != null) {
                            goMain.putExtra("newTempOrder", newOrder);
                        }
                        context.startActivity(goMain);
                        // args[1] must be a JSON array whose first object holds both the header
                        // and body keys. Both values must be non-empty for the dialog, and a
                        // missing key throws and is only logged.
                        if (args.length >= 2) {
                            if (args[1] != null && !args[1].toString().isEmpty()) {
                                try {
                                    JSONObject object = new JSONArray(args[1].toString()).getJSONObject(0);
                                    if (object != null) {
                                        String title = object.getString("komunikat_naglowek");
                                        String message = object.getString("komunikat_tresc");

                                        if (!title.isEmpty() && !message.isEmpty()) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On confirm, a MainActivity context is reset with
                                                    // the flags false, false, true before the dialog
                                                    // closes; any other context only dismisses it.
                                                    Utils.simpleConfirmAlertDialog(context, title, message, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (context instanceof MainActivity) {
                                                                ((MainActivity) context).resetAll(false, false, true);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }
                                            });


                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
                // Re-parses all orders, then restores the selection. If an order was selected
                // before, with an id above 0, that id is marked selected and active again;
                // otherwise the first active order becomes selected. The id and state captured
                // before the parse decide what is sent afterwards.
                socket.on("update order sync", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            int selectedOrderId = 0;
                            String stateSelectedOrder = "";
                            Order selectedOrder = Storage.getSelectedOrder();
                            if(selectedOrder != null) {
                                selectedOrderId = selectedOrder.getId();
                                stateSelectedOrder = selectedOrder.getState();
                            }
                            Storage.userOrders = WhistleParser.getOrders(Storage.userOrders, args[0].toString());
                            if (selectedOrderId <=0) {
                                /* Auto select first active order */
                                for (Order ord : Storage.userOrders) {
                                    if (ord.isActive()) {
                                        ord.setSelected(true);
                                        selectedOrderId = ord.getId();
                                        stateSelectedOrder = ord.getState();
                                        break;
                                    }
                                }
                            } else {
                                for (Order order : Storage.userOrders) {
                                    if (selectedOrderId == order.getId()) {
                                        order.setSelected(true);
                                        order.setActive(true);
                                    }
                                }
                            }

                            Order order = Storage.getSelectedOrder();
                            // If no id or state is known after the selection step, a plain
                            // ORDER_SYNC broadcast goes out. Otherwise a state change on the
                            // still-selected order restarts MainActivity with sync, and an
                            // unchanged state only broadcasts. For example, order 12 in state C
                            // before and P after starts the activity. If the selected order is not
                            // marked selected or has another id, nothing is sent.
                            if (stateSelectedOrder.isEmpty() || selectedOrderId <= 0) {
                                Intent intent = new Intent(ConstMain.BROADCAST.ORDER_SYNC);
                                intent.putExtra("isSync", true);
                                context.sendBroadcast(intent);
                            } else {
                                if (order != null) {
                                    if (order.isSelected() && order.getId() == selectedOrderId) {
                                        if (!order.getState().equalsIgnoreCase(stateSelectedOrder)) {
                                            /* If order state changed - start main activity with sync */
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.putExtra("isSync", true);
                                            context.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(ConstMain.BROADCAST.ORDER_SYNC);
                                            intent.putExtra("isSync", true);
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent(ConstMain.BROADCAST.ORDER_SYNC);
                                    intent.putExtra("isSync", true);
                                    context.sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Applies the payment change in args[0] to the stored orders, then asks the parser
                // for a message, passing the current payments and the selected order. A non-empty
                // message is shown in a dialog on the UI thread.
                socket.on("update payment method", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Storage.userOrders = WhistleParser.updatePayment(Storage.userOrders, args[0].toString());
                        final String message = WhistleParser.getCodeChangedPayment(context, args[0].toString(), Storage.payments, Storage.getSelectedOrder());
                        if (!message.isEmpty()) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showMessageDialog(context, message);
                                }
                            });
                        }

                        /* Start main activity and refresh main data */
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("isSync", true);
                        context.startActivity(intent);

                        // An optional array in args[1] is scanned for paymentSelected 0. Any match
                        // re-broadcasts UPDATE_PAYMENTS with the card_not_active text; with no
                        // match, nothing extra is sent.
                        if (args.length > 1) {
                            if (args[1] != null) {
                                String message2 = "";
                                try {
                                    JSONArray array = new JSONArray(args[1].toString());
                                    for (int i=0; i<array.length(); i++){
                                        JSONObject object = array.getJSONObject(i);

                                        if (object.has("paymentSelected") && object.getInt("paymentSelected") == 0) {
                                            message2 = context.getString(R.string.card_not_active);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (!message2.isEmpty()) {
                                        Intent intentPayment = new Intent(ConstMain.BROADCAST.UPDATE_PAYMENTS);
                                        intentPayment.putExtra("message", message2);
                                        context.sendBroadcast(intentPayment);
                                    }
                                }
                            }
                        }
                    }
                });
                // Returns early on null args or when the parser yields no order. The selected
                // order, the last one marked if several are, is passed to the parser as the base.
                // Every stored order with the returned id then takes the new data and is marked
                // active and selected.
                socket.on("update change destination", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Order currentOrder = null;
                        if (args == null) {
                            return;
                        }
                        DialogManager.hideProgressDialog();
                        for (Order order : Storage.userOrders){
                            if (order.isSelected()){
                                currentOrder = order;
                            }
                        }
                        int withRoute = 0;
                        // withRoute becomes 1 only when exactly two args arrive and the second parses
                        // to 1.
                        if (args.length == 2){
                            if (args[1] != null){
                                if (Integer.parseInt(args[1].toString()) == 1){
                                    withRoute = 1;
                                }
                            }
                        }
                        Order newOrder = WhistleParser.getOrder(currentOrder, args[0].toString(), withRoute);
                        if (newOrder == null) {
                            return;
                        }

                        for (Order order : Storage.userOrders){
                            if (order.getId()==newOrder.getId()){
                                order.updateAllData(newOrder);
                                order.setActive(true);
                                order.setSelected(true);
                            }
                        }
                        /* Refresh main gui data - call broadcast */
                        Intent intent = new Intent(ConstMain.BROADCAST.ORDER_SYNC);
                        // Receivers get isSync false with changeDestination true, which tells this
                        // broadcast apart from the ORDER_SYNC broadcasts sent by the state and
                        // sync handlers.
                        intent.putExtra("isSync", false);
                        intent.putExtra("changeDestination", true);
                        context.sendBroadcast(intent);
                    }
                });
                // A parsed version of 0 or less is ignored. Only a value strictly greater than
                // ConstMain.APP_VERSION broadcasts INFO_ABOUT_VERSION; an equal value sends
                // nothing.
                socket.on("update device app version", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        int version = WhistleParser.getAppVersion(args[0].toString());
                        if (version > 0) {
                            try {
                                if (version > ConstMain.APP_VERSION) {
                                    context.sendBroadcast(new Intent(ConstMain.BROADCAST.INFO_ABOUT_VERSION));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Rebuilds the selected order from args[0] and moves it to the front of the list.
                // It then compares its state with that of the previously selected order to decide
                // between a plain broadcast and a MainActivity restart.
                socket.on("update order state", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Order newOrder = null;
                        Order currentOrder = null;
                        if (args == null) {
                            return;
                        }
                        DialogManager.hideProgressDialog();
                        for (Order order : Storage.userOrders){
                            if (order.isSelected()) currentOrder = order;
                        }
                        int withRoute = 0;
                        // As in the destination handler, withRoute is 1 only when exactly two args
                        // arrive and the second parses to 1.
                        if (args.length == 2){
                            if (args[1] != null){
                                if (Integer.parseInt(args[1].toString()) == 1){
                                    withRoute = 1;
                                }
                            }
                        }

                        /* Zmiana statusu zamówienia */
                        if (args.length > 0) {
                            newOrder = WhistleParser.getOrder(currentOrder, args[0].toString(), withRoute);
                        }

                        // The matching old order is removed through the iterator, and the new one
                        // is inserted at index 0 with the old selected and active flags. The loop
                        // breaks at once because the list was just changed outside the iterator.
                        // For example, ids 3, 8 and 12 with a new id 8 become 8, 3 and 12. A new
                        // id that is not already in the list is not added.
                        for (Iterator<Order> iterator = Storage.userOrders.iterator(); iterator.hasNext(); ) {
                            Order order = iterator.next();
                            if (newOrder != null) {
                                if (newOrder.getId() == order.getId()) {
                                    newOrder.setSelected(order.isSelected());
                                    newOrder.setActive(order.isActive());

                                    iterator.remove();
                                    Storage.userOrders.add(0, newOrder);

                                    break;
                                }
                            }
                        }

                        // A rebuilt order with id 0 or less produces neither a broadcast nor an
                        // activity start.
                        if (newOrder != null) {
                            if (newOrder.getId() > 0) {
                                /* If order state not changed - only send broadcast - no reset ui */
                                boolean stateChanged = true;
                                String stateSelected = "";
                                if(currentOrder != null){
                                    stateSelected = currentOrder.getState();
                                }
                                // With no previously selected order, stateSelected is empty, so
                                // any non-empty new state takes the change path.
                                if (stateSelected.equalsIgnoreCase(newOrder.getState())){
                                    stateChanged = false;
                                }

                                if (stateChanged) {
                                    /* Get order state */
                                    boolean orderCanceled = false;
                                    // Only state A, ignoring case, sets orderCanceled, and the
                                    // flag travels on the MainActivity intent.
                                    if (newOrder.getState().equalsIgnoreCase("A")) {
                                        /* Order canceled */
                                        orderCanceled = true;
                                    }

                                    /* Play sound if order state is C or P */
                                    // The player is made only for those states and released when
                                    // the sound has played.
                                    if (newOrder.getState().equalsIgnoreCase("C") || newOrder.getState().equalsIgnoreCase("P")) {
                                        MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
                                        if (mediaPlayer != null) {
                                            DeprecatedUtils.setStreamMusicForMediaPlayer(mediaPlayer);
                                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                            mediaPlayer.start(); // no need to call prepare(); create() does that for you
                                        }
                                    }

                                    /* Start main activity with sync */
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("isSync", true);
                                    intent.putExtra("orderCanceled", orderCanceled);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ConstMain.BROADCAST.ORDER_SYNC);
                                    intent.putExtra("isSync", false);
                                    context.sendBroadcast(intent);
                                }
                            }
                        } else {
                            /* No order data - start main activity with sync */
                            Intent intent = new Intent(context, MainActivity.class);
                            // A null parse result, including when args is empty, is treated like a
                            // cancellation: MainActivity opens with sync and orderCanceled true.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("isSync", true);
                            intent.putExtra("orderCanceled", true);
                            context.startActivity(intent);
                        }

                    }
                });
                // The message is broadcast only when code, message and type are all present. Error
                // is caught as well as JSONException, so such failures are logged instead of
                // leaving the listener.
                socket.on("update espago message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        DialogManager.hideProgressDialog();
                        if (args[0] != null){
                            try {
                                JSONObject object = new JSONObject(args[0].toString());
                                if (object.has("code") && object.has("message") && object.has("type")) {
                                    String message = object.getString("message");
                                    Intent intent = new Intent(ConstMain.BROADCAST.UPDATE_ESPAGO_MESSAGE);
                                    intent.putExtra("message", message);
                                    context.sendBroadcast(intent);
                                }
                            } catch (JSONException | Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // The flag is set inside the null check, so it marks listeners as attached only when a
            // socket exists.
            socketWasInit = true;
        }
    }

    /**
     * The broadcast carries no extras; receivers read the connection state themselves, for example
     * through getSocket.
     */
    private void refreshGUI() {
        context.sendBroadcast(new Intent(ConstMain.BROADCAST.CHANGE_SOCKET_CONNECTION));
    }

    /**
     * Can be called repeatedly: an existing socket is reused, listener setup is skipped once
     * socketWasInit is set, and connect is skipped while already connected. With no host the
     * socket stays null and nothing further happens.
     */
    public void connectSocket() {
        initSocket();
        initEmits();
        if (socket != null) {
            if (!socket.connected()) {
                socket.connect();
            }
        }
    }

    /**
     * Drops the old socket entirely, so a new one is built with the current token, and resets the
     * flag so the new socket gets its listeners. The singleton itself is kept.
     */
    public void reconnectSocket() {
        if (socket!=null) {
            socket.disconnect();
        }
        socket = null;
        socketWasInit = false;
        connectSocket();
    }

    /**
     * Unlike reconnectSocket, this also clears the singleton. A request method called afterwards
     * goes through getInstance, which creates a new manager bound to this object's context; that
     * manager has no socket yet, so the request returns early.
     */
    public void disconnect() {
        socketWasInit = false;
        if (socket!=null) {
            socket.disconnect();
        }
        socket = null;
        instance = null;
    }

    /**
     * Null before connectSocket, after reconnect clears it and before a new one is built, after
     * disconnect, or when construction failed.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * A null socket counts as not connected.
     */
    private boolean connected() {
        if (socket != null){
            return socket.connected();
        } else {
            return false;
        }
    }

    /**
     * Each request method below uses the same guard: it returns silently when the singleton has no
     * socket or when this manager's socket is not connected. A request made while offline is
     * therefore dropped, not queued.
     */
    public void autocompleteUserDestinations() {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("autocomplete user destinations");

    }

    /**
     * The phone is sent before the code; no client id is included.
     */
    public void checkProfilePhone(String phone, String code) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("check profile phone", phone, code);

    }

    /**
     * The client id from Config goes before the card id.
     */
    public void removeEspagoCard(int cardId) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("remove espago card", Config.getClientId(), cardId);

    }

    /**
     * Only the card id is sent, with no client id.
     */
    public void newEspago3DSecureLink(int cardId) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("new espago 3d secure link", cardId);

    }

    /**
     * Only the new phone number is sent; the numeric outcome is read by the change-phone listener
     * as result.
     */
    public void changeProfilePhone(String phone) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("change profile phone", phone);

    }

    /**
     * Argument positions are fixed: client id, first name, last name, phone, the emailsBlocked
     * int, then the referral code.
     */
    public void changeProfile(String firstName, String lastName, String phone, int emailsBlocked, String referralCode) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("change profile", Config.getClientId(), firstName, lastName, phone, emailsBlocked, referralCode);

    }

    /**
     * The reply is handled by the get profile listener, which stores it in Storage.profile.
     */
    public void getProfile() {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("get profile", Config.getClientId());

    }

    /**
     * Only the order id is sent.
     */
    public void addOrderRefresh(int orderId) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("add order refresh", orderId);
    }

    /**
     * Sends the client id with the coordinates as raw doubles, unlike trackingCars and pickUpTime,
     * which take coordinates as strings.
     */
    public void autocompleteDefault(double currentLatitude, double currentLongitude) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("autocomplete default", Config.getClientId(), currentLatitude, currentLongitude);
    }

    /**
     * The payment code is sent before the card id, with no client id.
     */
    public void changeDefaultPaymentMethod(String code, int cardId) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("change default payment method", code, cardId);

    }

    /**
     * Only the discount id is sent.
     */
    public void changeDiscount(int discountId) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("change discount", discountId);

    }

    /**
     * For code e, ignoring case, the token is the attached card's id as text; for example, card 17
     * gives "17". Any other code, or e without a card, sends a null token. payment must be
     * non-null because getCode is called without a check.
     */
    public void changePaymentMethod(int orderId, Payment payment) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        String token = null;
        if (payment.getCode().equalsIgnoreCase("e")){
            if (payment.getEspago() != null){
                token = Integer.toString(payment.getEspago().getId());
            }
        }
        SocketManager.getInstance(context).getSocket().emit("change payment method", Config.getClientId(), orderId, payment.getId(), token);
    }

    /**
     * Latitude and longitude are passed through as the caller's strings.
     */
    public void trackingCars(String latitude, String longitude) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("tracking cars", latitude, longitude);
    }

    /**
     * enabledPolyline is sent unchanged as an int.
     */
    public void orderSync(int enabledPolyline) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("order sync", enabledPolyline);

    }

    /**
     * The event is sent with no arguments; the payments listener replaces Storage.payments and
     * Storage.discounts.
     */
    public void getPayments() {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("payments");
    }

    /**
     * Only the id is sent.
     */
    public void getRoute(int id) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }

        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("route", id);

    }

    /**
     * Card details are sent as plain strings after the client id, in the order first name, last
     * name, number, verification value, year, month.
     */
    public void addEspagoCard(String clientFirstname, String clientLastname, String cardNo, String verificationValue, String cardYear, String cardMonth) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("add espago card", Config.getClientId(), clientFirstname, clientLastname, cardNo, verificationValue, cardYear, cardMonth);
    }

    /**
     * The client id goes in eighth position, between the destination coordinates and the payment
     * code.
     */
    public void getProposedCars(String startDate, int distance, int duration, double latitudeA, double longitudeA, double latitudeB, double longitudeB, String paymentCode, String route, String attributes) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("proposed cars", startDate, distance, duration, latitudeA, longitudeA, latitudeB, longitudeB, Config.getClientId(), paymentCode, route, attributes);

    }

    /**
     * The emitted arguments are pickup coordinates, client id, attributes, then destination
     * coordinates, in that order.
     */
    public void pickUpTime(String latitude, String longitude, String attributes, String latitudeB, String longitudeB, String passengerNumber, String carType) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("pick up time", latitude, longitude, Config.getClientId(), attributes, latitudeB, longitudeB);

    }

    /**
     * A progress dialog opens unless isService is true; the change destination listener hides it
     * when the reply arrives.
     */
    public void changeDestination(int orderId, PointLocation pointLocationB, String route, boolean isService) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        if (!isService){
            DialogManager.showProgressFragmentDialog(context);
        }


        // Coordinates default to "0" and stay so when the point is null or either coordinate is
        // exactly 0; the address parts and place id then stay empty too. For example, latitude
        // 52.1 with longitude 0 still sends "0" and "0".
        String latDestAddress = "0", lngDestAddress = "0";
        String endPlaceId = "", streetAddressB = "", cityAddressB = "";

        if (pointLocationB != null) {
            if (pointLocationB.getLatitude() != 0 && pointLocationB.getLongitude() != 0) {
                latDestAddress = Double.toString(pointLocationB.getLatitude());
                lngDestAddress = Double.toString(pointLocationB.getLongitude());

                streetAddressB = pointLocationB.getAddressStreet();
                cityAddressB = pointLocationB.getAddressCity();
                endPlaceId = pointLocationB.getPlaceId();
            }
        }

        // A street equal to the localized unknown-address text is sent as empty, and the city is
        // cleared with it.
        if (streetAddressB.equalsIgnoreCase(context.getString(R.string.unknown_address))){
            streetAddressB = "";
            cityAddressB = "";
        }

        // The six empty strings hold fixed positions between the coordinates and the route in the
        // argument list.
        SocketManager.getInstance(context).getSocket()
                .emit("change destination", orderId, latDestAddress, lngDestAddress, "", "", "", "", "", "",
                        route, streetAddressB, cityAddressB, endPlaceId);

    }

    /**
     * Builds the full add order request. payment, attributes and lastLocation are read without
     * null checks, so callers must supply them. The progress dialog opened for non-service callers
     * is hidden by the add order listener.
     */
    public void addOrder(PointLocation pointLocationA, PointLocation pointLocationB, Set<String> attributes, String comments, String time, Payment payment, boolean isService, Location lastLocation, int passengers, String paymentGatewayId, String vehicleType, double estimatePrice, String route, int estimateDistance, int discountInfoId) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        if (!isService){
            DialogManager.showProgressFragmentDialog(context);
        }
        String token = null;
        // The token follows the same rule as in changePaymentMethod: the card id as text for code
        // e with a card attached, otherwise null.
        if (payment.getCode().equalsIgnoreCase("e")){
            if (payment.getEspago() != null){
                token = Integer.toString(payment.getEspago().getId());
            }
        }
        String costPostion = "";
        // The cost position is read from preferences only when the payment requires it; otherwise
        // an empty string is sent.
        if (payment.getCostPositionRequired() > 0) {
            costPostion = Utils.loadString(context, ConstMain.PREF.COST_POSITION);
        }

        // companyId stays -1 unless the payment reports a positive company id.
        int companyId = -1;
        if (payment.getCompanyId() > 0) {
            companyId = payment.getCompanyId();
        }

        String innerCardNo = "";
        if (payment.getInnerCardNo() != null && !payment.getInnerCardNo().isEmpty()) {
            innerCardNo = payment.getInnerCardNo();
        }

        // A missing start point sends "0" coordinates, while a missing destination below sends
        // null coordinates, so the server receives different values for the two cases.
        String latStartAddress = "0", lngStartAddress = "0";
        String streetAddressA = "", cityAddressA = "";
        String startPlaceId = "";
        if (pointLocationA != null) {
            if (pointLocationA.getLatitude() != 0 && pointLocationA.getLongitude() != 0) {
                latStartAddress = Double.toString(pointLocationA.getLatitude());
                lngStartAddress = Double.toString(pointLocationA.getLongitude());

                streetAddressA = pointLocationA.getAddressStreet();
                cityAddressA = pointLocationA.getAddressCity();
                startPlaceId = pointLocationA.getPlaceId();
            }
        }

        String latDestAddress = null, lngDestAddress = null;
        String streetAddressB = "", cityAddressB = "", endPlaceId = "";
        if (pointLocationB != null) {
            if (pointLocationB.getLatitude() != 0 && pointLocationB.getLongitude() != 0) {
                endPlaceId = pointLocationB.getPlaceId();

                latDestAddress = Double.toString(pointLocationB.getLatitude());
                lngDestAddress = Double.toString(pointLocationB.getLongitude());

                streetAddressB = pointLocationB.getAddressStreet();
                cityAddressB = pointLocationB.getAddressCity();
            }
        }

        // Both ends drop the localized unknown-address text and clear the matching city.
        if (streetAddressA.equalsIgnoreCase(context.getString(R.string.unknown_address))){
            streetAddressA = "";
            cityAddressA = "";
        }

        if (streetAddressB.equalsIgnoreCase(context.getString(R.string.unknown_address))){
            streetAddressB = "";
            cityAddressB = "";
        }

        // Joins attributes with commas in the set's iteration order; for example, a and b give
        // "a,b" or "b,a", depending on the Set. An empty set sends "NO".
        String joinedAttributes = "";
        for (String item: attributes){
            if (!joinedAttributes.isEmpty()){
                joinedAttributes += ",";
            }
            joinedAttributes += item;
        }
        if (joinedAttributes.isEmpty()){
            joinedAttributes = "NO";
        }

        // The empty strings keep fixed positions in the long argument list, and lastLocation
        // supplies the device position separately from point A.
        SocketManager.getInstance(context).getSocket()
                .emit("add order", Config.getClientId(), "", "", "", joinedAttributes, comments, time, latStartAddress, lngStartAddress, payment.getId(), latDestAddress, lngDestAddress, "", "", "", lastLocation.getLatitude(), lastLocation.getLongitude(),
                        passengers, "", "", "", "", "", "", paymentGatewayId, token, vehicleType, companyId, innerCardNo, costPostion, estimatePrice, route,
                        streetAddressA, cityAddressA, streetAddressB, cityAddressB, startPlaceId, endPlaceId, estimateDistance, discountInfoId);

    }

    /**
     * Sends the order id and the polyline flag as ints; no progress dialog is opened.
     */
    public void orderState(int orderId, int enabledPolyline, boolean isService) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        SocketManager.getInstance(context).getSocket().emit("order state", orderId, enabledPolyline);

    }

    /**
     * The date string is passed through unchanged; the temporary-date listener reports result and
     * closestDate.
     */
    public void checkTemporaryDate(String date) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        SocketManager.getInstance(context).getSocket().emit("check temporary date", date);

    }

    /**
     * Sends only the language part of the default locale, for example "en", without any country.
     */
    public void getAttributes() {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;
        /* Get language */
        String language = Locale.getDefault().getLanguage();

        SocketManager.getInstance(context).getSocket().emit("get attributes", language);

    }

    /**
     * show decides whether a progress dialog opens. The client id is sent before the id, the rate
     * and the comment.
     */
    public void rateDriver(int id, int rate, String comment, boolean show) {
        if (SocketManager.getInstance(context).getSocket() == null) {
            return;
        }
        if (!connected()) return;

        if (show) DialogManager.showProgressFragmentDialog(context);

        SocketManager.getInstance(context).getSocket().emit("rate driver", Config.getClientId(), id, rate, comment);

    }

    /**
     * Same progress rule as rateDriver, but only the id and reason are sent, without the client
     * id.
     */
    public void cancelOrder(int id, String reason, boolean show) {
        if (SocketManager.getInstance(context).getSocket() == null) {
            return;
        }
        if (!connected()) return;

        if (show) DialogManager.showProgressFragmentDialog(context);

        SocketManager.getInstance(context).getSocket().emit("cancel order", id, reason);

    }

    /**
     * The job id goes out as a string after the client id, and the history listener hides the
     * dialog when the reply arrives.
     */
    public void getHistory(String jobId, boolean isService) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        if (!isService) {
            DialogManager.showProgressFragmentDialog(context);
        }

        SocketManager.getInstance(context).getSocket().emit("history2", Config.getClientId(), jobId);
    }

    /**
     * Opens the progress dialog for non-service callers and sends only the client id.
     */
    public void clearHistory(boolean isService) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        if (!isService) {
            DialogManager.showProgressFragmentDialog(context);
        }

        SocketManager.getInstance(context).getSocket().emit("clear history", Config.getClientId());
    }

    /**
     * Opens the progress dialog for non-service callers and sends the code alone, without the
     * client id.
     */
    public void addDiscount(boolean isService, String code) {
        if (SocketManager.getInstance(context).getSocket() == null){
            return;
        }
        if (!connected()) return;

        if (!isService) {
            DialogManager.showProgressFragmentDialog(context);
        }

        SocketManager.getInstance(context).getSocket().emit("add discount", code);
    }
}
