/*
 * Checks push handling against the stub push API. FcmListenerService turns a data message into a
 * notification whose intent opens WelcomeActivity with the message's extras. WelcomeActivity then
 * reports the click and opens the deal. A new token is stored and makes the service start
 * FcmRegisterService, which the tests run by hand so that it sends the token, channel and on/off
 * flag for the device id. setUp resets the server's records, gives the device an id and drains the
 * app's start-up work, so each test sees only what it caused.
 */
package com.cysario.fly.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.welcome.WelcomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.PushApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed message becomes a notification; a new token goes to the server with the channel chosen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application is the context used for preferences, settings and the
     * notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the stub server and clears its push records so counts such as clicks and token
        // calls begin at zero.
        StubServer.start();
        PushApi.reset();
        // A device has an ANDROID_ID (the device id is made from it); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c0e7d1b3a56");
        // FlyApp's own token fetch at start is done first.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the services started while the app was starting, so getNextStartedService later
        // returns the one the new token started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /**
     * Returns every notification posted through the shadowed notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dataMessageOpensWelcomeWithItsData() {
        Map<String, String> data = new HashMap<>();
        data.put("message", "宅配限時搶購");
        data.put("pushid", "7001");
        data.put("bid", "deal-7001");
        // The message has a data map and no notification part; only the data map drives what is
        // posted.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage("sender", data, null));

        assertEquals(1, notifications().size());
        // The notification's pending intent keeps the intent it wraps, and that intent is read
        // back to check its target and extras.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7001", open.getStringExtra("pushid"));
        assertEquals("deal-7001", open.getStringExtra("bid"));
    }

    @Test
    public void openingThePushOpensItsDealAndIsReported() throws Exception {
        Intent open = new Intent(app, WelcomeActivity.class).putExtra("message", "m").putExtra("pushid", "7001")
                .putExtra("bid", "deal-7001");
        // Not the first start (that shows the guide first), feature guide and mobile auth prompt seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFS_APP_FIRST_INSTALL", false)
                .putInt("PREFS_VERSION_NEWFEATURE_CODE", 70000).putBoolean("APP_IS_SHOWED_MOBILE_AUTH", true).apply();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        // Waits until the stub server has counted one click for push 7001 and the next screen has
        // been started, since both happen after network replies.
        settle(() -> PushApi.clicks("7001") == 1 && shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(1, PushApi.clicks("7001"));
        // the message's deal opens, marked as opened from outside
        Intent deal = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProductContentNewActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals("deal-7001", deal.getStringExtra("bid"));
        // The extra marks the deal page as opened from outside the app.
        assertTrue(deal.getBooleanExtra("is_external", false));
    }

    @Test
    public void messageWithoutDataShowsNothing() {
        // A notification-only message has no data map, so no notification is posted.
        Robolectric.setupService(FcmListenerService.class)
                .onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("t", "body")));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsSentWithTheChosenChannel() throws Exception {
        // Channel 87 is chosen and pushes are on before the token arrives, so the registration
        // must send both.
        FcmPreferences.setSubscription("87");
        FcmPreferences.setFcmEnabled(true);
        Robolectric.setupService(FcmListenerService.class).onNewToken("token-new");

        assertEquals("token-new", FcmPreferences.getRegistrationId());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FcmRegisterService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the captured intent is used to
        // create the service and deliver one start command.
        Robolectric.buildService(FcmRegisterService.class, started).create().startCommand(0, 1);
        // The device id is derived from the ANDROID_ID set in setUp, and the stub server keys
        // devices by it.
        String device = SystemUtility.getDefaultDeviceId();
        settle(() -> PushApi.device(device) != null);
        Map<String, String> held = PushApi.device(device);
        assertEquals("token-new", held.get("token"));
        assertEquals("87", held.get("categoryId"));
        assertEquals("true", held.get("enabled"));
    }

    @Test
    public void switchedOffAndUnknownChannel() throws Exception {
        // Storing a registration id is enough for hasBeenSet to be true, even with pushes switched
        // off.
        FcmPreferences.storeRegistrationId("token-off");
        FcmPreferences.setFcmEnabled(false);
        assertTrue(FcmPreferences.hasBeenSet());
        Robolectric.buildService(FcmRegisterService.class).create().startCommand(0, 1);
        String device = SystemUtility.getDefaultDeviceId();
        settle(() -> PushApi.device(device) != null);
        // Switched off, the device is still registered, with enabled sent as false.
        assertEquals("false", PushApi.device(device).get("enabled"));

        // Resetting the server's records separates the second case from the first.
        PushApi.reset();
        FcmPreferences.setSubscription("12345");
        Robolectric.buildService(FcmRegisterService.class).create().startCommand(0, 1);
        // With channel 12345 the service still makes one token call, yet the server holds no entry
        // for the device afterwards.
        settle(() -> PushApi.tokenCalls() == 1);
        assertEquals(1, PushApi.tokenCalls());
        assertNull(PushApi.device(device));
    }
}
