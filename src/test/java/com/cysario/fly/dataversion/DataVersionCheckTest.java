/*
 * Robolectric tests of the start-up version check against the stub server's app settings. Each
 * test edits FoundationApi's app object, then check() runs the service by hand, drains the main
 * looper and returns the activity it started, so assertions see the screen chosen by the latest
 * answer. Stored version preferences are wiped before each test so a saved status or timestamp
 * from one test cannot change another's outcome. The maintenance test goes through
 * DataVersionUtility's callback instead and polls until it fires.
 */
package com.cysario.fly.dataversion;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysario.fly.dataversion.appversion.AppVersionForceUpdateActivity;
import com.cysario.fly.dataversion.appversion.AppVersionNotAvailableNoticeActivity;
import com.cysario.fly.dataversion.appversion.AppVersionNotAvailableRedirectActivity;
import com.cysario.fly.dataversion.appversion.AppVersionPrefs;
import com.cysario.fly.dataversion.appversion.AppVersionRecommendUpdateActivity;
import com.cysario.fly.dataversion.appversion.AppVersionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.FoundationApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up version check: the service asks the server, stores what it says and opens the matching screen. */
@RunWith(RobolectricTestRunner.class)
public class DataVersionCheckTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FoundationApi.reset();
        // commit() writes synchronously, so the cleared preferences hold before the first check
        // reads them.
        AppVersionPrefs.getPrefs().edit().clear().commit();
    }

    /** Runs the check as the app starts it; the screen the answer opens, or null. */
    private static Intent check() {
        DataVersionCheckingService service = Robolectric.setupService(DataVersionCheckingService.class);
        // Calling onHandleIntent directly runs the check on the test thread, with no worker queue
        // to wait on.
        service.onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), DataVersionCheckingService.class));
        // Drains what the service posted to the main looper, such as the activity start, before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        service.onDestroy();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check() returns
        // only what that run started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachVersionStatusOpensItsScreen() {
        assertNull(check());

        // Properties accumulate across these checks because the server is not reset between them,
        // so each later check sees every earlier setting and the assertions show which status wins
        // when several apply.
        FoundationApi.app().addProperty("latestVersion", "7.1.0");
        assertEquals(AppVersionRecommendUpdateActivity.class.getName(), screen(check()));
        FoundationApi.app().addProperty("minVersion", "7.0.1");
        assertEquals(AppVersionForceUpdateActivity.class.getName(), screen(check()));
        FoundationApi.app().addProperty("noticeBelowOs", 99);
        assertEquals(AppVersionNotAvailableNoticeActivity.class.getName(), screen(check()));
        FoundationApi.app().addProperty("minOs", 98);
        Intent redirect = check();
        assertEquals(AppVersionNotAvailableRedirectActivity.class.getName(), screen(redirect));
        assertEquals("你的 Android 版本已不再支援，請改用網站。",
                redirect.getStringExtra("AppVersionReceiver.message"));
        // The stored status is the last one the service saved; 0 is only the default for a missing
        // key.
        assertEquals(AppVersionStatus.Redirect.getInt(), AppVersionPrefs.getPrefs().getInt("PREFS_VERSION_STATUS", 0));
    }

    /** A recommended update is offered at most once in 18 hours. */
    @Test
    public void aRecommendedUpdateIsNotRepeatedSoon() {
        FoundationApi.app().addProperty("latestVersion", "7.1.0");
        // A timestamp of now falls inside the 18-hour window, so no screen opens though the status
        // is still saved.
        AppVersionPrefs.setRecommendUpdateTimestamp(System.currentTimeMillis());
        assertNull(check());
        assertEquals(AppVersionStatus.RecommendUpdate.getInt(), AppVersionPrefs.getPrefs().getInt("PREFS_VERSION_STATUS", 0));
    }

    @Test
    public void theUpdateScreenShowsWhatTheServerSaid() {
        FoundationApi.app().addProperty("latestVersion", "7.1.0");
        Robolectric.buildActivity(AppVersionRecommendUpdateActivity.class, check()).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本可以更新，要現在更新嗎？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Under maintenance the server answers 1999 with the page to show; nothing is stored. */
    @Test
    public void maintenanceGivesItsPageAndStoresNothing() {
        FoundationApi.app().addProperty("maintenanceUrl", "https://localhost/maintenance");
        final String[] result = new String[1];
        // Starts true so assertFalse proves the callback ran and passed false; the one-element
        // arrays let the lambda write back.
        final boolean[] ok = {true};
        DataVersionUtility.queryDataVersionWithCallback((good, url) -> {
            ok[0] = good;
            result[0] = url;
        });
        // Up to 50 rounds of 100 ms, about 5 seconds, idling the main looper so the callback
        // posted there can run; stops as soon as a URL arrives.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ok[0]);
        assertEquals("https://localhost/maintenance", result[0]);

        assertNull(check());
        assertFalse(AppVersionPrefs.getPrefs().contains("PREFS_VERSION_STATUS"));
        assertTrue(DataVersionUtility.getAppConfig().AppVersionMsg == null);
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }
}
