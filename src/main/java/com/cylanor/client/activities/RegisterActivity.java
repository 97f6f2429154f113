/*
 * Runs a paged sign-up wizard whose pages 0 to 3 are handled here, with swipe paging turned off.
 * Pages change only through the Back and Next buttons, the back key and turnThePage. Values
 * entered on the pages are kept in this activity's fields through the RegisterCommunication
 * setters. next() validates the current page and then starts the matching request: email check,
 * SMS generation, phone and code check, or final registration. The activity also checks network
 * permissions on every resume, manages one progress dialog, and holds the regulations list handed
 * to setRegulations.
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
import com.cylanor.client.adapters.RegisterAdapter;
import com.cylanor.client.components.CustomViewPager;
import com.cylanor.client.components.ProgressFragmentDialog;
import com.cylanor.client.fragments.Register1Fragment;
import com.cylanor.client.fragments.Register2Fragment;
import com.cylanor.client.fragments.Register3Fragment;
import com.cylanor.client.fragments.Register4Fragment;
import com.cylanor.client.interfaces.RegisterCommunication;
import com.cylanor.client.models.Regulation;
import com.cylanor.client.rest.CheckEmailManager;
import com.cylanor.client.rest.CheckPhoneAndCodeManager;
import com.cylanor.client.rest.GenerateSMSManager;
import com.cylanor.client.rest.RegisterManager;
import com.cylanor.client.rest.RegulationsManager;
import com.cylanor.client.utils.Const;
import com.cylanor.client.utils.ConstMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity implements RegisterCommunication {

    @BindView(R.id.vpFragments)
    public CustomViewPager vpFragments;

    @BindView(R.id.btnBack)
    public Button btnBack;

    @BindView(R.id.btnNext)
    public Button btnNext;

    @BindView(R.id.vSeparator)
    public View vSeparator;

    private RegisterAdapter registerAdapter;

    /**
     * These form values are collected across the pages. back() resets the code, and the last page
     * sends them all together in the registration request.
     */
    private String name;
    private String surname;
    private String email;
    private String code;
    private String password;
    private String passwordConfirm;
    private String phoneNo;
    /**
     * Starts at Const.PHONE_PRE_NO. It is joined to phoneNo with no separator for the SMS, code
     * check and registration requests.
     */
    private String phonePreNo = Const.PHONE_PRE_NO;

    /**
     * One dialog instance, shared and reused by initProgress and dismissProgres.
     */
    private ProgressFragmentDialog progressFragmentDialog;

    public RegisterActivity() {
    }

    /**
     * On API 23 and later, gathers the network permissions that are not yet granted and requests
     * them in one call. Below API 23, refreshAll runs directly. Both request branches ask for the
     * same list. The second branch is taken when every missing permission should show a rationale,
     * and it also calls refreshAll before requesting.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.INTERNET))
                permissionsNeeded.add("Internet");
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE))
                permissionsNeeded.add("Access Network State");

            if (!addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE))
                permissionsNeeded.add("Access WIFI state");

            // An empty list means all three permissions are already granted, so only refreshAll
            // runs.
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    String message = getString(R.string.need_permission_for) + " " + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++)
                        message = message + ", " + permissionsNeeded.get(i);
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }
                refreshAll();
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
            refreshAll();

        } else {
            refreshAll();
        }
    }

    private void refreshAll() {

    }

    /**
     * Adds the permission to the list only when it is not granted, then returns whether a
     * rationale should be shown for it. A granted permission returns true and leaves the list
     * alone, so false means the permission is missing and has no rationale.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // All three start as granted, so a permission left out of this request because it
                // was already granted still passes. The loop then overwrites only the entries the
                // system answered for. For example, if only ACCESS_WIFI_STATE was requested and
                // then denied, its entry becomes PERMISSION_DENIED and the activity shows a toast
                // and finishes. An empty result array leaves all three granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.INTERNET)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_NETWORK_STATE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_WIFI_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    refreshAll();
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.some_permissions_are_not_available), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * This works as a case label only because it is final and set from a compile-time constant.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = ConstMain.REQUEST_CODE_ASK_PERMISSIONS;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs the permission check again whenever a started activity returns here.
        getPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_register);

        // An email in the extras prefills the form. Without extras, email stays null until a page
        // sets it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            email = bundle.getString("email");
        }
        ButterKnife.bind(this);

        loadComponents();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress dialog when the activity is paused. The instance is kept so it can be
        // shown again.
        dismissProgres();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission check runs on every resume, not only the first.
        getPermission();
    }

    private void loadComponents() {
        regulations();
        registerAdapter = new RegisterAdapter(this, getSupportFragmentManager());
        vpFragments.setAdapter(registerAdapter);
        // With paging disabled the user cannot swipe past a page, so each page's Next validation
        // cannot be skipped.
        vpFragments.setPagingEnabled(false);
        vpFragments.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Back is visible on every page, and the separator shows only on page 0. Page 3
                // relabels Next as finish but does not set its visibility, so it keeps the visible
                // state left by page 2.
                if (position == 0) {
                    btnBack.setVisibility(View.VISIBLE);
                    vSeparator.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText(getString(R.string.next));
                } else if (position == 1) {
                    btnBack.setVisibility(View.VISIBLE);
                    vSeparator.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText(getString(R.string.next));
                } else if (position == 2) {
                    btnBack.setVisibility(View.VISIBLE);
                    vSeparator.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText(getString(R.string.next));
                } else if (position == 3) {
                    btnBack.setVisibility(View.VISIBLE);
                    vSeparator.setVisibility(View.GONE);
                    btnNext.setText(getString(R.string.finish));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void regulations() {
        RegulationsManager regulationsManager = new RegulationsManager(this);
        try {
            regulationsManager.regulations();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnBack)
    public void back() {
        // On the first page, Back leaves the wizard for the login screen.
        if (vpFragments.getCurrentItem() == 0) {
            backToLogin();
        } else if (vpFragments.getCurrentItem() == 2) {
            // Leaving the code page clears both the stored code and the fragment's code field.
            // This way a code typed for one phone number is not sent again after the user goes
            // back to change the number.
            setCode("");
            Register3Fragment register3Fragment = (Register3Fragment) registerAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            if (register3Fragment != null) {
                register3Fragment.setSmsCode("");
            }
            vpFragments.setCurrentItem(vpFragments.getCurrentItem() - 1);
        } else {
            vpFragments.setCurrentItem(vpFragments.getCurrentItem() - 1);
        }
    }

    private void backToLogin() {
        // CLEAR_TOP together with SINGLE_TOP returns to an existing LoginActivity in the task
        // instead of stacking a new one. finish then removes this screen.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Steps back one page but does not clear the SMS code, unlike the Back button on page 2.
        if (vpFragments.getCurrentItem() > 0) {
            vpFragments.setCurrentItem(vpFragments.getCurrentItem() - 1);
        } else {
            backToLogin();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @OnClick(R.id.btnNext)
    public void next() {
        // The last page is tested first. With four pages, getCount() - 1 is 3, so page 3 submits
        // the registration with every stored value.
        if (vpFragments.getCurrentItem() == registerAdapter.getCount() - 1) {
            Register4Fragment register4Fragment = (Register4Fragment) registerAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            // Registration is sent only when the fragment exists and its agreement check passes.
            if (register4Fragment != null && register4Fragment.checkAgreeConfirm()) {
                RegisterManager registerManager = new RegisterManager(RegisterActivity.this, email, password, phonePreNo + phoneNo, code, name, surname, marketingAllowed);
                try {
                    registerManager.register();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (vpFragments.getCurrentItem() == 0) {

            Register1Fragment register1Fragment = (Register1Fragment) registerAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            // The checks short-circuit from left to right, so each one runs only after the earlier
            // ones pass; after that, the email is checked with the server. next() never changes
            // the page itself; turnThePage does that.
            if (register1Fragment != null && (register1Fragment.checkMarketingAllowed() && register1Fragment.checkName() && register1Fragment.checkSurname() && register1Fragment.checkPassword() && register1Fragment.checkPasswordConfirm())) {
                CheckEmailManager checkEmailManager = new CheckEmailManager(RegisterActivity.this, email);
                try {
                    checkEmailManager.check();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (vpFragments.getCurrentItem() == 1) {
            Register2Fragment register2Fragment = (Register2Fragment) registerAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            // Once both phone parts pass their checks, an SMS code is requested for the joined
            // number.
            if (register2Fragment != null && (register2Fragment.checkPhoneNo() && register2Fragment.checkPhonePreNo())) {
                GenerateSMSManager generateSMSManager = new GenerateSMSManager(RegisterActivity.this, phonePreNo + phoneNo, false);
                try {
                    generateSMSManager.generateSMS();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (vpFragments.getCurrentItem() == 2) {
            Register3Fragment register3Fragment = (Register3Fragment) registerAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            // The null checks are needed because setPhonePreNo and setPhoneNo accept any value,
            // and both parts are joined into the number sent with the stored code.
            if (register3Fragment != null && phonePreNo != null && phoneNo != null && register3Fragment.checkCode()) {
                CheckPhoneAndCodeManager checkPhoneAndCodeManager = new CheckPhoneAndCodeManager(RegisterActivity.this, phonePreNo + phoneNo, code);
                try {
                    checkPhoneAndCodeManager.check();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves by a relative offset. For example, 1 from page 1 goes to page 2, and a negative offset
     * moves back.
     */
    public void turnThePage(int addToPage) {
        vpFragments.setCurrentItem(vpFragments.getCurrentItem() + addToPage);
    }

    /**
     * Creates the dialog once and shows it only if it is not already showing, so repeated calls
     * leave a single dialog up. Because it is cancelable, the user can close it.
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
    }

    /**
     * Does nothing before the first initProgress call.
     */
    public void dismissProgres() {
        if (progressFragmentDialog != null) {
            progressFragmentDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * False until a page sets it. It is passed as the last argument of the registration request.
     */
    private boolean marketingAllowed = false;

    @Override
    public boolean isMarketingAllowed() {
        return marketingAllowed;
    }

    @Override
    public void setMarketingAllowed(boolean marketingAllowed) {
        this.marketingAllowed = marketingAllowed;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSurname(String surname) {
        this.surname = surname;
    }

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
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    @Override
    public void setPhonePreNo(String phonePreNo) {
        this.phonePreNo = phonePreNo;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSurname() {
        return surname;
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
    public String getPhoneNo() {
        return phoneNo;
    }

    @Override
    public String getPhonePreNo() {
        return phonePreNo;
    }

    @Override
    public String getCode() {
        return code;
    }

    /**
     * Ignored unless the code page, page 2, is current and its fragment is registered.
     */
    public void showRequestNextCode(boolean show) {
        if (vpFragments.getCurrentItem() == 2) {
            Register3Fragment register3Fragment = (Register3Fragment) registerAdapter.getRegisteredFragment(vpFragments.getCurrentItem());
            if (register3Fragment != null)
                register3Fragment.showRequestNextCode(show);
        }
    }

    /**
     * Starts empty, so getRegulations returns a list even before any result has been set.
     */
    private ArrayList<Regulation> regulations = new ArrayList<>();

    @Override
    public void setRegulations(ArrayList<Regulation> regulations) {
        this.regulations = regulations;
    }

    @Override
    public ArrayList<Regulation> getRegulations() {
        return regulations;
    }
}
