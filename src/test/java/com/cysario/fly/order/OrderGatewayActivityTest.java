/*
 * Checks the order gateway screen against the stub server. Its delivery group's 待出貨 count must
 * equal the number of orders the member-orders call returns for list type "2". Its coupon group's
 * unused row must read 1 with the recent-months toggle on and 2 with it off. Tapping that row must
 * start OrderListTabActivity with the row's group as the list type and segment 0. unusedCouponsRow
 * searches again after each reload, so the test does not rely on the row keeping its position.
 */
package com.cysario.fly.order;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.ordergateway.OrderGatewayActivity;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderGatewayActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the stub data is reset and a member is logged in, and every
        // count starts from the same data.
        OrderTests.startAsAmy();
    }

    /** Row position of the coupon group's "unused" line (the header is row 0). */
    private static int unusedCouponsRow(ListView list) {
        // Starts at 1 to skip the header at position 0. Every later item is cast to
        // OrderGatewayDTO.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            OrderGatewayDTO row = (OrderGatewayDTO) list.getAdapter().getItem(i);
            // Group type 2 is the coupon group; the same value reaches the next screen as its list
            // type.
            if (row.getGroupType() == 2 && "未使用".equals(row.getName())) return i;
        }
        // Failing here names the missing row, instead of letting a -1 index fail later with a less
        // clear error.
        throw new AssertionError("no unused-coupons row");
    }

    /** Counts follow the latest-months toggle, and a row opens the order list on its group and segment. */
    @Test
    public void countsFollowTheToggleAndARowOpensItsList() throws Exception {
        OrderGatewayActivity activity = OrderTests.open(OrderGatewayActivity.class, OrderTests.intent());
        ListView list = activity.findViewById(R.id.lvOrders);
        // the delivery group's 待出貨 counts the orders the order list's 待出貨 segment (list type 2) lists
        int waiting = ServiceRegistry.getInstance().orderService.getMemberOrders("2").blockingGet().body().getData().size();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            OrderGatewayDTO line = (OrderGatewayDTO) list.getAdapter().getItem(i);
            // Group type 1 is the delivery group; each 待出貨 line in it must match the server's list
            // size.
            if (line.getGroupType() == 1 && "待出貨".equals(line.getName())) assertEquals(waiting, line.getCount());
        }
        int row = unusedCouponsRow(list);
        // With the toggle in its starting state (recent months only), one unused coupon order is
        // counted.
        assertEquals(1, ((OrderGatewayDTO) list.getAdapter().getItem(row)).getCount());

        ToggleButton latest = activity.findViewById(R.id.btn_toggle_latest_order);
        assertEquals("只顯示近四個月訂單", latest.getText().toString());
        latest.setChecked(false);
        // Waits for the reload that the toggle starts, so the counts read next are the new ones.
        CardTestSupport.settle();
        assertEquals("顯示全部訂單", latest.getText().toString());
        row = unusedCouponsRow(list);
        // Including all months raises the unused count from 1 to 2, which shows the count follows
        // the toggle.
        assertEquals(2, ((OrderGatewayDTO) list.getAdapter().getItem(row)).getCount());

        // Clicks the row found after the toggle by its position, with no view and id 0.
        list.performItemClick(null, row, 0);
        Intent next = OrderTests.nextStarted(activity);
        assertEquals(OrderListTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("OrderListActivity.type", -1));
        // The unused line maps to segment 0, the same segment the tab screen's tests open for
        // unused coupons.
        assertEquals(0, next.getIntExtra("OrderListActivity.segment", -1));
    }
}
