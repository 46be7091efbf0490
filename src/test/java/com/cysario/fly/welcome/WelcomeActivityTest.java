/*
 * Starts WelcomeActivity from the launcher intent against the stub server and follows where it
 * goes. When the preferences mark a later start, the splash shows the app name, finishes and opens
 * HomeActivity, whose product list must then contain a server deal. On a first install it opens
 * GuidelineActivity and clears the first-install flag. After the guide's result it asks a
 * question, and the negative button leads to home. A push-style intent with a non-numeric
 * serviceType opens CrmActivity with issue type 0.
 */
package com.cysario.fly.welcome;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.guideline.GuidelineActivity;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.home.widget.ProductAdapter;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher: the splash checks the version with the server, then the home screen (the guide first on a first install). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Starts the launcher's activity as the launcher does; returns it after the server's answers. */
    private WelcomeActivity launch() throws Exception {
        // Taken from the manifest, so the test fails if the launcher entry stops being
        // WelcomeActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Waits until the splash has heard from the server and started its next screen; peek
        // leaves that intent for the caller.
        com.cysario.fly.member.MemberTests.settle(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return welcome;
    }

    @Test
    public void laterStartsGoFromTheSplashToTheHomeScreensDeals() throws Exception {
        // Marks a later start: not a first install, a stored new-feature code of 70000, and the
        // mobile auth prompt already shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFS_APP_FIRST_INSTALL", false)
                .putInt("PREFS_VERSION_NEWFEATURE_CODE", 70000).putBoolean("APP_IS_SHOWED_MOBILE_AUTH", true).apply();
        WelcomeActivity welcome = launch();
        // The splash's own content view must show the app name.
        assertTrue(texts(welcome.findViewById(android.R.id.content)).contains(app.getString(R.string.app_name)));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();
        RecyclerView list = home.findViewById(R.id.home_product_list);
        List<String> names = new ArrayList<>();
        // Reads the adapter's items rather than the views, so deals scrolled out of the
        // RecyclerView still count.
        for (ProductDTO p : ((ProductAdapter) list.getAdapter()).getItems()) names.add(p.getName());
        assertTrue(names.toString(), names.contains("鼎泰小館 雙人套餐"));
    }

    @Test
    public void aFirstInstallShowsTheGuideThenTheHomeScreen() throws Exception {
        // No preferences are set here, so their defaults make this a first install.
        WelcomeActivity welcome = launch();
        Intent guide = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuidelineActivity.class.getName(), guide.getComponent().getClassName());
        // The flag is already false once the guide starts, so the next launch is treated as a
        // later start.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREFS_APP_FIRST_INSTALL", true));

        // back from the guide: the screenshot question, "off" goes on to home
        shadowOf(welcome).receiveResult(guide, android.app.Activity.RESULT_OK, null);
        // The guide's result makes WelcomeActivity show an AlertDialog; the latest dialog shown is
        // taken as that question.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(question);
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the looper so any work the click posts runs before the next screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServicePushWhoseTypeIsNoNumberOpensCustomerServiceAsTypeZero() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFS_APP_FIRST_INSTALL", false)
                .putInt("PREFS_VERSION_NEWFEATURE_CODE", 70000).putBoolean("APP_IS_SHOWED_MOBILE_AUTH", true).apply();
        // serviceType and servicePara stand in for a customer-service push; "general" cannot be
        // read as a number.
        Intent open = new Intent(app, WelcomeActivity.class).putExtra("serviceType", "general").putExtra("servicePara", "S001");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        com.cysario.fly.member.MemberTests.settle(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CrmActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0, which a type that is
        // not a number falls back to.
        assertEquals(0, next.getIntExtra("issueType", -1));
    }
}
