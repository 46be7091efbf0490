/*
 * Robolectric tests of the wallet activity, CysaRioPayActivity. They cover PIN entry, changing the
 * PIN, the lock-out after five wrong PINs, the terms page for a member with no PIN, a counter
 * payment, the card list, card scanning, a restored bank check page and paged payment records.
 * Before each test, setUp resets the stub server and PayApi, stores member id 1001 in the default
 * preferences, saves the PIN 135790 for that member and presets the bank's token. The tests drive
 * the activity through fragments found by tag and PINs typed into et_input. They poll the main
 * looper with settle() until a condition holds. Some tests use reflection to seed or read
 * PayApi.WalletBank's private static maps, which are keyed by member id.
 */
package com.cysario.fly.e7lifepay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CreditCardAuthDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditCard;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import stubserver.PayApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app wallet as the member centre opens it: a member with a PIN opens it with that PIN. */
@RunWith(RobolectricTestRunner.class)
public class CysaRioPayActivityTest {
    /**
     * Wallet storage for member "1001", the id written to preferences in setUp. Tests use it to
     * prepare the PIN and cards and to check them afterwards.
     */
    private CysaRioPayStorage storage;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PayApi.reset();
        // commit() writes the member id at once, before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("PREFS_MEMBER_USER_ID", 1001).commit();
        storage = new CysaRioPayStorage(RuntimeEnvironment.getApplication(), "1001");
        // Every test except those that call clearAll starts from this PIN.
        storage.savePassword("135790");
        // the bank's session token, handed over as the bank would
        CysaRioPayConfig.setAuthToken(new Gson().fromJson(
                "{\"Key\":\"0123456789abcdef\",\"Iv\":\"fedcba9876543210\",\"Code\":\"T1\"}", AuthTokenDTO.class));
    }

    /**
     * Builds and sets up the activity, then runs 100 ms of main-looper time so that work posted
     * during start-up has run.
     */
    private CysaRioPayActivity open() {
        CysaRioPayActivity activity = Robolectric.buildActivity(CysaRioPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CysaRioPayActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Opens the wallet with the bank's token fetched anew, enters the PIN and lays out the function list. */
    private CysaRioPayActivity openAndUnlock() throws InterruptedException {
        // Clearing the token makes the opened wallet fetch a new one from the stub bank, and
        // settle() waits for it to arrive.
        CysaRioPayConfig.setAuthToken(null);
        CysaRioPayActivity activity = open();
        settle(() -> CysaRioPayConfig.getAuthToken() != null); // the PIN input listens once the bank's token is in
        shadowOf(Looper.getMainLooper()).idle();
        enterPin(activity, "135790");
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        // Measuring and laying out the list at 1080x1920 makes the RecyclerView create its row
        // views. getChildAt and findViewHolderForAdapterPosition return nothing without them.
        functions.measure(1080, 1920);
        functions.layout(0, 0, 1080, 1920);
        return activity;
    }

    /**
     * Polls done for up to 8 seconds of wall-clock time. Each round advances the main looper by
     * 500 ms of virtual time, then sleeps 20 ms of real time so that work on other threads can
     * finish. It returns quietly on timeout, and the assertion that follows reports the failure.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private void enterPin(CysaRioPayActivity activity, String pin) {
        EditText input = activity.findViewById(R.id.et_input);
        input.setText(pin);
        // Only the key-up of Enter is sent to submit the typed code, and then 100 ms of looper
        // time lets the result show.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void rightPinOpensTheWalletMenu() {
        CysaRioPayActivity activity = open();
        // A member with a PIN starts at the PIN check, not at the menu.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PinCodeCheck"));

        enterPin(activity, "135790");

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainPage"));
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        // Later tests use rows 0 to 3 (payment, records, cards, settings), so at least four rows
        // must exist.
        assertTrue(functions.getAdapter().getItemCount() >= 4);
    }

    @Test
    public void wrongPinCountsTheTriesLeftAndKeepsTheWalletClosed() {
        CysaRioPayActivity activity = open();

        enterPin(activity, "000000");
        enterPin(activity, "111111");

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MainPage"));
        // Two wrong PINs leave the error count at 2.
        assertEquals(2, storage.getSetting().getErrorCount());
        // With five tries allowed, two wrong entries leave 5 - 2 = 3, and the toast must name that
        // 3.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3"));
        assertTrue(storage.hasPassword());
    }

    /** Changing the PIN from the settings: a confirmation that differs is refused and the entry starts over. */
    @Test
    public void changedPinMustBeConfirmedAlike() {
        CysaRioPayActivity activity = open();
        enterPin(activity, "135790");
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        // Row 3 is the settings row. Scrolling to it and laying the list out makes its view holder
        // exist before the click.
        functions.scrollToPosition(3);
        functions.measure(1080, 1920);
        functions.layout(0, 0, 1080, 1920);
        functions.findViewHolderForAdapterPosition(3).itemView.performClick(); // settings
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.ListView) activity.findViewById(R.id.lv_settings)).performItemClick(null, 0, 0); // change the PIN
        shadowOf(Looper.getMainLooper()).idle();
        // The current PIN comes first, then the new PIN, then a confirmation that differs by its
        // last digit.
        enterPin(activity, "135790");
        enterPin(activity, "246810");
        enterPin(activity, "246811");
        assertEquals("密碼不相符，請重新輸入", com.cysario.fly.member.MemberTests.dialogMessage());
        // The refused change leaves the old PIN valid.
        assertTrue(storage.verifyPassword("135790"));
        android.widget.TextView title = activity.findViewById(R.id.tv_pin_code_title); // the entry starts over under its titles
        // After the mismatch, the title goes back to the first-entry prompt.
        assertEquals(activity.getString(R.string.e7lifepay_pin_enter_msg), title.getText().toString());

        enterPin(activity, "246810");
        // After one entry, the title asks for the code again.
        assertEquals(activity.getString(R.string.e7lifepay_pin_enter_again_msg), title.getText().toString());
        enterPin(activity, "246810");
        assertTrue(storage.verifyPassword("246810"));
        // A matching confirmation saves the new PIN and returns to the settings page.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Settings"));
    }

    @Test
    public void fifthWrongPinWipesTheWalletAndStartsOver() throws Exception {
        CysaRioPayConfig.setAuthToken(null);
        CysaRioPayActivity activity = open();
        settle(() -> CysaRioPayConfig.getAuthToken() != null); // the PIN input listens once the bank's token is in
        shadowOf(Looper.getMainLooper()).idle();
        // Enters 000000 through 000004, five codes that all differ from the saved PIN.
        for (int i = 0; i < 5; i++) enterPin(activity, "00000" + i);

        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("Terms") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Terms"));
        // The lock-out removes the stored PIN along with sending the member to the terms.
        assertTrue(!storage.hasPassword());
    }

    /** The fifth wrong PIN has the bank cancel the member's own bound cards. */
    @Test
    public void fifthWrongPinCancelsTheMembersCardsAtTheBank() throws Exception {
        // Binds a card for member "1001" at the stub bank so that there is a card to cancel.
        PayApi.WalletBank.bindCard("1001", "4000221111111111", "1230");
        java.lang.reflect.Field field = PayApi.WalletBank.class.getDeclaredField("cards");
        field.setAccessible(true);
        // Reads the private static "cards" map. get(null) works because the field is static.
        java.util.Map<String, com.google.gson.JsonArray> cards = (java.util.Map<String, com.google.gson.JsonArray>) field.get(null);
        CysaRioPayConfig.setAuthToken(null);
        CysaRioPayActivity activity = open();
        settle(() -> CysaRioPayConfig.getAuthToken() != null);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) enterPin(activity, "00000" + i);

        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("Terms") != null);
        // getOrDefault counts a removed entry as zero cards, the same as an emptied array.
        assertEquals(0, cards.getOrDefault("1001", new com.google.gson.JsonArray()).size());
    }

    @Test
    public void memberWithoutPinStartsAtTheTerms() {
        // With no PIN stored, the wallet must open at the terms.
        storage.clearAll();
        CysaRioPayActivity activity = open();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Terms"));
    }

    @Test
    public void paymentAtTheCounterShowsTheChargedAmountAndKeepsTheRecord() throws Exception {
        JsonObject bound = PayApi.WalletBank.bindCard("1001", "4000221111111111", "1230");
        // The bank's answer from binding is converted to the saved-card form and stored, so the
        // wallet holds a card to pay with.
        storage.addCreditCard(new Gson().fromJson(bound, CysaRioPayCreditSaveDTO.class));
        CysaRioPayActivity activity = openAndUnlock();
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        // Row 0 is the counter payment.
        functions.getChildAt(0).performClick();
        settle(() -> activity.findViewById(R.id.tv_barcode_number) != null
                && ((android.widget.TextView) activity.findViewById(R.id.tv_barcode_number)).getText().toString().contains("17PAY"));
        // the counter has not charged it yet: the barcode stays up, unpaid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("POSResult"));

        // The stub now approves the payment, and the result page must show the amount of 120 that
        // it charges.
        PayApi.paymentsApproved = true;
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("POSResult") != null);
        assertEquals("120", ((android.widget.TextView) activity.findViewById(R.id.tv_money)).getText().toString());

        // the records list, asked from the first record, shows the payment and opens its detail
        activity.findViewById(R.id.btn_check_pay_record).performClick();
        // The records list must show exactly the one payment just made.
        settle(() -> activity.findViewById(R.id.lv_payment_record) != null
                && ((android.widget.ListView) activity.findViewById(R.id.lv_payment_record)).getCount() == 1);
        android.widget.ListView records = activity.findViewById(R.id.lv_payment_record);
        // Clicking the first record opens its detail, whose trade number begins with "ST".
        records.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tvServiceTradeNo)).getText().toString().startsWith("ST"));
    }

    /** The default card that expires three months from now is marked as expiring soon in the card list. */
    @Test
    public void defaultCardExpiringInThreeMonthsIsMarked() throws Exception {
        java.time.YearMonth expiry = java.time.YearMonth.now().plusMonths(3);
        // The expiry is written as two-digit month then two-digit year, the year taken modulo 100,
        // giving the MMYY form.
        JsonObject bound = PayApi.WalletBank.bindCard("1001", "4000221111111111",
                String.format("%02d%02d", expiry.getMonthValue(), expiry.getYear() % 100));
        CysaRioPayCreditSaveDTO card = new Gson().fromJson(bound, CysaRioPayCreditSaveDTO.class);
        storage.addCreditCard(card);
        // Only the default card is checked, and it is set explicitly.
        storage.setDefaultCreditCard(card);
        CysaRioPayActivity activity = openAndUnlock();
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        // Row 2 is the card list.
        functions.getChildAt(2).performClick();
        settle(() -> activity.findViewById(R.id.lv_credit_card) != null
                && ((android.widget.ListView) activity.findViewById(R.id.lv_credit_card)).getCount() == 1);
        android.widget.ListView list = activity.findViewById(R.id.lv_credit_card);
        // The row is built straight from the adapter, so its state text can be read without laying
        // out the list.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.creditcard_expiring_soon),
                ((android.widget.TextView) row.findViewById(R.id.tv_creditcard_state)).getText().toString());
    }

    @Test
    public void scannedCardFillsTheCardPage() throws Exception {
        storage.clearAll();
        CysaRioPayActivity activity = open();
        // With no PIN stored, the flow begins at the terms. The box must be ticked before btn_use
        // leads to the card page.
        settle(() -> activity.findViewById(R.id.cb_terms) != null);
        ((android.widget.CheckBox) activity.findViewById(R.id.cb_terms)).setChecked(true);
        activity.findViewById(R.id.btn_use).performClick();
        settle(() -> activity.findViewById(R.id.iv_scan_credit_card) != null);
        assertEquals(activity.getString(R.string.e7lifepay_credit_phone_hint),
                String.valueOf(((EditText) activity.findViewById(R.id.et_creditcard_phone)).getHint()));

        activity.findViewById(R.id.iv_scan_credit_card).performClick();
        // The scan button must start the card scanner for a result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        CreditCard card = new CreditCard("4000221111111111", 12, 2030, "", "", "");
        // Hands the scanner's answer back as if the camera had read a card.
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        settle(() -> activity.findViewById(R.id.et_creditcard_number) != null
                && ((EditText) activity.findViewById(R.id.et_creditcard_number)).getText().length() > 0);
        // Spaces are removed before comparing, so a grouped display of the number still matches.
        assertTrue(((EditText) activity.findViewById(R.id.et_creditcard_number)).getText().toString().replace(" ", "").startsWith("4000221111111111"));

        // a wrong number gets the number message, read as it is shown
        ((EditText) activity.findViewById(R.id.et_creditcard_number)).setText("4000");
        activity.findViewById(R.id.btn_edit_creditcard_done).performClick();
        String alert = ((android.widget.TextView) activity.findViewById(R.id.tv_creditcard_number_msg)).getText().toString();
        // The message must not be empty and must contain no '%', so no unfilled format placeholder
        // is shown.
        assertTrue(alert, !alert.isEmpty() && !alert.contains("%"));
    }

    /** The card check page, restored by the system (rotation, process restore), opens the bank's page again. */
    @Test
    public void restoredCardCheckPageLoadsTheBanksPageAgain() {
        // Built without an intent, because the test moves to the bank check page itself.
        ActivityController<CysaRioPayActivity> controller = Robolectric.buildActivity(CysaRioPayActivity.class).setup();
        CreditCardAuthDTO auth = new CreditCardAuthDTO();
        auth.setRedirectUrl("https://richart.tw/17api/Auth3D?authKey=AK1");
        controller.get().showCreditCardAuth(auth, new CysaRioPayCreditCard()); // as the card page does with the bank's answer
        controller.get().navigateToPage(CysaRioPayPageEnum.WebViewAuth);
        shadowOf(Looper.getMainLooper()).idle();

        Bundle state = new Bundle();
        // Saves the state, then destroys the first instance before a second one is created from
        // that state.
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<CysaRioPayActivity> restored = Robolectric.buildActivity(CysaRioPayActivity.class).create(state);
        String[] loaded = {null};
        // The callback is registered before start(), so it sees the fragment view that is
        // recreated during start. The false flag limits it to this manager's own fragments.
        restored.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle s) {
                // The shadow WebView records the last URL it was asked to load.
                if (f instanceof CreditCardAuthFragment2) loaded[0] = shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl();
            }
        }, false);
        restored.start();
        assertEquals(auth.getRedirectUrl(), loaded[0]);
    }

    /** The records list, at its end, brings the records past the first page, each once. */
    @Test
    public void recordsListLoadsTheRecordsPastTheFirstPage() throws Exception {
        JsonObject bound = PayApi.WalletBank.bindCard("1001", "4000221111111111", "1230");
        storage.addCreditCard(new Gson().fromJson(bound, CysaRioPayCreditSaveDTO.class));
        java.lang.reflect.Field field = PayApi.WalletBank.class.getDeclaredField("payments");
        field.setAccessible(true);
        com.google.gson.JsonArray payments = new com.google.gson.JsonArray();
        // Seeds eleven paid records, ST1 to ST11 with amounts 101 to 111, so that one record falls
        // past a first page of ten.
        for (int i = 1; i <= 11; i++) {
            JsonObject pay = new JsonObject();
            pay.addProperty("MemberId", "1001");
            pay.addProperty("TradeStatus", 1);
            pay.addProperty("TradeAmount", 100 + i);
            pay.addProperty("ServiceTradeNo", "ST" + i);
            pay.addProperty("MerchantTradeDate", String.format("202601%02d 120000", i));
            payments.add(pay);
        }
        ((java.util.Map<String, com.google.gson.JsonArray>) field.get(null)).put("1001", payments);
        CysaRioPayActivity activity = openAndUnlock();
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        functions.findViewHolderForAdapterPosition(1).itemView.performClick(); // records
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView records = activity.findViewById(R.id.lv_payment_record);
        // The first load brings exactly ten records.
        settle(() -> records.getAdapter() != null && recordsOf(records).getCount() == 10);
        assertEquals(10, recordsOf(records).getCount());

        // the list's end is reached: its layout asks the page for more, as a pull-up does
        ((com.cysario.fly.widget.RefreshAndLoadLayout.OnLoadListener) activity.getSupportFragmentManager()
                .findFragmentByTag("PayRecordList")).onLoad();
        settle(() -> recordsOf(records).getCount() > 10);
        // One more second lets any second, repeated load arrive before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        android.widget.ListAdapter adapter = recordsOf(records);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.add(((com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO) adapter.getItem(i)).getServiceTradeNo());
        assertEquals(11, adapter.getCount());
        // Eleven rows with eleven distinct trade numbers means that the eleventh record came once
        // and that no record was repeated.
        assertEquals(11, shown.size());
    }

    /**
     * Returns the list's own adapter. When the ListView has headers or footers, it wraps that
     * adapter in a HeaderViewListAdapter, whose count and items would include those extra views.
     */
    private static android.widget.ListAdapter recordsOf(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
