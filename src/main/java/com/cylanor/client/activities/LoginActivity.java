package com.cylanor.client.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylanor.client.R;
import com.cylanor.client.adapters.LoginAdapter;
import com.cylanor.client.components.CustomViewPager;
import com.cylanor.client.components.ProgressFragmentDialog;
import com.cylanor.client.interfaces.LoginCommunication;
import com.cylanor.client.rest.LoginManager;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Two-page login: page 0 (Login1Fragment) takes the e-mail and asks CheckEmailManager whether it
 * has an account, page 1 (Login2Fragment) takes the password and logs in through LoginManager or
 * starts the password recovery. The pages read and write the values through LoginCommunication.
 */
public class LoginActivity extends AppCompatActivity implements LoginCommunication {

    @BindView(R.id.vpFragments)
    public CustomViewPager vpFragments;

    private LoginAdapter loginAdapter;

    private ProgressFragmentDialog progressFragmentDialog;

    /**
     * Hides the progress dialog when no answer has ended a request within this time.
     */
    private static final long LOGIN_COUNTER_MILLIS = 20000;
    private CountDownTimer loginCounter;

    private String email = "";
    private String password = "";

    private final int REQUEST_CODE_ASK_PERMISSIONS = ConstMain.REQUEST_CODE_ASK_PERMISSIONS;

    /**
     * Asks on API 23 and above for any of the three network permissions not yet granted, as
     * RegisterActivity and RecoveryActivity do. Below 23 they are granted at install.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            addPermission(permissionsList, Manifest.permission.INTERNET);
            addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE);
            addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE);
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    private void addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Permissions left out of the result count as granted; any reported denial shows
                // a message and closes the screen.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.some_permissions_are_not_available), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        loadComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgres();
    }

    @Override
    protected void onDestroy() {
        clearLoginCounter();
        super.onDestroy();
    }

    private void loadComponents() {
        loginAdapter = new LoginAdapter(this, getSupportFragmentManager());
        vpFragments.setAdapter(loginAdapter);
        // Swiping is off: the password page is reached only through CheckEmailManager.
        vpFragments.setPagingEnabled(false);
    }

    /**
     * The system back key returns from the password page to the e-mail page, and leaves the
     * screen from the e-mail page.
     */
    @Override
    public void onBackPressed() {
        if (vpFragments.getCurrentItem() > 0) {
            back();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The offset is relative to the current page; CheckEmailManager turns 1 page forward when the
     * e-mail has an account.
     */
    public void turnThePage(int addToPage) {
        vpFragments.setCurrentItem(vpFragments.getCurrentItem() + addToPage);
    }

    /**
     * Shows the progress dialog (one instance, never stacked) and starts the counter that hides it
     * if no answer ends the request in time.
     */
    public void initProgress() {
        if (progressFragmentDialog == null) {
            progressFragmentDialog = new ProgressFragmentDialog(this);
        }
        if (!progressFragmentDialog.isShowing()) {
            progressFragmentDialog.setProgressMessage(getString(R.string.please_wait));
            progressFragmentDialog.setCancelable(true);
            progressFragmentDialog.show();
        }
        clearLoginCounter();
        loginCounter = new CountDownTimer(LOGIN_COUNTER_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loginCounter = null;
                dismissProgres();
            }
        }.start();
    }

    public void dismissProgres() {
        if (progressFragmentDialog != null) {
            progressFragmentDialog.dismiss();
        }
    }

    /**
     * Stops the counter started by initProgress; called when a request has its answer.
     */
    public void clearLoginCounter() {
        if (loginCounter != null) {
            loginCounter.cancel();
            loginCounter = null;
        }
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Logs in with the stored e-mail and password; LoginManager opens MainActivity and finishes
     * this screen on success.
     */
    @Override
    public void next() {
        LoginManager loginManager = new LoginManager(this, email, password);
        try {
            loginManager.login();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back() {
        vpFragments.setCurrentItem(0);
    }

    /**
     * Asks the backend (ConstMain.recoveryURL, form field email) to e-mail a code for the stored
     * e-mail. Its answer carries the hash that, with the e-mail, RecoveryActivity needs to check
     * the code and change the password. This screen stays below RecoveryActivity.
     */
    @Override
    public void recovery() {
        initProgress();

        OkHttpClient client = null;
        try {
            client = Utils.getHttpClient(ConstMain.recoveryURL.contains("https"), true, this);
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

        final String recoveryEmail = email;

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        clearLoginCounter();
                        dismissProgres();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    final boolean success = jsonObject.getBoolean("success");
                    final String hash = jsonObject.optString("hash", "");
                    final String message = jsonObject.optString("message", "");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success && !hash.isEmpty()) {
                                Toast.makeText(LoginActivity.this, getString(R.string.recovery_code_sent), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LoginActivity.this, RecoveryActivity.class);
                                intent.putExtra("email", recoveryEmail);
                                intent.putExtra("hash", hash);
                                startActivity(intent);
                            } else {
                                Toast.makeText(LoginActivity.this, message.isEmpty() ? getString(R.string.recovery_failed) : message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, getString(R.string.lack_of_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearLoginCounter();
                            dismissProgres();
                        }
                    });
                }
            }
        };

        FormBody formBody = new FormBody.Builder().add("email", recoveryEmail).build();
        Request request = new Request.Builder().url(ConstMain.recoveryURL).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded; " + "Charset=UTF-8").build();
        Utils.enqueue(client, request, callback);
    }
}
