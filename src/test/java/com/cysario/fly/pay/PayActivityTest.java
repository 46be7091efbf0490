/*
 * Robolectric tests that drive the paid checkout screen against a local stub server and then read
 * back what the server recorded. Each test moves PayActivity through its fragments: option, buyer
 * data, payment methods, and then success, failure or the bank's OTP page. Each step is found by
 * its fragment tag, and the test passes settle the condition the next action needs. State is
 * shared across the class: setUp resets the stub APIs and logs in, open() replaces the controller
 * field, and PayApi.paymentsApproved is set per test. Tests that replace a server route call
 * PayApi.register in a finally block.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.dataversion.DataVersionUtility;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.masterpass.MasterPassWebViewActivity;
import com.cysario.fly.membercash.MemberCashActivity;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.cysario.fly.pay.storedelivery.PayDeliveryStoreWebViewActivity;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MemberApi;
import stubserver.MemberCenterApi;
import stubserver.OrderApi;
import stubserver.PayApi;
import stubserver.StubServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static com.cysario.fly.pay.PayFreeActivityTest.product;
import static com.cysario.fly.pay.PayFreeActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paid checkout as the deal page's buy bar opens it: quantity, buyer, a saved card, the order. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Deal id used by the default open(); its price of 1280 is the base of the totals checked
     * below: 2 units give 2560, 3 units give 3840, and 100 off gives 1180.
     */
    static final String BID = "11111111-1111-1111-1111-111111111101";

    /**
     * The stub server is started and every API it serves is reset before each test, so orders,
     * cash and payment state do not carry over from an earlier test. The login runs after the
     * resets, against the freshly reset member data.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        OrderApi.reset();
        PayApi.reset();
        MemberCenterApi.reset();
        login("amy@example.com", "abc12345");
    }

    /**
     * Set by every open() call. Tests use it after setup to deliver a new intent (the LINE Pay
     * return) or to take the screen through pause, stop and destroy.
     */
    private ActivityController<PayActivity> controller;

    private PayActivity open() {
        return open(BID, "鼎泰小館 雙人套餐", 1280);
    }

    /**
     * The product extra is the only input the checkout gets here. setup() takes the activity
     * through create, start and resume before returning it.
     */
    private PayActivity open(String bid, String name, int price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("pay.product_simple_detail", product(bid, name, price));
        controller = Robolectric.buildActivity(PayActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Works only because each checkout step's fragment is added under its class's simple name as
     * tag. A renamed tag would make every wait below hang on its condition.
     */
    private static boolean showing(PayActivity a, Class<?> step) {
        return a.getSupportFragmentManager().findFragmentByTag(step.getSimpleName()) != null;
    }

    /**
     * The plus button is clicked quantity − 1 times, so the checkout starts at one unit: 1 means
     * no click, 3 means two clicks. A quantity of 0 or less behaves like 1. The buyer step is
     * passed with the member's own data untouched.
     */
    private PayActivity toPaymentMethods(int quantity) throws Exception {
        PayActivity a = open();
        settle(() -> showing(a, SelectOptionFragment.class));
        for (int i = 1; i < quantity; i++) a.findViewById(R.id.img_pay_quantity_plus).performClick();
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPersonalFragment.class));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));
        return a;
    }

    /** Some of the deal, the member's own buyer data, a saved card and its security code, up to the bank's answer. */
    private PayActivity payByCard(int quantity) throws Exception {
        // Card type 0 is the plain saved card. The Visa-debit test passes 1 through the
        // two-argument form.
        return payByCard(toPaymentMethods(quantity), 0);
    }

    /**
     * Stops once the security code is confirmed and does not wait for the bank's answer, so each
     * caller settles on the outcome it expects: success, OTP page or failure.
     */
    private PayActivity payByCard(PayActivity a, int cardType) throws Exception {
        a.findViewById(R.id.btn_credit_card).findViewById(R.id.ll_content_group).performClick();
        // getNextStartedActivityForResult consumes the chooser's intent. receiveResult must be
        // given that same intent so the result reaches the request the checkout made.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        UserCreditCardDTO card = new UserCreditCardDTO();
        card.setCardGuid("c0a80001-0000-4000-8000-000000000001");
        card.setCardName("台新銀行");
        card.setCardTail("1112");
        card.setCardType(cardType);
        // The extras mimic the card settings page returning a card saved on the server, not one
        // typed in.
        shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putExtra("setting_credit_from", "credit_card_from_server").putExtra("setting_page_result", card));
        a.findViewById(R.id.pay_next).performClick();
        // The wait looks for a dialog that holds the security-code field, not just any latest
        // dialog, since other dialogs may be showing.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_pay_security_code) != null);
        AlertDialog securityCode = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) securityCode.findViewById(R.id.edt_pay_security_code)).setText("123");
        securityCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return a;
    }

    @Test
    public void aCardOrderIsMadeAndShowsInTheMembersOrders() throws Exception {
        // Without this flag the stub bank refuses the charge, as the declined-card test at the end
        // relies on.
        PayApi.paymentsApproved = true;
        PayActivity a = payByCard(2);
        settle(() -> showing(a, PaySuccessFragment.class));

        JsonObject order = OrderApi.order(PayApi.lastOrderGuid());
        assertEquals("鼎泰小館 雙人套餐", order.get("CouponName").getAsString());
        assertEquals(2, order.get("TotalCouponCount").getAsInt());
        // 2 units × 1280 = 2560, which shows the quantity chosen with the plus button reached the
        // order.
        assertEquals(2560, order.get("TotalAmount").getAsInt());
        // The check-order button starts the order page with the new order's guid under
        // orders_guid. That page is then opened for real to check its main picture by its middle
        // pixel's colour.
        a.findViewById(R.id.btn_check_Order).performClick();
        Intent orderPage = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderContentActivity.class.getName(), orderPage.getComponent().getClassName());
        assertEquals(PayApi.lastOrderGuid(), orderPage.getStringExtra("orders_guid"));
        // the order page shows the deal's own picture (deal.png), not the gray placeholder
        OrderContentActivity page = OrderTests.open(OrderContentActivity.class, orderPage);
        assertEquals(0xFF00897B, middleColour(page.findViewById(R.id.iv_orderdetail_main)));
    }

    /** A typed discount code (checked on the server) and the member's bonus lower the sum; the ATM order is made for the rest. */
    @Test
    public void aDiscountCodeAndBonusLowerTheAtmOrder() throws Exception {
        PayActivity a = toPaymentMethods(1);
        // The discount-code row must be visible for the typed code below to be read at all.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ll_cash_group).getVisibility());
        ((EditText) a.findViewById(R.id.et_input_cash)).setText("SAVE100");
        a.findViewById(R.id.iv_check_cash_1).performClick();
        TextView payable = a.findViewById(R.id.tv_discount_cost);
        // The SAVE100 check is a server call, so the payable sum changes only after its answer:
        // 1280 − 100 = 1180.
        settle(() -> "1180".equals(payable.getText().toString()));
        assertEquals("1180", payable.getText().toString());
        ((EditText) a.findViewById(R.id.et_dividend_overage)).setText("500");
        assertEquals("1060", payable.getText().toString());
        // the fields and the sum read with their labels
        assertTrue(texts(a.findViewById(R.id.rl_dividend_overage_group)).contains(a.getString(R.string.paymethods_discount_by_dividend_overage)));
        // The payable row must hold exactly its label and the sum, in that order, with nothing
        // else in the row.
        assertEquals(java.util.List.of(a.getString(R.string.paymethods_payable_cost), "1060"), texts((android.view.View) payable.getParent()));

        a.findViewById(R.id.btn_atm).findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PaySuccessFragment.class));
        JsonObject order = OrderApi.order(PayApi.lastOrderGuid());
        assertEquals(1060, order.get("TotalAmount").getAsInt());
        // Member 1001 is the logged-in member; the bonus spent on the order is taken from the
        // server-side balance.
        assertEquals(0, MemberCenterApi.memberData(1001).getAsJsonObject("cash").get("BCash").getAsInt());
        String atm = ((TextView) a.findViewById(R.id.tv_atm_info)).getText().toString();
        assertTrue(atm, atm.contains("9870") && atm.contains("1060"));
    }

    /** A code picked from the member's own list (the member cash page) is checked and lowers the sum. */
    @Test
    public void aCodeChosenFromTheMembersListLowersTheSum() throws Exception {
        PayActivity a = toPaymentMethods(1);
        a.findViewById(R.id.tv_cash).performClick();
        // The member cash page is started for a result and carries the member's own codes. The
        // first code is handed back as the pick, the way that page returns it.
        Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MemberCashActivity.class.getName(), list.getComponent().getClassName());
        MemberCashDTO mine = ((java.util.List<MemberCashDTO>) list.getSerializableExtra("com.cysario.fly.membercash.data")).get(0);
        assertEquals("CASH100", mine.getCode());
        shadowOf(a).receiveResult(list, android.app.Activity.RESULT_OK, new Intent().putExtra("com.cysario.fly.membercash.data", mine));
        TextView payable = a.findViewById(R.id.tv_discount_cost);
        settle(() -> "1180".equals(payable.getText().toString()));
        assertEquals("1180", payable.getText().toString());
        // The chosen code is checked on the server like a typed one: the sum becomes 1180 and the
        // discount line shows −100.
        assertEquals("-100", ((TextView) a.findViewById(R.id.tv_cash_num2)).getText().toString());
    }

    /** LINE Pay: its page opens, LINE hands the payment back through open17pay://, the confirm makes the order. */
    @Test
    public void aLinePayPaymentReturnsThroughOpen17payAndMakesTheOrder() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        // A LINE package is installed on the shadow package manager so the checkout finds the LINE
        // app present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        PayApi.paymentsApproved = true;
        PayActivity a = toPaymentMethods(1);
        a.findViewById(R.id.btn_line_pay).findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.pay_next).performClick();
        // Next starts the LINE Pay page as a plain activity. No order exists yet (lastOrderGuid is
        // null), because the order is made only on the confirm.
        settle(() -> shadowOf(a).peekNextStartedActivity() != null);
        Uri linePage = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("sandbox-web-pay.line.me", linePage.getHost());
        assertNull(PayApi.lastOrderGuid());

        // The return reaches the existing activity through onNewIntent. TicketId carries the
        // reserve id taken from the LINE page's URL, which links the confirm to the reservation.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("open17pay://pay/LinePayConfirm?TransId=2026121700001&TicketId="
                + linePage.getQueryParameter("transactionReserveId"))));
        settle(() -> showing(a, PaySuccessFragment.class));
        assertEquals(1280, OrderApi.order(PayApi.lastOrderGuid()).get("TotalAmount").getAsInt());
    }

    /** A home-delivery deal picked up at a FamilyMart: the map page hands back the store, the order keeps it. */
    @Test
    public void aFamiPickupOrderKeepsTheStorePickedOnTheMap() throws Exception {
        // A separate home-delivery deal priced 450, so the buyer step offers the FamilyMart pickup
        // button.
        PayActivity a = open("11111111-1111-1111-1111-111111111150", "手工蛋捲禮盒", 450);
        settle(() -> showing(a, SelectOptionFragment.class));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPersonalFragment.class));
        a.findViewById(R.id.pdtBtnFami).findViewById(R.id.ivCheck).performClick();
        Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
        // The store map page is built as its own activity from the intent the checkout started.
        // Its WebView client is then given the URL the map site loads when a store is picked.
        PayDeliveryStoreWebViewActivity picker = Robolectric.buildActivity(PayDeliveryStoreWebViewActivity.class, map).setup().get();
        WebView web = (WebView) ((ViewGroup) picker.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.shop.example/ppon/buy.aspx?cvsid=1&cvsspot=F012345"
                + "&name=%E5%85%A8%E5%AE%B6%E4%BF%A1%E7%BE%A9%E5%BA%97&tel=0227200000&addr=%E4%BF%A1%E7%BE%A9%E8%B7%AF1%E8%99%9F");
        // Catching the buy.aspx URL ends the picker. Its result intent is passed back by hand,
        // with the same request intent.
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(map, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The store name shown comes from the URL's name parameter; the store id comes from
        // cvsspot, as checked at the end.
        assertEquals("全家信義店", ((TextView) a.findViewById(R.id.pdtBtnFami).findViewById(R.id.tvStoreName)).getText().toString());
        // The receiver is picked on the member settings page, opened the same way, and its choose
        // button's result is handed back. The buyer step then has a receiver for the pickup.
        a.findViewById(R.id.tv_receiver_info_content).performClick();
        Intent addressees = shadowOf(a).getNextStartedActivityForResult().intent;
        MemberCenterSettingActivity choose = Robolectric.buildActivity(MemberCenterSettingActivity.class, addressees).setup().get();
        settle(() -> choose.findViewById(R.id.btn_member_center_choose) != null);
        choose.findViewById(R.id.btn_member_center_choose).performClick();
        shadowOf(a).receiveResult(addressees, android.app.Activity.RESULT_OK, shadowOf(choose).getResultIntent());

        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));
        a.findViewById(R.id.btn_store_pick_up).findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PaySuccessFragment.class));
        JsonObject ship = OrderApi.order(PayApi.lastOrderGuid()).getAsJsonObject("ShipDTO");
        // Delivery type 1 and the F012345 store id show that the store chosen on the map reached
        // the order.
        assertEquals(1, ship.get("ProductDeliveryType").getAsInt());
        assertEquals("F012345", ship.getAsJsonObject("PickupStore").get("StoreId").getAsString());
    }

    /** A charge the bank confirms by OTP: its page opens in the checkout, the bank's code 0 ends in the order. */
    @Test
    public void aCardChargeConfirmedByOtpEndsInTheOrder() throws Exception {
        PayApi.paymentsApproved = true;
        PayActivity a = payByCard(3);
        // A 3-unit charge is the one the stub bank sends through OTP, while the 2-unit charges end
        // at once.
        settle(() -> showing(a, PayOtpFragment.class));
        WebView bank = (WebView) ((ViewGroup) a.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
        // The OTP page is loaded with the order's guid, so the order already exists on the server
        // before the bank confirms.
        assertTrue(shadowOf(bank).getLastLoadedUrl().endsWith("/ppon/OTP?OrderGuid=" + PayApi.lastOrderGuid()));

        // Only the start of the finish page on the app's own host is needed. Code 0 means success,
        // and 3 × 1280 = 3840 is checked as the order's total.
        shadowOf(bank).getWebViewClient().onPageStarted(bank,
                "https://" + a.getString(R.string.app_host) + "/ppon/OTPFinish?code=0&message=OK", null);
        settle(() -> showing(a, PaySuccessFragment.class));
        assertTrue(showing(a, PaySuccessFragment.class));
        assertEquals(3840, OrderApi.order(PayApi.lastOrderGuid()).get("TotalAmount").getAsInt());
    }

    /** The bank's finish page may carry no message: code 0 alone still ends in the order. */
    @Test
    public void anOtpFinishWithoutAMessageEndsInTheOrder() throws Exception {
        PayApi.paymentsApproved = true;
        PayActivity a = payByCard(3);
        settle(() -> showing(a, PayOtpFragment.class));
        WebView bank = (WebView) ((ViewGroup) a.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
        // No message parameter at all, and the checkout still reaches the success step.
        shadowOf(bank).getWebViewClient().onPageStarted(bank, "https://" + a.getString(R.string.app_host) + "/ppon/OTPFinish?code=0", null);
        settle(() -> showing(a, PaySuccessFragment.class));
        assertTrue(showing(a, PaySuccessFragment.class));
    }

    /** The bank's timeout (code 16) after the OTP page: the one button left opens the order to check. */
    @Test
    public void anOtpTimeoutOpensTheOrderToCheck() throws Exception {
        PayApi.paymentsApproved = true;
        PayActivity a = payByCard(3);
        settle(() -> showing(a, PayOtpFragment.class));
        WebView bank = (WebView) ((ViewGroup) a.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
        // Code 16 leads to the failure step. Unlike a declined card, its button opens the
        // already-made order instead of going back to the payment methods.
        shadowOf(bank).getWebViewClient().onPageStarted(bank, "https://" + a.getString(R.string.app_host) + "/ppon/OTPFinish?code=16", null);
        settle(() -> showing(a, PayFailedFragment.class));
        a.findViewById(R.id.btn_back_home).performClick();
        Intent orderPage = shadowOf(a).getNextStartedActivity();
        assertTrue(orderPage != null && OrderContentActivity.class.getName().equals(orderPage.getComponent().getClassName()));
        assertEquals(PayApi.lastOrderGuid(), orderPage.getStringExtra("orders_guid"));
    }

    /** A Visa-debit-only code typed but not yet checked, and a Visa debit card: the code is checked on paying, the order is made. */
    @Test
    public void aVisaDebitCodeCheckedOnPayingIsPaidByAVisaDebitCard() throws Exception {
        PayApi.paymentsApproved = true;
        PayActivity a = toPaymentMethods(1);
        ((EditText) a.findViewById(R.id.et_input_cash)).setText("VISA100");
        payByCard(a, 1);
        settle(() -> showing(a, PaySuccessFragment.class));
        assertEquals(1180, OrderApi.order(PayApi.lastOrderGuid()).get("TotalAmount").getAsInt());
    }

    /** Another unit's love code, typed on its page and found in the list, goes with the order. */
    @Test
    public void aLoveCodeTypedOnItsPageGoesWithTheOrder() throws Exception {
        PayActivity a = open();
        settle(() -> showing(a, SelectOptionFragment.class));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPersonalFragment.class));
        a.findViewById(R.id.tv_invoice_info_content).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.lv_data_list);
        // The dialog lists the invoice kinds in the enum's order, so the position of OtherDonate
        // is looked up from the enum, not hard-coded. The id passed is the same position.
        int other = InvoiceSelectEnum.getInvoiceTextIndexByEnum(InvoiceSelectEnum.OtherDonate);
        kinds.performItemClick(null, other, other);
        settle(() -> showing(a, InvoiceLoveCodeFragment.class));
        ((EditText) a.findViewById(R.id.et_love_code)).setText("5380");
        a.findViewById(R.id.btn_confirm).performClick();
        // Confirming returns to the buyer step once the code is found. The invoice line then names
        // the unit that owns the code.
        settle(() -> showing(a, PayPersonalFragment.class));
        assertTrue(((TextView) a.findViewById(R.id.tv_invoice_info_content)).getText().toString().contains("陽光社會福利基金會"));

        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));
        a.findViewById(R.id.btn_atm).findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PaySuccessFragment.class));
        assertEquals("5380", OrderApi.order(PayApi.lastOrderGuid()).get("LoveCode").getAsString());
    }

    /** MasterPass: the member's wallet card is offered, MasterPass's page hands back the transaction, the order is made. */
    @Test
    public void aMasterPassPaymentReturnsFromItsPageAndMakesTheOrder() throws Exception {
        AppConfigDTO config = new AppConfigDTO();
        // The MasterPass option appears only with this switch saved in the app config before the
        // checkout opens.
        config.MasterPassSwitch = true;
        DataVersionUtility.saveAppConfig(config);
        PayApi.paymentsApproved = true;
        PayActivity a = toPaymentMethods(1);
        TextView card = a.findViewById(R.id.btn_masterpass).findViewById(R.id.tv_description);
        // The wallet card's description is filled after a server call, so the test waits for its
        // text.
        settle(() -> "AMY LIN-4444 (MasterCard)".equals(card.getText().toString()));
        assertEquals("AMY LIN-4444 (MasterCard)", card.getText().toString());
        // No method is clicked: with the wallet loaded, Next goes straight to the MasterPass page,
        // carrying the subtotal as the string "1280".
        a.findViewById(R.id.pay_next).performClick();
        Intent page = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MasterPassWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1280", page.getStringExtra("SubTotal"));

        MasterPassWebViewActivity masterPass = Robolectric.buildActivity(MasterPassWebViewActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) masterPass.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
        // ResultCodeNum=1 with a verifier code and auth token is the success result the page turns
        // into its result intent. The page then finishes and the checkout pays with it.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://" + a.getString(R.string.app_host)
                + "/MasterPass/MasterPassTransResult?ResultCodeNum=1&VerifierCode=V77&AuthToken=AT77", null);
        assertTrue(masterPass.isFinishing());
        shadowOf(a).receiveResult(page, android.app.Activity.RESULT_OK, shadowOf(masterPass).getResultIntent());
        settle(() -> showing(a, PaySuccessFragment.class));
        assertEquals(1280, OrderApi.order(PayApi.lastOrderGuid()).get("TotalAmount").getAsInt());
    }

    /** ATM chosen, back to the buyer data and on again: ATM stays the method though MasterPass's wallet is there. */
    @Test
    public void anAtmChoiceStaysWhenThePaymentMethodsOpenAgainWithAMasterPassWallet() throws Exception {
        AppConfigDTO config = new AppConfigDTO();
        config.MasterPassSwitch = true;
        DataVersionUtility.saveAppConfig(config);
        PayActivity a = toPaymentMethods(1);
        TextView card = a.findViewById(R.id.btn_masterpass).findViewById(R.id.tv_description);
        settle(() -> "AMY LIN-4444 (MasterCard)".equals(card.getText().toString()));
        // ATM is picked by hand after the wallet has loaded. Going back to the buyer data and on
        // again must keep that choice, not switch back to MasterPass.
        a.findViewById(R.id.btn_atm).findViewById(R.id.iv_check).performClick();
        a.onBackPressed();
        settle(() -> showing(a, PayPersonalFragment.class));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PaySuccessFragment.class));
        assertTrue(showing(a, PaySuccessFragment.class));
        // The ATM info shows the full 1280, which proves the order was made by ATM.
        assertTrue(((TextView) a.findViewById(R.id.tv_atm_info)).getText().toString().contains("1280"));
    }

    /** Leaving while the checkout still loads: its late failure opens no dialog on the gone screen. */
    @Test
    public void aCheckoutFailingAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // The replaced route blocks until answer is counted down, for at most 10 seconds. It then
        // returns an HTML body where JSON is expected, so the checkout load fails only after the
        // screen is gone.
        StubServer.route("WebService/PponDealService.asmx/DealDataForCheckoutGetByBid", call -> {
            asked.countDown();
            answer.await(10, TimeUnit.SECONDS);
            return "<html>bad gateway</html>";
        });
        try {
            PayActivity a = open();
            settle(() -> asked.getCount() == 0);
            a.onBackPressed();
            settle(a::isFinishing);
            // The screen is destroyed and the latest dialog is recorded before the failure is
            // released. Any dialog opened later would differ from this snapshot.
            controller.pause().stop().destroy();
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            answer.countDown();
            // This wait runs out without its condition holding, and the assertion below confirms
            // that no new dialog appeared.
            settle(() -> ShadowDialog.getLatestDialog() != before);
            assertTrue(ShadowDialog.getLatestDialog() == before);
        } finally {
            // Runs whether the test passes or not, after this test replaced a route the checkout
            // uses.
            PayApi.register();
        }
    }

    /** Back to the buyer data while the reload after the shop money page still runs: its late answer is dropped, no crash. */
    @Test
    public void aShopMoneyReloadAnsweringAfterThePageIsLeftKeepsTheBuyerPage() throws Exception {
        PayActivity a = toPaymentMethods(1);
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1), answer = new java.util.concurrent.CountDownLatch(1);
        StubServer.route("WebService/PponDealService.asmx/DealDataForCheckoutGetByBid", call -> {
            asked.countDown();
            answer.await(10, java.util.concurrent.TimeUnit.SECONDS);
            // The answer is a valid payload this time, but it arrives after the user has left the
            // payment methods.
            return "{\"Code\":0,\"Data\":{\"UserScash\":100},\"Message\":\"\"}";
        });
        try {
            // A successful return from the shop money page ("isSuccess" as the string "true")
            // makes the checkout reload its data through the blocked route.
            a.findViewById(R.id.tv_pay_easy_shop_money).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("isSuccess", "true"));
            settle(() -> asked.getCount() == 0);
            a.onBackPressed();
            settle(() -> showing(a, PayPersonalFragment.class));
            answer.countDown();
            // Waits for the buyer step to be replaced, which must not happen. The assertion then
            // checks that it is still the step shown.
            settle(() -> !showing(a, PayPersonalFragment.class));
            assertTrue(showing(a, PayPersonalFragment.class));
        } finally {
            PayApi.register();
        }
    }

    @Test
    public void aDeclinedCardShowsTheBanksMessageAndGoesBackToThePaymentMethods() throws Exception {
        // paymentsApproved is left as reset, so the stub bank refuses the 2-unit charge.
        PayActivity a = payByCard(2);
        settle(() -> showing(a, PayFailedFragment.class));

        assertTrue(((TextView) a.findViewById(R.id.tv_error_message)).getText().toString().contains("交易遭拒"));
        // No order is recorded for a refused charge. The failure step's button goes back to the
        // payment methods so another method can be tried.
        assertNull(PayApi.lastOrderGuid());
        a.findViewById(R.id.btn_back_home).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));
        assertTrue(showing(a, PayPaymentMethodsFragment.class));
    }
}
