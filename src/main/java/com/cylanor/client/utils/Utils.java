package com.cylanor.client.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cylanor.client.R;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.models.PointLocation;
import com.cylanor.client.services.SocketManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers: preferences, HTTP client, dialogs, toasts, keyboard, notification, language,
 * units, location, payment names, the backend address check and the route request.
 */
public class Utils {

    /**
     * A return to MainActivity within this time of leaving one of the app's own screens (they
     * store "pref_back_from_activity_time" when they close) does not reset the pickup point.
     */
    private static final long REFRESH_POSITION_AFTER_MS = 5000;

    // the dialog last shown by showAlertDialog, simpleConfirmAlertDialog or showMessageDialog
    private static AlertDialog alertDialog;

    ////////////////////////////////////////// PREFERENCES //////////////////////////////////////////

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ConstMain.APP_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" (never null) when nothing is stored under the key.
     */
    public static String loadString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    private static long loadLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    /**
     * Encodes a value before it is stored (Base64 of its UTF-8 bytes); decrypt reverses it.
     * "" stays "".
     */
    public static String encrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt. "" gives "", and so does a value that is not such an encoding, so that a
     * damaged preference reads as "not stored".
     */
    public static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    ////////////////////////////////////////// HTTP //////////////////////////////////////////

    /**
     * Builds the OkHttp client of the REST calls with the ConstMain timeouts. For https
     * (verifyHttps, the URL contains "https") the connection trusts the platform's certificate
     * store and gets ConstMain.SSL_TIMEOUT_IN_SECONDS more for the handshake.
     *
     * @param verifyHttps              true for an https URL
     * @param retryOnConnectionFailure whether OkHttp retries a failed connection (callers pass true)
     * @param context                  the calling screen
     */
    public static OkHttpClient getHttpClient(boolean verifyHttps, boolean retryOnConnectionFailure, Context context)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, IOException {
        int connectTimeout = ConstMain.REST_TIMEOUT_IN_SECONDS;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (verifyHttps) {
            connectTimeout += ConstMain.SSL_TIMEOUT_IN_SECONDS;

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new KeyStoreException("Unexpected default trust managers: " + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }

        return builder
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(ConstMain.REST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(ConstMain.REST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build();
    }

    /**
     * Sends the request with the client of a REST call. A null client (building it failed) fails
     * the call at once, as an unreachable server does, so the callback's failure path runs.
     */
    public static void enqueue(OkHttpClient client, Request request, Callback callback) {
        if (client == null) {
            callback.onFailure(null, new IOException("no HTTP client"));
            return;
        }
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Shows a toast when the device has no network connection.
     *
     * @return whether a connection is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean available = networkInfo != null && networkInfo.isConnected();
        if (!available) {
            showToast(context, context.getString(R.string.network_is_not_available));
        }
        return available;
    }

    ////////////////////////////////////////// DIALOGS //////////////////////////////////////////

    /**
     * Shows a dialog with one button, or two when showSecondButton is true. It becomes the dialog
     * hideAlertDialog closes. Nothing is shown without a live activity to show it over.
     */
    public static void showAlertDialog(Context context, String title, String message,
                                       String firstButtonText, DialogInterface.OnClickListener firstButtonListener,
                                       boolean showSecondButton,
                                       String secondButtonText, DialogInterface.OnClickListener secondButtonListener) {
        Activity activity = dialogActivity(context);
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(firstButtonText, firstButtonListener);
        if (showSecondButton) {
            builder.setNegativeButton(secondButtonText, secondButtonListener);
        }
        alertDialog = builder.show();
    }

    /**
     * A dialog that can only be closed with its OK button, which runs the given listener.
     */
    public static void simpleConfirmAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        Activity activity = dialogActivity(context);
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        alertDialog = builder.show();
    }

    public static void showMessageDialog(Context context, String message) {
        Activity activity = dialogActivity(context);
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.show();
    }

    /**
     * Closes the dialog last shown by showAlertDialog, simpleConfirmAlertDialog or
     * showMessageDialog, if it is still open.
     */
    public static void hideAlertDialog() {
        if (alertDialog != null) {
            try {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its activity is already gone
                e.printStackTrace();
            }
            alertDialog = null;
        }
    }

    /**
     * The activity a dialog can be shown over: the context itself or the activity it wraps, or
     * null when there is none or it is finishing.
     */
    private static Activity dialogActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.isFinishing() ? null : activity;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String message) {
        Log.i(ConstMain.TAG, message);
    }

    ////////////////////////////////////////// KEYBOARD //////////////////////////////////////////

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeyboard(Activity activity, EditText editText) {
        if (activity == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    ////////////////////////////////////////// NOTIFICATION //////////////////////////////////////////

    /**
     * Posts the notification ConstMain.NOTIFICATION_ID on the channel ConstMain.NOTIFICATION_CHANNEL_*.
     * Tapping it brings the running MainActivity to the front with the extra "notificationMessage"
     * = {header, message}, which its onNewIntent keeps and onResume shows in a MessageFragment.
     * May be called from any thread.
     */
    public static void showNotification(Context context, String header, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ConstMain.NOTIFICATION_CHANNEL_ID,
                    ConstMain.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // The message is read only in onNewIntent, so the existing MainActivity must receive it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notificationMessage", new String[]{header, message});

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ConstMain.NOTIFICATION_ID, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ConstMain.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_directions_car_white_24dp)
                .setContentTitle(header)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        notificationManager.notify(ConstMain.NOTIFICATION_ID, builder.build());
    }

    ////////////////////////////////////////// LANGUAGE //////////////////////////////////////////

    /**
     * Stores the language ("pl", "en", "uk", "cs" or "de") under ConstMain.PREF.APP_LANG, applies
     * it and recreates the activity so that its texts are loaded again.
     */
    public static void changeLanguage(Activity activity, String language) {
        saveString(activity, ConstMain.PREF.APP_LANG, language);
        updateLanguage(activity);
        activity.recreate();
    }

    /**
     * Applies the stored language to the context's resources (and the application's); called
     * before setContentView. With no stored language the device language is kept.
     */
    @SuppressWarnings("deprecation")
    public static void updateLanguage(Context context) {
        String language = loadString(context, ConstMain.PREF.APP_LANG);
        if (language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        applyLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            applyLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    ////////////////////////////////////////// UNITS, MAP AND LOCATION //////////////////////////////////////////

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static double getDistanceInMetersBetweenLocations(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    /**
     * Whether location is switched on: the system switch from Android 9, else GPS or network.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether MainActivity should put the pickup point back on the GPS fix when it resumes: false
     * right after the user came back from one of the app's own screens, true otherwise (start,
     * return from another app).
     */
    public static boolean refreshPosition(Context context) {
        long backFromActivityTime = loadLong(context, ConstMain.PREF.BACK_FROM_ACTIVITY_TIME);
        return System.currentTimeMillis() - backFromActivityTime > REFRESH_POSITION_AFTER_MS;
    }

    /**
     * Draws the drawable with the given name (e.g. "user_location") into a bitmap of the given
     * size in pixels, for a map marker icon.
     */
    public static Bitmap resizeMapIcons(Context context, String drawableName, int width, int height) {
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Drawable drawable = ContextCompat.getDrawable(context, id);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    ////////////////////////////////////////// PAYMENTS //////////////////////////////////////////

    /**
     * The label of a payment code as the payment screens show it; "" for an unknown code. Code "e"
     * (a saved card) gives the generic credit card label; screens that know the card show its
     * brand and last digits instead.
     */
    public static String getPaymentNameByCode(Context context, String code) {
        if (code == null) {
            return "";
        }
        switch (code.toLowerCase(Locale.ROOT)) {
            case "g":
                return context.getString(R.string.payment_cash);
            case "b":
                return context.getString(R.string.payment_bank_card_driver);
            case "l":
                return context.getString(R.string.payment_blik);
            case "v":
                return context.getString(R.string.payment_voucher);
            case "k":
                return context.getString(R.string.payment_client_card);
            case "f":
                return context.getString(R.string.payment_invoice);
            case "w":
                return context.getString(R.string.payment_card_ekk);
            case "e":
                return context.getString(R.string.credit_card);
            default:
                return "";
        }
    }

    ////////////////////////////////////////// SERVER //////////////////////////////////////////

    /**
     * Asks ConstMain.APP_CREDENTIAL_URL + Const.IMEI which backend this device must use. The
     * answer is the host address as plain text (e.g. "http://host:3030"). When it differs from
     * Const.MAIN_HOST it is applied with ConstMain.hostAddresUpdated and, if the user is signed in,
     * the socket is rebuilt for it. A failed or empty answer keeps the current host.
     */
    public static void checkServer(final MainActivity mainActivity) {
        final String url = ConstMain.APP_CREDENTIAL_URL + Const.IMEI;

        OkHttpClient client = createClient(url, mainActivity);
        if (client == null) {
            return;
        }

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLog("checkServer: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    final String hostAddress = response.body().string().trim();
                    if (!hostAddress.startsWith("http") || hostAddress.equals(Const.MAIN_HOST)) {
                        return;
                    }
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstMain.hostAddresUpdated(hostAddress);
                            if (!Config.getToken().isEmpty() && !mainActivity.isFinishing()) {
                                SocketManager.getInstance(mainActivity).reconnectSocket();
                            }
                        }
                    });
                } finally {
                    response.close();
                }
            }
        };

        Request request = new Request.Builder().url(url).get().build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Asks the directions service (ConstMain.directionslURL) for the route from a to b. On the
     * main thread it then hands MainActivity the route (routes[0].overview_polyline), its length
     * in metres and duration in seconds (the sums over routes[0].legs), and the estimated
     * distance, then applies the mode createPolylineFromPoints was called with: a mode above 0 is
     * set; -1 (an order is running) sends the new destination with updateOrderByDestinationPoint.
     * If the request or the answer fails, the progress dialog is hidden and nothing else changes.
     */
    public static void getPolyline(final MainActivity mainActivity, PointLocation pointLocationA, PointLocation pointLocationB, final int newMode) {
        final String url = ConstMain.directionslURL
                + "origin=" + pointLocationA.getLatitude() + "," + pointLocationA.getLongitude()
                + "&destination=" + pointLocationB.getLatitude() + "," + pointLocationB.getLongitude()
                + "&key=" + mainActivity.getString(R.string.google_maps_key);

        OkHttpClient client = createClient(url, mainActivity);
        if (client == null) {
            DialogManager.hideProgressDialog();
            return;
        }

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                DialogManager.hideProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final PolylineOptions polylineOptions = new PolylineOptions();
                int distance = 0;
                int duration = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject route = jsonObject.getJSONArray("routes").getJSONObject(0);

                    List<LatLng> points = PolyUtil.decode(route.getJSONObject("overview_polyline").getString("points"));
                    polylineOptions.addAll(points);

                    JSONArray legs = route.getJSONArray("legs");
                    for (int i = 0; i < legs.length(); i++) {
                        JSONObject leg = legs.getJSONObject(i);
                        distance += leg.getJSONObject("distance").getInt("value");
                        duration += leg.getJSONObject("duration").getInt("value");
                    }
                } catch (Exception e) {
                    // no route, or an answer that is not a directions result
                    e.printStackTrace();
                    DialogManager.hideProgressDialog();
                    return;
                } finally {
                    response.close();
                }

                final int totalDistance = distance;
                final int totalDuration = duration;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainActivity.isFinishing()) {
                            DialogManager.hideProgressDialog();
                            return;
                        }
                        // The route is stored first: the mode change draws it.
                        mainActivity.updatePolylineData(polylineOptions, totalDistance, totalDuration);
                        mainActivity.updateEstimationDistance(totalDistance);
                        if (newMode > 0) {
                            mainActivity.setMode(newMode);
                        } else if (newMode == -1) {
                            mainActivity.updateOrderByDestinationPoint();
                        }
                    }
                });
            }
        };

        Request request = new Request.Builder().url(url).get().build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * getHttpClient for the URL, or null (after logging) when it cannot be built.
     */
    private static OkHttpClient createClient(String url, Context context) {
        try {
            return getHttpClient(url.contains("https"), true, context);
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | CertificateException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
