/*
 * Exercises MemberCenterSettingActivity and its edit screens for addressees, company invoices and
 * credit cards, logged in as one member against the stub server. Each page is chosen by a
 * SettingFragmentEnum extra, and edit screens are built from the Intent the list page records,
 * filled in, and their result fed back with receiveResult. Server state is read back through held,
 * so assertions check what the stub server stored as well as what is on screen. Server calls
 * answer asynchronously, hence settle before asserting.
 */
package com.cysario.fly.membercenter.setting;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.utility.AesUtility;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.membercenter.MemberServiceApi;
import com.cysario.fly.membercenter.setting.address.AddresseeEditActivity;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardEditActivity;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardUploadIntentService;
import com.cysario.fly.membercenter.MemberAddressView;
import com.cysario.fly.membercenter.setting.triplexcode.TriplexCodeEditActivity;
import com.cysario.fly.pay.model.PaymentUserData;
import com.google.gson.JsonArray;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MemberApi;
import stubserver.MemberCenterApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.settle;
import static com.cysario.fly.membercenter.MemberCenterTests.login;
import static com.cysario.fly.membercenter.MemberCenterTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's addressees and credit cards, as MyManagerFragment opens their pages. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterSettingTest {
    /**
     * The stub server's member id for the account logged in by setUp; held reads that member's
     * stored data.
     */
    private static final int AMY = 1001;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
        // Every test starts as this member, so each page loads that member's addressees, invoices
        // and cards.
        login("amy@example.com", "abc12345");
    }

    /**
     * The page is passed as a Serializable enum under "setting_page_enum"; without it the activity
     * closes, as openedWithoutAPageCloses shows.
     */
    private MemberCenterSettingActivity open(SettingFragmentEnum page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberCenterSettingActivity.class)
                .putExtra("setting_page_enum", page);
        return Robolectric.buildActivity(MemberCenterSettingActivity.class, intent).setup().get();
    }

    /**
     * Returns one named array, such as "addressees" or "cards", from the member's server-side
     * record, so tests see what the server kept rather than what the screen shows.
     */
    private JsonArray held(String what) {
        return MemberCenterApi.memberData(AMY).getAsJsonArray(what);
    }

    private void addAddressee(MemberCenterSettingActivity a, String name, String mobile) {
        // The add menu item must start AddresseeEditActivity; the class check fails the test
        // before any typing if it does not.
        shadowOf(a).clickMenuItem(R.id.action_Increase);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddresseeEditActivity.class.getName(), add.getComponent().getClassName());
        AddresseeEditActivity edit = Robolectric.buildActivity(AddresseeEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.edit_edit_addressee_name)).setText(name);
        ((EditText) edit.findViewById(R.id.edit_edit_addressee_mobile)).setText(mobile);
        MemberAddressView address = edit.findViewById(R.id.memberAddressView);
        address.setCity("台北市");
        address.setTown("大安區");
        address.setAddress("敦化南路二段1號");
        edit.findViewById(R.id.btn_edit_addressee_done).performClick();
        // Robolectric does not pass a result between activities by itself, so the edit page's
        // result Intent is fed back to the list page by hand.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    @Test
    public void openedWithoutAPageCloses() {
        MemberCenterSettingActivity a = Robolectric.buildActivity(MemberCenterSettingActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void addresseesFromTheServerAndANewOne() throws Exception {
        MemberCenterSettingActivity a = open(SettingFragmentEnum.AddressManagement);
        View root = a.findViewById(R.id.container);
        // The server's existing addressee must appear before the new one is added, so the later
        // count of 2 means one old and one new entry.
        settle(() -> texts(root).contains("林小美"));
        assertTrue(texts(root).contains("0912345678"));

        addAddressee(a, "王大明", "0922333444");
        settle(() -> texts(root).contains("王大明"));
        assertEquals(2, held("addressees").size());
        // Index 1 is the new entry, appended after the one already on the server.
        assertEquals("王大明", held("addressees").get(1).getAsJsonObject().get("ContactName").getAsString());
        com.google.gson.JsonObject kept = held("addressees").get(1).getAsJsonObject().getAsJsonObject("Address");
        assertEquals(199, kept.get("CityId").getAsInt());
        // The complete address is city, town and street joined with no separator: 台北市 + 大安區 +
        // 敦化南路二段1號.
        assertEquals("台北市大安區敦化南路二段1號", kept.get("CompleteAddress").getAsString());
    }

    @Test
    public void addresseeWithABadMobileIsRefused() throws Exception {
        MemberCenterSettingActivity a = open(SettingFragmentEnum.AddressManagement);
        addAddressee(a, "王大明", "12345");
        // "12345" is refused with a mobile-format message, so the server still holds only the one
        // addressee.
        settle(() -> String.valueOf(dialogMessage()).contains("手機號碼格式有誤"));
        assertTrue(dialogMessage(), dialogMessage().contains("手機號碼格式有誤"));
        assertEquals(1, held("addressees").size());
    }

    @Test
    public void chosenAddresseeGoesBackToCheckout() throws Exception {
        // As PayPersonalFragment opens it for a home delivery.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberCenterSettingActivity.class)
                .putExtra("setting_page_enum", SettingFragmentEnum.AddressChoose).putExtra("pay_delivery_type", 1);
        // With the choose page and delivery type 1, the choose button returns the addressee
        // instead of editing it.
        MemberCenterSettingActivity a = Robolectric.buildActivity(MemberCenterSettingActivity.class, intent).setup().get();
        settle(() -> a.findViewById(R.id.btn_member_center_choose) != null);
        a.findViewById(R.id.btn_member_center_choose).performClick();

        // Choosing closes the page with RESULT_OK and puts a PaymentUserData under
        // "setting_page_result" holding the addressee's mobile and complete address.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        PaymentUserData chosen = (PaymentUserData) shadowOf(a).getResultIntent().getSerializableExtra("setting_page_result");
        assertEquals("0912345678", chosen.getMobile());
        assertEquals("台北市中正區重慶南路一段100號", chosen.getCompleteAddress());
    }

    @Test
    public void newCompanyInvoiceIsKeptAndChosenForCheckout() throws Exception {
        MemberCenterSettingActivity a = open(SettingFragmentEnum.TriplexCodeManagement);
        shadowOf(a).clickMenuItem(R.id.action_Increase);
        Intent add = shadowOf(a).getNextStartedActivity();
        TriplexCodeEditActivity edit = typeCompany(add, "04595257");
        // The edit page finishes only when the form passes its checks.
        assertTrue(edit.isFinishing());
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        // Checkout (PayPersonalFragment) opens the choose page for a company invoice.
        MemberCenterSettingActivity choose = open(SettingFragmentEnum.TriplexCodeChoose);
        settle(() -> choose.findViewById(R.id.btn_member_center_choose) != null);
        choose.findViewById(R.id.btn_member_center_choose).performClick();
        MemberCenterSettingDTO.InvoiceDTO invoice = (MemberCenterSettingDTO.InvoiceDTO)
                shadowOf(choose).getResultIntent().getSerializableExtra("setting_page_result");
        assertEquals("04595257", invoice.getUnifiedSerialNumber());
        assertEquals("台北市中正區重慶南路一段100號", invoice.getInvoiceBuyerAddress());
    }

    @Test
    public void companyIdWithSevenAsItsSeventhDigitIsAccepted() throws Exception {
        // Acceptance is read from the edit page finishing. The other seven products in the comment
        // add to 19, so the seventh must count as 1 to make 20.
        MemberCenterSettingActivity a = open(SettingFragmentEnum.TriplexCodeManagement);
        shadowOf(a).clickMenuItem(R.id.action_Increase);
        // 1+0+4+1+8+1+?+4: the seventh digit gives 7 x 4 = 28, which must count as 1 for a total of 20.
        TriplexCodeEditActivity edit = typeCompany(shadowOf(a).getNextStartedActivity(), "10458574");
        assertTrue(edit.isFinishing());
    }

    /**
     * Fills title, serial, contact name and a full address, then presses done; it returns at once,
     * so callers check isFinishing or wait for the server.
     */
    private TriplexCodeEditActivity typeCompany(Intent add, String serial) {
        TriplexCodeEditActivity edit = Robolectric.buildActivity(TriplexCodeEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.edit_edit_triplexcode_title)).setText("好食光有限公司");
        ((EditText) edit.findViewById(R.id.edit_edit_triplexcode_serial)).setText(serial);
        ((EditText) edit.findViewById(R.id.edit_edit_triplexcode_name)).setText("林小美");
        MemberAddressView address = edit.findViewById(R.id.memberAddressView);
        address.setCity("台北市");
        address.setTown("中正區");
        address.setAddress("重慶南路一段100號");
        edit.findViewById(R.id.btn_edit_triplexcode_done).performClick();
        return edit;
    }

    /**
     * Sets number, month 07 and year 29, and ticks the agreement box before done; leaving the box
     * unticked would test a different refusal.
     */
    private CreditCardEditActivity typeCard(Intent add, String number) {
        CreditCardEditActivity edit = Robolectric.buildActivity(CreditCardEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.et_creditcard_number)).setText(number);
        ((EditText) edit.findViewById(R.id.et_creditcard_month)).setText("07");
        ((EditText) edit.findViewById(R.id.et_creditcard_year)).setText("29");
        edit.findViewById(R.id.cb_creditcard_agree).performClick();
        edit.findViewById(R.id.btn_creditcard_done).performClick();
        return edit;
    }

    @Test
    public void cardsFromTheServerDeletedAndAdded() throws Exception {
        MemberCenterSettingActivity a = open(SettingFragmentEnum.CreditCardManagement);
        ListView list = a.findViewById(R.id.lv_member_center_multiple_choose);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The list shows only the last four digits; the rest are masked.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("XXXX-XXXX-XXXX-1112"));

        UndoRowAdapter undo = (UndoRowAdapter) list.getAdapter();
        // Swiping row 0 turns it into its undo row, where the delete button sits; that button
        // exists only after the swipe.
        undo.swipeViewAtPosition(0);
        undo.getView(0, null, list).findViewById(R.id.undo_row_deletebutton).performClick();
        // Deletion is confirmed on the server before the list count is checked.
        settle(() -> held("cards").size() == 0);
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.action_Increase);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(CreditCardEditActivity.class.getName(), add.getComponent().getClassName());
        CreditCardEditActivity edit = typeCard(add, "4123450000000001");
        // Saving a card goes through the server, so the page finishes only once that reply is in.
        settle(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, held("cards").size());
        // The server keeps the full number while the list shows it masked.
        assertEquals("4123450000000001", held("cards").get(0).getAsJsonObject().get("CardNo").getAsString());
        // Feeding the result back makes the list page reload, and the new card replaces the empty
        // list.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        settle(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("XXXX-XXXX-XXXX-0001"));
    }

    @Test
    public void cardNumberThatFailsItsCheckIsNotSent() throws Exception {
        // Built directly, not from the list page; the number differs from the accepted one only in
        // its last digit.
        CreditCardEditActivity edit = typeCard(new Intent(RuntimeEnvironment.getApplication(), CreditCardEditActivity.class),
                "4123450000000002");
        settle(() -> dialogMessage() != null);
        assertEquals(edit.getString(R.string.alert_credit_code_error), dialogMessage());
        assertFalse(edit.isFinishing());
        // The refused number never reached the server: the member still has just the original
        // card.
        assertEquals(1, held("cards").size());
    }

    @Test
    public void walletCardChoiceWithNoTaishinCardGoesToAddingOne() throws Exception {
        // Amy's only card is of another bank; the wallet (CreditCardAuthFragment) lists 台新 cards only.
        MemberServiceApi cards = ServiceRegistry.getInstance().memberCenterService;
        // The member's card is replaced through the service API directly: the existing one is
        // deleted by its CardGuid, then the card used elsewhere in these tests is added.
        cards.deleteCreditCard(held("cards").get(0).getAsJsonObject().get("CardGuid").getAsString()).blockingGet();
        cards.addCreditCard("", "4123450000000001", "29", "07").blockingGet();
        MemberCenterSettingActivity a = open(SettingFragmentEnum.CreditCardE7PayChoose);
        // Finding no eligible card, the page shows a message and starts the add-card page on its
        // own; the wait is for that start.
        settle(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_member_center_multiple_choose_msg).getVisibility());
        assertEquals(CreditCardEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardKeptByAnOlderVersionIsUploadedAfterTheUpgrade() throws Exception {
        // As version 5.9 left it: the one card in the preferences, its number encrypted with the member's key.
        AppPrefs keys = new AppPrefs(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the stored card and upgrade code exist before onCreate
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("PREFS_VERSION_UPGRADE_CODE", 50900)
                .putString("PREFS_MEMBER_CREDIT_CARD", AesUtility.encryptAesStrict("4123450000000001",
                        keys.getMemberIdKeyPadSeven(), keys.getMemberIdKeyPadOne()))
                .putString("PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH", "07")
                .putString("PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR", "29").commit();
        // Calling onCreate again makes startup re-read the preferences just written.
        RuntimeEnvironment.getApplication().onCreate(); // the new version starts and runs its upgrades
        // handleIntent runs the upload on the test thread, so the server already holds the card
        // when the next line runs.
        Robolectric.buildIntentService(CreditCardUploadIntentService.class, new Intent()).create().handleIntent(); // as after a login
        // Two cards: the one the server already had, then the uploaded one at index 1 with the
        // decrypted number.
        assertEquals(2, held("cards").size());
        assertEquals("4123450000000001", held("cards").get(1).getAsJsonObject().get("CardNo").getAsString());
    }
}
