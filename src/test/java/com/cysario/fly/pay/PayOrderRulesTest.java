/*
 * Calls the app's order endpoint straight through its Retrofit service against the stub server,
 * with no screen, to check the reply codes the paid checkout depends on. Stub data is reset before
 * each test. Login happens inside the tests, because one check needs the reply for a member who
 * has not signed in.
 */
package com.cysario.fly.pay;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.pay.model.PayReplyCodeEnum;
import com.cysario.fly.pay.model.PayReplyDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import stubserver.MemberApi;
import stubserver.OrderApi;
import stubserver.PayApi;
import stubserver.StubServer;

import static com.cysario.fly.deal.DealTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order rules the paid checkout rests on, through the app's PayApi as PayPaymentMethodsFragment sends it. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderRulesTest {
    static final String BID = "11111111-1111-1111-1111-111111111101";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        OrderApi.reset();
        PayApi.reset();
    }

    /**
     * Builds the order body by hand as a JSON string and blocks on the single until the stub
     * replies. In these tests, payment type 2 gives an ATM order and type 1 a card order.
     */
    private static WebServiceCmdResponse<PayReplyDTO> order(String bid, int quantity, int paymentType, String code) {
        String dto = "{\"BusinessHourGuid\":\"" + bid + "\",\"Quantity\":" + quantity + ",\"MainPaymentType\":" + paymentType
                + ",\"DiscountCode\":\"" + code + "\"}";
        Response<WebServiceCmdResponse<PayReplyDTO>> r = ServiceRegistry.getInstance().payService.makeOrderV2(dto).blockingGet();
        return r.body();
    }

    @Test
    public void atmOrderIsKeptForTheMemberAndACardPaymentIsDeclined() {
        login("amy@example.com", "abc12345");
        WebServiceCmdResponse<PayReplyDTO> atm = order(BID, 2, 2, "");
        assertEquals(PayReplyCodeEnum.Success.getValue(), atm.getCode());
        assertTrue(atm.getData().isATM());
        // The requested quantity of 2 must show up as the stored order's coupon count.
        assertEquals(2, OrderApi.order(atm.getData().getOrderGuid()).get("TotalCouponCount").getAsInt());

        WebServiceCmdResponse<PayReplyDTO> card = order(BID, 1, 1, "");
        assertEquals(PayReplyCodeEnum.CreditcardInfoError.getValue(), card.getCode());
        // Card orders are declined until the stub's paymentsApproved flag is set; after that, the
        // identical request succeeds.
        PayApi.paymentsApproved = true;
        assertEquals(PayReplyCodeEnum.Success.getValue(), order(BID, 1, 1, "").getCode());
    }

    @Test
    public void limitsCodesAndLoginAreChecked() {
        // This runs before login, so it gets the not-signed-in reply.
        assertEquals(PayReplyCodeEnum.UserNoSignIn.getValue(), order(BID, 1, 2, "").getCode());
        login("amy@example.com", "abc12345");
        // Quantity 6 goes over the deal's limit, while the earlier quantity of 2 was accepted.
        assertEquals(PayReplyCodeEnum.OutofLimitOrderError.getValue(), order(BID, 6, 2, "").getCode());
        assertEquals(PayReplyCodeEnum.DataNotExist.getValue(), order("11111111-1111-1111-1111-000000000000", 1, 2, "").getCode());
        assertEquals(PayReplyCodeEnum.DiscountCodeError.getValue(), order(BID, 1, 2, "NOPE").getCode());
        assertEquals(PayReplyCodeEnum.Success.getValue(), order(BID, 1, 2, "SAVE100").getCode());
        // Sending the same code again is refused as already used, which shows the previous order
        // consumed it.
        assertEquals(PayReplyCodeEnum.DiscountCodeIsUsed.getValue(), order(BID, 1, 2, "SAVE100").getCode());
    }
}
