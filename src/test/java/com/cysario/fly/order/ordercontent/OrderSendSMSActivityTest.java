package com.cysario.fly.order.ordercontent;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.model.OrderDTO;
import com.google.gson.Gson;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderSendSMSActivityTest {

    private OrderSendSMSActivity activity;

    @Before
    public void setUp() throws Exception {
        OrderTests.startAsAmy();
        ArrayList<OrderDTO> coupons = new ArrayList<>();
        coupons.add(new Gson().fromJson("{\"SequenceNumber\":\"1001-0001\",\"CouponUsedType\":1}", OrderDTO.class));
        // as the order detail opens it (showCouponSection)
        activity = OrderTests.open(OrderSendSMSActivity.class, OrderTests.intent()
                .putExtra("oid", OrderTests.AMY_COUPONS).putExtra("olist", coupons).putExtra("smsCount", 0));
    }

    private int smsSent() {
        return OrderApi.order(OrderTests.AMY_COUPONS).get("SMSCount").getAsInt();
    }

    /** The colour of the mark beside a toggle's word, or 0 without a mark. */
    private static int markColour(TextView toggle) {
        Drawable mark = toggle.getCompoundDrawablesRelative()[0];
        return mark == null ? 0 : ((GradientDrawable) mark.getCurrent()).getColor().getDefaultColor();
    }

    /** The coupons go to the phone typed in (remembered: its toggle's mark turns on); the server counts the SMS and the screen reports success. */
    @Test
    public void sendsTheCouponsToThePhone() throws Exception {
        assertTrue(OrderTests.texts(activity).contains(activity.getString(R.string.order_send_sms_title))); // the page's title: its bar is hidden
        ((EditText) activity.findViewById(R.id.et_phone)).setText("0987654321");
        TextView remember = activity.findViewById(R.id.tv_save);
        int off = markColour(remember);
        OrderTests.tap(remember);
        assertNotEquals(off, markColour(remember));
        OrderTests.tap(activity.findViewById(R.id.btn));
        assertEquals(1, smsSent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A number that is not a mobile number cannot be sent. */
    @Test
    public void aWrongNumberCannotBeSent() throws Exception {
        ((EditText) activity.findViewById(R.id.et_phone)).setText("02-1234");
        CardTestSupport.settle();
        Button send = activity.findViewById(R.id.btn);
        assertFalse(send.isEnabled());
        assertEquals(0, smsSent());
    }
}
