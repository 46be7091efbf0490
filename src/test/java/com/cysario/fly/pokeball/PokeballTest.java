/*
 * Feeds JSON action lists to PokeballUtility, which decodes each entry by its Type field into a
 * PokeballDTO subtype and then runs the entries in order against the application. Results are
 * checked through what Robolectric records: the external id in default shared preferences,
 * services started, the Intent returned for the next screen, dialogs shown and broadcasts sent.
 * Actions nested in a dialog run only when its button is clicked. Those tests therefore idle the
 * main looper after the click before checking.
 */
package com.cysario.fly.pokeball;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cysario.fly.beacon.BeaconService;
import com.cysario.fly.event.EventActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.pokeball.model.PokeballDTO;
import com.cysario.fly.pokeball.model.PokeballDTO_BeaconListener;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server-driven action lists, decoded through the app's Gson adapters and run. */
@RunWith(RobolectricTestRunner.class)
public class PokeballTest {
    private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Bluetooth LE is reported as present for the beacon action. Earlier service starts are
        // cleared so the search below sees only this test's.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).clearStartedServices();
    }

    private String extId() {
        // Null means no action has stored an external id yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_EXTID", null);
    }

    @Test
    public void listRunsEveryActionAndHandsBackTheLastScreen() {
        List<PokeballDTO> list = PokeballUtility.getPokeballListByString("[{\"Type\":\"ExternalUserId\",\"ExtId\":\"store-9\"},"
                + "{\"Type\":\"BeaconListener\",\"UUIDS\":[\"" + UUID + "\"]},{\"Type\":\"ShowEvent\"}]");
        assertTrue(list.get(1) instanceof PokeballDTO_BeaconListener);

        // Runs all three entries. The Intent returned comes from the ShowEvent entry, the only
        // screen-opening action in this list.
        Intent screen = PokeballUtility.executeActionPacakageList(app, list);

        assertEquals("store-9", extId());
        assertEquals(EventActivity.class.getName(), screen.getComponent().getClassName());
        // Other libraries may start their own services meanwhile: pick BeaconService's start.
        Intent beacons = null;
        // Keeps the last matching start. Intents without a component are skipped before their
        // class name is read.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && BeaconService.class.getName().equals(started.getComponent().getClassName())) beacons = started;
        }
        assertArrayEquals(new String[]{UUID}, beacons.getStringArrayExtra(BeaconService.EXTRA_UUIDS));
    }

    @Test
    public void showEventKeepsItsOwnType() {
        // Serialising then decoding again must give back the same subtype, so the Type written
        // must be the one the decoder maps to ShowEvent.
        String json = PokeballUtility.getJsonStringByPokeball(new PokeballDTO_ShowEvent());
        assertTrue(json, json.contains("\"Type\":\"ShowEvent\""));
        assertTrue(PokeballUtility.getPokeballListByString(json).get(0) instanceof PokeballDTO_ShowEvent);
    }

    /** A ShowEventPromo action opens that event's page, which shows the event's deals. */
    @Test
    public void eventPromoOpensTheEvent() throws Exception {
        // Only this test starts the home stub server, which supplies the event page's deals.
        com.cysario.fly.home.HomeTestSupport.startServer();
        Intent screen = PokeballUtility.executeActionPacakageList(app,
                PokeballUtility.getPokeballListByString("[{\"Type\":\"ShowEventPromo\",\"EventPromoId\":5001}]"));
        EventTabActivity event = Robolectric.buildActivity(EventTabActivity.class, screen).setup().get();
        com.cysario.fly.home.HomeTestSupport.settle();
        assertTrue(com.cysario.fly.deal.DealTestSupport.texts(event.getWindow().getDecorView()).contains("午茶甜點 下午茶組"));
    }

    @Test
    public void unknownTypeDoesNothing() {
        List<PokeballDTO> list = PokeballUtility.getPokeballListByString("[{\"Type\":\"NoSuchAction\",\"ExtId\":\"x\"}]");
        // An unknown Type decodes to the base class rather than failing; running it returns no
        // screen and stores no external id.
        assertEquals(PokeballDTO.class, list.get(0).getClass());
        assertEquals(null, PokeballUtility.executeActionPacakageList(app, list));
        assertEquals(null, extId());
    }

    @Test
    public void messageBoxRunsItsButtonActionsOnlyWhenTapped() {
        List<PokeballDTO> list = PokeballUtility.getPokeballListByString("[{\"Type\":\"ShowMessageBox\",\"Title\":\"T\","
                + "\"Message\":\"M\",\"BtnText\":\"OK\",\"BtnPokeballList\":[{\"Type\":\"ExternalUserId\",\"ExtId\":\"box-1\"}]}]");
        PokeballUtility.executeActionPacakageList(app, list);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(box.isShowing());
        // Showing the box must not run its button's actions yet.
        assertEquals(null, extId());

        box.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets work posted by the click run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("box-1", extId());
    }

    @Test
    public void familyMartUnlockAsksTheAppForItsChannel() {
        List<PokeballDTO> list = PokeballUtility.getPokeballListByString(
                "[{\"Type\":\"2015FamilyMartBeaconEventUnlock\",\"Title\":\"T\",\"Message\":\"M\"}]");
        PokeballUtility.executeActionPacakageList(app, list);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast sent last is the one checked.
        Intent show = sent.get(sent.size() - 1);
        assertEquals(Arrays.asList("com.e7plife.show_channel", app.getPackageName()), Arrays.asList(show.getAction(), show.getPackage()));
        // Because the default is 0, a missing channelId extra fails this check.
        assertEquals(91, show.getIntExtra("channelId", 0));
    }
}
