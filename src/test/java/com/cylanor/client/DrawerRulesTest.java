/*
 * Checks, under Robolectric, how WhistleParser turns server JSON into payment, discount, history,
 * profile and attribute models, and how the payments, discounts and history adapters turn those
 * models into rows. Parsed lists go into Storage's static lists, which the adapters and screens
 * read, so each test fills them and tearDown empties them. The activity tests build
 * AddCardActivity, PaymentsActivity and DateTimeActivity, drive their fields, buttons and pickers,
 * then read the toasts, result codes, result extras and socket messages these leave. The date
 * tests first shift the default time zone so the local clock reads a chosen minute, then compare
 * terms to the minute.
 */
package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cylanor.client.activities.AddCardActivity;
import com.cylanor.client.activities.DateTimeActivity;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.adapters.DiscountsAdapter;
import com.cylanor.client.adapters.HistoryAdapter;
import com.cylanor.client.adapters.PaymentsAdapter;
import com.cylanor.client.models.Attribute;
import com.cylanor.client.models.Discount;
import com.cylanor.client.models.History;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.Profile;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.ConstMain;
import com.cylanor.client.utils.Storage;
import com.cylanor.client.utils.Utils;
import com.cylanor.client.utils.WhistleParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The rules the drawer, payment and account-screen jobs (J30–J38) rest on: WhistleParser's payments,
 * discounts, history, profile and attributes parsing with the rows the screens make of them, the
 * payment-name labels, AddCardActivity's checks, and DateTimeActivity's slots and rounding.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerRulesTest {

    /**
     * Wrapped in AppTheme so the adapters' row layouts inflate against the app theme; each test
     * gets a new one.
     */
    private Context context;
    /**
     * The default time zone as found before at() replaces it, so tearDown can put it back for
     * later tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        zone = TimeZone.getDefault();
        // The discount row appends this currency to the amount, which gives "5EUR" for the 5.9
        // discount below.
        Config.setCurrency("EUR");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // screens made here must not stay the socket manager's context
        SocketManager.getInstance(null).disconnect();
        // The tests assign these static lists directly, and fresh empty lists keep one test's
        // entries out of the next test's adapters and screens.
        Storage.payments = new ArrayList<>();
        Storage.discounts = new ArrayList<>();
        Storage.histories = new ArrayList<>();
    }

    // ------------------------------------------------------------------------------ WhistleParser

    @Test
    public void paymentsParsing() {
        // Four entries: a client card, an "e" card with its card fields, an entry holding only a
        // null code, and a bare string that is not an object.
        List<Payment> payments = WhistleParser.getPayments("["
                + "{\"sposob_platnosci_id\":5,\"sposob_platnosci_kod\":\" K \",\"sposob_platnosci_nazwa\":\" Client card \","
                + "\"karta_wewnetrzna_numer\":\"K-100234\",\"firma_nazwa\":\"Demo GmbH\",\"firma_id\":7,"
                + "\"pozycja_kosztowa_wymagana\":1,\"wybrana\":1,\"link_3dsecure\":null,\"espago_card_id\":9},"
                + "{\"sposob_platnosci_id\":8,\"sposob_platnosci_kod\":\"E\",\"link_3dsecure\":\"http://3ds/x\",\"firma_nazwa\":\"VISA\","
                + "\"wybrana\":0,\"id\":77,\"espago_card_id\":301,\"customer_id\":100,\"Espago_token_customer\":\" cus_1 \","
                + "\"last4\":\"1111\",\"company\":\"Visa\",\"year\":\"2030\",\"month\":\"12\"},"
                + "{\"sposob_platnosci_kod\":null},"
                + "\"broken\"]");
        // a broken entry ends the list but keeps what was read before it
        assertEquals(3, payments.size());

        Payment client = payments.get(0);
        assertEquals(5, client.getId());
        // The code, inner card number and company name come back trimmed and lower-cased (" K " to
        // "k", "Demo GmbH" to "demo gmbh"), while the payment name is only trimmed and keeps its
        // case.
        assertEquals("k", client.getCode());
        assertEquals("Client card", client.getName());
        assertEquals("k-100234", client.getInnerCardNo());
        assertEquals("demo gmbh", client.getCompanyName());
        assertEquals(7, client.getCompanyId());
        assertEquals(1, client.getCostPositionRequired());
        assertTrue(client.isSelected());
        assertEquals("", client.getLink3dSecure());
        // A null 3-D Secure link becomes an empty string; this entry carries espago_card_id 9 yet
        // gets no card object, unlike the "e" entry below.
        assertNull(client.getEspago());

        Payment card = payments.get(1);
        assertEquals("e", card.getCode());
        assertFalse(card.isSelected());
        assertEquals("http://3ds/x", card.getLink3dSecure());
        // The card id comes from espago_card_id (301), not from the entry's own id 77, and the
        // customer token is trimmed (" cus_1 " to "cus_1").
        assertEquals(301, card.getEspago().getId());
        assertEquals(100, card.getEspago().getClientId());
        assertEquals("cus_1", card.getEspago().getToken());
        assertEquals("1111", card.getEspago().getLast4());
        assertEquals("Visa", card.getEspago().getCompany());
        assertEquals("2030", card.getEspago().getYear());
        assertEquals("12", card.getEspago().getMonth());

        // An entry whose only key is a null code parses to defaults: empty code, id 0, not
        // selected and no card object.
        Payment empty = payments.get(2);
        assertEquals("", empty.getCode());
        assertEquals(0, empty.getId());
        assertFalse(empty.isSelected());
        assertNull(empty.getEspago());

        // the selected payment is the one the server marked
        Storage.payments = new ArrayList<>(payments);
        assertEquals("k", Storage.getSelectedPayment().getCode());
    }

    @Test
    public void discountsParsingAndRows() {
        // Entry 0 has id 0 and empty texts, which the adapter shows as the do-not-use row; entry 2
        // has nulls in its optional fields and no wybrany key.
        Storage.discounts = WhistleParser.getDiscounts("["
                + "{\"id\":0,\"numer\":\"\",\"opis\":\"\",\"data_waznosci\":\"\",\"kwota\":0,\"wybrany\":0},"
                + "{\"id\":11,\"numer\":\"WELCOME5\",\"opis\":\"5 EUR off\",\"data_waznosci\":\" 2099-12-31 23:59:59 \",\"kwota\":5.9,\"wybrany\":1},"
                + "{\"id\":12,\"numer\":\"SPRING10\",\"opis\":null,\"data_waznosci\":null,\"kwota\":null}]");
        assertEquals(3, Storage.discounts.size());
        Discount welcome = Storage.discounts.get(1);
        assertEquals(11, welcome.getId());
        assertEquals("WELCOME5", welcome.getName());
        // The expiry keeps only the date part of the trimmed timestamp, and the amount 5.9 is cut
        // to 5, not rounded up.
        assertEquals("2099-12-31", welcome.getExpiredDate());
        assertEquals(5, welcome.getAmount());
        assertTrue(welcome.isSelected());
        Discount spring = Storage.discounts.get(2);
        // Null description, date and amount become empty strings and 0, and a missing wybrany
        // means not selected.
        assertEquals("", spring.getDescription());
        assertEquals("", spring.getExpiredDate());
        assertEquals(0, spring.getAmount());
        assertFalse(spring.isSelected());

        // The adapter reads Storage.discounts, so rows 0 to 2 are the three entries parsed above.
        DiscountsAdapter adapter = new DiscountsAdapter(context);
        View none = row(adapter, 0);
        // Row 0 (id 0) shows the do-not-use label in place of its empty number, with no amount and
        // with description and date hidden.
        assertEquals(context.getString(R.string.do_not_use_discount), text(none, R.id.tvName));
        assertEquals("", text(none, R.id.tvAmount));
        assertEquals(View.GONE, none.findViewById(R.id.tvDescription).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.tvDate).getVisibility());
        View row = row(adapter, 1);
        // Amount and currency are joined with no space, while the date is the valid-until label,
        // one space, and the trimmed date.
        assertEquals("5EUR", text(row, R.id.tvAmount));
        assertEquals(context.getString(R.string.valid_until) + " 2099-12-31", text(row, R.id.tvDate));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDate).getVisibility());
        assertTrue(((android.widget.RadioButton) row.findViewById(R.id.rbSelect)).isChecked());
        // An empty expiry hides the date line rather than showing the label alone.
        assertEquals(View.GONE, row(adapter, 2).findViewById(R.id.tvDate).getVisibility());
    }

    @Test
    public void historyParsingAndRows() throws Exception {
        // The first entry has an empty point B with null coordinates, route and currency; the
        // second has only an id and an added_at that is not an ISO timestamp.
        Storage.histories = WhistleParser.getHistories(context, "["
                + "{\"job_id\":4001,\"A_adres\":\" Am Hauptbahnhof 1\",\"A_adres_miasto\":\"Frankfurt am Main\",\"A_Lat\":50.1071,\"A_Long\":8.6638,"
                + "\"B_adres\":\"\",\"B_adres_miasto\":\"\",\"B_Lat\":null,\"B_Long\":null,\"job_state\":\"F\",\"price_paid\":12,"
                + "\"payment_method_code\":\"g\",\"route\":null,\"currency\":null,\"distance\":\"9.8 km\","
                + "\"added_at\":\"2024-03-01T10:15:00.000\",\"arrival_date\":\"2024-03-01T10:40:30.000\"},"
                + "{\"job_id\":4002,\"added_at\":\"yesterday\"}]");
        assertEquals(2, Storage.histories.size());
        History ride = Storage.histories.get(0);
        assertEquals(4001, ride.getOrderId());
        // history texts are kept as sent, untrimmed
        assertEquals(" Am Hauptbahnhof 1", ride.getAddressStreetA());
        // Null coordinates read as 0.0, a null route as an empty string and a null currency as
        // "?".
        assertEquals(0.0, ride.getLatitudeB(), 0);
        assertEquals("", ride.getRoute());
        assertEquals("?", ride.getCurrency());
        // added_at is stored as epoch milliseconds, read with the same ConstMain.sdfWithT pattern
        // used here.
        assertEquals(ConstMain.sdfWithT.parse("2024-03-01T10:15:00.000").getTime(), ride.getAddedAt());
        // an unreadable date keeps the model's default
        assertEquals(new History().getAddedAt(), Storage.histories.get(1).getAddedAt());

        View row = row(new HistoryAdapter(context), 0);
        // Point A is city, comma, space and the untrimmed street, hence the double space; an empty
        // point B shows the not-specified label.
        assertEquals("Frankfurt am Main,  Am Hauptbahnhof 1", text(row, R.id.tvPointA));
        assertEquals(context.getString(R.string.not_specified), text(row, R.id.tvPointB));
        // The price is printed as a double, a space and the currency, so 12 paid with a null
        // currency reads "12.0 ?".
        assertEquals("12.0 ?", text(row, R.id.tvPrice));
        assertEquals("9.8 km", text(row, R.id.tvDistance));
        assertEquals("2024-03-01 10:15", text(row, R.id.tvDateStart));
        // Start and finish come from added_at and arrival_date shown to the minute, so arrival's
        // 30 seconds are dropped, not rounded up.
        assertEquals("2024-03-01 10:40", text(row, R.id.tvDateFinish));
    }

    @Test
    public void profileParsing() {
        // The profile is read from the first object of a JSON array, and phone and the
        // emails_blocked flag are kept as sent.
        Profile profile = WhistleParser.getProfile("[{\"name\":\"Demo\",\"surname\":\"Kunde\",\"phone\":\"4915112345678\","
                + "\"emails_blocked\":1,\"referral_code\":null}]");
        assertEquals("Demo", profile.getFirstname());
        assertEquals("Kunde", profile.getLastname());
        assertEquals("4915112345678", profile.getPhone());
        assertEquals(1, profile.getEmailsBlocked());
        // no referral code yet: "1", which lets the profile screen offer the field
        assertEquals("1", profile.getReferralCode());
        assertEquals("FRIEND7", WhistleParser.getProfile("[{\"referral_code\":\"FRIEND7\"}]").getReferralCode());

        // A bare object instead of an array gives all defaults, and there the referral code is
        // empty, not "1".
        Profile broken = WhistleParser.getProfile("{}");
        assertEquals("", broken.getFirstname());
        assertEquals("", broken.getReferralCode());
    }

    @Test
    public void attributesParsing() {
        // The second entry has every field null, which must map to empty strings rather than fail.
        List<Attribute> attributes = WhistleParser.getAttributes("[{\"kod\":\"PET\",\"nazwa\":\" Pet \",\"opis\":\" Travelling with a pet\"},"
                + "{\"kod\":null,\"nazwa\":null,\"opis\":null}]");
        assertEquals(2, attributes.size());
        assertEquals("PET", attributes.get(0).getCode());
        // the name is trimmed, the description is not
        assertEquals("Pet", attributes.get(0).getName());
        assertEquals(" Travelling with a pet", attributes.get(0).getDescription());
        assertEquals("", attributes.get(1).getCode());
        assertEquals("", attributes.get(1).getName());
        // Parsing leaves an attribute unchecked.
        assertFalse(attributes.get(1).isChecked());
    }

    // ------------------------------------------------------------------------------ payment names

    @Test
    public void paymentNameLabels() {
        // Each pair is a payment code and the label Utils.getPaymentNameByCode must return for it.
        String[][] labels = {
                {"g", context.getString(R.string.payment_cash)},
                {"B", context.getString(R.string.payment_bank_card_driver)},
                {"l", context.getString(R.string.payment_blik)},
                {"v", context.getString(R.string.payment_voucher)},
                {"k", context.getString(R.string.payment_client_card)},
                {"f", context.getString(R.string.payment_invoice)},
                {"w", context.getString(R.string.payment_card_ekk)},
        };
        Storage.payments = new ArrayList<>();
        for (String[] label : labels) {
            assertEquals(label[1], Utils.getPaymentNameByCode(context, label[0]));
            // Each code also becomes a one-entry payment, so Storage.payments holds seven rows in
            // this label order before the cards are added.
            Storage.payments.add(WhistleParser.getPayments("[{\"sposob_platnosci_kod\":\"" + label[0] + "\"}]").get(0));
        }
        // "E" is named as a credit card, and an unknown code or null gives an empty label instead
        // of failing.
        assertEquals(context.getString(R.string.credit_card), Utils.getPaymentNameByCode(context, "E"));
        assertEquals("", Utils.getPaymentNameByCode(context, "x"));
        assertEquals("", Utils.getPaymentNameByCode(context, null));

        // the payments screen: the same labels, a card by its company and last digits, and an
        // unconfirmed card greyed with a button to its 3-D Secure page or to a new link
        Storage.payments.addAll(WhistleParser.getPayments("["
                + "{\"sposob_platnosci_kod\":\"e\",\"firma_nazwa\":\"Visa\",\"espago_card_id\":1,\"last4\":\"1111\",\"company\":\"visa\",\"link_3dsecure\":\"\"},"
                + "{\"sposob_platnosci_kod\":\"e\",\"firma_nazwa\":\"Visa\",\"espago_card_id\":2,\"last4\":\"2222\",\"company\":\"visa\",\"link_3dsecure\":\"http://3ds/2\"},"
                + "{\"sposob_platnosci_kod\":\"e\",\"firma_nazwa\":\"Visa\",\"espago_card_id\":3,\"last4\":\"3333\",\"company\":\"visa\",\"link_3dsecure\":\"EXPIRED\"},"
                + "{\"sposob_platnosci_kod\":\"x\"}]"));
        // Rows 0 to 6 are the seven labelled payments, rows 7 to 9 the three cards, and row 10 the
        // unknown code "x".
        PaymentsAdapter adapter = new PaymentsAdapter(context);
        for (int i = 0; i < labels.length; i++) {
            View row = row(adapter, i);
            assertEquals(labels[i][1], text(row, R.id.tvName));
            // Payments that are not cards hide the card logo and the remove button.
            assertEquals(View.GONE, row.findViewById(R.id.ivCardLogo).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.btnRemoveCard).getVisibility());
        }
        View confirmed = row(adapter, labels.length);
        // A card is named by its company, three masked groups and its last four digits.
        assertEquals("visa **** **** **** 1111", text(confirmed, R.id.tvName));
        assertEquals(View.VISIBLE, confirmed.findViewById(R.id.btnRemoveCard).getVisibility());
        assertEquals(View.GONE, confirmed.findViewById(R.id.btnActivate).getVisibility());
        View unconfirmed = row(adapter, labels.length + 1);
        // An empty link counts as confirmed; any other link shows the activate button, and the
        // literal EXPIRED switches its text to asking for a new link.
        assertEquals(View.VISIBLE, unconfirmed.findViewById(R.id.btnActivate).getVisibility());
        assertEquals(context.getString(R.string.activate), text(unconfirmed, R.id.btnActivate));
        View expired = row(adapter, labels.length + 2);
        assertEquals(context.getString(R.string.generate_new_3d_secure), text(expired, R.id.btnActivate));
        View unknown = row(adapter, labels.length + 3);
        assertEquals("", text(unknown, R.id.tvName));
        // An unknown code gets an empty name and an INVISIBLE logo that keeps its space, unlike
        // the GONE logo of the known non-card codes.
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.ivCardLogo).getVisibility());
        // a row that showed the greyed unconfirmed card, recycled for the confirmed one
        PaymentsAdapter.ViewHolder recycled = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(recycled, labels.length + 1);
        adapter.onBindViewHolder(recycled, labels.length);
        // Binding the confirmed card after the greyed one must set the name colour back to black,
        // so a reused holder does not stay grey.
        assertEquals(Color.BLACK, ((TextView) recycled.itemView.findViewById(R.id.tvName)).getCurrentTextColor());

        // the order's payment changed by the server: named by code, a card as "credit card"
        com.cylanor.client.models.Order order = new com.cylanor.client.models.Order();
        order.setId(5001);
        order.setPaymentMethodCode("g");
        order.setCardId(0);
        // A different code gives the changed-payment text and that code's label, an "e" card gets
        // the generic credit-card label, and the order's own code gives an empty string.
        assertEquals(context.getString(R.string.payment_method_was_changed) + " " + context.getString(R.string.payment_client_card),
                WhistleParser.getCodeChangedPayment(context, "[{\"jobID\":5001,\"payment_method\":5,\"cardID\":null,\"kod\":\"k\"}]", Storage.payments, order));
        assertEquals(context.getString(R.string.payment_method_was_changed) + " " + context.getString(R.string.credit_card),
                WhistleParser.getCodeChangedPayment(context, "[{\"jobID\":5001,\"payment_method\":8,\"cardID\":2,\"kod\":\"e\"}]", Storage.payments, order));
        assertEquals("", WhistleParser.getCodeChangedPayment(context, "[{\"jobID\":5001,\"payment_method\":1,\"cardID\":null,\"kod\":\"g\"}]", Storage.payments, order));
    }

    // ------------------------------------------------------------------------------ AddCardActivity

    @Test
    public void addCardFormatterAndChecks() {
        // setup() takes the activity through create, start and resume, so its fields and text
        // watchers are live before any text is set.
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        TextView number = add.etCreditCardNo;
        number.setText("4111111111111111");
        // Sixteen digits are grouped into four blocks of four, and a full number moves the focus
        // to the expiry month.
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        assertTrue(add.etCreditCardExpire1.hasFocus());
        // spaces only at the group boundaries, none at the end
        number.setText("41 111 ");
        // Typed spaces do not count: "41 111 " is regrouped as 4111 then 1, and "1234 " loses its
        // trailing space because no fifth digit follows.
        assertEquals("4111 1", number.getText().toString());
        number.setText("1234 ");
        assertEquals("1234", number.getText().toString());
        // the expiry and the CVV move the focus on when complete
        add.etCreditCardExpire1.setText("12");
        assertTrue(add.etCreditCardExpire2.hasFocus());
        add.etCreditCardExpire2.setText("30");
        assertTrue(add.etCreditCardCVC2CVV2.hasFocus());
        add.etCreditCardCVC2CVV2.setText("123");
        assertTrue(add.etFirstname.hasFocus());

        // A full number is put back so the next two checks stop at the names, each seen in the
        // latest toast.
        number.setText("4111111111111111");
        add.addCard();
        assertEquals(add.getString(R.string.firstname) + " " + add.getString(R.string.error_empty), ShadowToast.getTextOfLatestToast());
        add.etFirstname.setText("Demo");
        add.addCard();
        assertEquals(add.getString(R.string.secondname) + " " + add.getString(R.string.error_empty), ShadowToast.getTextOfLatestToast());
        // the names are checked before the number
        add.etLastname.setText("Kunde");
        number.setText("4111");
        add.addCard();
        // With both names filled, a four-digit number fails the format check.
        assertEquals(add.getString(R.string.card_no_bad_format), ShadowToast.getTextOfLatestToast());

        // cancel: RESULT_CANCELED with result 0
        add.cancel();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        // -1 is only the fallback for a missing extra; the screen puts 0 there on cancel.
        assertEquals(0, shadowOf(add).getResultIntent().getIntExtra("result", -1));
    }

    // ------------------------------------------------------------------------------ PaymentsActivity

    /**
     * The payments screen's buttons send what they name: Add card only opens the form, and a card
     * removed after another card's removal was cancelled is the card asked for.
     */
    @Test
    public void paymentsScreenButtonsSendWhatTheyName() throws Exception {
        // A selected cash entry and two confirmed cards with card ids 1 and 2; rows keep this
        // order, so row 1 is card 1 and row 2 is card 2.
        Storage.payments = WhistleParser.getPayments("[{\"sposob_platnosci_kod\":\"g\",\"wybrana\":1},"
                + "{\"sposob_platnosci_kod\":\"e\",\"espago_card_id\":1,\"last4\":\"1111\",\"company\":\"visa\",\"link_3dsecure\":\"\"},"
                + "{\"sposob_platnosci_kod\":\"e\",\"espago_card_id\":2,\"last4\":\"2222\",\"company\":\"visa\",\"link_3dsecure\":\"\"}]");
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        List<List<Object>> sent = new ArrayList<>();
        // From here each message the screen sends is collected in sent as its list of parts.
        OrderRulesTest.socketFor(payments, sent);

        Host.click(payments, "btnAddCard");
        assertEquals(AddCardActivity.class.getName(), shadowOf(payments).getNextStartedActivity().getComponent().getClassName());
        // Opening the form must send nothing to the server.
        assertTrue(sent.toString(), sent.isEmpty());

        List<View> cards = BookingJobsTest.rows(payments, "rvCards");
        BookingJobsTest.click(cards.get(1), "btnRemoveCard");
        // Cancelling the first dialog must not leave card 1 as the pending removal; confirming the
        // second must send only card 2's id with the client id.
        press(DialogInterface.BUTTON_NEGATIVE);
        BookingJobsTest.click(cards.get(2), "btnRemoveCard");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Arrays.asList("remove espago card", Config.getClientId(), 2)), sent);
    }

    // ------------------------------------------------------------------------------ DateTimeActivity

    @Test
    public void dateTimeSlots() {
        // At 09:00 local time, a term at 10:00 today still lies ahead.
        at(9, 0);
        DateTimeActivity screen = dateTime(0, today(10, 0).getTimeInMillis()).get();
        NumberPicker dates = screen.npDate;
        // The date picker offers today and the next 13 days, today by label and the rest as month
        // and day; hours run 00 to 23 and minutes 00 to 55 in 5-minute steps.
        assertEquals(14, dates.getDisplayedValues().length);
        assertEquals(screen.getString(R.string.today), dates.getDisplayedValues()[0]);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 13);
        assertEquals(new SimpleDateFormat("MMM  dd").format(day.getTime()), dates.getDisplayedValues()[13]);
        assertEquals(24, screen.npHour.getDisplayedValues().length);
        assertEquals("00", screen.npHour.getDisplayedValues()[0]);
        assertEquals("23", screen.npHour.getDisplayedValues()[23]);
        assertEquals(12, screen.npMinute.getDisplayedValues().length);
        assertEquals("05", screen.npMinute.getDisplayedValues()[1]);
        assertEquals("55", screen.npMinute.getDisplayedValues()[11]);

        // opened with a term: the pickers show it; moving them gives today + days at that hour
        Calendar term = today(8, 35);
        term.add(Calendar.DATE, 1);
        screen = dateTime(0, term.getTimeInMillis()).get();
        assertEquals(1, screen.npDate.getValue());
        assertEquals(8, screen.npHour.getValue());
        // Minute 35 is slot 7 because the slots are 5 minutes apart (35 / 5 = 7).
        assertEquals(7, screen.npMinute.getValue());
        screen.npDate.setValue(2);
        // setValue alone does not notify the picker's listener, so fire() calls it as a scroll
        // would; the screen then rebuilds the term as today plus two days at 08:35.
        fire(screen.npDate);
        // Cancel still hands back the term as it stands, which is how the test reads the picked
        // value.
        screen.cancel();
        Calendar chosen = result(screen);
        Calendar expected = today(8, 35);
        expected.add(Calendar.DATE, 2);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
        assertEquals(8, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(35, chosen.get(Calendar.MINUTE));
        // The option the screen was opened with, 0, comes back unchanged on cancel.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("optionTerm", -1));
    }

    @Test
    public void dateTimeRounding() {
        // now, +30 and +60 go up to the next 5-minute slot
        at(14, 17);
        // Each button gets a fresh screen, so one button's term does not feed into the next.
        DateTimeActivity screen = dateTime(0, 0).get();
        screen.now();
        assertEquals(14, screen.npHour.getValue());
        assertEquals(4, screen.npMinute.getValue());
        assertTerm(screen, today(14, 20));
        screen = dateTime(0, 0).get();
        screen.thirtyMin();
        assertTerm(screen, today(14, 50));
        screen = dateTime(0, 0).get();
        screen.sixtyMin();
        assertTerm(screen, today(15, 20));

        // past :55 the hour goes up
        at(14, 57);
        // At 14:57 the next slot would be minute 60, so it becomes hour 15, slot 0.
        screen = dateTime(0, 0).get();
        screen.now();
        assertEquals(15, screen.npHour.getValue());
        assertEquals(0, screen.npMinute.getValue());
        assertTerm(screen, today(15, 0));

        // past 23:55 it is 00:00 of the next day
        at(23, 57);
        screen = dateTime(0, 0).get();
        screen.now();
        assertEquals(0, screen.npHour.getValue());
        // Along with the hour wrapping to 0, the date picker moves to tomorrow, index 1.
        assertEquals(1, screen.npDate.getValue());
        Calendar midnight = today(0, 0);
        midnight.add(Calendar.DATE, 1);
        assertTerm(screen, midnight);

        // "now" is saved at once with option 1
        screen = dateTime(0, 0).get();
        // The clock still reads 23:57, so now again picks 00:00 tomorrow before saving.
        screen.now();
        screen.save();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("optionTerm", -1));
    }

    // ------------------------------------------------------------------------------ helpers

    /** Presses a button of the dialog shown last and runs what the press posted. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Backend.idle(0);
    }

    /** Binds a fresh row of the adapter for this position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View row(RecyclerView.Adapter adapter, int position) {
        // A bare FrameLayout is the parent and view type 0 is passed, so each call inflates and
        // binds a new holder without a RecyclerView.
        FrameLayout parent = new FrameLayout(context);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Makes the local time now hh:mm:05 (through the default time zone) for the date screen. */
    private static void at(int hour, int minute) {
        // now % 86400000 is the UTC time of day, and the offset is the target minus that, brought
        // into 0 to 24 h and then into -12 to +12 h so it fits an int. Example: UTC 23:00 and
        // target 09:00:05 give -50395000, normalised to 36005000, which is UTC+10:00:05.
        long now = System.currentTimeMillis();
        // The extra 5000 ms puts the clock five seconds into the chosen minute, so it does not sit
        // on the minute boundary while the screen is built.
        long offset = (hour * 3600000L + minute * 60000L + 5000) - now % 86400000L;
        offset = ((offset % 86400000L) + 86400000L) % 86400000L;
        if (offset > 43200000L) {
            offset -= 86400000L;
        }
        // A SimpleTimeZone with only a raw offset has no daylight saving, so
        // Calendar.getInstance() here and in the screen reads the chosen local time.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /**
     * Only hour and minute are set; seconds and milliseconds stay those of the current time, which
     * format() drops when terms are compared.
     */
    private static Calendar today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /**
     * Starts the screen with the option and the term in milliseconds; the rounding tests pass 0
     * and set the term with the screen's buttons.
     */
    private static ActivityController<DateTimeActivity> dateTime(int option, long term) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateTimeActivity.class);
        intent.putExtra("optionTerm", option);
        intent.putExtra("calendarTermTimeInMillis", term);
        return Robolectric.buildActivity(DateTimeActivity.class, intent).setup();
    }

    /** Tells the picker's listener that its value changed, as a user's scroll does. */
    private static void fire(NumberPicker picker) {
        // The listener is read from NumberPicker's private field by reflection, as there is no
        // public getter; 0 is passed as the old value.
        NumberPicker.OnValueChangeListener listener = org.robolectric.util.ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        listener.onValueChange(picker, 0, picker.getValue());
    }

    private static Calendar result(DateTimeActivity screen) {
        Calendar calendar = Calendar.getInstance();
        // Reads the term from the screen's result; a missing extra gives 0, the epoch, which fails
        // any comparison with today.
        calendar.setTimeInMillis(shadowOf(screen).getResultIntent().getLongExtra("calendarTermTimeInMillis", 0));
        return calendar;
    }

    /** The term the screen hands back (closed with Cancel): same day, hour and minute as expected. */
    private static void assertTerm(DateTimeActivity screen, Calendar expected) {
        screen.cancel();
        // Comparing formatted strings checks year through minute and ignores seconds and
        // milliseconds.
        assertEquals(format(expected), format(result(screen)));
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime());
    }
}
