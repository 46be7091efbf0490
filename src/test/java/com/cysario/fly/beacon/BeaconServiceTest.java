/*
 * Starts BeaconService with one region UUID on a device that reports Bluetooth LE and an enabled
 * adapter. Tests then fake region entries through a_2.enter and watch the PREFS_EXTID preference,
 * which the stub server's beacon event fills in. Only one UUID with the numbers 1 and 2 has an
 * event, so only that entry, made while the service is alive, writes the value. With no UUIDs in
 * its start intent, the service stops itself.
 */
package com.cysario.fly.beacon;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ZenlaVan.a.a.a.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.PushApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entering a beacon's region runs the event the server holds for that beacon. */
@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BeaconService> service;
    /**
     * One test destroys the service itself. This flag keeps tearDown from destroying it a second
     * time.
     */
    private boolean destroyed;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PushApi.reset();
        // Bluetooth LE support and an enabled adapter are both faked, so the service gets past its
        // device checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent start = new Intent(app, BeaconService.class).putExtra(BeaconService.EXTRA_UUIDS, new String[]{UUID});
        service = Robolectric.buildService(BeaconService.class, start).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        if (!destroyed) {
            service.destroy();
        }
    }

    private String extId() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_EXTID", null);
    }

    @Test
    public void enteringARegionRunsItsEvent() throws Exception {
        // This UUID with 1 and 2 is the pair the stub server holds an event for, and the stored
        // extid is that event's value.
        a_2.enter(new a_2(UUID, 1, 2));
        settle(() -> extId() != null);
        assertEquals("beacon-store-12", extId());
    }

    @Test
    public void beaconsWithoutEventsAndOtherUuidsDoNothing() throws Exception {
        // Each entry misses the event-holding pair in one way: a different second number, both
        // numbers different, or a different UUID.
        a_2.enter(new a_2(UUID, 1, 3));
        a_2.enter(new a_2(UUID, 9, 9));
        a_2.enter(new a_2("00000000-0000-0000-0000-000000000000", 1, 2));
        // The condition never holds, so nothing ends settle early, and background work gets
        // settle's whole wait before the null check.
        settle(() -> false);
        assertNull(extId());

        // After destroy, even the pair that has an event must write nothing.
        service.destroy();
        destroyed = true;
        a_2.enter(new a_2(UUID, 1, 2));
        settle(() -> false);
        assertNull(extId());
    }

    @Test
    public void noUuidsStopsTheService() {
        // The start intent carries no EXTRA_UUIDS.
        ServiceController<BeaconService> bare = Robolectric.buildService(BeaconService.class, new Intent(app, BeaconService.class))
                .create().startCommand(0, 1);
        assertTrue(shadowOf(bare.get()).isStoppedBySelf());
    }
}
