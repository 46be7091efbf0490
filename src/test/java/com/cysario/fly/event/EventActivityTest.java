package com.cysario.fly.event;

import android.content.Intent;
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
import static com.cysario.fly.home.HomeTestSupport.nextStarted;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /** A ShowEvent action's product event (here without a description) lists its deals; a deal opens the deal page. */
    @Test
    public void listsTheEventsDealsAndOpensOne() throws Exception {
        startServer();
        Intent intent = PokeballUtility.executeActionPacakageList(RuntimeEnvironment.getApplication(), PokeballUtility.getPokeballListByString(
                "[{\"Type\":\"ShowEvent\",\"Event\":{\"EventId\":5002,\"EventTitle\":\"旅遊季\",\"TemplateType\":1}}]"));
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        settle();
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
        startServer();
        Intent intent = PokeballUtility.executeActionPacakageList(RuntimeEnvironment.getApplication(), PokeballUtility.getPokeballListByString(
                "[{\"Type\":\"ShowEvent\",\"Event\":{\"EventId\":7001,\"EventTitle\":\"咖啡燒烤週\",\"TemplateType\":5}}]"));
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("晴日咖啡") && shown.contains("海港燒烤"));
    }
}
