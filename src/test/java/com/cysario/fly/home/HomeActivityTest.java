package com.cysario.fly.home;

import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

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
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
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

    /** The pop-up news shows once for a new news id, its picture with the skip on it; opening home again within its quiet day does not show it again. */
    @Test
    public void newsPopsUpOncePerQuietPeriod() throws Exception {
        // shown (it closes itself after the news' AutoCoseSeconds, which the settling may have passed)
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.cysario.fly.home.widget.CoverDialog);
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.ivCoverImage);
        assertEquals(0xFF3366CC, middleColour(picture));
        RectF drawn = new RectF(picture.getDrawable().getBounds());
        picture.getImageMatrix().mapRect(drawn);
        assertTrue(picture.getTop() + drawn.top <= ShadowDialog.getLatestDialog().findViewById(R.id.tvExit).getTop());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        settle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The row of the list (laid out on the way) holding a view that matches; null if none. */
    private View row(java.util.function.Predicate<View> match) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            View found = h == null ? null : find(h.itemView, match);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View v, java.util.function.Predicate<View> match) {
        if (match.test(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A deal row opens the deal page, a channel its channel, the hot tags' last entry all tags, rush buy's "more" its deals, a curation row its event. */
    @Test
    public void sectionsOpenTheirScreens() throws Exception {
        row(v -> v instanceof com.cysario.fly.deal.product.view.ProductView && texts(v).contains("鼎泰小館 雙人套餐")).performClick();
        Intent next = nextStarted(activity);
        assertEquals(com.cysario.fly.deal.product.productcontent.ProductContentNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("bid").length() > 0);

        View channel = row(v -> v.getTag() instanceof com.cysario.fly.ChannelEnum && v.getTag() != com.cysario.fly.ChannelEnum.RFCard);
        channel.performClick();
        next = nextStarted(activity);
        assertEquals(com.cysario.fly.deal.channel.ChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(channel.getTag(), next.getSerializableExtra("ChannelActivity.Channel"));

        RecyclerView tags = (RecyclerView) row(v -> v instanceof com.cysario.fly.home.widget.ShowMoreView
                && texts(v).contains(activity.getString(R.string.hot_tag_list))).findViewById(R.id.rvMoreContent);
        // a tag's square holds its picture and, readable under it, its word
        android.widget.TextView word = tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvContentText);
        assertTrue(word.getHeight() + " " + word.getText(), word.getHeight() > 0 && "小吃".contentEquals(word.getText()));
        tags.scrollToPosition(tags.getAdapter().getItemCount() - 1);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        tags.findViewHolderForAdapterPosition(tags.getAdapter().getItemCount() - 1).itemView.performClick();
        next = nextStarted(activity);
        assertEquals(HotTagMoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringArrayExtra("Show_Hot_Tag").length > 0);

        row(v -> v instanceof com.cysario.fly.home.widget.ShowMoreView && texts(v).contains(activity.getString(R.string.rush_buy_list)))
                .findViewById(R.id.view_show_more).performClick();
        next = nextStarted(activity);
        assertEquals(com.cysario.fly.home.rushbuy.RushBuyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((com.cysario.fly.home.model.RushBuyDTO) next.getSerializableExtra("rushBuyData")).getDealList().size() > 0);
        com.cysario.fly.home.rushbuy.RushBuyActivity rushBuy = Robolectric.buildActivity(com.cysario.fly.home.rushbuy.RushBuyActivity.class, next).setup().get();
        settle();
        assertEquals(0xFF8E24AA, middleColour(rushBuy.findViewById(R.id.ivImage))); // its banner, as the running rush buy's

        row(v -> v.getParent() == list && list.getChildViewHolder(v).getItemViewType() == -4).performClick();
        next = nextStarted(activity);
        assertEquals(com.cysario.fly.event.EventTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((List<?>) next.getSerializableExtra("CurationList_arg")).size() > 0);
    }

    /** Each rush-buy deal shows its original price, struck through, beside its price. */
    @Test
    public void rushBuyDealsShowTheirOriginalPrice() throws Exception {
        RecyclerView deals = (RecyclerView) row(v -> v instanceof com.cysario.fly.home.widget.ShowMoreView
                && texts(v).contains(activity.getString(R.string.rush_buy_list))).findViewById(R.id.rvMoreContent);
        View item = deals.findViewHolderForAdapterPosition(0).itemView;
        android.widget.TextView original = item.findViewById(R.id.tvOriPrice);
        assertTrue(original.getText().toString().matches("\\$\\d+") && !texts(item.findViewById(R.id.tvPrice)).contains(original.getText().toString()));
    }

    /** A home screen closed before its answers come back takes none of them. */
    @Test
    public void closedHomeTakesNoLateAnswers() throws Exception {
        io.reactivex.schedulers.TestScheduler held = new io.reactivex.schedulers.TestScheduler();
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> held);
        try {
            org.robolectric.android.controller.ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
            closed.pause().stop().destroy();
            held.triggerActions();
            settle();
            RecyclerView rows = closed.get().findViewById(R.id.home_product_list);
            assertEquals(0, ((ProductAdapter) rows.getAdapter()).getItems().size());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    /** The drawer, opened by the toolbar's button, opens each section's screen (the gift box for a member). */
    @Test
    public void drawerOpensEachSection() throws Exception {
        com.cysario.fly.deal.DealTestSupport.login("amy@example.com", "abc12345");
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        com.google.android.material.navigation.NavigationView nav = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < 20; i++) {
            // the drawer slides in frame by frame (each drawn frame scrolls it on)
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            activity.getDrawerLayout().computeScroll();
        }
        assertTrue(activity.getDrawerLayout().isDrawerOpen(nav));
        Object[][] sections = {{R.id.nav_member_center, com.cysario.fly.membercenter.MemberCenterActivity.class},
                {R.id.nav_box, com.cysario.fly.mgm.MgmMainActivity.class},
                {R.id.nav_message, com.cysario.fly.message.MessageCenterActivity.class},
                {R.id.nav_favor, com.cysario.fly.favorite.FavoriteActivity.class},
                {R.id.nav_other, com.cysario.fly.membercenter.OtherInfoActivity.class}};
        for (Object[] s : sections) {
            assertTrue(nav.getMenu().findItem((Integer) s[0]).isVisible());
            nav.getMenu().performIdentifierAction((Integer) s[0], 0);
            assertEquals(((Class<?>) s[1]).getName(), nextStarted(activity).getComponent().getClassName());
        }
        // home is where it is: nothing opens
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(null, nextStarted(activity));
    }

    /** The menu's scanner opens the camera screen; a code of the app's host naming a deal opens that deal. */
    @Test
    public void scannerActionOpensAScannedDeal() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_qrscanner));
        Intent scan = nextStarted(activity);
        assertEquals(com.cysario.fly.qrscanner.QRScannerActivity.class.getName(), scan.getComponent().getClassName());
        com.cysario.fly.qrscanner.QRScannerActivity scanner =
                Robolectric.buildActivity(com.cysario.fly.qrscanner.QRScannerActivity.class, scan).setup().get();
        // what the camera's decoder hands the screen for a scanned code
        scanner.handleDecode(new com.google.zxing.Result("https://" + com.cysario.fly.app.Config.getAppHost()
                + "/deal?bid=11111111-1111-1111-1111-111111111101", null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        Intent deal = nextStarted(scanner);
        assertEquals(com.cysario.fly.deal.product.productcontent.ProductActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals("11111111-1111-1111-1111-111111111101", deal.getStringExtra("bid"));
    }

    /** A link the splash hands on ("external_url") opens in the web view over the home screen. */
    @Test
    public void handedOnLinkOpensInTheWebView() {
        String link = "https://www.deals.example/deal/none";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("external_url", link)).setup().get();
        Intent web = nextStarted(home);
        assertEquals(com.cysario.fly.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
    }

    /** The menu's search opens the search screen. */
    @Test
    public void searchActionOpensSearch() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
