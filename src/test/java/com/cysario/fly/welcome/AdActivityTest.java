package com.cysario.fly.welcome;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysario.fly.app.utility.FileUtils;
import com.cysario.fly.pokeball.PokeballUtility;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen ad a FullscreenImg action asks for: prepared by its service, shown, and its actions run on a tap. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private static final String IMG = "https://localhost/img/ad-1.png";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preparedAdShowsAndRunsItsActionsWhenTapped() throws Exception {
        PokeballUtility.executeActionPacakageList(app, PokeballUtility.getPokeballListByString("[{\"Type\":\"FullscreenImg\",\"ImgPath\":\""
                + IMG + "\",\"PokeballList\":[{\"Type\":\"ExternalUserId\",\"ExtId\":\"ad-1\"}]}]"));
        Intent prepare = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && AdPrepareIntentService.class.getName().equals(started.getComponent().getClassName())) prepare = started;
        }
        // the image as the service left it on an earlier run (downloaded into its cache folder)
        File cached = new File(new File(app.getCacheDir(), "cysario_ad"), FileUtils.urlEncode(IMG));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.buildIntentService(AdPrepareIntentService.class, prepare).create().get().onHandleIntent(prepare);
        Intent adIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // an image already on the device shows without the download's progress dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_close).getVisibility());

        ad.findViewById(R.id.iv_full).performClick();
        assertEquals("ad-1", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_EXTID", null));
        assertTrue(ad.isFinishing());
    }
}
