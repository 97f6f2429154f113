/*
 * Tests the rules beneath the account flows: how Config stores the session encrypted in
 * preferences and reads it back in init, how the login screen treats incomplete backend answers,
 * and what each register and recovery wizard page refuses. Config.init is called after each change
 * to prove what survives a reload rather than what is only in memory. The login answer test points
 * ConstMain.loginURL at a local HttpServer whose reply is swapped between rounds. The wizard tests
 * build the activities directly with their intent extras and step page by page through the refused
 * and next helpers.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.cylanor.client.activities.LoginActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.RecoveryActivity;
import com.cylanor.client.activities.RegisterActivity;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Rules the account jobs rest on: Config persistence, LoginManager's answer handling, the wizard pages' checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Config is loaded from the empty preferences of a fresh application, so each test starts
        // signed out.
        Config.init(app);
    }

    @Test
    public void configIsStoredEncodedAndReadBackByInit() {
        Config.setAuth(app, "a@example.com", 1, "tok", "ref", 7, "hash", 1, "EUR", 1, "VA", 1);
        String raw = Utils.loadString(app, ConstMain.PREF.TOKEN);
        // The stored token differs from the plain value and decrypts back to it, so preferences
        // never hold the token as typed.
        assertNotEquals("tok", raw);
        assertEquals("tok", Utils.decrypt(raw));

        // memory-only setters (the socket's login parameters) are lost; init restores what was stored
        Config.setCurrency("PLN");
        Config.setPrebookingsAllowed(0);
        Config.setCreditCardsAllowed(0);
        Config.setDestinationRequired(0);
        Config.setVouchersEnabled(0);
        Config.setClientHash("other");
        Config.setDefaultSelectedVehicleType("TX");
        // Init overwrites every memory-only change with the stored values, e.g. the currency "PLN"
        // reverts to the stored "EUR".
        Config.init(app);
        assertEquals("a@example.com", Config.getEmail());
        assertEquals("ref", Config.getRefreshToken());
        assertEquals(7, Config.getClientId());
        assertEquals("hash", Config.getClientHash());
        assertEquals("EUR", Config.getCurrency());
        assertEquals("VA", Config.getDefaultSelectedVehicleType());
        assertEquals(1, Config.getPrebookingsAllowed());
        assertEquals(1, Config.getCreditCardsAllowed());
        assertEquals(1, Config.getDestinationRequired());
        assertEquals(1, Config.getVouchersEnabled());

        // updateTokens replaces both tokens in storage but keeps the rest of the session, such as
        // the e-mail.
        Config.updateTokens(app, "tok2", "ref2");
        Config.init(app);
        assertEquals("tok2", Config.getToken());
        assertEquals("ref2", Config.getRefreshToken());
        assertEquals("a@example.com", Config.getEmail());

        // log-out clears the session only: hash and currency stay stored
        Config.clearConfig(app);
        Config.init(app);
        assertEquals("", Config.getEmail());
        assertEquals("", Config.getToken());
        assertEquals("", Config.getRefreshToken());
        assertEquals(0, Config.getClientId());
        assertEquals("hash", Config.getClientHash());
        assertEquals("EUR", Config.getCurrency());
    }

    @Test
    public void configInitReadsMissingOrBadNumbersAsZero() {
        // nothing stored (a fresh install): signed out, vouchers off
        Config.init(app);
        assertEquals("", Config.getToken());
        assertEquals(0, Config.getVouchersEnabled());
        assertEquals(0, Config.getClientId());

        Config.setAuth(app, "a@example.com", 1, "tok", "ref", 7, "hash", 1, "EUR", 1, "VA", 1);
        // The client id is stored encrypted but is not a number, and the prebookings flag is a raw
        // value that decrypts to nothing numeric; both read back as 0.
        Utils.saveString(app, ConstMain.PREF.CLIENT_ID, Utils.encrypt("seven"));
        Utils.saveString(app, ConstMain.PREF.PREBOOKINGS_ALLOWED, "%%%");
        Config.init(app);
        assertEquals(0, Config.getClientId());
        assertEquals(0, Config.getPrebookingsAllowed());
        // The bad fields do not spoil the others: the card flag stays 1 and the token stays "tok".
        assertEquals(1, Config.getCreditCardsAllowed());
        assertEquals("tok", Config.getToken());
    }

    @Test
    public void loginManagerNeedsSuccessAndResultAndDefaultsTheRest() throws Exception {
        // A one-element array lets the server's handler read whichever answer the test sets for
        // the next round.
        String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Activity login = Host.launch();
            Host.type(login, "etEmail", "demo@example.com");
            Host.click(login, "btnNext");
            Backend.waitFor("password page", () -> pager(login).getCurrentItem() == 1);
            // The URL is switched only after the password page is reached, so the e-mail check
            // before it still uses the usual backend.
            ConstMain.loginURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/client/loginClient";
            String lackOfData = login.getString(R.string.lack_of_data);

            // Each answer lacks one of the two required flags, success or result, and each must be
            // refused with the lack-of-data toast.
            for (String incomplete : new String[]{"{\"success\":true,\"token\":\"t1\"}", "{\"result\":1,\"token\":\"t1\"}"}) {
                answer[0] = incomplete;
                ShadowToast.reset();
                Host.type(login, "etPassword", "demo1234");
                Host.click(login, "btnLogin");
                Backend.waitFor("toast for " + incomplete, () -> lackOfData.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(incomplete, "", Config.getToken());
                assertFalse(login.isFinishing());
                // No activity was started, so a refused answer neither stores a token nor leaves
                // the login screen.
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            }

            answer[0] = "{\"success\":true,\"result\":1,\"token\":\"t1\"}";
            // The password field still holds "demo1234" from the loop, so it is not typed again.
            Host.click(login, "btnLogin");
            Backend.waitFor("login", login::isFinishing);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Reloading from storage shows what the login stored: the token "t1", with every field
            // missing from the answer set to its default, such as "TX" for the vehicle type and 0
            // or "" for the rest.
            Config.init(app);
            assertEquals("t1", Config.getToken());
            assertEquals("", Config.getRefreshToken());
            assertEquals("TX", Config.getDefaultSelectedVehicleType());
            assertEquals(0, Config.getVouchersEnabled());
            assertEquals(0, Config.getClientId());
            assertEquals("", Config.getCurrency());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void registerPagesRefuseWhatIsMissingAndBackFromTheCodeClearsIt() throws Exception {
        // The activity is built directly with the e-mail extra that the login screen would
        // otherwise pass.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("email", "new@example.com")).setup().get();
        // Empty-field toasts are the field's label followed by a space and the empty-field error,
        // e.g. the first-name label then " " plus error_empty.
        String empty = " " + register.getString(R.string.error_empty);

        // A name of only spaces counts as empty, and the checks run in field order, so each filled
        // field moves the refusal to the next one.
        Host.type(register, "etName", "  ");
        refused(register, register.getString(R.string.firstname) + empty, 0);
        Host.type(register, "etName", " Anna ");
        refused(register, register.getString(R.string.secondname) + empty, 0);
        Host.type(register, "etSurname", "Berg");
        refused(register, register.getString(R.string.password) + empty, 0);
        Host.type(register, "etPassword", "secret12");
        Host.type(register, "etPasswordConfirm", "secret13");
        refused(register, register.getString(R.string.passwords_do_not_match), 0);
        // A leading space in the confirmation still matches, and " Anna " is kept as "Anna", so
        // the page compares and keeps values trimmed.
        Host.type(register, "etPasswordConfirm", " secret12");
        Host.click(register, "cbMarketingAllowed");
        next(register, 1);
        assertEquals("Anna", register.getName());
        assertEquals("secret12", register.getPassword());
        assertTrue(register.isMarketingAllowed());

        refused(register, register.getString(R.string.phone_not_valid), 1);
        ((Spinner) Host.view(register, "ccp")).setSelection(3);
        Host.type(register, "etPhoneNo", " 601234567 ");
        next(register, 2);
        assertEquals("48", register.getPhonePreNo());
        assertEquals("601234567", register.getPhoneNo());

        // A three-digit code is refused by the page itself, since refused reads the toast right
        // after the click.
        Host.type(register, "etCode", "123");
        refused(register, register.getString(R.string.sms_code_not_valid), 2);
        String code = Backend.code("48601234567");
        Host.type(register, "etCode", code.equals("1111") ? "2222" : "1111");
        ShadowToast.reset();
        Host.click(register, "btnNext");
        Backend.waitFor("code refused by the backend", () -> register.getString(R.string.sms_code_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, pager(register).getCurrentItem());
        // A four-character code passes the page's own check but is refused by the backend, and the
        // wizard stays on page 2.
        assertEquals(4, register.getCode().length());
        // Going back from the code page clears both the stored code and its field, so returning to
        // it starts empty.
        Host.click(register, "btnBack");
        assertEquals(1, pager(register).getCurrentItem());
        assertEquals("", register.getCode());
        assertEquals("", Host.<android.widget.TextView>view(register, "etCode").getText().toString());

        next(register, 2);
        // The code is read from the backend again after returning to the page rather than reusing
        // the earlier one.
        Host.type(register, "etCode", Backend.code("48601234567"));
        next(register, 3);
        // Tapping a consent label toggles it: terms alone are refused, then terms off and privacy
        // on is refused too, so both are needed.
        Host.click(register, "tvTermsAgree");
        refused(register, register.getString(R.string.agree_confirm_not_selected), 3);
        Host.click(register, "tvTermsAgree");
        Host.click(register, "tvPrivacyAgree");
        refused(register, register.getString(R.string.agree_confirm_not_selected), 3);
    }

    @Test
    public void recoveryPagesRefuseABadCodeAndUnequalPasswordsAndGoBack() throws Exception {
        // The recovery request's hash is passed to the activity as the login screen would pass it.
        JSONObject auth = Backend.post("/client/recovery/auth", "{\"email\":\"demo@example.com\"}");
        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class, new Intent(app, RecoveryActivity.class)
                .putExtra("email", "demo@example.com").putExtra("hash", auth.getString("hash"))).setup().get();
        String notValid = recovery.getString(R.string.code_not_valid);
        String code = Backend.code("demo@example.com");

        Host.type(recovery, "etCode", "123");
        refused(recovery, notValid, 0);
        Host.type(recovery, "etCode", code.equals("1111") ? "2222" : "1111");
        ShadowToast.reset();
        Host.click(recovery, "btnNext");
        Backend.waitFor("code refused by the backend", () -> notValid.equals(ShadowToast.getTextOfLatestToast()));
        // A code refused by the backend keeps the recovery wizard on its first page.
        assertEquals(0, pager(recovery).getCurrentItem());
        Host.type(recovery, "etCode", code);
        next(recovery, 1);
        assertEquals(code, recovery.getCode());

        refused(recovery, recovery.getString(R.string.password) + " " + recovery.getString(R.string.error_empty), 1);
        Host.type(recovery, "etPassword", "changed99");
        Host.type(recovery, "etPasswordConfirm", "changed98");
        refused(recovery, recovery.getString(R.string.passwords_do_not_match), 1);
        // The old password still logs in, so refusing unequal passwords sent nothing to the
        // backend.
        assertTrue(Backend.post("/client/loginClient", "{\"email\":\"demo@example.com\",\"password\":\"demo1234\"}").getBoolean("success"));

        // Back from the password page returns to the code page.
        Host.click(recovery, "btnBack");
        assertEquals(0, pager(recovery).getCurrentItem());
    }

    private static ViewPager pager(Activity screen) {
        return Host.view(screen, "vpFragments");
    }

    /** Clicks Next; the page's check shows the toast and the wizard stays on the page. */
    private static void refused(Activity screen, String toast, int page) {
        ShadowToast.reset();
        Host.click(screen, "btnNext");
        // The toast is checked right after the click, so the page's check must run during the
        // click itself.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Pending work is given time to run before the page is checked, so a page change made
        // later would still be caught.
        Backend.idle(100);
        assertEquals(page, pager(screen).getCurrentItem());
    }

    /** Clicks Next and waits for the wizard to reach the page. */
    private static void next(Activity screen, int page) {
        Host.click(screen, "btnNext");
        Backend.waitFor("page " + page, () -> pager(screen).getCurrentItem() == page);
    }
}
