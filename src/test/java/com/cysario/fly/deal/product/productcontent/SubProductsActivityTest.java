/*
 * Robolectric tests of two product screens. One is the plans page, SubProductsActivity. The other
 * is the tab page, ProductTabActivity. Each test starts its activity with an Intent that carries a
 * ProductSimpleDetailDTO built by deal(), waits with settle(), and then reads the window's texts
 * or particular views. The plans tests click list rows and check which activity, if any, is
 * started next. The tab tests build their own ProductTabDTO lists and check the tab strip, the tag
 * views, the pager and the result handed back on back press.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.oldprojectcode.PponStore;
import com.cysario.fly.pay.PayActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubProductsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that the activities find the stub data they load.
        startServer();
    }

    /**
     * Builds the smallest deal the screens are given in these tests: a bid, a name, the multi-deal
     * flag, and an end time one day (86400000 ms) in the future.
     */
    static ProductSimpleDetailDTO deal(String bid, String name) {
        ProductSimpleDetailDTO d = new ProductSimpleDetailDTO();
        d.setBid(bid);
        d.setProductName(name);
        d.setMultiDeal(true);
        d.setProductEndTime(new Date(System.currentTimeMillis() + 86400000L));
        return d;
    }

    /** Opened as the buy bar opens it ("product_simple"): the server's plans; a plan on sale goes on to pay, a sold-out one does not. */
    @Test
    public void listsThePlansAndPaysTheChosenOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubProductsActivity.class);
        intent.putExtra("product_simple", deal(ProductContentNewActivityTest.COMBO, "手搖飲 十杯兌換券"));
        // setup() takes the activity through create, start and resume before the test reads its
        // views.
        Activity activity = Robolectric.buildActivity(SubProductsActivity.class, intent).setup().get();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("手搖飲 五杯"));
        ListView plans = activity.findViewById(R.id.llv_pay_sub_products);
        // The stub serves three plans for this deal, so the list holds exactly three rows.
        assertEquals(3, plans.getAdapter().getCount());

        // Row 2 is the sold-out plan, so clicking it must start nothing and the next started
        // activity stays null.
        shadowOf(plans).performItemClick(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 0 is on sale, so clicking it must start the pay page.
        shadowOf(plans).performItemClick(0);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay page gets the chosen plan's own bid under "pay.product_bid".
        assertEquals("11111111-1111-1111-1111-111111111131", pay.getStringExtra("pay.product_bid"));
    }

    /** A plan that ships to convenience stores shows its store-pickup tag with its width. */
    @Test
    public void aStorePickupPlanShowsItsTag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubProductsActivity.class);
        intent.putExtra("product_simple", deal(ProductContentNewActivityTest.COMBO, "手搖飲 十杯兌換券"));
        Activity activity = Robolectric.buildActivity(SubProductsActivity.class, intent).setup().get();
        settle();
        ListView plans = activity.findViewById(R.id.llv_pay_sub_products);
        // the second plan is the one that ships to stores
        ViewGroup tags = plans.getChildAt(1).findViewById(R.id.tagView);
        // The first child of the row's tag box is the store-pickup tag.
        TextView tag = (TextView) tags.getChildAt(0);
        assertEquals("可超商取貨", tag.getText().toString());
        // A width above zero shows that the tag was measured and laid out, not just added to the
        // box.
        assertTrue(tag.getWidth() > 0);
    }

    /** The tab page, opened with the deal page's extras: its tabs, stores and rights tags; back hands the deal back. */
    @Test
    public void tabPageShowsStoresAndReturnsTheDeal() throws Exception {
        ArrayList<ProductTabDTO> tabs = new ArrayList<>();
        ProductTabDTO stores = new ProductTabDTO();
        stores.setTitle("店家資訊");
        // StoreList is the tab type under test, and tab_index 0 opens it first.
        stores.setTabType(TabsTypeEnum.StoreList);
        ArrayList<PponStore> list = new ArrayList<>();
        // Gson fills the store from the JSON names StoreName and Address, the same form a server
        // answer takes.
        PponStore store = new com.google.gson.Gson().fromJson("{\"StoreName\":\"鼎泰小館 信義店\",\"Address\":\"台北市信義區松高路1號\"}", PponStore.class);
        list.add(store);
        stores.setStoreList(list);
        tabs.add(stores);
        ProductTabDTO rights = new ProductTabDTO();
        rights.setTitle("權益說明");
        // about:blank gives the rights tab's WebView a page that loads nothing.
        rights.setUrl("about:blank");
        rights.setTabType(TabsTypeEnum.WebViewWithTag);
        rights.setTagList(new ArrayList<>(List.of("不適用折價券")));
        tabs.add(rights);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductTabActivity.class);
        intent.putExtra("tab_index", 0);
        // The tab list is passed as an ArrayList so that it can travel as a serializable extra.
        intent.putExtra("tab_list_data", tabs);
        intent.putExtra("kev_product_simple_data", deal(ProductContentNewActivityTest.SET_MEAL, "鼎泰小館 雙人套餐"));
        ActivityController<ProductTabActivity> c = Robolectric.buildActivity(ProductTabActivity.class, intent).setup();
        settle();
        List<String> shown = texts(c.get().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("鼎泰小館 信義店"));
        // the rights tab's tag is drawn with its width, in a colour that shows
        TextView tag = (TextView) ((ViewGroup) c.get().findViewById(R.id.subtag_box)).getChildAt(0);
        // The tag must be laid out and drawn in a colour whose alpha is above zero, otherwise it
        // would be invisible.
        assertTrue(tag.getWidth() > 0 && Color.alpha(tag.getCurrentTextColor()) > 0);
        c.get().onBackPressed();
        // On back, the page sets a result intent whose deal extra is checked by its bid.
        ProductSimpleDetailDTO back = (ProductSimpleDetailDTO) shadowOf(c.get()).getResultIntent().getSerializableExtra("kev_product_simple_data");
        assertEquals(ProductContentNewActivityTest.SET_MEAL, back.getBid());
    }

    /** The tab page with a menu tab whose title came blank ahead of named ones: the named tabs show and the pager gets its pages. */
    @Test
    public void tabPageWithABlankFirstTitleShowsTheNamedTabs() throws Exception {
        ArrayList<ProductTabDTO> tabs = new ArrayList<>();
        // The first title is empty, and the two named tabs follow it.
        for (String title : new String[]{"", "菜單", "說明"}) {
            ProductTabDTO tab = new ProductTabDTO();
            tab.setTitle(title);
            tab.setUrl("about:blank");
            tab.setTabType(TabsTypeEnum.WebView);
            tabs.add(tab);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductTabActivity.class);
        // tab_index 1 opens on the first named tab.
        intent.putExtra("tab_index", 1);
        intent.putExtra("tab_list_data", tabs);
        intent.putExtra("kev_product_simple_data", deal(ProductContentNewActivityTest.SET_MEAL, "鼎泰小館 雙人套餐"));
        ActivityController<ProductTabActivity> c = Robolectric.buildActivity(ProductTabActivity.class, intent).setup();
        settle();
        // Only the tab strip's texts are read, so the texts of the pages do not count.
        List<String> shown = texts(c.get().findViewById(R.id.product_scroll_tab));
        assertTrue(shown.toString(), shown.contains("菜單") && shown.contains("說明"));
        androidx.viewpager.widget.ViewPager pager = c.get().findViewById(R.id.tab_pager);
        assertNotNull("the pager got no pages", pager.getAdapter());
        // The pager holds a page for each of the three tabs, including the blank-titled one.
        assertEquals(3, pager.getAdapter().getCount());
    }
}
