package com.cysario.fly.mgm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.mgm.card.CardPreviewActivity;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.gift.GiftListFragment;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.SendGiftFriendBaseDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.receive.model.GiftAcceptTypeEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.mgm.send.GiftListAdapter;
import com.cysario.fly.mgm.send.GiftListSendFragment;
import com.cysario.fly.mgm.trace.GiftTraceListFragment;
import com.cysario.fly.mgm.trace.MgmGiftTraceDetailActivity;
import com.cysario.fly.mgm.trace.TraceGiftAdapter;
import com.cysario.fly.mgm.trace.model.FriendDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gift box: send a gift with a card, the receiver's list, accept or return, and a gift link redeemed after login. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private static final String ORDER = "a0000001-0000-4000-8000-000000000001";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static List<SendableGiftDTO> sendable() {
        return ServiceRegistry.getInstance().mgmService.getSendGiftList("true", "0").blockingGet().body().getData().getDataList();
    }

    /** All gifts the member can still send. */
    private static int total() {
        return sendable().stream().mapToInt(SendableGiftDTO::getCount).sum();
    }

    private static List<ReceiveGiftDTO> received() {
        return ServiceRegistry.getInstance().mgmService.getGiftList(DefaultParams.create()).blockingGet().body().getData();
    }

    /** Opens the card preview in send mode, as the card editor does, and taps its send button. */
    private CardPreviewActivity send(String to, int count) throws Exception {
        SendableGiftDTO gift = sendable().get(0);
        SendGiftFriendBaseDTO friend = new SendGiftFriendBaseDTO();
        friend.setName("Ben");
        friend.setValue(to);
        friend.setType(FriendTypeEnum.Email);
        friend.setCount(count);
        SendGiftPostDTO post = new SendGiftPostDTO();
        post.setMatchMemberGroup(Collections.singletonList(friend));
        post.setOrderId(gift.getOrderId());
        post.setSenderName("Amy");
        post.setMessage("For you");
        post.setCardStyleId(1);
        CardShowDTO card = new CardShowDTO();
        card.setCardStyleDTO(new CardStyleDTO());
        card.setContent("For you");
        card.setSenderName("Amy");
        card.setSendTime(new Date());
        card.setGiftInfoDTO(gift.getGiftInfo(), count);
        card.setPageTitle("preview");
        card.setPreview(true);
        card.setShowSendBtn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPreviewActivity.class)
                .putExtra("data", card).putExtra("send_data", post);
        CardPreviewActivity activity = Robolectric.buildActivity(CardPreviewActivity.class, intent).setup().get();
        settle(() -> activity.findViewById(R.id.cpiv_cardpreview_card) != null);
        activity.findViewById(R.id.cpiv_cardpreview_card).findViewById(R.id.tv_cardpreview_ok).performClick();
        return activity;
    }

    @Test
    public void sentGiftReachesReceiverAndCountsDown() throws Exception {
        login("amy@example.com", "abc12345");
        int before = total();
        send("ben@example.com", 1);
        settle(() -> total() == before - 1);
        assertEquals(before - 1, total());
        assertTrue(ServiceRegistry.getInstance().mgmService.getGiftWhereList(DefaultParams.create()).blockingGet().body().getData().size() > 0);

        login("ben@example.com", "ben2468");
        List<ReceiveGiftDTO> gifts = received();
        assertEquals("Amy", gifts.get(gifts.size() - 1).getSenderName());
        assertEquals(GiftAcceptTypeEnum.NEW, gifts.get(gifts.size() - 1).getAccept());
    }

    @Test
    public void sendingMoreThanRemainsShowsServerError() throws Exception {
        login("amy@example.com", "abc12345");
        int before = sendable().get(0).getCount();
        send("ben@example.com", before + 1);
        settle(() -> "禮物數量不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("禮物數量不足", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sendable().get(0).getCount());
    }

    /** The receiver answers from the card page of a new gift; a returned gift goes back to the sender. */
    @Test
    public void receiverAcceptsOneAndReturnsAnother() throws Exception {
        login("amy@example.com", "abc12345");
        int before = total();
        send("ben@example.com", 1);
        send("ben@example.com", 1);
        settle(() -> total() == before - 2);

        login("ben@example.com", "ben2468");
        List<ReceiveGiftDTO> gifts = received();
        answer(gifts.get(gifts.size() - 2), R.id.tv_cardpreview_accept);
        answer(gifts.get(gifts.size() - 1), R.id.tv_cardpreview_reject);
        settle(() -> received().get(received().size() - 1).getAccept() == GiftAcceptTypeEnum.REJECT);
        gifts = received();
        assertEquals(GiftAcceptTypeEnum.ACCEPT, gifts.get(gifts.size() - 2).getAccept());
        assertEquals(GiftAcceptTypeEnum.REJECT, gifts.get(gifts.size() - 1).getAccept());

        login("amy@example.com", "abc12345");
        assertEquals(before - 1, total());
    }

    private void answer(ReceiveGiftDTO gift, int button) throws Exception {
        CardShowDTO card = new CardShowDTO();
        card.setCardStyleDTO(new CardStyleDTO());
        card.setSenderName(gift.getSenderName());
        card.setSendTime(new Date());
        card.setAccessCode(gift.getAccessCode());
        card.setReceiveable(true);
        card.setPageTitle(gift.getSenderName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPreviewActivity.class).putExtra("data", card);
        CardPreviewActivity activity = Robolectric.buildActivity(CardPreviewActivity.class, intent).setup().get();
        settle(() -> activity.findViewById(R.id.cpiv_cardpreview_card) != null);
        activity.findViewById(R.id.cpiv_cardpreview_card).findViewById(button).performClick();
        settle(() -> ShadowToast.shownToastCount() > 0);
    }

    /** A gift link's access code, saved when the link was opened, is redeemed once the member is logged in. */
    @Test
    public void giftLinkRedeemedAfterLogin() throws Exception {
        login("amy@example.com", "abc12345");
        int before = total();
        send("someone@example.net", 1);
        settle(() -> total() == before - 1);
        String code = lastCode();

        login("ben@example.com", "ben2468");
        int had = received().size();
        new AppPrefs(RuntimeEnvironment.getApplication()).setMgmAccessCode(code);
        ServiceController<MemUrlGetGiftIntentService> service = Robolectric.buildService(MemUrlGetGiftIntentService.class, new Intent());
        service.create().startCommand(0, 1);
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        settle(() -> received().size() > had && prefs.getMgmAccessCode().isEmpty());
        assertEquals(had + 1, received().size());
        assertEquals("", prefs.getMgmAccessCode());
        assertTrue(MemberManager.getInstance().hasMemberTicket());
    }

    /** The gift box opened as the member centre opens it: the received tab shows the gift sent to the member. */
    @Test
    public void boxOpensOnTheReceivedTabWithTheGift() throws Exception {
        login("amy@example.com", "abc12345");
        int before = total();
        String item = sendable().get(0).getGiftInfo().getItemName();
        send("ben@example.com", 2);
        settle(() -> total() == before - 2);

        login("ben@example.com", "ben2468");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MgmMainActivity.class).putExtra("MgmMainActivity_initPageIndex", 1);
        MgmMainActivity activity = Robolectric.buildActivity(MgmMainActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        settle(() -> pager.getCurrentItem() == 1 && received(activity) != null && shows(received(activity).getView(), item));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(received(activity).getView(), item));
        assertTrue(shows(received(activity).getView(), "拆禮期限剩 2天23小時59分鐘")); // the time left to open it
        RecyclerView rows = received(activity).getView().findViewById(R.id.recyclerView);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); // the newest gift, below those of the earlier tests
        settle(() -> amounts(rows).contains("2"));
        assertTrue(amounts(rows).toString(), amounts(rows).contains("2")); // both gifts in one row
    }

    private static GiftListFragment received(MgmMainActivity activity) {
        return page(activity, GiftListFragment.class);
    }

    /** The box's tab of that type. */
    private static <T extends Fragment> T page(MgmMainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) return type.cast(page);
            }
        }
        return null;
    }

    /** The quantities the received rows show. */
    private static List<String> amounts(View root) {
        List<String> all = new ArrayList<>();
        if (root.getId() == R.id.tv_amount && root.isShown()) all.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) all.addAll(amounts(((ViewGroup) root).getChildAt(i)));
        return all;
    }

    /** The list's first row starts at the top of its tab (within the tab's first quarter). */
    private static void assertFirstRowAtTop(Fragment page) {
        View row = ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getChildAt(0);
        int[] rowAt = new int[2], pageAt = new int[2];
        row.getLocationInWindow(rowAt);
        page.getView().getLocationInWindow(pageAt);
        assertTrue((rowAt[1] - pageAt[1]) + " below the top of " + page.getView().getHeight(), rowAt[1] - pageAt[1] < page.getView().getHeight() / 4);
    }

    /**
     * A finger on the tab's list pulls it down, as a user asks for a reload; the refresh spinner must show. Then
     * the spinner's last frame hands the pull to the tab's listener, as on a device (Robolectric draws no frames).
     */
    private static void pull(Activity activity, Fragment page) throws Exception {
        View list = page.getView().findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.srl_giftlist);
        pullDown(activity, list);
        assertTrue("the pull reached no refresh", refresh.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** The box's send tab lists the gifts from its top; a pull asks the server again and shows what is left after a send meanwhile. */
    @Test
    public void sendTabListsTheGiftsAtTheTopAndAPullReloadsThem() throws Exception {
        login("amy@example.com", "abc12345");
        MgmMainActivity main = Robolectric.buildActivity(MgmMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MgmMainActivity.class)).setup().get();
        settle(() -> page(main, GiftListSendFragment.class) != null && main.findViewById(R.id.tv_remain) != null && main.findViewById(R.id.tv_remain).isShown());
        GiftListSendFragment tab = page(main, GiftListSendFragment.class);
        int had = sendable().get(0).getCount();
        assertEquals(main.getString(R.string.mgm_giftinfo_available_format, had), ((TextView) main.findViewById(R.id.tv_remain)).getText().toString());
        assertFirstRowAtTop(tab);

        send("ben@example.com", 1);
        settle(() -> sendable().get(0).getCount() == had - 1);
        pull(main, tab);
        String left = main.getString(R.string.mgm_giftinfo_available_format, had - 1);
        settle(() -> left.contentEquals(((TextView) main.findViewById(R.id.tv_remain)).getText()));
        assertEquals(left, ((TextView) main.findViewById(R.id.tv_remain)).getText().toString());
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView) return root.isShown() && text.contentEquals(((TextView) root).getText());
        if (!(root instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** The box's trace tab says when nothing was sent, and lists the sent gift at its top (a pull reloads it); its trace detail
     *  takes a new gift back and opens the sent card. */
    @Test
    public void traceDetailTakesBackAGiftAndOpensTheSentCard() throws Exception {
        Intent box = new Intent(RuntimeEnvironment.getApplication(), MgmMainActivity.class).putExtra("MgmMainActivity_initPageIndex", 2);
        login("cara@example.com", "cara1357"); // has sent nothing
        MgmMainActivity none = Robolectric.buildActivity(MgmMainActivity.class, box).setup().get();
        settle(() -> page(none, GiftTraceListFragment.class) != null && page(none, GiftTraceListFragment.class).getView().findViewById(R.id.tv_empty).isShown());
        assertEquals("目前沒有禮物", ((TextView) page(none, GiftTraceListFragment.class).getView().findViewById(R.id.tv_empty)).getText().toString());

        login("amy@example.com", "abc12345");
        int before = total();
        send("ben@example.com", 1);
        settle(() -> total() == before - 1);
        MgmMainActivity main = Robolectric.buildActivity(MgmMainActivity.class, box).setup().get();
        settle(() -> main.findViewById(R.id.tv_to_detail) != null && main.findViewById(R.id.tv_to_detail).isShown());
        ViewPager pager = main.findViewById(R.id.viewPager);
        settle(() -> { // the pager's scroll to the tab runs on, as at a device's frames (Robolectric draws none)
            pager.computeScroll();
            return pager.getScrollX() == 2 * pager.getWidth();
        });
        GiftTraceListFragment tab = page(main, GiftTraceListFragment.class);
        assertFirstRowAtTop(tab);
        pull(main, tab);
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.srl_giftlist);
        settle(() -> !refresh.isRefreshing());
        assertTrue(main.findViewById(R.id.tv_to_detail).isShown());
        assertEquals("禮物到哪兒", ((TextView) main.findViewById(R.id.tv_to_detail)).getText().toString()); // names the page it opens
        main.findViewById(R.id.tv_to_detail).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MgmGiftTraceDetailActivity.class.getName(), intent.getComponent().getClassName());
        MgmGiftTraceDetailActivity activity = Robolectric.buildActivity(MgmGiftTraceDetailActivity.class, intent).setup().get();
        settle(() -> activity.findViewById(R.id.tr_cancel) != null && activity.findViewById(R.id.tr_cancel).isShown());
        activity.findViewById(R.id.tr_cancel).performClick();
        settle(() -> total() == before && !activity.findViewById(R.id.tr_cancel).isShown());
        assertEquals(before, total());
        assertEquals(activity.getString(R.string.mgm_receive_cancel), ((TextView) activity.findViewById(R.id.tv_gift_state)).getText().toString());

        activity.findViewById(R.id.tr_mycard).performClick();
        settle(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CardPreviewActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A trace row's receiver icons recycled for another gift before a picture arrives: the picture stays out of the
     *  other gift's letter icon and fills only the slot of the receiver it is for. */
    @Test
    public void lateReceiverPictureSkipsARecycledIconGroup() throws Exception {
        String pic = "https://" + com.cysario.fly.app.Config.getAppHost() + "/img/icon.png";
        TraceGiftAdapter adapter = new TraceGiftAdapter(RuntimeEnvironment.getApplication().getResources(), null, true);
        adapter.setItems(new ArrayList<>(List.of(traced(friend("Amy", pic)), traced(friend("Ben", null), friend("Cara", pic)))));
        TraceGiftAdapter.GiftViewHolder row = (TraceGiftAdapter.GiftViewHolder)
                adapter.onCreateViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1); // scrolled: the row now shows the second gift, Amy's picture still loading
        settle(() -> hasPicture(row.iconGroup, 1)); // Cara's picture, the same download as Amy's
        assertTrue(hasPicture(row.iconGroup, 1));
        assertFalse(hasPicture(row.iconGroup, 0)); // Ben keeps his letter icon
    }

    /** A gift opened with its arrow and then shown by a newly made row (a list scrolled back with no spare row): once laid
     *  out, the row leaves room for just the description and the price row. */
    @Test
    public void openedGiftInANewRowLeavesRoomForItsDetail() throws Exception {
        login("amy@example.com", "abc12345");
        GiftListAdapter adapter = new GiftListAdapter(null, true);
        adapter.setItems(new ArrayList<>(sendable()));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        GiftListAdapter.ItemHolder row = (GiftListAdapter.ItemHolder) adapter.onCreateViewHolder(list, -2);
        adapter.onBindViewHolder(row, 1);
        row.arrowLayout.performClick();
        GiftListAdapter.ItemHolder fresh = (GiftListAdapter.ItemHolder) adapter.onCreateViewHolder(list, -2);
        adapter.onBindViewHolder(fresh, 1);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(fresh.itemView);
        settle(() -> fresh.descriptionText.getHeight() > 0);
        assertEquals(fresh.descriptionText.getHeight() + fresh.priceRow.getHeight(),
                ((ViewGroup.MarginLayoutParams) fresh.timeText.getLayoutParams()).bottomMargin);
    }

    /** A traced gift opened with its arrow: its row opens room for the description under the send time. */
    @Test
    public void openingATracedGiftLeavesRoomForItsDescription() throws Exception {
        TraceGiftDTO gift = traced(friend("Amy", null));
        gift.getGiftInfo().setName("A cup of coffee");
        TraceGiftAdapter adapter = new TraceGiftAdapter(RuntimeEnvironment.getApplication().getResources(), null, true);
        adapter.setItems(new ArrayList<>(List.of(gift)));
        TraceGiftAdapter.GiftViewHolder row = (TraceGiftAdapter.GiftViewHolder)
                adapter.onCreateViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(row.itemView);
        settle(() -> row.descriptionText.getHeight() > 0);
        row.arrowLayout.performClick();
        settle(() -> ((ViewGroup.MarginLayoutParams) row.sendTimeText.getLayoutParams()).bottomMargin == row.descriptionText.getHeight());
        assertEquals(row.descriptionText.getHeight(), ((ViewGroup.MarginLayoutParams) row.sendTimeText.getLayoutParams()).bottomMargin);
    }

    private static FriendDTO friend(String name, String url) {
        FriendDTO f = new FriendDTO();
        f.setName(name);
        f.setValue(name.toLowerCase() + "@example.com");
        f.setUrl(url);
        return f;
    }

    private static TraceGiftDTO traced(FriendDTO... receivers) {
        TraceGiftDTO t = new TraceGiftDTO();
        t.setGiftInfo(new GiftInfoDTO());
        t.setReceiverList(List.of(receivers));
        t.setReceiveCount(receivers.length);
        return t;
    }

    /** Whether the icon group's slot draws a downloaded picture (its icons are the view's own). */
    private static boolean hasPicture(View group, int slot) {
        try {
            Field icons = group.getClass().getDeclaredField("icons");
            icons.setAccessible(true);
            Object icon = ((List<?>) icons.get(group)).get(slot);
            Field paint = icon.getClass().getDeclaredField("paint");
            paint.setAccessible(true);
            return paint.get(icon) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The access code of the last gift sent, from the sent card's trace as the app reads it. */
    private static String lastCode() {
        var traces = ServiceRegistry.getInstance().mgmService.getGiftWhereList(DefaultParams.create()).blockingGet().body().getData();
        var t = traces.get(traces.size() - 1);
        return ServiceRegistry.getInstance().mgmService.getGiftWhereItem(t.getOrderGuid(), t.getSendTime()).blockingGet()
                .body().getData().getReceiverList().get(0).getAsCode();
    }
}
