/*
 * Requests a registration SMS code for a phone number on behalf of RegisterActivity. The
 * constructor saves the number and the resend flag, starts the indicator and builds the HTTP
 * client. generateSMS() posts them once and reacts to the reply in an OkHttp callback. The
 * callback posts all of its UI work to the activity's UI thread and ends with the indicator
 * dismissed in every outcome, whether the request failed, the body was unreadable or a reply was
 * handled.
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
 * Asks the backend to send a registration code by SMS to the phone (form fields phone and resend
 * "true"/"false"). The first send moves RegisterActivity to the code page; every successful send
 * shows the "send a new code" button there.
 */
public class GenerateSMSManager {

    private OkHttpClient client = null;

    private String phone;

    /**
     * Sets both the posted resend field and whether a success turns the page.
     */
    private boolean resend;

    private String url;

    private Activity activity;

    /**
     * @param phone  dialling prefix and number without separator, e.g. "49151..."
     * @param resend true when the user asks again from the code page
     */
    public GenerateSMSManager(Activity activity, String phone, boolean resend) {

        this.activity = activity;

        this.phone = phone;
        this.resend = resend;

        // With any other activity no indicator is shown, and a success shows only the toast.
        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).initProgress();

        url = ConstMain.generateSMSURL;

        // True whenever the URL contains "https"; it is handed to getHttpClient as its first
        // argument.
        boolean autocheck = url.contains("https");

        // Failures are printed and the client is left null; the constructor itself does not throw.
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
     * Posts the request asynchronously. A refusal shows the backend's message when it sends one
     * (invalid number, number already registered, too many codes).
     */
    public void generateSMS() throws IOException {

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

                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    final boolean success = jsonObject.getBoolean("success");
                    // optString keeps a missing message from throwing, so only a missing or
                    // non-boolean success ends up in the catch.
                    final String message = jsonObject.optString("message", "");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (success) {
                                Toast.makeText(activity, activity.getString(R.string.sms_code_sended), Toast.LENGTH_SHORT).show();
                                if (activity instanceof RegisterActivity) {
                                    // A resend keeps the user on the code page, so the page turn
                                    // is skipped. For example, resend true with success true shows
                                    // the toast and the button only.
                                    if (!resend)
                                        ((RegisterActivity) activity).turnThePage(1);
                                    ((RegisterActivity) activity).showRequestNextCode(true);
                                }
                            } else {
                                // {"success":false} gives the generic invalid-number text, while
                                // {"success":false,"message":"..."} shows the backend's text as
                                // sent.
                                Toast.makeText(activity, message.isEmpty() ? activity.getString(R.string.phone_not_valid) : message, Toast.LENGTH_SHORT).show();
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
                    // This is posted after the result runnable, so the indicator closes after the
                    // toast or page change has been applied.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                }
            }
        };

        // String.valueOf turns the flag into exactly "true" or "false".
        FormBody formBody = new FormBody.Builder().add("phone", phone).add("resend", String.valueOf(resend)).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);

    }

    /**
     * Must run on the UI thread.
     */
    private void dismissProgress() {
        // On any activity other than RegisterActivity there is nothing to dismiss.
        if (activity instanceof RegisterActivity)
            ((RegisterActivity) activity).dismissProgres();
    }

}
