/*
 * Drives the zero-price checkout under Robolectric as a signed-in member. The checkout is built
 * from a product DTO carried in the intent. Each test waits for the buy button, taps it, then
 * waits for either the success view or the failure message view. The stub server's member, order
 * and pay data are reset before each test, so every test starts from the stub's initial state.
 * Every step leans on settle to let the replies and the main-looper work they post finish.
 */
package com.cysario.fly.pay;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubserver.MemberApi;
import stubserver.OrderApi;
import stubserver.PayApi;
import stubserver.StubServer;

import static com.cysario.fly.deal.DealTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zero-price checkout as the deal page's buy bar opens it. */
@RunWith(RobolectricTestRunner.class)
public class PayFreeActivityTest {
    /**
     * Both checkouts in orderTwice use this one free deal, so the second order counts against the
     * same member limit as the first.
     */
    static final String FREE_BID = "33333333-3333-3333-3333-333333333350";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        OrderApi.reset();
        PayApi.reset();
        login("amy@example.com", "abc12345");
    }

    /**
     * Polls done until it holds or 8000 ms of wall time pass. Each pass advances the main looper
     * by 100 ms and sleeps 20 ms of real time, so work off the main thread can progress. A
     * never-true condition therefore runs at most 400 passes.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One more idle runs whatever the last reply posted. If the deadline passes first, settle
        // just returns, and the next assertion is what fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ProductSimpleDetailDTO product(String bid, String name, int price) {
        ProductSimpleDetailDTO p = new ProductSimpleDetailDTO();
        p.setBid(bid);
        p.setProductName(name);
        p.setProductPrice(price);
        p.setProductIntroduction("");
        p.setProductImgUrl("");
        // The end time is one day ahead (86,400,000 ms = 24 h), measured from when the test runs.
        p.setProductEndTime(new Date(System.currentTimeMillis() + 86400000L));
        return p;
    }

    private PayFreeActivity open(String bid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayFreeActivity.class);
        // Price 0 selects the free checkout. The name is the one the tests later expect on the
        // stored order and in the action bar.
        intent.putExtra("payfree.product_simple_detail", product(bid, "全家 免費咖啡兌換券", 0));
        return Robolectric.buildActivity(PayFreeActivity.class, intent).setup().get();
    }

    @Test
    public void freeDealIsOrderedAndShowsItsCouponAndTheOrder() throws Exception {
        PayFreeActivity activity = open(FREE_BID);
        settle(() -> activity.findViewById(R.id.btnBuy) != null);

        activity.findViewById(R.id.btnBuy).performClick();
        settle(() -> activity.findViewById(R.id.tvSuccessTitle) != null);

        assertNotNull(activity.findViewById(R.id.tvSuccessTitle));
        // The order is read back by the GUID that PayApi recorded last, so this test must place
        // exactly one order.
        JsonObject order = OrderApi.order(latestOrderGuid());
        assertEquals("全家 免費咖啡兌換券", order.get("CouponName").getAsString());
        assertTrue(order.get("IsFreeDeal").getAsBoolean());
    }

    @Test
    public void aSecondFreeCouponIsOverThePerMemberLimit() throws Exception {
        PayFreeActivity second = orderTwice();
        assertTrue(((TextView) second.findViewById(R.id.tvMsg)).getText().toString().contains("超過可購買數量"));
    }

    /** Back from the failure page shows the checkout under the deal's own title again. */
    @Test
    public void backFromTheFailurePageRestoresTheCheckoutTitle() throws Exception {
        PayFreeActivity second = orderTwice();
        second.onBackPressed();
        // Waiting for tvMsg to leave the view tree shows the failure page is gone before the title
        // is read.
        settle(() -> second.findViewById(R.id.tvMsg) == null);
        assertEquals("全家 免費咖啡兌換券", second.getSupportActionBar().getTitle().toString());
    }

    /** Orders the free coupon once, then again in a second checkout, up to that one's reply page. */
    private PayFreeActivity orderTwice() throws Exception {
        PayFreeActivity first = open(FREE_BID);
        settle(() -> first.findViewById(R.id.btnBuy) != null);
        first.findViewById(R.id.btnBuy).performClick();
        settle(() -> first.findViewById(R.id.tvSuccessTitle) != null);

        PayFreeActivity second = open(FREE_BID);
        settle(() -> second.findViewById(R.id.btnBuy) != null);
        second.findViewById(R.id.btnBuy).performClick();
        // The second order ends on the failure page, which is signalled by tvMsg rather than
        // tvSuccessTitle.
        settle(() -> second.findViewById(R.id.tvMsg) != null);
        return second;
    }

    private static String latestOrderGuid() {
        return PayApi.lastOrderGuid();
    }
}
