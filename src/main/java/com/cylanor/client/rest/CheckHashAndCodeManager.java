/*
 * Verifies a recovery hash and code pair with the backend and reflects the verdict on
 * RecoveryActivity. The constructor keeps the activity and both strings, shows the progress
 * indicator and builds an HTTP client; check() then posts the form without waiting. Its callback
 * runs on an OkHttp thread, so every branch posts runnables to the UI thread before touching
 * toasts or pages, and each outcome ends with the indicator dismissed.
 */
package com.cylanor.client.rest;

import android.app.Activity;
import android.widget.Toast;

import com.cylanor.client.R;
import com.cylanor.client.activities.RecoveryActivity;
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
 * Checks the code e-mailed for a password recovery against the recovery's hash (form fields hash
 * and code; success false = wrong code). A valid code moves RecoveryActivity to the new-password
 * page.
 */
public class CheckHashAndCodeManager {

    /**
     * Null until the constructor assigns it, and left null when client creation throws; check()
     * hands it to Utils.enqueue unchanged.
     */
    private OkHttpClient client = null;

    private String hash, code;

    private String url;

    private Activity activity;

    public CheckHashAndCodeManager(Activity activity, String hash, String code) {

        this.activity = activity;

        this.hash = hash;
        this.code = code;

        // Only a RecoveryActivity gets an indicator; with another activity the request still goes
        // out but nothing is shown or closed.
        if (activity instanceof RecoveryActivity)
            ((RecoveryActivity) activity).initProgress();

        url = ConstMain.checkHashAndCodeURL;

        // True only when the configured URL contains "https", so a plain http endpoint builds the
        // client with false as its first argument.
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
     * Returns as soon as the request is queued; the answer is handled later by the callback built
     * here.
     */
    public void check() throws IOException {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {

                    // Any HTTP status reaches onResponse, so an error page that is not JSON, or a
                    // reply without success, throws here and ends in the lack_of_data toast.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    final boolean success = jsonObject.getBoolean("success");

                    // success is captured as a final local so the UI runnable can read it after
                    // this thread moves on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (success) {
                                if (activity instanceof RecoveryActivity)
                                    ((RecoveryActivity) activity).turnThePage(1);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.code_not_valid), Toast.LENGTH_SHORT).show();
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
                    // Queued after the result or error runnable, so the indicator closes only
                    // after the page change or toast is posted.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                }
            }
        };

        FormBody formBody = new FormBody.Builder().add("hash", hash).add("code", code).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

    /**
     * Must run on the UI thread.
     */
    private void dismissProgress() {
        if (activity instanceof RecoveryActivity)
            ((RecoveryActivity) activity).dismissProgres();
    }

}
