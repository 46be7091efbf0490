/*
 * Sends each VersionStatus to the manifest-declared VersionReceiver as an explicit broadcast and
 * checks which screen, if any, it starts. send idles the main looper so the receiver runs, then
 * takes the next started activity from the application. The Notice screen must finish on its OK
 * button, the ForceUpdate intent must clear the task, and the Redirect screen must not finish on
 * back.
 */
package com.cysario.fly.version;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cysario.fly.dataversion.appversion.AppVersionForceUpdateActivity;
import com.cysario.fly.dataversion.appversion.AppVersionRecommendUpdateActivity;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version receiver (declared in the manifest) opens the screen of the status it is sent. */
@RunWith(RobolectricTestRunner.class)
public class VersionReceiverTest {

    /** Sends the status to the declared receiver; the screen it opens, or null. */
    private static Intent send(VersionStatus status) {
        Application app = RuntimeEnvironment.getApplication();
        // The status travels as its int form under "version_status", not as the enum.
        app.sendBroadcast(new Intent().setClass(app, VersionReceiver.class).putExtra("version_status", status.getInt()));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so successive sends in one test
        // each see only their own screen. Current starts nothing, which gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theNoticeScreenClosesOnOk() {
        Intent started = send(VersionStatus.Notice);
        assertEquals(VersionNotAvailableNoticeActivity.class.getName(), started.getComponent().getClassName());

        VersionNotAvailableNoticeActivity screen = Robolectric.buildActivity(VersionNotAvailableNoticeActivity.class, started).setup().get();
        screen.findViewById(R.id.btn_notice_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachStatusOpensItsScreen() {
        assertNull(send(VersionStatus.Current));
        assertEquals(AppVersionRecommendUpdateActivity.class.getName(), send(VersionStatus.RecommendUpdate).getComponent().getClassName());
        Intent force = send(VersionStatus.ForceUpdate);
        assertEquals(AppVersionForceUpdateActivity.class.getName(), force.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK set, the force-update screen replaces the task and leaves
        // no earlier screen to go back to.
        assertTrue((force.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Intent redirect = send(VersionStatus.Redirect);
        assertEquals(VersionNotAvailableRedirectActivity.class.getName(), redirect.getComponent().getClassName());
        VersionNotAvailableRedirectActivity screen = Robolectric.buildActivity(VersionNotAvailableRedirectActivity.class, redirect).setup().get();
        screen.onBackPressed();
        // Back must leave the redirect screen open, so the user cannot get past it.
        assertFalse(screen.isFinishing());
    }
}
