/*
 * Checks the discount-code list that MemberCashActivity loads from the stub server for a logged-in
 * member. The list shows two codes for one member, and an empty-state view with no error toast for
 * a member who has none.
 */
package com.cysario.fly.membercash;

import android.view.View;
import android.widget.ListView;

import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberApi;
import stubserver.MemberCenterApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static com.cysario.fly.membercenter.MemberCenterTests.login;
import static com.cysario.fly.membercenter.MemberCenterTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The member's discount codes, as the drawer's cash line opens them. */
@RunWith(RobolectricTestRunner.class)
public class MemberCashActivityTest {
    /**
     * Each test starts the stub server and resets both member stores, so server-side data changed
     * by one test is not seen by the next.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
    }

    @Test
    public void usableCodesOnly() throws Exception {
        login("amy@example.com", "abc12345");
        MemberCashActivity a = Robolectric.buildActivity(MemberCashActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        // The list is filled after an asynchronous server reply, so the condition given to settle
        // holds only once an adapter is set and has rows.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // The text lists of both rows are joined into one string, so one contains check covers
        // both codes and the failure message shows everything that was drawn.
        String rows = texts(list.getAdapter().getView(0, null, list)) + "" + texts(list.getAdapter().getView(1, null, list));
        assertTrue(rows, rows.contains("CASH100") && rows.contains("CASH50"));
    }

    @Test
    public void memberWithoutCodesSeesAnEmptyList() throws Exception {
        login("ben@example.com", "ben2468");
        MemberCashActivity a = Robolectric.buildActivity(MemberCashActivity.class).setup().get();
        View empty = a.findViewById(R.id.tv_empty);
        // For a member without codes, the condition to wait for is the empty view turning visible,
        // since the adapter may stay empty or unset.
        settle(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list).getVisibility());
        // A null latest toast shows that an empty result is not reported as an error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
