/*
 * Drives MemberCenterActivity under Robolectric against the stub server: cash and code figures,
 * order counts, push settings, the pull-down into personal management, and guest redirection. Most
 * tests log a member in through MemberCenterTests.login before building the activity, so its
 * server calls carry that member's session. Figures arrive asynchronously, so each test waits with
 * settle on one value before asserting the rest. Taps are checked through the Intent or service
 * the shadow records, never by running the next screen, and the Intent's int extra tells which
 * list is meant.
 */
package com.cysario.fly.membercenter;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegisterService;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.order.OrderListCouponGroupActivity;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MemberApi;
import stubserver.MemberCenterApi;
import stubserver.OrderApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member centre as the drawer opens it: the member's cash from the server. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    /**
     * Each test gets a fresh stub server and freshly reset member data, so tests do not depend on
     * each other's order.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
    }

    @Test
    public void memberSeesBonusShoppingMoneyAndUsableCodes() throws Exception {
        MemberCenterTests.login("amy@example.com", "abc12345");
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        TextView codes = a.findViewById(R.id.txt_member_cash);
        // The code count is the last figure awaited; bonus and shopping money are asserted right
        // after, on the assumption that they arrive with it.
        settle(() -> "2".equals(codes.getText().toString()));
        assertEquals("2", codes.getText().toString());
        assertEquals("120", ((TextView) a.findViewById(R.id.txt_member_center_17life_bouns)).getText().toString());
        assertEquals("300", ((TextView) a.findViewById(R.id.txt_member_center_17life_shopping_bouns)).getText().toString());
        // the row 紅利金 120 購物金 300 折價券 2張 reads apart: room after each label and after each figure
        android.view.ViewGroup row = a.findViewById(R.id.llv_member_center_cash);
        // The row holds at least six children (label and figure for each of the three amounts).
        // For i from 1 to 5, each child's left edge must lie strictly right of the previous
        // child's right edge, so pairs (0,1) through (4,5) each need a visible gap.
        for (int i = 1; i <= 5; i++) {
            assertTrue(i + ": " + row.getChildAt(i - 1).getRight() + " " + row.getChildAt(i).getLeft(),
                    row.getChildAt(i).getLeft() > row.getChildAt(i - 1).getRight());
        }
    }

    @Test
    public void memberSeesTheOrderCountsAndOpensAllOrdersAndCoffee() throws Exception {
        // Order counts come from a separate stub store, so only the tests that read orders reset
        // it.
        OrderApi.reset();
        MemberCenterTests.login("amy@example.com", "abc12345");
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        TextView all = a.findViewById(R.id.tv_membercenter_order_all_description);
        settle(() -> "3 筆".equals(all.getText().toString()));
        assertEquals("3 筆", all.getText().toString());

        a.findViewById(R.id.ll_order_all).performClick();
        // getNextStartedActivity pops the recorded Intent, so the later coffee click is checked
        // against its own Intent rather than this one.
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListTabActivity.class.getName(), list.getComponent().getClassName());
        // Type 0 selects the all-orders tab; the default of -1 makes a missing extra fail the
        // assertion.
        assertEquals(0, list.getIntExtra("OrderListActivity.type", -1));

        // the coffee item: its count, and it opens the coffee list
        assertEquals("1 筆", ((TextView) a.findViewById(R.id.tv_membercenter_order_coffee_description)).getText().toString());
        a.findViewById(R.id.ll_member_center_order_coffee).performClick();
        Intent coffee = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListCouponGroupActivity.class.getName(), coffee.getComponent().getClassName());
        // The coffee item opens a different list activity from the order tabs and passes type 3
        // under that activity's own extra key.
        assertEquals(3, coffee.getIntExtra("OrderListCouponGroupActivity.type", -1));
    }

    @Test
    public void memberWithoutCoffeeOrDeliveryOrdersSeesZeroAndOpensTheirLists() throws Exception {
        OrderApi.reset();
        MemberCenterTests.login("ben@example.com", "ben2468");
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        TextView coffee = a.findViewById(R.id.tv_membercenter_order_coffee_description);
        // The second member has no coffee orders, so the awaited text is the zero count, not an
        // empty label.
        settle(() -> "0 筆".equals(coffee.getText().toString()));
        assertEquals("0 筆", coffee.getText().toString());

        a.findViewById(R.id.ll_member_center_order_coffee).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListCouponGroupActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("OrderListCouponGroupActivity.type", -1));
        a.findViewById(R.id.ll_member_center_order_delivery).performClick();
        list = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListTabActivity.class.getName(), list.getComponent().getClassName());
        // Delivery goes to the same tab activity as all orders, with type 1.
        assertEquals(1, list.getIntExtra("OrderListActivity.type", -1));
    }

    @Test
    public void pushChannelAndSwitchAreKept() throws Exception {
        // No login here, so push settings are exercised as a guest.
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        a.findViewById(R.id.boxToChannel).performClick();
        // Idling the main looper runs the work posted by the channel click before the toggle is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton push = a.findViewById(R.id.tb_subscription);
        assertTrue(push.isChecked());

        // Clearing services recorded so far means the next started service must come from the
        // toggle click itself.
        shadowOf(a.getApplication()).clearStartedServices();
        push.performClick();
        // Turning the switch off must reach the stored preference, hide the channel list, and
        // start the registration service.
        assertFalse(FcmPreferences.isFcmEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.rl_channel).getVisibility());
        Intent register = shadowOf(a).getNextStartedService();
        assertEquals(FcmRegisterService.class.getName(), register.getComponent().getClassName());
    }

    @Test
    public void memberPullsOpenPersonalManagementAndLogsOut() throws Exception {
        MemberCenterTests.login("amy@example.com", "abc12345");
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        // Pulling the member's header down opens personal management.
        View scroll = a.findViewById(R.id.scroll_layout);
        long t = SystemClock.uptimeMillis();
        // A down at y 100, a small move to 120, then a jump to 3000 makes a 2900-pixel downward
        // drag, far enough for the header pull to open personal management.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 120, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 3000, 0));
        // Personal management is added after the drag, so the logout view is waited for rather
        // than assumed present.
        settle(() -> a.findViewById(R.id.tv_logout) != null);

        a.findViewById(R.id.tv_logout).performClick();
        // Logging out must drop the stored member ticket.
        assertFalse(MemberManager.getInstance().hasMemberTicket());
    }

    @Test
    public void guestAskingForTheQrCodeIsSentToLogin() throws Exception {
        // As a guest, with no login, the QR code entry must send the user to LoginActivity instead
        // of showing a code.
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        a.findViewById(R.id.boxToQrcode).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
