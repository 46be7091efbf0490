/*
 * Drives the voucher detail page against the stub voucher server. A logged-in member toggles the
 * favourite button twice and checks both the label and the server-side favourites after each tap.
 * Between the taps, the favourite-voucher list screen must list the voucher. The member then uses
 * the voucher through the confirm dialog and checks the button state. A second test opens an id
 * the server lacks and expects the refresh button and an error dialog. open() lets the server's
 * answer arrive before the page is made visible.
 */
package com.cysario.fly.compatibility.coupon;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.compatibility.favorite.OrdersCouponListActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.VoucherApi;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponContentActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub server is started before the voucher data is reset.
        startServer();
        VoucherApi.reset();
    }

    /** A member collects a voucher (the favourite-voucher list shows it), drops it, then uses it: the page shows it used. */
    @Test
    public void memberCollectsDropsAndUsesAVoucher() throws Exception {
        // The login comes before the page opens, so the page loads as this member. The server
        // queries below use member id 1001 for this login.
        login("amy@example.com", "abc12345");
        CouponContentActivity page = open(321);
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.action_view_pic).isVisible());
        TextView favorite = page.findViewById(R.id.txt_coupon_favorite);
        page.findViewById(R.id.btn_coupon_favorite).performClick();
        settle();
        assertEquals("已收藏", favorite.getText().toString());
        // This is a plain substring check on the printed favourites, so any entry containing 321
        // would also match.
        assertTrue(VoucherApi.ofMember(1001, "favorites").toString().contains("321"));

        // List type 0 is the favourites list. The description extra is what the list screen is
        // opened with.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), OrdersCouponListActivity.class)
                .putExtra("orders_coupon_type", 0).putExtra("orders_coupon_type_desc", "我的收藏");
        OrdersCouponListActivity favorites = Robolectric.buildActivity(OrdersCouponListActivity.class, list).setup().get();
        settle();
        assertTrue(texts(favorites.getWindow().getDecorView()).contains("全品項飲品九折"));

        // The same button tapped again drops the favourite, so the label and the server list both
        // go back.
        page.findViewById(R.id.btn_coupon_favorite).performClick();
        settle();
        assertEquals("加入收藏", favorite.getText().toString());
        assertFalse(VoucherApi.ofMember(1001, "favorites").toString().contains("321"));

        // Using a voucher needs the confirm dialog's positive button before anything goes to the
        // server.
        page.findViewById(R.id.btn_coupon_content_use).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Button use = page.findViewById(R.id.btn_coupon_content_use);
        assertEquals("已使用", use.getText().toString());
        // A used voucher's button reads as used and is disabled, so it cannot be used twice.
        assertFalse(use.isEnabled());
    }

    /** A voucher id the server doesn't know: the page offers its refresh and tells of the failure. */
    @Test
    public void unknownVoucherShowsThePagesError() throws Exception {
        // No login here, and 999 is an id the stub server does not know.
        CouponContentActivity page = open(999);
        assertTrue(page.findViewById(R.id.btn_refresh).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("網路連線異常"));
    }

    /** The voucher page as the QR scanner opens it; the answer is back before the page is drawn (menu made), as from a fast server. */
    private static CouponContentActivity open(int voucherId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponContentActivity.class).putExtra("vourcherid", voucherId);
        // The page goes through resume but stops short of visible(), so its window and options
        // menu are not made yet.
        ActivityController<CouponContentActivity> controller = Robolectric.buildActivity(CouponContentActivity.class, intent)
                .create().start().postCreate(null).resume();
        // The sleep lets the background answer arrive first. visible() then builds the menu with
        // the voucher already loaded, as with a fast server.
        Thread.sleep(2000);
        CouponContentActivity page = controller.visible().get();
        settle();
        return page;
    }
}
