/*
 * Posts the session token from Config and the push token given to the constructor to
 * ConstMain.pushTokenURL. The HTTP client is built once, in the constructor, and execute reuses it
 * for the request. The reply is parsed on OkHttp's callback thread, and only a refusal is logged.
 */
package com.cylanor.client.rest;

import android.app.Activity;

import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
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
 * Registers the device's push token with the current session (form fields token and push_token).
 * Nobody waits for the answer: it is only logged, and nothing is shown to the user.
 */
public class PushTokenManager {

    private OkHttpClient client = null;

    private String pushToken;

    private String url;

    public PushTokenManager(Activity activity, String pushToken) {

        this.pushToken = pushToken;

        url = ConstMain.pushTokenURL;

        // True whenever the URL contains "https" anywhere, so that getHttpClient sets up TLS trust
        // and adds the handshake time to the connect timeout.
        boolean autocheck = url.contains("https");

        // On any of these exceptions the client stays null, and Utils.enqueue then calls onFailure
        // directly with "no HTTP client", so the failure is only printed.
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
     * Sends the session token stored in Config at the time of the call.
     */
    public void execute() throws IOException {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {

                    // A body that is not JSON, or has no boolean "success", throws here and is
                    // only printed below.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    if (!jsonObject.getBoolean("success"))
                        Utils.showLog("push token not accepted: " + jsonObject.optString("message", ""));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The token is read when execute runs, not when the object is constructed, so a token
        // renewed in between is the one sent.
        FormBody formBody = new FormBody.Builder().add("token", Config.getToken()).add("push_token", pushToken).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

}
