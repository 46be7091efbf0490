/*
 * Checks the favourites screen against the stub server. Tests log a member in, add favourites
 * through the same retrofit service the deal page uses, and then open FavoriteActivity through
 * open(), which builds and settles it. They check the listed deal names, the server's stored
 * favourites after an overdue delete, and a reminder flag kept across two openings. The guest test
 * logs out first and expects the login screen to be started instead of the list.
 */
package com.cysario.fly.favorite;

import android.content.Intent;
import android.widget.ListView;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.session.MemberManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.DealApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.nextStarted;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    /**
     * Stub deal ids: TEA is a current deal and ENDED an expired one, matching the shown names
     * checked below.
     */
    private static final String TEA = "11111111-1111-1111-1111-111111111102", ENDED = "11111111-1111-1111-1111-111111111107";

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * Each call builds a new activity, so a second open() reads the favourites from the server
     * again instead of reusing the old views.
     */
    private FavoriteActivity open() throws Exception {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup().get();
        settle();
        return activity;
    }

    /** A member's favourites (added as the deal page adds them) are listed; deleting the expired ones keeps the others. */
    @Test
    public void listsTheMembersFavourites() throws Exception {
        login("amy@example.com", "abc12345");
        // blockingGet waits for the server's reply, so both favourites are stored before the list
        // is loaded.
        ServiceRegistry.getInstance().favoriteService.setCollectDeal(ENDED, "true", "false").blockingGet();
        ServiceRegistry.getInstance().favoriteService.setCollectDeal(TEA, "true", "false").blockingGet();
        FavoriteActivity activity = open();
        List<String> shown = texts(activity.findViewById(com.teldebex.e7plife.R.id.lv_favorite));
        assertTrue(shown.toString(), shown.contains("午茶甜點 下午茶組"));
        assertTrue(shown.contains("過期 牛排套餐"));
        // Deleting the overdue favourites removes only ENDED, which leaves one favourite on the
        // server for member 1001.
        activity.findViewById(com.teldebex.e7plife.R.id.favorite_btn_delete_overdue).performClick();
        settle();
        assertEquals(1, DealApi.favouritesOf(1001).size());
    }

    /** The reminder toggled on a favourite is kept by the server and shows on when the list is opened again. */
    @Test
    public void reminderToggleIsKept() throws Exception {
        login("amy@example.com", "abc12345");
        ServiceRegistry.getInstance().favoriteService.setCollectDeal(TEA, "true", "false").blockingGet();
        ListView list = open().findViewById(com.teldebex.e7plife.R.id.lv_favorite);
        // Row 0 is the only favourite, TEA; its reminder button is toggled and the change is sent
        // to the server.
        list.getChildAt(0).findViewById(com.teldebex.e7plife.R.id.btn_favorite_product_notification).performClick();
        settle();
        // A fresh screen rebuilds the row from the server's data, so the selected state proves the
        // server kept the toggle.
        list = open().findViewById(com.teldebex.e7plife.R.id.lv_favorite);
        assertTrue(list.getChildAt(0).findViewById(com.teldebex.e7plife.R.id.btn_favorite_product_notification).isSelected());
    }

    /** Without a member the login screen opens. */
    @Test
    public void guestIsSentToLogin() throws Exception {
        MemberManager.getInstance().logout();
        FavoriteActivity activity = open();
        Intent next = nextStarted(activity);
        assertEquals("com.cysario.fly.member.login.LoginActivity", next.getComponent().getClassName());
    }
}
