/*
 * Resolves VIEW links through the package manager as the system would and checks they land on
 * WelcomeActivity. It then runs that activity until it starts its next screen and inspects that
 * intent. Setup marks the install as a later start, so the splash goes straight to routing. The
 * routes covered are deal (web and custom scheme), channel, brand event, membership card, gift
 * (login first plus a background service), an unrouted path on the app's host (home, carrying the
 * link) and a foreign host (nothing resolved).
 */
package com.cysario.fly.welcome;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link the app's intent filter takes opens WelcomeActivity, which routes it (DeepLinkUtils) to its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final String DEAL = "11111111-1111-1111-1111-111111111101";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the stub server that the splash calls before it routes.
        StubServer.start();
        // Not the first start (that shows the guide first), feature guide and mobile auth prompt seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFS_APP_FIRST_INSTALL", false)
                .putInt("PREFS_VERSION_NEWFEATURE_CODE", 70000).putBoolean("APP_IS_SHOWED_MOBILE_AUTH", true).apply();
    }

    /** Delivers the link as Android does (a VIEW intent resolved through the manifest); returns the screen opened next. */
    private Intent open(String link) throws Exception {
        // BROWSABLE plus the package limits resolution to this app's filters that accept links
        // from a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        // Null means none of the app's intent filters takes the link, which the foreign-host case
        // relies on.
        if (target == null) return null;
        assertEquals(WelcomeActivity.class.getName(), target.activityInfo.name);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                view.setClassName(app, target.activityInfo.name)).setup().get();
        // Waits until WelcomeActivity has started something; peek leaves the intent in place for
        // the get below.
        settle(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        // The deal id comes from the path; the rsrc query parameter is extra and must not stop
        // routing.
        Intent deal = open("https://www.deals.example/deal/" + DEAL + "?rsrc=mail");
        assertEquals(ProductContentNewActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(DEAL, deal.getStringExtra("bid"));
        assertTrue(deal.getBooleanExtra("is_external", false));
        // The custom scheme carries the bid as a query parameter instead of a path segment, and
        // must reach the same deal.
        assertEquals(DEAL, open("open17life://m.deals.example/deal?bid=" + DEAL).getStringExtra("bid"));

        Intent channel = open("https://www.deals.example/channel/87");
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        // Channel 87 in the path must map to ChannelEnum.InStore.
        assertEquals(ChannelEnum.InStore, channel.getSerializableExtra("ChannelActivity.Channel"));

        Intent event = open("https://www.deals.example/event/brandevent?eventid=5001&type=1");
        assertEquals(EventTabActivity.class.getName(), event.getComponent().getClassName());
        // eventid and type become int extras; the default 0 makes a missing extra fail both
        // checks.
        assertEquals(5001, event.getIntExtra("Event_eventId_arg", 0));
        assertEquals(1, event.getIntExtra("Event_event_type", 0));

        Intent card = open("https://www.deals.example/app/membershipcard?groupId=101");
        assertEquals(MembershipCardDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(101, card.getIntExtra("groupId", 0));

        // A gift link asks a guest to log in first; the gift is fetched in the background.
        shadowOf(app).clearStartedServices();
        Intent gift = open("https://www.deals.example/user/giftget?accessCode=gift-77");
        assertEquals(LoginActivity.class.getName(), gift.getComponent().getClassName());
        // After login the user returns to the screen named by class in LoginActivity_backPage,
        // here the home screen.
        assertEquals(HomeActivity.class.getName(), gift.getStringExtra("LoginActivity_backPage"));
        // Services from earlier links were cleared just before this link, so the next started
        // service is the one the gift link started.
        assertEquals(MemUrlGetGiftIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void otherLinksOpenTheHomeScreenOrNotTheApp() throws Exception {
        // Our host but no route (a deal link without a bid): the home screen, after the splash, with the link.
        Intent home = open("https://www.deals.example/deal/none");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The unrouted link reaches home unchanged as external_url.
        assertEquals("https://www.deals.example/deal/none", home.getStringExtra("external_url"));
        // The other host is not in the app's filters, so open returns null without building
        // WelcomeActivity.
        assertNull(open("https://www.other.example/deal/" + DEAL));
    }
}
