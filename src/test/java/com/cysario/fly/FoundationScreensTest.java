package com.cysario.fly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.membercenter.OtherInfoActivity;
import com.cysario.fly.membershipcard.MembershipCardHomeActivity;
import com.cysario.fly.pokeball.PokeballUtility;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page, the offline banner and the channel broadcast, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class FoundationScreensTest {
    private static final String BID = "11111111-1111-1111-1111-111111111102";
    private final Application app = RuntimeEnvironment.getApplication();

    private static WebViewActivity openPage(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebViewActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.rlWebViewContainer)).getChildAt(0);
    }

    /** A link the user taps in the page, as the platform hands it to the page's client. */
    private static void tap(WebView view, String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /** Opened as the home screen opens a link: the page loads under its title; the app's own links open its screens. */
    @Test
    public void webPageShowsAndOpensTheAppsOwnLinks() {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("url", "https://www.deals.example/event/exhibitionlist");
        intent.putExtra("title", "Events");
        WebViewActivity page = openPage(intent);
        WebView view = webView(page);
        assertEquals("https://www.deals.example/event/exhibitionlist", shadowOf(view).getLastLoadedUrl());
        assertEquals("Events", page.getSupportActionBar().getTitle().toString());

        tap(view, "https://www.deals.example/deal/" + BID);
        Intent deal = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductContentNewActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(BID, deal.getStringExtra("bid"));

        tap(view, "https://www.deals.example/about");
        assertEquals("https://www.deals.example/about", shadowOf(view).getLastLoadedUrl());

        tap(view, "https://news.example/a");
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example/a", outside.getDataString());
    }

    /** A link (through either of the client's overloads) to an app that is not installed, or to a scheme no app handles, leaves the page open. */
    @Test
    public void linkToAMissingAppLeavesThePageOpen() {
        shadowOf(app).checkActivities(true); // as a device: an intent that nothing resolves throws
        WebViewActivity page = openPage(new Intent(app, WebViewActivity.class).putExtra("url", "https://news.example/a"));
        WebView view = webView(page);
        String missingApp = "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end";
        tap(view, missingApp);
        tap(view, "nosuchscheme://x");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, missingApp);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nosuchscheme://x");
        assertFalse(page.isFinishing());
    }

    /** The order's exchange form (with the header the order page adds) hands the order page RESULT_OK when it returns. */
    @Test
    public void exchangeFormReturnsToTheOrder() {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("url", "https://www.deals.example/m/order/ExchangeApplication?guid=g1");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer t1");
        intent.putExtra("header", (Serializable) headers);
        WebViewActivity page = openPage(intent);
        WebView view = webView(page);
        assertEquals("Bearer t1", shadowOf(view).getLastAdditionalHttpHeaders().get("Authorization"));

        ((WebViewActivity.JsBridge) shadowOf(view).getJavascriptInterface("android")).returnOrder();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** A logged-in member's token goes with the app's own pages only, not to an outside site. */
    @Test
    public void memberTokenGoesToTheAppsOwnHostOnly() {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MEMBER_ACCESS_TOKEN", "t2").commit();
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("url", "https://" + app.getString(R.string.app_host) + "/m/member");
        assertEquals("Bearer t2", shadowOf(webView(openPage(intent))).getLastAdditionalHttpHeaders().get("Authorization"));

        intent.putExtra("url", "https://news.example/a");
        assertEquals(null, shadowOf(webView(openPage(intent))).getLastAdditionalHttpHeaders());
    }

    /** A screen shows the offline banner while the network is gone and drops it when it is back. */
    @Test
    public void offlineBannerFollowsTheNetwork() {
        OtherInfoActivity screen = Robolectric.buildActivity(OtherInfoActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setDefaultNetworkActive(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = screen.findViewById(R.id.message_container);
        assertTrue(banner.getChildAt(0).isShown());
        assertEquals(app.getString(R.string.no_internet_text), ((TextView) banner.findViewById(R.id.information_txt)).getText().toString());

        shadowOf(cm).setDefaultNetworkActive(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.getChildAt(0).isShown());
    }

    /** A ShowChannel action from the server reaches the app-wide receiver, which opens that channel (the card channel its own screen). */
    @Test
    public void showChannelActionOpensTheChannel() {
        PokeballUtility.executeActionPacakageList(app, PokeballUtility.getPokeballListByString(
                "[{\"Type\":\"ShowChannel\",\"ChannelId\":90,\"Area\":3}]"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent channel = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(ChannelEnum.Travel, channel.getSerializableExtra("ChannelActivity.Channel"));
        assertEquals(3, channel.getIntExtra("ChannelActivity.Area", 0));

        PokeballUtility.executeActionPacakageList(app, PokeballUtility.getPokeballListByString(
                "[{\"Type\":\"ShowChannel\",\"ChannelId\":2160}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MembershipCardHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
