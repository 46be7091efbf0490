package com.cysario.fly.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MemberApi;
import stubserver.OrderApi;
import stubserver.PayApi;
import stubserver.StubServer;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.pay.PayFreeActivityTest.product;
import static com.cysario.fly.pay.PayFreeActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paid checkout as the deal page's buy bar opens it: quantity, buyer, a saved card, the order. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    static final String BID = "11111111-1111-1111-1111-111111111101";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        OrderApi.reset();
        PayApi.reset();
        login("amy@example.com", "abc12345");
    }

    private PayActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("pay.product_simple_detail", product(BID, "鼎泰小館 雙人套餐", 1280));
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static boolean showing(PayActivity a, Class<?> step) {
        return a.getSupportFragmentManager().findFragmentByTag(step.getSimpleName()) != null;
    }

    /** Two of the deal, the member's own buyer data, a saved card and its security code, up to the bank's answer. */
    private PayActivity payByCard() throws Exception {
        PayActivity a = open();
        settle(() -> showing(a, SelectOptionFragment.class));
        a.findViewById(R.id.img_pay_quantity_plus).performClick();
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPersonalFragment.class));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));

        a.findViewById(R.id.btn_credit_card).findViewById(R.id.ll_content_group).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        UserCreditCardDTO card = new UserCreditCardDTO();
        card.setCardGuid("c0a80001-0000-4000-8000-000000000001");
        card.setCardName("台新銀行");
        card.setCardTail("1112");
        shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putExtra("setting_credit_from", "credit_card_from_server").putExtra("setting_page_result", card));
        a.findViewById(R.id.pay_next).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog securityCode = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) securityCode.findViewById(R.id.edt_pay_security_code)).setText("123");
        securityCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return a;
    }

    @Test
    public void aCardOrderIsMadeAndShowsInTheMembersOrders() throws Exception {
        PayApi.paymentsApproved = true;
        PayActivity a = payByCard();
        settle(() -> showing(a, PaySuccessFragment.class));

        JsonObject order = OrderApi.order(PayApi.lastOrderGuid());
        assertEquals("鼎泰小館 雙人套餐", order.get("CouponName").getAsString());
        assertEquals(2, order.get("TotalCouponCount").getAsInt());
        assertEquals(2560, order.get("TotalAmount").getAsInt());
        a.findViewById(R.id.btn_check_Order).performClick();
        Intent orderPage = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderContentActivity.class.getName(), orderPage.getComponent().getClassName());
        assertEquals(PayApi.lastOrderGuid(), orderPage.getStringExtra("orders_guid"));
    }

    @Test
    public void aDeclinedCardShowsTheBanksMessageAndGoesBackToThePaymentMethods() throws Exception {
        PayActivity a = payByCard();
        settle(() -> showing(a, PayFailedFragment.class));

        assertTrue(((TextView) a.findViewById(R.id.tv_error_message)).getText().toString().contains("交易遭拒"));
        assertNull(PayApi.lastOrderGuid());
        a.findViewById(R.id.btn_back_home).performClick();
        settle(() -> showing(a, PayPaymentMethodsFragment.class));
        assertTrue(showing(a, PayPaymentMethodsFragment.class));
    }
}
