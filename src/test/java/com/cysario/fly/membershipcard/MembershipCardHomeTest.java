package com.cysario.fly.membershipcard;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.membershipcard.card.MembershipCardOfferActivity;
import com.cysario.fly.membershipcard.deposit.MembershipCardDepositActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.map.MapActivity;
import com.cysario.fly.membershipcard.point.MembershipCardPointActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.cysario.fly.home.HomeTestSupport.find;
import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static com.cysario.fly.membershipcard.CardTestSupport.pullDown;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.tap;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembershipCardHomeTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Opened as ShowChannelReceiver opens it: the brand banner shows each brand's picture (the stub's blue circle) and
     *  store count, the recommended cards and the categories; "all" lists the groups, a group opens its detail, the map
     *  item the map. */
    @Test
    public void homeShowsTheBrandsAndOpensTheGroupList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipCardHomeActivity.class);
        intent.putExtra("ChannelActivity.Channel", ChannelEnum.RFCard);
        MembershipCardHomeActivity home = Robolectric.buildActivity(MembershipCardHomeActivity.class, intent).setup().get();
        settle();
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("2間分店"));
        assertTrue(shown.contains("1間分店"));
        ViewGroup banner = home.findViewById(R.id.viewpager_membershipcard_home_banner);
        assertEquals(0xFF1565C0, middleColour(banner.getChildAt(0).findViewById(R.id.iv_membershipcard_home_banner_card)));
        assertTrue(shown.toString(), shown.contains("美食餐廳") && shown.contains("會員享 95 折"));
        home.findViewById(R.id.iv_membershipcard_home_category).performClick();
        settle();
        assertTrue(texts(home.findViewById(R.id.rv_membershipcard_home_category)).contains("美容美髮"));

        home.findViewById(R.id.tv_membershipcard_home_banner_all).performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fl_membershipcard_home_group_list));
        RecyclerView groups = home.findViewById(R.id.rv_membershipcard_group_list);
        assertTrue(texts(groups).toString(), texts(groups).contains("山城拉麵"));
        groups.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MembershipCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("groupId", 0));
        assertEquals("小巷咖啡", detail.getStringExtra("pageTitle"));

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_rfcards_map, 0);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(25.033, map.getDoubleExtra("default_map_lat", 0), 1e-6);
    }

    /** 熟客商家, 全部連鎖品牌 and a category each show their groups' rows on an opaque page over the home, and a pull
     *  on the rows loads them again; back gives the home its channel's name again. */
    @Test
    public void groupListsShowTheirRowsAndAPullReloadsThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipCardHomeActivity.class);
        intent.putExtra("ChannelActivity.Channel", ChannelEnum.RFCard);
        MembershipCardHomeActivity home = Robolectric.buildActivity(MembershipCardHomeActivity.class, intent).setup().get();
        settle();
        home.findViewById(R.id.tv_membershipcard_home_regular).performClick();
        settle();
        rowsShownAndReloadedOnAPull(home, "小巷咖啡");
        home.onBackPressed();
        // back on the home: the channel's name again, not the list's
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("熟客17來", toolbar.getTitle().toString());
        home.findViewById(R.id.tv_membershipcard_home_banner_all).performClick();
        settle();
        assertEquals(home.getString(R.string.membershipcard_all_brands), toolbar.getTitle().toString());
        rowsShownAndReloadedOnAPull(home, "山城拉麵");
        home.onBackPressed();
        assertEquals("熟客17來", toolbar.getTitle().toString());
        home.findViewById(R.id.iv_membershipcard_home_category).performClick();
        settle();
        RecyclerView categories = home.findViewById(R.id.rv_membershipcard_home_category);
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (texts(categories.getChildAt(i)).contains("咖啡飲料")) {
                categories.getChildAt(i).findViewById(R.id.ll_membershipcard_category_item).performClick();
            }
        }
        settle();
        rowsShownAndReloadedOnAPull(home, "小巷咖啡");
    }

    private static void rowsShownAndReloadedOnAPull(MembershipCardHomeActivity home, String seller) throws Exception {
        MembershipCardGroupListFragment fragment = (MembershipCardGroupListFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fl_membershipcard_home_group_list);
        View page = fragment.getView();
        assertEquals(PixelFormat.OPAQUE, page.getBackground().getOpacity());
        RecyclerView groups = page.findViewById(R.id.rv_membershipcard_group_list);
        assertTrue(texts(groups).toString(), texts(groups).contains(seller));
        Rect shown = new Rect();
        assertTrue(groups.getChildAt(0).getGlobalVisibleRect(shown));
        assertEquals(groups.getChildAt(0).getHeight(), shown.height());
        RecyclerView.Adapter<?> before = groups.getAdapter();
        pullDown(home, groups);
        settle();
        // The pull reached the list's refresh layout; Robolectric ends its spinner's animation without the view's end
        // callback, which would hand the layout's listener the refresh, so the test hands it on.
        SwipeRefreshLayout pull = page.findViewById(R.id.pullToRefreshLayout);
        assertTrue(pull.isRefreshing());
        fragment.refreshListener.onRefresh();
        settle();
        assertNotSame(before, groups.getAdapter());
        assertTrue(texts(groups).contains(seller));
    }

    /** The offer, deposit and point pages of a held card show the card's rules and the member's use (the deposit row
     *  its date, and its cups and transactions when a tap opens it), the histories
     *  filling the page below the tabs; those of a card not received yet say so. */
    @Test
    public void cardPagesShowRulesAndUse() throws Exception {
        login("amy@example.com", "abc12345");
        assertTrue(page(MembershipCardOfferActivity.class, 101).toString(), page(MembershipCardOfferActivity.class, 101).contains("9折"));
        List<String> deposit = page(MembershipCardDepositActivity.class, 101);
        assertTrue(deposit.contains("• 買十杯寄十杯"));
        // the 我的寄杯 row's date (10/1), its transactions only once opened
        assertTrue(deposit.toString(), deposit.contains("10/1") && !deposit.contains("美式咖啡 x 10"));
        // on the 我的寄杯 tab (opened as the QR code's success page opens it) a finger on the row's header opens it: the
        // cups and both transactions in the room under the header, within the row, the arrow turned; a second tap
        // closes it to its header and bottom text
        Intent onHistory = new Intent(RuntimeEnvironment.getApplication(), MembershipCardDepositActivity.class)
                .putExtra("groupId", 101).putExtra("isapply", true).putExtra("initPage", 1);
        MembershipCardTabActivity cups = Robolectric.buildActivity(MembershipCardDepositActivity.class, onHistory).setup().get();
        settle();
        View header = cups.findViewById(R.id.rl_membershipcard_deposit_history_item), row = (View) header.getParent();
        View detail = row.findViewById(R.id.ll_membershipcard_deposit_history_detail);
        View bottom = row.findViewById(R.id.tv_membershipcard_deposit_history_item_bottom);
        assertEquals(header.getBottom(), bottom.getTop());
        tap(cups, header);
        settle();
        assertEquals(1f, detail.getAlpha(), 0f);
        assertEquals(270f, row.findViewById(R.id.iv_membershipcard_deposit_history_menuname_arrow).getRotation(), 0f);
        assertWithin(cups.findViewById(R.id.rv_membershipcard_detail_deposit_history), find(header, "美式咖啡"));
        assertWithin(header, find(row, "美式咖啡寄杯"));
        assertEquals(header.getBottom(), detail.getTop());
        assertTrue(detail.getBottom() <= bottom.getTop());
        for (String shown : List.of("10", "美式咖啡 x 10", "美式咖啡 x 6")) assertWithin(detail, find(row, shown));
        assertWithin(row, detail);
        tap(cups, header);
        settle();
        assertEquals(0f, detail.getAlpha(), 0f);
        assertEquals(header.getBottom(), bottom.getTop());
        List<String> point = page(MembershipCardPointActivity.class, 101);
        assertTrue(point.toString(), point.contains("每消費 100 元集 1 點"));
        assertTrue(point.contains("7"));
        assertTrue(point.toString(), point.contains("+3")); // points collected (the first history row)
        assertTrue(point.toString(), point.contains("2026/11/02 10:20"));
        for (Class<? extends MembershipCardTabActivity> page : List.of(MembershipCardPointActivity.class, MembershipCardDepositActivity.class)) {
            MembershipCardTabActivity held = open(page, 101, true);
            View pager = held.findViewById(R.id.vp_membershipcard_detail_offer);
            View history = pager.findViewById(page == MembershipCardPointActivity.class ? R.id.rv_membershipcard_point_history : R.id.rv_membershipcard_detail_deposit_history);
            assertEquals(((View) pager.getParent()).getHeight() - held.findViewById(R.id.iv_tabindicator).getHeight(), pager.getBottom());
            assertEquals(pager.getHeight(), history.getHeight());
            assertTrue(texts(open(page, 102, false).getWindow().getDecorView()).contains("尚未領取熟客卡"));
        }
    }

    /** v shows (has a height) within the bounds of `in` on the screen. */
    private static void assertWithin(View in, View v) {
        Rect outer = bounds(in), inner = bounds(v);
        assertTrue(inner + " in " + outer, inner.height() > 0 && outer.contains(inner));
    }

    private static Rect bounds(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** A tap on the tab already chosen keeps it and its page. */
    @Test
    public void tapOnTheChosenTabKeepsIt() throws Exception {
        MembershipCardTabActivity point = open(MembershipCardPointActivity.class, 101, true);
        View first = point.findViewById(R.id.tv_membershipcard_detail_offer_activity);
        first.performClick();
        settle();
        assertTrue(first.isActivated());
        assertEquals(0, ((ViewPager) point.findViewById(R.id.vp_membershipcard_detail_offer)).getCurrentItem());
    }

    /** A group the server does not know ends in its error message, and no page content. */
    @Test
    public void unknownGroupShowsTheServersError() throws Exception {
        List<String> shown = page(MembershipCardDepositActivity.class, 999);
        assertFalse(shown.contains("• 買十杯寄十杯"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("查無此熟客卡"));
    }

    private List<String> page(Class<? extends MembershipCardTabActivity> page, int groupId) throws Exception {
        return texts(open(page, groupId, true).getWindow().getDecorView());
    }

    private MembershipCardTabActivity open(Class<? extends MembershipCardTabActivity> page, int groupId, boolean isapply) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isapply", isapply);
        MembershipCardTabActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        settle();
        return activity;
    }
}
