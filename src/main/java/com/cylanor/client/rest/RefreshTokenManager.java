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
 * Renews the session when the socket reports UnauthorizedError (form field refresh_token; reply
 * keys token and refresh_token). SocketManager has already disconnected the socket: the new pair
 * is stored and the socket rebuilt with the new token. A refused refresh token ends the session
 * and opens LoginActivity.
 */
public class RefreshTokenManager {

    private OkHttpClient client = null;

    private String url;

    private MainActivity activity;

    /**
     * Called from a socket thread; it only builds the HTTP client.
     */
    public RefreshTokenManager(MainActivity activity, String url) {

        this.activity = activity;

        this.url = url;

        boolean autocheck = url.contains("https");

        // If any of these exceptions is thrown, it is only printed and client remains null.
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
     * Posts the refresh token stored in Config asynchronously. When the request itself fails, the
     * socket stays disconnected and the connection panel shows it.
     */
    public void token() throws IOException {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        activity.updateConnectionGUI();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {

                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    final boolean success = jsonObject.getBoolean("success");

                    if (success) {

                        final String token = jsonObject.getString("token");
                        final String refreshToken = jsonObject.getString("refresh_token");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Config.updateTokens(activity, token, refreshToken);
                                SocketManager.getInstance(activity).reconnectSocket();
                            }
                        });

                    } else {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Config.clearConfig(activity);
                                SocketManager.getInstance(activity).disconnect();

                                // The task is cleared, so Back from the login screen does not
                                // return to the map.
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });

                    }

                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.lack_of_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        FormBody formBody = new FormBody.Builder().add("refresh_token", Config.getRefreshToken()).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

}
