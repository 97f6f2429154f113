/*
 * Drives the app's account flows end to end under Robolectric, each test starting from a fresh
 * backend and going through the launcher, login, register and recovery wizards, and the map's
 * drawer, much as a user would. The Host helper launches, types into and clicks views found by id
 * name, and awaits the next activity. Backend.waitFor polls a condition until it holds,
 * Backend.code reads the verification code the backend issued for a phone or e-mail, and
 * Backend.get/post query or change backend state directly. Results are checked through Config's
 * in-memory session, the encrypted preferences, the socket singleton and the backend's session
 * list.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.viewpager.widget.ViewPager;

import com.cylanor.client.activities.LoginActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.RecoveryActivity;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs J1–J8, each run from the launcher as a user would against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The static push token is cleared before each test, so j6's check that it is non-empty
        // proves it was set during that test's own login.
        MainActivity.pushToken = "";
    }

    @Test
    public void j1_launcherShowsSplashThenLoginOrWithASavedTokenTheMap() throws Exception {
        // With no saved session the launcher ends on the login screen, shown by its e-mail field.
        Activity screen = Host.launch();
        assertTrue(screen instanceof LoginActivity);
        assertTrue(Host.hasView(screen, "etEmail"));

        // The backend is started again before saving a session, so the second launch begins from a
        // backend prepared the same way as the first.
        Backend.start();
        saveSession("demo@example.com", "demo1234");
        Activity map = Host.launch();
        assertTrue(map instanceof MainActivity);
        // On a launch with a saved token the splash view is gone from the map screen at once,
        // before any socket wait.
        assertFalse(Host.hasView(map, "rlSplashScreen"));
        Backend.waitFor("socket connected", AccountJobsTest::socketConnected);
        Backend.waitFor("connection panel hidden", () -> !Host.hasView(map, "rlConnectionPanel"));
    }

    @Test
    public void j2_logInOpensTheMapWrongPasswordAndEmptyEmailStayOnLogin() throws Exception {
        Activity login = Host.launch();
        // An empty e-mail is refused on the first page: the toast appears and the pager stays on
        // page 0.
        Host.type(login, "etEmail", "");
        Host.click(login, "btnNext");
        Backend.waitFor("e-mail toast", () -> login.getString(R.string.email_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, pager(login).getCurrentItem());

        Host.type(login, "etEmail", "demo@example.com");
        Host.click(login, "btnNext");
        Backend.waitFor("password page", () -> pager(login).getCurrentItem() == 1);
        Host.type(login, "etPassword", "wrong");
        Host.click(login, "btnLogin");
        Backend.waitFor("failure toast", () -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the screen Host follows is still this login activity and no token
        // was stored, so a failed login leaves the session empty.
        assertTrue(Host.follow() == login);
        assertTrue(Config.getToken().isEmpty());

        Host.type(login, "etPassword", "demo1234");
        Host.click(login, "btnLogin");
        Host.await(MainActivity.class);
        // A successful login finishes the login activity, so back from the map does not return to
        // it.
        assertTrue(login.isFinishing());
        assertFalse(Config.getToken().isEmpty());
        assertEquals("demo@example.com", Config.getEmail());
    }

    @Test
    public void j3_registerInFourPagesWithTheSmsCode() throws Exception {
        Activity login = Host.launch();
        Host.type(login, "etEmail", "new@example.com");
        Host.click(login, "btnNext");
        RegisterActivity register = Host.await(RegisterActivity.class);

        Host.type(register, "etName", "Anna");
        Host.type(register, "etSurname", "Berg");
        Host.type(register, "etPassword", "secret12");
        Host.type(register, "etPasswordConfirm", "secret12");
        next(register, 1);
        Host.type(register, "etPhoneNo", "15199887766");
        next(register, 2);
        // The code is read from the backend under the full number: country prefix 49 followed by
        // the typed digits.
        String code = Backend.code("4915199887766");
        // The typed code always differs from the real one: if the backend issued "1111", "2222" is
        // typed, otherwise "1111".
        Host.type(register, "etCode", code.equals("1111") ? "2222" : "1111");
        Host.click(register, "btnNext");
        Backend.waitFor("code refused", () -> register.getString(R.string.sms_code_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        // After the backend refuses the code, the wizard stays on the code page (index 2).
        assertEquals(2, pager(register).getCurrentItem());
        Host.type(register, "etCode", code);
        next(register, 3);
        Host.click(register, "tvTermsAgree");
        Host.click(register, "tvPrivacyAgree");
        Host.click(register, "btnNext");

        Host.await(MainActivity.class);
        assertEquals("new@example.com", Config.getEmail());
        assertFalse(Config.getToken().isEmpty());
    }

    @Test
    public void j4_recoverThePasswordAndLogInWithTheNewOne() throws Exception {
        Activity login = Host.launch();
        Host.type(login, "etEmail", "demo@example.com");
        Host.click(login, "btnNext");
        Backend.waitFor("password page", () -> pager(login).getCurrentItem() == 1);
        Host.click(login, "btnRecovery");
        RecoveryActivity recovery = Host.await(RecoveryActivity.class);

        Host.type(recovery, "etCode", Backend.code("demo@example.com"));
        next(recovery, 1);
        Host.type(recovery, "etPassword", "changed99");
        Host.type(recovery, "etPasswordConfirm", "changed99");
        Host.click(recovery, "btnNext");

        Host.await(MainActivity.class);
        assertFalse(Config.getToken().isEmpty());
        // The old password no longer logs in and the new one does, checked straight against the
        // backend's login endpoint.
        assertFalse(login("demo@example.com", "demo1234").getBoolean("success"));
        assertTrue(login("demo@example.com", "changed99").getBoolean("success"));
    }

    @Test
    public void j5_anExpiredTokenIsRefreshedAndTheSocketReconnects() throws Exception {
        saveSession("demo@example.com", "demo1234");
        String expired = Config.getToken();
        // The saved token is expired on the backend before launch, so the map must refresh it
        // before the socket can connect.
        Backend.post("/stub/tokens/expire", "{}");

        Activity map = Host.launch();
        assertTrue(map instanceof MainActivity);
        // Both conditions are needed: a connected socket alone could still carry the expired
        // token.
        Backend.waitFor("socket connected with a new token", () -> socketConnected() && !Config.getToken().equals(expired));
        // The refreshed token is also written to preferences in encrypted form, so a later launch
        // starts with the new token.
        assertEquals(Config.getToken(), Utils.decrypt(Utils.loadString(map, ConstMain.PREF.TOKEN)));
    }

    @Test
    public void j6_thePushTokenReachesTheBackendAfterLogin() throws Exception {
        Host.loggedIn();
        assertFalse(MainActivity.pushToken.isEmpty());
        Backend.waitFor("push token stored", () -> {
            try {
                JSONArray sessions = new JSONArray(Backend.get("/stub/sessions"));
                // Exactly one backend session must exist and carry the same push token the app
                // holds in MainActivity.pushToken.
                return sessions.length() == 1 && MainActivity.pushToken.equals(sessions.getJSONObject(0).getString("push_token"));
            } catch (Exception e) {
                // JSON errors are rethrown unchecked because the polled condition cannot throw
                // checked exceptions.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void j7_logOutFromTheDrawer() throws Exception {
        MainActivity main = Host.loggedIn();
        drawerClick(main, 0, R.string.logout);

        Activity login = Host.await(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(Config.getToken().isEmpty());
        // Log-out clears the stored token too, not only Config's in-memory copy, so a relaunch
        // would not sign back in.
        assertTrue(Utils.decrypt(Utils.loadString(login, ConstMain.PREF.TOKEN)).isEmpty());
        // The backend's session list is empty afterwards, so log-out also ended the session on the
        // server.
        assertEquals("[]", Backend.get("/stub/sessions"));
    }

    @Test
    public void j8_closeFromTheDrawerOrBackAsksThenFinishes() throws Exception {
        MainActivity main = Host.loggedIn();
        drawerClick(main, 1, R.string.close);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ask_to_quit), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the question, and the map stays open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.idle(0);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The back press builds a new dialog rather than reusing the dismissed one.
        assertNotEquals(ask, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle(0);
        assertTrue(main.isFinishing());
    }

    private static ViewPager pager(Activity screen) {
        return Host.view(screen, "vpFragments");
    }

    /** Clicks Next and waits for the wizard to reach the page. */
    private static void next(Activity screen, int page) {
        Host.click(screen, "btnNext");
        Backend.waitFor("page " + page, () -> pager(screen).getCurrentItem() == page);
    }

    /** Opens the drawer with the menu button and taps the entry of its lower list that shows this label. */
    private static void drawerClick(MainActivity main, int position, int label) {
        // the drawer's slide runs on draw, which Robolectric does not do: its start is what shows
        int[] state = {DrawerLayout.STATE_IDLE};
        // The listener records the latest drawer state, so the test can see that the menu button
        // started the drawer opening.
        main.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        Host.click(main, "fabMenu");
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        ExpandableListView elv2 = Host.view(main, "elv2");
        // The group row is built straight from the adapter with no convertView; it is used both to
        // check the label and as the clicked view.
        View row = elv2.getExpandableListAdapter().getGroupView(position, false, null, elv2);
        assertEquals(main.getString(label), ((TextView) row.findViewById(R.id.tvItemTitle)).getText().toString());
        // Callers pass position 0 for log-out and 1 for close; the label check above fails first
        // if the order of the entries changes.
        elv2.performItemClick(row, position, elv2.getItemIdAtPosition(position));
        // Pending work is run before returning, so callers see the click's effects, such as a
        // dialog or a new activity.
        Backend.idle(0);
    }

    private static boolean socketConnected() {
        // A socket that does not exist yet counts as not connected, so the check is safe to poll
        // before the socket is created.
        return SocketManager.getInstance(null).getSocket() != null && SocketManager.getInstance(null).getSocket().connected();
    }

    private static JSONObject login(String email, String password) throws Exception {
        return Backend.post("/client/loginClient", new JSONObject().put("email", email).put("password", password).toString());
    }

    /** A session kept from an earlier run of the app: the backend's login answer stored as the app stores it. */
    private static void saveSession(String email, String password) throws Exception {
        JSONObject answer = login(email, password);
        // getString throws when the token is missing, so a login answer without a token fails
        // setup here.
        assertNotNull(answer.getString("token"));
        // The backend's fields go into setAuth in the order it takes them; the flags are read with
        // getInt, so a missing or non-numeric flag fails setup.
        Config.setAuth(RuntimeEnvironment.getApplication(), email, answer.getInt("prebookings_allowed"), answer.getString("token"),
                answer.getString("refresh_token"), answer.getInt("customerID"), answer.getString("customerHash"),
                answer.getInt("credit_cards_allowed"), answer.getString("waluta"), answer.getInt("destination_required"),
                answer.getString("default_vehicle_type"), answer.getInt("vouchers_enabled"));
    }
}
