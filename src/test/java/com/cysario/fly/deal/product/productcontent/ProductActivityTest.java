package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cysario.fly.member.login.LoginActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.DealApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older deal page, opened as the QR scanner and the RF-card screens open it (extra "bid"). */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    static final String SET_MEAL = ProductContentNewActivityTest.SET_MEAL;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private Activity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra("bid", SET_MEAL);
        Activity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** The deal loads into the page, and a member's tap on the star is kept by the server. */
    @Test
    public void showsTheDealAndKeepsTheFavourite() throws Exception {
        login("amy@example.com", "abc12345");
        Activity activity = open();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("鼎泰小館 雙人套餐"));
        View star = activity.findViewById(R.id.favorite);
        star.performClick();
        settle();
        assertTrue(DealApi.favouritesOf(1001).contains(SET_MEAL));
    }

    /** Without a login the star leads to the login screen. */
    @Test
    public void favouriteWithoutLoginOpensLogin() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.favorite).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
