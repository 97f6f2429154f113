/*
 * Drives the drawer-reached screens (payments, cards, vouchers, ride history, profile, referral
 * code, terms and privacy, language) and server notices through Robolectric, the way a user would
 * tap them. Each test starts in setUp, which clears the static Config and Storage state, logs in
 * through Host and waits until the drawer has all seven entries. Tests then reach a screen through
 * drawer, act on it and wait through Backend.waitFor until the screen's lists or dialogs show what
 * the server sent. The rows helper pauses the socket event thread while it lays out a list, so the
 * Storage lists cannot change under it. The receiver shadow depends on the activity-context
 * property that setUp sets and tearDown clears, and tearDown also restores the locale that j37
 * changes.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.activities.AddCardActivity;
import com.cylanor.client.activities.HistoryActivity;
import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.activities.PrivacyActivity;
import com.cylanor.client.activities.ProfileActivity;
import com.cylanor.client.activities.ReferralCodeActivity;
import com.cylanor.client.activities.RegulationsActivity;
import com.cylanor.client.fragments.MessageFragment;
import com.cylanor.client.models.Profile;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;

import io.socket.thread.EventThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The drawer, payment and account-screen jobs J30–J38, each run from the launcher after logging in,
 * as a user would, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DrawerJobsTest.ShadowReceiverContext.class)
public class DrawerJobsTest {

    /** Drawer positions (MainActivity.enableExpandableList, the demo account has a referral code). */
    private static final int PROFILE = 0, HISTORY = 1, PAYMENTS = 2, TERMS = 3, PRIVACY = 4, INVITE = 5, LANGUAGE = 6;

    /**
     * Hands a registered receiver the context it was registered on, as a device does (the
     * registering ContextImpl's outer context: the activity). Robolectric hands it the sender's
     * context instead, so a dialog a receiver shows over that context would never appear. Works with
     * robolectric.createActivityContexts, which gives each activity a ContextImpl of its own.
     */
    @Implements(BroadcastReceiver.class)
    public static class ShadowReceiverContext extends ShadowBroadcastReceiver {
        /**
         * Robolectric injects the receiver this shadow belongs to, so its registration can be
         * found by identity below.
         */
        @RealObject
        private BroadcastReceiver self;

        /**
         * When this receiver was registered on a ContextImpl, the context passed in is replaced by
         * that ContextImpl's outer context. Otherwise the passed context is kept as it is.
         */
        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                // ContextImpl is matched by class name because it is not public API. Registrations
                // on any other kind of context are skipped.
                if (wrapper.broadcastReceiver == self && wrapper.context.getClass().getName().equals("android.app.ContextImpl")) {
                    // getOuterContext is hidden, so it is called reflectively.
                    context = ReflectionHelpers.callInstanceMethod(wrapper.context, "getOuterContext");
                    // The first matching registration wins if the same receiver was registered
                    // more than once.
                    break;
                }
            }
            // The normal shadow then delivers the broadcast to the real onReceive with the chosen
            // context.
            super.onReceive(context, intent, abort);
        }
    }

    /**
     * The logged-in main screen from setUp. The drawer helper opens entries on it, and j37 and j38
     * compare later screens against it.
     */
    private MainActivity main;
    /**
     * The default locale before the test, put back in tearDown because j37 switches the app to
     * German.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // Set before Host.loggedIn creates any activity, so that each activity gets its own
        // ContextImpl for ShadowReceiverContext to find.
        System.setProperty("robolectric.createActivityContexts", "true");
        locale = Locale.getDefault();
        // Cleared so that the invite entry can only come from the referral code the login
        // parameters bring, which the wait below checks.
        Config.setRefferalCode("");
        // Storage is static and outlives a single test. Fresh lists make counts such as four
        // payment methods reflect only this run's server data.
        Storage.payments = new ArrayList<>();
        Storage.discounts = new ArrayList<>();
        Storage.histories = new ArrayList<>();
        Storage.profile = new Profile();
        main = Host.loggedIn();
        // the drawer gets its invite-friends entry once the login parameters bring the referral code
        ExpandableListView elv = Host.view(main, "elv");
        // The position constants assume seven groups, so drawer(INVITE) and drawer(LANGUAGE) rely
        // on this wait.
        Backend.waitFor("drawer with invite entry", () -> elv.getExpandableListAdapter().getGroupCount() == 7);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
        Locale.setDefault(locale);
    }

    @Test
    public void j30_paymentMethodsAndCards() throws Exception {
        // drawer returns whatever screen follows the tap, so the cast fails if the entry opens a
        // different screen.
        PaymentsActivity payments = (PaymentsActivity) drawer(PAYMENTS);
        RecyclerView cards = Host.view(payments, "rvCards");
        // The four methods arrive asynchronously, so the count is polled. Cash is row 0 and is
        // selected at first, and the client card is row 2.
        Backend.waitFor("methods", () -> rows(cards).size() == 4);
        assertEquals("Cash", text(rows(cards).get(0), "tvName"));
        assertEquals("Client card", text(rows(cards).get(2), "tvName"));
        assertTrue(checked(rows(cards).get(0)));

        rows(cards).get(2).findViewById(R.id.rbSelect).performClick();
        // Both checks are made so that the wait also proves the choice is exclusive.
        Backend.waitFor("client card chosen", () -> checked(rows(cards).get(2)) && !checked(rows(cards).get(0)));

        // This number passes the Luhn check (j31 shows one that fails), so the card is added as a
        // fifth row at index 4.
        addCard(payments, "4111111111111111");
        Backend.waitFor("card listed", () -> rows(cards).size() == 5);
        View card = rows(cards).get(4);
        // The list shows the card brand and the last four digits only.
        assertEquals("visa **** **** **** 1111", text(card, "tvName"));
        // unconfirmed: the screen asks to activate it, and Activate opens its 3-D Secure page
        Dialog activate = latestDialog();
        assertEquals(payments.getString(R.string.card_need_activate), message(activate));
        press(activate, DialogInterface.BUTTON_POSITIVE);
        Host.follow();
        // The newest ACTION_VIEW intent sent to another app must point under the backend.url
        // system property at /stub/3ds/.
        Intent page = outside(Intent.ACTION_VIEW);
        assertTrue(page.getDataString(), page.getDataString().startsWith(System.getProperty("backend.url") + "/stub/3ds/"));

        // Uses the row view fetched before the dialog. After confirming, the list drops back to
        // four rows and the question dialog has closed.
        card.findViewById(R.id.btnRemoveCard).performClick();
        Dialog ask = latestDialog();
        assertEquals(payments.getString(R.string.ask_to_remove_card), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor("card removed", () -> rows(cards).size() == 4);
        assertFalse(ask.isShowing());
    }

    @Test
    public void j31_addCard() throws Exception {
        PaymentsActivity payments = (PaymentsActivity) drawer(PAYMENTS);
        RecyclerView cards = Host.view(payments, "rvCards");
        Backend.waitFor("methods", () -> rows(cards).size() == 4);

        // a number that fails the card check (Luhn) is refused by the server with its message
        AddCardActivity add = openAddCard(payments);
        // Month and year go into separate fields, so "12" and "30" mean December 2030.
        fillCard(add, "4111111111111112", "12", "30", "123");
        Host.click(add, "btnAddCard");
        // The toast text is the server's own refusal, and the add-card screen stays open.
        Backend.waitFor("refusal", () -> "Card number is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.follow() instanceof AddCardActivity);
        // a short number, a bad expiry and a short CVV are refused on the screen
        fillCard(add, "4111 1111", "12", "30", "123");
        assertRefused(add, R.string.card_no_bad_format);
        // A one-digit month is refused on the screen.
        fillCard(add, "5555555555554444", "1", "30", "123");
        assertRefused(add, R.string.expire_date_bad_format);
        // A two-digit CVV is refused on the screen.
        fillCard(add, "5555555555554444", "12", "30", "12");
        assertRefused(add, R.string.card_code_bad_format);

        // A valid test Mastercard number, which the app accepts and then returns to payments with
        // a fifth row.
        fillCard(add, "5555555555554444", "12", "30", "123");
        Host.click(add, "btnAddCard");
        Backend.waitFor("back on payments", () -> Host.follow() == payments && rows(cards).size() == 5);
        assertTrue(add.isFinishing());
        assertEquals("mastercard **** **** **** 4444", text(rows(cards).get(4), "tvName"));
        Button activate = rows(cards).get(4).findViewById(R.id.btnActivate);
        assertEquals(View.VISIBLE, activate.getVisibility());
        assertEquals(payments.getString(R.string.activate), activate.getText().toString());
        // The confirm-card dialog is looked for among all shown dialogs, not only the latest, and
        // it must still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.isShowing() && payments.getString(R.string.confirm_card_message).equals(message(d))));
    }

    @Test
    public void j32_voucherTypedOrScanned() throws Exception {
        PaymentsActivity payments = (PaymentsActivity) drawer(PAYMENTS);
        RecyclerView discounts = Host.view(payments, "rvDiscounts");
        // Waits on the payment methods in Storage rather than on rows, since only the discount
        // list is read here.
        Backend.waitFor("payments", () -> Storage.payments.size() == 4);

        Dialog dialog = voucherDialog(payments);
        // voucherEdit walks the dialog's view tree and uses the first EditText it finds.
        voucherEdit(dialog).setText("WELCOME5");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Row 0 is the fixed "do not use a discount" entry, and the new voucher becomes row 1 and
        // is selected.
        Backend.waitFor("voucher listed", () -> rows(discounts).size() == 2);
        assertEquals(payments.getString(R.string.do_not_use_discount), text(rows(discounts).get(0), "tvName"));
        assertEquals("WELCOME5", text(rows(discounts).get(1), "tvName"));
        assertEquals("5EUR", text(rows(discounts).get(1), "tvAmount"));
        assertTrue(checked(rows(discounts).get(1)));

        // scanned: the scanner hands the code back as zxing's IntentIntegrator does
        press(voucherDialog(payments), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button opens the barcode scanner screen.
        Activity scanner = Host.follow();
        assertTrue(scanner instanceof CaptureActivity);
        // CaptureManager.resultIntent packs the scanned text as the scanner would. finish then
        // returns it to the payments screen.
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(
                new BarcodeResult(new Result("SPRING10", null, null, BarcodeFormat.QR_CODE), null), null));
        scanner.finish();
        // The scanned voucher is appended as row 2 and selected.
        Backend.waitFor("scanned voucher listed", () -> Host.follow() == payments && rows(discounts).size() == 3);
        assertEquals("SPRING10", text(rows(discounts).get(2), "tvName"));
        assertTrue(checked(rows(discounts).get(2)));

        // choosing: the first voucher again
        rows(discounts).get(1).findViewById(R.id.rbSelect).performClick();
        // Choosing row 1 must uncheck row 2, so only one voucher is chosen at a time.
        Backend.waitFor("first voucher chosen", () -> checked(rows(discounts).get(1)) && !checked(rows(discounts).get(2)));

        dialog = voucherDialog(payments);
        voucherEdit(dialog).setText("OLD2020");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The server refuses this code with the discount_not_valid message, and the list keeps its
        // three rows.
        Backend.waitFor("refusal", () -> latestDialog() != null && payments.getString(R.string.discount_not_valid).equals(message(latestDialog())));
        assertEquals(3, rows(discounts).size());
    }

    @Test
    public void j33_historyAndClear() throws Exception {
        // Must run before the history screen loads its thumbnails, so that those requests fail
        // instead of going to the network.
        noStaticMaps();
        HistoryActivity history = (HistoryActivity) drawer(HISTORY);
        RecyclerView list = Host.view(history, "rvHistory");
        Backend.waitFor("history", () -> rows(list).size() == 2);
        View ride = rows(list).get(1);
        assertEquals("Frankfurt am Main, Am Hauptbahnhof 1", text(ride, "tvPointA"));
        assertEquals("Frankfurt am Main, Flughafen Terminal 1", text(ride, "tvPointB"));
        assertEquals("18.4 EUR", text(ride, "tvPrice"));
        // The distance is shown with exactly one decimal and the unit km.
        assertTrue(text(ride, "tvDistance"), text(ride, "tvDistance").matches("\\d+\\.\\d km"));

        Host.click(history, "btnClear");
        // The clear question is a list dialog with two choices. Item 0 is tapped, and the history
        // then empties.
        AlertDialog ask = (AlertDialog) latestDialog();
        assertEquals(2, ask.getListView().getCount());
        // The view argument is null and the position and id are both 0, which is enough to fire
        // the item listener.
        ask.getListView().performItemClick(null, 0, 0);
        Backend.waitFor("history cleared", () -> rows(list).isEmpty());
    }

    @Test
    public void j34_profile() throws Exception {
        ProfileActivity profile = (ProfileActivity) drawer(PROFILE);
        Backend.waitFor("profile", () -> "Demo".equals(text(profile, "etFirstname")));
        assertEquals("Kunde", text(profile, "etLastname"));
        assertEquals("4915112345678", text(profile, "tvPhone"));
        assertEquals("demo@example.com", text(profile, "tvEmail"));

        // An emptied last name is refused with a toast and nothing is saved.
        Host.type(profile, "etLastname", "");
        Host.click(profile, "btnSave");
        assertEquals(profile.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());

        Host.type(profile, "etFirstname", "Dora");
        Host.type(profile, "etLastname", "Muster");
        Host.click(profile, "btnSave");
        // A successful save shows up in Storage.profile.
        Backend.waitFor("saved", () -> "Dora".equals(Storage.profile.getFirstname()));

        Host.click(profile, "tvPhone");
        // The phone editor is a dialog fragment found by its tag. It is null if tapping tvPhone
        // did not show it.
        DialogFragment phone = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("PhoneDialog");
        assertNotNull(phone);
        ((EditText) phone.getView().findViewById(R.id.etPhone)).setText("4915199999999");
        phone.getView().findViewById(R.id.btnSave).performClick();
        // The same save button first sends the number. Once the code field appears, it confirms
        // the code that Backend.code returns for that number.
        Backend.waitFor("code mode", () -> phone.getView().findViewById(R.id.etCode).getVisibility() == View.VISIBLE);
        ((EditText) phone.getView().findViewById(R.id.etCode)).setText(Backend.code("4915199999999"));
        phone.getView().findViewById(R.id.btnSave).performClick();
        // The fragment is removed and the profile shows the new number.
        Backend.waitFor("phone changed", () -> !phone.isAdded() && "4915199999999".equals(text(profile, "tvPhone")));

        // what reached the stand-in: the screen opened again shows it
        Host.click(profile, "btnClose");
        Host.follow();
        // A freshly opened profile reads the data back from the server, not from the edited
        // fields.
        ProfileActivity again = (ProfileActivity) drawer(PROFILE);
        Backend.waitFor("profile again", () -> "Muster".equals(text(again, "etLastname")));
        assertEquals("Dora", text(again, "etFirstname"));
        assertEquals("4915199999999", text(again, "tvPhone"));
    }

    @Test
    public void j35_referralCode() throws Exception {
        ReferralCodeActivity referral = (ReferralCodeActivity) drawer(INVITE);
        assertEquals("DEMO42", text(referral, "tvQRCode"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) Host.view(referral, "ivQRCode")).getDrawable()).getBitmap();
        // One ARGB int per pixel, read row by row with the bitmap width as the stride.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the shown bitmap, proving the image encodes the same code as the text.
        assertEquals("DEMO42", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        Host.click(referral, "btnShare");
        Host.follow();
        // Sharing wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = outside(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": DEMO42"));
    }

    @Test
    public void j36_termsAndPrivacy() throws Exception {
        Activity terms = drawer(TERMS);
        assertTrue(terms instanceof RegulationsActivity);
        // The text is fetched, so the wait runs until it starts with the expected heading.
        Backend.waitFor("terms", () -> text(terms, "tvInfo").startsWith("Terms of use"));
        assertTrue(text(terms, "tvInfo").contains("Rides booked here are not carried out."));
        Host.click(terms, "btnClose");
        Host.follow();

        Activity privacy = drawer(PRIVACY);
        assertTrue(privacy instanceof PrivacyActivity);
        Backend.waitFor("privacy", () -> text(privacy, "tvInfo").startsWith("Privacy policy"));
        assertTrue(text(privacy, "tvInfo").contains("only the last four digits"));
    }

    @Test
    public void j37_language() throws Exception {
        // The language entry shows a dialog instead of opening a screen, so the return value is
        // ignored.
        drawer(LANGUAGE);
        Dialog chooser = latestDialog();
        Spinner languages = chooser.findViewById(R.id.sLanguage);
        // Index 4 of the spinner is German.
        assertEquals("German", languages.getAdapter().getItem(4));
        languages.setSelection(4);
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        Activity screen = Host.follow();
        // The choice is stored in preferences as "de".
        assertEquals("de", Utils.loadString(screen, ConstMain.PREF.APP_LANG));
        // the screen is made anew, in German
        assertTrue(screen instanceof MainActivity && screen != main);
        ExpandableListView elv = Host.view(screen, "elv");
        // The drawer titles are read from the new screen's adapter, in German.
        assertEquals("Profil", title(elv, PROFILE));
        assertEquals("Zahlungen", title(elv, PAYMENTS));
        assertEquals("Sprache", title(elv, LANGUAGE));
    }

    @Test
    public void j38_serverNotices() throws Exception {
        // Posting a newer app version makes the main screen show the update dialog, which cannot
        // be cancelled.
        Backend.post("/stub/app-version", "{\"app_version\": 543}");
        Backend.waitFor("update dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && main.getString(R.string.check_app).equals(message(latestDialog())));
        assertFalse(shadowOf(latestDialog()).isCancelable());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Host.follow();
        Intent store = outside(Intent.ACTION_VIEW);
        // Its positive button opens the store page at the URL in ConstMain.
        assertEquals(ConstMain.APP_IN_GOOGLE_PLAY_STORE_URL, store.getDataString());

        // The header and text become the notification's title and body.
        Backend.post("/stub/notify", "{\"header\": \"Road works\", \"text\": \"Zeil is closed today.\"}");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.waitFor("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Road works", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Zeil is closed today.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent brings back the same main screen with a MessageFragment
        // holding header and text.
        notification.contentIntent.send();
        assertTrue(Host.follow() == main);
        Fragment message = main.getSupportFragmentManager().findFragmentById(R.id.fContainer);
        assertTrue(String.valueOf(message), message instanceof MessageFragment);
        assertEquals("Road works", text(message.getView(), "tvMessageMain"));
        assertEquals("Zeil is closed today.", text(message.getView(), "tvMessageInfo"));
    }

    // ------------------------------------------------------------------------------ helpers

    /** Opens the drawer with the menu button and taps the entry at this position. */
    private Activity drawer(int position) {
        // The menu button opens the drawer, so its list rows exist.
        Host.click(main, "fabMenu");
        ExpandableListView elv = Host.view(main, "elv");
        // Child views exist only for visible rows, so the position is offset by the first visible
        // one.
        View row = elv.getChildAt(position - elv.getFirstVisiblePosition());
        elv.performItemClick(row, position, elv.getItemIdAtPosition(position));
        Backend.idle(0);
        return Host.follow();
    }

    /**
     * The history thumbnails come from Google Static Maps, which cannot be reached here (and no run
     * may leave 127.0.0.1): Glide gets those images from a loader that fails at once.
     */
    private static void noStaticMaps() {
        // prepend puts this loader ahead of Glide's registered String loaders. handles limits it
        // to Static Maps URLs, so other strings still go to those loaders.
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().prepend(String.class, InputStream.class,
                new ModelLoaderFactory<String, InputStream>() {
                    @Override
                    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                        return new ModelLoader<String, InputStream>() {
                            @Override
                            public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
                                return new LoadData<>(new ObjectKey(model), new DataFetcher<InputStream>() {
                                    @Override
                                    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                                        // Fails at once with no stream opened, so Glide takes its
                                        // failed-load path without any network access.
                                        callback.onLoadFailed(new IOException("Google Static Maps is not reachable here"));
                                    }

                                    // Nothing was opened, so there is nothing to close or cancel.
                                    @Override
                                    public void cleanup() {
                                    }

                                    @Override
                                    public void cancel() {
                                    }

                                    @Override
                                    public Class<InputStream> getDataClass() {
                                        return InputStream.class;
                                    }

                                    @Override
                                    public DataSource getDataSource() {
                                        // Reported as remote, like the real image source.
                                        return DataSource.REMOTE;
                                    }
                                });
                            }

                            @Override
                            public boolean handles(String model) {
                                return model.startsWith("https://maps.googleapis.com/");
                            }
                        };
                    }

                    // The factory holds no resources.
                    @Override
                    public void teardown() {
                    }
                });
    }

    /**
     * The rows a list shows now, after the layout pass a frame would run. The app replaces the
     * Storage lists on the socket's event thread and tells the screen afterwards on the main thread,
     * so the event thread is held while the rows are laid out, as between two socket events.
     */
    private static List<View> rows(RecyclerView list) {
        // held tells this thread that the event thread has reached the blocking task. release lets
        // that task end.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Queued on socket.io's event thread, so it runs after the socket events already queued
        // there.
        EventThread.exec(() -> {
            held.countDown();
            try {
                // The 15-second cap stops a failing test from blocking the event thread forever.
                release.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Fails with this message if the event thread does not reach the task within 15
            // seconds.
            assertTrue("socket event thread busy", held.await(15, TimeUnit.SECONDS));
            Backend.idle(20);
            // A fixed 1080-pixel width and up to 5000 pixels of height lay out every row these
            // tests use. Rows beyond that height would not be returned.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
            return rows;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            // Releases the event thread even when a check above throws.
            release.countDown();
        }
    }

    private static String text(Activity screen, String idName) {
        return ((TextView) Host.view(screen, idName)).getText().toString();
    }

    private static String text(View parent, String idName) {
        // The id is looked up by name at runtime. An unknown name gives 0, and the cast then fails
        // on null.
        int id = parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName());
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String title(ExpandableListView elv, int position) {
        // The adapter builds a fresh group view with no recycled view, so the title comes from its
        // current data.
        return text(elv.getExpandableListAdapter().getGroupView(position, false, null, elv), "tvItemTitle");
    }

    private static boolean checked(View row) {
        return ((android.widget.RadioButton) row.findViewById(R.id.rbSelect)).isChecked();
    }

    private static Dialog latestDialog() {
        // This is the latest dialog shown anywhere in the app, not only on the current screen.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Returns null when there is no dialog or no standard message view, so equals checks
        // against string resources simply fail.
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    /** Taps a button of an alert (the app uses both the platform's and appcompat's). */
    private static void press(Dialog dialog, int which) {
        // The appcompat and platform AlertDialog classes are unrelated, so the dialog is cast by
        // kind. Any other Dialog type throws ClassCastException.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        Backend.idle(0);
    }

    /** The last intent of this action the app sent to another app. */
    private static Intent outside(String action) {
        // Searches from the end so that the most recent matching intent in Host.outside is
        // returned. The result is null when none matches.
        for (int i = Host.outside.size() - 1; i >= 0; i--) {
            if (action.equals(Host.outside.get(i).getAction())) {
                return Host.outside.get(i);
            }
        }
        return null;
    }

    private static AddCardActivity openAddCard(PaymentsActivity payments) {
        Host.click(payments, "btnAddCard");
        return (AddCardActivity) Host.follow();
    }

    private static void fillCard(AddCardActivity add, String number, String month, String year, String cvv) {
        Host.type(add, "etCreditCardNo", number);
        Host.type(add, "etCreditCardExpire1", month);
        Host.type(add, "etCreditCardExpire2", year);
        Host.type(add, "etCreditCardCVC2CVV2", cvv);
        // Fixed names keep the tests on the card fields only.
        Host.type(add, "etFirstname", "Demo");
        Host.type(add, "etLastname", "Kunde");
    }

    private static void assertRefused(AddCardActivity add, int message) {
        Host.click(add, "btnAddCard");
        assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
        // A refused card keeps the add-card screen open.
        assertFalse(add.isFinishing());
    }

    /** Adds a card through the add-card screen and comes back to the payments screen. */
    private static void addCard(PaymentsActivity payments, String number) {
        AddCardActivity add = openAddCard(payments);
        fillCard(add, number, "12", "30", "123");
        Host.click(add, "btnAddCard");
        // Waits only for the return to payments. Callers wait for the new row themselves.
        Backend.waitFor("back on payments", () -> Host.follow() == payments);
    }

    private static Dialog voucherDialog(PaymentsActivity payments) {
        Host.click(payments, "btnAddDiscount");
        return latestDialog();
    }

    private static EditText voucherEdit(Dialog dialog) {
        // Searching starts at the window's root view, so the field is found without knowing its
        // id.
        return findEdit(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first, in child order: returns the first EditText found, or null when the tree has
     * none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
