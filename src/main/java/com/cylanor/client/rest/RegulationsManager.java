/*
 * Regulation texts are loaded for the app's current language and delivered to whichever of three
 * screens hosts the request. The constructor only builds the HTTP client. regulations() posts the
 * language code, parses the reply into Regulation objects on OkHttp's thread, and passes the list
 * to the host's setRegulations on the UI thread. A failed connection, a refusal or an unreadable
 * reply each end in a toast, and setRegulations is then not called.
 */
package com.cylanor.client.rest;

import android.app.Activity;
import android.widget.Toast;

import com.cylanor.client.R;
import com.cylanor.client.activities.PrivacyActivity;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.activities.RegulationsActivity;
import com.cylanor.client.models.Regulation;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;
import com.cylanor.client.utils.WhistleParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the terms and the privacy policy (form field lang; reply key regulations, an array of
 * {description, html}) and hands them to the host's setRegulations: RegisterActivity,
 * PrivacyActivity or RegulationsActivity. No progress indicator is shown.
 */
public class RegulationsManager {

    private OkHttpClient client = null;

    private String url;

    private Activity activity;

    /**
     * The constructor touches no view; it only stores the activity and builds the client for
     * ConstMain.regulationsURL.
     */
    public RegulationsManager(Activity activity) {

        this.activity = activity;

        url = ConstMain.regulationsURL;

        // An "https" URL gets the platform trust store and a longer connect timeout from
        // getHttpClient; any other URL gets plain timeouts.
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
     * Asks for the texts in the current locale's language, the language the app's own texts are
     * shown in.
     */
    public void regulations() throws IOException {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With no indicator to hide, a failed connection, or a null client that
                // Utils.enqueue turns into this call, only shows the connection_error toast.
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

                    // A body that is not JSON, or that has no "success", throws here and ends in
                    // the lack_of_data toast.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    final boolean success = jsonObject.getBoolean("success");

                    if (success) {

                        // Parsing happens before the switch of threads, so a missing "regulations"
                        // array or a parse error throws here and takes the lack_of_data path
                        // instead of reaching the UI.
                        final ArrayList<Regulation> regulations = WhistleParser.getRegulations(jsonObject.getJSONArray("regulations"));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // There are three independent checks, so a host of any other class
                                // receives nothing, and the list is handed over only on the UI
                                // thread.
                                if (activity instanceof RegisterActivity)
                                    ((RegisterActivity) activity).setRegulations(regulations);

                                if (activity instanceof PrivacyActivity)
                                    ((PrivacyActivity) activity).setRegulations(regulations);

                                if (activity instanceof RegulationsActivity)
                                    ((RegulationsActivity) activity).setRegulations(regulations);
                            }
                        });

                    } else {
                        // A false "success" means the backend refused. It shows
                        // wrong_respons_from_server, a different toast from the lack_of_data shown
                        // for an unreadable reply.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.wrong_respons_from_server), Toast.LENGTH_SHORT).show();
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

        // Locale.getDefault() follows Utils.updateLanguage, which sets it from the stored app
        // language. For example, after changeLanguage(activity, "de") the field is lang=de; with
        // no stored language it is the device's language code.
        FormBody formBody = new FormBody.Builder().add("lang", Locale.getDefault().getLanguage()).build();

        Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        // This returns at once; a null client makes Utils.enqueue call onFailure directly on this
        // thread.
        Utils.enqueue(client, request, callback);

    }

}
