/*
 * Runs a FullscreenImg action through PokeballUtility, picks out the AdPrepareIntentService intent
 * that action started, runs that service by hand against the stub server, then opens the
 * AdActivity the service starts. The first test checks that the prepared image shows with no
 * download dialog, and that a tap stores the nested ExternalUserId action's id and closes the ad.
 * The second opens the same ad intent twice and checks that the box background colour is the same
 * both times.
 */
package com.cysario.fly.welcome;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysario.fly.pokeball.PokeballUtility;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen ad a FullscreenImg action asks for: prepared by its service, shown, and its actions run on a tap. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * The image URL is built on the app's configured host.
     */
    private static final String IMG = "https://" + com.cysario.fly.app.Config.getAppHost() + "/img/ad-1.png";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preparedAdShowsAndRunsItsActionsWhenTapped() throws Exception {
        PokeballUtility.executeActionPacakageList(app, PokeballUtility.getPokeballListByString("[{\"Type\":\"FullscreenImg\",\"ImgPath\":\""
                + IMG + "\",\"PokeballList\":[{\"Type\":\"ExternalUserId\",\"ExtId\":\"ad-1\"}]}]"));
        Intent prepare = null;
        // Keeps the last matching service intent. Started services whose intent has no component
        // are skipped before their class name is read.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && AdPrepareIntentService.class.getName().equals(started.getComponent().getClassName())) prepare = started;
        }
        // The server starts after the action has run and before the service runs, because the
        // service is what fetches the image.
        com.cysario.fly.home.HomeTestSupport.startServer();
        // onHandleIntent is called directly so the preparation runs synchronously in the test; the
        // service then starts AdActivity.
        Robolectric.buildIntentService(AdPrepareIntentService.class, prepare).create().get().onHandleIntent(prepare);
        Intent adIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the service downloaded the image: it shows without the download's progress dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_close).getVisibility());
        // Lets the image load before its drawable is checked.
        com.cysario.fly.home.HomeTestSupport.settle();
        assertTrue(((android.widget.ImageView) ad.findViewById(R.id.iv_full)).getDrawable() != null);

        ad.findViewById(R.id.iv_full).performClick();
        // The tap runs the nested ExternalUserId action, which stores "ad-1" under PREFS_EXTID,
        // and then finishes the ad.
        assertEquals("ad-1", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_EXTID", null));
        assertTrue(ad.isFinishing());
    }

    /** The same prepared ad shown a second time takes its picture's colour again, as the first time. */
    @Test
    public void preparedAdShownAgainTakesItsColourAgain() throws Exception {
        PokeballUtility.executeActionPacakageList(app, PokeballUtility.getPokeballListByString("[{\"Type\":\"FullscreenImg\",\"ImgPath\":\"" + IMG + "\"}]"));
        Intent prepare = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && AdPrepareIntentService.class.getName().equals(started.getComponent().getClassName())) prepare = started;
        }
        com.cysario.fly.home.HomeTestSupport.startServer();
        Robolectric.buildIntentService(AdPrepareIntentService.class, prepare).create().get().onHandleIntent(prepare);
        Intent adIntent = shadowOf(app).getNextStartedActivity();
        // Holds one colour from each of two fresh activities built from the same intent; equal
        // colours mean the second showing derives the colour again.
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
            com.cysario.fly.home.HomeTestSupport.settle();
            // The background is cast to ColorDrawable, so the activity must set a plain colour on
            // rl_box.
            colours[i] = ((android.graphics.drawable.ColorDrawable) ad.findViewById(R.id.rl_box).getBackground()).getColor();
        }
        assertEquals(colours[0], colours[1]);
    }
}
