package com.cysario.fly.order.ordercontent;

import android.app.Activity;
import android.content.Intent;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums.CouponType;
import com.google.gson.Gson;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MemberApi;
import stubserver.OrderApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A free FamilyMart deal (Ben's, coupon type FamiBarCode): its code is shown at the store as a barcode. */
@RunWith(RobolectricTestRunner.class)
public class OrderBarCodeActivityTest {

    private static final String BEN_FREE_DEAL = "b0b0b0b0-0000-4000-8000-000000000005";

    /** The detail's code button opens the barcode screen with the coupon's code; its button goes on to the orders. */
    @Test
    public void theFreeDealsCodeShowsAsABarcode() throws Exception {
        OrderContentActivity detail = openBensFreeDeal();
        OrderTests.tap(detail.findViewById(R.id.btn1));
        Intent next = OrderTests.nextStarted(detail);
        assertEquals(OrderBarCodeActivity.class.getName(), next.getComponent().getClassName());

        OrderBarCodeActivity codes = OrderTests.open(OrderBarCodeActivity.class, next);
        assertTrue(OrderTests.texts(codes).contains("FMICE2026"));
        assertTrue(codes.findViewById(R.id.img_order_deal_threestagecode_1).getGlobalVisibleRect(new android.graphics.Rect()));
        OrderTests.tap(codes.findViewById(R.id.btnOrder));
        assertEquals(OrderListTabActivity.class.getName(), OrderTests.nextStarted(codes).getComponent().getClassName());
        assertTrue(codes.isFinishing());
    }

    /** Back on the barcode screen returns no intent: the order's page stays. */
    @Test
    public void backFromTheBarcodeKeepsTheOrder() throws Exception {
        OrderContentActivity detail = openBensFreeDeal();
        OrderTests.tap(detail.findViewById(R.id.btn1));
        shadowOf(detail).receiveResult(OrderTests.nextStarted(detail), Activity.RESULT_CANCELED, null);
        assertFalse(detail.isFinishing());
    }

    /** A code that cannot be drawn (13 digits, a wrong check digit) goes back as a failure with that code. */
    @Test
    public void aCodeThatCannotBeDrawnReturnsTheFailure() throws Exception {
        OrderDTO coupon = new Gson().fromJson("{\"CouponCode\":\"1234567890123\"}", OrderDTO.class);
        OrderBarCodeActivity codes = OrderTests.open(OrderBarCodeActivity.class, OrderTests.intent()
                .putExtra("orders_coupon_name", "全家霜淇淋兌換券").putExtra("orders_coupon_end_date", "2027/01/10")
                .putExtra("orders_coupon_data", coupon).putExtra("orders_coupon_freedeal_type", CouponType.FamiBarCode.getValue()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(codes).getResultCode());
        assertEquals("1234567890123", shadowOf(codes).getResultIntent().getStringExtra("error_barcode"));
    }

    /** Opened without the coupon, the screen closes instead of reading it. */
    @Test
    public void withoutTheCouponTheScreenCloses() throws Exception {
        OrderBarCodeActivity codes = OrderTests.open(OrderBarCodeActivity.class, OrderTests.intent()
                .putExtra("orders_coupon_name", "全家霜淇淋兌換券").putExtra("orders_coupon_freedeal_type", CouponType.FamiPinCode.getValue()));
        assertTrue(codes.isFinishing());
    }

    /** Ben, logged in on a fresh stub, on his free deal's order page. */
    private static OrderContentActivity openBensFreeDeal() throws Exception {
        StubServer.start();
        MemberApi.reset();
        OrderApi.reset();
        CardTestSupport.login("ben@example.com", "ben2468");
        return OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", BEN_FREE_DEAL));
    }
}
