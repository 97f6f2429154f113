/*
 * Checks an e-mail address against the backend for either the login or the register screen, then
 * moves that screen on according to the reply. The constructor stores the activity and address,
 * starts the screen's progress indicator and builds the HTTP client. check() then posts the
 * address once and handles the reply in an OkHttp callback. The callback runs off the UI thread,
 * so it posts every toast, page change and indicator dismissal to the activity's UI thread, and
 * the one activity passed in is used by all three steps.
 */
package com.cylanor.client.rest;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.cylanor.client.R;
import com.cylanor.client.activities.LoginActivity;
import com.cylanor.client.activities.RegisterActivity;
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
 * Asks the backend whether an e-mail address already has an account (form field email; reply
 * result 1 = has an account, 0 = free, success false = not a valid address).
 * From LoginActivity a known address opens the password page and an unknown one opens
 * RegisterActivity with it; from RegisterActivity a free address opens the next page.
 */
public class CheckEmailManager {

    /**
     * Stays null if building the client throws in the constructor.
     */
    private OkHttpClient client = null;

    private String email;

    private String url;

    private Activity activity;

    /**
     * Shows the progress indicator of the login or register screen.
     */
    public CheckEmailManager(Activity activity, String email) {

        this.activity = activity;

        this.email = email;

        // Only these two activity types get an indicator. Any other activity shows none and, on a
        // successful reply, gets no page change either.
        if (activity instanceof LoginActivity)
            ((LoginActivity) activity).initProgress();

        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).initProgress();

        url = ConstMain.checkEmailURL;

        // True for any URL that contains "https"; it is passed on as the first argument of
        // getHttpClient.
        boolean autocheck = url.contains("https");

        // Each of these failures is only printed, so the object is still constructed and check()
        // can still be called.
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
     * Posts the e-mail asynchronously. Every outcome ends with the progress indicator dismissed
     * on the UI thread.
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

                    // The body is read once, here. A body that is not JSON throws and ends in the
                    // lack_of_data toast below.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    final boolean success = jsonObject.getBoolean("success");
                    // This is read with getInt even when success is false, so a reply without a
                    // result throws and shows lack_of_data instead of email_not_valid.
                    final int result = jsonObject.getInt("result");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // success false wins over result: for example
                            // {"success":false,"result":1} shows the invalid-address toast on
                            // either screen.
                            if (!success) {
                                Toast.makeText(activity, activity.getString(R.string.email_not_valid), Toast.LENGTH_SHORT).show();

                            } else if (activity instanceof LoginActivity) {

                                // On the login screen only a result of exactly 1 turns to page 1.
                                // Any other value, not just 0, opens registration with the
                                // address.
                                if (result == 1) {
                                    ((LoginActivity) activity).turnThePage(1);
                                } else {
                                    // LoginActivity stays below, so the register screen's back
                                    // returns to it.
                                    Intent intent = new Intent(activity, RegisterActivity.class);
                                    intent.putExtra("email", email);
                                    activity.startActivity(intent);
                                }

                            } else if (activity instanceof RegisterActivity) {

                                // Here only exactly 0 moves on; 1, or any other value, shows the
                                // already-registered toast.
                                if (result == 0) {
                                    ((RegisterActivity) activity).turnThePage(1);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.email_already_registered), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    });

                } catch (Exception e) {
                    // This is reached before any result runnable was posted, so the user sees this
                    // one toast and no page change.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.lack_of_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {

                    // Posted after the result runnable, so the indicator closes after the page
                    // change or the toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });

                }
            }
        };

        // The address is sent as it was given, with no trimming or lower-casing here.
        FormBody formBody = new FormBody.Builder().add("email", email).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

    /**
     * Must run on the UI thread.
     */
    private void dismissProgress() {
        // On the login screen the login counter is cleared before the indicator is dismissed,
        // after every outcome, a failed request included.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).clearLoginCounter();
            ((LoginActivity) activity).dismissProgres();
        }

        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).dismissProgres();
    }

}
