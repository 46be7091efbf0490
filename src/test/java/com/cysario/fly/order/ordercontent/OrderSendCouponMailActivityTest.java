package com.cysario.fly.order.ordercontent;

import android.widget.EditText;

import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.model.OrderDTO;
import com.google.gson.Gson;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderSendCouponMailActivityTest {

    /** The chosen coupons go to the e-mail typed in; the server takes it and the page closes with its notice. */
    @Test
    public void sendsTheCouponsToTheMailAddress() throws Exception {
        OrderTests.startAsAmy();
        ArrayList<OrderDTO> coupons = new ArrayList<>();
        coupons.add(new Gson().fromJson("{\"SequenceNumber\":\"1001-0001\",\"CouponUsedType\":1}", OrderDTO.class));
        // as the order detail opens it (its mail action)
        OrderSendCouponMailActivity activity = OrderTests.open(OrderSendCouponMailActivity.class, OrderTests.intent()
                .putExtra("oid", OrderTests.AMY_COUPONS).putExtra("olist", coupons));

        assertTrue(OrderTests.texts(activity).contains(activity.getString(R.string.order_send_mail_title))); // the page's title: its bar is hidden
        ((EditText) activity.findViewById(R.id.et_mail)).setText("amy@example.com");
        OrderTests.tap(activity.findViewById(R.id.btn));
        assertEquals(activity.getString(R.string.order_send_confirm_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
