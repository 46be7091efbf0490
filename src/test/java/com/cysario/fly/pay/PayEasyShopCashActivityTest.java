/*
 * Opens the shop-money exchange screen under Robolectric as a signed-in member against the stub
 * server. It checks which page the web view loads and that a bearer token goes with it. It then
 * hands the web view client the finish-page URL and checks that the screen closes, returning that
 * URL's isSuccess value as its result.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysario.fly.app.Config;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.MemberApi;
import stubserver.StubServer;

import static com.cysario.fly.deal.DealTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop-money exchange page as the payment step opens it (request 1219). */
@RunWith(RobolectricTestRunner.class)
public class PayEasyShopCashActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        // The member signs in before the activity is built, so the page load has a member to send
        // the Authorization header for.
        login("amy@example.com", "abc12345");
    }

    @Test
    public void exchangePageOpensWithTheMemberTokenAndItsFinishPageHandsBackTheResult() {
        PayEasyShopCashActivity activity = Robolectric.buildActivity(PayEasyShopCashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayEasyShopCashActivity.class)).setup().get();
        // The web view is not looked up by id; it is taken as the first child of the container.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://" + Config.getAppHost() + "/ppon/PezExchange", page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));

        // Calling onPageStarted directly stands in for the page navigating to the finish URL. The
        // query's isSuccess=false must come back as the string extra "false", not as a boolean.
        page.getWebViewClient().onPageStarted(web, "https://" + Config.getAppHost() + "/ppon/PezExchangeFinish?isSuccess=false", null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("false", shadowOf(activity).getResultIntent().getStringExtra("isSuccess"));
    }
}
