package com.cysario.fly.event;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.pokeball.PokeballUtility;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.find;
import static com.cysario.fly.home.HomeTestSupport.nextStarted;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /** A ShowEvent action's product event (here without a description) lists its deals; a deal opens the deal page. */
    @Test
    public void listsTheEventsDealsAndOpensOne() throws Exception {
        EventActivity activity = open("{\"EventId\":5002,\"EventTitle\":\"旅遊季\",\"TemplateType\":1}");
        assertTrue(texts(activity.getWindow().getDecorView()).contains("澎湖跳島 船票"));
        ListView deals = activity.findViewById(R.id.lvDeals);
        deals.performItemClick(null, 1, 0);
        Intent next = nextStarted(activity);
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((com.cysario.fly.deal.product.model.ProductDTO) deals.getAdapter().getItem(1)).getId().toString(), next.getStringExtra("bid"));
    }

    /** A ShowEvent action's coupon event without a description (null) lists its sellers. */
    @Test
    public void listsTheCouponEventsSellers() throws Exception {
        EventActivity activity = open("{\"EventId\":7001,\"EventTitle\":\"咖啡燒烤週\",\"TemplateType\":5}");
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("晴日咖啡") && shown.contains("海港燒烤"));
        // no bar: the list reaches the screen's bottom
        Rect rows = new Rect(), screen = new Rect();
        assertTrue(activity.findViewById(R.id.lvCoupons).getGlobalVisibleRect(rows) && activity.findViewById(android.R.id.content).getGlobalVisibleRect(screen));
        assertEquals(screen.bottom, rows.bottom);
    }

    /** With a description, the 活動詳情 page opens over the sellers at first; a tap on its bar closes it, and the closed
     *  bar lies below the list, leaving the first seller's name in sight. */
    @Test
    public void theDescriptionBarLeavesTheSellersInSight() throws Exception {
        EventActivity activity = open("{\"EventId\":7001,\"EventTitle\":\"咖啡燒烤週\",\"TemplateType\":5,\"Description\":\"<p>兩店同慶</p>\"}");
        EventDescriptionView bar = activity.findViewById(R.id.event_description);
        View list = activity.findViewById(R.id.lvCoupons), name = find(list, "晴日咖啡");
        Rect shown = new Rect(), page = new Rect(), handle = new Rect(), rows = new Rect();
        // open: a page over the sellers, not a bar over the first one
        assertTrue(bar.isOpened());
        assertTrue(name.getGlobalVisibleRect(shown) && bar.getContent().getGlobalVisibleRect(page) && bar.getHandle().getGlobalVisibleRect(handle));
        page.union(handle);
        assertTrue(page.contains(shown));
        assertEquals(PixelFormat.OPAQUE, bar.getContent().getBackground().getOpacity());
        tap(activity, bar.getHandle());
        settle();
        // closed: the bar below the list
        assertFalse(bar.isOpened());
        assertTrue(name.getGlobalVisibleRect(shown) && bar.getHandle().getGlobalVisibleRect(handle) && list.getGlobalVisibleRect(rows));
        assertFalse(Rect.intersects(shown, handle));
        assertTrue(rows + " over " + handle, rows.bottom <= handle.top);
    }

    /** Starts the stub server and opens the event as a ShowEvent action of the app does. */
    private static EventActivity open(String event) throws Exception {
        startServer();
        Intent intent = PokeballUtility.executeActionPacakageList(RuntimeEnvironment.getApplication(), PokeballUtility.getPokeballListByString(
                "[{\"Type\":\"ShowEvent\",\"Event\":" + event + "}]"));
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        settle();
        return activity;
    }
}
