package com.cysario.fly.order.ordercontent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cysario.fly.member.MemberTests;
import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderTests;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderContentActivityTest {

    @Before
    public void setUp() throws Exception {
        OrderTests.startAsAmy();
    }

    /**
     * The order list opens an order: its name and whole picture show, with the write-off action for its three unused
     * coupons, and the links of the sections it has, by name (no exchange: none asked); the second button stays hidden.
     */
    @Test
    public void detailShowsTheOrderAndItsCouponAction() throws Exception {
        OrderContentActivity activity = OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_COUPONS).putExtra("crm_msg", false));
        List<String> shown = OrderTests.texts(activity);
        assertTrue(shown.toString(), shown.contains("午茶雙人套餐"));
        ImageView picture = activity.findViewById(R.id.iv_orderdetail_main);
        assertEquals(0xFF00897B, CardTestSupport.middleColour(picture)); // deal.png, the stub's picture of the order
        Bitmap b = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertTrue(b.getWidth() + "x" + b.getHeight(), b.getHeight() == picture.getHeight() && b.getHeight() > picture.getWidth() / 4);
        Button action = activity.findViewById(R.id.btn1);
        assertTrue(action.isEnabled());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(activity.getString(R.string.order_show_write_off, 3), action.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn2).getVisibility());
        for (int link : new int[] {R.string.order_detail_info, R.string.order_pay_info, R.string.order_invoice_info, R.string.order_store_info}) {
            assertTrue(shown.toString(), shown.contains(activity.getString(link)));
        }
        assertFalse(shown.toString(), shown.contains(activity.getString(R.string.order_exchange_info)));
    }

    /** A delivery order has no coupon action: its page shows no action button (a blank one did nothing). */
    @Test
    public void deliveryOrderShowsNoActionButton() throws Exception {
        OrderContentActivity activity = OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_DELIVERY).putExtra("crm_msg", false));
        assertTrue(OrderTests.texts(activity).toString(), OrderTests.texts(activity).contains("保溫杯禮盒"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn1).getVisibility());
    }

    /** Another member's order is not shown: the server's answer goes to the user. */
    @Test
    public void anotherMembersOrderIsRefused() throws Exception {
        OrderContentActivity activity = OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", OrderTests.BEN_COUPONS));
        assertFalse(OrderTests.texts(activity).contains("燒肉單人套餐"));
        String message = MemberTests.dialogMessage();
        assertNotNull(message);
        assertTrue(message, message.contains("查無此訂單"));
    }
}
