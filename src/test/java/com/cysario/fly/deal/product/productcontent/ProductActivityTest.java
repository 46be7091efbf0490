package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.SelectOptionFragment;
import com.teldebex.e7plife.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import stubserver.DealApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older deal page, opened as the QR scanner and the RF-card screens open it (extra "bid"). */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    static final String SET_MEAL = ProductContentNewActivityTest.SET_MEAL;
    /** What the page's load answer threw (it reaches the page on the main thread through RxJava). */
    private final List<Throwable> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        startServer();
        RxJavaPlugins.setErrorHandler(errors::add);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private Activity open() throws Exception {
        return open(SET_MEAL);
    }

    private Activity open(String bid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra("bid", bid);
        Activity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** The deal loads into the page, right under its bar, with its sold count, and a member's tap on the star is kept by the server. */
    @Test
    public void showsTheDealAndKeepsTheFavourite() throws Exception {
        login("amy@example.com", "abc12345");
        Activity activity = open();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("鼎泰小館 雙人套餐") && shown.contains("$1800") && shown.contains("已售出320份"));
        assertFalse(shown.contains("方案內容") || shown.contains("小編說") || shown.contains("相關好康")); // ProductContentActivity's headings
        int[] page = new int[2], deal = new int[2];
        activity.findViewById(android.R.id.content).getLocationInWindow(page);
        activity.findViewById(R.id.container).getLocationInWindow(deal);
        assertEquals(page[1], deal[1]); // no empty block between the bar and the deal
        assertTrue(errors.toString(), errors.isEmpty());
        View star = activity.findViewById(R.id.favorite);
        assertTrue(star.isShown() && star.getHeight() > 0);
        star.performClick();
        settle();
        assertTrue(DealApi.favouritesOf(1001).contains(SET_MEAL));
    }

    /** Without a login the star leads to the login screen and is left unlit. */
    @Test
    public void favouriteWithoutLoginOpensLogin() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.favorite).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.findViewById(R.id.favorite).isActivated());
    }

    /** A member's buy on a one-plan deal opens checkout with this deal, which stays open. */
    @Test
    public void buyOpensCheckoutWithTheDeal() throws Exception {
        login("amy@example.com", "abc12345");
        Activity activity = open();
        activity.findViewById(R.id.product_pay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
        settle();
        assertFalse(pay.isFinishing());
        assertTrue(pay.getSupportFragmentManager().findFragmentByTag(SelectOptionFragment.class.getSimpleName()) != null);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("鼎泰小館 雙人套餐"));
    }

    /** A free deal's page shows its picture; a member's buy opens the free checkout with this deal, which stays open. */
    @Test
    public void buyOnAFreeDealOpensFreeCheckoutWithTheDeal() throws Exception {
        login("amy@example.com", "abc12345");
        Activity activity = open("44444444-4444-4444-4444-444444444450");
        assertEquals(0xFF00897B, middleColour(activity.findViewById(R.id.imgItem)));
        activity.findViewById(R.id.product_pay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayFreeActivity.class.getName(), next.getComponent().getClassName());
        PayFreeActivity pay = Robolectric.buildActivity(PayFreeActivity.class, next).setup().get();
        settle();
        assertFalse(pay.isFinishing());
        assertTrue(pay.findViewById(R.id.btnBuy) != null);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("新光三越 咖啡兌換券"));
    }
}
