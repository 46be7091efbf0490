package com.cysario.fly.home;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.home.widget.ProductAdapter;
import com.cysario.fly.search.SearchActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.nextStarted;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        startServer();
        // opened as the splash opens it
        activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        settle();
        list = activity.findViewById(R.id.home_product_list);
    }

    private List<String> dealNames() {
        List<String> names = new ArrayList<>();
        for (ProductDTO p : ((ProductAdapter) list.getAdapter()).getItems()) names.add(p.getName());
        return names;
    }

    /** The first page of the area's deals on sale, then a page more each time the list reaches its end, until the total. */
    @Test
    public void loadsTheDealsAndPagesAtTheEnd() throws Exception {
        // whole pages of 10 (a second one comes at once when the short rows leave the list's end in view)
        assertEquals(0, dealNames().size() % 10);
        assertTrue(dealNames().contains("鼎泰小館 雙人套餐"));
        assertFalse(dealNames().contains("桃園燒肉 吃到飽"));
        for (int page = 0; page < 3; page++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.scrollBy(0, 10);
            settle();
        }
        List<String> names = dealNames();
        assertEquals(28, names.size());
        assertEquals(28, new java.util.HashSet<>(names).size());
        assertFalse(names.contains("過期 牛排套餐"));
    }

    /** The banners are kept for "all banners", whose link opens the list of them. */
    @Test
    public void allBannersOpensTheListOfTheHomeBanners() throws Exception {
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.banner_all)));
        activity.findViewById(R.id.tv_showall).performClick();
        Intent next = nextStarted(activity);
        assertEquals(EventInfoListActivity.class.getName(), next.getComponent().getClassName());
        EventInfoListActivity all = Robolectric.buildActivity(EventInfoListActivity.class, next).setup().get();
        settle();
        RecyclerView rv = all.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** The pop-up news shows once for a new news id; opening home again within its quiet day does not show it again. */
    @Test
    public void newsPopsUpOncePerQuietPeriod() throws Exception {
        // shown (it closes itself after the news' AutoCoseSeconds, which the settling may have passed)
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.cysario.fly.home.widget.CoverDialog);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        settle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The menu's search opens the search screen. */
    @Test
    public void searchActionOpensSearch() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
