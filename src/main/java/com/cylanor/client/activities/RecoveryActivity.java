/*
 * Runs a two-page password recovery flow inside a pager that cannot be swiped. Page 0 checks the
 * code in Recovery1Fragment and, using the hash from the launching intent, starts
 * CheckHashAndCodeManager. Page 1 validates the new password in Recovery2Fragment and starts
 * RecoveryUpdateManager with the code, email, hash and password. The RecoveryCommunication getters
 * and setters keep this state in the activity. Pages change through next(), back(), the back key
 * and turnThePage. The network and Wi-Fi permissions are checked on every resume and after any
 * activity result, and a denial in the permission result ends the activity.
 */
package com.cylanor.client.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.adapters.RecoveryAdapter;
import com.cylanor.client.components.CustomViewPager;
import com.cylanor.client.components.ProgressFragmentDialog;
import com.cylanor.client.fragments.Recovery1Fragment;
import com.cylanor.client.fragments.Recovery2Fragment;
import com.cylanor.client.fragments.Register3Fragment;
import com.cylanor.client.interfaces.RecoveryCommunication;
import com.cylanor.client.rest.CheckHashAndCodeManager;
import com.cylanor.client.rest.RecoveryUpdateManager;
import com.cylanor.client.utils.ConstMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoveryActivity extends AppCompatActivity implements RecoveryCommunication {

    /**
     * This must stay a compile-time constant because onRequestPermissionsResult uses it as a case
     * label.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = ConstMain.REQUEST_CODE_ASK_PERMISSIONS;
    private RecoveryAdapter recoveryAdapter;

    //components
    @BindView(R.id.vpFragments)
    public CustomViewPager vpFragments;
    @BindView(R.id.btnBack)
    public Button btnBack;
    @BindView(R.id.btnNext)
    public Button btnNext;
    @BindView(R.id.vSeparator)
    public View vSeparator;

    private ProgressFragmentDialog progressFragmentDialog;

    //data
    private String hash;
    private String email;
    private String password;
    private String passwordConfirm;
    private String code;

    private void getPermission() {
        //permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeed = new ArrayList<>();
            final List<String> permissionsList = new ArrayList<>();
            if (!addPermission(permissionsList, Manifest.permission.INTERNET))
                permissionsNeed.add("Internet");
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE))
                permissionsNeed.add("Access Network State");
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE))
                permissionsNeed.add("Access WIFI state");
            // Traced cases: if a missing permission has no rationale to show, the request is made
            // and refreshAll is skipped. If every missing permission has a rationale, refreshAll
            // runs first and then the request is made. With nothing missing, only refreshAll runs.
            if (permissionsList.size() > 0) {
                if (permissionsNeed.size() > 0) {
                    // Need Rationale
                    String message = getString(R.string.need_permission_for) + " " + permissionsNeed.get(0);
                    for (int i = 1; i < permissionsNeed.size(); i++)
                        message = message + ", " + permissionsNeed.get(i);
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }
                //next permy
                refreshAll();
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
            //refresh
            refreshAll();
        } else {
            //refresh
            refreshAll();
        }
    }

    private void refreshAll() {
    }

    /**
     * A permission that is not granted is added to permissionsList whatever this returns. It
     * returns false only when that permission should get no rationale. A granted permission
     * returns true and is not added.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The map starts with all three permissions marked granted, so a permission absent
                // from the returned arrays counts as granted. Example: if only ACCESS_WIFI_STATE
                // was requested and denied, INTERNET and network state stay granted but Wi-Fi is
                // denied, so the toast shows and the activity finishes. Empty result arrays pass
                // the check.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);
                // Check that all permissions are granted
                if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                    refreshAll();
                } else {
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
        // Returning from any started activity re-runs the permission check, whatever the request
        // or result code.
        getPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_recovery);
        Bundle bundle = getIntent().getExtras();
        // email and hash come only from the launching intent. Without email, page 0's next() does
        // nothing. Without hash, the code is checked but no request is made.
        if(bundle != null) {
            email = bundle.getString("email");
            hash = bundle.getString("hash");
        }
        ButterKnife.bind(this);
        loadComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is hidden when the activity pauses; initProgress creates or shows it
        // again when called.
        dismissProgres();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPermission();
    }

    private void loadComponents() {
        recoveryAdapter = new RecoveryAdapter(this, getSupportFragmentManager());
        vpFragments.setAdapter(recoveryAdapter);
        // Swiping is off, so pages change only through setCurrentItem calls in back(),
        // onBackPressed and turnThePage.
        vpFragments.setPagingEnabled(false);
        vpFragments.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 are handled. On page 1 the separator is hidden and
                // btnNext keeps its visibility but is relabelled Finish. Returning to page 0
                // restores the separator and the Next label.
                if(position == 0) {
                    //back show
                    btnBack.setVisibility(View.VISIBLE);
                    //separator show
                    vSeparator.setVisibility(View.VISIBLE);
                    //next show
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText(getString(R.string.next));
                } else if(position == 1) {
                    //back show
                    btnBack.setVisibility(View.VISIBLE);
                    //separator hide
                    vSeparator.setVisibility(View.GONE);
                    //next button as finish
                    btnNext.setText(getString(R.string.finish));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.btnBack)
    public void back() {
        // The button only moves from page 1 to page 0 and does nothing on page 0. The back key is
        // different: on page 0 it leaves for the login screen.
        if(vpFragments.getCurrentItem() == 1) {
            vpFragments.setCurrentItem(0);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private void backToLogin() {
        //remove activities from stack
        Intent backToLogin = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity in the task to the front and
        // removes the activities above it, instead of stacking a new copy. finish() then ends this
        // activity as well.
        backToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(backToLogin);
        //finish
        finish();
    }

    @Override
    public void onBackPressed() {
        //prev page
        if(vpFragments.getCurrentItem() > 0) {
            //back
            vpFragments.setCurrentItem(vpFragments.getCurrentItem() - 1);
        } else {
            //back to Login Scren
            backToLogin();
        }
    }

    @OnClick(R.id.btnNext)
    public void next() {
        // Page 0 goes on only when its fragment is registered in the adapter, email is set and
        // checkCode() returns true. The hash is then sent with this.code, which holds whatever
        // setCode last stored, or null if setCode was never called.
        if(vpFragments.getCurrentItem() == 0) {
            //first step Recovery1Fragment
            Recovery1Fragment recovery1Fragment = (Recovery1Fragment) recoveryAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            if(recovery1Fragment != null && email != null) {
                //get Code
                boolean isCorrect = recovery1Fragment.checkCode();
                if(isCorrect) {
                    //sprawdzanie hash oraz code
                    if(hash != null) {
                        //hash
                        CheckHashAndCodeManager checkHashAndCodeManager = new CheckHashAndCodeManager(this, hash, code);
                        try {
                            checkHashAndCodeManager.check();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if(vpFragments.getCurrentItem() == 1) {
            //second step Recovery2Fragment
            Recovery2Fragment recovery2Fragment = (Recovery2Fragment) recoveryAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            if(recovery2Fragment != null) {
                //get password
                boolean isPassword = recovery2Fragment.checkPassword();
                //get confirm pass
                boolean isPasswordConfirm = recovery2Fragment.checkPasswordConfirm();

                boolean isCorrect = isPassword && isPasswordConfirm;
                if(isCorrect) {
                    //update password
                    RecoveryUpdateManager recoveryUpdateManager = new RecoveryUpdateManager(this, code, email, hash, password);
                    try {
                        recoveryUpdateManager.recovery();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //INTERFACES
    public void turnThePage(int page) {
        //change to next page
        vpFragments.setCurrentItem(vpFragments.getCurrentItem() + page);
    }

    public void initProgress() {
        // The dialog is created once and then reused. The isShowing check stops repeated calls
        // from showing it twice, and the user may cancel it.
        if (progressFragmentDialog == null) progressFragmentDialog = new ProgressFragmentDialog(this);
        if(!progressFragmentDialog.isShowing()) {
            progressFragmentDialog.setProgressMessage(this.getString(R.string.please_wait));
            progressFragmentDialog.setCancelable(true);
            progressFragmentDialog.show();
        }
    }

    public void dismissProgres() {
        // Does nothing until initProgress has created a dialog.
        if (progressFragmentDialog != null) progressFragmentDialog.dismiss();
    }

    /**
     * The fields behind these accessors are not written to the instance state. After recreation,
     * only email and hash come back, read again from the intent extras.
     */
    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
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
    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void showRequestNextCode(boolean show) {
        // Acts only when the pager is on index 2 and that page's fragment is registered; that
        // fragment is cast to Register3Fragment. Otherwise the call is ignored.
        if (vpFragments.getCurrentItem() == 2) {
            Register3Fragment fragment = (Register3Fragment) recoveryAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            if (fragment != null) {
                fragment.showRequestNextCode(show);
            }
        }
    }
}
