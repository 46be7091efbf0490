/*
 * Exercises the event tab screen and its coupon page against the stub server. Every tab test
 * builds EventTabActivity for event 5001 with type 1 through intent extras, settles, then checks
 * the shown texts, the end-of-list footer or the share message. The coupon tests open
 * CashCouponDiscountActivity for the same event, tap grid cells through tap(), and check the stub
 * server's claim record, a toast, a dialog or the login screen. The order within a claim test
 * matters: a member is logged in, or logged out, before the coupon page is built.
 */
package com.cysario.fly.event;

import android.content.Intent;
import android.widget.GridView;

import com.cysario.fly.event.cashcoupon.CashCouponDiscountActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.HomeApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventTabActivityTest {

    /**
     * Runs before every test, so each one talks to a freshly started stub server.
     */
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** An event opened as a deep link opens it (id and type): its deals, not the others. */
    @Test
    public void showsTheEventsDeals() throws Exception {
        // The deep-link extras are just the event id and its type; no Event object is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventTabActivity.class);
        intent.putExtra("Event_eventId_arg", 5001);
        intent.putExtra("Event_event_type", 1);
        EventTabActivity activity = Robolectric.buildActivity(EventTabActivity.class, intent).setup().get();
        settle();
        // a row's name starts with spaces that leave room for its location label
        String shown = texts(activity.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("午茶甜點 下午茶組"));
        // This deal exists on the server but belongs to another event, so it must not appear.
        assertFalse(shown.contains("桃園燒肉 吃到飽"));
    }

    /** An event whose deals all came on the first page ends its list with the end-of-list footer. */
    @Test
    public void aFullyLoadedEventListSaysItHasNoMore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventTabActivity.class);
        intent.putExtra("Event_eventId_arg", 5001);
        intent.putExtra("Event_event_type", 1);
        // The list must be laid out on a visible window, or the RecyclerView binds no rows and the
        // footer is never created.
        EventTabActivity activity = Robolectric.buildActivity(EventTabActivity.class, intent).setup().visible().get();
        settle();
        androidx.recyclerview.widget.RecyclerView deals = activity.findViewById(R.id.rvDeals);
        // The RecyclerView binds only rows near the visible area, so the footer at the last
        // position exists only after this scroll.
        deals.scrollToPosition(deals.getAdapter().getItemCount() - 1);   // the user scrolls to the list's end
        settle();
        java.util.List<String> shown = texts(deals);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.list_footer_end)));
        // With every deal already on the first page, the loading footer must not be shown instead
        // of the end footer.
        assertFalse(shown.contains(activity.getString(R.string.list_footer_still_Loading)));
    }

    /** The share action's text-message choice sends the event's title and link on. */
    @Test
    public void shareSendsTheEventByMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventTabActivity.class);
        intent.putExtra("Event_eventId_arg", 5001);
        intent.putExtra("Event_event_type", 1);
        EventTabActivity activity = Robolectric.buildActivity(EventTabActivity.class, intent).setup().visible().get();
        settle();
        // A RoboMenuItem carrying the share id stands in for the toolbar tap.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_share));
        // Idling the main looper lets the share chooser be posted and shown before its views are
        // searched.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chooser sits in its own window outside the activity's view tree, so the framework's
        // list of window root views is read by reflection and each root is searched for the SMS
        // choice.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        android.view.View sms = null;
        for (Object root : (java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(global, "mViews")) {
            if (sms == null) sms = ((android.view.View) root).findViewById(R.id.share_sms);
        }
        // Drains every intent already started, so the next one read after the click is the message
        // intent.
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) { }  // the event's discount page
        sms.performClick();
        Intent sent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertTrue(sent.getStringExtra("sms_body"), sent.getStringExtra("sms_body").contains("美食週"));
        // The message must carry the event's link built from its id 5001, besides the event title
        // checked just above.
        assertTrue(sent.getStringExtra("sms_body").contains("https://localhost/event/5001"));
    }

    /**
     * Opens the coupon page for curation type 1 and event 5001, the same event as the tab tests,
     * and settles so the coupon list has loaded.
     */
    private CashCouponDiscountActivity openCoupons() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashCouponDiscountActivity.class);
        intent.putExtra("key_select_curation_type", 1);
        intent.putExtra("key_select_curation_eventid", 5001);
        CashCouponDiscountActivity activity = Robolectric.buildActivity(CashCouponDiscountActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private void tap(CashCouponDiscountActivity activity, int position) throws Exception {
        GridView grid = activity.findViewById(R.id.gv_cash_coupon_list);
        // Passes the cell's view, position and item id as a real grid tap would, then settles so
        // the claim request and its reply finish.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        settle();
    }

    /** A member claims a coupon: the server records it; a sold-out one is refused as sold out. */
    @Test
    public void claimsACouponOnce() throws Exception {
        login("amy@example.com", "abc12345");
        CashCouponDiscountActivity activity = openCoupons();
        GridView grid = activity.findViewById(R.id.gv_cash_coupon_list);
        // The stub server offers exactly two coupons for this event: index 0 can be claimed, index
        // 1 is sold out.
        assertEquals(2, grid.getAdapter().getCount());
        tap(activity, 0);
        // The claim shows up in the stub server's claim record under key 1001.
        assertTrue(HomeApi.claimed.get(1001).contains(7001));
        assertEquals(activity.getString(R.string.membercash_success_message), ShadowToast.getTextOfLatestToast());
        tap(activity, 1);
        // The sold-out coupon is never added to the claim record; the error dialog's text is
        // checked instead.
        assertFalse(HomeApi.claimed.get(1001).contains(7002));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.membercash_error_message_sellout)));
    }

    /** Without a member a claim opens the login screen. */
    @Test
    public void guestClaimOpensLogin() throws Exception {
        // Logging out makes the guest case independent of what other tests logged in.
        com.cysario.fly.session.MemberManager.getInstance().logout();
        CashCouponDiscountActivity activity = openCoupons();
        tap(activity, 0);
        assertEquals("com.cysario.fly.member.login.LoginActivity",
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
