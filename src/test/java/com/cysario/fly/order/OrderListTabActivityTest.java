package com.cysario.fly.order;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderListTabActivityTest {

    @Before
    public void setUp() throws Exception {
        OrderTests.startAsAmy();
    }

    /**
     * The coupon tab lists the member's unused coupon orders, and no other member's; a row's count reads on one line and
     * its 展開 opens the order; an empty segment says it has none.
     */
    @Test
    @Config(qualifiers = "h2000dp") // each row's picture stands above its texts: both of amy's rows in view
    public void couponTabListsTheMembersOwnOrders() throws Exception {
        OrderListTabActivity activity = OrderTests.open(OrderListTabActivity.class, OrderTests.intent()
                .putExtra("OrderListActivity.type", 2).putExtra("OrderListActivity.segment", 0));
        View page = currentPage(activity.findViewById(R.id.viewpager));
        List<String> shown = CardTestSupport.texts(page);
        assertTrue(shown.toString(), shown.contains("午茶雙人套餐"));
        assertTrue(shown.toString(), shown.contains("全家大杯拿鐵 5 杯"));
        assertFalse(shown.toString(), shown.contains("燒肉單人套餐"));
        assertFalse(shown.toString(), shown.contains("保溫杯禮盒"));
        // a row is as wide as the list (not as its 120dp picture)
        View row = (View) page.findViewById(R.id.tv_orderlistitem_title).getParent();
        assertEquals(page.findViewById(R.id.recyclerview).getWidth(), row.getWidth());
        // its count reads 3 /3 on one line, and its 展開 opens the order
        View count = row.findViewById(R.id.tv_amount_count), max = row.findViewById(R.id.tv_amount_max);
        assertEquals("3/3", ((TextView) count).getText() + "" + ((TextView) max).getText());
        assertTrue(count.getTop() == max.getTop() && max.getLeft() >= count.getRight());
        CardTestSupport.tap(activity, drawnTag(row, "展開"));
        CardTestSupport.settle();
        assertEquals(OrderTests.AMY_COUPONS, OrderTests.nextStarted(activity).getStringExtra("orders_guid"));

        // the expired segment (as the gateway's row opens it) has none: the empty state says so
        activity = OrderTests.open(OrderListTabActivity.class, OrderTests.intent()
                .putExtra("OrderListActivity.type", 2).putExtra("OrderListActivity.segment", 2));
        TextView empty = currentPage(activity.findViewById(R.id.viewpager)).findViewById(R.id.tvEmpty);
        assertTrue(empty.getVisibility() == View.VISIBLE && empty.length() > 0);
    }

    /** A delivery row shows its status and 展開 (the tags the order's status brings), and 展開 opens that order. */
    @Test
    @Config(qualifiers = "h2000dp") // the row's tags in view, below its picture and texts
    public void deliveryRowShowsItsStatusAndOpensTheOrder() throws Exception {
        OrderListTabActivity activity = OrderTests.open(OrderListTabActivity.class, OrderTests.intent()
                .putExtra("OrderListActivity.type", 1).putExtra("OrderListActivity.segment", 0));
        View row = (View) currentPage(activity.findViewById(R.id.viewpager)).findViewById(R.id.tv_orderlistitem_title).getParent();
        drawnTag(row, "已出貨");
        CardTestSupport.tap(activity, drawnTag(row, "展開"));
        CardTestSupport.settle();
        assertEquals(OrderTests.AMY_DELIVERY, OrderTests.nextStarted(activity).getStringExtra("orders_guid"));
    }

    /** The row's tag of that text, which must be drawn: as wide as its text, in a colour that shows. */
    private static TextView drawnTag(View row, String text) {
        ViewGroup tags = row.findViewById(R.id.tagview_orderlistitem_bottom);
        TextView tag = null;
        for (int i = 0; i < tags.getChildCount(); i++) if (text.contentEquals(((TextView) tags.getChildAt(i)).getText())) tag = (TextView) tags.getChildAt(i);
        assertTrue(text, tag != null && tag.getWidth() >= tag.getPaint().measureText(text) && Color.alpha(tag.getCurrentTextColor()) > 0);
        return tag;
    }

    /** The pager's page in view (the delivery page beside it is built too). */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page in view");
    }
}
