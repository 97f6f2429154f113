/*
 * Logs the user out of the backend from MainActivity, then tears down the local session. logout()
 * posts the stored token once. The callback uses the reply's content only for a log line, and its
 * finally block does the local teardown on the UI thread. Only the failure callback skips the
 * teardown.
 */
package com.cylanor.client.rest;

import android.content.Intent;
import android.widget.Toast;

import com.cylanor.client.R;
import com.cylanor.client.activities.LoginActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Utils;

import java.io.IOException;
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

import org.json.JSONObject;

/**
 * Ends the session on the backend (form field token), then clears the stored session, drops the
 * socket and replaces the map with LoginActivity.
 */
public class LogoutManager {

    private OkHttpClient client = null;

    private String url;

    private MainActivity activity;

    /**
     * The URL comes from the caller and is used unchanged for the request.
     */
    public LogoutManager(MainActivity activity, String url) {

        this.activity = activity;

        this.url = url;

        // True when the URL contains "https"; it is passed as the first argument of getHttpClient.
        boolean autocheck = url.contains("https");

        // Failures are only printed, so logout() can still be called with a null client.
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
     * Any answer of the backend logs out locally, a refusal too: it means the session is already
     * unknown there. Only when the request fails does the user stay logged in, with a toast.
     */
    public void logout() throws IOException {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The stored session and the socket are left as they are, so the user stays on the
                // map and can try again.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {

                    // A body that is not JSON is printed in the catch and still ends in the local
                    // logout in the finally block.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    if (!jsonObject.getBoolean("success"))
                        Utils.showLog("logout refused: " + jsonObject.optString("message", ""));

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Within one UI-thread run the stored session is cleared first, then
                            // the socket is dropped, then the login screen is started.
                            Config.clearConfig(activity);
                            SocketManager.getInstance(activity).disconnect();

                            // The task is cleared, so Back from the login screen does not return
                            // to the map.
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                }
            }
        };

        // The token is read when logout() is called, before the request leaves. The teardown
        // clears it only after the reply.
        FormBody formBody = new FormBody.Builder().add("token", Config.getToken()).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

}
