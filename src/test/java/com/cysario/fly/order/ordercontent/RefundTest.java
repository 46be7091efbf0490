package com.cysario.fly.order.ordercontent;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.refundatm.ConfirmRefundPresenterImpl2;
import com.cysario.fly.order.refundatm.ToStoreRefundFragment;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Returning a delivered order through a convenience store (the order allows refund type 4). */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    private OrderContentActivity activity;

    @Before
    public void setUp() throws Exception {
        if (activity == null) OrderTests.startAsAmy();
        activity = OrderTests.open(OrderContentActivity.class, OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_DELIVERY));
        OrderTests.tap(activity.findViewById(R.id.tv_return_request));
    }

    /** The return request is sent: the server holds the order waiting for the refund, with its log line. */
    @Test
    public void aStoreReturnIsRecorded() throws Exception {
        OrderTests.tap(activity.findViewById(R.id.tv_request));
        JsonObject order = OrderApi.order(OrderTests.AMY_DELIVERY);
        assertEquals(9, order.get("OrderStatus").getAsInt());
        assertEquals(1, order.getAsJsonArray("RefundLogList").size());
        List<String> shown = OrderTests.texts(activity);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.order_refund_success_title)) && !shown.contains(activity.getString(R.string.order_cancel_success_desc)));
    }

    /** A second request for the same order is refused: the server keeps a single refund. */
    @Test
    public void aSecondRequestIsRefused() throws Exception {
        OrderTests.tap(activity.findViewById(R.id.tv_request));
        setUp();
        OrderTests.tap(activity.findViewById(R.id.tv_request));
        assertEquals(1, OrderApi.order(OrderTests.AMY_DELIVERY).getAsJsonArray("RefundLogList").size());
    }

    /** A reason given with the return reaches the server and its log line. */
    @Test
    public void theReasonGoesWithTheReturn() throws Exception {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToStoreRefundFragment) {
                new ConfirmRefundPresenterImpl2((ToStoreRefundFragment) f, null, f.getArguments().getString("oid"), "不想要了").submitToStore("", "", "", -1);
            }
        }
        CardTestSupport.settle();
        JsonObject log = OrderApi.order(OrderTests.AMY_DELIVERY).getAsJsonArray("RefundLogList").get(0).getAsJsonObject();
        assertEquals("不想要了", log.get("Message").getAsString());
    }
}
