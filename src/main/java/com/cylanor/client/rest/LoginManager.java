/*
 * Logs in by posting an email and password as a form to the login URL. Depending on the JSON
 * reply, it either stores the session and moves to the next screen or shows an error toast. The
 * constructor shows the progress indicator on the login, register or recovery screen and builds
 * the HTTP client, and login() then enqueues the request. On a network failure, a background
 * thread runs a connectivity probe and shows a connection error. On a reply, the fields are read
 * on the UI thread, Config.setAuth stores them when "success" is true, and the push token is
 * uploaded. Both paths close the progress indicator in finally blocks.
 */
package com.cylanor.client.rest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cylanor.client.R;
import com.cylanor.client.activities.LoginActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.RecoveryActivity;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for logging in to whistleTaxi service on backend
 */
public class LoginManager {

    /**
     * Null when any of the exceptions caught in the constructor is thrown.
     */
    private OkHttpClient client = null;

    /**
     * Both values go into the form body, and the email is also saved through Config.setAuth after
     * a successful login.
     */
    private String email, password;

    private String url;

    /**
     * This can be any Activity. The code branches on LoginActivity, RegisterActivity,
     * RecoveryActivity and MainActivity, and any other activity gets only toasts and, on a
     * rejected login, a move to LoginActivity.
     */
    private Activity activity;


    public LoginManager(Activity activity, String email, String password) {

        this.activity = activity;

        this.email = email;
        this.password = password;

        // The progress indicator is started here, before any request, and each of these screens
        // has a matching dismissProgres call in both callbacks.
        if (activity instanceof LoginActivity)
            ((LoginActivity) activity).initProgress();

        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).initProgress();

        if (activity instanceof RecoveryActivity)
            ((RecoveryActivity) activity).initProgress();


        url = ConstMain.loginURL;


        boolean autocheck = url.contains("https");

        // If any of these exceptions is thrown, it is only printed and client remains null; login()
        // then fails as with an unreachable server.
        try {
            client = Utils.getHttpClient(autocheck, true, activity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Can be called only after the constructor has set the URL and client. Each call enqueues a
     * new request, so calling it twice runs both callbacks twice, including the screen changes.
     */
    public void login() throws IOException {


        //start WebService in another thread

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                // The probe does blocking network I/O, so it runs on a new thread and this
                // callback returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        // The toasts are posted through this main-looper handler, because Toast
                        // must be shown from the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());

                        try {


                            try {
                                // The probe is a plain HTTP GET with a 500 ms connect timeout.
                                // Only the connect phase has a timeout set. A reply (the network
                                // works, the server failed) or an IOException: the connection error
                                // toast.
                                HttpURLConnection urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL("http://www.google.com").openConnection());
                                urlc.setRequestProperty("User-Agent", "Test");
                                urlc.setRequestProperty("Connection", "close");
                                urlc.setConnectTimeout(ConstMain.PING_TIMEOUT);
                                urlc.connect();
                                int responseCode = urlc.getResponseCode();
                                urlc.disconnect();

                                if (responseCode == 200) {

                                    //network is available
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                } else {

                                    //there are some issues with connection
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            } catch (IOException e1) {
                                e1.printStackTrace();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }


                        } finally {

                            // This runs whether the probe succeeded or threw. On the failure path
                            // only, MainActivity also refreshes its connection state, and
                            // LoginActivity's login counter is cleared.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (activity instanceof LoginActivity)
                                        ((LoginActivity) activity).clearLoginCounter();

                                    if (activity instanceof LoginActivity)
                                        ((LoginActivity) activity).dismissProgres();

                                    if (activity instanceof RegisterActivity)
                                        ((RegisterActivity) activity).dismissProgres();

                                    if (activity instanceof RecoveryActivity)
                                        ((RecoveryActivity) activity).dismissProgres();

                                    if (activity instanceof MainActivity)
                                        ((MainActivity) activity).updateConnectionGUI();
                                }
                            });

                        }



                    }
                }).start();


            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {

                    // A body that is not JSON, or one without a boolean "success", jumps to the
                    // catch below and shows the lack_of_data toast.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    // Only "success" is read on the worker thread. Every other field is read on
                    // the UI thread, where a JSONException shows the same lack_of_data toast.
                    final boolean success = jsonObject.getBoolean("success");


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {


                                // "result" is required even when success is true. If it is
                                // missing, the JSONException skips Config.setAuth and the screen
                                // change. A value of 1 maps to login_successfull and any other
                                // value to login_failed, but the text is shown only when success
                                // is false.
                                int resultNo = jsonObject.getInt("result");
                                String resultText = "";
                                if (resultNo == 1)
                                    resultText = activity.getString(R.string.login_successfull);
                                else if (resultNo == 0)
                                    resultText = activity.getString(R.string.login_failed);
                                else
                                    resultText = activity.getString(R.string.login_failed);

                                // Each optional field that is absent falls back to 0 or "". A
                                // field that is present but of the wrong type throws and ends the
                                // whole handler.
                                int prebookingsAllowed = 0;
                                if (jsonObject.has("prebookings_allowed"))
                                    prebookingsAllowed = jsonObject.getInt("prebookings_allowed");

                                String auth = "";
                                if (jsonObject.has("token"))
                                    auth = jsonObject.getString("token");

                                String authRefresher = "";
                                if (jsonObject.has("refresh_token"))
                                    authRefresher = jsonObject.getString("refresh_token");

                                int clientID = 0;
                                if (jsonObject.has("customerID"))
                                    clientID = jsonObject.getInt("customerID");

                                String customerHash = "";
                                if (jsonObject.has("customerHash"))
                                    customerHash = jsonObject.getString("customerHash");

                                int creditCardsAllowed = 0;
                                if (jsonObject.has("credit_cards_allowed"))
                                    creditCardsAllowed = jsonObject.getInt("credit_cards_allowed");

                                String currency = "";
                                if (jsonObject.has("waluta"))
                                    currency = jsonObject.getString("waluta");

                                int destinationRequired = 0;
                                if (jsonObject.has("destination_required")) {
                                    destinationRequired = jsonObject.getInt("destination_required");
                                }

                                String defaultVehicleType = "";
                                if (jsonObject.has("default_vehicle_type")) {
                                    defaultVehicleType = jsonObject.getString("default_vehicle_type");
                                } else {
                                    // When the server sends no default_vehicle_type, "TX" is
                                    // stored.
                                    defaultVehicleType = "TX";
                                }

                                int vouchersEnabled = 0;
                                if (jsonObject.has("vouchers_enabled")) {
                                    vouchersEnabled = jsonObject.getInt("vouchers_enabled");
                                }

                                if (success) {

                                    // This runs only when success is true, and it stores the
                                    // default for every field that was absent.
                                    Config.setAuth(activity, email, prebookingsAllowed, auth, authRefresher, clientID, customerHash, creditCardsAllowed, currency, destinationRequired, defaultVehicleType, vouchersEnabled);

                                    //upload push token


                                    if (!MainActivity.pushToken.isEmpty()) {
                                        // The upload runs only when a push token is already known.
                                        // Its IOException is only printed, and the login
                                        // continues.
                                        PushTokenManager pushTokenManager = new PushTokenManager(activity, MainActivity.pushToken);
                                        try {
                                            pushTokenManager.execute();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (activity instanceof LoginActivity || activity instanceof RegisterActivity || activity instanceof RecoveryActivity) {

                                        // From the login, register or recovery screen, this opens
                                        // MainActivity and finishes the current screen, removing
                                        // it from the back stack.
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        activity.startActivity(intent);
                                        activity.finish();

                                    } else if (activity instanceof MainActivity) {

                                        int permissionFineLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                                        int permissionCoarseLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

                                        // The user is sent back to LoginActivity only when neither
                                        // fine nor coarse location is granted. For example, coarse
                                        // alone is enough to go on to checkDestinationRequired.
                                        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED && permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } else {

                                            ((MainActivity) activity).checkDestinationRequired();

                                        }

                                    }


                                } else {


                                    // A rejected login shows the server result text. The login,
                                    // register and recovery screens stay open, and any other
                                    // activity, such as MainActivity, is replaced by
                                    // LoginActivity.
                                    Toast.makeText(activity, resultText, Toast.LENGTH_SHORT).show();

                                    //we should stay on this activity
                                    if (!(activity instanceof LoginActivity || activity instanceof RegisterActivity || activity instanceof RecoveryActivity)) {

                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        activity.startActivity(intent);
                                        activity.finish();

                                    }

                                }


                            } catch (JSONException e) {
                                Toast.makeText(activity, activity.getString(R.string.lack_of_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.lack_of_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {

                    // The dismissal is posted to the UI thread from the same worker thread after
                    // the handling runnable, so it runs after that runnable. On this path
                    // MainActivity's connection GUI is not refreshed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (activity instanceof LoginActivity)
                                ((LoginActivity) activity).clearLoginCounter();

                            if (activity instanceof LoginActivity)
                                ((LoginActivity) activity).dismissProgres();

                            if (activity instanceof RegisterActivity)
                                ((RegisterActivity) activity).dismissProgres();

                            if (activity instanceof RecoveryActivity)
                                ((RecoveryActivity) activity).dismissProgres();
                        }
                    });

                }


            }

        };


        // enqueue returns immediately, and both callbacks above run on an OkHttp worker thread (the
        // failure on this thread when there is no client).
        FormBody formBody = new FormBody.Builder().add("email", email).add("password", password).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

}
