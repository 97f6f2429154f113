/*
 * Registration happens in two steps that share one progress indicator. The constructor shows the
 * indicator on the host screen and builds the HTTP client, then register() posts the form from
 * OkHttp's thread. Each outcome is handed to the UI thread. On success the same e-mail and
 * password start a LoginManager, which takes over the indicator; a refusal, an unreadable reply or
 * a failed connection shows a toast and hides it. register() must follow the constructor, because
 * the constructor shows the indicator that the callbacks hide.
 */
package com.cylanor.client.rest;

import android.app.Activity;
import android.widget.Toast;

import com.cylanor.client.R;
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
 * Creates the account (form fields email, password, phone, code, name, surname and marketing
 * "true"/"false") and then logs in with the same e-mail and password through LoginManager, which
 * opens MainActivity and finishes RegisterActivity.
 */
public class RegisterManager {

    private OkHttpClient client = null;

    /**
     * smsCode is sent under the form name "code"; the other values go under their own names.
     */
    private String email, password, phone, smsCode, name, surname;

    private boolean marketingAllowed;

    private String url;

    private Activity activity;

    /**
     * Set on the UI thread when the login has started, so that the login's progress indicator is
     * not dismissed at the end of this request.
     */
    private boolean loggingIn = false;

    /**
     * Only a RegisterActivity host gets a progress indicator; with any other Activity the request
     * runs without one and dismissProgress does nothing.
     */
    public RegisterManager(Activity activity, String email, String password, String phone, String smsCode, String name, String surname, boolean marketingAllowed) {

        this.activity = activity;

        this.email = email;
        this.password = password;
        this.phone = phone;
        this.smsCode = smsCode;
        this.name = name;
        this.surname = surname;
        this.marketingAllowed = marketingAllowed;

        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).initProgress();

        url = ConstMain.registerURL;

        // A URL containing "https" makes getHttpClient use the platform trust store and add
        // ConstMain.SSL_TIMEOUT_IN_SECONDS to the connect timeout; any other URL gets only
        // ConstMain.REST_TIMEOUT_IN_SECONDS.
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
     * Posts the registration asynchronously. A refusal shows the backend's message when it sends
     * one.
     */
    public void register() throws IOException {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This is also reached synchronously from register() when client is null, because
                // Utils.enqueue then calls onFailure itself; runOnUiThread runs the toast at once
                // when already on the UI thread, and otherwise posts it.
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

                    // Parsing runs on OkHttp's thread. A body that is not JSON, or that lacks
                    // "success", throws into the catch below, which shows lack_of_data instead.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    final boolean success = jsonObject.getBoolean("success");
                    // optString gives "" when "message" is missing, and the refusal branch reads
                    // "" as "use the local text".
                    final String message = jsonObject.optString("message", "");

                    // This is posted before the finally block's runnable, so on the UI thread
                    // loggingIn is already true when that runnable checks it, and the indicator
                    // stays up for the login.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (success) {
                                loggingIn = true;
                                LoginManager loginManager = new LoginManager(activity, email, password);
                                try {
                                    loginManager.login();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Clearing the flag lets the finally runnable hide the
                                    // indicator, since no login answer will come to hide it.
                                    loggingIn = false;
                                }
                            } else {
                                // For example, {"success":false} shows the registration_failed
                                // text, while a reply that also carries a non-empty "message"
                                // shows that text as sent.
                                Toast.makeText(activity, message.isEmpty() ? activity.getString(R.string.registration_failed) : message, Toast.LENGTH_SHORT).show();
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
                    // Runs after the result runnable above; once the login has started, its own
                    // answer dismisses the indicator.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!loggingIn)
                                dismissProgress();
                        }
                    });
                }
            }
        };

        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("phone", phone)
                .add("code", smsCode)
                .add("name", name)
                .add("surname", surname)
                .add("marketing", String.valueOf(marketingAllowed))
                .build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        // This returns at once and the result arrives through callback; none of these lines throws
        // the IOException the signature declares.
        Utils.enqueue(client, request, callback);

    }

    /**
     * Must run on the UI thread.
     */
    private void dismissProgress() {
        // The cast is guarded because the constructor accepts any Activity.
        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).dismissProgres();
    }

}
