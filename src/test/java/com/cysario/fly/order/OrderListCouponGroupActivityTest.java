/*
 * Opens the coupon-group order list with type 3 and a title, as the member centre's coffee item
 * does, after resetting the stub and logging in. The list must hold exactly one row: the coffee
 * order, and not the member's other coupon deal. On-screen positions show whether the row's count
 * text starts at or below the bottom of the deal name. Tapping the row must start
 * OrderContentActivity with the coffee order's guid.
 */
package com.cysario.fly.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderListCouponGroupActivityTest {

    /** The coffee list holds the member's coffee orders only, and a row opens that order. */
    @Test
    public void coffeeListShowsTheCoffeeOrdersAndOpensOne() throws Exception {
        // There is no @Before in this class, so the test resets the stub and logs in itself.
        OrderTests.startAsAmy();
        // as the member centre's coffee item opens it (main filter type 3)
        OrderListCouponGroupActivity activity = OrderTests.open(OrderListCouponGroupActivity.class, OrderTests.intent()
                .putExtra("OrderListCouponGroupActivity.type", 3).putExtra("OrderListCouponGroupActivity.title", "咖啡寄杯"));
        ListView list = activity.findViewById(R.id.lv_gift_certificate_list);
        // Exactly one row: the type 3 filter keeps only the coffee order.
        assertEquals(1, list.getAdapter().getCount());
        List<String> shown = OrderTests.texts(activity);
        assertTrue(shown.toString(), shown.contains("全家大杯拿鐵 5 杯"));
        assertFalse(shown.toString(), shown.contains("午茶雙人套餐"));
        // the row's counts and date stand below the deal's name, not over it
        View row = list.getChildAt(0);
        View name = row.findViewById(R.id.order_list_descTop), count = row.findViewById(R.id.order_list_count_txt);
        // getLocationOnScreen fills [x, y], so index 1 is each view's top edge.
        int[] at = new int[2], countAt = new int[2];
        name.getLocationOnScreen(at);
        count.getLocationOnScreen(countAt);
        // The name's height must be above zero, or a name with no height would pass the check. For
        // example, a name at y 100 with height 40 needs the count at y 140 or lower; the failure
        // message gives both values.
        assertTrue(at[1] + name.getHeight() + " > " + countAt[1], name.getHeight() > 0 && at[1] + name.getHeight() <= countAt[1]);

        // Taps a row view built fresh by the adapter; tap waits for the request and start it
        // causes.
        OrderTests.tap(list.getAdapter().getView(0, null, list));
        Intent next = OrderTests.nextStarted(activity);
        assertEquals(OrderContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OrderTests.AMY_COFFEE, next.getStringExtra("orders_guid"));
    }
}
